/*
 * Groups four int totals with a list of WeekIncome entries.
 */
package com.norvano.czyp.entity;

import java.util.List;

public class IncomeOverview {

    private int income;
    private int balance;
    private int cashed;
    private int cash;
    /**
     * The list is returned as stored and is null if it was never set, so callers must check it
     * before iterating.
     */
    private List<WeekIncome> week_profit;

    public int getIncome() {
        return income;
    }

    public int getBalance() {
        return balance;
    }

    public int getCashed() {
        return cashed;
    }

    public int getCash() {
        return cash;
    }

    public List<WeekIncome> getWeek_profit() {
        return week_profit;
    }
}
