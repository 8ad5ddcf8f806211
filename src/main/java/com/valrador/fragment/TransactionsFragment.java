/*
 * Shows the member's transaction history as a paged list in a swipe-to-refresh RecyclerView, and
 * fetches each page through the hosting MainActivity's web service call. onViewCreated sets up
 * three triggers: pull-to-refresh, scroll-to-load-more and the first load. Each one sets
 * pageNumber and calls loadTransactionsData. The response callbacks then rebuild or extend
 * transactionsArrayList, which the adapter also holds, and store the paging totals and credit
 * figures. The activity's isProcessing flag and the local isLoadMore flag block new requests from
 * these triggers while one is pending, and each callback clears both flags and stops the refresh
 * spinner.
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
import com.valrador.adapter.TransactionsListAdapter;
import com.valrador.model.CurlResponse;
import com.valrador.model.Transactions;
import com.valrador.util.CurlWebService;
import com.valrador.util.General;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionsFragment extends BaseFragment {

    /**
     * Tag used by every Log call in the response callbacks.
     */
    private String mClassName = getClass().getSimpleName();
    /**
     * Passed to the adapter at construction; the callbacks change this list and then call
     * notifyDataSetChanged. During a load-more request its last element is a null loading row.
     */
    public ArrayList<Transactions> transactionsArrayList = new ArrayList<Transactions>();
    /**
     * One-based page to request. It is set to 1 for the first load and for refresh, and
     * incremented by load-more. Each successful response overwrites it with the server's value,
     * and it is decremented back when a load-more request errors.
     */
    private int pageNumber = 1;
    /**
     * Last page reported by the server; load-more stops once pageNumber equals it. Because it
     * starts at 1, load-more does nothing until the first response arrives.
     */
    private int totalPage = 1;
    private int totalRecord = 1;
    private int numRecord = 1;
    /**
     * True while a load-more request is pending. It stops loadTransactionsData from showing the
     * full loading dialog, and it tells the callbacks that a trailing null row must be removed.
     */
    public boolean isLoadMore = false;
    public SwipeRefreshLayout transactionListSwipe;
    public TextView noResults;
    public TransactionsListAdapter adapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Enables options-menu callbacks; the two menu overrides below only defer to the base
        // class.
        setHasOptionsMenu(true);
        // Inflated without attaching to the container. The following calls set up the activity's
        // chrome for this screen: current fragment marker, translated title, menu icon as the up
        // indicator, tabs hidden and bottom navigation shown.
        View view = inflater.inflate(R.layout.fragment_transactions, container, false);

        ((MainActivity) getActivity()).currentFragment = FragmentCase.FRAGMENT_TRANSACTIONS;
        ((MainActivity) getActivity()).setTitle(this.application.getLanguageTranslation("M00817"));
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_menu);
        ((MainActivity) getActivity()).invalidateOptionsMenu();
        ((MainActivity) getActivity()).tabLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).bottomNavigation.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        transactionListSwipe = (SwipeRefreshLayout) view.findViewById(R.id.transactions_list_swipe);
        transactionListSwipe.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        // A pull while a request is processing is ignored, but the spinner keeps showing until
        // that pending request's callback calls setRefreshing(false).
        transactionListSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (TransactionsFragment.this.getActivity() != null) {
                    if (!((MainActivity) TransactionsFragment.this.getActivity()).isProcessing) {
                        pageNumber = 1;
                        // Passing true uses the swipe spinner instead of the loading dialog;
                        // pageNumber 1 makes the success callback clear the old rows.
                        loadTransactionsData(true);
                    }
                }
            }
        });
        noResults = (TextView) view.findViewById(R.id.no_results);
        // Translated empty-list message, kept hidden until a response leaves the list empty.
        noResults.setText(application.getLanguageTranslation("E00179"));
        noResults.setVisibility(View.GONE);

        // Final so the anonymous load-more listener can post to it.
        final RecyclerView transactionsList = (RecyclerView) view.findViewById(R.id.transactions_list);
        LinearLayoutManager transactionsListView = new LinearLayoutManager(getActivity());
        transactionsListView.setOrientation(RecyclerView.VERTICAL);

        transactionsList.setLayoutManager(transactionsListView);
        adapter = new TransactionsListAdapter(getActivity(), transactionsList, transactionsArrayList);

        adapter.setOnLoadMoreListener(new TransactionsListAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Skips the request when a load-more is already pending or when any request from
                // the activity is still processing.
                if (isLoadMore || (getActivity() != null && ((MainActivity) getActivity()).isProcessing)) {
                    return;
                } else {
                    // For example, with totalPage 3 and pageNumber 1, a null row is added and page
                    // 2 is requested; once pageNumber reaches 3, scrolling adds nothing.
                    if (pageNumber != totalPage) {
                        isLoadMore = true;
                        // null entry acts as the loading row placeholder
                        transactionsArrayList.add(null);
                        // Posting defers the notification to a later pass of the view's message
                        // queue instead of running it inside the current listener call.
                        transactionsList.post(new Runnable() {
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                        // Incremented before the request because loadTransactionsData reads
                        // pageNumber into the request; the error callbacks undo it.
                        pageNumber++;
                        loadTransactionsData(false);
                    }
                }
            }
        });

        transactionsList.setAdapter(adapter);

        // Loads only when the list is empty, so a recreated view shows rows this fragment instance
        // already holds without fetching them again.
        if (transactionsArrayList.isEmpty()) {
            if (getActivity() != null) {
                if (!((MainActivity) getActivity()).isProcessing) {
                    pageNumber = 1;
                    loadTransactionsData(false);
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests the current pageNumber. isRefreshing shows the swipe spinner; otherwise the loading
     * dialog is shown unless a load-more is pending, in which case the null row already serves as
     * the indicator. isProcessing is set first and stays set until one of the callbacks clears it.
     */
    public void loadTransactionsData(boolean isRefreshing) {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).isProcessing = true;
        }

        if (isRefreshing) {
            transactionListSwipe.setRefreshing(true);
        } else {
            if (!isLoadMore) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).displayLoadingDialog();
                }
            }
        }

        // The request is dispatched through the activity, so it is sent only while the fragment is
        // attached.
        if (getActivity() != null) {
            // Request payload: the page wanted and the signed-in user's id.
            Map<String, Object> inputMap = new HashMap<String, Object>();
            inputMap.put("pageNumber", pageNumber);
            inputMap.put("clientID", application.getUserID());

            ((MainActivity) getActivity()).callWebservice(application.getWebserviceUrl(), "memberGetTransactionHistory", inputMap, new CurlWebService.CurlWebServiceListener() {
                @Override
                public void onTaskCompleted(CurlResponse curlResponse) {
                    Log.i(mClassName, "memberGetTransactionHistory (Status) => " + curlResponse.getStatus());
                    Log.i(mClassName, "memberGetTransactionHistory (Code) => " + curlResponse.getCode());
                    Log.i(mClassName, "memberGetTransactionHistory (Message) => " + curlResponse.getMessage());
                    Log.i(mClassName, "memberGetTransactionHistory (Data) => " + curlResponse.getData());

                    try {
                        JSONObject joData = new JSONObject(curlResponse.getData());

                        // Server values replace the local paging state, so pageNumber follows the
                        // page the server says it returned. These numbers are read as strings and
                        // then converted.
                        totalPage = Integer.valueOf(joData.getString("totalPage"));
                        pageNumber = Integer.valueOf(joData.getString("pageNumber"));
                        totalRecord = Integer.valueOf(joData.getString("totalRecord"));
                        numRecord = Integer.valueOf(joData.getString("numRecord"));

                        // On load-more the last element is the null placeholder, and it is removed
                        // before the new rows are appended. Otherwise a page-1 response replaces
                        // the whole list, as happens after a refresh.
                        if (isLoadMore) {
                            transactionsArrayList.remove(transactionsArrayList.size() - 1);
                        } else {
                            if (pageNumber == 1) {
                                transactionsArrayList.clear();
                            }
                        }

                        JSONArray transactionHistory = joData.getJSONArray("transactionHistory");

                        for (int i = 0; i < transactionHistory.length(); i++) {

                            // JSONArray.get returns JSONObject.NULL for a JSON null, and
                            // JSONObject.NULL.equals(null) is true, so null entries are skipped
                            // rather than failing getJSONObject.
                            if (!transactionHistory.get(i).equals(null)) {
                                JSONObject jTransactionHistory = transactionHistory.getJSONObject(i);

                                Transactions transactions = new Transactions();
                                transactions.setCreatedAt(jTransactionHistory.getString("created_at"));
                                transactions.setSubject(jTransactionHistory.getString("subject"));
                                // Amount and balance are each stored both as a parsed number and
                                // as the server's original string.
                                transactions.setAmount(General.parseDouble(jTransactionHistory.getString("amount")));
                                transactions.setAmountStr(jTransactionHistory.getString("amount"));
                                transactions.setBalance(General.parseDouble(jTransactionHistory.getString("balance")));
                                transactions.setBalanceStr(jTransactionHistory.getString("balance"));

                                transactionsArrayList.add(transactions);
                            }
                        }

                        // Credit figures are optional in the response; when present they are
                        // stored on the application object.
                        if (joData.has("creditLimit")) {
                            application.setCreditLimit(joData.getDouble("creditLimit"));
                        }

                        if (joData.has("creditBalance")) {
                            application.setCreditBalance(joData.getDouble("creditBalance"));
                        }
                    } catch(JSONException e) {
                        e.printStackTrace();
                        // The placeholder is removed only if it is still last. The exception may
                        // come after it was already removed and rows were added, for example when
                        // transactionHistory is missing. Rows added before the failure stay in the
                        // list.
                        if (isLoadMore && !transactionsArrayList.isEmpty() && transactionsArrayList.get(transactionsArrayList.size() - 1) == null) {
                            transactionsArrayList.remove(transactionsArrayList.size() - 1);
                        }
                    }

                    // The empty message reflects the list after this response, including an empty
                    // page 1.
                    if (transactionsArrayList.size() > 0) {
                        noResults.setVisibility(View.GONE);
                    } else {
                        noResults.setVisibility(View.VISIBLE);
                    }

                    adapter.notifyDataSetChanged();

                    if (TransactionsFragment.this.getActivity() != null) {
                        ((MainActivity) getActivity()).setupLeftDrawer();
                        ((MainActivity) getActivity()).isProcessing = false;
                        ((MainActivity) getActivity()).dismissLoadingDialog();
                    }

                    // Reset only after the list handling above, because that handling reads the
                    // flag.
                    isLoadMore = false;
                    // Stops the spinner on every path, even when no refresh was in progress.
                    transactionListSwipe.setRefreshing(false);
                }

                @Override
                public void onTaskError(CurlResponse curlResponse) {
                    Log.i(mClassName, "memberGetTransactionHistory (Status) => " + curlResponse.getStatus());
                    Log.i(mClassName, "memberGetTransactionHistory (Code) => " + curlResponse.getCode());
                    Log.i(mClassName, "memberGetTransactionHistory (Message) => " + curlResponse.getMessage());

                    try {
                        JSONObject joData = new JSONObject(curlResponse.getData());

                        if (joData.has("creditLimit")) {
                            application.setCreditLimit(joData.getDouble("creditLimit"));
                        }

                        if (joData.has("creditBalance")) {
                            application.setCreditBalance(joData.getDouble("creditBalance"));
                        }
                    } catch(JSONException e) {
                        e.printStackTrace();
                    }

                    // Drops the placeholder and rolls the page back so the next scroll retries the
                    // same page. For example, if pageNumber went from 2 to 3 and the request
                    // errored, it returns to 2 and the next load-more asks for 3 again.
                    if (isLoadMore) {
                        transactionsArrayList.remove(transactionsArrayList.size() - 1);
                        pageNumber--;
                    }

                    if (transactionsArrayList.size() > 0) {
                        noResults.setVisibility(View.GONE);
                    } else {
                        noResults.setVisibility(View.VISIBLE);
                    }

                    adapter.notifyDataSetChanged();

                    if (TransactionsFragment.this.getActivity() != null) {
                        ((MainActivity) TransactionsFragment.this.getActivity()).setupLeftDrawer();
                        ((MainActivity) TransactionsFragment.this.getActivity()).isProcessing = false;
                        ((MainActivity) TransactionsFragment.this.getActivity()).dismissLoadingDialog();
                    }

                    isLoadMore = false;
                    transactionListSwipe.setRefreshing(false);

                    if (TransactionsFragment.this.getActivity() != null) {
                        // For code "3", the dialog's button clears the application's data and
                        // opens the login screen; any other code shows the message with no action.
                        if (curlResponse.getCode().equals("3")) {
                            ((MainActivity) TransactionsFragment.this.getActivity()).displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    application.resetData();
                                    ((MainActivity) TransactionsFragment.this.getActivity()).goToLogin();
                                }
                            });
                        } else {
                            ((MainActivity) TransactionsFragment.this.getActivity()).displayCommonDialog(curlResponse.getMessage(), null);
                        }
                    }
                }

                @Override
                public void onConnectionError(CurlResponse curlResponse) {
                    // Same rollback as in onTaskError. Nothing is parsed here, and the activity's
                    // connection-error dialog is shown after the state is reset.
                    if (isLoadMore) {
                        transactionsArrayList.remove(transactionsArrayList.size() - 1);
                        pageNumber--;
                    }

                    if (transactionsArrayList.size() > 0) {
                        noResults.setVisibility(View.GONE);
                    } else {
                        noResults.setVisibility(View.VISIBLE);
                    }

                    adapter.notifyDataSetChanged();

                    if (TransactionsFragment.this.getActivity() != null) {
                        ((MainActivity) TransactionsFragment.this.getActivity()).isProcessing = false;
                        ((MainActivity) TransactionsFragment.this.getActivity()).dismissLoadingDialog();
                    }

                    isLoadMore = false;
                    transactionListSwipe.setRefreshing(false);

                    if (TransactionsFragment.this.getActivity() != null) {
                        ((MainActivity) TransactionsFragment.this.getActivity()).connectErrorDialog();
                    }
                }

                @Override
                public void onLatestVersionAvailable(CurlResponse curlResponse) {
                    Log.i(mClassName, "memberGetTransactionHistory (Status) => " + curlResponse.getStatus());
                    Log.i(mClassName, "memberGetTransactionHistory (Code) => " + curlResponse.getCode());
                    Log.i(mClassName, "memberGetTransactionHistory (Message) => " + curlResponse.getMessage());

                    String link = "";

                    try {
                        JSONObject joData = new JSONObject(curlResponse.getData());

                        // optString with an empty default means a missing link leads to the plain
                        // dialog below.
                        link = joData.optString("link", "");

                        if (joData.has("creditLimit")) {
                            application.setCreditLimit(joData.getDouble("creditLimit"));
                        }

                        if (joData.has("creditBalance")) {
                            application.setCreditBalance(joData.getDouble("creditBalance"));
                        }
                    } catch(JSONException e) {
                        e.printStackTrace();
                    }

                    if (isLoadMore) {
                        // Only the placeholder is removed here; pageNumber keeps whatever value it
                        // had.
                        transactionsArrayList.remove(transactionsArrayList.size() - 1);
                    }

                    if (transactionsArrayList.size() > 0) {
                        noResults.setVisibility(View.GONE);
                    } else {
                        noResults.setVisibility(View.VISIBLE);
                    }

                    adapter.notifyDataSetChanged();

                    if (TransactionsFragment.this.getActivity() != null) {
                        ((MainActivity) TransactionsFragment.this.getActivity()).setupLeftDrawer();
                        ((MainActivity) TransactionsFragment.this.getActivity()).isProcessing = false;
                        ((MainActivity) TransactionsFragment.this.getActivity()).dismissLoadingDialog();
                    }

                    isLoadMore = false;
                    transactionListSwipe.setRefreshing(false);

                    if (TransactionsFragment.this.getActivity() != null) {
                        if (link != null && !link.equals("")) {
                            // Copied to a final local so the click listener can capture it.
                            final String downloadLink = link;
                            ((MainActivity) TransactionsFragment.this.getActivity()).displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The link opens with ACTION_VIEW. Any exception from
                                    // startActivity, such as no app being able to handle the URI,
                                    // is printed and the dialog simply closes.
                                    try {
                                        Intent newActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLink));
                                        startActivity(newActivity);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            ((MainActivity) TransactionsFragment.this.getActivity()).displayCommonDialog(curlResponse.getMessage(), null);
                        }
                    }
                }
            });
        }
    }
}
