/*
 * Reports receivables and payables from the manifest service as a single-row cursor. The URI
 * decides whether receivables, payables or both are calculated into a shared report object and
 * lists. The results are serialized as JSON strings into three columns.
 */
package com.melvaren.lib.modservice.providers;

import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melvaren.lib.modcore.ManifestService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.CounterPartyARAP;
import com.melvaren.lib.modcore.model.CounterPartyARAPReport;

import java.util.ArrayList;

/**
 * 应收应付提供者
 *
 */
public class CounterPartyHandler extends BaseProvider {

    /**
     * Codes 0, 1 and 2 all differ from UriMatcher.NO_MATCH (-1), so code 0 still counts as a match
     * in the registry.
     */
    private static final int CODE_DIR = 0;
    private static final int CODE_RECEIVABLE = 1;
    private static final int CODE_PAYABLE = 2;

    private UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    public CounterPartyHandler(Context context, String authority) {
        super(context);
        matcher.addURI(authority, "counterParties", CODE_DIR);
        matcher.addURI(authority, "counterPartyAR", CODE_RECEIVABLE);
        matcher.addURI(authority, "counterPartyAP", CODE_PAYABLE);
    }

    @Override
    public int matchCode(Uri uri) {
        return matcher.match(uri);
    }

    @Override
    protected Cursor query(ServiceManager serviceManager, Uri uri, String[] projection_replace, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{});
        if (serviceManager == null) {
            return cursor;
        }

        ManifestService service = serviceManager.getManifestService();
        int res = 0;
        // The service fills this report and these lists in place, and the int it returns is a
        // status, not a count.
        CounterPartyARAPReport report = new CounterPartyARAPReport();
        ArrayList<CounterPartyARAP> receivableList = new ArrayList<>();
        ArrayList<CounterPartyARAP> payableList = new ArrayList<>();
        switch (matchCode(uri)) {
            case CODE_RECEIVABLE:
                // Only the list for the requested side is filled, so the other list column holds
                // the empty JSON array "[]".
                res = service.calculateReceivable(report, receivableList);
                break;
            case CODE_PAYABLE:
                res = service.calculatePayable(report, payableList);
                break;
            case CODE_DIR:
                res = service.calculateReceivableAndPayable(report, receivableList, payableList);
                break;
        }

        // A nonzero status discards everything and returns the empty zero-column cursor.
        if (res != 0) return cursor;

        String[] projection = new String[]{"arapReport", "arList", "apList"};
        if (report != null) {
            cursor = new MatrixCursor(projection);
            String arapReport = JSONObject.toJSONString(report);
            String arList = JSONArray.toJSONString(receivableList);
            String apList = JSONArray.toJSONString(payableList);
            // Gives one row; for "counterPartyAR", for example, this is the report object, the
            // receivables array, and "[]" for payables.
            cursor.newRow().add(arapReport).add(arList).add(apList);
            cursor.setNotificationUri(context.getContentResolver(), uri);
        }
        return cursor;
    }
}
