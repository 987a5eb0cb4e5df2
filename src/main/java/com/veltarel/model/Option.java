/*
 * An immutable value: the constructor sets all three fields and only getters follow. Vehicle
 * parcels it by writing these three values and rebuilding it through this constructor.
 */
package com.veltarel.model;

/**
 * One recharge option of api/recharge/plans.
 */
public class Option {
    private int id;
    private String name;
    private double amount;

    public Option(int id, String name, double amount) {
        this.id = id;
        this.name = name;
        this.amount = amount;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getAmount() {
        return amount;
    }
}
