/*
 * One dated upline payout entry with its list of number entries. The date is text and is never
 * parsed, and null inputs fall back to an empty string or a new empty list.
 */
package com.valrador.model;

import java.util.ArrayList;

public class MemberWinLossReportUplineGroupPayoutDetail {
    private String date;
    private double payout;
    private ArrayList<MemberWinLossReportUplineGroupPayoutDetailNumber> numberList;

    public MemberWinLossReportUplineGroupPayoutDetail() {
        date = "";
        payout = 0;
        numberList = new ArrayList<MemberWinLossReportUplineGroupPayoutDetailNumber>();
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        if (date == null) {
            this.date = "";
        } else {
            this.date = date;
        }
    }

    public double getPayout() {
        return payout;
    }

    /**
     * Accepts any double, including negatives, and nothing ties it to the entries in numberList.
     */
    public void setPayout(double payout) {
        this.payout = payout;
    }

    public ArrayList<MemberWinLossReportUplineGroupPayoutDetailNumber> getNumberList() {
        return numberList;
    }

    public void setNumberList(ArrayList<MemberWinLossReportUplineGroupPayoutDetailNumber> numberList) {
        if (numberList == null) {
            this.numberList = new ArrayList<MemberWinLossReportUplineGroupPayoutDetailNumber>();
        } else {
            this.numberList = numberList;
        }
    }
}
