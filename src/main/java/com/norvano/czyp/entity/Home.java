/*
 * Pairs a shop's ShopInfo with a pending order count.
 */
package com.norvano.czyp.entity;

import com.google.gson.annotations.SerializedName;

public class Home {
    /**
     * Gson reads this value from the JSON key ocount, so the Java field can be renamed without
     * breaking parsing as long as this annotation stays.
     */
    @SerializedName("ocount")
    private int pendingOrderCount;
    private ShopInfo info;

    public int getPendingOrderCount() {
        return pendingOrderCount;
    }

    public void setPendingOrderCount(int pendingOrderCount) {
        this.pendingOrderCount = pendingOrderCount;
    }

    public ShopInfo getInfo() {
        return info;
    }

    public void setInfo(ShopInfo info) {
        this.info = info;
    }
}
