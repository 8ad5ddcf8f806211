/*
 * Shows a search form with a draw-date field and a company spinner, and opens ResultActivity with
 * whatever the "getLatestDrawResults" service returns for the chosen date and company. On creation
 * the spinner is filled by a "getCompany" call, and the search button later reads the spinner
 * position back into the same list. The inherited isProcessing flag is shared by both calls: each
 * one sets it before the request, and every listener callback clears it and dismisses the loading
 * dialog. The date is held only as "dd/MM/yyyy" text in the TextView, and both the picker and the
 * search handler parse it back from there. Credit limit and balance found in service replies are
 * copied into the application object.
 */
package com.valrador.activity;

import android.app.DatePickerDialog;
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
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.valrador.R;
import com.valrador.adapter.CompanyListAdapter;
import com.valrador.model.CurlResponse;
import com.valrador.util.CurlWebService;
import com.valrador.util.DateTimeFormatting;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends BaseActivity {
    /**
     * Log tag for every callback below; getSimpleName() uses the runtime class, so a subclass
     * would log under its own name.
     */
    private String mClassName = this.getClass().getSimpleName();

    private TextView drawDate;
    private Spinner company;

    /**
     * Backing list of the spinner adapter, which is given this exact reference, so it must be
     * cleared and refilled in place rather than reassigned. The spinner's selected position is
     * used directly as an index into it.
     */
    private ArrayList<com.valrador.model.Company> companyArrayList = new ArrayList<com.valrador.model.Company>();
    private CompanyListAdapter companyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared screen layout: the search form is inflated separately and placed into its
        // container further down.
        setContentView(R.layout.activity_standard);

        AppBarLayout layout = (AppBarLayout) findViewById(R.id.toolbar_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        setSupportActionBar(toolbar);
        // The shared layout's tab bar is hidden because this screen has no tabs.
        tabLayout.setVisibility(View.GONE);

        getSupportActionBar().setTitle(application.getLanguageTranslation("M00307"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

        // Only on Lollipop and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        FrameLayout container = (FrameLayout) findViewById(R.id.container);

        // Inflated with a null parent, so any layout_ attributes on the root of the XML are
        // ignored, and the view gets the FrameLayout's default params when added below.
        View searchResultView = LayoutInflater.from(this).inflate(R.layout.layout_search_result, null);

        TextView drawDateLabel = (TextView) searchResultView.findViewById(R.id.draw_date_label);
        drawDate = (TextView) searchResultView.findViewById(R.id.draw_date);
        TextView companyLabel = (TextView) searchResultView.findViewById(R.id.company_label);
        company = (Spinner) searchResultView.findViewById(R.id.company);
        Button searchButton = (Button) searchResultView.findViewById(R.id.search_button);

        drawDateLabel.setText(application.getLanguageTranslation("M00153"));
        companyLabel.setText(application.getLanguageTranslation("M00154"));
        searchButton.setText(application.getLanguageTranslation("M00330"));

        Calendar cal = Calendar.getInstance();
        // Pre-fills today's date, zero-padding day and month, with Calendar.MONTH shifted by one
        // because it is zero-based; day 5 with MONTH 2 becomes "05/03/" followed by the year.
        drawDate.setText((cal.get(Calendar.DAY_OF_MONTH) < 10 ? "0" : "") + cal.get(Calendar.DAY_OF_MONTH) + "/" + (((cal.get(Calendar.MONTH) + 1) >= 10) ? "" : "0") + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR));

        drawDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar cal = Calendar.getInstance();
                long timestamp = 0;
                // Reopens the picker on the date already shown. An empty field leaves timestamp at
                // 0, so the picker falls back to today.
                if (!drawDate.getText().toString().equals("")) {
                    String[] dateSplit = drawDate.getText().toString().split("/");
                    // Leading zeros of day and month are stripped before parsing; "05/03/…" is
                    // passed on as "5/3/…". The split assumes the three-part text this class
                    // writes itself.
                    if (dateSplit[0].startsWith("0"))
                        dateSplit[0] = dateSplit[0].substring(1);
                    if (dateSplit[1].startsWith("0"))
                        dateSplit[1] = dateSplit[1].substring(1);
                    // The result is multiplied by 1000 before setTimeInMillis, so getTimestamp's
                    // value is treated here as seconds.
                    timestamp = DateTimeFormatting.getTimestamp("dd/MM/yyyy", dateSplit[0] + "/" + dateSplit[1] + "/" + dateSplit[2]) * 1000L;
                }
                // A zero or negative timestamp keeps the Calendar at the current time.
                if (timestamp > 0)
                    cal.setTimeInMillis(timestamp);
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                final DatePickerDialog datePickerDialog = new DatePickerDialog(SearchResultActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Writes the picked date in the same padded format as onCreate, so the
                        // parsing above and in the search handler keeps working; monthOfYear is
                        // zero-based, hence the +1.
                        drawDate.setText((dayOfMonth < 10 ? "0" : "") + dayOfMonth + "/" + ((monthOfYear + 1) >= 10 ? "" : "0") + (monthOfYear + 1) + "/" + year);
                    }
                }, year, month, day);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // setFirstDayOfWeek exists only from API 21 onward, so older devices keep the
                    // default first day.
                    datePickerDialog.getDatePicker().setFirstDayOfWeek(Calendar.MONDAY);
                }

                // Only the button labels are replaced. Passing the dialog itself as the listener
                // keeps DatePickerDialog's own handling, so positive still reports the date to
                // onDateSet and negative cancels.
                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, application.getLanguageTranslation("M00624"), datePickerDialog);
                datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, application.getLanguageTranslation("M00428"), datePickerDialog);
                datePickerDialog.show();
            }
        });

        companyAdapter = new CompanyListAdapter(this, R.layout.spinner_item, companyArrayList);
        companyAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        company.setAdapter(companyAdapter);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                // Blocks a second request while one is in flight. getSelectedItemPosition() is -1
                // while the spinner is empty, for example before getCompany has succeeded, so no
                // search is sent then.
                if (!isProcessing && company.getSelectedItemPosition() >= 0) {
                    isProcessing = true;
                    displayLoadingDialog();

                    long timestamp = 0;
                    if (!drawDate.getText().toString().equals("")) {
                        String[] dateSplit = drawDate.getText().toString().split("/");
                        if (dateSplit[0].startsWith("0"))
                            dateSplit[0] = dateSplit[0].substring(1);
                        if (dateSplit[1].startsWith("0"))
                            dateSplit[1] = dateSplit[1].substring(1);
                        // Unlike the picker handler, this value is not multiplied by 1000, so the
                        // service and ResultActivity receive getTimestamp's own units.
                        timestamp = DateTimeFormatting.getTimestamp("dd/MM/yyyy", dateSplit[0] + "/" + dateSplit[1] + "/" + dateSplit[2]);
                    }

                    Map<String, Object> inputMap = new HashMap<>();
                    // With no date (timestamp 0) an empty string is sent instead of a number.
                    inputMap.put("drawDate", timestamp > 0 ? timestamp : "");
                    inputMap.put("companyID", companyArrayList.get(company.getSelectedItemPosition()).getId());

                    // Effectively final copy so the anonymous listener can read it.
                    final long finalTimestamp = timestamp;

                    callWebservice(application.getWebserviceUrl(), "getLatestDrawResults", inputMap, new CurlWebService.CurlWebServiceListener() {
                        @Override
                        public void onTaskCompleted(CurlResponse curlResponse) {
                            Log.i(mClassName, "getLatestDrawResults (Status) => " + curlResponse.getStatus());
                            Log.i(mClassName, "getLatestDrawResults (Code) => " + curlResponse.getCode());
                            Log.i(mClassName, "getLatestDrawResults (Message) => " + curlResponse.getMessage());
                            Log.i(mClassName, "getLatestDrawResults (Data) => " + curlResponse.getData());

                            // The flag is cleared before the next screen starts so the form can
                            // search again when the user returns.
                            isProcessing = false;

                            dismissLoadingDialog();

                            Intent newActivity = new Intent(SearchResultActivity.this, ResultActivity.class);
                            newActivity.putExtra("drawDate", finalTimestamp);
                            // The spinner selection is read again when the reply arrives, not
                            // captured when the request was sent.
                            newActivity.putExtra("companyID", companyArrayList.get(company.getSelectedItemPosition()).getId());
                            // The raw response data string is handed over unparsed; ResultActivity
                            // is the one that reads it.
                            newActivity.putExtra("resultData", curlResponse.getData());
                            startActivity(newActivity);
                        }

                        @Override
                        public void onTaskError(CurlResponse curlResponse) {
                            Log.i(mClassName, "getLatestDrawResults (Status) => " + curlResponse.getStatus());
                            Log.i(mClassName, "getLatestDrawResults (Code) => " + curlResponse.getCode());
                            Log.i(mClassName, "getLatestDrawResults (Message) => " + curlResponse.getMessage());

                            // Error replies can still carry updated credit figures. A parse
                            // failure is only printed, and the dialog below is shown regardless.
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

                            // Code "3" gets a dialog whose button wipes application data and
                            // returns to login; any other code just shows the server message.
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
                            // No response body is read on a connection failure; only the flag,
                            // loading dialog and generic error dialog are handled.
                            isProcessing = false;

                            dismissLoadingDialog();

                            connectErrorDialog();
                        }

                        @Override
                        public void onLatestVersionAvailable(CurlResponse curlResponse) {
                            Log.i(mClassName, "getLatestDrawResults (Status) => " + curlResponse.getStatus());
                            Log.i(mClassName, "getLatestDrawResults (Code) => " + curlResponse.getCode());
                            Log.i(mClassName, "getLatestDrawResults (Message) => " + curlResponse.getMessage());

                            // The link defaults to empty, so if the data is unparsable or has no
                            // "link", the plain message dialog is shown instead.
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
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // startActivity throws when no app can handle the URI
                                        // (ActivityNotFoundException); the catch keeps that from
                                        // crashing the screen.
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
            }
        });

        // Clears anything the shared layout placed in the container, so only the search form is
        // shown.
        container.removeAllViews();
        container.addView(searchResultView);

        // Initial company load. It runs once per onCreate, and the same flag keeps the search
        // button inactive until it finishes.
        if (!isProcessing) {
            isProcessing = true;

            displayLoadingDialog();

            // getCompany takes no parameters, so an empty map is sent.
            Map<String, Object> inputMap = new HashMap<>();
            callWebservice(application.getWebserviceUrl(), "getCompany", inputMap, new CurlWebService.CurlWebServiceListener() {
                @Override
                public void onTaskCompleted(CurlResponse curlResponse) {
                    Log.i(mClassName, "getCompany (Status) => " + curlResponse.getStatus());
                    Log.i(mClassName, "getCompany (Code) => " + curlResponse.getCode());
                    Log.i(mClassName, "getCompany (Message) => " + curlResponse.getMessage());
                    Log.i(mClassName, "getCompany (Data) => " + curlResponse.getData());
                    try {
                        JSONObject data = new JSONObject(curlResponse.getData());

                        // Cleared only after the data object has parsed, so a recreated activity
                        // or repeated call does not duplicate entries. If "companyList" or one of
                        // its arrays is missing, the exception comes after this clear and the
                        // spinner ends up empty.
                        companyArrayList.clear();

                        JSONObject companyList = data.getJSONObject("companyList");
                        // The company fields arrive as parallel arrays indexed together. The ID
                        // array's length drives the loop, so if it has 4 entries and "Name" has 3,
                        // index 3 throws and only the first three companies are kept.
                        JSONArray companyIDList = companyList.getJSONArray("ID");
                        JSONArray companyNameList = companyList.getJSONArray("Name");
                        JSONArray companyDisplayNameList = companyList.getJSONArray("displayName");
                        JSONArray companyShortNameList = companyList.getJSONArray("Short_Name");
                        JSONArray companyColorCodeList = companyList.getJSONArray("Color_Code");
                        JSONArray companyPriorityList = companyList.getJSONArray("Priority");

                        for (int index = 0; index < companyIDList.length(); index++) {
                            // This local shadows the spinner field of the same name inside the
                            // loop body.
                            com.valrador.model.Company company = new com.valrador.model.Company();
                            company.setId(companyIDList.getInt(index));
                            company.setName(companyNameList.getString(index));
                            company.setNameDisplay(companyDisplayNameList.getString(index));
                            company.setShortName(companyShortNameList.getString(index));
                            company.setColorCode(companyColorCodeList.getString(index));
                            company.setPriority(companyPriorityList.getInt(index));
                            companyArrayList.add(company);
                        }
                        if (data.has("creditLimit")) {
                            application.setCreditLimit(data.getDouble("creditLimit"));
                        }
                        if (data.has("creditBalance")) {
                            application.setCreditBalance(data.getDouble("creditBalance"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Runs outside the try, so the spinner redraws whatever the list holds even
                    // after a parse failure.
                    companyAdapter.notifyDataSetChanged();

                    isProcessing = false;

                    dismissLoadingDialog();
                }

                @Override
                public void onTaskError(CurlResponse curlResponse) {
                    Log.i(mClassName, "getCompany (Status) => " + curlResponse.getStatus());
                    Log.i(mClassName, "getCompany (Code) => " + curlResponse.getCode());
                    Log.i(mClassName, "getCompany (Message) => " + curlResponse.getMessage());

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

                    // Same handling as the search call: code "3" resets data and goes to login,
                    // and anything else only shows the message.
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
                    Log.i(mClassName, "getCompany (Status) => " + curlResponse.getStatus());
                    Log.i(mClassName, "getCompany (Code) => " + curlResponse.getCode());
                    Log.i(mClassName, "getCompany (Message) => " + curlResponse.getMessage());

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

                    // A non-empty link turns the dialog's button into an ACTION_VIEW of that link;
                    // otherwise the message is shown with no action.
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

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the system back button.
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
     * Walks the view tree depth-first from the given root. Each view that is not an EditText,
     * including the ViewGroups themselves, gets a touch listener that hides the keyboard and
     * clears focus. setOnTouchListener replaces any listener already set on a view, and views
     * added after this call are not covered.
     */
    public void setupUI(View view) {

        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    v.clearFocus();
                    // Returning false leaves the touch unconsumed, so clicks such as the date
                    // field and search button still fire.
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // The recursion ends at leaf views, which are not ViewGroups.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    // This snippet hides the soft keyboard, and view.clearFocus()
    // removes the focus from whichever view is current
    public void hideSoftKeyboard() {
        // getCurrentFocus() is null when nothing has focus, in which case nothing is hidden.
        View view = getCurrentFocus();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (view != null) {
            // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            view.clearFocus();
        }
    }
}
