/*
 * Maps a channel name to a device type number for CountPresenter callers.
 */
package com.melvaren.app.manifest;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.CountPresenter;
import com.melvaren.app.view.BaseView;

/**
 *
 * 预留渠道判别器
 */
public class ChannelDetector extends BasePresenter implements CountPresenter {

    public ChannelDetector(BaseView baseView) {
        super(baseView);
    }

    @Override
    public int getCount() {
        // 按渠道名称区分：pad 为 0，hisense 为 1，goodchip 为 2，其余为 0
        int type = 0;
        // The name tested is a fixed literal containing pad, so this branch is skipped and
        // getCount returns 0.
        if (!"pad_baidu".contains("pad")) {
            if ("pad_baidu".contains("hisense")) {
                type = 1;
            } else if ("pad_baidu".contains("goodchip")) {
                type = 2;
            }
        }
        return type;
    }
}
