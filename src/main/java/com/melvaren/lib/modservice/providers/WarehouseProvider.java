package com.melvaren.lib.modservice.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.alibaba.fastjson.JSONArray;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.WarehouseService;
import com.melvaren.lib.modcore.model.Warehouse;
import com.melvaren.lib.modservice.converter.ModelConverter;
import com.melvaren.lib.modservice.provider.ProviderUris;

public class WarehouseProvider extends BaseProvider
{
	private UriMatcher uriMatcher;
	
	public WarehouseProvider(Context context, String packageName){
		super(context);
		this.uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(packageName, "warehouses", 1); // list
		uriMatcher.addURI(packageName, "warehouse/id/*", 2); // item
	}

	@Override
	public int matchCode(Uri uri){
		return uriMatcher.match(uri);
	}
	
	@Override
	protected Cursor query(ServiceManager serviceManager, Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder)
	{
		// A zero-column fallback; the null-service path returns it without a notification Uri.
		MatrixCursor cursor = new MatrixCursor(new String[]{});
		if(serviceManager == null){
			return cursor;
		}
		
		WarehouseService warehouseService = serviceManager.getWarehouseService();
		// Both query cases share this single column name.
		String warehouseColName = "warehouse";
		// 查询
		switch(uriMatcher.match(uri)){
		case 1: // 仓库列表
			Warehouse[] warehouses = warehouseService.listWarehouses();
			// An empty list returns the zero-column cursor without a notification Uri.
			if(warehouses.length == 0) return cursor;
			
			cursor = new MatrixCursor(new String[]{warehouseColName});
			MatrixCursor.RowBuilder row = cursor.newRow();
			// The whole array becomes one JSON string in one row; two warehouses give one row
			// holding a two-element JSON array.
			String warehouseArrayJSON = JSONArray.toJSONString(warehouses);
			row.add(warehouseArrayJSON);
			break;
		case 2:
			// The "*" pattern accepts any text, so the segment must be a decimal number or
			// parseLong throws NumberFormatException.
			long warehouseID = Long.parseLong(uri.getLastPathSegment());
			Warehouse warehouse = warehouseService.getWarehouse(warehouseID);
			// Wrapping the result in a one-element array keeps the column a JSON array for both
			// codes.
			warehouses = new Warehouse[1];
			warehouses[0] = warehouse;
			cursor = new MatrixCursor(new String[]{warehouseColName});
			row = cursor.newRow();
			String warehouseJSON = JSONArray.toJSONString(warehouses);
			row.add(warehouseJSON);
			break;
		}
		
		// 数据变化
		cursor.setNotificationUri(context.getContentResolver(), ProviderUris.WarehouseUris.warehousesUri(packageName));
		return cursor;
	}
	

	@Override
	protected Uri insert(ServiceManager serviceManager, Uri uri, ContentValues values)
	{
		if(serviceManager == null) return null;
		
		WarehouseService warehouseService = serviceManager.getWarehouseService();
		int n = 0;
		switch(uriMatcher.match(uri)){
		case 1: // 新建仓库
			Warehouse warehouse = ModelConverter.valuesToWarehouse(values);
			// A result of 0 from addWarehouse2 means success.
			n = warehouseService.addWarehouse2(warehouse);
			if(n == 0){
				// The id is read from the warehouse object after the add, and it becomes the last
				// segment of the returned Uri.
				long warehouseID = warehouse.warehouseID;
				// Observers of the warehouses Uri are notified before the new item Uri is
				// returned.
				context.getContentResolver().notifyChange(ProviderUris.WarehouseUris.warehousesUri(packageName), null);
				Uri insertUri = ProviderUris.WarehouseUris.warehouseByIdUri(packageName);
				Uri itemUri = ContentUris.withAppendedId(insertUri, warehouseID);
				return itemUri;
			}
			break;
		}
		return null;
	}

	@Override
	protected int update(ServiceManager serviceManager, Uri uri, ContentValues values, String selection,
			String[] selectionArgs)
	{
		if(serviceManager == null) return -1;
		
		WarehouseService warehouseService = serviceManager.getWarehouseService();
		int n = 0;
		switch(uriMatcher.match(uri)){
		case 1: // 修改仓库
			Warehouse warehouse = ModelConverter.valuesToWarehouse(values);
			// Only a service result of 0 counts as one updated row and triggers a notification.
			if(warehouseService.updateWarehouse2(warehouse) == 0){
				n = 1;
				context.getContentResolver().notifyChange(ProviderUris.WarehouseUris.warehousesUri(packageName), null);
			}
			break;
		}
		// 0 for an unmatched Uri or an update the service rejected.
		return n;
	}

	@Override
	protected int delete(ServiceManager serviceManager, Uri uri, String selection, String[] selectionArgs)
	{
		if(serviceManager == null) return -1;
		
		WarehouseService warehouseService = serviceManager.getWarehouseService();
		int n = 0;
		switch(uriMatcher.match(uri)){
		case 2:
			long warehouseID = Long.parseLong(uri.getLastPathSegment());
			// A warehouse that may not be deleted gets -1 in place of a removal result, so
			// removeWarehouse is never called for it. Such a refusal ends up as a plain 0 count.
			int result = warehouseService.canWarehouseBeDeleted(warehouseID) ? warehouseService.removeWarehouse(warehouseID) : -1;
			if(result == 0){
				n = 1;
				context.getContentResolver().notifyChange(ProviderUris.WarehouseUris.warehousesUri(packageName), null);
			}
			break;
		}
		// 1 only when removeWarehouse returned 0; otherwise 0.
		return n;
	}

}
