/*
 * Holds one winning detail row: number, customer phone, company, draw date, winner type, and an
 * amount and payout each held both as a double and as text. Text fields start as "" except the two
 * money strings, which start as "0.00". Their setters also turn null back into these defaults.
 * Each double and its string twin are independent fields, and nothing here derives one from the
 * other.
 */
package com.valrador.model;

public class BetWinningReportConfirmationNumberDetail {

    private String number;
    private String customerPhone;
    private String company;
    private String drawDate;
    private String winnerType;
    /**
     * Numeric amount; setting it leaves amountStr unchanged, so callers must keep the two in step.
     */
    private double amount;
    /**
     * Starts as "0.00" to match the zero amount until either field is set.
     */
    private String amountStr;
    private double payout;
    private String payoutStr;

    public BetWinningReportConfirmationNumberDetail() {
        number = "";
        customerPhone = "";
        company = "";
        drawDate = "";
        winnerType = "";
        amount = 0;
        amountStr ="0.00";
        payout = 0;
        payoutStr = "0.00";
    }

    public String getNumber() { return number; }

    public void setNumber(String number) {
        if (number == null)
            this.number = "";
        else
            this.number = number;
    }


    public String getCustomerPhone() { return customerPhone; }

    public void setCustomerPhone(String customerPhone) {
        if (customerPhone == null)
           this.customerPhone = "";
        else
            this.customerPhone = customerPhone;
    }

    public String getCompany() { return company; }

    public void setCompany(String company) {
        if (company == null)
            this.company = "";
        else
            this.company = company;
    }

    public String getDrawDate() { return drawDate; }

    public void setDrawDate(String drawDate) {
        if (drawDate == null)
            this.drawDate = "";
        else
            this.drawDate = drawDate;
    }

    public String getWinnerType() { return winnerType; }

    public void setWinnerType(String winnerType) {
        if (winnerType == null)
            this.winnerType = "";
        else
            this.winnerType = winnerType;
    }

    public double getAmount() { return amount; }

    public void setAmount(double amount) { this.amount = amount; }

    public String getAmountStr() { return amountStr; }

    /**
     * Null resets to "0.00", not "", unlike the other String setters here.
     */
    public void setAmountStr(String amountStr) {
        if (amountStr == null)
            this.amountStr = "0.00";
        else
            this.amountStr = amountStr;
    }

    public double getPayout() { return payout; }

    /**
     * Like setAmount, this does not update payoutStr.
     */
    public void setPayout(double payout) { this.payout = payout; }

    public String getPayoutStr() { return payoutStr; }

    /**
     * Null resets to "0.00", the same default text the constructor uses.
     */
    public void setPayoutStr(String payoutStr) {
        if (payoutStr == null)
            this.payoutStr = "0.00";
        else
            this.payoutStr = payoutStr;
    }
}
