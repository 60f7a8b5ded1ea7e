package com.melvaren.app.ui.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvaren.app.cashRegister.pad.R;

/**
 * 支付方式面板: 第一行现金(100)、微信(200), 第二行储值卡(500), 第三行赊账(300).
 * 点一种方式回调 onModeSelected, 点取消隐藏面板并回调 onModeHidden.
 */
public class PayModeFragment extends Fragment implements View.OnClickListener {

    private PayModeListener payModeListener;

    private TextView titleView;
    private View primaryLayout;
    private View secondaryLayout;
    private View extraLayout;

    /**
     * @param type 0 付款, 其它 收款
     */
    public static PayModeFragment newInstance(int type) {
        PayModeFragment fragment = new PayModeFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_pay_mode, container, false);
        titleView = (TextView) root.findViewById(R.id.pay_mode_title_tv);
        primaryLayout = root.findViewById(R.id.pay_mode_primary_ll);
        secondaryLayout = root.findViewById(R.id.pay_mode_secondary_ll);
        extraLayout = root.findViewById(R.id.pay_mode_extra_ll);
        root.findViewById(R.id.pay_mode_cash_btn).setTag(100);
        root.findViewById(R.id.pay_mode_weixin_btn).setTag(200);
        root.findViewById(R.id.pay_mode_credit_btn).setTag(300);
        root.findViewById(R.id.pay_mode_card_btn).setTag(500);
        for (int id : new int[]{R.id.pay_mode_cash_btn, R.id.pay_mode_weixin_btn, R.id.pay_mode_credit_btn,
                R.id.pay_mode_card_btn, R.id.pay_mode_cancel_btn}) {
            root.findViewById(id).setOnClickListener(this);
        }
        return root;
    }

    public void setPayModeListener(PayModeListener listener) {
        this.payModeListener = listener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setPrimaryVisibility(int visibility) {
        primaryLayout.setVisibility(visibility);
    }

    public void setSecondaryVisibility(int visibility) {
        secondaryLayout.setVisibility(visibility);
    }

    public void setExtraVisibility(int visibility) {
        extraLayout.setVisibility(visibility);
    }

    /**
     * 启用或禁用一种支付方式
     */
    public void setModeEnabled(int mode, boolean enabled) {
        View view = getView() == null ? null : getView().findViewWithTag(mode);
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    @Override
    public void onClick(View v) {
        if (payModeListener == null) {
            return;
        }
        if (v.getId() == R.id.pay_mode_cancel_btn) {
            payModeListener.onModeHidden();
        } else {
            payModeListener.onModeSelected((Integer) v.getTag());
        }
    }
}
