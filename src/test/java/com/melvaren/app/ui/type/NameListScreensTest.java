package com.melvaren.app.ui.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.ui.ScreenDriver;
import com.melvaren.app.ui.unit.UnitListActivity;
import com.melvaren.app.ui.unit.UnitModifyActivity;
import com.melvaren.lib.modcore.model.Category;
import com.melvaren.lib.modcore.model.Unit;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;
import com.melvaren.useragent.TestBooks;
import com.melvaren.useragent.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * 类型、单位列表 (SelectListActivity): started by their own start methods over a signed-in owner's
 * book.
 */
@RunWith(RobolectricTestRunner.class)
public class NameListScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final String pkg = app.getPackageName();

    @Before
    public void setUp() {
        TestBooks.signedInOwner(app);
        UserManager.getInstance(app);
    }

    @After
    public void tearDown() {
        UserManager.release();
    }

    /**
     * Lets the loaders' background queries finish and their results reach the main thread.
     */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private List<String> rowNames(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.select_list_lv);
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.select_list_item_name_tv)).getText().toString());
        }
        return names;
    }

    @Test
    public void categoryListShowsTheBooksCategoriesAndAddsOne() throws InterruptedException {
        ContentValues values = new ContentValues();
        values.put("name", "饮料");
        app.getContentResolver().insert(ProviderUris.CategoryUris.categoriesUri(pkg), values);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CategoryListActivity.start(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        CategoryListActivity activity = Robolectric.buildActivity(CategoryListActivity.class, started).setup().get();
        settle();

        assertEquals("类型", ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());
        assertTrue(rowNames(activity).contains("饮料"));

        // 添加: the name dialog saves a new category through the provider, and the list reloads.
        activity.findViewById(R.id.select_list_add_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.select_list_name_et)).setText("零食");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertTrue(rowNames(activity).contains("零食"));
        boolean saved = false;
        try (Cursor cursor = app.getContentResolver().query(ProviderUris.CategoryUris.categoriesUri(pkg), null, null, null, null)) {
            for (Category category : CursorModelParser.parseCategories(cursor)) {
                saved |= "零食".equals(category.getName());
            }
        }
        assertTrue(saved);
    }

    @Test
    public void unitListInSelectModeMarksTheCurrentUnitAndReturnsThePickedOne() throws InterruptedException {
        ContentValues values = new ContentValues();
        values.put("name", "箱");
        app.getContentResolver().insert(ProviderUris.UnitUris.unitsUri(pkg), values);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UnitListActivity.startForResult(host, 3, "箱");
        Intent started = shadowOf(host).getNextStartedActivity();
        UnitListActivity activity = Robolectric.buildActivity(UnitListActivity.class, started).setup().get();
        settle();

        List<String> names = rowNames(activity);
        int position = names.indexOf("箱");
        assertTrue(position >= 0);
        ListView list = (ListView) activity.findViewById(R.id.select_list_lv);
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.select_list_item_checked_iv).getVisibility());

        list.performItemClick(row, position, position);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("箱", result.getStringExtra("extra_key_select_unit_name"));
        assertNotNull(result.getStringExtra("extra_key_select_unit_uuid"));
    }

    @Test
    public void unitAddedFromTheListIsSavedWithFinished() throws Exception {
        ScreenDriver screens = new ScreenDriver();
        UnitListActivity.start(screens.host());
        UnitListActivity list = screens.open(UnitListActivity.class);
        settle();

        // 添加 → 添加单位: 名称、允许小数, 标题栏上的 完成
        screens.click(list, R.id.select_list_add_btn);
        UnitModifyActivity add = screens.open(UnitModifyActivity.class);
        assertEquals("单位名称", ((EditText) add.findViewById(R.id.unit_name_et)).getHint().toString());
        ScreenDriver.type(add, R.id.unit_name_et, "箱");
        screens.click(add, R.id.activity_unit_add_unitDigit_cb);
        screens.tapMenu(add, "完成");
        assertTrue(add.isFinishing());

        Unit saved = null;
        try (Cursor cursor = app.getContentResolver().query(ProviderUris.UnitUris.unitsUri(pkg), null, null, null, null)) {
            for (Unit unit : CursorModelParser.parseUnits(cursor)) {
                saved = "箱".equals(unit.getName()) ? unit : saved;
            }
        }
        assertNotNull(saved);
        assertEquals(2, saved.getDecimalDigits());
        settle();
        assertTrue(rowNames(list).contains("箱"));
    }
}
