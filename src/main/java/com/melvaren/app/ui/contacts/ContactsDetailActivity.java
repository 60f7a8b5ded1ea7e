package com.melvaren.app.ui.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.lib.modcore.model.Contacts;

/**
 * 联系人详情: 头像(姓名首字, 底色按列表位置轮换)、姓名、电话、公司、地址、关系和备注
 */
public class ContactsDetailActivity extends BaseActivity {

    // 头像底色, 按 colorIndex 取
    private static final int[] AVATAR_COLORS = {0xFFF5A623, 0xFF4A90E2, 0xFF7ED321, 0xFFD0021B, 0xFF9013FE, 0xFF50E3C2};

    /**
     * @param colorIndex 头像底色下标, 0 到 5
     */
    public static void start(Context context, Contacts contact, int colorIndex) {
        Intent intent = new Intent(context, ContactsDetailActivity.class);
        intent.putExtra("extra_key_contact", contact);
        intent.putExtra("extra_key_color_index", colorIndex);
        context.startActivity(intent);
    }

    @Override
    protected String getTitleText() {
        return "联系人详情";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_detail);
        initViews();
        initActionBar();
        Contacts contact = getIntent().getParcelableExtra("extra_key_contact");
        if (contact == null) {
            finish();
            return;
        }
        int colorIndex = getIntent().getIntExtra("extra_key_color_index", 0);

        TextView avatarTv = (TextView) findViewById(R.id.contacts_detail_avatar_tv);
        String name = contact.getName();
        avatarTv.setText(TextUtils.isEmpty(name) ? "" : name.substring(0, 1));
        avatarTv.setBackgroundColor(AVATAR_COLORS[Math.abs(colorIndex) % AVATAR_COLORS.length]);
        ((TextView) findViewById(R.id.contacts_detail_name_tv)).setText(name);
        ((TextView) findViewById(R.id.contacts_detail_phone_tv)).setText(contact.getPhone());
        ((TextView) findViewById(R.id.contacts_detail_company_tv)).setText(contact.getCompany());
        ((TextView) findViewById(R.id.contacts_detail_address_tv)).setText(contact.getCompanyAddress());
        String[] relationships = contact.getRelationships();
        ((TextView) findViewById(R.id.contacts_detail_relationship_tv)).setText(relationships == null ? "" : TextUtils.join("、", relationships));
        ((TextView) findViewById(R.id.contacts_detail_memo_tv)).setText(contact.getMemo());
    }
}
