/*
 * Collects a feedback report (problem type, phone number and free text) and posts it as JSON
 * through FeedbackTask. onCreate sets the layout and then runs findViews, initViews and
 * initListeners in that order, because each step uses the views the step before found. initViews
 * restores the last chosen type from AppPrefs and starts a cursor loader whose result pre-fills
 * the phone field for a logged-in user. Tapping the type field opens a popup list that writes the
 * choice to selectedType and AppPrefs. The commit button validates the input, and every sixth tap
 * first tries to export the account log.
 */
package com.melvaren.app.ui.feedback;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvaren.app.application.AppPrefs;
import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.util.PhoneUtils;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.lib.common.utils.FileUtils;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.lib.modservice.converter.CursorModelParser;
import com.melvaren.lib.modservice.provider.ProviderUris;
import com.melvaren.useragent.UserManager;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    /**
     * Loader id shared by initLoader, onCreateLoader and onLoadFinished; those callbacks switch on
     * it and ignore any other id.
     */
    private static final int LOADER_MY_PROFILE = 100;

    private TextView typeView;
    private EditText phoneEdit;
    private EditText contentEdit;
    Button commitButton;

    String[] typeNames;

    PopupWindow typePopup;
    FeedbackTypeAdapter typeAdapter;

    private ListView typeListView;

    /**
     * True while the popup is closed, and it picks the arrow for the next tap on the type field.
     * The dismiss listener sets it back to true, so each new tap opens with the open arrow.
     */
    boolean dropdownOpen = true;

    /**
     * Index into typeNames that is also sent as questionType, so it must stay inside the array
     * bounds.
     */
    int selectedType = 0;

    private UserInfo userInfo;

    @Override
    protected String getPageName() {
        return "FeedbackActivity";
    }

    @Override
    protected void findViews() {
        super.findViews();
        typeView = (TextView)findViewById(R.id.feedback_type_tv);
        phoneEdit = (EditText)findViewById(R.id.feedback_phone_et);
        contentEdit = (EditText)findViewById(R.id.feedback_content_et);
        commitButton = (Button)findViewById(R.id.feedback_commit_btn);

    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView.setText("反映问题");
        typeNames = getResources().getStringArray(R.array.feedback_type);
        selectedType = AppPrefs.getFeedbackType();
        // The stored index is used directly as an array index, so it must be lower than the number
        // of entries in the feedback_type array.
        typeView.setText(typeNames[selectedType]);
        // Starts the profile loader, or reattaches to it. onLoadFinished fills the phone field
        // once the cursor arrives.
        getSupportLoaderManager().initLoader(LOADER_MY_PROFILE, null, this);
    }

    @Override
    protected void initListeners() {
        typeView.setOnClickListener(this);
        commitButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        findViews();
        initViews();
        initListeners();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.feedback_type_tv:
                // The arrow and flag change after the popup is shown. A tap outside the popup
                // dismisses it rather than reaching this view, so the dismiss listener is what
                // usually restores the closed state.
                showTypePopup(typeView);
                if (dropdownOpen){
                    setArrowIcon(R.drawable.sp_open);
                    dropdownOpen = false;
                }else{
                    setArrowIcon(R.drawable.sp_close);
                    dropdownOpen = true;
                }
                break;
            case R.id.feedback_commit_btn:
                // The count goes up before validation, so invalid submissions also count. It
                // resets on the sixth tap whether or not the export works: taps 1 to 5 submit
                // normally, tap 6 tries the export, and tap 7 counts as 1 again.
                clickCount++;
                if (clickCount >= 6) {
                    clickCount = 0;
                    // once the log has been exported, no feedback is sent
                    if (showContactDialog()) {
                        break;
                    }
                }
                String typeName = typeView.getText().toString();
                String phone = phoneEdit.getText().toString();
                int type = selectedType;
                String model = Build.MODEL;
                String content = contentEdit.getText().toString();
                // The phone is checked before the content, so when both are invalid only the phone
                // toast appears.
                if (!PhoneUtils.isPhoneNumber(phone)){
                    ToastUtils.showToast(this,"输入的手机号码不正确");
                    return;
                }
                if (TextUtils.isEmpty(content)){
                    ToastUtils.showToast(this,"请填写反馈内容");
                    return;
                }
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject();
                    jsonObject.put("userId", 0L);
                    jsonObject.put("cellPhone", phone);
                    jsonObject.put("questionType", type);
                    jsonObject.put("useEnvironment","Android");
                    jsonObject.put("equipmentType", model);
                    jsonObject.put("feedbackInfo", content);
                    jsonObject.put("deviceVersionNo", com.melvaren.lib.common.utils.AppInfoUtils.getVersionName(this));
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                String url = "http://www.app-service.example/feedback/addfeedback.html";
                // The URL and JSON body are the task's two parameters. The request runs outside
                // this method and the screen stays open.
                new FeedbackTask(this).execute(url, jsonObject.toString());
                break;
        }
    }

    /**
     * Counts commit taps for the log export. It belongs to this activity instance, so it starts at
     * zero each time the screen opens.
     */
    private int clickCount = 0;

    /**
     * Copies the current account's log to the SD card and asks the user to send it.
     *
     * @return true if the log was exported
     */
    boolean showContactDialog(){
        // With no logged-in user no file is touched and false comes back, so the caller submits
        // normally.
        UserInfo userInfo = UserManager.getInstance(context).getCurrentUserInfo();
        if (userInfo == null){
            return false;
        }
        File dbFile = getDatabasePath("temp.sqlite");
        // The account log sits beside the app databases: the parent directory of temp.sqlite plus
        // account/<userId>.
        File sourcePath = new File(dbFile.getParent(), "account/" + userInfo.getUserId());
        File targetFile = new File(Environment.getExternalStorageDirectory(), "mmr.log");
        try {
            FileUtils.copyFile(sourcePath.getAbsolutePath(), targetFile.getAbsolutePath());
            DialogUtils.showDialog(context, "错误日志", "请把SD卡下[mmr.log]文件发送给客服人员:)").show();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_MY_PROFILE:
                // Queries this package's user-info provider URI with no projection, selection or
                // sort order.
                return new CursorLoader(context, ProviderUris.UserInfoUris.userInfoUri(context.getPackageName()), null, null, null, null);
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case LOADER_MY_PROFILE:
                userInfo = CursorModelParser.parseUserInfo(data);
                // The phone is filled in only when the parsed user has a non-empty token, which is
                // taken to mean a logged-in session.
                if (!TextUtils.isEmpty(userInfo.getToken())) {
                    String phone = userInfo.getPhone();
                    phoneEdit.setText(phone);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private void showTypePopup(final TextView view) {
        // A new popup and adapter are built on every tap, replacing the previous ones rather than
        // reusing them.
        View popView = View.inflate(this, R.layout.wedget_pop, null);
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        typePopup = new PopupWindow(popView, width, height, true);
        typePopup.setFocusable(true);
        typePopup.setOutsideTouchable(true);
        // A background drawable is set because, on older platform levels, PopupWindow dismisses on
        // outside touch only when it has one. The colour is translucent black.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        typePopup.setBackgroundDrawable(dw);
        typePopup.showAsDropDown(view);
        typeListView = (ListView) popView.findViewById(R.id.widget_pop_lv);
        typeAdapter = new FeedbackTypeAdapter(this, typeNames);
        typeListView.setAdapter(typeAdapter);
        // Highlights the current type before the user picks one.
        typeAdapter.setSelected(selectedType);
        typeAdapter.notifyDataSetInvalidated();
        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                                    int position, long id) {
                selectedType = position;
                // Saved at once, so initViews restores this type the next time the screen opens.
                AppPrefs.setFeedbackType(selectedType);
                typeAdapter.setSelected(selectedType);
                typeAdapter.notifyDataSetInvalidated();
                view.setText(typeNames[position]);
                if (typePopup.isShowing()) {
                    typePopup.dismiss();
                }
            }
        });
        // Runs however the popup closes (item pick, outside tap or back) and restores the closed
        // arrow and the flag.
        typePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setArrowIcon(R.drawable.sp_close);
                dropdownOpen = true;
            }
        });
    }

    private void setArrowIcon(int resId) {
        Drawable handlerIcon = getResources().getDrawable(resId);
        if (handlerIcon != null) {
            // setCompoundDrawables draws with the drawable's own bounds, so they must be set to
            // its minimum size or the icon would not appear.
            handlerIcon.setBounds(0, 0, handlerIcon.getMinimumWidth(), handlerIcon.getMinimumHeight());
            typeView.setCompoundDrawables(null, null, handlerIcon, null);
        }
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }
}
