/*
 * Holds one seven-digit entry: its standing, a position and the number text, with setters that
 * keep standing non-null, position at least 1 and number non-null.
 */
package com.valrador.model;

public class SevenD {
	private com.valrador.model.Result.Standing standing = com.valrador.model.Result.Standing.MAIN;
	private int position = 1;
	private String number = "";
	
	public SevenD() {
		
	}

	public com.valrador.model.Result.Standing getStanding() {
		return standing;
	}

	public void setStanding(com.valrador.model.Result.Standing standing) {
		if(standing == null)
			this.standing = com.valrador.model.Result.Standing.MAIN;
		else
			this.standing = standing;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * Any value below 1 is clamped, so setPosition(0) or setPosition(-4) both store 1, while
	 * setPosition(3) stores 3.
	 */
	public void setPosition(int position) {
		if(position < 1)
			this.position = 1;
		else
			this.position = position;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		if(number == null)
			this.number = "";
		else
			this.number = number;
	}

}
