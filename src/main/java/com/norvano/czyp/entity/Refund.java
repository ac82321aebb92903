/*
 * Read-only refund record with raw fields and a few yes/no helpers. A tp equal to APPLY marks an
 * application, and status codes 3, 4 and 5 read as canceled, refused and completed; any other
 * status answers false to all three.
 */
package com.norvano.czyp.entity;

import java.util.List;

public class Refund {

  /**
   * Compared with tp, not status, by isApply.
   */
  public static final int APPLY = 1;

  private int id;
  private int parent_id;
  private int order_item_id;
  private String ocode;
  private String txt;
  private List<String> images;
  private int tp;
  private int status;
  private int amount;
  private int profit;
  private int user_id;
  private long mt;
  private long ct;
  private long now;

  public int getId() {
    return id;
  }

  public int getParent_id() {
    return parent_id;
  }

  public int getOrder_item_id() {
    return order_item_id;
  }

  public String getOcode() {
    return ocode;
  }

  public String getTxt() {
    return txt;
  }

  public List<String> getImages() {
    return images;
  }

  public int getTp() {
    return tp;
  }

  public int getStatus() {
    return status;
  }

  public int getAmount() {
    return amount;
  }

  public int getProfit() {
    return profit;
  }

  public int getUser_id() {
    return user_id;
  }

  public long getMt() {
    return mt;
  }

  public long getCt() {
    return ct;
  }

  public long getNow() {
    return now;
  }

  public boolean isApply() {
    return tp == APPLY;
  }

  public boolean isCompleted() {
    return status == 5;
  }

  public boolean isCanceled() {
    return status == 3;
  }

  public boolean isRefused() {
    return status == 4;
  }
}
