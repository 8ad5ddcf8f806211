package com.valrador.model;

/**
 * One bet status choice for the play-slip search. The id is sent as betStatus and passed on as a
 * long extra. After construction no field is null.
 */
public class Status {

    private long id;
    private String display;

    public Status() {
        super();
        id = 0;
        display = "";
    }

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getDisplay() { return display; }

    public void setDisplay(String display) {
        if (display == null)
            this.display = "";
        else
            this.display = display;
    }
}
