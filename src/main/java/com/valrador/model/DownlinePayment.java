/*
 * Holds one downline's payment standing as a mutable bean: identity, hierarchy, current balance
 * and the last payment with its date. Each amount is kept both as a double and as a separately
 * supplied display string. The string setters replace null with the constructor defaults, so
 * getters return non-null text.
 */
package com.valrador.model;

import com.valrador.ValraDorApplication;

public class DownlinePayment {

	/**
	 * Fields mirror Downline's identity part. The balance and last-payment amounts each come with
	 * a text twin that is not derived from the number.
	 */
	private long id;
	private String name;
	private String username;
	private String hierarchy;
	private double balance;
	private String balanceStr;
	private double lastPayment;
	private String lastPaymentStr;
	private String lastPaymentDate;
	
	public DownlinePayment() {
		this.id = 0;
		this.name = "";
		this.username = "";
		this.hierarchy = "";
		this.balance = 0;
		this.balanceStr = "0.00";
		this.lastPayment = 0;
		this.lastPaymentStr = "0.00";
		this.lastPaymentDate = "";
	}
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		if (name == null) {
			this.name = "";
		} else {
			this.name = name;
		}
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		if (username == null) {
			this.username = "";
		} else {
			this.username = username;
		}
	}

	public String getHierarchy() {
		return hierarchy;
	}

	public void setHierarchy(String hierarchy) {
		if (hierarchy == null) {
			this.hierarchy = "";
		} else {
			this.hierarchy = hierarchy;
		}
	}
	
	/**
	 * Uses the same three hierarchy strings and translation keys as Downline.getHierarchyDisplay.
	 * Unmatched values return "". The switch is safe from null only because setHierarchy and the
	 * constructor keep hierarchy non-null.
	 */
	public String getHierarchyDisplay(ValraDorApplication application) {
		switch (this.hierarchy) {
			case "Agent":
				return application.getLanguageTranslation("M00421");

			case "Member":
				return application.getLanguageTranslation("M00422");

			case "Sub Account":
				return application.getLanguageTranslation("M00423");

			default:
				return "";
		}
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public String getBalanceStr() {
		return balanceStr;
	}

	public void setBalanceStr(String balanceStr) {
		// Null becomes "0.00", matching the constructor, not an empty string.
		if (balanceStr == null) {
			this.balanceStr = "0.00";
		} else {
			this.balanceStr = balanceStr;
		}
	}

	public double getLastPayment() {
		return lastPayment;
	}

	public void setLastPayment(double lastPayment) {
		this.lastPayment = lastPayment;
	}

	public String getLastPaymentStr() {
		return lastPaymentStr;
	}

	public void setLastPaymentStr(String lastPaymentStr) {
		if (lastPaymentStr == null) {
			this.lastPaymentStr = "0.00";
		} else {
			this.lastPaymentStr = lastPaymentStr;
		}
	}

	public String getLastPaymentDate() {
		return lastPaymentDate;
	}

	public void setLastPaymentDate(String lastPaymentDate) {
		// Stored as plain text with no date parsing. Null becomes "", which reads as no recorded
		// payment date.
		if (lastPaymentDate == null) {
			this.lastPaymentDate = "";
		} else {
			this.lastPaymentDate = lastPaymentDate;
		}
	}
	
}
