/*
 * Hosts a member and stored-card flow in one frame: a VipListFragment in the left container and a
 * right container whose child fragment is swapped as callbacks arrive. Each handler follows the
 * same pattern: it reuses the child cached in a field when that child is still added, and
 * otherwise creates a new one and places it in the right container. The fields are re-bound in
 * onViewStateRestored from the child FragmentManager, using tags built from each class name.
 * activate() builds the left list only when the fragment was inactive, and onHide and
 * unregisterReceiver forward to the cashier desk fragment to save and restore its manifest.
 */
package com.melvaren.app.ui.main.checkout;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvaren.app.base.ShowHideFragment;
import com.melvaren.app.callback.BaseView;
import com.melvaren.app.callback.HintView;
import com.melvaren.app.presenter.Presenter;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.ui.cashier.CashierDeskFragment;
import com.melvaren.app.ui.vip.CardManifestCallback;
import com.melvaren.app.ui.vip.CardManifestDetailFragment;
import com.melvaren.app.ui.vip.CardManifestListFragment;
import com.melvaren.app.ui.vip.StoredCardChargeFragment;
import com.melvaren.app.ui.vip.StoredCardManageFragment;
import com.melvaren.app.ui.vip.VipDetailFragment;
import com.melvaren.app.ui.vip.VipEditorFragment;
import com.melvaren.app.ui.vip.VipListFragment;
import com.melvaren.app.util.FragmentUtils;
import com.melvaren.lib.modcore.model.CardManifest;
import com.melvaren.lib.modcore.model.Contacts;

public class CheckoutFragment2 extends ShowHideFragment implements CardManifestCallback,
        VipListFragment.ListStateListener, VipListFragment.VipSelectListener {

    private VipListFragment leftFragment;
    private VipDetailFragment memberFragment;
    private VipEditorFragment goodsFragment;
    private StoredCardManageFragment discountFragment;
    private StoredCardChargeFragment payFragment;
    private CashierDeskFragment keyboardFragment;
    private HintView presenter2;
    private CardManifestListFragment searchFragment;
    private CardManifestDetailFragment cardFragment;

    /**
     * An empty Bundle is attached, so getArguments() is non-null even though nothing is passed.
     */
    public static CheckoutFragment2 newInstance() {
        Bundle args = new Bundle();
        CheckoutFragment2 fragment = new CheckoutFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Children are later placed into the fragment_checkout_left_fragment and
        // fragment_checkout_right_fragment ids, so this layout has to provide both containers.
        return inflater.inflate(R.layout.fragment_common_frame, container, false);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // This also runs on first creation, when nothing is found. A tag with no fragment leaves
        // its field null, and each handler treats null as "create a new one".
        FragmentManager fm = getChildFragmentManager();
        String leftFragmentTag = FragmentUtils.getClassName(VipListFragment.class);
        String memberFragmentTag = FragmentUtils.getClassName(VipDetailFragment.class);
        String goodsFragmentTag = FragmentUtils.getClassName(VipEditorFragment.class);
        String discountFragmentTag = FragmentUtils.getClassName(StoredCardManageFragment.class);
        String payFragmentTag = FragmentUtils.getClassName(StoredCardChargeFragment.class);
        String keyboardFragmentTag = FragmentUtils.getClassName(CashierDeskFragment.class);
        String searchFragmentTag = FragmentUtils.getClassName(CardManifestListFragment.class);
        String cardFragmentTag = FragmentUtils.getClassName(CardManifestDetailFragment.class);
        leftFragment = (VipListFragment) fm.findFragmentByTag(leftFragmentTag);
        memberFragment = (VipDetailFragment) fm.findFragmentByTag(memberFragmentTag);
        goodsFragment = (VipEditorFragment) fm.findFragmentByTag(goodsFragmentTag);
        discountFragment = (StoredCardManageFragment) fm.findFragmentByTag(discountFragmentTag);
        payFragment = (StoredCardChargeFragment) fm.findFragmentByTag(payFragmentTag);
        keyboardFragment = (CashierDeskFragment) fm.findFragmentByTag(keyboardFragmentTag);
        searchFragment = (CardManifestListFragment) fm.findFragmentByTag(searchFragmentTag);
        cardFragment = (CardManifestDetailFragment) fm.findFragmentByTag(cardFragmentTag);
    }

    @Override
    public void activate() {
        // The check runs before super.activate(), so it sees the state from before this call, and
        // the list is set up only on the inactive-to-active transition.
        if (!isActive()) {
            initLeftFragment();
        }
        super.activate();
    }

    @Override
    public void unregisterReceiver() {
        // keyboardFragment exists only after a recharge request or cancel has shown it, so it may
        // still be null here.
        if (keyboardFragment != null) {
            keyboardFragment.restoreManifest();
        }
    }

    @Override
    public void onHide() {
        // This pairs with unregisterReceiver: the manifest id saved here is what restoreManifest
        // works from later.
        if (keyboardFragment != null) {
            keyboardFragment.saveManifestId();
        }
    }

    /**
     * 初始化左侧的Fragment
     */
    private void initLeftFragment() {
        FragmentManager fm = getChildFragmentManager();
        // Both branches fall through to the listener setup below, so a reused or restored list is
        // wired to this instance as well.
        if (leftFragment != null && leftFragment.isAdded()) {
            FragmentUtils.showFragment(fm, leftFragment);
        } else {
            leftFragment = VipListFragment.newInstance();
            FragmentUtils.addFragment(fm, leftFragment, R.id.fragment_checkout_left_fragment);
        }
        leftFragment.setSelectListener((VipListFragment.VipSelectListener) this);
        leftFragment.setStateListener((VipListFragment.ListStateListener) this);
        // presenter2 is set only by onContactSelected(BaseView), so null is passed if that has not run yet.
        leftFragment.onContactSelected(presenter2);
    }

    /**
     * 联系人列表状态切换时的页面切换
     */
    @Override
    public void onListStateChanged(boolean hasEdit) {
        // Passing null contacts opens the editor with no contact. hasEdit only matters when a new
        // editor is created, because the reuse branch of showGoodsFragment ignores it.
        showGoodsFragment(null, hasEdit);
    }

    /**
     * 联系人选择时的页面切换
     *
     * @param contacts 联系人
     */
    @Override
    public void onContactChanged(Contacts contacts) {
        // A contact change always opens the editor in edit mode.
        showGoodsFragment(contacts, true);
    }

    @Override
    public void onContactSelected(Contacts contacts, int type) {
        FragmentManager fm = getChildFragmentManager();
        // Only this switch calls clearBackStack before showing its fragment.
        FragmentUtils.clearBackStack(fm);
        // The reuse branch hands the new contact over through onContactChanged, while a new
        // fragment receives it through newInstance. setListener runs in either case.
        if (memberFragment != null && memberFragment.isAdded()) {
            FragmentUtils.showFragment(fm, memberFragment);
            memberFragment.onContactChanged(contacts);
        } else {
            memberFragment = VipDetailFragment.newInstance(contacts);
            FragmentUtils.addFragment(fm, memberFragment, R.id.fragment_checkout_right_fragment);
        }
        memberFragment.setListener(this);
    }

    /**
     * The contact reaches an existing editor through setContacts. hasEdit reaches only a newly
     * created one.
     */
    private void showGoodsFragment(Contacts contacts, boolean hasEdit) {
        FragmentManager fm = getChildFragmentManager();
        if (goodsFragment != null && goodsFragment.isAdded()) {
            FragmentUtils.showFragment(fm, goodsFragment);
            goodsFragment.setContacts(contacts);
        } else {
            goodsFragment = VipEditorFragment.newInstance(contacts, hasEdit);
            FragmentUtils.switchFragment(fm, goodsFragment, R.id.fragment_checkout_right_fragment, false);
        }
    }

    @Override
    public void onContactEdited(Contacts contacts) {
        FragmentManager fm = getChildFragmentManager();
        // contacts is used only when a new StoredCardManageFragment is created. An existing one is
        // just shown again.
        if (discountFragment != null && discountFragment.isAdded()) {
            FragmentUtils.showFragment(fm, discountFragment);
        } else {
            discountFragment = StoredCardManageFragment.newInstance(contacts);
            FragmentUtils.switchFragment(fm, discountFragment, R.id.fragment_checkout_right_fragment, false);
        }
        discountFragment.setListener(this);
    }

    @Override
    public void onContactDeleted(Contacts contacts) {
        FragmentManager fm = getChildFragmentManager();
        // As with the manage fragment, contacts only reaches a newly created
        // StoredCardChargeFragment.
        if (payFragment != null && payFragment.isAdded()) {
            FragmentUtils.showFragment(fm, payFragment);
        } else {
            payFragment = StoredCardChargeFragment.newInstance(contacts);
            FragmentUtils.switchFragment(fm, payFragment, R.id.fragment_checkout_right_fragment, false);
        }
        payFragment.setListener(this);
    }

    @Override
    public void onRechargeRequested() {
        // The type code only reaches a CashierDeskFragment created in this call. An existing one
        // is shown unchanged.
        showKeyboardFragment(18);
    }

    @Override
    public void onRechargeCancelled() {
        showKeyboardFragment(19);
    }

    @Override
    public void onUuidSelected(String uuid) {
        FragmentManager fm = getChildFragmentManager();
        if (searchFragment != null && searchFragment.isAdded()) {
            FragmentUtils.showFragment(fm, searchFragment);
        } else {
            // The factory method on CardManifestListFragment is itself named onUuidSelected. uuid
            // is used only on creation.
            searchFragment = CardManifestListFragment.onUuidSelected(uuid);
            FragmentUtils.switchFragment(fm, searchFragment, R.id.fragment_checkout_right_fragment, false);
        }
        searchFragment.setListener(this);
    }

    @Override
    public void onManifestSelected(CardManifest cardManifest) {
        FragmentManager fm = getChildFragmentManager();
        if (cardFragment != null && cardFragment.isAdded()) {
            FragmentUtils.showFragment(fm, cardFragment);
        } else {
            // The manifest is used only when the detail fragment is created. Unlike the other
            // right-hand fragments, no listener is set on it.
            cardFragment = CardManifestDetailFragment.onManifestSelected(cardManifest);
            FragmentUtils.switchFragment(fm, cardFragment, R.id.fragment_checkout_right_fragment, false);
        }
    }

    /**
     * 切换键盘页面
     *
     * @param type 传给键盘Fragment的页面类型
     */
    private void showKeyboardFragment(int type) {
        FragmentManager fm = getChildFragmentManager();
        // Once the desk fragment exists, later calls just show it, so the type it was created with
        // stays in effect.
        if (keyboardFragment != null && keyboardFragment.isAdded()) {
            FragmentUtils.showFragment(fm, keyboardFragment);
        } else {
            keyboardFragment = CashierDeskFragment.newInstance(type);
            FragmentUtils.switchFragment(fm, keyboardFragment, R.id.fragment_checkout_right_fragment, false);
        }
    }

    @Override
    public void addListener(Presenter listener) {
        super.addListener(listener);
    }

    @Override
    public void onContactSelected(BaseView view) {
        // The cast throws ClassCastException for a BaseView that is not a HintView. The stored
        // value reaches the list only on the next initLeftFragment.
        presenter2 = (HintView) view;
    }
}
