package com.melvaren.app.ui.product.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melvaren.app.bean.CartItem;
import com.melvaren.app.ui.cart.adapter.CartAdapter;
import com.melvaren.app.widget.shoppingcart.ManifestDeleteListener;
import com.melvaren.app.widget.shoppingcart.ShoppingCartView;
import com.melvaren.lib.modcore.model.Manifest;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车的各行(画法同 CartAdapter); 点一行交给 ManifestDeleteListener 去改或删,
 * 并量出行高供 ShoppingCartView 调整高度
 */
public class ShoppingCartAdapter extends CartAdapter {

    private ShoppingCartView cartView;
    private ManifestDeleteListener deleteListener;
    private int itemHeight;

    /**
     * @param manifestType 单据类型(行的画法不分类型)
     */
    public ShoppingCartAdapter(ShoppingCartView cartView, Context context, List<Manifest.ManifestTransaction> transactions,
                               int manifestType) {
        super(context, transactions);
        this.cartView = cartView;
    }

    public void setDeleteListener(ManifestDeleteListener listener) {
        this.deleteListener = listener;
    }

    /**
     * 还没有画出行时为 0
     */
    public int getItemHeight() {
        return itemHeight;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View view = super.getView(position, convertView, parent);
        if (itemHeight == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            itemHeight = view.getMeasuredHeight();
            if (itemHeight > 0) {
                cartView.requestHeightUpdate();
            }
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    List<Manifest.ManifestTransaction> transactions = new ArrayList<>();
                    for (int i = 0; i < getCount(); i++) {
                        transactions.add(getTransaction(i));
                    }
                    deleteListener.updateSelectedItems(CartItem.fromTransactions(transactions), position);
                }
            }
        });
        return view;
    }
}
