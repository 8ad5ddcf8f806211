package com.valrador.model;

/**
 * One selectable draw date. text and day are only shown; value is the date used for matching
 * bet input. After construction no field is null.
 */
public class DrawDate {

    private String text;
    private String day;
    private String value;

    public DrawDate() {
        super();
        text = "";
        day = "";
        value = "";
    }

    public String getText() { return text; }

    public void setText(String text) {
        if (text == null)
            this.text = "";
        else
            this.text = text;
    }

    public String getDay() { return day; }

    public void setDay(String day) {
        if (day == null)
            this.day = "";
        else
            this.day = day;
    }

    public String getValue() { return value; }

    public void setValue(String value) {
        if (value == null)
            this.value = "";
        else
            this.value = value;
    }
}
