package com.melvaren.lib.modservice.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.UnitService;
import com.melvaren.lib.modcore.model.Unit;
import com.melvaren.lib.modservice.provider.ProviderUris;

public class UnitProvider extends BaseProvider
{
	/**
	 * Its codes 1 and 3 are the ones used by the switch statements below.
	 */
	private UriMatcher uriMatcher;
	
	public UnitProvider(Context context, String packageName){
		super(context);
		this.uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(packageName, "units", 1); // dir
		uriMatcher.addURI(packageName, "units/#", 2); // item
		uriMatcher.addURI(packageName, "units/uuid/*", 3); // item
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
		// A zero-column fallback for a null service, an unmatched Uri or a null unit list.
		MatrixCursor cursor = new MatrixCursor(new String[]{});
		if(serviceManager == null){
			cursor.setNotificationUri(context.getContentResolver(), uri);
			return cursor;
		}
		
		UnitService unitService = serviceManager.getUnitService();
		
		switch(uriMatcher.match(uri)){
		case 1:
			Unit[] units = unitService.listUnits();
			// A null list returns without setting a notification Uri.
			if(units == null) return cursor;
			
			// 构建 MatrixCursor
			String[] cols = {
					"_id",
					"decimalDigits",
					"name",
					"memo",
					"property",
					"uuid",
					"sortIndex"};
			// The column order must match the seven row.add calls in the loop.
			cursor = new MatrixCursor(cols);
			for(Unit unit : units){
				MatrixCursor.RowBuilder row = cursor.newRow();
				row.add(unit.getId());
				row.add(unit.getDecimalDigits());
				row.add(unit.getName());
				row.add(unit.getMemo());
				row.add(unit.getProperty());
				row.add(unit.getUuid());
				row.add(unit.getSortIndex());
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
		
		UnitService unitService = serviceManager.getUnitService();
		switch(uriMatcher.match(uri)){
		case 1:
			Unit unit = new Unit();
			// Only the keys present are copied. Insert never reads uuid or sortIndex.
			if(values.containsKey("decimalDigits")){
				unit.setDecimalDigits(values.getAsInteger("decimalDigits"));
			}
			if(values.containsKey("name")){
				unit.setName(values.getAsString("name"));
			}
			if(values.containsKey("memo")){
				unit.setMemo(values.getAsString("memo"));
			}
			if(values.containsKey("property")){
				unit.setProperty(values.getAsString("property"));
			}
			// A result of 0 from addUnit2 means success, and the returned Uri then carries the id
			// read from the same unit object.
			if(unitService.addUnit2(unit) == 0){
				int unitID = unit.getId();
				Uri insertUri = ProviderUris.UnitUris.unitsDirUri(packageName);
				Uri itemUri = ContentUris.withAppendedId(insertUri, unitID);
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
		if(serviceManager == null) return 0;
		
		UnitService unitService = serviceManager.getUnitService();
		switch(uriMatcher.match(uri)){
		case 1:
			int n = 0;
			// Batch update: the unsuffixed keys describe the first unit and suffixes 1, 2 and so
			// on describe the next, ending at the first index with no uuid key. Example: uuid,
			// name, uuid1 and sortIndex1 rename the first unit and reorder the second.
			for(int i = 0;; i++){
				String suffix = (i == 0) ? "" : i + "";
				Unit unit = new Unit();
				if(!values.containsKey("uuid" + suffix)){
					break;
				}
				
				unit.setUuid(values.getAsString("uuid" + suffix));
				if(values.containsKey("decimalDigits" + suffix)){
					unit.setDecimalDigits(values.getAsInteger("decimalDigits" + suffix));
				}
				if(values.containsKey("name" + suffix)){
					unit.setName(values.getAsString("name" + suffix));
				}
				if(values.containsKey("memo" + suffix)){
					unit.setMemo(values.getAsString("memo" + suffix));
				}
				if(values.containsKey("property" + suffix)){
					unit.setProperty(values.getAsString("property" + suffix));
				}
				if(values.containsKey("sortIndex" + suffix)){
					unit.setSortIndex(values.getAsInteger("sortIndex" + suffix));
				}
				// Each unit that updateUnit2 reports as 0 counts as one update.
				n += unitService.updateUnit2(unit) == 0? 1 : 0;
			}
			// 0 updates, including a missing first uuid key, is returned as a plain 0.
			return n;
		}
		
		return 0;
	}

	@Override
	public int delete(ServiceManager serviceManager, Uri uri, String selection, String[] selectionArgs)
	{
		if(serviceManager == null) return 0;
		UnitService unitService = serviceManager.getUnitService();
		
		int n = 0;
		switch(uriMatcher.match(uri)){
		case 3:
			String unitUUID = uri.getLastPathSegment();
			// The service's return value is passed back unchanged as the delete result, not mapped
			// to 1 or 0.
			n = unitService.deleteUnit2(unitUUID);
			break;
		}
		
		return n;
	}
}
