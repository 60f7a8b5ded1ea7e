package com.melvaren.app.ui.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.providers.TestShop;
import com.melvaren.useragent.TestBooks;
import com.melvaren.useragent.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * 进货分析、毛利分析 started by an Intent, as nothing names them otherwise, over a signed-in owner's
 * book with this month's orders (as in ReportsTest): bought 可乐 10 × 2.00 and 薯片 4 × 3.00 (32.00);
 * sold 可乐 3 × 3 + 薯片 2 × 5, 可乐 1 × 3, and 薯片 1 × 5 returned: sales 22.00, profit 8.00.
 * The app's own MMRApplication runs.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalysisScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestBooks.signedInOwner(app);
        TestShop shop = new TestShop(UserManager.getInstance(app).getCurrentUser());
        shop.order(Manifest.TYPE_PURCHASES, null, shop.cola, 10, 2, shop.chips, 4, 3);
        shop.order(Manifest.TYPE_SHIPMENT, shop.zhang, shop.cola, 3, 3, shop.chips, 2, 5);
        shop.order(Manifest.TYPE_SHIPMENT, null, shop.cola, 1, 3);
        shop.giveBack(shop.order(Manifest.TYPE_SHIPMENT, shop.zhang, shop.chips, 1, 5));
    }

    @After
    public void tearDown() {
        UserManager.release();
    }

    /**
     * Starts the screen, lets its loader's background query finish and the grid fragment appear.
     */
    private <T extends Activity> T start(Class<T> screen) throws InterruptedException {
        T activity = Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The grid's rows, each cell joined by " | ".
     */
    private static List<String> rows(Activity activity) {
        GridView grid = (GridView) activity.findViewById(R.id.analysis_grid_gv);
        ListAdapter adapter = grid.getAdapter();
        List<String> rows = new ArrayList<>();
        StringBuilder row = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            row.append(i % grid.getNumColumns() == 0 ? "" : " | ")
                    .append(((TextView) adapter.getView(i, null, grid)).getText());
            if (i % grid.getNumColumns() == grid.getNumColumns() - 1) {
                rows.add(row.toString());
                row.setLength(0);
            }
        }
        return rows;
    }

    @Test
    public void purchaseAnalysisShowsThisMonthsPurchases() throws InterruptedException {
        AnalysisPurchaseActivity activity = start(AnalysisPurchaseActivity.class);

        assertEquals("进货分析", text(activity, R.id.analysis_title_tv));
        assertEquals("32.00", text(activity, R.id.analysis_amount_tv));
        assertEquals(View.GONE, activity.findViewById(R.id.analysis_profit_tv).getVisibility());
        List<String> rows = rows(activity);
        assertEquals("商品分类 | 数量 | 进货额", rows.get(2));
        assertTrue(rows.toString(), rows.contains("饮料 | 10.00 | 20.00"));
        assertTrue(rows.toString(), rows.contains("未分类 | 4.00 | 12.00"));
        assertTrue(rows.toString(), rows.contains("可乐 | 10 | 20.00"));
        assertTrue(rows.toString(), rows.contains("薯片 | 4 | 12.00"));
    }

    @Test
    public void profitAnalysisShowsSalesProfitAndRate() throws InterruptedException {
        AnalysisProfitActivity activity = start(AnalysisProfitActivity.class);

        assertEquals("毛利分析", text(activity, R.id.analysis_title_tv));
        assertEquals("22.00", text(activity, R.id.analysis_amount_tv));
        assertEquals("毛利 8.00", text(activity, R.id.analysis_profit_tv));
        assertEquals("毛利率 36.36%", text(activity, R.id.analysis_profit_rate_tv));
        List<String> rows = rows(activity);
        assertEquals("交易日期 | 销售额 | 毛利 | 毛利率", rows.get(0));
        assertTrue(rows.toString(), rows.contains("可乐 | 12.00 | 4.00 | 33.33%"));
        assertTrue(rows.toString(), rows.contains("薯片 | 10.00 | 4.00 | 40.00%"));
        assertTrue(rows.toString(), rows.contains("饮料 | 12.00 | 4.00 | 33.33%"));
    }
}
