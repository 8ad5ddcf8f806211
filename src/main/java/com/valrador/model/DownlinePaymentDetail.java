/*
 * Holds one payment row as plain fields with no logic beyond defaults: the constructor fills every
 * field, and each String setter maps null back to that field's starting value, so the getters
 * return "" or "0.00" rather than null.
 */
package com.valrador.model;

/**
 * One downline payment row. payout and balance are each held as a double and as a display string,
 * and the two are set separately. remark is "" when there is none.
 */
public class DownlinePaymentDetail {

    /**
     * Zero until setId is called; nothing here checks that ids are unique or positive.
     */
    private long id;
    private String date;
    private String remark;
    private double payout;
    private String payoutStr;
    private double balance;
    private String balanceStr;

    public DownlinePaymentDetail() {
        super();
        id = 0;
        date = "";
        remark = "";
        payout = 0;
        // The strings start at "0.00" to agree with the zero doubles, so a row that is never
        // filled shows matching zero values.
        payoutStr = "0.00";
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

    public String getRemark() { return remark; }

    public void setRemark(String remark) {
        if (remark == null)
            this.remark = "";
        else
            this.remark = remark;
    }

    public double getPayout() { return payout; }

    public void setPayout(double payout) { this.payout = payout; }

    public String getPayoutStr() { return payoutStr; }

    /**
     * A null display string falls back to "0.00", not "", so a money column never shows blank.
     */
    public void setPayoutStr(String payoutStr) {
        if (payoutStr == null)
            this.payoutStr = "0.00";
        else
            this.payoutStr = payoutStr;
    }

    public double getBalance() { return balance; }

    public void setBalance(double balance) { this.balance = balance; }

    public String getBalanceStr() { return balanceStr; }

    public void setBalanceStr(String balanceStr) {
        if (balanceStr == null)
            this.balanceStr = "0.00";
        else
            this.balanceStr = balanceStr;
    }
}
