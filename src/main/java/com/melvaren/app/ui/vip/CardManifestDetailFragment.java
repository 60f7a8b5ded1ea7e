/*
 * Shows the details of one stored-card transaction. It is created through the static factory,
 * which puts the manifest in the arguments. onAttach binds a ContactEditPresenter, and addListener
 * keeps it as callback. onActivityCreated reads the manifest back and either leaves the screen or
 * fills the views through onHide. onHide derives a label, a sign and a colour from the manifest
 * type, then asks the presenter about the customer. The customer's name and phone reach vipTv
 * through onContactChanged.
 */
package com.melvaren.app.ui.vip;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvaren.app.base.AnimatedFragment;
import com.melvaren.app.presenter.ContactEditPresenter;
import com.melvaren.app.presenter.Presenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.res.main.R;
import com.melvaren.app.util.FragmentUtils;
import com.melvaren.app.view.ContactsView;
import com.melvaren.app.widget.fragment.AnimationConfig;
import com.melvaren.app.widget.fragment.HorizontalFadeAnimation;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.CardManifest;
import com.melvaren.lib.modcore.model.Contacts;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Description: 卡的交易详情页面
 */

public class CardManifestDetailFragment extends AnimatedFragment implements View.OnClickListener, ContactsView {

    /**
     * Read from the arguments in onActivityCreated, and null until then.
     */
    private CardManifest manifest;

    private TextView titleTv2;
    private MoneyTextView amountTv;
    private TextView amountDescTv;
    private TextView typeTv;
    private TextView operatorTv;
    private TextView payWayTv;
    private TextView vipTv;
    private TextView dateTv;

    /**
     * The bound ContactEditPresenter. onHide uses it, so addListener must have supplied it by the
     * time onActivityCreated runs.
     */
    private ContactEditPresenter callback;

    private View leftBtn2;

    /**
     * Packs the manifest under the key that onActivityCreated reads back.
     */
    public static CardManifestDetailFragment onManifestSelected(CardManifest manifest) {
        Bundle args = new Bundle();
        args.putParcelable("extra_key_card_manifest", manifest);
        CardManifestDetailFragment fragment = new CardManifestDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_stored_card_manifest_detail, container, false);
        // initViews must run first, because the next call puts a click listener on leftBtn2, which
        // initViews looks up.
        initViews(rootView);
        unregisterReceiver();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        //绑定Presenter
        PresenterBinder.attach(this, ContactEditPresenter.class);
        super.onAttach(context);
    }

    @Override
    public void addListener(Presenter presenter) {
        super.addListener(presenter);
        if (presenter instanceof ContactEditPresenter) {
            callback = (ContactEditPresenter) presenter;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        manifest = getArguments().getParcelable("extra_key_card_manifest");

        if (manifest == null) {
            // With no manifest, a click on the back button is simulated, so the fragment pops
            // itself instead of filling views with null data.
            leftBtn2.performClick();
        } else {
            onHide();
        }
    }

    @Override
    protected AnimationConfig registerReceiver() {
        return new HorizontalFadeAnimation();
    }

    private void initViews(View root) {
        titleTv2 = (TextView) root.findViewById(R.id.common_backable_fragment_title_tv);
        leftBtn2 = root.findViewById(R.id.common_backable_fragment_title_left_btn);

        amountTv = (MoneyTextView) root.findViewById(R.id.fragment_card_manifest_detail_amount_tv);
        amountDescTv = (TextView) root.findViewById(R.id.fragment_card_manifest_detail_amount_desc_tv);
        typeTv = (TextView) root.findViewById(R.id.fragment_card_manifest_detail_type_tv);
        vipTv = (TextView) root.findViewById(R.id.fragment_card_manifest_detail_vip_tv);
        operatorTv = (TextView) root.findViewById(R.id.fragment_card_manifest_detail_operator_tv);
        payWayTv = (TextView) root.findViewById(R.id.fragment_card_manifest_detail_pay_way_tv);
        dateTv = (TextView) root.findViewById(R.id.fragment_card_manifest_detail_date_tv);
    }

    private void unregisterReceiver() {
        leftBtn2.setOnClickListener(this);
    }

    private void onHide() {
        int infoColor = getResources().getColor(R.color.font_main);
        int amountColor = getResources().getColor(R.color.primary);
        // Formats the timestamp as date and time to the second.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

        double amount = manifest.amount;
        String type;
        int color;

        // Each known type code picks a label and a colour, and some codes also flip the sign. For
        // example, an amount of 50 with code 1 is shown as -50 in font_main, while code 18 shows
        // 50 in primary. Unknown codes fall to the generic label without a sign change.
        switch (manifest.manifestType) {
            case 18: {
                type = "充值";
                color = amountColor;
            }
            break;

            case 1: {
                amount = -1 * amount;
                type = "消费";
                color = infoColor;
            }
            break;
            case 3: {
                type = "退款";
                color = amountColor;
            }
            break;

            case 19: {
                amount = -1 * amount;
                type = "退卡";
                color = infoColor;
            }
            break;

            default: {
                type = "交易";
                color = infoColor;
            }
        }
        // The same label builds the title, the amount caption and the type field.
        titleTv2.setText(type + "明细");
        amountDescTv.setText(type + "金额");
        typeTv.setText(type);

        amountTv.setAmount(amount);
        amountTv.setTextColor(color);
        operatorTv.setText(manifest.operatorName);
        payWayTv.setText(manifest.payMethod);
        // The stored timestamp is in seconds. The 1000L factor makes the product a long in
        // milliseconds for Date.
        dateTv.setText(sdf.format(new Date(manifest.manifestTimestamp * 1000L)));
        // Asks the presenter to look up the customer by the manifest's customUUID.
        callback.showName(manifest.customUUID);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_backable_fragment_title_left_btn) {
            FragmentUtils.popChildFragment(this);
        }
    }

    @Override
    public void showContacts(List<Contacts> contactsList) {

    }

    @Override
    public void onContactChanged(Contacts contacts) {
        // A missing contact is replaced by an empty Contacts, so the text is still built instead
        // of failing on null.
        if (contacts == null) {
            contacts = new Contacts();
        }
        String info = contacts.getName() + "/" + contacts.getPhone();
        vipTv.setText(info);
    }

    @Override
    public void showMessage(String message) {
    }

    @Override
    public void onListStateChanged(boolean empty) {

    }

}
