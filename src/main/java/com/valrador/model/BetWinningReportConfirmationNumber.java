/*
 * Groups one confirmation number with its date, package label and list of detail rows. The
 * constructor and setters keep every reference non-null: strings fall back to "" and the list
 * falls back to a new empty ArrayList. No getter here returns null.
 */
package com.valrador.model;

import java.util.ArrayList;

public class BetWinningReportConfirmationNumber {

    private String date;
    /**
     * Starts at 0, so an unset confirmation number reads the same as a real 0.
     */
    private long confirmationNumber;
    private String betPackage;
    private ArrayList<BetWinningReportConfirmationNumberDetail> betWinningReportConfirmationNumberDetails;

    public BetWinningReportConfirmationNumber() {
        date = "";
        confirmationNumber = 0;
        betPackage = "";
        betWinningReportConfirmationNumberDetails = new ArrayList<>();
    }

    public String getDate() { return date; }

    public void setDate(String date) {
        if (date == null)
            this.date = "";
        else
            this.date = date;
    }

    public long getConfirmationNumber() { return confirmationNumber; }

    public void setConfirmationNumber(long confirmationNumber) { this.confirmationNumber = confirmationNumber; }

    public String getBetPackage() { return betPackage; }

    public void setBetPackage(String betPackage) {
        if (betPackage == null)
            this.betPackage = "";
        else
            this.betPackage = betPackage;
    }

    /**
     * Returns the stored list itself, so adding or removing rows through it changes this object.
     */
    public ArrayList<BetWinningReportConfirmationNumberDetail> getBetWinningReportConfirmationNumberDetails() { return betWinningReportConfirmationNumberDetails; }

    /**
     * A null argument becomes a fresh empty list; otherwise the caller's list is kept by
     * reference, not copied.
     */
    public void setBetWinningReportConfirmationNumberDetails(ArrayList<BetWinningReportConfirmationNumberDetail> betWinningReportConfirmationNumberDetails) {
        if (betWinningReportConfirmationNumberDetails == null)
            this.betWinningReportConfirmationNumberDetails = new ArrayList<>();
        else
            this.betWinningReportConfirmationNumberDetails = betWinningReportConfirmationNumberDetails;
    }
}
