package com.melvaren.app.base;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 引导/介绍页中的一页: 一张图片(可无)及其标题和说明(可无)
 */
public class GuidePage extends Fragment {

    private static final String ARG_IMAGE = "image";
    private static final String ARG_TITLE = "title";
    private static final String ARG_DESCRIPTION = "description";

    /**
     * @param imageRes       图片, 0 表示没有
     * @param titleRes       标题, 0 表示没有
     * @param descriptionRes 说明, 0 表示没有
     */
    public static GuidePage newInstance(int imageRes, int titleRes, int descriptionRes) {
        Bundle args = new Bundle();
        args.putInt(ARG_IMAGE, imageRes);
        args.putInt(ARG_TITLE, titleRes);
        args.putInt(ARG_DESCRIPTION, descriptionRes);
        GuidePage page = new GuidePage();
        page.setArguments(args);
        return page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        if (args.getInt(ARG_IMAGE) != 0) {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(args.getInt(ARG_IMAGE));
            layout.addView(imageView);
        }
        addText(layout, args.getInt(ARG_TITLE), 20);
        addText(layout, args.getInt(ARG_DESCRIPTION), 14);
        return layout;
    }

    private void addText(LinearLayout layout, int textRes, int sizeSp) {
        if (textRes != 0) {
            TextView textView = new TextView(getContext());
            textView.setText(textRes);
            textView.setTextSize(sizeSp);
            textView.setTextColor(Color.DKGRAY);
            textView.setGravity(Gravity.CENTER);
            layout.addView(textView);
        }
    }
}
