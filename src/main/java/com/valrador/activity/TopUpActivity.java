/*
 * Hosts a two-tab top-up screen, where each tab swaps in its own fragment, and polls the server
 * for the status of a top-up until it settles. onCreate uses the "paymentType" extra to pick the
 * starting tab and fragment: "Payment Gateway" selects the second tab. callFragment replaces the
 * container's contents, clears the back stack, and resets topUpID and any pending poll.
 * setTopUpStatusHandler schedules getTopUpStatus five seconds ahead. Each response either
 * schedules another poll, moves to top-up history and finishes, shows a dialog, or sends the user
 * to login. onDestroy removes any poll that is still pending.
 */
package com.valrador.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.valrador.R;
import com.valrador.fragment.FragmentCase;
import com.valrador.fragment.TopUpPaymentGatewayFragment;
import com.valrador.fragment.TopUpTheNuxFragment;
import com.valrador.model.CurlResponse;
import com.valrador.util.CurlWebService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TopUpActivity extends BaseActivity {

    private String mClassName = getClass().getSimpleName();

    public FrameLayout container;
    public TabLayout tabLayout;

    /**
     * getTopUpStatus polls only while this holds one of the two top-up fragment constants. It
     * starts as FRAGMENT_TOP_UP_THENUX, and callFragment does not change it.
     */
    public int currentFragment = FragmentCase.FRAGMENT_TOP_UP_THENUX;

    /**
     * amount comes from the "amount" extra and defaults to 0. topUpID is the key sent with each
     * status poll and is reset to 0 on every fragment switch.
     */
    public double amount = 0;
    public long topUpID = 0;

    /**
     * This Handler is created with the looper of the thread that constructs the activity. It
     * carries only the delayed status poll.
     */
    public Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_standard);

        AppBarLayout appBarLayout = findViewById(R.id.toolbar_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        tabLayout = findViewById(R.id.tab_layout);
        setSupportActionBar(toolbar);
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.removeAllTabs();
        tabLayout.addTab(tabLayout.newTab().setText(application.getLanguageTranslation("M00849")));
        tabLayout.addTab(tabLayout.newTab().setText(application.getLanguageTranslation("M00850")));

        // The tab is selected before the listener is attached, so this selection does not call
        // callFragment; the first fragment is loaded explicitly at the end of onCreate.
        if (getIntent().getStringExtra("paymentType") != null && getIntent().getStringExtra("paymentType").equals("Payment Gateway")) {
            tabLayout.getTabAt(1).select();
        } else {
            tabLayout.getTabAt(0).select();
        }

        // Any earlier listeners are cleared so that only the one below reacts to tab changes.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 1 is the payment gateway and any other position is the first fragment.
                // Nothing happens when currentFragment already names the target. Fragments opened
                // from a tab get null arguments, so the walletType bundle is passed only at
                // launch.
                if (tab.getPosition() == 1) {
                    if (currentFragment != FragmentCase.FRAGMENT_TOP_UP_PAYMENT_GATEWAY) {
                        callFragment(FragmentCase.FRAGMENT_TOP_UP_PAYMENT_GATEWAY, null);
                    }
                } else {
                    if (currentFragment != FragmentCase.FRAGMENT_TOP_UP_THENUX) {
                        callFragment(FragmentCase.FRAGMENT_TOP_UP_THENUX, null);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        container = findViewById(R.id.container);
        getSupportActionBar().setTitle(application.getLanguageTranslation("M00789"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        amount = getIntent().getDoubleExtra("amount", 0);

        if (getIntent().getStringExtra("paymentType") != null && getIntent().getStringExtra("paymentType").equals("Payment Gateway")) {
            Bundle bundle = new Bundle();
            // The walletType extra is forwarded, with "" when it is absent, so the fragment always
            // finds the key in its arguments.
            if (getIntent().getStringExtra("walletType") != null) {
                bundle.putString("walletType", getIntent().getStringExtra("walletType"));
            } else {
                bundle.putString("walletType", "");
            }
            callFragment(FragmentCase.FRAGMENT_TOP_UP_PAYMENT_GATEWAY, bundle);
        } else {
            callFragment(FragmentCase.FRAGMENT_TOP_UP_THENUX, null);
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
        // The pending poll is removed first so that the runnable cannot fire against a destroyed
        // activity.
        cancelTopUpStatusHandler();
        super.onDestroy();
    }

    public void callFragment(int fragmentType, Bundle extras) {
        try {
            // Switching fragments abandons the current top-up: the id is zeroed and any scheduled
            // poll is cancelled.
            topUpID = 0;
            cancelTopUpStatusHandler();
            if (fragmentType == FragmentCase.FRAGMENT_TOP_UP_THENUX) {
                //Go to top up the nux
                Fragment toupTheNuxFragment = new TopUpTheNuxFragment();
                toupTheNuxFragment.setArguments(extras);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, toupTheNuxFragment, String.valueOf(fragmentType));
                // Back-stack entries are popped before commit, so after the switch back exits the
                // activity instead of returning to an earlier fragment.
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fragmentTransaction.commit();
            } else if (fragmentType == FragmentCase.FRAGMENT_TOP_UP_PAYMENT_GATEWAY) {
                Fragment toupPaymentGatewayFragment = new TopUpPaymentGatewayFragment();
                toupPaymentGatewayFragment.setArguments(extras);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, toupPaymentGatewayFragment, String.valueOf(fragmentType));
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fragmentTransaction.commit();
            }
            // isProcessing is cleared only when the switch succeeds. An exception is printed and
            // leaves the flag as it was.
            isProcessing = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTopUpStatusHandler() {
        // Cancelling first keeps at most one poll pending. 5 * 1000 gives a 5000 ms delay.
        cancelTopUpStatusHandler();
        handler.postDelayed(getTopUpStatusRunnable, 5 * 1000);
    }

    public void cancelTopUpStatusHandler() {
        handler.removeCallbacks(getTopUpStatusRunnable);
    }

    /**
     * This runnable is a single shared instance, so removeCallbacks in cancelTopUpStatusHandler
     * can find and remove it.
     */
    public Runnable getTopUpStatusRunnable = new Runnable() {
        @Override
        public void run() {
            getTopUpStatus();
        }
    };

    public void getTopUpStatus() {
        // If currentFragment holds any other value, nothing is sent and no further poll is
        // scheduled, so polling stops.
        if (currentFragment == FragmentCase.FRAGMENT_TOP_UP_THENUX || currentFragment == FragmentCase.FRAGMENT_TOP_UP_PAYMENT_GATEWAY) {
            Map<String, Object> inputMap = new HashMap<>();
            inputMap.put("topUpID", topUpID);
            callWebservice(application.getWebserviceUrl(), "getTopUpStatus", inputMap, 3000, new CurlWebService.CurlWebServiceListener() {
                @Override
                public void onTaskCompleted(CurlResponse curlResponse) {
                    Log.i(mClassName, "getTopUpStatus (Status) => " + curlResponse.getStatus());
                    Log.i(mClassName, "getTopUpStatus (Code) => " + curlResponse.getCode());
                    Log.i(mClassName, "getTopUpStatus (Message) => " + curlResponse.getMessage());
                    Log.i(mClassName, "getTopUpStatus (Data) => " + curlResponse.getData());

                    // topUpStatus stays "" when the data is not JSON or lacks the key, and "" is
                    // treated like waiting, which schedules another poll. A missing topUpStatus
                    // makes getString throw before the credit fields are read, so the credit
                    // values are not updated in that case.
                    String topUpStatus = "";
                    try {
                        JSONObject dataJSONObject = new JSONObject(curlResponse.getData());
                        topUpStatus = dataJSONObject.getString("topUpStatus");
                        if (dataJSONObject.has("creditLimit")) {
                            application.setCreditLimit(dataJSONObject.getDouble("creditLimit"));
                        }
                        if (dataJSONObject.has("creditBalance")) {
                            application.setCreditBalance(dataJSONObject.getDouble("creditBalance"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    isProcessing = false;
                    dismissLoadingDialog();

                    // For example, "waiting user transfer" polls again in 5 s. Any other non-empty
                    // value, such as "success", sets RESULT_OK, opens TopUpHistoryActivity and
                    // finishes this activity.
                    if (topUpStatus.equals("") || topUpStatus.equals("waiting user transfer")) {
                        setTopUpStatusHandler();
                    } else {
                        //Top up settled, show history
                        setResult(RESULT_OK);
                        Intent intent = new Intent(TopUpActivity.this, TopUpHistoryActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }

                @Override
                public void onTaskError(CurlResponse curlResponse) {
                    Log.i(mClassName, "getTopUpStatus (Status) => " + curlResponse.getStatus());
                    Log.i(mClassName, "getTopUpStatus (Code) => " + curlResponse.getCode());
                    Log.i(mClassName, "getTopUpStatus (Message) => " + curlResponse.getMessage());

                    try {
                        JSONObject dataJSONObject = new JSONObject(curlResponse.getData());
                        if (dataJSONObject.has("creditLimit")) {
                            application.setCreditLimit(dataJSONObject.getDouble("creditLimit"));
                        }
                        if (dataJSONObject.has("creditBalance")) {
                            application.setCreditBalance(dataJSONObject.getDouble("creditBalance"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    isProcessing = false;
                    dismissLoadingDialog();

                    // Code "3" shows the message with a button that resets application data and
                    // goes to login, and no further poll is scheduled. Any other error code shows
                    // the message and keeps polling.
                    if (curlResponse.getCode().equals("3")) {
                        displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                application.resetData();
                                goToLogin();
                            }
                        });
                    } else {
                        //Failed
                        displayCommonDialog(curlResponse.getMessage(), null);
                        setTopUpStatusHandler();
                    }
                }

                @Override
                public void onConnectionError(CurlResponse curlResponse) {
                    // A connection failure shows the connection-error dialog and still retries in
                    // 5 s.
                    isProcessing = false;
                    dismissLoadingDialog();
                    connectErrorDialog();
                    setTopUpStatusHandler();
                }

                @Override
                public void onLatestVersionAvailable(CurlResponse curlResponse) {
                    Log.i(mClassName, "getTopUpStatus (Status) => " + curlResponse.getStatus());
                    Log.i(mClassName, "getTopUpStatus (Code) => " + curlResponse.getCode());
                    Log.i(mClassName, "getTopUpStatus (Message) => " + curlResponse.getMessage());

                    String link = "";
                    try {
                        JSONObject dataJSONObject = new JSONObject(curlResponse.getData());
                        // optString falls back to "" when there is no link. With no link a plain
                        // dialog is shown; otherwise the dialog's button opens the link. Polling
                        // is not rescheduled on this path.
                        link = dataJSONObject.optString("link", "");
                        if (dataJSONObject.has("creditLimit")) {
                            application.setCreditLimit(dataJSONObject.getDouble("creditLimit"));
                        }
                        if (dataJSONObject.has("creditBalance")) {
                            application.setCreditBalance(dataJSONObject.getDouble("creditBalance"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    isProcessing = false;
                    dismissLoadingDialog();

                    if (link == null || link.equals("")) {
                        displayCommonDialog(curlResponse.getMessage(), null);
                    } else {
                        // link is reassigned inside the try block, so it is copied into a final
                        // local before the anonymous listener can capture it. A failure to start
                        // the view intent is only printed.
                        final String downloadLink = link;
                        displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLink));
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

}
