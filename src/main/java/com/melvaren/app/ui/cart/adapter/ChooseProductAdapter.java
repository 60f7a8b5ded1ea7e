/*
 * Shows products for selection in a grid, inflating a small or big cell layout depending on
 * viewType and binding it through the matching holder class. The quantities chosen so far live in
 * the counts map, keyed by product UUID. That map is filled by loadCounts from cart transactions
 * and changed by the big cell's plus and minus buttons, the small cell tap and the numeric
 * keyboard; every bind reads it back. Products whose sku is empty by SkuBean.isEmpty are counted
 * directly, while the others are passed to the ItemClickListener instead. Each count change is
 * reported through the CountChangeListener, and big cells load their images with ImageLoadTask
 * instances tracked by position so that reset can cancel them.
 */
package com.melvaren.app.ui.cart.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvaren.app.bean.ChooseProductItem;
import com.melvaren.app.bean.SkuBean;
import com.melvaren.app.callback.ViewTransitionListener;
import com.melvaren.app.callback.view.ChooseProductView;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.image.ImageLoadTask;
import com.melvaren.app.util.NumberFormatUtils;
import com.melvaren.app.widget.TouchFeedbackListener;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.app.widget.textview.NumericTextView;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择商品适配器
 */
public class ChooseProductAdapter extends BaseAdapter implements View.OnClickListener {
    // 上下文
    private Context context;
    // 数据
    private List<ChooseProductItem> items;
    // 布局填充器
    private LayoutInflater inflater;
    /**
     * 按位置缓存的图片加载任务
     */
    private SparseArray<ImageLoadTask> imageLoaders = new SparseArray<>();

    //商品订货数量
    private Map<String, Double> counts = new HashMap<>();

    /**
     * Receives products that need SKU selection; every call in this adapter passes a count of 0.
     */
    private ItemClickListener itemClickListener;
    /**
     * Told the new count after a plus or minus press, a small-cell tap or a keyboard entry.
     */
    private CountChangeListener countChangeListener;
    // 数字编辑器
    private ChooseProductView numberEditor;

    /**
     * Placeholder image handed to every ImageLoadTask.
     */
    private Drawable defaultIcon;

    // 设置touch事件监听
    private TouchFeedbackListener touchListener;

    /**
     * Sidebar colour resources, built on first use in pickBackground.
     */
    private Integer[] bgColors;

    public static interface ItemClickListener {
        public void onItemClicked(ChooseProductItem item, double count);
    }

    public static interface CountChangeListener {
        void onCountChanged(ChooseProductItem item, double count);
    }

    // 0 为小格子布局,其它为大格子布局
    private int viewType = 1;

    /**
     * layoutId is stored as viewType: 0 selects the small cell and any other value the big cell.
     */
    public ChooseProductAdapter(Context context, List<ChooseProductItem> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(this.context);
        defaultIcon = context.getResources().getDrawable(R.drawable.icon_product_default);
        touchListener = new TouchFeedbackListener();
        viewType = layoutId;
    }

    /**
     * Only swaps the reference and does not notify, so the grid shows the new items on its next
     * refresh.
     */
    public void setItems(List<ChooseProductItem> items) {
        if(items != this.items) {
            this.items = items;
        }
    }

    /**
     * Clears all counts, cancels image loads and drops them, then redraws so that cells show no
     * counts.
     */
    public void reset() {
        counts.clear();
        for(int i = 0; i < imageLoaders.size(); i++) {
            int key = imageLoaders.keyAt(i);
            ImageLoadTask task = imageLoaders.get(key);
            // Only running tasks are cancelled; pending or finished ones are simply dropped when
            // the map is cleared.
            if(task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                task.cancel(true);
            }
        }
        imageLoaders.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null item list is treated as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Affects only cells inflated afterwards, because a recycled cell keeps the holder it was
     * created with.
     */
    public void setViewType(int layoutId) {
        this.viewType = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new cell gets the layout for the current viewType, and its holder is stored as the
        // view's tag.
        if (convertView == null) {
            if (viewType == 0) {
                convertView = inflater.inflate(R.layout.cr_item_product_grid_small, parent, false);
                holder = createSmallHolder(convertView);
            } else {
                convertView = inflater.inflate(R.layout.cr_item_product_grid_big, parent, false);
                holder = createBigHolder(convertView);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Binding follows the holder's class rather than viewType, so a recycled cell is filled
        // according to the layout it actually has.
        if (holder instanceof BigHolder) {
            bindBigHolder((BigHolder) holder, position);
        } else if (holder instanceof SmallHolder) {
            bindSmallHolder((SmallHolder) holder, position);
        }

        return convertView;
    }

    private BigHolder createBigHolder(View convertView) {
        BigHolder holder = new BigHolder();
        holder.iconView = (ImageView) convertView.findViewById(R.id.product_grid_item_icon_iv);
        holder.nameView = (TextView) convertView.findViewById(R.id.product_grid_item_product_name_tv);
        holder.amountView = (MoneyTextView) convertView.findViewById(R.id.product_grid_item_amount_tv);
        holder.chosenCountView = (TextView) convertView.findViewById(R.id.product_grid_item_sku_chosen_count_tv);
        holder.inventoryView = (TextView) convertView.findViewById(R.id.product_grid_item_inventory_tv);
        // 编辑部分
        holder.editorContainer = convertView.findViewById(R.id.number_editor_container);
        holder.minusButton = convertView.findViewById(R.id.number_editor_minus_btn);
        holder.countView = (NumericTextView) convertView.findViewById(R.id.number_editor_count_tv);
        holder.plusButton = convertView.findViewById(R.id.number_editor_plus_btn);
        holder.editCountButton = (TextView) convertView.findViewById(R.id.product_grid_item_sku_editor_count_btn);
        // One shared listener gives touch feedback to the buttons of every cell.
        holder.editCountButton.setOnTouchListener(touchListener);
        holder.minusButton.setOnTouchListener(touchListener);
        holder.plusButton.setOnTouchListener(touchListener);
        holder.countView.setOnTouchListener(touchListener);
        return holder;
    }

    private SmallHolder createSmallHolder(View convertView) {
        SmallHolder holder = new SmallHolder();
        holder.nameView = (TextView) convertView.findViewById(R.id.item_product_small_name_tv);
        holder.amountView = (MoneyTextView) convertView.findViewById(R.id.item_product_small_amount_tv);
        holder.inventoryView = (TextView) convertView.findViewById(R.id.item_product_small_inventory_tv);
        holder.countView = (TextView) convertView.findViewById(R.id.item_product_small_count_tv);
        holder.colorView = convertView.findViewById(R.id.item_product_small_color_view);
        holder.skuTagView = (TextView) convertView.findViewById(R.id.item_product_small_sku_tag_view);

        holder.container = convertView.findViewById(R.id.item_product_small_container_view);
        return holder;
    }

    private void bindBigHolder(BigHolder holder, int position) {
        ChooseProductItem item = items.get(position);
        Product product = item.product;
        SkuBean sku = item.sku;

        // tag_first on the icon records the position whose image was last requested, so rebinding
        // the same position does not start another load. A new position starts a task and records
        // it in imageLoaders, replacing any earlier task kept for that position.
        Integer tag = (Integer) holder.iconView.getTag(R.id.tag_first);
        if (tag == null || tag != position) {   //设置图片
            holder.iconView.setTag(R.id.tag_first, position);
            String uri = product.getImageName();
            ImageLoadTask task = new ImageLoadTask(uri, holder.iconView, true, defaultIcon);
            imageLoaders.put(position, task);
            task.execute();
        }

        String name = product.getName();
        holder.nameView.setText(name);
        double sellPrice = product.getSellPrice();
        holder.amountView.setAmount(sellPrice);

        // item.discount is shown as the stock figure, formatted with the product's unit digits and
        // followed by the unit.
        double discount = item.discount;
        int digit = product.getUnitDigit();
        String unit = product.getUnit();
        String inventory = NumberFormatUtils.formatDecimals(discount, digit);
        holder.inventoryView.setText("库存" + inventory + unit);

        String productUUID = product.getUuid();
        Double count = counts.get(productUUID);
        // The digits are set before the number, and a product with no entry in counts shows 0.
        holder.countView.setDigit(item.product.getUnitDigit());
        if (count != null) {
            holder.countView.setNumber(count);
        } else {
            holder.countView.setNumber(0.0);
        }

        // With an empty sku the plus/minus editor is shown; otherwise only the edit button is
        // shown, and it routes the tap to ItemClickListener.
        if (SkuBean.isEmpty(sku)) {
            holder.editCountButton.setVisibility(View.GONE);
            holder.editorContainer.setVisibility(View.VISIBLE);
        } else {
            holder.editCountButton.setVisibility(View.VISIBLE);
            holder.editorContainer.setVisibility(View.GONE);
        }

        // Listeners and plain position tags are set again on each bind because recycled cells move
        // to new positions; onClick reads these tags back with getTag().
        holder.editCountButton.setOnClickListener(this);
        holder.editCountButton.setTag(position);
        holder.countView.setOnClickListener(this);
        holder.countView.setTag(position);

        // The plus and minus listeners capture this holder and item, and they are replaced on
        // every bind.
        bindBigListeners(holder, item);
    }

    private void bindSmallHolder(SmallHolder holder, final int position) {
        ChooseProductItem item = items.get(position);
        Product product = item.product;
        SkuBean sku = item.sku;

        // The same colour resource drives both the sidebar background and the SKU tag text below.
        int background = pickBackground(product);
        int digits = product.getUnitDigit();

        // The whole cell is the click target. Its position goes under tag_first, which is where
        // onClick reads it for this view id.
        holder.container.setOnClickListener(this);
        holder.container.setTag(R.id.tag_first, position);

        String name = product.getName();
        holder.nameView.setText(name);
        double sellPrice = product.getSellPrice();
        holder.amountView.setAmount(sellPrice);
        holder.colorView.setBackgroundResource(background);

        Double count = counts.get(product.getUuid());
        // With no count or a count of zero, the badge is hidden with INVISIBLE, so it keeps its
        // space in the layout.
        if (count == null || count == 0) {
            holder.countView.setVisibility(View.INVISIBLE);
        } else {
            holder.countView.setVisibility(View.VISIBLE);
            String number = NumberFormatUtils.formatDecimals(count, digits);
            holder.countView.setText("x" + number);
        }

        if (SkuBean.isEmpty(sku)) {
            holder.skuTagView.setVisibility(View.INVISIBLE);
        } else {
            holder.skuTagView.setVisibility(View.VISIBLE);
        }
        int color = context.getResources().getColor(background);
        holder.skuTagView.setTextColor(color);
        double discount = item.discount;
        String unitStr = product.getUnit();
        String inventory = NumberFormatUtils.formatDecimals(discount, digits);
        holder.inventoryView.setText("库存" + inventory + unitStr);
    }

    /**
     * 根据商品 uuid 选择边栏颜色
     */
    private int pickBackground(Product product) {
        // The colour depends only on the UUID's hash, so a product keeps the same colour across
        // binds and reloads.
        String uuid = product.getUuid();
        int value = uuid.hashCode();
        if (bgColors == null) {
            bgColors = new Integer[]{
                    R.color.product_bg_blue,
                    R.color.product_bg_blue_light,
                    R.color.product_bg_red,
                    R.color.product_bg_green,
                    R.color.product_bg_purple,
                    R.color.product_bg_yellow};
        }
        // Java's % keeps the sign of the hash and gives -5 to 5, which abs maps to 0 to 5. For
        // example, a hash of -7 gives -1 and then index 1, product_bg_blue_light.
        int index = Math.abs(value % bgColors.length);
        return bgColors[index];
    }

    class BigHolder implements ViewHolder {
        ImageView iconView;
        TextView nameView;
        MoneyTextView amountView;
        TextView chosenCountView;
        TextView inventoryView;
        // 规格数量编辑按钮
        TextView editCountButton;
        // 编辑部分
        View editorContainer;
        View minusButton;
        NumericTextView countView;
        View plusButton;
    }

    class SmallHolder implements ViewHolder {
        // 名字视图
        TextView nameView;
        // 价钱视图
        MoneyTextView amountView;
        // 库存视图
        TextView inventoryView;
        // 数量视图
        TextView countView;
        // 颜色边栏,根据商品 uuid 选择颜色
        View colorView;
        // 规格标记视图
        TextView skuTagView;
        // 整个容器
        View container;
    }

    /**
     * 绑定商品数量增减监听
     */
    private void bindBigListeners(final BigHolder holder, final ChooseProductItem item) {
        //商品数量“+”添加监听
        holder.plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NumericTextView countView = holder.countView;
                // The current count is read back from the displayed text; text that does not parse
                // counts as 0.
                String numberStr = countView.getText().toString();
                double countDouble = 0;
                try {
                    countDouble = Double.parseDouble(numberStr);
                } catch (NumberFormatException e) {
                }
                // Adds one whole unit whatever the unit digits, then stores and reports the new
                // count.
                countDouble++;
                countView.setNumber(countDouble);
                counts.put(item.product.getUuid(), countDouble);
                if (countChangeListener != null) {
                    countChangeListener.onCountChanged(item, countDouble);
                }
            }
        });

        //商品数量“-”删除监听
        holder.minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NumericTextView countView = holder.countView;
                String numberStr = countView.getText().toString();
                double countDouble = 0;
                try {
                    countDouble = Double.parseDouble(numberStr);
                } catch (NumberFormatException e) {
                }
                // Only counts of at least 1 are lowered, so the count never drops below 0, and a
                // count of 0.5 stays 0.5. The value is stored and reported even when it has not
                // changed.
                if (countDouble >= 1) {
                    countDouble--;
                    countView.setNumber(countDouble);
                }
                counts.put(item.product.getUuid(), countDouble);
                if (countChangeListener != null) {
                    countChangeListener.onCountChanged(item, countDouble);
                }
            }
        });
    }

    /**
     * Marker type for both holders, so getView can keep either one as the view tag.
     */
    interface ViewHolder {

    }

    /**
     * Must be set before a tap on a big cell's count can open the keyboard; while it is null, such
     * taps do nothing.
     */
    public void setNumberEditor(ChooseProductView numberEditor) {
        this.numberEditor = numberEditor;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id; each branch reads the position stored on the view during
        // binding.
        int id = v.getId();
        if (id == R.id.product_grid_item_sku_editor_count_btn) {
            // The big-cell edit button hands the item to ItemClickListener with a count of 0.
            Integer position = (Integer) v.getTag();
            if (position != null && itemClickListener != null) {
                ChooseProductItem item = items.get(position);
                itemClickListener.onItemClicked(item, 0);
            }
        } else if (id == R.id.number_editor_count_tv) {
            Integer position = (Integer) v.getTag();
            if (position != null && numberEditor != null && v instanceof NumericTextView) {
                final ChooseProductItem item = items.get(position);
                final NumericTextView countView = (NumericTextView) v;
                String name = item.product.getName();
                double number = countView.getNumber();
                int digit = item.product.getUnitDigit();
                // Opens the keyboard with the product name, the current count and the unit digits.
                numberEditor.showCheckoutKeyboard(new ViewTransitionListener() {
                    @Override
                    public void onShowTransition(View show, View swapped) {
                        // The keyboard's display view starts at "0" when it appears.
                        TextView cv = (TextView) swapped;
                        cv.setText("0");
                    }

                    @Override
                    public void onSwapTransition(View show, View swapped) {

                    }

                    @Override
                    public void onHideTransition(View hide, View swapped) {
                        // On hide, the entered text is copied into the cell's count view, its
                        // parsed number is stored and reported, and the payment fragment is
                        // hidden.
                        TextView cv = (TextView) swapped;
                        countView.setText(cv.getText());
                        counts.put(item.product.getUuid(), countView.getNumber());
                        numberEditor.hidePaymentFragment();
                        if (countChangeListener != null) {
                            countChangeListener.onCountChanged(item, countView.getNumber());
                        }
                    }
                }, name, number, digit);
            }
        } else if (id == R.id.item_product_small_container_view) {
            // Small-cell taps carry their position under tag_first, unlike the plain tags used by
            // the big-cell views.
            Integer position = (Integer) v.getTag(R.id.tag_first);
            if (position != null) {
                ChooseProductItem item = items.get(position);
                Double count = counts.get(item.product.getUuid());
                SkuBean sku = item.sku;
                // A small cell with an empty sku adds one to its stored count, starting from 0. No
                // redraw is requested here, so the badge updates on the next bind.
                if (count == null) {
                    count = 0d;
                }
                if (SkuBean.isEmpty(sku)) {
                    count++;
                    counts.put(item.product.getUuid(), count);
                    if (countChangeListener != null) {
                        countChangeListener.onCountChanged(item, count);
                    }
                } else {
                    // A small cell with SKU values passes the tap to ItemClickListener instead.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClicked(item, 0);
                    }
                }
            }
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setCountChangeListener(CountChangeListener countChangeListener) {
        this.countChangeListener = countChangeListener;
    }

    /**
     * Rebuilds counts from cart transactions, summing counts that share a product UUID: two
     * transactions for one UUID with counts 2 and 3 give 5. A null list leaves counts empty, and
     * the grid is redrawn in either case.
     */
    public void loadCounts(List<Manifest.ManifestTransaction> transactions) {
        this.counts.clear();
        if (transactions != null) {
            for (Manifest.ManifestTransaction transaction : transactions) {
                String productUUID = transaction.getProductUUID();
                double productCount = transaction.getProductCount();
                if (counts.containsKey(productUUID)) {
                    double count = counts.get(productUUID);
                    count += productCount;
                    counts.put(productUUID, count);
                } else {
                    counts.put(productUUID, productCount);
                }
            }
        }
        notifyDataSetChanged();
    }
}
