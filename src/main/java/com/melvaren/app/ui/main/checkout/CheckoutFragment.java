/*
 * Runs the checkout screen as two panes. The left container holds the sale manifest list, and the
 * right container holds the product search list as its base layer. The cashier desk, product
 * editor, VIP list and the payment, discount and erase keyboards open over that search list. Child
 * fragments call back through the interfaces this class implements, and it routes the data between
 * them: a transaction picked in the manifest updates the search list, and a contact picked in the
 * VIP list goes to the manifest. While active, barcode scans go to the search list. After a state
 * restore, each child field is found again by tag and its listeners are set again.
 */
package com.melvaren.app.ui.main.checkout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvaren.app.resource.main.R;
import com.melvaren.app.base.ShowHideFragment;
import com.melvaren.app.bean.ChooseProductItem;
import com.melvaren.app.callback.ViewTransitionListener;
import com.melvaren.app.callback.view.ChooseProductView;
import com.melvaren.app.helper.scan.KeyScanner;
import com.melvaren.app.helper.scan.ScanManager;
import com.melvaren.app.ui.cashier.CashierDeskFragment;
import com.melvaren.app.ui.cashier.CheckoutKeyboardFragment;
import com.melvaren.app.ui.cashier.DiscountKeyboardFragment;
import com.melvaren.app.ui.cashier.EraseKeyboardFragment;
import com.melvaren.app.ui.cashier.ProductEditorFragment;
import com.melvaren.app.ui.cashier.ProductListFragment;
import com.melvaren.app.ui.cashier.SaleManifestFragment;
import com.melvaren.app.ui.vip.VipListFragment;
import com.melvaren.app.util.FragmentUtils;
import com.melvaren.app.widget.fragment.AnimationConfig;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.Manifest;

/**
 * 订单管理入口~
 */
public class CheckoutFragment extends ShowHideFragment implements ChooseProductView,
        SaleManifestFragment.TransactionSelectListener, VipListFragment.VipSelectListener{

    /**
     * Passes an empty argument bundle, so no state arrives from the caller and every child pane is
     * created later, on demand.
     */
    public static CheckoutFragment newInstance() {
        Bundle args = new Bundle();
        CheckoutFragment fragment = new CheckoutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private View rootView;

    /**
     * Assigned in onActivityCreated. ensureProductFragment, showSearchFragment, the toggles and
     * the keyboard methods all use this field, so they need that callback to have run first.
     */
    private FragmentManager childFragmentManager;

    /**
     * Base layer of the right container. The scan listener and onTransactionSelected only reach it
     * while it is added.
     */
    private ProductListFragment searchFragment;

    /**
     * Only child of the left container. Each time it is shown, ensureProductFragment gives it this
     * fragment as its listeners.
     */
    private SaleManifestFragment productFragment;

    /**
     * Reused while still added; otherwise a new one is created. It also receives the forwarded
     * activity results and the refresh calls.
     */
    private CashierDeskFragment cashierDeskFragment;

    /**
     * A new instance is created for every product selection, so this always points at the latest
     * editor.
     */
    private ProductEditorFragment productDetailFragment;

    /**
     * Opened in choose mode (newInstance(true) or setChooseMode(true)). A contact picked there
     * comes back through onContactSelected.
     */
    private VipListFragment vipListFragment;

    // 付款输入Fragment.
    private CheckoutKeyboardFragment paymentFragment;

    /**
     * Reused while added. A second showEraseKeyboard call while it is on top closes it instead.
     */
    private EraseKeyboardFragment eraseFragment;

    /**
     * Reused while added. A second showDiscountKeyboard call while it is on top closes it instead.
     */
    private DiscountKeyboardFragment discountFragment;

    /**
     * Ignores null or empty scan values, and drops scans whenever the search list is missing or
     * not added. It is registered at priority 0 in activate and unregisterReceiver; onHide clears
     * ScanManager.
     */
    private KeyScanner.ScanListener scanListener = new KeyScanner.ScanListener() {
        @Override
        public void onScanned(String value) {
            if (!TextUtils.isEmpty(value)) {
                if (searchFragment != null && searchFragment.isAdded()) {
                    searchFragment.search(value);
                }
            }
        }
    };

    /**
     * Every child is added into the left or right container id through the child manager, so those
     * ids must exist inside this layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_common_frame, container, false);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        childFragmentManager = getChildFragmentManager();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        deactivate();
    }

    @Override
    protected AnimationConfig registerReceiver() {
        return new AnimationConfig(
                R.anim.tanslate_horizontal_and_fade_in,
                R.anim.translate_horizontal_and_fade_out,
                R.anim.tanslate_horizontal_and_fade_in,
                R.anim.translate_horizontal_and_fade_out
        );
    }

    @Override
    public void activate() {
        // The set-up runs only while the fragment is not yet active: show or create the left pane,
        // show or create the search list, then register the scan listener.
        if (!isActive()) {
            ensureProductFragment();
            showSearchFragment();

            ScanManager.getInstance().registerWithPriority(scanListener, 0);
        }

        super.activate();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // When the view state is restored, the child fragments still exist in the child manager,
        // but the fields here do not point to them. Each one is looked up by the tag from
        // FragmentUtils.getClassName, and any child that is not found leaves its field null and is
        // skipped below.
        super.onViewStateRestored(savedInstanceState);

        // Without a saved state there is nothing to look up; activate builds the panes instead.
        if (savedInstanceState != null) {
            FragmentManager fragmentManager = getChildFragmentManager();

            // get fragments.
            String className = FragmentUtils.getClassName(SaleManifestFragment.class);
            productFragment = (SaleManifestFragment) fragmentManager.findFragmentByTag(className);

            className = FragmentUtils.getClassName(ProductListFragment.class);
            searchFragment = (ProductListFragment) fragmentManager.findFragmentByTag(className);

            className = FragmentUtils.getClassName(ProductEditorFragment.class);
            productDetailFragment = (ProductEditorFragment) fragmentManager.findFragmentByTag(className);

            className = FragmentUtils.getClassName(CashierDeskFragment.class);
            cashierDeskFragment = (CashierDeskFragment) fragmentManager.findFragmentByTag(className);

            className = FragmentUtils.getClassName(VipListFragment.class);
            vipListFragment = (VipListFragment) fragmentManager.findFragmentByTag(className);

            className = FragmentUtils.getClassName(CheckoutKeyboardFragment.class);
            paymentFragment = (CheckoutKeyboardFragment) fragmentManager.findFragmentByTag(className);

            className = FragmentUtils.getClassName(EraseKeyboardFragment.class);
            eraseFragment = (EraseKeyboardFragment) fragmentManager.findFragmentByTag(className);

            className = FragmentUtils.getClassName(DiscountKeyboardFragment.class);
            discountFragment = (DiscountKeyboardFragment) fragmentManager.findFragmentByTag(className);



            // set listeners.
            if (productFragment != null) {
                // productFragment is non-null here, so ensureProductFragment takes its show branch
                // rather than adding a second instance.
                ensureProductFragment();

                productFragment.onContactSelected(this);
                productFragment.setTransactionListener(this);
            }

            if (searchFragment != null) {
                // The restored search list is shown if it is still added; otherwise
                // showSearchFragment adds a new one in its place.
                showSearchFragment();

                searchFragment.onContactSelected(this);
            }

            if (productDetailFragment != null) {
                productDetailFragment.onContactSelected(this);
            }

            if (cashierDeskFragment != null) {
                cashierDeskFragment.setManifestListener(this);
            }

            if (vipListFragment != null) {
                vipListFragment.setSelectListener(this);
            }

            if (paymentFragment != null) {
                // After a restore, the listener given in showCheckoutKeyboard is gone; the
                // keyboard only gets this fragment through the common setter.
                paymentFragment.onContactSelected(this);
            }

            // Runs after all the show calls above, so it works on the fragments as those calls
            // left them.
            FragmentUtils.showOnlyTopFragment(fragmentManager);
        }
    }

    @Override
    public void unregisterReceiver() {
        if (productFragment != null && productFragment.isAdded()) {
            productFragment.refreshManifests();
        }

        if (cashierDeskFragment != null && cashierDeskFragment.isAdded()) {
            cashierDeskFragment.refreshCardFragment();
            cashierDeskFragment.refreshCurrentPage();
        }

        ScanManager.getInstance().registerWithPriority(scanListener, 0);
    }

    @Override
    public void onHide() {
        // After this clear, scans reach the search list again only once activate or
        // unregisterReceiver registers the listener again.
        if (productFragment != null) {
            productFragment.refreshState();
        }

        ScanManager.getInstance().clearAll();
    }

    /**
     * Creates the manifest pane on the first call and only shows it afterwards. Both listeners are
     * set on every call, because an instance found on restore does not carry them.
     */
    private void ensureProductFragment() {
        if (productFragment == null) {
            productFragment = SaleManifestFragment.newInstance();

            FragmentUtils.addFragment(childFragmentManager, productFragment,
                    R.id.fragment_checkout_left_fragment);
        } else {
            FragmentUtils.showFragment(childFragmentManager, productFragment);
        }

        productFragment.setTransactionListener(this);
        productFragment.onContactSelected(this);
    }

    @Override
    public void toggleCashierDesk() {
        // Calling this twice closes the desk: the first call opens it, and the second sees it on
        // top and pops it. Before opening, the back stack is cleared, so the desk lands straight
        // over the search list.
        Fragment topFragment = FragmentUtils.getTopFragment(childFragmentManager);

        if (topFragment instanceof CashierDeskFragment) {
            FragmentUtils.popBackStack(childFragmentManager);
        } else {
            FragmentUtils.clearBackStack(childFragmentManager);

            if (cashierDeskFragment != null && cashierDeskFragment.isAdded()) {
                FragmentUtils.openFragment(childFragmentManager, cashierDeskFragment);
            } else {
                cashierDeskFragment = CashierDeskFragment.newInstance();

                FragmentUtils.switchFragment(childFragmentManager, cashierDeskFragment,
                        R.id.fragment_checkout_right_fragment, true);
            }

            cashierDeskFragment.setManifestListener(this);
        }
    }

    @Override
    public void onProductSelected(ChooseProductItem item, double price, double num, double discount, Manifest.ManifestTransaction transaction) {
        // Any open right-side overlay is cleared first. The new editor gets the selected item,
        // price, quantity, discount and transaction, and is pushed onto the back stack.
        FragmentUtils.clearBackStack(childFragmentManager);

        productDetailFragment = ProductEditorFragment.newInstance(item, price, num, discount, transaction);
        FragmentUtils.switchFragment(childFragmentManager, productDetailFragment, R.id.fragment_checkout_right_fragment, true);

        productDetailFragment.onContactSelected(this);
    }

    @Override
    public void toggleVipList() {
        // Toggles the VIP list the same way as the desk, but without clearing the back stack
        // first.
        Fragment topFragment = FragmentUtils.getTopFragment(childFragmentManager);

        if (topFragment instanceof VipListFragment) {
            FragmentUtils.popBackStack(childFragmentManager);
        } else {
            if (vipListFragment != null && vipListFragment.isAdded()) {
                FragmentUtils.openFragment(childFragmentManager, vipListFragment);
                vipListFragment.setChooseMode(true);
            } else {
                vipListFragment = VipListFragment.newInstance(true);

                Fragment currentTopFragment = FragmentUtils.getTopFragment(childFragmentManager);
                // For a new list, the back-stack flag is false only when the cashier desk is on
                // top. For example, desk on top gives false, while the search list or editor on
                // top gives true.
                boolean addToBackStack = !(currentTopFragment instanceof CashierDeskFragment);

                FragmentUtils.switchFragment(childFragmentManager, vipListFragment,
                        R.id.fragment_checkout_right_fragment, addToBackStack);
            }

            vipListFragment.setSelectListener(this);
        }
    }

    @Override
    public void onContactSelected(Contacts contacts, int type) {
        // The type argument is unused. The contact goes to the manifest, and the VIP list is
        // closed by a pop if it is added.
        if (productFragment != null) {
            productFragment.setContact(contacts);
        }

        if (vipListFragment != null && vipListFragment.isAdded()) {
            FragmentUtils.popBackStack(childFragmentManager);
        }
    }

    /**
     * 显示产品搜索界面
     */
    public void showSearchFragment() {

        // Reuses the search list while it is added. The listener is set again in both branches.
        if (searchFragment != null && searchFragment.isAdded()) {
            FragmentUtils.showFragment(childFragmentManager, searchFragment);
        } else {
            searchFragment = ProductListFragment.unregisterReceiver();

            // The search list goes into the right container without the back-stack flag, so
            // clearBackStack calls are not expected to remove it.
            FragmentUtils.addFragment(childFragmentManager, searchFragment, R.id.fragment_checkout_right_fragment);
        }

        searchFragment.onContactSelected(this);
    }

    /**
     * 清除右边子Fragment
     */
    private void clearRightFragment() {
        // With no top fragment there is nothing to clear, so the back stack is left alone.
        Fragment topFragment = FragmentUtils.getTopFragment(childFragmentManager);

        if (topFragment != null) {
            FragmentUtils.clearBackStack(childFragmentManager);
        }
    }

    @Override
    protected String[] getActions() {
        // The base class's array is discarded, so only this one action is subscribed.
        super.getActions();

        return new String[] {
                "action.addManifestFinished"
        };
    }

    @Override
    protected void dispatchIntent(Intent intent) {
        // When a manifest has been added, every right-side overlay is closed, leaving the search
        // list.
        if ("action.addManifestFinished".equals(intent.getAction())) {
            clearRightFragment();
        } else {
            super.dispatchIntent(intent);
        }
    }

    @Override
    public void showCheckoutKeyboard(ViewTransitionListener listener, String title, double payableAmount, int payType) {
        // 动态移除已经存在的布局.
        if (paymentFragment != null && paymentFragment.isAdded()) {
            // Unlike the other keyboards this one never toggles. Any existing instance is removed
            // and a new one is built, because title, amount and pay type change with each call.
            childFragmentManager.beginTransaction()
                    .remove(paymentFragment)
                    .commit();
        }

        paymentFragment = CheckoutKeyboardFragment.newInstance(title, payableAmount, payType);
        // The listener is set only here; after a restore, onViewStateRestored hands the keyboard
        // this fragment instead.
        paymentFragment.setKeyboardListener(listener);

        FragmentUtils.switchFragment(childFragmentManager, paymentFragment,
                R.id.fragment_checkout_right_fragment, true);
    }

    @Override
    public void showDiscountKeyboard(DiscountKeyboardFragment.OnDiscountConfirmListener listener, double shouldPay) {
        // The shouldPay argument is used only when a new instance is created. A reused keyboard
        // keeps its amount until updateAmounts changes it.
        Fragment topFragment = FragmentUtils.getTopFragment(childFragmentManager);

        if (topFragment instanceof DiscountKeyboardFragment) {
            FragmentUtils.popBackStack(childFragmentManager);
        } else {
            if (discountFragment != null && discountFragment.isAdded()) {
                FragmentUtils.openFragment(childFragmentManager, discountFragment);
            } else {
                discountFragment = DiscountKeyboardFragment.newInstance(shouldPay);

                Fragment currentTopFragment = FragmentUtils.getTopFragment(childFragmentManager);
                // Same rule as the VIP list: no back-stack entry when the cashier desk is on top.
                boolean addToBackStack = !(currentTopFragment instanceof CashierDeskFragment);

                FragmentUtils.switchFragment(childFragmentManager, discountFragment,
                        R.id.fragment_checkout_right_fragment, addToBackStack);
            }

            // The confirm listener is replaced on every open, so the latest caller gets the
            // result.
            discountFragment.onContactSelected(listener);
        }
    }

    @Override
    public void showEraseKeyboard(double amount, EraseKeyboardFragment.OnEraseConfirmListener listener) {
        // Unlike the discount keyboard, a reused erase keyboard gets the new amount through
        // setOriginalAmount.
        Fragment topFragment = FragmentUtils.getTopFragment(childFragmentManager);
        if (topFragment instanceof EraseKeyboardFragment) {
            FragmentUtils.popBackStack(childFragmentManager);
        } else {
            if (eraseFragment != null && eraseFragment.isAdded()) {
                FragmentUtils.openFragment(childFragmentManager, eraseFragment);
                eraseFragment.setOriginalAmount(amount);
            } else {
                eraseFragment = EraseKeyboardFragment.newInstance(amount);

                Fragment currentTopFragment = FragmentUtils.getTopFragment(childFragmentManager);
                boolean addToBackStack = !(currentTopFragment instanceof CashierDeskFragment);

                FragmentUtils.switchFragment(childFragmentManager, eraseFragment,
                        R.id.fragment_checkout_right_fragment, addToBackStack);
            }

            eraseFragment.onContactSelected(listener);
        }
    }

    @Override
    public void updateAmounts(double shouldDiscount, double shouldPay) {
        if (eraseFragment != null && eraseFragment.isAdded()) {
            eraseFragment.setOriginalAmount(shouldPay);
        }

        if (discountFragment != null && discountFragment.isAdded()) {
            discountFragment.setShouldPayAmount(shouldDiscount);
        }
    }

    @Override
    public void hidePaymentFragment() {
        // Pops once, and only while the payment keyboard is added.
        if (paymentFragment != null && paymentFragment.isAdded()) {
            FragmentUtils.popBackStack(childFragmentManager);
        }
    }

    @Override
    public void onTransactionSelected(String id, double price, double num, double discount,
                                      Manifest.ManifestTransaction transaction) {
        // A transaction picked in the left pane updates the matching product in the search list.
        if (searchFragment != null && searchFragment.isAdded()) {
            searchFragment.updateProductInCart(id, price, num, discount, transaction);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Turns the manifest's enabled state off only on page 3. For example, position 3 passes
        // false, and positions 0, 1, 2 or 4 pass true.
        if (productFragment != null) {
            productFragment.setEnabledState(position != 3);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results reach the cashier desk only while it is added; otherwise they are
        // dropped.
        if (cashierDeskFragment != null && cashierDeskFragment.isAdded()) {
            cashierDeskFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void refreshStoredCard() {
        if (cashierDeskFragment != null) {
            cashierDeskFragment.refreshStoredCard();
        }
    }

    public void hideFragments() {
        // The null check covers calls made before onActivityCreated has set the manager.
        if (childFragmentManager != null) {
            FragmentUtils.clearBackStack(childFragmentManager);
        }

        if (productFragment != null && productFragment.isAdded()) {
            productFragment.reloadCurrentManifests();
        }
    }

    @Override
    public void openPending() {
        // Opening pending orders closes the right-side overlays, the same as a finished manifest
        // does.
        clearRightFragment();
    }

    @Override
    public void scrollToTransaction(String transactionId) {
        // Scrolling is forwarded only while the manifest pane is added.
        if (productFragment != null && productFragment.isAdded()) {
            productFragment.scrollToTransaction(transactionId);
        }
    }
}
