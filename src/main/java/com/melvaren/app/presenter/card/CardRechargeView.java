package com.melvaren.app.presenter.card;

import com.melvaren.app.presenter.Presenter;

/**
 * 描述:储值卡充值View接口
 */

public interface CardRechargeView extends Presenter {
}
