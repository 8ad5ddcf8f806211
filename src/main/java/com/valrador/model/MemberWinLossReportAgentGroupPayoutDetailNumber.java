/*
 * Carries one winning number's figures exactly as the caller sets them; nothing is computed here.
 * The constructor gives each String a default, and each String setter turns null back into that
 * same default, "" for text and "0.00" for the money strings, so the getters hand out those
 * defaults instead of null.
 */
package com.valrador.model;

/**
 * One winning number of a dated agent group payout entry. amount and payout are each held as a
 * double and as the server's string, and the two are set separately. After construction no
 * field is null.
 */
public class MemberWinLossReportAgentGroupPayoutDetailNumber {

    private String number;
    private double amount;
    private String amountStr;
    /**
     * payout starts at 0 and payoutStr at "0.00", so an entry that is never filled reads as zero
     * in both forms.
     */
    private double payout;
    private String payoutStr;
    private String companyName;
    private String packageName;
    private String winnerType;

    public MemberWinLossReportAgentGroupPayoutDetailNumber() {
        super();
        number = "";
        amount = 0;
        amountStr = "0.00";
        payout = 0;
        payoutStr = "0.00";
        companyName = "";
        packageName = "";
        winnerType = "";
    }

    public String getNumber() { return number; }

    public void setNumber(String number) {
        if (number == null)
            this.number = "";
        else
            this.number = number;
    }

    public double getAmount() { return amount; }

    public void setAmount(double amount) { this.amount = amount; }

    /**
     * Null maps to "0.00" rather than "", keeping the money string in the same form as its
     * default.
     */
    public void setAmountStr(String amountStr) {
        if (amountStr == null)
            this.amountStr = "0.00";
        else
            this.amountStr = amountStr;
    }

    public double getPayout() { return payout; }

    public void setPayout(double payout) { this.payout = payout; }

    public void setPayoutStr(String payoutStr) {
        if (payoutStr == null)
            this.payoutStr = "0.00";
        else
            this.payoutStr = payoutStr;
    }

    public String getCompanyName() { return companyName; }

    public void setCompanyName(String companyName) {
        if (companyName == null)
            this.companyName = "";
        else
            this.companyName = companyName;
    }

    public String getPackageName() { return packageName; }

    public void setPackageName(String packageName) {
        if (packageName == null)
            this.packageName = "";
        else
            this.packageName = packageName;
    }

    public String getWinnerType() { return winnerType; }

    /**
     * winnerType is stored as given, with no check against a fixed set of values; only null is
     * replaced, by "".
     */
    public void setWinnerType(String winnerType) {
        if (winnerType == null)
            this.winnerType = "";
        else
            this.winnerType = winnerType;
    }
}
