/*
 * Describes one customer of a shop, together with the constants used to choose a sort field and a
 * sort direction. Every field has a getter, but only total_amount can be changed after the object
 * is built.
 */
package com.norvano.czyp.entity;

import android.support.annotation.IntDef;
import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Customer {

    /**
     * SOURCE retention keeps this annotation out of the compiled class. It only lets lint flag int
     * arguments that are not one of the three sort constants.
     */
    @IntDef({BUY_AMOUNT, BUY_COUNT, LAST_BUY_TIME})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SortType {
    }

    public static final int BUY_AMOUNT = 1;
    public static final int BUY_COUNT = 2;
    public static final int LAST_BUY_TIME = 3;

    /**
     * This is the same lint-only check for strings: a parameter marked OrderType should receive
     * ASC or DESC, which are the lowercase values "asc" and "desc".
     */
    @StringDef({ASC, DESC})
    @Retention(RetentionPolicy.SOURCE)
    public @interface OrderType{}

    public static final String ASC = "asc";
    public static final String DESC = "desc";

    private int spid;
    private int uid;
    private String nickname;
    private String icon;
    /**
     * total_amount is a long while total_time is an int. setTotal_amount is the only mutator, so
     * this is the one figure callers can rewrite locally.
     */
    private long total_amount;
    private int total_time;
    private long first_time;
    private long last_time;
    private boolean star;
    private String memo;
    private long ct;
    private long mt;

    public int getSpid() {
        return spid;
    }

    public int getUid() {
        return uid;
    }

    public long getTotal_amount() {
        return total_amount;
    }

    public int getTotal_time() {
        return total_time;
    }

    public String getMemo() {
        return memo;
    }

    public boolean isStar() {
        return star;
    }

    public String getNickname() {
        return nickname;
    }

    public String getIcon() {
        return icon;
    }

    public long getFirst_time() {
        return first_time;
    }

    public long getLast_time() {
        return last_time;
    }

    public long getCt() {
        return ct;
    }

    public long getMt() {
        return mt;
    }

    public void setTotal_amount(long total_amount) {
        this.total_amount = total_amount;
    }
}
