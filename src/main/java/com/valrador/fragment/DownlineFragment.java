/*
 * Shows a paged, pull-to-refresh list of downline accounts fetched from the "memberGetDownlines"
 * web service, and opens edit or credit-transfer screens for a chosen row. onViewCreated wires the
 * list, swipe and load-more listeners and requests the first page. loadDownlineData sets the host
 * activity's shared isProcessing flag and sends pageNumber and the client ID; each of its four
 * callbacks drops the load-more placeholder when needed, updates the empty-state text, clears the
 * flag and resets isLoadMore. Screens started for add, edit or transfer set reloadList on an OK
 * result, and onResume then reloads page one.
 */
package com.valrador.fragment;

import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valrador.R;
import com.valrador.activity.AddNewDownlineActivity;
import com.valrador.activity.EditDownlineActivity;
import com.valrador.activity.MainActivity;
import com.valrador.activity.TransferCreditActivity;
import com.valrador.adapter.DownlineListAdapter;
import com.valrador.model.CurlResponse;
import com.valrador.model.Downline;
import com.valrador.model.RequestCase;
import com.valrador.util.CurlWebService;
import com.valrador.util.General;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownlineFragment extends BaseFragment {

    /**
     * Runtime simple class name, used as the log tag for every Log.i call in the web service
     * callbacks.
     */
    private String mClassName = this.getClass().getSimpleName();

    // Widget
    public SwipeRefreshLayout downlineListSwipe;
    /**
     * Empty-state label, made visible by every callback whenever the list ends up with no entries.
     */
    public TextView noResults;

    // ListView
    public DownlineListAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so changes here followed by
     * notifyDataSetChanged update the screen; while a next page loads it ends with a null entry as
     * a placeholder.
     */
    public ArrayList<Downline> downlineArrayList = new ArrayList<>();

    /**
     * One-based page to request; overwritten from the server's reply on success, raised by
     * load-more before the call and lowered again if that call fails.
     */
    private int pageNumber = 1;
    /**
     * Total record count reported by the server; load-more stops once the list holds this many
     * entries, and since it starts at 0 no load-more happens before the first successful reply.
     */
    private int numRecord = 0;
    /**
     * True from the moment the placeholder is appended until a callback finishes; it blocks
     * overlapping page loads and tells the callbacks to remove the trailing null entry.
     */
    public boolean isLoadMore = false;

    // On Activity Result
    public boolean reloadList = false;

    public DownlineFragment() {
        // Required empty public constructor
    }

    /**
     * Casts the host to MainActivity throughout, so this fragment only works inside that activity;
     * it records itself as the current fragment, sets the translated title and toolbar indicator,
     * hides the tab bar and shows the bottom navigation.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true);
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_downline, container, false);
        ((MainActivity) getActivity()).currentFragment = FragmentCase.FRAGMENT_DOWNLINE;

        ((MainActivity) getActivity()).setTitle(application.getLanguageTranslation("M00327"));

        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_menu);
        ((MainActivity) getActivity()).invalidateOptionsMenu();

        ((MainActivity) getActivity()).tabLayout.setVisibility(View.GONE);

        ((MainActivity) getActivity()).bottomNavigation.setVisibility(View.VISIBLE);
        return view;
    }

    /**
     * Binds the widgets, connects the adapter's callbacks and starts the first load; the adapter
     * is created here, so onCreateContextMenu and the callbacks assume this has already run.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Resolve Id
        downlineListSwipe = view.findViewById(R.id.downline_list_swipe);

        // Setup Swipe
        downlineListSwipe.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        // A pull always restarts from page one and passes true, so the swipe spinner is used
        // instead of the loading dialog.
        downlineListSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Skipped while any request in the host activity is running, to avoid two loads
                // writing into the same list.
                if (getActivity() != null && !((MainActivity) getActivity()).isProcessing) {
                    pageNumber = 1;
                    loadDownlineData(true);
                }
            }
        });

        // Resolve Id
        noResults = view.findViewById(R.id.no_results);

        // Setup Text
        noResults.setText(application.getLanguageTranslation("E00179"));
        // Kept hidden until a response decides whether the list is empty.
        noResults.setVisibility(View.GONE);

        // Resolve Id
        final RecyclerView downlineList = view.findViewById(R.id.downline_list);

        // Setup List
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        downlineList.setLayoutManager(linearLayoutManager);

        // The adapter gets the fragment's own list, so no copy has to be kept in sync.
        adapter = new DownlineListAdapter(getActivity(), downlineList, downlineArrayList);
        // The context menu is registered on the whole RecyclerView, so the row it acts on is
        // looked up later through adapter.getPosition() rather than from this position argument.
        adapter.setOnMoreClickListener(new DownlineListAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClicked(int position) {
                getActivity().openContextMenu(downlineList);
            }
        });
        adapter.setOnLoadMoreListener(new DownlineListAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Returns while a page is already pending or any other request is in progress in
                // the host activity.
                if (isLoadMore || (getActivity() != null && ((MainActivity) getActivity()).isProcessing)) {
                    return;
                }

                // Example: with numRecord 25 and 20 entries loaded the next page is fetched; at 25
                // entries, or with numRecord still 0, nothing happens.
                if (numRecord <= downlineArrayList.size()) {
                    return;
                }

                isLoadMore = true;

                // The null entry marks the pending page; every callback removes the last element
                // when isLoadMore is set.
                downlineArrayList.add(null);
                // Posting defers the notify until after the current scroll or layout pass, during
                // which RecyclerView does not allow adapter change notifications.
                downlineList.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });

                // Raised before the request; the error and connection-error callbacks lower it
                // again so the same page is retried next time.
                pageNumber++;
                loadDownlineData(false);
            }
        });
        downlineList.setAdapter(adapter);

        // Register List View
        registerForContextMenu(downlineList);

        // Call Downline Data
        if (downlineArrayList.isEmpty()) {
            // Runs only when the list is empty; because the list field outlives the view, a list
            // kept from an earlier view is shown again without refetching.
            if (getActivity() != null && !((MainActivity) getActivity()).isProcessing) {
                pageNumber = 1;
                loadDownlineData(false);
            }
        }
    }

    /**
     * The add item is hidden when the credit setting is "prepaid" and shown otherwise, the reverse
     * of the transfer item in the context menu.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_downline, menu);

        MenuItem addDownline = menu.findItem(R.id.add_downline);
        addDownline.setTitle(application.getLanguageTranslation("M00131"));

        if (application.getCreditSetting().equals("prepaid")) {
            addDownline.setVisible(false);
        } else {
            addDownline.setVisible(true);
        }

        // Call Parent
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Add is started for a result so onActivityResult can flag a reload; the item is reported as
     * handled even when the launch is skipped because a request is running.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add_downline: {
                if (getActivity() != null && !((MainActivity) getActivity()).isProcessing) {
                    Intent newActivity = new Intent(getActivity(), AddNewDownlineActivity.class);
                    startActivityForResult(newActivity, RequestCase.ADD_NEW_DOWNLINE);
                }
                return true;
            }

            default: {
                break;
            }
        }

        // Call Parent
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the row menu with translated titles; credit transfer is offered only when the credit
     * setting is "prepaid".
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        adapter.getPosition();

        // Setup Menu
        getActivity().getMenuInflater().inflate(R.menu.adapter_downline, menu);

        MenuItem downlineInfo = menu.findItem(R.id.downline_info);
        MenuItem transferCredit = menu.findItem(R.id.transfer_credit);

        // Setup Text
        downlineInfo.setTitle(application.getLanguageTranslation("M00277"));
        transferCredit.setTitle(application.getLanguageTranslation("M00699"));

        if (application.getCreditSetting().equals("prepaid")) {
            transferCredit.setVisible(true);
        } else {
            transferCredit.setVisible(false);
        }
    }

    /**
     * Takes the row from adapter.getPosition() because the menu belongs to the whole list, and
     * passes that row's id as "downlineID" to the edit or transfer screen, started for a result.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = adapter.getPosition();

        switch (item.getItemId()) {
            case R.id.downline_info: {
                if (getActivity() != null && !((MainActivity) getActivity()).isProcessing) {
                    Intent newActivity = new Intent(getActivity(), EditDownlineActivity.class);
                    newActivity.putExtra("downlineID", downlineArrayList.get(position).getId());
                    startActivityForResult(newActivity, RequestCase.EDIT_DOWNLINE);
                }
                return true;
            }

            case R.id.transfer_credit: {
                if (getActivity() != null && !((MainActivity) getActivity()).isProcessing) {
                    Intent newActivity = new Intent(getActivity(), TransferCreditActivity.class);
                    newActivity.putExtra("downlineID", downlineArrayList.get(position).getId());
                    startActivityForResult(newActivity, RequestCase.TRANSFER_CREDIT);
                }
                return true;
            }

            default: {
                break;
            }
        }

        // Call Parent
        return super.onContextItemSelected(item);
    }

    /**
     * The reload flag is cleared before the busy check, so if a request is running at that moment
     * the reload does not happen on this resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (reloadList) {
            reloadList = false;

            if (getActivity() != null && !((MainActivity) getActivity()).isProcessing) {
                pageNumber = 1;
                loadDownlineData(false);
            }
        }
    }

    /**
     * -1 is Activity.RESULT_OK; only the add, edit and transfer request codes mark the list for
     * reload, and the reload itself waits for onResume.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Check Result Code
        if (requestCode == RequestCase.ADD_NEW_DOWNLINE || requestCode == RequestCase.EDIT_DOWNLINE || requestCode == RequestCase.TRANSFER_CREDIT) {
            if (resultCode == -1) {
                reloadList = true;
            }
        }
    }

    /**
     * isRefreshing chooses the progress indicator: true shows the swipe spinner, false shows the
     * loading dialog unless a load-more is in progress, whose placeholder row already signals
     * progress.
     */
    public void loadDownlineData(boolean isRefreshing) {
        // Set Processing
        if (getActivity() != null) {
            ((MainActivity) getActivity()).isProcessing = true;
        }

        // Show Processing Dialog
        if (isRefreshing) {
            // Setup Swipe
            downlineListSwipe.setRefreshing(true);
        } else if (!isLoadMore) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).displayLoadingDialog();
            }
        }

        // Setup Input Map
        Map<String, Object> inputMap = new HashMap<>();
        // Sends the current pageNumber, which callers set to 1 or raise before calling.
        inputMap.put("pageNumber", pageNumber);
        inputMap.put("clientID", application.getUserID());

        // Call Webservice
        if (getActivity() != null) {
            ((MainActivity) getActivity()).callWebservice(application.getWebserviceUrl(), "memberGetDownlines", inputMap, new CurlWebService.CurlWebServiceListener() {
                @Override
                public void onTaskCompleted(CurlResponse curlResponse) {
                    // Logs status, code, message and raw data of every successful reply.
                    Log.i(mClassName, "memberGetDownlines (Status) => " + curlResponse.getStatus());
                    Log.i(mClassName, "memberGetDownlines (Code) => " + curlResponse.getCode());
                    Log.i(mClassName, "memberGetDownlines (Message) => " + curlResponse.getMessage());
                    Log.i(mClassName, "memberGetDownlines (Data) => " + curlResponse.getData());

                    try {
                        // Get JSONObject From Data
                        JSONObject data = new JSONObject(curlResponse.getData());

                        // Get Downline Information
                        pageNumber = Integer.valueOf(data.getString("pageNumber"));
                        // getString also returns numeric JSON values as text, so these parse
                        // whether the server sends strings or numbers.
                        numRecord = Integer.valueOf(data.getString("numRecord"));

                        // Remove Progress Item
                        if (isLoadMore) {
                            // Load-more appends the new page after removing the placeholder
                            // instead of replacing the list.
                            downlineArrayList.remove(downlineArrayList.size() - 1);
                        } else {
                            // Clear Downline Array List
                            if (pageNumber == 1) {
                                // A first-page reply, from the initial load, a pull or a reload,
                                // replaces the whole list.
                                downlineArrayList.clear();
                            }
                        }

                        // Get Downlines
                        JSONArray downlines = data.getJSONArray("downlines");

                        // Null array entries are skipped: JSONArray.get returns JSONObject.NULL,
                        // whose equals(null) is true.
                        for (int index = 0; index < downlines.length(); ++index) {
                            if (downlines.get(index).equals(null)) {
                                continue;
                            }

                            // Setup Downline Object
                            JSONObject downlineObject = downlines.getJSONObject(index);
                            Downline downline = new Downline();
                            downline.setId(downlineObject.getLong("id"));
                            downline.setName(downlineObject.getString("name"));
                            downline.setUsername(downlineObject.getString("username"));
                            downline.setHierarchy(downlineObject.getString("hierarchy"));
                            // creditLimit is optional per row, while a missing creditBalance or
                            // other required key throws and ends the loop, keeping the rows
                            // already added.
                            if (downlineObject.has("creditLimit")) {
                                // Both the parsed number and the server's original text are kept
                                // on the row.
                                downline.setCreditLimit(General.parseDouble(downlineObject.getString("creditLimit")));
                                downline.setCreditLimitStr(downlineObject.getString("creditLimit"));
                            }
                            downline.setCreditBalance(General.parseDouble(downlineObject.getString("creditBalance")));
                            downline.setCreditBalanceStr(downlineObject.getString("creditBalance"));

                            // Get Downline Package Name
                            ArrayList<String> packageNames = new ArrayList<>();
                            // A packageName that is not an array gives the row an empty list, but
                            // a missing key throws.
                            if (downlineObject.get("packageName") instanceof JSONArray) {
                                JSONArray downlinePackageNames = downlineObject.getJSONArray("packageName");
                                for (int i = 0; i < downlinePackageNames.length(); ++i) {
                                    packageNames.add(downlinePackageNames.getString(i));
                                }
                            }
                            downline.setPackageName(packageNames);
                            downline.setCreatedAt(downlineObject.getString("createdAt"));

                            // Add Downline To List View
                            downlineArrayList.add(downline);
                        }

                        // Get Credit Limit
                        if (data.has("creditLimit")) {
                            // Account-level limit and balance are stored on the application before
                            // setupLeftDrawer redraws the drawer below.
                            application.setCreditLimit(data.getDouble("creditLimit"));
                        }

                        // Get Credit Balance
                        if (data.has("creditBalance")) {
                            application.setCreditBalance(data.getDouble("creditBalance"));
                        }
                    } catch (JSONException e) {
                        // After a parse failure the rows parsed so far are kept; the placeholder
                        // is removed only if it is still the last entry, since the success path
                        // may already have removed it.
                        e.printStackTrace();
                        if (isLoadMore && !downlineArrayList.isEmpty() && downlineArrayList.get(downlineArrayList.size() - 1) == null) {
                            downlineArrayList.remove(downlineArrayList.size() - 1);
                        }
                    }

                    // Check List View State
                    if (downlineArrayList.size() > 0) {
                        // Same empty-state rule as in the other callbacks, applied after the list
                        // has settled.
                        noResults.setVisibility(View.GONE);
                    } else {
                        noResults.setVisibility(View.VISIBLE);
                    }

                    // Notify Data Set Changed
                    adapter.notifyDataSetChanged();

                    // Update Left Drawer
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).setupLeftDrawer();
                        ((MainActivity) getActivity()).isProcessing = false;
                        ((MainActivity) getActivity()).dismissLoadingDialog();
                    }

                    // Reset State
                    isLoadMore = false;

                    // Setup Swipe
                    downlineListSwipe.setRefreshing(false);
                }

                // Still reads limit and balance from the error data when present, then rolls back
                // load-more state and shows the server's message in a dialog.
                @Override
                public void onTaskError(CurlResponse curlResponse) {
                    Log.i(mClassName, "memberGetDownlines (Status) => " + curlResponse.getStatus());
                    Log.i(mClassName, "memberGetDownlines (Code) => " + curlResponse.getCode());
                    Log.i(mClassName, "memberGetDownlines (Message) => " + curlResponse.getMessage());

                    try {
                        // Get JSONObject From Data
                        JSONObject data = new JSONObject(curlResponse.getData());

                        // Get Credit Limit
                        if (data.has("creditLimit")) {
                            application.setCreditLimit(data.getDouble("creditLimit"));
                        }

                        // Get Credit Balance
                        if (data.has("creditBalance")) {
                            application.setCreditBalance(data.getDouble("creditBalance"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Remove Progress Item
                    if (isLoadMore) {
                        // Undoes the earlier increment so the next scroll asks for the same page
                        // again.
                        pageNumber--;
                        downlineArrayList.remove(downlineArrayList.size() - 1);
                    }

                    // Check List View State
                    if (downlineArrayList.size() > 0) {
                        noResults.setVisibility(View.GONE);
                    } else {
                        noResults.setVisibility(View.VISIBLE);
                    }

                    // Notify Data Set Changed
                    adapter.notifyDataSetChanged();

                    // Update Left Drawer
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).setupLeftDrawer();
                        ((MainActivity) getActivity()).isProcessing = false;
                        ((MainActivity) getActivity()).dismissLoadingDialog();
                    }

                    // Reset State
                    isLoadMore = false;

                    // Setup Swipe
                    downlineListSwipe.setRefreshing(false);

                    // Handle Error Case
                    if (getActivity() != null) {
                        // For response code "3" the dialog's button resets application data and
                        // returns to login; any other code only shows the message.
                        if (curlResponse.getCode().equals("3")) {
                            ((MainActivity) getActivity()).displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    application.resetData();
                                    ((MainActivity) getActivity()).goToLogin();
                                }
                            });
                        } else {
                            ((MainActivity) getActivity()).displayCommonDialog(curlResponse.getMessage(), null);
                        }
                    }
                }

                // No data is parsed and the drawer is not redrawn; the list state is rolled back
                // like on a task error and a connection error dialog is shown.
                @Override
                public void onConnectionError(CurlResponse curlResponse) {
                    // Remove Progress Item
                    if (isLoadMore) {
                        pageNumber--;
                        downlineArrayList.remove(downlineArrayList.size() - 1);
                    }

                    // Check List View State
                    if (downlineArrayList.size() > 0) {
                        noResults.setVisibility(View.GONE);
                    } else {
                        noResults.setVisibility(View.VISIBLE);
                    }

                    // Notify Data Set Changed
                    adapter.notifyDataSetChanged();

                    // Reset Processing
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).isProcessing = false;
                        ((MainActivity) getActivity()).dismissLoadingDialog();
                    }

                    // Reset State
                    isLoadMore = false;

                    // Setup Swipe
                    downlineListSwipe.setRefreshing(false);

                    // Handle Error Case
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).connectErrorDialog();
                    }
                }

                // Reads an optional download link and the account values, clears load state
                // without lowering pageNumber, then shows the server's message.
                @Override
                public void onLatestVersionAvailable(CurlResponse curlResponse) {
                    Log.i(mClassName, "memberGetDownlines (Status) => " + curlResponse.getStatus());
                    Log.i(mClassName, "memberGetDownlines (Code) => " + curlResponse.getCode());
                    Log.i(mClassName, "memberGetDownlines (Message) => " + curlResponse.getMessage());

                    // Setup Download Link
                    String link = "";

                    try {
                        // Get JSONObject From Data
                        JSONObject data = new JSONObject(curlResponse.getData());
                        // optString returns "" when no link is present, which selects the plain
                        // dialog below.
                        link = data.optString("link", "");

                        // Get Credit Limit
                        if (data.has("creditLimit")) {
                            application.setCreditLimit(data.getDouble("creditLimit"));
                        }

                        // Get Credit Balance
                        if (data.has("creditBalance")) {
                            application.setCreditBalance(data.getDouble("creditBalance"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Remove Progress Item
                    if (isLoadMore) {
                        downlineArrayList.remove(downlineArrayList.size() - 1);
                    }

                    // Check List View State
                    if (downlineArrayList.size() > 0) {
                        noResults.setVisibility(View.GONE);
                    } else {
                        noResults.setVisibility(View.VISIBLE);
                    }

                    // Notify Data Set Changed
                    adapter.notifyDataSetChanged();

                    // Update Left Drawer
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).setupLeftDrawer();
                        ((MainActivity) getActivity()).isProcessing = false;
                        ((MainActivity) getActivity()).dismissLoadingDialog();
                    }

                    // Reset State
                    isLoadMore = false;

                    // Setup Swipe
                    downlineListSwipe.setRefreshing(false);

                    // Handle Latest Version Case
                    if (getActivity() != null) {
                        // With a link, the dialog's button opens it with ACTION_VIEW; failures
                        // such as no app to handle it are caught and printed.
                        if (link != null && !link.equals("")) {
                            final String downloadLink = link;
                            ((MainActivity) getActivity()).displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                                @Override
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

}
