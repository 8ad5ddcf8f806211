/*
 * Pairs a kind tag with a list of strings for one entry, starting as NUMBER with an empty list. A
 * null kind falls back to NUMBER and a null list to a new empty one, so neither getter returns
 * null.
 */
package com.valrador.model;

import java.util.ArrayList;

public class NumberBet {
    private NumberBetType numberBetType;
    private ArrayList<String> numberBet;

    public NumberBet() {
        numberBetType = NumberBetType.NUMBER;
        numberBet = new ArrayList<String>();
    }

    public NumberBetType getNumberBetType() {
        return numberBetType;
    }

    public void setNumberBetType(NumberBetType numberBetType) {
        if (numberBetType == null) {
            this.numberBetType = NumberBetType.NUMBER;
        } else {
            this.numberBetType = numberBetType;
        }
    }

    public ArrayList<String> getNumberBet() {
        return numberBet;
    }

    public void setNumberBet(ArrayList<String> numberBet) {
        if (numberBet == null) {
            this.numberBet = new ArrayList<String>();
        } else {
            this.numberBet = numberBet;
        }
    }

    /**
     * NUMBER is the default used both by the constructor and by the null case of the setter.
     */
    public enum NumberBetType {
        NUMBER,
        BET,
        SEVEND_PREFIX
    }
}
