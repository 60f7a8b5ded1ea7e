package com.melvaren.app.ui.user;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melvaren.app.util.BitmapUtils;
import com.melvaren.app.util.DensityUtil;

/**
 * 头像网格: 依次显示 ChooseAvatarActivity 的 avatarUrls, 当前头像(selectedIndex)加底色
 */
class AvatarAdapter extends BaseAdapter {

    private final ChooseAvatarActivity activity;

    AvatarAdapter(ChooseAvatarActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.avatarUrls.size();
    }

    @Override
    public String getItem(int position) {
        return activity.avatarUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            int size = DensityUtil.dpToPx(activity, 72);
            int padding = DensityUtil.dpToPx(activity, 6);
            imageView = new ImageView(activity);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setPadding(padding, padding, padding, padding);
        }
        // 头像地址形如 file://avatar_1, 对应同名的 drawable
        imageView.setImageResource(BitmapUtils.getAvatarDrawableId(activity, getItem(position)));
        imageView.setBackgroundColor(position == activity.selectedIndex ? Color.parseColor("#FFE3F2FD") : Color.TRANSPARENT);
        return imageView;
    }
}
