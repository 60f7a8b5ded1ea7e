package com.melvaren.app.ui.contacts;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modservice.converter.ModelConverter;
import com.melvaren.lib.modservice.provider.ProviderUris;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 新建或编辑联系人: 姓名(必填)、电话、公司和关系(客户、供应商、同事, 可多选)。
 * 经内容提供者保存, 通讯录随变更通知刷新。
 */
public class ContactsEditActivity extends BaseActivity {

    private EditText nameEt;
    private EditText phoneEt;
    private EditText companyEt;
    private CheckBox[] relationshipBoxes;

    // 编辑的联系人, 新建时为 null
    private Contacts contact;

    /**
     * @param contact           要编辑的联系人, 为 null 时新建
     * @param relationshipIndex 新建时预选的关系: 0 客户, 1 供应商, 2 同事
     */
    public static void start(Context context, Contacts contact, int relationshipIndex) {
        Intent intent = new Intent(context, ContactsEditActivity.class);
        intent.putExtra("extra_key_contact", contact);
        intent.putExtra("extra_key_relationship_index", relationshipIndex);
        context.startActivity(intent);
    }

    @Override
    protected String getTitleText() {
        return contact == null ? "新建联系人" : "编辑联系人";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_edit);
        contact = getIntent().getParcelableExtra("extra_key_contact");
        initViews();
        initActionBar();
        nameEt = (EditText) findViewById(R.id.contacts_edit_name_et);
        phoneEt = (EditText) findViewById(R.id.contacts_edit_phone_et);
        companyEt = (EditText) findViewById(R.id.contacts_edit_company_et);
        relationshipBoxes = new CheckBox[]{
                (CheckBox) findViewById(R.id.contacts_edit_customer_cb),
                (CheckBox) findViewById(R.id.contacts_edit_supplier_cb),
                (CheckBox) findViewById(R.id.contacts_edit_colleague_cb)};

        if (contact == null) {
            int index = getIntent().getIntExtra("extra_key_relationship_index", 0);
            if (index >= 0 && index < relationshipBoxes.length) {
                relationshipBoxes[index].setChecked(true);
            }
        } else {
            nameEt.setText(contact.getName());
            phoneEt.setText(contact.getPhone());
            companyEt.setText(contact.getCompany());
            List<String> relationships = contact.getRelationships() == null
                    ? new ArrayList<String>() : Arrays.asList(contact.getRelationships());
            for (CheckBox box : relationshipBoxes) {
                box.setChecked(relationships.contains(box.getText().toString()));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_save) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    final void save() {
        String name = nameEt.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast(context, "请输入姓名");
            return;
        }
        Contacts saved = contact == null ? new Contacts() : contact.clone();
        saved.setName(name);
        saved.setPhone(phoneEt.getText().toString().trim());
        saved.setCompany(companyEt.getText().toString().trim());
        List<String> relationships = new ArrayList<>();
        for (CheckBox box : relationshipBoxes) {
            if (box.isChecked()) {
                relationships.add(box.getText().toString());
            }
        }
        saved.setRelationships(relationships.toArray(new String[relationships.size()]));

        ContentValues values = ModelConverter.contactsToValues(saved);
        ContentResolver resolver = getContentResolver();
        boolean ok;
        if (TextUtils.isEmpty(saved.getUuid())) {
            ok = resolver.insert(ProviderUris.ContactUris.contactsUri(getPackageName()), values) != null;
        } else {
            ok = resolver.update(ProviderUris.ContactUris.contactsUri(getPackageName()), values, null, null) == 1;
        }
        if (ok) {
            finish();
        } else {
            ToastUtils.showToast(context, "保存失败");
        }
    }
}
