/*
 * Holds one history row as plain fields: the constructor fills defaults, and each String setter
 * replaces null with that default, "" for text and "0.00" for the money strings.
 */
package com.valrador.model;

/**
 * One transaction history row. amount and balance are each held as a double and as a display
 * string, and the two are set separately.
 */
public class Transactions {

    /**
     * createdAt is kept as the text given; no date parsing or format check happens here.
     */
    private String createdAt;
    private String subject;
    private double amount;
    private String amountStr;
    private double balance;
    private String balanceStr;

    public Transactions() {
        super();
        createdAt = "";
        subject = "";
        // The doubles start at 0 and their strings at "0.00" so a row that is never filled shows a
        // consistent zero.
        amount = 0;
        amountStr = "0.00";
        balance = 0;
        balanceStr = "0.00";
    }

    public String getCreatedAt() { return createdAt; }

    public void setCreatedAt(String createdAt) {
        if (createdAt == null)
            this.createdAt = "";
        else
            this.createdAt = createdAt;
    }

    public String getSubject() { return subject; }

    public void setSubject(String subject) {
        if (subject == null)
            this.subject = "";
        else
            this.subject = subject;
    }

    public double getAmount() { return amount; }

    public void setAmount(double amount) { this.amount = amount; }

    public String getAmountStr() { return amountStr; }

    public void setAmountStr(String amountStr) {
        if (amountStr == null)
            this.amountStr = "0.00";
        else
            this.amountStr = amountStr;
    }

    public double getBalance() { return balance; }

    public void setBalance(double balance) { this.balance = balance; }

    public String getBalanceStr() { return balanceStr; }

    /**
     * A null balance string becomes "0.00", the same as the constructor's value, not "".
     */
    public void setBalanceStr(String balanceStr) {
        if (balanceStr == null)
            this.balanceStr = "0.00";
        else
            this.balanceStr = balanceStr;
    }
}
