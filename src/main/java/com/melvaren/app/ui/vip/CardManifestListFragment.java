/*
 * Lists the transactions of one card holder. The factory stores the holder's uuid in the
 * arguments. Once the activity exists, onActivityCreated passes that uuid to the presenter bound
 * in onAttach. The presenter's results arrive in showCards. Tapping a row is forwarded to the
 * CardManifestCallback set through setListener.
 */
package com.melvaren.app.ui.vip;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvaren.app.base.AnimatedFragment;
import com.melvaren.app.callback.BaseView;
import com.melvaren.app.presenter.Presenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.warehouse.WarehouseRemarkView;
import com.melvaren.app.res.main.R;
import com.melvaren.app.ui.vip.adapter.CardManifestAdapter;
import com.melvaren.app.util.FragmentUtils;
import com.melvaren.app.card.CardManifestView;
import com.melvaren.app.widget.fragment.AnimationConfig;
import com.melvaren.app.widget.fragment.HorizontalFadeAnimation;
import com.melvaren.lib.modcore.model.CardManifest;

import java.util.Collections;
import java.util.List;

/**
 * Description: 卡交易记录列表
 */

public class CardManifestListFragment extends AnimatedFragment implements View.OnClickListener, CardManifestView {

    /**
     * Set in addListener, and used in onActivityCreated to request this holder's records.
     */
    private WarehouseRemarkView presenter;

    private CardManifestAdapter adapter;
    private RecyclerView recyclerView;
    private View emptyView;
    /**
     * Receives row taps. It may stay null, and then taps do nothing.
     */
    private CardManifestCallback listener;

    private TextView titleTv;

    private View leftBtn;

    /**
     * Stores the holder's uuid under "vip_uuid", the key onActivityCreated reads.
     */
    public static CardManifestListFragment onUuidSelected(String contactUuid) {
        Bundle args = new Bundle();
        args.putString("vip_uuid", contactUuid);
        CardManifestListFragment fragment = new CardManifestListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_stored_card_manifest_list, container, false);
        // The two calls after initViews depend on the views it finds: one sets the back click
        // listener, the other sets the title and the layout manager.
        initViews(rootView);
        onHide();
        unregisterReceiver();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String uuid = getArguments().getString("vip_uuid");
        // Sends the uuid from the arguments to the presenter to load the records.
        presenter.showRemark(uuid);
    }

    @Override
    public void onAttach(Context context) {
        //绑定Presenter
        PresenterBinder.attach(this, WarehouseRemarkView.class);
        super.onAttach(context);
    }

    @Override
    public void addListener(Presenter presenter) {
        super.addListener(presenter);
        if (presenter instanceof WarehouseRemarkView) {
            this.presenter = (WarehouseRemarkView) presenter;
        }
    }

    @Override
    protected AnimationConfig registerReceiver() {
        return new HorizontalFadeAnimation();
    }

    private void initViews(View root) {
        leftBtn = root.findViewById(R.id.common_backable_fragment_title_left_btn);
        titleTv = (TextView) root.findViewById(R.id.common_backable_fragment_title_tv);
        recyclerView = (RecyclerView) root.findViewById(R.id.fragment_stored_card_manifest_lv);
        emptyView = root.findViewById(R.id.fragment_stored_card_empty_view);
    }

    private void unregisterReceiver() {
        titleTv.setText("交易明细");
        // Lays the rows out in a vertical list, top to bottom, using the base class's activity.
        LinearLayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

    }

    private void onHide() {
        leftBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_backable_fragment_title_left_btn) {
            FragmentUtils.popChildFragment(this);
        }
    }

    @Override
    public void showCards(List<CardManifest> cardManifestList) {

        // A null or empty list shows only the empty view and leaves any existing adapter
        // untouched.
        if (cardManifestList == null || cardManifestList.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return;
        }
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        // Reverses the caller's list in place, so [A, B, C] is displayed as C, B, A, and the
        // caller sees the new order too.
        Collections.reverse(cardManifestList);

        // The adapter and its click listener are created once. Later results only replace the
        // adapter's data.
        if (adapter == null) {
            adapter = new CardManifestAdapter(this.activity, cardManifestList);
            recyclerView.setAdapter(adapter);
            adapter.setClickListener(itemListener);
        } else {
            adapter.updateManifests(cardManifestList);
        }
    }

    public void setListener(CardManifestCallback listener) {
        this.listener = listener;
    }

    /**
     * Forwards the tapped manifest to the listener, and skips it when none is set.
     */
    CardManifestAdapter.CardManifestClickListener itemListener = new CardManifestAdapter.CardManifestClickListener() {
        @Override
        public void onItemClick(CardManifest manifest, int position) {
            if (listener != null) {
                listener.onManifestSelected(manifest);
            }
        }
    };

    @Override
    public void onContactSelected(BaseView baseView) {
        super.onContactSelected(baseView);
    }
}
