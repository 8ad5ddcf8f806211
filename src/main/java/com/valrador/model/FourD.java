/*
 * Holds one 4D number with its standing and a position that starts at 1. The setters turn null
 * into MAIN or "" and clamp the position to at least 1.
 */
package com.valrador.model;

public class FourD {

	private Result.Standing standing;
	private int position;
	private String number;
	
	public FourD() {
		this.standing = Result.Standing.MAIN;
		this.position = 1;
		this.number = "";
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

	public void setPosition(int position) {
		// Values below 1 become 1. For example, 0 or -3 both store 1, while 4 stays 4.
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
