/*
 * Holds a standing, a position counted from 1 and a number string, starting at MAIN, 1 and an
 * empty string, with null inputs falling back to those defaults.
 */
package com.valrador.model;

public class OneD {
    private Result.Standing standing;
    private int position;
    private String number;

    public OneD() {
        standing = Result.Standing.MAIN;
        position = 1;
        number = "";
    }

    public Result.Standing getStanding() {
        return standing;
    }

    public void setStanding(Result.Standing standing) {
        if (standing == null) {
            this.standing = Result.Standing.MAIN;
        } else {
            this.standing = standing;
        }
    }

    public int getPosition() {
        return position;
    }

    /**
     * Positions below 1 are clamped, so setPosition(0) and setPosition(-3) both store 1. There is
     * no upper limit.
     */
    public void setPosition(int position) {
        if (position < 1) {
            this.position = 1;
        } else {
            this.position = position;
        }
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        if (number == null) {
            this.number = "";
        } else {
            this.number = number;
        }
    }
}
