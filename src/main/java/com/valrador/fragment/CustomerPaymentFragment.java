/*
 * Shows a paged, pull-to-refresh list of customer payment summaries loaded from the web service,
 * and lets each row open a context menu with three actions: edit the customer, show a summary
 * dialog, or fetch payment details and open the detail screen. Every request first sets the host
 * MainActivity's isProcessing flag, and each of its four callbacks clears it again; most user
 * actions here check that flag and are skipped while it is set. Paging state lives in pageNumber,
 * numRecord and isLoadMore. A null entry appended to the shared list marks a page in flight, and
 * the callback removes it. When the detail screen returns RESULT_OK, onActivityResult sets
 * reloadList, and the next onResume turns that into one reload of page 1.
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
import com.valrador.activity.CustomerPaymentDetailActivity;
import com.valrador.activity.EditCustomerActivity;
import com.valrador.activity.MainActivity;
import com.valrador.adapter.CustomerPaymentListAdapter;
import com.valrador.model.CurlResponse;
import com.valrador.model.CustomerPayment;
import com.valrador.model.RequestCase;
import com.valrador.util.CurlWebService;
import com.valrador.util.General;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list and paging fields live on the fragment instance, not the view, so rows loaded earlier
 * survive when the view is rebuilt, and onViewCreated only fetches when the list is empty.
 */
public class CustomerPaymentFragment extends BaseFragment {
    /**
     * Log tag is taken from the runtime class, so a subclass would log under its own simple name.
     */
    private String mClassName = this.getClass().getSimpleName();

    public SwipeRefreshLayout customerPaymentListSwipe;
    public TextView noResults;
    public CustomerPaymentListAdapter adapter;

    /**
     * Same instance the adapter is given, so additions and removals here appear only after
     * notifyDataSetChanged; a trailing null entry exists only while a next-page request is in
     * flight.
     */
    public ArrayList<CustomerPayment> customerPaymentArrayList = new ArrayList<CustomerPayment>();

    /**
     * pageNumber is sent with each request and then overwritten by the page number in the
     * response; numRecord is the server's total, compared with the list size to decide whether
     * another page exists.
     */
    private int pageNumber = 1, numRecord = 1;
    /**
     * True from the start of a next-page fetch until the end of whichever callback runs; it
     * suppresses the loading dialog and tells the callbacks a null entry must be dropped.
     */
    public boolean isLoadMore = false;

    /**
     * Set by onActivityResult and consumed by onResume, so the reload runs once the fragment is
     * resumed and can reach the host activity.
     */
    private boolean reloadList = false;

    /**
     * Casts the host to MainActivity throughout, so any other host activity throws
     * ClassCastException here; this sets the title, the menu-style home indicator, the tab layout
     * and the bottom navigation for this section.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes the framework call onCreateOptionsMenu and onOptionsItemSelected, which here only
        // delegate to the superclass.
        setHasOptionsMenu(true);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_customer_payment, container, false);

        // Set Current Fragment Section
        ((MainActivity) getActivity()).currentFragment = FragmentCase.FRAGMENT_CUSTOMER_PAYMENT;

        // Set Title Bar
        ((MainActivity) getActivity()).setTitle(this.application.getLanguageTranslation("M00430"));

        // Set Back Button
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_menu);

        ((MainActivity) getActivity()).invalidateOptionsMenu();

        // Set Shadow Line
        ((MainActivity) getActivity()).tabLayout.setVisibility(View.VISIBLE);

        // Set Navigation
        ((MainActivity) getActivity()).bottomNavigation.setVisibility(View.VISIBLE);

        return view;
    }

    /**
     * Wires the swipe layout, empty message and list, then starts the first load when nothing is
     * loaded yet.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set Swipe Refresh Layout Active
        this.customerPaymentListSwipe = (SwipeRefreshLayout) view.findViewById(R.id.customer_payment_list_swipe);
        // ContextCompat.getColor resolves the colour resource to an ARGB int, which
        // setColorSchemeColors expects; passing the resource id directly would be read as a colour
        // value.
        this.customerPaymentListSwipe.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        // A pull restarts from page 1 with isRefreshing true, so the swipe spinner is the
        // indicator instead of the loading dialog; nothing is requested while another request
        // holds isProcessing.
        this.customerPaymentListSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (getActivity() != null && !((MainActivity) getActivity()).isProcessing) {
                    // Requesting page 1 makes the success callback clear the list, provided the
                    // server echoes page 1 back.
                    pageNumber = 1;
                    loadCustomerPaymentData(true);
                }
            }
        });

        // Set No Results Message
        this.noResults = (TextView) view.findViewById(R.id.no_results);
        // Hidden until a response leaves the list empty; every callback sets its visibility from
        // the list size.
        this.noResults.setText(this.application.getLanguageTranslation("E00179"));
        this.noResults.setVisibility(View.GONE);

        // Set Customer Payment List
        RecyclerView customerPaymentList = (RecyclerView) view.findViewById(R.id.customer_payment_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        customerPaymentList.setLayoutManager(linearLayoutManager);

        // The adapter gets the fragment's list and the RecyclerView itself, so both the fragment
        // and the adapter read and change the same rows.
        adapter = new CustomerPaymentListAdapter(getActivity(), customerPaymentList, customerPaymentArrayList);
        // The tapped position is passed in, but the menu handlers later read the row through
        // adapter.getPosition(); openContextMenu works because the list is registered for context
        // menus below.
        adapter.setOnMoreClickListener(new CustomerPaymentListAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClicked(int position) {
                getActivity().openContextMenu(customerPaymentList);
            }
        });

        // Requests the next page only when nothing is in flight and the list holds fewer rows than
        // the server's total.
        adapter.setOnLoadMoreListener(new CustomerPaymentListAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // This stops repeated triggers while a page or any other request is in flight. The
                // flags are cleared only in the response callbacks.
                if (isLoadMore || getActivity() == null || ((MainActivity) getActivity()).isProcessing) {
                    return;
                } else if (numRecord > customerPaymentArrayList.size()) {
                    isLoadMore = true;
                    // The null entry marks the pending page; each callback removes it before
                    // adding rows or restoring the view.
                    customerPaymentArrayList.add(null);
                    // Posting moves the notification to a later message-loop turn, out of any
                    // scroll or layout pass of the RecyclerView in which the adapter may call
                    // onLoadMore.
                    customerPaymentList.post(new Runnable() {
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });

                    // Incremented before the request so it sends the next page; the error and
                    // connection-error callbacks subtract one again so a later scroll retries the
                    // same page.
                    pageNumber = pageNumber + 1;
                    loadCustomerPaymentData(false);
                }
            }
        });

        customerPaymentList.setAdapter(adapter);
        // Registering makes the RecyclerView a context-menu owner, which the openContextMenu call
        // in onMoreClicked needs.
        registerForContextMenu(customerPaymentList);

        // Load Customer Payment Data
        if (customerPaymentArrayList.isEmpty() && getActivity() != null && !((MainActivity) getActivity()).isProcessing) {
            this.pageNumber = 1;

            // isRefreshing false with isLoadMore false means the modal loading dialog is the
            // indicator.
            this.loadCustomerPaymentData(false);
        }
    }

    /**
     * Adds no menu items of its own; the call only reaches here because of
     * setHasOptionsMenu(true).
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inflates the three row actions and replaces their titles with translated strings.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        adapter.getPosition();
        getActivity().getMenuInflater().inflate(R.menu.adapter_customer_payment, menu);

        // findItem returns null when an id is missing from the menu resource, and setTitle would
        // then throw, so these three ids must stay in adapter_customer_payment.
        MenuItem editInfo = menu.findItem(R.id.edit_info);
        MenuItem customerPayment = menu.findItem(R.id.customer_payment);
        MenuItem customerPaymentDetails = menu.findItem(R.id.customer_payment_details);

        editInfo.setTitle(this.application.getLanguageTranslation("M00480"));
        customerPayment.setTitle(this.application.getLanguageTranslation("M00462"));
        customerPaymentDetails.setTitle(this.application.getLanguageTranslation("M00481"));
    }

    /**
     * The row index is read once and captured as final, so the detail callback below uses the
     * index as it was when the item was chosen.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int position = adapter.getPosition();

        switch (item.getItemId()) {
            // Edit opens EditCustomerActivity with startActivity, not for a result, so returning
            // from it does not set reloadList.
            case R.id.edit_info:
                if (getActivity() != null && !((MainActivity) getActivity()).isProcessing) {
                    Intent newActivity = new Intent(getActivity(), EditCustomerActivity.class);
                    // Indexes the list directly with the adapter position, so the position must
                    // point at a loaded row, not the trailing null entry.
                    newActivity.putExtra("customerID", customerPaymentArrayList.get(position).getId());
                    startActivity(newActivity);
                }
                return true;

            // Shows the stored row in a local dialog; no request is made and isProcessing is not
            // touched.
            case R.id.customer_payment:
                if (getActivity() != null && !((MainActivity) getActivity()).isProcessing) {
                    displayCustomerPaymentDialog(customerPaymentArrayList.get(position));
                }
                return true;

            // Loads the row's payment details first, then opens the detail screen with the raw
            // response; isProcessing and the loading dialog block other actions until a callback
            // runs.
            case R.id.customer_payment_details:
                if (getActivity() != null && !((MainActivity) getActivity()).isProcessing) {
                    ((MainActivity) getActivity()).isProcessing = true;

                    // Display Loading Dialog
                    ((MainActivity) getActivity()).displayLoadingDialog();

                    // The request carries only the customer id and the logged-in user id taken
                    // from the application object.
                    Map<String, Object> inputMap = new HashMap<String, Object>();
                    inputMap.put("customerID", customerPaymentArrayList.get(position).getId());
                    inputMap.put("clientID", application.getUserID());

                    ((MainActivity) getActivity()).callWebservice(application.getWebserviceUrl(), "getCustomerPaymentDetailList", inputMap, new CurlWebService.CurlWebServiceListener() {
                        @Override
                        public void onTaskCompleted(CurlResponse curlResponse) {
                            // The logged data line appears only in the success callback; the error
                            // and version callbacks log status, code and message only.
                            Log.i(mClassName, "getCustomerPaymentDetailList (Status) => " + curlResponse.getStatus());
                            Log.i(mClassName, "getCustomerPaymentDetailList (Code) => " + curlResponse.getCode());
                            Log.i(mClassName, "getCustomerPaymentDetailList (Message) => " + curlResponse.getMessage());
                            Log.i(mClassName, "getCustomerPaymentDetailList (Data) => " + curlResponse.getData());

                            // A response that is not JSON only prints the stack trace; the stored
                            // credit values then stay unchanged, and the detail screen still
                            // opens.
                            try {
                                JSONObject data = new JSONObject(curlResponse.getData());

                                // Each credit value is optional and updates the application-wide
                                // state only when present; setupLeftDrawer below then rebuilds the
                                // drawer from it.
                                if (data.has("creditLimit")) {
                                    application.setCreditLimit(data.getDouble("creditLimit"));
                                }

                                if (data.has("creditBalance")) {
                                    application.setCreditBalance(data.getDouble("creditBalance"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Skipped if the fragment was detached while the request ran, so no
                            // dialog or screen is opened on a missing activity.
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).setupLeftDrawer();
                                ((MainActivity) getActivity()).isProcessing = false;

                                // Dismiss Loading Dialog
                                ((MainActivity) getActivity()).dismissLoadingDialog();

                                // Pass Data
                                Intent newActivity = new Intent(getActivity(), CustomerPaymentDetailActivity.class);
                                newActivity.putExtra("customerID", customerPaymentArrayList.get(position).getId());
                                newActivity.putExtra("customerPhone", customerPaymentArrayList.get(position).getCustomerPhone());
                                // The response body is passed as an unparsed string, so the detail
                                // screen does its own parsing of the same JSON.
                                newActivity.putExtra("customerPaymentDetailData", curlResponse.getData());
                                // The request code lets onActivityResult recognise this screen and
                                // schedule a reload when it returns RESULT_OK.
                                startActivityForResult(newActivity, RequestCase.ADD_CUSTOMER_PAYMENT);
                            }
                        }

                        // Same credit update as on success; after the loading state is cleared,
                        // the server message is shown in a dialog.
                        @Override
                        public void onTaskError(CurlResponse curlResponse) {
                            Log.i(mClassName, "getCustomerPaymentDetailList (Status) => " + curlResponse.getStatus());
                            Log.i(mClassName, "getCustomerPaymentDetailList (Code) => " + curlResponse.getCode());
                            Log.i(mClassName, "getCustomerPaymentDetailList (Message) => " + curlResponse.getMessage());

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

                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).setupLeftDrawer();
                                ((MainActivity) getActivity()).isProcessing = false;

                                // Dismiss Loading Dialog
                                ((MainActivity) getActivity()).dismissLoadingDialog();

                                // For code "3" the dialog's button clears the stored application
                                // data and returns to the login screen; any other code shows the
                                // message with no button action.
                                if (curlResponse.getCode().equals("3")) {
                                    ((MainActivity) getActivity()).displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            // Reset Data
                                            application.resetData();

                                            // Go Back To Login Page
                                            ((MainActivity) getActivity()).goToLogin();
                                        }
                                    });
                                } else {
                                    ((MainActivity) getActivity()).displayCommonDialog(curlResponse.getMessage(), null);
                                }
                            }
                        }

                        // No body is parsed here and setupLeftDrawer is not called; only the busy
                        // state and loading dialog are cleared before the connection error dialog
                        // appears.
                        @Override
                        public void onConnectionError(CurlResponse curlResponse) {
                            if (getActivity() != null) {
                                // Dismiss Loading Dialog
                                ((MainActivity) getActivity()).isProcessing = false;
                                ((MainActivity) getActivity()).dismissLoadingDialog();

                                ((MainActivity) getActivity()).connectErrorDialog();
                            }
                        }

                        // If the body carries a non-empty "link", the dialog's button opens it;
                        // otherwise the message is shown with no button action.
                        @Override
                        public void onLatestVersionAvailable(CurlResponse curlResponse) {
                            Log.i(mClassName, "getCustomerPaymentDetailList (Status) => " + curlResponse.getStatus());
                            Log.i(mClassName, "getCustomerPaymentDetailList (Code) => " + curlResponse.getCode());
                            Log.i(mClassName, "getCustomerPaymentDetailList (Message) => " + curlResponse.getMessage());

                            // The link stays empty if parsing fails or the "link" key is missing,
                            // and then the plain dialog is shown.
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

                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).setupLeftDrawer();
                                ((MainActivity) getActivity()).isProcessing = false;

                                // Dismiss Loading Dialog
                                ((MainActivity) getActivity()).dismissLoadingDialog();

                                // The null check is a guard only, since optString with a default
                                // never yields null.
                                if (link != null && !link.equals("")) {
                                    final String downloadLink = link;

                                    ((MainActivity) getActivity()).displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                // ACTION_VIEW hands the URI to whatever app can open
                                                // it; a missing handler throws
                                                // ActivityNotFoundException, which the catch below
                                                // swallows.
                                                Intent newActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLink));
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
                // True is returned even when the action was skipped because another request was
                // running, so the event is still marked as handled.
                return true;

            default:
                // Item ids not handled above go to the superclass, which may pass them on to other
                // fragments.
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Turns a pending reload from onActivityResult into one fetch of page 1.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (this.reloadList) {
            // The flag is cleared before the busy check, so a reload that meets a running request
            // is dropped rather than retried on a later resume.
            this.reloadList = false;

            if (getActivity() != null && !((MainActivity) getActivity()).isProcessing) {
                this.pageNumber = 1;

                this.loadCustomerPaymentData(false);
            }
        }
    }

    /**
     * Only a RESULT_OK return from the detail screen schedules a reload; cancelled returns and
     * other request codes leave the list as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RequestCase.ADD_CUSTOMER_PAYMENT && resultCode == Activity.RESULT_OK) {
            this.reloadList = true;
        }
    }

    /**
     * Fetches one page of summaries into the shared list; callers set pageNumber first and pass
     * isRefreshing true only for a swipe.
     */
    public void loadCustomerPaymentData(final boolean isRefreshing) {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).isProcessing = true;
        }

        // One indicator per case: a swipe shows the refresh spinner, a next-page load shows only
        // the null entry, and any other load shows the modal loading dialog.
        if (isRefreshing) {
            this.customerPaymentListSwipe.setRefreshing(true);
        } else if (!this.isLoadMore && getActivity() != null) {
            // Display Loading Dialog
            ((MainActivity) getActivity()).displayLoadingDialog();
        }

        Map<String, Object> inputMap = new HashMap<String, Object>();
        // Sends the page number the caller prepared: 1 for a fresh load or refresh, one more than
        // before for a next-page load.
        inputMap.put("pageNumber", pageNumber);
        inputMap.put("clientID", application.getUserID());

        // With no activity no request is sent, and since isProcessing was not set above either,
        // nothing is left to clear.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).callWebservice(application.getWebserviceUrl(), "getCustomerPaymentSummaryList", inputMap, new CurlWebService.CurlWebServiceListener() {
                // Rebuilds or extends the list from the response, then clears every indicator and
                // the busy flag.
                @Override
                public void onTaskCompleted(CurlResponse curlResponse) {
                    Log.i(mClassName, "getCustomerPaymentSummaryList (Status) => " + curlResponse.getStatus());
                    Log.i(mClassName, "getCustomerPaymentSummaryList (Code) => " + curlResponse.getCode());
                    Log.i(mClassName, "getCustomerPaymentSummaryList (Message) => " + curlResponse.getMessage());
                    Log.i(mClassName, "getCustomerPaymentSummaryList (Data) => " + curlResponse.getData());

                    try {
                        JSONObject data = new JSONObject(curlResponse.getData());
                        // Both values come back as strings and are parsed; the server's page
                        // number replaces the local one, and numRecord sets the load-more limit.
                        pageNumber = Integer.valueOf(data.getString("pageNumber"));
                        numRecord = Integer.valueOf(data.getString("numRecord"));

                        // The null entry goes first so new rows follow the old ones; a fresh load
                        // echoing page 1 replaces the list, e.g. a refresh with 40 rows shown
                        // clears to 0 and then adds the new page.
                        if (isLoadMore) {
                            customerPaymentArrayList.remove(customerPaymentArrayList.size() - 1);
                        } else if (pageNumber == 1) {
                            customerPaymentArrayList.clear();
                        }

                        JSONArray customerList = data.getJSONArray("customerList");
                        for (int i=0; i<customerList.length(); i++) {
                            // In org.json, JSONObject.NULL.equals(null) is true, so JSON null
                            // entries are skipped instead of failing getJSONObject.
                            if (!customerList.get(i).equals(null)) {
                                JSONObject customerObject = customerList.getJSONObject(i);

                                CustomerPayment customerPayment = new CustomerPayment();
                                customerPayment.setId(customerObject.getLong("id"));
                                customerPayment.setCustomerPhone(customerObject.getString("customerPhone"));
                                customerPayment.setName(customerObject.getString("name"));
                                // Balance and last payment are each kept twice, as a number parsed
                                // by General.parseDouble and as the original string.
                                customerPayment.setBalance(General.parseDouble(customerObject.getString("balance")));
                                customerPayment.setBalanceStr(customerObject.getString("balance"));
                                customerPayment.setLastPayment(General.parseDouble(customerObject.getString("lastPayment")));
                                customerPayment.setLastPaymentStr(customerObject.getString("lastPayment"));
                                // The date is stored as the server's string and shown unchanged in
                                // the summary dialog.
                                customerPayment.setLastPaymentDate(customerObject.getString("lastPaymentDate"));
                                customerPaymentArrayList.add(customerPayment);
                            }
                        }

                        // Optional credit values update the application-wide state even on a list
                        // page, and setupLeftDrawer below rebuilds the drawer from them.
                        if (data.has("creditLimit")) {
                            application.setCreditLimit(data.getDouble("creditLimit"));
                        }

                        if (data.has("creditBalance")) {
                            application.setCreditBalance(data.getDouble("creditBalance"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parsing may fail before or after the null entry was removed, so it is
                        // dropped here only if it is still the last element.
                        if (isLoadMore && !customerPaymentArrayList.isEmpty() && customerPaymentArrayList.get(customerPaymentArrayList.size() - 1) == null) {
                            customerPaymentArrayList.remove(customerPaymentArrayList.size() - 1);
                        }
                    }

                    // Decided after all list changes, so an empty first page or a failed first
                    // load shows the no-results message.
                    if (customerPaymentArrayList.size() > 0) {
                        noResults.setVisibility(View.GONE);
                    } else {
                        noResults.setVisibility(View.VISIBLE);
                    }

                    // A single full notification covers the removal of the null entry, any clear
                    // and all additions.
                    adapter.notifyDataSetChanged();

                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).setupLeftDrawer();
                        ((MainActivity) getActivity()).isProcessing = false;

                        // Dismiss Loading Dialog
                        ((MainActivity) getActivity()).dismissLoadingDialog();
                    }

                    // Cleared with the swipe spinner at the end of every callback, so together
                    // with isProcessing it re-enables onLoadMore.
                    isLoadMore = false;
                    customerPaymentListSwipe.setRefreshing(false);
                }

                // Drops the null entry and rolls back the page counter before the server message
                // is shown.
                @Override
                public void onTaskError(CurlResponse curlResponse) {
                    Log.i(mClassName, "getCustomerPaymentSummaryList (Status) => " + curlResponse.getStatus());
                    Log.i(mClassName, "getCustomerPaymentSummaryList (Code) => " + curlResponse.getCode());
                    Log.i(mClassName, "getCustomerPaymentSummaryList (Message) => " + curlResponse.getMessage());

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

                    // Example: a request for page 3 fails, the counter returns to 2, and the next
                    // scroll asks for page 3 again.
                    if (isLoadMore) {
                        customerPaymentArrayList.remove(customerPaymentArrayList.size() - 1);
                        pageNumber = pageNumber - 1;
                    }

                    if (customerPaymentArrayList.size() > 0) {
                        noResults.setVisibility(View.GONE);
                    } else {
                        noResults.setVisibility(View.VISIBLE);
                    }

                    adapter.notifyDataSetChanged();

                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).setupLeftDrawer();
                        ((MainActivity) getActivity()).isProcessing = false;

                        // Dismiss Loading Dialog
                        ((MainActivity) getActivity()).dismissLoadingDialog();
                    }

                    isLoadMore = false;
                    customerPaymentListSwipe.setRefreshing(false);

                    // The dialog comes after every indicator is cleared, so it never appears over
                    // the loading dialog.
                    if (getActivity() != null) {
                        // Code "3" handling matches the details request: its dialog button clears
                        // stored data and returns to the login screen.
                        if (curlResponse.getCode().equals("3")) {
                            ((MainActivity) getActivity()).displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    // Reset Data
                                    application.resetData();

                                    // Go Back To Login Page
                                    ((MainActivity) getActivity()).goToLogin();
                                }
                            });
                        } else {
                            ((MainActivity) getActivity()).displayCommonDialog(curlResponse.getMessage(), null);
                        }
                    }
                }

                // Same rollback as the error callback, but with no body to parse and no drawer
                // rebuild before the connection error dialog.
                @Override
                public void onConnectionError(CurlResponse curlResponse) {
                    if (isLoadMore) {
                        customerPaymentArrayList.remove(customerPaymentArrayList.size() - 1);
                        pageNumber = pageNumber - 1;
                    }

                    if (customerPaymentArrayList.size() > 0) {
                        noResults.setVisibility(View.GONE);
                    } else {
                        noResults.setVisibility(View.VISIBLE);
                    }

                    adapter.notifyDataSetChanged();

                    if (getActivity() != null) {
                        // Dismiss Loading Dialog
                        ((MainActivity) getActivity()).isProcessing = false;
                        ((MainActivity) getActivity()).dismissLoadingDialog();
                    }

                    isLoadMore = false;
                    customerPaymentListSwipe.setRefreshing(false);

                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).connectErrorDialog();
                    }
                }

                // Reads the optional link and credit values, drops the null entry, clears the
                // indicators, then shows the message dialog.
                @Override
                public void onLatestVersionAvailable(CurlResponse curlResponse) {
                    Log.i(mClassName, "getCustomerPaymentSummaryList (Status) => " + curlResponse.getStatus());
                    Log.i(mClassName, "getCustomerPaymentSummaryList (Code) => " + curlResponse.getCode());
                    Log.i(mClassName, "getCustomerPaymentSummaryList (Message) => " + curlResponse.getMessage());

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

                    // Only the null entry is removed here; pageNumber keeps the incremented value.
                    if (isLoadMore) {
                        customerPaymentArrayList.remove(customerPaymentArrayList.size() - 1);
                    }

                    if (customerPaymentArrayList.size() > 0) {
                        noResults.setVisibility(View.GONE);
                    } else {
                        noResults.setVisibility(View.VISIBLE);
                    }

                    adapter.notifyDataSetChanged();

                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).setupLeftDrawer();
                        ((MainActivity) getActivity()).isProcessing = false;

                        // Dismiss Loading Dialog
                        ((MainActivity) getActivity()).dismissLoadingDialog();
                    }

                    isLoadMore = false;
                    customerPaymentListSwipe.setRefreshing(false);

                    if (getActivity() != null) {
                        // A non-empty link makes the dialog button open it through ACTION_VIEW;
                        // otherwise the dialog only closes.
                        if (link != null && !link.equals("")) {
                            final String downloadLink = link;

                            ((MainActivity) getActivity()).displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        Intent newActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLink));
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

    /**
     * Builds a local dialog from the given row; it is shown right away, makes no request and keeps
     * no reference after show.
     */
    public void displayCustomerPaymentDialog(CustomerPayment customerPayment) {
        final Dialog customerPaymentDialog = new Dialog(getActivity());
        // requestWindowFeature must run before setContentView or Android throws; the transparent
        // window background leaves only the layout's own drawing visible.
        customerPaymentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customerPaymentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        customerPaymentDialog.setContentView(R.layout.dialog_customer_payment);

        // Set Customer Payment Information Section
        final TextView customerPhoneNumber = (TextView) customerPaymentDialog.findViewById(R.id.customer_phone_number);
        final TextView customerNameLabel = (TextView) customerPaymentDialog.findViewById(R.id.customer_name_label);
        final TextView customerName = (TextView) customerPaymentDialog.findViewById(R.id.customer_name);
        final TextView customerBalanceLabel = (TextView) customerPaymentDialog.findViewById(R.id.customer_balance_label);
        final TextView customerBalance = (TextView) customerPaymentDialog.findViewById(R.id.customer_balance);
        final TextView customerLastPaymentLabel = (TextView) customerPaymentDialog.findViewById(R.id.customer_last_payment_label);
        final TextView customerLastPayment = (TextView) customerPaymentDialog.findViewById(R.id.customer_last_payment);
        final TextView customerLastPaymentDateLabel = (TextView) customerPaymentDialog.findViewById(R.id.customer_last_payment_date_label);
        final TextView customerLastPaymentDate = (TextView) customerPaymentDialog.findViewById(R.id.customer_last_payment_date);
        final Button okButton = (Button) customerPaymentDialog.findViewById(R.id.ok_button);

        // Set Language Translation
        customerNameLabel.setText(this.application.getLanguageTranslation("M00466"));
        customerBalanceLabel.setText(this.application.getLanguageTranslation("M00190"));
        customerLastPaymentLabel.setText(this.application.getLanguageTranslation("M00470"));
        customerLastPaymentDateLabel.setText(this.application.getLanguageTranslation("M00471"));
        okButton.setText(this.application.getLanguageTranslation("M00624"));

        // Set Customer Payment Data
        customerPhoneNumber.setText(customerPayment.getCustomerPhone());
        customerName.setText(customerPayment.getName());
        // Zero and positive amounts show in grey; a negative one shows in red with its minus
        // removed and the number in brackets, e.g. if numberFormat returns "-12.50", the text
        // reads "$ (12.50)".
        if (customerPayment.getBalance() >= 0) {
            customerBalance.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_2));
            customerBalance.setText("$ " + General.numberFormat(customerPayment.getBalance(), this.application.getCreditDecimalPlaces(), true));
        } else {
            customerBalance.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
            customerBalance.setText("$ (" + General.numberFormat(customerPayment.getBalance(), this.application.getCreditDecimalPlaces(), true).replace("-", "") + ")");
        }
        // The last payment uses the same sign rule and the same decimal places from the
        // application as the balance.
        if (customerPayment.getLastPayment() >= 0) {
            customerLastPayment.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_2));
            customerLastPayment.setText("$ " + General.numberFormat(customerPayment.getLastPayment(), this.application.getCreditDecimalPlaces(), true));
        } else {
            customerLastPayment.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
            customerLastPayment.setText("$ (" + General.numberFormat(customerPayment.getLastPayment(), this.application.getCreditDecimalPlaces(), true).replace("-", "") + ")");
        }
        customerLastPaymentDate.setText(customerPayment.getLastPaymentDate());

        // cancel closes the dialog; no cancel or dismiss listener is set, so nothing else happens.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customerPaymentDialog.cancel();
            }
        });

        customerPaymentDialog.show();
    }
}
