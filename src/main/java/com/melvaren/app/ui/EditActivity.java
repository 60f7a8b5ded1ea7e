/*
 * Edits one piece of text for a calling activity. start puts the old text, a title and an
 * allow-empty flag into the intent and starts this screen for a result. onCreate shows them, and
 * the save button trims the input, checks it and returns it as extra.result with RESULT_OK.
 */
package com.melvaren.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.util.ToastUtils;

import java.util.ArrayList;

/**
 * 编辑一段文字: 标题栏显示要编辑的内容名称, 保存后把文字放在 "extra.result" 里交回调用者(requestCode).
 */

public class EditActivity extends BaseActivity implements View.OnClickListener {

    private EditText editText;

    @Override
    protected String getPageName() {
        return EditActivity.class.getSimpleName();
    }

    public static void start(Activity activity, int requestCode, String extra1, String extra2, boolean extra3, ArrayList<String> allRoodIds) {
        start(activity, requestCode, extra1, extra2, extra3);
    }

    /**
     * @param extra1 原来的文字
     * @param extra2 标题(如 "备注")
     * @param extra3 true 时可以保存空的文字
     */
    public static void start(Activity activity, int requestCode, String extra1, String extra2, boolean extra3) {
        Intent intent = new Intent(activity, EditActivity.class);
        intent.putExtra("extra.content", extra1);
        intent.putExtra("extra.title", extra2);
        intent.putExtra("extra.canEmpty", extra3);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Defaults the allow-empty flag to false, so saving blank text is refused.
     */
    public static void start(Activity activity, int requestCode, String extra1, String extra2) {
        start(activity, requestCode, extra1, extra2, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_text);
        initViews();
        initActionBar();

        String title = getIntent().getStringExtra("extra.title");
        setTitleText(title);
        editText = (EditText) findViewById(R.id.edit_text_et);
        // The hint doubles as the warning shown on an empty save; a null title gives just 请输入.
        editText.setHint("请输入" + (title == null ? "" : title));
        String content = getIntent().getStringExtra("extra.content");
        editText.setText(content == null ? "" : content);
        // Places the cursor after the existing text so typing appends to it.
        editText.setSelection(editText.getText().length());
        findViewById(R.id.edit_text_save_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Trimming makes whitespace-only input count as empty: three spaces become an empty string
        // and are refused unless extra.canEmpty is true, while " abc " is returned as "abc".
        String result = editText.getText().toString().trim();
        if (TextUtils.isEmpty(result) && !getIntent().getBooleanExtra("extra.canEmpty", false)) {
            ToastUtils.showToast(this, editText.getHint().toString());
            return;
        }
        Intent data = new Intent();
        data.putExtra("extra.result", result);
        // The result is only set here, so leaving with the back button gives the caller the
        // default RESULT_CANCELED with no data.
        setResult(RESULT_OK, data);
        finish();
    }
}
