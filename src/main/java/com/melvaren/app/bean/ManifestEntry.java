/*
 * Pairs a manifest transaction with a text label and supports copying in which the copy gets its
 * own cloned transaction, while the label reference is shared.
 */
package com.melvaren.app.bean;

import com.melvaren.lib.modcore.model.Manifest;

/**
 * 单据实体类，包装一条Manifest.ManifestTransaction及其标签。
 */
public class ManifestEntry implements Cloneable {

    private Manifest.ManifestTransaction transaction;
    private String label;

    public ManifestEntry(Manifest.ManifestTransaction transaction, String label) {
        this.transaction = transaction;
        this.label = label;
    }

    /**
     * Starts from a field-by-field clone, or builds a new entry if cloning throws; either way the
     * transaction field is then replaced with a fresh clone, so editing the copy's transaction
     * leaves the original untouched.
     */
    public ManifestEntry copy() {
        ManifestEntry manifestEntry;
        try {
            manifestEntry = (ManifestEntry) super.clone();
        } catch (CloneNotSupportedException e) {
            manifestEntry = new ManifestEntry(transaction.clone(), label);
        }
        manifestEntry.transaction = transaction.clone();
        return manifestEntry;
    }

    public Manifest.ManifestTransaction getTransaction() {
        return transaction;
    }

    @Override
    public Object clone() {
        return copy();
    }
}
