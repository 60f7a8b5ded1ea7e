package com.melvaren.app.ui.contacts;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modservice.converter.ModelConverter;
import com.melvaren.lib.modservice.provider.ProviderUris;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 从手机通讯录导入联系人: 列出手机里电话号码不在已有联系人中的条目, 勾选后保存为客户
 */
public class CommunicationChooseActivity extends BaseActivity {

    private ListView listView;
    private List<String> names = new ArrayList<>();
    private List<String> phones = new ArrayList<>();
    private Set<String> existingPhones = new HashSet<>();

    /**
     * @param existing 已有的联系人, 电话相同的手机联系人不再列出
     */
    public static void start(Context context, List<Contacts> existing) {
        Intent intent = new Intent(context, CommunicationChooseActivity.class);
        intent.putParcelableArrayListExtra("extra_key_contacts", new ArrayList<>(existing));
        context.startActivity(intent);
    }

    @Override
    protected String getTitleText() {
        return "导入联系人";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_communication_choose);
        initViews();
        initActionBar();
        listView = (ListView) findViewById(R.id.communication_choose_lv);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        ArrayList<Contacts> existing = getIntent().getParcelableArrayListExtra("extra_key_contacts");
        if (existing != null) {
            for (Contacts contact : existing) {
                if (!TextUtils.isEmpty(contact.getPhone())) {
                    existingPhones.add(contact.getPhone());
                }
            }
        }
        // 已授权时立即读取, 否则授权后读取
        requestPermission(Manifest.permission.READ_CONTACTS, null);
    }

    @Override
    protected void onPermissionGranted(String[] permissions) {
        loadPhoneContacts();
    }

    private void loadPhoneContacts() {
        names.clear();
        phones.clear();
        List<String> rows = new ArrayList<>();
        ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String phone = cursor.getString(1) == null ? "" : cursor.getString(1).replace(" ", "").replace("-", "");
                if (TextUtils.isEmpty(name) || existingPhones.contains(phone) || phones.contains(phone)) {
                    continue;
                }
                names.add(name);
                phones.add(phone);
                rows.add(name + "  " + phone);
            }
            cursor.close();
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, rows));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_save) {
            importChecked();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 勾选的条目逐个保存为客户, 完成后提示导入的个数并关闭
     */
    final void importChecked() {
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        int count = 0;
        for (int i = 0; i < names.size(); i++) {
            if (checked == null || !checked.get(i)) {
                continue;
            }
            Contacts contact = new Contacts();
            contact.setName(names.get(i));
            contact.setPhone(phones.get(i));
            contact.setRelationships(new String[]{getString(R.string.customer)});
            if (getContentResolver().insert(ProviderUris.ContactUris.contactsUri(getPackageName()), ModelConverter.contactsToValues(contact)) != null) {
                count++;
            }
        }
        ToastUtils.showToast(context, "已导入" + count + "个联系人");
        finish();
    }
}
