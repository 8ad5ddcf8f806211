/*
 * Shows one downline's payment entries in a swipe-to-refresh list, filled from JSON passed in the
 * launching intent or fetched with the "memberGetPaymentListing" web call.
 * downlinePaymentDetailCallback parses that JSON into the list the adapter shares, updates the
 * toolbar title and the application's credit figures, and toggles the empty-results text. Deleting
 * a row calls "memberRemoveDownlinePayment" and then reloads from the server. The add menu item
 * opens AddDownlinePaymentActivity, and a successful result sets reloadList so that onResume
 * reloads. The inherited isProcessing flag is checked by every caller before a request starts, and
 * setResult(RESULT_OK) tells the launching screen that the data changed.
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
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.valrador.R;
import com.valrador.adapter.DownlinePaymentDetailListAdapter;
import com.valrador.model.CurlResponse;
import com.valrador.model.DownlinePaymentDetail;
import com.valrador.model.RequestCase;
import com.valrador.util.CurlWebService;
import com.valrador.util.General;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownlinePaymentDetailActivity extends BaseActivity {
    /**
     * Used only as the tag for the request and response log lines.
     */
    private String mClassName = this.getClass().getSimpleName();
    private SwipeRefreshLayout downlinePaymentDetailListSwipe;
    /**
     * The same instance is handed to the adapter, so it is always cleared and refilled in place
     * and followed by notifyDataSetChanged. Assigning a new list here would leave the adapter
     * showing stale rows.
     */
    private ArrayList<DownlinePaymentDetail> downlinePaymentDetailArrayList = new ArrayList<>();
    private DownlinePaymentDetailListAdapter adapter;
    private TextView noResults;
    /**
     * Set in onActivityResult after a payment is added and consumed once in onResume, so the
     * reload runs when this screen is visible again.
     */
    private boolean reloadList = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_standard);

        AppBarLayout appBarLayout = findViewById(R.id.toolbar_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        setSupportActionBar(toolbar);
        tabLayout.setVisibility(View.GONE);

        // Uses the "username" extra until data is parsed, or an empty title if the extra is
        // missing. downlinePaymentDetailCallback later overwrites it with the username from the
        // response.
        getSupportActionBar().setTitle(getIntent().getStringExtra("username") != null ? getIntent().getStringExtra("username") : "");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        // On API 21 and above, clears the translucent status bar flag so the status bar is drawn
        // normally above the toolbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        FrameLayout frameLayout = findViewById(R.id.container);
        // Inflated with no parent and attached to the container further down, after the
        // container's old children are removed.
        View downlinePaymentDetailView = LayoutInflater.from(this).inflate(R.layout.layout_downline_payment_detail, null);

        downlinePaymentDetailListSwipe = downlinePaymentDetailView.findViewById(R.id.downline_payment_detail_list_swipe);
        downlinePaymentDetailListSwipe.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimary));
        downlinePaymentDetailListSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull is ignored while another request is running, so a refresh never overlaps
                // a delete or an earlier load.
                if(!isProcessing) {
                    loadDownlinePaymentDetailData(true);
                }
            }
        });

        noResults = downlinePaymentDetailView.findViewById(R.id.no_results);
        // The empty-results text comes from the application's translation lookup and stays hidden
        // until a load finds no rows.
        noResults.setText(application.getLanguageTranslation("E00179"));
        noResults.setVisibility(View.GONE);

        RecyclerView downlinePaymentDetailList = downlinePaymentDetailView.findViewById(R.id.downline_payment_detail_list);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        downlinePaymentDetailList.setLayoutManager(llm);
        // The adapter reads rows from downlinePaymentDetailArrayList, so the delete callback's
        // position indexes that same list.
        adapter = new DownlinePaymentDetailListAdapter(this, downlinePaymentDetailArrayList);
        adapter.setOnDeleteClickListener(new DownlinePaymentDetailListAdapter.OnDeleteClickListener() {
            @Override
            public void onDeleteClicked(final int position) {
                // The flag is set before the dialog and request, so a second tap while the delete
                // is in flight does nothing.
                if(!isProcessing){
                    isProcessing = true;
                    displayLoadingDialog();

                    Map<String, Object> input = new HashMap<>();
                    // Defaults to 0 when the launching intent has no "downlineID" extra.
                    input.put("downlineID", getIntent().getLongExtra("downlineID", 0));

                    // The service takes an array of transaction IDs; here it always holds exactly
                    // one, the id of the tapped row.
                    JsonArray transIDArr = new JsonArray();
                    transIDArr.add(downlinePaymentDetailArrayList.get(position).getId());
                    input.put("transIDArr", transIDArr);

                    callWebservice(application.getWebserviceUrl(), "memberRemoveDownlinePayment", input, new CurlWebService.CurlWebServiceListener() {
                        @Override
                        public void onTaskCompleted(CurlResponse response) {
                            Log.i(mClassName, "memberRemoveDownlinePayment (Status) => " + response.getStatus());
                            Log.i(mClassName, "memberRemoveDownlinePayment (Code) => " + response.getCode());
                            Log.i(mClassName, "memberRemoveDownlinePayment (Message) => " + response.getMessage());
                            Log.i(mClassName, "memberRemoveDownlinePayment (Data) => " + response.getData());

                            try {
                                // Even a successful delete may return updated credit figures. If
                                // the data is not valid JSON, the exception is logged and the
                                // figures are left unchanged.
                                JSONObject json = new JSONObject(response.getData());

                                if(json.has("creditLimit")){
                                    application.setCreditLimit(json.getDouble("creditLimit"));
                                }

                                if(json.has("creditBalance")){
                                    application.setCreditBalance(json.getDouble("creditBalance"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The result is set here so the launching screen learns of the change
                            // even if the user leaves without doing anything else.
                            Intent returnIntent = new Intent();
                            setResult(RESULT_OK, returnIntent);

                            isProcessing = false;
                            dismissLoadingDialog();
                            // The row is not removed locally. Closing the dialog triggers a full
                            // reload, so the list always mirrors the server, including
                            // recalculated balances.
                            displayCommonDialog(response.getMessage(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    loadDownlinePaymentDetailData(false);
                                }
                            });
                        }
                        @Override
                        public void onTaskError(CurlResponse response) {
                            Log.i(mClassName, "memberRemoveDownlinePayment (Status) => " + response.getStatus());
                            Log.i(mClassName, "memberRemoveDownlinePayment (Code) => " + response.getCode());
                            Log.i(mClassName, "memberRemoveDownlinePayment (Message) => " + response.getMessage());

                            try {
                                JSONObject json = new JSONObject(response.getData());

                                if(json.has("creditLimit")){
                                    application.setCreditLimit(json.getDouble("creditLimit"));
                                }

                                if(json.has("creditBalance")){
                                    application.setCreditBalance(json.getDouble("creditBalance"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The flag is cleared before any dialog is shown, so the user can
                            // retry at once after dismissing it.
                            isProcessing = false;
                            dismissLoadingDialog();

                            // Code 3: reset data and return to login
                            if(response.getCode().equals("3")) {
                                displayCommonDialog(response.getMessage(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        application.resetData();
                                        goToLogin();
                                    }
                                });
                            }
                            else {
                                // Any other error code only shows the server message, and the list
                                // is left as it was.
                                displayCommonDialog(response.getMessage(), null);
                            }
                        }
                        @Override
                        public void onConnectionError(CurlResponse response) {
                            // No response data is available on a connection failure, so only the
                            // flag and the dialog are reset before the generic error dialog.
                            isProcessing = false;
                            dismissLoadingDialog();
                            connectErrorDialog();
                        }
                        @Override
                        public void onLatestVersionAvailable(CurlResponse response) {
                            Log.i(mClassName, "memberRemoveDownlinePayment (Status) => " + response.getStatus());
                            Log.i(mClassName, "memberRemoveDownlinePayment (Code) => " + response.getCode());
                            Log.i(mClassName, "memberRemoveDownlinePayment (Message) => " + response.getMessage());

                            // Stays empty if the data is not JSON or has no "link" field, which
                            // selects the plain-message branch below.
                            String link = "";
                            try {
                                JSONObject json = new JSONObject(response.getData());
                                link = json.optString("link", "");

                                if(json.has("creditLimit")){
                                    application.setCreditLimit(json.getDouble("creditLimit"));
                                }

                                if(json.has("creditBalance")){
                                    application.setCreditBalance(json.getDouble("creditBalance"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            isProcessing = false;
                            dismissLoadingDialog();

                            // When a link is present, the dialog's button opens it with
                            // ACTION_VIEW. A failure such as no app able to handle the URI is
                            // caught and logged, so the screen does not crash.
                            if(link!=null && !link.equals("")){
                                final String downloadLink = link;
                                displayCommonDialog(response.getMessage(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            Intent newActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLink));
                                            startActivity(newActivity);
                                        }
                                        catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                            else {
                                displayCommonDialog(response.getMessage(), null);
                            }
                        }
                    });
                }
            }
        });
        downlinePaymentDetailList.setAdapter(adapter);

        frameLayout.removeAllViews();
        frameLayout.addView(downlinePaymentDetailView);

        // On first creation the list is empty. Data passed by the caller is used when present, so
        // the screen opens without a network call.
        if(downlinePaymentDetailArrayList.isEmpty() && !isProcessing){
            String downlinePaymentDetailData = getIntent().getStringExtra("downlinePaymentDetailData") != null ? getIntent().getStringExtra("downlinePaymentDetailData") : "";
            if(!downlinePaymentDetailData.equals("")) {
                // The parse runs synchronously on the main thread, so the loading dialog is shown
                // and dismissed within this same block.
                isProcessing = true;
                displayLoadingDialog();

                // Reads the extra again with the same null-to-empty fallback, giving the same
                // non-empty string checked above.
                downlinePaymentDetailCallback(getIntent().getStringExtra("downlinePaymentDetailData") != null ? getIntent().getStringExtra("downlinePaymentDetailData") : "");

                isProcessing = false;
                dismissLoadingDialog();
            }

            else {
                // No preloaded data, so the list is fetched with the loading dialog rather than
                // the swipe spinner.
                loadDownlinePaymentDetailData(false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_payment_detail, menu);
        // Despite the variable name, this is the add-payment item; only its title is replaced with
        // translated text.
        MenuItem searchBar = menu.findItem(R.id.add_payment);
        searchBar.setTitle(application.getLanguageTranslation("M00451"));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.add_payment) {
            Intent newActivity = new Intent(this, AddDownlinePaymentActivity.class);
            newActivity.putExtra("downlineID", getIntent().getLongExtra("downlineID", 0));
            // The outcome comes back through onActivityResult under
            // RequestCase.ADD_DOWNLINE_PAYMENT.
            startActivityForResult(newActivity, RequestCase.ADD_DOWNLINE_PAYMENT);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow behave exactly like the back button.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before the processing check, so if a request is already running when
        // the screen resumes, this reload is dropped rather than retried.
        if(reloadList) {
            reloadList = false;
            if (!isProcessing) {
                loadDownlinePaymentDetailData(false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RequestCase.ADD_DOWNLINE_PAYMENT && resultCode == RESULT_OK) {
            // Only a RESULT_OK from the add screen schedules a reload, and it also passes
            // RESULT_OK on to this screen's own caller.
            reloadList = true;
            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
        }
    }

    /**
     * Starts the listing request and sets isProcessing itself without checking it, so callers must
     * check the flag first. isRefreshing chooses the swipe spinner or the loading dialog, and each
     * of the four callbacks clears the flag, dismisses the dialog and stops the spinner, whichever
     * one was used.
     */
    public void loadDownlinePaymentDetailData(boolean isRefreshing){
        isProcessing = true;

        if(isRefreshing) { //Show Refresh Animation From SwipeRefreshLayout
            downlinePaymentDetailListSwipe.setRefreshing(true);
        }
        else { //Show Loading Dialog
            displayLoadingDialog();
        }

        Map<String, Object> input = new HashMap<>();
        input.put("downlineID", getIntent().getLongExtra("downlineID", 0));
        callWebservice(application.getWebserviceUrl(), "memberGetPaymentListing", input, new CurlWebService.CurlWebServiceListener() {
            @Override
            public void onTaskCompleted(CurlResponse response) {
                Log.i(mClassName, "memberGetPaymentListing (Status) => " + response.getStatus());
                Log.i(mClassName, "memberGetPaymentListing (Code) => " + response.getCode());
                Log.i(mClassName, "memberGetPaymentListing (Message) => " + response.getMessage());
                Log.i(mClassName, "memberGetPaymentListing (Data) => " + response.getData());

                // Parsing also updates the empty-results text and notifies the adapter, so only
                // the busy indicators remain to be cleared here.
                downlinePaymentDetailCallback(response.getData());

                isProcessing = false;
                dismissLoadingDialog();
                downlinePaymentDetailListSwipe.setRefreshing(false);
            }
            @Override
            public void onTaskError(CurlResponse response) {
                Log.i(mClassName, "memberGetPaymentListing (Status) => " + response.getStatus());
                Log.i(mClassName, "memberGetPaymentListing (Code) => " + response.getCode());
                Log.i(mClassName, "memberGetPaymentListing (Message) => " + response.getMessage());

                // On an error the current rows are kept; only credit figures sent with the error
                // are applied.
                try {
                    JSONObject json = new JSONObject(response.getData());

                    if(json.has("creditLimit")){
                        application.setCreditLimit(json.getDouble("creditLimit"));
                    }

                    if(json.has("creditBalance")){
                        application.setCreditBalance(json.getDouble("creditBalance"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The empty-results text reflects whatever rows were already loaded, so an error
                // on refresh still shows the old list.
                if(downlinePaymentDetailArrayList.size()>0) {
                    noResults.setVisibility(View.GONE);
                }
                else {
                    noResults.setVisibility(View.VISIBLE);
                }

                adapter.notifyDataSetChanged();

                isProcessing = false;
                dismissLoadingDialog();
                downlinePaymentDetailListSwipe.setRefreshing(false);

                // Code 3: reset data and return to login
                if(response.getCode().equals("3")) {
                    displayCommonDialog(response.getMessage(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            application.resetData();
                            goToLogin();
                        }
                    });
                }
                else {
                    displayCommonDialog(response.getMessage(), null);
                }
            }
            @Override
            public void onConnectionError(CurlResponse response) {
                // As with the error path, the earlier rows stay on screen and the empty text shows
                // only if nothing was ever loaded.
                if(downlinePaymentDetailArrayList.size()>0) {
                    noResults.setVisibility(View.GONE);
                }
                else {
                    noResults.setVisibility(View.VISIBLE);
                }

                adapter.notifyDataSetChanged();

                isProcessing = false;
                dismissLoadingDialog();
                downlinePaymentDetailListSwipe.setRefreshing(false);

                connectErrorDialog();
            }
            @Override
            public void onLatestVersionAvailable(CurlResponse response) {
                Log.i(mClassName, "memberGetPaymentListing (Status) => " + response.getStatus());
                Log.i(mClassName, "memberGetPaymentListing (Code) => " + response.getCode());
                Log.i(mClassName, "memberGetPaymentListing (Message) => " + response.getMessage());

                // Same handling as the delete flow: without a usable "link", only the message is
                // shown.
                String link = "";
                try {
                    JSONObject json = new JSONObject(response.getData());
                    link = json.optString("link", "");

                    if(json.has("creditLimit")){
                        application.setCreditLimit(json.getDouble("creditLimit"));
                    }

                    if(json.has("creditBalance")){
                        application.setCreditBalance(json.getDouble("creditBalance"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(downlinePaymentDetailArrayList.size()>0) {
                    noResults.setVisibility(View.GONE);
                }
                else {
                    noResults.setVisibility(View.VISIBLE);
                }

                adapter.notifyDataSetChanged();

                isProcessing = false;
                dismissLoadingDialog();
                downlinePaymentDetailListSwipe.setRefreshing(false);

                if(link!=null && !link.equals("")){
                    final String downloadLink = link;
                    displayCommonDialog(response.getMessage(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent newActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLink));
                                startActivity(newActivity);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                else {
                    displayCommonDialog(response.getMessage(), null);
                }
            }
        });
    }

    /**
     * Parses a response into the list. The list is cleared only after the top-level JSON parses,
     * so malformed text keeps the old rows. A missing field after that point throws part-way. For
     * example, if a three-entry paymentList has no "remark" in its second entry, the list keeps
     * just the first entry and the credit figures are not applied.
     */
    public void downlinePaymentDetailCallback(String resData) {
        try {
            JSONObject data = new JSONObject(resData);
            downlinePaymentDetailArrayList.clear();

            // Throws if "username" is missing, which happens after the clear above, so the list
            // ends up empty.
            getSupportActionBar().setTitle(data.getString("username"));

            JSONArray paymentList = data.getJSONArray("paymentList");
            for(int i=0; i<paymentList.length(); i++){
                // Null entries in paymentList are skipped, because org.json's NULL sentinel
                // reports itself equal to null.
                if (!paymentList.get(i).equals(null)) {
                    JSONObject downlineObject = paymentList.getJSONObject(i);
                    DownlinePaymentDetail downlinePaymentDetail = new DownlinePaymentDetail();

                    downlinePaymentDetail.setId(downlineObject.getLong("id"));
                    downlinePaymentDetail.setDate(downlineObject.getString("date"));
                    downlinePaymentDetail.setRemark(downlineObject.getString("remark"));

                    // Both the parsed number and the server's original string are stored for
                    // payout and balance, so the row can show the text exactly as sent.
                    downlinePaymentDetail.setPayout(General.parseDouble(downlineObject.getString("payout")));
                    downlinePaymentDetail.setPayoutStr(downlineObject.getString("payout"));

                    downlinePaymentDetail.setBalance(General.parseDouble(downlineObject.getString("balance")));
                    downlinePaymentDetail.setBalanceStr(downlineObject.getString("balance"));

                    downlinePaymentDetailArrayList.add(downlinePaymentDetail);
                }
            }

            // The credit fields are optional and update application-wide values only when present.
            if(data.has("creditLimit")){
                application.setCreditLimit(data.getDouble("creditLimit"));
            }

            if(data.has("creditBalance")){
                application.setCreditBalance(data.getDouble("creditBalance"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even after a parse failure, so an empty list caused by an exception still shows the
        // empty-results text.
        if(downlinePaymentDetailArrayList.size()>0) {
            noResults.setVisibility(View.GONE);
        }
        else {
            noResults.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();
    }
}
