package com.valrador.model;

/**
 * One "winning only" choice: value is what the server gets ("yes" or "no"), display is the
 * translated text shown in the spinner. After construction no field is null.
 */
public class WinningOnly {

    private String value;
    private String display;

    public WinningOnly() {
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
