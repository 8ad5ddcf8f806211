/*
 * Shows a one-field credit transfer form inside the shared standard layout and sends the typed
 * amount, with a receiver ID taken from the launching intent, to the "memberTransferCredit" web
 * service. The click handler uses the inherited isProcessing flag to block duplicate submissions,
 * checks the field, then opens a loading dialog that each of the four callbacks dismisses. The
 * completed, error and latest-version callbacks copy any returned credit limit and balance into
 * the application object before showing the server message in a dialog. Only the completed path
 * sets RESULT_OK and finishes the activity. setupUI walks the view tree so that touches outside
 * text fields hide the keyboard.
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

public class TransferCreditActivity extends BaseActivity {

    /**
     * Tag for every Log call, taken from the runtime class's simple name.
     */
    private String mClassName = getClass().getSimpleName();

    /**
     * Kept as a field so the click handler, validateEditText and the request body all read the
     * same input.
     */
    private EditText transferCredit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The standard layout supplies the toolbar, tab strip and container; the tab strip is
        // hidden below because this screen has a single page.
        setContentView(R.layout.activity_standard);

        AppBarLayout layout = (AppBarLayout) findViewById(R.id.toolbar_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        setSupportActionBar(toolbar);
        tabLayout.setVisibility(View.GONE);

        getSupportActionBar().setTitle(application.getLanguageTranslation("M00699"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        // The translucent status flag is cleared only on API 21 and above; older versions skip
        // this call.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        FrameLayout container = (FrameLayout) findViewById(R.id.container);
        // Inflated without a parent, so the root's declared layout params are ignored and it takes
        // the container's default params when added below.
        View transferCreditView = LayoutInflater.from(this).inflate(R.layout.layout_transfer_credit, null);

        TextView transferCreditLabel = (TextView) transferCreditView.findViewById(R.id.transfer_credit_label);
        transferCredit = (EditText) transferCreditView.findViewById(R.id.transfer_credit);
        Button transferButton = (Button) transferCreditView.findViewById(R.id.transfer_button);

        transferCreditLabel.setText(application.getLanguageTranslation("M00699"));
        transferButton.setText(application.getLanguageTranslation("M00701"));

        /**
         * Register Button Click Listener
         */
        transferButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the guard, so even a tap ignored during an active
                // request still dismisses it.
                hideSoftKeyboard();
                // Each of the four callbacks resets isProcessing, so a new tap is accepted again
                // once any outcome arrives.
                if(!isProcessing) {
                    // Besides returning the result, this recolours the field, marking it when
                    // empty and resetting it otherwise.
                    boolean proceed = validateEditText(new EditText[] { transferCredit });
                    if(proceed) {
                        // The flag is set before the request starts, so a fast second tap sees it
                        // and does nothing.
                        isProcessing = true;
                        displayLoadingDialog();

                        Map<String, Object> inputMap = new HashMap<>();
                        // getLongExtra returns 0 when the launching intent has no "downlineID"
                        // extra, and 0 is then sent as the receiver.
                        inputMap.put("receiverID", getIntent().getLongExtra("downlineID", 0));
                        // The amount is sent as the raw text; validation only rejects an empty
                        // field, so format and range are left to the server.
                        inputMap.put("creditAmount", transferCredit.getText().toString());

                        callWebservice(application.getWebserviceUrl(), "memberTransferCredit", inputMap, new CurlWebService.CurlWebServiceListener() {

                            @Override
                            public void onTaskCompleted(CurlResponse curlResponse) {
                                Log.i(mClassName, "memberTransferCredit (Status) => " + curlResponse.getStatus());
                                Log.i(mClassName, "memberTransferCredit (Code) => " + curlResponse.getCode());
                                Log.i(mClassName, "memberTransferCredit (Message) => " + curlResponse.getMessage());
                                Log.i(mClassName, "memberTransferCredit (Data) => " + curlResponse.getData());

                                try {
                                    // A parse failure is only printed; the result, flag reset and
                                    // dialog below still run.
                                    JSONObject data = new JSONObject(curlResponse.getData());

                                    // Stored values change only for keys the response contains; a
                                    // non-numeric value makes getDouble throw, which skips the
                                    // balance update after it.
                                    if(data.has("creditLimit")) {
                                        application.setCreditLimit(data.getDouble("creditLimit"));
                                    }

                                    if(data.has("creditBalance")) {
                                        application.setCreditBalance(data.getDouble("creditBalance"));
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                Intent returnIntent = new Intent();
                                // The result is set before the dialog opens, so the caller
                                // receives RESULT_OK even if the user leaves with back instead of
                                // the dialog button.
                                setResult(RESULT_OK, returnIntent);

                                isProcessing = false;
                                dismissLoadingDialog();
                                // The activity closes only when the user taps the dialog button.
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
                                Log.i(mClassName, "memberTransferCredit (Status) => " + curlResponse.getStatus());
                                Log.i(mClassName, "memberTransferCredit (Code) => " + curlResponse.getCode());
                                Log.i(mClassName, "memberTransferCredit (Message) => " + curlResponse.getMessage());

                                try {
                                    // Applies the same credit limit and balance update as the
                                    // completed path, so an error response can still refresh the
                                    // stored credit figures.
                                    JSONObject data = new JSONObject(curlResponse.getData());

                                    if(data.has("creditLimit")) {
                                        application.setCreditLimit(data.getDouble("creditLimit"));
                                    }

                                    if(data.has("creditBalance")) {
                                        application.setCreditBalance(data.getDouble("creditBalance"));
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                isProcessing = false;
                                dismissLoadingDialog();
                                // The code is compared as the string "3"; for that code the dialog
                                // button clears application data and goes to login, while any
                                // other code shows the message with no button action.
                                if(curlResponse.getCode().equals("3")) {
                                    displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            application.resetData();
                                            goToLogin();
                                        }
                                    });
                                }else {
                                    displayCommonDialog(curlResponse.getMessage(), null);
                                }
                            }

                            @Override
                            public void onConnectionError(CurlResponse curlResponse) {
                                // No response data is read here; the callback only frees the form
                                // and shows the shared connection error dialog.
                                isProcessing = false;
                                dismissLoadingDialog();
                                connectErrorDialog();
                            }

                            @Override
                            public void onLatestVersionAvailable(CurlResponse curlResponse) {
                                Log.i(mClassName, "memberTransferCredit (Status) => " + curlResponse.getStatus());
                                Log.i(mClassName, "memberTransferCredit (Code) => " + curlResponse.getCode());
                                Log.i(mClassName, "memberTransferCredit (Message) => " + curlResponse.getMessage());

                                // link starts empty so that a failed parse falls through to the
                                // plain dialog.
                                String link = "";
                                try {
                                    JSONObject data = new JSONObject(curlResponse.getData());
                                    // optString yields "" when the key is absent, which routes to
                                    // the plain dialog below.
                                    link = data.optString("link", "");

                                    if(data.has("creditLimit")) {
                                        application.setCreditLimit(data.getDouble("creditLimit"));
                                    }

                                    if(data.has("creditBalance")) {
                                        application.setCreditBalance(data.getDouble("creditBalance"));
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                isProcessing = false;
                                dismissLoadingDialog();
                                // The anonymous click listener can only capture a final variable,
                                // hence the copy.
                                final String downloadLink = link;
                                if(link == null || link.equals("")) {
                                    displayCommonDialog(curlResponse.getMessage(), null);
                                }
                                else {
                                    displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Opening the link is wrapped so that a failure, such
                                            // as no app handling the URI, is printed instead of
                                            // crashing the screen.
                                            try {
                                                Intent newActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLink));
                                                startActivity(newActivity);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }else {
                        // For an empty field, the custom alert shows translated title, message and
                        // button texts, and the field is already highlighted by validateEditText.
                        displayCustomDialog(R.drawable.alert_big, application.getLanguageTranslation("M00541"), application.getLanguageTranslation("E00230"), application.getLanguageTranslation("M00624"), null, null, null);
                    }
                }
            }
        });

        // Clearing first leaves the form as the container's only child.
        container.removeAllViews();
        container.addView(transferCreditView);

        // Starts at the root layout so every non-text view in the screen gets the keyboard-hiding
        // touch listener.
        setupUI(findViewById(R.id.layout));
    }

    /**
     * Initialize the contents of the Activity's standard options menu.
     * @param menu
     * @return
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * This hook is called whenever an item in your options menu is selected.
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp(){
        // Makes the toolbar's up arrow behave exactly like the back button, returning true to mark
        // the navigation as handled.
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
     * Every view except an EditText gets a touch listener that hides the keyboard and clears
     * focus, replacing any listener it had; returning false lets the touch continue to the view's
     * own handling. ViewGroups are walked recursively, so nested views get the listener too while
     * text fields stay free to take focus.
     */
    public void setupUI(View view) {
        //Set up touch listener for views other than text boxes to hide keyboard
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

        //If a layout container, iterate over children and seed recursion
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    public void hideSoftKeyboard() {
        // getCurrentFocus returns null when nothing has focus, and then the method does nothing.
        View view = getCurrentFocus();
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        if(view != null) {
            // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly rather than
            // through focusing a field.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
            view.clearFocus();
        }
    }

    /**
     * Checks every field without stopping at the first empty one, so all empty fields are
     * highlighted at once, and returns true only if none is empty. For ["", "5"], the first is
     * highlighted, the second reset, and the result is false. Whitespace counts as content, and an
     * empty array returns true.
     */
    public boolean validateEditText(EditText[] inputEditText) {
        boolean validate = true;
        for (int i=0; i<inputEditText.length; i++) {
            EditText currentField = inputEditText[i];
            String currentValue = currentField.getText().toString();
            if (currentValue.isEmpty()) {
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
