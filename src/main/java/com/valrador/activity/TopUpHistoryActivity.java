/*
 * Shows the signed-in user's top-up history as a paged list with pull-to-refresh, scroll-triggered
 * loading of more pages, a detail dialog and a context menu for each row. onCreate builds the
 * views and wires the adapter callbacks, then requests page 1. loadTopupHistoryData sends
 * "getTopUpHistory" with the current pageNumber and clientID. Each of its four callbacks updates
 * topupHistories, the empty-state label and the busy flags. The inherited isProcessing flag is set
 * before every request and cleared in every callback, and each user action checks it, so only one
 * request runs at a time. A "scan to pay" row can relaunch TopUpActivity, and a successful result
 * closes this screen.
 */
package com.valrador.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.valrador.R;
import com.valrador.adapter.TopupHistoryListAdapter;
import com.valrador.model.CurlResponse;
import com.valrador.model.RequestCase;
import com.valrador.model.TopupHistory;
import com.valrador.model.WalletType;
import com.valrador.util.CurlWebService;
import com.valrador.util.General;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * isProcessing, application, callWebservice and the dialog helpers used below are not declared
 * here, so they come from BaseActivity or its ancestors.
 */
public class TopUpHistoryActivity extends BaseActivity {

    /**
     * Log tag taken from the runtime class's simple name, so a subclass would log under its own
     * name.
     */
    private String mClassName = this.getClass().getSimpleName();

    private SwipeRefreshLayout topupHistoryListSwipe;
    private TopupHistoryListAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so changes here show after
     * notifyDataSetChanged. While a load-more request is pending it ends with one null placeholder
     * entry.
     */
    private ArrayList<TopupHistory> topupHistories = new ArrayList<>();
    private TextView noResults;

    /**
     * Page to request next. It starts at 1 and is overwritten by the pageNumber the server echoes
     * back in each successful response.
     */
    private int pageNumber = 1;
    /**
     * Page count reported by the server. Load-more stops once pageNumber equals it.
     */
    private int totalPage = 1;
    /**
     * These two record counts are copied from each successful response.
     */
    private int totalRecord = 1;
    private int numRecord = 1;
    /**
     * True from the moment a load-more is triggered until its response is handled. Callbacks use
     * it to know a trailing null placeholder must be removed.
     */
    public boolean isLoadMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_standard);

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.toolbar_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        setSupportActionBar(toolbar);
        tabLayout.setVisibility(View.GONE);

        getSupportActionBar().setTitle(application.getLanguageTranslation("M00805"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

        // On API 21 and later, the translucent-status flag is cleared so the status bar is drawn
        // opaque above the toolbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  // clear FLAG_TRANSLUCENT_STATUS flag
        }

        final FrameLayout container = (FrameLayout) findViewById(R.id.container);
        // Inflated with no parent and then placed into the container further down, after any
        // earlier content is removed.
        View layout = LayoutInflater.from(TopUpHistoryActivity.this).inflate(R.layout.layout_top_up_history, null);

        topupHistoryListSwipe = (SwipeRefreshLayout) layout.findViewById(R.id.topup_history_list_swipe);
        topupHistoryListSwipe.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimary));
        // A pull resets to page 1 and reloads with the swipe spinner instead of the loading
        // dialog. Because the server echoes page 1, the success path clears the old rows before
        // adding new ones. A pull while a request is in flight is ignored.
        topupHistoryListSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(!isProcessing) {
                    pageNumber = 1;

                    loadTopupHistoryData(true);
                }
            }
        });
        noResults = (TextView) layout.findViewById(R.id.no_results);
        noResults.setText(application.getLanguageTranslation("E00179"));
        noResults.setVisibility(View.GONE);

        final RecyclerView topupHistoryList = (RecyclerView) layout.findViewById(R.id.topup_history_list);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(TopUpHistoryActivity.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        topupHistoryList.setLayoutManager(linearLayoutManager);
        adapter = new TopupHistoryListAdapter(TopUpHistoryActivity.this, topupHistoryList, topupHistories);
        // Tapping a row opens its detail dialog, unless a request is still running.
        adapter.setOnTopupClickListener(new TopupHistoryListAdapter.OnTopupClickListener() {
            @Override
            public void onTopupClicked(int position) {
                if(!isProcessing) {
                    displayTopupHistoryInfoDialog(topupHistories.get(position));
                }
            }
        });
        // The row's "more" control opens the list's context menu. onCreateContextMenu then finds
        // the row through adapter.getPosition() rather than through this position argument.
        adapter.setOnMoreClickListener(new TopupHistoryListAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClicked(final int position) {
                openContextMenu(topupHistoryList);
            }
        });
        // Loads the next page when the adapter asks for more. Example: if page 2 of 3 is loaded,
        // pageNumber becomes 3 and page 3 is requested. With pageNumber equal to totalPage,
        // nothing happens. Both guard flags keep a second trigger from starting an overlapping
        // request.
        adapter.setOnLoadMoreListener(new TopupHistoryListAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if(!isLoadMore && !isProcessing) {
                    if(pageNumber != totalPage) {
                        isLoadMore = true;

                        // The null entry is a placeholder row at the tail. Every callback of
                        // loadTopupHistoryData removes it again.
                        topupHistories.add(null);
                        // The refresh is posted to the list's message queue rather than run
                        // directly inside the adapter's callback.
                        topupHistoryList.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });

                        pageNumber++;
                        loadTopupHistoryData(false);
                    }
                }
            }
        });
        topupHistoryList.setAdapter(adapter);
        // Registration is needed for openContextMenu(topupHistoryList) above to show the menu
        // defined in onCreateContextMenu.
        registerForContextMenu(topupHistoryList);

        container.removeAllViews();
        container.addView(layout);

        // Runs the first load with the full-screen loading dialog. pageNumber is still 1 at this
        // point.
        if(topupHistories.isEmpty() && !isProcessing) {
            loadTopupHistoryData(false);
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
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Row index as reported by the adapter. It also selects the row for the action in
        // onContextItemSelected.
        final int position = adapter.getPosition();

        getMenuInflater().inflate(R.menu.adapter_topup_history, menu);
        MenuItem info = menu.findItem(R.id.info);
        MenuItem scanToPay = menu.findItem(R.id.scan_to_pay);

        // Translate Menu Title
        info.setTitle(application.getLanguageTranslation("M00194"));
        scanToPay.setTitle(application.getLanguageTranslation("M00798"));

        // The pay action is shown only when the status string exactly equals "waiting user
        // transfer". Any other status, including a different letter case, hides it.
        if(topupHistories.get(position).getStatus().equals("waiting user transfer")) {
            scanToPay.setVisible(true);
        } else {
            scanToPay.setVisible(false);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        int position = adapter.getPosition();
        Intent newActivity;

        // Both actions are skipped while a request runs, but they still return true, so the menu
        // selection counts as handled.
        switch (item.getItemId()) {
            case R.id.info:
                if(!isProcessing) {
                    displayTopupHistoryInfoDialog(topupHistories.get(position));
                }
                return true;
            case R.id.scan_to_pay:
                if(!isProcessing) {
                    // Passes the row's amount, payment type and wallet type to TopUpActivity. The
                    // amount string must parse as a double, or Double.valueOf throws. The result
                    // comes back in onActivityResult under SCAN_TO_PAY.
                    newActivity = new Intent(TopUpHistoryActivity.this, TopUpActivity.class);

                    // SET PARAMETER FOR TOP UP ACTIVITY
                    newActivity.putExtra("amount", Double.valueOf(topupHistories.get(position).getMyrAmount()));
                    newActivity.putExtra("paymentType", topupHistories.get(position).getPaymentType());
                    newActivity.putExtra("walletType", topupHistories.get(position).getWalletType());

                    startActivityForResult(newActivity, RequestCase.SCAN_TO_PAY);
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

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
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            case RequestCase.SCAN_TO_PAY:
                // Only a RESULT_OK from the pay flow closes this screen. A cancelled or failed
                // payment returns to the list unchanged.
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
        }
    }

    // Webservice
    public void loadTopupHistoryData(boolean isRefreshing) {

        // Marks a request in flight. Every callback below clears this flag again.
        isProcessing = true;

        // Picks the busy indicator. A refresh uses the swipe spinner, and a first load shows the
        // loading dialog. A load-more shows neither, because the placeholder row stands in for it.
        if(isRefreshing) {
            topupHistoryListSwipe.setRefreshing(true);
        } else {
            if(!isLoadMore) {
                displayLoadingDialog();
            }
        }

        Map<String, Object> inputMap = new HashMap<>();
        // The request carries the page to fetch and the signed-in user's ID.
        inputMap.put("pageNumber", pageNumber);
        inputMap.put("clientID", application.getUserID());

        callWebservice(application.getWebserviceUrl(), "getTopUpHistory", inputMap, new CurlWebService.CurlWebServiceListener() {
            @Override
            public void onTaskCompleted(CurlResponse curlResponse) {
                Log.i(mClassName, "getTopUpHistory (Status) => "+curlResponse.getStatus());
                Log.i(mClassName, "getTopUpHistory (Code) => "+curlResponse.getCode());
                Log.i(mClassName, "getTopUpHistory (Message) => "+curlResponse.getMessage());
                Log.i(mClassName, "getTopUpHistory (Data) => "+curlResponse.getData());

                try {

                    JSONObject jsonData = new JSONObject(curlResponse.getData());
                    // pageNumber and numRecord arrive as strings, so Integer.valueOf throws
                    // NumberFormatException on a non-numeric value. totalPage and totalRecord are
                    // read as JSON ints.
                    totalPage = jsonData.getInt("totalPage");
                    pageNumber = Integer.valueOf(jsonData.getString("pageNumber"));
                    totalRecord = jsonData.getInt("totalRecord");
                    numRecord = Integer.valueOf(jsonData.getString("numRecord"));

                    // Merge rule: a load-more drops the trailing placeholder and appends. A
                    // non-load-more response for page 1 replaces the whole list. Example: a
                    // refresh returning 10 rows for page 1 leaves exactly those 10 rows.
                    if(isLoadMore) {
                        topupHistories.remove(topupHistories.size() - 1);
                    } else {
                        if (pageNumber == 1) {
                            topupHistories.clear();
                        }
                    }

                    ArrayList<WalletType> walletTypeArrayList = new ArrayList<>();

                    final JSONArray walletList = jsonData.getJSONArray("walletList");

                    for (int i = 0; i < walletList.length() ; i++) {
                        // In org.json, a JSON null entry equals null, so null array entries are
                        // skipped instead of failing getJSONObject.
                        if(!walletList.get(i).equals(null)) {

                            JSONObject rowData = walletList.getJSONObject(i);
                            WalletType walletType = new WalletType();

                            walletType.setIcon(General.getWalletTypeImage(rowData.getString("value")));
                            walletType.setText(rowData.getString("text"));
                            walletType.setValue(rowData.getString("value"));

                            walletTypeArrayList.add(walletType);
                        }
                    }

                    // Every field is read with getString or getLong, so a missing key throws
                    // JSONException. That jumps to the catch block, and rows added before the
                    // failure stay in the list.
                    final JSONArray topUpHistory = jsonData.getJSONArray("topUpHistory");

                    for (int i = 0; i < topUpHistory.length() ; i++) {
                        if(!topUpHistory.get(i).equals(null)) {

                            JSONObject jObj = topUpHistory.getJSONObject(i);

                            TopupHistory myTopupHistory = new TopupHistory();
                            myTopupHistory.setId(jObj.getLong("id"));
                            myTopupHistory.setCreatedDate(jObj.getString("createdDate"));
                            myTopupHistory.setMyrAmount(jObj.getString("myrAmount"));
                            myTopupHistory.setCryptoAmount(jObj.getString("cryptoAmount"));
                            myTopupHistory.setCryptoMyrRate(jObj.getString("cryptoMyrRate"));
                            myTopupHistory.setTransactionHash(jObj.getString("transactionHash"));
                            myTopupHistory.setTransactionDate(jObj.getString("transactionDate"));
                            myTopupHistory.setStatusDisplay(jObj.getString("statusDisplay"));
                            myTopupHistory.setStatus(jObj.getString("status"));
                            myTopupHistory.setWalletType(jObj.getString("walletType"));
                            myTopupHistory.setPaymentType(jObj.getString("paymentType"));

                            topupHistories.add(myTopupHistory);
                        }
                    }

                    // Credit values are optional in the response. When present, they update the
                    // application-wide limit and balance.
                    if(jsonData.has("creditLimit")) {
                        application.setCreditLimit(jsonData.getDouble("creditLimit"));
                    }

                    if(jsonData.has("creditBalance")) {
                        application.setCreditBalance(jsonData.getDouble("creditBalance"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // After a parse failure, the placeholder is removed only if it is still the
                    // last entry. The success path may already have removed it before the
                    // exception.
                    if (isLoadMore && !topupHistories.isEmpty() && topupHistories.get(topupHistories.size() - 1) == null) {
                        topupHistories.remove(topupHistories.size() - 1);
                    }
                }

                // The "no results" label is shown only when the list ends up empty.
                if(topupHistories.size() > 0) {
                    noResults.setVisibility(View.GONE);
                } else {
                    noResults.setVisibility(View.VISIBLE);
                }

                adapter.notifyDataSetChanged();

                // The same closing steps run in every callback. They clear the in-flight flag,
                // close the dialog, end load-more mode and stop the swipe spinner, so the next
                // refresh or load-more is accepted.
                isProcessing = false;
                dismissLoadingDialog();
                isLoadMore = false;
                topupHistoryListSwipe.setRefreshing(false);
            }

            @Override
            public void onTaskError(CurlResponse curlResponse) {

                Log.i(mClassName, "getTopUpHistory (Status) => "+curlResponse.getStatus());
                Log.i(mClassName, "getTopUpHistory (Code) => "+curlResponse.getCode());
                Log.i(mClassName, "getTopUpHistory (Message) => "+curlResponse.getMessage());

                try {
                    // Even an error response may carry updated credit figures, which are applied
                    // when present.
                    JSONObject jsonData = new JSONObject(curlResponse.getData());

                    if(jsonData.has("creditLimit")) {
                        application.setCreditLimit(jsonData.getDouble("creditLimit"));
                    }

                    if(jsonData.has("creditBalance")) {
                        application.setCreditBalance(jsonData.getDouble("creditBalance"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A failed load-more drops the placeholder and steps the page back. Example: a
                // failed request for page 3 restores pageNumber to 2, so the next scroll asks for
                // page 3 again.
                if(isLoadMore) {
                    topupHistories.remove(topupHistories.size() - 1);
                    pageNumber--;
                }

                if(topupHistories.size() > 0) {
                    noResults.setVisibility(View.GONE);
                } else {
                    noResults.setVisibility(View.VISIBLE);
                }

                adapter.notifyDataSetChanged();

                isProcessing = false;
                dismissLoadingDialog();
                isLoadMore = false;
                topupHistoryListSwipe.setRefreshing(false);

                // For response code "3", pressing the dialog button clears the application data
                // and returns to login. Any other code only shows the server's message.
                if(curlResponse.getCode().equals("3")) {
                    displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            application.resetData();
                            goToLogin();
                        }
                    });
                }
                else {
                    displayCommonDialog(curlResponse.getMessage(), null);
                }
            }

            @Override
            public void onConnectionError(CurlResponse curlResponse) {

                // A network failure rolls back a pending load-more exactly as onTaskError does,
                // then shows the shared connection-error dialog.
                if(isLoadMore) {
                    topupHistories.remove(topupHistories.size() - 1);
                    pageNumber--;
                }

                if(topupHistories.size() > 0) {
                    noResults.setVisibility(View.GONE);
                } else {
                    noResults.setVisibility(View.VISIBLE);
                }

                adapter.notifyDataSetChanged();

                isProcessing = false;
                dismissLoadingDialog();
                isLoadMore = false;
                topupHistoryListSwipe.setRefreshing(false);

                connectErrorDialog();
            }

            @Override
            public void onLatestVersionAvailable(CurlResponse curlResponse) {

                Log.i(mClassName, "getTopUpHistory (Status) => "+curlResponse.getStatus());
                Log.i(mClassName, "getTopUpHistory (Code) => "+curlResponse.getCode());
                Log.i(mClassName, "getTopUpHistory (Message) => "+curlResponse.getMessage());

                // Defaults to empty, so a missing "link" key or a failed parse leads to the plain
                // message dialog.
                String link = "";

                try {
                    JSONObject jsonData = new JSONObject(curlResponse.getData());

                    link = jsonData.optString("link", "");

                    if(jsonData.has("creditLimit")) {
                        application.setCreditLimit(jsonData.getDouble("creditLimit"));
                    }

                    if(jsonData.has("creditBalance")) {
                        application.setCreditBalance(jsonData.getDouble("creditBalance"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Any pending placeholder row is removed before the message dialog appears.
                if(isLoadMore) {
                    topupHistories.remove(topupHistories.size() - 1);
                }

                if(topupHistories.size() > 0) {
                    noResults.setVisibility(View.GONE);
                } else {
                    noResults.setVisibility(View.VISIBLE);
                }

                adapter.notifyDataSetChanged();

                isProcessing = false;
                dismissLoadingDialog();
                isLoadMore = false;
                topupHistoryListSwipe.setRefreshing(false);

                // With no link, only the message is shown. With a link, pressing the dialog button
                // opens it through an ACTION_VIEW intent.
                if(link == null || link.equals("")) {
                    displayCommonDialog(curlResponse.getMessage(), null);
                } else {
                    final String downloadLink = link;
                    displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Any exception from launching the link, such as no app able to handle
                            // it, is printed instead of crashing the screen.
                            try {
                                Intent newActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLink));
                                startActivity(newActivity);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }
    // Webservice

    // Dialog Box
    public void displayTopupHistoryInfoDialog(TopupHistory topupHistory) {

        // Builds a title-less dialog with a transparent window background, so only the custom
        // layout's own drawing is visible.
        final Dialog topupHistoryInfoDialog = new Dialog(TopUpHistoryActivity.this);
        topupHistoryInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        topupHistoryInfoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        topupHistoryInfoDialog.setContentView(R.layout.dialog_top_up_history_info);

        final TextView topupAmount = (TextView) topupHistoryInfoDialog.findViewById(R.id.topup_amount);
        final ImageView paymentTypeImage = (ImageView) topupHistoryInfoDialog.findViewById(R.id.payment_type_image);
        final TextView paymentAmount = (TextView) topupHistoryInfoDialog.findViewById(R.id.payment_amount);
        final TextView topupCreatedDate = (TextView) topupHistoryInfoDialog.findViewById(R.id.topup_created_date);
        final TextView topupCompletedDate = (TextView) topupHistoryInfoDialog.findViewById(R.id.topup_completed_date);
        final TextView topupTransactionHash = (TextView) topupHistoryInfoDialog.findViewById(R.id.topup_transaction_hash);
        final TextView topupExchangeRate = (TextView) topupHistoryInfoDialog.findViewById(R.id.topup_exchange_rate);
        final Button okButton = (Button) topupHistoryInfoDialog.findViewById(R.id.ok_button);

        // Translate
        okButton.setText(application.getLanguageTranslation("M00624"));
        // Translate

        topupAmount.setText("$ "+topupHistory.getMyrAmount());

        // The exact payment type "TheNux Wallet" always gets the fixed coin image. Any other type
        // takes its icon from the row's wallet type through General.getWalletTypeImage.
        if(topupHistory.getPaymentType().equals("TheNux Wallet")) {
            paymentTypeImage.setImageResource(R.drawable.coin_tnc);
        } else {
            paymentTypeImage.setImageResource(General.getWalletTypeImage(topupHistory.getWalletType()));
        }

        paymentAmount.setText(topupHistory.getCryptoAmount());
        // Each detail line is a translated label followed by the value. An empty value is shown as
        // "-". A null value would throw on equals.
        topupCreatedDate.setText(application.getLanguageTranslation("M00833")+": "+(!topupHistory.getCreatedDate().equals("") ? topupHistory.getCreatedDate() : "-"));
        topupCompletedDate.setText(application.getLanguageTranslation("M00835")+": "+(!topupHistory.getTransactionDate().equals("") ? topupHistory.getTransactionDate() : "-"));
        topupTransactionHash.setText(application.getLanguageTranslation("M00809")+": "+(!topupHistory.getTransactionHash().equals("") ? topupHistory.getTransactionHash() : "-"));
        topupExchangeRate.setText(application.getLanguageTranslation("M00851")+": "+(!topupHistory.getCryptoMyrRate().equals("") ? topupHistory.getCryptoMyrRate() : "-"));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OK button only dismisses the dialog and has no other effect.
                topupHistoryInfoDialog.cancel();
            }
        });

        topupHistoryInfoDialog.show();
    }
    // Dialog Box
}
