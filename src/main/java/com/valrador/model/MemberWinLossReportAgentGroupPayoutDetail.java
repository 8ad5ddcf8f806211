/*
 * One dated payout entry together with its list of number entries. The date is plain text that is
 * never parsed. A null date becomes an empty string, and a null list becomes a new empty list.
 */
package com.valrador.model;

import java.util.ArrayList;

public class MemberWinLossReportAgentGroupPayoutDetail {
    private String date;
    private double payout;
    private ArrayList<MemberWinLossReportAgentGroupPayoutDetailNumber> numberList;

    public MemberWinLossReportAgentGroupPayoutDetail() {
        date = "";
        payout = 0;
        numberList = new ArrayList<MemberWinLossReportAgentGroupPayoutDetailNumber>();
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
     * Stored as given and not summed from numberList, so the caller keeps the two consistent.
     */
    public void setPayout(double payout) {
        this.payout = payout;
    }

    public ArrayList<MemberWinLossReportAgentGroupPayoutDetailNumber> getNumberList() {
        return numberList;
    }

    public void setNumberList(ArrayList<MemberWinLossReportAgentGroupPayoutDetailNumber> numberList) {
        if (numberList == null) {
            this.numberList = new ArrayList<MemberWinLossReportAgentGroupPayoutDetailNumber>();
        } else {
            this.numberList = numberList;
        }
    }
}
