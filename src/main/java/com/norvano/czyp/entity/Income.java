/*
 * Holds one income entry: an amount and a long value, along with the oid, ocode and pid it refers
 * to, plus a name, an image and a remark. It has only getters, so its fields keep Java defaults
 * unless they are set reflectively.
 */
package com.norvano.czyp.entity;

public class Income {

    private int id;
    private int spid;
    private int amount;
    private long ct;
    private int oid;
    private String ocode;
    private int pid;
    private String name;
    private String remark;
    private String img;

    public int getId() {
        return id;
    }

    public int getSpid() {
        return spid;
    }

    public int getAmount() {
        return amount;
    }

    public long getCt() {
        return ct;
    }

    public String getRemark() {
        return remark;
    }

    public int getOid() {
        return oid;
    }

    public String getOcode() {
        return ocode;
    }

    public int getPid() {
        return pid;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

}
