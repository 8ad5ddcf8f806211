/*
 * Shows the home screen's list of lottery draw results and lets the user step through earlier or
 * later draws, share one company's numbers as text, or open result search. loadResultData is the
 * only writer of the shared results list, which the RecyclerView adapter reads directly. A full
 * load ("getDashboardDetails") rebuilds the list as sections: coming draws, recent plays, then one
 * row per company. A navigation load ("getLatestDrawResults") rewrites matching company rows in
 * place. MainActivity.isProcessing is set true before each request and cleared by every response
 * callback, and every user action checks it first, so requests are not started while one is
 * pending.
 */
package com.valrador.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valrador.R;
import com.valrador.activity.MainActivity;
import com.valrador.activity.SearchResultActivity;
import com.valrador.adapter.ResultListAdapter;
import com.valrador.model.ComingDraw;
import com.valrador.model.Company;
import com.valrador.model.CurlResponse;
import com.valrador.model.FiveD;
import com.valrador.model.FourD;
import com.valrador.model.OneD;
import com.valrador.model.PlayHistory;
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
 * Fragment hosted only by MainActivity: every lifecycle and callback method casts getActivity() to
 * MainActivity and reads or writes its public fields directly.
 */
public class HomeFragment extends BaseFragment {

  /**
   * Tag used for every Log.i call in the webservice callbacks.
   */
  private String mClassName = getClass().getSimpleName();

  /**
   * Pull-to-refresh container; its spinner marks refresh-mode loads and is turned off at the end
   * of every callback.
   */
  public SwipeRefreshLayout resultListSwipe;
  /**
   * Empty-state label, shown only after a response leaves results with no rows.
   */
  public TextView noResults;
  private ResultListAdapter adapter;
  /**
   * Backing list handed by reference to the adapter, so loadResultData mutates it and then calls
   * notifyDataSetChanged. It belongs to the fragment instance rather than the view, so rows kept
   * here survive view recreation and stop onViewCreated from reloading.
   */
  public ArrayList<Result> results = new ArrayList<>();

  /**
   * Prepares the host activity's chrome for this screen: it records the current fragment, sets the
   * translated title, uses the menu icon as the up indicator, hides the tabs and shows bottom
   * navigation.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
    // called, and the search item does not appear.
    this.setHasOptionsMenu(true);

    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    View v = inflater.inflate(R.layout.fragment_home, container, false);

    ((MainActivity) getActivity()).currentFragment = FragmentCase.FRAGMENT_HOME;
    ((MainActivity) getActivity()).setTitle(application.getLanguageTranslation("M00305"));
    ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_menu);
    ((MainActivity) getActivity()).invalidateOptionsMenu();
    ((MainActivity) getActivity()).tabLayout.setVisibility(View.GONE);
    ((MainActivity) getActivity()).bottomNavigation.setVisibility(View.VISIBLE);

    // Views inside the layout are looked up later in onViewCreated, not here.
    return v;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // Wires the list, its listeners and pull-to-refresh, then starts the first load if nothing has
    // been loaded yet.
    super.onViewCreated(view, savedInstanceState);

    resultListSwipe = (SwipeRefreshLayout) view.findViewById(R.id.result_list_swipe);
    resultListSwipe.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

    // A pull always reloads the whole dashboard, clearing the list and sending clientID instead of
    // draw identifiers.
    resultListSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // Refresh items
        if (getActivity() != null && !(((MainActivity) getActivity()).isProcessing)) {
          // isRefreshing=true shows the swipe spinner instead of the modal dialog; clearData=true
          // selects "getDashboardDetails", so the empty type and zero IDs are never sent.
          loadResultData(true, true, "", 0, 0);
        }
      }
    });

    // The empty-state text is set once here and hidden until a callback decides whether rows
    // exist.
    noResults = (TextView) view.findViewById(R.id.no_results);
    noResults.setText(application.getLanguageTranslation("E00179"));
    noResults.setVisibility(View.GONE);

    RecyclerView resultList = (RecyclerView) view.findViewById(R.id.result_list);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
    // Vertical linear layout, so section title rows and data rows stack in list order.
    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    resultList.setLayoutManager(linearLayoutManager);

    // The adapter keeps the same list object as results; replacing the field with a new list would
    // leave the adapter showing stale rows.
    adapter = new ResultListAdapter(getActivity(), results);

    // Previous-draw taps ask only for one draw of one company (clearData=false), which updates
    // that company's existing row instead of rebuilding the list.
    adapter.setOnPreviousDrawClickListener(new ResultListAdapter.OnPreviousDrawClickListener() {
      @Override
      public void onPrevDrawClicked(long drawID, String drawType, long companyID) {
        if (getActivity() != null && !(((MainActivity) getActivity()).isProcessing)) {
          // The adapter supplies the draw ID to load, the draw type and the company ID; these
          // three values become the request body.
          loadResultData(false, false, drawType, drawID, companyID);
        }
      }
    });

    // Identical to the previous-draw path; only the draw ID the adapter passes in differs.
    adapter.setOnNextDrawClickListener(new ResultListAdapter.OnNextDrawClickListener() {
      @Override
      public void onNextDrawClicked(long drawID, String drawType, long companyID) {
        if (getActivity() != null && !(((MainActivity) getActivity()).isProcessing)) {
          loadResultData(false, false, drawType, drawID, companyID);
        }
      }
    });

    // The adapter reports a list position, which must index a company row, because shareDrawResult
    // reads result.getCompany().
    adapter.setOnShareClickListener(new ResultListAdapter.OnShareClickListener() {
      @Override
      public void onShareClicked(int position) {
        if (getActivity() != null && !(((MainActivity) getActivity()).isProcessing)) {
          Result result = results.get(position);
          shareDrawResult(result);
        }
      }
    });

    // The adapter is attached before the first load, so the callback's notifyDataSetChanged always
    // has a list to refresh.
    resultList.setAdapter(adapter);

    // Loads only on first display; with rows kept from an earlier view, returning to this screen
    // shows them without a network call.
    if (results.isEmpty()) {
      if (getActivity() != null && !(((MainActivity) getActivity()).isProcessing)) {
        // First load uses the modal loading dialog (isRefreshing=false) but otherwise matches a
        // pull-to-refresh.
        loadResultData(false, true, "", 0, 0);
      }
    }
  }

  /**
   * Inflates the single search item and gives it a translated title, because menu titles come from
   * the app's translation table, not resources.
   */
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.fragment_home, menu);

    MenuItem searchResult = menu.findItem(R.id.search_result);
    searchResult.setTitle(application.getLanguageTranslation("M00330"));

    // The superclass call comes after inflation, so any items it adds follow the search item.
    super.onCreateOptionsMenu(menu, inflater);
  }

  /**
   * Opens result search when the search item is tapped; other items go to the superclass.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {

    switch (menuItem.getItemId()) {
      case R.id.search_result:
        // While a request is pending the tap is ignored, yet still returns true so the menu event
        // counts as handled.
        if (getActivity() != null && !(((MainActivity) getActivity()).isProcessing)) {
          Intent newActivity = new Intent(getActivity(), SearchResultActivity.class);
          startActivity(newActivity);
        }
        return true;
    }

    return super.onOptionsItemSelected(menuItem);
  }

  /**
   * Sends one webservice request and merges its response into results. clearData picks both the
   * command and its input: true sends clientID to "getDashboardDetails" and rebuilds the list;
   * false sends drawType, drawID and companyID to "getLatestDrawResults" and rewrites rows in
   * place. isRefreshing only picks the progress indicator. Each of the four callbacks clears
   * isProcessing, hides the dialog and stops the spinner.
   */
  public void loadResultData(final boolean isRefreshing, final boolean clearData, final String drawType, final long drawID, final long companyID) {

    // Setting the flag first makes every listener in onViewCreated ignore further taps until a
    // callback clears it.
    if (getActivity() != null) {
      ((MainActivity) getActivity()).isProcessing = true;
    }

    // The swipe spinner and the modal dialog are exclusive; callbacks stop the spinner and dismiss
    // the dialog unconditionally, so either mode ends cleanly.
    if (isRefreshing) {
      resultListSwipe.setRefreshing(true);
    } else {
      ((MainActivity) getActivity()).displayLoadingDialog();
    }

    // The request body is a flat key-to-value map passed straight to MainActivity.callWebservice.
    final Map<String, Object> inputMap = new HashMap<>();

    // A null drawType is sent as an empty string; the two IDs are sent as longs, so 0 is sent as
    // is.
    if (!clearData) {
      inputMap.put("drawType", (drawType != null ? drawType : ""));
      inputMap.put("drawID", drawID);
      inputMap.put("companyID", companyID);
    } else {
      inputMap.put("clientID", application.getUserID());
    }

    // If the fragment is no longer attached, no request is made.
    if (getActivity() != null) {

      // The command string is final so the callbacks can branch on it; only the dashboard response
      // carries comingDrawData and recentBets.
      final String command = (!clearData ? "getLatestDrawResults" : "getDashboardDetails");

      ((MainActivity) getActivity()).callWebservice(application.getWebserviceUrl(), command, inputMap, new CurlWebService.CurlWebServiceListener() {
        @Override
        public void onTaskCompleted(CurlResponse curlResponse) {
          // Success logs include the raw response body; the error and version callbacks log only
          // status, code and message.
          Log.i(mClassName, command + " (Status) => " + curlResponse.getStatus());
          Log.i(mClassName, command + " (Code) => " + curlResponse.getCode());
          Log.i(mClassName, command + " (Message) => " + curlResponse.getMessage());
          Log.i(mClassName, command + " (Data) => " + curlResponse.getData());

          try {
            // Any missing required key or wrong type throws JSONException, which ends parsing at
            // that point. Rows already added stay in results, and the UI update below still runs.
            JSONObject jsonObject = new JSONObject(curlResponse.getData());

            // Only a full load empties the list; a navigation load must keep existing rows so it
            // can find them by company name.
            if (clearData) {
              results.clear();
            }

            // Dashboard sections go in fixed order: coming-draws title and row, recent-plays title
            // and row, then the results title and company rows added further down.
            if (command.equals("getDashboardDetails")) {
              JSONArray comingDrawData = jsonObject.getJSONArray("comingDrawData");

              // A section title is added only when its section has items, and all coming draws go
              // into one COMING_DRAW row rather than one row each.
              if (comingDrawData.length() > 0) {
                Result comingDrawsTitle = new Result();
                comingDrawsTitle.setResultDataType(Result.ResultDataType.TITLE);
                comingDrawsTitle.setTitleName(application.getLanguageTranslation("M00121"));

                results.add(comingDrawsTitle);

                Result comingDrawsResult = new Result();
                comingDrawsResult.setResultDataType(Result.ResultDataType.COMING_DRAW);

                ArrayList<ComingDraw> comingDraws = new ArrayList<>();

                for (int i = 0; i < comingDrawData.length(); i++) {
                  // JSONArray.get returns JSONObject.NULL for a JSON null, and
                  // JSONObject.NULL.equals(null) is true, so null entries are skipped instead of
                  // failing getJSONObject.
                  if (!comingDrawData.get(i).equals(null)) {
                    JSONObject jsonChildObject = comingDrawData.getJSONObject(i);

                    ComingDraw comingDraw = new ComingDraw();

                    comingDraw.setCompanyCode(jsonChildObject.getString("companyCode"));
                    comingDraw.setCompanyName(jsonChildObject.getString("companyName"));
                    comingDraw.setCompanyDisplay(jsonChildObject.getString("companyDisplay"));

                    ArrayList<String> drawDate = new ArrayList<>();

                    // draw0 is required; draw1 and draw2 are optional, so each coming draw holds
                    // one to three date strings in that order.
                    drawDate.add(jsonChildObject.getString("draw0"));

                    if (jsonChildObject.has("draw1")) drawDate.add(jsonChildObject.getString("draw1"));
                    if (jsonChildObject.has("draw2")) drawDate.add(jsonChildObject.getString("draw2"));

                    comingDraw.setDrawDate(drawDate);

                    comingDraws.add(comingDraw);
                  }
                }

                comingDrawsResult.setComingDraws(comingDraws);

                results.add(comingDrawsResult);
              }

              // The instanceof check skips the recent-plays section when recentBets holds a
              // non-array value; if the key is absent, get throws and parsing ends in the catch
              // below.
              if (jsonObject.get("recentBets") instanceof JSONArray) {
                JSONArray recentBets = jsonObject.getJSONArray("recentBets");

                if (recentBets.length() > 0) {
                  Result recentPlaysTitle = new Result();
                  recentPlaysTitle.setResultDataType(Result.ResultDataType.TITLE);
                  recentPlaysTitle.setTitleName(application.getLanguageTranslation("M00120"));

                  results.add(recentPlaysTitle);

                  Result recentPlaysResult = new Result();
                  recentPlaysResult.setResultDataType(Result.ResultDataType.RECENT_PLAY);

                  ArrayList<PlayHistory> recentPlaysArrayList = new ArrayList<>();

                  // Like coming draws, every recent bet goes into a single RECENT_PLAY row under
                  // one title.
                  for (int i = 0; i < recentBets.length(); i++) {
                    if (!recentBets.get(i).equals(null)) {
                      JSONObject jsonChildObject = recentBets.getJSONObject(i);

                      PlayHistory recentPlay = new PlayHistory();

                      recentPlay.setConfirmationNumber(jsonChildObject.getLong("conf_number"));
                      // Literal "<br />" markers are removed from bet_output so the text shows on
                      // one run without HTML.
                      recentPlay.setPlayOutput(jsonChildObject.getString("bet_output").replace("<br />", ""));
                      recentPlay.setCustomerPhone(jsonChildObject.getString("customer_phone"));

                      recentPlaysArrayList.add(recentPlay);
                    }
                  }

                  recentPlaysResult.setRecentPlays(recentPlaysArrayList);

                  results.add(recentPlaysResult);
                }
              }
            }

            // companyData is read for both commands, so a response without it stops parsing before
            // any numbers are attached.
            JSONArray companyData = jsonObject.getJSONArray("companyData");

            ArrayList<Company> companyArrayList = new ArrayList<>();

            // The results title is added only on a full load with at least one company; on
            // navigation loads the existing title row stays.
            if (clearData) {
              if (companyData.length() > 0) {
                Result resultTitle = new Result();
                resultTitle.setResultDataType(Result.ResultDataType.TITLE);
                resultTitle.setTitleName(application.getLanguageTranslation("M00306"));

                results.add(resultTitle);
              }
            }

            for (int i = 0; i < companyData.length(); i++) {
              if (!companyData.get(i).equals(null)) {
                JSONObject jsonChildObject = companyData.getJSONObject(i);

                JSONObject companyObject;

                // Each entry wraps its fields under "7D" or "1-6D"; when both keys exist, "7D" is
                // used.
                if (jsonChildObject.has("7D")) {
                  companyObject = jsonChildObject.getJSONObject("7D");
                } else {
                  companyObject = jsonChildObject.getJSONObject("1-6D");
                }

                Company company = new Company();
                company.setId(companyObject.getLong("id"));
                company.setName(companyObject.getString("name"));
                company.setNameDisplay(companyObject.getString("nameDisplay"));
                company.setColorCode(companyObject.getString("colorCode"));
                company.setPriority(companyObject.getInt("priority"));
                // These integer flags are true only for 1; any other value, such as 0 or 2, gives
                // false.
                company.setOfficialResults((companyObject.getInt("officialResults") == 1));
                company.setWinnerGenerated((companyObject.getInt("winnerGenerated") == 1));
                company.setDrawType(companyObject.getString("drawType"));
                company.setPrevDraw(companyObject.getLong("prevDraw"));
                company.setNextDraw(companyObject.getLong("nextDraw"));
                company.setDrawID(companyObject.getLong("drawID"));
                company.setDrawDate(companyObject.getString("drawDate"));
                company.setUrl(companyObject.getString("url"));
                company.setPartnerReferenceId(companyObject.getString("partner_reference_id"));
                company.setRunningNumber(companyObject.getString("running_number"));
                company.setCloseAt(companyObject.getString("close_at"));

                companyArrayList.add(company);
              }
            }

            // Companies are ordered by ascending priority before rows are created or matched, so
            // priorities 3, 1, 2 become 1, 2, 3. Collections.sort is stable, so equal priorities
            // keep the server's order.
            Collections.sort(companyArrayList, new Comparator<Company>() {
              @Override
              public int compare(Company company1, Company company2) {
                return Integer.compare(company1.getPriority(), company2.getPriority());
              }
            });

            // A full load appends one row per company in sorted order. A navigation load adds no
            // rows; it finds each company's existing row by name.
            for (int i = 0; i < companyArrayList.size(); i++) {
              Company company = companyArrayList.get(i);

              if (clearData) {
                Result result = new Result();

                // The exact name "BigSweep" selects RESULT_BIGSWEEP, which shareDrawResult formats
                // from the SevenD list; every other company uses RESULT.
                if (company.getName().equals("BigSweep")) {
                  result.setResultDataType(Result.ResultDataType.RESULT_BIGSWEEP);
                } else {
                  result.setResultDataType(Result.ResultDataType.RESULT);
                }

                result.setCompany(company);

                results.add(result);
              } else {
                // Every row whose company name matches is updated, not just the first.
                for (int j = 0; j < results.size(); j++) {
                  if (results.get(j).getCompany().getName().equals(company.getName())) {
                    if (company.getName().equals("BigSweep")) {
                      results.get(j).setResultDataType(Result.ResultDataType.RESULT_BIGSWEEP);
                    } else {
                      results.get(j).setResultDataType(Result.ResultDataType.RESULT);
                    }

                    results.get(j).setCompany(company);

                    // All seven number lists are replaced with empty ones so the latestDrawData
                    // loop below refills them; without this, the newly loaded draw's numbers would
                    // be appended to the previous draw's.
                    results.get(j).setOneDArrayList(new ArrayList<OneD>());
                    results.get(j).setTwoDArrayList(new ArrayList<TwoD>());
                    results.get(j).setThreeDArrayList(new ArrayList<ThreeD>());
                    results.get(j).setFourDArrayList(new ArrayList<FourD>());
                    results.get(j).setFiveDArrayList(new ArrayList<FiveD>());
                    results.get(j).setSixDArrayList(new ArrayList<SixD>());
                    results.get(j).setSevenDArrayList(new ArrayList<SevenD>());
                  }
                }
              }
            }

            // Each latestDrawData entry is one drawn number, tagged with its company name, game (1
            // to 7), standing and position, and wrapped under "7D" or "1-6D" like companyData.
            JSONArray latestDrawData = jsonObject.getJSONArray("latestDrawData");

            for (int i = 0; i < latestDrawData.length(); i++) {
              if (!latestDrawData.get(i).equals(null)) {
                JSONObject jsonChildObject = latestDrawData.getJSONObject(i);

                JSONObject latestDrawDataObject;

                if (jsonChildObject.has("7D")) {
                  latestDrawDataObject = jsonChildObject.getJSONObject("7D");
                } else {
                  latestDrawDataObject = jsonChildObject.getJSONObject("1-6D");
                }

                // Rows are searched in list order and the break at the end stops at the first name
                // match, so each number is added to exactly one row.
                for (int j = 0; j < results.size(); j++) {
                  if (latestDrawDataObject.getString("company").equals(results.get(j).getCompany().getName())) {
                    // The game value selects which of the row's seven lists receives the number; a
                    // game outside 1 to 7 matches no case, and the number is dropped.
                    switch (latestDrawDataObject.getInt("game")) {
                      case 1:
                        ArrayList<OneD> oneDArrayList = results.get(j).getOneDArrayList();

                        OneD oneD = new OneD();

                        // Games 1 to 6 recognise "starter" and "consolation"; any other standing
                        // string, including an unknown one, is stored as MAIN.
                        if (latestDrawDataObject.getString("standing").equals("starter")) {
                          oneD.setStanding(Result.Standing.STARTER);
                        } else if (latestDrawDataObject.getString("standing").equals("consolation")) {
                          oneD.setStanding(Result.Standing.CONSOLATION);
                        } else {
                          oneD.setStanding(Result.Standing.MAIN);
                        }

                        // position is kept as sent; shareDrawResult uses it to order main prizes
                        // and to sort starter and consolation numbers.
                        oneD.setPosition(latestDrawDataObject.getInt("position"));
                        oneD.setNumber(latestDrawDataObject.getString("number"));

                        oneDArrayList.add(oneD);

                        results.get(j).setOneDArrayList(oneDArrayList);
                        break;
                      case 2:
                        ArrayList<TwoD> twoDArrayList = results.get(j).getTwoDArrayList();

                        TwoD twoD = new TwoD();

                        if (latestDrawDataObject.getString("standing").equals("starter")) {
                          twoD.setStanding(Result.Standing.STARTER);
                        } else if (latestDrawDataObject.getString("standing").equals("consolation")) {
                          twoD.setStanding(Result.Standing.CONSOLATION);
                        } else {
                          twoD.setStanding(Result.Standing.MAIN);
                        }

                        twoD.setPosition(latestDrawDataObject.getInt("position"));
                        twoD.setNumber(latestDrawDataObject.getString("number"));

                        twoDArrayList.add(twoD);

                        results.get(j).setTwoDArrayList(twoDArrayList);
                        break;
                      case 3:
                        ArrayList<ThreeD> threeDArrayList = results.get(j).getThreeDArrayList();

                        ThreeD threeD = new ThreeD();

                        if (latestDrawDataObject.getString("standing").equals("starter")) {
                          threeD.setStanding(Result.Standing.STARTER);
                        } else if (latestDrawDataObject.getString("standing").equals("consolation")) {
                          threeD.setStanding(Result.Standing.CONSOLATION);
                        } else {
                          threeD.setStanding(Result.Standing.MAIN);
                        }

                        threeD.setPosition(latestDrawDataObject.getInt("position"));
                        threeD.setNumber(latestDrawDataObject.getString("number"));

                        threeDArrayList.add(threeD);

                        results.get(j).setThreeDArrayList(threeDArrayList);
                        break;
                      case 4:
                        ArrayList<FourD> fourDArrayList = results.get(j).getFourDArrayList();

                        FourD fourD = new FourD();

                        if (latestDrawDataObject.getString("standing").equals("starter")) {
                          fourD.setStanding(Result.Standing.STARTER);
                        } else if (latestDrawDataObject.getString("standing").equals("consolation")) {
                          fourD.setStanding(Result.Standing.CONSOLATION);
                        } else {
                          fourD.setStanding(Result.Standing.MAIN);
                        }

                        fourD.setPosition(latestDrawDataObject.getInt("position"));
                        fourD.setNumber(latestDrawDataObject.getString("number"));

                        fourDArrayList.add(fourD);

                        results.get(j).setFourDArrayList(fourDArrayList);
                        break;
                      case 5:
                        ArrayList<FiveD> fiveDArrayList = results.get(j).getFiveDArrayList();

                        FiveD fiveD = new FiveD();

                        if (latestDrawDataObject.getString("standing").equals("starter")) {
                          fiveD.setStanding(Result.Standing.STARTER);
                        } else if (latestDrawDataObject.getString("standing").equals("consolation")) {
                          fiveD.setStanding(Result.Standing.CONSOLATION);
                        } else {
                          fiveD.setStanding(Result.Standing.MAIN);
                        }

                        fiveD.setPosition(latestDrawDataObject.getInt("position"));
                        fiveD.setNumber(latestDrawDataObject.getString("number"));

                        fiveDArrayList.add(fiveD);

                        results.get(j).setFiveDArrayList(fiveDArrayList);
                        break;
                      case 6:
                        ArrayList<SixD> sixDArrayList = results.get(j).getSixDArrayList();

                        SixD sixD = new SixD();

                        if (latestDrawDataObject.getString("standing").equals("starter")) {
                          sixD.setStanding(Result.Standing.STARTER);
                        } else if (latestDrawDataObject.getString("standing").equals("consolation")) {
                          sixD.setStanding(Result.Standing.CONSOLATION);
                        } else {
                          sixD.setStanding(Result.Standing.MAIN);
                        }

                        sixD.setPosition(latestDrawDataObject.getInt("position"));
                        sixD.setNumber(latestDrawDataObject.getString("number"));

                        sixDArrayList.add(sixD);

                        results.get(j).setSixDArrayList(sixDArrayList);
                        break;
                      case 7:
                        ArrayList<SevenD> sevenDArrayList = results.get(j).getSevenDArrayList();

                        SevenD sevenD = new SevenD();

                        // Game 7 has its own six standing names; any string outside them is stored
                        // as MAIN, the same fallback as games 1 to 6.
                        if (latestDrawDataObject.getString("standing").equals("bliss")) {
                          sevenD.setStanding(Result.Standing.BLISS);
                        } else if (latestDrawDataObject.getString("standing").equals("sweet")) {
                          sevenD.setStanding(Result.Standing.SWEET);
                        } else if (latestDrawDataObject.getString("standing").equals("glee")) {
                          sevenD.setStanding(Result.Standing.GLEE);
                        } else if (latestDrawDataObject.getString("standing").equals("happy")) {
                          sevenD.setStanding(Result.Standing.HAPPY);
                        } else if (latestDrawDataObject.getString("standing").equals("lucky")) {
                          sevenD.setStanding(Result.Standing.LUCKY);
                        } else if (latestDrawDataObject.getString("standing").equals("bonus")) {
                          sevenD.setStanding(Result.Standing.BONUS);
                        } else {
                          sevenD.setStanding(Result.Standing.MAIN);
                        }

                        sevenD.setPosition(latestDrawDataObject.getInt("position"));
                        sevenD.setNumber(latestDrawDataObject.getString("number"));

                        sevenDArrayList.add(sevenD);

                        results.get(j).setSevenDArrayList(sevenDArrayList);
                        break;
                    }

                    // Leaves the row search after the first company match whether or not the game
                    // value was recognised.
                    break;
                  }
                }
              }
            }

            // Credit values are optional in the response and update the application-wide values
            // only when present; the error and version callbacks do the same.
            if (jsonObject.has("creditLimit")) {
              application.setCreditLimit(jsonObject.getDouble("creditLimit"));
            }

            if (jsonObject.has("creditBalance")) {
              application.setCreditBalance(jsonObject.getDouble("creditBalance"));
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }

          // The empty label reflects the list after parsing, including a partly parsed list left
          // by a JSONException.
          if (results.size() > 0) {
            noResults.setVisibility(View.GONE);
          } else {
            noResults.setVisibility(View.VISIBLE);
          }

          // One notify after all changes, because rows may have been added, removed and edited in
          // the same pass.
          adapter.notifyDataSetChanged();

          // The drawer is rebuilt after this response and after the error and version responses,
          // but not after a connection error.
          if (getActivity() != null) {
            ((MainActivity) getActivity()).setupLeftDrawer();

            ((MainActivity) getActivity()).isProcessing = false;

            ((MainActivity) getActivity()).dismissLoadingDialog();
          }

          // Stopping the spinner is harmless in dialog mode, so it is done without checking
          // isRefreshing.
          resultListSwipe.setRefreshing(false);
        }

        @Override
        public void onTaskError(CurlResponse curlResponse) {
          Log.i(mClassName, command + " (Status) => " + curlResponse.getStatus());
          Log.i(mClassName, command + " (Code) => " + curlResponse.getCode());
          Log.i(mClassName, command + " (Message) => " + curlResponse.getMessage());

          // A body that is not valid JSON only skips the credit update; the UI reset below still
          // runs.
          try {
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

          if (results.size() > 0) {
            noResults.setVisibility(View.GONE);
          } else {
            noResults.setVisibility(View.VISIBLE);
          }

          adapter.notifyDataSetChanged();

          if (getActivity() != null) {
            ((MainActivity) getActivity()).setupLeftDrawer();

            ((MainActivity) getActivity()).isProcessing = false;

            ((MainActivity) getActivity()).dismissLoadingDialog();
          }

          resultListSwipe.setRefreshing(false);

          if (getActivity() != null) {
            // A response code of "3" shows a dialog whose button clears application data and
            // returns to login; any other code shows the message with no button action.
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
          if (results.size() > 0) {
            noResults.setVisibility(View.GONE);
          } else {
            noResults.setVisibility(View.VISIBLE);
          }

          adapter.notifyDataSetChanged();

          if (getActivity() != null) {
            ((MainActivity) getActivity()).isProcessing = false;

            ((MainActivity) getActivity()).dismissLoadingDialog();
          }

          resultListSwipe.setRefreshing(false);

          if (getActivity() != null) {
            ((MainActivity) getActivity()).connectErrorDialog();
          }
        }

        @Override
        public void onLatestVersionAvailable(CurlResponse curlResponse) {
          Log.i(mClassName, command + " (Status) => " + curlResponse.getStatus());
          Log.i(mClassName, command + " (Code) => " + curlResponse.getCode());
          Log.i(mClassName, command + " (Message) => " + curlResponse.getMessage());

          String link = "";

          try {
            JSONObject jsonObject = new JSONObject(curlResponse.getData());

            // optString returns "" when "link" is missing, so a missing link ends up in the
            // plain-dialog branch below.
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

          if (getActivity() != null) {
            ((MainActivity) getActivity()).setupLeftDrawer();

            ((MainActivity) getActivity()).isProcessing = false;

            ((MainActivity) getActivity()).dismissLoadingDialog();
          }

          resultListSwipe.setRefreshing(false);

          if (getActivity() != null) {
            // With a non-empty link, the dialog's button opens it with ACTION_VIEW; without one,
            // the message is shown alone.
            if (link != null && !link.equals("")) {
              final String downloadLink = link;

              ((MainActivity) getActivity()).displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  // startActivity throws ActivityNotFoundException when nothing can open the URI;
                  // that and any parse failure are caught and only printed.
                  try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLink));
                    startActivity(intent);
                  } catch(Exception e) {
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
   * Builds plain text for one company row and hands it to the system share sheet. The header is
   * the display name and draw date, each followed by a blank line. A RESULT_BIGSWEEP row is
   * formatted from the SevenD list; any other row from the One to Six lists.
   */
  public void shareDrawResult(Result result) {
    StringBuilder drawResultText = new StringBuilder();

    drawResultText.append(result.getCompany().getNameDisplay());
    drawResultText.append(System.getProperty("line.separator"));
    drawResultText.append(System.getProperty("line.separator"));
    drawResultText.append(result.getCompany().getDrawDate());
    drawResultText.append(System.getProperty("line.separator"));
    drawResultText.append(System.getProperty("line.separator"));

    // Main numbers are written as they are met in list order, not sorted by position; other SevenD
    // standings are gathered first and written afterwards.
    if (result.getResultDataType() == Result.ResultDataType.RESULT_BIGSWEEP) {
      String blissNumbers = "";
      String sweetNumbers = "";
      String gleeNumbers = "";
      String happyNumbers = "";
      String luckyNumbers = "";
      String bonusNumbers = "";

      ArrayList<SevenD> sevenDArrayList = result.getSevenDArrayList();

      for (int i = 0; i < sevenDArrayList.size(); i++) {
        if (sevenDArrayList.get(i).getStanding() == Result.Standing.MAIN) {
          // Only MAIN positions 1 to 3 are written, one per line, with an extra blank line after
          // position 3; other positions are left out.
          switch (sevenDArrayList.get(i).getPosition()) {
            case 1:
              drawResultText.append(sevenDArrayList.get(i).getNumber());
              drawResultText.append(System.getProperty("line.separator"));
              break;
            case 2:
              drawResultText.append(sevenDArrayList.get(i).getNumber());
              drawResultText.append(System.getProperty("line.separator"));
              break;
            case 3:
              drawResultText.append(sevenDArrayList.get(i).getNumber());
              drawResultText.append(System.getProperty("line.separator"));
              drawResultText.append(System.getProperty("line.separator"));
              break;
          }
        } else {
          // Each non-main standing builds one tab-separated line in list order; for example, bliss
          // numbers "12" then "34" give "12\t34". The tab is added only before the second and
          // later numbers.
          if (sevenDArrayList.get(i).getStanding() == Result.Standing.BLISS) {
            if (!blissNumbers.equals("")) {
              blissNumbers += "\t";
            }

            blissNumbers += sevenDArrayList.get(i).getNumber();
          } else if(sevenDArrayList.get(i).getStanding() == Result.Standing.SWEET) {
            if (!sweetNumbers.equals("")) {
              sweetNumbers += "\t";
            }

            sweetNumbers += sevenDArrayList.get(i).getNumber();
          } else if(sevenDArrayList.get(i).getStanding() == Result.Standing.GLEE) {
            if (!gleeNumbers.equals("")) {
              gleeNumbers += "\t";
            }

            gleeNumbers += sevenDArrayList.get(i).getNumber();
          } else if(sevenDArrayList.get(i).getStanding() == Result.Standing.HAPPY) {
            if (!happyNumbers.equals("")) {
              happyNumbers += "\t";
            }

            happyNumbers += sevenDArrayList.get(i).getNumber();
          } else if(sevenDArrayList.get(i).getStanding() == Result.Standing.LUCKY) {
            if (!luckyNumbers.equals("")) {
              luckyNumbers += "\t";
            }

            luckyNumbers += sevenDArrayList.get(i).getNumber();
          } else if(sevenDArrayList.get(i).getStanding() == Result.Standing.BONUS) {
            if (!bonusNumbers.equals("")) {
              bonusNumbers += "\t";
            }

            bonusNumbers += sevenDArrayList.get(i).getNumber();
          }
        }
      }

      // Standing lines follow a fixed order (bliss, sweet, glee, happy, lucky, bonus), each
      // followed by a blank line; empty standings are skipped.
      if (!blissNumbers.equals("")) {
        drawResultText.append(blissNumbers);
        drawResultText.append(System.getProperty("line.separator"));
        drawResultText.append(System.getProperty("line.separator"));
      }

      if (!sweetNumbers.equals("")) {
        drawResultText.append(sweetNumbers);
        drawResultText.append(System.getProperty("line.separator"));
        drawResultText.append(System.getProperty("line.separator"));
      }

      if (!gleeNumbers.equals("")) {
        drawResultText.append(gleeNumbers);
        drawResultText.append(System.getProperty("line.separator"));
        drawResultText.append(System.getProperty("line.separator"));
      }

      if (!happyNumbers.equals("")) {
        drawResultText.append(happyNumbers);
        drawResultText.append(System.getProperty("line.separator"));
        drawResultText.append(System.getProperty("line.separator"));
      }

      if (!luckyNumbers.equals("")) {
        drawResultText.append(luckyNumbers);
        drawResultText.append(System.getProperty("line.separator"));
        drawResultText.append(System.getProperty("line.separator"));
      }

      if (!bonusNumbers.equals("")) {
        drawResultText.append(bonusNumbers);
        drawResultText.append(System.getProperty("line.separator"));
        drawResultText.append(System.getProperty("line.separator"));
      }
    } else {
      // Lists are written game by game from 1D to 6D, so the shared text groups numbers by game.
      ArrayList<OneD> oneDArrayList = result.getOneDArrayList();

      for (int i = 0; i < oneDArrayList.size(); i++) {
        // As with SevenD, only MAIN positions 1, 2 and 3 produce lines, in list order, with a
        // blank line after position 3.
        if (oneDArrayList.get(i).getStanding() == Result.Standing.MAIN) {
          switch (oneDArrayList.get(i).getPosition()) {
            case 1:
              drawResultText.append(oneDArrayList.get(i).getNumber());
              drawResultText.append(System.getProperty("line.separator"));
              break;
            case 2:
              drawResultText.append(oneDArrayList.get(i).getNumber());
              drawResultText.append(System.getProperty("line.separator"));
              break;
            case 3:
              drawResultText.append(oneDArrayList.get(i).getNumber());
              drawResultText.append(System.getProperty("line.separator"));
              drawResultText.append(System.getProperty("line.separator"));
              break;
          }
        }
      }

      ArrayList<TwoD> twoDArrayList = result.getTwoDArrayList();

      for (int i = 0; i < twoDArrayList.size(); i++) {
        if (twoDArrayList.get(i).getStanding() == Result.Standing.MAIN) {
          switch (twoDArrayList.get(i).getPosition()) {
            case 1:
              drawResultText.append(twoDArrayList.get(i).getNumber());
              drawResultText.append(System.getProperty("line.separator"));
              break;
            case 2:
              drawResultText.append(twoDArrayList.get(i).getNumber());
              drawResultText.append(System.getProperty("line.separator"));
              break;
            case 3:
              drawResultText.append(twoDArrayList.get(i).getNumber());
              drawResultText.append(System.getProperty("line.separator"));
              drawResultText.append(System.getProperty("line.separator"));
              break;
          }
        }
      }

      ArrayList<ThreeD> threeDArrayList = result.getThreeDArrayList();

      for (int i = 0; i < threeDArrayList.size(); i++) {
        if (threeDArrayList.get(i).getStanding() == Result.Standing.MAIN) {
          switch (threeDArrayList.get(i).getPosition()) {
            case 1:
              drawResultText.append(threeDArrayList.get(i).getNumber());
              drawResultText.append(System.getProperty("line.separator"));
              break;
            case 2:
              drawResultText.append(threeDArrayList.get(i).getNumber());
              drawResultText.append(System.getProperty("line.separator"));
              break;
            case 3:
              drawResultText.append(threeDArrayList.get(i).getNumber());
              drawResultText.append(System.getProperty("line.separator"));
              drawResultText.append(System.getProperty("line.separator"));
              break;
          }
        }
      }

      // 4D also has starter and consolation numbers, which are gathered here and written after the
      // main prizes as two tab-separated lines.
      ArrayList<FourD> fourDArrayList = result.getFourDArrayList();
      ArrayList<FourD> fourDStarterArrayList = new ArrayList<>();
      ArrayList<FourD> fourDConsolationArrayList = new ArrayList<>();

      for (int i = 0; i < fourDArrayList.size(); i++) {
        if (fourDArrayList.get(i).getStanding() == Result.Standing.MAIN) {
          switch (fourDArrayList.get(i).getPosition()) {
            case 1:
              drawResultText.append(fourDArrayList.get(i).getNumber());
              drawResultText.append(System.getProperty("line.separator"));
              break;
            case 2:
              drawResultText.append(fourDArrayList.get(i).getNumber());
              drawResultText.append(System.getProperty("line.separator"));
              break;
            case 3:
              drawResultText.append(fourDArrayList.get(i).getNumber());
              drawResultText.append(System.getProperty("line.separator"));
              drawResultText.append(System.getProperty("line.separator"));
              break;
          }
        } else if (fourDArrayList.get(i).getStanding() == Result.Standing.STARTER) {
          fourDStarterArrayList.add(fourDArrayList.get(i));
        } else if (fourDArrayList.get(i).getStanding() == Result.Standing.CONSOLATION) {
          fourDConsolationArrayList.add(fourDArrayList.get(i));
        }
      }

      if (fourDStarterArrayList.size() > 0) {
        // Starter numbers are sorted by ascending position before joining, so positions 3, 1, 2
        // are written in order 1, 2, 3.
        Collections.sort(fourDStarterArrayList, new Comparator<FourD>() {
          @Override
          public int compare(FourD fourD1, FourD fourD2) {
            return Integer.compare(fourD1.getPosition(), fourD2.getPosition());
          }
        });

        String fourDNumbers = "";

        for (int i = 0; i < fourDStarterArrayList.size(); i++) {
          if (!fourDNumbers.equals("")) {
            fourDNumbers += "\t";
          }

          fourDNumbers += fourDStarterArrayList.get(i).getNumber();
        }

        drawResultText.append(fourDNumbers);
        drawResultText.append(System.getProperty("line.separator"));
        drawResultText.append(System.getProperty("line.separator"));
      }

      if (fourDConsolationArrayList.size() > 0) {
        // Consolation numbers are sorted and joined the same way, and the line appears only when
        // at least one exists.
        Collections.sort(fourDConsolationArrayList, new Comparator<FourD>() {
          @Override
          public int compare(FourD fourD1, FourD fourD2) {
            return Integer.compare(fourD1.getPosition(), fourD2.getPosition());
          }
        });

        String fourDNumbers = "";

        for (int i = 0; i < fourDConsolationArrayList.size(); i++) {
          if (!fourDNumbers.equals("")) {
            fourDNumbers += "\t";
          }

          fourDNumbers += fourDConsolationArrayList.get(i).getNumber();
        }

        drawResultText.append(fourDNumbers);
        drawResultText.append(System.getProperty("line.separator"));
        drawResultText.append(System.getProperty("line.separator"));
      }

      ArrayList<FiveD> fiveDArrayList = result.getFiveDArrayList();

      for (int i = 0; i < fiveDArrayList.size(); i++) {
        if (fiveDArrayList.get(i).getStanding() == Result.Standing.MAIN) {
          switch (fiveDArrayList.get(i).getPosition()) {
            case 1:
              drawResultText.append(fiveDArrayList.get(i).getNumber());
              drawResultText.append(System.getProperty("line.separator"));
              break;
            case 2:
              drawResultText.append(fiveDArrayList.get(i).getNumber());
              drawResultText.append(System.getProperty("line.separator"));
              break;
            case 3:
              drawResultText.append(fiveDArrayList.get(i).getNumber());
              drawResultText.append(System.getProperty("line.separator"));
              drawResultText.append(System.getProperty("line.separator"));
              break;
          }
        }
      }

      ArrayList<SixD> sixDArrayList = result.getSixDArrayList();

      // Only MAIN position 1 is written for 6D, with a single line break and no blank line after
      // it.
      for (int i = 0; i < sixDArrayList.size(); i++) {
        if (sixDArrayList.get(i).getStanding() == Result.Standing.MAIN) {
          switch (sixDArrayList.get(i).getPosition()) {
            case 1:
              drawResultText.append(sixDArrayList.get(i).getNumber());
              drawResultText.append(System.getProperty("line.separator"));
              break;
          }
        }
      }
    }

    Intent sendIntent = new Intent();
    sendIntent.setAction(Intent.ACTION_SEND);
    sendIntent.setType("text/plain");
    // trim removes the trailing line separators left after the last section.
    sendIntent.putExtra(Intent.EXTRA_TEXT, drawResultText.toString().trim());
    // The chooser always shows the app picker, titled with a translated string, instead of sending
    // to a default app.
    startActivity(Intent.createChooser(sendIntent, application.getLanguageTranslation("M00549")));
  }
}
