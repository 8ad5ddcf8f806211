/*
 * Holds one row of a member win/loss report as plain mutable state. Each amount is kept twice:
 * once as a double for arithmetic and once as a preformatted String for display. The two forms are
 * independent, so a caller that changes one must set the other itself. String setters turn null
 * into a fallback ("0.00" for amounts, an empty string for the username), and list setters turn
 * null into a new empty list, so no getter of a reference field returns null. Two lists hold
 * further instances of this same class, so one report can nest rows of its own shape.
 */
package com.valrador.model;

import java.util.ArrayList;

public class MemberWinLossReport {
    /**
     * Stored as given and never validated, so 0 or a negative id is kept as it is.
     */
    private long clientId;
    private String username;
    /**
     * From here on each amount comes as a double plus a matching Str field, and the setter of one
     * never touches the other. For example, after setTotalSpend(12.5), getTotalSpendStr() still
     * returns "0.00" until setTotalSpendStr is called.
     */
    private double totalSpend;
    private String totalSpendStr;
    private double totalDiff;
    private String totalDiffStr;
    private double totalBuy;
    private String totalBuyStr;
    private double downlinePayout;
    private String downlinePayoutStr;
    private double downlineRebate;
    private String downlineRebateStr;
    private double currentRebate;
    private String currentRebateStr;

    /**
     * This second group of amount pairs is reset in the constructor in the same order it is
     * declared, which makes it easy to check that a new field also gets its default there.
     */
    private double downlineTotal;
    private String downlineTotalStr;
    private double currentBuy;
    private String currentBuyStr;
    private double uplineBuy;
    private String uplineBuyStr;
    private double currentCommission;
    private String currentCommissionStr;
    private double currentPayout;
    private String currentPayoutStr;
    private double uplinePayout;
    private String uplinePayoutStr;

    private double uplineTotal;
    private String uplineTotalStr;
    private double netProfit;
    private String netProfitStr;
    /**
     * The percentage pair uses the same "0.00" default as the money amounts, and nothing here
     * checks that it lies between 0 and 100.
     */
    private double downlinePercentage;
    private String downlinePercentageStr;

    /**
     * Child rows of the same class. The list is created empty in the constructor and handed out by
     * reference, so callers may fill it through the getter.
     */
    private ArrayList<MemberWinLossReport> memberWinLossReportArrayList;
    /**
     * A second list of the same element type that is set and read separately, so the two sets of
     * nested rows never mix.
     */
    private ArrayList<MemberWinLossReport> grandTotalMemberWinLossReport;

    /**
     * Gives every field a zero or empty default so a fresh report can be shown or summed before
     * any setter runs. The string forms start as "0.00" to match the numeric 0.
     */
    public MemberWinLossReport() {
        clientId = 0;
        username = "";
        totalSpend = 0;
        totalSpendStr = "0.00";
        totalDiff = 0;
        totalDiffStr = "0.00";
        totalBuy = 0;
        totalBuyStr = "0.00";
        downlinePayout = 0;
        downlinePayoutStr = "0.00";
        downlineRebate = 0;
        downlineRebateStr = "0.00";
        currentRebate = 0;
        currentRebateStr = "0.00";

        downlineTotal = 0;
        downlineTotalStr = "0.00";
        currentBuy = 0;
        currentBuyStr = "0.00";
        uplineBuy = 0;
        uplineBuyStr = "0.00";
        currentCommission = 0;
        currentCommissionStr = "0.00";
        currentPayout = 0;
        currentPayoutStr = "0.00";
        uplinePayout = 0;
        uplinePayoutStr = "0.00";

        uplineTotal = 0;
        uplineTotalStr = "0.00";
        netProfit = 0;
        netProfitStr = "0.00";
        downlinePercentage = 0;
        downlinePercentageStr = "0.00";
        // Both lists are created here rather than left null, so code can call add on either getter
        // straight after construction.
        this.memberWinLossReportArrayList = new ArrayList<MemberWinLossReport>();
        this.grandTotalMemberWinLossReport = new ArrayList<MemberWinLossReport>();
    }

    public long getClientId() {
        return clientId;
    }

    public void setClientId(long clientId) {
        this.clientId = clientId;
    }

    public String getUsername() {
        return username;
    }

    /**
     * A null username is stored as an empty string, so display code can concatenate it without a
     * null check.
     */
    public void setUsername(String username) {
        if (username == null) {
            this.username = "";
        } else {
            this.username = username;
        }
    }

    public double getTotalSpend() {
        return totalSpend;
    }

    /**
     * Stores the raw figure without rounding. For example, 0.1 + 0.2 is kept as
     * 0.30000000000000004, so any two-decimal text must come from the caller.
     */
    public void setTotalSpend(double totalSpend) {
        this.totalSpend = totalSpend;
    }

    public String getTotalSpendStr() {
        return totalSpendStr;
    }

    /**
     * A null becomes "0.00" instead of being stored. Any other text, even text that is not a
     * number, is kept unchanged.
     */
    public void setTotalSpendStr(String totalSpendStr) {
        if (totalSpendStr == null) {
            this.totalSpendStr = "0.00";
        } else {
            this.totalSpendStr = totalSpendStr;
        }
    }

    public double getTotalDiff() {
        return totalDiff;
    }

    /**
     * Takes any double, including negatives, NaN or infinity, with no checks.
     */
    public void setTotalDiff(double totalDiff) {
        this.totalDiff = totalDiff;
    }

    public String getTotalDiffStr() {
        return totalDiffStr;
    }

    public void setTotalDiffStr(String totalDiffStr) {
        if (totalDiffStr == null) {
            this.totalDiffStr = "0.00";
        } else {
            this.totalDiffStr = totalDiffStr;
        }
    }

    public double getTotalBuy() {
        return totalBuy;
    }

    public void setTotalBuy(double totalBuy) {
        this.totalBuy = totalBuy;
    }

    public String getTotalBuyStr() {
        return totalBuyStr;
    }

    public void setTotalBuyStr(String totalBuyStr) {
        if (totalBuyStr == null) {
            this.totalBuyStr = "0.00";
        } else {
            this.totalBuyStr = totalBuyStr;
        }
    }

    public double getDownlinePayout() {
        return downlinePayout;
    }

    public void setDownlinePayout(double downlinePayout) {
        this.downlinePayout = downlinePayout;
    }

    public String getDownlinePayoutStr() {
        return downlinePayoutStr;
    }

    public void setDownlinePayoutStr(String downlinePayoutStr) {
        if (downlinePayoutStr == null) {
            this.downlinePayoutStr = "0.00";
        } else {
            this.downlinePayoutStr = downlinePayoutStr;
        }
    }

    public double getDownlineRebate() {
        return downlineRebate;
    }

    public void setDownlineRebate(double downlineRebate) {
        this.downlineRebate = downlineRebate;
    }

    public String getDownlineRebateStr() {
        return downlineRebateStr;
    }

    public void setDownlineRebateStr(String downlineRebateStr) {
        if (downlineRebateStr == null) {
            this.downlineRebateStr = "0.00";
        } else {
            this.downlineRebateStr = downlineRebateStr;
        }
    }

    public double getCurrentRebate() {
        return currentRebate;
    }

    public void setCurrentRebate(double currentRebate) {
        this.currentRebate = currentRebate;
    }

    public String getCurrentRebateStr() {
        return currentRebateStr;
    }

    public void setCurrentRebateStr(String currentRebateStr) {
        if (currentRebateStr == null) {
            this.currentRebateStr = "0.00";
        } else {
            this.currentRebateStr = currentRebateStr;
        }
    }

    public double getDownlineTotal() {
        return downlineTotal;
    }

    /**
     * No setter recomputes a total from its parts. If downlinePayout or downlineRebate changes
     * later, this value stays as last set until it is set again.
     */
    public void setDownlineTotal(double downlineTotal) {
        this.downlineTotal = downlineTotal;
    }

    public String getDownlineTotalStr() {
        return downlineTotalStr;
    }

    public void setDownlineTotalStr(String downlineTotalStr) {
        if (downlineTotalStr == null) {
            this.downlineTotalStr = "0.00";
        } else {
            this.downlineTotalStr = downlineTotalStr;
        }
    }

    public double getCurrentBuy() {
        return currentBuy;
    }

    public void setCurrentBuy(double currentBuy) {
        this.currentBuy = currentBuy;
    }

    public String getCurrentBuyStr() {
        return currentBuyStr;
    }

    public void setCurrentBuyStr(String currentBuyStr) {
        if (currentBuyStr == null) {
            this.currentBuyStr = "0.00";
        } else {
            this.currentBuyStr = currentBuyStr;
        }
    }

    public double getUplineBuy() {
        return uplineBuy;
    }

    public void setUplineBuy(double uplineBuy) {
        this.uplineBuy = uplineBuy;
    }

    public String getUplineBuyStr() {
        return uplineBuyStr;
    }

    public void setUplineBuyStr(String uplineBuyStr) {
        if (uplineBuyStr == null) {
            this.uplineBuyStr = "0.00";
        } else {
            this.uplineBuyStr = uplineBuyStr;
        }
    }

    public double getCurrentCommission() {
        return currentCommission;
    }

    /**
     * Stored as an amount like the others. The class keeps no rate, so any commission must be
     * worked out before this call.
     */
    public void setCurrentCommission(double currentCommission) {
        this.currentCommission = currentCommission;
    }

    public String getCurrentCommissionStr() {
        return currentCommissionStr;
    }

    public void setCurrentCommissionStr(String currentCommissionStr) {
        if (currentCommissionStr == null) {
            this.currentCommissionStr = "0.00";
        } else {
            this.currentCommissionStr = currentCommissionStr;
        }
    }

    public double getCurrentPayout() {
        return currentPayout;
    }

    public void setCurrentPayout(double currentPayout) {
        this.currentPayout = currentPayout;
    }

    public String getCurrentPayoutStr() {
        return currentPayoutStr;
    }

    public void setCurrentPayoutStr(String currentPayoutStr) {
        if (currentPayoutStr == null) {
            this.currentPayoutStr = "0.00";
        } else {
            this.currentPayoutStr = currentPayoutStr;
        }
    }

    public double getUplinePayout() {
        return uplinePayout;
    }

    public void setUplinePayout(double uplinePayout) {
        this.uplinePayout = uplinePayout;
    }

    public String getUplinePayoutStr() {
        return uplinePayoutStr;
    }

    public void setUplinePayoutStr(String uplinePayoutStr) {
        if (uplinePayoutStr == null) {
            this.uplinePayoutStr = "0.00";
        } else {
            this.uplinePayoutStr = uplinePayoutStr;
        }
    }

    public double getUplineTotal() {
        return uplineTotal;
    }

    /**
     * Like downlineTotal, this is never derived from uplineBuy or uplinePayout inside the class.
     */
    public void setUplineTotal(double uplineTotal) {
        this.uplineTotal = uplineTotal;
    }

    public String getUplineTotalStr() {
        return uplineTotalStr;
    }

    public void setUplineTotalStr(String uplineTotalStr) {
        if (uplineTotalStr == null) {
            this.uplineTotalStr = "0.00";
        } else {
            this.uplineTotalStr = uplineTotalStr;
        }
    }

    public double getNetProfit() {
        return netProfit;
    }

    /**
     * Not computed here from the other fields, so it reflects whatever the caller last passed in.
     */
    public void setNetProfit(double netProfit) {
        this.netProfit = netProfit;
    }

    public String getNetProfitStr() {
        return netProfitStr;
    }

    public void setNetProfitStr(String netProfitStr) {
        if (netProfitStr == null) {
            this.netProfitStr = "0.00";
        } else {
            this.netProfitStr = netProfitStr;
        }
    }

    public double getDownlinePercentage() {
        return downlinePercentage;
    }

    public void setDownlinePercentage(double downlinePercentage) {
        this.downlinePercentage = downlinePercentage;
    }

    public String getDownlinePercentageStr() {
        return downlinePercentageStr;
    }

    public void setDownlinePercentageStr(String downlinePercentageStr) {
        if (downlinePercentageStr == null) {
            this.downlinePercentageStr = "0.00";
        } else {
            this.downlinePercentageStr = downlinePercentageStr;
        }
    }

    public ArrayList<MemberWinLossReport> getMemberWinLossReportArrayList() {
        return memberWinLossReportArrayList;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes the caller makes to that
     * list show up in this report. A null is replaced by a fresh empty list.
     */
    public void setMemberWinLossReportArrayList(ArrayList<MemberWinLossReport> memberWinLossReportArrayList) {
        if (memberWinLossReportArrayList == null) {
            this.memberWinLossReportArrayList = new ArrayList<MemberWinLossReport>();
        } else {
            this.memberWinLossReportArrayList = memberWinLossReportArrayList;
        }
    }

    public ArrayList<MemberWinLossReport> getGrandTotalMemberWinLossReport() {
        return grandTotalMemberWinLossReport;
    }

    /**
     * Follows the same rule as the member list setter: the given list is shared, and a null swaps
     * in a new empty list, dropping any rows held before.
     */
    public void setGrandTotalMemberWinLossReport(ArrayList<MemberWinLossReport> grandTotalMemberWinLossReport) {
        if (grandTotalMemberWinLossReport == null) {
            this.grandTotalMemberWinLossReport = new ArrayList<MemberWinLossReport>();
        } else {
            this.grandTotalMemberWinLossReport = grandTotalMemberWinLossReport;
        }
    }
}
