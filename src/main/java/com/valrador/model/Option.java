package com.valrador.model;

/**
 * One spinner option of the report screen. Report types use command and display; games use id
 * and display. The id is a long because it travels as the gameID extra, which is read back with
 * getLongExtra. After construction no field is null.
 */
public class Option {

    private long id;
    private String command;
    private String display;

    public Option() {
        super();
        id = 0;
        command = "";
        display = "";
    }

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getCommand() { return command; }

    public void setCommand(String command) {
        if (command == null)
            this.command = "";
        else
            this.command = command;
    }

    public String getDisplay() { return display; }

    public void setDisplay(String display) {
        if (display == null)
            this.display = "";
        else
            this.display = display;
    }
}
