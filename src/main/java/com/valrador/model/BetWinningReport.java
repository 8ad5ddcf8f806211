package com.valrador.model;

import java.util.ArrayList;

/**
 * One member's block of the bet/winning report with its confirmation numbers. After construction
 * no field is null.
 */
public class BetWinningReport {

    private String name;
    private ArrayList<BetWinningReportConfirmationNumber> betWinningReportConfirmationNumbers;

    public BetWinningReport() {
        super();
        name = "";
        // Starts as an empty list, not null, because the report screen adds to it directly.
        betWinningReportConfirmationNumbers = new ArrayList<>();
    }

    public String getName() { return name; }

    public void setName(String name) {
        if (name == null)
            this.name = "";
        else
            this.name = name;
    }

    /**
     * Returns the live list; adding to it changes this object.
     */
    public ArrayList<BetWinningReportConfirmationNumber> getBetWinningReportConfirmationNumbers() { return betWinningReportConfirmationNumbers; }

    public void setBetWinningReportConfirmationNumbers(ArrayList<BetWinningReportConfirmationNumber> betWinningReportConfirmationNumbers) {
        // A null list becomes a new empty list. Any other list is stored without copying.
        if (betWinningReportConfirmationNumbers == null)
            this.betWinningReportConfirmationNumbers = new ArrayList<>();
        else
            this.betWinningReportConfirmationNumbers = betWinningReportConfirmationNumbers;
    }
}
