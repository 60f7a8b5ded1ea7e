/*
 * Wraps a product with its chosen SKU, a discount and three keyed maps, and moves them across
 * Android Parcel boundaries. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them: sku, product, discount, then the three maps. The pinyin name is
 * worked out lazily from the product name and is never parceled, so an unparceled copy computes it
 * again on first use.
 */
package com.melvaren.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvaren.app.util.PinyinHelper;
import com.melvaren.lib.modcore.model.CountingTransaction;
import com.melvaren.lib.modcore.model.Product;

import java.util.HashMap;
import java.util.List;

public class ChooseProductItem implements Parcelable {

    public SkuBean sku;
    public Product product;
    public double discount = 0;
    public HashMap<String, Double> pinyinMap = new HashMap<>();
    public HashMap<String, Double> unitMap = new HashMap<>();
    public HashMap<String, List<CountingTransaction>> transactionMap = new HashMap<>();
    /**
     * Lazy cache for getPinyinName; it stays null until that method first runs and is left out of
     * the parcel.
     */
    private String pinyinName;

    public ChooseProductItem(Product product) {
        this.product = product;
    }

    /**
     * The read order here must match writeToParcel field for field; reordering either side shifts
     * every later read and corrupts the object.
     */
    protected ChooseProductItem(Parcel in) {
        sku = in.readParcelable(SkuBean.class.getClassLoader());
        product = in.readParcelable(Product.class.getClassLoader());
        discount = in.readDouble();

        pinyinMap = in.readHashMap(HashMap.class.getClassLoader());
        unitMap = in.readHashMap(HashMap.class.getClassLoader());
        transactionMap = in.readHashMap(CountingTransaction.class.getClassLoader());
    }

    public static final Creator<ChooseProductItem> CREATOR = new Creator<ChooseProductItem>() {
        @Override
        public ChooseProductItem createFromParcel(Parcel in) {
            return new ChooseProductItem(in);
        }

        @Override
        public ChooseProductItem[] newArray(int size) {
            return new ChooseProductItem[size];
        }
    };

    /**
     * Converts the product name on the first call only and keeps the result, so it needs a
     * non-null product, and a later name change is not reflected.
     */
    public String getPinyinName() {
        if (pinyinName == null) {
            pinyinName = PinyinHelper.toPinyin(product.getName());
        }
        return pinyinName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(sku, flags);
        dest.writeParcelable(product, 0);
        dest.writeDouble(discount);
        dest.writeMap(pinyinMap);
        dest.writeMap(unitMap);
        dest.writeMap(transactionMap);
    }
}
