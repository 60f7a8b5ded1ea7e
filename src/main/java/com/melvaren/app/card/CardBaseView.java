package com.melvaren.app.card;

import com.melvaren.app.view.BaseView;

/**
 * 卡的View基类
 */

public interface CardBaseView extends BaseView {

}
