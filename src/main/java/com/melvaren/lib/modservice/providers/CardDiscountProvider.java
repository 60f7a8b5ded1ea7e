/*
 * Exposes card discounts through a single content path. Query returns the whole list as one JSON
 * array string in a one-row cursor; insert, update and delete take JSON arrays of CardDiscount
 * objects and apply each item through the CardDiscountService. Insert and update report success
 * and notify observers only when every item succeeds, and otherwise fall through to the base
 * class. Delete counts the removals that succeed and notifies the package's card discount URI,
 * falling back to the base class only when its arguments cannot be read.
 */
package com.melvaren.lib.modservice.providers;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.melvaren.lib.modcore.CardDiscountService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.CardDiscount;
import com.melvaren.lib.modservice.provider.ProviderUris.CardDiscountUris;
import com.melvaren.lib.modservice.converter.WhereArgsJsonBuilder;

import java.util.List;

public class CardDiscountProvider extends BaseProvider {
    /**
     * The only match code; 0 differs from UriMatcher.NO_MATCH (-1).
     */
    private static final int CARD_DISCOUNT_All = 0;

    private UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    public CardDiscountProvider(Context context, String authority) {
        super(context);
        uriMatcher.addURI(authority, "cardDiscount", CARD_DISCOUNT_All);
    }

    @Override
    public int matchCode(Uri uri) {
        return uriMatcher.match(uri);
    }

    @Override
    protected Cursor query(ServiceManager serviceManager, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A null serviceManager or an unmatched URI gives a null cursor here, not an empty one.
        Cursor cursor = null;
        if (serviceManager != null) {
            CardDiscountService cardDiscountService = serviceManager.getCardDiscountService();

            switch (uriMatcher.match(uri)) {
                case CARD_DISCOUNT_All: {

                    List<CardDiscount> cardDiscountList = cardDiscountService.listCardDiscounts();

                    String key = "CardDiscount";

                    // An empty list serializes to an empty JSON array. The key serves as the
                    // column name here and as the ContentValues key that insert and update read.
                    String jsonArray = JSONObject.toJSONString(cardDiscountList);

                    cursor = new MatrixCursor(new String[]{key});
                    ((MatrixCursor) cursor).newRow().add(jsonArray);
                    cursor.setNotificationUri(context.getContentResolver(), uri);
                    cursor.setNotificationUri(context.getContentResolver(), CardDiscountUris.cardDiscountUri(context.getPackageName()));
                }
                break;
            }
        }
        return cursor;
    }

    @Override
    protected Uri insert(ServiceManager serviceManager, Uri uri, ContentValues values) {
        if(serviceManager == null) {
            return null;
        }
        CardDiscountService cardDiscountService = serviceManager.getCardDiscountService();
        switch (uriMatcher.match(uri)) {
            case CARD_DISCOUNT_All: {
                // Values must carry the JSON array under the key query uses. A missing key or a
                // null parse result skips to the base class insert.
                if (values.containsKey("CardDiscount")) {
                    String cardDiscountStr = values.getAsString("CardDiscount");
                    List<CardDiscount> cardDiscountList = JSONObject.parseArray(cardDiscountStr, CardDiscount.class);

                    if(cardDiscountList != null) {
                        int copies = 0;
                        for (CardDiscount cardDiscount : cardDiscountList) {
                            // A null or empty UUID from the service counts as a failed insert.
                            String UUID = cardDiscountService.insertCardDiscount(cardDiscount);
                            if(!TextUtils.isEmpty(UUID)) {
                                copies ++;
                            }
                        }
                        // Only full success notifies and returns the URI with the count appended;
                        // for example, three items give .../cardDiscount/3.
                        if(copies == cardDiscountList.size()) {
                            context.getContentResolver().notifyChange(uri, null);
                            return Uri.withAppendedPath(uri, String.valueOf(copies));
                        }
                    }
                }
            }
            break;
        }
        return super.insert(serviceManager, uri, values);
    }

    @Override
    protected int update(ServiceManager serviceManager, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (serviceManager == null) {
            return 0;
        }
        CardDiscountService cardDiscountService = serviceManager.getCardDiscountService();
        switch (uriMatcher.match(uri)) {
            case CARD_DISCOUNT_All: {
                if (values.containsKey("CardDiscount")) {
                    String cardDiscountStr = values.getAsString("CardDiscount");
                    List<CardDiscount> cardDiscountList = JSONObject.parseArray(cardDiscountStr, CardDiscount.class);

                    if(cardDiscountList != null) {
                        int copies = 0;
                        for (CardDiscount cardDiscount : cardDiscountList) {
                            int result = cardDiscountService.editCardDiscount(cardDiscount);
                            // The edit service signals success with 0; full success returns the
                            // number of items edited.
                            if(result == 0) {
                                copies ++;
                            }
                        }
                        if(copies == cardDiscountList.size()) {
                            context.getContentResolver().notifyChange(uri, null);
                            return copies;
                        }
                    }
                }
            }
            break;
        }
        return super.update(serviceManager, uri, values, selection, selectionArgs);
    }

    @Override
    protected int delete(ServiceManager serviceManager, Uri uri, String selection, String[] selectionArgs) {
        if (serviceManager == null) {
            return 0;
        }
        CardDiscountService cardDiscountService = serviceManager.getCardDiscountService();
        switch (uriMatcher.match(uri)) {
            case CARD_DISCOUNT_All: {
                // The JSON array is read from the selection arguments. getString throws when the
                // key is absent, and that exception, like any other in the block, sends the call
                // to the base class delete.
                org.json.JSONObject jsonObject = WhereArgsJsonBuilder.buildJsonArgs(selection, selectionArgs);
                try {
                    int copies = 0;
                    List<CardDiscount> removeList = JSONObject.parseArray(jsonObject.getString("CardDiscount"), CardDiscount.class);
                    for (CardDiscount cardDiscount : removeList) {
                        String UUID = cardDiscount.UUID;
                        // Items without a UUID are skipped and not counted.
                        if(!TextUtils.isEmpty(UUID)) {
                            int result = cardDiscountService.removeCardDiscount(UUID);
                            if(result == 0) {
                                copies ++;
                            }
                        }
                    }
                    // Notification goes to the package's card discount URI rather than the request
                    // URI, and it happens even when nothing was removed.
                    context.getContentResolver().notifyChange(CardDiscountUris.cardDiscountUri(context.getPackageName()), null);
                    return copies;
                } catch (Exception e) {
                    // an unreadable selection falls back to the default delete
                }
            }
            break;
        }
        return super.delete(serviceManager, uri, selection, selectionArgs);
    }
}
