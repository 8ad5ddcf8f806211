/*
 * Runs a screen where a member records a payment against one customer. The screen shows the
 * customer's phone or username, name and debt balance, plus an amount field and a direction
 * spinner. On creation it fills the fields from the intent extras, then a "getCustomerPaymentInfo"
 * call overwrites them with server values. The button checks the input and sends
 * "memberCustomerPaymentTransaction". Both calls share the inherited isProcessing flag and loading
 * dialog, so only one request runs at a time, and every response that parses copies any
 * creditLimit or creditBalance into the application object.
 */
package com.valrador.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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

public class AddCustomerPaymentActivity extends BaseActivity {

    // UI
    private EditText phoneUsername;
    private EditText name;
    private EditText debtBalance;
    /**
     * Direction picker whose position decides the paymentType sent. Position 0 is a placeholder
     * that validation rejects.
     */
    private Spinner receivePay;
    private EditText amount;
    /**
     * Backs the spinner with the three translated labels built in onCreate, in a fixed order that
     * the click handler reads by index.
     */
    private ArrayAdapter<String> receivePayAdapter;
    /**
     * Wraps the spinner so it can be highlighted, since the check on the spinner sets no
     * background on the spinner itself. It is reset to the plain box on each tap and highlighted
     * only when no direction is chosen.
     */
    private LinearLayout receivePayBox;

    // Variables
    private String mClassName = getClass().getSimpleName();

    //=====================================================================================================================
    // Defined Function
    //=====================================================================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the shared standard layout. The toolbar is set up here, and the form is inflated
        // into its container further down.
        setContentView(R.layout.activity_standard);

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.toolbar_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TabLayout tl = (TabLayout) findViewById(R.id.tab_layout);

        setSupportActionBar(toolbar);
        // The standard layout carries a tab bar that this single-form screen hides.
        tl.setVisibility(View.GONE);

        // The title and the submit button use the same translation key.
        getSupportActionBar().setTitle(application.getLanguageTranslation("M00451"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

        // The translucent status flag is cleared only on API 21 and up.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        FrameLayout container = (FrameLayout) findViewById(R.id.container);
        // Inflated without a parent. It is attached to the container only after all listeners are
        // wired, just before the initial request.
        View newDownlineView = LayoutInflater.from(this).inflate(R.layout.layout_add_customer_payment, null);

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

        // Prefills from the launching intent, so the fields show something before the server
        // answers. A missing username or name becomes an empty string, and a missing balance shows
        // as 0. This first balance has no "$ " prefix, unlike the values written after server
        // responses.
        phoneUsername.setText(getIntent().getStringExtra("username") != null ? getIntent().getStringExtra("username") : "");
        name.setText(getIntent().getStringExtra("name") != null ? getIntent().getStringExtra("name") : "");
        debtBalance.setText(General.numberFormat(getIntent().getDoubleExtra("balance", 0), application.getCreditDecimalPlaces(), true));

        // Order matters: index 0 is the placeholder label, and indexes 1 and 2 are the two
        // directions mapped to "pay" and "receive" in the click handler.
        List<String> accountTypeArrayList = new ArrayList<String>();
        accountTypeArrayList.add(application.getLanguageTranslation("M00104"));
        accountTypeArrayList.add(application.getLanguageTranslation("M00448"));
        accountTypeArrayList.add(application.getLanguageTranslation("M00449"));

        receivePayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, accountTypeArrayList);
        receivePayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        receivePay.setAdapter(receivePayAdapter);
        // Starts on the placeholder, so a payment cannot be sent until the user picks a direction.
        receivePay.setSelection(0);

        addPaymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();

                // Taps are ignored while any request is pending, including the initial info load
                // started at the end of onCreate.
                if (!isProcessing) {
                    // Clears any highlight left on the direction box by an earlier failed attempt
                    // before checking again.
                    receivePayBox.setBackgroundResource(R.drawable.text_box);
                    // validateEditText runs first, so the amount field is highlighted or cleared
                    // on every tap. Example: empty amount with placeholder selected gives false &&
                    // ..., so proceed is false and the else branch also highlights the direction
                    // box.
                    boolean proceed = validateEditText(new EditText[]{amount}) &&
                            receivePay.getSelectedItemPosition() > 0;

                    if (proceed) {
                        isProcessing = true;
                        displayLoadingDialog();

                        Map<String, Object> inputMap = new HashMap<>();
                        // Falls back to 0 when the launching intent has no customerID extra.
                        inputMap.put("customerID", getIntent().getLongExtra("customerID", 0));
                        // Sent as the raw text typed by the user. Only emptiness is checked here.
                        inputMap.put("amount", amount.getText().toString());
                        // Position 2 sends "receive". Any other position reaching this line is 1
                        // and sends "pay", since the proceed check rules out 0.
                        inputMap.put("paymentType", receivePay.getSelectedItemPosition() == 2 ? "receive" : "pay");

                        callWebservice(application.getWebserviceUrl(), "memberCustomerPaymentTransaction", inputMap, new CurlWebService.CurlWebServiceListener() {
                            @Override
                            public void onTaskCompleted(CurlResponse curlResponse) {
                                Log.i(mClassName, "memberCustomerPaymentTransaction (Status) => " + curlResponse.getStatus());
                                Log.i(mClassName, "memberCustomerPaymentTransaction (Code) => " + curlResponse.getCode());
                                Log.i(mClassName, "memberCustomerPaymentTransaction (Message) => " + curlResponse.getMessage());
                                Log.i(mClassName, "memberCustomerPaymentTransaction (Data) => " + curlResponse.getData());

                                try {
                                    // Reads "balance" before the credit fields. If it is missing,
                                    // getDouble throws, and the credit updates below are skipped
                                    // for this response.
                                    JSONObject data = new JSONObject(curlResponse.getData());
                                    // Shows the new balance returned by the server with a "$ "
                                    // prefix, formatted to the application's credit decimal
                                    // places.
                                    debtBalance.setText("$ " + General.numberFormat(data.getDouble("balance"), application.getCreditDecimalPlaces(), true));
                                    if (data.has("creditLimit"))
                                    {
                                        application.setCreditLimit(data.getDouble("creditLimit"));
                                    }
                                    if (data.has("creditBalance"))
                                    {
                                        application.setCreditBalance(data.getDouble("creditBalance"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Tells the caller with RESULT_OK and an empty intent that a
                                // payment was accepted. This is set even when the response data
                                // failed to parse.
                                Intent returnIntent = new Intent();
                                setResult(Activity.RESULT_OK, returnIntent);

                                // The flag is cleared before the dialog appears, but the screen
                                // closes only when the user dismisses that dialog.
                                isProcessing = false;
                                dismissLoadingDialog();
                                displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void onTaskError(CurlResponse curlResponse) {
                                // Unlike the success path, the response data is not logged here,
                                // though it is still parsed for credit values.
                                Log.i(mClassName, "memberCustomerPaymentTransaction (Status) => " + curlResponse.getStatus());
                                Log.i(mClassName, "memberCustomerPaymentTransaction (Code) => " + curlResponse.getCode());
                                Log.i(mClassName, "memberCustomerPaymentTransaction (Message) => " + curlResponse.getMessage());

                                try {
                                    // Error responses may still carry updated credit figures,
                                    // which are applied whenever the payload parses.
                                    JSONObject data = new JSONObject(curlResponse.getData());
                                    if (data.has("creditLimit"))
                                    {
                                        application.setCreditLimit(data.getDouble("creditLimit"));
                                    }
                                    if (data.has("creditBalance"))
                                    {
                                        application.setCreditBalance(data.getDouble("creditBalance"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                isProcessing = false;
                                dismissLoadingDialog();
                                // Code "3" makes dismissing the message clear application data and
                                // go to the login screen. Any other code just shows the message.
                                if (curlResponse.getCode().equals("3")) {
                                    displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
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
                                // No payload is read on a connection failure. The flag is cleared
                                // so the user can tap again.
                                isProcessing = false;
                                dismissLoadingDialog();
                                connectErrorDialog();
                            }

                            @Override
                            public void onLatestVersionAvailable(CurlResponse curlResponse) {
                                Log.i(mClassName, "memberCustomerPaymentTransaction (Status) => " + curlResponse.getStatus());
                                Log.i(mClassName, "memberCustomerPaymentTransaction (Code) => " + curlResponse.getCode());
                                Log.i(mClassName, "memberCustomerPaymentTransaction (Message) => " + curlResponse.getMessage());

                                // Stays empty if the data cannot be parsed or has no "link".
                                String link = "";
                                try {
                                    JSONObject data = new JSONObject(curlResponse.getData());
                                    // optString returns the fallback when "link" is missing, so
                                    // link is never null after a successful parse.
                                    link = data.optString("link", "");
                                    if (data.has("creditLimit"))
                                    {
                                        application.setCreditLimit(data.getDouble("creditLimit"));
                                    }
                                    if (data.has("creditBalance"))
                                    {
                                        application.setCreditBalance(data.getDouble("creditBalance"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                isProcessing = false;
                                dismissLoadingDialog();

                                // A non-empty link turns the dialog button into a browser launch.
                                // Otherwise the dialog only shows the message.
                                if (link != null && !link.equals("")) {
                                    final String downloadLink = link;
                                    displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // startActivity throws when no installed app can
                                            // handle the URI. Catching it keeps the screen open
                                            // and just logs the error.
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
                    } else {
                        // The amount field has already been highlighted by validateEditText, so
                        // only the direction box needs marking here.
                        if (receivePay.getSelectedItemPosition() <= 0) {
                            receivePayBox.setBackgroundResource(R.drawable.highlight_text_box);
                        }
                        // One shared alert covers both an empty amount and a missing direction,
                        // with all texts taken from translations.
                        displayCustomDialog(R.drawable.alert_big, application.getLanguageTranslation("M00541"), application.getLanguageTranslation("E00230"), application.getLanguageTranslation("M00624"), null, null, null);
                    }
                }
            }
        });

        // setup UI
        container.removeAllViews();
        // The container is emptied first so the form is its only child.
        container.addView(newDownlineView);

        if (!isProcessing) {
            // Setting the flag here disables the submit button until this lookup finishes or
            // fails.
            isProcessing = true;

            displayLoadingDialog();

            Map<String, Object> inputMap = new HashMap<>();
            inputMap.put("customerID", getIntent().getLongExtra("customerID", 0));
            // Unlike the payment call, this request also sends the logged-in user's ID.
            inputMap.put("clientID", application.getUserID());

            callWebservice(application.getWebserviceUrl(), "getCustomerPaymentInfo", inputMap, new CurlWebService.CurlWebServiceListener() {
                @Override
                public void onTaskCompleted(CurlResponse curlResponse) {
                    Log.i(mClassName, "getCustomerPaymentInfo (Status) => " + curlResponse.getStatus());
                    Log.i(mClassName, "getCustomerPaymentInfo (Code) => " + curlResponse.getCode());
                    Log.i(mClassName, "getCustomerPaymentInfo (Message) => " + curlResponse.getMessage());
                    Log.i(mClassName, "getCustomerPaymentInfo (Data) => " + curlResponse.getData());

                    try {
                        JSONObject data = new JSONObject(curlResponse.getData());
                        // Server values replace the intent prefill, and the phone replaces the
                        // username extra. Keys are read in order phone, name, balance. A missing
                        // key throws, leaves the later fields and the credit updates unchanged,
                        // and keeps any earlier fields already set.
                        phoneUsername.setText(data.getString("phone"));
                        name.setText(data.getString("name"));
                        debtBalance.setText("$ " + General.numberFormat(data.getDouble("balance"), application.getCreditDecimalPlaces(), true));

                        if (data.has("creditLimit"))
                        {
                            application.setCreditLimit(data.getDouble("creditLimit"));
                        }
                        if (data.has("creditBalance"))
                        {
                            application.setCreditBalance(data.getDouble("creditBalance"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // No activity result is set here. Loading the info alone does not count as a
                    // change for the caller.
                    isProcessing = false;
                    dismissLoadingDialog();
                }

                @Override
                public void onTaskError(CurlResponse curlResponse) {
                    Log.i(mClassName, "getCustomerPaymentInfo (Status) => " + curlResponse.getStatus());
                    Log.i(mClassName, "getCustomerPaymentInfo (Code) => " + curlResponse.getCode());
                    Log.i(mClassName, "getCustomerPaymentInfo (Message) => " + curlResponse.getMessage());

                    try
                    {
                        JSONObject data = new JSONObject(curlResponse.getData());
                        if (data.has("creditLimit"))
                        {
                            application.setCreditLimit(data.getDouble("creditLimit"));
                        }
                        if (data.has("creditBalance"))
                        {
                            application.setCreditBalance(data.getDouble("creditBalance"));
                        }

                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    isProcessing = false;
                    dismissLoadingDialog();
                    // Same code "3" handling as the payment call: dismissing the message clears
                    // application data and returns to login.
                    if (curlResponse.getCode().equals("3")) {
                        displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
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
                    Log.i(mClassName, "getCustomerPaymentInfo (Status) => " + curlResponse.getStatus());
                    Log.i(mClassName, "getCustomerPaymentInfo (Code) => " + curlResponse.getCode());
                    Log.i(mClassName, "getCustomerPaymentInfo (Message) => " + curlResponse.getMessage());

                    // Stays empty if the data cannot be parsed or has no "link".
                    String link = "";
                    try {
                        JSONObject data = new JSONObject(curlResponse.getData());
                        link = data.optString("link", "");

                        if (data.has("creditLimit"))
                        {
                            application.setCreditLimit(data.getDouble("creditLimit"));
                        }
                        if (data.has("creditBalance"))
                        {
                            application.setCreditBalance(data.getDouble("creditBalance"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    isProcessing = false;
                    dismissLoadingDialog();

                    // Same link handling as the payment call: a non-empty link makes the dialog
                    // button open it with ACTION_VIEW.
                    if (link != null && !link.equals("")) {
                        final String downloadLink = link;
                        displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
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

        // Runs after the form has been attached, so views under this root, including those of the
        // inflated form, get the keyboard-hiding touch listener.
        setupUI(findViewById(R.id.layout));
    }

    //=====================================================================================================================
    // Inherited Class function
    //=====================================================================================================================
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no menu items of its own and defers to the base class.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the back button, returning to the caller
        // with whatever result has been set.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    //=====================================================================================================================
    // User-Defined Class Function
    //=====================================================================================================================
    public void setupUI(View view) {
        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            // Returns false so the touch is not consumed, and buttons and the spinner still get
            // their normal clicks after the keyboard is hidden.
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    v.clearFocus();
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // Walks the hierarchy depth-first, so every nested non-EditText view gets the
            // listener, and EditTexts keep their focus behaviour for typing.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    public void hideSoftKeyboard() {
        // With no focused view there is no window token to hide from, so the method does nothing.
        View view = this.getCurrentFocus();
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (view != null) {
            // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly. Focus is
            // cleared either way.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            view.clearFocus();
        }
    }

    /* Return false when editText is empty */
    public boolean validateEditText(EditText[] editTextArr) {
        // Every field is checked with no early exit, so all empty fields are highlighted at once.
        // An empty array returns true.
        boolean validate = true;

        for (int i = 0; i < editTextArr.length; i++) {
            EditText editText = editTextArr[i];
            // Only zero-length text fails. A field holding just spaces passes and gets the plain
            // background.
            if (editText.getText().toString().isEmpty()) {
                editText.setBackgroundResource(R.drawable.highlight_text_box);
                validate = false;
            } else {
                editText.setBackgroundResource(R.drawable.text_box);
            }
        }

        return validate;
    }
}
