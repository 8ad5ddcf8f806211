/*
 * Describes one company with its code, name, display text and a list of draw date strings. The
 * constructor starts all fields non-null, and each setter swaps null for "" or a new empty list.
 */
package com.valrador.model;

import java.util.ArrayList;

public class ComingDraw {

    private String companyCode;
    private String companyName;
    private String companyDisplay;
    /**
     * Dates are plain strings, so no parsing or ordering is enforced here.
     */
    private ArrayList<String> drawDate;


    public ComingDraw() {
        super();
        companyCode = "";
        companyName = "";
        companyDisplay = "";
        drawDate = new ArrayList<>();
    }

    public String getCompanyCode() { return companyCode; }

    public void setCompanyCode(String companyCode) {
        if (companyCode == null)
            this.companyCode = "";
        else
            this.companyCode = companyCode;
    }

    public String getCompanyName() { return companyName; }

    public void setCompanyName(String companyName) {
        if (companyName == null)
            this.companyName = "";
        else
            this.companyName = companyName;
    }

    public String getCompanyDisplay() { return companyDisplay; }

    public void setCompanyDisplay(String companyDisplay) {
        if (companyDisplay == null)
            this.companyDisplay = "";
        else
            this.companyDisplay = companyDisplay;
    }

    /**
     * Returns the live list, so callers adding dates change this object directly.
     */
    public ArrayList<String> getDrawDate() { return drawDate; }

    /**
     * A null list becomes a new empty ArrayList; a non-null list is stored by reference.
     */
    public void setDrawDate(ArrayList<String> drawDate) {
        if (drawDate == null)
            this.drawDate = new ArrayList<>();
        else
            this.drawDate = drawDate;
    }
}
