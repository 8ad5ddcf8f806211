/*
 * Carries one company record with numeric ids, display strings, a priority, two flags and
 * draw-related values. The constructor gives every field a default: 0 for numbers, false for flags
 * and "" for all eleven String fields. Each String setter maps null to "", so String getters never
 * return null. Numeric and boolean setters store their argument unchanged with no range checks.
 */
package com.valrador.model;

public class Company {

    /**
     * Defaults to 0, which can't be told apart from an id that was never set.
     */
    private long id;
    private String code;
    private String name;
    private String nameDisplay;
    private String shortName;
    private String colorCode;
    /**
     * Any int is accepted, including negatives; nothing here sorts or validates by it.
     */
    private int priority;
    /**
     * Both flags start false and change only through their setters.
     */
    private boolean officialResults;
    private boolean winnerGenerated;
    /**
     * Free text with no check against a fixed set of values.
     */
    private String drawType;
    /**
     * prevDraw, nextDraw and drawID all default to 0, so 0 also stands for "not set".
     */
    private long prevDraw;
    private long nextDraw;
    private long drawID;
    /**
     * Held as a String while the draw ids are long, so no date parsing or format check happens in
     * this class.
     */
    private String drawDate;
    private String url;
    private String partnerReferenceId;
    /**
     * Kept as text rather than a number, so leading zeros and non-digit characters survive as
     * given.
     */
    private String runningNumber;
    /**
     * A plain string with no parsing; any format the caller supplies is stored as is.
     */
    private String closeAt;

    /**
     * Every field is assigned here so a fresh instance can be read safely before any setter runs.
     */
    public Company() {
        super();
        id = 0;
        code = "";
        name = "";
        nameDisplay = "";
        shortName = "";
        colorCode = "";
        priority = 0;
        officialResults = false;
        winnerGenerated = false;
        drawType = "";
        prevDraw = 0;
        nextDraw = 0;
        drawID = 0;
        drawDate = "";
        url = "";
        partnerReferenceId = "";
        runningNumber = "";
        closeAt = "";
    }

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getCode() { return code; }

    /**
     * The same null-to-empty rule is repeated in every String setter below.
     */
    public void setCode(String code) {
        if (code == null)
            this.code = "";
        else
            this.code = code;
    }

    public String getName() { return name; }

    public void setName(String name) {
        if (name == null)
            this.name = "";
        else
            this.name = name;
    }

    public String getNameDisplay() { return nameDisplay; }

    public void setNameDisplay(String nameDisplay) {
        if (nameDisplay == null)
            this.nameDisplay = "";
        else
            this.nameDisplay = nameDisplay;
    }

    public String getShortName() { return shortName; }

    public void setShortName(String shortName) {
        if (shortName == null)
            this.shortName = "";
        else
            this.shortName = shortName;
    }

    public String getColorCode() { return colorCode; }

    public void setColorCode(String colorCode) {
        if (colorCode == null)
            this.colorCode = "";
        else
            this.colorCode = colorCode;
    }

    public int getPriority() { return priority; }

    /**
     * Stores the value as given; there are no bounds to keep.
     */
    public void setPriority(int priority) { this.priority = priority; }

    public boolean isOfficialResults() { return officialResults; }

    public void setOfficialResults(boolean officialResults) { this.officialResults = officialResults; }

    public boolean isWinnerGenerated() { return winnerGenerated; }

    public void setWinnerGenerated(boolean winnerGenerated) { this.winnerGenerated = winnerGenerated; }

    public String getDrawType() { return drawType; }

    public void setDrawType(String drawType) {
        if (drawType == null)
            this.drawType = "";
        else
            this.drawType = drawType;
    }

    public long getPrevDraw() { return prevDraw; }

    public void setPrevDraw(long prevDraw) { this.prevDraw = prevDraw; }

    public long getNextDraw() { return nextDraw; }

    public void setNextDraw(long nextDraw) { this.nextDraw = nextDraw; }

    public long getDrawID() { return drawID; }

    /**
     * A long setter with no validation; negatives and 0 are stored unchanged.
     */
    public void setDrawID(long drawID) { this.drawID = drawID; }

    public String getDrawDate() { return drawDate; }

    public void setDrawDate(String drawDate) {
        if (drawDate == null)
            this.drawDate = "";
        else
            this.drawDate = drawDate;
    }

    public String getUrl() { return url; }

    public void setUrl(String url) {
        if (url == null)
            this.url = "";
        else
            this.url = url;
    }

    public String getPartnerReferenceId() { return partnerReferenceId; }

    public void setPartnerReferenceId(String partnerReferenceId) {
        if (partnerReferenceId == null)
            this.partnerReferenceId = "";
        else
            this.partnerReferenceId = partnerReferenceId;
    }

    public String getRunningNumber() { return runningNumber; }

    public void setRunningNumber(String runningNumber) {
        if (runningNumber == null)
            this.runningNumber = "";
        else
            this.runningNumber = runningNumber;
    }

    public String getCloseAt() { return closeAt; }

    /**
     * Null becomes "", matching the constructor default.
     */
    public void setCloseAt(String closeAt) {
        if (closeAt == null)
            this.closeAt = "";
        else
            this.closeAt = closeAt;
    }
}
