/*
 * Holds the extra product data that Product reads for its derived values. The sell time decides
 * the not-yet-on-sale state and the countdown, the profit bounds feed the profit string, and the
 * seed sales and recommend counts feed the sold and recommend strings. There are only getters and
 * setters, with no logic of its own.
 */
package com.norvano.czyp.entity;

public class ProductExt {

  private int              id;
  private int              pid;
  private int              sp_price;  /*商品提货价*/
  /**
   * Profit bounds for Product.getProfitString; equal values print as one price, different values
   * as a range.
   */
  private int              min_profit;/*参与最小利润*/
  private int              max_profit;/*参与最大利润*/
  /**
   * Added to Product's sold count before display, so the shown figure is the sum of both.
   */
  private int              initialSale;/*初始热销值*/
  /**
   * Shown through Product.getRecommendString, shortened with the 万 suffix from 10000 upward.
   */
  private int              pick;/*推荐值*/
  private boolean          isNeedIdno;/*下单需要填写身份证号码 */
  private String           service_name;/*售后服务*/
  private int              service_tag_group_id;
  private ServiceTagGroup  service_tag_group;
  /**
   * Compared with Product's now; while now is earlier, the product reports STATE_SOON and a
   * countdown of sell_time minus now.
   */
  private long             sell_time;    /* 开始售卖时间 */
  // 快递信息
  private DeliveryRegion   delivery_region; /* 快递区域信息 */
  private int              delivery_region_id;/* 快递区域id */

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public int getPid() {
    return pid;
  }

  public void setPid(int pid) {
    this.pid = pid;
  }

  public int getSp_price() {
    return sp_price;
  }

  public int getPick() {
    return pick;
  }

  public void setPick(int pick) {
    this.pick = pick;
  }

  public void setSp_price(int sp_price) {
    this.sp_price = sp_price;
  }

  public int getMin_profit() {
    return min_profit;
  }

  public void setMin_profit(int min_profit) {
    this.min_profit = min_profit;
  }

  public int getMax_profit() {
    return max_profit;
  }

  public void setMax_profit(int max_profit) {
    this.max_profit = max_profit;
  }

  public int getInitialSale() {
    return initialSale;
  }

  public void setInitialSale(int initialSale) {
    this.initialSale = initialSale;
  }

  public boolean isNeedIdno() {
    return isNeedIdno;
  }

  public void setNeedIdno(boolean needIdno) {
    isNeedIdno = needIdno;
  }

  public String getService_name() {
    return service_name;
  }

  public void setService_name(String service_name) {
    this.service_name = service_name;
  }

  public int getService_tag_group_id() {
    return service_tag_group_id;
  }

  public void setService_tag_group_id(int service_tag_group_id) {
    this.service_tag_group_id = service_tag_group_id;
  }

  public ServiceTagGroup getService_tag_group() {
    return service_tag_group;
  }

  public void setService_tag_group(ServiceTagGroup service_tag_group) {
    this.service_tag_group = service_tag_group;
  }

  public long getSell_time() {
    return sell_time;
  }

  public void setSell_time(long sell_time) {
    this.sell_time = sell_time;
  }

  public DeliveryRegion getDelivery_region() {
    return delivery_region;
  }

  public void setDelivery_region(DeliveryRegion delivery_region) {
    this.delivery_region = delivery_region;
  }

  public int getDelivery_region_id() {
    return delivery_region_id;
  }

  public void setDelivery_region_id(int delivery_region_id) {
    this.delivery_region_id = delivery_region_id;
  }
}
