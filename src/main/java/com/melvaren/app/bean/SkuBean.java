/*
 * Groups SKU values by their SKU type UUID in a map from type UUID to value list. It builds such
 * groups from a flat list, looks up a value or its type by value UUID, and tests whether this bean
 * satisfies a filter bean. In the parcel format the entry count comes first, then each type UUID
 * followed by its typed list of values. The Parcel constructor reads back exactly that sequence.
 */
package com.melvaren.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvaren.lib.modcore.model.SKUValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkuBean implements Parcelable {

    //sku (skuType : List<SKUValue>)
    private HashMap<String, List<SKUValue>> skuGroups = new HashMap<>();

    public SkuBean() {
        // Swaps the field initializer's map for another empty one, so a new bean always starts
        // with zero groups.
        skuGroups = new HashMap<String, List<SKUValue>>();
    }

    public SkuBean(Parcel in) {

        // The entry count written first by writeToParcel, also used to size the map.
        int len = in.readInt();
        skuGroups = new HashMap<String, List<SKUValue>>(len);

        for (int i = 0; i < len; i++) {
            String typeUuid = in.readString();
            List<SKUValue> skuValues = new ArrayList<SKUValue>();
            in.readTypedList(skuValues, SKUValue.CREATOR);
            skuGroups.put(typeUuid, skuValues);
        }

    }

    private SkuBean(HashMap<String, List<SKUValue>> skuGroups) {
        this.skuGroups = skuGroups;
    }

    /**
     * 将sku值按类型分组转为bean
     */
    public static SkuBean fromSkuValues(List<SKUValue> skuValues) {

        // Each value is appended to its type's list in input order, e.g. A(t1), B(t2), C(t1) gives
        // {t1:[A,C], t2:[B]}; a null type UUID becomes a null HashMap key.
        HashMap<String, List<SKUValue>> skuGroups = new HashMap<String, List<SKUValue>>();

        for (SKUValue value : skuValues) {
            String skuTypeUuid = value.getSkuTypeUUID();
            if (skuGroups.containsKey(skuTypeUuid)) {
                List<SKUValue> skuValueList = skuGroups.get(skuTypeUuid);
                skuValueList.add(value);
            } else {
                List<SKUValue> skuValueList = new ArrayList<SKUValue>();
                skuValueList.add(value);
                skuGroups.put(skuTypeUuid, skuValueList);
            }
        }

        return new SkuBean(skuGroups);
    }

    public static boolean isEmpty(SkuBean skuBean) {
        // True for a null bean, a null group map, or a map with no groups.
        return skuBean == null || skuBean.getGroups() == null || skuBean.getGroups().size() == 0;
    }

    public void putValues(String typeUuid, List<SKUValue> skuValues) {
        skuGroups.put(typeUuid, skuValues);
    }

    public int groupCount() {
        return skuGroups != null ? skuGroups.size() : 0;
    }

    /**
     * Returns the type of the first group whose list holds the value UUID, or an empty string
     * rather than null when none does; valueUuid must be non-null, and because HashMap order is
     * unspecified, a value UUID listed under two types may map to either.
     */
    public String findTypeUuidByValue(String valueUuid) {

        for (Map.Entry<String, List<SKUValue>> entry : skuGroups.entrySet()) {
            String typeUuid = entry.getKey();
            List<SKUValue> skuValues = entry.getValue();

            for (SKUValue value : skuValues) {
                if (valueUuid.equals(value.getSkuValueUUID())) {
                    return typeUuid;
                }
            }
        }

        return "";
    }

    /**
     * Same search as findTypeUuidByValue but returns the matching value itself, or null when
     * absent.
     */
    public SKUValue findValueByUuid(String valueUuid) {

        for (Map.Entry<String, List<SKUValue>> entry : skuGroups.entrySet()) {
            List<SKUValue> skuValues = entry.getValue();

            for (SKUValue value : skuValues) {
                if (valueUuid.equals(value.getSkuValueUUID())) {
                    return value;
                }
            }
        }

        return null;
    }

    /**
     * 是否符合筛选: filter 中每个选了值的类别, 本商品在该类别下至少有一个相同的值(按值UUID比较);
     * filter 中没有值的类别不参与比较。
     */
    public boolean matches(SkuBean filter) {
        // Example: filter {color:[red,blue], size:[]} with own {color:[blue]} skips size, finds
        // blue under color and returns true; if own had no color group the result would be false.
        // A filter value with a null UUID never matches.
        for (Map.Entry<String, List<SKUValue>> entry : filter.getGroups().entrySet()) {
            List<SKUValue> wanted = entry.getValue();
            if (wanted == null || wanted.isEmpty()) {
                continue;
            }
            // A category the filter asks for but this bean lacks fails at once.
            List<SKUValue> own = skuGroups.get(entry.getKey());
            if (own == null) {
                return false;
            }
            boolean found = false;
            for (SKUValue value : wanted) {
                for (SKUValue ownValue : own) {
                    if (value.getSkuValueUUID() != null && value.getSkuValueUUID().equals(ownValue.getSkuValueUUID())) {
                        found = true;
                    }
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    public List<SKUValue> getValues(String typeUuid) {
        return skuGroups.get(typeUuid);
    }

    public List<String> getTypeUuids() {
        List<String> uuids = new ArrayList<>(skuGroups.keySet());
        // Reverses the HashMap's key order, which follows hashing rather than insertion, so the
        // returned order is not the order the groups were added.
        Collections.reverse(uuids);
        return uuids;
    }

    public HashMap<String, List<SKUValue>> getGroups() {
        // Returns the live map, so any change a caller makes alters this bean.
        return skuGroups;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The count goes first so the Parcel constructor knows how many type/list pairs to read.
        dest.writeInt(skuGroups.size());

        for (Map.Entry<String, List<SKUValue>> entry : skuGroups.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeTypedList(entry.getValue());
        }

    }

    public static final Creator<SkuBean> CREATOR = new Creator<SkuBean>() {
        @Override
        public SkuBean createFromParcel(Parcel source) {
            return new SkuBean(source);
        }

        @Override
        public SkuBean[] newArray(int size) {
            return new SkuBean[size];
        }
    };
}
