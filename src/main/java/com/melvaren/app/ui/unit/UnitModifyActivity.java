/*
 * Adds a new unit or edits an existing one, then writes it to the unit content provider. The
 * launchers pass the unit (null for a new one) and the names it must not take. The static
 * isFromSelect flag they set decides whether finishing also returns the saved unit's name and
 * uuid. onCreate must call initViews before initData, because initData fills the views and then
 * attaches the checkbox listener. decimalDigits is written by DigitCheckedListener and read when
 * saving.
 */
package com.melvaren.app.ui.unit;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.lib.modcore.model.Unit;
import com.melvaren.lib.modservice.provider.ProviderUris;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加或编辑单位界面
 */
public class UnitModifyActivity extends BaseActivity {

    private EditText nameEdit;
    private CheckBox digitCheckBox;
    /**
     * Decimal places saved with the unit; both this screen and its checkbox listener only ever set
     * 0 or 2.
     */
    int decimalDigits = 0;

    private Unit unit;
    private List<String> duplicateNames;
    /**
     * Static so startForResult and start can set it before the activity is created; the last
     * launcher called decides it for every instance.
     */
    private static boolean isFromSelect;

    /**
     * 启动{@link UnitModifyActivity},并且期望返回数据
     */
    public static void startForResult(Activity activity, int requestCode, Unit unit, ArrayList<String> duplicateNames) {
        isFromSelect = true;
        Intent intent = new Intent(activity, UnitModifyActivity.class);
        intent.putExtra("extra.unit", unit);
        intent.putStringArrayListExtra("extra.duplicate_names", duplicateNames);

        activity.startActivityForResult(intent, requestCode);
    }

    public static void start(Context context, Unit unit, ArrayList<String> duplicateNames) {
        isFromSelect = false;
        Intent intent = new Intent(context, UnitModifyActivity.class);
        intent.putExtra("extra.unit", unit);
        intent.putStringArrayListExtra("extra.duplicate_names", duplicateNames);

        context.startActivity(intent);
    }

    private boolean isDuplicateName(String name) {
        // A null list, as passed when the list screen had not yet loaded units, means no name
        // counts as a duplicate.
        return duplicateNames != null && duplicateNames.contains(name);
    }


    @Override
    protected String getPageName() {
        return "UnitModifyActivity";
    }

    @Override
    protected void initViews() {
        super.initViews();
        nameEdit = (EditText) findViewById(R.id.unit_name_et);
        digitCheckBox = (CheckBox) findViewById(R.id.activity_unit_add_unitDigit_cb);
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText("添加单位");
        unit = getIntent().getParcelableExtra("extra.unit");
        if (unit == null) {
            unit = new Unit();
        } else {
            titleView.setText("编辑单位");
        }

        // Any nonzero stored digit count shows as checked and becomes 2, so resaving a unit stored
        // with 3 digits writes 2. This runs before initData attaches the listener below, so the
        // field is set directly here.
        if (unit.getDecimalDigits() != 0) {
            digitCheckBox.setChecked(true);
            decimalDigits = 2;
        }
        nameEdit.setText(unit.getName());

        duplicateNames = getIntent().getStringArrayListExtra("extra.duplicate_names");

        bindListeners();
    }

    @Override
    protected void bindListeners() {
        digitCheckBox.setOnCheckedChangeListener(checkedListener);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_modify_unit);

        initViews();
        initActionBar();
        initData();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_finished, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.menu_item_finished:
                String name = nameEdit.getText().toString();
                // The duplicate check runs first, so a blank name is reported as a duplicate only
                // if the list holds an empty string; otherwise the empty check catches it.
                if (isDuplicateName(name)) {
                    ToastUtils.showToastRes(this, R.string.tip_duplicate_type_in);
                    result = true;
                    break;
                }
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(this, "不能为空,请重新输入", Toast.LENGTH_LONG).show();
                    result = true;
                    break;
                }
                ContentValues values = new ContentValues();
                values.put("name", name);
                values.put("decimalDigits", decimalDigits);

                ContentResolver resolver = getContentResolver();
                // A unit without a uuid is new and is inserted. Otherwise the update puts uuid,
                // memo and property back into the values and passes a null selection, so the uuid
                // in the values is the only thing naming the row.
                if (TextUtils.isEmpty(unit.getUuid())) {
                    Uri uri = ProviderUris.UnitUris.unitsUri(getPackageName());
                    resolver.insert(uri, values);
                } else {
                    values.put("uuid", unit.getUuid());
                    values.put("memo", unit.getMemo());
                    values.put("property", unit.getProperty());
                    resolver.update(ProviderUris.UnitUris.unitsUri(getPackageName()), values, null, null);
                }
                if (isFromSelect) {
                    Intent data = getIntent();
                    data.putExtra("extra_key_select_unit_name", name);

                    // The uuid of a newly inserted unit is not known here, so all units are
                    // queried and the first row whose name equals the saved name supplies it. If
                    // no row matches, the result carries the name without a uuid.
                    Uri uri = ProviderUris.UnitUris.unitsUri(getPackageName());
                    Cursor cursor = resolver.query(uri, null, null, null, null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            if (name.equals(cursor.getString(cursor.getColumnIndex("name")))) {
                                String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                                data.putExtra("extra_key_select_unit_uuid", uuid);
                                break;
                            }
                        }
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                    setResult(RESULT_OK, data);
                }
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }


    /**
     * Created when the instance is initialised, so it exists before initData binds it.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new DigitCheckedListener(this);
}
