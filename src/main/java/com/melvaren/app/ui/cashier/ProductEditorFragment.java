/*
 * Edits one cart line: product image and name, sell price, discount and count. For products with
 * SKUs, the user picks one value in each SKU type. onAttach binds the presenters, which arrive in
 * addListener. onActivityCreated reads the newInstance arguments, fills the views and wires click,
 * touch and keyboard listeners. For SKU products, bindProductData queries chosen products with the
 * SKU stripped; addItems restores the full item and builds the value rows. Choosing a value in
 * every type sends updateSkus, and showGroups then enables OK and Delete and loads the matching
 * transaction. OK and Delete send their result to productPresenter and pop this fragment.
 */
package com.melvaren.app.ui.cashier;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvaren.app.base.AnimatedFragment;
import com.melvaren.app.bean.ChooseProductItem;
import com.melvaren.app.bean.ManifestEntry;
import com.melvaren.app.bean.SkuBean;
import com.melvaren.app.callback.ViewTransitionListener;
import com.melvaren.app.image.ImageLoadTask;
import com.melvaren.app.presenter.Presenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.ProductEditPresenter;
import com.melvaren.app.presenter.RefreshPresenter;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.util.NumberFormatUtils;
import com.melvaren.app.util.FragmentUtils;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.app.view.ProductChooseView;
import com.melvaren.app.view.ServiceBindView;
import com.melvaren.app.widget.TouchFeedbackListener;
import com.melvaren.app.widget.TypeViewGroup;
import com.melvaren.app.widget.fragment.AnimationConfig;
import com.melvaren.app.widget.fragment.HorizontalFadeAnimation;
import com.melvaren.app.widget.keyboard.CRKeyboardView;
import com.melvaren.app.widget.textview.DiscountTextView;
import com.melvaren.app.widget.textview.NumericTextView;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品调整
 */
public class ProductEditorFragment extends AnimatedFragment implements View.OnClickListener, ViewTransitionListener, ServiceBindView,
        ProductChooseView {

    private View backButton;

    private ImageView iconView;
    private TextView nameView;
    private TextView inventoryView;

    private View priceContainer;
    private NumericTextView sellPriceView;
    private DiscountTextView discountView;

    private View countContainer;
    private NumericTextView countView;
    private View plusButton;
    private View minusButton;

    private ViewGroup skuContainer;


    private View okButton;
    private View deleteButton;

    private CRKeyboardView keyboardView;

    private RefreshPresenter transactionPresenter;
    private ProductEditPresenter productPresenter;

    private ChooseProductItem productItem;
    private Manifest.ManifestTransaction transaction;

    /**
     * Set to true only by showGroups with a non-empty list. While false, a SKU product's count
     * cannot be changed.
     */
    private boolean skuChosen = false;
    /**
     * One list of value views per SKU type, in getTypeUuids order. It is indexed by the typeIndex
     * tag stored on each value view.
     */
    private List<List<TextView>> skuViewGroups;
    /**
     * The selections so far, keyed by type UUID with a single chosen value each, rebuilt empty by
     * buildSkuViews.
     */
    private SkuBean skuInfo;
    /**
     * Decided in bindProductData before productItem.sku is cleared, and not recomputed when
     * addItems replaces productItem.
     */
    private boolean hasSku;

    /**
     * 编辑商品newInstance
     *
     * @param chooseProductItem 已经选中的商品
     * @param count             数量
     * @param transaction       交易条目
     */
    public static ProductEditorFragment newInstance(ChooseProductItem chooseProductItem,
                                                    double count,
                                                    double discount,
                                                    double price,
                                                    Manifest.ManifestTransaction transaction) {
        // These keys must match the ones read in onActivityCreated.
        Bundle args = new Bundle();

        args.putParcelable("extra_key_product", chooseProductItem);
        args.putDouble("extra_key_product_count", count);
        args.putDouble("extra_key_product_discount", discount);
        args.putDouble("extra_key_product_price", price);
        args.putParcelable("extra_key_transaction", transaction);

        ProductEditorFragment fragment = new ProductEditorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected AnimationConfig registerReceiver() {
        // Supplies the horizontal fade as this fragment's animation config.
        return new HorizontalFadeAnimation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView =
                inflater.inflate(R.layout.cr_fragment_product_editor, container, false);

        bindViews(rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Bundle args = getArguments();
        // Without arguments, nothing is bound and no listeners are wired, so productItem stays
        // null.
        if (args != null) {
            productItem = args.getParcelable("extra_key_product");

            double count = args.getDouble("extra_key_product_count", 0);
            // A missing discount defaults to 1, and missing count and price default to 0.
            double discount = args.getDouble("extra_key_product_discount", 1);
            double price = args.getDouble("extra_key_product_price", 0);
            transaction = args.getParcelable("extra_key_transaction");

            // 格式化数量
            formatCount(count);

            bindProductData(count, discount, price);

            // Despite its name, this wires the click, touch and keyboard listeners, after the
            // views hold their data.
            unregisterReceiver();

            // Needs transactionPresenter to have been stored by addListener.
            transactionPresenter.dismiss();
        }
    }

    @Override
    public void bindService(ManifestOperateService service) {
        // 展示商品
        productPresenter.attachService(service);
        // productItem comes from the arguments read in onActivityCreated; if it is still null
        // here, this throws.
        productPresenter.showProduct(productItem.product);
    }

    @Override
    public void showProduct(Product product, InventoryDetail inventoryDetail) {

    }

    @Override
    public void showProductWithSkus(Product product, HashMap<String, List<SKUValue>> skuMap, InventoryDetail inventoryDetail) {

    }

    @Override
    public void onAttach(Context context) {
        // Requests both presenter types before the base attach; addListener stores them as they
        // arrive.
        PresenterBinder.attach(this, RefreshPresenter.class, ProductEditPresenter.class);
        super.onAttach(context);
    }


    /**
     * 绑定视图
     */
    private void bindViews(View rootView) {
        backButton = rootView.findViewById(R.id.common_backable_fragment_title_left_btn);
        iconView = (ImageView) rootView.findViewById(R.id.product_editor_icon_iv);
        nameView = (TextView) rootView.findViewById(R.id.product_editor_name_tv);
        inventoryView = (TextView) rootView.findViewById(R.id.product_editor_inventory_tv);

        priceContainer = rootView.findViewById(R.id.product_editor_price_container);
        sellPriceView = (NumericTextView) rootView.findViewById(R.id.product_editor_sell_price_tv);
        discountView = (DiscountTextView) rootView.findViewById(R.id.product_editor_discount_tv);

        countContainer = rootView.findViewById(R.id.product_editor_count_container);
        countView = (NumericTextView) rootView.findViewById(R.id.number_editor_count_tv);
        plusButton = rootView.findViewById(R.id.number_editor_plus_btn);
        minusButton = rootView.findViewById(R.id.number_editor_minus_btn);

        skuContainer = (ViewGroup) rootView.findViewById(R.id.product_editor_sku_container);


        keyboardView = (CRKeyboardView) rootView.findViewById(R.id.product_editor_keyboard);
        okButton = rootView.findViewById(R.id.product_editor_ok_btn);
        deleteButton = rootView.findViewById(R.id.product_editor_delete_btn);
    }

    /**
     * 绑定数据
     *
     * @param count 数量
     * @param price 单价
     */
    private void bindProductData(double count, double discount, double price) {
        Product product = productItem.product;

        //商品图片
        String photo = product.getImageName();
        // The image loads in the background into iconView; the true flag is passed through
        // unchanged.
        new ImageLoadTask(photo, iconView, true).execute();

        // 商品名称
        String text = product.getName();
        nameView.setText(text);

        // 库存
        String unit = product.getUnit();
        int digit = product.getUnitDigit();
        text = NumberFormatUtils.formatDecimals(productItem.discount, digit);
        inventoryView.setText(text + unit);

        // 售价
        sellPriceView.setText(String.valueOf(price));

        // Sets how the discount view shows "no discount" with no unit, before the value itself is
        // applied.
        discountView.setNoDiscountText("不打");
        discountView.setUnit("");
        discountView.setDiscount(discount);

        // 格式化数量
        text = formatCount(count);
        countView.setText(text);
        // The count view uses the same decimal digits as formatCount, so typed counts match the
        // unit's precision.
        countView.setDigit(digit);


        // 商品是否有规格
        hasSku = !SkuBean.isEmpty(productItem.sku);
        if (hasSku) {
            List<ChooseProductItem> itemList = new ArrayList<>();
            // The queried item carries no SKU data. addItems later swaps in an item for the same
            // product UUID, which supplies the SKU used by buildSkuViews.
            productItem.sku = null;

            itemList.add(productItem);

            // 查询该商品已经有的规格
            productPresenter.showChosenProducts(itemList);
        }
    }

    /**
     * 注册监听
     */
    private void unregisterReceiver() {
        backButton.setOnClickListener(this);
        sellPriceView.setOnClickListener(this);
        discountView.setOnClickListener(this);
        countView.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        keyboardView.setOnKeyboardListener(this);
        okButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);


        // One touch-feedback instance is shared by all the listed views.
        TouchFeedbackListener listener = new TouchFeedbackListener();
        backButton.setOnTouchListener(listener);
        sellPriceView.setOnTouchListener(listener);
        discountView.setOnTouchListener(listener);
        countView.setOnTouchListener(listener);
        plusButton.setOnTouchListener(listener);
        minusButton.setOnTouchListener(listener);
        keyboardView.setOnTouchListener(listener);
        okButton.setOnTouchListener(listener);
        deleteButton.setOnTouchListener(listener);

    }

    /**
     * Needs productItem.sku to be non-null, which holds after addItems has replaced productItem.
     * It resets skuInfo, skuViewGroups and the container, so a second call rebuilds everything
     * from scratch.
     */
    private void buildSkuViews() {

        skuInfo = new SkuBean();

        SkuBean skuBean = productItem.sku;

        List<String> skuTypeArray = skuBean.getTypeUuids();

        skuViewGroups = new ArrayList<>();

        // 填装视图
        LayoutInflater inflater = LayoutInflater.from(getContext());
        skuContainer.removeAllViews();
        for (String skuType : skuTypeArray) {
            // indexOf returns the first equal entry, so an index is unique only while the type
            // UUIDs are distinct.
            int typeIndex = skuTypeArray.indexOf(skuType);

            List<TextView> textViews = new ArrayList<>();
            // The list is added before the empty-values skip, so skuViewGroups stays aligned with
            // type indexes even for types with no values.
            skuViewGroups.add(textViews);

            List<SKUValue> skuValueList = skuBean.getValues(skuType);
            if (skuValueList == null || skuValueList.size() <= 0) {
                continue;
            }

            View skuView = inflater.inflate(R.layout.cr_item_product_editor_sku, skuContainer, false);
            skuContainer.addView(skuView);

            // 规格名字
            TextView typeNameView = (TextView) skuView.findViewById(R.id.sku_type_tv);
            // The type's display name is read from its first value.
            typeNameView.setText(skuValueList.get(0).getSkuType());

            // 规格值
            TypeViewGroup valueViewGroup = (TypeViewGroup) skuView.findViewById(R.id.sku_value_group);
            for (SKUValue skuValue : skuValueList) {
                int itemIndex = skuValueList.indexOf(skuValue);

                TextView valueView = (TextView) inflater.inflate(R.layout.cr_common_type_tv, valueViewGroup, false);
                textViews.add(valueView);

                valueViewGroup.addView(valueView);

                valueView.setText(skuValue.getSkuValue());

                // onSkuValueClicked reads these two tags to find the group and the position within
                // it.
                valueView.setTag(R.id.tag_first, typeIndex);
                valueView.setTag(R.id.tag_second, itemIndex);

                // onClick routes views with id common_type_tv to onSkuValueClicked.
                valueView.setOnClickListener(this);

                // 查询选中状态
                if (transaction != null && transaction.getSkuUUIDs() != null) {
                    // The transaction's SKU UUIDs are joined into one bracketed string. A value is
                    // preselected when its UUID occurs in that string as a substring.
                    String speUUIDArrayString = Arrays.toString(transaction.getSkuUUIDs());

                    if (speUUIDArrayString.contains(skuValue.getSkuValueUUID())) {
                        onSkuValueClicked(valueView);
                    } else {
                        typeNameView.setSelected(false);
                    }
                }
            }
        }
    }


    @Override
    public void onClick(View v) {

        // Dispatch is by view id. SKU value views all share common_type_tv and are told apart by
        // their tags.
        int id = v.getId();
        if (id == R.id.common_backable_fragment_title_left_btn) {
            FragmentUtils.popChildFragment(this);

        } else if (id == R.id.common_type_tv) {
            // 点击规格的事件
            onSkuValueClicked(v);

        } else if (id == R.id.product_editor_sell_price_tv) {
            showPriceKeyboard();

        } else if (id == R.id.product_editor_discount_tv) {
            showDiscountKeyboard();

        } else if (id == R.id.number_editor_count_tv) {

            // 当存在规格的时候，需要用户选择规格之后才能修改数量
            if (!hasSku || skuChosen) {
                showCountKeyboard();
            } else {
                ToastUtils.showToast(getContext(), "每种规格至少选择一个");
            }

        } else if (id == R.id.number_editor_plus_btn) {

            // 当存在规格的时候，需要用户选择规格之后才能修改数量
            if (!hasSku || skuChosen) {
                double oldCount = countView.getNumber();
                // Adds one and reformats with the product's unit digits before writing it back.
                String text = formatCount(oldCount + 1);
                countView.setText(text);
            } else {
                ToastUtils.showToast(getContext(), "每种规格至少选择一个");
            }

        } else if (id == R.id.number_editor_minus_btn) {

            // 当存在规格的时候，需要用户选择规格之后才能修改数量
            if (!hasSku || skuChosen) {
                double oldCount = countView.getNumber();
                // Subtracts only when the count is at least 1, so it never goes below 0. For
                // example, 1 becomes 0, while 0.5 stays as it is.
                if (oldCount >= 1) {
                    String text = formatCount(oldCount - 1);
                    countView.setText(text);
                }
            } else {
                ToastUtils.showToast(getContext(), "每种规格至少选择一个");
            }

        } else if (id == R.id.product_editor_delete_btn) {

            // 删除账单
            if (hasSku) {
                productPresenter.showTransaction(transaction);
            } else {
                productPresenter.showWarning(productItem.product.getUuid());
            }

            FragmentUtils.popChildFragment(this);

        } else if (id == R.id.product_editor_ok_btn) {
            // 更新账单
            double count = countView.getNumber();
            double discount = discountView.getDiscount();
            double price = sellPriceView.getNumber();

            // For SKU products the transaction is changed in place and sent as a one-item list;
            // other products go through updatePrice.
            if (hasSku) {
                transaction.setProductCount(count);
                transaction.setProductDiscount(discount);
                transaction.setProductPrice(price);

                ArrayList<Manifest.ManifestTransaction> manifestTransactionList = new ArrayList<>();
                manifestTransactionList.add(transaction);
                // 更新账单
                productPresenter.showTransactions(manifestTransactionList);
            } else {
                productPresenter.updatePrice(productItem.product, count, discount, price);
            }


            FragmentUtils.popChildFragment(this);
        }
    }

    @Override
    public void showRecord(int ledgerType, String orderNo, long time, String payUuid, long payStatus) {

    }

    /**
     * 点击了Sku条目
     */
    private void onSkuValueClicked(View skuValueView) {

        // 商品SKU点击
        if (!skuValueView.isSelected()) {

            Integer typeIndex = (Integer) skuValueView.getTag(R.id.tag_first);
            Integer itemIndex = (Integer) skuValueView.getTag(R.id.tag_second);

            // The tags and the group index are checked before use, because skuViewGroups is null
            // until buildSkuViews runs.
            if (typeIndex != null && itemIndex != null && skuViewGroups != null && skuViewGroups.size() > typeIndex) {

                List<TextView> textViewList = skuViewGroups.get(typeIndex);

                if (textViewList.size() > itemIndex) {
                    // toggle - select
                    for (TextView skuValue : textViewList) {
                        int index = textViewList.indexOf(skuValue);
                        if (index == itemIndex) {
                            skuValue.setSelected(true);
                        } else {
                            skuValue.setSelected(false);
                        }
                    }
                }

                applySkuSelection(typeIndex, itemIndex);
            }
        }
    }


    /**
     * 应用sku选择  --  设置新添sku info
     */
    private void applySkuSelection(int skoTypeIndex, int skuValueIndex) {

        SkuBean skuBean = productItem.sku;

        List<String> skuTypes = skuBean.getTypeUuids();

        // This local skuInfo holds the type UUID and hides the field, which is reached through
        // this.skuInfo.
        String skuInfo = skuTypes.get(skoTypeIndex);

        List<SKUValue> skuValueList = skuBean.getValues(skuInfo);
        if (skuValueList != null) {
            SKUValue chosenValue = skuValueList.get(skuValueIndex);

            List<SKUValue> newSkuValueList = new ArrayList<>();
            newSkuValueList.add(chosenValue);

            this.skuInfo.putValues(skuInfo, newSkuValueList);


            if (skuBean.groupCount() <= this.skuInfo.groupCount()) {
                productPresenter.updateSkus(productItem.product, this.skuInfo.getGroups());
            }
        }


    }

    /**
     * When the keyboard moves to a field, numeric fields restart at "0" and the discount field is
     * emptied, so typing starts fresh.
     */
    @Override
    public void onShowTransition(View previousView, View nextView) {
        if (nextView instanceof NumericTextView) {
            ((NumericTextView) nextView).setText(String.valueOf(0));
        }

        if (nextView instanceof DiscountTextView) {
            ((DiscountTextView) nextView).setText("");
        }
    }

    /**
     * Restores the containers hidden by the show*Keyboard methods; the SKU area returns only for
     * SKU products.
     */
    @Override
    public void onHideTransition(View previousView, View nextView) {
        keyboardView.hideKeyboard();

        priceContainer.setVisibility(View.VISIBLE);
        countContainer.setVisibility(View.VISIBLE);
        if (hasSku) {
            skuContainer.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onSwapTransition(View previousView, View nextView) {

    }

    @Override
    public void showGroupedItems(Map<String, ArrayList<ChooseProductItem>> map) {

    }

    @Override
    public void addGroupedItems(Map<String, ArrayList<ChooseProductItem>> map) {

    }

    @Override
    public void showItems(List<ChooseProductItem> list) {

    }

    @Override
    public void showGroups(List<ManifestEntry> list, int i) {

        // A null or empty list leaves skuChosen, the buttons and the transaction unchanged.
        if (list != null && list.size() > 0) {
            skuChosen = true;

            okButton.setEnabled(true);
            deleteButton.setEnabled(true);

            // Only the first entry's transaction is used, and its count replaces the shown count.
            transaction = list.get(0).getTransaction();

            double count = transaction.getProductCount();

            countView.setNumber(count);
        }
    }

    @Override
    public void showTransactions(int position, List<Manifest.ManifestTransaction> list) {

    }

    @Override
    public void showAmounts(double v, double v1) {

    }

    @Override
    public void showCount(int i) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showItem(ChooseProductItem chooseProductItem) {

    }

    @Override
    public void addItem(ChooseProductItem chooseProductItem) {

    }

    @Override
    public void addItems(List<ChooseProductItem> list) {
        // Only the first item is considered, and only when its product UUID matches the item being
        // edited. It then replaces productItem, bringing back the SKU data that bindProductData
        // cleared.
        if (list == null || list.size() == 0) {
            return;
        }

        ChooseProductItem chooseProductItem = list.get(0);
        if (productItem.product.getUuid().equals(chooseProductItem.product.getUuid())) {
            productItem = chooseProductItem;
            buildSkuViews();
        }
    }

    @Override
    public void showCategories(List<ManifestEntry> list) {

    }

    /**
     * 显示金额键盘
     */
    private void showPriceKeyboard() {
        // Each show*Keyboard method shows only the container being edited and hides the SKU area;
        // onHideTransition restores them.
        priceContainer.setVisibility(View.VISIBLE);
        countContainer.setVisibility(View.GONE);
        skuContainer.setVisibility(View.GONE);

        keyboardView.showKeyboard(sellPriceView, sellPriceView);
    }

    /**
     * 显示折扣键盘
     */
    private void showDiscountKeyboard() {
        priceContainer.setVisibility(View.VISIBLE);
        countContainer.setVisibility(View.GONE);
        skuContainer.setVisibility(View.GONE);

        keyboardView.showKeyboard(discountView, discountView.getTransmitChannel());
    }

    /**
     * 显示数量键盘
     */
    private void showCountKeyboard() {
        priceContainer.setVisibility(View.GONE);
        countContainer.setVisibility(View.VISIBLE);
        skuContainer.setVisibility(View.GONE);

        keyboardView.showKeyboard(countView, countView);
    }

    /**
     * 格式化数量
     *
     * @param value 数量
     * @return string
     */
    private String formatCount(double value) {
        // Uses the product's unit digits as the number of decimals, so productItem must already be
        // set.
        return NumberFormatUtils.formatDecimals(value, productItem.product.getUnitDigit());
    }

    @Override
    public void addListener(Presenter presenter) {
        super.addListener(presenter);
        // Presenters of other types are passed only to the base class.
        if (presenter instanceof RefreshPresenter) {
            transactionPresenter = (RefreshPresenter) presenter;

        } else if (presenter instanceof ProductEditPresenter) {
            productPresenter = (ProductEditPresenter) presenter;

        }
    }
}
