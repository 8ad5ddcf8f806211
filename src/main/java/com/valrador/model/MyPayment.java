package com.valrador.model;

/**
 * One payment row of the member's own payment list. amount is held as a double and as the
 * server's display string, and the two are set separately.
 */
public class MyPayment {

    private String date;
    private String subject;
    private double amount;
    private String amountStr;

    public MyPayment() {
        super();
        date = "";
        subject = "";
        amount = 0;
        // The money string defaults to "0.00", matching the zero number.
        amountStr = "0.00";
    }

    public String getDate() { return date; }

    public void setDate(String date) {
        if (date == null)
            this.date = "";
        else
            this.date = date;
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
        // A null string becomes "0.00", not "".
        if (amountStr == null)
            this.amountStr = "0.00";
        else
            this.amountStr = amountStr;
    }
}
