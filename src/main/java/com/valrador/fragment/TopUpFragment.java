/*
 * Shows the user's credit balance and collects a top-up amount, then opens TopUpActivity with that
 * amount. On view creation with an empty option list, it calls the "getTopUpAmountOptions" web
 * service through the host MainActivity. The response fills the option list, stores credit limit
 * and balance on the application object and prefills the amount. The amount is edited in a dialog
 * that shows one tappable chip per option and highlights the chip matching the typed text.
 * MainActivity's isProcessing flag blocks the Next button, the history menu item and a second
 * fetch while a request is running.
 */
package com.valrador.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.flexbox.FlexboxLayout;
import com.valrador.R;
import com.valrador.activity.MainActivity;
import com.valrador.activity.TopUpActivity;
import com.valrador.activity.TopUpHistoryActivity;
import com.valrador.model.CurlResponse;
import com.valrador.model.TopUpAmountOption;
import com.valrador.util.CurlWebService;
import com.valrador.util.General;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Depends on its host being MainActivity, because every activity access casts getActivity() to it.
 * That cast throws ClassCastException under any other host.
 */
public class TopUpFragment extends BaseFragment {
    // Declaration
    private String mClassName = getClass().getSimpleName();

    /**
     * Filled only by the web service success callback and read each time the amount dialog opens.
     * Index i in this list must match child i of the dialog's suggestion section, which the dialog
     * keeps by clearing the section and adding chips in list order. Because it is an instance
     * field, the options survive a view rebuild of the same fragment instance, and the fetch is
     * then skipped.
     */
    private ArrayList<TopUpAmountOption> topUpAmountOptionArrayList = new ArrayList<>();

    /**
     * Refreshed from the application's stored balance at view creation, after a successful
     * response and on every resume.
     */
    private TextView currentBalance;
    /**
     * Clickable container that opens the amount dialog; its background switches to a highlighted
     * box when validation on Next fails.
     */
    private LinearLayout amountButton;
    /**
     * Holds the committed amount: set by the dialog's OK button or the server default, and cleared
     * after leaving for another screen.
     */
    private TextView amount;

    // Override Method
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu is never called and the top-up history item does not
        // appear.
        setHasOptionsMenu(true);

        // Inflated but not wired here; all lookups and listeners are set in onViewCreated, which
        // runs after this returns.
        View view = inflater.inflate(R.layout.fragment_top_up, container, false);

        ((MainActivity) getActivity()).currentFragment = FragmentCase.FRAGMENT_TOP_UP;

        ((MainActivity) getActivity()).setTitle(application.getLanguageTranslation("M00789"));
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_menu);
        ((MainActivity) getActivity()).invalidateOptionsMenu();

        ((MainActivity) getActivity()).tabLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).bottomNavigation.setVisibility(View.VISIBLE);

        // The host activity's title, home indicator, tab visibility and current-fragment marker
        // have already been set above; invalidateOptionsMenu forces the menu to be rebuilt for
        // this fragment.
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView currentBalanceLabel = view.findViewById(R.id.current_balance_label);
        currentBalance = view.findViewById(R.id.current_balance);
        TextView amountLabel = view.findViewById(R.id.amount_label);
        amountButton = view.findViewById(R.id.amount_button);
        amount = view.findViewById(R.id.amount);
        Button nextButton = view.findViewById(R.id.next_button);

        currentBalanceLabel.setText(application.getLanguageTranslation("M00791"));
        amountLabel.setText(application.getLanguageTranslation("M00792"));
        nextButton.setText(application.getLanguageTranslation("M00794"));

        // Shows the balance with the application's credit decimal places and a "$ " prefix.
        currentBalance.setText("$ " + General.numberFormat(application.getCreditBalance(), application.getCreditDecimalPlaces(), true));

        amountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses any open keyboard before the dialog takes over the screen.
                hideSoftKeyboard();

                final Dialog topupAmountDialog = new Dialog(getActivity());
                topupAmountDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Transparent window background, so only the inflated layout's own drawables frame
                // the dialog.
                topupAmountDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                topupAmountDialog.setContentView(R.layout.dialog_top_up_amount);

                TextView topupLabel = topupAmountDialog.findViewById(R.id.topup_label);
                TextView amountTitle = topupAmountDialog.findViewById(R.id.amount_title);
                final EditText amountText = topupAmountDialog.findViewById(R.id.amount);
                final FlexboxLayout amountSuggestionSection = topupAmountDialog.findViewById(R.id.amount_suggestion_section);
                Button cancelButton = topupAmountDialog.findViewById(R.id.cancel_button);
                Button okButton = topupAmountDialog.findViewById(R.id.ok_button);

                topupLabel.setText(application.getLanguageTranslation("M00789"));
                amountTitle.setText(application.getLanguageTranslation("M00792"));
                cancelButton.setText(application.getLanguageTranslation("M00428"));
                okButton.setText(application.getLanguageTranslation("M00624"));

                amountText.addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    // Compares the whole text with each option's value as exact strings. With
                    // options "50" and "100", typing "100" gives the second chip the
                    // positive_button background and white text. The first chip gets resource 0,
                    // which removes its background, and grey text. "100.00" matches neither.
                    public void afterTextChanged(Editable s) {
                        for (int i = 0; i < topUpAmountOptionArrayList.size(); i++) {
                            TextView textView = (TextView) amountSuggestionSection.getChildAt(i);

                            if (s.toString().equals(topUpAmountOptionArrayList.get(i).getValue())) {
                                textView.setBackgroundResource(R.drawable.positive_button);
                                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                            } else {
                                textView.setBackgroundResource(0);
                                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_2));
                            }
                        }
                    }
                });

                // Clears any children from the inflated layout, so chip i lines up with option i
                // for the TextWatcher above.
                amountSuggestionSection.removeAllViews();

                for (int i = 0; i < topUpAmountOptionArrayList.size(); i++) {
                    final TopUpAmountOption topUpAmountOption = topUpAmountOptionArrayList.get(i);
                    TextView textView = new TextView(getActivity());

                    // Sizes are given in dp and multiplied by screen density; at density 2.0 a
                    // chip is 160 px wide with 10 px margins, and 10 px padding is applied below.
                    FlexboxLayout.LayoutParams textViewlayoutParams = new FlexboxLayout.LayoutParams((int)(80.0f * application.getScreenDensity()), FlexboxLayout.LayoutParams.WRAP_CONTENT);
                    textViewlayoutParams.setMargins((int)(5.0f * application.getScreenDensity()), (int)(5.0f * application.getScreenDensity()), (int)(5.0f * application.getScreenDensity()), (int)(5.0f * application.getScreenDensity()));
                    textView.setLayoutParams(textViewlayoutParams);
                    textView.setGravity(Gravity.CENTER);
                    textView.setPadding((int)(5.0f * application.getScreenDensity()), (int)(5.0f * application.getScreenDensity()), (int)(5.0f * application.getScreenDensity()), (int)(5.0f * application.getScreenDensity()));
                    textView.setText(topUpAmountOption.getText());
                    // getDimension already returns pixels, so the unit is PX to avoid scaling the
                    // size a second time.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.form_text_content));
                    textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_2));
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Setting the text fires afterTextChanged, which highlights this chip;
                            // the next line moves the cursor to the end of the inserted value.
                            amountText.setText(topUpAmountOption.getValue());
                            amountText.setSelection(amountText.getText().toString().length());
                        }
                    });

                    amountSuggestionSection.addView(textView);
                }

                // Must run after the chips are added: the watcher fires on this setText and calls
                // getChildAt for each option. With no chips added yet, getChildAt would return
                // null and the watcher would throw.
                amountText.setText(amount.getText().toString());

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel discards whatever was typed; the committed amount field is left
                        // unchanged.
                        topupAmountDialog.cancel();
                    }
                });

                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Copies the text as typed with no checks; validation happens only when
                        // Next is pressed.
                        amount.setText(amountText.getText().toString());

                        topupAmountDialog.cancel();
                    }
                });

                topupAmountDialog.show();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the keyboard before any validation dialog is shown.
                hideSoftKeyboard();

                if (getActivity() != null) {
                    // Taps are ignored while a web service request is running.
                    if (!((MainActivity) getActivity()).isProcessing) {
                        // Resets the highlight from an earlier failed attempt before this input is
                        // validated again.
                        amountButton.setBackgroundResource(R.drawable.text_box);

                        // An empty amount gets its own message. Any other text must pass
                        // General.isNumeric before the parses run; && short-circuits, so
                        // parseDouble is not reached for rejected text. It must also be greater
                        // than zero, so "0" and "-5" fail, and have at most two decimal places by
                        // General.getDecimalPlaces. Text failing any of these gets the general
                        // invalid-amount message.
                        if (amount.getText().toString().isEmpty()) {
                            amountButton.setBackgroundResource(R.drawable.highlight_text_box);
                            ((MainActivity) getActivity()).displayCommonDialog(application.getLanguageTranslation("M00795"), null);
                        } else if (General.isNumeric(amount.getText().toString()) && !(Double.parseDouble(amount.getText().toString()) <= 0) && General.getDecimalPlaces(Double.parseDouble(amount.getText().toString())) <= 2) {
                            Intent newActivity = new Intent(getActivity(), TopUpActivity.class);
                            // Passed as a Double extra; payment and wallet type are passed as
                            // empty strings.
                            newActivity.putExtra("amount", Double.valueOf(amount.getText().toString()));
                            newActivity.putExtra("paymentType", "");
                            newActivity.putExtra("walletType", "");
                            startActivity(newActivity);

                            // Clears the field after launching, so returning to this screen starts
                            // with an empty amount.
                            amount.setText("");
                        } else {
                            amountButton.setBackgroundResource(R.drawable.highlight_text_box);
                            ((MainActivity) getActivity()).displayCommonDialog(application.getLanguageTranslation("M00796"), null);
                        }
                    }
                }
            }
        });

        // Call getTopUpAmountOptions Web Service
        if (topUpAmountOptionArrayList.isEmpty()) {
            // The fetch runs only while attached and idle; if another request holds isProcessing,
            // it is skipped rather than retried. Setting the flag before showing the loading
            // dialog stops a second request starting meanwhile.
            if (getActivity() != null) {
                if (!((MainActivity) getActivity()).isProcessing) {
                    ((MainActivity) getActivity()).isProcessing = true;

                    ((MainActivity) getActivity()).displayLoadingDialog();

                    ((MainActivity) getActivity()).callWebservice(application.getWebserviceUrl(), "getTopUpAmountOptions", new HashMap<>(), new CurlWebService.CurlWebServiceListener() {
                        @Override
                        public void onTaskCompleted(CurlResponse curlResponse) {
                            // Logs status, code, message and raw data for tracing.
                            Log.i(mClassName, "getTopUpAmountOptions (Status) => " + curlResponse.getStatus());
                            Log.i(mClassName, "getTopUpAmountOptions (Code) => " + curlResponse.getCode());
                            Log.i(mClassName, "getTopUpAmountOptions (Message) => " + curlResponse.getMessage());
                            Log.i(mClassName, "getTopUpAmountOptions (Data) => " + curlResponse.getData());

                            try {
                                JSONObject data = new JSONObject(curlResponse.getData());
                                JSONArray topUpAmountOptions;

                                // Clears before refilling, so a repeated response replaces the
                                // options instead of adding duplicates.
                                topUpAmountOptionArrayList.clear();
                                topUpAmountOptions = data.getJSONArray("topUpAmountOptions");

                                for (int i = 0; i < topUpAmountOptions.length(); i++) {
                                    // org.json stores JSON null as JSONObject.NULL, whose
                                    // equals(null) returns true, so null entries are skipped.
                                    if (!topUpAmountOptions.get(i).equals(null)) {
                                        // getString turns a numeric entry into its string form,
                                        // for example 100 becomes "100"; the same string is used
                                        // as both chip label and value.
                                        String topUpAmountOption = topUpAmountOptions.getString(i);
                                        TopUpAmountOption topUpAmountOptionObj = new TopUpAmountOption();
                                        topUpAmountOptionObj.setText(topUpAmountOption);
                                        topUpAmountOptionObj.setValue(topUpAmountOption);
                                        topUpAmountOptionArrayList.add(topUpAmountOptionObj);
                                    }
                                }

                                // getString throws JSONException when this key is missing. That
                                // jumps to the catch, leaving the options already added but
                                // skipping the credit updates and the amount prefill.
                                String topUpDefaultAmount = data.getString("topUpDefaultAmount");

                                if (data.has("creditLimit")) {
                                    application.setCreditLimit(data.getDouble("creditLimit"));
                                }

                                if (data.has("creditBalance")) {
                                    application.setCreditBalance(data.getDouble("creditBalance"));
                                }

                                // Prefills the amount with the server default so the user can
                                // press Next directly.
                                amount.setText(topUpDefaultAmount);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Runs even when parsing failed, showing whatever balance the
                            // application holds.
                            currentBalance.setText("$ " + General.numberFormat(application.getCreditBalance(), application.getCreditDecimalPlaces(), true));

                            // Drawer rebuild, flag reset and loading dismissal happen only while
                            // the fragment is still attached.
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).setupLeftDrawer();

                                ((MainActivity) getActivity()).isProcessing = false;

                                ((MainActivity) getActivity()).dismissLoadingDialog();
                            }
                        }

                        @Override
                        public void onTaskError(CurlResponse curlResponse) {
                            Log.i(mClassName, "getTopUpAmountOptions (Status) => " + curlResponse.getStatus());
                            Log.i(mClassName, "getTopUpAmountOptions (Code) => " + curlResponse.getCode());
                            Log.i(mClassName, "getTopUpAmountOptions (Message) => " + curlResponse.getMessage());

                            try {
                                // Error responses may still carry credit figures, which are stored
                                // the same way as on success.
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

                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).setupLeftDrawer();

                                ((MainActivity) getActivity()).isProcessing = false;

                                ((MainActivity) getActivity()).dismissLoadingDialog();

                                // Code "3" shows a dialog whose button resets application data and
                                // returns to login; any other code shows the message with no
                                // action.
                                if (curlResponse.getCode().equals("3")) {
                                    ((MainActivity) getActivity()).displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            application.resetData();

                                            ((MainActivity) getActivity()).goToLogin();
                                        }
                                    });
                                } else {
                                    ((MainActivity) getActivity()).displayCommonDialog(curlResponse.getMessage(), null);
                                }
                            }
                        }

                        @Override
                        public void onConnectionError(CurlResponse curlResponse) {
                            // No data is parsed and the drawer is not rebuilt; only the flag,
                            // loading dialog and connection error dialog are handled.
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).isProcessing = false;

                                ((MainActivity) getActivity()).dismissLoadingDialog();

                                ((MainActivity) getActivity()).connectErrorDialog();
                            }
                        }

                        @Override
                        public void onLatestVersionAvailable(CurlResponse curlResponse) {
                            Log.i(mClassName, "getTopUpAmountOptions (Status) => " + curlResponse.getStatus());
                            Log.i(mClassName, "getTopUpAmountOptions (Code) => " + curlResponse.getCode());
                            Log.i(mClassName, "getTopUpAmountOptions (Message) => " + curlResponse.getMessage());

                            // Stays empty when parsing fails; optString also returns "" when the
                            // key is missing.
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

                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).setupLeftDrawer();

                                ((MainActivity) getActivity()).isProcessing = false;

                                ((MainActivity) getActivity()).dismissLoadingDialog();

                                // With a download link, the dialog button opens it via
                                // ACTION_VIEW; without one, the message is shown alone.
                                if (link != null && !link.equals("")) {
                                    final String downloadLink = link;

                                    ((MainActivity) getActivity()).displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent newActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLink));
                                            startActivity(newActivity);
                                        }
                                    });
                                } else {
                                    ((MainActivity) getActivity()).displayCommonDialog(curlResponse.getMessage(), null);
                                }
                            }
                        }
                    });
                }
            }
        }

        // Runs after all listeners are set, walking the whole view tree so touching outside an
        // input box hides the keyboard.
        setupUI(view);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shows any balance stored on the application object while this fragment was paused.
        currentBalance.setText("$ " + General.numberFormat(application.getCreditBalance(), application.getCreditDecimalPlaces(), true));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the history item and gives it a translated title.
        inflater.inflate(R.menu.fragment_top_up, menu);

        MenuItem topupHistory = menu.findItem(R.id.topup_history);
        topupHistory.setTitle(application.getLanguageTranslation("M00805"));

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (id == R.id.topup_history) {
            if (getActivity() != null) {
                // While a request runs, the tap is swallowed but still reported as handled by
                // returning true.
                if (!((MainActivity) getActivity()).isProcessing) {
                    Intent newActivity = new Intent(getActivity(), TopUpHistoryActivity.class);
                    startActivity(newActivity);

                    // Clears the amount, as after Next.
                    amount.setText("");
                }
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    // Override Method

    // Specific Function
    public void setupUI(View view) {
        // Set up touch listener for non-edit text box to hide soft keyboard than other views.
        if (!(view instanceof EditText) && !(view instanceof AutoCompleteTextView)) {
            // Returns false so the touch is not consumed and the view's own click handling still
            // runs.
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();

                    v.clearFocus();

                    return false;
                }
            });
        }

        // If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // Recurses depth-first, so every nested non-edit view gets the same listener.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }

    public void hideSoftKeyboard() {
        if (getActivity() != null) {
            // Uses the focused view's window token; with nothing focused, no keyboard is hidden.
            View view = getActivity().getCurrentFocus();
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);

            if (view != null) {
                // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly;
                // clearing focus stops it reopening for that view.
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                view.clearFocus();
            }
        }
    }
    // Specific Function
}
