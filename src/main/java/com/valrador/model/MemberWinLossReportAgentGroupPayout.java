/*
 * Groups agent payout figures: a list of linkage strings, a list of per-date payout details and a
 * total, each starting empty or at zero. The list setters keep the caller's list and swap null for
 * a new empty list, so neither getter returns null.
 */
package com.valrador.model;

import java.util.ArrayList;

public class MemberWinLossReportAgentGroupPayout {
    private ArrayList<String> linkage;
    private ArrayList<MemberWinLossReportAgentGroupPayoutDetail> payout;
    /**
     * Not summed from the payout list. With details of 10 and 5 it stays 0 until setTotalPayout is
     * called.
     */
    private double totalPayout;

    public MemberWinLossReportAgentGroupPayout() {
        linkage = new ArrayList<String>();
        payout = new ArrayList<MemberWinLossReportAgentGroupPayoutDetail>();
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

    public ArrayList<MemberWinLossReportAgentGroupPayoutDetail> getPayout() {
        return payout;
    }

    public void setPayout(ArrayList<MemberWinLossReportAgentGroupPayoutDetail> payout) {
        if (payout == null) {
            this.payout = new ArrayList<MemberWinLossReportAgentGroupPayoutDetail>();
        } else {
            this.payout = payout;
        }
    }

    public double getTotalPayout() {
        return totalPayout;
    }

    public void setTotalPayout(double totalPayout) {
        this.totalPayout = totalPayout;
    }
}
