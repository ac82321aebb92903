/*
 * Holds a shipment's name, number, delivery status code, a list of ExpressInfoResult entries and
 * the OrderItem lines it carries. getStatus turns the string status code into a string resource id
 * for display.
 */
package com.norvano.czyp.entity;

import android.support.annotation.StringRes;

import com.norvano.czyp.R;

import java.util.List;

public class Express {

    /**
     * Status codes are compared as exact strings, so "01" or " 1" does not match ON_THE_WAY and
     * falls to the default label.
     */
    private static final String ON_THE_WAY = "1";
    private static final String DELIVER = "2";
    private static final String RECEIVED = "3";
    private static final String DELIVER_FAIL = "4";
    private String name;
    private String deliverystatus;
    private String num;
    private List<ExpressInfoResult> list;
    private List<OrderItem> oi_list;

    public List<OrderItem> getOi_list() {
        return oi_list;
    }

    public void setOi_list(List<OrderItem> oi_list) {
        this.oi_list = oi_list;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeliverystatus() {
        return deliverystatus;
    }

    public int getStatus() {
        @StringRes int statusRes;
        switch (deliverystatus) {
            case ON_THE_WAY:
                statusRes = R.string.on_the_way;
                break;
            case DELIVER:
                statusRes = R.string.deliver;
                break;
            case RECEIVED:
                statusRes = R.string.received;
                break;
            case DELIVER_FAIL:
                statusRes = R.string.deliver_fail;
                break;
            default:
                statusRes = R.string.deliver_to_express;
        }
        return statusRes;
    }

    public void setDeliverystatus(String deliverystatus) {
        this.deliverystatus = deliverystatus;
    }

    public List<ExpressInfoResult> getList() {
        return list;
    }

    public void setList(List<ExpressInfoResult> list) {
        this.list = list;
    }
}
