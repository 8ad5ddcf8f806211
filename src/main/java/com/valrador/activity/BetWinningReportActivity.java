/*
 * Shows a bet and winning report as a paged RecyclerView list, built from a JSON response that
 * comes either from the launching Intent's "reportData" extra or from a "getBetsReport"
 * web-service request filtered by other Intent extras. loadBetWinningReportData builds and sends
 * the request, and each callback hands off to reportCallback or rolls back the pending page.
 * reportCallback groups the response's flat rows by name, then by confirmation number, into
 * reportArrayList. The activity and the adapter share the state of pageNumber, totalPage,
 * isLoadMore and reportArrayList. Each change to that list is followed by notifyDataSetChanged,
 * and isLoadMore must stay set until reportCallback or the failure callbacks have removed the
 * trailing null placeholder.
 */
package com.valrador.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valrador.R;
import com.valrador.adapter.BetWinningReportListAdapter;
import com.valrador.model.BetWinningReport;
import com.valrador.model.BetWinningReportConfirmationNumber;
import com.valrador.model.BetWinningReportConfirmationNumberDetail;
import com.valrador.model.CurlResponse;
import com.valrador.model.CustomerPhone;
import com.valrador.util.CurlWebService;
import com.valrador.util.General;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that owns the report list, its paging counters and the grand-total labels below the list.
 */
public class BetWinningReportActivity extends BaseActivity {
    // General
    private String mClassName = getClass().getSimpleName();

    /**
     * Message shown instead of the list whenever reportArrayList is empty after a load or a
     * failure.
     */
    private TextView noResults;
    private BetWinningReportListAdapter adapter;
    /**
     * Top-level report rows, one per name, each holding its confirmation-number groups and their
     * details. A trailing null entry marks a page load in progress.
     */
    public ArrayList<BetWinningReport> reportArrayList = new ArrayList<BetWinningReport>();

    /**
     * Page to request next. It is overwritten from each response's "pageNumber" and rolled back by
     * one when a load-more request fails.
     */
    private int pageNumber = 1;
    /**
     * Starts at 1 like pageNumber, so load-more does nothing until a response has set the real
     * page count.
     */
    private int totalPage = 1;
    private int totalRecord = 1;
    private int numRecord = 1;

    /**
     * True from the moment a load-more placeholder is appended until the request's callback
     * finishes. It blocks overlapping page loads and tells the callbacks to remove the
     * placeholder.
     */
    public boolean isLoadMore = false;

    private TextView reportGrandTotalBet;
    private TextView reportGrandTotalWin;
    /**
     * Totals parsed from each response. Only sumActualAmount and sumPayout are written into the
     * grand-total labels.
     */
    private double grandTotal = 0;
    private double payoutTotal = 0;
    private double sumPayout = 0;
    private double sumActualAmount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_standard);

        final AppBarLayout layout = (AppBarLayout) findViewById(R.id.toolbar_layout);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        setSupportActionBar(toolbar);

        // Tabs
        tabLayout.setVisibility(View.GONE);

        // Toolbar
        getSupportActionBar().setTitle(application.getLanguageTranslation("M00771"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        // On API 21 and above, the translucent status-bar flag is cleared so the status bar is not
        // drawn over the toolbar.
        if(Build.VERSION.SDK_INT >= 21) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        final FrameLayout container = (FrameLayout) findViewById(R.id.container);

        // The report layout is inflated without a parent and then placed into the shared standard
        // container below.
        final View reportView = LayoutInflater.from(this).inflate(R.layout.layout_bet_winning_report, null);

        final LinearLayout layout1 = (LinearLayout) reportView.findViewById(R.id.report_list_layout);
        noResults = (TextView) reportView.findViewById(R.id.no_results);
        noResults.setText(application.getLanguageTranslation("E00179"));
        noResults.setVisibility(View.GONE);

        final RecyclerView reportList = (RecyclerView) reportView.findViewById(R.id.report_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        reportList.setLayoutManager(linearLayoutManager);

        // The adapter receives reportArrayList and the RecyclerView it is attached to. The
        // load-more listener set next is how the adapter asks this activity for the following
        // page.
        adapter = new BetWinningReportListAdapter(
                this,
                reportList,
                reportArrayList
        );
        adapter.setOnLoadMoreListener(new BetWinningReportListAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A second trigger while a page is still loading is ignored, so only one
                // placeholder and one request exist at a time.
                if (isLoadMore) {
                    return;
                }

                // More pages remain while pageNumber differs from totalPage. For example, after
                // page 2 of 5 arrives, pageNumber becomes 3 and page 3 is requested.
                if (pageNumber != totalPage) {
                    isLoadMore = true;
                    // The null placeholder is the last element until reportCallback or a failure
                    // callback removes it with remove(size - 1).
                    reportArrayList.add(null);
                    // The refresh is posted to the RecyclerView rather than run inline, which
                    // keeps it out of any layout or scroll pass that invoked the listener.
                    reportList.post(
                            new Runnable() {
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                    );

                    // pageNumber is raised before the call because loadBetWinningReportData sends
                    // the current value as the requested page.
                    pageNumber++;
                    loadBetWinningReportData();
                }
            }
        });
        reportList.setAdapter(adapter);

        final LinearLayout layout2 = (LinearLayout) reportView.findViewById(R.id.report_grand_total_layout);
        reportGrandTotalBet = (TextView) reportView.findViewById(R.id.report_grand_total_bet);
        reportGrandTotalWin = (TextView) reportView.findViewById(R.id.report_grand_total_win);

        // Clearing the container first ensures the report view is its only child.
        container.removeAllViews();
        container.addView(reportView);

        // A report passed in by the caller is parsed directly with no network request. Otherwise
        // the first page is fetched using the Intent's filter extras.
        if(getIntent().getStringExtra("reportData") != null) {
            reportCallback(getIntent().getStringExtra("reportData"));

        } else {
            loadBetWinningReportData();
        }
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
     * The toolbar's up arrow behaves exactly like the back button.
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
     * Sends one "getBetsReport" request for pageNumber, using the filters carried by the launching
     * Intent, and routes the reply to reportCallback or to rollback and dialog handling.
     */
    public void loadBetWinningReportData() {
        isProcessing = true;

        // A load-more request shows only the list placeholder, not the blocking loading dialog.
        if(!isLoadMore) {
            displayLoadingDialog();
        }

        Map<String, Object> inputMap = new HashMap<String, Object>();
        inputMap.put("clientID", application.getUserID());
        inputMap.put("getDownlineData", "");

        // Each filter is a JSON object with "dataName" and "dataType", plus either "dataValue" or
        // a timestamp range. A filter is added only when its extra is present.
        JsonArray searchData = new JsonArray();

        // The date-range filter is sent when either bound is positive, and both bounds are always
        // included. For example, a from value of 0 and a to value above 0 sends tsFrom 0 with the
        // real tsTo.
        if (getIntent().getLongExtra("reportDateTsFrom", 0) > 0 || getIntent().getLongExtra("reportDateTsTo", 0) > 0) {
            JsonObject drawDateData = new JsonObject();
            drawDateData.addProperty("dataName", "drawDate");
            drawDateData.addProperty("dataType", "dateRange");
            drawDateData.addProperty("tsFrom", getIntent().getLongExtra("reportDateTsFrom", 0));
            drawDateData.addProperty("tsTo", getIntent().getLongExtra("reportDateTsTo", 0));
            searchData.add(drawDateData);
        }

        // String filters are skipped when their extra is missing or an empty string.
        if (getIntent().getStringExtra("downline") != null && !getIntent().getStringExtra("downline").equals("")) {
            JsonObject downlineData = new JsonObject();
            downlineData.addProperty("dataName", "downlineUsername");
            downlineData.addProperty("dataType", "select");
            downlineData.addProperty("dataValue", getIntent().getStringExtra("downline"));
            searchData.add(downlineData);
        }

        if (getIntent().getStringExtra("downlineType") != null && !getIntent().getStringExtra("downlineType").equals("")) {
            JsonObject downlineTypeData = new JsonObject();
            downlineTypeData.addProperty("dataName", "downlineType");
            downlineTypeData.addProperty("dataType", "select");
            downlineTypeData.addProperty("dataValue", getIntent().getStringExtra("downlineType"));
            searchData.add(downlineTypeData);
        }

        if (getIntent().getStringExtra("number") != null && !getIntent().getStringExtra("number").equals("")) {
            JsonObject numberData = new JsonObject();
            numberData.addProperty("dataName", "number");
            numberData.addProperty("dataType", "text");
            numberData.addProperty("dataValue", getIntent().getStringExtra("number"));
            searchData.add(numberData);
        }

        if (getIntent().getStringExtra("customerPhone") != null && !getIntent().getStringExtra("customerPhone").equals("")) {
            JsonObject customerPhoneData = new JsonObject();
            customerPhoneData.addProperty("dataName", "customerPhone");
            customerPhoneData.addProperty("dataType", "select");
            customerPhoneData.addProperty("dataValue", getIntent().getStringExtra("customerPhone"));
            searchData.add(customerPhoneData);
        }

        if (getIntent().getStringExtra("company") != null && !getIntent().getStringExtra("company").equals("")) {
            JsonObject companyData = new JsonObject();
            companyData.addProperty("dataName", "company");
            companyData.addProperty("dataType", "select");
            companyData.addProperty("dataValue", getIntent().getStringExtra("company"));
            searchData.add(companyData);
        }

        if (getIntent().getStringExtra("winningOnly") != null && !getIntent().getStringExtra("winningOnly").equals("")) {
            JsonObject winningOnlyData = new JsonObject();
            winningOnlyData.addProperty("dataName", "winningOnly");
            winningOnlyData.addProperty("dataType", "select");
            winningOnlyData.addProperty("dataValue", getIntent().getStringExtra("winningOnly"));
            searchData.add(winningOnlyData);
        }

        inputMap.put("searchData", searchData);

        inputMap.put("sortData", true);
        inputMap.put("pageNumber", pageNumber);

        // Exactly one of the four listener methods handles the reply, and each ends by clearing
        // isProcessing and isLoadMore and dismissing the dialog.
        callWebservice(application.getWebserviceUrl(), "getBetsReport", inputMap, new CurlWebService.CurlWebServiceListener() {

            @Override
            public void onTaskCompleted(CurlResponse curlResponse) {
                Log.i(mClassName, "getBetsReport (Status) => "+curlResponse.getStatus());
                Log.i(mClassName, "getBetsReport (Code) => "+curlResponse.getCode());
                Log.i(mClassName, "getBetsReport (Message) => "+curlResponse.getMessage());
                Log.i(mClassName, "getBetsReport (Data) => "+curlResponse.getData());

                // reportCallback runs while isLoadMore still holds its request-time value, because
                // it relies on that flag to remove the placeholder instead of clearing the list.
                reportCallback(curlResponse.getData());

                isProcessing = false;
                dismissLoadingDialog();

                isLoadMore = false;
            }

            @Override
            public void onTaskError(CurlResponse curlResponse) {
                Log.i(mClassName, "getBetsReport (Status) => "+curlResponse.getStatus());
                Log.i(mClassName, "getBetsReport (Code) => "+curlResponse.getCode());
                Log.i(mClassName, "getBetsReport (Message) => "+curlResponse.getMessage());

                // Error replies may still carry updated credit figures, which are stored in the
                // application before the error is shown. A malformed body is only printed.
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

                // A failed page load removes its placeholder and steps pageNumber back by one, so
                // the next scroll requests the same page again.
                if (isLoadMore) {
                    reportArrayList.remove(reportArrayList.size() - 1);
                    pageNumber--;
                }

                // The empty-state message follows the list size after the placeholder has been
                // removed.
                if (reportArrayList.size() > 0) {
                    noResults.setVisibility(View.GONE);

                } else {
                    noResults.setVisibility(View.VISIBLE);
                }

                adapter.notifyDataSetChanged();

                isProcessing = false;
                dismissLoadingDialog();

                isLoadMore = false;

                // Code "3" resets application data and goes to the login screen when the dialog is
                // dismissed. Any other code only shows the message.
                if(curlResponse.getCode().equals("3")) {
                    displayCommonDialog(
                        curlResponse.getMessage(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                application.resetData();
                                goToLogin();
                            }
                        }
                    );

                } else {
                    displayCommonDialog(
                        curlResponse.getMessage(),
                        null
                    );
                }
            }

            @Override
            public void onConnectionError(CurlResponse curlResponse) {
                // Same rollback as the error path, followed by the generic connection-error
                // dialog.
                if (isLoadMore) {
                    reportArrayList.remove(reportArrayList.size() - 1);
                    pageNumber--;
                }

                if (reportArrayList.size() > 0) {
                    noResults.setVisibility(View.GONE);

                } else {
                    noResults.setVisibility(View.VISIBLE);
                }

                adapter.notifyDataSetChanged();

                isProcessing = false;
                dismissLoadingDialog();

                isLoadMore = false;

                connectErrorDialog();
            }

            @Override
            public void onLatestVersionAvailable(final CurlResponse curlResponse) {
                Log.i(mClassName, "getBetsReport (Status) => "+curlResponse.getStatus());
                Log.i(mClassName, "getBetsReport (Code) => "+curlResponse.getCode());
                Log.i(mClassName, "getBetsReport (Message) => "+curlResponse.getMessage());

                // The reply may carry a "link". When the link is present and non-empty, the
                // dialog's button opens it. Otherwise the message is shown alone.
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

                // This path removes the load-more placeholder but leaves pageNumber as it is.
                if (isLoadMore) {
                    reportArrayList.remove(reportArrayList.size() - 1);
                }

                if (reportArrayList.size() > 0) {
                    noResults.setVisibility(View.GONE);

                } else {
                    noResults.setVisibility(View.VISIBLE);
                }

                adapter.notifyDataSetChanged();

                isProcessing = false;
                dismissLoadingDialog();

                isLoadMore = false;

                if(link != null && !link.equals("")) {
                    final String downloadLink = link;
                    displayCommonDialog(
                        curlResponse.getMessage(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Open
                                try {
                                    Intent newActivity;

                                    // The link is opened with an ACTION_VIEW Intent. Any
                                    // exception, such as no app being able to handle it, is only
                                    // printed.
                                    newActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLink));
                                    startActivity(newActivity);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    );

                } else {
                    displayCommonDialog(curlResponse.getMessage(), null);
                }
            }
        });
    }

    /**
     * Parses a report response into reportArrayList, updates paging and totals, and refreshes the
     * list and grand-total labels. It runs for the Intent-supplied report and for each successful
     * page.
     */
    public void reportCallback(String data) {
        try {
            JSONObject jsonResponse = new JSONObject(data);

            // Customer Phone List
            JSONArray customerPhoneData = jsonResponse.getJSONArray("customerPhoneData");
            for (int i=0; i<customerPhoneData.length(); i++) {
                if (!customerPhoneData.get(i).equals(null)) {
                    CustomerPhone customerPhone = new CustomerPhone();
                    customerPhone.setCustomerPhone(customerPhoneData.getString(i));
                }
            }

            // Total Page
            totalPage = jsonResponse.getInt("totalPage");

            // Page Number
            pageNumber = Integer.valueOf(jsonResponse.getString("pageNumber"));

            // Total Record
            totalRecord = jsonResponse.getInt("totalRecord");

            // Max Record Per Page
            numRecord = Integer.valueOf(jsonResponse.getString("numRecord"));

            // Sort By
            if (jsonResponse.has("sortBy")) {
                JSONObject sortBy = jsonResponse.getJSONObject("sortBy");
                String sortByField = sortBy.getString("field");
                String sortByOrder = sortBy.getString("order");
            }

            // The placeholder is removed before any merging, because the merge loops call getName
            // on every list element and would fail on the null entry. A non-load-more response for
            // page 1 replaces the whole list.
            if (isLoadMore) {
                reportArrayList.remove(reportArrayList.size() - 1);

            } else {
                if (pageNumber == 1) {
                    reportArrayList.clear();
                }
            }

            // Report
            JSONArray reportArray = jsonResponse.getJSONArray("betReport");

            // The rows arrive flat and are grouped in one pass. report collects the current name's
            // groups, and reportConfirmationNumber collects the current confirmation number's
            // details.
            BetWinningReport report = new BetWinningReport();
            ArrayList<BetWinningReportConfirmationNumber> reportConfirmationNumbers;
            ArrayList<BetWinningReportConfirmationNumberDetail> reportConfirmationNumberDetails;
            BetWinningReportConfirmationNumber reportConfirmationNumber = new BetWinningReportConfirmationNumber();
            BetWinningReportConfirmationNumberDetail reportConfirmationNumberDetail;
            // For Checking Purposes
            String tempName = "";
            // The value 0 means no group is open yet, so the first row never flushes an empty
            // group.
            long tempConfirmationNumber = 0;

            for (int i=0; i<reportArray.length(); i++) {
                if (!reportArray.get(i).equals(null)) {
                    JSONObject reportData = reportArray.getJSONObject(i);
                    String name = reportData.getString("name");
                    long confirmationNumber = reportData.getLong("confNumber");

                    // A new confirmation number closes the previous group. It is added to report
                    // before the name check below, so a finished group lands under the name it was
                    // read with.
                    if (tempConfirmationNumber != confirmationNumber) {
                        if (tempConfirmationNumber > 0) {
                            reportConfirmationNumbers = report.getBetWinningReportConfirmationNumbers();
                            reportConfirmationNumbers.add(reportConfirmationNumber);
                            report.setBetWinningReportConfirmationNumbers(reportConfirmationNumbers);
                        }

                        // Date, confirmation number and package are taken from the first row of
                        // each group. Later rows in the group add only details.
                        reportConfirmationNumber = new BetWinningReportConfirmationNumber();
                        reportConfirmationNumber.setDate(reportData.getString("date"));
                        reportConfirmationNumber.setConfirmationNumber(confirmationNumber);
                        reportConfirmationNumber.setBetPackage(reportData.getString("package"));

                        tempConfirmationNumber = confirmationNumber;
                    }

                    // A change of name finishes the previous report and merges it into
                    // reportArrayList. This happens only when both the old and new names are
                    // non-empty, so the empty starter report from the first row is dropped.
                    if (!tempName.equals(name)) {
                        if (!tempName.equals("") && !name.equals("")) {
                            boolean isNameExist = false;

                            // A name can already be in the list from an earlier page. Its groups
                            // are then merged into the existing entry instead of adding a
                            // duplicate row.
                            for (int j=0; j<reportArrayList.size(); j++) {
                                if (reportArrayList.get(j).getName().equals(report.getName())) {
                                    ArrayList<BetWinningReportConfirmationNumber> reportConfirmationNumbersOld = reportArrayList.get(j).getBetWinningReportConfirmationNumbers();
                                    ArrayList<BetWinningReportConfirmationNumber> reportConfirmationNumbersNew = report.getBetWinningReportConfirmationNumbers();

                                    for (int k = 0; k < reportConfirmationNumbersNew.size(); k++) {
                                        boolean isConfirmationNumberExist = false;

                                        for (int l=0; l<reportConfirmationNumbersOld.size(); l++) {
                                            // Matching confirmation numbers have their details
                                            // appended. For example, if page 1 ended with name A,
                                            // group 101 and two details, and page 2 begins with A,
                                            // 101 and one detail, the existing group ends with
                                            // three details.
                                            if (reportConfirmationNumbersOld.get(l).getConfirmationNumber() == reportConfirmationNumbersNew.get(k).getConfirmationNumber()) {
                                                reportConfirmationNumberDetails = reportConfirmationNumbersOld.get(l).getBetWinningReportConfirmationNumberDetails();
                                                reportConfirmationNumberDetails.addAll(reportConfirmationNumbersNew.get(k).getBetWinningReportConfirmationNumberDetails());

                                                reportConfirmationNumbersOld.get(l).setBetWinningReportConfirmationNumberDetails(reportConfirmationNumberDetails);

                                                isConfirmationNumberExist = true;
                                            }
                                        }

                                        // A confirmation number not yet seen under this name is
                                        // added as a new group.
                                        if (!isConfirmationNumberExist) {
                                            reportConfirmationNumbersOld.add(reportConfirmationNumbersNew.get(k));

                                        }
                                    }

                                    reportArrayList.get(j).setBetWinningReportConfirmationNumbers(reportConfirmationNumbersOld);

                                    isNameExist = true;
                                }
                            }

                            // With no existing entry for the name, the finished report is appended
                            // as a new row.
                            if (!isNameExist) {
                                reportArrayList.add(report);
                            }
                        }

                        // Initialize New Object
                        report = new BetWinningReport();

                        // The new report starts with only its name. Its groups are filled as later
                        // rows close them.
                        report.setName(name);

                        tempName = name;
                    }

                    // Each non-null row adds one detail to the group that is currently open.
                    reportConfirmationNumberDetails = reportConfirmationNumber.getBetWinningReportConfirmationNumberDetails();

                    reportConfirmationNumberDetail = new BetWinningReportConfirmationNumberDetail();
                    reportConfirmationNumberDetail.setNumber(reportData.getString("number"));
                    reportConfirmationNumberDetail.setCustomerPhone(reportData.getString("customerPhone"));
                    reportConfirmationNumberDetail.setCompany(reportData.getString("company"));
                    reportConfirmationNumberDetail.setDrawDate(reportData.getString("drawDate"));
                    reportConfirmationNumberDetail.setWinnerType(reportData.getString("winnerType"));

                    // Amount
                    reportConfirmationNumberDetail.setAmount(General.parseDouble(reportData.getString("amount")));
                    // Amount and payout are kept both as parsed doubles and as the raw strings
                    // from the response.
                    reportConfirmationNumberDetail.setAmountStr(reportData.getString("amount"));

                    // Payout
                    reportConfirmationNumberDetail.setPayout(General.parseDouble(reportData.getString("payout")));
                    reportConfirmationNumberDetail.setPayoutStr(reportData.getString("payout"));

                    // The detail list is set back onto the group after the add, so the group holds
                    // the list that was changed.
                    reportConfirmationNumberDetails.add(reportConfirmationNumberDetail);
                    reportConfirmationNumber.setBetWinningReportConfirmationNumberDetails(reportConfirmationNumberDetails);

                    // The last row triggers the final flush, because no later row will change the
                    // confirmation number or name: the open group is added to report and report is
                    // merged exactly as above.
                    if (i >= reportArray.length() - 1) {
                        reportConfirmationNumbers = report.getBetWinningReportConfirmationNumbers();
                        reportConfirmationNumbers.add(reportConfirmationNumber);
                        report.setBetWinningReportConfirmationNumbers(reportConfirmationNumbers);

                        boolean isNameExist = false;

                        // Same name and confirmation-number merge as the name-change path, applied
                        // to the last report of this response.
                        for (int j=0; j<reportArrayList.size(); j++) {
                            if (reportArrayList.get(j).getName().equals(report.getName())) {
                                ArrayList<BetWinningReportConfirmationNumber> reportConfirmationNumbersOld = reportArrayList.get(j).getBetWinningReportConfirmationNumbers();
                                ArrayList<BetWinningReportConfirmationNumber> reportConfirmationNumbersNew = report.getBetWinningReportConfirmationNumbers();

                                for (int k = 0; k < reportConfirmationNumbersNew.size(); k++) {
                                    boolean isConfirmationNumberExist = false;

                                    for (int l=0; l<reportConfirmationNumbersOld.size(); l++) {
                                        if (reportConfirmationNumbersOld.get(l).getConfirmationNumber() == reportConfirmationNumbersNew.get(k).getConfirmationNumber()) {
                                            reportConfirmationNumberDetails = reportConfirmationNumbersOld.get(l).getBetWinningReportConfirmationNumberDetails();
                                            reportConfirmationNumberDetails.addAll(reportConfirmationNumbersNew.get(k).getBetWinningReportConfirmationNumberDetails());

                                            reportConfirmationNumbersOld.get(l).setBetWinningReportConfirmationNumberDetails(reportConfirmationNumberDetails);

                                            isConfirmationNumberExist = true;
                                        }
                                    }

                                    if (!isConfirmationNumberExist) {
                                        reportConfirmationNumbersOld.add(reportConfirmationNumbersNew.get(k));

                                    }
                                }

                                reportArrayList.get(j).setBetWinningReportConfirmationNumbers(reportConfirmationNumbersOld);

                                isNameExist = true;
                            }
                        }

                        if (!isNameExist) {
                            reportArrayList.add(report);
                        }
                    }
                }
            }

            // Grand Total
            grandTotal = General.parseDouble(jsonResponse.getString("grandTotal"));

            // Payout Total
            payoutTotal = General.parseDouble(jsonResponse.getString("payoutTotal"));

            // Sum Payout
            sumPayout = General.parseDouble(jsonResponse.getString("sumPayout"));

            // Sum Actual Amount
            sumActualAmount = General.parseDouble(jsonResponse.getString("sumActualAmount"));

            // Hidden Data
            if (!jsonResponse.get("hiddenData").equals(null)) {
                final JSONArray hiddenData = jsonResponse.getJSONArray("hiddenData");

                for (int i = 0; i < hiddenData.length(); i++) {
                    if (!hiddenData.get(i).equals(null)) {
                    }
                }
            }

            // Credit figures are updated only when the response includes them.
            if (jsonResponse.has("creditLimit")) {
                application.setCreditLimit(jsonResponse.getDouble("creditLimit"));
            }

            if (jsonResponse.has("creditBalance")) {
                application.setCreditBalance(jsonResponse.getDouble("creditBalance"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure can happen before the placeholder was removed, so it is removed here
            // if it is still the last element. Values already parsed, such as totalPage, keep
            // their new values.
            if (isLoadMore && !reportArrayList.isEmpty() && reportArrayList.get(reportArrayList.size() - 1) == null) {
                reportArrayList.remove(reportArrayList.size() - 1);
            }
        }

        // Runs whether or not parsing succeeded, so the list, the empty-state message and the
        // totals always reflect what reportArrayList and the sums hold now.
        if (reportArrayList.size() > 0) {
            noResults.setVisibility(View.GONE);

        } else {
            noResults.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();

        // Grand Total
        reportGrandTotalBet.setText(application.getLanguageTranslation("M00786")+": $" + General.numberFormat(sumActualAmount, application.getCreditDecimalPlaces(), true));
        // Both labels show translated captions with "$" and the application's credit decimal
        // places. They use sumActualAmount for bets and sumPayout for wins, not grandTotal or
        // payoutTotal.
        reportGrandTotalWin.setText(application.getLanguageTranslation("M00787")+": $" + General.numberFormat(sumPayout, application.getCreditDecimalPlaces(), true));
    }
}
