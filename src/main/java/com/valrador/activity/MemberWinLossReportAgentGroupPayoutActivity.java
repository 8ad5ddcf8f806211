/*
 * Shows a read-only payout report that arrives as a JSON string in the launching intent's
 * "payoutData" extra. onCreate sets up the toolbar, inflates the report layout into the shared
 * container and binds a RecyclerView adapter to reportPayoutArrayList, then passes the extra to
 * reportCallback. reportCallback rebuilds that list from scratch. Each non-null entry of
 * "reportData" becomes one row with its linkage strings and a list of per-date details, and each
 * date holds its numbered payout entries. Payouts are summed at three levels at once (per date,
 * per row and across the whole report), and the overall sum is shown as the grand total.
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
import com.valrador.adapter.MemberWinLossReportAgentGroupPayoutListAdapter;
import com.valrador.model.MemberWinLossReportAgentGroupPayout;
import com.valrador.model.MemberWinLossReportAgentGroupPayoutDetail;
import com.valrador.model.MemberWinLossReportAgentGroupPayoutDetailNumber;
import com.valrador.util.DateTimeFormatting;
import com.valrador.util.General;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberWinLossReportAgentGroupPayoutActivity extends BaseActivity {
    
    private String mClassName = getClass().getSimpleName();

    private TextView noResults, reportPayoutGrandTotal;

    private MemberWinLossReportAgentGroupPayoutListAdapter adapter;
        
    /**
     * The adapter is given this same list instance in onCreate, so reportCallback clears and
     * refills it in place; assigning a new list here would leave the adapter holding the old one.
     */
    public ArrayList<MemberWinLossReportAgentGroupPayout> reportPayoutArrayList = new ArrayList<>();

    /**
     * Running sum of every entry's "payout" across all rows; reportCallback resets it to zero
     * first, so calling it again does not add to an earlier report's total.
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
        // The title comes from translation "M00531", with its %%name%% placeholder filled by the
        // "username" extra, or by an empty string when that extra is absent, so the placeholder
        // text never shows.
        getSupportActionBar().setTitle(application.getLanguageTranslation("M00531").replace("%%name%%", getIntent().getStringExtra("username") != null ? getIntent().getStringExtra("username") : ""));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // clear FLAG_TRANSLUCENT_STATUS flag:
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // get layout
        FrameLayout container = (FrameLayout) findViewById(R.id.container);
        View layout = LayoutInflater.from(this).inflate(R.layout.layout_member_win_loss_report_agent_group_payout, null);

        LinearLayout reportPayoutListLayout = (LinearLayout) layout.findViewById(R.id.report_payout_list_layout);

        noResults = (TextView) layout.findViewById(R.id.no_results);
        // The empty-state text starts hidden; only reportCallback decides whether it becomes
        // visible.
        noResults.setText(application.getLanguageTranslation("E00179"));
        noResults.setVisibility(View.GONE);

        RecyclerView reportPayoutList = (RecyclerView) layout.findViewById(R.id.report_payout_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        reportPayoutList.setLayoutManager(linearLayoutManager);
        adapter = new MemberWinLossReportAgentGroupPayoutListAdapter(this, reportPayoutArrayList);
        reportPayoutList.setAdapter(adapter);

        LinearLayout reportPayoutGrandTotalLayout = (LinearLayout) layout.findViewById(R.id.report_payout_grand_total_layout);
        reportPayoutGrandTotal = (TextView) layout.findViewById(R.id.report_payout_grand_total);

        // Any earlier child of the shared container is removed first, so only this report layout
        // is shown in it.
        container.removeAllViews();
        container.addView(layout);

        // Parsing runs only when the extra is present; without it the list stays empty, the
        // no-results text stays hidden and the grand total text is never set.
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
        // The toolbar's up arrow is routed through the same path as the back button.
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

            // Expected shape:
            // {"reportData":[{"linkage":[...],"payout":{"<yyyy-MM-dd>":[{"number","amount","payout","companyName","packageName","winnerType"},...]}},...]};
            // a missing key or a wrong type throws JSONException and ends parsing.
            JSONObject responseObj = new JSONObject(jsonData);
            JSONArray responseReportDataObj = responseObj.getJSONArray("reportData");

            for (int x = 0; x < responseReportDataObj.length(); x++) {
                // JSONObject.NULL equals null, so JSON null entries in reportData are skipped and
                // produce no row.
                if (!responseReportDataObj.get(x).equals(null)) {
                    JSONObject reportData = responseReportDataObj.getJSONObject(x);

                    MemberWinLossReportAgentGroupPayout memberWinLossReportAgentGroupPayout = new MemberWinLossReportAgentGroupPayout();

                    // data -> linkage
                    JSONArray linkage = reportData.getJSONArray("linkage");
                    ArrayList<String> linkageList = new ArrayList<String>();
                    for (int y = 0; y < linkage.length(); y++) {
                        linkageList.add(linkage.getString(y));
                    }
                    memberWinLossReportAgentGroupPayout.setLinkage(linkageList);

                    // data -> payout
                    JSONObject payout = reportData.getJSONObject("payout");
                    ArrayList<MemberWinLossReportAgentGroupPayoutDetail> memberWinLossReportAgentGroupPayoutDetails = new ArrayList<MemberWinLossReportAgentGroupPayoutDetail>();

                    // Per-row sum, restarted for each reportData entry; it ends up equal to the
                    // sum of that row's date subtotals.
                    double totalPayout = 0.00;

                    // Each key of the payout object is a yyyy-MM-dd date. It is turned into a
                    // timestamp and then into a dd/MM/yyyy label, and the details follow the
                    // object's key iteration order.
                    Iterator<?> keys = payout.keys();

                    while (keys.hasNext()) {
                        String key = (String) keys.next();

                        MemberWinLossReportAgentGroupPayoutDetail memberWinLossReportAgentGroupPayoutDetail = new MemberWinLossReportAgentGroupPayoutDetail();

                        memberWinLossReportAgentGroupPayoutDetail.setDate(DateTimeFormatting.getDateTime("dd/MM/yyyy", DateTimeFormatting.getTimestamp("yyyy-MM-dd", key)));

                        JSONArray payoutDetail = payout.getJSONArray(key);
                        // Per-date sum, restarted for each date key.
                        double payoutSubTotal = 0.00;

                        ArrayList<MemberWinLossReportAgentGroupPayoutDetailNumber> memberWinLossReportAgentGroupPayoutDetailNumbers = new ArrayList<MemberWinLossReportAgentGroupPayoutDetailNumber>();

                        for (int z = 0; z < payoutDetail.length(); z++) {
                            JSONObject payoutDetailChild = payoutDetail.getJSONObject(z);

                            MemberWinLossReportAgentGroupPayoutDetailNumber memberWinLossReportAgentGroupPayoutDetailNumber = new MemberWinLossReportAgentGroupPayoutDetailNumber();

                            memberWinLossReportAgentGroupPayoutDetailNumber.setNumber(payoutDetailChild.getString("number"));

                            // Amount and payout are stored both as parsed doubles and as the raw
                            // JSON strings, so the original text is kept alongside the number.
                            memberWinLossReportAgentGroupPayoutDetailNumber.setAmount(General.parseDouble(payoutDetailChild.getString("amount")));
                            memberWinLossReportAgentGroupPayoutDetailNumber.setAmountStr(payoutDetailChild.getString("amount"));

                            memberWinLossReportAgentGroupPayoutDetailNumber.setPayout(General.parseDouble(payoutDetailChild.getString("payout")));
                            memberWinLossReportAgentGroupPayoutDetailNumber.setPayoutStr(payoutDetailChild.getString("payout"));

                            memberWinLossReportAgentGroupPayoutDetailNumber.setCompanyName(payoutDetailChild.getString("companyName"));
                            memberWinLossReportAgentGroupPayoutDetailNumber.setPackageName(payoutDetailChild.getString("packageName"));

                            memberWinLossReportAgentGroupPayoutDetailNumber.setWinnerType(payoutDetailChild.getString("winnerType"));

                            memberWinLossReportAgentGroupPayoutDetailNumbers.add(memberWinLossReportAgentGroupPayoutDetailNumber);

                            // One payout value feeds three sums. For example, a row with one date
                            // holding payouts "10" and "2.5" and another date holding "4" gets
                            // subtotals 12.5 and 4 and a row total of 16.5, and that 16.5 is added
                            // to the grand total on top of the other rows.
                            grandTotalPayout += General.parseDouble(payoutDetailChild.getString("payout"));

                            totalPayout += General.parseDouble(payoutDetailChild.getString("payout"));

                            payoutSubTotal += General.parseDouble(payoutDetailChild.getString("payout"));
                        }

                        memberWinLossReportAgentGroupPayoutDetail.setPayout(payoutSubTotal);

                        // SET number list
                        memberWinLossReportAgentGroupPayoutDetail.setNumberList(memberWinLossReportAgentGroupPayoutDetailNumbers);

                        memberWinLossReportAgentGroupPayoutDetails.add(memberWinLossReportAgentGroupPayoutDetail);
                    }

                    // SET payout
                    memberWinLossReportAgentGroupPayout.setPayout(memberWinLossReportAgentGroupPayoutDetails);

                    memberWinLossReportAgentGroupPayout.setTotalPayout(totalPayout);

                    reportPayoutArrayList.add(memberWinLossReportAgentGroupPayout);
                }
            }

        } catch (JSONException e) {
            // Parsing stops at the first failing entry, but rows finished before it stay in the
            // list and their payouts stay in grandTotalPayout, because the display code below
            // still runs.
            e.printStackTrace();
        }

        // The no-results text is shown only when no row was built, whether reportData was empty,
        // held only nulls or failed on its first entry.
        if (reportPayoutArrayList.size() > 0) {
            noResults.setVisibility(View.GONE);
        } else {
            noResults.setVisibility(View.VISIBLE);
        }

        // The label comes from translation "M00484", followed by ": $" and the grand total
        // formatted to the application's credit decimal places.
        reportPayoutGrandTotal.setText(application.getLanguageTranslation("M00484") + ": $" + General.numberFormat(grandTotalPayout, application.getCreditDecimalPlaces(), true));
    }
}
