/*
 * Holds one result record for the app: a kind tag for which part it carries, a title, upcoming
 * draws, recent plays, a company, and one list of entries for each digit length from OneD to
 * SevenD. Every field starts non-null, and each setter swaps a null argument for that field's
 * starting default, so readers can skip null checks. Getters return the stored object itself, so
 * changes made through a returned list show up in this Result. Setters keep the caller's list by
 * reference rather than copying it.
 */
package com.valrador.model;

import java.util.ArrayList;

public class Result {

    /**
     * The kind starts as RESULT, and setResultDataType also falls back to RESULT when given null.
     */
    public enum ResultDataType {
        TITLE, COMING_DRAW, RECENT_PLAY, RESULT, RESULT_BIGSWEEP
		/* 
		 * TITLE == contain Result title part
		 * RESULT == contain Result for all (1D -> 7D)
		 */    
	};
	/**
	 * TwoD, ThreeD, SixD and SevenD use this as their standing type and fall back to MAIN when it
	 * is unset or set to null.
	 */
	public enum Standing {
        MAIN, STARTER, CONSOLATION, BLISS, SWEET, GLEE, HAPPY, LUCKY, BONUS
    }
	
	private ResultDataType resultDataType = ResultDataType.RESULT;
	/**
	 * Starts empty rather than null, so a title can be concatenated or compared without a check.
	 */
	private String titleName = "";
	private ArrayList<ComingDraw> comingDraws = new ArrayList<ComingDraw>();
	private ArrayList<PlayHistory> recentPlays = new ArrayList<PlayHistory>();
	/**
	 * A fresh Company is created here so getCompany never returns null, even before setCompany is
	 * called.
	 */
	private Company company = new Company();
	/**
	 * There is one list per digit length, each starting empty; its setter puts a new empty list
	 * back when handed null.
	 */
	private ArrayList<OneD> oneDArrayList = new ArrayList<OneD>();
	private ArrayList<TwoD> twoDArrayList = new ArrayList<TwoD>();
	private ArrayList<ThreeD> threeDArrayList = new ArrayList<ThreeD>();
	private ArrayList<FourD> fourDArrayList = new ArrayList<FourD>();
	private ArrayList<FiveD> fiveDArrayList = new ArrayList<FiveD>();
	private ArrayList<SixD> sixDArrayList = new ArrayList<SixD>();
	private ArrayList<SevenD> sevenDArrayList = new ArrayList<SevenD>();
	
	public Result() {
		
	}

	public ResultDataType getResultDataType() {
		return resultDataType;
	}

	/**
	 * A null argument restores RESULT instead of being stored, so getResultDataType is always one
	 * of the enum values.
	 */
	public void setResultDataType(ResultDataType resultDataType) {
		if(resultDataType == null)
			this.resultDataType = ResultDataType.RESULT;
		else
			this.resultDataType = resultDataType;
	}

	public String getTitleName() {
		return titleName;
	}

	public void setTitleName(String titleName) {
		if(titleName == null)
			this.titleName = "";
		else
			this.titleName = titleName;
	}

	public ArrayList<ComingDraw> getComingDraws() {
		return comingDraws;
	}

	/**
	 * The caller's list is stored as given, so later edits the caller makes to it are seen here
	 * too.
	 */
	public void setComingDraws(ArrayList<ComingDraw> comingDraws) {
		if(comingDraws == null)
			this.comingDraws = new ArrayList<ComingDraw>();
		else
			this.comingDraws = comingDraws;
	}

	public ArrayList<PlayHistory> getRecentPlays() {
		return recentPlays;
	}

	public void setRecentPlays(ArrayList<PlayHistory> recentPlays) {
		if(recentPlays == null)
			this.recentPlays = new ArrayList<PlayHistory>();
		else
			this.recentPlays = recentPlays;
	}

	public Company getCompany() {
		return company;
	}

	public void setCompany(Company company) {
		if(company == null)
			this.company = new Company();
		else
			this.company = company;
	}

	/**
	 * This hands out the live list, so adding or removing entries through it changes this Result
	 * directly.
	 */
	public ArrayList<OneD> getOneDArrayList() {
		return oneDArrayList;
	}

	public void setOneDArrayList(ArrayList<OneD> oneDArrayList) {
		if(oneDArrayList == null)
			this.oneDArrayList = new ArrayList<OneD>();
		else
			this.oneDArrayList = oneDArrayList;
	}

	public ArrayList<TwoD> getTwoDArrayList() {
		return twoDArrayList;
	}

	public void setTwoDArrayList(ArrayList<TwoD> twoDArrayList) {
		if(twoDArrayList == null)
			this.twoDArrayList = new ArrayList<TwoD>();
		else
			this.twoDArrayList = twoDArrayList;
	}

	public ArrayList<ThreeD> getThreeDArrayList() {
		return threeDArrayList;
	}

	public void setThreeDArrayList(ArrayList<ThreeD> threeDArrayList) {
		if(threeDArrayList == null)
			this.threeDArrayList = new ArrayList<ThreeD>();
		else
			this.threeDArrayList = threeDArrayList;
	}

	public ArrayList<FourD> getFourDArrayList() {
		return fourDArrayList;
	}

	public void setFourDArrayList(ArrayList<FourD> fourDArrayList) {
		if(fourDArrayList == null)
			this.fourDArrayList = new ArrayList<FourD>();
		else
			this.fourDArrayList = fourDArrayList;
	}

	public ArrayList<FiveD> getFiveDArrayList() {
		return fiveDArrayList;
	}

	public void setFiveDArrayList(ArrayList<FiveD> fiveDArrayList) {
		if(fiveDArrayList == null)
			this.fiveDArrayList = new ArrayList<FiveD>();
		else
			this.fiveDArrayList = fiveDArrayList;
	}

	public ArrayList<SixD> getSixDArrayList() {
		return sixDArrayList;
	}

	public void setSixDArrayList(ArrayList<SixD> sixDArrayList) {
		if(sixDArrayList == null)
			this.sixDArrayList = new ArrayList<SixD>();
		else
			this.sixDArrayList = sixDArrayList;
	}

	public ArrayList<SevenD> getSevenDArrayList() {
		return sevenDArrayList;
	}

	public void setSevenDArrayList(ArrayList<SevenD> sevenDArrayList) {
		if(sevenDArrayList == null)
			this.sevenDArrayList = new ArrayList<SevenD>();
		else
			this.sevenDArrayList = sevenDArrayList;
	}

}
