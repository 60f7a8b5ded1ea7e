package com.melvaren.app.presenter.card;

import com.melvaren.app.presenter.Presenter;

/**
 * 描述:储值卡退款View接口
 */

public interface CardRefundView extends Presenter {
}
