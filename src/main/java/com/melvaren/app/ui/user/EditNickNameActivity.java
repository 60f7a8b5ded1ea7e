/*
 * Edits a nickname through startActivityForResult. The current nickname arrives in the
 * "extra.editNickName" extra, and the edited value goes back to the caller in that same extra with
 * RESULT_OK. The same two checks, all digits or containing "@", are applied both when prefilling
 * and when saving, so phone numbers and email addresses are never accepted as nicknames.
 */
package com.melvaren.app.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.util.ToastUtils;

public class EditNickNameActivity extends BaseActivity {

    private EditText nickNameEt;

    @Override protected String getPageName() {
        return "EditNickNameActivity";
    }

    @Override protected void initViews() {
        super.initViews();
        // Reassigns the base class activity reference to this page, because ToastUtils and other
        // helpers are handed that reference.
        activity = this;
        titleView.setText("修改昵称");
        nickNameEt = (EditText) findViewById(R.id.activity_edit_name_et);
    }

    @Override protected void initData() {
        super.initData();
        String nickName = getIntent().getStringExtra("extra.editNickName");
        nickName = (nickName == null) ? "" : nickName;
        nickName = (TextUtils.isDigitsOnly(nickName) || nickName.contains("@")) ? "" : nickName;
        nickNameEt.setText(nickName);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_nickname);

        initViews();
        initActionBar();
        initData();
        initListeners();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_save:
                String result = nickNameEt.getText().toString();
                // TextUtils.isDigitsOnly returns true for an empty string, so an empty nickname
                // also gets the "must contain letters" toast and is never saved.
                if (TextUtils.isDigitsOnly(result)) {
                    ToastUtils.showToast(this, "昵称必须包含字母或中文");
                } else if (result.contains("@")) {
                    ToastUtils.showToast(this, "您输入的是邮箱,请输入昵称");
                } else {
                    // The launching intent is reused as the result data, so the caller gets its
                    // original extras back with the nickname overwritten.
                    Intent data = getIntent();
                    data.putExtra("extra.editNickName", result);
                    setResult(RESULT_OK, data);
                    finish();
                }
                // The save action is consumed even when validation fails, and the page then stays
                // open for correction.
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static void start(Activity activity, int requestCode, String nickname) {
        Intent intent = new Intent(activity, EditNickNameActivity.class);
        intent.putExtra("extra.editNickName", nickname);
        activity.startActivityForResult(intent, requestCode);
    }
}
