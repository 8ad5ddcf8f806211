/*
 * Carries one top-up transaction as plain values: an id, amounts in MYR and crypto, the rate
 * between them, a transaction hash and date, status text, and wallet and payment types. Every
 * value except id is a string that starts empty, and its setter turns null into an empty string,
 * so display code can use it directly. The fields have package access, so other classes in
 * com.valrador.model can write them without going through the setters and their null check.
 */
package com.valrador.model;

public class TopupHistory {
    /**
     * A primitive long starting at 0; setId stores any value, negative ones included, without
     * checks.
     */
    long id = 0;
    String createdDate = "";
    /**
     * Amounts and the rate are kept as text, so nothing here parses, rounds or checks them; any
     * arithmetic needs the caller to parse them first.
     */
    String myrAmount = "";
    String cryptoAmount = "";
    String cryptoMyrRate = "";
    String transactionHash = "";
    String transactionDate = "";
    /**
     * statusDisplay and status are set separately, and nothing in this class keeps the two in
     * step.
     */
    String statusDisplay = "";
    String status = "";
    String walletType = "";
    String paymentType = "";

    public long getId() {
        return id;
    }

    /**
     * This is the only setter with no fallback, since a long cannot be null.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        if(createdDate == null)
            this.createdDate = "";
        else
            this.createdDate = createdDate;
    }

    public String getMyrAmount() {
        return myrAmount;
    }

    public void setMyrAmount(String myrAmount) {
        if(myrAmount == null)
            this.myrAmount = "";
        else
            this.myrAmount = myrAmount;
    }

    public String getCryptoAmount() {
        return cryptoAmount;
    }

    public void setCryptoAmount(String cryptoAmount) {
        if(cryptoAmount == null)
            this.cryptoAmount = "";
        else
            this.cryptoAmount = cryptoAmount;
    }

    public String getCryptoMyrRate() {
        return cryptoMyrRate;
    }

    public void setCryptoMyrRate(String cryptoMyrRate) {
        if(cryptoMyrRate == null)
            this.cryptoMyrRate = "";
        else
            this.cryptoMyrRate = cryptoMyrRate;
    }

    public String getTransactionHash() {
        return transactionHash;
    }

    public void setTransactionHash(String transactionHash) {
        if(transactionHash == null)
            this.transactionHash = "";
        else
            this.transactionHash = transactionHash;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(String transactionDate) {
        if(transactionDate == null)
            this.transactionDate = "";
        else
            this.transactionDate = transactionDate;
    }

    public String getStatusDisplay() {
        return statusDisplay;
    }

    public void setStatusDisplay(String statusDisplay) {
        if(statusDisplay == null)
            this.statusDisplay = "";
        else
            this.statusDisplay = statusDisplay;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        if(status == null)
            this.status = "";
        else
            this.status = status;
    }

    public String getWalletType() {
        return walletType;
    }

    public void setWalletType(String walletType) {
        if(walletType == null)
            this.walletType = "";
        else
            this.walletType = walletType;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        if(paymentType == null)
            this.paymentType = "";
        else
            this.paymentType = paymentType;
    }
}
