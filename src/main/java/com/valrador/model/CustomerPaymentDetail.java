/*
 * Represents one dated row with an id, a payout and a resulting balance, each money value held as
 * both a double and preformatted text. String fields are never null: date falls back to "" and the
 * money texts fall back to "0.00".
 */
package com.valrador.model;

public class CustomerPaymentDetail {

    private long id;
    private String date;
    /**
     * Numeric payout; payoutStr is a separate field and is not derived from it.
     */
    private double payout;
    private String payoutStr;
    private double balance;
    private String balanceStr;

    public CustomerPaymentDetail(){
        super();
        id = 0;
        date = "";
        payout = 0;
        payoutStr = "0.00";
        // Balance starts at 0 with the text "0.00" to match.
        balance = 0;
        balanceStr = "0.00";
    }

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getDate() { return date; }

    public void setDate(String date) {
        if (date == null)
            this.date = "";
        else
            this.date = date;
    }


    public double getPayout() { return payout; }

    public void setPayout(double payout) { this.payout = payout; }

    public String getPayoutStr() { return payoutStr; }

    public void setPayoutStr(String payoutStr) {
        // Null restores the "0.00" default rather than an empty string.
        if (payoutStr == null)
            this.payoutStr = "0.00";
        else
            this.payoutStr = payoutStr;
    }

    public double getBalance() { return balance; }

    /**
     * Setting the number leaves balanceStr unchanged.
     */
    public void setBalance(double balance) { this.balance = balance; }

    public String getBalanceStr() { return balanceStr; }

    public void setBalanceStr(String balanceStr) {
        if (balanceStr == null)
            this.balanceStr = "0.00";
        else
            this.balanceStr = balanceStr;
    }
}
