/*
 * Shows the signed-in client's payment history as a paged list with pull-to-refresh and load-more,
 * fetched from the "memberGetPaymentHistory" web service through MainActivity.callWebservice.
 * onViewCreated wires the swipe layout, the RecyclerView and the adapter's load-more hook, then
 * requests page 1 if the list is empty. loadMyPaymentData sends the request, and one of four
 * callbacks merges the rows or rolls the page back, then resets shared state. pageNumber,
 * totalPage and isLoadMore live on the fragment, while MainActivity.isProcessing blocks the
 * refresh, load-more and initial-load paths while a request is in flight. During load-more a null
 * entry sits at the end of the list as a placeholder, and each callback removes it when isLoadMore
 * is set.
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
import com.valrador.adapter.MyPaymentListAdapter;
import com.valrador.model.CurlResponse;
import com.valrador.model.MyPayment;
import com.valrador.util.CurlWebService;
import com.valrador.util.General;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPaymentFragment extends BaseFragment {
    /**
     * Used as the log tag for every response logged below.
     */
    private String mClassName = getClass().getSimpleName();

    public SwipeRefreshLayout myPaymentListSwipe;
    public ArrayList<MyPayment> myPaymentArrayList = new ArrayList<>();
    public MyPaymentListAdapter adapter;
    /**
     * Page to request next; it is overwritten by the server's echoed pageNumber on success and
     * decremented again by the error paths after a failed load-more.
     */
    private int pageNumber = 1;
    /**
     * Last page reported by the server; load-more stops once pageNumber equals it.
     */
    private int totalPage = 1;
    /**
     * Both counters are filled from each successful response and are not read elsewhere in this
     * class.
     */
    private int totalRecord = 1;
    private int numRecord = 1;
    /**
     * True from a load-more trigger until its callback finishes; it blocks a second load-more,
     * suppresses the loading dialog, and tells callbacks to strip the placeholder instead of
     * clearing the list.
     */
    public boolean isLoadMore = false;
    public TextView noResults;

    public MyPaymentFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lets this fragment receive the options-menu callbacks overridden below.
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_my_payment, container, false);

        ((MainActivity) getActivity()).currentFragment = FragmentCase.FRAGMENT_MY_PAYMENT;
        ((MainActivity) getActivity()).setTitle(application.getLanguageTranslation("M00430"));

        // Set up left menu hamburger
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_menu);
        ((MainActivity) getActivity()).invalidateOptionsMenu();

        ((MainActivity) getActivity()).bottomNavigation.setVisibility(View.VISIBLE);
        // Tab layout is hidden for the "Member" user type and shown for any other.
        if (application.getUserType().equals("Member")) {
            ((MainActivity) getActivity()).tabLayout.setVisibility(View.GONE);
        } else {
            ((MainActivity) getActivity()).tabLayout.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        myPaymentListSwipe = (SwipeRefreshLayout) view.findViewById(R.id.my_payment_list_swipe);
        myPaymentListSwipe.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        myPaymentListSwipe.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A refresh is ignored while another request is running; otherwise it
                        // restarts at page 1, and the true flag shows the swipe spinner instead of
                        // the loading dialog.
                        if (getActivity() != null && !((MainActivity) getActivity()).isProcessing) {
                            pageNumber = 1;
                            loadMyPaymentData(true);
                        }
                    }
                }
        );

        noResults = (TextView) view.findViewById(R.id.no_results);
        noResults.setText(application.getLanguageTranslation("E00179"));
        noResults.setVisibility(View.GONE);

        final RecyclerView myPaymentList = (RecyclerView) view.findViewById(R.id.my_payment_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        myPaymentList.setLayoutManager(linearLayoutManager);
        adapter = new MyPaymentListAdapter(getActivity(), myPaymentList, myPaymentArrayList);
        adapter.setOnLoadMoreListener(new MyPaymentListAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!isLoadMore && getActivity() != null && !((MainActivity) getActivity()).isProcessing) {
                    // Example: with totalPage 3, pages 1 and 2 trigger loads, but once pageNumber
                    // is 3 nothing more is requested.
                    if (pageNumber != totalPage) {
                        isLoadMore = true;
                        // Null placeholder at the end of the list; every callback removes it
                        // before or instead of adding rows.
                        myPaymentArrayList.add(null);
                        // The notify runs on a later turn of the message loop rather than inside
                        // the listener call that added the placeholder.
                        myPaymentList.post(new Runnable() {
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });

                        // Incremented before the request so loadMyPaymentData sends the next page;
                        // failure callbacks undo it.
                        pageNumber++;
                        loadMyPaymentData(false);
                    }
                }
            }
        });
        myPaymentList.setAdapter(adapter);

        // Loads only when there is nothing to show, so a view recreated with rows still in the
        // list reuses them without a new request.
        if (myPaymentArrayList.isEmpty() && getActivity() != null && !((MainActivity) getActivity()).isProcessing) {
            pageNumber = 1;
            loadMyPaymentData(false);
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

    /**
     * isRefreshing picks the progress indicator: the swipe spinner when true, otherwise the
     * loading dialog unless a load-more is running, where the placeholder row is the only sign of
     * progress. isProcessing is set first so the guarded entry points stay idle until a callback
     * clears it.
     */
    public void loadMyPaymentData(boolean isRefreshing) {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).isProcessing = true;
        }

        if (isRefreshing) {
            myPaymentListSwipe.setRefreshing(true);
        } else {
            if (!isLoadMore) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).displayLoadingDialog();
                }
            }
        }

        // The request carries the current pageNumber and the client's user ID.
        Map<String, Object> inputMap = new HashMap<>();
        inputMap.put("pageNumber", pageNumber);
        inputMap.put("clientID", application.getUserID());

        if (getActivity() != null) {
            ((MainActivity) getActivity()).callWebservice(application.getWebserviceUrl(), "memberGetPaymentHistory", inputMap, new CurlWebService.CurlWebServiceListener() {
                @Override
                public void onTaskCompleted(CurlResponse curlResponse) {
                    Log.i(mClassName, "memberGetPaymentHistory (Status) => " + curlResponse.getStatus());
                    Log.i(mClassName, "memberGetPaymentHistory (Code) => " + curlResponse.getCode());
                    Log.i(mClassName, "memberGetPaymentHistory (Message) => " + curlResponse.getMessage());
                    Log.i(mClassName, "memberGetPaymentHistory (Data) => " + curlResponse.getData());

                    try {
                        // The paging fields arrive as strings and are parsed; the server's
                        // pageNumber replaces the local one.
                        JSONObject data = new JSONObject(curlResponse.getData());
                        totalPage = Integer.valueOf(data.getString("totalPage"));
                        pageNumber = Integer.valueOf(data.getString("pageNumber"));
                        totalRecord = Integer.valueOf(data.getString("totalRecord"));
                        numRecord = Integer.valueOf(data.getString("numRecord"));

                        // Load-more appends after dropping the placeholder, while any other load
                        // clears the list only for page 1. Example: a refresh sends page 1, the
                        // response says page 1, the list is cleared and refilled with that page's
                        // rows.
                        if (isLoadMore) {
                            myPaymentArrayList.remove(myPaymentArrayList.size()-1);
                        } else {
                            if (pageNumber == 1) {
                                myPaymentArrayList.clear();
                            }
                        }

                        JSONArray paymentList = data.getJSONArray("paymentList");
                        for (int index = 0; index < paymentList.length(); index++) {
                            // org.json's JSONObject.NULL equals null, so JSON null entries in the
                            // array are skipped instead of failing getJSONObject.
                            if(!paymentList.get(index).equals(null)) {
                                JSONObject paymentObject = paymentList.getJSONObject(index);

                                MyPayment myPayment = new MyPayment();
                                myPayment.setDate(paymentObject.getString("date"));
                                myPayment.setSubject(paymentObject.getString("subject"));
                                // Amount is kept both as a number parsed by General.parseDouble
                                // and as the server's original string.
                                myPayment.setAmount(General.parseDouble(paymentObject.getString("amount")));
                                myPayment.setAmountStr(paymentObject.getString("amount"));
                                myPaymentArrayList.add(myPayment);
                            }
                        }

                        // Credit limit and balance are stored on the application whenever present;
                        // the error and version callbacks do the same.
                        if (data.has("creditLimit")) {
                            application.setCreditLimit(data.getDouble("creditLimit"));
                        }
                        if (data.has("creditBalance")) {
                            application.setCreditBalance(data.getDouble("creditBalance"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure may happen before or after the placeholder was removed
                        // above, so it is removed here only if it is still the last entry and
                        // null.
                        if (isLoadMore && !myPaymentArrayList.isEmpty() && myPaymentArrayList.get(myPaymentArrayList.size()-1) == null) {
                            myPaymentArrayList.remove(myPaymentArrayList.size()-1);
                        }
                    }

                    // The no-results text appears only when the list ends up empty.
                    if (myPaymentArrayList.size()  > 0) {
                        noResults.setVisibility(View.GONE);
                    } else {
                        noResults.setVisibility(View.VISIBLE);
                    }

                    // Cleanup runs after the list is updated; isLoadMore is reset last because the
                    // steps above still read it.
                    adapter.notifyDataSetChanged();
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).setupLeftDrawer();
                        ((MainActivity) getActivity()).isProcessing = false;
                        ((MainActivity) getActivity()).dismissLoadingDialog();
                    }
                    // Clearing the flag and stopping the spinner reopens the refresh and load-more
                    // paths, together with isProcessing above.
                    isLoadMore = false;
                    myPaymentListSwipe.setRefreshing(false);
                }

                @Override
                public void onTaskError(CurlResponse curlResponse) {
                    Log.i(mClassName, "memberGetPaymentHistory (Status) => " + curlResponse.getStatus());
                    Log.i(mClassName, "memberGetPaymentHistory (Code) => " + curlResponse.getCode());
                    Log.i(mClassName, "memberGetPaymentHistory (Message) => " + curlResponse.getMessage());

                    // Error responses may still carry credit values, so they are read if the data
                    // parses.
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

                    // Rolling pageNumber back makes the next load-more ask for the same page
                    // again. Example: page 2 loaded, load-more raises it to 3, the error returns
                    // it to 2.
                    if (isLoadMore) {
                        myPaymentArrayList.remove(myPaymentArrayList.size()-1);
                        pageNumber--;
                    }

                    if (myPaymentArrayList.size()  > 0) {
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
                    myPaymentListSwipe.setRefreshing(false);

                    if (getActivity() != null) {
                        // For code "3" the dialog's click handler resets application data and
                        // sends the user to login; any other code shows the message with no
                        // action.
                        if (curlResponse.getCode().equals("3")) {
                            ((MainActivity) getActivity()).displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int j) {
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
                    // Same rollback as the error path, but the drawer is not rebuilt and the
                    // connection-error dialog is shown instead of a server message.
                    if (isLoadMore) {
                        myPaymentArrayList.remove(myPaymentArrayList.size()-1);
                        pageNumber--;
                    }

                    if (myPaymentArrayList.size()  > 0) {
                        noResults.setVisibility(View.GONE);
                    } else {
                        noResults.setVisibility(View.VISIBLE);
                    }

                    adapter.notifyDataSetChanged();
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).isProcessing = false;
                        ((MainActivity) getActivity()).dismissLoadingDialog();
                    }
                    isLoadMore = false;
                    myPaymentListSwipe.setRefreshing(false);

                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).connectErrorDialog();
                    }
                }

                @Override
                public void onLatestVersionAvailable(CurlResponse curlResponse) {
                    Log.i(mClassName, "memberGetPaymentHistory (Status) => " + curlResponse.getStatus());
                    Log.i(mClassName, "memberGetPaymentHistory (Code) => " + curlResponse.getCode());
                    Log.i(mClassName, "memberGetPaymentHistory (Message) => " + curlResponse.getMessage());

                    // Stays empty when the response has no link or its data fails to parse, which
                    // selects the plain dialog below.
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

                    // Only the placeholder is removed here; pageNumber is left as it is.
                    if (isLoadMore) {
                        myPaymentArrayList.remove(myPaymentArrayList.size()-1);
                    }

                    if (myPaymentArrayList.size()  > 0) {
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
                    myPaymentListSwipe.setRefreshing(false);

                    if (getActivity() != null) {
                        // With a link, clicking the dialog opens it through an ACTION_VIEW intent;
                        // without one, only the message is shown.
                        if (link != null && !link.equals("")) {
                            // A final copy is needed because the anonymous listener can only
                            // capture effectively final locals, and link is reassigned above.
                            final String downloadLink = link;
                            ((MainActivity) getActivity()).displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Exceptions from startActivity, such as no app being able to
                                    // handle the link, are caught and printed, so the click does
                                    // nothing further.
                                    try {
                                        Intent newActivity = new Intent("android.intent.action.VIEW", Uri.parse(downloadLink));
                                        startActivity(newActivity);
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

}
