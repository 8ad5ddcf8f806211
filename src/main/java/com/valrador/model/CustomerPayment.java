/*
 * Holds a customer's payment summary: id, phone, name, balance, last payment amount and last
 * payment date. Each money value is kept twice, as a double and as display text, in separate
 * fields that are set independently. Text money fields default to "0.00" and other strings to "".
 * Their setters restore these defaults when given null.
 */
package com.valrador.model;

public class CustomerPayment {

    private long id;
    private String customerPhone;
    private String name;
    /**
     * The numeric balance; it is not kept in sync with balanceStr by this class.
     */
    private double balance;
    /**
     * Starts as "0.00" to match the zero balance.
     */
    private String balanceStr;
    private double lastPayment;
    private String lastPaymentStr;
    /**
     * Kept as a string; the format is whatever the caller provides.
     */
    private String lastPaymentDate;

    public CustomerPayment(){
        super();
        id = 0;
        customerPhone = "";
        name = "";
        balance = 0;
        balanceStr = "0.00";
        lastPayment = 0;
        lastPaymentStr = "0.00";
        lastPaymentDate = "";
    }

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getCustomerPhone() { return customerPhone; }

    public void setCustomerPhone(String customerPhone) {
        if (customerPhone == null)
            this.customerPhone = "";
        else
            this.customerPhone = customerPhone;
    }

    public String getName() { return name; }

    public void setName(String name) {
        if (name == null)
            this.name = "";
        else
            this.name = name;
    }

    public double getBalance() { return balance; }

    /**
     * Stores any double, negatives included, and leaves balanceStr untouched.
     */
    public void setBalance(double balance) { this.balance = balance; }

    public String getBalanceStr() { return balanceStr; }

    /**
     * Null maps to "0.00", not "", so the text stays a zero amount.
     */
    public void setBalanceStr(String balanceStr) {
        if (balanceStr == null)
            this.balanceStr = "0.00";
        else
            this.balanceStr = balanceStr;
    }

    public double getLastPayment() { return lastPayment; }

    /**
     * Updating the number does not refresh lastPaymentStr or lastPaymentDate.
     */
    public void setLastPayment(double lastPayment) { this.lastPayment = lastPayment; }

    public String getLastPaymentStr() { return lastPaymentStr; }

    public void setLastPaymentStr(String lastPaymentStr) {
        // Same "0.00" fallback as the constructor default.
        if (lastPaymentStr == null)
            this.lastPaymentStr = "0.00";
        else
            this.lastPaymentStr = lastPaymentStr;
    }

    public String getLastPaymentDate() { return lastPaymentDate; }

    public void setLastPaymentDate(String lastPaymentDate) {
        // Null becomes an empty date string.
        if (lastPaymentDate == null)
            this.lastPaymentDate = "";
        else
            this.lastPaymentDate = lastPaymentDate;
    }
}
