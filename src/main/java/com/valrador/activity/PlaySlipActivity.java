/*
 * Lists the user's bet slips page by page from the memberBetHistory web service, filtered by
 * search values from the launching intent, and groups them under one title row per day. Data
 * arrives in one of two ways: loadPlaySlipData builds and sends a request, or JSON is handed over
 * directly by the intent or by a detail screen's result. Either way playSlipCallback parses it
 * into the shared playHistories list, which the adapter displays. The inherited isProcessing flag,
 * isLoadMore and pageNumber coordinate swipe refresh, infinite scroll and reloads, so each trigger
 * checks them before starting a request. Tapping a slip opens a detail screen, and its result is
 * passed back to this activity's caller.
 */
package com.valrador.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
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
import com.google.gson.JsonObject;
import com.valrador.R;
import com.valrador.adapter.PlaySlipListAdapter;
import com.valrador.model.CurlResponse;
import com.valrador.model.PlayHistory;
import com.valrador.model.RequestCase;
import com.valrador.util.CurlWebService;
import com.valrador.util.General;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaySlipActivity extends BaseActivity {

    /**
     * Used as the log tag for every memberBetHistory response logged below.
     */
    private String mClassName = getClass().getSimpleName();

    private SwipeRefreshLayout playSlipListSwipe;
    private PlaySlipListAdapter adapter;
    private TextView noResults;
    /**
     * Backing list shared with the adapter. It holds slip rows, TITLE rows for dates, and a
     * temporary null entry that marks the load-more footer while the next page is fetched.
     */
    private ArrayList<PlayHistory> playHistories = new ArrayList<>();
    /**
     * Page last requested or reported by the server. Starts at 1 and is overwritten by each parsed
     * response.
     */
    private int pageNumber = 1;
    /**
     * Last page index reported by the server. Load more stops once pageNumber equals it.
     */
    private int totalPage = 1;
    private int totalRecord = 1;
    private int numRecord = 1;
    /**
     * JSON handed back by the detail screen after a cancellation. onResume parses it instead of
     * refetching, then empties it.
     */
    private String playSlipData = "";

    /**
     * True while a next-page request is in flight. It makes loadPlaySlipData skip the loading
     * dialog, and it tells the response handlers to remove the null footer row.
     */
    public boolean isLoadMore = false;
    /**
     * Set in onActivityResult and consumed once in onResume, which runs after it when returning
     * from the detail screen.
     */
    public boolean reloadList = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_standard);

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.toolbar_layout);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        setSupportActionBar(mToolbar);
        // The shared standard layout includes tabs that this screen does not use.
        tabLayout.setVisibility(View.GONE);

        getSupportActionBar().setTitle(application.getLanguageTranslation("M00323"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

        // From API 21 the translucent status bar flag is cleared, so content is not drawn under
        // the status bar.
        if (Build.VERSION.SDK_INT >= 21)
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.container);
        View childView = LayoutInflater.from(this).inflate(R.layout.layout_play_slip, null);

        playSlipListSwipe = (SwipeRefreshLayout) childView.findViewById(R.id.play_slip_list_swipe);
        playSlipListSwipe.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimary));
        // Pull to refresh always restarts at page 1. Passing true shows the swipe spinner instead
        // of the blocking loading dialog, and the gesture is ignored while another request is
        // running.
        playSlipListSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isProcessing) {
                    pageNumber = 1;
                    loadPlaySlipData(true);
                }
            }
        });

        noResults = (TextView) childView.findViewById(R.id.no_results);
        noResults.setText(application.getLanguageTranslation("E00179"));
        noResults.setVisibility(View.GONE);

        final RecyclerView playSlipList = (RecyclerView) childView.findViewById(R.id.play_slip_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        playSlipList.setLayoutManager(layoutManager);

        adapter = new PlaySlipListAdapter(this, playSlipList, playHistories);
        // Positions index playHistories directly, and that list also holds title rows and the
        // footer placeholder.
        adapter.setOnPlaySlipClickListener(new PlaySlipListAdapter.OnPlaySlipClickListener() {

            @Override
            public void onPlaySlipClicked(int position) {
                if(!isProcessing)
                {
                    Intent intent = new Intent(PlaySlipActivity.this, PlaySlipDetailActivity.class);
                    intent.putExtra("playHistory", (Parcelable) playHistories.get(position));
                    // The result comes back through onActivityResult under RequestCase.PLAY_SLIP.
                    startActivityForResult(intent, RequestCase.PLAY_SLIP);
                }
            }

            @Override
            public void onPlaySlipLongClicked(int position) {
                if(!isProcessing)
                {
                    displayPlaySlipDialog(playHistories.get(position));
                }
            }

        });
        adapter.setOnLoadMoreListener(new PlaySlipListAdapter.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {

                // Fetches only when no page request is running and more pages remain. For example,
                // pageNumber 1 and totalPage 3 request page 2. Because the check uses inequality,
                // a response reporting totalPage 0 would never match pageNumber and would keep
                // requesting.
                if (!isLoadMore && !isProcessing) {
                    if (pageNumber != totalPage) {
                        isLoadMore = true;

                        // The null entry is the footer row the adapter draws while loading. The
                        // notification is posted to the view's queue instead of being issued
                        // inside the adapter's own callback.
                        playHistories.add(null);
                        playSlipList.post(new Runnable() {
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });

                        // Increment before the request, because loadPlaySlipData sends the current
                        // pageNumber. The error handlers undo this step.
                        ++pageNumber;
                        loadPlaySlipData(false);
                    }
                }

            }

        });

        playSlipList.setAdapter(adapter);

        // The container is emptied first so only this screen's content is shown in it.
        frameLayout.removeAllViews();
        frameLayout.addView(childView);

        // First load: if the intent already carries a JSON response, it is parsed synchronously
        // with the loading dialog shown around the parse. Otherwise page 1 is fetched. A missing
        // extra is treated the same as an empty string.
        if (playHistories.isEmpty() && !isProcessing) {
            if (!(getIntent().getStringExtra("playSlipData") != null ? getIntent().getStringExtra("playSlipData") : "").equals("")) {
                isProcessing = true;
                displayLoadingDialog();
                pageNumber = 1;
                playSlipCallback(getIntent().getStringExtra("playSlipData") != null ? getIntent().getStringExtra("playSlipData") : "");
                isProcessing = false;
                dismissLoadingDialog();
            }
            else {
                pageNumber = 1;
                loadPlaySlipData(false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        // The toolbar up arrow behaves exactly like the back button.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs only after a cancellation on the detail screen. Data returned with the cancellation
        // is parsed locally, and without it page 1 is refetched. reloadList is cleared first so
        // the reload happens once.
        if(reloadList)
        {
            reloadList = false;
            if (!isProcessing) {
                if (!playSlipData.equals("")) {
                    isProcessing = true;
                    displayLoadingDialog();
                    pageNumber = 1;
                    playSlipCallback(playSlipData);
                    // Emptied after use so a later reload fetches fresh data from the server.
                    playSlipData = "";
                    isProcessing = false;
                    dismissLoadingDialog();
                }
                else {
                    pageNumber = 1;
                    loadPlaySlipData(false);
                }
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCase.PLAY_SLIP)
        {
            // On success the detail screen's requestCode, playSlipData and betInput are forwarded
            // to this activity's caller. This activity stays open only for a cancellation, so the
            // list can show the cancelled slip. Any other request code closes it with that result.
            if (resultCode == Activity.RESULT_OK)
            {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("requestCode", data.getIntExtra("requestCode", 0));
                returnIntent.putExtra("playSlipData", data.getStringExtra("playSlipData"));
                returnIntent.putExtra("betInput", data.getStringArrayListExtra("betInput"));
                setResult(Activity.RESULT_OK, returnIntent);

                if(data.getIntExtra("requestCode", 0) == RequestCase.CANCEL_PLAY_SLIP)
                {
                    reloadList = true;
                    playSlipData = (data.getStringExtra("playSlipData") != null ? data.getStringExtra("playSlipData") : "");
                }
                else
                {
                    finish();
                }
            }
        }
    }

    /**
     * Sends one memberBetHistory request for pageNumber, using filters read from the intent
     * extras. Callers set pageNumber first, and the guards at the call sites keep a second request
     * from starting while isProcessing is set. A refresh shows the swipe spinner, load more shows
     * only the footer row, and every other load shows the loading dialog.
     */
    public void loadPlaySlipData(final boolean isRefreshing) {
        isProcessing = true;

        if (isRefreshing) {
            playSlipListSwipe.setRefreshing(true);
        } else if (!isLoadMore) {
            displayLoadingDialog();
        }

        Map<String, Object> accountInput = new HashMap<String, Object>();

        JsonArray searchData = new JsonArray();

        // The date range filter is added if either bound is positive. A missing bound is sent as
        // an empty string, so a request with only historyDateFrom gives tsTo "".
        if(getIntent().getLongExtra("historyDateFrom", 0) > 0 || getIntent().getLongExtra("historyDateTo", 0) > 0)
        {
            JsonObject searchDataItems = new JsonObject();
            searchDataItems.addProperty("dataName", "historyDate");
            searchDataItems.addProperty("dataType", "dateRange");
            searchDataItems.addProperty("tsFrom", (getIntent().getLongExtra("historyDateFrom", 0) > 0 ? String.valueOf(getIntent().getLongExtra("historyDateFrom", 0)) : ""));
            searchDataItems.addProperty("tsTo", (getIntent().getLongExtra("historyDateTo", 0) > 0 ? String.valueOf(getIntent().getLongExtra("historyDateTo", 0)) : ""));

            searchData.add(searchDataItems);
        }

        if(getIntent().getStringExtra("downlineUsername") != null && !getIntent().getStringExtra("downlineUsername").equals(""))
        {
            JsonObject searchDataItems = new JsonObject();
            searchDataItems.addProperty("dataName", "downlineUsername");
            searchDataItems.addProperty("dataType", "select");
            searchDataItems.addProperty("dataValue", getIntent().getStringExtra("downlineUsername"));

            searchData.add(searchDataItems);
        }

        if(getIntent().getStringExtra("confNumber") != null && !getIntent().getStringExtra("confNumber").equals(""))
        {
            JsonObject searchDataItems = new JsonObject();
            searchDataItems.addProperty("dataName", "confNumber");
            searchDataItems.addProperty("dataType", "text");
            searchDataItems.addProperty("dataValue", getIntent().getStringExtra("confNumber"));

            searchData.add(searchDataItems);
        }

        if(getIntent().getStringExtra("phone") != null && !getIntent().getStringExtra("phone").equals(""))
        {
            JsonObject searchDataItems = new JsonObject();
            searchDataItems.addProperty("dataName", "phone");
            searchDataItems.addProperty("dataType", "select");
            searchDataItems.addProperty("dataValue", getIntent().getStringExtra("phone"));

            searchData.add(searchDataItems);
        }

        if(getIntent().getStringExtra("betInput") != null && !getIntent().getStringExtra("betInput").equals(""))
        {
            JsonObject searchDataItems = new JsonObject();
            searchDataItems.addProperty("dataName", "betInput");
            searchDataItems.addProperty("dataType", "text");
            searchDataItems.addProperty("dataValue", getIntent().getStringExtra("betInput"));

            searchData.add(searchDataItems);
        }

        // The extra defaults to 0, so this filter is sent with value 0 unless the caller passes a
        // negative betStatus. A negative value is the only way to omit it.
        if(getIntent().getLongExtra("betStatus", 0) >= 0)
        {
            JsonObject searchDataItems = new JsonObject();
            searchDataItems.addProperty("dataName", "betStatus");
            searchDataItems.addProperty("dataType", "select");
            searchDataItems.addProperty("dataValue", getIntent().getLongExtra("betStatus", 0));

            searchData.add(searchDataItems);
        }

        if(getIntent().getStringExtra("winningOnly") != null && !getIntent().getStringExtra("winningOnly").equals(""))
        {
            JsonObject searchDataItems = new JsonObject();
            searchDataItems.addProperty("dataName", "winningOnly");
            searchDataItems.addProperty("dataType", "select");
            searchDataItems.addProperty("dataValue", getIntent().getStringExtra("winningOnly"));

            searchData.add(searchDataItems);
        }

        // searchData is always sent, as an empty array when no filter applies, along with the page
        // and the user id.
        accountInput.put("searchData", searchData);
        accountInput.put("pageNumber", pageNumber);
        accountInput.put("clientID", application.getUserID());

        callWebservice(application.getWebserviceUrl(), "memberBetHistory", accountInput, new CurlWebService.CurlWebServiceListener() {
            @Override
            public void onTaskCompleted(CurlResponse curlResponse) {
                Log.i(mClassName, "memberBetHistory (Status) => " + curlResponse.getStatus());
                Log.i(mClassName, "memberBetHistory (Code) => " + curlResponse.getCode());
                Log.i(mClassName, "memberBetHistory (Message) => " + curlResponse.getMessage());
                Log.i(mClassName, "memberBetHistory (Data) => " + curlResponse.getData());

                // playSlipCallback replaces the footer placeholder, updates the paging fields and
                // refreshes the adapter. The flags are reset after it runs, so it still sees
                // isLoadMore as true.
                playSlipCallback(curlResponse.getData());

                isProcessing = false;
                dismissLoadingDialog();
                isLoadMore = false;
                playSlipListSwipe.setRefreshing(false);
            }

            @Override
            public void onTaskError(CurlResponse curlResponse) {
                Log.i(mClassName, "memberBetHistory (Status) => " + curlResponse.getStatus());
                Log.i(mClassName, "memberBetHistory (Code) => " + curlResponse.getCode());
                Log.i(mClassName, "memberBetHistory (Message) => " + curlResponse.getMessage());

                // Error responses may still carry credit figures. They are applied when present,
                // and data that cannot be parsed is only logged.
                try {
                    JSONObject object = new JSONObject(curlResponse.getData());

                    if(object.has("creditLimit"))
                    {
                        application.setCreditLimit(object.getDouble("creditLimit"));
                    }

                    if(object.has("creditBalance"))
                    {
                        application.setCreditBalance(object.getDouble("creditBalance"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Drops the footer placeholder and steps pageNumber back, so the next scroll asks
                // for the same page again.
                if (isLoadMore) {
                    playHistories.remove(playHistories.size() - 1);
                    pageNumber--;
                }

                if (playHistories.size() > 0) {
                    noResults.setVisibility(View.GONE);
                } else {
                    noResults.setVisibility(View.VISIBLE);
                }

                adapter.notifyDataSetChanged();

                isProcessing = false;
                dismissLoadingDialog();
                isLoadMore = false;
                playSlipListSwipe.setRefreshing(false);

                // Code "3" leads to a dialog whose button clears application data and returns to
                // login. Any other error message is shown with no follow-up action.
                if(curlResponse.getCode().equals("3"))
                {
                    displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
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
                // Same rollback as the error path, then a generic connection error dialog. No
                // response data is read here.
                if (isLoadMore) {
                    playHistories.remove(playHistories.size() - 1);
                    pageNumber--;
                }

                if (playHistories.size() > 0) {
                    noResults.setVisibility(View.GONE);
                } else {
                    noResults.setVisibility(View.VISIBLE);
                }

                adapter.notifyDataSetChanged();

                isProcessing = false;
                dismissLoadingDialog();
                isLoadMore = false;
                playSlipListSwipe.setRefreshing(false);

                connectErrorDialog();
            }

            @Override
            public void onLatestVersionAvailable(CurlResponse curlResponse) {
                Log.i(mClassName, "memberBetHistory (Status) => " + curlResponse.getStatus());
                Log.i(mClassName, "memberBetHistory (Code) => " + curlResponse.getCode());
                Log.i(mClassName, "memberBetHistory (Message) => " + curlResponse.getMessage());

                String downloadLink = "";

                try {
                    JSONObject object = new JSONObject(curlResponse.getData());
                    // "link" may be absent, and then it defaults to an empty string and only the
                    // message is shown.
                    downloadLink = object.optString("link", "");

                    if(object.has("creditLimit"))
                    {
                        application.setCreditLimit(object.getDouble("creditLimit"));
                    }

                    if(object.has("creditBalance"))
                    {
                        application.setCreditBalance(object.getDouble("creditBalance"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Only the footer placeholder is removed here. pageNumber keeps the incremented
                // value.
                if (isLoadMore) {
                    playHistories.remove(playHistories.size() - 1);
                }

                if (playHistories.size() > 0) {
                    noResults.setVisibility(View.GONE);
                } else {
                    noResults.setVisibility(View.VISIBLE);
                }

                adapter.notifyDataSetChanged();

                isProcessing = false;
                dismissLoadingDialog();
                isLoadMore = false;
                playSlipListSwipe.setRefreshing(false);

                if(downloadLink != null && !downloadLink.equals(""))
                {
                    final String finalDownloadLink = downloadLink;

                    displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The exception is caught so that a link no installed app can open
                            // does not crash the dialog click.
                            try
                            {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalDownloadLink));
                                startActivity(intent);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                else {
                    displayCommonDialog(curlResponse.getMessage(), null);
                }
            }
        });
    }

    /**
     * Parses one memberBetHistory response into playHistories, then rebuilds the list with date
     * title rows and refreshes the adapter. Page 1 without load more replaces the list, while a
     * load-more page is appended after the placeholder is removed. The paging fields are taken
     * from the response, not from the request.
     */
    public void playSlipCallback(String data) {
        try {
            JSONObject object = new JSONObject(data);

            totalPage = object.getInt("totalPage");
            // pageNumber and numRecord arrive as strings and are parsed, while totalPage and
            // totalRecord are read as JSON integers.
            pageNumber = Integer.valueOf(object.getString("pageNumber"));
            totalRecord = object.getInt("totalRecord");
            numRecord = Integer.valueOf(object.getString("numRecord"));

            // Any other page that arrives without load more is appended to the existing rows
            // without clearing them.
            if (isLoadMore) {
                playHistories.remove(playHistories.size() - 1);
            } else if (pageNumber == 1) {
                playHistories.clear();
            }

            JSONArray playArray = object.getJSONArray("betHistory");

            for (int i = 0; i < playArray.length(); i++) {
                // JSON null entries are skipped, because org.json's NULL sentinel reports itself
                // equal to null.
                if (!playArray.get(i).equals(null)) {
                    JSONObject playData = playArray.getJSONObject(i);

                    PlayHistory playHistory = new PlayHistory();
                    playHistory.setPlayHistoryDataType(PlayHistory.PlayHistoryDataType.PLAY_SLIP);
                    playHistory.setPlayID(playData.getLong("betID"));
                    playHistory.setPlayOrder(playData.getInt("betOrder"));
                    playHistory.setPlayTime(playData.getString("betTime"));
                    playHistory.setConfirmationNumber(playData.getLong("confNumber"));
                    // Line break tags in the bet text are removed before it is shown as plain
                    // text.
                    playHistory.setPlayInput(playData.getString("betInput").replace("<br />", ""));
                    playHistory.setPlayOutput(playData.getString("betOutput").replace("<br />", ""));
                    playHistory.setPlayStatus(playData.getString("betStatus"));
                    playHistory.setCustomerPhone(playData.getString("customerPhone"));
                    // Amounts are kept both parsed for arithmetic and as the server's original
                    // strings for display.
                    playHistory.setTotalAmount(General.parseDouble(playData.getString("totalAmount")));
                    playHistory.setTotalAmountStr(playData.getString("totalAmount"));
                    playHistory.setTotalPayout(General.parseDouble(playData.getString("totalPayout")));
                    playHistory.setTotalPayoutStr(playData.getString("totalPayout"));
                    playHistory.setCancelFlag(playData.getInt("cancelFlag") == 1);

                    playHistories.add(playHistory);
                }
            }

            if (object.has("creditLimit")) {
                application.setCreditLimit(object.getDouble("creditLimit"));
            }

            if (object.has("creditBalance")) {
                application.setCreditBalance(object.getDouble("creditBalance"));
            }
        } catch (JSONException e) {
            // If parsing fails, the list is left partly updated, but the regrouping below still
            // runs on it. Regrouping keeps only non-null slip rows, so a leftover footer
            // placeholder disappears either way.
            e.printStackTrace();
        }

        // Rebuild the list with a date title row before each new day
        ArrayList<PlayHistory> tempHistories = new ArrayList<>();

        String lastPlayDate = "";
        // Old title rows and null placeholders are dropped, and titles are regenerated from the
        // date part of each slip's playTime, the text before the first space. For example, times
        // "A 10:00", "A 12:00" and "B 09:00" become title A, two slips, title B, one slip. Slips
        // are never re-sorted, so the same date split across pages yields two titles.
        for (int z = 0; z < playHistories.size(); z++) {
            if (playHistories.get(z) != null && playHistories.get(z).getPlayHistoryDataType() == PlayHistory.PlayHistoryDataType.PLAY_SLIP) {
                if (!(playHistories.get(z).getPlayTime().split(" ")[0]).equals(lastPlayDate)) {
                    PlayHistory playHistory = new PlayHistory();
                    playHistory.setPlayHistoryDataType(PlayHistory.PlayHistoryDataType.TITLE);
                    playHistory.setPlayTime((playHistories.get(z).getPlayTime()).split(" ")[0]);
                    tempHistories.add(playHistory);
                }
                tempHistories.add(playHistories.get(z));
                lastPlayDate = (playHistories.get(z).getPlayTime()).split(" ")[0];
            }
        }
        // The same list object is refilled rather than replaced, because the adapter holds a
        // reference to it.
        playHistories.clear();
        playHistories.addAll(tempHistories);

        if (playHistories.size() > 0) {
            noResults.setVisibility(View.GONE);
        } else {
            noResults.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Long-press popup showing a slip's time and bet text in a borderless, transparent-background
     * dialog with a translated OK button that closes it.
     */
    public void displayPlaySlipDialog(PlayHistory playHistory) {
        final Dialog playSlipDialog = new Dialog(this);
        playSlipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        playSlipDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        playSlipDialog.setContentView(R.layout.dialog_play_slip);
        TextView playDate = (TextView) playSlipDialog.findViewById(R.id.play_slip_label);
        TextView playSlip = (TextView) playSlipDialog.findViewById(R.id.play_slip);
        Button okButton = (Button) playSlipDialog.findViewById(R.id.ok_button);
        playDate.setText(playHistory.getPlayTime());
        playSlip.setText(playHistory.getPlayInput());
        okButton.setText(application.getLanguageTranslation("M00624"));
        okButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel dismisses the dialog.
                playSlipDialog.cancel();
            }
        });
        playSlipDialog.show();
    }

}
