/*
 * Holds one account that sits below the current user, as a plain mutable bean filled in field by
 * field through its setters. Each string and list field starts at a non-null default in the
 * constructor, and its setter swaps null for that same default, so readers can use these values
 * without null checks. Money figures are kept twice: as a double and as a separate display string.
 * The two are set independently, with no conversion here. Seven game sizes (1D to 7D) each have
 * four independent flags: allowed, buying, summary and report. Report also has a total flag.
 */
package com.valrador.model;

import com.valrador.ValraDorApplication;

import java.util.ArrayList;

/**
 * Every field is assigned by the constructor, so a freshly built instance is safe to read before
 * any setter runs.
 */
public class Downline {
	
	// Credential
	private long id;
	private String name;
	private String username;
	/**
	 * Only the exact values "Agent", "Member" and "Sub Account" get a label from
	 * getHierarchyDisplay. Any other text, including the default empty string, shows as blank.
	 */
	private String hierarchy;
	/**
	 * Paired with creditLimitStr. Changing one does not update the other, so callers that change
	 * the amount must also supply the matching text.
	 */
	private double creditLimit;
	private String creditLimitStr;
	/**
	 * Paired with creditBalanceStr in the same way as creditLimit: nothing here derives the string
	 * from the number.
	 */
	private double creditBalance;
	private String creditBalanceStr;
	/**
	 * A list, so one downline can carry several names. The setter stores the caller's list object
	 * itself.
	 */
	private ArrayList<String> packageName;
	private String createdAt;
	/**
	 * Raw string entries for 3D and 4D bet ordering. This class stores them as given and does not
	 * parse or validate them.
	 */
	private ArrayList<String> betOrder3DData;
	private ArrayList<String> betOrder4DData;
	private String betType;
	private String betTypeByCompany;
	
	// Buying
	private boolean oneDAllowed;
	private boolean twoDAllowed;
	private boolean threeDAllowed;
	private boolean fourDAllowed;
	private boolean fiveDAllowed;
	private boolean sixDAllowed;
	private boolean sevenDAllowed;
	
	private boolean buyingOptionOneD;
	private boolean buyingOptionTwoD;
	private boolean buyingOptionThreeD;
	private boolean buyingOptionFourD;
	private boolean buyingOptionFiveD;
	private boolean buyingOptionSixD;
	private boolean buyingOptionSevenD;
	
	private boolean summaryOptionOneD;
	private boolean summaryOptionTwoD;
	private boolean summaryOptionThreeD;
	private boolean summaryOptionFourD;
	private boolean summaryOptionFiveD;
	private boolean summaryOptionSixD;
	private boolean summaryOptionSevenD;
    
    private boolean reportOptionOneD;
    private boolean reportOptionTwoD;
    private boolean reportOptionThreeD;
    private boolean reportOptionFourD;
    private boolean reportOptionFiveD;
    private boolean reportOptionSixD;
    private boolean reportOptionSevenD;
    /**
     * An extra flag with no digit size. It is stored next to the seven report flags.
     */
    private boolean reportOptionTotal;

	/**
	 * Starts as "english", the same text as Language.english, so
	 * Language.getCurrentLanguagePosition maps the default to the first list entry.
	 */
	private String selectedLanguage;

	// Advanced
	private double usePayoutLimit;
	private String usePayoutLimitStr;
	private long countryId;
	/**
	 * The four status flags are independent booleans. Nothing here stops, for example, activated
	 * and suspended from both being true.
	 */
	private boolean activated;
	private boolean disabled;
	private boolean freezed;
	private boolean suspended;
	
	/**
	 * Numeric amounts start at 0 and their display strings at "0.00". This is the same text the
	 * string setters fall back to when given null.
	 */
	public Downline() {
		this.id = 0;
		this.name = "";
		this.username = "";
		this.hierarchy = "";
		this.creditLimit = 0;
		this.creditLimitStr = "0.00";
		this.creditBalance = 0;
		this.creditBalanceStr = "0.00";
		this.packageName = new ArrayList<String>();
		this.createdAt = "";
		this.betOrder3DData = new ArrayList<String>();
		this.betOrder4DData = new ArrayList<String>();
		this.betType = "";
		this.betTypeByCompany = "";
		this.oneDAllowed = false;
		this.twoDAllowed = false;
		this.threeDAllowed = false;
		this.fourDAllowed = false;
		this.fiveDAllowed = false;
		this.sixDAllowed = false;
		this.sevenDAllowed = false;
		this.buyingOptionOneD = false;
		this.buyingOptionTwoD = false;
		this.buyingOptionThreeD = false;
		this.buyingOptionFourD = false;
		this.buyingOptionFiveD = false;
		this.buyingOptionSixD = false;
		this.buyingOptionSevenD = false;
		this.summaryOptionOneD = false;
		this.summaryOptionTwoD = false;
		this.summaryOptionThreeD = false;
		this.summaryOptionFourD = false;
		this.summaryOptionFiveD = false;
		this.summaryOptionSixD = false;
		this.summaryOptionSevenD = false;
        this.reportOptionOneD = false;
        this.reportOptionTwoD = false;
        this.reportOptionThreeD = false;
        this.reportOptionFourD = false;
        this.reportOptionFiveD = false;
        this.reportOptionSixD = false;
        this.reportOptionSevenD = false;
        this.reportOptionTotal = false;
		this.selectedLanguage = "english";
		this.usePayoutLimit = 0;
		this.usePayoutLimitStr = "0.00";
		this.countryId = 0;
		this.activated = false;
		this.disabled = false;
		this.freezed = false;
		this.suspended = false;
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
		// Null becomes "", so getName keeps returning a usable string after any call.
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
		// This guard matters beyond getters: getHierarchyDisplay switches on this field, and a
		// switch on a null String throws NullPointerException. Keeping it non-null lets that
		// method fall through to the empty default instead.
		if (hierarchy == null) {
			this.hierarchy = "";
		} else {
			this.hierarchy = hierarchy;
		}
	}

	/**
	 * Picks a translation key by exact, case-sensitive match on hierarchy and asks the application
	 * for its text. For example, "Member" selects the second key, while "member" or "" reach the
	 * default and return "" without calling the application. The application argument is only used
	 * when a case matches.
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
	
	public double getCreditLimit() {
		return creditLimit;
	}
	
	public void setCreditLimit(double creditLimit) {
		this.creditLimit = creditLimit;
	}
	
	public String getCreditLimitStr() {
		return creditLimitStr;
	}
	
	public void setCreditLimitStr(String creditLimitStr) {
		// Null falls back to "0.00", the constructor default, rather than "".
		if (creditLimitStr == null) {
			this.creditLimitStr = "0.00";
		} else {
			this.creditLimitStr = creditLimitStr;
		}
	}
	
	public double getCreditBalance() {
		return creditBalance;
	}
	
	public void setCreditBalance(double creditBalance) {
		this.creditBalance = creditBalance;
	}
	
	public String getCreditBalanceStr() {
		return creditBalanceStr;
	}
	
	public void setCreditBalanceStr(String creditBalanceStr) {
		if (creditBalanceStr == null) {
			this.creditBalanceStr = "0.00";
		} else {
			this.creditBalanceStr = creditBalanceStr;
		}
	}
	
	/**
	 * Returns the stored list itself, so changes made through it by a caller change this object's
	 * contents.
	 */
	public ArrayList<String> getPackageName() {
		return packageName;
	}
	
	public void setPackageName(ArrayList<String> packageName) {
		// Null becomes a new empty list. Any other list is kept by reference, not copied, so later
		// edits by whoever passed it in show up here too.
		if (packageName == null) {
			this.packageName = new ArrayList<String>();
		} else {
			this.packageName = packageName;
		}
	}
	
	public String getCreatedAt() {
		return createdAt;
	}
	
	public void setCreatedAt(String createdAt) {
		if (createdAt == null) {
			this.createdAt = "";
		} else {
			this.createdAt = createdAt;
		}
	}
	
	public ArrayList<String> getBetOrder3DData() {
		return betOrder3DData;
	}

	public void setBetOrder3DData(ArrayList<String> betOrder3DData) {
		// Same null rule as setPackageName: an empty list replaces null, and a given list is kept
		// by reference.
		if (betOrder3DData == null) {
			this.betOrder3DData = new ArrayList<String>();
		} else {
			this.betOrder3DData = betOrder3DData;
		}
	}

	public ArrayList<String> getBetOrder4DData() {
		return betOrder4DData;
	}

	public void setBetOrder4DData(ArrayList<String> betOrder4DData) {
		// Mirrors setBetOrder3DData for the 4D list.
		if (betOrder4DData == null) {
			this.betOrder4DData = new ArrayList<String>();
		} else {
			this.betOrder4DData = betOrder4DData;
		}
	}

	public String getBetType() {
		return betType;
	}
	
	public void setBetType(String betType) {
		// Null becomes "", matching the constructor default, so string comparisons on betType
		// cannot hit null.
		if (betType == null) {
			this.betType = "";
		} else {
			this.betType = betType;
		}
	}
	
	public String getBetTypeByCompany() {
		return betTypeByCompany;
	}
	
	public void setBetTypeByCompany(String betTypeByCompany) {
		if (betTypeByCompany == null) {
			this.betTypeByCompany = "";
		} else {
			this.betTypeByCompany = betTypeByCompany;
		}
	}
	
	public boolean isOneDAllowed() {
		return oneDAllowed;
	}
	
	public void setOneDAllowed(boolean oneDAllowed) {
		this.oneDAllowed = oneDAllowed;
	}
	
	public boolean isTwoDAllowed() {
		return twoDAllowed;
	}
	
	public void setTwoDAllowed(boolean twoDAllowed) {
		this.twoDAllowed = twoDAllowed;
	}
	
	public boolean isThreeDAllowed() {
		return threeDAllowed;
	}
	
	public void setThreeDAllowed(boolean threeDAllowed) {
		this.threeDAllowed = threeDAllowed;
	}
	
	public boolean isFourDAllowed() {
		return fourDAllowed;
	}
	
	public void setFourDAllowed(boolean fourDAllowed) {
		this.fourDAllowed = fourDAllowed;
	}
	
	public boolean isFiveDAllowed() {
		return fiveDAllowed;
	}
	
	public void setFiveDAllowed(boolean fiveDAllowed) {
		this.fiveDAllowed = fiveDAllowed;
	}
	
	public boolean isSixDAllowed() {
		return sixDAllowed;
	}
	
	public void setSixDAllowed(boolean sixDAllowed) {
		this.sixDAllowed = sixDAllowed;
	}
	
	public boolean isSevenDAllowed() {
		return sevenDAllowed;
	}
	
	public void setSevenDAllowed(boolean sevenDAllowed) {
		this.sevenDAllowed = sevenDAllowed;
	}
	
	public boolean isBuyingOptionOneD() {
		return buyingOptionOneD;
	}
	
	public void setBuyingOptionOneD(boolean buyingOptionOneD) {
		this.buyingOptionOneD = buyingOptionOneD;
	}
	
	public boolean isBuyingOptionTwoD() {
		return buyingOptionTwoD;
	}
	
	public void setBuyingOptionTwoD(boolean buyingOptionTwoD) {
		this.buyingOptionTwoD = buyingOptionTwoD;
	}
	
	public boolean isBuyingOptionThreeD() {
		return buyingOptionThreeD;
	}
	
	public void setBuyingOptionThreeD(boolean buyingOptionThreeD) {
		this.buyingOptionThreeD = buyingOptionThreeD;
	}
	
	public boolean isBuyingOptionFourD() {
		return buyingOptionFourD;
	}
	
	public void setBuyingOptionFourD(boolean buyingOptionFourD) {
		this.buyingOptionFourD = buyingOptionFourD;
	}
	
	public boolean isBuyingOptionFiveD() {
		return buyingOptionFiveD;
	}
	
	public void setBuyingOptionFiveD(boolean buyingOptionFiveD) {
		this.buyingOptionFiveD = buyingOptionFiveD;
	}

	public boolean isBuyingOptionSixD() {
		return buyingOptionSixD;
	}

	public void setBuyingOptionSixD(boolean buyingOptionSixD) {
		this.buyingOptionSixD = buyingOptionSixD;
	}
	
	public boolean isBuyingOptionSevenD() {
		return buyingOptionSevenD;
	}
	
	public void setBuyingOptionSevenD(boolean buyingOptionSevenD) {
		this.buyingOptionSevenD = buyingOptionSevenD;
	}
	
	public boolean isSummaryOptionOneD() {
		return summaryOptionOneD;
	}
	
	public void setSummaryOptionOneD(boolean summaryOptionOneD) {
		this.summaryOptionOneD = summaryOptionOneD;
	}
	
	public boolean isSummaryOptionTwoD() {
		return summaryOptionTwoD;
	}
	
	public void setSummaryOptionTwoD(boolean summaryOptionTwoD) {
		this.summaryOptionTwoD = summaryOptionTwoD;
	}
	
	public boolean isSummaryOptionThreeD() {
		return summaryOptionThreeD;
	}
	
	public void setSummaryOptionThreeD(boolean summaryOptionThreeD) {
		this.summaryOptionThreeD = summaryOptionThreeD;
	}
	
	public boolean isSummaryOptionFourD() {
		return summaryOptionFourD;
	}
	
	public void setSummaryOptionFourD(boolean summaryOptionFourD) {
		this.summaryOptionFourD = summaryOptionFourD;
	}
	
	public boolean isSummaryOptionFiveD() {
		return summaryOptionFiveD;
	}
	
	public void setSummaryOptionFiveD(boolean summaryOptionFiveD) {
		this.summaryOptionFiveD = summaryOptionFiveD;
	}
	
	public boolean isSummaryOptionSixD() {
		return summaryOptionSixD;
	}
	
	public void setSummaryOptionSixD(boolean summaryOptionSixD) {
		this.summaryOptionSixD = summaryOptionSixD;
	}
	
	public boolean isSummaryOptionSevenD() {
		return summaryOptionSevenD;
	}
	
	public void setSummaryOptionSevenD(boolean summaryOptionSevenD) {
		this.summaryOptionSevenD = summaryOptionSevenD;
	}
	
	public boolean isReportOptionOneD() {
		return reportOptionOneD;
	}
	
	public void setReportOptionOneD(boolean reportOptionOneD) {
		this.reportOptionOneD = reportOptionOneD;
	}
	
	public boolean isReportOptionTwoD() {
		return reportOptionTwoD;
	}
	
	public void setReportOptionTwoD(boolean reportOptionTwoD) {
		this.reportOptionTwoD = reportOptionTwoD;
	}
	
	public boolean isReportOptionThreeD() {
		return reportOptionThreeD;
	}
	
	public void setReportOptionThreeD(boolean reportOptionThreeD) {
		this.reportOptionThreeD = reportOptionThreeD;
	}
	
	public boolean isReportOptionFourD() {
		return reportOptionFourD;
	}
	
	public void setReportOptionFourD(boolean reportOptionFourD) {
		this.reportOptionFourD = reportOptionFourD;
	}
	
	public boolean isReportOptionFiveD() {
		return reportOptionFiveD;
	}
	
	public void setReportOptionFiveD(boolean reportOptionFiveD) {
		this.reportOptionFiveD = reportOptionFiveD;
	}
	
	public boolean isReportOptionSixD() {
		return reportOptionSixD;
	}
	
	public void setReportOptionSixD(boolean reportOptionSixD) {
		this.reportOptionSixD = reportOptionSixD;
	}
	
	public boolean isReportOptionSevenD() {
		return reportOptionSevenD;
	}
	
	public void setReportOptionSevenD(boolean reportOptionSevenD) {
		this.reportOptionSevenD = reportOptionSevenD;
	}
	
	public boolean isReportOptionTotal() {
		return reportOptionTotal;
	}
	
	public void setReportOptionTotal(boolean reportOptionTotal) {
		this.reportOptionTotal = reportOptionTotal;
	}
	
	public String getSelectedLanguage() {
		return selectedLanguage;
	}
	
	public void setSelectedLanguage(String selectedLanguage) {
		// Null resets to "english", not "". An unset language therefore still names a real entry
		// of Language.getLanguageList.
		if (selectedLanguage == null) {
			this.selectedLanguage = "english";
		} else {
			this.selectedLanguage = selectedLanguage;
		}
	}
	
	public double getUsePayoutLimit() {
		return usePayoutLimit;
	}
	
	public void setUsePayoutLimit(double usePayoutLimit) {
		this.usePayoutLimit = usePayoutLimit;
	}
	
	public String getUsePayoutLimitStr() {
		return usePayoutLimitStr;
	}
	
	public void setUsePayoutLimitStr(String usePayoutLimitStr) {
		// Null falls back to "0.00", like the other amount strings.
		if (usePayoutLimitStr == null) {
			this.usePayoutLimitStr = "0.00";
		} else {
			this.usePayoutLimitStr = usePayoutLimitStr;
		}
	}
	
	public long getCountryId() {
		return countryId;
	}
	
	public void setCountryId(long countryId) {
		this.countryId = countryId;
	}
	
	public boolean isActivated() {
		return activated;
	}
	
	public void setActivated(boolean activated) {
		this.activated = activated;
	}
	
	public boolean isDisabled() {
		return disabled;
	}
	
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}
	
	public boolean isFreezed() {
		return freezed;
	}
	
	public void setFreezed(boolean freezed) {
		this.freezed = freezed;
	}
	
	public boolean isSuspended() {
		return suspended;
	}
	
	public void setSuspended(boolean suspended) {
		this.suspended = suspended;
	}
	
}
