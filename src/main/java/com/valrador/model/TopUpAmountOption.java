package com.valrador.model;

/**
 * One suggested top-up amount: text is the chip label, value is what goes into the amount field.
 * After construction no field is null.
 */
public class TopUpAmountOption {

    private String text;
    private String value;

    public TopUpAmountOption() {
        super();
        text = "";
        value = "";
    }

    public String getText() { return text; }

    public void setText(String text) {
        if (text == null)
            this.text = "";
        else
            this.text = text;
    }

    public String getValue() { return value; }

    public void setValue(String value) {
        if (value == null)
            this.value = "";
        else
            this.value = value;
    }
}
