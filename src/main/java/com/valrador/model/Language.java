/*
 * Defines the supported languages as name constants and builds a fixed, ordered list of name and
 * display pairs. The position lookup matches a name against that list's order.
 */
package com.valrador.model;

import java.util.ArrayList;

public class Language {

	/**
	 * These internal names are the values matched by getCurrentLanguagePosition.
	 */
	public static final String english = "english";
	public static final String chinese = "chinese";
	public static final String malay = "malay";
	
	private String name;
	private String display;
	
	public Language() {
		this.name = "";
		this.display = "";
	}
	
	public Language(String name, String display) {
		setName(name);
		setDisplay(display);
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
	
	public String getDisplay() {
		return display;
	}
	
	public void setDisplay(String display) {
		if (display == null) {
			this.display = "";
		} else {
			this.display = display;
		}
	}
	
	/**
	 * Builds a new list on each call. Its order is english, chinese, malay, and that order defines
	 * the positions.
	 */
	public static ArrayList<Language> getLanguageList() {
		ArrayList<Language> languageArrayList = new ArrayList<Language>();
		languageArrayList.add(new Language(Language.english, "English"));
		languageArrayList.add(new Language(Language.chinese, "中文"));
		languageArrayList.add(new Language(Language.malay, "Melayu"));
		return languageArrayList;
	}
	
	/**
	 * Returns the index of the first exact name match, or 0 when nothing matches. For example,
	 * "malay" gives 2, while "Malay" or null give 0, the english entry.
	 */
	public static int getCurrentLanguagePosition(String language) {
		ArrayList<Language> languageArrayList = Language.getLanguageList();
		for (int i = 0; i < languageArrayList.size(); i++) {
			if (languageArrayList.get(i).getName().equals(language)) {
				return i;
			}
		}
		return 0;
	}
	
}
