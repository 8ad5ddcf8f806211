package com.valrador.model;

/**
 * One downline type choice of the report screen: value is sent as downlineType ("individual" or
 * "group"), display is the text shown in the spinner. After construction no field is null.
 */
public class IndividualGroup {

    private String value;
    private String display;

    public IndividualGroup() {
        super();
        value = "";
        display = "";
    }

    public String getValue() { return value; }

    public void setValue(String value) {
        if (value == null)
            this.value = "";
        else
            this.value = value;
    }

    public String getDisplay() { return display; }

    public void setDisplay(String display) {
        if (display == null)
            this.display = "";
        else
            this.display = display;
    }
}
