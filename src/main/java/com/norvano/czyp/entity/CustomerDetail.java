/*
 * Wraps a Customer with two extra counts; user stays null if no Customer object was filled in.
 */
package com.norvano.czyp.entity;

public class CustomerDetail {

    private Customer user;
    private int max_price;
    private int order_count;

    public Customer getUser() {
        return user;
    }

    public int getMax_price() {
        return max_price;
    }

    public int getOrder_count() {
        return order_count;
    }
}
