/*
 * Loads draw results for one or more companies, shows them in a pull-to-refresh list, lets the
 * user step to a company's previous or next draw, and shares one result as plain text. Data comes
 * either as a JSON string in the launching intent's "resultData" extra or from the
 * "getLatestDrawResults" web service request made by loadResultData. Both paths end in
 * drawResultCallback, which fills or patches the results list that the adapter renders. The
 * inherited isProcessing flag is set while a load runs, and every user trigger checks it first, so
 * new input is ignored until that load's callback clears it.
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.valrador.R;
import com.valrador.adapter.ResultListAdapter;
import com.valrador.model.Company;
import com.valrador.model.CurlResponse;
import com.valrador.model.FiveD;
import com.valrador.model.FourD;
import com.valrador.model.OneD;
import com.valrador.model.Result;
import com.valrador.model.SevenD;
import com.valrador.model.SixD;
import com.valrador.model.ThreeD;
import com.valrador.model.TwoD;
import com.valrador.util.CurlWebService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the application object, the isProcessing flag, the loading and message dialogs,
 * connectErrorDialog, goToLogin and callWebservice from BaseActivity without declaring them.
 */
public class ResultActivity extends BaseActivity {
    /**
     * Log tag for the web service traces; getSimpleName gives the runtime class name, so a
     * subclass would log under its own name.
     */
    private String mClassName = getClass().getSimpleName();
    /**
     * The one list the adapter is built with. Loads clear, append to or edit it in place and then
     * call notifyDataSetChanged; the field is never given a new list, and the share handler reads
     * it by the position the adapter reports.
     */
    private ArrayList<Result> results = new ArrayList<>();
    private ResultListAdapter adapter;
    /**
     * Kept as a field because every web service callback stops its spinner, whatever the outcome.
     */
    private SwipeRefreshLayout resultListSwipe;
    /**
     * Shown whenever the results list is empty after a load or a failure, and hidden otherwise.
     */
    private TextView noResults;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Control the behaviour of the screen
        setContentView(R.layout.activity_standard);

        // Initialise the layout elements
        AppBarLayout toolbarLayout = findViewById(R.id.toolbar_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TabLayout tabLayout = findViewById(R.id.tab_layout);

        // Configure the layout elements
        setSupportActionBar(toolbar);
        // The tab strip in the shared standard layout is not used on this screen.
        tabLayout.setVisibility(View.GONE);

        // The title text is looked up by key in the application's translation table rather than
        // taken from a string resource.
        getSupportActionBar().setTitle(application.getLanguageTranslation("M00307"));
        // Enables the toolbar up arrow with a custom icon; pressing it goes through
        // onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

        // Guarded to API 21 and later; on older devices the window flags are left as they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clear FLAG_TRANSLUCENT_STATUS flag:
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Render all components in the container
        FrameLayout container = findViewById(R.id.container);
        // Inflating with a null parent means the layout's own root layout parameters are not
        // applied; the container supplies defaults when the view is added below.
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_result, null);

        // Initialise the layout elements
        resultListSwipe = contentView.findViewById(R.id.result_list_swipe);

        // Configure the layout elements
        resultListSwipe.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimary));
        // Pull-to-refresh reloads using the intent's draw date and company and rebuilds every row.
        // While another load runs the pull is ignored, and the spinner the gesture started stays
        // until that load's callback clears it.
        resultListSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isProcessing) {
                    // isRefreshing true keeps the swipe spinner instead of the loading dialog;
                    // clearData true requests by the intent extras, so the empty draw type and
                    // zero IDs are not sent.
                    loadResultData(true, true, "", 0, 0);
                }
            }
        });

        // Initialise the layout elements
        noResults = contentView.findViewById(R.id.no_results);
        RecyclerView resultList = contentView.findViewById(R.id.result_list);

        // Configure the layout elements
        noResults.setText(application.getLanguageTranslation("E00179"));
        // Stays hidden until a load finishes and finds the list empty.
        noResults.setVisibility(View.GONE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayout.VERTICAL);

        resultList.setLayoutManager(layoutManager);
        // Receives the results field; later code mutates that same list and then notifies the
        // adapter.
        adapter = new ResultListAdapter(this, results);
        // Previous and next both load one company's draw by ID without clearing the list;
        // drawResultCallback then replaces only the rows whose company name matches the response.
        adapter.setOnPreviousDrawClickListener(new ResultListAdapter.OnPreviousDrawClickListener() {
            @Override
            public void onPrevDrawClicked(long prevDrawDrawID, String drawType, long companyID) {
                if (!isProcessing) {
                    // For example, tapping previous on a row whose draw ID is 1204 sends that
                    // drawType, drawID 1204 and the row's companyID, with clearData false.
                    loadResultData(false, false, drawType, prevDrawDrawID, companyID);
                }
            }
        });
        adapter.setOnNextDrawClickListener(new ResultListAdapter.OnNextDrawClickListener() {
            @Override
            public void onNextDrawClicked(long nextDrawDrawID, String drawType, long companyID) {
                if (!isProcessing) {
                    loadResultData(false, false, drawType, nextDrawDrawID, companyID);
                }
            }
        });
        // Ignored while a load is running; otherwise formats the tapped row's result through
        // shareDrawResult.
        adapter.setOnShareClickListener(new ResultListAdapter.OnShareClickListener() {
            @Override
            public void onShareClicked(int position) {
                if (!isProcessing) {
                    // The position comes from the adapter and indexes straight into results.
                    shareDrawResult(results.get(position));
                }
            }
        });

        resultList.setAdapter(adapter);

        // Clears anything already in the container so that it holds only this screen's content.
        container.removeAllViews();
        container.addView(contentView);

        // Loads only on a fresh screen, where results is empty and no load is running. A non-empty
        // "resultData" extra is parsed at once without a network request; otherwise the first
        // request uses the intent's drawDate and companyID extras.
        if (results.isEmpty() && !isProcessing) {
            String resultData = "";
            // A missing extra is treated like an empty string, so both cases fall through to the
            // web service request.
            if(getIntent().getStringExtra("resultData") != null){
                resultData = getIntent().getStringExtra("resultData");
            }
            if (!resultData.equals("")) {
                // Parsing runs synchronously in this block, so the flag and the loading dialog are
                // both set and cleared before onCreate returns.
                isProcessing = true;

                displayLoadingDialog();

                String data = "";

                if(getIntent().getStringExtra("resultData") != null){
                    data = getIntent().getStringExtra("resultData");
                }
                // clearData true: the list is rebuilt from the extra's companyData and
                // latestDrawData arrays.
                drawResultCallback(data, true);

                isProcessing = false;

                dismissLoadingDialog();
            } else {
                // No preloaded data: fetch with the loading dialog rather than the swipe spinner,
                // keyed by the intent's drawDate and companyID.
                loadResultData(false, true, "", 0, 0);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Makes the toolbar up arrow behave exactly like the back button; returning true marks the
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

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends a getLatestDrawResults request and routes each outcome to a callback that ends the
     * busy state. clearData true sends the intent's drawDate and companyID extras, each defaulting
     * to 0, and later rebuilds the whole list. clearData false sends drawType, drawID and
     * companyID for one company's draw and later patches only the matching rows. Callers test
     * isProcessing before calling; this method sets the flag but does not test it.
     */
    public void loadResultData(boolean isRefreshing, boolean clearData, String drawType, long drawID, long companyID) {
        // Set before the request, so every entry point that tests the flag ignores input until one
        // of the callbacks below clears it.
        isProcessing = true;

        if (isRefreshing) {
            // Only one busy indicator is shown here, but every callback resets both, so whichever
            // one was chosen gets cleared.
            resultListSwipe.setRefreshing(true);
        } else {
            displayLoadingDialog();
        }

        Map<String, Object> inputMap = new HashMap<>();

        if (!clearData) {
            // A null drawType is sent as an empty string, so the map never holds a null value.
            inputMap.put("drawType", (drawType != null) ? drawType : "");
            inputMap.put("drawID", drawID);
            inputMap.put("companyID", companyID);
        } else {
            // Long extras default to 0 when the launching intent did not supply them.
            inputMap.put("drawDate", getIntent().getLongExtra("drawDate", 0));
            inputMap.put("companyID", getIntent().getLongExtra("companyID", 0));
        }

        // Connect to the web server
        callWebservice(application.getWebserviceUrl(), "getLatestDrawResults", inputMap, new CurlWebService.CurlWebServiceListener() {
            // Success: the response data is parsed in the same clearData mode as the request, and
            // then the busy flag, the loading dialog and the swipe spinner are all reset.
            @Override
            public void onTaskCompleted(CurlResponse curlResponse) {
                // Display response in system log
                Log.i(mClassName,"getLatestDrawResults (Status) => " + curlResponse.getStatus());
                Log.i(mClassName,"getLatestDrawResults (Code) => " + curlResponse.getCode());
                Log.i(mClassName,"getLatestDrawResults (Message) => " + curlResponse.getMessage());
                Log.i(mClassName,"getLatestDrawResults (Data) => " + curlResponse.getData());

                // drawResultCallback also updates the empty-state label and notifies the adapter,
                // so this path does not repeat those steps.
                drawResultCallback(curlResponse.getData(), clearData);

                isProcessing = false;

                dismissLoadingDialog();

                resultListSwipe.setRefreshing(false);
            }

            // Server-reported failure: the list stays as it was, but any creditLimit or
            // creditBalance in the response data is still applied, and the server's message is
            // shown in a dialog.
            @Override
            public void onTaskError(CurlResponse curlResponse) {
                // Display errors in system logs
                Log.i(mClassName,"getLatestDrawResults (Status) => " + curlResponse.getStatus());
                Log.i(mClassName,"getLatestDrawResults (Code) => " + curlResponse.getCode());
                Log.i(mClassName,"getLatestDrawResults (Message) => " + curlResponse.getMessage());

                try {
                    // Data that is not a JSON object throws JSONException, which is only logged;
                    // the credit values then stay unchanged.
                    JSONObject jsonObject = new JSONObject(curlResponse.getData());

                    if (jsonObject.has("creditLimit")) {
                        application.setCreditLimit(jsonObject.getDouble("creditLimit"));
                    }

                    if (jsonObject.has("creditBalance")) {
                        application.setCreditBalance(jsonObject.getDouble("creditBalance"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Nothing was parsed, so the label reflects whatever rows were loaded before this
                // request.
                if (results.size() > 0) {
                    noResults.setVisibility(View.GONE);
                } else {
                    noResults.setVisibility(View.VISIBLE);
                }

                adapter.notifyDataSetChanged();

                isProcessing = false;

                dismissLoadingDialog();

                resultListSwipe.setRefreshing(false);

                // Error code "3" makes the dialog's button clear the application's stored data and
                // return to the login screen; any other code just shows the message.
                if (curlResponse.getCode().equals("3")) {
                    displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Logout from the app
                            application.resetData();
                            goToLogin();
                        }
                    });
                } else {
                    displayCommonDialog(curlResponse.getMessage(), null);
                }
            }

            // Network failure: no response data is read or logged, the state is reset the same
            // way, and the shared connection error dialog is shown.
            @Override
            public void onConnectionError(CurlResponse curlResponse) {
                if (results.size() > 0) {
                    noResults.setVisibility(View.GONE);
                } else {
                    noResults.setVisibility(View.VISIBLE);
                }

                adapter.notifyDataSetChanged();

                isProcessing = false;

                dismissLoadingDialog();

                resultListSwipe.setRefreshing(false);

                connectErrorDialog();
            }

            // A newer app version is reported: credit values are applied as in the error path, and
            // if the data carries a non-empty "link", confirming the dialog opens that link with a
            // view intent.
            @Override
            public void onLatestVersionAvailable(CurlResponse curlResponse) {
                // Display response in system log
                Log.i(mClassName,"getLatestDrawResults (Status) => " + curlResponse.getStatus());
                Log.i(mClassName,"getLatestDrawResults (Code) => " + curlResponse.getCode());
                Log.i(mClassName,"getLatestDrawResults (Message) => " + curlResponse.getMessage());

                String link = "";

                try {
                    JSONObject jsonObject = new JSONObject(curlResponse.getData());
                    // optString falls back to the given empty default when "link" is absent.
                    link = jsonObject.optString("link", "");

                    if (jsonObject.has("creditLimit")) {
                        application.setCreditLimit(jsonObject.getDouble("creditLimit"));
                    }

                    if (jsonObject.has("creditBalance")) {
                        application.setCreditBalance(jsonObject.getDouble("creditBalance"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (results.size() > 0) {
                    noResults.setVisibility(View.GONE);
                } else {
                    noResults.setVisibility(View.VISIBLE);
                }

                adapter.notifyDataSetChanged();

                isProcessing = false;

                dismissLoadingDialog();

                resultListSwipe.setRefreshing(false);

                if (link != null && !link.equals("")) {
                    // Copied into a final local so the anonymous click listener can capture it.
                    final String downloadLink = link;

                    displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // A failure to start the view intent, for example when no app can
                            // handle the URI, is caught and only logged.
                            try {
                                Intent newActivity = new Intent("android.intent.action.VIEW", Uri.parse(downloadLink));
                                startActivity(newActivity);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // Without a link the dialog only shows the message and has no click listener.
                    displayCommonDialog(curlResponse.getMessage(), null);
                }
            }
        });
    }

    /**
     * Parses a draw result JSON object into results in two passes: companyData creates or resets
     * one row per company, then latestDrawData adds each drawn number to the row with the matching
     * company name. With clearData false, only rows whose company name equals a response company
     * get the new details and emptied number lists, and response companies with no row are
     * dropped. A JSONException stops parsing where it happens and keeps what was already built;
     * the empty-state label and the adapter refresh still run.
     */
    public void drawResultCallback(String jsonData, boolean clearData){
        try {
            JSONObject jsonObject = new JSONObject(jsonData);

            // The list is cleared only after the string has parsed as a JSON object, so data that
            // fails to parse leaves the current rows untouched.
            if (clearData) {
                results.clear();
            }

            JSONArray companyDataArray = jsonObject.getJSONArray("companyData");

            for (int i = 0; i < companyDataArray.length(); i++) {
                // org.json stores JSON null entries as JSONObject.NULL, whose equals(null) is
                // true, so null slots in the array are skipped.
                if (!companyDataArray.get(i).equals(null)) {
                    JSONObject companyDataObject = companyDataArray.getJSONObject(i);
                    JSONObject companyObject;

                    // Each entry wraps its company under either a "7D" key or a "1-6D" key; "7D"
                    // wins when both exist, and an entry with neither throws JSONException.
                    if (companyDataObject.has("7D")) {
                        companyObject = companyDataObject.getJSONObject("7D");
                    } else {
                        companyObject = companyDataObject.getJSONObject("1-6D");
                    }

                    // Every company field is required: a missing key throws JSONException and ends
                    // parsing at that entry.
                    Company company = new Company();
                    company.setId(companyObject.getLong("id"));
                    company.setName(companyObject.getString("name"));
                    company.setNameDisplay(companyObject.getString("nameDisplay"));
                    company.setColorCode(companyObject.getString("colorCode"));
                    company.setDrawType(companyObject.getString("drawType"));
                    company.setPrevDraw(companyObject.getLong("prevDraw"));
                    company.setNextDraw(companyObject.getLong("nextDraw"));
                    company.setDrawDate(companyObject.getString("drawDate"));

                    if (clearData) {
                        // Build a new result for each company
                        Result result = new Result();

                        // One fixed company name selects RESULT_BIGSWEEP, which shareDrawResult
                        // formats from the SevenD list; every other name gets RESULT.
                        if (company.getName().equals("BigSweep")) {
                            result.setResultDataType(Result.ResultDataType.RESULT_BIGSWEEP);
                        } else {
                            result.setResultDataType(Result.ResultDataType.RESULT);
                        }

                        result.setCompany(company);

                        // New rows are appended in companyData order.
                        results.add(result);
                    } else {
                        // Overwrite all current data with the same company name
                        for (int j = 0; j < results.size(); j++) {
                            if (results.get(j).getCompany().getName().equals(company.getName())) {
                                if (company.getName().equals("BigSweep")) {
                                    results.get(j).setResultDataType(Result.ResultDataType.RESULT_BIGSWEEP);
                                } else {
                                    results.get(j).setResultDataType(Result.ResultDataType.RESULT);
                                }

                                // Replaces the company details, including the draw date and the
                                // prevDraw and nextDraw values, with those of the newly loaded
                                // draw.
                                results.get(j).setCompany(company);
                                results.get(j).setOneDArrayList(new ArrayList<>());
                                results.get(j).setTwoDArrayList(new ArrayList<>());
                                results.get(j).setThreeDArrayList(new ArrayList<>());
                                results.get(j).setFourDArrayList(new ArrayList<>());
                                results.get(j).setFiveDArrayList(new ArrayList<>());
                                results.get(j).setSixDArrayList(new ArrayList<>());
                                results.get(j).setSevenDArrayList(new ArrayList<>());
                            }
                        }
                    }
                }
            }

            // Second pass; it has to follow the first, because numbers attach only to rows that
            // already exist with the matching company name.
            JSONArray latestDrawDataArray = jsonObject.getJSONArray("latestDrawData");

            for (int i = 0; i < latestDrawDataArray.length(); i++) {
                if (!latestDrawDataArray.get(i).equals(null)) {
                    JSONObject latestDrawObject = latestDrawDataArray.getJSONObject(i);
                    JSONObject latestDrawDetailsObject;

                    // Same key choice as for companyData: "7D" if present, otherwise "1-6D".
                    if (latestDrawObject.has("7D")) {
                        latestDrawDetailsObject = latestDrawObject.getJSONObject("7D");
                    } else {
                        latestDrawDetailsObject = latestDrawObject.getJSONObject("1-6D");
                    }

                    // Only the first row whose company name equals the entry's "company" gets the
                    // number, because the break after the switch ends the search; an entry with no
                    // matching row is ignored.
                    for (int j = 0; j < results.size(); j++) {
                        if (latestDrawDetailsObject.getString("company").equals(results.get(j).getCompany().getName())) {
                            //1: 1D, 2: 2D, 3: 3D, 4: 4D, 5: 5D, 6: 6D, 7: 7D
                            switch (latestDrawDetailsObject.getInt("game")){
                                // Any game value outside 1 to 7 matches no case, so that number is
                                // dropped while the search still ends at the break below.
                                case 1:
                                    ArrayList<OneD> oneDArrayList = results.get(j).getOneDArrayList();

                                    OneD oneD = new OneD();

                                    // For games 1 to 6, "starter" and "consolation" map to their
                                    // tiers, and any other text, including an unknown value,
                                    // counts as MAIN.
                                    if (latestDrawDetailsObject.getString("standing").equals("starter")) {
                                        oneD.setStanding(Result.Standing.STARTER);
                                    } else if (latestDrawDetailsObject.getString("standing").equals("consolation")) {
                                        oneD.setStanding(Result.Standing.CONSOLATION);
                                    } else {
                                        oneD.setStanding(Result.Standing.MAIN);
                                    }

                                    // Position orders numbers within a tier: shareDrawResult
                                    // prints MAIN positions 1 to 3 and sorts FourD starter and
                                    // consolation entries by it.
                                    oneD.setPosition(latestDrawDetailsObject.getInt("position"));
                                    oneD.setNumber(latestDrawDetailsObject.getString("number"));

                                    // Appends to the row's current list, so the numbers of one
                                    // draw collect in latestDrawData order.
                                    oneDArrayList.add(oneD);
                                    results.get(j).setOneDArrayList(oneDArrayList);
                                    break;
                                case 2:
                                    ArrayList<TwoD> twoDArrayList = results.get(j).getTwoDArrayList();

                                    TwoD twoD = new TwoD();

                                    if (latestDrawDetailsObject.getString("standing").equals("starter")) {
                                        twoD.setStanding(Result.Standing.STARTER);
                                    } else if (latestDrawDetailsObject.getString("standing").equals("consolation")) {
                                        twoD.setStanding(Result.Standing.CONSOLATION);
                                    } else {
                                        twoD.setStanding(Result.Standing.MAIN);
                                    }

                                    twoD.setPosition(latestDrawDetailsObject.getInt("position"));
                                    twoD.setNumber(latestDrawDetailsObject.getString("number"));

                                    twoDArrayList.add(twoD);
                                    results.get(j).setTwoDArrayList(twoDArrayList);
                                    break;
                                case 3:
                                    ArrayList<ThreeD> threeDArrayList = results.get(j).getThreeDArrayList();

                                    ThreeD threeD = new ThreeD();

                                    if (latestDrawDetailsObject.getString("standing").equals("starter")) {
                                        threeD.setStanding(Result.Standing.STARTER);
                                    } else if (latestDrawDetailsObject.getString("standing").equals("consolation")) {
                                        threeD.setStanding(Result.Standing.CONSOLATION);
                                    } else {
                                        threeD.setStanding(Result.Standing.MAIN);
                                    }

                                    threeD.setPosition(latestDrawDetailsObject.getInt("position"));
                                    threeD.setNumber(latestDrawDetailsObject.getString("number"));

                                    threeDArrayList.add(threeD);
                                    results.get(j).setThreeDArrayList(threeDArrayList);
                                    break;
                                case 4:
                                    ArrayList<FourD> fourDArrayList = results.get(j).getFourDArrayList();

                                    FourD fourD = new FourD();

                                    if (latestDrawDetailsObject.getString("standing").equals("starter")) {
                                        fourD.setStanding(Result.Standing.STARTER);
                                    } else if (latestDrawDetailsObject.getString("standing").equals("consolation")) {
                                        fourD.setStanding(Result.Standing.CONSOLATION);
                                    } else {
                                        fourD.setStanding(Result.Standing.MAIN);
                                    }

                                    fourD.setPosition(latestDrawDetailsObject.getInt("position"));
                                    fourD.setNumber(latestDrawDetailsObject.getString("number"));

                                    fourDArrayList.add(fourD);
                                    results.get(j).setFourDArrayList(fourDArrayList);
                                    break;
                                case 5:
                                    ArrayList<FiveD> fiveDArrayList = results.get(j).getFiveDArrayList();

                                    FiveD fiveD = new FiveD();

                                    if (latestDrawDetailsObject.getString("standing").equals("starter")) {
                                        fiveD.setStanding(Result.Standing.STARTER);
                                    } else if (latestDrawDetailsObject.getString("standing").equals("consolation")) {
                                        fiveD.setStanding(Result.Standing.CONSOLATION);
                                    } else {
                                        fiveD.setStanding(Result.Standing.MAIN);
                                    }

                                    fiveD.setPosition(latestDrawDetailsObject.getInt("position"));
                                    fiveD.setNumber(latestDrawDetailsObject.getString("number"));

                                    fiveDArrayList.add(fiveD);
                                    results.get(j).setFiveDArrayList(fiveDArrayList);
                                    break;
                                case 6:
                                    ArrayList<SixD> sixDArrayList = results.get(j).getSixDArrayList();

                                    SixD sixD = new SixD();

                                    if (latestDrawDetailsObject.getString("standing").equals("starter")) {
                                        sixD.setStanding(Result.Standing.STARTER);
                                    } else if (latestDrawDetailsObject.getString("standing").equals("consolation")) {
                                        sixD.setStanding(Result.Standing.CONSOLATION);
                                    } else {
                                        sixD.setStanding(Result.Standing.MAIN);
                                    }

                                    sixD.setPosition(latestDrawDetailsObject.getInt("position"));
                                    sixD.setNumber(latestDrawDetailsObject.getString("number"));

                                    sixDArrayList.add(sixD);
                                    results.get(j).setSixDArrayList(sixDArrayList);
                                    break;
                                case 7:
                                    ArrayList<SevenD> sevenDArrayList = results.get(j).getSevenDArrayList();

                                    SevenD sevenD = new SevenD();

                                    // Game 7 uses its own six tier names, and anything else,
                                    // including "starter" or "consolation", becomes MAIN.
                                    if (latestDrawDetailsObject.getString("standing").equals("bliss")) {
                                        sevenD.setStanding(Result.Standing.BLISS);
                                    } else if (latestDrawDetailsObject.getString("standing").equals("sweet")) {
                                        sevenD.setStanding(Result.Standing.SWEET);
                                    } else if (latestDrawDetailsObject.getString("standing").equals("glee")) {
                                        sevenD.setStanding(Result.Standing.GLEE);
                                    } else if (latestDrawDetailsObject.getString("standing").equals("happy")) {
                                        sevenD.setStanding(Result.Standing.HAPPY);
                                    } else if (latestDrawDetailsObject.getString("standing").equals("lucky")) {
                                        sevenD.setStanding(Result.Standing.LUCKY);
                                    } else if (latestDrawDetailsObject.getString("standing").equals("bonus")) {
                                        sevenD.setStanding(Result.Standing.BONUS);
                                    } else {
                                        sevenD.setStanding(Result.Standing.MAIN);
                                    }

                                    // Position and number are read the same way for every game.
                                    sevenD.setPosition(latestDrawDetailsObject.getInt("position"));
                                    sevenD.setNumber(latestDrawDetailsObject.getString("number"));

                                    sevenDArrayList.add(sevenD);
                                    results.get(j).setSevenDArrayList(sevenDArrayList);
                                    break;
                            }

                            break;
                        }
                    }
                }
            }

            // Top-level credit values are optional and update the application only when present;
            // they are reached only if every earlier step parsed.
            if (jsonObject.has("creditLimit")) {
                application.setCreditLimit(jsonObject.getDouble("creditLimit"));
            }

            if (jsonObject.has("creditBalance")) {
                application.setCreditBalance(jsonObject.getDouble("creditBalance"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even after a parse failure, so the label and the list always match the current
        // rows.
        if (results.size() > 0) {
            noResults.setVisibility(View.GONE);
        } else {
            noResults.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Formats one result as plain text and offers it through the system share chooser. The text is
     * the company display name, a blank line, the draw date, a blank line and then the numbers.
     * Only MAIN numbers at positions 1, 2 and 3 are printed, in list order rather than by
     * position, with an extra blank line after position 3; MAIN numbers at other positions are
     * skipped.
     */
    public void shareDrawResult(Result result) {
        StringBuilder sb = new StringBuilder();
        sb.append(result.getCompany().getNameDisplay());
        sb.append(System.getProperty("line.separator"));
        sb.append(System.getProperty("line.separator"));
        sb.append(result.getCompany().getDrawDate());
        sb.append(System.getProperty("line.separator"));
        sb.append(System.getProperty("line.separator"));

        // RESULT_BIGSWEEP results are formatted from the SevenD list alone; every other result
        // type uses the OneD to SixD lists and ignores the SevenD one.
        if (result.getResultDataType() == Result.ResultDataType.RESULT_BIGSWEEP) {
            // One tab-separated line per tier, filled in list order and printed after all MAIN
            // lines.
            String bliss = "";
            String sweet = "";
            String glee = "";
            String happy = "";
            String lucky = "";
            String bonus = "";

            ArrayList<SevenD> sevenDArrayList = result.getSevenDArrayList();
            for (int i = 0; i < sevenDArrayList.size(); i++) {
                // MAIN numbers are appended as they are met, so they always come before the tier
                // lines built below.
                if (sevenDArrayList.get(i).getStanding() == Result.Standing.MAIN) {
                    switch (sevenDArrayList.get(i).getPosition()) {
                        case 1:
                            sb.append(sevenDArrayList.get(i).getNumber());
                            sb.append(System.getProperty("line.separator"));
                            break;
                        case 2:
                            sb.append(sevenDArrayList.get(i).getNumber());
                            sb.append(System.getProperty("line.separator"));
                            break;
                        case 3:
                            sb.append(sevenDArrayList.get(i).getNumber());
                            sb.append(System.getProperty("line.separator"));
                            sb.append(System.getProperty("line.separator"));
                            break;
                    }
                } else{
                    if (sevenDArrayList.get(i).getStanding() == Result.Standing.BLISS) {
                        // A tab goes in front of every number except the first: "123" and then
                        // "456" give "123\t456".
                        if (!bliss.equals("")){
                            bliss += "\t";
                        }

                        bliss += sevenDArrayList.get(i).getNumber();
                    } else if (sevenDArrayList.get(i).getStanding() == Result.Standing.SWEET) {
                        if (!sweet.equals("")){
                            sweet += "\t";
                        }

                        sweet += sevenDArrayList.get(i).getNumber();
                    } else if (sevenDArrayList.get(i).getStanding() == Result.Standing.GLEE) {
                        if (!glee.equals("")){
                            glee += "\t";
                        }

                        glee += sevenDArrayList.get(i).getNumber();
                    } else if (sevenDArrayList.get(i).getStanding() == Result.Standing.HAPPY) {
                        if (!happy.equals("")){
                            happy += "\t";
                        }

                        happy += sevenDArrayList.get(i).getNumber();
                    } else if (sevenDArrayList.get(i).getStanding() == Result.Standing.LUCKY) {
                        if (!lucky.equals("")){
                            lucky += "\t";
                        }

                        lucky += sevenDArrayList.get(i).getNumber();
                    } else if (sevenDArrayList.get(i).getStanding() == Result.Standing.BONUS) {
                        if (!bonus.equals("")){
                            bonus += "\t";
                        }

                        bonus += sevenDArrayList.get(i).getNumber();
                    }
                }
            }

            // Tiers print in this fixed order whatever order they arrived in; an empty tier prints
            // nothing, not even its blank line.
            if(!bliss.equals("")) {
                sb.append(bliss);
                sb.append(System.getProperty("line.separator"));
                sb.append(System.getProperty("line.separator"));
            }
            if(!sweet.equals("")) {
                sb.append(sweet);
                sb.append(System.getProperty("line.separator"));
                sb.append(System.getProperty("line.separator"));
            }
            if(!glee.equals("")) {
                sb.append(glee);
                sb.append(System.getProperty("line.separator"));
                sb.append(System.getProperty("line.separator"));
            }
            if(!happy.equals("")) {
                sb.append(happy);
                sb.append(System.getProperty("line.separator"));
                sb.append(System.getProperty("line.separator"));
            }
            if(!lucky.equals("")) {
                sb.append(lucky);
                sb.append(System.getProperty("line.separator"));
                sb.append(System.getProperty("line.separator"));
            }
            if(!bonus.equals("")) {
                sb.append(bonus);
                sb.append(System.getProperty("line.separator"));
                sb.append(System.getProperty("line.separator"));
            }
        } else {
            // The OneD, TwoD, ThreeD and FiveD lists follow the same rule, MAIN positions 1 to 3
            // only; their other standings are not printed.
            ArrayList<OneD> oneDArrayList = result.getOneDArrayList();
            for (int i = 0; i < oneDArrayList.size(); i++) {
                if (oneDArrayList.get(i).getStanding() == Result.Standing.MAIN) {
                    switch (oneDArrayList.get(i).getPosition()) {
                        case 1:
                            sb.append(oneDArrayList.get(i).getNumber());
                            sb.append(System.getProperty("line.separator"));
                            break;
                        case 2:
                            sb.append(oneDArrayList.get(i).getNumber());
                            sb.append(System.getProperty("line.separator"));
                            break;
                        case 3:
                            sb.append(oneDArrayList.get(i).getNumber());
                            sb.append(System.getProperty("line.separator"));
                            sb.append(System.getProperty("line.separator"));
                            break;
                    }
                }
            }

            ArrayList<TwoD> twoDArrayList = result.getTwoDArrayList();
            for (int i = 0; i < twoDArrayList.size(); i++) {
                if (twoDArrayList.get(i).getStanding() == Result.Standing.MAIN) {
                    switch (twoDArrayList.get(i).getPosition()) {
                        case 1:
                            sb.append(twoDArrayList.get(i).getNumber());
                            sb.append(System.getProperty("line.separator"));
                            break;
                        case 2:
                            sb.append(twoDArrayList.get(i).getNumber());
                            sb.append(System.getProperty("line.separator"));
                            break;
                        case 3:
                            sb.append(twoDArrayList.get(i).getNumber());
                            sb.append(System.getProperty("line.separator"));
                            sb.append(System.getProperty("line.separator"));
                            break;
                    }
                }
            }

            ArrayList<ThreeD> threeDArrayList = result.getThreeDArrayList();
            for (int i = 0; i < threeDArrayList.size(); i++) {
                if (threeDArrayList.get(i).getStanding() == Result.Standing.MAIN) {
                    switch (threeDArrayList.get(i).getPosition()) {
                        case 1:
                            sb.append(threeDArrayList.get(i).getNumber());
                            sb.append(System.getProperty("line.separator"));
                            break;
                        case 2:
                            sb.append(threeDArrayList.get(i).getNumber());
                            sb.append(System.getProperty("line.separator"));
                            break;
                        case 3:
                            sb.append(threeDArrayList.get(i).getNumber());
                            sb.append(System.getProperty("line.separator"));
                            sb.append(System.getProperty("line.separator"));
                            break;
                    }
                }
            }

            // FourD entries also sort starter and consolation numbers into two side lists, which
            // print after the FourD MAIN lines.
            ArrayList<FourD> fourDArrayList = result.getFourDArrayList();
            ArrayList<FourD> fourDStarterArrayList = new ArrayList<>();
            ArrayList<FourD> fourDConsolationArrayList = new ArrayList<>();
            for (int i = 0; i < fourDArrayList.size(); i++) {
                if (fourDArrayList.get(i).getStanding() == Result.Standing.MAIN) {
                    switch (fourDArrayList.get(i).getPosition()) {
                        case 1:
                            sb.append(fourDArrayList.get(i).getNumber());
                            sb.append(System.getProperty("line.separator"));
                            break;
                        case 2:
                            sb.append(fourDArrayList.get(i).getNumber());
                            sb.append(System.getProperty("line.separator"));
                            break;
                        case 3:
                            sb.append(fourDArrayList.get(i).getNumber());
                            sb.append(System.getProperty("line.separator"));
                            sb.append(System.getProperty("line.separator"));
                            break;
                    }
                } else {
                    if (fourDArrayList.get(i).getStanding() == Result.Standing.STARTER) {
                        fourDStarterArrayList.add(fourDArrayList.get(i));
                    } else if (fourDArrayList.get(i).getStanding() == Result.Standing.CONSOLATION) {
                        fourDConsolationArrayList.add(fourDArrayList.get(i));
                    }
                }
            }

            if (fourDStarterArrayList.size() > 0) {
                // Sorted by position, because the list keeps response order: entries (position 3,
                // "A"), (position 1, "B") and (position 2, "C") print as "B\tC\tA".
                Collections.sort(fourDStarterArrayList, new Comparator<FourD>() {
                    @Override
                    public int compare(FourD fourD1, FourD fourD2) {
                        return Integer.compare(fourD1.getPosition(), fourD2.getPosition());
                    }
                });

                String starterPrizes = "";

                // Joined with tabs in the same way as the SevenD tiers, with no tab before the
                // first number.
                for (int i = 0; i < fourDStarterArrayList.size(); i++) {
                    if (!starterPrizes.equals("")){
                        starterPrizes += "\t";
                    }

                    starterPrizes += fourDStarterArrayList.get(i).getNumber();
                }

                sb.append(starterPrizes);
                sb.append(System.getProperty("line.separator"));
                sb.append(System.getProperty("line.separator"));
            }

            // The consolation line follows the starter line and is built the same way.
            if (fourDConsolationArrayList.size() > 0) {
                Collections.sort(fourDConsolationArrayList, new Comparator<FourD>() {
                    @Override
                    public int compare(FourD fourD1, FourD fourD2) {
                        return Integer.compare(fourD1.getPosition(), fourD2.getPosition());
                    }
                });

                String consolationPrizes = "";

                for (int i = 0; i < fourDConsolationArrayList.size(); i++) {
                    if (!consolationPrizes.equals("")){
                        consolationPrizes += "\t";
                    }

                    consolationPrizes += fourDConsolationArrayList.get(i).getNumber();
                }

                sb.append(consolationPrizes);
                sb.append(System.getProperty("line.separator"));
                sb.append(System.getProperty("line.separator"));
            }

            ArrayList<FiveD> fiveDArrayList = result.getFiveDArrayList();
            for (int i = 0; i < fiveDArrayList.size(); i++) {
                if (fiveDArrayList.get(i).getStanding() == Result.Standing.MAIN) {
                    switch (fiveDArrayList.get(i).getPosition()) {
                        case 1:
                            sb.append(fiveDArrayList.get(i).getNumber());
                            sb.append(System.getProperty("line.separator"));
                            break;
                        case 2:
                            sb.append(fiveDArrayList.get(i).getNumber());
                            sb.append(System.getProperty("line.separator"));
                            break;
                        case 3:
                            sb.append(fiveDArrayList.get(i).getNumber());
                            sb.append(System.getProperty("line.separator"));
                            sb.append(System.getProperty("line.separator"));
                            break;
                    }
                }
            }

            // SixD results print only MAIN position 1, with no extra blank line after it.
            ArrayList<SixD> sixDArrayList = result.getSixDArrayList();
            for (int i = 0; i < sixDArrayList.size(); i++) {
                if (sixDArrayList.get(i).getStanding() == Result.Standing.MAIN) {
                    if (sixDArrayList.get(i).getPosition() == 1) {
                        sb.append(sixDArrayList.get(i).getNumber());
                        sb.append(System.getProperty("line.separator"));
                    }
                }
            }
        }

        // ACTION_SEND with a text/plain type lets any app that accepts plain text receive the
        // formatted result.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // trim strips the line separators left after the last section.
        sendIntent.putExtra(Intent.EXTRA_TEXT, sb.toString().trim());

        // Wrapping the intent in a chooser shows the app picker every time, titled with translated
        // text looked up by key.
        startActivity(Intent.createChooser(sendIntent, application.getLanguageTranslation("M00549")));
    }
}
