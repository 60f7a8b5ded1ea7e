package com.melvaren.lib.modcore.model;

/**
 * 一组单据及其进货、出货合计
 */
public class ManifestRecord {

    /** 进货金额合计 */
    private double purchasesAmount;

    /** 出货金额合计 */
    private double shipmentAmount;

    /** 单据 */
    private Manifest[] manifests = new Manifest[0];

    public ManifestRecord() {
    }

    public double getPurchasesAmount() {
        return purchasesAmount;
    }

    public void setPurchasesAmount(double purchasesAmount) {
        this.purchasesAmount = purchasesAmount;
    }

    public double getShipmentAmount() {
        return shipmentAmount;
    }

    public void setShipmentAmount(double shipmentAmount) {
        this.shipmentAmount = shipmentAmount;
    }

    public Manifest[] getManifests() {
        return manifests;
    }

    public void setManifests(Manifest[] manifests) {
        this.manifests = manifests;
    }
}
