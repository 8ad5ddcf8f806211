/*
 * Loads one downline account, lets the user edit it, and sends the changes or a password reset
 * back through the web service. onCreate inflates the form into the container, wires the submit
 * and reset buttons, and then requests memberEditDownlineData with the downlineID intent extra.
 * That response fills gameNameData, disabledGames and downlineData, and builds switch rows in one
 * of two ways: a game-allowed list, or report, buying and summary lists for a "Sub Account".
 * Submit reads those rows back by child position and posts memberEditDownline, so the load must
 * finish first. Every request sets the inherited isProcessing flag and loading dialog, and each
 * callback clears both.
 */
package com.valrador.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.valrador.R;
import com.valrador.helper.CustomDialogListener;
import com.valrador.model.CurlResponse;
import com.valrador.model.Downline;
import com.valrador.util.CurlWebService;
import com.valrador.util.General;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditDownlineActivity extends BaseActivity {

    /**
     * Log tag for every Log.i call in this class. getSimpleName is evaluated on the runtime class,
     * so a subclass would log under its own name.
     */
    private String mClassName = getClass().getSimpleName();

    private EditText phoneUsername;
    private EditText name;
    /**
     * Wraps the password and confirm fields. The loader shows it only when the username is not all
     * digits. Submit compares the two fields only while it is visible.
     */
    private LinearLayout passwordSection;
    private EditText password;
    private EditText confirmPassword;
    /**
     * Displays the downline's role. It is disabled at 197, and submit reads its selected item only
     * to pick which fields are required; the role that is sent comes from downlineData.
     */
    private Spinner accountType;
    /**
     * Hidden for a "prepaid" credit setting and for sub accounts; otherwise it holds the editable
     * credit limit field.
     */
    private LinearLayout creditLimitSection;
    private EditText creditLimit;
    private EditText creditBalance;
    private EditText createdAt;

    private LinearLayout accountTypeBox;
    private ArrayAdapter<String> accountTypeAdapter;

    /**
     * Account status switches. The loader checks them from downlineData, and submit sends each one
     * as 1 or 0.
     */
    private SwitchCompat disabled;
    private SwitchCompat suspended;
    private SwitchCompat freezed;

    /**
     * Each option group is a section wrapper plus an inner container. The loader fills the
     * container with one inflated row per game, and submit walks those same children by index.
     */
    private LinearLayout gameSettingsSection;
    private LinearLayout gameSettings;
    private LinearLayout reportOptionsSection;
    private LinearLayout reportOptions;
    private LinearLayout buyingOptionsSection;
    private LinearLayout buyingOptions;
    private LinearLayout summaryOptionsSection;
    private LinearLayout summaryOptions;

    /**
     * Shown only for all-digit usernames, which is the opposite of passwordSection, so the form
     * offers either a password edit or a reset, never both.
     */
    private Button resetPasswordButton;

    /**
     * Game codes from gameData.gameName, in response order, with JSON nulls skipped. This order
     * sets the child order of every option container, and submit depends on it.
     */
    private ArrayList<String> gameNameData = new ArrayList<>();
    /**
     * Holds gameData.disabled as booleans, where 1 becomes true and anything else becomes false.
     * It is cleared and refilled on each load.
     */
    private ArrayList<Boolean> gameSettingsData = new ArrayList<>();
    /**
     * Game codes listed under the top-level disabledGame array. In sub-account lists a row for one
     * of these games is inflated but set to GONE.
     */
    private ArrayList<String> disabledGames = new ArrayList<>();
    /**
     * Starts as an empty Downline, and each successful load replaces it. Submit takes id, username
     * and hierarchy from it, so it must be loaded before a submit can build its payload.
     */
    private Downline downlineData = new Downline();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // activity_standard is a shared layout with a toolbar, a tab bar and a container. The tabs
        // are hidden because this screen shows a single form.
        setContentView(R.layout.activity_standard);

        AppBarLayout appBarLayout = findViewById(R.id.toolbar_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TabLayout tabLayout = findViewById(R.id.tab_layout);

        setSupportActionBar(toolbar);

        tabLayout.setVisibility(View.GONE);

        // Display language content and update UI
        getSupportActionBar().setTitle(application.getLanguageTranslation("M00276"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

        // Clear the translucent status bar flag on API 21 and above
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        FrameLayout container = findViewById(R.id.container);
        // The form view is inflated without a parent and only later added to the container at 722.
        // This runs after every listener is wired, so the view is complete when it is attached.
        View editDownlineView = LayoutInflater.from(this).inflate(R.layout.layout_edit_downline, null);

        LinearLayout basicInformationSection = editDownlineView.findViewById(R.id.basic_information_section);
        TextView basicInformationLabel = editDownlineView.findViewById(R.id.basic_information_label);
        TextView phoneUsernameLabel = editDownlineView.findViewById(R.id.phone_username_label);
        phoneUsername = editDownlineView.findViewById(R.id.phone_username);
        TextView nameLabel = editDownlineView.findViewById(R.id.name_label);
        name = editDownlineView.findViewById(R.id.name);
        passwordSection = editDownlineView.findViewById(R.id.password_section);
        TextView passwordLabel = editDownlineView.findViewById(R.id.password_label);
        password = editDownlineView.findViewById(R.id.password);
        TextView confirmPasswordLabel = editDownlineView.findViewById(R.id.confirm_password_label);
        confirmPassword = editDownlineView.findViewById(R.id.confirm_password);
        accountTypeBox = editDownlineView.findViewById(R.id.account_type_box);
        TextView accountTypeLabel = editDownlineView.findViewById(R.id.account_type_label);
        accountType = editDownlineView.findViewById(R.id.account_type);
        creditLimitSection = editDownlineView.findViewById(R.id.credit_limit_section);
        TextView creditLimitLabel = editDownlineView.findViewById(R.id.credit_limit_label);
        creditLimit = editDownlineView.findViewById(R.id.credit_limit);
        TextView creditBalanceLabel = editDownlineView.findViewById(R.id.credit_balance_label);
        creditBalance = editDownlineView.findViewById(R.id.credit_balance);
        TextView createdAtLabel = editDownlineView.findViewById(R.id.created_at_label);
        createdAt = editDownlineView.findViewById(R.id.created_at);

        TextView disabledLabel = editDownlineView.findViewById(R.id.disabled_label);
        disabled = editDownlineView.findViewById(R.id.disabled);
        TextView suspendedLabel = editDownlineView.findViewById(R.id.suspended_label);
        suspended = editDownlineView.findViewById(R.id.suspended);
        TextView freezedLabel = editDownlineView.findViewById(R.id.freezed_label);
        freezed = editDownlineView.findViewById(R.id.freezed);

        gameSettingsSection = editDownlineView.findViewById(R.id.game_settings_section);
        TextView gameSettingsLabel = editDownlineView.findViewById(R.id.game_settings_label);
        gameSettings = editDownlineView.findViewById(R.id.game_settings);

        reportOptionsSection = editDownlineView.findViewById(R.id.report_options_section);
        TextView reportOptionsLabel = editDownlineView.findViewById(R.id.report_options_label);
        reportOptions = editDownlineView.findViewById(R.id.report_options);
        buyingOptionsSection = editDownlineView.findViewById(R.id.buying_options_section);
        TextView buyingOptionsLabel = editDownlineView.findViewById(R.id.buying_options_label);
        buyingOptions = editDownlineView.findViewById(R.id.buying_options);
        summaryOptionsSection = editDownlineView.findViewById(R.id.summary_options_section);
        TextView summaryOptionsLabel = editDownlineView.findViewById(R.id.summary_options_label);
        summaryOptions = editDownlineView.findViewById(R.id.summary_options);

        Button submitButton = editDownlineView.findViewById(R.id.submit_button);
        resetPasswordButton = editDownlineView.findViewById(R.id.reset_password_button);

        // Labels come from the application's translation table by key. A "*" is appended to name
        // and credit limit, the two fields that validateEditText can require.
        basicInformationLabel.setText(application.getLanguageTranslation("M00199"));
        phoneUsernameLabel.setText(application.getLanguageTranslation("M00201"));
        nameLabel.setText(application.getLanguageTranslation("M00200") + "*");
        passwordLabel.setText(application.getLanguageTranslation("M00106"));
        confirmPasswordLabel.setText(application.getLanguageTranslation("M00431"));
        accountTypeLabel.setText(application.getLanguageTranslation("M00202"));
        creditLimitLabel.setText(application.getLanguageTranslation("M00203") + "*");
        creditBalanceLabel.setText(application.getLanguageTranslation("M00204"));
        createdAtLabel.setText(application.getLanguageTranslation("M00234"));
        disabledLabel.setText(application.getLanguageTranslation("M00174"));
        suspendedLabel.setText(application.getLanguageTranslation("M00175"));
        freezedLabel.setText(application.getLanguageTranslation("M00176"));
        gameSettingsLabel.setText(application.getLanguageTranslation("M00434"));
        reportOptionsLabel.setText(application.getLanguageTranslation("M00432"));
        buyingOptionsLabel.setText(application.getLanguageTranslation("M00435"));
        summaryOptionsLabel.setText(application.getLanguageTranslation("M00436"));
        submitButton.setText(application.getLanguageTranslation("M00209"));
        resetPasswordButton.setText(application.getLanguageTranslation("M00354"));

        // Sets the first visibility from the credit setting alone. The loader sets it again once
        // the hierarchy is known, because sub accounts always hide it.
        if (application.getCreditSetting().equals("prepaid")) {

            creditLimitSection.setVisibility(View.GONE);
        } else {

            creditLimitSection.setVisibility(View.VISIBLE);
        }

        // Four translated role names, in a fixed order. The loader picks the entry whose text
        // equals downlineData.getHierarchyDisplay(application). If none matches, the spinner keeps
        // its default first item.
        List<String> accountTypeArrayList = new ArrayList<>();
        accountTypeArrayList.add(application.getLanguageTranslation("M00104"));
        accountTypeArrayList.add(application.getLanguageTranslation("M00421"));
        accountTypeArrayList.add(application.getLanguageTranslation("M00422"));
        accountTypeArrayList.add(application.getLanguageTranslation("M00423"));
        accountTypeAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, accountTypeArrayList);
        accountTypeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        accountType.setAdapter(accountTypeAdapter);
        // Disabled so the role cannot be changed here. Submit sends downlineData.getHierarchy() as
        // "role" whatever the spinner shows.
        accountType.setEnabled(false);

        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Hides the keyboard before validation so the alert dialogs are not covered.
                hideSoftKeyboard();

                // While a load, save or reset is in flight, taps are ignored. The flag is cleared
                // only in a response callback.
                if (!isProcessing) {

                    // Despite its name, true means every required field is filled.
                    // validateEditText returns false if any field is empty and also highlights
                    // that field.
                    boolean validateError = true;
                    // Decides which fields are required. If the selected role equals translation
                    // M00423, or credit is "prepaid", only name is required. Otherwise name and
                    // creditLimit are both required. Example: postpaid with creditLimit ""
                    // highlights credit limit and fails.
                    if (accountType.getSelectedItem().equals(application.getLanguageTranslation("M00423"))) {
                        validateError = validateEditText(new EditText[]{name});
                    } else {
                        if (application.getCreditSetting().equals("prepaid")) {
                            validateError = validateEditText(new EditText[]{name});
                        } else {
                            validateError = validateEditText(new EditText[]{name, creditLimit});
                        }
                    }

                    boolean validatePassword = true;
                    // The password check applies only while the section is visible. Both
                    // backgrounds are reset first so an earlier highlight clears once the two
                    // fields match. Two empty fields count as a match.
                    if (passwordSection.getVisibility() == View.VISIBLE) {

                        password.setBackgroundResource(R.drawable.text_box);
                        confirmPassword.setBackgroundResource(R.drawable.text_box);

                        if (!password.getText().toString().equals(confirmPassword.getText().toString())) {

                            validatePassword = false;
                        }
                    }

                    // Sends only when both checks pass. Otherwise the else branch at 538 shows one
                    // alert, and an empty required field takes priority over a password mismatch.
                    if (validateError && validatePassword) {

                        isProcessing = true;
                        displayLoadingDialog();

                        // The payload mixes stored load data (id, username, role) with form input
                        // (name, password, switches). Both the id and the client id come from
                        // stored data rather than from fields.
                        Map<String, Object> inputMap = new HashMap<String, Object>();
                        inputMap.put("id", downlineData.getId());
                        inputMap.put("clientId", application.getUserID());
                        inputMap.put("name", name.getText().toString());
                        inputMap.put("username", downlineData.getUsername());
                        inputMap.put("email", "");
                        inputMap.put("role", downlineData.getHierarchy());
                        // Sent as typed, including an empty string and including when
                        // passwordSection is hidden.
                        inputMap.put("password", password.getText().toString());

                        // creditLimit is added only for "postpaid". A "prepaid" setting, or any
                        // other value, leaves the key out.
                        if (application.getCreditSetting().equals("postpaid")) {

                            inputMap.put("creditLimit", creditLimit.getText().toString());
                        }

                        // Uses the same exact "Sub Account" string test the loader used to build
                        // rows. As a result, the containers read here are the ones that load
                        // filled, and the others were emptied.
                        if (downlineData.getHierarchy().equals("Sub Account")) {

                            // Example: with gameNameData [1D, 2D, 3D], children 0 to 2 are sent as
                            // reportOption1D to 3D, and child 3, tagged Total, is sent as
                            // reportOptionTotal. If the sections were hidden at load, only the
                            // Total row exists.
                            for (int i = 0; i < reportOptions.getChildCount(); i++) {

                                View reportOptionsView = reportOptions.getChildAt(i);
                                // Every row is the same item layout, so the switch is always found
                                // by R.id.game_settings inside that row.
                                SwitchCompat reportOptionsSwitch = reportOptionsView.findViewById(R.id.game_settings);

                                if ("Total".equals(reportOptionsView.getTag())) {
                                    inputMap.put("reportOptionTotal", reportOptionsSwitch.isChecked() ? 1 : 0);
                                    continue;
                                }

                                // Keys are picked by child position, not by game name. The rows
                                // must sit in the order the loader adds them: gameNameData order,
                                // then the Total row last, which is recognised by its tag above.
                                // A game row past the listed cases is not sent.
                                switch (i) {
                                    case 0:
                                        inputMap.put("reportOption1D", reportOptionsSwitch.isChecked() ? 1 : 0);
                                        break;
                                    case 1:
                                        inputMap.put("reportOption2D", reportOptionsSwitch.isChecked() ? 1 : 0);
                                        break;
                                    case 2:
                                        inputMap.put("reportOption3D", reportOptionsSwitch.isChecked() ? 1 : 0);
                                        break;
                                    case 3:
                                        inputMap.put("reportOption4D", reportOptionsSwitch.isChecked() ? 1 : 0);
                                        break;
                                    case 4:
                                        inputMap.put("reportOption5D", reportOptionsSwitch.isChecked() ? 1 : 0);
                                        break;
                                    case 5:
                                        inputMap.put("reportOption6D", reportOptionsSwitch.isChecked() ? 1 : 0);
                                        break;
                                    case 6:
                                        inputMap.put("reportOption7D", reportOptionsSwitch.isChecked() ? 1 : 0);
                                        break;
                                }
                            }

                            // The buying list has no Total row, so child i maps straight to
                            // buyingOption(i+1)D. Rows for disabled games are GONE but still
                            // children, so their switch values are sent too.
                            for (int i = 0; i < buyingOptions.getChildCount(); i++) {

                                View buyingOptionsView = buyingOptions.getChildAt(i);
                                SwitchCompat buyingOptionsSwitch = buyingOptionsView.findViewById(R.id.game_settings);

                                switch (i) {
                                    case 0:
                                        inputMap.put("buyingOption1D", buyingOptionsSwitch.isChecked() ? 1 : 0);
                                        break;
                                    case 1:
                                        inputMap.put("buyingOption2D", buyingOptionsSwitch.isChecked() ? 1 : 0);
                                        break;
                                    case 2:
                                        inputMap.put("buyingOption3D", buyingOptionsSwitch.isChecked() ? 1 : 0);
                                        break;
                                    case 3:
                                        inputMap.put("buyingOption4D", buyingOptionsSwitch.isChecked() ? 1 : 0);
                                        break;
                                    case 4:
                                        inputMap.put("buyingOption5D", buyingOptionsSwitch.isChecked() ? 1 : 0);
                                        break;
                                    case 5:
                                        inputMap.put("buyingOption6D", buyingOptionsSwitch.isChecked() ? 1 : 0);
                                        break;
                                    case 6:
                                        inputMap.put("buyingOption7D", buyingOptionsSwitch.isChecked() ? 1 : 0);
                                        break;
                                }
                            }

                            // Same position mapping as buying options. When the loader hid these
                            // sections the container is empty, and no summaryOption keys are sent.
                            for (int i = 0; i < summaryOptions.getChildCount(); i++) {

                                View summaryOptionsView = summaryOptions.getChildAt(i);
                                SwitchCompat summaryOptionsSwitch = summaryOptionsView.findViewById(R.id.game_settings);

                                switch (i) {
                                    case 0:
                                        inputMap.put("summaryOption1D", summaryOptionsSwitch.isChecked() ? 1 : 0);
                                        break;
                                    case 1:
                                        inputMap.put("summaryOption2D", summaryOptionsSwitch.isChecked() ? 1 : 0);
                                        break;
                                    case 2:
                                        inputMap.put("summaryOption3D", summaryOptionsSwitch.isChecked() ? 1 : 0);
                                        break;
                                    case 3:
                                        inputMap.put("summaryOption4D", summaryOptionsSwitch.isChecked() ? 1 : 0);
                                        break;
                                    case 4:
                                        inputMap.put("summaryOption5D", summaryOptionsSwitch.isChecked() ? 1 : 0);
                                        break;
                                    case 5:
                                        inputMap.put("summaryOption6D", summaryOptionsSwitch.isChecked() ? 1 : 0);
                                        break;
                                    case 6:
                                        inputMap.put("summaryOption7D", summaryOptionsSwitch.isChecked() ? 1 : 0);
                                        break;
                                }
                            }
                        } else {

                            // For other roles each game row at position i is sent as
                            // (i+1)DAllowed. The order follows gameNameData, as the loader comment
                            // notes. Children past index 6 match no case and are not sent.
                            for (int i = 0; i < gameSettings.getChildCount(); i++) {

                                View gameSettingsView = gameSettings.getChildAt(i);
                                SwitchCompat gameSettingsSwitch = gameSettingsView.findViewById(R.id.game_settings);

                                switch (i) {
                                    case 0:
                                        inputMap.put("1DAllowed", gameSettingsSwitch.isChecked() ? 1 : 0);
                                        break;
                                    case 1:
                                        inputMap.put("2DAllowed", gameSettingsSwitch.isChecked() ? 1 : 0);
                                        break;
                                    case 2:
                                        inputMap.put("3DAllowed", gameSettingsSwitch.isChecked() ? 1 : 0);
                                        break;
                                    case 3:
                                        inputMap.put("4DAllowed", gameSettingsSwitch.isChecked() ? 1 : 0);
                                        break;
                                    case 4:
                                        inputMap.put("5DAllowed", gameSettingsSwitch.isChecked() ? 1 : 0);
                                        break;
                                    case 5:
                                        inputMap.put("6DAllowed", gameSettingsSwitch.isChecked() ? 1 : 0);
                                        break;
                                    case 6:
                                        inputMap.put("7DAllowed", gameSettingsSwitch.isChecked() ? 1 : 0);
                                        break;
                                }
                            }
                        }

                        // A constant 0 is sent for activated on every save. The activated value
                        // loaded into downlineData is not used here.
                        inputMap.put("activated", 0);

                        inputMap.put("disabled", disabled.isChecked() ? 1 : 0);
                        inputMap.put("suspended", suspended.isChecked() ? 1 : 0);
                        inputMap.put("freezed", freezed.isChecked() ? 1 : 0);

                        // memberEditDownline has four outcomes. Three of them parse the response
                        // data and refresh the application's credit figures, and all four clear
                        // isProcessing and the loading dialog before showing a dialog.
                        callWebservice(application.getWebserviceUrl(), "memberEditDownline", inputMap, new CurlWebService.CurlWebServiceListener() {

                            @Override
                            public void onTaskCompleted(CurlResponse curlResponse) {

                                Log.i(mClassName, "memberEditDownline (Status) => " + curlResponse.getStatus());
                                Log.i(mClassName, "memberEditDownline (Code) => " + curlResponse.getCode());
                                Log.i(mClassName, "memberEditDownline (Message) => " + curlResponse.getMessage());
                                // Only the success and load callbacks log the raw data. The error
                                // and version callbacks log status, code and message only.
                                Log.i(mClassName, "memberEditDownline (Data) => " + curlResponse.getData());

                                // A JSONException is only printed, so a reply without valid JSON
                                // data still reaches the result and dialog steps below. Each
                                // credit key is copied only if present.
                                try {

                                    JSONObject data = new JSONObject(curlResponse.getData());

                                    if (data.has("creditLimit")) {

                                        application.setCreditLimit(data.getDouble("creditLimit"));
                                    }

                                    if (data.has("creditBalance")) {

                                        application.setCreditBalance(data.getDouble("creditBalance"));
                                    }
                                } catch (JSONException e) {

                                    e.printStackTrace();
                                }

                                // RESULT_OK is set before the dialog, so the caller sees success
                                // whenever the activity finishes. The error paths never set a
                                // result.
                                Intent returnIntent = new Intent();
                                setResult(Activity.RESULT_OK, returnIntent);

                                isProcessing = false;
                                dismissLoadingDialog();

                                // The screen closes only after the user dismisses the message. The
                                // close happens in the dialog's button handler.
                                displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        dialog.cancel();
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void onTaskError(CurlResponse curlResponse) {

                                Log.i(mClassName, "memberEditDownline (Status) => " + curlResponse.getStatus());
                                Log.i(mClassName, "memberEditDownline (Code) => " + curlResponse.getCode());
                                Log.i(mClassName, "memberEditDownline (Message) => " + curlResponse.getMessage());

                                try {

                                    JSONObject data = new JSONObject(curlResponse.getData());

                                    if (data.has("creditLimit")) {

                                        application.setCreditLimit(data.getDouble("creditLimit"));
                                    }

                                    if (data.has("creditBalance")) {

                                        application.setCreditBalance(data.getDouble("creditBalance"));
                                    }
                                } catch (JSONException e) {

                                    e.printStackTrace();
                                }

                                isProcessing = false;
                                dismissLoadingDialog();

                                // When the response code is the string "3", dismissing the message
                                // clears application data and opens login. Any other code shows
                                // the message with no action.
                                if (curlResponse.getCode().equals("3")) {

                                    displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            application.resetData();
                                            goToLogin();
                                        }
                                    });
                                } else {

                                    displayCommonDialog(curlResponse.getMessage(), null);
                                }
                            }

                            @Override
                            public void onConnectionError(CurlResponse curlResponse) {

                                isProcessing = false;
                                dismissLoadingDialog();

                                connectErrorDialog();
                            }

                            @Override
                            public void onLatestVersionAvailable(CurlResponse curlResponse) {

                                Log.i(mClassName, "memberEditDownline (Status) => " + curlResponse.getStatus());
                                Log.i(mClassName, "memberEditDownline (Code) => " + curlResponse.getCode());
                                Log.i(mClassName, "memberEditDownline (Message) => " + curlResponse.getMessage());

                                // The link defaults to empty, so a missing key or a parse failure
                                // falls through to a plain message dialog.
                                String link = "";

                                try {

                                    JSONObject data = new JSONObject(curlResponse.getData());
                                    link = data.optString("link", "");

                                    if (data.has("creditLimit")) {

                                        application.setCreditLimit(data.getDouble("creditLimit"));
                                    }

                                    if (data.has("creditBalance")) {

                                        application.setCreditBalance(data.getDouble("creditBalance"));
                                    }
                                } catch (JSONException e) {

                                    e.printStackTrace();
                                }

                                isProcessing = false;
                                dismissLoadingDialog();

                                if (link != null && !link.equals("")) {

                                    final String downloadLink = link;

                                    displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            try {

                                                // Opens the link with ACTION_VIEW. Any exception,
                                                // such as no app able to handle the URI, is caught
                                                // and printed so the screen stays open.
                                                Intent newActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLink));
                                                startActivity(newActivity);
                                            } catch (Exception e) {

                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                } else {

                                    displayCommonDialog(curlResponse.getMessage(), null);
                                }
                            }
                        });
                    } else {

                        if (!validateError) {

                            displayCustomDialog(R.drawable.alert_big, application.getLanguageTranslation("M00541"), application.getLanguageTranslation("E00230"), application.getLanguageTranslation("M00624"), null, null, null);
                        } else {

                            password.setBackgroundResource(R.drawable.highlight_text_box);
                            confirmPassword.setBackgroundResource(R.drawable.highlight_text_box);

                            displayCustomDialog(R.drawable.alert_big, application.getLanguageTranslation("M00541"), application.getLanguageTranslation("M00362"), application.getLanguageTranslation("M00624"), null, null, null);
                        }
                    }
                }
            }
        });

        resetPasswordButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (!isProcessing) {

                    // Asks for confirmation first. The CustomDialogListener's execute() then sends
                    // the reset, and nothing is sent until it runs. M00189 is passed as a further
                    // button label.
                    displayCustomDialog(R.drawable.alert_big, application.getLanguageTranslation("M00438"), application.getLanguageTranslation("M00439"), application.getLanguageTranslation("M00188"), new CustomDialogListener() {

                        @Override
                        public void execute() {

                            isProcessing = true;
                            displayLoadingDialog();

                            // The reset payload takes the downlineID extra again (0 if it is
                            // absent) and the username shown in the field, which the loader set
                            // from downlineData. uplineReset is always 1.
                            Map<String, Object> inputMap = new HashMap<String, Object>();
                            inputMap.put("downlineId", getIntent().getLongExtra("downlineID", 0));
                            inputMap.put("username", phoneUsername.getText().toString());
                            inputMap.put("uplineReset", 1);

                            callWebservice(application.getWebserviceUrl(), "memberResetPassword", inputMap, new CurlWebService.CurlWebServiceListener() {

                                @Override
                                public void onTaskCompleted(CurlResponse curlResponse) {

                                    Log.i(mClassName, "memberResetPassword (Status) => " + curlResponse.getStatus());
                                    Log.i(mClassName, "memberResetPassword (Code) => " + curlResponse.getCode());
                                    Log.i(mClassName, "memberResetPassword (Message) => " + curlResponse.getMessage());
                                    Log.i(mClassName, "memberResetPassword (Data) => " + curlResponse.getData());

                                    try {

                                        JSONObject data = new JSONObject(curlResponse.getData());

                                        if (data.has("creditLimit")) {

                                            application.setCreditLimit(data.getDouble("creditLimit"));
                                        }

                                        if (data.has("creditBalance")) {

                                            application.setCreditBalance(data.getDouble("creditBalance"));
                                        }
                                    } catch (JSONException e) {

                                        e.printStackTrace();
                                    }

                                    // The same four-outcome pattern as submit, except that success
                                    // only dismisses the message and leaves the screen open with
                                    // no result set.
                                    isProcessing = false;
                                    dismissLoadingDialog();

                                    displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            dialog.cancel();
                                        }
                                    });
                                }

                                @Override
                                public void onTaskError(CurlResponse curlResponse) {

                                    Log.i(mClassName, "memberResetPassword (Status) => " + curlResponse.getStatus());
                                    Log.i(mClassName, "memberResetPassword (Code) => " + curlResponse.getCode());
                                    Log.i(mClassName, "memberResetPassword (Message) => " + curlResponse.getMessage());

                                    try {

                                        JSONObject data = new JSONObject(curlResponse.getData());

                                        if (data.has("creditLimit")) {

                                            application.setCreditLimit(data.getDouble("creditLimit"));
                                        }

                                        if (data.has("creditBalance")) {

                                            application.setCreditBalance(data.getDouble("creditBalance"));
                                        }
                                    } catch (JSONException e) {

                                        e.printStackTrace();
                                    }

                                    isProcessing = false;
                                    dismissLoadingDialog();

                                    if (curlResponse.getCode().equals("3")) {

                                        // For a response code of "3" this matches the other
                                        // requests: dismissing the message resets application data
                                        // and returns to login.
                                        displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                                application.resetData();
                                                goToLogin();
                                            }
                                        });
                                    } else {

                                        displayCommonDialog(curlResponse.getMessage(), null);
                                    }
                                }

                                @Override
                                public void onConnectionError(CurlResponse curlResponse) {

                                    isProcessing = false;
                                    dismissLoadingDialog();

                                    connectErrorDialog();
                                }

                                @Override
                                public void onLatestVersionAvailable(CurlResponse curlResponse) {

                                    Log.i(mClassName, "memberResetPassword (Status) => " + curlResponse.getStatus());
                                    Log.i(mClassName, "memberResetPassword (Code) => " + curlResponse.getCode());
                                    Log.i(mClassName, "memberResetPassword (Message) => " + curlResponse.getMessage());

                                    String link = "";

                                    try {

                                        JSONObject data = new JSONObject(curlResponse.getData());
                                        link = data.optString("link", "");

                                        if (data.has("creditLimit")) {

                                            application.setCreditLimit(data.getDouble("creditLimit"));
                                        }

                                        if (data.has("creditBalance")) {

                                            application.setCreditBalance(data.getDouble("creditBalance"));
                                        }
                                    } catch (JSONException e) {

                                        e.printStackTrace();
                                    }

                                    isProcessing = false;
                                    dismissLoadingDialog();

                                    if (link != null && !link.equals("")) {

                                        final String downloadLink = link;

                                        displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                                try {

                                                    Intent newActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLink));
                                                    startActivity(newActivity);
                                                } catch (Exception e) {

                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    } else {

                                        displayCommonDialog(curlResponse.getMessage(), null);
                                    }
                                }
                            });
                        }
                    }, application.getLanguageTranslation("M00189"), null);
                }
            }
        });

        // Replaces whatever the container held with this form before the load starts, so the views
        // the callbacks fill are already on screen.
        container.removeAllViews();
        container.addView(editDownlineView);

        // The load runs once per onCreate. isProcessing is set here and stays set until a
        // callback, so submit and reset taps are ignored until the data arrives.
        if (!isProcessing) {

            isProcessing = true;
            displayLoadingDialog();

            Map<String, Object> inputMap = new HashMap<String, Object>();
            // The downline id comes only from the intent extra. A missing extra sends 0, and the
            // same default is stored as downlineData's id at 787.
            inputMap.put("id", getIntent().getLongExtra("downlineID", 0));

            callWebservice(application.getWebserviceUrl(), "memberEditDownlineData", inputMap, new CurlWebService.CurlWebServiceListener() {

                @Override
                public void onTaskCompleted(CurlResponse curlResponse) {

                    Log.i(mClassName, "memberEditDownlineData (Status) => " + curlResponse.getStatus());
                    Log.i(mClassName, "memberEditDownlineData (Code) => " + curlResponse.getCode());
                    Log.i(mClassName, "memberEditDownlineData (Message) => " + curlResponse.getMessage());
                    Log.i(mClassName, "memberEditDownlineData (Data) => " + curlResponse.getData());

                    try {

                        // gameData and downlineData are read with getJSONObject, which throws if
                        // they are missing. Any throw jumps to the catch at 909, and the fields
                        // filled so far keep their values.
                        JSONObject data = new JSONObject(curlResponse.getData());
                        JSONObject gameData = data.getJSONObject("gameData");
                        JSONArray gameName = gameData.getJSONArray("gameName");

                        // Each list is cleared before refilling so a reload replaces rather than
                        // appends.
                        gameNameData.clear();

                        for (int i = 0; i < gameName.length(); i++) {

                            // org.json's NULL sentinel reports itself equal to null, so JSON null
                            // entries are skipped and never stored as strings.
                            if (!gameName.get(i).equals(null)) {

                                gameNameData.add(gameName.getString(i));
                            }
                        }

                        JSONArray gameSettings = gameData.getJSONArray("disabled");

                        gameSettingsData.clear();

                        for (int i = 0; i < gameSettings.length(); i++) {

                            if (!gameSettings.get(i).equals(null)) {

                                gameSettingsData.add(gameSettings.getInt(i) == 1);
                            }
                        }

                        // Read from the top level of data, not from gameData. A missing array
                        // throws here and stops the rest of the parse.
                        JSONArray disabledGame = data.getJSONArray("disabledGame");

                        disabledGames.clear();

                        for (int i = 0; i < disabledGame.length(); i++) {

                            if (!disabledGame.get(i).equals(null)) {

                                disabledGames.add(disabledGame.getString(i));
                            }
                        }

                        JSONObject downline = data.getJSONObject("downlineData");

                        // A fresh Downline per response means optional keys absent from this reply
                        // do not carry values from an earlier one. The id comes from the intent,
                        // not from the reply.
                        downlineData = new Downline();

                        downlineData.setId(getIntent().getLongExtra("downlineID", 0));
                        downlineData.setUsername(downline.getString("username"));
                        downlineData.setName(downline.getString("name"));
                        downlineData.setCountryId(downline.getLong("country"));
                        // The userRole string becomes the hierarchy. Its exact value "Sub Account"
                        // later chooses the option fields, the credit display, the row layout and
                        // the submit keys.
                        downlineData.setHierarchy(downline.getString("userRole")); // userRole
                        downlineData.setActivated(downline.getInt("activated") == 1);

                        downlineData.setDisabled(downline.getInt("disabled") == 1);
                        downlineData.setFreezed(downline.getInt("freezed") == 1);
                        downlineData.setSuspended(downline.getInt("suspended") == 1);

                        downlineData.setCreatedAt(downline.getString("createdAt"));
                        downlineData.setSelectedLanguage(downline.getString("selectedLanguage"));

                        // Bet orders arrive as one space-separated string. Example: "A B C"
                        // becomes the list [A, B, C]. A double space produces an empty entry.
                        if (downline.has("betOrder3D")) {

                            String betOrder3D = downline.getString("betOrder3D");

                            ArrayList<String> betOrder3DData = new ArrayList<String>();
                            betOrder3DData.addAll(Arrays.asList(betOrder3D.split(" ")));

                            downlineData.setBetOrder3DData(betOrder3DData);
                        }

                        if (downline.has("betOrder4D")) {

                            String betOrder4D = downline.getString("betOrder4D");

                            ArrayList<String> betOrder4DData = new ArrayList<String>();
                            betOrder4DData.addAll(Arrays.asList(betOrder4D.split(" ")));

                            downlineData.setBetOrder4DData(betOrder4DData);
                        }

                        if (downline.has("betType")) {

                            downlineData.setBetType(downline.getString("betType"));
                        }

                        if (downline.has("betTypeByCompany")) {

                            downlineData.setBetTypeByCompany(downline.getString("betTypeByCompany"));
                        }

                        // Credit values are kept both parsed through General.parseDouble and as
                        // the original string. The parsed numbers are formatted into the fields at
                        // 947 and 948.
                        if (downline.has("creditBalance")) {

                            downlineData.setCreditBalance(General.parseDouble(downline.getString("creditBalance")));
                            downlineData.setCreditBalanceStr(downline.getString("creditBalance"));
                        }

                        if (downline.has("creditLimit")) {

                            downlineData.setCreditLimit(General.parseDouble(downline.getString("creditLimit")));
                            downlineData.setCreditLimitStr(downline.getString("creditLimit"));
                        }

                        if (downline.has("usePayoutLimit")) {

                            downlineData.setUsePayoutLimit(General.parseDouble(downline.getString("usePayoutLimit")));
                            downlineData.setUsePayoutLimitStr(downline.getString("usePayoutLimit"));
                        }

                        // A "Sub Account" needs reportOption, buyingOption and summaryOption, each
                        // with keys 1D to 7D (plus Total for reportOption). Other roles need
                        // gameAllowed. A value counts as on only when its string form is exactly
                        // "1".
                        if (downline.has("optionList")) {

                            JSONObject optionList = downline.getJSONObject("optionList");

                            if (downlineData.getHierarchy().equals("Sub Account")) {

                                JSONObject reportOption = optionList.getJSONObject("reportOption");

                                downlineData.setReportOptionOneD(reportOption.getString("1D").equals("1"));
                                downlineData.setReportOptionTwoD(reportOption.getString("2D").equals("1"));
                                downlineData.setReportOptionThreeD(reportOption.getString("3D").equals("1"));
                                downlineData.setReportOptionFourD(reportOption.getString("4D").equals("1"));
                                downlineData.setReportOptionFiveD(reportOption.getString("5D").equals("1"));
                                downlineData.setReportOptionSixD(reportOption.getString("6D").equals("1"));
                                downlineData.setReportOptionSevenD(reportOption.getString("7D").equals("1"));
                                downlineData.setReportOptionTotal(reportOption.getString("Total").equals("1"));

                                JSONObject buyingOption = optionList.getJSONObject("buyingOption");

                                downlineData.setBuyingOptionOneD(buyingOption.getString("1D").equals("1"));
                                downlineData.setBuyingOptionTwoD(buyingOption.getString("2D").equals("1"));
                                downlineData.setBuyingOptionThreeD(buyingOption.getString("3D").equals("1"));
                                downlineData.setBuyingOptionFourD(buyingOption.getString("4D").equals("1"));
                                downlineData.setBuyingOptionFiveD(buyingOption.getString("5D").equals("1"));
                                downlineData.setBuyingOptionSixD(buyingOption.getString("6D").equals("1"));
                                downlineData.setBuyingOptionSevenD(buyingOption.getString("7D").equals("1"));

                                JSONObject summaryOption = optionList.getJSONObject("summaryOption");

                                downlineData.setSummaryOptionOneD(summaryOption.getString("1D").equals("1"));
                                downlineData.setSummaryOptionTwoD(summaryOption.getString("2D").equals("1"));
                                downlineData.setSummaryOptionThreeD(summaryOption.getString("3D").equals("1"));
                                downlineData.setSummaryOptionFourD(summaryOption.getString("4D").equals("1"));
                                downlineData.setSummaryOptionFiveD(summaryOption.getString("5D").equals("1"));
                                downlineData.setSummaryOptionSixD(summaryOption.getString("6D").equals("1"));
                                downlineData.setSummaryOptionSevenD(summaryOption.getString("7D").equals("1"));
                            } else {

                                JSONObject gameAllowed = optionList.getJSONObject("gameAllowed");

                                downlineData.setOneDAllowed(gameAllowed.getString("1D").equals("1"));
                                downlineData.setTwoDAllowed(gameAllowed.getString("2D").equals("1"));
                                downlineData.setThreeDAllowed(gameAllowed.getString("3D").equals("1"));
                                downlineData.setFourDAllowed(gameAllowed.getString("4D").equals("1"));
                                downlineData.setFiveDAllowed(gameAllowed.getString("5D").equals("1"));
                                downlineData.setSixDAllowed(gameAllowed.getString("6D").equals("1"));
                                downlineData.setSevenDAllowed(gameAllowed.getString("7D").equals("1"));
                            }
                        }

                        // The top-level creditLimit and creditBalance refresh the application's
                        // own figures. They are separate from the downline's figures read above.
                        if (data.has("creditLimit")) {

                            application.setCreditLimit(data.getDouble("creditLimit"));
                        }

                        if (data.has("creditBalance")) {

                            application.setCreditBalance(data.getDouble("creditBalance"));
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                    phoneUsername.setText(downlineData.getUsername());
                    name.setText(downlineData.getName());
                    // StringUtils.isNumeric is true only for a non-empty string of digits.
                    // Example: "60123456789" hides the password fields, while "agent01" shows
                    // them. The reset button at 1200 uses the inverse test.
                    if (!StringUtils.isNumeric(downlineData.getUsername())) {

                        passwordSection.setVisibility(View.VISIBLE);
                    } else {

                        passwordSection.setVisibility(View.GONE);
                    }

                    // Matches by translated display text, not by role code. The loop stops at the
                    // first equal entry.
                    for (int i = 0; i < accountTypeAdapter.getCount(); i++) {

                        if (accountTypeAdapter.getItem(i).equals(downlineData.getHierarchyDisplay(application))) {

                            accountType.setSelection(i);
                            break;
                        }
                    }

                    // Sub accounts hide credit and blank both fields. The validation at 207 may
                    // still require creditLimit unless the role matches M00423 or credit is
                    // prepaid.
                    if (downlineData.getHierarchy().equals("Sub Account")) {

                        creditLimitSection.setVisibility(View.GONE);
                        creditLimit.setText("");
                        creditBalance.setText("");
                    } else {

                        if (application.getCreditSetting().equals("prepaid")) {

                            creditLimitSection.setVisibility(View.GONE);
                        } else {

                            creditLimitSection.setVisibility(View.VISIBLE);
                        }

                        // The limit and balance use separate decimal-place settings from the
                        // application, and they differ in the last numberFormat argument.
                        creditLimit.setText(General.numberFormat(downlineData.getCreditLimit(), application.getCreditLimitDecimalPlaces(), false));
                        creditBalance.setText(General.numberFormat(downlineData.getCreditBalance(), application.getCreditDecimalPlaces(), true));
                    }
                    createdAt.setText(downlineData.getCreatedAt());

                    disabled.setChecked(downlineData.isDisabled());
                    suspended.setChecked(downlineData.isSuspended());
                    freezed.setChecked(downlineData.isFreezed());

                    // Sub accounts get report rows, plus buying and summary rows when the
                    // condition below holds. Every container is emptied first, so a reload never
                    // duplicates rows.
                    if (downlineData.getHierarchy().equals("Sub Account")) {

                        gameSettingsSection.setVisibility(View.GONE);
                        gameSettings.removeAllViews();

                        reportOptionsSection.setVisibility(View.VISIBLE);
                        reportOptions.removeAllViews();

                        // Buying and summary lists are built only when at least one game is not in
                        // disabledGames by count. Example: 4 games with 4 disabled hides both, and
                        // the report list then holds only the Total row.
                        if (gameNameData.size() > 0 && gameNameData.size() > disabledGames.size()) {

                            buyingOptionsSection.setVisibility(View.VISIBLE);
                            buyingOptions.removeAllViews();

                            summaryOptionsSection.setVisibility(View.VISIBLE);
                            summaryOptions.removeAllViews();

                            for (int i = 0; i < gameNameData.size(); i++) {

                                // For each game, one row of the same item layout is added to each
                                // of the three lists at the same index, which keeps the three
                                // child positions aligned with gameNameData.
                                View reportOptionsView = LayoutInflater.from(EditDownlineActivity.this).inflate(R.layout.item_downline_game_settings, null);
                                TextView reportOptionsLabel = reportOptionsView.findViewById(R.id.game_settings_label);
                                SwitchCompat reportOptionsSwitch = reportOptionsView.findViewById(R.id.game_settings);

                                // A disabled game's row is hidden but still added, so it keeps its
                                // index, and submit still reads its switch.
                                if (!disabledGames.contains(gameNameData.get(i))) {

                                    reportOptionsView.setVisibility(View.VISIBLE);
                                } else {

                                    reportOptionsView.setVisibility(View.GONE);
                                }

                                // Codes 1D to 7D get translated labels and the stored flag. Any
                                // other code is labelled with the code plus " Allowed" and starts
                                // off.
                                switch (gameNameData.get(i)) {
                                    case "1D":
                                        reportOptionsLabel.setText(application.getLanguageTranslation("M00177"));
                                        reportOptionsSwitch.setChecked(downlineData.isReportOptionOneD());
                                        break;
                                    case "2D":
                                        reportOptionsLabel.setText(application.getLanguageTranslation("M00178"));
                                        reportOptionsSwitch.setChecked(downlineData.isReportOptionTwoD());
                                        break;
                                    case "3D":
                                        reportOptionsLabel.setText(application.getLanguageTranslation("M00179"));
                                        reportOptionsSwitch.setChecked(downlineData.isReportOptionThreeD());
                                        break;
                                    case "4D":
                                        reportOptionsLabel.setText(application.getLanguageTranslation("M00180"));
                                        reportOptionsSwitch.setChecked(downlineData.isReportOptionFourD());
                                        break;
                                    case "5D":
                                        reportOptionsLabel.setText(application.getLanguageTranslation("M00181"));
                                        reportOptionsSwitch.setChecked(downlineData.isReportOptionFiveD());
                                        break;
                                    case "6D":
                                        reportOptionsLabel.setText(application.getLanguageTranslation("M00182"));
                                        reportOptionsSwitch.setChecked(downlineData.isReportOptionSixD());
                                        break;
                                    case "7D":
                                        reportOptionsLabel.setText(application.getLanguageTranslation("M00183"));
                                        reportOptionsSwitch.setChecked(downlineData.isReportOptionSevenD());
                                        break;
                                    default:
                                        reportOptionsLabel.setText(gameNameData.get(i) + " Allowed");
                                        reportOptionsSwitch.setChecked(false);
                                        break;
                                }

                                reportOptions.addView(reportOptionsView);

                                View buyingOptionsView = LayoutInflater.from(EditDownlineActivity.this).inflate(R.layout.item_downline_game_settings, null);
                                TextView buyingOptionsLabel = buyingOptionsView.findViewById(R.id.game_settings_label);
                                SwitchCompat buyingOptionsSwitch = buyingOptionsView.findViewById(R.id.game_settings);

                                if (!disabledGames.contains(gameNameData.get(i))) {

                                    buyingOptionsView.setVisibility(View.VISIBLE);
                                } else {

                                    buyingOptionsView.setVisibility(View.GONE);
                                }

                                switch (gameNameData.get(i)) {
                                    case "1D":
                                        buyingOptionsLabel.setText(application.getLanguageTranslation("M00177"));
                                        buyingOptionsSwitch.setChecked(downlineData.isBuyingOptionOneD());
                                        break;
                                    case "2D":
                                        buyingOptionsLabel.setText(application.getLanguageTranslation("M00178"));
                                        buyingOptionsSwitch.setChecked(downlineData.isBuyingOptionTwoD());
                                        break;
                                    case "3D":
                                        buyingOptionsLabel.setText(application.getLanguageTranslation("M00179"));
                                        buyingOptionsSwitch.setChecked(downlineData.isBuyingOptionThreeD());
                                        break;
                                    case "4D":
                                        buyingOptionsLabel.setText(application.getLanguageTranslation("M00180"));
                                        buyingOptionsSwitch.setChecked(downlineData.isBuyingOptionFourD());
                                        break;
                                    case "5D":
                                        buyingOptionsLabel.setText(application.getLanguageTranslation("M00181"));
                                        buyingOptionsSwitch.setChecked(downlineData.isBuyingOptionFiveD());
                                        break;
                                    case "6D":
                                        buyingOptionsLabel.setText(application.getLanguageTranslation("M00182"));
                                        buyingOptionsSwitch.setChecked(downlineData.isBuyingOptionSixD());
                                        break;
                                    case "7D":
                                        buyingOptionsLabel.setText(application.getLanguageTranslation("M00183"));
                                        buyingOptionsSwitch.setChecked(downlineData.isBuyingOptionSevenD());
                                        break;
                                    default:
                                        buyingOptionsLabel.setText(gameNameData.get(i) + " Allowed");
                                        buyingOptionsSwitch.setChecked(false);
                                        break;
                                }

                                buyingOptions.addView(buyingOptionsView);

                                View summaryOptionsView = LayoutInflater.from(EditDownlineActivity.this).inflate(R.layout.item_downline_game_settings, null);
                                TextView summaryOptionsLabel = summaryOptionsView.findViewById(R.id.game_settings_label);
                                SwitchCompat summaryOptionsSwitch = summaryOptionsView.findViewById(R.id.game_settings);

                                if (!disabledGames.contains(gameNameData.get(i))) {

                                    summaryOptionsView.setVisibility(View.VISIBLE);
                                } else {

                                    summaryOptionsView.setVisibility(View.GONE);
                                }

                                switch (gameNameData.get(i)) {
                                    case "1D":
                                        summaryOptionsLabel.setText(application.getLanguageTranslation("M00177"));
                                        summaryOptionsSwitch.setChecked(downlineData.isSummaryOptionOneD());
                                        break;
                                    case "2D":
                                        summaryOptionsLabel.setText(application.getLanguageTranslation("M00178"));
                                        summaryOptionsSwitch.setChecked(downlineData.isSummaryOptionTwoD());
                                        break;
                                    case "3D":
                                        summaryOptionsLabel.setText(application.getLanguageTranslation("M00179"));
                                        summaryOptionsSwitch.setChecked(downlineData.isSummaryOptionThreeD());
                                        break;
                                    case "4D":
                                        summaryOptionsLabel.setText(application.getLanguageTranslation("M00180"));
                                        summaryOptionsSwitch.setChecked(downlineData.isSummaryOptionFourD());
                                        break;
                                    case "5D":
                                        summaryOptionsLabel.setText(application.getLanguageTranslation("M00181"));
                                        summaryOptionsSwitch.setChecked(downlineData.isSummaryOptionFiveD());
                                        break;
                                    case "6D":
                                        summaryOptionsLabel.setText(application.getLanguageTranslation("M00182"));
                                        summaryOptionsSwitch.setChecked(downlineData.isSummaryOptionSixD());
                                        break;
                                    case "7D":
                                        summaryOptionsLabel.setText(application.getLanguageTranslation("M00183"));
                                        summaryOptionsSwitch.setChecked(downlineData.isSummaryOptionSevenD());
                                        break;
                                    default:
                                        summaryOptionsLabel.setText(gameNameData.get(i) + " Allowed");
                                        summaryOptionsSwitch.setChecked(false);
                                        break;
                                }

                                summaryOptions.addView(summaryOptionsView);
                            }
                        } else {

                            buyingOptionsSection.setVisibility(View.GONE);
                            buyingOptions.removeAllViews();

                            summaryOptionsSection.setVisibility(View.GONE);
                            summaryOptions.removeAllViews();
                        }

                        // The Total row is added after all game rows, so it is always the last
                        // child. The "Total" tag is how submit recognises it regardless of its
                        // index.
                        View reportOptionsView = LayoutInflater.from(EditDownlineActivity.this).inflate(R.layout.item_downline_game_settings, null);
                        TextView reportOptionsLabel = reportOptionsView.findViewById(R.id.game_settings_label);
                        SwitchCompat reportOptionsSwitch = reportOptionsView.findViewById(R.id.game_settings);

                        reportOptionsView.setTag("Total");
                        reportOptionsLabel.setText(application.getLanguageTranslation("M00433"));
                        reportOptionsSwitch.setChecked(downlineData.isReportOptionTotal());

                        reportOptions.addView(reportOptionsView);
                    } else {

                        // Every game gets its allowed row, in gameNameData order, which is the
                        // child position that submit maps to 1DAllowed to 7DAllowed.
                        gameSettingsSection.setVisibility(View.VISIBLE);
                        gameSettings.removeAllViews();

                        // A row is added for every game, including games listed in disabledGames,
                        // with no hiding on this path.
                        for (int i = 0; i < gameNameData.size(); i++) {

                            View gameSettingsView = LayoutInflater.from(EditDownlineActivity.this).inflate(R.layout.item_downline_game_settings, null);
                            TextView gameSettingsLabel = gameSettingsView.findViewById(R.id.game_settings_label);
                            SwitchCompat gameSettingsSwitch = gameSettingsView.findViewById(R.id.game_settings);

                            switch (gameNameData.get(i)) {
                                case "1D":
                                    gameSettingsLabel.setText(application.getLanguageTranslation("M00177"));
                                    gameSettingsSwitch.setChecked(downlineData.isOneDAllowed());
                                    break;
                                case "2D":
                                    gameSettingsLabel.setText(application.getLanguageTranslation("M00178"));
                                    gameSettingsSwitch.setChecked(downlineData.isTwoDAllowed());
                                    break;
                                case "3D":
                                    gameSettingsLabel.setText(application.getLanguageTranslation("M00179"));
                                    gameSettingsSwitch.setChecked(downlineData.isThreeDAllowed());
                                    break;
                                case "4D":
                                    gameSettingsLabel.setText(application.getLanguageTranslation("M00180"));
                                    gameSettingsSwitch.setChecked(downlineData.isFourDAllowed());
                                    break;
                                case "5D":
                                    gameSettingsLabel.setText(application.getLanguageTranslation("M00181"));
                                    gameSettingsSwitch.setChecked(downlineData.isFiveDAllowed());
                                    break;
                                case "6D":
                                    gameSettingsLabel.setText(application.getLanguageTranslation("M00182"));
                                    gameSettingsSwitch.setChecked(downlineData.isSixDAllowed());
                                    break;
                                case "7D":
                                    gameSettingsLabel.setText(application.getLanguageTranslation("M00183"));
                                    gameSettingsSwitch.setChecked(downlineData.isSevenDAllowed());
                                    break;
                                default:
                                    gameSettingsLabel.setText(gameNameData.get(i) + " Allowed");
                                    gameSettingsSwitch.setChecked(false);
                                    break;
                            }

                            gameSettings.addView(gameSettingsView);
                        }

                        // The sub-account containers are emptied so their submit loops would find
                        // no children, although submit does not read them for this role.
                        reportOptionsSection.setVisibility(View.GONE);
                        reportOptions.removeAllViews();

                        buyingOptionsSection.setVisibility(View.GONE);
                        buyingOptions.removeAllViews();

                        summaryOptionsSection.setVisibility(View.GONE);
                        summaryOptions.removeAllViews();
                    }

                    // The reset button's visibility depends only on the username form, not on the
                    // role.
                    if (StringUtils.isNumeric(downlineData.getUsername())) {

                        resetPasswordButton.setVisibility(View.VISIBLE);
                    } else {

                        resetPasswordButton.setVisibility(View.GONE);
                    }

                    // Cleared only after the form is filled, so a submit cannot start against
                    // half-built rows.
                    isProcessing = false;
                    dismissLoadingDialog();
                }

                @Override
                public void onTaskError(CurlResponse curlResponse) {

                    Log.i(mClassName, "memberEditDownlineData (Status) => " + curlResponse.getStatus());
                    Log.i(mClassName, "memberEditDownlineData (Code) => " + curlResponse.getCode());
                    Log.i(mClassName, "memberEditDownlineData (Message) => " + curlResponse.getMessage());

                    try {

                        JSONObject data = new JSONObject(curlResponse.getData());

                        if (data.has("creditLimit")) {

                            application.setCreditLimit(data.getDouble("creditLimit"));
                        }

                        if (data.has("creditBalance")) {

                            application.setCreditBalance(data.getDouble("creditBalance"));
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                    isProcessing = false;
                    dismissLoadingDialog();

                    // A load failure does not close the screen. For a response code of "3",
                    // dismissing the message clears application data and opens login.
                    if (curlResponse.getCode().equals("3")) {

                        displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                application.resetData();
                                goToLogin();
                            }
                        });
                    } else {

                        displayCommonDialog(curlResponse.getMessage(), null);
                    }
                }

                @Override
                public void onConnectionError(CurlResponse curlResponse) {

                    // downlineData stays as it was before this load, so the form keeps its
                    // previous contents.
                    isProcessing = false;
                    dismissLoadingDialog();

                    connectErrorDialog();
                }

                @Override
                public void onLatestVersionAvailable(CurlResponse curlResponse) {

                    Log.i(mClassName, "memberEditDownlineData (Status) => " + curlResponse.getStatus());
                    Log.i(mClassName, "memberEditDownlineData (Code) => " + curlResponse.getCode());
                    Log.i(mClassName, "memberEditDownlineData (Message) => " + curlResponse.getMessage());

                    String link = "";

                    try {

                        JSONObject data = new JSONObject(curlResponse.getData());
                        link = data.optString("link", "");

                        if (data.has("creditLimit")) {

                            application.setCreditLimit(data.getDouble("creditLimit"));
                        }

                        if (data.has("creditBalance")) {

                            application.setCreditBalance(data.getDouble("creditBalance"));
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                    isProcessing = false;
                    dismissLoadingDialog();

                    if (link != null && !link.equals("")) {

                        final String downloadLink = link;

                        displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                try {

                                    Intent newActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLink));
                                    startActivity(newActivity);
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {

                        displayCommonDialog(curlResponse.getMessage(), null);
                    }
                }
            });
        }

        // Set up touch listener for non-text box views to hide keyboard.
        setupUI(findViewById(R.id.layout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * The toolbar's up arrow behaves like the back key and returns to the previous screen.
     * Returning true marks the navigation as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {

        onBackPressed();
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

    // Set-up touch listener for non-text box views to hide keyboard.
    public void setupUI(View view) {

        // Set up touch listener for non-text box views to hide keyboard.
        if(!(view instanceof EditText)) {

            // Every view that is not an EditText gets a touch listener, including containers, so
            // tapping outside a text box hides the keyboard and drops focus. Views added after
            // this walk, such as rows from a later response, get no listener.
            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {

                    hideSoftKeyboard();

                    v.clearFocus();

                    // Returning false leaves the touch unconsumed, so buttons and switches still
                    // receive their normal clicks.
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            // Recurses depth-first into each child. An EditText is itself skipped, but if it were
            // a ViewGroup its children would still be visited.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    // Hide the soft keyboard and clear focus from the current view.
    public void hideSoftKeyboard() {

        // Uses whichever view holds focus. When nothing is focused there is no window token to
        // use, so nothing happens.
        View view = getCurrentFocus();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null) {

            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            view.clearFocus();
        }
    }

    // Validate EditText
    public boolean validateEditText(EditText[] fields) {

        // Starts true and becomes false for any empty field. Every field is checked with no early
        // exit, so all empty fields get highlighted together. Example: name "" and creditLimit "5"
        // highlights name, restores creditLimit, and returns false.
        boolean error = true;

        for (int i = 0; i < fields.length; i++) {

            EditText currentField = fields[i];

            // Only a zero-length text counts as empty. A field holding only spaces passes.
            if (currentField.getText().toString().isEmpty()) {

                currentField.setBackgroundResource(R.drawable.highlight_text_box);
                error = false;
            } else {

                currentField.setBackgroundResource(R.drawable.text_box);
            }
        }

        return error;
    }
}
