/*
 * Shows a form for one customer, loads that customer's phone and name from a web service, and
 * sends an edited name back to the server. onCreate sets up the toolbar and inflates the form. It
 * fills the fields from intent extras, wires the submit button, and then starts a getCustomerData
 * request whose reply overwrites those fields. Submitting checks that the name is not empty and
 * calls editCustomerData, then finishes with RESULT_OK once the user closes the reply dialog. Each
 * call sets the inherited isProcessing flag and shows a loading dialog, and every listener
 * callback clears both. Any reply may carry creditLimit or creditBalance values, which are copied
 * into the application object.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.valrador.R;
import com.valrador.model.CurlResponse;
import com.valrador.util.CurlWebService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditCustomerActivity extends BaseActivity {

    /**
     * getClass() gives the runtime class, so a subclass would log under its own simple name. This
     * is used as the log tag for every response log below.
     */
    private String mClassName = getClass().getSimpleName();

    /**
     * These are fields, not locals, because the getCustomerData callback writes into them after
     * onCreate has returned. The submit listener also reads name later.
     */
    private EditText phoneUsername, name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared layout with a toolbar, a tab strip and a container; the tab strip is hidden at 54
        // because this screen has a single form.
        setContentView(R.layout.activity_standard);

        AppBarLayout appBarLayout = findViewById(R.id.toolbar_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TabLayout tabLayout = findViewById(R.id.tab_layout);

        setSupportActionBar(toolbar);
        tabLayout.setVisibility(View.GONE);

        // getSupportActionBar() only returns this toolbar after setSupportActionBar at 53, so this
        // order must be kept.
        getSupportActionBar().setTitle(application.getLanguageTranslation("M00480"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

        // The translucent-status flag is cleared only on API 21 and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        final FrameLayout container = findViewById(R.id.container);

        // Inflated with a null parent, so the layout's own root layout_ attributes are not turned
        // into LayoutParams; addView at 243 supplies the container's defaults instead.
        final View editCustomerInfoView = LayoutInflater.from(EditCustomerActivity.this).inflate(R.layout.layout_edit_customer, null);
        TextView phoneUsernameLabel = editCustomerInfoView.findViewById(R.id.phone_username_label);
        phoneUsername = editCustomerInfoView.findViewById(R.id.phone_username);
        TextView nameLabel = editCustomerInfoView.findViewById(R.id.name_label);
        name = editCustomerInfoView.findViewById(R.id.name);
        Button submitButton = editCustomerInfoView.findViewById(R.id.submit_button);

        phoneUsernameLabel.setText(application.getLanguageTranslation("M00201"));
        nameLabel.setText(application.getLanguageTranslation("M00200"));
        submitButton.setText(application.getLanguageTranslation("M00209"));

        // A missing extra becomes an empty string rather than null. These values show only until
        // getCustomerData succeeds and replaces them.
        phoneUsername.setText((getIntent().getStringExtra("customerPhone") != null) ? getIntent().getStringExtra("customerPhone") : "");
        name.setText((getIntent().getStringExtra("name") != null) ? getIntent().getStringExtra("name") : "");

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden first so it does not cover the loading or error dialog.
                hideSoftKeyboard();

                // Taps are ignored while any request from this screen is in flight, including the
                // initial load started at 247.
                if (isProcessing == false) {
                    // Only the name is checked and sent; the phone field is neither validated nor
                    // part of the edit request.
                    boolean proceed = validateEditText(new EditText[] {name});

                    if (proceed == true) {

                        isProcessing = true;
                        displayLoadingDialog();

                        Map<String,Object> inputMap = new HashMap<>();
                        // getLongExtra falls back to 0 when the caller passed no customerID, and 0
                        // is then sent as is.
                        inputMap.put("customerID",getIntent().getLongExtra("customerID",0));
                        inputMap.put("clientID",application.getUserID());
                        inputMap.put("name",name.getText().toString());

                        // Exactly one of the four listener methods below handles the outcome. Each
                        // one resets isProcessing and dismisses the loading dialog before showing
                        // anything else.
                        callWebservice(application.getWebserviceUrl(), "editCustomerData", inputMap, new CurlWebService.CurlWebServiceListener() {
                            @Override
                            public void onTaskCompleted(CurlResponse response) {

                                Log.i(mClassName, "editCustomerData (Status) => " + response.getStatus());
                                Log.i(mClassName, "editCustomerData (Code) => " + response.getCode());
                                Log.i(mClassName, "editCustomerData (Message) => " + response.getMessage());
                                Log.i(mClassName, "editCustomerData (Data) => " + response.getData());

                                try {
                                    // If the data is not a JSON object, the JSONException is
                                    // caught at 119. The credit values are then left unchanged,
                                    // and the success path still sets the result and shows the
                                    // message.
                                    JSONObject responseObject = new JSONObject(response.getData());

                                    // has() is checked first because getDouble throws on a missing
                                    // key. A present but non-numeric value still throws, and the
                                    // catch below handles it.
                                    if(responseObject.has("creditLimit")) {
                                        application.setCreditLimit(responseObject.getDouble("creditLimit"));
                                    }

                                    if(responseObject.has("creditBalance")) {
                                        application.setCreditBalance(responseObject.getDouble("creditBalance"));
                                    }

                                }
                                catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // The result is set before the dialog appears, so the caller
                                // receives RESULT_OK whether the activity ends through the dialog
                                // or through back navigation.
                                Intent returnIntent = new Intent();
                                setResult(Activity.RESULT_OK, returnIntent);

                                // The flag is cleared before the message dialog appears, so a
                                // second submit is possible if that dialog is dismissed without
                                // pressing its button.
                                isProcessing = false;
                                dismissLoadingDialog();

                                // The activity only finishes after the user confirms the server's
                                // message.
                                displayCommonDialog(response.getMessage(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void onTaskError(CurlResponse response) {

                                // Unlike the success path, the error path does not log the
                                // response data.
                                Log.i(mClassName, "editCustomerData (Status) => " + response.getStatus());
                                Log.i(mClassName, "editCustomerData (Code) => " + response.getCode());
                                Log.i(mClassName, "editCustomerData (Message) => " + response.getMessage());

                                try {
                                    JSONObject responseObject = new JSONObject(response.getData());

                                    if(responseObject.has("creditLimit")) {
                                        application.setCreditLimit(responseObject.getDouble("creditLimit"));
                                    }

                                    if(responseObject.has("creditBalance")) {
                                        application.setCreditBalance(responseObject.getDouble("creditBalance"));
                                    }

                                }
                                catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                isProcessing = false;
                                dismissLoadingDialog();

                                // The code is compared as the string "3". Only that code gets a
                                // button that clears application data and goes to login; any other
                                // code shows a plain dialog.
                                if(response.getCode().equals("3")) {
                                    displayCommonDialog(response.getMessage(), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Application data is reset before navigating, so the
                                            // login screen starts without the previous session's
                                            // values.
                                            application.resetData();
                                            goToLogin();
                                        }
                                    });
                                }
                                else {
                                    // A null listener means the dialog's button only closes it,
                                    // and the user stays on the form.
                                    displayCommonDialog(response.getMessage(),null);
                                }
                            }

                            @Override
                            public void onConnectionError(CurlResponse response) {
                                // A connection error carries no parsed data, so credit values are
                                // not touched and only the generic connection dialog is shown.
                                isProcessing = false;
                                dismissLoadingDialog();
                                connectErrorDialog();
                            }

                            @Override
                            public void onLatestVersionAvailable(CurlResponse response) {

                                Log.i(mClassName, "editCustomerData (Status) => " + response.getStatus());
                                Log.i(mClassName, "editCustomerData (Code) => " + response.getCode());
                                Log.i(mClassName, "editCustomerData (Message) => " + response.getMessage());

                                // This starts empty, and optString returns "" when "link" is
                                // absent. The open-link button is therefore offered only when the
                                // server sent a non-empty link.
                                String downloadLink = "";

                                try {
                                    JSONObject responseObject = new JSONObject(response.getData());
                                    downloadLink = responseObject.optString("link", "");

                                    if(responseObject.has("creditLimit")) {
                                        application.setCreditLimit(responseObject.getDouble("creditLimit"));
                                    }

                                    if(responseObject.has("creditBalance")) {
                                        application.setCreditBalance(responseObject.getDouble("creditBalance"));
                                    }

                                }
                                catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                isProcessing = false;
                                dismissLoadingDialog();

                                // Example: a reply of {"link":""} takes the else branch and shows
                                // the message with no action attached.
                                if(downloadLink != null && downloadLink.equals("") == false) {
                                    final String finalDownloadLink = downloadLink;
                                    displayCommonDialog(response.getMessage(), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                // The link is opened with ACTION_VIEW. If no app can
                                                // handle it, startActivity throws and the catch only
                                                // prints the stack trace, leaving the user on this
                                                // screen.
                                                Intent newActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(finalDownloadLink));
                                                startActivity(newActivity);
                                            }
                                            catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    });
                                }
                                else {
                                    displayCommonDialog(response.getMessage(),null);
                                }
                            }
                        });
                    }
                    else {
                        // Shown when validation fails. The empty field has already been
                        // highlighted by validateEditText.
                        displayCustomDialog(R.drawable.alert_big, application.getLanguageTranslation("M00541"), application.getLanguageTranslation("E00230"), application.getLanguageTranslation("M00624"), null, null, null);
                    }
                }
            }
        });

        // The container is cleared so the form is its only child, even if the shared layout put
        // anything there.
        container.removeAllViews();
        container.addView(editCustomerInfoView);

        // The initial load runs only when the flag is not already set. If it does run, the submit
        // button is disabled until one of its callbacks fires.
        if(isProcessing == false) {

            isProcessing = true;
            displayLoadingDialog();

            Map<String,Object> inputMap = new HashMap<>();
            // The same customer and client identifiers as the edit request, so both calls refer to
            // the same record.
            inputMap.put("customerID",getIntent().getLongExtra("customerID",0));
            inputMap.put("clientID",application.getUserID());

            callWebservice(application.getWebserviceUrl(), "getCustomerData", inputMap, new CurlWebService.CurlWebServiceListener() {
                @Override
                public void onTaskCompleted(CurlResponse response) {

                    Log.i(mClassName, "getCustomerData (Status) => " + response.getStatus());
                    Log.i(mClassName, "getCustomerData (Code) => " + response.getCode());
                    Log.i(mClassName, "getCustomerData (Message) => " + response.getMessage());
                    Log.i(mClassName, "getCustomerData (Data) => " + response.getData());

                    try {
                        JSONObject responseObject = new JSONObject(response.getData());

                        // getString throws when "phone" or "name" is missing. For example, a reply
                        // without "phone" leaves both fields as filled from the extras and skips
                        // the credit updates, because the exception jumps straight to the catch.
                        phoneUsername.setText(responseObject.getString("phone"));
                        name.setText(responseObject.getString("name"));

                        if(responseObject.has("creditLimit")) {
                            application.setCreditLimit(responseObject.getDouble("creditLimit"));
                        }

                        if(responseObject.has("creditBalance")) {
                            application.setCreditBalance(responseObject.getDouble("creditBalance"));
                        }

                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // These lines sit outside the try, so the flag and loading dialog are reset
                    // even when parsing fails.
                    isProcessing = false;
                    dismissLoadingDialog();
                }

                @Override
                public void onTaskError(CurlResponse response) {

                    Log.i(mClassName, "getCustomerData (Status) => " + response.getStatus());
                    Log.i(mClassName, "getCustomerData (Code) => " + response.getCode());
                    Log.i(mClassName, "getCustomerData (Message) => " + response.getMessage());

                    try {
                        JSONObject responseObject = new JSONObject(response.getData());

                        if(responseObject.has("creditLimit")) {
                            application.setCreditLimit(responseObject.getDouble("creditLimit"));
                        }

                        if(responseObject.has("creditBalance")) {
                            application.setCreditBalance(responseObject.getDouble("creditBalance"));
                        }

                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }

                    isProcessing = false;
                    dismissLoadingDialog();

                    // This matches the error handling of the edit request: code "3" resets data
                    // and goes to login, and any other code shows a plain dialog.
                    if(response.getCode().equals("3")) {
                        displayCommonDialog(response.getMessage(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                application.resetData();
                                goToLogin();
                            }
                        });
                    }
                    else {
                        displayCommonDialog(response.getMessage(),null);
                    }
                }

                @Override
                public void onConnectionError(CurlResponse response) {
                    isProcessing = false;
                    dismissLoadingDialog();
                    // A failed initial load leaves the form with the intent extras' values, and it
                    // can still be submitted.
                    connectErrorDialog();
                }

                @Override
                public void onLatestVersionAvailable(CurlResponse response) {

                    Log.i(mClassName, "getCustomerData (Status) => " + response.getStatus());
                    Log.i(mClassName, "getCustomerData (Code) => " + response.getCode());
                    Log.i(mClassName, "getCustomerData (Message) => " + response.getMessage());

                    // This uses the same empty-string rule as the edit request's update handler,
                    // so only a non-empty "link" gets an open action.
                    String downloadLink = "";

                    try {
                        JSONObject responseObject = new JSONObject(response.getData());
                        downloadLink = responseObject.optString("link", "");

                        if(responseObject.has("creditLimit")) {
                            application.setCreditLimit(responseObject.getDouble("creditLimit"));
                        }

                        if(responseObject.has("creditBalance")) {
                            application.setCreditBalance(responseObject.getDouble("creditBalance"));
                        }

                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }

                    isProcessing = false;
                    dismissLoadingDialog();

                    if(downloadLink != null && downloadLink.equals("") == false) {
                        final String finalDownloadLink = downloadLink;
                        displayCommonDialog(response.getMessage(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    Intent newActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(finalDownloadLink));
                                    startActivity(newActivity);
                                }
                                catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                    else {
                        displayCommonDialog(response.getMessage(),null);
                    }
                }
            });
        }

        // This runs after the form has been added at 243, so the form's views under the root with
        // id layout are walked as well.
        setupUI(findViewById(R.id.layout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu creation is passed straight to the base class; no items are added here.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's back arrow goes through onBackPressed, so it behaves like the system back
        // key. Returning true marks the navigation as handled.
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

    // Hides the keyboard when touching any view that is not a text field
    public void setupUI(View view) {

        // Text fields are skipped so that tapping them still opens the keyboard. Every other view
        // hides it and drops focus.
        if(!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    v.clearFocus();
                    // Returning false leaves the touch unconsumed, so buttons and other views
                    // still get their normal click handling.
                    return false;
                }
            });
        }

        // Recursion reaches every descendant. Listeners are attached only to views present at call
        // time, so views added later are not covered.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    public void hideSoftKeyboard() {
        // getCurrentFocus is null when nothing has focus, and then the method does nothing,
        // because no window token is available.
        View view = getCurrentFocus();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if(view != null) {
            // HIDE_NOT_ALWAYS hides a keyboard that was opened implicitly, but leaves one that was
            // opened explicitly by the user.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            view.clearFocus();
        }
    }

    public boolean validateEditText(EditText[] views) {

        // proceed does not stop the loop, so every field is checked and styled in one pass instead
        // of only the first empty one.
        boolean proceed = true;

        for(int i = 0; i < views.length; i++) {

            EditText editTextView = views[i];

            // Only a zero-length text counts as empty. For example, a name of "  " passes, while
            // "" is highlighted and makes the method return false.
            if (editTextView.getText().toString().isEmpty() == true) {
                editTextView.setBackgroundResource(R.drawable.highlight_text_box);
                proceed = false;
            } else {
                // A field that is now filled gets its normal background back, which clears any
                // highlight left by an earlier failed submit.
                editTextView.setBackgroundResource(R.drawable.text_box);
            }
        }

        return proceed;
    }
}
