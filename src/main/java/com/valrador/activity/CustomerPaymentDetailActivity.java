/*
 * Shows one customer's payment records and lets the user delete a record or open a screen to add
 * one. The records come either ready-made as JSON in the launching intent's
 * "customerPaymentDetailData" extra or from the "getCustomerPaymentDetailList" web-service call.
 * Both routes end in customerPaymentDetailCallback, which refills the list shared with the
 * adapter. The inherited isProcessing flag keeps requests from overlapping: each load or delete
 * sets it before calling the service, and each listener branch clears it again. Server replies may
 * also update the application's credit limit and balance, and a delete or a successful add sets
 * RESULT_OK for the calling screen.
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
import com.valrador.adapter.CustomerPaymentDetailListAdapter;
import com.valrador.model.CurlResponse;
import com.valrador.model.CustomerPaymentDetail;
import com.valrador.model.RequestCase;
import com.valrador.util.CurlWebService;
import com.valrador.util.General;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerPaymentDetailActivity extends BaseActivity {
    /**
     * Used only as the log tag for the request and response lines written by each web-service
     * listener.
     */
    private String mClassName = getClass().getSimpleName();

    private CustomerPaymentDetailListAdapter adapter;
    private SwipeRefreshLayout customerPaymentDetailListSwipe;
    /**
     * This same list instance is handed to the adapter in onCreate and is only ever cleared and
     * refilled in place, never reassigned. That is why notifyDataSetChanged is enough for the
     * adapter to show the new rows.
     */
    private ArrayList<CustomerPaymentDetail> customerPaymentDetailArrayList = new ArrayList<>();

    private TextView noResults;

    /**
     * Set by onActivityResult when an add succeeded and consumed by onResume, so that the reload
     * runs once this screen is in front again.
     */
    private boolean reloadList = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_standard);

        AppBarLayout mAppBarLayout = findViewById(R.id.toolbar_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TabLayout mTabLayout = findViewById(R.id.tab_layout);
        setSupportActionBar(toolbar);
        mTabLayout.setVisibility(View.GONE);
        // The title falls back to an empty string when the extra is absent.
        // customerPaymentDetailCallback later replaces it with the "phone" field from the payment
        // data.
        getSupportActionBar().setTitle(getIntent().getStringExtra("customerPhone") != null ? getIntent().getStringExtra("customerPhone") : "");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

        // check if app runs on Lollipop or later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // clear FLAG_TRANSLUCENT_STATUS flag:
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        FrameLayout container = findViewById(R.id.container);
        // Inflated without a parent; it is attached to the container only after the adapter and
        // listeners are wired up, once removeAllViews has emptied the container.
        View childView = LayoutInflater.from(this).inflate(R.layout.layout_customer_payment_detail, null);

        customerPaymentDetailListSwipe = childView.findViewById(R.id.customer_payment_detail_list_swipe);
        customerPaymentDetailListSwipe.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimary));
        customerPaymentDetailListSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull is ignored while another load or delete is in flight. Otherwise a second
                // response could rebuild the list while the first is still being handled.
                if (!isProcessing) {
                    loadCustomerPaymentDetailData(true);
                }
            }
        });

        noResults = (TextView) childView.findViewById(R.id.no_results);
        // The empty-state text is hidden at first. Each path that finishes a load sets its
        // visibility from the list size afterwards.
        noResults.setText(application.getLanguageTranslation("E00179"));
        noResults.setVisibility(View.GONE);

        RecyclerView customerPaymentDetailList = childView.findViewById(R.id.customer_payment_detail_list);
        LinearLayoutManager paymentHistoryLayoutManager = new LinearLayoutManager(this);
        paymentHistoryLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        customerPaymentDetailList.setLayoutManager(paymentHistoryLayoutManager);
        adapter = new CustomerPaymentDetailListAdapter(this, customerPaymentDetailArrayList);
        adapter.setOnDeleteClickListener(new CustomerPaymentDetailListAdapter.OnDeleteClickListener() {
            public void onDeleteClicked(int position) {
                // The delete path uses the same guard as loading, so a second tap during a request
                // does nothing.
                if (!isProcessing) {
                    isProcessing = true;
                    displayLoadingDialog();

                    // send to webservice
                    Map<String, Object> inputMap = new HashMap<String, Object>();
                    // With no "customerID" extra the request is sent with 0.
                    inputMap.put("customerID", getIntent().getLongExtra("customerID", 0));
                    inputMap.put("clientID", application.getUserID());

                    // The request always carries an array, here holding the id of the tapped row
                    // only. The position is an index into customerPaymentDetailArrayList, which
                    // the adapter displays in order.
                    JsonArray transIDArr = new JsonArray();
                    transIDArr.add(customerPaymentDetailArrayList.get(position).getId());
                    inputMap.put("transIDArr", transIDArr);

                    callWebservice(application.getWebserviceUrl(), "memberRemoveCustomerPayment", inputMap, new CurlWebService.CurlWebServiceListener() {

                        @Override
                        public void onTaskCompleted(CurlResponse curlResponse) {
                            Log.i(mClassName, "memberRemoveCustomerPayment (Status) => " + curlResponse.getStatus());
                            Log.i(mClassName, "memberRemoveCustomerPayment (Code) => " + curlResponse.getCode());
                            Log.i(mClassName, "memberRemoveCustomerPayment (Message) => " + curlResponse.getMessage());
                            Log.i(mClassName, "memberRemoveCustomerPayment (Data) => " + curlResponse.getData());

                            try {
                                // A successful delete may return fresh credit figures. If the data
                                // is not a JSON object, the exception is only printed and the flow
                                // goes on to close the dialog and report the message.
                                JSONObject dataObj = new JSONObject(curlResponse.getData());
                                if (dataObj.has("creditLimit")) {
                                    application.setCreditLimit(dataObj.getDouble("creditLimit"));
                                }
                                if (dataObj.has("creditBalance")) {
                                    application.setCreditBalance(dataObj.getDouble("creditBalance"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Marks the result as changed so the calling screen knows a payment
                            // was removed, even though this screen stays open.
                            Intent returnIntent = new Intent();
                            setResult(RESULT_OK, returnIntent);

                            isProcessing = false;
                            dismissLoadingDialog();
                            // The list is reloaded only after the user dismisses the message
                            // dialog, which shows a full loading dialog again rather than the
                            // swipe spinner.
                            displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    loadCustomerPaymentDetailData(false);
                                }
                            });
                        }

                        @Override
                        public void onTaskError(CurlResponse curlResponse) {
                            // On a failed delete the list is left as it is and is not reloaded;
                            // only the credit figures, if present, are taken from the reply.
                            Log.i(mClassName, "memberRemoveCustomerPayment (Status) => " + curlResponse.getStatus());
                            Log.i(mClassName, "memberRemoveCustomerPayment (Code) => " + curlResponse.getCode());
                            Log.i(mClassName, "memberRemoveCustomerPayment (Message) => " + curlResponse.getMessage());

                            try {
                                JSONObject dataObj = new JSONObject(curlResponse.getData());
                                if (dataObj.has("creditLimit")) {
                                    application.setCreditLimit(dataObj.getDouble("creditLimit"));
                                }
                                if (dataObj.has("creditBalance")) {
                                    application.setCreditBalance(dataObj.getDouble("creditBalance"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            isProcessing = false;
                            dismissLoadingDialog();

                            // code "3": reset data and return to login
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
                            // No response body is read here; the flag and dialog are cleared so
                            // the user can retry.
                            isProcessing = false;
                            dismissLoadingDialog();
                            connectErrorDialog();
                        }

                        @Override
                        public void onLatestVersionAvailable(CurlResponse curlResponse) {
                            Log.i(mClassName, "memberRemoveCustomerPayment (Status) => " + curlResponse.getStatus());
                            Log.i(mClassName, "memberRemoveCustomerPayment (Code) => " + curlResponse.getCode());
                            Log.i(mClassName, "memberRemoveCustomerPayment (Message) => " + curlResponse.getMessage());

                            // The link stays empty when the data is not JSON or has no "link"
                            // field. In that case the dialog only shows the message.
                            String downloadLink = "";
                            try {
                                JSONObject dataObj = new JSONObject(curlResponse.getData());
                                downloadLink = dataObj.optString("link", "");
                                if (dataObj.has("creditLimit")) {
                                    application.setCreditLimit(dataObj.getDouble("creditLimit"));
                                }
                                if (dataObj.has("creditBalance")) {
                                    application.setCreditBalance(dataObj.getDouble("creditBalance"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            isProcessing = false;
                            dismissLoadingDialog();

                            // Only a non-empty link makes the OK button open it through
                            // ACTION_VIEW. Any failure to start a viewer is caught and printed.
                            if (downloadLink != null && !downloadLink.equals("")) {
                                final String finalDownloadLink = downloadLink;
                                displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalDownloadLink));
                                            startActivity(browseIntent);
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
        customerPaymentDetailList.setAdapter(adapter);

        container.removeAllViews();
        container.addView(childView);

        // Load data for first time
        if (customerPaymentDetailArrayList.isEmpty() && !isProcessing) {
            // Runs on a fresh create, when the list is still empty. A non-empty extra is parsed
            // synchronously, so the loading dialog is shown and dismissed within this same call
            // and no request is sent.
            String customerPaymentDetailData = getIntent().getStringExtra("customerPaymentDetailData") != null ? getIntent().getStringExtra("customerPaymentDetailData") : "";
            if (!customerPaymentDetailData.equals("")) {
                isProcessing = true;
                displayLoadingDialog();

                // Reads the extra again rather than reusing the local copy; the value is the same.
                customerPaymentDetailCallback(getIntent().getStringExtra("customerPaymentDetailData") != null ? getIntent().getStringExtra("customerPaymentDetailData") : "");

                isProcessing = false;
                dismissLoadingDialog();

            } else {
                // Load data
                loadCustomerPaymentDetailData(false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu to use in the action bar
        getMenuInflater().inflate(R.menu.activity_payment_detail, menu);
        // The add item's title is replaced with a translated string after inflation.
        MenuItem addPayment = menu.findItem(R.id.add_payment);
        addPayment.setTitle(application.getLanguageTranslation("M00451"));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case R.id.add_payment:
                // Opens the add screen for the same customer; its outcome is handled in
                // onActivityResult under the ADD_CUSTOMER_PAYMENT request code.
                Intent iAddCustomerPayment = new Intent(this, AddCustomerPaymentActivity.class);
                iAddCustomerPayment.putExtra("customerID", getIntent().getLongExtra("customerID", 0));
                startActivityForResult(iAddCustomerPayment, RequestCase.ADD_CUSTOMER_PAYMENT);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the back key, finishing this screen.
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
        // The flag is cleared before isProcessing is checked. If a request is running at that
        // moment, this resume does no reload and the pending reload is dropped.
        if (reloadList) {
            reloadList = false;

            if (!isProcessing) {
                loadCustomerPaymentDetailData(false);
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
        // The reload is deferred to onResume through reloadList instead of being started here.
        // Android delivers onActivityResult before onResume when returning to this screen.
        if (requestCode == RequestCase.ADD_CUSTOMER_PAYMENT) {
            if (resultCode == RESULT_OK) {
                reloadList = true;

                // Passes the change on to whoever opened this screen, the same way a delete does.
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
            }
        }
    }

    /**
     * isRefreshing picks the progress indicator: the swipe spinner for a pull, the modal loading
     * dialog otherwise. Each listener branch calls both dismissLoadingDialog and
     * setRefreshing(false), so either indicator is cleared whichever was used.
     */
    public void loadCustomerPaymentDetailData(boolean isRefreshing) {
        isProcessing = true;
        if (isRefreshing) {
            customerPaymentDetailListSwipe.setRefreshing(true);

        } else {
            displayLoadingDialog();
        }

        // send to webservice
        Map<String, Object> inputMap = new HashMap<String, Object>();
        // Uses the same customer and client identifiers as the delete request, with 0 when the
        // customer extra is missing.
        inputMap.put("customerID", getIntent().getLongExtra("customerID", 0));
        inputMap.put("clientID", application.getUserID());

        callWebservice(application.getWebserviceUrl(), "getCustomerPaymentDetailList", inputMap, new CurlWebService.CurlWebServiceListener() {

            @Override
            public void onTaskCompleted(CurlResponse curlResponse) {
                Log.i(mClassName, "getCustomerPaymentDetailList (Status) => " + curlResponse.getStatus());
                Log.i(mClassName, "getCustomerPaymentDetailList (Code) => " + curlResponse.getCode());
                Log.i(mClassName, "getCustomerPaymentDetailList (Message) => " + curlResponse.getMessage());
                Log.i(mClassName, "getCustomerPaymentDetailList (Data) => " + curlResponse.getData());

                // The raw data string goes straight to the parser, which clears and rebuilds the
                // list and sets the empty-state view.
                customerPaymentDetailCallback(curlResponse.getData());

                isProcessing = false;
                dismissLoadingDialog();
                customerPaymentDetailListSwipe.setRefreshing(false);
            }

            @Override
            public void onTaskError(CurlResponse curlResponse) {
                Log.i(mClassName, "getCustomerPaymentDetailList (Status) => " + curlResponse.getStatus());
                Log.i(mClassName, "getCustomerPaymentDetailList (Code) => " + curlResponse.getCode());
                Log.i(mClassName, "getCustomerPaymentDetailList (Message) => " + curlResponse.getMessage());

                // On a server error the current rows are kept; only the credit figures are taken
                // from the reply when it is a JSON object carrying them.
                try {
                    JSONObject dataObj = new JSONObject(curlResponse.getData());
                    if (dataObj.has("creditLimit")) {
                        application.setCreditLimit(dataObj.getDouble("creditLimit"));
                    }
                    if (dataObj.has("creditBalance")) {
                        application.setCreditBalance(dataObj.getDouble("creditBalance"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The empty-state view reflects whatever the list already holds. For example,
                // after an earlier successful load with rows, an error still leaves those rows
                // visible and the message hidden.
                if (customerPaymentDetailArrayList.size() > 0) {
                    noResults.setVisibility(View.GONE);

                } else {
                    noResults.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();

                isProcessing = false;
                dismissLoadingDialog();
                customerPaymentDetailListSwipe.setRefreshing(false);

                // code "3": reset data and return to login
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
                // A lost connection keeps the rows already shown and only updates the empty-state
                // view before showing the connection error dialog.
                if (customerPaymentDetailArrayList.size() > 0) {
                    noResults.setVisibility(View.GONE);

                } else {
                    noResults.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();

                isProcessing = false;
                dismissLoadingDialog();
                customerPaymentDetailListSwipe.setRefreshing(false);
                connectErrorDialog();
            }

            @Override
            public void onLatestVersionAvailable(CurlResponse curlResponse) {
                Log.i(mClassName, "getCustomerPaymentDetailList (Status) => " + curlResponse.getStatus());
                Log.i(mClassName, "getCustomerPaymentDetailList (Code) => " + curlResponse.getCode());
                Log.i(mClassName, "getCustomerPaymentDetailList (Message) => " + curlResponse.getMessage());

                String downloadLink = "";
                try {
                    JSONObject dataObj = new JSONObject(curlResponse.getData());
                    // optString returns the given empty default when "link" is absent, so the
                    // check below falls back to a plain message dialog.
                    downloadLink = dataObj.optString("link", "");
                    if (dataObj.has("creditLimit")) {
                        application.setCreditLimit(dataObj.getDouble("creditLimit"));
                    }
                    if (dataObj.has("creditBalance")) {
                        application.setCreditBalance(dataObj.getDouble("creditBalance"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // As on a server error, the existing rows stay; the update notice is shown on top
                // of them.
                if (customerPaymentDetailArrayList.size() > 0) {
                    noResults.setVisibility(View.GONE);

                } else {
                    noResults.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();

                isProcessing = false;
                dismissLoadingDialog();
                customerPaymentDetailListSwipe.setRefreshing(false);

                if (downloadLink != null && !downloadLink.equals("")) {
                    final String finalDownloadLink = downloadLink;
                    displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalDownloadLink));
                                startActivity(browseIntent);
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
     * Expects an object with "phone", a "paymentList" array of objects with "id", "date", "payout"
     * and "balance", and optional "creditLimit" and "creditBalance". The list is cleared only
     * after the text parses as JSON, so unparseable data keeps the old rows. A missing field after
     * the clear stops parsing midway. For example, with three entries where the second lacks "id",
     * only the first is kept.
     */
    public void customerPaymentDetailCallback(String data) {
        try {
            JSONObject dataObj = new JSONObject(data);

            customerPaymentDetailArrayList.clear();

            getSupportActionBar().setTitle(dataObj.getString("phone"));
            JSONArray paymentArray = dataObj.getJSONArray("paymentList");
            for(int i = 0;i < paymentArray.length();i++) {
                // JSON null entries in the array are skipped. org.json's NULL sentinel reports
                // itself equal to Java null, so this test catches them.
                if (!paymentArray.get(i).equals(null)) {
                    JSONObject paymentObj = paymentArray.getJSONObject(i);

                    CustomerPaymentDetail customerPaymentDetail = new CustomerPaymentDetail();

                    customerPaymentDetail.setId(paymentObj.getLong("id"));
                    customerPaymentDetail.setDate(paymentObj.getString("date"));

                    // Payout and balance are each stored twice: as a number via
                    // General.parseDouble and as the exact string the server sent.
                    customerPaymentDetail.setPayout(General.parseDouble(paymentObj.getString("payout")));
                    customerPaymentDetail.setPayoutStr(paymentObj.getString("payout"));
                    customerPaymentDetail.setBalance(General.parseDouble(paymentObj.getString("balance")));
                    customerPaymentDetail.setBalanceStr(paymentObj.getString("balance"));

                    customerPaymentDetailArrayList.add(customerPaymentDetail);
                }
            }

            // The credit figures are applied only if the whole list parsed, because any earlier
            // exception jumps past these lines.
            if (dataObj.has("creditLimit")) {
                application.setCreditLimit(dataObj.getDouble("creditLimit"));
            }
            if (dataObj.has("creditBalance")) {
                application.setCreditBalance(dataObj.getDouble("creditBalance"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs whether or not parsing failed, so the empty-state text appears whenever the list
        // ended up empty, including after a partial parse that kept no rows.
        if (customerPaymentDetailArrayList.size() > 0) {
            noResults.setVisibility(View.GONE);

        } else {
            noResults.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }
}
