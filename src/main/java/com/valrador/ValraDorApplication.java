/*
 * Holds the logged-in user's session and settings in memory and copies most of them to one private
 * SharedPreferences file. attachBaseContext runs first: it applies the stored language to the base
 * context, installs MultiDex and starts ACRA crash reporting, which posts JSON reports to a URL
 * taken from resources. onCreate then publishes the instance through getInstance, initializes the
 * network and Bluetooth printer helpers, caches the screen metrics and opens the preferences file
 * that the persisting setters write to. restoreData reloads each persisted value through its
 * setter, resetData clears the session values, and getLanguageTranslation looks strings up in
 * downloaded per-language JSON.
 */
package com.valrador;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.valrador.fragment.FragmentCase;
import com.valrador.util.BluetoothPrinterConnection;
import com.valrador.util.General;
import com.valrador.util.NetworkConnection;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.acra.ACRA;
import org.acra.config.CoreConfigurationBuilder;
import org.acra.config.HttpSenderConfigurationBuilder;
import org.acra.data.StringFormat;
import org.acra.sender.HttpSender;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Other code reaches the single per-process instance through getInstance rather than holding a
 * Context.
 */
public class ValraDorApplication extends MultiDexApplication {

    /**
     * Assigned in onCreate only after super.onCreate returns, so getInstance yields null before
     * that point.
     */
    private static ValraDorApplication SINGLETON;

    /**
     * Assigned in onCreate, and every persisting setter dereferences it, so none of those setters
     * may run before onCreate.
     */
    private SharedPreferences sharedPref;

    private String mClassName = getClass().getSimpleName();

    /**
     * Cached once in onCreate; onConfigurationChanged only reapplies the language, so these keep
     * their startup values after a rotation.
     */
    private float screenDensity = 0;
    private int screenWidth = 0;
    private int screenHeight = 0;

    /**
     * Each field with a persisting setter is saved under a preference key of the same name, and
     * restoreData reads it back with the same default as its initializer here, except
     * defaultPlayFragment, which falls back to FragmentCase.FRAGMENT_PLAY there.
     */
    private long userID = 0;
    private String username = "";
    private String sessionID = "";
    private long sessionTimeOut = 0;
    private String language = "english";
    private String userAgent = "";
    private long timeOutFlag = 0;
    private int decimalPlaces = 0;
    private int creditDecimalPlaces = 0;
    private int creditLimitDecimalPlaces = 0;
    private String userEmail = "";
    private String userRoleID = "";
    private int pagingCount = 0;
    private String userType = "";
    /**
     * The money and rebate values are doubles; setMaxPrizeRebate shows how they are kept in a
     * preferences file that has no double type.
     */
    private double maxPrizeRebate = 0.00;
    private double maxDownlineRebate = 0.00;
    private String creditSetting = "postpaid";
    private double creditLimit = 0.00;
    private double creditBalance = 0.00;
    private boolean setPassword = false;
    private boolean autoPrint = false;
    private String defaultBluetoothPrinter = "";
    private int defaultPlayFragment = 2;
    /**
     * Kept only in memory: no preference key exists for it, so it is lost when the process ends
     * and restoreData does not bring it back.
     */
    private ArrayList<String> userBetInput = new ArrayList<>();

    /**
     * This flag is memory-only, while languageDataVersion and languageData are both persisted and
     * restored.
     */
    private boolean getLanguageData = false;
    private long languageDataVersion = 0;
    /**
     * Read by getLanguageTranslation as an object keyed by language name, each holding
     * key/translation pairs.
     */
    private JSONObject languageData = new JSONObject();

    public static ValraDorApplication getInstance(){
        return SINGLETON;
    }

    @Override
    public void onCreate() {
        // Debug current memory
        getCurrentMemory();

        // getCurrentMemory has already run above, before super.onCreate; it can reach the activity
        // service because attachBaseContext has attached the base context by then.
        super.onCreate();
        SINGLETON = this;
        // Both helpers are set up once per process here, with the application context.
        NetworkConnection.initializeInstance(getApplicationContext());
        BluetoothPrinterConnection.initializeInstance(getApplicationContext());

        screenDensity = getApplicationContext().getResources().getDisplayMetrics().density;
        screenWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        screenHeight = getApplicationContext().getResources().getDisplayMetrics().heightPixels;
        // Uses the same preference file name from which attachBaseContext and
        // onConfigurationChanged read the language.
        sharedPref = getSharedPreferences(getResources().getString(R.string.shared_pref_name), Context.MODE_PRIVATE);

        // System.getProperty returns null when the property is unset, and getUserAgent then
        // returns null as well.
        userAgent = System.getProperty("http.agent");

        // Update the security provider through Google Play services
        try {
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException e) {
            // A repairable Play services failure posts a system notification the user can act on,
            // and startup continues.
            GoogleApiAvailability.getInstance().showErrorNotification(this, e.getConnectionStatusCode());
        } catch (GooglePlayServicesNotAvailableException e) {
            // When Play services is absent, the error is only printed and startup carries on with
            // the existing security provider.
            e.printStackTrace();
        }
    }

    /**
     * Logs three figures: system-wide available memory from ActivityManager, the heap in use
     * (total minus free) and the heap ceiling. For example, with total 12,582,912 and free
     * 4,194,304 bytes, the log shows "Allocated memory: 8,388,608 bytes".
     */
    public void getCurrentMemory(){
        final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        Runtime info = Runtime.getRuntime();
        //Here you find how much memory is Allocated to your program
        long totalMemory = info.totalMemory();
        //Here you find how much memory is free
        long freeMemory = info.freeMemory();
        //Here you find the maximum amt of memory your program can work with
        long maxMemory = info.maxMemory();

        // The pattern groups digits in threes, so 1234567 prints as 1,234,567.
        DecimalFormat df = new DecimalFormat("#,###,###");
        Log.i(mClassName, "Available memory: " + df.format(mi.availMem) + " bytes");
        Log.i(mClassName, "Allocated memory: " + df.format(totalMemory - freeMemory) + " bytes");
        Log.i(mClassName, "Max memory: " + df.format(maxMemory) + " bytes");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }

    @Override
    protected void attachBaseContext(Context base) {
        // The sharedPref field is not yet assigned at this point, so the language is read straight
        // from the base context's preferences, with "english" when the key is absent.
        SharedPreferences sPref = base.getSharedPreferences(base.getResources().getString(R.string.shared_pref_name), Context.MODE_PRIVATE);
        String language = sPref.getString("language", "english");
        // super receives the context returned by updateLanguage rather than base, so resources
        // resolved through the application use the stored language.
        super.attachBaseContext(General.updateLanguage(base, language));
        MultiDex.install(this);

        // Configured here rather than in onCreate, so crash reporting is already active while
        // onCreate runs; reports include the BuildConfig fields and are formatted as JSON.
        final CoreConfigurationBuilder builder = new CoreConfigurationBuilder(this);
        builder.setBuildConfigClass(BuildConfig.class)
                .setReportFormat(StringFormat.JSON);

        final HttpSenderConfigurationBuilder httpSenderConfigurationBuilder = builder.getPluginConfigurationBuilder(HttpSenderConfigurationBuilder.class);
        // Reports are POSTed to the crash_report_url string resource, and the HTTP sender plugin
        // is switched on explicitly.
        httpSenderConfigurationBuilder.setUri(getResources().getString(R.string.crash_report_url));
        httpSenderConfigurationBuilder.setHttpMethod(HttpSender.Method.POST);
        httpSenderConfigurationBuilder.setEnabled(true);

        ACRA.init(this, builder);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Locale changed, change language accordingly
        SharedPreferences sPref = getSharedPreferences(getResources().getString(R.string.shared_pref_name), Context.MODE_PRIVATE);
        // Reapplies the stored language after each configuration change, such as a system locale
        // switch; unlike attachBaseContext, the context that updateLanguage returns is not used
        // here.
        String language = sPref.getString("language", "english");
        General.updateLanguage(this, language);
    }

    public float getScreenDensity() {
        return screenDensity;
    }
    public int getScreenWidth() {
        return screenWidth;
    }
    public int getScreenHeight() {
        return screenHeight;
    }
    /**
     * Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0 when no
     * such resource exists, so the result then stays 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public long getUserID() {
        return userID;
    }

    /**
     * Each persisting setter updates the field and then calls apply, which changes the in-memory
     * preferences at once and writes to disk in the background, so a later read through sharedPref
     * sees the new value before the write finishes.
     */
    public void setUserID(long userID) {
        this.userID = userID;

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("userID", userID);
        editor.apply();
    }

    public String getUsername() {
        return username;
    }

    /**
     * null is stored as "", so getUsername never returns null; the sessionID, userEmail,
     * userRoleID and userType setters follow the same rule.
     */
    public void setUsername(String username) {
        SharedPreferences.Editor editor = sharedPref.edit();

        if (username == null) {
            this.username = "";
            editor.putString("username", "");
        } else {
            this.username = username;
            editor.putString("username", username);
        }

        editor.apply();
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        SharedPreferences.Editor editor = sharedPref.edit();

        if (sessionID == null) {
            this.sessionID = "";
            editor.putString("sessionID", "");
        } else {
            this.sessionID = sessionID;
            editor.putString("sessionID", sessionID);
        }

        editor.apply();
    }

    public long getSessionTimeOut() {
        return sessionTimeOut;
    }

    public void setSessionTimeOut(long sessionTimeOut) {
        this.sessionTimeOut = sessionTimeOut;

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("sessionTimeOut", sessionTimeOut);
        editor.apply();
    }

    public String getLanguage() {
        return language;
    }

    /**
     * null is stored as "english". Besides persisting, this reapplies the locale through
     * General.updateLanguage, and getLanguageTranslation uses this field to choose which language
     * object to read.
     */
    public void setLanguage(String language) {
        SharedPreferences.Editor editor = sharedPref.edit();

        if (language == null) {
            this.language = "english";
            editor.putString("language", "english");
        } else {
            this.language = language;
            editor.putString("language", language);
        }

        General.updateLanguage(this, language);
        editor.apply();
    }

    public String getUserAgent() {
        return userAgent;
    }

    public long getTimeOutFlag() {
        return timeOutFlag;
    }

    public void setTimeOutFlag(long timeOutFlag) {
        this.timeOutFlag = timeOutFlag;

        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putLong("timeOutFlag", timeOutFlag);
        editor.apply();
    }

    public int getDecimalPlaces() {
        return decimalPlaces;
    }

    public void setDecimalPlaces(int decimalPlaces) {
        this.decimalPlaces = decimalPlaces;

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("decimalPlaces", decimalPlaces);
        editor.apply();
    }

    public int getCreditDecimalPlaces() {
        return creditDecimalPlaces;
    }

    public void setCreditDecimalPlaces(int creditDecimalPlaces) {
        this.creditDecimalPlaces = creditDecimalPlaces;

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("creditDecimalPlaces", creditDecimalPlaces);
        editor.apply();
    }

    public int getCreditLimitDecimalPlaces() {
        return creditLimitDecimalPlaces;
    }

    public void setCreditLimitDecimalPlaces(int creditLimitDecimalPlaces) {
        this.creditLimitDecimalPlaces = creditLimitDecimalPlaces;

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("creditLimitDecimalPlaces", creditLimitDecimalPlaces);
        editor.apply();
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        SharedPreferences.Editor editor = sharedPref.edit();

        if (userEmail == null) {
            this.userEmail = "";
            editor.putString("userEmail", "");
        } else {
            this.userEmail = userEmail;
            editor.putString("userEmail", userEmail);
        }

        editor.apply();
    }

    public String getUserRoleID() {
        return userRoleID;
    }

    public void setUserRoleID(String userRoleID) {
        SharedPreferences.Editor editor = sharedPref.edit();

        if (userRoleID == null) {
            this.userRoleID = "";
            editor.putString("userRoleID", "");
        } else {
            this.userRoleID = userRoleID;
            editor.putString("userRoleID", userRoleID);
        }

        editor.apply();
    }

    public int getPagingCount() {
        return pagingCount;
    }

    public void setPagingCount(int pagingCount) {
        this.pagingCount = pagingCount;

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("pagingCount", pagingCount);
        editor.apply();
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        SharedPreferences.Editor editor = sharedPref.edit();

        if (userType == null) {
            this.userType = "";
            editor.putString("userType", "");
        } else {
            this.userType = userType;
            editor.putString("userType", userType);
        }

        editor.apply();
    }

    public double getMaxPrizeRebate() {
        return maxPrizeRebate;
    }

    /**
     * SharedPreferences stores no doubles, so the raw 64-bit pattern is saved as a long and
     * restoreData turns it back with Double.longBitsToDouble; 1.5 is stored as 0x3FF8000000000000
     * and read back exactly.
     */
    public void setMaxPrizeRebate(double maxPrizeRebate) {
        this.maxPrizeRebate = maxPrizeRebate;

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("maxPrizeRebate", Double.doubleToRawLongBits(maxPrizeRebate));
        editor.apply();
    }

    public double getMaxDownlineRebate() {
        return maxDownlineRebate;
    }

    public void setMaxDownlineRebate(double maxDownlineRebate) {
        this.maxDownlineRebate = maxDownlineRebate;

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("maxDownlineRebate", Double.doubleToRawLongBits(maxDownlineRebate));
        editor.apply();
    }

    public String getCreditSetting() {
        return creditSetting;
    }

    /**
     * Unlike the string setters above, this one does not replace null before storing it.
     */
    public void setCreditSetting(String creditSetting) {
        this.creditSetting = creditSetting;

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("creditSetting", creditSetting);
        editor.apply();
    }

    public double getCreditLimit() {
        return creditLimit;
    }

    public void setCreditLimit(double creditLimit) {
        this.creditLimit = creditLimit;
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("creditLimit", Double.doubleToRawLongBits(creditLimit));
        editor.apply();
    }

    public double getCreditBalance() {
        return creditBalance;
    }

    public void setCreditBalance(double creditBalance) {
        this.creditBalance = creditBalance;

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("creditBalance", Double.doubleToRawLongBits(creditBalance));
        editor.apply();
    }

    public boolean isSetPassword() {
        return setPassword;
    }

    public void setSetPassword(boolean setPassword) {
        this.setPassword = setPassword;

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("setPassword", setPassword);
        editor.apply();
    }

    public boolean isAutoPrint() {
        return autoPrint;
    }

    public void setAutoPrint(boolean autoPrint) {
        this.autoPrint = autoPrint;

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("autoPrint", autoPrint);
        editor.apply();
    }

    public String getDefaultBluetoothPrinter() {
        return defaultBluetoothPrinter;
    }

    /**
     * Like setCreditSetting, the value is stored as given, with no null replacement.
     */
    public void setDefaultBluetoothPrinter(String defaultBluetoothPrinter) {
        this.defaultBluetoothPrinter = defaultBluetoothPrinter;

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("defaultBluetoothPrinter", defaultBluetoothPrinter);
        editor.apply();
    }

    public int getDefaultPlayFragment() {
        return defaultPlayFragment;
    }

    public void setDefaultPlayFragment(int defaultPlayFragment) {
        this.defaultPlayFragment = defaultPlayFragment;

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("defaultPlayFragment", defaultPlayFragment);
        editor.apply();
    }

    /**
     * Returns the list itself, so callers that add to it change the shared state directly;
     * setUserBetInput swaps the reference without copying.
     */
    public ArrayList<String> getUserBetInput() {
        return userBetInput;
    }

    public void setUserBetInput(ArrayList<String> userBetInput) {
        this.userBetInput = userBetInput;
    }

    public boolean isGetLanguageData() {
        return getLanguageData;
    }

    /**
     * Memory only: no preference is written for this flag.
     */
    public void setGetLanguageData(boolean getLanguageData) {
        this.getLanguageData = getLanguageData;
    }

    public long getLanguageDataVersion() {
        return languageDataVersion;
    }

    public void setLanguageDataVersion(long languageDataVersion) {
        this.languageDataVersion = languageDataVersion;

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("languageDataVersion", languageDataVersion);
        editor.apply();
    }

    /**
     * Returns the stored object itself, so changes made by a caller are seen by
     * getLanguageTranslation.
     */
    public JSONObject getLanguageData(){
        return languageData;
    }

    /**
     * The object is saved as its toString text in a string preference, and restoreData parses it
     * back through the String overload.
     */
    public void setLanguageData(JSONObject languageData){
        this.languageData = languageData;

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("languageData", languageData.toString());
        editor.apply();
    }

    /**
     * This overload only parses and writes nothing to preferences. If the text does not parse, the
     * exception is printed and the previous object stays in place.
     */
    public void setLanguageData(String languageData){
        try {
            this.languageData = new JSONObject(languageData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks in the object stored under the current language name. It returns "" when the key is
     * absent, and also when no object exists for that language, because getJSONObject then throws
     * a JSONException that is caught. Example: with language "english" and data
     * {"english":{"ok":"OK"}}, key "ok" gives "OK" and key "no" gives "".
     */
    public String getLanguageTranslation(String key) {
        String translation = "";

        try {
            if (languageData.getJSONObject(language).has(key)) {
                translation = languageData.getJSONObject(language).getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return translation;
    }

    /**
     * Read from a string resource, so it is fixed at build time and separate from
     * getWebserviceUrl.
     */
    public String getServerUrl() {
        return getResources().getString(R.string.server_url);
    }

    /**
     * Falls back to the build constant when the system property is unset.
     */
    public String getWebserviceUrl() {
        // The system property points the app at another server, such as the backend stand-in on this machine.
        return System.getProperty("valrador.webservice_url", BuildConfig.webservice_url);
    }

    /**
     * Reads each key with its default and passes the value through the matching setter, so the
     * value is written back to preferences and setLanguage reapplies the locale. It must run after
     * onCreate, because those setters use sharedPref.
     */
    public void restoreData() {
        setUserID(sharedPref.getLong("userID", 0));
        setUsername(sharedPref.getString("username", ""));
        setSessionID(sharedPref.getString("sessionID", ""));
        setSessionTimeOut(sharedPref.getLong("sessionTimeOut", 0));
        setLanguage(sharedPref.getString("language", "english"));
        setTimeOutFlag(sharedPref.getLong("timeOutFlag", 0));
        setDecimalPlaces(sharedPref.getInt("decimalPlaces", 0));
        setCreditDecimalPlaces(sharedPref.getInt("creditDecimalPlaces", 0));
        setCreditLimitDecimalPlaces(sharedPref.getInt("creditLimitDecimalPlaces", 0));
        setUserEmail(sharedPref.getString("userEmail", ""));
        setUserRoleID(sharedPref.getString("userRoleID", ""));
        setPagingCount(sharedPref.getInt("pagingCount", 0));
        setUserType(sharedPref.getString("userType", ""));
        // For the double fields, contains is checked first, and a missing key yields 0.
        setMaxPrizeRebate(sharedPref.contains("maxPrizeRebate") ? Double.longBitsToDouble(sharedPref.getLong("maxPrizeRebate", 0)) : 0);
        setMaxDownlineRebate(sharedPref.contains("maxDownlineRebate") ? Double.longBitsToDouble(sharedPref.getLong("maxDownlineRebate", 0)) : 0);
        setCreditSetting(sharedPref.getString("creditSetting", "postpaid"));
        setCreditLimit(sharedPref.contains("creditLimit") ? Double.longBitsToDouble(sharedPref.getLong("creditLimit", 0)) : 0);
        setCreditBalance(sharedPref.contains("creditBalance") ? Double.longBitsToDouble(sharedPref.getLong("creditBalance", 0)) : 0);
        setSetPassword(sharedPref.getBoolean("setPassword", false));
        setAutoPrint(sharedPref.getBoolean("autoPrint", false));
        setDefaultBluetoothPrinter(sharedPref.getString("defaultBluetoothPrinter", ""));
        // Falls back to FragmentCase.FRAGMENT_PLAY rather than the field's initial value.
        setDefaultPlayFragment(sharedPref.getInt("defaultPlayFragment", FragmentCase.FRAGMENT_PLAY));
        setLanguageDataVersion(sharedPref.getLong("languageDataVersion", 0));
        // Uses the String overload, so the saved JSON is parsed without being written back.
        setLanguageData(sharedPref.getString("languageData", ""));
    }

    /**
     * Returns the session values to the defaults restoreData uses and persists them, and gives
     * userBetInput a new empty list. The language, languageData, its version and the
     * getLanguageData flag are left untouched, so the chosen language and downloaded translations
     * remain in place.
     */
    public void resetData() {
        setUserID(0);
        setUsername("");
        setSessionID("");
        setSessionTimeOut(0);
        setTimeOutFlag(0);
        setDecimalPlaces(0);
        setCreditDecimalPlaces(0);
        setCreditLimitDecimalPlaces(0);
        setUserEmail("");
        setUserRoleID("");
        setPagingCount(0);
        setUserType("");
        setMaxPrizeRebate(0);
        setMaxDownlineRebate(0);
        setCreditSetting("postpaid");
        setCreditLimit(0);
        setCreditBalance(0);
        setSetPassword(false);
        setAutoPrint(false);
        setDefaultBluetoothPrinter("");
        setDefaultPlayFragment(FragmentCase.FRAGMENT_PLAY);
        setUserBetInput(new ArrayList<String>());
    }

}
