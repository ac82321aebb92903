/*
 * Holds one record with ids, an amount, a status code, two long values and a remark. It has only
 * getters, so its fields keep Java defaults (0 or null) unless they are set reflectively.
 */
package com.norvano.czyp.entity;

public class Cash {

    private int id;
    private int spid;
    private int amount;
    private int status;
    private long ct;
    private long mt;
    private String remark;

    public int getId() {
        return id;
    }

    public int getSpid() {
        return spid;
    }

    public int getAmount() {
        return amount;
    }

    public int getStatus() {
        return status;
    }

    public long getCt() {
        return ct;
    }

    public long getMt() {
        return mt;
    }

    public String getRemark() {
        return remark;
    }
}
