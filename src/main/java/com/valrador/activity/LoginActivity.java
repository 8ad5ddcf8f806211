/*
 * Runs the login screen: it reloads the stored session and goes straight to the main screen when
 * one exists, and otherwise builds a form with a language picker, username, password and a login
 * button. On first use, or when `isGetLanguageData` is false, it asks the server for the
 * language-data version and, if the server's is newer, fetches the full translation set before
 * `applyLanguage` relabels the form. A successful login copies the returned user details into the
 * shared `application` object and opens the main screen. All requests share the inherited
 * `isProcessing` flag and loading dialog, and every callback path clears both. The login button
 * ignores taps while the flag is set, so it stays blocked until the language check finishes.
 */
package com.valrador.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.valrador.R;
import com.valrador.adapter.LoginLanguageListAdapter;
import com.valrador.model.CurlResponse;
import com.valrador.model.Language;
import com.valrador.util.CurlWebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    /**
     * Log tag for every request trace below, taken from the runtime class's simple name.
     */
    private String mClassName = getClass().getSimpleName();

    private LinearLayout languageSection;
    private Spinner languageDropdown;
    private TextView loginLabel;
    private EditText usernameInput;
    private EditText passwordInput;
    private Button loginButton;
    /**
     * Backs the spinner adapter, so a spinner position is also an index into this list; that is
     * how the selection and the login request resolve a `Language`.
     */
    private ArrayList<Language> languageArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the session check below, so that check reads whatever `restoreData` loads
        // rather than blank values.
        application.restoreData();

        // Both parts must hold: a user ID of 42 with an empty session ID still shows the login
        // form. The `return` skips `setContentView`, so none of the view fields are bound on this
        // path.
        if (application.getUserID() != 0 && !application.getSessionID().equals("")) {
            goToMain();
            return;
        }

        setContentView(R.layout.activity_login);
        /* View Init Binding */
        RelativeLayout loginLayout = (RelativeLayout) findViewById(R.id.login_layout);
        languageSection = (LinearLayout) findViewById(R.id.language_section);
        ImageView languageIcon = (ImageView) findViewById(R.id.language_icon);
        languageDropdown = (Spinner) findViewById(R.id.language_dropdown);
        LinearLayout languageButton = (LinearLayout) findViewById(R.id.language_button);
        final TextView language = (TextView) findViewById(R.id.language);
        final ImageView appIcon = (ImageView) findViewById(R.id.app_icon);
        loginLabel = (TextView) findViewById(R.id.login_label);
        ImageView usernameIcon = (ImageView) findViewById(R.id.username_icon);
        usernameInput = (EditText) findViewById(R.id.username_input);
        ImageView passwordIcon = (ImageView) findViewById(R.id.password_icon);
        passwordInput = (EditText) findViewById(R.id.password_input);
        loginButton = (Button) findViewById(R.id.login_button);

        // On API 21 and later the root layout is pushed down by the status bar height; older
        // versions get no top padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            loginLayout.setPadding(0, application.getStatusBarHeight(), 0, 0);
        }

        // Hidden until `applyLanguage` decides whether there is more than one language to choose
        // from.
        languageSection.setVisibility(View.GONE);

        languageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lets the whole row act as the spinner's trigger by opening its dropdown.
                languageDropdown.performClick();
            }
        });

        languageArrayList.addAll(Language.getLanguageList());

        LoginLanguageListAdapter languageAdapter = new  LoginLanguageListAdapter(this, R.layout.language_spinner_item, languageArrayList);
        languageAdapter.setDropDownViewResource(R.layout.language_spinner_dropdown_item);

        languageDropdown.setAdapter(languageAdapter);
        // The same position both selects the spinner item and, on the next line, gives the label
        // text, so the two start in agreement.
        languageDropdown.setSelection(Language.getCurrentLanguagePosition(application.getLanguage()));
        language.setText(languageArrayList.get(Language.getCurrentLanguagePosition(application.getLanguage())).getDisplay());
        languageDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner also reports its initial selection; because that item's name equals
                // the stored language, no restart happens then.
                Language selectedLanguage = languageArrayList.get(i);
                language.setText(selectedLanguage.getDisplay());
                // Only a different language triggers a restart. For example, if the stored name is
                // "en" and the user picks an item named "zh", "zh" is stored and the screen is
                // relaunched.
                if (!selectedLanguage.getName().equals(application.getLanguage())) {
                    application.setLanguage(selectedLanguage.getName());
                    // Finishing and starting a fresh instance reruns `onCreate`, which rebuilds
                    // the spinner and labels with the newly stored language.
                    finish();
                    startActivity(new Intent(LoginActivity.this, LoginActivity.class));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps that arrive while this request or the language check is still running are
                // dropped, not queued.
                if (!isProcessing) {
                    isProcessing = true;
                    displayLoadingDialog();

                    String webserviceName = "memberLogin";
                    Map<String, Object> inputMap = new HashMap<>();
                    inputMap.put("username", usernameInput.getText().toString());
                    inputMap.put("password", passwordInput.getText().toString());
                    // The language sent with the login is the spinner's current item, read through
                    // the shared list position.
                    inputMap.put("selectedLanguage", languageArrayList.get(languageDropdown.getSelectedItemPosition()).getName());

                    callWebservice(application.getWebserviceUrl(), webserviceName, inputMap, new CurlWebService.CurlWebServiceListener() {
                        @Override
                        public void onTaskCompleted(CurlResponse response) {
                            Log.i(mClassName, webserviceName + " (Status) => " + response.getStatus());
                            Log.i(mClassName, webserviceName + " (Code) => " + response.getCode());
                            Log.i(mClassName, webserviceName + " (Message) => " + response.getMessage());

                            try {
                                JSONObject data = new JSONObject(response.getData());
                                JSONObject userDetails = data.getJSONObject("userDetails");
                                application.setTimeOutFlag(Long.valueOf(userDetails.getString("timeOutFlag")));
                                // Expiry is the current time in epoch seconds plus `timeOutFlag`.
                                // With the clock at 1,000,000 and `timeOutFlag` "1800", the result
                                // is 1,001,800. A non-numeric string throws
                                // `NumberFormatException`, which the `JSONException` handler does
                                // not catch.
                                application.setSessionTimeOut((System.currentTimeMillis() / 1000L) + Long.valueOf(userDetails.getString("timeOutFlag")));
                                application.setDecimalPlaces(userDetails.getInt("decimalPlaces"));
                                application.setCreditDecimalPlaces(userDetails.getInt("creditDecimalPlaces"));
                                application.setCreditLimitDecimalPlaces(userDetails.getInt("creditLimitDecimalPlaces"));
                                application.setUserID(userDetails.getLong("userID"));
                                application.setUsername(userDetails.getString("username"));
                                application.setUserEmail(userDetails.getString("userEmail"));
                                application.setUserRoleID(userDetails.getString("userRoleID"));
                                application.setSessionID(userDetails.getString("sessionID"));
                                application.setPagingCount(Integer.valueOf(userDetails.getString("pagingCount")));
                                application.setUserType(userDetails.getString("userType"));
                                application.setMaxPrizeRebate(userDetails.getDouble("maxPrizeRebate"));
                                application.setMaxDownlineRebate(userDetails.getDouble("maxDowlineRebate"));
                                application.setCreditSetting(userDetails.getString("creditSetting"));
                                application.setCreditLimit(userDetails.getDouble("creditLimit"));
                                application.setCreditBalance(userDetails.getDouble("creditBalance"));
                                // Stored as true only when the server sends exactly 1; any other
                                // number gives false.
                                application.setSetPassword(userDetails.getInt("setPassword") == 1);

                                // Reached only when every field above parsed. A `JSONException` on
                                // any of them skips this call, and the user stays on the form with
                                // no dialog, though the values set before the failing one remain
                                // stored.
                                goToMain();
                            }
                            catch (JSONException ex) {
                                ex.printStackTrace();
                            }

                            // Runs after both the successful parse and a `JSONException`, so the
                            // button is usable again either way.
                            isProcessing = false;
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onTaskError(CurlResponse response) {
                            Log.i(mClassName, webserviceName + " (Status) => " + response.getStatus());
                            Log.i(mClassName, webserviceName + " (Code) => " + response.getCode());
                            Log.i(mClassName, webserviceName + " (Message) => " + response.getMessage());

                            isProcessing = false;
                            dismissLoadingDialog();
                            // Shows the server's own message text, with no click action.
                            displayCommonDialog(response.getMessage(), null);
                        }

                        @Override
                        public void onConnectionError(CurlResponse response) {
                            isProcessing = false;
                            dismissLoadingDialog();
                            connectErrorDialog();
                        }

                        @Override
                        public void onLatestVersionAvailable(CurlResponse response) {
                            Log.i(mClassName, webserviceName + " (Status) => " + response.getStatus());
                            Log.i(mClassName, webserviceName + " (Code) => " + response.getCode());
                            Log.i(mClassName, webserviceName + " (Message) => " + response.getMessage());

                            // Starts empty so that a reply without a "link" field falls through to
                            // the plain message dialog below.
                            String link = "";
                            try {
                                JSONObject data = new JSONObject(response.getData());
                                link = data.getString("link");
                            }
                            catch (JSONException ex) {
                                ex.printStackTrace();
                            }

                            isProcessing = false;
                            dismissLoadingDialog();

                            if (link == null || link.equals("")) {
                                displayCommonDialog(response.getMessage(), null);
                            }
                            else {
                                final String downloadLink = link;
                                displayCommonDialog(response.getMessage(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // Hands the link to whatever app handles `ACTION_VIEW`
                                            // for that URI. A failure such as no matching app is
                                            // caught and printed, so the dialog simply closes.
                                            Intent newActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLink));
                                            startActivity(newActivity);
                                        }
                                        catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });

        //get language data
        if (!application.isGetLanguageData()) {
            // Setting the flag here also blocks the login button until the version check and any
            // follow-up fetch are done.
            isProcessing = true;
            displayLoadingDialog();

            String webserviceName = "getLanguageVersion";
            Map<String, Object> inputMap = new HashMap<>();

            callWebservice(application.getWebserviceUrl(), webserviceName, inputMap, new CurlWebService.CurlWebServiceListener() {
                @Override
                public void onTaskCompleted(CurlResponse response) {
                    Log.i(mClassName, webserviceName + " (Status) => " + response.getStatus());
                    Log.i(mClassName, webserviceName + " (Code) => " + response.getCode());
                    Log.i(mClassName, webserviceName + " (Message) => " + response.getMessage());
                    Log.i(mClassName, webserviceName + " (Data) => " + response.getData());

                    // Stays 0 if the reply cannot be parsed. The comparison below then takes the
                    // else branch whenever the stored version is 0 or more, so the form is
                    // labelled from the data already held.
                    long latestLanguageDataVersion = 0;
                    try {
                        JSONObject data = new JSONObject(response.getData());
                        latestLanguageDataVersion = data.getLong("languageVersion");
                    }
                    catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    // For example, server version 5 and stored version 3 start a fetch, while 3
                    // against 3 applies the current data. On the fetch branch the flag and loading
                    // dialog stay up, because `getLatestLanguageTranslations` clears them when it
                    // finishes.
                    if (latestLanguageDataVersion > application.getLanguageDataVersion()) {
                        // Kept false until the translations are actually stored, so an interrupted
                        // fetch is retried on the next start.
                        application.setGetLanguageData(false);
                        getLatestLanguageTranslations(latestLanguageDataVersion);
                    }
                    else {
                        // Marks the data as current, so later launches skip this check and go
                        // straight to `applyLanguage`.
                        application.setGetLanguageData(true);
                        applyLanguage();
                        isProcessing = false;
                        dismissLoadingDialog();
                    }
                }

                @Override
                public void onTaskError(CurlResponse response) {
                    Log.i(mClassName, webserviceName + " (Status) => " + response.getStatus());
                    Log.i(mClassName, webserviceName + " (Code) => " + response.getCode());
                    Log.i(mClassName, webserviceName + " (Message) => " + response.getMessage());

                    isProcessing = false;
                    dismissLoadingDialog();
                    // `isGetLanguageData` is left unchanged, so the version check runs again the
                    // next time this screen is created.
                    displayCommonDialog(response.getMessage(), null);
                }

                @Override
                public void onConnectionError(CurlResponse response) {
                    isProcessing = false;
                    dismissLoadingDialog();
                    connectErrorDialog();
                }

                @Override
                public void onLatestVersionAvailable(CurlResponse response) {
                    Log.i(mClassName, webserviceName + " (Status) => " + response.getStatus());
                    Log.i(mClassName, webserviceName + " (Code) => " + response.getCode());
                    Log.i(mClassName, webserviceName + " (Message) => " + response.getMessage());

                    String link = "";
                    try {
                        JSONObject data = new JSONObject(response.getData());
                        link = data.getString("link");
                    }
                    catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    isProcessing = false;
                    dismissLoadingDialog();

                    if (link == null || link.equals("")) {
                        displayCommonDialog(response.getMessage(), null);
                    }
                    else {
                        final String downloadLink = link;
                        displayCommonDialog(response.getMessage(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    Intent newActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLink));
                                    startActivity(newActivity);
                                }
                                catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                }
            });
        }
        else {
            // Data is already marked current, so the form is labelled at once with no request or
            // loading dialog.
            applyLanguage();
        }

        // Hooks the whole tree from the root layout, so tapping anywhere outside a text field
        // closes the keyboard.
        setupUI(findViewById(R.id.login_layout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Consumes up-navigation without finishing or navigating, so an up press leaves the screen
        // as it is.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows the picker only when the list has two or more entries; with one or none it stays
     * hidden. It then sets the title, both hints and the button text from the application's
     * translations. It is called only after the language data is settled, whether fetched, already
     * current, or the check was skipped.
     */
    public void applyLanguage() {
        if (languageArrayList.size() <= 1) {
            languageSection.setVisibility(View.GONE);
        }
        else {
            languageSection.setVisibility(View.VISIBLE);
        }

        loginLabel.setText(application.getLanguageTranslation("M00103"));
        usernameInput.setHint(application.getLanguageTranslation("M00105"));
        passwordInput.setHint(application.getLanguageTranslation("M00106"));
        loginButton.setText(application.getLanguageTranslation("M00107"));
    }

    /**
     * Fetches the full translation set after the version check has found a newer version.
     * latestLanguageVersion is stored as the current version once its translations are stored.
     */
    public void getLatestLanguageTranslations(final long latestLanguageVersion) {
        String webserviceName = "getLanguageTranslations";
        Map<String, Object> inputMap = new HashMap<>();

        // Sends no input, not even the version. The version to record comes from the caller
        // through `latestLanguageVersion`.
        callWebservice(application.getWebserviceUrl(), webserviceName, inputMap, new CurlWebService.CurlWebServiceListener() {
            @Override
            public void onTaskCompleted(CurlResponse response) {
                Log.i(mClassName, webserviceName + " (Status) => " + response.getStatus());
                Log.i(mClassName, webserviceName + " (Code) => " + response.getCode());
                Log.i(mClassName, webserviceName + " (Message) => " + response.getMessage());
                Log.i(mClassName, webserviceName + " (Data) => " + response.getData());

                try {
                    JSONObject data = new JSONObject(response.getData());
                    application.setLanguageData(data.getJSONObject("languageData"));
                    // The version and flag are recorded only once languageData is stored, so a
                    // reply without it is requested again on the next start.
                    application.setLanguageDataVersion(latestLanguageVersion);
                    application.setGetLanguageData(true);
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                }

                // Runs whether or not parsing succeeded. On failure, `applyLanguage` still
                // relabels the form from whatever translation data was already held.
                isProcessing = false;
                dismissLoadingDialog();

                applyLanguage();
            }

            @Override
            public void onTaskError(CurlResponse response) {
                Log.i(mClassName, webserviceName + " (Status) => " + response.getStatus());
                Log.i(mClassName, webserviceName + " (Code) => " + response.getCode());
                Log.i(mClassName, webserviceName + " (Message) => " + response.getMessage());

                // The flag was set false by the version check, so a failed fetch leads to another
                // check and fetch on the next start.
                isProcessing = false;
                dismissLoadingDialog();
                displayCommonDialog(response.getMessage(), null);
            }

            @Override
            public void onConnectionError(CurlResponse response) {
                isProcessing = false;
                dismissLoadingDialog();
                // Same cleanup as the error path but with the generic connection dialog; the
                // language data flag stays false.
                connectErrorDialog();
            }

            @Override
            public void onLatestVersionAvailable(CurlResponse response) {
                Log.i(mClassName, webserviceName + " (Status) => " + response.getStatus());
                Log.i(mClassName, webserviceName + " (Code) => " + response.getCode());
                Log.i(mClassName, webserviceName + " (Message) => " + response.getMessage());

                String link = "";
                try {
                    JSONObject data = new JSONObject(response.getData());
                    link = data.getString("link");
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                }

                isProcessing = false;
                dismissLoadingDialog();

                // As in the other requests, a missing or empty link gives a message-only dialog;
                // otherwise the dialog's click opens the link.
                if (link == null || link.equals("")) {
                    displayCommonDialog(response.getMessage(), null);
                }
                else {
                    final String downloadLink = link;
                    displayCommonDialog(response.getMessage(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent newActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLink));
                                startActivity(newActivity);
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    public void goToMain() {
        // Also used from `onCreate` before any layout is set, so it must not touch the login
        // views.
        Intent newActivity = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(newActivity);
        // Finishing after starting `MainActivity` takes the login screen off the back stack, so
        // Back from the main screen does not return here.
        finish();
    }

    /**
     * Walks the view tree depth-first. Every view that is not an `EditText`, including each
     * `ViewGroup`, gets a listener that hides the keyboard on touch. Text fields are left unhooked
     * so tapping them still focuses them and raises the keyboard.
     */
    public void setupUI(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    // Clears focus from the touched view, as the keyboard helper does for the view
                    // that held focus.
                    v.clearFocus();

                    // Returning false leaves the touch unconsumed, so buttons and the language row
                    // still receive their normal clicks.
                    return false;
                }
            });
        }

        if (view instanceof ViewGroup) {
            // Recursion reaches nested layouts at any depth, since each child `ViewGroup` repeats
            // this loop over its own children.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    public void hideSoftKeyboard() {
        // The keyboard is tied to the focused view's window. When nothing has focus there is no
        // token to pass, so the method does nothing.
        View view = getCurrentFocus();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        if (view != null) {
            // `HIDE_NOT_ALWAYS` asks the input method to hide the keyboard unless the user
            // explicitly forced it open.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // Dropping focus as well keeps a text field from reopening the keyboard or keeping its
            // cursor after the tap.
            view.clearFocus();
        }
    }
}
