package com.valrador.model;

/**
 * One wallet type of the payment gateway top-up. It is passed between screens as JSON through
 * Gson, so it keeps plain fields and a no-arg constructor. icon is a drawable resource id; 0 means
 * none. After construction no field is null.
 */
public class WalletType {

    private int icon;
    private String text;
    private String value;

    public WalletType() {
        super();
        icon = 0;
        text = "";
        value = "";
    }

    public int getIcon() { return icon; }

    public void setIcon(int icon) { this.icon = icon; }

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
