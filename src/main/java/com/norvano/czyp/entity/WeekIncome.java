/*
 * Read-only pair of a day label and that day's profit.
 */
package com.norvano.czyp.entity;

public class WeekIncome {
    private String day;
    private int profit;

    public String getDay() {
        return day;
    }

    public int getProfit() {
        return profit;
    }
}
