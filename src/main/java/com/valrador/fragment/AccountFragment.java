/*
 * Shows the member's account screen. It fills labels and values from the app-wide application
 * object, then asks the server for fresh account details and writes the returned balance, limit,
 * debt and package name into the views. onCreateView sets up the host activity's title, action bar
 * and navigation. onViewCreated binds the views and starts the request, and the request's listener
 * fills them in. The host MainActivity's isProcessing flag is shared state: it is set before the
 * call, and each of the four callbacks clears it when the fragment is still attached to an
 * activity. A new load starts only while the flag is false.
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
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;

import com.valrador.R;
import com.valrador.activity.MainActivity;
import com.valrador.model.CurlResponse;
import com.valrador.util.CurlWebService;
import com.valrador.util.General;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the four views that the network callback writes into after onViewCreated has bound them.
 */
public class AccountFragment extends BaseFragment {

    /**
     * Tag for the Log calls. getClass() gives the runtime class, so a subclass would log under its
     * own name.
     */
    private String mClassName = this.getClass().getSimpleName();
    /**
     * These stay null until onViewCreated binds them, and the response callback writes to them
     * again later.
     */
    private AppCompatTextView creditBalance;
    private TextView debtBalance;
    private AppCompatTextView limit;
    private TextView packageName;

    /**
     * Casts getActivity() to MainActivity, so this fragment must be hosted by that activity. The
     * application field is already set here because onAttach runs before onCreateView. The steps
     * mark this screen as the activity's current fragment, swap the home icon for a menu icon,
     * rebuild the options menu, hide the tabs and show the bottom navigation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu and onOptionsItemSelected below are not called for
        // this fragment.
        setHasOptionsMenu(true);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        ((MainActivity) this.getActivity()).currentFragment = FragmentCase.FRAGMENT_ACCOUNT;
        ((MainActivity) this.getActivity()).setTitle(this.application.getLanguageTranslation("M00328"));
        ((MainActivity) this.getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) this.getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_menu);
        ((MainActivity) this.getActivity()).invalidateOptionsMenu();
        ((MainActivity) this.getActivity()).tabLayout.setVisibility(View.GONE);
        ((MainActivity) this.getActivity()).bottomNavigation.setVisibility(View.VISIBLE);
        return view;
    }

    /**
     * Shows the cached values first, so the screen is filled at once. It then refreshes them from
     * the server unless another request of the activity is running.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView accountUsername = view.findViewById(R.id.account_username);
        LinearLayout layout = view.findViewById(R.id.credit_balance_section);
        TextView creditBalanceLabel = view.findViewById(R.id.credit_balance_label);
        // creditBalance, limit, debtBalance and packageName are kept in fields because the
        // response callback writes to them. The other views are needed only inside this method.
        creditBalance = view.findViewById(R.id.credit_balance);
        View creditBalanceLimitDivider = view.findViewById(R.id.credit_balance_limit_divider);
        LinearLayout limitSection = view.findViewById(R.id.limit_section);
        TextView limitLabel = view.findViewById(R.id.limit_label);
        limit = view.findViewById(R.id.limit);
        LinearLayout debtBalanceSection = view.findViewById(R.id.debt_balance_section);
        TextView debtBalanceLabel = view.findViewById(R.id.debt_balance_label);
        debtBalance = view.findViewById(R.id.debt_balance);
        TextView packageNameLabel = view.findViewById(R.id.package_name_label);
        packageName = view.findViewById(R.id.package_name);
        TextView serverURLLabel = view.findViewById(R.id.server_url_label);
        TextView serverURL = view.findViewById(R.id.server_url);
        TextView autoPrintLabel = view.findViewById(R.id.auto_print_label);
        TextView autoPrintDescription = view.findViewById(R.id.auto_print_description);
        SwitchCompat autoPrint = view.findViewById(R.id.auto_print);

        // Set text
        creditBalanceLabel.setText(application.getLanguageTranslation("M00141"));
        limitLabel.setText(application.getLanguageTranslation("M00140"));
        debtBalanceLabel.setText(application.getLanguageTranslation("M00205"));
        packageNameLabel.setText(application.getLanguageTranslation("M00622"));
        serverURLLabel.setText(application.getLanguageTranslation("M00538"));
        autoPrintLabel.setText(application.getLanguageTranslation("M00539"));
        autoPrintDescription.setText(application.getLanguageTranslation("M00540"));

        // A "prepaid" setting hides the limit row, its divider and the debt row. Every other
        // setting shows all three.
        if (application.getCreditSetting().equals("prepaid")) { // Credit Setting
            creditBalanceLimitDivider.setVisibility(View.GONE);
            limitSection.setVisibility(View.GONE);
            debtBalanceSection.setVisibility(View.GONE);
        } else {
            creditBalanceLimitDivider.setVisibility(View.VISIBLE);
            limitSection.setVisibility(View.VISIBLE);
            debtBalanceSection.setVisibility(View.VISIBLE);
        }
        accountUsername.setText(application.getUsername());
        // Balance and limit are formatted with separate decimal-place settings. The server reply
        // replaces these cached values on screen.
        creditBalance.setText(General.numberFormat(application.getCreditBalance(), application.getCreditDecimalPlaces(), true));
        limit.setText(General.numberFormat(application.getCreditLimit(), application.getCreditLimitDecimalPlaces(), true));
        serverURL.setText(application.getServerUrl());
        // The saved state is set before the listener is attached, so restoring it does not write
        // the same value back through setAutoPrint.
        autoPrint.setChecked(application.isAutoPrint());
        autoPrint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                application.setAutoPrint(isChecked);
            }
        });

        // The null check avoids casting a missing activity when the fragment is detached. The
        // isProcessing check keeps a second request from starting while one is in flight.
        if (this.getActivity() != null) {
            if (!((MainActivity) this.getActivity()).isProcessing) {
                loadMemberAccountData();
            }
        }
    }

    /**
     * Adds no items of its own and defers fully to the Fragment default.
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
     * Requests getMemberAccountDetails for the current user through the activity's callWebservice
     * and handles the reply in four callbacks. Before the call it sets isProcessing and shows the
     * loading dialog. Each callback releases both again when the fragment is still attached. The
     * method does nothing when no activity is attached.
     */
    public void loadMemberAccountData() {
        if (this.getActivity() != null) {
            ((MainActivity) this.getActivity()).isProcessing = true;
            ((MainActivity) this.getActivity()).displayLoadingDialog();
            // The request body carries only the user id, under the key "id".
            final Map<String, Object> inputMap = new HashMap<>();
            inputMap.put("id", this.application.getUserID());
            ((MainActivity) this.getActivity()).callWebservice(this.application.getWebserviceUrl(), "getMemberAccountDetails", inputMap, new CurlWebService.CurlWebServiceListener() {

                @Override
                public void onTaskCompleted(CurlResponse curlResponse) {
                    Log.i(mClassName, "getMemberAccountDetails (Status) => " + curlResponse.getStatus());
                    Log.i(mClassName, "getMemberAccountDetails (Code) => " + curlResponse.getCode());
                    Log.i(mClassName, "getMemberAccountDetails (Message) => " + curlResponse.getMessage());
                    try {
                        // The views are updated all or nothing. If any required key, such as
                        // username, balance, packageName or one of the notification ints, is
                        // missing or has the wrong type, a get call throws JSONException and none
                        // of the four views changes. The activity cleanup after the catch still
                        // runs.
                        JSONObject json = new JSONObject(curlResponse.getData());
                        JSONObject clientInfo = json.getJSONObject("clientInfo");
                        String username = clientInfo.getString("username");
                        String name = clientInfo.getString("name");
                        String type = clientInfo.getString("type");
                        String apiKey = clientInfo.getString("apiKey");
                        String betType = clientInfo.getString("betType");
                        // debtBalance and limit are optional in the reply. When absent they stay
                        // 0, and a formatted zero is shown.
                        double debtBalance = 0;
                        if (clientInfo.has("debtBalance")) {
                            debtBalance = clientInfo.getDouble("debtBalance");
                        }
                        // balance is required. Its value, not the application's cached credit
                        // balance, is what the balance view shows.
                        double balance = clientInfo.getDouble("balance");
                        double limit = 0;
                        if (clientInfo.has("limit")) {
                            limit = clientInfo.getDouble("limit");
                        }
                        int weiwei = clientInfo.getInt("freeResultNotification");
                        int weiweiSummary = clientInfo.getInt("winningSummaryNotification");
                        int winning = clientInfo.getInt("winningNotification");
                        int tong = clientInfo.getInt("enableTong");
                        int showTong = clientInfo.getInt("showTong");
                        String packageName = clientInfo.getString("packageName");
                        JSONObject packageData = clientInfo.getJSONObject("packageData");
                        Iterator<String> keysPackageData = packageData.keys();
                        while(keysPackageData.hasNext()) {
                            String key = keysPackageData.next();
                            JSONObject packageData1 = packageData.getJSONObject(key);
                            if (packageData1.has("name")) {
                                JSONArray packageData1NameArray = packageData1.getJSONArray("name");
                                for (int i = 0; i < packageData1NameArray.length(); i++) {
                                    Object nameU = packageData1NameArray.getString(i);
                                }
                            }
                            if (packageData1.has("commission")) {
                                JSONArray packageData1CommissionArray = packageData1.getJSONArray("commission");
                                for (int i = 0; i < packageData1CommissionArray.length(); i++) {
                                    Object nameU = packageData1CommissionArray.getDouble(i);
                                }
                            }
                            if (packageData1.has("payout")) {
                                JSONArray packageData1PayoutArray = packageData1.getJSONArray("payout");
                                for (int i = 0; i < packageData1PayoutArray.length(); i++) {
                                    Object nameU = packageData1PayoutArray.getDouble(i);
                                }
                            }
                        }
                        // Top-level creditLimit and creditBalance, when present, update the
                        // application's cached values, which onViewCreated shows next time. They
                        // are separate from the clientInfo balance and limit shown below.
                        if (json.has("creditLimit")) {
                            application.setCreditLimit(json.getDouble("creditLimit"));
                        }
                        if (json.has("creditBalance")) {
                            application.setCreditBalance(json.getDouble("creditBalance"));
                        }
                        // Balance and debt use the credit decimal-place setting, while limit uses
                        // the limit setting, matching how onViewCreated formats them.
                        creditBalance.setText(General.numberFormat(balance, application.getCreditDecimalPlaces(), true));
                        // AccountFragment.this is needed because the locals limit, debtBalance and
                        // packageName shadow the fields of the same names. creditBalance has no
                        // local twin, so it is written unqualified.
                        AccountFragment.this.limit.setText(General.numberFormat(limit, application.getCreditLimitDecimalPlaces(), true));
                        AccountFragment.this.debtBalance.setText(General.numberFormat(debtBalance, application.getCreditDecimalPlaces(), true));
                        AccountFragment.this.packageName.setText(packageName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs whether parsing succeeded or failed, so the loading dialog and
                    // isProcessing are released either way. The drawer is rebuilt after the cached
                    // credit values may have changed.
                    if (AccountFragment.this.getActivity() != null) {
                        ((MainActivity) AccountFragment.this.getActivity()).setupLeftDrawer();
                        ((MainActivity) AccountFragment.this.getActivity()).isProcessing = false;
                        ((MainActivity) AccountFragment.this.getActivity()).dismissLoadingDialog();
                    }
                }

                @Override
                public void onTaskError(CurlResponse curlResponse) {
                    Log.i(mClassName, "getAppReportOptions (Status) => " + curlResponse.getStatus());
                    Log.i(mClassName, "getAppReportOptions (Code) => " + curlResponse.getCode());
                    Log.i(mClassName, "getAppReportOptions (Message) => " + curlResponse.getMessage());
                    // The server rejected the request, but its data may still carry credit values.
                    // These are cached before the error dialog is shown, and a parse failure here
                    // still leads to the dialog.
                    try {
                        JSONObject json = new JSONObject(curlResponse.getData());
                        if (json.has("creditLimit")) {
                            application.setCreditLimit(json.getDouble("creditLimit"));
                        }
                        if (json.has("creditBalance")) {
                            application.setCreditBalance(json.getDouble("creditBalance"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (AccountFragment.this.getActivity() != null) {
                        ((MainActivity) AccountFragment.this.getActivity()).setupLeftDrawer();
                        ((MainActivity) AccountFragment.this.getActivity()).isProcessing = false;
                        ((MainActivity) AccountFragment.this.getActivity()).dismissLoadingDialog();
                        // Code "3" makes the dialog's button clear application data and open the
                        // login screen. Any other code shows the message with no action attached
                        // to the button.
                        if (curlResponse.getCode().equals("3")) {
                            ((MainActivity) AccountFragment.this.getActivity()).displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    application.resetData();
                                    ((MainActivity) AccountFragment.this.getActivity()).goToLogin();
                                }
                            });
                        } else {
                            ((MainActivity) AccountFragment.this.getActivity()).displayCommonDialog(curlResponse.getMessage(), null);
                        }
                    }
                }

                @Override
                public void onConnectionError(CurlResponse curlResponse) {
                    // Nothing is parsed and the drawer is not rebuilt here. Only the busy state is
                    // released, and the activity's connection-error dialog is shown.
                    if (AccountFragment.this.getActivity() != null) {
                        ((MainActivity) AccountFragment.this.getActivity()).isProcessing = false;
                        ((MainActivity) AccountFragment.this.getActivity()).dismissLoadingDialog();
                        ((MainActivity) AccountFragment.this.getActivity()).connectErrorDialog();
                    }
                }

                @Override
                public void onLatestVersionAvailable(CurlResponse curlResponse) {
                    Log.i(mClassName, "getAppReportOptions (Status) => " + curlResponse.getStatus());
                    Log.i(mClassName, "getAppReportOptions (Code) => " + curlResponse.getCode());
                    Log.i(mClassName, "getAppReportOptions (Message) => " + curlResponse.getMessage());
                    // A link that stays empty, because it is missing or the data failed to parse,
                    // gives a plain message dialog.
                    String link = "";
                    try {
                        JSONObject json = new JSONObject(curlResponse.getData());
                        // optString with the default "" means a missing link does not throw,
                        // unlike the getDouble calls that follow.
                        link = json.optString("link", "");
                        if (json.has("creditLimit")) {
                            application.setCreditLimit(json.getDouble("creditLimit"));
                        }
                        if (json.has("creditBalance")) {
                            application.setCreditBalance(json.getDouble("creditBalance"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (AccountFragment.this.getActivity() != null) {
                        ((MainActivity) AccountFragment.this.getActivity()).setupLeftDrawer();
                        ((MainActivity) AccountFragment.this.getActivity()).isProcessing = false;
                        ((MainActivity) AccountFragment.this.getActivity()).dismissLoadingDialog();
                        if (link != null && !link.equals("")) {
                            // link is copied into a final local because the anonymous click
                            // listener can capture only effectively final variables, and link is
                            // reassigned inside the try.
                            final String downloadLink = link;
                            ((MainActivity) AccountFragment.this.getActivity()).displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // Opens the link in whatever app handles ACTION_VIEW for
                                        // it. The catch covers having no such app, and
                                        // startActivity throwing because the fragment has since
                                        // been detached.
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLink));
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            ((MainActivity) AccountFragment.this.getActivity()).displayCommonDialog(curlResponse.getMessage(), null);
                        }
                    }
                }
            });
        }
    }
}
