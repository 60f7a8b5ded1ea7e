/*
 * Fills the shared analysis screen with shipment data: the cursor is parsed into the same
 * purchase/shipment report type, shown as a summary plus a grid fragment built with type code 2,
 * or the empty state when parsing yields null. The stored report is reused by printSelected, which
 * passes code 2 to each checked print among date, category and product. Column names, default
 * checks and print flags share that index order.
 */
package com.melvaren.app.ui.analysis;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.ui.analysis.fragment.AnalysisGridFragment;
import com.melvaren.app.widget.analysis.AnalysisBean;
import com.melvaren.app.widget.bluetooth.PrinterConnectionManager;
import com.melvaren.app.widget.bluetooth.ReceiptPrinter;
import com.melvaren.lib.modcore.model.PurchaseShipmentReport;
import com.melvaren.lib.modservice.converter.CursorModelParser;

/**
 * 类描述：出货分析
 */
public class AnalysisShipmentActivity extends BaseAnalysisActivity {

    /**
     * Set on each load, null after a parse that yields nothing; printing passes it on unchanged.
     */
    private PurchaseShipmentReport shipmentReport;

    private void showReport(PurchaseShipmentReport report){
        // 2 marks a shipment report
        replaceFragment(AnalysisGridFragment.forPurchaseShipmentReport(report, 2), R.id.analysis_grid_fragment);
    }

    @Override
    protected void onDataLoaded(Cursor cursor) {
        // Assigned before branching, so a failed parse also clears the report kept from an earlier
        // load.
        shipmentReport = CursorModelParser.parsePurchaseShipmentReport(cursor);
        if (shipmentReport != null){
            showAnalysisBean(AnalysisBean.fromPurchaseShipmentReport(shipmentReport));
            showReport(shipmentReport);
        }else {
            showEmptyState();
        }
    }

    @Override
    protected void applyTitle(TextView titleTextView) {
        titleTextView.setText(R.string.shipment_analysis);
    }

    @Override
    protected void printSelected(boolean[] which, PrinterConnectionManager.ConnectionCallback listener){

        ReceiptPrinter printer = ReceiptPrinter.getInstance();

        if (which[0]){
            printer.printPurchaseShipmentByDate(2, shipmentReport, listener);
        }

        if (which[1]){
            printer.printPurchaseShipmentByCategory(2, shipmentReport, listener);
        }

        if (which[2]){
            printer.printPurchaseShipmentByProduct(2, shipmentReport, listener);
        }
    }

    @Override
    protected String getTitleText() {
        return "出货分析";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderColor(R.color.orange);
    }

    @Override
    protected String[] getColumnNames() {
        return new String[]{
                getString(R.string.deal_date),
                getString(R.string.product_category),
                getString(R.string.product_name),
        };
    }

    @Override
    protected boolean[] getDefaultChecks() {
        // One entry per column name, none checked at the start.
        return new boolean[]{false, false, false};
    }

    @Override
    protected String getRequestPath() {
        // Request path naming the shipment data this screen loads.
        return "calculate/analysisShipment";
    }
}
