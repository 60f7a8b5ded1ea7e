/*
 * Exposes SKU property values and product SKUs through content-provider style calls backed by the
 * SKUService of the ServiceManager it is handed. A query on the "skuValues" directory (code 1)
 * lists product SKU UUIDs. Code 4 lists all values of one type, and code 5 lists the values
 * attached to one product SKU; these two share one row layout. Insert and update on code 1 turn
 * ContentValues into an SKUValue through ModelConverter and require both a type UUID and a value
 * text. Delete works on code 3 by value UUID. A null ServiceManager makes each method return at
 * once.
 */
package com.melvaren.lib.modservice.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.melvaren.lib.modcore.SKUService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.ProductSKU;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modservice.converter.ModelConverter;
import com.melvaren.lib.modservice.provider.ProviderUris;

/**
 * 商品属性提供者
 *
 */
public class SkuValueProvider extends BaseProvider
{
	/**
	 * Its codes 1, 3, 4 and 5 are the ones used by the switch statements below.
	 */
	private UriMatcher uriMatcher;
	
	public SkuValueProvider(Context context, String packageName){
		super(context);
		this.uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(packageName, "skuValues", 1); // dir
		uriMatcher.addURI(packageName, "skuValues/#", 2); // item
		uriMatcher.addURI(packageName, "skuValues/uuid/*", 3); // item
		uriMatcher.addURI(packageName, "skuValues/typeUUID/*", 4); // item
		uriMatcher.addURI(packageName, "skuValues/productSKUUUID/*", 5); // item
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
		// An empty, zero-column fallback, returned whenever no listing is produced.
		MatrixCursor cursor = new MatrixCursor(new String[]{});
		if(serviceManager == null){
			cursor.setNotificationUri(context.getContentResolver(), uri);
			return cursor;
		}
		
		SKUService skuService = serviceManager.getSkuService();
		
		// UUID, 记录属性值 - 规格显示
		if(uriMatcher.match(uri) == 1){
			// This branch returns before any notification Uri is set, unlike the value listings
			// below. A null array yields the zero-column cursor.
			ProductSKU[] goodsSkus = skuService.listGoodsSkus();
			if(goodsSkus != null){
				cursor = new MatrixCursor(new String[]{"productSkuUUID"});
				for(ProductSKU goodsSku : goodsSkus){
					MatrixCursor.RowBuilder row = cursor.newRow();
					row.add(goodsSku.getGoodsSKUUUID());
				}
			}
			return cursor;
		}
		
		// 所有属性值, 根据type uuid查询每种属性所有的值
		SKUValue[] skuValues = null;
		switch(uriMatcher.match(uri)){
		case 4: // 所有属性值, 根据type uuid查询每种属性所有的值
			// The last segment is the type UUID, so "skuValues/typeUUID/abc" queries type "abc".
			String skuTypeUUID = uri.getLastPathSegment();
			skuValues = skuService.getSkuValuesByType(skuTypeUUID);
			if(skuValues == null) return cursor;
			
			// fuck 有些属性值是没有type uuid的...
			for(SKUValue skuValue : skuValues){
				// Values that lack a type UUID get the one from the Uri, so every row's typeUUID
				// column names the queried type. This changes the returned SKUValue objects in
				// place.
				if(TextUtils.isEmpty(skuValue.getSkuTypeUUID())){
					skuValue.setSkuTypeUUID(skuTypeUUID);
				}
			}
			break;
		// 选择商品后，查询商品的属性值
		case 5:
			String goodsSKUUUID = uri.getLastPathSegment();
			ProductSKU productSku = skuService.getGoodsSku(goodsSKUUUID);
			// An unknown product SKU leaves skuValues null, so an empty cursor is returned.
			if(productSku == null) break;
			skuValues = productSku.getSkuValues();
			break;
		}
		
		// list cursor
		if(skuValues != null){
			String[] cols = new String[]{
					"_id",
					"valueUUID",
					"value",
					"typeUUID",
					"type"};
			// The column order must match the row.add calls, and _id holds the numeric ID from
			// getID.
			cursor = new MatrixCursor(cols);
			for(SKUValue skuValue : skuValues){
				MatrixCursor.RowBuilder row = cursor.newRow();
				row.add(skuValue.getID());
				row.add(skuValue.getSkuValueUUID());
				row.add(skuValue.getSkuValue());
				row.add(skuValue.getSkuTypeUUID());
				row.add(skuValue.getSkuType());
			}
		}
		
		// Product SKU listings register on the product SKUs Uri, so a change notified there
		// requeries them. All other results register on the SKU values Uri; both Uris are built
		// from the context's package name.
		if(uriMatcher.match(uri) == 5){
			cursor.setNotificationUri(context.getContentResolver(), ProviderUris.ProductUris.skusUri(context.getPackageName()));
		}else{
			cursor.setNotificationUri(context.getContentResolver(), ProviderUris.SkuValueUris.skuValuesUri(context.getPackageName()));
		}
		return cursor;
	}
	
	@Override
	public Uri insert(ServiceManager serviceManager, Uri uri, ContentValues values)
	{
		if(serviceManager == null) return null;
		
		SKUService skuService = serviceManager.getSkuService();
		switch(uriMatcher.match(uri)){
		case 1:
			SKUValue skuValue = ModelConverter.valuesToSkuValue(values);
			// Both a type UUID and a value text are required; otherwise nothing is added and null
			// is returned.
			if(!TextUtils.isEmpty(skuValue.getSkuTypeUUID()) 
					&& !TextUtils.isEmpty(skuValue.getSkuValue())){
				int n = skuService.addSkuValue(skuValue);
				if( n == 0){
					// The Uri carries the numeric ID read from the object after addSkuValue
					// returned 0, not the value's UUID.
					int skuValueID = skuValue.getID();
					Uri insertUri = ProviderUris.SkuValueUris.skuValuesDirUri(packageName);
					Uri itemUri = ContentUris.withAppendedId(insertUri, skuValueID);
					return itemUri;
				}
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
			SKUValue skuValue = ModelConverter.valuesToSkuValue(values);
			if(TextUtils.isEmpty(skuValue.getSkuTypeUUID()) 
					|| TextUtils.isEmpty(skuValue.getSkuValue())){
				// -1001 marks input that lacks a type UUID or a value, kept distinct from 0 for an
				// update the service rejected.
				return -1001;
			}
			return skuService.updateSkuValue(skuValue) == 0? 1 : 0;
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
			String skuValueUUID = uri.getLastPathSegment();
			// -1003 reports a value the service refuses to delete, and no removal is attempted.
			if(skuService.canSkuValueBeDeleted(skuValueUUID) == false) return -1003;
			n = skuService.removeSkuValue(skuValueUUID) == 0? 1 : 0;
			break;
		}
		
		// 1 on success, 0 on a failed removal or an unmatched Uri.
		return n;
	}
}
