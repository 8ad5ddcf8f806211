/*
 * Shows a paged list of downline payment summaries fetched from the
 * "getDownlinePaymentSummaryList" web service, with pull-to-refresh and append-on-scroll. Each
 * page request goes through loadDownlinePaymentData. Its callbacks merge rows into the list the
 * adapter shares, update the app's credit values, and always clear the host activity's
 * isProcessing flag. The user action handlers check that same flag first, so only one request runs
 * at a time. A row's context menu either shows a local summary dialog or fetches
 * "memberGetPaymentListing" and opens DownlinePaymentDetailActivity for a result. A RESULT_OK from
 * that activity makes the next onResume reload page 1.
 */
package com.valrador.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valrador.R;
import com.valrador.activity.DownlinePaymentDetailActivity;
import com.valrador.activity.MainActivity;
import com.valrador.adapter.DownlinePaymentListAdapter;
import com.valrador.model.CurlResponse;
import com.valrador.model.DownlinePayment;
import com.valrador.model.RequestCase;
import com.valrador.util.CurlWebService;
import com.valrador.util.General;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownlinePaymentFragment extends BaseFragment {
    /**
     * Used only as the log tag for the request and response lines written by the web service
     * callbacks.
     */
    private String mClassName = getClass().getSimpleName();

    public SwipeRefreshLayout downlinePaymentListSwipe;
    public DownlinePaymentListAdapter adapter;
    public TextView noResults;
    /**
     * The adapter is given this same list instance, so every change here becomes visible after
     * notifyDataSetChanged. While a next-page request is pending, the list's last element is a
     * null entry. Each completion path removes that entry before anything else reads the tail of
     * the list.
     */
    public ArrayList<DownlinePayment> downlinePaymentArrayList = new ArrayList<DownlinePayment>();

    /**
     * The page that the next request asks for. Callers set it before calling
     * loadDownlinePaymentData: 1 for a fresh load, or +1 for load-more. A successful response
     * overwrites it with the server's "pageNumber". A failed load-more subtracts 1 again.
     */
    private int pageNumber = 1;
    /**
     * The total row count the server reports. Load-more only fires while this exceeds the rows
     * already held. It stays 0 until the first successful response, so no append can start before
     * then.
     */
    private int numRecord = 0;
    /**
     * True only while a load-more request is pending. It blocks duplicate onLoadMore calls and
     * stops the loading dialog from showing. It also makes the callbacks strip the null
     * placeholder instead of clearing the list. Every callback resets it to false.
     */
    public boolean isLoadMore = false;

    /**
     * Set by onActivityResult and consumed once by onResume, so the list reloads after returning
     * from the detail screen.
     */
    private boolean reloadList = false;

    /**
     * Every getActivity() here is cast to MainActivity, so the fragment only works when hosted by
     * MainActivity; any other host throws ClassCastException. Besides inflating the layout, it
     * records this fragment as the activity's current one, sets the title and up indicator, and
     * shows the tab and bottom navigation bars.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The options menu callbacks below only delegate to the superclass.
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_downline_payment, container, false);

        // Title bar
        ((MainActivity) getActivity()).currentFragment = FragmentCase.FRAGMENT_DOWNLINE_PAYMENT;
        ((MainActivity) getActivity()).setTitle(application.getLanguageTranslation("M00430"));
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_menu);
        ((MainActivity) getActivity()).invalidateOptionsMenu();

        // Show Tab
        ((MainActivity) getActivity()).tabLayout.setVisibility(View.VISIBLE);

        // Show Bottom Nav
        ((MainActivity) getActivity()).bottomNavigation.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The swipe layout's spinner is the progress indicator for refresh=true loads. Every
        // completion callback turns it off.
        downlinePaymentListSwipe = (SwipeRefreshLayout) view.findViewById(R.id.downline_payment_list_swipe);

        downlinePaymentListSwipe.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

        downlinePaymentListSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh is ignored while another request holds isProcessing. This keeps the
                // shared list from being rebuilt by two overlapping responses.
                if (getActivity() != null&& !((MainActivity) getActivity()).isProcessing) {
                    // Starting again at page 1 makes the success callback clear the old rows
                    // before adding the new ones.
                    pageNumber = 1;
                    loadDownlinePaymentData(true);
                }
            }
        });

        // The "no results" label starts hidden. Each load callback shows it only when the list
        // ends up empty.
        noResults = (TextView) view.findViewById(R.id.no_results);
        noResults.setText(application.getLanguageTranslation("E00179"));
        noResults.setVisibility(View.GONE);

        // Declared final so the anonymous listeners below can use it to open the context menu and
        // to post adapter updates.
        final RecyclerView downlinePaymentList = (RecyclerView) view.findViewById(R.id.downline_payment_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        downlinePaymentList.setLayoutManager(linearLayoutManager);

        // The adapter receives the fragment's own list, not a copy. Later changes to
        // downlinePaymentArrayList therefore reach the screen through notifyDataSetChanged alone.
        adapter = new DownlinePaymentListAdapter(getActivity(), downlinePaymentList, downlinePaymentArrayList);
        adapter.setOnMoreClickListener(new DownlinePaymentListAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClicked(int position) {
                // The row's "more" action opens the RecyclerView's context menu. The chosen row is
                // later read back through adapter.getPosition() in onContextItemSelected.
                getActivity().openContextMenu(downlinePaymentList);
            }
        });
        adapter.setOnLoadMoreListener(new DownlinePaymentListAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Skip if a page append is already pending, or if any other request (refresh,
                // detail fetch) is marked as processing.
                if (isLoadMore || (getActivity() != null && ((MainActivity) getActivity()).isProcessing)) {
                    return;
                }
                // Appends only while the server holds more rows than the list. Example: numRecord
                // 45 with 20 rows loaded requests the next page. With 45 of 45 loaded, nothing
                // happens.
                if (numRecord > downlinePaymentArrayList.size()) {
                    isLoadMore = true;
                    // The null entry stands for the pending page at the end of the list. The
                    // success, error, connection-error and version callbacks each remove it again.
                    downlinePaymentArrayList.add(null);
                    // The change notification is posted to the RecyclerView's message queue, so it
                    // runs after the current adapter callback returns instead of inside it.
                    downlinePaymentList.post(new Runnable() {
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                    // Moves to the next page before the request. With isLoadMore already true,
                    // loadDownlinePaymentData shows neither the dialog nor the swipe spinner.
                    pageNumber = pageNumber + 1;
                    loadDownlinePaymentData(false);
                }
            }
        });
        downlinePaymentList.setAdapter(adapter);

        // Registration is what lets openContextMenu above show a menu for the list. It also routes
        // the selection to onCreateContextMenu and onContextItemSelected.
        registerForContextMenu(downlinePaymentList);

        // The list is a fragment field, so it outlives a destroyed view. Data is only fetched here
        // when nothing has been loaded yet; a recreated view with rows already held shows them
        // without a new request.
        if (downlinePaymentArrayList.isEmpty()) {
            if (getActivity() != null&& !((MainActivity) getActivity()).isProcessing) {
                pageNumber = 1;
                loadDownlinePaymentData(false);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        adapter.getPosition();

        // Inflates the two row actions. Their titles come from the application's translation
        // lookup instead of the menu resource.
        getActivity().getMenuInflater().inflate(R.menu.adapter_downline_payment, menu);

        MenuItem downlinePayment = menu.findItem(R.id.downline_payment);
        MenuItem downlinePaymentDetails = menu.findItem(R.id.downline_payment_details);

        downlinePayment.setTitle(application.getLanguageTranslation("M00461"));
        downlinePaymentDetails.setTitle(application.getLanguageTranslation("M00472"));
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // Captured as a final local because the detail request's callback reads the same index
        // later, after the response arrives.
        final int position = adapter.getPosition();

        switch (item.getItemId()) {
            case R.id.downline_payment:
                if (getActivity() != null&& !((MainActivity) getActivity()).isProcessing) {
                    // This action needs no network call. It builds the summary dialog from the row
                    // already held in the list.
                    displayDownlinePaymentDialog(downlinePaymentArrayList.get(position));
                }
                return true;
            case R.id.downline_payment_details:
                // Sets isProcessing and shows the loading dialog before sending the request. Each
                // of the four callbacks below clears both.
                if (getActivity() != null&& !((MainActivity) getActivity()).isProcessing) {
                    ((MainActivity) getActivity()).isProcessing = true;
                    ((MainActivity) getActivity()).displayLoadingDialog();

                    Map<String, Object> inputMap = new HashMap<String, Object>();
                    // The detail listing is requested for this row's downline id alone.
                    inputMap.put("downlineID", downlinePaymentArrayList.get(position).getId());

                    ((MainActivity) getActivity()).callWebservice(application.getWebserviceUrl(), "memberGetPaymentListing", inputMap, new CurlWebService.CurlWebServiceListener() {
                        @Override
                        public void onTaskCompleted(CurlResponse curlResponse) {
                            Log.i(mClassName, "memberGetPaymentListing (Status) => " + curlResponse.getStatus());
                            Log.i(mClassName, "memberGetPaymentListing (Code) => " + curlResponse.getCode());
                            Log.i(mClassName, "memberGetPaymentListing (Message) => " + curlResponse.getMessage());
                            Log.i(mClassName, "memberGetPaymentListing (Data) => " + curlResponse.getData());

                            // The response may carry updated credit figures. They are stored on
                            // the application before setupLeftDrawer runs below. A parse failure
                            // only skips these updates; the detail screen still opens.
                            try {
                                JSONObject obj = new JSONObject(curlResponse.getData());

                                if (obj.has("creditLimit")) {
                                    application.setCreditLimit(obj.getDouble("creditLimit"));
                                }

                                if (obj.has("creditBalance")) {
                                    application.setCreditBalance(obj.getDouble("creditBalance"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The fragment may have been detached while the request ran. Without
                            // an activity, the busy flag and dialog are not touched and no screen
                            // is started.
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).setupLeftDrawer();

                                ((MainActivity) getActivity()).isProcessing = false;
                                ((MainActivity) getActivity()).dismissLoadingDialog();

                                // The raw response data is passed on unparsed, together with the
                                // row's id and username. The detail activity therefore does not
                                // refetch the listing.
                                Intent nextActivity = new Intent(getActivity(), DownlinePaymentDetailActivity.class);
                                nextActivity.putExtra("downlineID", downlinePaymentArrayList.get(position).getId());
                                nextActivity.putExtra("username", downlinePaymentArrayList.get(position).getUsername());
                                nextActivity.putExtra("downlinePaymentDetailData", curlResponse.getData());
                                // Started with ADD_DOWNLINE_PAYMENT so that onActivityResult can
                                // recognize its RESULT_OK and schedule a list reload.
                                startActivityForResult(nextActivity, RequestCase.ADD_DOWNLINE_PAYMENT);
                            }
                        }

                        @Override
                        public void onTaskError(CurlResponse curlResponse) {
                            Log.i(mClassName, "memberGetPaymentListing (Status) => " + curlResponse.getStatus());
                            Log.i(mClassName, "memberGetPaymentListing (Code) => " + curlResponse.getCode());
                            Log.i(mClassName, "memberGetPaymentListing (Message) => " + curlResponse.getMessage());

                            // Error responses can still carry credit figures, so they are applied
                            // just as on success.
                            try {
                                JSONObject obj = new JSONObject(curlResponse.getData());

                                if (obj.has("creditLimit")) {
                                    application.setCreditLimit(obj.getDouble("creditLimit"));
                                }

                                if (obj.has("creditBalance")) {
                                    application.setCreditBalance(obj.getDouble("creditBalance"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).setupLeftDrawer();

                                ((MainActivity) getActivity()).isProcessing = false;
                                ((MainActivity) getActivity()).dismissLoadingDialog();

                                // Error code "3" gets a dialog whose button clears the
                                // application's data and returns to login. Any other code shows
                                // just the message.
                                if (curlResponse.getCode().equals("3")) {
                                    ((MainActivity) getActivity()).displayCommonDialog(curlResponse.getMessage(),
                                            new DialogInterface.OnClickListener() {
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
                            // A connection error has no response body to parse. It only clears the
                            // busy state and shows the shared connection error dialog.
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).isProcessing = false;
                                ((MainActivity) getActivity()).dismissLoadingDialog();
                                ((MainActivity) getActivity()).connectErrorDialog();
                            }
                        }

                        @Override
                        public void onLatestVersionAvailable(CurlResponse curlResponse) {
                            Log.i(mClassName, "memberGetPaymentListing (Status) => " + curlResponse.getStatus());
                            Log.i(mClassName, "memberGetPaymentListing (Code) => " + curlResponse.getCode());
                            Log.i(mClassName, "memberGetPaymentListing (Message) => " + curlResponse.getMessage());

                            // link defaults to empty. If "link" is absent, the plain message dialog is
                            // shown instead.
                            String link = "";
                            // Besides the credit figures, this response may name a "link" to open
                            // from the dialog.
                            try {
                                JSONObject obj = new JSONObject(curlResponse.getData());
                                link = obj.optString("link", "");

                                if (obj.has("creditLimit")) {
                                    application.setCreditLimit(obj.getDouble("creditLimit"));
                                }

                                if (obj.has("creditBalance")) {
                                    application.setCreditBalance(obj.getDouble("creditBalance"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).setupLeftDrawer();

                                ((MainActivity) getActivity()).isProcessing = false;
                                ((MainActivity) getActivity()).dismissLoadingDialog();

                                // With a non-empty link, the dialog's button opens it through an
                                // ACTION_VIEW intent. Exceptions from starting it, such as no app
                                // being able to handle the URI, are caught and only printed.
                                if (link != null && !link.equals("")) {
                                    final String downloadLink = link;
                                    ((MainActivity) getActivity()).displayCommonDialog(curlResponse.getMessage(),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLink));
                                                        startActivity(i);
                                                    } catch (Exception e) {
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
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before the busy check. If a request is running at that moment, this
        // resume does not reload and the pending reload is dropped.
        if (reloadList) {
            reloadList = false;
            if (getActivity() != null&& !((MainActivity) getActivity()).isProcessing) {
                pageNumber = 1;
                loadDownlinePaymentData(false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the detail activity started with ADD_DOWNLINE_PAYMENT
        // marks the list for reload; cancelling leaves it as is.
        if (requestCode == RequestCase.ADD_DOWNLINE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                reloadList = true;
            }
        }
    }

    /**
     * Fetches the page in pageNumber and merges it into the shared list. The caller sets
     * pageNumber, and isLoadMore for appends, beforehand. refresh=true shows the swipe spinner.
     * refresh=false shows the loading dialog, unless this is a load-more append, which shows only
     * the null placeholder row. Each callback hides all of these indicators again.
     */
    public void loadDownlinePaymentData(boolean refresh) {
        // Marks the activity busy first, so user actions that check isProcessing wait until a
        // callback clears it.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).isProcessing = true;
        }

        if (refresh) {
            downlinePaymentListSwipe.setRefreshing(true);
        } else {
            if (!isLoadMore) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).displayLoadingDialog();
                }
            }
        }

        Map<String, Object> inputMap = new HashMap<String, Object>();
        // The server is asked for one page of the current user's downline summaries.
        inputMap.put("pageNumber", pageNumber);
        inputMap.put("clientID", application.getUserID());

        if (getActivity() != null) {
            ((MainActivity) getActivity()).callWebservice(application.getWebserviceUrl(), "getDownlinePaymentSummaryList", inputMap, new CurlWebService.CurlWebServiceListener() {
                @Override
                public void onTaskCompleted(CurlResponse curlResponse) {
                    Log.i(mClassName, "getDownlinePaymentSummaryList (Status) => " + curlResponse.getStatus());
                    Log.i(mClassName, "getDownlinePaymentSummaryList (Code) => " + curlResponse.getCode());
                    Log.i(mClassName, "getDownlinePaymentSummaryList (Message) => " + curlResponse.getMessage());
                    Log.i(mClassName, "getDownlinePaymentSummaryList (Data) => " + curlResponse.getData());

                    try {
                        JSONObject obj = new JSONObject(curlResponse.getData());

                        // The server's page number replaces the local one. Both fields are read as
                        // strings and parsed, so a missing or non-numeric value aborts parsing
                        // through JSONException or NumberFormatException.
                        pageNumber = Integer.valueOf(obj.getString("pageNumber"));
                        numRecord = Integer.valueOf(obj.getString("numRecord"));

                        // For an append, the placeholder is dropped before the new rows are added
                        // after it. A non-append load of page 1 replaces the list. A non-append
                        // load of any later page appends without clearing.
                        if (isLoadMore) {
                            downlinePaymentArrayList.remove(downlinePaymentArrayList.size() - 1);
                        } else {
                            if (pageNumber == 1) {
                                downlinePaymentArrayList.clear();
                            }
                        }

                        JSONArray objArray = obj.getJSONArray("downlines");

                        for (int i = 0; i < objArray.length(); i++) {
                            // Under org.json, JSONObject.NULL compares equal to null, so JSON null
                            // entries in "downlines" are skipped rather than turned into rows.
                            if (!objArray.get(i).equals(null)) {
                                JSONObject downlinePaymentObj = objArray.getJSONObject(i);

                                DownlinePayment downlinePayment = new DownlinePayment();
                                downlinePayment.setId(downlinePaymentObj.getLong("id"));
                                downlinePayment.setName(downlinePaymentObj.getString("name"));
                                downlinePayment.setUsername(downlinePaymentObj.getString("username"));
                                downlinePayment.setHierarchy(downlinePaymentObj.getString("hierarchy"));
                                // Balance and last payment are kept both as parsed numbers and as
                                // the original strings from the response.
                                downlinePayment.setBalance(General.parseDouble(downlinePaymentObj.getString("balance")));
                                downlinePayment.setBalanceStr(downlinePaymentObj.getString("balance"));
                                downlinePayment.setLastPayment(General.parseDouble(downlinePaymentObj.getString("lastPayment")));
                                downlinePayment.setLastPaymentStr(downlinePaymentObj.getString("lastPayment"));
                                downlinePayment.setLastPaymentDate(downlinePaymentObj.getString("lastPaymentDate"));
                                downlinePaymentArrayList.add(downlinePayment);
                            }
                        }

                        // Credit figures are optional in the response and only applied when
                        // present.
                        if (obj.has("creditLimit")) {
                            application.setCreditLimit(obj.getDouble("creditLimit"));
                        }

                        if (obj.has("creditBalance")) {
                            application.setCreditBalance(obj.getDouble("creditBalance"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse error can strike before or after the placeholder was removed at
                        // the start of the try block. The null check on the last element keeps a
                        // real row from being removed. Example: if "downlines" is missing, the
                        // placeholder is already gone, the last row is real, and nothing is
                        // removed.
                        if (isLoadMore && !downlinePaymentArrayList.isEmpty() && downlinePaymentArrayList.get(downlinePaymentArrayList.size() - 1) == null) {
                            downlinePaymentArrayList.remove(downlinePaymentArrayList.size() - 1);
                        }
                    }

                    // Runs after both the success and the parse-failure paths, so the empty label
                    // always matches the final list.
                    if (downlinePaymentArrayList.size() > 0) {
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

                    // isLoadMore is cleared only after the list has been merged. A scroll that
                    // fires onLoadMore during merging is therefore still rejected.
                    isLoadMore = false;
                    downlinePaymentListSwipe.setRefreshing(false);
                }

                @Override
                public void onTaskError(CurlResponse curlResponse) {
                    Log.i(mClassName, "getDownlinePaymentSummaryList (Status) => " + curlResponse.getStatus());
                    Log.i(mClassName, "getDownlinePaymentSummaryList (Code) => " + curlResponse.getCode());
                    Log.i(mClassName, "getDownlinePaymentSummaryList (Message) => " + curlResponse.getMessage());

                    try {
                        JSONObject obj = new JSONObject(curlResponse.getData());

                        if (obj.has("creditLimit")) {
                            application.setCreditLimit(obj.getDouble("creditLimit"));
                        }

                        if (obj.has("creditBalance")) {
                            application.setCreditBalance(obj.getDouble("creditBalance"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Undoes the load-more setup: the page goes back to the one last loaded and
                    // the placeholder is removed. Example: page 3 was requested after page 2, so
                    // pageNumber returns to 2 and the next scroll asks for 3 again.
                    if (isLoadMore) {
                        pageNumber = pageNumber - 1;
                        downlinePaymentArrayList.remove(downlinePaymentArrayList.size() - 1);
                    }

                    // The list is kept on error. Only the empty label is updated to match what
                    // remains.
                    if (downlinePaymentArrayList.size() > 0) {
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

                    isLoadMore = false;
                    downlinePaymentListSwipe.setRefreshing(false);

                    if (getActivity() != null) {
                        // As in the detail request, code "3" leads to a data reset and a return to
                        // login. Any other code shows only the server message.
                        if (curlResponse.getCode().equals("3")) {
                            ((MainActivity) getActivity()).displayCommonDialog(curlResponse.getMessage(),
                                    new DialogInterface.OnClickListener() {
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
                    // Same rollback as the error path: the page is decremented and the placeholder
                    // dropped so a later scroll can retry.
                    if (isLoadMore) {
                        pageNumber = pageNumber - 1;
                        downlinePaymentArrayList.remove(downlinePaymentArrayList.size() - 1);
                    }

                    if (downlinePaymentArrayList.size() > 0) {
                        noResults.setVisibility(View.GONE);
                    } else {
                        noResults.setVisibility(View.VISIBLE);
                    }

                    adapter.notifyDataSetChanged();

                    // Unlike the other callbacks, this one does not rebuild the left drawer, since
                    // no credit figures were received.
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).isProcessing = false;
                        ((MainActivity) getActivity()).dismissLoadingDialog();
                    }

                    isLoadMore = false;
                    downlinePaymentListSwipe.setRefreshing(false);

                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).connectErrorDialog();
                    }
                }

                @Override
                public void onLatestVersionAvailable(CurlResponse curlResponse) {
                    Log.i(mClassName, "getDownlinePaymentSummaryList (Status) => " + curlResponse.getStatus());
                    Log.i(mClassName, "getDownlinePaymentSummaryList (Code) => " + curlResponse.getCode());
                    Log.i(mClassName, "getDownlinePaymentSummaryList (Message) => " + curlResponse.getMessage());

                    // Stays empty when parsing fails or the response has no "link"; the
                    // message-only dialog is shown in that case.
                    String link = "";
                    try {
                        JSONObject obj = new JSONObject(curlResponse.getData());
                        link = obj.optString("link", "");

                        if (obj.has("creditLimit")) {
                            application.setCreditLimit(obj.getDouble("creditLimit"));
                        }

                        if (obj.has("creditBalance")) {
                            application.setCreditBalance(obj.getDouble("creditBalance"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The list is not changed by this response beyond undoing a pending append,
                    // the same way as in the error paths.
                    if (isLoadMore) {
                        pageNumber = pageNumber - 1;
                        downlinePaymentArrayList.remove(downlinePaymentArrayList.size() - 1);
                    }

                    if (downlinePaymentArrayList.size() > 0) {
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

                    isLoadMore = false;
                    downlinePaymentListSwipe.setRefreshing(false);

                    if (getActivity() != null) {
                        // A non-empty link turns the dialog's button into an ACTION_VIEW launch of
                        // that address. Otherwise only the message is shown.
                        if (link != null && !link.equals("")) {
                            final String downloadLink = link;
                            ((MainActivity) getActivity()).displayCommonDialog(curlResponse.getMessage(),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLink));
                                                startActivity(i);
                                            } catch (Exception e) {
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
     * Builds a title-less dialog on a transparent window from dialog_downline_payment and fills it
     * from the given row. All labels come from the translation lookup. The dialog is local and is
     * only closed by its OK button or by the system.
     */
    public void displayDownlinePaymentDialog(DownlinePayment downlinePayment) {
        final Dialog downlinePaymentDialog = new Dialog(getActivity());
        downlinePaymentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        downlinePaymentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        downlinePaymentDialog.setContentView(R.layout.dialog_downline_payment);

        final TextView downlineName = (TextView) downlinePaymentDialog.findViewById(R.id.downline_name);
        final TextView downlineUsernameLabel = (TextView) downlinePaymentDialog.findViewById(R.id.downline_username_label);
        final TextView downlineUsername = (TextView) downlinePaymentDialog.findViewById(R.id.downline_username);
        final TextView downlineTypeLabel = (TextView) downlinePaymentDialog.findViewById(R.id.downline_type_label);
        final TextView downlineType = (TextView) downlinePaymentDialog.findViewById(R.id.downline_type);
        final TextView downlineBalanceLabel = (TextView) downlinePaymentDialog.findViewById(R.id.downline_balance_label);
        final TextView downlineBalance = (TextView) downlinePaymentDialog.findViewById(R.id.downline_balance);
        final TextView downlineLastPaymentLabel = (TextView) downlinePaymentDialog.findViewById(R.id.downline_last_payment_label);
        final TextView downlineLastPayment = (TextView) downlinePaymentDialog.findViewById(R.id.downline_last_payment);
        final TextView downlineLastPaymentDateLabel = (TextView) downlinePaymentDialog.findViewById(R.id.downline_last_payment_date_label);
        final TextView downlineLastPaymentDate = (TextView) downlinePaymentDialog.findViewById(R.id.downline_last_payment_date);
        final Button okButton = (Button) downlinePaymentDialog.findViewById(R.id.ok_button);

        downlineUsernameLabel.setText(application.getLanguageTranslation("M00138"));
        downlineTypeLabel.setText(application.getLanguageTranslation("M00468"));
        downlineBalanceLabel.setText(application.getLanguageTranslation("M00190"));
        downlineLastPaymentLabel.setText(application.getLanguageTranslation("M00470"));
        downlineLastPaymentDateLabel.setText(application.getLanguageTranslation("M00471"));
        okButton.setText(application.getLanguageTranslation("M00624"));

        downlineName.setText(downlinePayment.getName());
        downlineUsername.setText(downlinePayment.getUsername());
        // The type text comes from the model's getHierarchyDisplay using the application, not
        // directly from the raw hierarchy string.
        downlineType.setText(downlinePayment.getHierarchyDisplay(application));

        // Zero and positive balances are shown in grey. Negatives are shown in red and in
        // parentheses, with the minus sign stripped from the formatted number. Example: if
        // numberFormat gives "-12.50", the text becomes "$ (12.50)".
        if (downlinePayment.getBalance() >= 0) {
            downlineBalance.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_2));
            downlineBalance.setText("$ " + General.numberFormat(downlinePayment.getBalance(), application.getCreditDecimalPlaces(), true));
        } else {
            downlineBalance.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
            downlineBalance.setText("$ (" + General.numberFormat(downlinePayment.getBalance(), application.getCreditDecimalPlaces(), true).replace("-", "") + ")");
        }

        // Last payment uses the same sign rule and colors as the balance, with the application's
        // credit decimal places.
        if (downlinePayment.getLastPayment() >= 0) {
            downlineLastPayment.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_2));
            downlineLastPayment.setText("$ " + General.numberFormat(downlinePayment.getLastPayment(), application.getCreditDecimalPlaces(), true));
        } else {
            downlineLastPayment.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
            downlineLastPayment.setText("$ (" + General.numberFormat(downlinePayment.getLastPayment(), application.getCreditDecimalPlaces(), true).replace("-", "") + ")");
        }

        downlineLastPaymentDate.setText(downlinePayment.getLastPaymentDate());

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() closes the dialog; the row data is not changed.
                downlinePaymentDialog.cancel();
            }
        });

        downlinePaymentDialog.show();
    }
}
