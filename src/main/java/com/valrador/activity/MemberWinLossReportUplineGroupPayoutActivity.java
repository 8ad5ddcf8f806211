/*
 * Shows a payout report, passed as a JSON string in the intent's "payoutData" extra, for the
 * upline group. It follows the same flow as the agent-group screen: onCreate prepares the toolbar,
 * the inflated layout and an adapter bound to reportPayoutArrayList, then passes the extra to
 * reportCallback. That method clears and rebuilds the list, turning each non-null reportData entry
 * into a row of linkage strings plus per-date details of numbered payout entries. Payouts are
 * summed per date, per row and over the whole report, and the last sum is written into the grand
 * total text.
 */
package com.valrador.activity;

import android.os.Build;
import android.os.Bundle;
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
import com.valrador.R;
import com.valrador.adapter.MemberWinLossReportUplineGroupPayoutListAdapter;
import com.valrador.model.MemberWinLossReportUplineGroupPayout;
import com.valrador.model.MemberWinLossReportUplineGroupPayoutDetail;
import com.valrador.model.MemberWinLossReportUplineGroupPayoutDetailNumber;
import com.valrador.util.DateTimeFormatting;
import com.valrador.util.General;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberWinLossReportUplineGroupPayoutActivity extends BaseActivity {

    private String mClassName = getClass().getSimpleName();

    private TextView noResults, reportPayoutGrandTotal;

    private MemberWinLossReportUplineGroupPayoutListAdapter adapter;

    /**
     * Shared by reference with the adapter created in onCreate, so it must be cleared and refilled
     * in place rather than reassigned.
     */
    public ArrayList<MemberWinLossReportUplineGroupPayout> reportPayoutArrayList = new ArrayList<>();

    /**
     * Sum of every payout across the whole report; it is set back to zero at the start of each
     * reportCallback call.
     */
    private double grandTotalPayout = 0.00;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_standard);

        AppBarLayout toolbarLayout = findViewById(R.id.toolbar_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TabLayout tabLayout = findViewById(R.id.tab_layout);

        setSupportActionBar(toolbar);
        tabLayout.setVisibility(View.GONE);
        // The "M00531" translation's %%name%% placeholder is replaced by the "username" extra, or
        // by an empty string when no name was passed.
        getSupportActionBar().setTitle(application.getLanguageTranslation("M00531").replace("%%name%%", getIntent().getStringExtra("username") != null ? getIntent().getStringExtra("username") : ""));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // clear FLAG_TRANSLUCENT_STATUS flag:
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // get layout
        FrameLayout container = (FrameLayout) findViewById(R.id.container);
        View layout = LayoutInflater.from(this).inflate(R.layout.layout_member_win_loss_report_upline_group_payout, null);

        LinearLayout reportPayoutListLayout = (LinearLayout) layout.findViewById(R.id.report_payout_list_layout);

        noResults = (TextView) layout.findViewById(R.id.no_results);
        noResults.setText(application.getLanguageTranslation("E00179"));
        // Hidden until reportCallback finds that no row could be built.
        noResults.setVisibility(View.GONE);

        RecyclerView reportPayoutList = (RecyclerView) layout.findViewById(R.id.report_payout_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        reportPayoutList.setLayoutManager(linearLayoutManager);
        adapter = new MemberWinLossReportUplineGroupPayoutListAdapter(this, reportPayoutArrayList);
        reportPayoutList.setAdapter(adapter);

        LinearLayout reportPayoutGrandTotalLayout = (LinearLayout) layout.findViewById(R.id.report_payout_grand_total_layout);
        reportPayoutGrandTotal = (TextView) layout.findViewById(R.id.report_payout_grand_total);

        // Clearing the container first leaves this inflated layout as its only child.
        container.removeAllViews();
        container.addView(layout);

        // Without the extra, nothing is parsed, so the list stays empty and neither the
        // empty-state text nor the grand total is updated.
        if (getIntent().getStringExtra("payoutData") != null) {
            reportCallback(getIntent().getStringExtra("payoutData"));
        }
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp () {
        // The up arrow reuses back navigation and reports the event as handled.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed () {
        super.onBackPressed();
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
    }

    /**
     * Begin Callback[s] Section
     *
     */

    public void reportCallback (String jsonData) {
        reportPayoutArrayList.clear();

        grandTotalPayout = 0.00;

        try {

            // Each reportData entry needs a "linkage" array and a "payout" object keyed by
            // yyyy-MM-dd dates, each key holding entries with number, amount, payout, companyName,
            // packageName and winnerType; any absent key throws JSONException.
            JSONObject responseObj = new JSONObject(jsonData);
            JSONArray responseReportDataObj = responseObj.getJSONArray("reportData");

            for (int x = 0; x < responseReportDataObj.length(); x++) {
                // A JSON null compares equal to null through JSONObject.NULL, so such entries are
                // passed over without creating a row.
                if (!responseReportDataObj.get(x).equals(null)) {
                    JSONObject reportData = responseReportDataObj.getJSONObject(x);

                    MemberWinLossReportUplineGroupPayout memberWinLossReportUplineGroupPayout = new MemberWinLossReportUplineGroupPayout();

                    // data -> linkage
                    JSONArray linkage = reportData.getJSONArray("linkage");
                    ArrayList<String> linkageList = new ArrayList<String>();
                    for (int y = 0; y < linkage.length(); y++) {
                        linkageList.add(linkage.getString(y));
                    }
                    memberWinLossReportUplineGroupPayout.setLinkage(linkageList);

                    // data -> payout
                    JSONObject payout = reportData.getJSONObject("payout");
                    ArrayList<MemberWinLossReportUplineGroupPayoutDetail> memberWinLossReportUplineGroupPayoutDetails = new ArrayList<MemberWinLossReportUplineGroupPayoutDetail>();

                    // Row total, reset for every entry and built from the same payouts as that
                    // row's date subtotals.
                    double totalPayout = 0.00;

                    Iterator<?> keys = payout.keys();

                    while (keys.hasNext()) {
                        String key = (String) keys.next();

                        MemberWinLossReportUplineGroupPayoutDetail memberWinLossReportUplineGroupPayoutDetail = new MemberWinLossReportUplineGroupPayoutDetail();

                        // The yyyy-MM-dd key is converted to a timestamp and reformatted as
                        // dd/MM/yyyy for display.
                        memberWinLossReportUplineGroupPayoutDetail.setDate(DateTimeFormatting.getDateTime("dd/MM/yyyy", DateTimeFormatting.getTimestamp("yyyy-MM-dd", key)));

                        JSONArray payoutDetail = payout.getJSONArray(key);
                        // Date subtotal, reset for every key of the payout object.
                        double payoutSubTotal = 0.00;

                        ArrayList<MemberWinLossReportUplineGroupPayoutDetailNumber> memberWinLossReportUplineGroupPayoutDetailNumbers = new ArrayList<MemberWinLossReportUplineGroupPayoutDetailNumber>();

                        for (int z = 0; z < payoutDetail.length(); z++) {
                            JSONObject payoutDetailChild = payoutDetail.getJSONObject(z);

                            MemberWinLossReportUplineGroupPayoutDetailNumber memberWinLossReportUplineGroupPayoutDetailNumber = new MemberWinLossReportUplineGroupPayoutDetailNumber();

                            memberWinLossReportUplineGroupPayoutDetailNumber.setNumber(payoutDetailChild.getString("number"));

                            // Both the parsed number and the original string are stored for amount
                            // and payout.
                            memberWinLossReportUplineGroupPayoutDetailNumber.setAmount(General.parseDouble(payoutDetailChild.getString("amount")));
                            memberWinLossReportUplineGroupPayoutDetailNumber.setAmountStr(payoutDetailChild.getString("amount"));

                            memberWinLossReportUplineGroupPayoutDetailNumber.setPayout(General.parseDouble(payoutDetailChild.getString("payout")));
                            memberWinLossReportUplineGroupPayoutDetailNumber.setPayoutStr(payoutDetailChild.getString("payout"));

                            memberWinLossReportUplineGroupPayoutDetailNumber.setCompanyName(payoutDetailChild.getString("companyName"));
                            memberWinLossReportUplineGroupPayoutDetailNumber.setPackageName(payoutDetailChild.getString("packageName"));

                            memberWinLossReportUplineGroupPayoutDetailNumber.setWinnerType(payoutDetailChild.getString("winnerType"));

                            memberWinLossReportUplineGroupPayoutDetailNumbers.add(memberWinLossReportUplineGroupPayoutDetailNumber);

                            // Each entry's payout is added to the grand total, the row total and
                            // the date subtotal. For example, payouts "3" and "7" under one date
                            // and "5" under another give subtotals 10 and 5 and a row total of 15.
                            grandTotalPayout += General.parseDouble(payoutDetailChild.getString("payout"));

                            totalPayout += General.parseDouble(payoutDetailChild.getString("payout"));

                            payoutSubTotal += General.parseDouble(payoutDetailChild.getString("payout"));
                        }

                        memberWinLossReportUplineGroupPayoutDetail.setPayout(payoutSubTotal);

                        // SET number list
                        memberWinLossReportUplineGroupPayoutDetail.setNumberList(memberWinLossReportUplineGroupPayoutDetailNumbers);

                        memberWinLossReportUplineGroupPayoutDetails.add(memberWinLossReportUplineGroupPayoutDetail);
                    }

                    // SET payout
                    memberWinLossReportUplineGroupPayout.setPayout(memberWinLossReportUplineGroupPayoutDetails);

                    memberWinLossReportUplineGroupPayout.setTotalPayout(totalPayout);

                    reportPayoutArrayList.add(memberWinLossReportUplineGroupPayout);
                }
            }

        } catch (JSONException e) {
            // A parse failure ends the loop early, but rows already added and their sums are kept,
            // and the visibility and grand total updates below still run.
            e.printStackTrace();
        }

        // Shows the empty-state text only when reportData produced no row at all.
        if (reportPayoutArrayList.size() > 0) {
            noResults.setVisibility(View.GONE);
        } else {
            noResults.setVisibility(View.VISIBLE);
        }

        // Written even when the list is empty, in which case it shows the translated "M00484"
        // label with a formatted zero.
        reportPayoutGrandTotal.setText(application.getLanguageTranslation("M00484") + ": $" + General.numberFormat(grandTotalPayout, application.getCreditDecimalPlaces(), true));
    }
}
