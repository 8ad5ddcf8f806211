/*
 * Describes one item of a play being entered: a kind tag, a focus flag and three lists that start
 * empty. Setters replace a null kind with DATE and a null list with a new empty one. They keep any
 * given list by reference, so edits made through a getter change the item itself.
 */
package com.valrador.model;

import java.util.ArrayList;

public class PlayItem {
    private PlayItemType playItemType;
    /**
     * A plain flag with no link to the kind or the lists; setFocused only stores it.
     */
    private boolean isFocused;
    private ArrayList<DrawDate> drawDates;
    private ArrayList<Company> companies;
    private ArrayList<NumberBet> numberBets;

    public PlayItem() {
        playItemType = PlayItemType.DATE;
        isFocused = false;
        drawDates = new ArrayList<DrawDate>();
        companies = new ArrayList<Company>();
        numberBets = new ArrayList<NumberBet>();
    }

    public PlayItemType getPlayItemType() {
        return playItemType;
    }

    public void setPlayItemType(PlayItemType playItemType) {
        if (playItemType == null) {
            this.playItemType = PlayItemType.DATE;
        } else {
            this.playItemType = playItemType;
        }
    }

    public boolean isFocused() {
        return isFocused;
    }

    public void setFocused(boolean focused) {
        isFocused = focused;
    }

    public ArrayList<DrawDate> getDrawDates() {
        return drawDates;
    }

    public void setDrawDates(ArrayList<DrawDate> drawDates) {
        if (drawDates == null) {
            this.drawDates = new ArrayList<DrawDate>();
        } else {
            this.drawDates = drawDates;
        }
    }

    public ArrayList<Company> getCompanies() {
        return companies;
    }

    public void setCompanies(ArrayList<Company> companies) {
        if (companies == null) {
            this.companies = new ArrayList<Company>();
        } else {
            this.companies = companies;
        }
    }

    public ArrayList<NumberBet> getNumberBets() {
        return numberBets;
    }

    public void setNumberBets(ArrayList<NumberBet> numberBets) {
        if (numberBets == null) {
            this.numberBets = new ArrayList<NumberBet>();
        } else {
            this.numberBets = numberBets;
        }
    }

    /**
     * DATE is the default in the constructor and for a null passed to setPlayItemType.
     */
    public enum PlayItemType {
        DATE,
        COMPANY,
        NUMBER,
        PHONE
    }
}
