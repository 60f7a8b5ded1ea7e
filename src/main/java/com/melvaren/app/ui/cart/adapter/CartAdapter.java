/*
 * Binds a list of cart transactions to list rows, one row per transaction, using either the main
 * or the second-screen row layout. The adapter keeps its own copy of the transactions, which
 * setTransactions replaces as a whole, and reuses row views through a view holder stored as the
 * view's tag. Each bind fills in the name, unit, price, discount, SKU text, line amount and count.
 * A row is coloured when its product UUID matches the one passed to highlight, and highlight
 * clears that UUID again after one second.
 */
package com.melvaren.app.ui.cart.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.util.NumberFormatUtils;
import com.melvaren.app.widget.textview.DiscountTextView;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.SKUValue;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车列表适配器
 */
public class CartAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Private copy filled by the constructor and by setTransactions, so later changes to the
     * caller's list are not seen until setTransactions is called again; getTransactions hands out
     * this same list.
     */
    private List<Manifest.ManifestTransaction> transactions;
    /**
     * When true, rows use the second-screen layout and are never highlighted.
     */
    private boolean secondScreen = false;
    /**
     * Created on the constructing thread, so the delayed highlight reset runs on that thread's
     * looper.
     */
    private Handler handler = new Handler();
    /**
     * UUID of the product to highlight; null or empty means no row is highlighted.
     */
    private String highlightUuid;

    @Override
    public Object getItem(int position) {
        return getTransaction(position);
    }

    public CartAdapter(Context context, List<Manifest.ManifestTransaction> transactions, boolean secondScreen) {
        this.context = context;
        this.transactions = new ArrayList<>();
        this.transactions.addAll(transactions);
        this.inflater = LayoutInflater.from(this.context);
        this.secondScreen = secondScreen;
    }

    public CartAdapter(Context context, List<Manifest.ManifestTransaction> transactions) {
        this(context, transactions, false);
    }

    public void setTransactions(List<Manifest.ManifestTransaction> transactions) {
        // Clears and refills in place rather than swapping the reference, so the list returned by
        // getTransactions stays the live one.
        this.transactions.clear();
        this.transactions.addAll(transactions);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return transactions.size();
    }

    public Manifest.ManifestTransaction getTransaction(int position) {
        return transactions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CartViewHolder cartViewHolder;
        // On first use of a row, the layout for the screen type is inflated and its child views
        // are cached in a holder tagged on the view; recycled rows reuse that holder.
        if (convertView == null) {
            if (secondScreen) {
                convertView = inflater.inflate(R.layout.item_shopping_cart_second_screen, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.item_shopping_cart, parent, false);
            }
            cartViewHolder = new CartViewHolder();
            cartViewHolder.nameView = (TextView) convertView.findViewById(R.id.item_product_name_tv);
            cartViewHolder.skuView = (TextView) convertView.findViewById(R.id.item_product_sku_tv);
            cartViewHolder.countView = (TextView) convertView.findViewById(R.id.item_product_count_tv);
            cartViewHolder.unitView = (TextView) convertView.findViewById(R.id.item_product_unit_tv);
            cartViewHolder.amountView = (MoneyTextView) convertView.findViewById(R.id.item_product_amount_tv);
            cartViewHolder.priceView = (MoneyTextView) convertView.findViewById(R.id.item_product_price_tv);
            cartViewHolder.discountView = (DiscountTextView) convertView.findViewById(R.id.item_product_discount_tv);
            convertView.setTag(cartViewHolder);
        } else {
            cartViewHolder = (CartViewHolder) convertView.getTag();
        }

        Manifest.ManifestTransaction transaction = transactions.get(position);

        cartViewHolder.nameView.setText(transaction.getProductName());
        cartViewHolder.unitView.setText(transaction.getProductUnit());
        cartViewHolder.priceView.setAmount(transaction.getProductPrice());
        cartViewHolder.discountView.setDiscount(transaction.getProductDiscount());
        cartViewHolder.skuView.setText(getSkuText(transaction));
        cartViewHolder.amountView.setAmount(getAmount(transaction));

        // Every bind sets a colour, either the highlight or black, so a recycled row that was
        // highlighted does not keep the colour.
        int color;
        // A row is highlighted only on the main screen, and only when the UUID is non-empty and
        // equals this row's product UUID.
        if (!secondScreen && !TextUtils.isEmpty(highlightUuid) && transaction.getProductUUID().equals(highlightUuid)) {
            color = context.getResources().getColor(R.color.primary);
        } else {
            color = context.getResources().getColor(R.color.black);
        }

        cartViewHolder.nameView.setTextColor(color);
        cartViewHolder.priceView.setTextColor(color);
        cartViewHolder.amountView.setTextColor(color);
        cartViewHolder.countView.setTextColor(color);

        // The count is formatted with the product's unit digits and prefixed with "x".
        int digit = transaction.getUnitDigits();
        String number = NumberFormatUtils.formatDecimals(transaction.getProductCount(), digit);
        cartViewHolder.countView.setText("x" + number);

        return convertView;
    }

    /**
     * Joins the SKU values with "; ". Each value is preceded by the separator and the first two
     * characters are removed afterwards, so values Red and L give "; Red; L" and then "Red; L".
     * With no values the builder stays empty and "" is returned.
     */
    private String getSkuText(Manifest.ManifestTransaction transaction) {
        SKUValue[] skuValues = transaction.getSkuValues();
        StringBuilder sb = new StringBuilder();
        for (SKUValue sv : skuValues) {
            sb.append("; ");
            sb.append(sv.getSkuValue());
        }
        if (sb.length() > 1) {
            sb.delete(0, 2);
        }
        return sb.toString();
    }

    class CartViewHolder {
        TextView nameView;
        TextView skuView;
        TextView countView;
        TextView unitView;
        MoneyTextView amountView; // product_count x product_price x product_discount
        MoneyTextView priceView;
        DiscountTextView discountView;
    }

    /**
     * Example: a discount of 0.9, a count of 2 and a price of 10.0 give 18.0.
     */
    private double getAmount(Manifest.ManifestTransaction transaction) {
        return transaction.getProductDiscount() * transaction.getProductCount() * transaction.getProductPrice();
    }

    /**
     * Stores the UUID and redraws at once. Any pending reset from an earlier call is removed
     * first, so each call gets the full 1000 ms before the UUID is set to "". The reset itself
     * does not redraw, so rows keep the colour until the list is next bound.
     */
    public void highlight(String uuid) {
        this.highlightUuid = uuid;
        notifyDataSetChanged();
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                highlightUuid = "";
            }
        }, 1000);
    }

    /**
     * Returns the adapter's internal list; changes made to it appear only after the adapter is
     * notified.
     */
    public List<Manifest.ManifestTransaction> getTransactions() {
        return transactions;
    }

}
