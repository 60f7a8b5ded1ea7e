/*
 * Stores product categories in the category table through CatalogSql helpers, whose result codes
 * (OK, FAILED, IN_USE) reach callers unchanged. insertCategory relies on addCategory leaving the
 * new row's id and uuid in addedId and addedUuid, so these fields carry state between the two
 * calls. An edit keeps the stored name when the new one is empty, and a category that a product
 * still names cannot be deleted. Lists are sorted by sortIndex, then _id.
 */
package com.melvaren.lib.modcore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melvaren.lib.modcore.model.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper over the category table. Every call is bound to the path checked in the
 * constructor.
 */
public class CategoryService
{

	/**
	 * 数据库路径
	 */
	private String databasePath;

	/**
	 * Row id and uuid of the category addCategory last inserted; insertCategory copies them into
	 * the category.
	 */
	private int addedId;
	private String addedUuid;

	public CategoryService(String databasePath)
	{

		if (databasePath == null || databasePath.length() == 0)
		{
			throw new RuntimeException("Invalid databasePath");
		}
		this.databasePath = databasePath;
	}

	/**
	 * 添加一个商品分类
	 *
	 * @param category 要添加的分类实体类
	 * @return 底层库返回的结果码
	 */
	public int insertCategory(Category category)
	{

		String name = category.getName();
		String memo = category.getMemo();
		String property = category.getProperty();
		int sortIndex = category.getSortIndex();

		// The id and uuid are copied back only when the code is 0; any other code leaves the
		// category as it was.
		int result = addCategory(databasePath, name, memo, property, sortIndex);
		// 新分类的id和uuid写回
		if (result == 0)
		{
			category.setId(addedId);
			category.setUuid(addedUuid);
		}
		return result;
	}

	/**
	 * 修改一个商品分类
	 *
	 * @param category 修改后的分类实体类
	 * @return 底层库返回的结果码
	 */
	public int editCategory(Category category)
	{

		String uuid = category.getUuid();
		String name = category.getName();
		String memo = category.getMemo();
		String property = category.getProperty();
		int sortIndex = category.getSortIndex();

		// Memo, property and sortIndex are always overwritten, and only the name falls back to the
		// stored value when empty: name "" with sortIndex 3 keeps the name and sets the index to
		// 3.
		return updateCategory(databasePath, uuid, name, memo, property, sortIndex);
	}

	/**
	 * 删除一个商品分类
	 *
	 * @param uuid 要删除的分类的uuid
	 * @return 底层库返回的结果码
	 */
	public int removeCategory(String uuid)
	{

		return deleteCategory(databasePath, uuid);
	}

	/**
	 * 商品分类列表
	 *
	 * @return 所有分类列表
	 */
	public Category[] listCategories()
	{

		return queryCategory(databasePath);
	}

	private int updateCategory(String databasePath, String uuid, String name, String memo, String property, int sortIndex)
	{

		// An empty name keeps the stored one (a batch that only re-sorts sends no names).
		return CatalogSql.result(CatalogSql.change(BaseServiceManager.database(databasePath),
				"UPDATE category SET name = COALESCE(NULLIF(?, ''), name), memo = ?, property = ?,"
						+ " sortIndex = ? WHERE uuid = ?",
				CatalogSql.text(name), CatalogSql.text(memo), CatalogSql.text(property), sortIndex,
				CatalogSql.text(uuid)));
	}

	private int deleteCategory(String databasePath, String uuid)
	{

		// 有商品使用的分类不能删除
		SQLiteDatabase db = BaseServiceManager.database(databasePath);
		String key = CatalogSql.text(uuid);
		// Only the product table is checked; a hit returns CatalogSql.IN_USE without deleting.
		if (CatalogSql.exists(db, "SELECT 1 FROM product WHERE categoryUUID = ?", key))
		{
			return CatalogSql.IN_USE;
		}
		return CatalogSql.result(CatalogSql.change(db, "DELETE FROM category WHERE uuid = ?", key));
	}

	private int addCategory(String databasePath, String name, String memo, String property, int sortIndex)
	{

		ContentValues values = new ContentValues();
		// The uuid is generated before the insert and read back from values after it, so the uuid
		// reported is the one stored.
		values.put("uuid", CatalogSql.newUUID());
		values.put("name", CatalogSql.text(name));
		values.put("memo", CatalogSql.text(memo));
		values.put("property", CatalogSql.text(property));
		values.put("sortIndex", sortIndex);
		try
		{
			// insertOrThrow turns a failed insert into SQLException, so addedId and addedUuid keep
			// their old values when FAILED is returned.
			addedId = (int) BaseServiceManager.database(databasePath).insertOrThrow("category", null, values);
		}
		catch (SQLException e)
		{
			return CatalogSql.FAILED;
		}
		addedUuid = values.getAsString("uuid");
		return CatalogSql.OK;
	}

	private Category[] queryCategory(String databasePath)
	{

		List<Category> categories = new ArrayList<>();
		Cursor cursor = BaseServiceManager.database(databasePath).rawQuery(
				"SELECT * FROM category ORDER BY sortIndex, _id", null);
		try
		{
			while (cursor.moveToNext())
			{
				Category category = new Category();
				category.setId(CatalogSql.integer(cursor, "_id"));
				category.setUuid(CatalogSql.string(cursor, "uuid"));
				category.setName(CatalogSql.string(cursor, "name"));
				category.setMemo(CatalogSql.string(cursor, "memo"));
				category.setProperty(CatalogSql.string(cursor, "property"));
				category.setSortIndex(CatalogSql.integer(cursor, "sortIndex"));
				categories.add(category);
			}
		}
		finally
		{
			cursor.close();
		}
		// An empty table gives an empty array, not null.
		return categories.toArray(new Category[0]);
	}

}
