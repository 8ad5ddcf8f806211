/*
 * Builds a search form for bet history and opens the results screen. On creation it fills the
 * form's widgets and requests "getDownlineAndCustomerData" to fill the downline and customer-phone
 * autocomplete lists. The search button packs the bet date range, confirmation number, customer
 * phone, input content, downline, winning-only and status filters into a JSON array and sends it
 * as "memberBetHistory". On success it starts PlaySlipActivity with those filters and the raw
 * response, then passes that activity's OK result on to its own caller. The inherited isProcessing
 * flag is shared by both requests, so only one can run at a time. The date range exists only as
 * dd/MM/yyyy text in two TextViews, which both pickers and the search read back.
 */
package com.valrador.activity;

import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.borax12.materialdaterangepicker.date.DatePickerDialog;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valrador.R;
import com.valrador.adapter.CustomerPhoneListAdapter;
import com.valrador.adapter.DirectDownlineListAdapter;
import com.valrador.adapter.StatusListAdapter;
import com.valrador.adapter.WinningOnlyListAdapter;
import com.valrador.model.CurlResponse;
import com.valrador.model.CustomerPhone;
import com.valrador.model.Downline;
import com.valrador.model.RequestCase;
import com.valrador.model.Status;
import com.valrador.model.WinningOnly;
import com.valrador.util.CurlWebService;
import com.valrador.util.DateTimeFormatting;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses members it does not declare: application, isProcessing, callWebservice,
 * displayLoadingDialog, dismissLoadingDialog, displayCommonDialog, connectErrorDialog and
 * goToLogin. These come from BaseActivity.
 */
public class SearchPlaySlipActivity extends BaseActivity {

    /**
     * Runtime simple class name, used as the tag for every Log.i call in the web-service
     * callbacks.
     */
    private String mClassName = getClass().getSimpleName();

    /**
     * Backing lists for the two autocomplete adapters. They start empty, are cleared and refilled
     * by the getDownlineAndCustomerData response, and are then handed back to the adapters through
     * updateArrayList.
     */
    private ArrayList<CustomerPhone> customerPhoneArrayList = new ArrayList<>();
    private ArrayList<Downline> directDownlineArrayList = new ArrayList<>();

    /**
     * The two date fields hold the range only as text such as "07/09/" plus the year. No separate
     * timestamp field exists, so every picker and the search parse this text again.
     */
    private TextView fromBetDate, toBetDate;
    private EditText confirmationNumber, inputContent;
    private AutoCompleteTextView customerPhone, downline;
    /**
     * Their selected items are cast to Status and WinningOnly during search, so each spinner's
     * adapter must hold only those types.
     */
    private Spinner winningOnly, status;

    /**
     * Item clicks index each adapter's getTempArrayList rather than the backing list, because
     * dropdown positions follow the adapter's own filtered list.
     */
    private CustomerPhoneListAdapter customerPhoneListAdapter;
    private DirectDownlineListAdapter directDownlineListAdapter;
    private WinningOnlyListAdapter winningOnlyListAdapter;
    private StatusListAdapter statusListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Standard layout with a toolbar, tabs and an empty container. The tabs are hidden here
        // and the search form is inflated into the container.
        setContentView(R.layout.activity_standard);

        AppBarLayout appBarLayout = (AppBarLayout)findViewById(R.id.toolbar_layout);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        TabLayout tabLayout = (TabLayout)findViewById(R.id.tab_layout);

        setSupportActionBar(toolbar);
        tabLayout.setVisibility(View.GONE);
        // The title and every label below come from application.getLanguageTranslation, keyed by a
        // message code.
        getSupportActionBar().setTitle(application.getLanguageTranslation("M00323"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

        // On API 21 and above the translucent status-bar flag is cleared from the window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        FrameLayout container = (FrameLayout)findViewById(R.id.container);
        // Inflated with no parent and added to the container only near the end of onCreate, after
        // all listeners are wired.
        View child = LayoutInflater.from(this).inflate(R.layout.layout_search_play_slip, null);

        TextView confirmationNumberLabel = (TextView)child.findViewById(R.id.confirmation_number_label);
        confirmationNumber = (EditText)child.findViewById(R.id.confirmation_number);
        TextView betDateRangeLabel = (TextView)child.findViewById(R.id.bet_date_range_label);
        fromBetDate = (TextView)child.findViewById(R.id.from_bet_date);
        TextView toLabel = (TextView)child.findViewById(R.id.to_label);
        toBetDate = (TextView)child.findViewById(R.id.to_bet_date);
        TextView customerPhoneLabel = (TextView)child.findViewById(R.id.customer_phone_label);
        customerPhone = (AutoCompleteTextView)child.findViewById(R.id.customer_phone);
        TextView inputContentLabel = (TextView)child.findViewById(R.id.input_content_label);
        inputContent = (EditText)child.findViewById(R.id.input_content);
        TextView downlineLabel = (TextView)child.findViewById(R.id.downline_label);
        downline = (AutoCompleteTextView)child.findViewById(R.id.downline);
        TextView winningOnlyLabel = (TextView)child.findViewById(R.id.winning_only_label);
        winningOnly = (Spinner)child.findViewById(R.id.winning_only);
        TextView statusLabel = (TextView)child.findViewById(R.id.status_label);
        status = (Spinner)child.findViewById(R.id.status);
        Button searchButton = (Button)child.findViewById(R.id.search_button);

        confirmationNumberLabel.setText(application.getLanguageTranslation("M00292"));
        betDateRangeLabel.setText(application.getLanguageTranslation("M00407"));
        fromBetDate.setHint(application.getLanguageTranslation("M00503"));
        toLabel.setText(application.getLanguageTranslation("M00504"));
        toBetDate.setHint(application.getLanguageTranslation("M00504"));
        customerPhoneLabel.setText(application.getLanguageTranslation("M00416"));
        inputContentLabel.setText(application.getLanguageTranslation("M00384"));
        downlineLabel.setText(application.getLanguageTranslation("M00647"));
        winningOnlyLabel.setText(application.getLanguageTranslation("M00726"));
        statusLabel.setText(application.getLanguageTranslation("M00301"));
        searchButton.setText(application.getLanguageTranslation("M00330"));

        // Both date fields start as today, so an untouched search covers the current day. Example:
        // DATE 7 and MONTH 8 (Calendar months are 0-based) give "07/09/" followed by the year.
        Calendar cal = Calendar.getInstance();
        fromBetDate.setText(((cal.get(Calendar.DATE) < 10) ? "0" : "") + String.valueOf(cal.get(Calendar.DATE)) + "/" + (((cal.get(Calendar.MONTH) + 1) < 10) ? "0" : "") + String.valueOf(cal.get(Calendar.MONTH) + 1) + "/" + String.valueOf(cal.get(Calendar.YEAR)));
        // Tapping the from-date field opens a two-page range picker. Its start and end are seeded
        // from the current text of both date fields.
        fromBetDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Zero means "nothing parsed", so the matching Calendar stays at the current time.
                long tsFrom = 0;
                long tsTo = 0;

                Calendar startCal = Calendar.getInstance();
                // An empty field skips parsing and leaves today as the seed.
                if (!fromBetDate.getText().toString().equals("")) {
                    String[] timestampSplit = fromBetDate.getText().toString().split("/");
                    // Strips one leading zero from the day and month before parsing. Example:
                    // "07/09/…" becomes "7/9/…" and is then read with the pattern dd/MM/yyyy.
                    if (timestampSplit[0].startsWith("0")) { timestampSplit[0] = timestampSplit[0].substring(1); }
                    if (timestampSplit[1].startsWith("0")) { timestampSplit[1] = timestampSplit[1].substring(1); }
                    // getTimestamp's result is multiplied by 1000 to give the milliseconds that
                    // setTimeInMillis expects.
                    tsFrom = (DateTimeFormatting.getTimestamp("dd/MM/yyyy", timestampSplit[0] + "/" + timestampSplit[1] + "/" + timestampSplit[2])) * 1000L;
                }

                // Only a positive result moves the calendar. A result of zero or less keeps the
                // seed at today.
                if (tsFrom > 0) { startCal.setTimeInMillis(tsFrom); }
                int startYear = startCal.get(Calendar.YEAR);
                int startMonth = startCal.get(Calendar.MONTH);
                int startDay = startCal.get(Calendar.DAY_OF_MONTH);

                // Same seeding for the end of the range, read from the to-date text.
                Calendar endCal = Calendar.getInstance();
                if (!toBetDate.getText().toString().equals("")) {
                    String[] timestampSplit = toBetDate.getText().toString().split("/");
                    if (timestampSplit[0].startsWith("0")) { timestampSplit[0] = timestampSplit[0].substring(1); }
                    if (timestampSplit[1].startsWith("0")) { timestampSplit[1] = timestampSplit[1].substring(1); }
                    tsTo = (DateTimeFormatting.getTimestamp("dd/MM/yyyy", timestampSplit[0] + "/" + timestampSplit[1] + "/" + timestampSplit[2])) * 1000L;
                }

                if (tsTo > 0) { endCal.setTimeInMillis(tsTo); }
                int endYear = endCal.get(Calendar.YEAR);
                int endMonth = endCal.get(Calendar.MONTH);
                int endDay = endCal.get(Calendar.DAY_OF_MONTH);

                // The listener's parameters shadow the outer start and end variables, so the body
                // works only on the values the user picked.
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePickerDialog view, int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay) {
                        // Both calendars come from getInstance and keep the current time of day,
                        // so comparing them compares only the picked dates.
                        Calendar startDatepickerCal = Calendar.getInstance();
                        startDatepickerCal.set(Calendar.YEAR, startYear);
                        startDatepickerCal.set(Calendar.MONTH, startMonth);
                        startDatepickerCal.set(Calendar.DATE, startDay);

                        Calendar endDatepickerCal = Calendar.getInstance();
                        endDatepickerCal.set(Calendar.YEAR, endYear);
                        endDatepickerCal.set(Calendar.MONTH, endMonth);
                        endDatepickerCal.set(Calendar.DATE, endDay);

                        // swap the dates when the range was picked backwards
                        if ((endDatepickerCal.getTimeInMillis() < startDatepickerCal.getTimeInMillis())) {
                            // Example: start picked as the 10th and end as the 3rd. The from field
                            // becomes the 3rd and the to field the 10th, so the from field is
                            // never later than the to field.
                            startYear = endDatepickerCal.get(Calendar.YEAR);
                            startMonth = endDatepickerCal.get(Calendar.MONTH);
                            startDay = endDatepickerCal.get(Calendar.DAY_OF_MONTH);
                            endYear = startDatepickerCal.get(Calendar.YEAR);
                            endMonth = startDatepickerCal.get(Calendar.MONTH);
                            endDay = startDatepickerCal.get(Calendar.DAY_OF_MONTH);
                        }

                        // Writes both fields back in the same zero-padded dd/MM/yyyy form that the
                        // parsers and the search expect. One is added to the month because the
                        // picker's month is 0-based.
                        fromBetDate.setText(((startDay < 10) ? "0" : "") + String.valueOf(startDay) + "/" + (((startMonth + 1) < 10) ? "0" : "") + String.valueOf(startMonth + 1) + "/" + String.valueOf(startYear));
                        toBetDate.setText(((endDay < 10) ? "0" : "") + String.valueOf(endDay) + "/" + (((endMonth + 1) < 10) ? "0" : "") + String.valueOf(endMonth + 1) + "/" + String.valueOf(endYear));
                    }
                }, startYear, startMonth, startDay, endYear, endMonth, endDay);

                datePickerDialog.setFirstDayOfWeek(Calendar.MONDAY, Calendar.SUNDAY);
                // The two picker pages reuse the same translation keys as the hints on the from
                // and to fields.
                datePickerDialog.setStartTitle(application.getLanguageTranslation("M00503"));
                datePickerDialog.setEndTitle(application.getLanguageTranslation("M00504"));
                // This dialog is a framework fragment, so it is shown through getFragmentManager,
                // not the support manager.
                datePickerDialog.show(getFragmentManager(), "DatePickerDialog");
            }
        });
        // Same today default as the from field.
        toBetDate.setText(((cal.get(Calendar.DATE) < 10) ? "0" : "") + String.valueOf(cal.get(Calendar.DATE)) + "/" + (((cal.get(Calendar.MONTH) + 1) < 10) ? "0" : "") + String.valueOf(cal.get(Calendar.MONTH) + 1) + "/" + String.valueOf(cal.get(Calendar.YEAR)));
        // Tapping the to-date field opens the framework single-date picker, seeded from the
        // current to-date text or today.
        toBetDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                long tsTo = 0;

                Calendar startCal = Calendar.getInstance();
                if (!toBetDate.getText().toString().equals("")) {
                    String[] timestampSplit = toBetDate.getText().toString().split("/");
                    if (timestampSplit[0].startsWith("0")) { timestampSplit[0] = timestampSplit[0].substring(1); }
                    if (timestampSplit[1].startsWith("0")) { timestampSplit[1] = timestampSplit[1].substring(1); }
                    tsTo = (DateTimeFormatting.getTimestamp("dd/MM/yyyy", timestampSplit[0] + "/" + timestampSplit[1] + "/" + timestampSplit[2])) * 1000L;
                }

                // Only a positive parsed value moves the seed. Otherwise the picker opens on
                // today.
                if (tsTo > 0) { startCal.setTimeInMillis(tsTo); }
                int startYear = startCal.get(Calendar.YEAR);
                int startMonth = startCal.get(Calendar.MONTH);
                int startDay = startCal.get(Calendar.DAY_OF_MONTH);

                // The picked date becomes the new to-date. If it falls before the current
                // from-date, the two swap roles.
                android.app.DatePickerDialog datePickerDialog = new android.app.DatePickerDialog(SearchPlaySlipActivity.this, new android.app.DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int startYear, int startMonth, int startDay) {
                        // With an empty from field no comparison is possible, so the picked date
                        // only sets the to field.
                        if (!fromBetDate.getText().toString().equals("")) {
                            Calendar fromCal = Calendar.getInstance();
                            String[] timestampSplit = fromBetDate.getText().toString().split("/");
                            if (timestampSplit[0].startsWith("0")) { timestampSplit[0] = timestampSplit[0].substring(1); }
                            if (timestampSplit[1].startsWith("0")) { timestampSplit[1] = timestampSplit[1].substring(1); }
                            // Parses the current from-date the same way as the seeding code:
                            // leading zeros stripped, then seconds times 1000.
                            fromCal.setTimeInMillis((DateTimeFormatting.getTimestamp("dd/MM/yyyy", timestampSplit[0] + "/" + timestampSplit[1] + "/" + timestampSplit[2])) * 1000L);

                            Calendar datepickerCal = Calendar.getInstance();
                            datepickerCal.set(Calendar.YEAR, startYear);
                            datepickerCal.set(Calendar.MONTH, startMonth);
                            datepickerCal.set(Calendar.DATE, startDay);

                            // Example: from is the 10th and the user picks the 3rd. From becomes
                            // the 3rd and to becomes the old from, the 10th, so the range stays
                            // ordered.
                            if (datepickerCal.getTimeInMillis() < fromCal.getTimeInMillis()) {
                                int endYear = fromCal.get(Calendar.YEAR);
                                int endMonth = fromCal.get(Calendar.MONTH);
                                int endDay = fromCal.get(Calendar.DAY_OF_MONTH);
                                fromBetDate.setText(((startDay < 10) ? "0" : "") + String.valueOf(startDay) + "/" + (((startMonth + 1) < 10) ? "0" : "") + String.valueOf(startMonth + 1) + "/" + String.valueOf(startYear));
                                toBetDate.setText(((endDay < 10) ? "0" : "") + String.valueOf(endDay) + "/" + (((endMonth + 1) < 10) ? "0" : "") + String.valueOf(endMonth + 1) + "/" + String.valueOf(endYear));
                            } else {
                                // A picked date on or after the from-date changes only the to
                                // field.
                                toBetDate.setText(((startDay < 10) ? "0" : "") + String.valueOf(startDay) + "/" + (((startMonth + 1) < 10) ? "0" : "") + String.valueOf(startMonth + 1) + "/" + String.valueOf(startYear));
                            }
                        } else {
                            toBetDate.setText(((startDay < 10) ? "0" : "") + String.valueOf(startDay) + "/" + (((startMonth + 1) < 10) ? "0" : "") + String.valueOf(startMonth + 1) + "/" + String.valueOf(startYear));
                        }
                    }
                }, startYear, startMonth, startDay);

                // DatePicker.setFirstDayOfWeek exists only from API 21, hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    datePickerDialog.getDatePicker().setFirstDayOfWeek(Calendar.MONDAY);
                }

                // The buttons are relabelled with translations. The dialog itself stays their
                // click listener, so the positive button still delivers onDateSet.
                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, application.getLanguageTranslation("M00624"), datePickerDialog);
                datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, application.getLanguageTranslation("M00428"), datePickerDialog);
                datePickerDialog.show();
            }
        });

        // When the field gains focus, the full suggestion list opens after a 200 ms postDelayed,
        // so the user sees choices without typing.
        customerPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    customerPhone.postDelayed(new Runnable() {
                        public void run() {
                            customerPhone.showDropDown();
                        }
                    }, 200);
                }
            }
        });
        // Built over the list that is still empty. It is filled later by the
        // getDownlineAndCustomerData callback.
        customerPhoneListAdapter = new CustomerPhoneListAdapter(this, R.layout.autocomplete_item, customerPhoneArrayList);
        customerPhone.setAdapter(customerPhoneListAdapter);
        customerPhone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Reads the phone from the adapter's temp list at the clicked position and sets it
                // as the text.
                String customer_phone = customerPhoneListAdapter.getTempArrayList().get(position).getCustomerPhone();
                customerPhone.setText(customer_phone);
                // Moving the selection to the text's length puts the cursor after the inserted
                // value.
                customerPhone.setSelection(customer_phone.length());
            }
        });

        // Same delayed dropdown on focus as the customer-phone field.
        downline.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    downline.postDelayed(new Runnable() {
                        public void run() {
                            downline.showDropDown();
                        }
                    }, 200);
                }
            }
        });
        directDownlineListAdapter = new DirectDownlineListAdapter(this, R.layout.autocomplete_item, directDownlineArrayList);
        downline.setAdapter(directDownlineListAdapter);
        downline.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The username, not the display name, goes into the field, and the search sends
                // the field's text as downlineUsername.
                String downline_username = directDownlineListAdapter.getTempArrayList().get(position).getUsername();
                downline.setText(downline_username);
                downline.setSelection(downline_username.length());
            }
        });

        // setSelection(1) picks the second entry of getWinningOnlyList, the one whose value is
        // "no".
        winningOnlyListAdapter = new WinningOnlyListAdapter(this, R.layout.spinner_item, getWinningOnlyList());
        winningOnlyListAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        winningOnly.setAdapter(winningOnlyListAdapter);
        winningOnly.setSelection(1);

        statusListAdapter = new StatusListAdapter(this, R.layout.spinner_item, getStatusList());
        statusListAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        status.setAdapter(statusListAdapter);
        // Position 0 is the Status with id 0, because getStatusList adds ids 0 to 3 in order.
        status.setSelection(0);

        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The keyboard is hidden before the guard, so it also closes when a tap is
                // ignored.
                hideSoftKeyboard();

                // Taps while a request is in flight are ignored. Each of the four callbacks resets
                // the flag and dismisses the loading dialog.
                if (!isProcessing) {
                    isProcessing = true;
                    displayLoadingDialog();

                    long tsFrom = 0;
                    long tsTo = 0;

                    // Unlike the pickers, this parse appends a time and does not multiply by 1000,
                    // so the request carries getTimestamp's own unit. The from value uses 00:00:00
                    // and the to value 23:59:59, so both whole days are covered.
                    if (!fromBetDate.getText().toString().equals("")) {
                        String[] timestampSplit = fromBetDate.getText().toString().split("/");
                        if (timestampSplit[0].startsWith("0")) { timestampSplit[0] = timestampSplit[0].substring(1); }
                        if (timestampSplit[1].startsWith("0")) { timestampSplit[1] = timestampSplit[1].substring(1); }
                        tsFrom = DateTimeFormatting.getTimestamp("dd/MM/yyyy, HH:mm:ss", timestampSplit[0] + "/" + timestampSplit[1] + "/" + timestampSplit[2] + ", 00:00:00");
                    }

                    if (!toBetDate.getText().toString().equals("")) {
                        String[] timestampSplit = toBetDate.getText().toString().split("/");
                        if (timestampSplit[0].startsWith("0")) { timestampSplit[0] = timestampSplit[0].substring(1); }
                        if (timestampSplit[1].startsWith("0")) { timestampSplit[1] = timestampSplit[1].substring(1); }
                        tsTo = DateTimeFormatting.getTimestamp("dd/MM/yyyy, HH:mm:ss", timestampSplit[0] + "/" + timestampSplit[1] + "/" + timestampSplit[2] + ", 23:59:59");
                    }

                    // Request body: searchData (the filter array), pageNumber and clientID.
                    Map<String, Object> inputMap = new HashMap<>();

                    // Each filter is a JSON object with dataName and dataType, plus either
                    // dataValue or the tsFrom/tsTo pair for the date range.
                    JsonArray searchData = new JsonArray();
                    JsonObject searchDataObject;

                    searchDataObject = new JsonObject();
                    searchDataObject.addProperty("dataName", "historyDate");
                    searchDataObject.addProperty("dataType", "dateRange");
                    // If either date parsed to a positive value, both are sent as strings, and the
                    // missing one as an empty string. Example: from set and to cleared sends
                    // tsFrom as digits and tsTo as "".
                    if ((tsFrom > 0) || (tsTo > 0)) {
                        searchDataObject.addProperty("tsFrom", (tsFrom > 0) ? String.valueOf(tsFrom) : "");
                        searchDataObject.addProperty("tsTo", (tsTo > 0) ? String.valueOf(tsTo) : "");
                    } else {
                        // When neither date parsed, the range falls back to today, 00:00:00 to
                        // 23:59:59. These two values are added as JSON numbers rather than
                        // strings.
                        Calendar cal = Calendar.getInstance();
                        long currentTsFrom = DateTimeFormatting.getTimestamp("dd/MM/yyyy, HH:mm:ss",
                                ((cal.get(Calendar.DATE) < 10) ? "0" : "") + String.valueOf(cal.get(Calendar.DATE)) + "/" + (((cal.get(Calendar.MONTH) + 1) < 10) ? "0" : "") + String.valueOf(cal.get(Calendar.MONTH) + 1) + "/" + String.valueOf(cal.get(Calendar.YEAR)) + ", 00:00:00");
                        long currentTsTo = DateTimeFormatting.getTimestamp("dd/MM/yyyy, HH:mm:ss",
                                ((cal.get(Calendar.DATE) < 10) ? "0" : "") + String.valueOf(cal.get(Calendar.DATE)) + "/" + (((cal.get(Calendar.MONTH) + 1) < 10) ? "0" : "") + String.valueOf(cal.get(Calendar.MONTH) + 1) + "/" + String.valueOf(cal.get(Calendar.YEAR)) + ", 23:59:59");
                        searchDataObject.addProperty("tsFrom", currentTsFrom);
                        searchDataObject.addProperty("tsTo", currentTsTo);
                    }
                    // historyDate is always the first filter in the array.
                    searchData.add(searchDataObject);

                    // Optional text filters are added only when non-empty, in this order:
                    // downlineUsername, confNumber, phone, betInput. Field text is sent as typed.
                    if (!downline.getText().toString().equals("")) {
                        searchDataObject = new JsonObject();
                        searchDataObject.addProperty("dataName", "downlineUsername");
                        searchDataObject.addProperty("dataType", "select");
                        searchDataObject.addProperty("dataValue", downline.getText().toString());
                        searchData.add(searchDataObject);
                    }

                    if (!confirmationNumber.getText().toString().equals("")) {
                        searchDataObject = new JsonObject();
                        searchDataObject.addProperty("dataName", "confNumber");
                        searchDataObject.addProperty("dataType", "text");
                        searchDataObject.addProperty("dataValue", confirmationNumber.getText().toString());
                        searchData.add(searchDataObject);
                    }

                    if (!customerPhone.getText().toString().equals("")) {
                        searchDataObject = new JsonObject();
                        searchDataObject.addProperty("dataName", "phone");
                        searchDataObject.addProperty("dataType", "select");
                        searchDataObject.addProperty("dataValue", customerPhone.getText().toString());
                        searchData.add(searchDataObject);
                    }

                    if (!inputContent.getText().toString().equals("")) {
                        searchDataObject = new JsonObject();
                        searchDataObject.addProperty("dataName", "betInput");
                        searchDataObject.addProperty("dataType", "text");
                        searchDataObject.addProperty("dataValue", inputContent.getText().toString());
                        searchData.add(searchDataObject);
                    }

                    // betStatus and winningOnly are always sent. betStatus carries the Status id
                    // as a number, winningOnly the "yes" or "no" string.
                    searchDataObject = new JsonObject();
                    searchDataObject.addProperty("dataName", "betStatus");
                    searchDataObject.addProperty("dataType", "select");
                    searchDataObject.addProperty("dataValue", ((Status)status.getSelectedItem()).getId());
                    searchData.add(searchDataObject);

                    searchDataObject = new JsonObject();
                    searchDataObject.addProperty("dataName", "winningOnly");
                    searchDataObject.addProperty("dataType", "select");
                    searchDataObject.addProperty("dataValue", ((WinningOnly)winningOnly.getSelectedItem()).getValue());
                    searchData.add(searchDataObject);

                    inputMap.put("searchData", searchData);
                    // This screen always requests the first page.
                    inputMap.put("pageNumber", 1);
                    inputMap.put("clientID", application.getUserID());

                    // Final copies for the callback. They hold the field-derived values, which are
                    // 0 when a field was empty, not the today fallback sent in the request.
                    final long historyDateFrom = tsFrom;
                    final long historyDateTo = tsTo;
                    // The request goes to the configured web-service URL under the action name,
                    // and its outcome arrives in exactly one of the four listener methods.
                    callWebservice(application.getWebserviceUrl(), "memberBetHistory", inputMap, new CurlWebService.CurlWebServiceListener() {
                        public void onTaskCompleted(CurlResponse curlResponse) {
                            Log.i(mClassName, "memberBetHistory (Status) => " + curlResponse.getStatus());
                            Log.i(mClassName, "memberBetHistory (Code) => " + curlResponse.getCode());
                            Log.i(mClassName, "memberBetHistory (Message) => " + curlResponse.getMessage());
                            Log.i(mClassName, "memberBetHistory (Data) => " + curlResponse.getData());

                            // The flag and loading dialog are cleared before navigating, so a
                            // later search can run when the user returns.
                            isProcessing = false;
                            dismissLoadingDialog();

                            // PlaySlipActivity gets the filters and the raw response string. It is
                            // started with PLAY_SLIP so onActivityResult can relay its result.
                            Intent newActivity = new Intent(SearchPlaySlipActivity.this, PlaySlipActivity.class);
                            newActivity.putExtra("historyDateFrom", historyDateFrom);
                            newActivity.putExtra("historyDateTo", historyDateTo);
                            // The text filters are read when the response arrives, not when search
                            // was pressed.
                            newActivity.putExtra("downlineUsername", downline.getText().toString());
                            newActivity.putExtra("confNumber", confirmationNumber.getText().toString());
                            newActivity.putExtra("phone", customerPhone.getText().toString());
                            newActivity.putExtra("betInput", inputContent.getText().toString());
                            newActivity.putExtra("betStatus", ((Status)status.getSelectedItem()).getId());
                            newActivity.putExtra("winningOnly", ((WinningOnly)winningOnly.getSelectedItem()).getValue());
                            newActivity.putExtra("playSlipData", curlResponse.getData());
                            startActivityForResult(newActivity, RequestCase.PLAY_SLIP);
                        }

                        // Even on error, creditLimit and creditBalance are taken from the response
                        // data when present. A JSONException is only printed, so the message
                        // dialog still appears.
                        public void onTaskError(CurlResponse curlResponse) {
                            Log.i(mClassName, "memberBetHistory (Status) => " + curlResponse.getStatus());
                            Log.i(mClassName, "memberBetHistory (Code) => " + curlResponse.getCode());
                            Log.i(mClassName, "memberBetHistory (Message) => " + curlResponse.getMessage());

                            try {
                                JSONObject dataObject = new JSONObject(curlResponse.getData());
                                if (dataObject.has("creditLimit")) { application.setCreditLimit(dataObject.getDouble("creditLimit")); }
                                if (dataObject.has("creditBalance")) { application.setCreditBalance(dataObject.getDouble("creditBalance")); }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            isProcessing = false;
                            dismissLoadingDialog();
                            // Code "3" shows the message with a button that resets application
                            // data and goes to login. Any other code shows the message with no
                            // action.
                            if (curlResponse.getCode().equals("3")) {
                                displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int i) {
                                        application.resetData();
                                        goToLogin();
                                    }
                                });
                            } else {
                                displayCommonDialog(curlResponse.getMessage(), null);
                            }
                        }

                        // Connection failures parse nothing and show the generic connection-error
                        // dialog.
                        public void onConnectionError(CurlResponse curlResponse) {
                            isProcessing = false;
                            dismissLoadingDialog();

                            connectErrorDialog();
                        }

                        // The response may carry a "link". When it does, the dialog's button opens
                        // it with ACTION_VIEW.
                        public void onLatestVersionAvailable(CurlResponse curlResponse) {
                            Log.i(mClassName, "memberBetHistory (Status) => " + curlResponse.getStatus());
                            Log.i(mClassName, "memberBetHistory (Code) => " + curlResponse.getCode());
                            Log.i(mClassName, "memberBetHistory (Message) => " + curlResponse.getMessage());

                            String link = "";
                            try {
                                JSONObject dataObject = new JSONObject(curlResponse.getData());
                                // optString with a default gives "" when the key is absent, which
                                // later selects the plain dialog.
                                link = dataObject.optString("link", "");

                                if (dataObject.has("creditLimit")) { application.setCreditLimit(dataObject.getDouble("creditLimit")); }
                                if (dataObject.has("creditBalance")) { application.setCreditBalance(dataObject.getDouble("creditBalance")); }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            isProcessing = false;
                            dismissLoadingDialog();

                            if ((link != null) && !link.equals("")) {
                                final String downloadLink = link;
                                displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // Any exception from parsing or starting the viewer,
                                            // such as no app handling the link, is caught and
                                            // printed, so the tap does nothing.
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

        // Replaces whatever the container held with the inflated form.
        container.removeAllViews();
        container.addView(child);

        // Startup load of the autocomplete data, under the same guard and loading dialog as the
        // search.
        if (!isProcessing) {
            isProcessing = true;
            displayLoadingDialog();

            // This action is sent with an empty input map.
            Map<String, Object> inputMap = new HashMap<>();

            callWebservice(application.getWebserviceUrl(), "getDownlineAndCustomerData", inputMap, new CurlWebService.CurlWebServiceListener() {
                public void onTaskCompleted(CurlResponse curlResponse) {
                    Log.i(mClassName, "getDownlineAndCustomerData (Status) => " + curlResponse.getStatus());
                    Log.i(mClassName, "getDownlineAndCustomerData (Code) => " + curlResponse.getCode());
                    Log.i(mClassName, "getDownlineAndCustomerData (Message) => " + curlResponse.getMessage());
                    Log.i(mClassName, "getDownlineAndCustomerData (Data) => " + curlResponse.getData());

                    try {
                        JSONObject dataObject = new JSONObject(curlResponse.getData());

                        // Both lists are cleared first, so a response replaces the previous
                        // entries rather than adding to them.
                        customerPhoneArrayList.clear();
                        directDownlineArrayList.clear();

                        if (dataObject.has("directDownlineData")) {
                            JSONArray directDownlineDataArray = dataObject.getJSONArray("directDownlineData");
                            for (int i = 0; i < directDownlineDataArray.length(); i++) {
                                // JSONArray.get returns JSONObject.NULL for JSON nulls, and
                                // JSONObject.NULL.equals(null) is true, so null entries are
                                // skipped.
                                if (!directDownlineDataArray.get(i).equals(null)) {
                                    JSONObject directDownlineDataObject = directDownlineDataArray.getJSONObject(i);
                                    Downline downline = new Downline();
                                    // getString throws if "name" or "username" is missing. The
                                    // catch then abandons the rest of the parse, including the
                                    // phone list and credit fields.
                                    downline.setName(directDownlineDataObject.getString("name"));
                                    downline.setUsername(directDownlineDataObject.getString("username"));
                                    directDownlineArrayList.add(downline);
                                }
                            }
                        }

                        if (dataObject.has("customerPhoneData")) {
                            JSONArray customerPhoneDataArray = dataObject.getJSONArray("customerPhoneData");
                            for (int i = 0; i < customerPhoneDataArray.length(); i++) {
                                if (!customerPhoneDataArray.get(i).equals(null)) {
                                    JSONObject customerPhoneDataObject = customerPhoneDataArray.getJSONObject(i);
                                    CustomerPhone customerPhone = new CustomerPhone();
                                    // Each customer entry contributes only its "customer_phone"
                                    // string.
                                    customerPhone.setCustomerPhone(customerPhoneDataObject.getString("customer_phone"));
                                    customerPhoneArrayList.add(customerPhone);
                                }
                            }
                        }

                        // When present, the credit values are stored on the application object.
                        if (dataObject.has("creditLimit")) { application.setCreditLimit(dataObject.getDouble("creditLimit")); }
                        if (dataObject.has("creditBalance")) { application.setCreditBalance(dataObject.getDouble("creditBalance")); }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The adapters are refreshed even after a JSONException, with whatever entries
                    // were added before it.
                    customerPhoneListAdapter.updateArrayList(customerPhoneArrayList);
                    customerPhoneListAdapter.notifyDataSetChanged();

                    directDownlineListAdapter.updateArrayList(directDownlineArrayList);
                    directDownlineListAdapter.notifyDataSetChanged();

                    // The flag is cleared last, after both adapters have their data.
                    isProcessing = false;
                    dismissLoadingDialog();
                }

                // Errors follow the same path as the search's onTaskError: credit fields if
                // present, then either the login-reset dialog for code "3" or a plain message.
                public void onTaskError(CurlResponse curlResponse) {
                    Log.i(mClassName, "getDownlineAndCustomerData (Status) => " + curlResponse.getStatus());
                    Log.i(mClassName, "getDownlineAndCustomerData (Code) => " + curlResponse.getCode());
                    Log.i(mClassName, "getDownlineAndCustomerData (Message) => " + curlResponse.getMessage());

                    try {
                        JSONObject dataObject = new JSONObject(curlResponse.getData());
                        if (dataObject.has("creditLimit")) { application.setCreditLimit(dataObject.getDouble("creditLimit")); }
                        if (dataObject.has("creditBalance")) { application.setCreditBalance(dataObject.getDouble("creditBalance")); }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    isProcessing = false;
                    dismissLoadingDialog();
                    if (curlResponse.getCode().equals("3")) {
                        displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int i) {
                                application.resetData();
                                goToLogin();
                            }
                        });
                    } else {
                        displayCommonDialog(curlResponse.getMessage(), null);
                    }
                }

                // A connection failure leaves both autocomplete lists empty.
                public void onConnectionError(CurlResponse curlResponse) {
                    isProcessing = false;
                    dismissLoadingDialog();

                    connectErrorDialog();
                }

                // Same link handling as the search's onLatestVersionAvailable.
                public void onLatestVersionAvailable(CurlResponse curlResponse) {
                    Log.i(mClassName, "getDownlineAndCustomerData (Status) => " + curlResponse.getStatus());
                    Log.i(mClassName, "getDownlineAndCustomerData (Code) => " + curlResponse.getCode());
                    Log.i(mClassName, "getDownlineAndCustomerData (Message) => " + curlResponse.getMessage());

                    String link = "";
                    try {
                        JSONObject dataObject = new JSONObject(curlResponse.getData());
                        link = dataObject.optString("link", "");

                        if (dataObject.has("creditLimit")) { application.setCreditLimit(dataObject.getDouble("creditLimit")); }
                        if (dataObject.has("creditBalance")) { application.setCreditBalance(dataObject.getDouble("creditBalance")); }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    isProcessing = false;
                    dismissLoadingDialog();

                    if ((link != null) && !link.equals("")) {
                        final String downloadLink = link;
                        displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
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

        // Runs after the form is in the container, so the touch-to-dismiss-keyboard listeners
        // reach every inflated view.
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
     * The toolbar's back arrow behaves like the system back button. Returning true marks the
     * navigation as handled.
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

    /**
     * On return to this screen, an autocomplete field that still has focus reopens its dropdown.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (getCurrentFocus() != null) {
            if (getCurrentFocus().getId() == R.id.customer_phone) {
                customerPhone.showDropDown();
            }

            if (getCurrentFocus().getId() == R.id.downline) {
                downline.showDropDown();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Relays PlaySlipActivity's OK result to this activity's own caller. The result is set every
     * time, but this screen finishes only when the nested requestCode is REBET_PLAY_SLIP. A
     * RESULT_OK reply is expected to carry data, since it is read without a null check.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if ((requestCode == RequestCase.PLAY_SLIP) && (resultCode == Activity.RESULT_OK)) {
            Intent returnIntent = new Intent();
            // getIntExtra falls back to 0 when the child sent no requestCode, and 0 never triggers
            // the finish below unless it equals REBET_PLAY_SLIP.
            returnIntent.putExtra("requestCode", data.getIntExtra("requestCode", 0));
            returnIntent.putExtra("playSlipData", data.getStringExtra("playSlipData"));
            // betInput is relayed as a string list, unlike the plain string sent to
            // PlaySlipActivity under the same key.
            returnIntent.putExtra("betInput", data.getStringArrayListExtra("betInput"));
            setResult(Activity.RESULT_OK, returnIntent);
            if (data.getIntExtra("requestCode", 0) == RequestCase.REBET_PLAY_SLIP) {
                finish();
            }
        }
    }

    //--------------------------------------------------
    // setupUI
    //--------------------------------------------------
    public void setupUI(View view) {
        // Every view except text inputs gets a touch listener that hides the keyboard and clears
        // focus. Returning false leaves the touch unconsumed, so buttons and the date fields still
        // receive their clicks. Text inputs are skipped so a tap can still focus them.
        if ((!(view instanceof EditText)) && (!(view instanceof AutoCompleteTextView))) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    v.clearFocus();

                    return false;
                }
            });
        }

        // Recurses depth-first through each ViewGroup so nested views get the same listener.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
                View innerView = ((ViewGroup)view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    //--------------------------------------------------
    // hideSoftKeyboard
    //--------------------------------------------------
    public void hideSoftKeyboard() {
        // With nothing focused there is no window token to pass, so it does nothing. Otherwise it
        // hides the keyboard and clears focus, so the focus listeners fire again on the next tap.
        View view = getCurrentFocus();
        InputMethodManager inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if (view != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 2);
            view.clearFocus();
        }
    }

    //--------------------------------------------------
    // getWinningOnlyList
    //--------------------------------------------------
    public ArrayList<WinningOnly> getWinningOnlyList() {
        // Order matters: index 0 is "yes" and index 1 is "no", and onCreate selects index 1 as the
        // default.
        ArrayList<WinningOnly> winningOnlyArrayList = new ArrayList<>();
        WinningOnly winningOnly;

        winningOnly = new WinningOnly();
        winningOnly.setValue("yes");
        winningOnly.setDisplay(application.getLanguageTranslation("M00056"));
        winningOnlyArrayList.add(winningOnly);

        winningOnly = new WinningOnly();
        winningOnly.setValue("no");
        winningOnly.setDisplay(application.getLanguageTranslation("M00057"));
        winningOnlyArrayList.add(winningOnly);

        return winningOnlyArrayList;
    }

    //--------------------------------------------------
    // getStatusList
    //--------------------------------------------------
    public ArrayList<Status> getStatusList() {
        // Ids 0 to 3 are added in order, so each spinner position equals its Status id. That id is
        // sent as betStatus and passed to PlaySlipActivity.
        ArrayList<Status> statusArrayList = new ArrayList<>();
        Status status;

        status = new Status();
        status.setId(0);
        status.setDisplay(application.getLanguageTranslation("M00055"));
        statusArrayList.add(status);

        status = new Status();
        status.setId(1);
        status.setDisplay(application.getLanguageTranslation("M00738"));
        statusArrayList.add(status);

        status = new Status();
        status.setId(2);
        status.setDisplay(application.getLanguageTranslation("M00739"));
        statusArrayList.add(status);

        status = new Status();
        status.setId(3);
        status.setDisplay(application.getLanguageTranslation("M00740"));
        statusArrayList.add(status);

        return statusArrayList;
    }

}
