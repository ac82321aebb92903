/*
 * Holds one line of an order as a mutable bean. It carries an ocode and several int ids (oid, uid,
 * spid, pid, skuid), plus name, spec, count, prices and fees, long values, separate status,
 * dev_status and refund_status codes, and two image strings. Every field has a getter and a
 * setter, and no method holds logic, so callers interpret the codes themselves.
 */
package com.norvano.czyp.entity;

public class OrderItem {

    /**
     * Refund codes for refund_status run from 0 to 6. REFUND_STATUS_NOT equals the int default, so
     * an item whose refund_status was never set reads as not refunding. Nothing in this class
     * checks that a stored value is one of these seven.
     */
    public static final int REFUND_STATUS_NOT = 0;
    public static final int REFUND_STATUS_WAITING_ADMIN = 1;
    public static final int REFUND_STATUS_WAITING_BUYER = 2;
    public static final int REFUND_STATUS_CANCELED = 3;
    public static final int REFUND_STATUS_REFUSE = 4;
    public static final int REFUND_STATUS_COMPLETE = 5;
    public static final int REFUND_STATUS_GOING = 6;

    private int id;
    private int oid;
    private String ocode;
    private int uid;
    private int spid;
    private int pid;
    private String name;
    private int count;
    private int skuid;
    private String spec;
    /**
     * sku_stock is stored as a String while the prices around it are ints, so any arithmetic on
     * stock needs parsing by the caller.
     */
    private String sku_stock;
    /**
     * sku_price, seckill_price and total_price are independent fields. total_price is not computed
     * here from count and either price, so changing count alone leaves total_price unchanged.
     */
    private int sku_price;
    private int seckill_price;
    private int total_price;
    private long pt;
    private long rt;
    private long dt;
    private int dev_status;
    /**
     * status, dev_status and refund_status are three separate codes. Only refund_status has
     * constants in this class, and none of the three is derived from the others.
     */
    private int status;
    private int refund_status;
    private long refund_tick;
    private String cover;
    private String img;
    /**
     * These fee and voucher fields share names with fields on Order but are held per item. Nothing
     * here sums item values into the order's totals.
     */
    private int product_total_price;
    private int share_fee;
    private int share_total_fee;
    private int voucher_amount;
    private int user_voucher_id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOid() {
        return oid;
    }

    public void setOid(int oid) {
        this.oid = oid;
    }

    public String getOcode() {
        return ocode;
    }

    public void setOcode(String ocode) {
        this.ocode = ocode;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getSpid() {
        return spid;
    }

    public void setSpid(int spid) {
        this.spid = spid;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getSkuid() {
        return skuid;
    }

    public void setSkuid(int skuid) {
        this.skuid = skuid;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public String getSku_stock() {
        return sku_stock;
    }

    public void setSku_stock(String sku_stock) {
        this.sku_stock = sku_stock;
    }

    public int getSku_price() {
        return sku_price;
    }

    public void setSku_price(int sku_price) {
        this.sku_price = sku_price;
    }

    public int getSeckill_price() {
        return seckill_price;
    }

    public void setSeckill_price(int seckill_price) {
        this.seckill_price = seckill_price;
    }

    public int getTotal_price() {
        return total_price;
    }

    public void setTotal_price(int total_price) {
        this.total_price = total_price;
    }

    public long getPt() {
        return pt;
    }

    public void setPt(long pt) {
        this.pt = pt;
    }

    public long getRt() {
        return rt;
    }

    public void setRt(long rt) {
        this.rt = rt;
    }

    public long getDt() {
        return dt;
    }

    public void setDt(long dt) {
        this.dt = dt;
    }

    public int getDev_status() {
        return dev_status;
    }

    public void setDev_status(int dev_status) {
        this.dev_status = dev_status;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRefund_status() {
        return refund_status;
    }

    public void setRefund_status(int refund_status) {
        this.refund_status = refund_status;
    }

    public long getRefund_tick() {
        return refund_tick;
    }

    public void setRefund_tick(long refund_tick) {
        this.refund_tick = refund_tick;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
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

    public int getShare_total_fee() {
        return share_total_fee;
    }

    public void setShare_total_fee(int share_total_fee) {
        this.share_total_fee = share_total_fee;
    }

    public int getVoucher_amount() {
        return voucher_amount;
    }

    public void setVoucher_amount(int voucher_amount) {
        this.voucher_amount = voucher_amount;
    }

    public int getUser_voucher_id() {
        return user_voucher_id;
    }

    public void setUser_voucher_id(int user_voucher_id) {
        this.user_voucher_id = user_voucher_id;
    }

    /**
     * cover and img are separate strings, and neither getter falls back to the other when one is
     * null.
     */
    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
