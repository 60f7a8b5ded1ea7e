package com.melvaren.lib.modservice.providers;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

import com.melvaren.lib.modcore.SKUService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.SKUType;
import com.melvaren.lib.modservice.provider.ProviderUris;

/**
 * 商品属性类型提供者
 *
 */
public class SkuTypeProvider extends BaseProvider
{
	/**
	 * Built once in the constructor and read by matchCode and every CRUD method, so the case codes
	 * in their switch statements must stay in step with these addURI calls.
	 */
	private UriMatcher uriMatcher;
	
	public SkuTypeProvider(Context context, String packageName){
		super(context);
		this.uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// The package name is the authority, so a Uri with any other authority gets NO_MATCH (-1)
		// and falls through every switch.
		uriMatcher.addURI(packageName, "skuTypes", 1); // dir
		uriMatcher.addURI(packageName, "skuTypes/#", 2); // item
		uriMatcher.addURI(packageName, "skuTypes/uuid/*", 3); // item
	}
	
	@Override
	public int matchCode(Uri uri)
	{
		return uriMatcher.match(uri);
	}

	@Override
	public Cursor query(ServiceManager serviceManager, Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder)
	{
		// A cursor with no columns, so the null-service path and unmatched Uris still return a
		// non-null, empty cursor.
		MatrixCursor cursor = new MatrixCursor(new String[]{});
		if(serviceManager == null){
			// The notification Uri is set even on the empty result, so a later change notified on
			// this Uri lets observers requery.
			cursor.setNotificationUri(context.getContentResolver(), uri);
			return cursor;
		}
		
		SKUService skuService = serviceManager.getSkuService();
		
		switch(uriMatcher.match(uri)){
		case 1:
			SKUType[] skuTypes = skuService.listSkuTypes();
			// A null list returns the zero-column cursor without setting a notification Uri.
			if(skuTypes == null) return cursor;
			
			// 构建 MatrixCursor
			String[] cols = {
					"_id", 
					"skuTypeUUID", 
					"skuTypeName", 
					"skuSortIndex"};
			// The column order must match the order of the row.add calls below.
			cursor = new MatrixCursor(cols);
			
			for(SKUType type : skuTypes){
				MatrixCursor.RowBuilder row = cursor.newRow();
				row.add(type.getID());
				row.add(type.getSkuTypeUUID());
				row.add(type.getSkuTypeName());
				row.add(type.getSkuSortIndex());
			}
			break;
		}
		
		cursor.setNotificationUri(context.getContentResolver(), uri);
		return cursor;
	}
	
	@Override
	public Uri insert(ServiceManager serviceManager, Uri uri, ContentValues values)
	{
		if(serviceManager == null) return null;
		
		SKUService skuService = serviceManager.getSkuService();
		switch(uriMatcher.match(uri)){
		case 1:
			SKUType skuType = new SKUType();
			// Only the name is read from values, so any UUID or sort index passed to insert is
			// ignored.
			if(values.containsKey("skuTypeName")){
				skuType.setSkuTypeName(values.getAsString("skuTypeName"));
			}
			// addSkuType returns 0 on success. The UUID is then looked up as the listed type
			// with the same name that was not listed before the add.
			SKUType[] existingTypes = skuService.listSkuTypes();
			// The snapshot is taken before the add because the new type's UUID would otherwise
			// already be in the set and could never match.
			if(skuService.addSkuType(skuType) == 0){
				Set<String> existingUUIDs = new HashSet<String>();
				if(existingTypes != null){
					for(SKUType existing : existingTypes){
						existingUUIDs.add(existing.getSkuTypeUUID());
					}
				}
				// Stays empty if no new entry with the same name is found. Example: before the add
				// the list holds (u1, "Color"), and after it holds (u1, "Color") and (u2,
				// "Color"); u1 is in the set, so u2 is chosen.
				String skuTypeUUID = "";
				SKUType[] skuTypes = skuService.listSkuTypes();
				for(int i = 0; i < skuTypes.length; i++){
					if(skuType.getSkuTypeName().equals(skuTypes[i].getSkuTypeName())
							&& !existingUUIDs.contains(skuTypes[i].getSkuTypeUUID())){
						skuTypeUUID = skuTypes[i].getSkuTypeUUID();
						break;
					}
				}
				
				// The UUID, not a numeric row id, is appended as the last path segment of the
				// directory Uri.
				Uri insertUri = ProviderUris.SkuTypeUris.skuTypesDirUri(packageName);
				Uri itemUri = Uri.withAppendedPath(insertUri, skuTypeUUID);
				return itemUri;
			}
			break;
		}
		return null;
	}

	@Override
	public int update(ServiceManager serviceManager, Uri uri, ContentValues values, String selection,
			String[] selectionArgs)
	{
		if(serviceManager == null) return -1;
		
		SKUService skuService = serviceManager.getSkuService();
		
		switch(uriMatcher.match(uri)){
		case 1:
			int n = 0;
			// Reads a batch from one ContentValues, where the unsuffixed keys describe the first
			// type and suffixes 1, 2 and so on describe the next. The loop stops at the first
			// index that has no skuTypeUUID key. Example: skuTypeUUID, skuTypeUUID1 and
			// skuTypeName1 update two types and rename only the second.
			for(int i = 0;; i++){
				String suffix = (i == 0) ? "" : i + "";
				SKUType skuType = new SKUType();
				if(!values.containsKey("skuTypeUUID" + suffix)){
					break;
				}
				
				skuType.setSkuTypeUUID(values.getAsString("skuTypeUUID" + suffix));
				if(values.containsKey("skuTypeName" + suffix)){
					skuType.setSkuTypeName(values.getAsString("skuTypeName" + suffix));
				}
				if(values.containsKey("skuSortIndex" + suffix)){
					skuType.setSkuSortIndex(values.getAsInteger("skuSortIndex" + suffix));
				}
				// A service result of 0 counts as one successful update.
				n += skuService.updateSkuType(skuType) == 0? 1 : 0;
			}
			// -1001 reports that nothing was updated, which includes a first skuTypeUUID key that
			// is absent; otherwise the success count is returned.
			return n == 0? -1001 : n;
		}
		return 0;
	}

	@Override
	public int delete(ServiceManager serviceManager, Uri uri, String selection, String[] selectionArgs)
	{
		if(serviceManager == null) return -1;
		SKUService skuService = serviceManager.getSkuService();
		
		int n = 0;
		switch(uriMatcher.match(uri)){
		case 3:
			String skuTypeUUID = uri.getLastPathSegment();
			// -1003 reports a type the service refuses to delete, and no removal is attempted.
			if(skuService.canSkuTypeBeDeleted(skuTypeUUID) == false) return -1003;
			n = skuService.removeSkuType(skuTypeUUID) == 0 ? 1 : 0;
			break;
		}
		
		// 1 on success, 0 on a failed removal or an unmatched Uri.
		return n;
	}
}
