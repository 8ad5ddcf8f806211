/*
 * Holds upline payout figures in the same shape as the agent payout class: linkage strings,
 * per-date details and a stored total. Null lists are replaced by empty ones, so callers can
 * iterate without checks.
 */
package com.valrador.model;

import java.util.ArrayList;

public class MemberWinLossReportUplineGroupPayout {
    private ArrayList<String> linkage;
    private ArrayList<MemberWinLossReportUplineGroupPayoutDetail> payout;
    private double totalPayout;

    public MemberWinLossReportUplineGroupPayout() {
        linkage = new ArrayList<String>();
        payout = new ArrayList<MemberWinLossReportUplineGroupPayoutDetail>();
        totalPayout = 0;
    }

    public ArrayList<String> getLinkage() {
        return linkage;
    }

    public void setLinkage(ArrayList<String> linkage) {
        if (linkage == null) {
            this.linkage = new ArrayList<String>();
        } else {
            this.linkage = linkage;
        }
    }

    public ArrayList<MemberWinLossReportUplineGroupPayoutDetail> getPayout() {
        return payout;
    }

    public void setPayout(ArrayList<MemberWinLossReportUplineGroupPayoutDetail> payout) {
        if (payout == null) {
            this.payout = new ArrayList<MemberWinLossReportUplineGroupPayoutDetail>();
        } else {
            this.payout = payout;
        }
    }

    public double getTotalPayout() {
        return totalPayout;
    }

    /**
     * The total is whatever the caller sets; adding details through getPayout() does not change
     * it.
     */
    public void setTotalPayout(double totalPayout) {
        this.totalPayout = totalPayout;
    }
}
