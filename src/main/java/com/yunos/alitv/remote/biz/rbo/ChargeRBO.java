/*
 * Payment status for content: whether it charges, whether it was bought, and a package id.
 * Defaults are false, false and 0L. Each constructor sets only its own arguments and leaves the
 * other fields at those defaults.
 */
package com.yunos.alitv.remote.biz.rbo;

/**
 * 信息的付费信息对象
 * 
 * 
 */
public class ChargeRBO extends AbstractRBO {

    private static final long serialVersionUID = 4875772796299755046L;

    /** 是否收费 */
    private boolean isPay = false;

    /** 是否已经购买 */
    private boolean isPurchased = false;

    /** 收费包ID */
    private Long packageId = 0L;

    public ChargeRBO() {
    }

    /**
     * Passing null replaces the 0L default with null, so getPackageId can then return null.
     */
    public ChargeRBO(Long packageId) {
        this.packageId = packageId;
    }

    /**
     * The package id stays 0L here.
     */
    public ChargeRBO(boolean isPay, boolean isPurchased) {
        this.isPay = isPay;
        this.isPurchased = isPurchased;
    }

    public ChargeRBO(Long packageId, boolean isPay, boolean isPurchased) {
        this.packageId = packageId;
        this.isPay = isPay;
        this.isPurchased = isPurchased;
    }

    public boolean isPay() {
        return isPay;
    }

    public void setPay(boolean isPay) {
        this.isPay = isPay;
    }

    public boolean isPurchased() {
        return isPurchased;
    }

    public void setPurchased(boolean isPurchased) {
        this.isPurchased = isPurchased;
    }

    public Long getPackageId() {
        return packageId;
    }

    public void setPackageId(Long packageId) {
        this.packageId = packageId;
    }

}
