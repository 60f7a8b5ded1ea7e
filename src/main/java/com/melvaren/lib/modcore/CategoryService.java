package com.melvaren.lib.modcore;

import com.melvaren.lib.modcore.model.Category;

/**
 * Wrapper over native category records. Every call is bound to the path checked in the
 * constructor.
 */
public class CategoryService
{

	/**
	 * 数据库路径
	 */
	private String databasePath;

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

		// Arguments bind by position. name, memo and property are adjacent Strings and must keep
		// addCategory's order.
		return addCategory(databasePath, name, memo, property, sortIndex);
	}

	/**
	 * 修改一个商品分类
	 *
	 * @param category 修改后的分类实体类
	 * @return 底层库返回的结果码
	 */
	public int editCategory(Category category)
	{

		// uuid selects the record to update and goes first after the path.
		String uuid = category.getUuid();
		String name = category.getName();
		String memo = category.getMemo();
		String property = category.getProperty();
		int sortIndex = category.getSortIndex();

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

	private native int updateCategory(String databasePath, String uuid, String name, String memo, String property, int sortIndex);

	private native int deleteCategory(String databasePath, String uuid);

	private native int addCategory(String databasePath, String name, String memo, String property, int sortIndex);

	private native Category[] queryCategory(String databasePath);

}
