/*
 * Form for adding or editing a single category name. initData takes a Category from the
 * "extra.category" extra, or a blank one when none is passed, and fills the name field. The finish
 * menu item inserts a new row when the category has no uuid, or otherwise updates the existing
 * row, and then closes the screen. An empty name is rejected with a toast and the screen stays
 * open.
 */
package com.melvaren.app.ui.type;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.lib.modcore.model.Category;
import com.melvaren.lib.modservice.provider.ProviderUris;

public class CategoryModifyActivity extends BaseActivity {
    private EditText nameEdit;
    private Category category;

    @Override
    protected String getPageName() {
        return "CategoryModifyActivity";
    }

    @Override
    protected void findViews() {
        super.findViews();
        nameEdit = (EditText) findViewById(R.id.type_name_et);
    }

    @Override
    protected void initData() {
        super.initData();
        // The title is set to the add text even when an existing category is being edited.
        titleView.setText("添加类型");
        category = getIntent().getParcelableExtra("extra.category");
        // Falling back to a blank Category keeps category non-null, which onOptionsItemSelected
        // relies on when it reads the uuid.
        if (category == null) {
            category = new Category();
        }
        nameEdit.setText(category.getName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_category);
        // The views must be bound before initData, because initData writes the name into nameEdit.
        findViews();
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
        switch (item.getItemId()) {
            case R.id.menu_item_finished:
                String name = nameEdit.getText().toString();
                if (!TextUtils.isEmpty(name)) {
                    ContentValues values = new ContentValues();
                    values.put("name", name);

                    ContentResolver contentResolver = getContentResolver();
                    if (TextUtils.isEmpty(category.getUuid())) {
                        contentResolver.insert(ProviderUris.CategoryUris.categoriesUri(this.getPackageName()), values);
                    } else {
                        // Memo and property are resent from the category passed in, so they keep
                        // their values while only the name changes.
                        values.put("uuid", category.getUuid());
                        values.put("memo", category.getMemo());
                        values.put("property", category.getProperty());
                        contentResolver.update(ProviderUris.CategoryUris.categoriesUri(this.getPackageName()), values, null, null);
                    }
                    finish();
                } else {
                    Toast.makeText(this, "请输入分类名字", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                // Every other menu item goes to the superclass; the handled item returns true.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


}
