/*
 * Orders manifests newest first by their getDateInSecond values; equal times compare as 0.
 */
package com.melvaren.app.comparator;

import com.melvaren.lib.modcore.model.Manifest;

import java.util.Comparator;

/**
 * 按时间倒序排序单据
 */
public class ManifestComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareManifests((Manifest) lhs, (Manifest) rhs);
    }

    public int compareManifests(Manifest lhs, Manifest rhs) {
        long lTime = lhs.getDateInSecond();
        long rTime = rhs.getDateInSecond();
        // For example, times 200 and 100 give -1, putting 200 first.
        return lTime > rTime ? -1 : (lTime == rTime ? 0 : 1);
    }

    @Override
    public boolean equals(Object object) {
        // Equal only to the same instance.
        return this == object;
    }
}
