/*
 * Shows a win/loss report one member level at a time, and lets the user move down into downline
 * members and back up again. A level's data comes either ready-made in the launching intent or
 * from the getMemberWinLossReport web call. reportCallback parses it into member rows plus a grand
 * total, and reportSetupView draws it as a breadcrumb row followed by expandable cards.
 * reportUplineArrayList is the breadcrumb trail and also caches each visited level's rows and
 * grand total, so back presses and breadcrumb taps redraw without a new request. The inherited
 * isProcessing flag makes every link ignore taps while a request is running.
 */
package com.valrador.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valrador.R;
import com.valrador.model.CurlResponse;
import com.valrador.model.MemberWinLossReport;
import com.valrador.util.CurlWebService;
import com.valrador.util.DateTimeFormatting;
import com.valrador.util.General;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberWinLossReportActivity extends BaseActivity {
    /**
     * Log tag for every web call trace on this screen. It is taken from the runtime class, so a
     * subclass would log under its own simple name.
     */
    private String mClassName = getClass().getSimpleName();

    /**
     * Views of the inflated report layout. They are looked up once in onCreate and reused by every
     * redraw: reportUplineLayout holds the breadcrumb entries, and reportCardDetail holds the
     * member cards followed by the grand total card.
     */
    private ScrollView reportScrollView;
    private TextView reportTitle;
    private TextView reportDate;
    private FlexboxLayout reportUplineLayout;
    private LinearLayout reportCardDetail;

    /**
     * Breadcrumb trail, in visit order, from the first loaded level to the one on screen. Each
     * entry is the member's own row taken from its level's reply, and reportCallback stores that
     * level's rows and grand total on it. onBackPressed and the breadcrumb taps redraw from this
     * cache, and the last entry's username fills the %%name%% labels. Example: open A, tap B, tap
     * C, and the trail is [A, B, C]; tapping A in the breadcrumb trims it to [A].
     */
    public ArrayList<MemberWinLossReport> reportUplineArrayList = new ArrayList<>();

    /**
     * Set by a back press that pops a level and cleared 3000 ms later. While it is set, the next
     * back press skips the pop and leaves the screen through the default handler.
     */
    private boolean pressTwiceToBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared standard layout supplies the toolbar, tabs and a container. The report view
        // is inflated separately below and placed into that container.
        setContentView(R.layout.activity_standard);

        Toolbar toolbar = findViewById(R.id.toolbar);
        TabLayout tabLayout = findViewById(R.id.tab_layout);

        setSupportActionBar(toolbar);

        // This screen shows no tabs, so the shared tab strip is set to GONE and takes no space in
        // the layout.
        tabLayout.setVisibility(View.GONE);

        // Enable the Up button
        getSupportActionBar().setTitle(application.getLanguageTranslation("M00520"));

        // The Up arrow is enabled here, and onSupportNavigateUp routes it into onBackPressed, so
        // the arrow pops trail levels exactly like the hardware back key.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Set custom Up Indicator
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

        // Allow colors
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        FrameLayout container = (FrameLayout) findViewById(R.id.container);
        // Inflated with no parent and then added as the container's only child. removeAllViews
        // first clears whatever the container held before.
        View reportView = LayoutInflater.from(this).inflate(R.layout.layout_member_win_loss_report, null);

        reportScrollView = reportView.findViewById(R.id.report_scroll_view);
        reportTitle = reportView.findViewById(R.id.report_title);
        reportDate = reportView.findViewById(R.id.report_date);
        reportUplineLayout = reportView.findViewById(R.id.report_upline_layout);
        reportCardDetail = reportView.findViewById(R.id.report_card_detail);

        container.removeAllViews();
        container.addView(reportView);

        // The title is the betType and reportType extras joined by a hyphen. A missing extra
        // appears as the text null, because string concatenation renders a null reference that
        // way.
        reportTitle.setText(getIntent().getStringExtra("betType") + "-" + getIntent().getStringExtra("reportType"));
        // Both intent timestamps are formatted with the pattern dd/MM/yyyy and joined by the
        // lowercased M00504 translation. A missing extra defaults to 0 and is formatted like any
        // other value.
        reportDate.setText(DateTimeFormatting.getDateTime("dd/MM/yyyy",getIntent().getLongExtra("reportDateTsFrom",0)) + " " + application.getLanguageTranslation("M00504").toLowerCase() + " " + DateTimeFormatting.getDateTime("dd/MM/yyyy",getIntent().getLongExtra("reportDateTsTo",0)));

        // A caller that has already fetched the first level passes both clientId and reportData,
        // and the report is then drawn without a request. If either extra is missing, the level
        // for the logged-in user's ID is requested from the server instead.
        if (getIntent().getStringExtra("clientId") != null && getIntent().getStringExtra("reportData") != null) {
            reportCallback(getIntent().getStringExtra("clientId"), getIntent().getStringExtra("reportData"));

        } else {
            loadMemberWinLossReportData(String.valueOf(application.getUserID()));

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

    @Override
    public boolean onSupportNavigateUp() {
        // Sending Up through onBackPressed applies the same pop-or-leave rules to the toolbar
        // arrow. Returning true tells the framework the navigation was handled, so the activity is
        // not finished by the support library on top of that.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // A level is popped only when the trail has at least two entries and no pop happened in
        // the last 3000 ms. Example with trail [A, B, C]: the first press shows B and sets the
        // flag. A second press within 3000 ms falls through to super.onBackPressed and leaves the
        // screen. A press after the flag clears shows A. With only [A] left, any press leaves.
        if (!pressTwiceToBack && reportUplineArrayList.size() > 1) {
            // Press twice to back
            pressTwiceToBack = true;
            Toast.makeText(MemberWinLossReportActivity.this, application.getLanguageTranslation("M00737"), Toast.LENGTH_SHORT).show();
            // The Handler is created on the UI thread, so the reset runs on the same thread that
            // reads the flag. The 3000 ms window starts at the press, not when the redraw
            // finishes.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pressTwiceToBack = false;
                }
            }, 3000);
            // Drop the last upline and show the previous level
            ArrayList<MemberWinLossReport> tempReportUplineArrayList = new ArrayList<>();
            // Copies every entry except the last into a new list, then refills the trail from that
            // list. The trail had at least two entries, so at least one remains.
            for (int i = 0; i < reportUplineArrayList.size() - 1; i++) {
                tempReportUplineArrayList.add(reportUplineArrayList.get(i));
            }
            reportUplineArrayList.clear();
            reportUplineArrayList.addAll(tempReportUplineArrayList);
            // The size guard always holds after the pop. The new last entry is redrawn from its
            // cached rows and stored grand total, or with a blank MemberWinLossReport when no
            // grand total was stored. Its id is passed as the current level, so its breadcrumb
            // entry and matching row become non-links and set the toolbar title.
            if (reportUplineArrayList.size() - 1 >= 0) {
                if (reportUplineArrayList.get(reportUplineArrayList.size() - 1).getGrandTotalMemberWinLossReport().size() > 0) {
                    reportSetupView(String.valueOf(reportUplineArrayList.get(reportUplineArrayList.size() - 1).getClientId()), reportUplineArrayList.get(reportUplineArrayList.size() - 1).getMemberWinLossReportArrayList(), reportUplineArrayList.get(reportUplineArrayList.size() - 1).getGrandTotalMemberWinLossReport().get(0));
                } else {
                    reportSetupView(String.valueOf(reportUplineArrayList.get(reportUplineArrayList.size() - 1).getClientId()), reportUplineArrayList.get(reportUplineArrayList.size() - 1).getMemberWinLossReportArrayList(), new MemberWinLossReport());
                }
            }
        } else {
            // Default OnBackPressed
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Requests one level of the report for clientId and hands the reply to reportCallback, which
     * draws it. The request body has clientID plus searchData, a JSON array of two filters built
     * from the launching intent: the reportDate range (tsFrom, tsTo) and gameID. Unlike the two
     * payout requests below, these filters carry no dataType. Drill-down taps call this with a
     * row's id as a string.
     */
    public void loadMemberWinLossReportData(final String clientId) {
        // Raised before the loading dialog and cleared in each of the four listener methods, so
        // every link checks it and ignores taps until the reply arrives.
        isProcessing = true;
        displayLoadingDialog();
        Map<String,Object> inputMap = new HashMap<>();
        inputMap.put("clientID",clientId);
        JsonArray searchData = new JsonArray();
        JsonObject reportDateData = new JsonObject();
        reportDateData.addProperty("dataName","reportDate");
        // Timestamps and gameID are read from the launching intent on each call, so every level of
        // the drill-down uses the same date range and game. A missing extra is sent as 0.
        reportDateData.addProperty("tsFrom",getIntent().getLongExtra("reportDateTsFrom",0));
        reportDateData.addProperty("tsTo",getIntent().getLongExtra("reportDateTsTo",0));
        searchData.add(reportDateData);
        JsonObject gameIDData = new JsonObject();
        gameIDData.addProperty("dataName","gameID");
        gameIDData.addProperty("dataValue",getIntent().getLongExtra("gameID",0));
        searchData.add(gameIDData);
        inputMap.put("searchData",searchData);

        // The listener has four outcomes: success, server error, connection error and a newer app
        // version. Each clears isProcessing and closes the loading dialog. The error and version
        // cases read creditLimit and creditBalance from the reply themselves; on success
        // reportCallback does it.
        callWebservice(application.getWebserviceUrl(), "getMemberWinLossReport", inputMap, new CurlWebService.CurlWebServiceListener() {
            @Override
            public void onTaskCompleted(CurlResponse curlResponse) {
                Log.i(mClassName, "getMemberWinLossReport (Status) => " + curlResponse.getStatus());
                Log.i(mClassName, "getMemberWinLossReport (Code) => " + curlResponse.getCode());
                Log.i(mClassName, "getMemberWinLossReport (Message) => " + curlResponse.getMessage());
                Log.i(mClassName, "getMemberWinLossReport (Data) => " + curlResponse.getData());

                // reportCallback parses the reply and redraws the screen before isProcessing is
                // cleared, so taps stay blocked while the cards are rebuilt.
                reportCallback(clientId, curlResponse.getData());

                isProcessing = false;
                dismissLoadingDialog();
            }

            @Override
            public void onTaskError(CurlResponse curlResponse) {
                Log.i(mClassName, "getMemberWinLossReport (Status) => " + curlResponse.getStatus());
                Log.i(mClassName, "getMemberWinLossReport (Code) => " + curlResponse.getCode());
                Log.i(mClassName, "getMemberWinLossReport (Message) => " + curlResponse.getMessage());
                try {
                    // An error reply may still carry the latest credit figures, and each one is
                    // applied only when its key is present. If the data is not JSON, the exception
                    // is printed and the error dialog below still shows.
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

                // For code "3", the dialog's button also clears the application data through
                // resetData and opens the login screen. Any other code only shows the server
                // message with no action on close.
                if (curlResponse.getCode().equals("3")) {
                    displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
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
                // A connection error has no reply data to read, so no credit update happens. Only
                // the generic connection dialog from the base class is shown.
                isProcessing = false;
                dismissLoadingDialog();

                connectErrorDialog();
            }

            @Override
            public void onLatestVersionAvailable(CurlResponse curlResponse) {
                Log.i(mClassName, "getMemberWinLossReport (Status) => " + curlResponse.getStatus());
                Log.i(mClassName, "getMemberWinLossReport (Code) => " + curlResponse.getCode());
                Log.i(mClassName, "getMemberWinLossReport (Message) => " + curlResponse.getMessage());
                // link starts empty and stays empty when the data is not JSON. optString also
                // gives the empty string when the key is absent, and either way the plain message
                // dialog is chosen below.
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

                // With a link, the dialog button starts an ACTION_VIEW intent for that URI, so
                // whichever installed app handles it opens the link. If no app can start it, the
                // exception is caught and printed, and nothing else happens.
                if (link != null && !link.equals("")) {
                    final String downloadLink = link;
                    displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Open the download link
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

    /**
     * Parses one level's reply, updates the trail and draws the result. The reply's reportData is
     * either a message string equal to the M00580 translation, shown in a dialog, or an array of
     * member rows; grandTotal holds the totals row. A JSONException stops parsing where it
     * occurred, but the view is still drawn with the rows parsed so far and, if the grand total
     * was not reached, a blank one.
     */
    public void reportCallback(String clientId, String jsonData) {
        final String selectedClientId = clientId;

        ArrayList<MemberWinLossReport> memberWinLossReportArrayList = new ArrayList<>();
        MemberWinLossReport grandTotalMemberWinLossReport = new MemberWinLossReport();

        try {
            JSONObject data = new JSONObject(jsonData);
            // org.json's getString also returns the JSON text of an array, so this check works for
            // both shapes of reportData. Only an exact match with the M00580 translation is
            // treated as the message case. In that case nothing is parsed, the trail and credit
            // figures stay as they were, and the view is drawn with no rows and a blank grand
            // total.
            if (data.getString("reportData").equals(application.getLanguageTranslation("M00580"))) {
                displayCommonDialog(application.getLanguageTranslation("M00580"), null);

            } else {
                JSONArray reportData = data.getJSONArray("reportData");
                // This is the same list object as the field, not a copy. The loop below reads all
                // of it before clear and addAll rebuild the trail from the temporary copy.
                final ArrayList<MemberWinLossReport> finalReportUplineArrayList = reportUplineArrayList;

                memberWinLossReportArrayList.clear();
                for (int i = 0, size = reportData.length(); i < size; i++) {
                    // Entries that are JSON null are skipped, because JSONObject.NULL reports
                    // itself equal to null while a parsed object does not.
                    if (!reportData.get(i).equals(null)) {
                        JSONObject reportDataItem = reportData.getJSONObject(i);
                        MemberWinLossReport memberWinLossReport = new MemberWinLossReport();
                        // Each money field is read as a string and stored twice. The parsed number
                        // drives the sign colors and the payout links, while the raw string is
                        // what the cards display and is compared with "-" to mark a missing value.
                        // A missing key throws and ends parsing for the rest of the reply.
                        memberWinLossReport.setClientId(reportDataItem.getLong("clientID"));
                        memberWinLossReport.setUsername(reportDataItem.getString("username"));
                        memberWinLossReport.setTotalSpend(General.parseDouble(reportDataItem.getString("totalSpend")));
                        memberWinLossReport.setTotalSpendStr(reportDataItem.getString("totalSpend"));
                        memberWinLossReport.setTotalDiff(General.parseDouble(reportDataItem.getString("totalDiff")));
                        memberWinLossReport.setTotalDiffStr(reportDataItem.getString("totalDiff"));
                        memberWinLossReport.setTotalBuy(General.parseDouble(reportDataItem.getString("totalBuy")));
                        memberWinLossReport.setTotalBuyStr(reportDataItem.getString("totalBuy"));
                        memberWinLossReport.setDownlinePayout(General.parseDouble(reportDataItem.getString("downlinePayout")));
                        memberWinLossReport.setDownlinePayoutStr(reportDataItem.getString("downlinePayout"));
                        memberWinLossReport.setDownlineRebate(General.parseDouble(reportDataItem.getString("downlineRebate")));
                        memberWinLossReport.setDownlineRebateStr(reportDataItem.getString("downlineRebate"));
                        memberWinLossReport.setCurrentRebate(General.parseDouble(reportDataItem.getString("currentRebate")));
                        memberWinLossReport.setCurrentRebateStr(reportDataItem.getString("currentRebate"));
                        memberWinLossReport.setDownlineTotal(General.parseDouble(reportDataItem.getString("downlineTotal")));
                        memberWinLossReport.setDownlineTotalStr(reportDataItem.getString("downlineTotal"));
                        memberWinLossReport.setCurrentBuy(General.parseDouble(reportDataItem.getString("currentBuy")));
                        memberWinLossReport.setCurrentBuyStr(reportDataItem.getString("currentBuy"));
                        memberWinLossReport.setUplineBuy(General.parseDouble(reportDataItem.getString("uplineBuy")));
                        memberWinLossReport.setUplineBuyStr(reportDataItem.getString("uplineBuy"));
                        memberWinLossReport.setCurrentCommission(General.parseDouble(reportDataItem.getString("currentCommission")));
                        memberWinLossReport.setCurrentCommissionStr(reportDataItem.getString("currentCommission"));
                        memberWinLossReport.setCurrentPayout(General.parseDouble(reportDataItem.getString("currentPayout")));
                        memberWinLossReport.setCurrentPayoutStr(reportDataItem.getString("currentPayout"));
                        memberWinLossReport.setUplinePayout(General.parseDouble(reportDataItem.getString("uplinePayout")));
                        memberWinLossReport.setUplinePayoutStr(reportDataItem.getString("uplinePayout"));
                        memberWinLossReport.setUplineTotal(General.parseDouble(reportDataItem.getString("uplineTotal")));
                        memberWinLossReport.setUplineTotalStr(reportDataItem.getString("uplineTotal"));
                        memberWinLossReport.setNetProfit(General.parseDouble(reportDataItem.getString("netProfit")));
                        memberWinLossReport.setNetProfitStr(reportDataItem.getString("netProfit"));
                        /******************* Members Only *******************/
                        memberWinLossReport.setDownlinePercentage(General.parseDouble(reportDataItem.getString("downlinePercentage")));
                        memberWinLossReport.setDownlinePercentageStr(reportDataItem.getString("downlinePercentage"));
                        /****************************************************/

                        if (clientId.equals(reportDataItem.getString("clientID"))) {
                            // Only the row of the member being opened changes the trail. The trail
                            // is copied up to and including the first entry with the same id. If
                            // such an entry exists, the levels after it are dropped; otherwise the
                            // whole trail is kept and this row is appended. Example: trail [A, B,
                            // C] and opening B gives [A, B]; opening D gives [A, B, C, D].
                            boolean isMemberExist = false;
                            ArrayList<MemberWinLossReport> tempReportUplineArrayList = new ArrayList<>();
                            for (int j = 0; j < finalReportUplineArrayList.size(); j++) {
                                tempReportUplineArrayList.add(finalReportUplineArrayList.get(j));
                                if (clientId.equals(String.valueOf(finalReportUplineArrayList.get(j).getClientId()))) {
                                    isMemberExist = true;
                                    break;
                                }
                            }
                            reportUplineArrayList.clear();
                            reportUplineArrayList.addAll(tempReportUplineArrayList);
                            if (!isMemberExist) {
                                reportUplineArrayList.add(memberWinLossReport);
                            }
                        }

                        // Every non-null row is listed, including the opened member's own row. The
                        // card loop shows that row with its name in black and without a link.
                        memberWinLossReportArrayList.add(memberWinLossReport);
                    }
                }

                // A missing grandTotal throws here, after the rows were parsed and the trail
                // updated. The view then draws those rows with a blank grand total, and the trail
                // entry is not updated, so it keeps whatever rows and grand total it held before.
                JSONObject grandTotalReportData = data.getJSONObject("grandTotal");
                grandTotalMemberWinLossReport = new MemberWinLossReport();
                grandTotalMemberWinLossReport.setTotalSpend(General.parseDouble(grandTotalReportData.getString("totalSpend")));
                grandTotalMemberWinLossReport.setTotalSpendStr(grandTotalReportData.getString("totalSpend"));
                grandTotalMemberWinLossReport.setTotalDiff(General.parseDouble(grandTotalReportData.getString("totalDiff")));
                grandTotalMemberWinLossReport.setTotalDiffStr(grandTotalReportData.getString("totalDiff"));
                grandTotalMemberWinLossReport.setTotalBuy(General.parseDouble(grandTotalReportData.getString("totalBuy")));
                grandTotalMemberWinLossReport.setTotalBuyStr(grandTotalReportData.getString("totalBuy"));
                grandTotalMemberWinLossReport.setDownlinePayout(General.parseDouble(grandTotalReportData.getString("downlinePayout")));
                grandTotalMemberWinLossReport.setDownlinePayoutStr(grandTotalReportData.getString("downlinePayout"));
                grandTotalMemberWinLossReport.setDownlineRebate(General.parseDouble(grandTotalReportData.getString("downlineRebate")));
                grandTotalMemberWinLossReport.setDownlineRebateStr(grandTotalReportData.getString("downlineRebate"));
                grandTotalMemberWinLossReport.setCurrentRebate(General.parseDouble(grandTotalReportData.getString("currentRebate")));
                grandTotalMemberWinLossReport.setCurrentRebateStr(grandTotalReportData.getString("currentRebate"));
                grandTotalMemberWinLossReport.setDownlineTotal(General.parseDouble(grandTotalReportData.getString("downlineTotal")));
                grandTotalMemberWinLossReport.setDownlineTotalStr(grandTotalReportData.getString("downlineTotal"));
                grandTotalMemberWinLossReport.setCurrentBuy(General.parseDouble(grandTotalReportData.getString("currentBuy")));
                grandTotalMemberWinLossReport.setCurrentBuyStr(grandTotalReportData.getString("currentBuy"));
                grandTotalMemberWinLossReport.setUplineBuy(General.parseDouble(grandTotalReportData.getString("uplineBuy")));
                grandTotalMemberWinLossReport.setUplineBuyStr(grandTotalReportData.getString("uplineBuy"));
                grandTotalMemberWinLossReport.setCurrentCommission(General.parseDouble(grandTotalReportData.getString("currentCommission")));
                grandTotalMemberWinLossReport.setCurrentCommissionStr(grandTotalReportData.getString("currentCommission"));
                grandTotalMemberWinLossReport.setCurrentPayout(General.parseDouble(grandTotalReportData.getString("currentPayout")));
                grandTotalMemberWinLossReport.setCurrentPayoutStr(grandTotalReportData.getString("currentPayout"));
                grandTotalMemberWinLossReport.setUplinePayout(General.parseDouble(grandTotalReportData.getString("uplinePayout")));
                grandTotalMemberWinLossReport.setUplinePayoutStr(grandTotalReportData.getString("uplinePayout"));
                grandTotalMemberWinLossReport.setUplineTotal(General.parseDouble(grandTotalReportData.getString("uplineTotal")));
                grandTotalMemberWinLossReport.setUplineTotalStr(grandTotalReportData.getString("uplineTotal"));
                grandTotalMemberWinLossReport.setNetProfit(General.parseDouble(grandTotalReportData.getString("netProfit")));
                grandTotalMemberWinLossReport.setNetProfitStr(grandTotalReportData.getString("netProfit"));
                // Stores this level's rows, and its grand total as a one-element list, on the
                // first trail entry with the same id. This is the cache that onBackPressed and the
                // breadcrumb taps read. If the trail holds no entry with this id, nothing is
                // cached for the level.
                for (int i = 0; i < reportUplineArrayList.size(); i++) {
                    if (clientId.equals(String.valueOf(reportUplineArrayList.get(i).getClientId()))) {
                        ArrayList<MemberWinLossReport> grandTotalMemberWinLossReportList = new ArrayList<>();
                        grandTotalMemberWinLossReportList.add(grandTotalMemberWinLossReport);
                        reportUplineArrayList.get(i).setMemberWinLossReportArrayList(memberWinLossReportArrayList);
                        reportUplineArrayList.get(i).setGrandTotalMemberWinLossReport(grandTotalMemberWinLossReportList);
                        break;
                    }
                }
                // Credit figures are taken only from a reply that parsed fully. The message case
                // and a parse failure leave the application's values unchanged.
                if (data.has("creditLimit")) {
                    application.setCreditLimit(data.getDouble("creditLimit"));
                }
                if (data.has("creditBalance")) {
                    application.setCreditBalance(data.getDouble("creditBalance"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs on every path, including the message case and a parse failure. The breadcrumb
        // therefore always marks clientId as current, even when the trail has no entry for it.
        reportSetupView(selectedClientId,memberWinLossReportArrayList,grandTotalMemberWinLossReport);
    }

    /**
     * Rebuilds the whole screen for one level: the breadcrumb from the trail, one card per row,
     * then a grand total card. clientId marks the level on screen. Its breadcrumb entry and its
     * matching row are not links and set the toolbar title, while every other row opens its own
     * level and every other breadcrumb entry redraws from the cache. Only the trail and the
     * arguments are read, so callers must update the trail before calling this.
     */
    public void reportSetupView (String clientId, ArrayList<MemberWinLossReport> memberWinLossReportArrayList, MemberWinLossReport grandTotalMemberWinLossReport) {
        // Username of the current level for the %%name%% labels, blank while the trail is empty.
        final String currentUplineName = reportUplineArrayList.isEmpty() ? "" : reportUplineArrayList.get(reportUplineArrayList.size()-1).getUsername();
        // Upline
        reportUplineLayout.removeAllViews();
        // Entries are added in trail order, so the first loaded level comes first and the deepest
        // level last.
        for (int i=0; i < reportUplineArrayList.size(); i++) {
            View reportUplineView = LayoutInflater.from(this).inflate(R.layout.item_report_upline, null);
            TextView reportUpline = reportUplineView.findViewById(R.id.report_upline);

            reportUpline.setText(reportUplineArrayList.get(i).getUsername());
            // The long id is turned into a plain decimal string for the comparison, so the
            // clientId argument must use the same form for the current entry to be recognized.
            if (!clientId.equals(String.valueOf(reportUplineArrayList.get(i).getClientId()))) {
                final String currentClientId = String.valueOf(reportUplineArrayList.get(i).getClientId());
                reportUpline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // While any request is running the tap is ignored, so the trail cannot be
                        // trimmed while a reply that will change it is still pending.
                        if (!isProcessing) {
                            // Trim the upline list back to the selected member
                            ArrayList<MemberWinLossReport> tempReportUplineArrayList = new ArrayList<>();
                            // Example: with trail [A, B, C, D], a tap on B copies A, then B, and
                            // stops, leaving [A, B]. B is then redrawn from its cache, and C and D
                            // are dropped even though their data had been loaded.
                            for (int i = 0; i < reportUplineArrayList.size(); i++) {
                                tempReportUplineArrayList.add(reportUplineArrayList.get(i));
                                if (currentClientId.equals(String.valueOf(reportUplineArrayList.get(i).getClientId()))) {
                                    break;
                                }
                            }
                            reportUplineArrayList.clear();
                            reportUplineArrayList.addAll(tempReportUplineArrayList);
                            // The guard always holds because the tapped entry is kept. As in
                            // onBackPressed, a blank MemberWinLossReport stands in when the entry
                            // has no stored grand total.
                            if (reportUplineArrayList.size()-1 >= 0) {
                                if (reportUplineArrayList.get(reportUplineArrayList.size()-1).getGrandTotalMemberWinLossReport().size() > 0) {
                                    reportSetupView(currentClientId, reportUplineArrayList.get(reportUplineArrayList.size()-1).getMemberWinLossReportArrayList(), reportUplineArrayList.get(reportUplineArrayList.size()-1).getGrandTotalMemberWinLossReport().get(0));
                                } else {
                                    reportSetupView(currentClientId, reportUplineArrayList.get(reportUplineArrayList.size()-1).getMemberWinLossReportArrayList(), new MemberWinLossReport());
                                }
                            }
                        }
                    }
                });
            } else {
                // The current entry sets the toolbar title. The card loop below can set it again
                // from the matching row, so when both exist, the row's username is the one shown.
                getSupportActionBar().setTitle(reportUplineArrayList.get(i).getUsername());
                // An empty listener, so a tap on the current breadcrumb entry does nothing.
                reportUpline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }

            reportUplineLayout.addView(reportUplineView);
        }

        // Card Detail
        reportCardDetail.removeAllViews();

        // One card per row, with views looked up inside each freshly inflated card. Every listener
        // below therefore closes over that card's own views and row values.
        for (int i=0; i < memberWinLossReportArrayList.size(); i++) {
            View reportCardView = LayoutInflater.from(this).inflate(R.layout.item_report_card, null);
            LinearLayout reportCardLayout = reportCardView.findViewById(R.id.report_card_layout);
            LinearLayout reportMemberNameLayout = reportCardView.findViewById(R.id.report_member_name_layout);
            TextView reportMemberName = reportCardView.findViewById(R.id.report_member_name);
            ImageButton reportExpandCollapseButton = reportCardView.findViewById(R.id.report_expand_collapse_button);
            TextView reportTotalBetLabel = reportCardView.findViewById(R.id.report_total_bet_label);
            TextView reportTotalBet = reportCardView.findViewById(R.id.report_total_bet);
            LinearLayout reportTotalDiffLayout = reportCardView.findViewById(R.id.report_total_diff_layout);
            TextView reportTotalDiffLabel = reportCardView.findViewById(R.id.report_total_diff_label);
            TextView reportTotalDiff = reportCardView.findViewById(R.id.report_total_diff);
            LinearLayout reportTotalBuyLayout = reportCardView.findViewById(R.id.report_total_buy_layout);
            TextView reportTotalBuyLabel = reportCardView.findViewById(R.id.report_total_buy_label);
            TextView reportTotalBuy = reportCardView.findViewById(R.id.report_total_buy);
            LinearLayout reportDownlinePayoutLayout = reportCardView.findViewById(R.id.report_downline_payout_layout);
            TextView reportDownlinePayoutLabel = reportCardView.findViewById(R.id.report_downline_payout_label);
            TextView reportDownlinePayout = reportCardView.findViewById(R.id.report_downline_payout);

            LinearLayout reportDownlineRebateLayout = reportCardView.findViewById(R.id.report_downline_rebate_layout);
            TextView reportDownlineRebateLabel = reportCardView.findViewById(R.id.report_downline_rebate_label);
            TextView reportDownlineRebate = reportCardView.findViewById(R.id.report_downline_rebate);
            LinearLayout reportCurrentRebateLayout = reportCardView.findViewById(R.id.report_current_rebate_layout);
            TextView reportCurrentRebateLabel = reportCardView.findViewById(R.id.report_current_rebate_label);
            TextView reportCurrentRebate = reportCardView.findViewById(R.id.report_current_rebate);

            TextView reportDownlineTotalLabel = reportCardView.findViewById(R.id.report_downline_total_label);
            TextView reportDownlineTotal = reportCardView.findViewById(R.id.report_downline_total);
            LinearLayout reportCurrentBuyLayout = reportCardView.findViewById(R.id.report_current_buy_layout);
            TextView reportCurrentBuyLabel = reportCardView.findViewById(R.id.report_current_buy_label);
            TextView reportCurrentBuy = reportCardView.findViewById(R.id.report_current_buy);
            LinearLayout reportUplineBuyLayout = reportCardView.findViewById(R.id.report_upline_buy_layout);
            TextView reportUplineBuyLabel = reportCardView.findViewById(R.id.report_upline_buy_label);
            TextView reportUplineBuy = reportCardView.findViewById(R.id.report_upline_buy);
            LinearLayout reportCurrentCommissionLayout = reportCardView.findViewById(R.id.report_current_commission_layout);
            TextView reportCurrentCommissionLabel = reportCardView.findViewById(R.id.report_current_commission_label);
            TextView reportCurrentCommission = reportCardView.findViewById(R.id.report_current_commission);
            LinearLayout reportCurrentPayoutLayout = reportCardView.findViewById(R.id.report_current_payout_layout);
            TextView reportCurrentPayoutLabel = reportCardView.findViewById(R.id.report_current_payout_label);
            TextView reportCurrentPayout = reportCardView.findViewById(R.id.report_current_payout);
            LinearLayout reportUplinePayoutLayout = reportCardView.findViewById(R.id.report_upline_payout_layout);
            TextView reportUplinePayoutLabel = reportCardView.findViewById(R.id.report_upline_payout_label);
            TextView reportUplinePayout = reportCardView.findViewById(R.id.report_upline_payout);

            TextView reportUplineTotalLabel = reportCardView.findViewById(R.id.report_upline_total_label);
            TextView reportUplineTotal = reportCardView.findViewById(R.id.report_upline_total);

            TextView reportNetProfitLabel = reportCardView.findViewById(R.id.report_net_profit_label);
            TextView reportNetProfit = reportCardView.findViewById(R.id.report_net_profit);
            /******************* Members Only *******************/
            LinearLayout reportDownlinePercentageLayout = reportCardView.findViewById(R.id.report_downline_percentage_layout);
            TextView reportDownlinePercentageLabel = reportCardView.findViewById(R.id.report_downline_percentage_label);
            TextView reportDownlinePercentage = reportCardView.findViewById(R.id.report_downline_percentage);
            /****************************************************/
            int margin = (int) getResources().getDimension(R.dimen.report_margin);
            // Member cards get padding on the left, top and right only. The grand total card below
            // is the one with padding on all four sides.
            reportCardLayout.setPadding(margin, margin, margin, 0);

            reportMemberNameLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.grey));
            reportMemberName.setText(memberWinLossReportArrayList.get(i).getUsername());
            // Rows for other members become underlined links in the primary color. A tap opens
            // that member's level through loadMemberWinLossReportData, which sends the id captured
            // as a string.
            if (!clientId.equals(String.valueOf(memberWinLossReportArrayList.get(i).getClientId()))) {
                reportMemberName.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                reportMemberName.setPaintFlags(reportMemberName.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                final String currentClientId = String.valueOf(memberWinLossReportArrayList.get(i).getClientId());
                reportMemberName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!isProcessing) {
                            loadMemberWinLossReportData(currentClientId);
                        }
                    }
                });

            } else {
                // The row whose id matches the shown level is the member itself. Its name sets the
                // toolbar title and is drawn in black, and the underline is cleared by ANDing the
                // paint flags with the complement of UNDERLINE_TEXT_FLAG.
                getSupportActionBar().setTitle(memberWinLossReportArrayList.get(i).getUsername());
                reportMemberName.setTextColor(ContextCompat.getColor(this, R.color.black));
                reportMemberName.setPaintFlags(reportMemberName.getPaintFlags() &(~ Paint.UNDERLINE_TEXT_FLAG));
                // Delete the lines under the text
                reportMemberName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
            // Each card starts collapsed: the collapse icon is shown and the toggled rows are set
            // to GONE further down. The icon doubles as the state. A tap compares the button's
            // current bitmap with the report_expand bitmap; a match means the card is expanded and
            // it collapses, and any other icon means it expands. Total bet, downline total, upline
            // total and net profit have no toggled layout and stay visible.
            reportExpandCollapseButton.setImageResource(R.drawable.report_collapse);
            reportExpandCollapseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BitmapDrawable bitmapDrawable = ((BitmapDrawable)reportExpandCollapseButton.getDrawable());
                    Bitmap b = bitmapDrawable.getBitmap();
                    BitmapDrawable bitmapDrawable2 = ((BitmapDrawable)getResources().getDrawable(R.drawable.report_expand));
                    Bitmap b2 = bitmapDrawable2.getBitmap();

                    if (b.equals(b2)) {
                        // Collapse
                        reportExpandCollapseButton.setImageResource(R.drawable.report_collapse);
                        reportTotalDiffLayout.setVisibility(View.GONE);
                        reportTotalBuyLayout.setVisibility(View.GONE);
                        reportDownlinePayoutLayout.setVisibility(View.GONE);
                        reportDownlineRebateLayout.setVisibility(View.GONE);
                        reportCurrentRebateLayout.setVisibility(View.GONE);
                        reportCurrentBuyLayout.setVisibility(View.GONE);
                        reportUplineBuyLayout.setVisibility(View.GONE);
                        reportCurrentCommissionLayout.setVisibility(View.GONE);
                        reportCurrentPayoutLayout.setVisibility(View.GONE);
                        reportUplinePayoutLayout.setVisibility(View.GONE);
                        reportDownlinePercentageLayout.setVisibility(View.GONE);

                    } else {
                        // Expand
                        reportExpandCollapseButton.setImageResource(R.drawable.report_expand);
                        // With the credit setting "prepaid", the total diff, total buy, current
                        // buy and upline buy rows stay hidden even when expanded; any other
                        // setting shows them. The setting is read at tap time, not when the card
                        // was built.
                        if (application.getCreditSetting().equals("prepaid")) {
                            reportTotalDiffLayout.setVisibility(View.GONE);
                            reportTotalBuyLayout.setVisibility(View.GONE);
                        } else {
                            reportTotalDiffLayout.setVisibility(View.VISIBLE);
                            reportTotalBuyLayout.setVisibility(View.VISIBLE);
                        }
                        reportDownlinePayoutLayout.setVisibility(View.VISIBLE);
                        reportDownlineRebateLayout.setVisibility(View.VISIBLE);
                        reportCurrentRebateLayout.setVisibility(View.VISIBLE);
                        if (application.getCreditSetting().equals("prepaid")) {
                            reportCurrentBuyLayout.setVisibility(View.GONE);
                            reportUplineBuyLayout.setVisibility(View.GONE);
                        } else {
                            reportCurrentBuyLayout.setVisibility(View.VISIBLE);
                            reportUplineBuyLayout.setVisibility(View.VISIBLE);
                        }
                        reportCurrentCommissionLayout.setVisibility(View.VISIBLE);
                        reportCurrentPayoutLayout.setVisibility(View.VISIBLE);
                        reportUplinePayoutLayout.setVisibility(View.VISIBLE);
                        reportDownlinePercentageLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Each money field shows "-" as it is and otherwise prefixes the raw server string
            // with "$ ". Example: "150.00" shows as "$ 150.00", and "-" stays "-".
            reportTotalBetLabel.setText(application.getLanguageTranslation("M00521"));
            if (!memberWinLossReportArrayList.get(i).getTotalSpendStr().equals("-")) {
                reportTotalBet.setText("$ " + memberWinLossReportArrayList.get(i).getTotalSpendStr());
            } else {
                reportTotalBet.setText("-");
            }
            // Hidden here so the card starts collapsed. The expand listener is the only place that
            // shows this row again.
            reportTotalDiffLayout.setVisibility(View.GONE);

            reportTotalDiffLabel.setText(application.getLanguageTranslation("M00522"));
            if (!memberWinLossReportArrayList.get(i).getTotalDiffStr().equals("-")) {
                reportTotalDiff.setText("$ " + memberWinLossReportArrayList.get(i).getTotalDiffStr());
            } else {
                reportTotalDiff.setText("-");
            }
            reportTotalBuyLayout.setVisibility(View.GONE);

            reportTotalBuyLabel.setText(application.getLanguageTranslation("M00523"));
            if (!memberWinLossReportArrayList.get(i).getTotalBuyStr().equals("-")) {
                reportTotalBuy.setText("$ " + memberWinLossReportArrayList.get(i).getTotalBuyStr());
            } else {
                reportTotalBuy.setText("-");
            }
            reportDownlinePayoutLayout.setVisibility(View.GONE);

            reportDownlinePayoutLabel.setText(application.getLanguageTranslation("M00524"));
            if (!memberWinLossReportArrayList.get(i).getDownlinePayoutStr().equals("-")) {
                reportDownlinePayout.setText("$ " + memberWinLossReportArrayList.get(i).getDownlinePayoutStr());
            } else {
                reportDownlinePayout.setText("-");
            }
            reportDownlineRebateLayout.setVisibility(View.GONE);

            reportDownlineRebateLabel.setText(application.getLanguageTranslation("M00525"));
            if (!memberWinLossReportArrayList.get(i).getDownlineRebateStr().equals("-")) {
                reportDownlineRebate.setText("$ " + memberWinLossReportArrayList.get(i).getDownlineRebateStr());
            } else {
                reportDownlineRebate.setText("-");
            }
            reportCurrentRebateLayout.setVisibility(View.GONE);

            // The current-level labels replace %%name%% with the username of the last trail entry,
            // or with nothing while the trail is empty.
            reportCurrentRebateLabel.setText(application.getLanguageTranslation("M00527").replace("%%name%%",currentUplineName));
            if (!memberWinLossReportArrayList.get(i).getCurrentRebateStr().equals("-")) {
                reportCurrentRebate.setText("$ " + memberWinLossReportArrayList.get(i).getCurrentRebateStr());
            } else {
                reportCurrentRebate.setText("-");
            }

            // Downline total is always visible and colored by the parsed number. Zero and above
            // use the positive color and below zero the negative color, while the text stays the
            // raw string. Example: a value parsed as 0 still gets the positive color. A "-" value
            // is drawn in black.
            reportDownlineTotalLabel.setText(application.getLanguageTranslation("M00526"));
            if (!memberWinLossReportArrayList.get(i).getDownlineTotalStr().equals("-")) {
                if (memberWinLossReportArrayList.get(i).getDownlineTotal() >= 0) {
                    reportDownlineTotal.setTextColor(ContextCompat.getColor(this, R.color.win_loss_report_positive_text));
                } else {
                    reportDownlineTotal.setTextColor(ContextCompat.getColor(this, R.color.win_loss_report_negative_text));
                }
                reportDownlineTotal.setText("$ " + memberWinLossReportArrayList.get(i).getDownlineTotalStr());
            } else {
                reportDownlineTotal.setTextColor(ContextCompat.getColor(this, R.color.black));
                reportDownlineTotal.setText("-");
            }
            reportCurrentBuyLayout.setVisibility(View.GONE);

            reportCurrentBuyLabel.setText(application.getLanguageTranslation("M00528").replace("%%name%%",currentUplineName));
            if (!memberWinLossReportArrayList.get(i).getCurrentBuyStr().equals("-")) {
                reportCurrentBuy.setText("$ " + memberWinLossReportArrayList.get(i).getCurrentBuyStr());
            } else {
                reportCurrentBuy.setText("-");
            }
            reportUplineBuyLayout.setVisibility(View.GONE);

            reportUplineBuyLabel.setText(application.getLanguageTranslation("M00529"));
            if (!memberWinLossReportArrayList.get(i).getUplineBuyStr().equals("-")) {
                reportUplineBuy.setText("$ " + memberWinLossReportArrayList.get(i).getUplineBuyStr());
            } else {
                reportUplineBuy.setText("-");
            }
            reportCurrentCommissionLayout.setVisibility(View.GONE);

            reportCurrentCommissionLabel.setText(application.getLanguageTranslation("M00530").replace("%%name%%",currentUplineName));
            if (!memberWinLossReportArrayList.get(i).getCurrentCommissionStr().equals("-")) {
                reportCurrentCommission.setText("$ " + memberWinLossReportArrayList.get(i).getCurrentCommissionStr());
            } else {
                reportCurrentCommission.setText("-");
            }
            reportCurrentPayoutLayout.setVisibility(View.GONE);

            reportCurrentPayoutLabel.setText(application.getLanguageTranslation("M00531").replace("%%name%%",currentUplineName));
            if (!memberWinLossReportArrayList.get(i).getCurrentPayoutStr().equals("-")) {
                reportCurrentPayout.setText("$ " + memberWinLossReportArrayList.get(i).getCurrentPayoutStr());
            } else {
                reportCurrentPayout.setText("-");
            }
            // A row whose current payout is above zero becomes a link that fetches
            // getAgentGroupPayout for that row's member. Zero or negative values get an empty
            // listener. The test uses the parsed number, while the text above uses the raw string.
            if (memberWinLossReportArrayList.get(i).getCurrentPayout() > 0) {
                reportCurrentPayout.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                reportCurrentPayout.setPaintFlags(reportMemberName.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                // Captured as a long, so clientID goes into this request as a JSON number.
                // loadMemberWinLossReportData sends it as a string.
                final long currentClientId = memberWinLossReportArrayList.get(i).getClientId();
                reportCurrentPayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This request does not go through loadMemberWinLossReportData, so it
                        // raises isProcessing and shows the loading dialog itself. Each listener
                        // method below clears both again.
                        if (!isProcessing) {
                            isProcessing = true;
                            displayLoadingDialog();
                            // Parameters
                            Map<String, Object> inputMap = new HashMap<>();
                            inputMap.put("clientID", currentClientId);
                            // Same date range and gameID filters as the report request, but each
                            // carries a dataType: dateRange for the dates and select for the game.
                            JsonArray searchData = new JsonArray();
                            JsonObject reportDateData = new JsonObject();
                            reportDateData.addProperty("dataName", "reportDate");
                            reportDateData.addProperty("dataType", "dateRange");
                            reportDateData.addProperty("tsFrom", MemberWinLossReportActivity.this.getIntent().getLongExtra("reportDateTsFrom", 0));
                            reportDateData.addProperty("tsTo", MemberWinLossReportActivity.this.getIntent().getLongExtra("reportDateTsTo", 0));
                            searchData.add(reportDateData);
                            JsonObject gameIDData = new JsonObject();
                            gameIDData.addProperty("dataName", "gameID");
                            gameIDData.addProperty("dataType", "select");
                            gameIDData.addProperty("dataValue", MemberWinLossReportActivity.this.getIntent().getLongExtra("gameID", 0));
                            searchData.add(gameIDData);
                            inputMap.put("searchData", searchData);

                            callWebservice(application.getWebserviceUrl(), "getAgentGroupPayout", inputMap, new CurlWebService.CurlWebServiceListener() {
                                @Override
                                public void onTaskCompleted(CurlResponse curlResponse) {
                                    Log.i(mClassName, "getAgentGroupPayout (Status) => " + curlResponse.getStatus());
                                    Log.i(mClassName, "getAgentGroupPayout (Code) => " + curlResponse.getCode());
                                    Log.i(mClassName, "getAgentGroupPayout (Message) => " + curlResponse.getMessage());
                                    Log.i(mClassName, "getAgentGroupPayout (Data) => " + curlResponse.getData());
                                    // The success reply is read for credit figures first. A
                                    // non-JSON reply only prints the exception here and is caught
                                    // again below.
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

                                    // The reply is parsed a second time only to check that it is
                                    // JSON. If it is not, the exception is printed and no screen
                                    // opens, with no message shown to the user.
                                    try {
                                        // Make sure the payout data is valid JSON before opening it
                                        new JSONObject(curlResponse.getData());
                                        Intent newActivity = new Intent(MemberWinLossReportActivity.this, MemberWinLossReportAgentGroupPayoutActivity.class);
                                        // The extras carry the shown level's clientId and the
                                        // trail's last username, not those of the tapped row,
                                        // whose id was used only in the request. The dates are
                                        // passed under the names payoutDateTsFrom and
                                        // payoutDateTsTo, and payoutData holds the raw reply for
                                        // the next screen to parse.
                                        newActivity.putExtra("clientId", String.valueOf(clientId));
                                        newActivity.putExtra("username", currentUplineName);
                                        newActivity.putExtra("payoutDateTsFrom", getIntent().getLongExtra("reportDateTsFrom", 0));
                                        newActivity.putExtra("payoutDateTsTo", getIntent().getLongExtra("reportDateTsTo", 0));
                                        newActivity.putExtra("gameID", getIntent().getLongExtra("gameID", 0));
                                        newActivity.putExtra("payoutData", curlResponse.getData());
                                        startActivity(newActivity);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onTaskError(CurlResponse curlResponse) {
                                    Log.i(mClassName, "getAgentGroupPayout (Status) => " + curlResponse.getStatus());
                                    Log.i(mClassName, "getAgentGroupPayout (Code) => " + curlResponse.getCode());
                                    Log.i(mClassName, "getAgentGroupPayout (Message) => " + curlResponse.getMessage());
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

                                    // Same code "3" handling as the report request: the dialog's
                                    // button clears application data and opens login, and other
                                    // codes show the message only.
                                    if (curlResponse.getCode().equals("3")) {
                                        displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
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
                                    // Clears the busy state so the payout link can be tapped again
                                    // after the connection error dialog.
                                    isProcessing = false;
                                    dismissLoadingDialog();

                                    connectErrorDialog();
                                }

                                @Override
                                public void onLatestVersionAvailable(CurlResponse curlResponse) {
                                    Log.i(mClassName, "getAgentGroupPayout (Status) => " + curlResponse.getStatus());
                                    Log.i(mClassName, "getAgentGroupPayout (Code) => " + curlResponse.getCode());
                                    Log.i(mClassName, "getAgentGroupPayout (Message) => " + curlResponse.getMessage());
                                    String link = "";
                                    try {
                                        JSONObject data = new JSONObject(curlResponse.getData());
                                        // As in the report request, an empty or absent link
                                        // selects the plain message dialog, and credit figures are
                                        // applied only when present.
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
                                                try {
                                                    // Open the download link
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
            } else {
                reportCurrentPayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
            reportUplinePayoutLayout.setVisibility(View.GONE);

            reportUplinePayoutLabel.setText(application.getLanguageTranslation("M00532"));
            if (!memberWinLossReportArrayList.get(i).getUplinePayoutStr().equals("-")) {
                reportUplinePayout.setText("$ " + memberWinLossReportArrayList.get(i).getUplinePayoutStr());
            } else {
                reportUplinePayout.setText("-");
            }
            // Mirrors the current payout link, but it is keyed on uplinePayout, calls
            // getUplineGroupPayout and opens MemberWinLossReportUplineGroupPayoutActivity. The
            // request body and the extras are built the same way.
            if (memberWinLossReportArrayList.get(i).getUplinePayout() > 0) {
                reportUplinePayout.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                reportUplinePayout.setPaintFlags(reportMemberName.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                // Again the row's id as a long. It is used only in the request, while the opened
                // screen receives the shown level's clientId.
                final long currentClientId = memberWinLossReportArrayList.get(i).getClientId();
                reportUplinePayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!isProcessing) {
                            isProcessing = true;
                            displayLoadingDialog();
                            // Parameters
                            Map<String, Object> inputMap = new HashMap<>();
                            inputMap.put("clientID", currentClientId);
                            JsonArray searchData = new JsonArray();
                            JsonObject reportDateData = new JsonObject();
                            reportDateData.addProperty("dataName", "reportDate");
                            reportDateData.addProperty("dataType", "dateRange");
                            reportDateData.addProperty("tsFrom", MemberWinLossReportActivity.this.getIntent().getLongExtra("reportDateTsFrom", 0));
                            reportDateData.addProperty("tsTo", MemberWinLossReportActivity.this.getIntent().getLongExtra("reportDateTsTo", 0));
                            searchData.add(reportDateData);
                            JsonObject gameIDData = new JsonObject();
                            gameIDData.addProperty("dataName", "gameID");
                            gameIDData.addProperty("dataType", "select");
                            gameIDData.addProperty("dataValue", MemberWinLossReportActivity.this.getIntent().getLongExtra("gameID", 0));
                            searchData.add(gameIDData);
                            inputMap.put("searchData", searchData);

                            callWebservice(application.getWebserviceUrl(), "getUplineGroupPayout", inputMap, new CurlWebService.CurlWebServiceListener() {
                                @Override
                                public void onTaskCompleted(CurlResponse curlResponse) {
                                    Log.i(mClassName, "getUplineGroupPayout (Status) => " + curlResponse.getStatus());
                                    Log.i(mClassName, "getUplineGroupPayout (Code) => " + curlResponse.getCode());
                                    Log.i(mClassName, "getUplineGroupPayout (Message) => " + curlResponse.getMessage());
                                    Log.i(mClassName, "getUplineGroupPayout (Data) => " + curlResponse.getData());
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

                                    // Same JSON check before opening the upline payout screen. A
                                    // reply that is not JSON is printed and nothing opens.
                                    try {
                                        // Make sure the payout data is valid JSON before opening it
                                        new JSONObject(curlResponse.getData());
                                        Intent newActivity = new Intent(MemberWinLossReportActivity.this, MemberWinLossReportUplineGroupPayoutActivity.class);
                                        newActivity.putExtra("clientId", String.valueOf(clientId));
                                        newActivity.putExtra("username", currentUplineName);
                                        newActivity.putExtra("payoutDateTsFrom", getIntent().getLongExtra("reportDateTsFrom", 0));
                                        newActivity.putExtra("payoutDateTsTo", getIntent().getLongExtra("reportDateTsTo", 0));
                                        newActivity.putExtra("gameID", getIntent().getLongExtra("gameID", 0));
                                        newActivity.putExtra("payoutData", curlResponse.getData());
                                        startActivity(newActivity);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onTaskError(CurlResponse curlResponse) {
                                    Log.i(mClassName, "getUplineGroupPayout (Status) => " + curlResponse.getStatus());
                                    Log.i(mClassName, "getUplineGroupPayout (Code) => " + curlResponse.getCode());
                                    Log.i(mClassName, "getUplineGroupPayout (Message) => " + curlResponse.getMessage());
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

                                    // Code "3" again clears application data and goes to login
                                    // once the dialog is closed.
                                    if (curlResponse.getCode().equals("3")) {
                                        displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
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
                                    Log.i(mClassName, "getUplineGroupPayout (Status) => " + curlResponse.getStatus());
                                    Log.i(mClassName, "getUplineGroupPayout (Code) => " + curlResponse.getCode());
                                    Log.i(mClassName, "getUplineGroupPayout (Message) => " + curlResponse.getMessage());
                                    String link = "";
                                    try {
                                        JSONObject data = new JSONObject(curlResponse.getData());
                                        // The newer-version reply may carry a download link. An
                                        // empty one falls back to a message dialog without an
                                        // action.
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
                                                try {
                                                    // Open the download link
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
            } else {
                reportUplinePayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
            // Upline total follows the same sign coloring as the downline total, and "-" is drawn
            // in black.
            reportUplineTotalLabel.setText(application.getLanguageTranslation("M00533"));
            if (!memberWinLossReportArrayList.get(i).getUplineTotalStr().equals("-")) {
                if (memberWinLossReportArrayList.get(i).getUplineTotal() >= 0) {
                    reportUplineTotal.setTextColor(ContextCompat.getColor(this, R.color.win_loss_report_positive_text));
                } else {
                    reportUplineTotal.setTextColor(ContextCompat.getColor(this, R.color.win_loss_report_negative_text));
                }
                reportUplineTotal.setText("$ " + memberWinLossReportArrayList.get(i).getUplineTotalStr());
            } else {
                reportUplineTotal.setTextColor(ContextCompat.getColor(this, R.color.black));
                reportUplineTotal.setText("-");
            }

            // Net profit uses the same rule: the parsed number picks the color, the raw string is
            // the text.
            reportNetProfitLabel.setText(application.getLanguageTranslation("M00534"));
            if (!memberWinLossReportArrayList.get(i).getNetProfitStr().equals("-")) {
                if (memberWinLossReportArrayList.get(i).getNetProfit() >= 0) {
                    reportNetProfit.setTextColor(ContextCompat.getColor(this, R.color.win_loss_report_positive_text));
                } else {
                    reportNetProfit.setTextColor(ContextCompat.getColor(this, R.color.win_loss_report_negative_text));
                }
                reportNetProfit.setText("$ " + memberWinLossReportArrayList.get(i).getNetProfitStr());
            } else {
                reportNetProfit.setTextColor(ContextCompat.getColor(this, R.color.black));
                reportNetProfit.setText("-");
            }
            /******************* Members Only *******************/
            reportDownlinePercentageLayout.setVisibility(View.GONE);

            reportDownlinePercentageLabel.setText(application.getLanguageTranslation("M00736"));
            if (!memberWinLossReportArrayList.get(i).getDownlinePercentageStr().equals("-")) {
                // The percentage shows the raw string with " %" appended and no dollar sign.
                // Example: "12.5" becomes "12.5 %".
                reportDownlinePercentage.setText(memberWinLossReportArrayList.get(i).getDownlinePercentageStr() + " %");
            } else {
                reportDownlinePercentage.setText("-");
            }
            /****************************************************/
            reportCardDetail.addView(reportCardView);
        }

        // Grand Total
        View reportCardView = LayoutInflater.from(this).inflate(R.layout.item_report_card, null);
        // The grand total card reuses the member card layout and the same field rules, but its
        // name is fixed text, it has no links, and its percentage stays "-".
        LinearLayout reportCardLayout = reportCardView.findViewById(R.id.report_card_layout);
        LinearLayout reportMemberNameLayout = reportCardView.findViewById(R.id.report_member_name_layout);
        TextView reportMemberName = reportCardView.findViewById(R.id.report_member_name);
        ImageButton reportExpandCollapseButton = reportCardView.findViewById(R.id.report_expand_collapse_button);
        TextView reportTotalBetLabel = reportCardView.findViewById(R.id.report_total_bet_label);
        TextView reportTotalBet = reportCardView.findViewById(R.id.report_total_bet);
        LinearLayout reportTotalDiffLayout = reportCardView.findViewById(R.id.report_total_diff_layout);
        TextView reportTotalDiffLabel = reportCardView.findViewById(R.id.report_total_diff_label);
        TextView reportTotalDiff = reportCardView.findViewById(R.id.report_total_diff);
        LinearLayout reportTotalBuyLayout = reportCardView.findViewById(R.id.report_total_buy_layout);
        TextView reportTotalBuyLabel = reportCardView.findViewById(R.id.report_total_buy_label);
        TextView reportTotalBuy = reportCardView.findViewById(R.id.report_total_buy);
        LinearLayout reportDownlinePayoutLayout = reportCardView.findViewById(R.id.report_downline_payout_layout);
        TextView reportDownlinePayoutLabel = reportCardView.findViewById(R.id.report_downline_payout_label);
        TextView reportDownlinePayout = reportCardView.findViewById(R.id.report_downline_payout);

        LinearLayout reportDownlineRebateLayout = reportCardView.findViewById(R.id.report_downline_rebate_layout);
        TextView reportDownlineRebateLabel = reportCardView.findViewById(R.id.report_downline_rebate_label);
        TextView reportDownlineRebate = reportCardView.findViewById(R.id.report_downline_rebate);
        LinearLayout reportCurrentRebateLayout = reportCardView.findViewById(R.id.report_current_rebate_layout);
        TextView reportCurrentRebateLabel = reportCardView.findViewById(R.id.report_current_rebate_label);
        TextView reportCurrentRebate = reportCardView.findViewById(R.id.report_current_rebate);

        TextView reportDownlineTotalLabel = reportCardView.findViewById(R.id.report_downline_total_label);
        TextView reportDownlineTotal = reportCardView.findViewById(R.id.report_downline_total);
        LinearLayout reportCurrentBuyLayout = reportCardView.findViewById(R.id.report_current_buy_layout);
        TextView reportCurrentBuyLabel = reportCardView.findViewById(R.id.report_current_buy_label);
        TextView reportCurrentBuy = reportCardView.findViewById(R.id.report_current_buy);
        LinearLayout reportUplineBuyLayout = reportCardView.findViewById(R.id.report_upline_buy_layout);
        TextView reportUplineBuyLabel = reportCardView.findViewById(R.id.report_upline_buy_label);
        TextView reportUplineBuy = reportCardView.findViewById(R.id.report_upline_buy);
        LinearLayout reportCurrentCommissionLayout = reportCardView.findViewById(R.id.report_current_commission_layout);
        TextView reportCurrentCommissionLabel = reportCardView.findViewById(R.id.report_current_commission_label);
        TextView reportCurrentCommission = reportCardView.findViewById(R.id.report_current_commission);
        LinearLayout reportCurrentPayoutLayout = reportCardView.findViewById(R.id.report_current_payout_layout);
        TextView reportCurrentPayoutLabel = reportCardView.findViewById(R.id.report_current_payout_label);
        TextView reportCurrentPayout = reportCardView.findViewById(R.id.report_current_payout);
        LinearLayout reportUplinePayoutLayout = reportCardView.findViewById(R.id.report_upline_payout_layout);
        TextView reportUplinePayoutLabel = reportCardView.findViewById(R.id.report_upline_payout_label);
        TextView reportUplinePayout = reportCardView.findViewById(R.id.report_upline_payout);

        TextView reportUplineTotalLabel = reportCardView.findViewById(R.id.report_upline_total_label);
        TextView reportUplineTotal = reportCardView.findViewById(R.id.report_upline_total);

        TextView reportNetProfitLabel = reportCardView.findViewById(R.id.report_net_profit_label);
        TextView reportNetProfit = reportCardView.findViewById(R.id.report_net_profit);
        LinearLayout reportDownlinePercentageLayout = reportCardView.findViewById(R.id.report_downline_percentage_layout);
        TextView reportDownlinePercentageLabel = reportCardView.findViewById(R.id.report_downline_percentage_label);
        TextView reportDownlinePercentage = reportCardView.findViewById(R.id.report_downline_percentage);
        int margin = (int) getResources().getDimension(R.dimen.report_margin);
        // Unlike the member cards, this one has bottom padding as well, so it closes the list with
        // a margin below.
        reportCardLayout.setPadding(margin, margin, margin, margin);

        // The secondary color and the M00627 translation set this card apart from the member rows,
        // and the name is forced to black without underline.
        reportMemberNameLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorSecondary));
        reportMemberName.setText(application.getLanguageTranslation("M00627"));
        reportMemberName.setTextColor(ContextCompat.getColor(this, R.color.black));
        reportMemberName.setPaintFlags(reportMemberName.getPaintFlags() &(~ Paint.UNDERLINE_TEXT_FLAG));

        // The empty listener keeps a tap on the grand total name from doing anything.
        reportMemberName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        reportExpandCollapseButton.setImageResource(R.drawable.report_collapse);
        // Same icon-as-state toggle as the member cards, held in a variable before it is attached
        // to the button.
        View.OnClickListener expandCollapseListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BitmapDrawable bitmapDrawable = ((BitmapDrawable)reportExpandCollapseButton.getDrawable());
                Bitmap b = bitmapDrawable.getBitmap();
                BitmapDrawable bitmapDrawable2 = ((BitmapDrawable)getResources().getDrawable(R.drawable.report_expand));
                Bitmap b2 = bitmapDrawable2.getBitmap();

                if (b.equals(b2)) {
                    // Collapse
                    reportExpandCollapseButton.setImageResource(R.drawable.report_collapse);
                    reportTotalDiffLayout.setVisibility(View.GONE);
                    reportTotalBuyLayout.setVisibility(View.GONE);
                    reportDownlinePayoutLayout.setVisibility(View.GONE);
                    reportDownlineRebateLayout.setVisibility(View.GONE);
                    reportCurrentRebateLayout.setVisibility(View.GONE);
                    reportCurrentBuyLayout.setVisibility(View.GONE);
                    reportUplineBuyLayout.setVisibility(View.GONE);
                    reportCurrentCommissionLayout.setVisibility(View.GONE);
                    reportCurrentPayoutLayout.setVisibility(View.GONE);
                    reportUplinePayoutLayout.setVisibility(View.GONE);
                    reportDownlinePercentageLayout.setVisibility(View.GONE);

                } else {
                    // Expand
                    reportExpandCollapseButton.setImageResource(R.drawable.report_expand);
                    if (application.getCreditSetting().equals("prepaid")) {
                        reportTotalDiffLayout.setVisibility(View.GONE);
                        reportTotalBuyLayout.setVisibility(View.GONE);
                    } else {
                        reportTotalDiffLayout.setVisibility(View.VISIBLE);
                        reportTotalBuyLayout.setVisibility(View.VISIBLE);
                    }
                    reportDownlinePayoutLayout.setVisibility(View.VISIBLE);
                    reportDownlineRebateLayout.setVisibility(View.VISIBLE);
                    reportCurrentRebateLayout.setVisibility(View.VISIBLE);
                    if (application.getCreditSetting().equals("prepaid")) {
                        reportCurrentBuyLayout.setVisibility(View.GONE);
                        reportUplineBuyLayout.setVisibility(View.GONE);
                    } else {
                        reportCurrentBuyLayout.setVisibility(View.VISIBLE);
                        reportUplineBuyLayout.setVisibility(View.VISIBLE);
                    }
                    reportCurrentCommissionLayout.setVisibility(View.VISIBLE);
                    reportCurrentPayoutLayout.setVisibility(View.VISIBLE);
                    reportUplinePayoutLayout.setVisibility(View.VISIBLE);
                    // Unlike the member cards, expanding keeps the percentage row hidden, since
                    // the grand total shows "-" for it.
                    reportDownlinePercentageLayout.setVisibility(View.GONE);
                }
            }
        };

        reportExpandCollapseButton.setOnClickListener(expandCollapseListener);

        reportTotalBetLabel.setText(application.getLanguageTranslation("M00521"));
        // When parsing never reached grandTotal, this is a freshly constructed
        // MemberWinLossReport, and its string getters are used here as they are.
        if (!grandTotalMemberWinLossReport.getTotalSpendStr().equals("-")) {
            reportTotalBet.setText("$ " + grandTotalMemberWinLossReport.getTotalSpendStr());
        } else {
            reportTotalBet.setText("-");
        }
        reportTotalDiffLayout.setVisibility(View.GONE);

        reportTotalDiffLabel.setText(application.getLanguageTranslation("M00522"));
        if (!grandTotalMemberWinLossReport.getTotalDiffStr().equals("-")) {
            reportTotalDiff.setText("$ " + grandTotalMemberWinLossReport.getTotalDiffStr());
        } else {
            reportTotalDiff.setText("-");
        }
        reportTotalBuyLayout.setVisibility(View.GONE);

        reportTotalBuyLabel.setText(application.getLanguageTranslation("M00523"));
        if (!grandTotalMemberWinLossReport.getTotalBuyStr().equals("-")) {
            reportTotalBuy.setText("$ " + grandTotalMemberWinLossReport.getTotalBuyStr());
        } else {
            reportTotalBuy.setText("-");
        }
        reportDownlinePayoutLayout.setVisibility(View.GONE);

        reportDownlinePayoutLabel.setText(application.getLanguageTranslation("M00524"));
        if (!grandTotalMemberWinLossReport.getDownlinePayoutStr().equals("-")) {
            reportDownlinePayout.setText("$ " + grandTotalMemberWinLossReport.getDownlinePayoutStr());
        } else {
            reportDownlinePayout.setText("-");
        }
        reportDownlineRebateLayout.setVisibility(View.GONE);

        reportDownlineRebateLabel.setText(application.getLanguageTranslation("M00525"));
        if (!grandTotalMemberWinLossReport.getDownlineRebateStr().equals("-")) {
            reportDownlineRebate.setText("$ " + grandTotalMemberWinLossReport.getDownlineRebateStr());
        } else {
            reportDownlineRebate.setText("-");
        }
        reportCurrentRebateLayout.setVisibility(View.GONE);

        reportCurrentRebateLabel.setText(application.getLanguageTranslation("M00527").replace("%%name%%",currentUplineName));
        if (!grandTotalMemberWinLossReport.getCurrentRebateStr().equals("-")) {
            reportCurrentRebate.setText("$ " + grandTotalMemberWinLossReport.getCurrentRebateStr());
        } else {
            reportCurrentRebate.setText("-");
        }

        reportDownlineTotalLabel.setText(application.getLanguageTranslation("M00526"));
        if (!grandTotalMemberWinLossReport.getDownlineTotalStr().equals("-")) {
            // Sign coloring as on the member cards, applied to the totals row.
            if (grandTotalMemberWinLossReport.getDownlineTotal() >= 0) {
                reportDownlineTotal.setTextColor(ContextCompat.getColor(this, R.color.win_loss_report_positive_text));
            } else {
                reportDownlineTotal.setTextColor(ContextCompat.getColor(this, R.color.win_loss_report_negative_text));
            }
            reportDownlineTotal.setText("$ " + grandTotalMemberWinLossReport.getDownlineTotalStr());
        } else {
            reportDownlineTotal.setTextColor(ContextCompat.getColor(this, R.color.black));
            reportDownlineTotal.setText("-");
        }
        reportCurrentBuyLayout.setVisibility(View.GONE);

        reportCurrentBuyLabel.setText(application.getLanguageTranslation("M00528").replace("%%name%%",currentUplineName));
        if (!grandTotalMemberWinLossReport.getCurrentBuyStr().equals("-")) {
            reportCurrentBuy.setText("$ " + grandTotalMemberWinLossReport.getCurrentBuyStr());
        } else {
            reportCurrentBuy.setText("-");
        }
        reportUplineBuyLayout.setVisibility(View.GONE);

        reportUplineBuyLabel.setText(application.getLanguageTranslation("M00529"));
        if (!grandTotalMemberWinLossReport.getUplineBuyStr().equals("-")) {
            reportUplineBuy.setText("$ " + grandTotalMemberWinLossReport.getUplineBuyStr());
        } else {
            reportUplineBuy.setText("-");
        }
        reportCurrentCommissionLayout.setVisibility(View.GONE);

        reportCurrentCommissionLabel.setText(application.getLanguageTranslation("M00530").replace("%%name%%",currentUplineName));
        if (!grandTotalMemberWinLossReport.getCurrentCommissionStr().equals("-")) {
            reportCurrentCommission.setText("$ " + grandTotalMemberWinLossReport.getCurrentCommissionStr());
        } else {
            reportCurrentCommission.setText("-");
        }
        reportCurrentPayoutLayout.setVisibility(View.GONE);

        reportCurrentPayoutLabel.setText(application.getLanguageTranslation("M00531").replace("%%name%%",currentUplineName));
        // The grand total's current payout is plain text with no link, even when it is above zero.
        if (!grandTotalMemberWinLossReport.getCurrentPayoutStr().equals("-")) {
            reportCurrentPayout.setText("$ " + grandTotalMemberWinLossReport.getCurrentPayoutStr());
        } else {
            reportCurrentPayout.setText("-");
        }
        reportUplinePayoutLayout.setVisibility(View.GONE);

        reportUplinePayoutLabel.setText(application.getLanguageTranslation("M00532"));
        if (!grandTotalMemberWinLossReport.getUplinePayoutStr().equals("-")) {
            reportUplinePayout.setText("$ " + grandTotalMemberWinLossReport.getUplinePayoutStr());
        } else {
            reportUplinePayout.setText("-");
        }
        reportUplineTotalLabel.setText(application.getLanguageTranslation("M00533"));
        if (!grandTotalMemberWinLossReport.getUplineTotalStr().equals("-")) {
            if (grandTotalMemberWinLossReport.getUplineTotal() >= 0) {
                reportUplineTotal.setTextColor(ContextCompat.getColor(this, R.color.win_loss_report_positive_text));
            } else {
                reportUplineTotal.setTextColor(ContextCompat.getColor(this, R.color.win_loss_report_negative_text));
            }
            reportUplineTotal.setText("$ " + grandTotalMemberWinLossReport.getUplineTotalStr());
        } else {
            reportUplineTotal.setTextColor(ContextCompat.getColor(this, R.color.black));
            reportUplineTotal.setText("-");
        }

        reportNetProfitLabel.setText(application.getLanguageTranslation("M00534"));
        if (!grandTotalMemberWinLossReport.getNetProfitStr().equals("-")) {
            if (grandTotalMemberWinLossReport.getNetProfit() >= 0) {
                reportNetProfit.setTextColor(ContextCompat.getColor(this, R.color.win_loss_report_positive_text));
            } else {
                reportNetProfit.setTextColor(ContextCompat.getColor(this, R.color.win_loss_report_negative_text));
            }
            reportNetProfit.setText("$ " + grandTotalMemberWinLossReport.getNetProfitStr());
        } else {
            reportNetProfit.setTextColor(ContextCompat.getColor(this, R.color.black));
            reportNetProfit.setText("-");
        }
        reportDownlinePercentageLayout.setVisibility(View.GONE);

        reportDownlinePercentageLabel.setText(application.getLanguageTranslation("M00736"));
        // Always "-" here, because the grand total is never given a percentage.
        reportDownlinePercentage.setText("-");
        reportCardDetail.addView(reportCardView);
        // Scrolls to the offset given by the scroll view's own top edge, so a newly drawn level
        // does not keep the previous level's scroll position.
        reportScrollView.scrollTo(0, reportScrollView.getTop());
    }
}
