/*
 * Holds one order as a mutable bean: its code and status, several long values, prices and fees, a
 * uid, a ShopInfo, an OrderAddr and a list of OrderItem lines. Every field has a getter and a
 * setter, so parsing code or the UI can fill and update it freely. getOrderStatus is the only
 * method with logic. It maps the int status to a string resource id for display, using the status
 * constants declared at the top.
 */
package com.norvano.czyp.entity;

import android.support.annotation.StringRes;

import com.norvano.czyp.R;

import java.util.ArrayList;

public class Order {

    /**
     * Order status codes run from 1 to 6. The int default 0 matches none of them, so an unset
     * status falls through getOrderStatus to the completed label.
     */
    public static final int WAITING_PAY_STATUS = 1;
    public static final int CANCELED_STATUS = 2;
    public static final int WAITING_DELIVER_STATUS = 3;
    public static final int WAITING_RECEIVE_STATUS = 4;
    public static final int COMPLETED_STATUS = 5;
    public static final int REFUNDED_STATUS = 6;

    private int id;
    private String code;
    private int status;
    private boolean is_need_idno;
    private String idcard;
    private String remark;
    private long ct;
    private long pt;
    private long dt;
    private long rt;
    private long mt;
    private long cancel_time;
    private String cancel_reason;
    private int total_price;
    private boolean is_show;
    private long now;
    /**
     * getItems returns this same ArrayList, so callers that add or remove lines change the order
     * itself.
     */
    private ArrayList<OrderItem> items;
    private ShopInfo shopInfo;
    private OrderAddr addr;
    private int profit;

    /**
     * dev_status, dev_count, dev_no and dev_name are kept apart from status, and none of them
     * affects getOrderStatus.
     */
    private int uid;
    private int dev_status;
    private int dev_count;
    /**
     * This field is read through is_same_ecpress() and written through setIs_same_express(), so
     * search for both names when changing it.
     */
    private boolean is_same_express;
    private String dev_no;
    private String dev_name;

    /**
     * refunding_count and refund_tick are independent of status. getOrderStatus shows the refunded
     * label only when status itself is REFUNDED_STATUS, whatever these two hold.
     */
    private int refunding_count;
    private long refund_tick;
    private int product_total_price;
    private int share_fee;
    private int user_voucher_id;
    private String img;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Boolean getters here keep the field's underscore name, as in is_need_idno(), instead of the
     * usual isX form.
     */
    public boolean is_need_idno() {
        return is_need_idno;
    }

    public void setIs_need_idno(boolean is_need_idno) {
        this.is_need_idno = is_need_idno;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getCt() {
        return ct;
    }

    public void setCt(long ct) {
        this.ct = ct;
    }

    public long getPt() {
        return pt;
    }

    public void setPt(long pt) {
        this.pt = pt;
    }

    public long getDt() {
        return dt;
    }

    public void setDt(long dt) {
        this.dt = dt;
    }

    public long getRt() {
        return rt;
    }

    public void setRt(long rt) {
        this.rt = rt;
    }

    public long getMt() {
        return mt;
    }

    public void setMt(long mt) {
        this.mt = mt;
    }

    public long getCancel_time() {
        return cancel_time;
    }

    public void setCancel_time(long cancel_time) {
        this.cancel_time = cancel_time;
    }

    public String getCancel_reason() {
        return cancel_reason;
    }

    public void setCancel_reason(String cancel_reason) {
        this.cancel_reason = cancel_reason;
    }

    public int getTotal_price() {
        return total_price;
    }

    public void setTotal_price(int total_price) {
        this.total_price = total_price;
    }

    public boolean is_show() {
        return is_show;
    }

    public void setIs_show(boolean is_show) {
        this.is_show = is_show;
    }

    public long getNow() {
        return now;
    }

    public void setNow(long now) {
        this.now = now;
    }

    public ArrayList<OrderItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<OrderItem> items) {
        this.items = items;
    }

    public ShopInfo getShopInfo() {
        return shopInfo;
    }

    public void setShopInfo(ShopInfo shopInfo) {
        this.shopInfo = shopInfo;
    }

    public OrderAddr getAddr() {
        return addr;
    }

    public void setAddr(OrderAddr addr) {
        this.addr = addr;
    }

    public int getProfit() {
        return profit;
    }

    public void setProfit(int profit) {
        this.profit = profit;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getDev_status() {
        return dev_status;
    }

    public void setDev_status(int dev_status) {
        this.dev_status = dev_status;
    }

    public int getDev_count() {
        return dev_count;
    }

    public void setDev_count(int dev_count) {
        this.dev_count = dev_count;
    }

    public boolean is_same_ecpress() {
        return is_same_express;
    }

    public void setIs_same_express(boolean is_same_express) {
        this.is_same_express = is_same_express;
    }

    public String getDev_no() {
        return dev_no;
    }

    public void setDev_no(String dev_no) {
        this.dev_no = dev_no;
    }

    public String getDev_name() {
        return dev_name;
    }

    public void setDev_name(String dev_name) {
        this.dev_name = dev_name;
    }

    public int getRefunding_count() {
        return refunding_count;
    }

    public void setRefunding_count(int refunding_count) {
        this.refunding_count = refunding_count;
    }

    public long getRefund_tick() {
        return refund_tick;
    }

    public void setRefund_tick(long refund_tick) {
        this.refund_tick = refund_tick;
    }

    public int getProduct_total_price() {
        return product_total_price;
    }

    public void setProduct_total_price(int product_total_price) {
        this.product_total_price = product_total_price;
    }

    public int getShare_fee() {
        return share_fee;
    }

    public void setShare_fee(int share_fee) {
        this.share_fee = share_fee;
    }

    public int getUser_voucher_id() {
        return user_voucher_id;
    }

    public void setUser_voucher_id(int user_voucher_id) {
        this.user_voucher_id = user_voucher_id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    /**
     * Each listed constant gets its own string. COMPLETED_STATUS has no case and shares the
     * default with every other unlisted value, so status 5, 0 or 7 all give R.string.completed,
     * while 6 gives R.string.refunded.
     */
    public int getOrderStatus() {
        @StringRes int statusRes;
        switch (status) {
            case WAITING_PAY_STATUS:
                statusRes = R.string.waiting_pay;
                break;
            case CANCELED_STATUS:
                statusRes = R.string.order_cancel;
                break;
            case WAITING_DELIVER_STATUS:
                statusRes = R.string.waiting_deliver;
                break;
            case WAITING_RECEIVE_STATUS:
                statusRes = R.string.waiting_receive;
                break;
            case REFUNDED_STATUS:
                statusRes = R.string.refunded;
                break;
            default:
                statusRes = R.string.completed;
                break;
        }
        return statusRes;
    }
}
