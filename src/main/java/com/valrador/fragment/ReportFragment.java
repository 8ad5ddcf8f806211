/*
 * Builds a report search form: the user picks a report type from a server-supplied list, a date
 * range, and filters that depend on that type, and the search button sends them to the webservice
 * and opens a report screen with the reply. On view creation, empty lists are loaded in a chain:
 * getAvailableGames fills the bet types, then getAppReportOptions fills the report types, then
 * getDownlineAndCustomerData fills the two autocomplete lists, and each call runs only when a list
 * it fills is empty. MainActivity's isProcessing flag and loading dialog stay set across the chain
 * and are cleared by its last step or by any failure callback. Dates live as dd/MM/yyyy text in
 * two TextViews and are parsed again each time a picker opens or a search runs. Every webservice
 * reply that parses stores the credit limit and balance it carries.
 */
package com.valrador.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.borax12.materialdaterangepicker.date.DatePickerDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valrador.R;
import com.valrador.activity.BetWinningReportActivity;
import com.valrador.activity.MainActivity;
import com.valrador.activity.MemberWinLossReportActivity;
import com.valrador.activity.ReportActivity;
import com.valrador.adapter.BetTypeListAdapter;
import com.valrador.adapter.CompanyListAdapter;
import com.valrador.adapter.CustomerPhoneListAdapter;
import com.valrador.adapter.DirectDownlineListAdapter;
import com.valrador.adapter.IndividualGroupListAdapter;
import com.valrador.adapter.ReportTypeListAdapter;
import com.valrador.adapter.WinningOnlyListAdapter;
import com.valrador.model.Company;
import com.valrador.model.CurlResponse;
import com.valrador.model.CustomerPhone;
import com.valrador.model.Downline;
import com.valrador.model.IndividualGroup;
import com.valrador.model.Option;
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

public class ReportFragment extends BaseFragment {
    /**
     * Tag for every Log call in this class; getSimpleName gives the runtime class's short name, so
     * a subclass would log under its own name.
     */
    private String mClassName = getClass().getSimpleName();

    /**
     * Adapters are kept as fields because the webservice callbacks call notifyDataSetChanged or
     * updateArrayList on them after the lists they wrap have been refilled.
     */
    private ReportTypeListAdapter reportTypeAdapter;
    private BetTypeListAdapter betTypeAdapter;
    private DirectDownlineListAdapter directDownlineListAdapter;
    private IndividualGroupListAdapter individualGroupListAdapter;
    private CustomerPhoneListAdapter customerPhoneListAdapter;
    private CompanyListAdapter companyAdapter;
    private WinningOnlyListAdapter winningOnlyListAdapter;

    /**
     * Report types from getAppReportOptions. This same list instance backs reportTypeAdapter, so a
     * reportType spinner position indexes straight into it, which the search code relies on. As a
     * field of the fragment it keeps its items when the view is rebuilt, and onViewCreated skips
     * the fetch while it is non-empty.
     */
    private ArrayList<Option> reportOptionArrayList = new ArrayList<>();
    /**
     * Games from the enabledGame array of getAvailableGames; it backs betTypeAdapter, so betType
     * positions index it. An empty list here is what starts the whole load chain in onViewCreated.
     */
    private ArrayList<Option> enabledGameArrayList = new ArrayList<>();
    /**
     * Autocomplete data from getDownlineAndCustomerData; if either of these two lists is empty,
     * the chain fetches both again.
     */
    private ArrayList<Downline> directDownlineArrayList = new ArrayList<>();
    private ArrayList<CustomerPhone> customerPhoneArrayList = new ArrayList<>();

    /**
     * View references assigned in onViewCreated and read later by the listeners, the search
     * handler and onResume; they are null until onViewCreated has run.
     */
    private Spinner reportType;
    private TextView fromDate;
    private TextView toDate;
    private Spinner betType;
    private AutoCompleteTextView downline;
    private Spinner individualGroup;
    private EditText number;
    private AutoCompleteTextView customerPhone;
    private Spinner company;
    private Spinner winningOnly;

    /**
     * Inflates the form and sets up the host's chrome: marks this as MainActivity's current
     * fragment, sets the translated title, uses the menu icon as the home indicator, hides the tab
     * bar and shows bottom navigation. Every getActivity() result is cast to MainActivity, so the
     * fragment has to be hosted there or the cast throws. setHasOptionsMenu(true) makes the
     * framework call onCreateOptionsMenu, and invalidateOptionsMenu asks the host to rebuild its
     * menu. Widgets, adapters and listeners are wired in onViewCreated, not here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_report, container, false);

        ((MainActivity) getActivity()).currentFragment = FragmentCase.FRAGMENT_REPORT;

        ((MainActivity) getActivity()).setTitle(application.getLanguageTranslation("M00289"));

        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_menu);

        ((MainActivity) getActivity()).invalidateOptionsMenu();
        ((MainActivity) getActivity()).tabLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).bottomNavigation.setVisibility(View.VISIBLE);

        return rootView;
    }

    /**
     * Finds every widget, labels it from the translation table, attaches adapters and listeners,
     * and then starts whatever loading the empty lists need. The section layouts and toLabel are
     * final locals because the anonymous listeners below capture them. setupUI runs last so that
     * it walks the finished view tree.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Labels are locals used only to set text below; the input widgets go into fields because
        // later callbacks read them.
        TextView reportTypeLabel = (TextView) view.findViewById(R.id.report_type_label);
        reportType = (Spinner) view.findViewById(R.id.report_type);

        TextView dateRangeLabel = (TextView) view.findViewById(R.id.date_range_label);
        fromDate = (TextView) view.findViewById(R.id.from_date);
        final TextView toLabel = (TextView) view.findViewById(R.id.to_label);
        toDate = (TextView) view.findViewById(R.id.to_date);

        final LinearLayout betTypeSection = (LinearLayout) view.findViewById(R.id.bet_type_section);
        TextView betTypeLabel = (TextView) view.findViewById(R.id.bet_type_label);
        betType = (Spinner) view.findViewById(R.id.bet_type);

        final LinearLayout downlineSection = (LinearLayout) view.findViewById(R.id.downline_section);
        TextView downlineLabel = (TextView) view.findViewById(R.id.downline_label);
        downline = (AutoCompleteTextView) view.findViewById(R.id.downline);

        final LinearLayout individualGroupSection = (LinearLayout) view.findViewById(R.id.individual_group_section);
        TextView individualGroupLabel = (TextView) view.findViewById(R.id.individual_group_label);
        individualGroup = (Spinner) view.findViewById(R.id.individual_group);

        final LinearLayout numberSection = (LinearLayout) view.findViewById(R.id.number_section);
        TextView numberLabel = (TextView) view.findViewById(R.id.number_label);
        number = (EditText) view.findViewById(R.id.number);

        final LinearLayout customerPhoneSection = (LinearLayout) view.findViewById(R.id.customer_phone_section);
        TextView customerPhoneLabel = (TextView) view.findViewById(R.id.customer_phone_label);
        customerPhone = (AutoCompleteTextView) view.findViewById(R.id.customer_phone);

        final LinearLayout companySection = (LinearLayout) view.findViewById(R.id.company_section);
        TextView companyLabel = (TextView) view.findViewById(R.id.company_label);
        company = (Spinner) view.findViewById(R.id.company);

        final LinearLayout winningOnlySection = (LinearLayout) view.findViewById(R.id.winning_only_section);
        TextView winningOnlyLabel = (TextView) view.findViewById(R.id.winning_only_label);
        winningOnly = (Spinner) view.findViewById(R.id.winning_only);

        Button searchButton = (Button) view.findViewById(R.id.search_button);

        // Every visible string comes from application.getLanguageTranslation with a message key;
        // fromDate and toDate get hints, which show only while their text is empty.
        reportTypeLabel.setText(application.getLanguageTranslation("M00567"));
        dateRangeLabel.setText(application.getLanguageTranslation("M00291"));
        fromDate.setHint(application.getLanguageTranslation("M00503"));
        toLabel.setText(application.getLanguageTranslation("M00504"));
        toDate.setHint(application.getLanguageTranslation("M00504"));
        betTypeLabel.setText(application.getLanguageTranslation("M00206"));
        downlineLabel.setText(application.getLanguageTranslation("M00647"));
        individualGroupLabel.setText(application.getLanguageTranslation("M00648"));
        numberLabel.setText(application.getLanguageTranslation("M00651"));
        customerPhoneLabel.setText(application.getLanguageTranslation("M00416"));
        companyLabel.setText(application.getLanguageTranslation("M00767"));
        winningOnlyLabel.setText(application.getLanguageTranslation("M00726"));
        searchButton.setText(application.getLanguageTranslation("M00330"));

        // The adapter wraps reportOptionArrayList itself, which is empty on a first visit;
        // loadAppReportOptionsData clears and refills that same list and then calls
        // notifyDataSetChanged, so the spinner fills in place without a new adapter.
        reportTypeAdapter = new ReportTypeListAdapter(getActivity(), R.layout.spinner_item, reportOptionArrayList);
        reportTypeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        reportType.setAdapter(reportTypeAdapter);
        // Every change of report type starts a fresh search form: both dates go back to today, the
        // visible sections switch between the bets-report filters and the bet-type picker, and
        // every filter returns to its default.
        reportType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                final Calendar cal = Calendar.getInstance();

                // Builds dd/MM/yyyy with manual zero padding; Calendar.MONTH counts from 0, hence
                // the +1. For day 5 and month index 2 the text starts "05/03/". The date parsers
                // in this class split on "/" and expect exactly this three-part shape.
                fromDate.setText((cal.get(Calendar.DAY_OF_MONTH) < 10 ? "0" : "") + cal.get(Calendar.DAY_OF_MONTH) + "/" + ((cal.get(Calendar.MONTH) + 1) < 10 ? "0" : "") + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR));
                toDate.setText((cal.get(Calendar.DAY_OF_MONTH) < 10 ? "0" : "") + cal.get(Calendar.DAY_OF_MONTH) + "/" + ((cal.get(Calendar.MONTH) + 1) < 10 ? "0" : "") + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR));

                // getBetsReport is the one command with its own filters: it hides bet type and
                // shows downline, individual or group, number, customer phone, company and
                // winning-only. Any other command shows only bet type, whose game ID the search
                // then sends.
                if (((Option) reportType.getSelectedItem()).getCommand().equals("getBetsReport")) {
                    betTypeSection.setVisibility(View.GONE);
                    downlineSection.setVisibility(View.VISIBLE);
                    individualGroupSection.setVisibility(View.VISIBLE);
                    numberSection.setVisibility(View.VISIBLE);
                    customerPhoneSection.setVisibility(View.VISIBLE);
                    companySection.setVisibility(View.VISIBLE);
                    winningOnlySection.setVisibility(View.VISIBLE);
                } else {
                    betTypeSection.setVisibility(View.VISIBLE);
                    downlineSection.setVisibility(View.GONE);
                    individualGroupSection.setVisibility(View.GONE);
                    numberSection.setVisibility(View.GONE);
                    customerPhoneSection.setVisibility(View.GONE);
                    companySection.setVisibility(View.GONE);
                    winningOnlySection.setVisibility(View.GONE);
                }

                // Defaults: first bet type, first individual-group entry, first company entry, and
                // index 1 of winningOnly, which getWinningOnlyList fills with the "no" value. The
                // text filters are emptied so a change of type starts with no typed values.
                betType.setSelection(0);
                downline.setText("");
                individualGroup.setSelection(0);
                number.setText("");
                customerPhone.setText("");
                company.setSelection(0);
                winningOnly.setSelection(1);
            }

            // No reset when the selection is cleared; the form keeps its values.
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });
        // Starts on the first report type in the order getAppReportOptions returned them.
        reportType.setSelection(0);

        // Today in the device's default time zone, used for the initial text of both date fields;
        // the three Log lines only record it for debugging.
        final Calendar cal = Calendar.getInstance();

        Log.d(mClassName, "initial cal getTime = " + cal.getTime());
        Log.d(mClassName, "initial cal getTimeInMillis = " + cal.getTimeInMillis());
        Log.d(mClassName, "initial cal getTimeZone = " + cal.getTimeZone());

        // Same dd/MM/yyyy padding as the report-type listener, so both fields start on today.
        fromDate.setText((cal.get(Calendar.DAY_OF_MONTH) < 10 ? "0" : "") + cal.get(Calendar.DAY_OF_MONTH) + "/" + ((cal.get(Calendar.MONTH) + 1) < 10 ? "0" : "") + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR));
        // Opens a range picker preset to the dates already in both fields. Each field's text is
        // turned back into a Calendar; a field that is empty, or whose timestamp comes back as
        // zero or less, leaves its Calendar at the current time.
        fromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar fromCal = Calendar.getInstance();

                long fromTimestamp = 0;
                if (!fromDate.getText().toString().equals("")) {
                    // Removes one leading zero from day and month, so "05/03/Y" becomes "5/3/Y",
                    // before parsing with the dd/MM/yyyy pattern. The year part is left as it is,
                    // and "10" keeps its zero because it starts with 1. The split expects three
                    // parts, which every setText in this class writes.
                    String[] dateSplit = fromDate.getText().toString().split("/");
                    if (dateSplit[0].startsWith("0")) {
                        dateSplit[0] = dateSplit[0].substring(1);
                    }
                    if (dateSplit[1].startsWith("0")) {
                        dateSplit[1] = dateSplit[1].substring(1);
                    }
                    // The result of getTimestamp is multiplied by 1000L because setTimeInMillis
                    // takes milliseconds; the long literal keeps the product in long arithmetic.
                    fromTimestamp = DateTimeFormatting.getTimestamp("dd/MM/yyyy", dateSplit[0] + "/" + dateSplit[1] + "/" + dateSplit[2]) * 1000L;
                }
                // A result of zero or less, including the empty-field case where fromTimestamp
                // stays 0, keeps fromCal at now.
                if (fromTimestamp > 0) {
                    fromCal.setTimeInMillis(fromTimestamp);
                }

                Log.d(mClassName, "from cal getTime = " + fromCal.getTime());
                Log.d(mClassName, "from cal getTimeInMillis = " + fromCal.getTimeInMillis());
                Log.d(mClassName, "from cal getTimeZone = " + fromCal.getTimeZone());

                // Year, zero-based month and day become the picker's start date.
                int year = fromCal.get(Calendar.YEAR);
                int month = fromCal.get(Calendar.MONTH);
                int day = fromCal.get(Calendar.DAY_OF_MONTH);

                final Calendar toCal = Calendar.getInstance();

                long toTimestamp = 0;
                // The to-field goes through the same parsing to give the picker's end date.
                if (!toDate.getText().toString().equals("")) {
                    String[] dateSplit = toDate.getText().toString().split("/");
                    if (dateSplit[0].startsWith("0")) {
                        dateSplit[0] = dateSplit[0].substring(1);
                    }
                    if (dateSplit[1].startsWith("0")) {
                        dateSplit[1] = dateSplit[1].substring(1);
                    }
                    toTimestamp = DateTimeFormatting.getTimestamp("dd/MM/yyyy", dateSplit[0] + "/" + dateSplit[1] + "/" + dateSplit[2]) * 1000L;
                }
                if (toTimestamp > 0) {
                    toCal.setTimeInMillis(toTimestamp);
                }

                Log.d(mClassName, "to cal getTime = " + toCal.getTime());
                Log.d(mClassName, "to cal getTimeInMillis = " + toCal.getTimeInMillis());
                Log.d(mClassName, "to cal getTimeZone = " + toCal.getTimeZone());

                int endYear = toCal.get(Calendar.YEAR);
                int endMonth = toCal.get(Calendar.MONTH);
                int endDay = toCal.get(Calendar.DAY_OF_MONTH);

                // The listener gets both ends of the chosen range. Each end goes into a Calendar
                // that keeps the current time of day, so comparing their millis compares dates,
                // and an end before the start swaps the two. Example: start day 20 and end day 10
                // of the same month give a from text of "10/..." and a to text of "20/...".
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth, int endYear, int endMonthOfYear, int endDayOfMonth) {
                        final Calendar newFromCal = Calendar.getInstance();
                        newFromCal.set(Calendar.YEAR, year);
                        newFromCal.set(Calendar.MONTH, monthOfYear);
                        newFromCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        final Calendar newToCal = Calendar.getInstance();
                        newToCal.set(Calendar.YEAR, endYear);
                        newToCal.set(Calendar.MONTH, endMonthOfYear);
                        newToCal.set(Calendar.DAY_OF_MONTH, endDayOfMonth);

                        if (newToCal.getTimeInMillis() < newFromCal.getTimeInMillis()) {
                            // The parameters are reassigned in place so the two setText lines
                            // below need no second branch.
                            year = newToCal.get(Calendar.YEAR);
                            monthOfYear = newToCal.get(Calendar.MONTH);
                            dayOfMonth = newToCal.get(Calendar.DAY_OF_MONTH);

                            endYear = newFromCal.get(Calendar.YEAR);
                            endMonthOfYear = newFromCal.get(Calendar.MONTH);
                            endDayOfMonth = newFromCal.get(Calendar.DAY_OF_MONTH);
                        }

                        // Both fields are rewritten even when the range is already in order, with
                        // the same zero padding used elsewhere.
                        fromDate.setText((dayOfMonth < 10 ? "0" : "") + dayOfMonth + "/" + ((monthOfYear + 1) < 10 ? "0" : "") + (monthOfYear + 1) + "/" + year);
                        toDate.setText((endDayOfMonth < 10 ? "0" : "") + endDayOfMonth + "/" + ((endMonthOfYear + 1) < 10 ? "0" : "") + (endMonthOfYear + 1) + "/" + endYear);
                    }
                }, year, month, day, endYear, endMonth, endDay);
                // The Monday start matches the one set on the to-date picker below.
                datePickerDialog.setFirstDayOfWeek(Calendar.MONDAY, Calendar.SUNDAY);
                // The start and end tab titles reuse the keys of the two fields' hints.
                datePickerDialog.setStartTitle(application.getLanguageTranslation("M00503"));
                datePickerDialog.setEndTitle(application.getLanguageTranslation("M00504"));
                // Shown through the activity's framework FragmentManager, the kind this dialog's
                // show method takes here.
                datePickerDialog.show(getActivity().getFragmentManager(), "DatePickerDialog");
            }
        });
        toDate.setText((cal.get(Calendar.DAY_OF_MONTH) < 10 ? "0" : "") + cal.get(Calendar.DAY_OF_MONTH) + "/" + ((cal.get(Calendar.MONTH) + 1) < 10 ? "0" : "") + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR));
        // Opens the platform single-date picker preset to the current to-date, parsed as above; an
        // empty field or a timestamp of zero or less starts it on today.
        toDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar cal = Calendar.getInstance();

                long timestamp = 0;
                if (!toDate.getText().toString().equals("")) {
                    String[] dateSplit = toDate.getText().toString().split("/");
                    if (dateSplit[0].startsWith("0")) {
                        dateSplit[0] = dateSplit[0].substring(1);
                    }
                    if (dateSplit[1].startsWith("0")) {
                        dateSplit[1] = dateSplit[1].substring(1);
                    }
                    timestamp = DateTimeFormatting.getTimestamp("dd/MM/yyyy", dateSplit[0] + "/" + dateSplit[1] + "/" + dateSplit[2]) * 1000L;
                }
                if (timestamp > 0) {
                    cal.setTimeInMillis(timestamp);
                }

                Log.d(mClassName, "to cal getTime = " + cal.getTime());
                Log.d(mClassName, "to cal getTimeInMillis = " + cal.getTimeInMillis());
                Log.d(mClassName, "to cal getTimeZone = " + cal.getTimeZone());

                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                android.app.DatePickerDialog datePickerDialog = new android.app.DatePickerDialog(getActivity(), new android.app.DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        // When a from-date exists, the picked day is checked against it; with no
                        // from-date, the pick is written straight to toDate.
                        if (!fromDate.getText().toString().equals("")) {
                            Calendar fromCal = Calendar.getInstance();
                            String[] dateSplit = fromDate.getText().toString().split("/");
                            if (dateSplit[0].startsWith("0")) {
                                dateSplit[0] = dateSplit[0].substring(1);
                            }
                            if (dateSplit[1].startsWith("0")) {
                                dateSplit[1] = dateSplit[1].substring(1);
                            }
                            // The from text is turned into fromCal with the same zero stripping
                            // and dd/MM/yyyy pattern as the other parsers.
                            fromCal.setTimeInMillis(DateTimeFormatting.getTimestamp("dd/MM/yyyy", dateSplit[0] + "/" + dateSplit[1] + "/" + dateSplit[2]) * 1000L);

                            final Calendar newToCal = Calendar.getInstance();
                            newToCal.set(Calendar.YEAR, year);
                            newToCal.set(Calendar.MONTH, month);
                            newToCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                            // A picked end date before the start date swaps the two
                            if (newToCal.getTimeInMillis() < fromCal.getTimeInMillis()) {
                                // Example of the swap: with a from-date on day 15 and day 3 of
                                // that month picked, fromDate becomes the picked day 03 and toDate
                                // takes the old day 15.
                                int endYear = fromCal.get(Calendar.YEAR);
                                int endMonth = fromCal.get(Calendar.MONTH);
                                int endDay = fromCal.get(Calendar.DAY_OF_MONTH);

                                fromDate.setText((dayOfMonth < 10 ? "0" : "") + dayOfMonth + "/" + ((month + 1) < 10 ? "0" : "") + (month + 1) + "/" + year);
                                toDate.setText((endDay < 10 ? "0" : "") + endDay + "/" + ((endMonth + 1) < 10 ? "0" : "") + (endMonth + 1) + "/" + endYear);
                            } else {
                                // A picked day on or after the from-date moves only toDate.
                                toDate.setText((dayOfMonth < 10 ? "0" : "") + dayOfMonth + "/" + ((month + 1) < 10 ? "0" : "") + (month + 1) + "/" + year);
                            }
                        } else {
                            toDate.setText((dayOfMonth < 10 ? "0" : "") + dayOfMonth + "/" + ((month + 1) < 10 ? "0" : "") + (month + 1) + "/" + year);
                        }
                    }
                }, year, month, day);
                // DatePicker.setFirstDayOfWeek exists from API 21 (Lollipop), so older devices
                // keep their default first day of the week.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    datePickerDialog.getDatePicker().setFirstDayOfWeek(Calendar.MONDAY);
                }
                // Both buttons get translated labels. The dialog itself is passed as the listener
                // because android.app.DatePickerDialog implements DialogInterface.OnClickListener;
                // that keeps its own handling, so the positive button still delivers onDateSet.
                datePickerDialog.setButton(android.app.DatePickerDialog.BUTTON_POSITIVE, application.getLanguageTranslation("M00624"), datePickerDialog);
                datePickerDialog.setButton(android.app.DatePickerDialog.BUTTON_NEGATIVE, application.getLanguageTranslation("M00428"), datePickerDialog);
                datePickerDialog.show();
            }
        });

        // betTypeAdapter wraps enabledGameArrayList, which getAvailableGames refills before
        // calling notifyDataSetChanged.
        betTypeAdapter = new BetTypeListAdapter(getActivity(), R.layout.spinner_item, enabledGameArrayList);
        betTypeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        betType.setAdapter(betTypeAdapter);
        betType.setSelection(0);

        // Opens the suggestion list as soon as the field gains focus, without waiting for typing.
        // showDropDown is posted to run 200 ms later on the view's message queue instead of being
        // called inside the focus callback.
        downline.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    downline.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            downline.showDropDown();
                        }
                    }, 200);
                }
            }
        });

        // Autocomplete over direct downlines. On a click, the position is looked up in the
        // adapter's getTempArrayList, not in directDownlineArrayList; that entry's username
        // replaces the text, and setSelection puts the cursor after it. That text is what the bets
        // search sends as downlineUsername.
        directDownlineListAdapter = new DirectDownlineListAdapter(getActivity(), R.layout.autocomplete_item, directDownlineArrayList);
        downline.setAdapter(directDownlineListAdapter);
        downline.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String selected = directDownlineListAdapter.getTempArrayList().get(position).getUsername();
                downline.setText(selected);
                downline.setSelection(selected.length());
            }
        });

        // Two fixed entries from getIndividualGroupList; index 0 holds the "individual" value, the
        // default the report-type listener returns to.
        individualGroupListAdapter = new IndividualGroupListAdapter(getActivity(), R.layout.spinner_item, getIndividualGroupList());
        individualGroupListAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        individualGroup.setAdapter(individualGroupListAdapter);
        individualGroup.setSelection(0);

        // Same delayed drop-down on focus as the downline field.
        customerPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    customerPhone.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            customerPhone.showDropDown();
                        }
                    }, 200);
                }
            }
        });

        // Phone suggestions; a click writes the customer phone of the getTempArrayList entry into
        // the field and moves the cursor to its end.
        customerPhoneListAdapter = new CustomerPhoneListAdapter(getActivity(), R.layout.autocomplete_item, customerPhoneArrayList);
        customerPhone.setAdapter(customerPhoneListAdapter);
        customerPhone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String selected = customerPhoneListAdapter.getTempArrayList().get(position).getCustomerPhone();
                customerPhone.setText(selected);
                customerPhone.setSelection(selected.length());
            }
        });

        // Company filter built in code rather than fetched; the code of the selected entry is sent
        // as the company value.
        companyAdapter = new CompanyListAdapter(getActivity(), R.layout.spinner_item, getCompanyList());
        companyAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        company.setAdapter(companyAdapter);
        company.setSelection(0);

        // Index 1 is the "no" entry, matching the default that the report-type listener sets.
        winningOnlyListAdapter = new WinningOnlyListAdapter(getActivity(), R.layout.spinner_item, getWinningOnlyList());
        winningOnlyListAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        winningOnly.setAdapter(winningOnlyListAdapter);
        winningOnly.setSelection(1);

        // Closes the keyboard, then runs the search only when the host exists, no other request is
        // running (MainActivity.isProcessing) and both spinners have a selection; Spinner reports
        // -1 when it has none, such as while its list is empty. A refused tap does nothing visible
        // beyond hiding the keyboard.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();

                if (getActivity() != null && !((MainActivity) getActivity()).isProcessing && betType.getSelectedItemPosition() >= 0 && reportType.getSelectedItemPosition() >= 0) {
                    // isProcessing is set before the request goes out, so a second tap cannot
                    // start a duplicate; each callback of this request clears it while the host is
                    // still attached.
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).isProcessing = true;
                        ((MainActivity) getActivity()).displayLoadingDialog();
                    }

                    // Both values stay 0 when a field is empty, and 0 is then sent as that end of
                    // the range.
                    long fromTimestamp = 0;
                    long toTimestamp = 0;

                    if (!fromDate.getText().toString().equals("")) {
                        String[] dateSplit = fromDate.getText().toString().split("/");
                        if (dateSplit[0].startsWith("0")) {
                            dateSplit[0] = dateSplit[0].substring(1);
                        }
                        if (dateSplit[1].startsWith("0")) {
                            dateSplit[1] = dateSplit[1].substring(1);
                        }
                        // The from-date is parsed at 00:00:00 and, below, the to-date at 23:59:59,
                        // so the range covers whole days: a same-day search runs from that day's
                        // first second to its last. Unlike the picker code, the value is not
                        // multiplied by 1000 here.
                        fromTimestamp = DateTimeFormatting.getTimestamp("dd/MM/yyyy, HH:mm:ss", dateSplit[0] + "/" + dateSplit[1] + "/" + dateSplit[2] + ", 00:00:00");
                    }

                    if (!toDate.getText().toString().equals("")) {
                        String[] dateSplit = toDate.getText().toString().split("/");
                        if (dateSplit[0].startsWith("0")) {
                            dateSplit[0] = dateSplit[0].substring(1);
                        }
                        if (dateSplit[1].startsWith("0")) {
                            dateSplit[1] = dateSplit[1].substring(1);
                        }
                        toTimestamp = DateTimeFormatting.getTimestamp("dd/MM/yyyy, HH:mm:ss", dateSplit[0] + "/" + dateSplit[1] + "/" + dateSplit[2] + ", 23:59:59");
                    }

                    Log.d(mClassName, "search from = " + fromDate.getText().toString());
                    Log.d(mClassName, "search from = " + fromTimestamp);
                    Log.d(mClassName, "search to = " + toDate.getText().toString());
                    Log.d(mClassName, "search to = " + toTimestamp);

                    // Request body: clientID from the application plus searchData, a JSON array of
                    // filter objects, each named by dataName and typed by dataType as "dateRange",
                    // "select" or "text".
                    Map<String, Object> inputMap = new HashMap<>();
                    inputMap.put("clientID", application.getUserID());

                    JsonArray searchData = new JsonArray();

                    // Final copies so the anonymous callback can pass the searched range on to the
                    // report screen.
                    final long searchFromTimestamp = fromTimestamp;
                    final long searchToTimestamp = toTimestamp;

                    // The filter set depends on the command: getBetsReport sends drawDate plus its
                    // own filters, while any other command sends reportDate and the selected
                    // game's ID.
                    if (reportOptionArrayList.get(reportType.getSelectedItemPosition()).getCommand().equals("getBetsReport")) {
                        JsonObject drawDate = new JsonObject();
                        drawDate.addProperty("dataName", "drawDate");
                        drawDate.addProperty("dataType", "dateRange");
                        drawDate.addProperty("tsFrom", fromTimestamp);
                        drawDate.addProperty("tsTo", toTimestamp);
                        searchData.add(drawDate);

                        // Empty downline, number and customer phone fields are left out of
                        // searchData; downlineType, company and winningOnly are sent every time
                        // from their spinners.
                        if (!downline.getText().toString().equals("")) {
                            JsonObject downlineUsername = new JsonObject();
                            downlineUsername.addProperty("dataName", "downlineUsername");
                            downlineUsername.addProperty("dataType", "select");
                            downlineUsername.addProperty("dataValue", downline.getText().toString());
                            searchData.add(downlineUsername);
                        }

                        JsonObject downlineType = new JsonObject();
                        downlineType.addProperty("dataName", "downlineType");
                        downlineType.addProperty("dataType", "select");
                        downlineType.addProperty("dataValue", ((IndividualGroup) individualGroup.getSelectedItem()).getValue());
                        searchData.add(downlineType);

                        if (!number.getText().toString().equals("")) {
                            // The local JsonObject named number hides the field of the same name,
                            // so the field is reached through ReportFragment.this; the same holds
                            // for customerPhone below.
                            JsonObject number = new JsonObject();
                            number.addProperty("dataName", "number");
                            number.addProperty("dataType", "text");
                            number.addProperty("dataValue", ReportFragment.this.number.getText().toString());
                            searchData.add(number);
                        }

                        if (!customerPhone.getText().toString().equals("")) {
                            JsonObject customerPhone = new JsonObject();
                            customerPhone.addProperty("dataName", "customerPhone");
                            customerPhone.addProperty("dataType", "select");
                            customerPhone.addProperty("dataValue", ReportFragment.this.customerPhone.getText().toString());
                            searchData.add(customerPhone);
                        }

                        JsonObject companyCode = new JsonObject();
                        companyCode.addProperty("dataName", "company");
                        companyCode.addProperty("dataType", "select");
                        companyCode.addProperty("dataValue", ((Company) company.getSelectedItem()).getCode());
                        searchData.add(companyCode);

                        JsonObject winningOnlyValue = new JsonObject();
                        winningOnlyValue.addProperty("dataName", "winningOnly");
                        winningOnlyValue.addProperty("dataType", "select");
                        winningOnlyValue.addProperty("dataValue", ((WinningOnly) winningOnly.getSelectedItem()).getValue());
                        searchData.add(winningOnlyValue);
                    } else {
                        JsonObject reportDate = new JsonObject();
                        reportDate.addProperty("dataName", "reportDate");
                        reportDate.addProperty("dataType", "dateRange");
                        reportDate.addProperty("tsFrom", fromTimestamp);
                        reportDate.addProperty("tsTo", toTimestamp);
                        searchData.add(reportDate);

                        JsonObject gameID = new JsonObject();
                        gameID.addProperty("dataName", "gameID");
                        gameID.addProperty("dataType", "select");
                        // betType positions index enabledGameArrayList because that list backs
                        // betTypeAdapter.
                        gameID.addProperty("dataValue", enabledGameArrayList.get(betType.getSelectedItemPosition()).getId());
                        searchData.add(gameID);
                    }

                    inputMap.put("searchData", searchData);

                    // The selected option's command string is used as the webservice command; any
                    // command the server listed is sent as is and, unless it is one of the two
                    // named in the switch below, opens ReportActivity.
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).callWebservice(application.getWebserviceUrl(), reportOptionArrayList.get(reportType.getSelectedItemPosition()).getCommand(), inputMap, new CurlWebService.CurlWebServiceListener() {
                            @Override
                            public void onTaskCompleted(CurlResponse curlResponse) {
                                Log.i(mClassName, reportOptionArrayList.get(reportType.getSelectedItemPosition()).getCommand() + " (Status) => " + curlResponse.getStatus());
                                Log.i(mClassName, reportOptionArrayList.get(reportType.getSelectedItemPosition()).getCommand() + " (Code) => " + curlResponse.getCode());
                                Log.i(mClassName, reportOptionArrayList.get(reportType.getSelectedItemPosition()).getCommand() + " (Message) => " + curlResponse.getMessage());
                                Log.i(mClassName, reportOptionArrayList.get(reportType.getSelectedItemPosition()).getCommand() + " (Data) => " + curlResponse.getData());

                                try {
                                    // Each reply may carry the user's current credit limit and
                                    // balance, which are stored when present. Data that does not
                                    // parse as a JSON object is printed and otherwise ignored, and
                                    // the handler carries on.
                                    JSONObject jsonData = new JSONObject(curlResponse.getData());
                                    if (jsonData.has("creditLimit")) {
                                        application.setCreditLimit(jsonData.getDouble("creditLimit"));
                                    }
                                    if (jsonData.has("creditBalance")) {
                                        application.setCreditBalance(jsonData.getDouble("creditBalance"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // The host is checked again because the reply can arrive after the
                                // fragment has left it; in that case no dialog or screen is
                                // started. setupLeftDrawer is called after the credit values have
                                // been stored.
                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).setupLeftDrawer();
                                    ((MainActivity) getActivity()).isProcessing = false;
                                    ((MainActivity) getActivity()).dismissLoadingDialog();

                                    // The target screen is chosen by the command of the report
                                    // type that is selected when the reply arrives.
                                    switch (reportOptionArrayList.get(reportType.getSelectedItemPosition()).getCommand()) {
                                        case "getBetsReport":
                                            // A message equal to the M00119 translation is shown
                                            // in a dialog instead of opening the report.
                                            if (curlResponse.getMessage().equals(application.getLanguageTranslation("M00119"))) {
                                                ((MainActivity) getActivity()).displayCommonDialog(curlResponse.getMessage(), null);
                                            } else {
                                                try {
                                                    // Only opens the report when the data is valid JSON
                                                    new JSONObject(curlResponse.getData());
                                                    Intent intent = new Intent(getActivity(), BetWinningReportActivity.class);
                                                    // The extras repeat the search inputs alongside the
                                                    // reply, so BetWinningReportActivity gets both the
                                                    // data and the filters that produced it; clientId is
                                                    // passed as a String.
                                                    intent.putExtra("reportType", reportOptionArrayList.get(reportType.getSelectedItemPosition()).getDisplay());
                                                    intent.putExtra("clientId", String.valueOf(application.getUserID()));
                                                    intent.putExtra("reportDateTsFrom", searchFromTimestamp);
                                                    intent.putExtra("reportDateTsTo", searchToTimestamp);
                                                    intent.putExtra("downline", downline.getText().toString());
                                                    intent.putExtra("downlineType", ((IndividualGroup) individualGroup.getSelectedItem()).getValue());
                                                    intent.putExtra("number", ReportFragment.this.number.getText().toString());
                                                    intent.putExtra("customerPhone", ReportFragment.this.customerPhone.getText().toString());
                                                    intent.putExtra("company", ((Company) company.getSelectedItem()).getCode());
                                                    intent.putExtra("winningOnly", ((WinningOnly) winningOnly.getSelectedItem()).getValue());
                                                    intent.putExtra("reportData", curlResponse.getData());
                                                    startActivity(intent);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            break;
                                        case "getMemberWinLossReport":
                                            try {
                                                // Only opens the report when the data is valid JSON
                                                new JSONObject(curlResponse.getData());
                                                // The member win/loss screen gets the range, the
                                                // selected game's ID and display name, and the data.
                                                Intent intent = new Intent(getActivity(), MemberWinLossReportActivity.class);
                                                intent.putExtra("reportType", reportOptionArrayList.get(reportType.getSelectedItemPosition()).getDisplay());
                                                intent.putExtra("clientId", String.valueOf(application.getUserID()));
                                                intent.putExtra("reportDateTsFrom", searchFromTimestamp);
                                                intent.putExtra("reportDateTsTo", searchToTimestamp);
                                                intent.putExtra("gameID", enabledGameArrayList.get(betType.getSelectedItemPosition()).getId());
                                                intent.putExtra("betType", enabledGameArrayList.get(betType.getSelectedItemPosition()).getDisplay());
                                                intent.putExtra("reportData", curlResponse.getData());
                                                startActivity(intent);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                        default:
                                            // Any other command opens ReportActivity without a
                                            // JSON check, passing only the type name, the bet type
                                            // name and the raw data.
                                            Intent intent = new Intent(getActivity(), ReportActivity.class);
                                            intent.putExtra("reportType", reportOptionArrayList.get(reportType.getSelectedItemPosition()).getDisplay());
                                            intent.putExtra("betType", enabledGameArrayList.get(betType.getSelectedItemPosition()).getDisplay());
                                            intent.putExtra("reportData", curlResponse.getData());
                                            startActivity(intent);
                                            break;
                                    }
                                }
                            }

                            @Override
                            public void onTaskError(CurlResponse curlResponse) {
                                Log.i(mClassName, reportOptionArrayList.get(reportType.getSelectedItemPosition()).getCommand() + " (Status) => " + curlResponse.getStatus());
                                Log.i(mClassName, reportOptionArrayList.get(reportType.getSelectedItemPosition()).getCommand() + " (Code) => " + curlResponse.getCode());
                                Log.i(mClassName, reportOptionArrayList.get(reportType.getSelectedItemPosition()).getCommand() + " (Message) => " + curlResponse.getMessage());

                                try {
                                    JSONObject jsonData = new JSONObject(curlResponse.getData());
                                    if (jsonData.has("creditLimit")) {
                                        application.setCreditLimit(jsonData.getDouble("creditLimit"));
                                    }
                                    if (jsonData.has("creditBalance")) {
                                        application.setCreditBalance(jsonData.getDouble("creditBalance"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).setupLeftDrawer();
                                    ((MainActivity) getActivity()).isProcessing = false;
                                    ((MainActivity) getActivity()).dismissLoadingDialog();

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
                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).isProcessing = false;
                                    ((MainActivity) getActivity()).dismissLoadingDialog();

                                    ((MainActivity) getActivity()).connectErrorDialog();
                                }
                            }

                            @Override
                            public void onLatestVersionAvailable(CurlResponse curlResponse) {
                                Log.i(mClassName, reportOptionArrayList.get(reportType.getSelectedItemPosition()).getCommand() + " (Status) => " + curlResponse.getStatus());
                                Log.i(mClassName, reportOptionArrayList.get(reportType.getSelectedItemPosition()).getCommand() + " (Code) => " + curlResponse.getCode());
                                Log.i(mClassName, reportOptionArrayList.get(reportType.getSelectedItemPosition()).getCommand() + " (Message) => " + curlResponse.getMessage());

                                String downloadLink = "";

                                try {
                                    JSONObject jsonData = new JSONObject(curlResponse.getData());
                                    downloadLink = jsonData.optString("link", "");
                                    if (jsonData.has("creditLimit")) {
                                        application.setCreditLimit(jsonData.getDouble("creditLimit"));
                                    }
                                    if (jsonData.has("creditBalance")) {
                                        application.setCreditBalance(jsonData.getDouble("creditBalance"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).setupLeftDrawer();
                                    ((MainActivity) getActivity()).isProcessing = false;
                                    ((MainActivity) getActivity()).dismissLoadingDialog();

                                    if (downloadLink != null && !downloadLink.equals("")) {
                                        final String downloadLinkCopy = downloadLink;

                                        ((MainActivity) getActivity()).displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    Intent intentLink = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLinkCopy));
                                                    startActivity(intentLink);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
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
        });

        // First-time load chain: getAvailableGames, then getAppReportOptions, then
        // getDownlineAndCustomerData, each started from the previous step's success. isProcessing
        // stays true across the steps and the last step clears it; the chain does not start while
        // another request is in progress.
        if (enabledGameArrayList.isEmpty()) {
            if (getActivity() != null && !((MainActivity) getActivity()).isProcessing) {
                ((MainActivity) getActivity()).isProcessing = true;
                ((MainActivity) getActivity()).displayLoadingDialog();

                Map<String, Object> emptyInputMap = new HashMap<>();
                ((MainActivity) getActivity()).callWebservice(application.getWebserviceUrl(), "getAvailableGames", emptyInputMap, new CurlWebService.CurlWebServiceListener() {
                    @Override
                    public void onTaskCompleted(CurlResponse curlResponse) {
                        Log.i(mClassName, "getAvailableGames (Status) => " + curlResponse.getStatus());
                        Log.i(mClassName, "getAvailableGames (Code) => " + curlResponse.getCode());
                        Log.i(mClassName, "getAvailableGames (Message) => " + curlResponse.getMessage());
                        Log.i(mClassName, "getAvailableGames (Data) => " + curlResponse.getData());

                        try {
                            JSONObject jsonData = new JSONObject(curlResponse.getData());

                            // The list is cleared before refilling, so a repeated call replaces
                            // its entries instead of appending. getJSONArray throws if a key is
                            // missing, which jumps to the catch and skips the rest of the try,
                            // including the credit update.
                            enabledGameArrayList.clear();

                            JSONArray enabledGameArray = jsonData.getJSONArray("enabledGame");
                            for (int i = 0; i < enabledGameArray.length(); i++) {
                                // JSONArray.get returns JSONObject.NULL for a JSON null, and
                                // JSONObject.NULL.equals(null) is true, so null entries are
                                // skipped.
                                if (!enabledGameArray.get(i).equals(null)) {
                                    JSONObject enabledGameObject = enabledGameArray.getJSONObject(i);

                                    Option enabledGame = new Option();
                                    enabledGame.setId(enabledGameObject.getInt("id"));
                                    // A null display gets the M00433 translation only at index 0;
                                    // null displays at later positions become empty labels.
                                    enabledGame.setDisplay(enabledGameObject.get("display").equals(null) ? (i == 0 ? application.getLanguageTranslation("M00433") : "") : enabledGameObject.getString("display"));
                                    enabledGameArrayList.add(enabledGame);
                                }
                            }

                            // The disabledGame array is read as well; if it is absent, the throw
                            // skips the credit lines that follow.
                            JSONArray disabledGameArray = jsonData.getJSONArray("disabledGame");
                            for (int i = 0; i < disabledGameArray.length(); i++) {
                                if (!disabledGameArray.get(i).equals(null)) {
                                    JSONObject disabledGameObject = disabledGameArray.getJSONObject(i);

                                    Option disabledGame = new Option();
                                    disabledGame.setId(disabledGameObject.getInt("id"));
                                    disabledGame.setDisplay(disabledGameObject.get("display").equals(null) ? "" : disabledGameObject.getString("display"));
                                }
                            }

                            if (jsonData.has("creditLimit")) {
                                application.setCreditLimit(jsonData.getDouble("creditLimit"));
                            }
                            if (jsonData.has("creditBalance")) {
                                application.setCreditBalance(jsonData.getDouble("creditBalance"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Runs even after a parse failure, so the spinner shows whatever the list
                        // now holds.
                        betTypeAdapter.notifyDataSetChanged();

                        // Next step of the chain. If report options are already loaded, the chain
                        // stops here and releases the busy state without checking the downline
                        // lists.
                        if (reportOptionArrayList.isEmpty()) {
                            loadAppReportOptionsData();
                        } else {
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).setupLeftDrawer();
                                ((MainActivity) getActivity()).isProcessing = false;
                                ((MainActivity) getActivity()).dismissLoadingDialog();
                            }
                        }
                    }

                    @Override
                    public void onTaskError(CurlResponse curlResponse) {
                        Log.i(mClassName, "getAvailableGames (Status) => " + curlResponse.getStatus());
                        Log.i(mClassName, "getAvailableGames (Code) => " + curlResponse.getCode());
                        Log.i(mClassName, "getAvailableGames (Message) => " + curlResponse.getMessage());

                        try {
                            JSONObject jsonData = new JSONObject(curlResponse.getData());
                            if (jsonData.has("creditLimit")) {
                                application.setCreditLimit(jsonData.getDouble("creditLimit"));
                            }
                            if (jsonData.has("creditBalance")) {
                                application.setCreditBalance(jsonData.getDouble("creditBalance"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).setupLeftDrawer();
                            ((MainActivity) getActivity()).isProcessing = false;
                            ((MainActivity) getActivity()).dismissLoadingDialog();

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
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).isProcessing = false;
                            ((MainActivity) getActivity()).dismissLoadingDialog();

                            ((MainActivity) getActivity()).connectErrorDialog();
                        }
                    }

                    @Override
                    public void onLatestVersionAvailable(CurlResponse curlResponse) {
                        Log.i(mClassName, "getAvailableGames (Status) => " + curlResponse.getStatus());
                        Log.i(mClassName, "getAvailableGames (Code) => " + curlResponse.getCode());
                        Log.i(mClassName, "getAvailableGames (Message) => " + curlResponse.getMessage());

                        String downloadLink = "";

                        try {
                            JSONObject jsonData = new JSONObject(curlResponse.getData());
                            downloadLink = jsonData.optString("link", "");
                            if (jsonData.has("creditLimit")) {
                                application.setCreditLimit(jsonData.getDouble("creditLimit"));
                            }
                            if (jsonData.has("creditBalance")) {
                                application.setCreditBalance(jsonData.getDouble("creditBalance"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).setupLeftDrawer();
                            ((MainActivity) getActivity()).isProcessing = false;
                            ((MainActivity) getActivity()).dismissLoadingDialog();

                            if (downloadLink != null && !downloadLink.equals("")) {
                                final String downloadLinkCopy = downloadLink;

                                ((MainActivity) getActivity()).displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            Intent intentLink = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLinkCopy));
                                            startActivity(intentLink);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                ((MainActivity) getActivity()).displayCommonDialog(curlResponse.getMessage(), null);
                            }
                        }
                    }
                });
            }
        } else {
            // Games already loaded: the chain resumes at the first list that is still empty, and
            // only while no request is running.
            if (reportOptionArrayList.isEmpty()) {
                if (getActivity() != null && !((MainActivity) getActivity()).isProcessing) {
                    loadAppReportOptionsData();
                }
            } else if (directDownlineArrayList.isEmpty() || customerPhoneArrayList.isEmpty()) {
                if (getActivity() != null && !((MainActivity) getActivity()).isProcessing) {
                    loadDownlineAndCustomerData();
                }
            }
        }

        // Installs keyboard-hiding touch listeners across the whole form.
        setupUI(view);
    }

    /**
     * Adds no items; setHasOptionsMenu(true) only makes the framework call this.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the suggestion list again when, on resume, the focused view is one of the two
     * autocomplete fields, matched by view ID.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            if (getActivity().getCurrentFocus().getId() == R.id.customer_phone) {
                customerPhone.showDropDown();
            }
            if (getActivity().getCurrentFocus().getId() == R.id.downline) {
                downline.showDropDown();
            }
        }
    }

    /**
     * Second step of the load chain, also called directly from onViewCreated. It sets isProcessing
     * and the loading dialog itself because it can be the first request made. On success it
     * continues to loadDownlineAndCustomerData when either autocomplete list is empty and
     * otherwise ends the chain; with no host it does nothing.
     */
    public void loadAppReportOptionsData() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).isProcessing = true;
            ((MainActivity) getActivity()).displayLoadingDialog();

            Map<String, Object> appReportOptionsInputMap = new HashMap<>();
            appReportOptionsInputMap.put("gameID", 0);
            ((MainActivity) getActivity()).callWebservice(application.getWebserviceUrl(), "getAppReportOptions", appReportOptionsInputMap, new CurlWebService.CurlWebServiceListener() {
                @Override
                public void onTaskCompleted(CurlResponse curlResponse) {
                    Log.i(mClassName, "getAppReportOptions (Status) => " + curlResponse.getStatus());
                    Log.i(mClassName, "getAppReportOptions (Code) => " + curlResponse.getCode());
                    Log.i(mClassName, "getAppReportOptions (Message) => " + curlResponse.getMessage());
                    Log.i(mClassName, "getAppReportOptions (Data) => " + curlResponse.getData());

                    try {
                        JSONObject jsonData = new JSONObject(curlResponse.getData());

                        // Cleared first so the refill replaces the old options; reportTypeAdapter
                        // wraps this same list.
                        reportOptionArrayList.clear();

                        JSONArray reportOptionArray = jsonData.getJSONArray("reportOption");
                        for(int i=0; i<reportOptionArray.length(); i++) {
                            if (!reportOptionArray.get(i).equals(null)) {
                                JSONObject reportOptionObject = reportOptionArray.getJSONObject(i);

                                Option reportOption = new Option();
                                // command is required on each entry, since getString throws
                                // without it and ends the loop; a null display becomes an empty
                                // label.
                                reportOption.setCommand(reportOptionObject.getString("command"));
                                reportOption.setDisplay(reportOptionObject.get("display").equals(null) ? "" : reportOptionObject.getString("display"));
                                reportOptionArrayList.add(reportOption);
                            }
                        }

                        if (jsonData.has("creditLimit")) {
                            application.setCreditLimit(jsonData.getDouble("creditLimit"));
                        }
                        if (jsonData.has("creditBalance")) {
                            application.setCreditBalance(jsonData.getDouble("creditBalance"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Refreshes the report spinner even when parsing stopped part way, showing the
                    // entries added so far.
                    reportTypeAdapter.notifyDataSetChanged();

                    // The downline step runs when either list is still empty; otherwise the chain
                    // ends here.
                    if (directDownlineArrayList.isEmpty() || customerPhoneArrayList.isEmpty()) {
                        loadDownlineAndCustomerData();
                    } else {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).setupLeftDrawer();
                            ((MainActivity) getActivity()).isProcessing = false;
                            ((MainActivity) getActivity()).dismissLoadingDialog();
                        }
                    }
                }

                @Override
                public void onTaskError(CurlResponse curlResponse) {
                    Log.i(mClassName, "getAppReportOptions (Status) => " + curlResponse.getStatus());
                    Log.i(mClassName, "getAppReportOptions (Code) => " + curlResponse.getCode());
                    Log.i(mClassName, "getAppReportOptions (Message) => " + curlResponse.getMessage());

                    try {
                        JSONObject jsonData = new JSONObject(curlResponse.getData());
                        if (jsonData.has("creditLimit")) {
                            application.setCreditLimit(jsonData.getDouble("creditLimit"));
                        }
                        if (jsonData.has("creditBalance")) {
                            application.setCreditBalance(jsonData.getDouble("creditBalance"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).setupLeftDrawer();
                        ((MainActivity) getActivity()).isProcessing = false;
                        ((MainActivity) getActivity()).dismissLoadingDialog();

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
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).isProcessing = false;
                        ((MainActivity) getActivity()).dismissLoadingDialog();

                        ((MainActivity) getActivity()).connectErrorDialog();
                    }
                }

                @Override
                public void onLatestVersionAvailable(CurlResponse curlResponse) {
                    Log.i(mClassName, "getAppReportOptions (Status) => " + curlResponse.getStatus());
                    Log.i(mClassName, "getAppReportOptions (Code) => " + curlResponse.getCode());
                    Log.i(mClassName, "getAppReportOptions (Message) => " + curlResponse.getMessage());

                    String downloadLink = "";

                    try {
                        JSONObject jsonData = new JSONObject(curlResponse.getData());
                        downloadLink = jsonData.optString("link", "");
                        if (jsonData.has("creditLimit")) {
                            application.setCreditLimit(jsonData.getDouble("creditLimit"));
                        }
                        if (jsonData.has("creditBalance")) {
                            application.setCreditBalance(jsonData.getDouble("creditBalance"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).setupLeftDrawer();
                        ((MainActivity) getActivity()).isProcessing = false;
                        ((MainActivity) getActivity()).dismissLoadingDialog();

                        if (downloadLink != null && !downloadLink.equals("")) {
                            final String downloadLinkCopy = downloadLink;

                            ((MainActivity) getActivity()).displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        Intent intentLink = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLinkCopy));
                                        startActivity(intentLink);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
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

    /**
     * Last step of the chain: fetches direct downlines and customer phones in one call with an
     * empty input map, fills both lists and clears the busy state on success whatever the parse
     * outcome.
     */
    public void loadDownlineAndCustomerData() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).isProcessing = true;
            ((MainActivity) getActivity()).displayLoadingDialog();

            Map<String, Object> emptyInputMap = new HashMap<>();
            ((MainActivity) getActivity()).callWebservice(application.getWebserviceUrl(), "getDownlineAndCustomerData", emptyInputMap, new CurlWebService.CurlWebServiceListener() {
                @Override
                public void onTaskCompleted(CurlResponse curlResponse) {
                    Log.i(mClassName, "getDownlineAndCustomerData (Status) => " + curlResponse.getStatus());
                    Log.i(mClassName, "getDownlineAndCustomerData (Code) => " + curlResponse.getCode());
                    Log.i(mClassName, "getDownlineAndCustomerData (Message) => " + curlResponse.getMessage());
                    Log.i(mClassName, "getDownlineAndCustomerData (Data) => " + curlResponse.getData());

                    try {
                        JSONObject jsonData = new JSONObject(curlResponse.getData());

                        // Both lists are cleared before either array is read, so a reply missing
                        // directDownlineData leaves both empty.
                        directDownlineArrayList.clear();
                        customerPhoneArrayList.clear();

                        JSONArray directDownlineDataArray = jsonData.getJSONArray("directDownlineData");
                        for (int i = 0; i < directDownlineDataArray.length(); i++) {
                            if (!directDownlineDataArray.get(i).equals(null)) {
                                JSONObject directDownlineDataObject = directDownlineDataArray.getJSONObject(i);

                                Downline directDownline = new Downline();
                                // name and username are both required; username is the text that a
                                // picked suggestion puts in the field.
                                directDownline.setName(directDownlineDataObject.getString("name"));
                                directDownline.setUsername(directDownlineDataObject.getString("username"));
                                directDownlineArrayList.add(directDownline);
                            }
                        }

                        JSONArray customerPhoneDataArray = jsonData.getJSONArray("customerPhoneData");
                        for (int i = 0; i < customerPhoneDataArray.length(); i++) {
                            if (!customerPhoneDataArray.get(i).equals(null)) {
                                JSONObject customerPhoneDataObject = customerPhoneDataArray.getJSONObject(i);

                                CustomerPhone customerPhone = new CustomerPhone();
                                // The phone number is read from the customer_phone key.
                                customerPhone.setCustomerPhone(customerPhoneDataObject.getString("customer_phone"));
                                customerPhoneArrayList.add(customerPhone);
                            }
                        }

                        if (jsonData.has("creditLimit")) {
                            application.setCreditLimit(jsonData.getDouble("creditLimit"));
                        }
                        if (jsonData.has("creditBalance")) {
                            application.setCreditBalance(jsonData.getDouble("creditBalance"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The lists are handed to the adapters again through updateArrayList before
                    // the notify calls, so each adapter works on the refilled data.
                    directDownlineListAdapter.updateArrayList(directDownlineArrayList);
                    directDownlineListAdapter.notifyDataSetChanged();

                    customerPhoneListAdapter.updateArrayList(customerPhoneArrayList);
                    customerPhoneListAdapter.notifyDataSetChanged();

                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).setupLeftDrawer();
                        ((MainActivity) getActivity()).isProcessing = false;
                        ((MainActivity) getActivity()).dismissLoadingDialog();
                    }
                }

                @Override
                public void onTaskError(CurlResponse curlResponse) {
                    Log.i(mClassName, "getDownlineAndCustomerData (Status) => " + curlResponse.getStatus());
                    Log.i(mClassName, "getDownlineAndCustomerData (Code) => " + curlResponse.getCode());
                    Log.i(mClassName, "getDownlineAndCustomerData (Message) => " + curlResponse.getMessage());

                    try {
                        JSONObject jsonData = new JSONObject(curlResponse.getData());
                        if (jsonData.has("creditLimit")) {
                            application.setCreditLimit(jsonData.getDouble("creditLimit"));
                        }
                        if (jsonData.has("creditBalance")) {
                            application.setCreditBalance(jsonData.getDouble("creditBalance"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).setupLeftDrawer();
                        ((MainActivity) getActivity()).isProcessing = false;
                        ((MainActivity) getActivity()).dismissLoadingDialog();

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
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).isProcessing = false;
                        ((MainActivity) getActivity()).dismissLoadingDialog();

                        ((MainActivity) getActivity()).connectErrorDialog();
                    }
                }

                @Override
                public void onLatestVersionAvailable(CurlResponse curlResponse) {
                    Log.i(mClassName, "getDownlineAndCustomerData (Status) => " + curlResponse.getStatus());
                    Log.i(mClassName, "getDownlineAndCustomerData (Code) => " + curlResponse.getCode());
                    Log.i(mClassName, "getDownlineAndCustomerData (Message) => " + curlResponse.getMessage());

                    String downloadLink = "";

                    try {
                        JSONObject jsonData = new JSONObject(curlResponse.getData());
                        downloadLink = jsonData.optString("link", "");
                        if (jsonData.has("creditLimit")) {
                            application.setCreditLimit(jsonData.getDouble("creditLimit"));
                        }
                        if (jsonData.has("creditBalance")) {
                            application.setCreditBalance(jsonData.getDouble("creditBalance"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).setupLeftDrawer();
                        ((MainActivity) getActivity()).isProcessing = false;
                        ((MainActivity) getActivity()).dismissLoadingDialog();

                        if (downloadLink != null && !downloadLink.equals("")) {
                            final String downloadLinkCopy = downloadLink;

                            ((MainActivity) getActivity()).displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        Intent intentLink = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLinkCopy));
                                        startActivity(intentLink);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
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

    /**
     * Walks the view tree depth-first. Each view that is not a text field gets a touch listener
     * that hides the keyboard and clears focus; returning false lets the touch go on to the view's
     * own handling, so buttons and spinners still respond. A touch listener set here replaces any
     * earlier one on that view.
     */
    public void setupUI(View view) {
        if (!(view instanceof EditText) && !(view instanceof AutoCompleteTextView)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    v.clearFocus();
                    return false;
                }
            });
        }

        // ViewGroups also receive the listener above, then each child is visited in turn.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * Hides the soft keyboard from the focused view's window and clears that focus; with no
     * focused view, or no host, it does nothing. The search button and the touch listeners from
     * setupUI call it.
     */
    public void hideSoftKeyboard() {
        if (getActivity() != null) {
            View view = getActivity().getCurrentFocus();
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (view != null) {
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                view.clearFocus();
            }
        }
    }

    /**
     * Fixed list for the downlineType filter: index 0 sends "individual" and index 1 sends
     * "group", each with a translated label.
     */
    public ArrayList<IndividualGroup> getIndividualGroupList() {
        ArrayList<IndividualGroup> individualGroupArrayList = new ArrayList<>();

        IndividualGroup individual = new IndividualGroup();
        individual.setValue("individual");
        individual.setDisplay(application.getLanguageTranslation("M00649"));
        individualGroupArrayList.add(individual);

        IndividualGroup group = new IndividualGroup();
        group.setValue("group");
        group.setDisplay(application.getLanguageTranslation("M00650"));
        individualGroupArrayList.add(group);

        return individualGroupArrayList;
    }

    /**
     * Fixed company filter list: the first entry has a translated label, and the rest have
     * one-letter labels with codes "1" to "7" in order. The code of the selected entry is sent as
     * the company filter value and passed as the company extra.
     */
    public ArrayList<Company> getCompanyList() {
        ArrayList<Company> companyArrayList = new ArrayList<>();

        Company all = new Company();
        all.setCode("");
        all.setNameDisplay(application.getLanguageTranslation("M00768"));
        companyArrayList.add(all);

        Company m = new Company();
        m.setCode("1");
        m.setNameDisplay("M");
        companyArrayList.add(m);

        Company k = new Company();
        k.setCode("2");
        k.setNameDisplay("K");
        companyArrayList.add(k);

        Company t = new Company();
        t.setCode("3");
        t.setNameDisplay("T");
        companyArrayList.add(t);

        Company i = new Company();
        i.setCode("4");
        i.setNameDisplay("I");
        companyArrayList.add(i);

        Company h = new Company();
        h.setCode("5");
        h.setNameDisplay("H");
        companyArrayList.add(h);

        Company d = new Company();
        d.setCode("6");
        d.setNameDisplay("D");
        companyArrayList.add(d);

        Company w = new Company();
        w.setCode("7");
        w.setNameDisplay("W");
        companyArrayList.add(w);

        return companyArrayList;
    }

    /**
     * Two entries in fixed order, "yes" at index 0 and "no" at index 1; the form's default of
     * index 1 depends on this order.
     */
    public ArrayList<WinningOnly> getWinningOnlyList() {
        ArrayList<WinningOnly> winningOnlyArrayList = new ArrayList<>();

        WinningOnly yes = new WinningOnly();
        yes.setValue("yes");
        yes.setDisplay(application.getLanguageTranslation("M00056"));
        winningOnlyArrayList.add(yes);

        WinningOnly no = new WinningOnly();
        no.setValue("no");
        no.setDisplay(application.getLanguageTranslation("M00057"));
        winningOnlyArrayList.add(no);

        return winningOnlyArrayList;
    }
}
