/*
 * Fills the shared analysis screen with gross profit data: the loaded cursor is parsed into a
 * profit report that drives the summary and the grid fragment, or the empty state when parsing
 * yields null. The report is kept for printing, where each checked option among date, category and
 * product prints one breakdown. The three column names, three default checks and three flags read
 * in printSelected line up by index.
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
import com.melvaren.lib.modcore.model.ProfitReport;
import com.melvaren.lib.modservice.converter.CursorModelParser;

/**
 * 类描述：毛利分析
 */
public class AnalysisProfitActivity extends BaseAnalysisActivity {

    /**
     * Last parsed report; null until data loads or after a load that parses to null, and handed to
     * the printer as it stands.
     */
    private ProfitReport profitReport;

    @Override
    protected void onDataLoaded(Cursor cursor) {
        // Assigned before branching, so a failed parse also clears the report kept from an earlier
        // load.
        profitReport = CursorModelParser.parseProfitReport(cursor);
        if (profitReport != null){
            showAnalysisBean(AnalysisBean.fromProfitReport(profitReport));
            showReport(profitReport);
        }else {
            showEmptyState();
        }
    }

    private void showReport(ProfitReport report){
        replaceFragment(AnalysisGridFragment.forProfitReport(report), R.id.analysis_grid_fragment);
    }

    @Override
    protected void applyTitle(TextView titleTextView) {
        titleTextView.setText(getString(R.string.gross_profit_analysis));
    }

    @Override
    protected void printSelected(boolean[] which, PrinterConnectionManager.ConnectionCallback listener){

        ReceiptPrinter printer = ReceiptPrinter.getInstance();

        if (which[0]){
            printer.printProfitByDate(profitReport, listener);
        }

        if (which[1]){
            printer.printProfitByCategory(profitReport, listener);
        }

        if (which[2]){
            printer.printProfitByProduct(profitReport, listener);
        }
    }

    @Override
    protected String getTitleText() {
        return "毛利分析";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderColor(R.color.purple);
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
        // Request path naming the gross profit data this screen loads.
        return "calculate/analysisGrossProfit";
    }
}
