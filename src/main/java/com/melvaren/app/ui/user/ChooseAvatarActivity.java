/*
 * Shows a grid of five built-in avatars and returns the tapped one to the caller. onCreate builds
 * the avatar URL list before initData, because initData searches that list for the URL passed in
 * to find the current selection. A tap puts the chosen URL into the launching intent under the
 * same key it arrived with and finishes with RESULT_OK.
 */
package com.melvaren.app.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择头像界面
 */
public class ChooseAvatarActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private GridView avatarGrid;

    List<String> avatarUrls;
    /**
     * Stays -1 when the URL passed in was empty or matched none of the entries.
     */
    int selectedIndex = -1;

    public static void startForResult(Activity activity, int requestCode, String avatarUrl) {
        Intent intent = new Intent(activity, ChooseAvatarActivity.class);
        intent.putExtra("extra.avatarUrl", avatarUrl);

        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected String getPageName() {
        return "ChooseAvatarActivity";
    }

    @Override
    protected void initViews() {
        super.initViews();
        avatarGrid = (GridView) findViewById(R.id.activity_choose_head_pic_gv);
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText("请选择头像");
        String avatarUrl = getIntent().getStringExtra("extra.avatarUrl");
        if (!TextUtils.isEmpty(avatarUrl)) {
            // The first exact match wins; the search runs only for a non-empty URL.
            for (int i=0;i<avatarUrls.size();i++) {
                if (avatarUrl.equals(avatarUrls.get(i))) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        AvatarAdapter adapter = new AvatarAdapter(this);
        avatarGrid.setAdapter(adapter);

    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        avatarGrid.setOnItemClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_avatar);

        avatarUrls = new ArrayList<>();
        avatarUrls.add("file://" + getResources().getResourceEntryName(R.drawable.avatar_1));
        avatarUrls.add("file://" + getResources().getResourceEntryName(R.drawable.avatar_2));
        avatarUrls.add("file://" + getResources().getResourceEntryName(R.drawable.avatar_3));
        avatarUrls.add("file://" + getResources().getResourceEntryName(R.drawable.avatar_4));
        avatarUrls.add("file://" + getResources().getResourceEntryName(R.drawable.avatar_5));


        initViews();
        initData();
        bindListeners();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.activity_choose_head_pic_gv:
                String selectedAvatarUrl = avatarUrls.get(position);

                // Reusing the incoming intent means the result keeps the original extras, with
                // extra.avatarUrl overwritten by the new choice.
                Intent data = getIntent();
                data.putExtra("extra.avatarUrl", selectedAvatarUrl);

                setResult(RESULT_OK, data);
                finish();
                break;

            default:
                break;

        }
    }
}
