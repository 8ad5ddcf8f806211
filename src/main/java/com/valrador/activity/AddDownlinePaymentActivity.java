/*
 * Shows a form for recording a payment to or from one downline member. The form is prefilled from
 * the launching intent and then refreshed from the server through memberGetDownlinePaymentInfo.
 * onCreate builds the toolbar and form, fills a three-entry spinner, wires the submit button and
 * starts that info request; the inherited isProcessing flag makes a submit tap do nothing while a
 * request is outstanding. On submit, the amount and spinner are checked and
 * memberPaymentTransaction is sent. Its reply updates the shown balance and the application's
 * credit values, then a dialog closes the screen with RESULT_OK. setupUI and hideSoftKeyboard
 * dismiss the keyboard whenever a non-text view is touched.
 */
package com.valrador.activity;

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

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.valrador.R;
import com.valrador.model.CurlResponse;
import com.valrador.util.CurlWebService;
import com.valrador.util.General;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDownlinePaymentActivity extends BaseActivity {

    /**
     * Resolved from the runtime class at construction, so a subclass would log under its own name;
     * it serves only as the log tag for the request traces below.
     */
    private String mClassName = getClass().getSimpleName();

    /**
     * Kept as members because the click listener and the web-service callbacks read or rewrite
     * these views after onCreate has returned.
     */
    private EditText phoneUsername, name, debtBalance, amount;
    private Spinner receivePay;
    /**
     * The error highlight for the spinner goes on this surrounding box, whose background is
     * swapped between text_box and highlight_text_box, not on the spinner itself.
     */
    private LinearLayout receivePayBox;
    private ArrayAdapter<String> receivePayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // activity_standard is a generic shell with toolbar, tabs and a container; the payment
        // form is inflated into that container further down.
        setContentView(R.layout.activity_standard);

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.toolbar_layout);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        setSupportActionBar(mToolbar);

        tabLayout.setVisibility(View.GONE);

        // The title and every label below come from translation keys, so the visible text follows
        // the application's current language table.
        getSupportActionBar().setTitle(application.getLanguageTranslation("M00451"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

        // Only on Lollipop and later is the translucent status bar flag cleared; older versions
        // keep the window flags as they are.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        FrameLayout container = (FrameLayout) findViewById(R.id.container);
        // The form is inflated without a parent and is attached to the container only after all
        // its views are looked up and its listener is wired.
        View newDownlineView = LayoutInflater.from(this).inflate(R.layout.layout_add_downline_payment, null);

        TextView phoneUsernameLabel = (TextView) newDownlineView.findViewById(R.id.phone_username_label);
        phoneUsername = (EditText) newDownlineView.findViewById(R.id.phone_username);
        TextView nameLabel = (TextView) newDownlineView.findViewById(R.id.name_label);
        name = (EditText) newDownlineView.findViewById(R.id.name);
        TextView debtBalanceLabel = (TextView) newDownlineView.findViewById(R.id.debt_balance_label);
        debtBalance = (EditText) newDownlineView.findViewById(R.id.debt_balance);
        receivePayBox = (LinearLayout) newDownlineView.findViewById(R.id.receive_pay_box);
        TextView receivePayLabel = (TextView) newDownlineView.findViewById(R.id.receive_pay_label);
        receivePay = (Spinner) newDownlineView.findViewById(R.id.receive_pay);
        TextView amountLabel = (TextView) newDownlineView.findViewById(R.id.amount_label);
        amount = (EditText) newDownlineView.findViewById(R.id.amount);
        Button addPaymentButton = (Button) newDownlineView.findViewById(R.id.add_payment_button);

        phoneUsernameLabel.setText(application.getLanguageTranslation("M00201"));
        nameLabel.setText(application.getLanguageTranslation("M00200"));
        debtBalanceLabel.setText(application.getLanguageTranslation("M00205"));
        receivePayLabel.setText(application.getLanguageTranslation("M00447"));
        amountLabel.setText(application.getLanguageTranslation("M00450"));
        addPaymentButton.setText(application.getLanguageTranslation("M00451"));

        // Intent extras give an immediate prefill, and a missing username or name becomes an empty
        // field rather than null; a successful info reply overwrites these values.
        phoneUsername.setText(getIntent().getStringExtra("username") != null ? getIntent().getStringExtra("username") : "");
        name.setText(getIntent().getStringExtra("name") != null ? getIntent().getStringExtra("name") : "");
        // A missing balance extra defaults to 0 and is formatted with the application's credit
        // decimal places; unlike the server-updated balance below, this first text has no "$ "
        // prefix.
        debtBalance.setText(General.numberFormat(getIntent().getDoubleExtra("balance", 0), application.getCreditDecimalPlaces(), true));

        // Entry order is significant: the click handler treats position 0 as no choice, sends
        // "receive" for position 2 and "pay" for any other position, which after validation can
        // only be 1.
        List<String> accountTypeArrayList = new ArrayList<>();
        accountTypeArrayList.add(application.getLanguageTranslation("M00104"));
        accountTypeArrayList.add(application.getLanguageTranslation("M00448"));
        accountTypeArrayList.add(application.getLanguageTranslation("M00449"));

        receivePayAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, accountTypeArrayList);
        receivePayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        receivePay.setAdapter(receivePayAdapter);
        // Starting on position 0 forces the user to pick a type before a submit passes validation.
        receivePay.setSelection(0);

        addPaymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden on every tap, even when a request is still running and
                // the tap is otherwise ignored.
                hideSoftKeyboard();

                if(!isProcessing) {
                    // Any earlier spinner highlight is cleared before revalidating; the failure
                    // branch re-applies it only if the type is still unselected.
                    receivePayBox.setBackgroundResource(R.drawable.text_box);

                    // Position 0 of the spinner is the unselected placeholder entry
                    boolean proceed = validateEditText(new EditText[]{amount}) && receivePay.getSelectedItemPosition() > 0;

                    if(proceed) {
                        // Set before the request starts, so further taps during the loading dialog
                        // are ignored until one of the callbacks clears it again.
                        isProcessing = true;
                        displayLoadingDialog();

                        Map<String, Object> inputMap = new HashMap<>();
                        // The downline id defaults to 0 if the extra is missing. Example: choosing
                        // position 2 with amount "50" sends downlineID, amount "50" and
                        // paymentType "receive".
                        inputMap.put("downlineID", getIntent().getLongExtra("downlineID", 0));
                        inputMap.put("amount", amount.getText().toString());
                        inputMap.put("paymentType", (receivePay.getSelectedItemPosition() == 2) ? "receive" : "pay");

                        // Each of the four callbacks clears isProcessing and dismisses the loading
                        // dialog, so no outcome leaves the form locked.
                        callWebservice(application.getWebserviceUrl(), "memberPaymentTransaction", inputMap, new CurlWebService.CurlWebServiceListener() {
                            @Override
                            public void onTaskCompleted(CurlResponse curlResponse) {
                                Log.i(mClassName, "memberPaymentTransaction (Status) => " + curlResponse.getStatus());
                                Log.i(mClassName, "memberPaymentTransaction (Code) => " + curlResponse.getCode());
                                Log.i(mClassName, "memberPaymentTransaction (Message) => " + curlResponse.getMessage());
                                Log.i(mClassName, "memberPaymentTransaction (Data) => " + curlResponse.getData());

                                try {
                                    JSONObject data = new JSONObject(curlResponse.getData());
                                    // getDouble throws if balance is absent or not numeric; the
                                    // catch then skips both credit updates, but the success dialog
                                    // is still shown.
                                    debtBalance.setText("$ " + General.numberFormat(data.getDouble("balance"), application.getCreditDecimalPlaces(), true));

                                    // Credit limit and credit balance are optional in the reply
                                    // and are copied into application-wide state only when
                                    // present.
                                    if(data.has("creditLimit")) {
                                        application.setCreditLimit(data.getDouble("creditLimit"));
                                    }

                                    if(data.has("creditBalance")) {
                                        application.setCreditBalance(data.getDouble("creditBalance"));
                                    }
                                }
                                catch(JSONException e) {
                                    e.printStackTrace();
                                }

                                // RESULT_OK is set whatever the parsing outcome, so the calling
                                // screen sees a success result whenever this callback runs.
                                Intent returnIntent = new Intent();
                                setResult(RESULT_OK, returnIntent);

                                isProcessing = false;
                                dismissLoadingDialog();
                                // The dialog's button cancels it and finishes the activity,
                                // returning to the caller with the result set above.
                                displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void onTaskError(CurlResponse curlResponse) {
                                // The error trace logs status, code and message but not the data,
                                // though the data is still parsed for credit values.
                                Log.i(mClassName, "memberPaymentTransaction (Status) => " + curlResponse.getStatus());
                                Log.i(mClassName, "memberPaymentTransaction (Code) => " + curlResponse.getCode());
                                Log.i(mClassName, "memberPaymentTransaction (Message) => " + curlResponse.getMessage());

                                try {
                                    JSONObject data = new JSONObject(curlResponse.getData());

                                    if(data.has("creditLimit")) {
                                        application.setCreditLimit(data.getDouble("creditLimit"));
                                    }

                                    if(data.has("creditBalance")) {
                                        application.setCreditBalance(data.getDouble("creditBalance"));
                                    }
                                }
                                catch(JSONException e) {
                                    e.printStackTrace();
                                }

                                isProcessing = false;
                                dismissLoadingDialog();

                                // Code "3" clears application data and sends the user to login
                                // once the dialog is dismissed; any other code just shows the
                                // message and leaves the form open for another try.
                                if(curlResponse.getCode().equals("3")) {
                                    displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            application.resetData();
                                            goToLogin();
                                        }
                                    });
                                }
                                else {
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
                                Log.i(mClassName, "memberPaymentTransaction (Status) => " + curlResponse.getStatus());
                                Log.i(mClassName, "memberPaymentTransaction (Code) => " + curlResponse.getCode());
                                Log.i(mClassName, "memberPaymentTransaction (Message) => " + curlResponse.getMessage());

                                // Starts empty so that a parse failure or a reply without "link"
                                // falls through to the plain message dialog.
                                String link = "";

                                try {
                                    JSONObject data = new JSONObject(curlResponse.getData());
                                    link = data.optString("link", "");

                                    if(data.has("creditLimit")) {
                                        application.setCreditLimit(data.getDouble("creditLimit"));
                                    }

                                    if(data.has("creditBalance")) {
                                        application.setCreditBalance(data.getDouble("creditBalance"));
                                    }
                                }
                                catch(JSONException e) {
                                    e.printStackTrace();
                                }

                                isProcessing = false;
                                dismissLoadingDialog();

                                // With a link, the dialog button opens it through ACTION_VIEW; any
                                // exception while starting that activity, such as when no app
                                // handles the URI, is printed instead of ending the app.
                                if(link != null && !link.equals("")) {
                                    final String downloadLink = link;
                                    displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                Intent newActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLink));
                                                startActivity(newActivity);
                                            }
                                            catch(Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                                else {
                                    displayCommonDialog(curlResponse.getMessage(), null);
                                }
                            }
                        });
                    }
                    else {
                        // Only the spinner box is highlighted here, because validateEditText has
                        // already set the amount field's background.
                        if(receivePay.getSelectedItemPosition() <= 0) {
                            receivePayBox.setBackgroundResource(R.drawable.highlight_text_box);
                        }

                        // One generic alert covers both an empty amount and an unselected type.
                        displayCustomDialog(R.drawable.alert_big, application.getLanguageTranslation("M00541"), application.getLanguageTranslation("E00230"), application.getLanguageTranslation("M00624"), null, null, null);
                    }
                }
            }
        });

        // The container is emptied first so it holds only this form.
        container.removeAllViews();
        container.addView(newDownlineView);

        // Loads the member's current details once the form is in place; the flag set here makes a
        // submit tap do nothing until a callback clears it.
        if(!isProcessing) {
            isProcessing = true;
            displayLoadingDialog();

            Map<String, Object> inputMap = new HashMap<>();
            // The same downlineID extra is sent under the key clientID for this call, defaulting
            // to 0 when absent.
            inputMap.put("clientID", getIntent().getLongExtra("downlineID", 0));

            callWebservice(application.getWebserviceUrl(), "memberGetDownlinePaymentInfo", inputMap, new CurlWebService.CurlWebServiceListener() {
                @Override
                public void onTaskCompleted(CurlResponse curlResponse) {
                    Log.i(mClassName, "memberGetDownlinePaymentInfo (Status) => " + curlResponse.getStatus());
                    Log.i(mClassName, "memberGetDownlinePaymentInfo (Code) => " + curlResponse.getCode());
                    Log.i(mClassName, "memberGetDownlinePaymentInfo (Message) => " + curlResponse.getMessage());
                    Log.i(mClassName, "memberGetDownlinePaymentInfo (Data) => " + curlResponse.getData());

                    try {
                        JSONObject data = new JSONObject(curlResponse.getData());

                        // getString throws if username or name is missing, which keeps the intent
                        // prefill for the remaining fields and skips the balance and credit
                        // updates.
                        phoneUsername.setText(data.getString("username"));
                        name.setText(data.getString("name"));
                        debtBalance.setText("$ " + General.numberFormat(data.getDouble("balance"), application.getCreditDecimalPlaces(), true));

                        if(data.has("creditLimit")) {
                            application.setCreditLimit(data.getDouble("creditLimit"));
                        }

                        if(data.has("creditBalance")) {
                            application.setCreditBalance(data.getDouble("creditBalance"));
                        }
                    }
                    catch(JSONException e) {
                        e.printStackTrace();
                    }

                    // Reached after both a full parse and a failed one, so the form always unlocks
                    // after a completed reply.
                    isProcessing = false;
                    dismissLoadingDialog();
                }

                @Override
                public void onTaskError(CurlResponse curlResponse) {
                    Log.i(mClassName, "memberGetDownlinePaymentInfo (Status) => " + curlResponse.getStatus());
                    Log.i(mClassName, "memberGetDownlinePaymentInfo (Code) => " + curlResponse.getCode());
                    Log.i(mClassName, "memberGetDownlinePaymentInfo (Message) => " + curlResponse.getMessage());

                    try {
                        JSONObject data = new JSONObject(curlResponse.getData());

                        if(data.has("creditLimit")) {
                            application.setCreditLimit(data.getDouble("creditLimit"));
                        }

                        if(data.has("creditBalance")) {
                            application.setCreditBalance(data.getDouble("creditBalance"));
                        }
                    }
                    catch(JSONException e) {
                        e.printStackTrace();
                    }

                    isProcessing = false;
                    dismissLoadingDialog();

                    // Code "3" is handled as in the payment call: data is reset and the user goes
                    // to login after the dialog.
                    if(curlResponse.getCode().equals("3")) {
                        displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                application.resetData();
                                goToLogin();
                            }
                        });
                    }
                    else {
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
                    Log.i(mClassName, "memberGetDownlinePaymentInfo (Status) => " + curlResponse.getStatus());
                    Log.i(mClassName, "memberGetDownlinePaymentInfo (Code) => " + curlResponse.getCode());
                    Log.i(mClassName, "memberGetDownlinePaymentInfo (Message) => " + curlResponse.getMessage());

                    String link = "";

                    try {
                        JSONObject data = new JSONObject(curlResponse.getData());
                        // optString returns the empty default when "link" is absent, so only a
                        // non-empty value offers to open a page.
                        link = data.optString("link", "");

                        if(data.has("creditLimit")) {
                            application.setCreditLimit(data.getDouble("creditLimit"));
                        }

                        if(data.has("creditBalance")) {
                            application.setCreditBalance(data.getDouble("creditBalance"));
                        }
                    }
                    catch(JSONException e) {
                        e.printStackTrace();
                    }

                    isProcessing = false;
                    dismissLoadingDialog();

                    // Same link handling as the payment call: a non-empty link makes the dialog
                    // button open it, otherwise the message is shown alone.
                    if(link != null && !link.equals("")) {
                        final String downloadLink = link;
                        displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    Intent newActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLink));
                                    startActivity(newActivity);
                                }
                                catch(Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    else {
                        displayCommonDialog(curlResponse.getMessage(), null);
                    }
                }
            });
        }

        // Runs after the form has been added to the container, so the touch listeners reach the
        // inflated views as well as the shell.
        setupUI(findViewById(R.id.layout));
    }

    /**
     * These overrides add nothing of their own and only pass the menu calls to the superclass.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * The toolbar up arrow goes through onBackPressed, so both ways of leaving share one path;
     * returning true marks the navigation as handled.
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

    /**
     * Walks the view tree depth first, giving every view that is not an EditText a listener that
     * hides the keyboard and drops focus. A ViewGroup gets the listener and is then recursed into.
     * Returning false leaves the touch unconsumed, so buttons and spinners still react to it.
     */
    public void setupUI(View view) {
        if(!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    v.clearFocus();
                    return false;
                }
            });
        }

        if(view instanceof ViewGroup) {
            for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * getCurrentFocus is null when nothing has focus, and then nothing is hidden. HIDE_NOT_ALWAYS
     * leaves a keyboard that was opened with SHOW_FORCED in place; focus is cleared after hiding
     * so the field no longer holds the cursor.
     */
    public void hideSoftKeyboard() {
        View view = getCurrentFocus();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if(view != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            view.clearFocus();
        }
    }

    /**
     * Checks every field without stopping at the first failure, so each empty field is highlighted
     * and each filled one reset. Example: for fields "" and "5" the first turns
     * highlight_text_box, the second text_box, and the result is false. An empty array returns
     * true, and text of only spaces counts as filled.
     */
    public boolean validateEditText(EditText[] editTexts) {
        boolean validate = true;

        for(int i = 0; i < editTexts.length; i++) {
            EditText currentField = editTexts[i];

            if(currentField.getText().toString().isEmpty()) {
                currentField.setBackgroundResource(R.drawable.highlight_text_box);
                validate = false;
            }
            else {
                currentField.setBackgroundResource(R.drawable.text_box);
            }
        }

        return validate;
    }
}
