/*
 * Hosts the signed-in screens: a drawer with the username, credit figures and a menu, a toolbar
 * whose tab row switches between related screens, a content container and a bottom navigation bar.
 * Start-up checks the session, asks the web service for the language version and credit figures,
 * downloads translations only when the server version is higher, then opens the screen case held
 * in currentFragment through goToFirstFragment. Every fragment change goes through callFragment,
 * which saves pending bet input, recolours the navigation and replaces the container content after
 * clearing the back stack. Most navigation handlers do nothing while the shared isProcessing flag
 * is set.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.valrador.R;
import com.valrador.adapter.LanguageListAdapter;
import com.valrador.fragment.AccountFragment;
import com.valrador.fragment.CustomerPaymentFragment;
import com.valrador.fragment.D88Fragment;
import com.valrador.fragment.DownlineFragment;
import com.valrador.fragment.DownlinePaymentFragment;
import com.valrador.fragment.FragmentCase;
import com.valrador.fragment.HomeFragment;
import com.valrador.fragment.MyPaymentFragment;
import com.valrador.fragment.PlayFragment;
import com.valrador.fragment.PlaySlipFragment;
import com.valrador.fragment.PrinterFragment;
import com.valrador.fragment.ReportFragment;
import com.valrador.fragment.TopUpFragment;
import com.valrador.fragment.TransactionsFragment;
import com.valrador.helper.CustomDialogListener;
import com.valrador.model.CurlResponse;
import com.valrador.model.Language;
import com.valrador.util.CurlWebService;
import com.valrador.util.General;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/*
 [Main Activity]

 1. Contains drawer, container, bottom navigation and toolbar layouts
 */
public class MainActivity extends BaseActivity {

    /**
     * Used as the log tag for every web-service response logged below; getSimpleName reads the
     * runtime class, so a subclass would log under its own name.
     */
    private String mClassName = getClass().getSimpleName();

    // Main layout
    public DrawerLayout drawer;
    /**
     * The drawer's navigation view: its header holds the username and credit views, and its menu
     * items are hidden in onCreate, retitled in applyLanguage and checked or unchecked by
     * callFragment, resetLeftDrawer and the delayed task in the item listener.
     */
    public NavigationView leftDrawer;

    // Toolbar layout
    public TabLayout tabLayout;

    // Content container
    public FrameLayout container;

    // Bottom Navigation layout
    public LinearLayout bottomNavigation;
    /**
     * Each bottom-bar entry is a clickable layout plus an icon and a label; resetBottomNavigation
     * paints every icon and label with the inactive colour, and callFragment then repaints only
     * the pair that belongs to the screen being opened.
     */
    public LinearLayout homeButton;
    public ImageView homeIcon;
    public AppCompatTextView homeLabel;
    public LinearLayout playButton;
    public ImageView playIcon;
    public AppCompatTextView playLabel;
    /**
     * Hidden for Sub Accounts in onCreate, together with the play, payment and transaction
     * entries.
     */
    public LinearLayout playSlipButton;
    public ImageView playSlipIcon;
    public AppCompatTextView playSlipLabel;
    public LinearLayout reportButton;
    public ImageView reportIcon;
    public AppCompatTextView reportLabel;
    /**
     * Shown only when the credit setting is not prepaid, and hidden for Sub Accounts; one payment
     * entry leads to all three payment screens through the tab row.
     */
    public LinearLayout paymentButton;
    public ImageView paymentIcon;
    public AppCompatTextView paymentLabel;
    /**
     * The prepaid counterpart of the payment entry: visible only with the prepaid credit setting,
     * and hidden again for Sub Accounts.
     */
    public LinearLayout transactionButton;
    public ImageView transactionIcon;
    public AppCompatTextView transactionLabel;

    // Left Drawer layout
    public TextView accountUsername;
    public TextView creditBalanceLabel;
    /**
     * Filled by setupLeftDrawer with the formatted balance held on application, so it shows
     * whatever the latest server response stored there.
     */
    public AppCompatTextView creditBalance;
    public TextView limitLabel;
    /**
     * Lives inside the limit section, which is hidden with the prepaid credit setting; it is still
     * filled by setupLeftDrawer in that case.
     */
    public AppCompatTextView limit;
    /**
     * Label of the top-up entry in the drawer header; the entry itself is only shown with the
     * prepaid setting and never for Sub Accounts.
     */
    public TextView topupLabel;

    // 1 home, 2 play, 3 d88, 4 play slip, 5 report, 6 my payment, 7 downline payment,
    // 8 customer payment, 9 transactions, 10 top up, 11 account, 12 downline, 13 printer
    public int currentFragment = FragmentCase.FRAGMENT_HOME;

    /*
    [onCreate - Called when the activity is starting (Only called once)]

    1. Called once when the activity is created
    2. Same as $(document).ready(); in jQuery
    */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Android requires super.onCreate to run before the activity does its own setup.
        super.onCreate(savedInstanceState);

        // Check if any current fragment data
        if (getIntent() != null) {
            // Restores which screen to reopen; displayLanguageDialog restarts this activity with
            // this extra, so a language change returns to the same screen, and a plain launch
            // without the extra falls back to the home case.
            this.currentFragment = getIntent().getIntExtra("currentFragment", FragmentCase.FRAGMENT_HOME);
        }

        // Attach layout file
        setContentView(R.layout.activity_main); // Called when the instance of the activity is created the first time

        // Setup drawer; hide the report keyboard when the drawer opens
        drawer = (DrawerLayout) findViewById(R.id.drawer);
        // Only onDrawerOpened does any work; the other three callbacks are left empty because
        // DrawerListener requires all four to be implemented.
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {}

            @Override
            public void onDrawerOpened(View drawerView) {
                // The attached fragment is read from the container rather than inferred from
                // currentFragment, so the keyboard call is made only when a ReportFragment
                // instance is really on screen.
                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
                if (currentFragment instanceof ReportFragment) {
                    ((ReportFragment) currentFragment).hideSoftKeyboard();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {}

            @Override
            public void onDrawerStateChanged(int newState) {}
        });

        // Toolbar layout and Tab layout views
        AppBarLayout toolbarLayout = (AppBarLayout) findViewById(R.id.toolbar_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        // Setup toolbar
        setSupportActionBar(toolbar);

        // Setup tabs
        tabLayout.setVisibility(View.GONE);
        // The tab row starts hidden, empty and without listeners; only setupPlayFragment and
        // setupPaymentFragment fill and show it, and each other navigation path repeats these
        // three calls so no stale tabs or listeners survive.
        tabLayout.removeAllTabs();
        tabLayout.clearOnTabSelectedListeners();

        // Content container
        container = (FrameLayout) findViewById(R.id.container);

        // Bottom Navigation layout
        bottomNavigation = (LinearLayout) findViewById(R.id.bottom_navigation);
        // All bottom-bar views must be found before setupBottomNavigation and
        // resetBottomNavigation run, because both dereference these fields directly.
        homeButton = (LinearLayout) findViewById(R.id.home_button);
        homeIcon = (ImageView) findViewById(R.id.home_icon);
        homeLabel = (AppCompatTextView) findViewById(R.id.home_label);
        playButton = (LinearLayout) findViewById(R.id.play_button);
        playIcon = (ImageView) findViewById(R.id.play_icon);
        playLabel = (AppCompatTextView) findViewById(R.id.play_label);
        playSlipButton = (LinearLayout) findViewById(R.id.play_slip_button);
        playSlipIcon = (ImageView) findViewById(R.id.play_slip_icon);
        playSlipLabel = (AppCompatTextView) findViewById(R.id.play_slip_label);
        reportButton = (LinearLayout) findViewById(R.id.report_button);
        reportIcon = (ImageView) findViewById(R.id.report_icon);
        reportLabel = (AppCompatTextView) findViewById(R.id.report_label);
        paymentButton = (LinearLayout) findViewById(R.id.payment_button);
        paymentIcon = (ImageView) findViewById(R.id.payment_icon);
        paymentLabel = (AppCompatTextView) findViewById(R.id.payment_label);
        transactionButton = (LinearLayout) findViewById(R.id.transaction_button);
        transactionIcon = (ImageView) findViewById(R.id.transaction_icon);
        transactionLabel = (AppCompatTextView) findViewById(R.id.transaction_label);

        // Setup bottom navigation & reset
        setupBottomNavigation();
        // Listeners are attached first, then every entry is painted inactive; the active entry is
        // only highlighted later, when callFragment opens a screen.
        resetBottomNavigation();

        // Left Drawer layout
        leftDrawer = (NavigationView) findViewById(R.id.left_drawer);

        // The header is a separate view inside the navigation view (index 0), so its children are
        // found through it and not through the activity's findViewById.
        View leftDrawerHeader = leftDrawer.getHeaderView(0);
        LinearLayout menuHeaderLayout = (LinearLayout) leftDrawerHeader.findViewById(R.id.menu_header_layout);
        accountUsername = (TextView) leftDrawerHeader.findViewById(R.id.account_username);
        LinearLayout creditBalanceSection = (LinearLayout) leftDrawerHeader.findViewById(R.id.credit_balance_section);
        creditBalanceLabel = (TextView) leftDrawerHeader.findViewById(R.id.credit_balance_label);
        creditBalance = (AppCompatTextView) leftDrawerHeader.findViewById(R.id.credit_balance);
        View creditBalanceLimitDivider = (View) leftDrawerHeader.findViewById(R.id.credit_balance_limit_divider);
        LinearLayout limitSection = (LinearLayout) leftDrawerHeader.findViewById(R.id.limit_section);
        limitLabel = (TextView) leftDrawerHeader.findViewById(R.id.limit_label);
        limit = (AppCompatTextView) leftDrawerHeader.findViewById(R.id.limit);
        LinearLayout topupButton = (LinearLayout) leftDrawerHeader.findViewById(R.id.topup_button);
        topupLabel = (TextView) leftDrawerHeader.findViewById(R.id.topup_label);

        // Add statusbar height to left drawer header on lollipop and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and above the header gets top padding equal to the status-bar height, so
            // its content starts below the status bar instead of under it.
            menuHeaderLayout.setPadding(0, application.getStatusBarHeight(), 0, 0);
        }

        // Setup left drawer
        setupLeftDrawer();

        // Get credit setting
        if (application.getCreditSetting().equals("prepaid")) {
            // Prepaid accounts see transactions instead of payments, lose the limit section and
            // its divider, and get the top-up entry in the drawer header.
            paymentButton.setVisibility(View.GONE);
            transactionButton.setVisibility(View.VISIBLE);
            creditBalanceLimitDivider.setVisibility(View.GONE);
            limitSection.setVisibility(View.GONE);
            topupButton.setVisibility(View.VISIBLE);

            // The top-up listener is attached only in the prepaid branch; in the other branch the
            // entry stays hidden and has no listener.
            topupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The drawer closes on every tap, even when the top-up screen is already
                    // showing and nothing else happens.
                    drawer.closeDrawer(leftDrawer);

                    // Reopening the current screen is skipped; otherwise the tab row is cleared
                    // because the top-up screen has no tabs.
                    if (currentFragment != FragmentCase.FRAGMENT_TOP_UP) {
                        tabLayout.setVisibility(View.GONE);
                        tabLayout.removeAllTabs();
                        tabLayout.clearOnTabSelectedListeners();

                        callFragment(FragmentCase.FRAGMENT_TOP_UP, null);
                    }
                }
            });
        } else {
            // Any credit setting other than prepaid shows payments, the limit with its divider,
            // and hides transactions and top-up.
            paymentButton.setVisibility(View.VISIBLE);
            transactionButton.setVisibility(View.GONE);
            creditBalanceLimitDivider.setVisibility(View.VISIBLE);
            limitSection.setVisibility(View.VISIBLE);
            topupButton.setVisibility(View.GONE);
        }

        // Get user type
        if (application.getUserType().equals("Member")) {
            // Members keep every entry except the downline menu item.
            leftDrawer.getMenu().findItem(R.id.navigation_downline).setVisible(false);
        } else if (application.getUserType().equals("Sub Account")) {
            // This block runs after the credit-setting block, so for Sub Accounts these hides
            // override whatever was made visible above; only the home and report bottom entries
            // remain, and the drawer loses account and downline.
            leftDrawer.getMenu().findItem(R.id.navigation_account).setVisible(false);
            leftDrawer.getMenu().findItem(R.id.navigation_downline).setVisible(false);
            topupButton.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            playSlipButton.setVisibility(View.GONE);
            paymentButton.setVisibility(View.GONE);
            transactionButton.setVisibility(View.GONE);
        }

        // Left drawer action
        leftDrawer.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // The drawer is closed first on every tap, whether or not the item is acted on.
                drawer.closeDrawer(leftDrawer);

                // The handler is created on the UI thread, so the delayed task below runs there
                // and may touch the menu.
                final Handler handler = new Handler();
                // After 500 ms, once the drawer has had time to close, the checked marks are
                // rebuilt from currentFragment: resetLeftDrawer clears all six, then only the
                // account, downline or printer item is checked again when that is the current
                // screen. Because this listener returns true, NavigationView marks the tapped
                // item, so this undoes the mark left on Language, About or Logout and on taps
                // ignored while isProcessing.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetLeftDrawer();

                        if (currentFragment == FragmentCase.FRAGMENT_ACCOUNT) {
                            leftDrawer.getMenu().findItem(R.id.navigation_account).setChecked(true);
                        } else if (currentFragment == FragmentCase.FRAGMENT_DOWNLINE) {
                            leftDrawer.getMenu().findItem(R.id.navigation_downline).setChecked(true);
                        } else if (currentFragment == FragmentCase.FRAGMENT_PRINTER) {
                            leftDrawer.getMenu().findItem(R.id.navigation_printer).setChecked(true);
                        }
                    }
                }, 500);

                // While a request or load is running the tap only closes the drawer; no screen
                // change or dialog is started.
                if (!isProcessing) {
                    // Account, downline and printer follow one pattern: if the screen is not
                    // already showing, the tab row is cleared and the screen is opened through
                    // callFragment.
                    if (menuItem.getItemId() == R.id.navigation_account) {
                        if (currentFragment != FragmentCase.FRAGMENT_ACCOUNT) {
                            tabLayout.setVisibility(View.GONE);
                            tabLayout.removeAllTabs();
                            tabLayout.clearOnTabSelectedListeners();

                            callFragment(FragmentCase.FRAGMENT_ACCOUNT, null);
                        }

                        return true;
                    } else if (menuItem.getItemId() == R.id.navigation_downline) {
                        if (currentFragment != FragmentCase.FRAGMENT_DOWNLINE) {
                            tabLayout.setVisibility(View.GONE);
                            tabLayout.removeAllTabs();
                            tabLayout.clearOnTabSelectedListeners();

                            callFragment(FragmentCase.FRAGMENT_DOWNLINE, null);
                        }

                        return true;
                    } else if (menuItem.getItemId() == R.id.navigation_printer) {
                        if (currentFragment != FragmentCase.FRAGMENT_PRINTER) {
                            tabLayout.setVisibility(View.GONE);
                            tabLayout.removeAllTabs();
                            tabLayout.clearOnTabSelectedListeners();

                            callFragment(FragmentCase.FRAGMENT_PRINTER, null);
                        }

                        return true;
                    } else if (menuItem.getItemId() == R.id.navigation_language) {
                        // Opens the language picker; choosing a different language restarts the
                        // activity rather than opening a fragment.
                        displayLanguageDialog();

                        return true;
                    } else if (menuItem.getItemId() == R.id.navigation_about) {
                        displayAboutDialog();

                        return true;
                    } else if (menuItem.getItemId() == R.id.navigation_logout) {
                        // Logout asks for confirmation first; the listener passed here resets the
                        // stored data and goes to login, while the other button is given null and
                        // only closes the dialog.
                        displayCustomDialog(R.drawable.logout_big, application.getLanguageTranslation("M00318"), application.getLanguageTranslation("M00497"), application.getLanguageTranslation("M00440"), new CustomDialogListener() {
                            @Override
                            public void execute() {
                                application.resetData();
                                goToLogin();
                            }
                        }, application.getLanguageTranslation("M00428"), null);

                        return true;
                    }

                    // Any other item is also reported as handled, so it too is shown as selected
                    // until the delayed task clears it.
                    return true;
                } else {
                    return true;
                }
            }
        });

        // Loading starts only when a session exists; when it does not, isSessionExpired has
        // already sent the user to login and the screen is left empty.
        if (!isSessionExpired()) {
            loadMainActivityFirstStep();
        }
    }

    /*
    [onCreateOptionsMenu - Called when the options menu is first created]

    1. called when the options menu is first context menu is first created (Only called once)
    */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated here; the base result is returned unchanged.
        return super.onCreateOptionsMenu(menu);
    }

    /*
    [onOptionsItemSelected - Called when a menu item is selected]

    1. called when a menu item is selected
    */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Item handling is left entirely to the base class; the drawer is opened through
        // onSupportNavigateUp instead.
        return super.onOptionsItemSelected(item);
    }

    /*
    [onSupportNavigateUp - Called when the up navigation transition will be handled by NavUtils]

    1. called when the up navigation transition will be handled by NavUtils, don't call finish()
    */
    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up control opens the drawer instead of navigating up; returning true tells
        // the framework the event was handled.
        drawer.openDrawer(leftDrawer);

        return true;
    }

    /*
    [onBackPressed - Called when the user presses the Back key]

    1. Handle Back key
    */
    @Override
    public void onBackPressed()
    {
        // Default behaviour; since callFragment clears the back stack and never adds its
        // transactions to it, Back leaves the activity instead of stepping through earlier
        // screens.
        super.onBackPressed();
    }

    /*
    [onResume - Called when the activity is about to start interacting with the user]

    1. Called after onStart();
    */
    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the username and credit figures each time the activity comes to the front, so
        // values stored on application while it was in the background are shown.
        setupLeftDrawer();

        // An empty container while no request is running means no screen was ever attached, so the
        // whole start sequence runs again; during a running request this check is skipped to avoid
        // a second load.
        if (!isProcessing) {
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (currentFragment == null) {
                loadMainActivityFirstStep();
            }
        }
    }

    /*
    [onDestroy - Called when the activity is finishing]

    1. Called once, after onStop();
    */
    @Override
    public void onDestroy()
    {
        // Nothing of its own is released here; only the base teardown runs.
        super.onDestroy();
    }

    /*
    [loadMainActivityFirstStep - Retrieve latest language version]
     */
    public void loadMainActivityFirstStep() {

        // The server is asked only when nothing else is running and translations are not yet
        // marked as loaded; otherwise the else branch applies the stored translations and opens
        // the screen straight away, which also happens when a request is already in progress.
        if (!isProcessing && !application.isGetLanguageData())
        {
            // Set before the call so that taps and onResume do nothing meanwhile; every callback
            // path clears it again, directly or through getLatestLanguageTranslations.
            isProcessing = true;
            displayLoadingDialog();

            // The version request takes no parameters; the response also carries optional credit
            // figures that are stored as a side effect.
            callWebservice(application.getWebserviceUrl(), "getLanguageVersion", new HashMap<>(), new CurlWebService.CurlWebServiceListener() {
                @Override
                public void onTaskCompleted(CurlResponse response) {
                    Log.i(mClassName, "getLanguageVersion (Status) => " + response.getStatus());
                    Log.i(mClassName, "getLanguageVersion (Code) => " + response.getCode());
                    Log.i(mClassName, "getLanguageVersion (Message) => " + response.getMessage());
                    Log.i(mClassName, "getLanguageVersion (Data) => " + response.getData());


                    // Stays 0 when the body cannot be parsed or has no languageVersion, which
                    // sends the flow to the branch that reuses stored translations whenever the
                    // stored version is 0 or more.
                    long languageVersion = 0;

                    try {
                        JSONObject mainObject = new JSONObject(response.getData());

                        // Get json object data
                        // Get language version
                        languageVersion = mainObject.getLong("languageVersion");

                        // The credit fields are optional; each is saved only when present, so a
                        // missing field keeps the previous value on application.
                        if (mainObject.has("creditLimit")) {
                            // Save credit limit
                            application.setCreditLimit(mainObject.getDouble("creditLimit"));
                        }
                        if (mainObject.has("creditBalance")) {
                            // Save credit balance
                            application.setCreditBalance(mainObject.getDouble("creditBalance"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Example: server version 12 with stored version 11 fetches new translations;
                    // a stored version of 12 or higher reuses the stored ones.
                    if (languageVersion > application.getLanguageDataVersion()) {
                        // Retrieve latest language translations
                        application.setGetLanguageData(false);
                        getLatestLanguageTranslations(languageVersion);
                    } else {
                        // Use current language translations
                        application.setGetLanguageData(true);

                        // Labels and drawer figures are refreshed before the dialog is dismissed
                        // and the first screen is opened.
                        applyLanguage();
                        setupLeftDrawer();

                        isProcessing = false;
                        dismissLoadingDialog();

                        // Go to fragment
                        goToFirstFragment();
                    }
                }

                @Override
                public void onTaskError(CurlResponse response) {
                    // An error response still carries credit figures, which are saved before the
                    // screen opens; the first screen is opened before the message dialog so the
                    // dialog appears over it.
                    Log.i(mClassName, "getLanguageVersion (Status) => " + response.getStatus());
                    Log.i(mClassName, "getLanguageVersion (Code) => " + response.getCode());
                    Log.i(mClassName, "getLanguageVersion (Message) => " + response.getMessage());

                    try {
                        JSONObject mainObject = new JSONObject(response.getData());
                        if (mainObject.has("creditLimit")) {
                            // Save credit limit
                            application.setCreditLimit(mainObject.getDouble("creditLimit"));
                        }
                        if (mainObject.has("creditBalance")) {
                            // Save credit balance
                            application.setCreditBalance(mainObject.getDouble("creditBalance"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    setupLeftDrawer();

                    isProcessing = false;
                    dismissLoadingDialog();

                    // Go to fragment
                    goToFirstFragment();

                    // Code "3" makes dismissing the dialog reset stored data and return to login;
                    // any other code only shows the message.
                    if (response.getCode().equals("3")) {
                        displayCommonDialog(response.getMessage(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                application.resetData();
                                goToLogin();
                            }
                        });
                    } else {
                        displayCommonDialog(response.getMessage(), null);
                    }
                }

                @Override
                public void onConnectionError(CurlResponse response) {
                    // No body is parsed on a connection failure; the flag and loading dialog are
                    // cleared, the first screen opens, and a connection error dialog is shown over
                    // it.
                    isProcessing = false;
                    dismissLoadingDialog();

                    // Go to fragment
                    goToFirstFragment();

                    connectErrorDialog();
                }

                @Override
                public void onLatestVersionAvailable(CurlResponse response) {
                    // The server reports a newer app version; the response may carry a download
                    // link and the credit figures.
                    Log.i(mClassName, "getLanguageVersion (Status) => " + response.getStatus());
                    Log.i(mClassName, "getLanguageVersion (Code) => " + response.getCode());
                    Log.i(mClassName, "getLanguageVersion (Message) => " + response.getMessage());

                    // Starts empty so a missing or unparsable link falls into the message-only
                    // dialog below.
                    String linkUrl = "";

                    try {
                        JSONObject mainObject = new JSONObject(response.getData());

                        // Get json object data
                        // Get link
                        linkUrl = mainObject.optString("link", "");

                        if (mainObject.has("creditLimit")) {
                            // Save credit limit
                            application.setCreditLimit(mainObject.getDouble("creditLimit"));
                        }
                        if (mainObject.has("creditBalance")) {
                            // Save credit balance
                            application.setCreditBalance(mainObject.getDouble("creditBalance"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    setupLeftDrawer();

                    isProcessing = false;
                    dismissLoadingDialog();

                    // Go to fragment
                    goToFirstFragment();

                    // Without a link the dialog just shows the message; with one, confirming the
                    // dialog opens the link.
                    if (linkUrl == null || linkUrl.equals("")) {
                        displayCommonDialog(response.getMessage(), null);
                    } else {
                        // A final copy is needed because the anonymous listener may only capture
                        // effectively final locals, and linkUrl is reassigned above.
                        final String downloadLink = linkUrl;
                        displayCommonDialog(response.getMessage(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // ACTION_VIEW with the parsed URI hands the link to whatever
                                    // installed app handles its scheme.
                                    Intent openURL = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLink));
                                    startActivity(openURL);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            });
        } else {
            // Fast path: the stored translations are applied and the screen opens without any
            // request.
            applyLanguage();
            goToFirstFragment();
        }
    }

    /*
    [applyLanguage - Apply language translations]
     */
    public void applyLanguage() {
        // Navigation menu
        homeLabel.setText(application.getLanguageTranslation("M00319"));
        // All labels come from the translation table by key; this relies on the views found in
        // onCreate, so it may only run after setContentView and the findViewById calls there.
        playLabel.setText(application.getLanguageTranslation("M00320"));
        playSlipLabel.setText(application.getLanguageTranslation("M00323"));
        reportLabel.setText(application.getLanguageTranslation("M00289"));
        paymentLabel.setText(application.getLanguageTranslation("M00430"));
        transactionLabel.setText(application.getLanguageTranslation("M00817"));

        // Left drawer
        creditBalanceLabel.setText(application.getLanguageTranslation("M00141"));
        // The limit label is set even when its section is hidden, so it is already correct if the
        // section is shown.
        limitLabel.setText(application.getLanguageTranslation("M00140"));
        topupLabel.setText(application.getLanguageTranslation("M00789"));
        // Menu titles are set on every item, including items hidden for the current user type.
        leftDrawer.getMenu().findItem(R.id.navigation_account).setTitle(application.getLanguageTranslation("M00328"));
        leftDrawer.getMenu().findItem(R.id.navigation_downline).setTitle(application.getLanguageTranslation("M00327"));
        leftDrawer.getMenu().findItem(R.id.navigation_printer).setTitle(application.getLanguageTranslation("M00542"));
        leftDrawer.getMenu().findItem(R.id.navigation_language).setTitle(application.getLanguageTranslation("M00315"));
        leftDrawer.getMenu().findItem(R.id.navigation_about).setTitle(application.getLanguageTranslation("M00547"));
        leftDrawer.getMenu().findItem(R.id.navigation_logout).setTitle(application.getLanguageTranslation("M00318"));
    }

    /*
    [getLatestLanguageTranslations - Retrieve latest language translations]
     */
    public void getLatestLanguageTranslations(final long languageVersion) {
        // Called only from the version check while isProcessing is set and the loading dialog is
        // showing; each of its four callbacks clears both and opens the first screen.
        callWebservice(application.getWebserviceUrl(), "getLanguageTranslations", new HashMap<>(), new CurlWebService.CurlWebServiceListener() {
            @Override
            public void onTaskCompleted(CurlResponse response) {
                Log.i(mClassName, "getLanguageTranslations (Status) => " + response.getStatus());
                Log.i(mClassName, "getLanguageTranslations (Code) => " + response.getCode());
                Log.i(mClassName, "getLanguageTranslations (Message) => " + response.getMessage());
                Log.i(mClassName, "getLanguageTranslations (Data) => " + response.getData());

                try {
                    // getJSONObject throws when languageData is missing, which also skips the
                    // version below, so the translations are fetched again, and the credit fields.
                    JSONObject mainObject = new JSONObject(response.getData());

                    // Set language data
                    application.setLanguageData(mainObject.getJSONObject("languageData"));

                    // Set language version
                    application.setLanguageDataVersion(languageVersion);
                    // Marking translations as loaded makes later calls to
                    // loadMainActivityFirstStep take the fast path instead of asking the server
                    // again.
                    application.setGetLanguageData(true);

                    if (mainObject.has("creditLimit")) {
                        // Save credit limit
                        application.setCreditLimit(mainObject.getDouble("creditLimit"));
                        // Each credit field is read and saved before it is removed from the parsed
                        // object.
                        mainObject.remove("creditLimit");
                    }
                    if (mainObject.has("creditBalance")) {
                        // Save credit balance
                        application.setCreditBalance(mainObject.getDouble("creditBalance"));
                        mainObject.remove("creditBalance");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs whether or not parsing succeeded, so on a failure the labels are set from
                // whatever translation data application already holds.
                applyLanguage();

                isProcessing = false;
                dismissLoadingDialog();

                // Go to fragment
                goToFirstFragment();
            }

            @Override
            public void onTaskError(CurlResponse response) {
                // Mirrors the version request's error handling: credit figures are saved, the
                // drawer is refreshed, the screen opens and the message is shown over it.
                Log.i(mClassName, "getLanguageTranslations (Status) => " + response.getStatus());
                Log.i(mClassName, "getLanguageTranslations (Code) => " + response.getCode());
                Log.i(mClassName, "getLanguageTranslations (Message) => " + response.getMessage());

                try {
                    JSONObject mainObject = new JSONObject(response.getData());
                    if (mainObject.has("creditLimit")) {
                        // Save credit limit
                        application.setCreditLimit(mainObject.getDouble("creditLimit"));
                    }
                    if (mainObject.has("creditBalance")) {
                        // Save credit balance
                        application.setCreditBalance(mainObject.getDouble("creditBalance"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                setupLeftDrawer();

                isProcessing = false;
                dismissLoadingDialog();

                // Go to fragment
                goToFirstFragment();

                // Code "3" again sends the user to login after the dialog is dismissed; any other
                // code only shows the message.
                if (response.getCode().equals("3")) {
                    displayCommonDialog(response.getMessage(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            application.resetData();
                            goToLogin();
                        }
                    });
                } else {
                    displayCommonDialog(response.getMessage(), null);
                }
            }

            @Override
            public void onConnectionError(CurlResponse response) {
                // A connection failure opens the first screen without any translation update and
                // then shows the connection error dialog.
                isProcessing = false;
                dismissLoadingDialog();

                // Go to fragment
                goToFirstFragment();

                connectErrorDialog();
            }

            @Override
            public void onLatestVersionAvailable(CurlResponse response) {
                // Same newer-app handling as in the version request: credit figures are saved and
                // an optional download link is offered.
                Log.i(mClassName, "getLanguageTranslations (Status) => " + response.getStatus());
                Log.i(mClassName, "getLanguageTranslations (Code) => " + response.getCode());
                Log.i(mClassName, "getLanguageTranslations (Message) => " + response.getMessage());

                String linkUrl = "";

                try {
                    JSONObject mainObject = new JSONObject(response.getData());

                    // Get json object data
                    // Get link
                    linkUrl = mainObject.optString("link", "");

                    if (mainObject.has("creditLimit")) {
                        // Save credit limit
                        application.setCreditLimit(mainObject.getDouble("creditLimit"));
                    }
                    if (mainObject.has("creditBalance")) {
                        // Save credit balance
                        application.setCreditBalance(mainObject.getDouble("creditBalance"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                setupLeftDrawer();

                isProcessing = false;
                dismissLoadingDialog();

                // Go to fragment
                goToFirstFragment();

                // With an empty link only the message is shown; otherwise confirming the dialog
                // opens the link in another app.
                if (linkUrl == null || linkUrl.equals("")) {
                    displayCommonDialog(response.getMessage(), null);
                } else {
                    // Final copy so the anonymous listener can capture the link, since linkUrl
                    // itself is reassigned.
                    final String downloadLink = linkUrl;
                    displayCommonDialog(response.getMessage(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent openURL = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLink));
                                startActivity(openURL);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /*
    [goToFirstFragment - go to the first fragment]
     */
    public void goToFirstFragment() {
        // Cases that own a tab row go through their setup method, which builds the tabs and then
        // calls callFragment; example: the D88 case builds the two play tabs with the second
        // selected and loads D88Fragment. Every other case is opened directly.
        if (currentFragment == FragmentCase.FRAGMENT_PLAY || currentFragment == FragmentCase.FRAGMENT_D88) {
            setupPlayFragment(currentFragment, null);
        } else if (currentFragment == FragmentCase.FRAGMENT_MY_PAYMENT || currentFragment == FragmentCase.FRAGMENT_DOWNLINE_PAYMENT || currentFragment == FragmentCase.FRAGMENT_CUSTOMER_PAYMENT) {
            setupPaymentFragment(currentFragment, null);
        } else {
            callFragment(currentFragment, null);
        }
    }

    /*
    [saveUserBetInput - save user bet slip input]
     */
    public void saveUserBetInput() {
        // The attached fragment is inspected rather than currentFragment, so input is saved only
        // from a PlayFragment or D88Fragment actually on screen.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);

        if (currentFragment instanceof PlayFragment) {
            // Stored on application so it survives the fragment being replaced or the activity
            // being restarted; when neither play screen is attached the stored input is left
            // unchanged.
            application.setUserBetInput(((PlayFragment) currentFragment).getBetInput());
        } else if (currentFragment instanceof D88Fragment) {
            application.setUserBetInput(((D88Fragment) currentFragment).getBetInput());
        }
    }

    /*
    [callFragment - Load and Display the fragment]
     */
    public void callFragment(int fragment, Bundle bundle) {
        // Bet input is saved before anything is replaced, so the screen being closed hands its
        // input over before it is destroyed.
        try {
            // Save user bet input
            saveUserBetInput();

            // Only the two play screens receive bet input; other screens get the caller's bundle,
            // which may be null.
            if (fragment == FragmentCase.FRAGMENT_PLAY || fragment == FragmentCase.FRAGMENT_D88) {
                // Get current user bet input if available
                if (bundle == null) {
                    bundle = new Bundle();
                }
                // An input list supplied by the caller takes precedence, and the stored one is
                // used only when the bundle has none. Example: callFragment(FragmentCase.FRAGMENT_PLAY, null) gets a new
                // bundle carrying the stored input.
                if (bundle.getStringArrayList("betInput") == null) {
                    bundle.putStringArrayList("betInput", application.getUserBetInput());
                }
            }

            // Each branch first clears the drawer checks and the bottom-bar colours, so exactly
            // one navigation entry ends up highlighted afterwards.
            if (fragment == FragmentCase.FRAGMENT_HOME) {
                resetLeftDrawer();
                resetBottomNavigation();

                // Change navigation colour
                homeIcon.setColorFilter(ContextCompat.getColor(this, R.color.navigation_active));
                homeLabel.setTextColor(ContextCompat.getColor(this, R.color.navigation_active));

                Fragment fragmentObject = new HomeFragment();
                fragmentObject.setArguments(bundle);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The fragment tag is the numeric case written as text, for example "1" for the
                // home case if FragmentCase numbers it as listed on currentFragment.
                fragmentTransaction.replace(R.id.container, fragmentObject, String.valueOf(fragment));
                // Pops every back-stack entry before the new transaction commits; since no
                // transaction here is added to the back stack, the container always holds a single
                // screen.
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // commit schedules the transaction, so the new fragment is attached after this
                // method returns rather than immediately.
                fragmentTransaction.commit();

            } else if (fragment == FragmentCase.FRAGMENT_PLAY) {
                resetLeftDrawer();
                resetBottomNavigation();

                // Change navigation colour
                playIcon.setColorFilter(ContextCompat.getColor(this, R.color.navigation_active));
                playLabel.setTextColor(ContextCompat.getColor(this, R.color.navigation_active));

                Fragment fragmentObject = new PlayFragment();
                fragmentObject.setArguments(bundle);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragmentObject, String.valueOf(fragment));
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fragmentTransaction.commit();

            } else if (fragment == FragmentCase.FRAGMENT_D88) {
                resetLeftDrawer();
                resetBottomNavigation();

                // Change navigation colour
                playIcon.setColorFilter(ContextCompat.getColor(this, R.color.navigation_active));
                // D88 shares the play entry because both play screens sit behind the same bottom
                // button and tab row.
                playLabel.setTextColor(ContextCompat.getColor(this, R.color.navigation_active));

                Fragment fragmentObject = new D88Fragment();
                fragmentObject.setArguments(bundle);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragmentObject, String.valueOf(fragment));
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fragmentTransaction.commit();

            } else if (fragment == FragmentCase.FRAGMENT_PLAY_SLIP) {
                resetLeftDrawer();
                resetBottomNavigation();

                // Change navigation colour
                playSlipIcon.setColorFilter(ContextCompat.getColor(this, R.color.navigation_active));
                playSlipLabel.setTextColor(ContextCompat.getColor(this, R.color.navigation_active));

                Fragment fragmentObject = new PlaySlipFragment();
                fragmentObject.setArguments(bundle);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragmentObject, String.valueOf(fragment));
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fragmentTransaction.commit();

            } else if (fragment == FragmentCase.FRAGMENT_REPORT) {
                resetLeftDrawer();
                resetBottomNavigation();

                // Change navigation colour
                reportIcon.setColorFilter(ContextCompat.getColor(this, R.color.navigation_active));
                reportLabel.setTextColor(ContextCompat.getColor(this, R.color.navigation_active));

                Fragment fragmentObject = new ReportFragment();
                fragmentObject.setArguments(bundle);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragmentObject, String.valueOf(fragment));
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fragmentTransaction.commit();

            } else if (fragment == FragmentCase.FRAGMENT_MY_PAYMENT) {
                resetLeftDrawer();
                resetBottomNavigation();

                // Change navigation colour
                paymentIcon.setColorFilter(ContextCompat.getColor(this, R.color.navigation_active));
                // All three payment screens highlight the single payment entry; the tab row tells
                // them apart.
                paymentLabel.setTextColor(ContextCompat.getColor(this, R.color.navigation_active));

                Fragment fragmentObject = new MyPaymentFragment();
                fragmentObject.setArguments(bundle);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragmentObject, String.valueOf(fragment));
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fragmentTransaction.commit();

            } else if (fragment == FragmentCase.FRAGMENT_DOWNLINE_PAYMENT) {
                resetLeftDrawer();
                resetBottomNavigation();

                // Change navigation colour
                paymentIcon.setColorFilter(ContextCompat.getColor(this, R.color.navigation_active));
                paymentLabel.setTextColor(ContextCompat.getColor(this, R.color.navigation_active));

                Fragment fragmentObject = new DownlinePaymentFragment();
                fragmentObject.setArguments(bundle);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragmentObject, String.valueOf(fragment));
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fragmentTransaction.commit();

            } else if (fragment == FragmentCase.FRAGMENT_CUSTOMER_PAYMENT) {
                resetLeftDrawer();
                resetBottomNavigation();

                // Change navigation colour
                paymentIcon.setColorFilter(ContextCompat.getColor(this, R.color.navigation_active));
                paymentLabel.setTextColor(ContextCompat.getColor(this, R.color.navigation_active));

                Fragment fragmentObject = new CustomerPaymentFragment();
                fragmentObject.setArguments(bundle);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragmentObject, String.valueOf(fragment));
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fragmentTransaction.commit();

            } else if (fragment == FragmentCase.FRAGMENT_TRANSACTIONS) {
                resetLeftDrawer();
                resetBottomNavigation();

                // Change navigation colour
                transactionIcon.setColorFilter(ContextCompat.getColor(this, R.color.navigation_active));
                // The transactions entry is only visible with the prepaid credit setting.
                transactionLabel.setTextColor(ContextCompat.getColor(this, R.color.navigation_active));

                Fragment fragmentObject = new TransactionsFragment();
                fragmentObject.setArguments(bundle);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragmentObject, String.valueOf(fragment));
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fragmentTransaction.commit();

            } else if (fragment == FragmentCase.FRAGMENT_TOP_UP) {
                // Top-up is reached from the drawer header, so after the reset no bottom entry is
                // highlighted.
                resetLeftDrawer();
                resetBottomNavigation();

                Fragment fragmentObject = new TopUpFragment();
                fragmentObject.setArguments(bundle);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragmentObject, String.valueOf(fragment));
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fragmentTransaction.commit();

            } else if (fragment == FragmentCase.FRAGMENT_ACCOUNT) {
                // The drawer screens highlight no bottom entry; instead their own menu item is
                // checked after the reset.
                resetLeftDrawer();
                resetBottomNavigation();

                // Mark left drawer item
                leftDrawer.getMenu().findItem(R.id.navigation_account).setChecked(true);

                Fragment fragmentObject = new AccountFragment();
                fragmentObject.setArguments(bundle);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragmentObject, String.valueOf(fragment));
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fragmentTransaction.commit();

            } else if (fragment == FragmentCase.FRAGMENT_DOWNLINE) {
                resetLeftDrawer();
                resetBottomNavigation();

                // Mark left drawer item
                leftDrawer.getMenu().findItem(R.id.navigation_downline).setChecked(true);

                Fragment fragmentObject = new DownlineFragment();
                fragmentObject.setArguments(bundle);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragmentObject, String.valueOf(fragment));
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fragmentTransaction.commit();

            } else if (fragment == FragmentCase.FRAGMENT_PRINTER) {
                resetLeftDrawer();
                resetBottomNavigation();

                // Mark left drawer item
                leftDrawer.getMenu().findItem(R.id.navigation_printer).setChecked(true);

                Fragment fragmentObject = new PrinterFragment();
                fragmentObject.setArguments(bundle);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragmentObject, String.valueOf(fragment));
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fragmentTransaction.commit();

            }

            // Cleared after any case, including a case that matches no branch and replaces
            // nothing.
            isProcessing = false;

        } catch(Exception e) {
            // An exception is only logged; it skips the isProcessing reset above, so the flag
            // keeps its previous value.
            e.printStackTrace();
        }
    }

    /*
    [isSessionExpired - Check if session expired]
     */
    public boolean isSessionExpired() {
        // A user ID of 0 or an empty session ID counts as signed out; the user is sent to login
        // and true tells onCreate not to start loading.
        if (application.getUserID() == 0 || application.getSessionID().equals("")) {
            goToLogin();
            return true;
        } else {
            return false;
        }
    }

    /*
    [setupBottomNavigation - Setup Bottom Navigation click events]
     */
    public void setupBottomNavigation() {
        // Home button
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the entry of the screen already shown, or tapping while isProcessing is
                // set, does nothing.
                if (currentFragment != FragmentCase.FRAGMENT_HOME) {
                    if (!isProcessing) {
                        tabLayout.setVisibility(View.GONE);
                        tabLayout.removeAllTabs();
                        tabLayout.clearOnTabSelectedListeners();

                        callFragment(FragmentCase.FRAGMENT_HOME, null);
                    }
                }
            }
        });

        // Play button
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Play and D88 count as the same entry, so tapping play while either is shown does
                // nothing; the default play screen comes from application, and setupPlayFragment
                // rebuilds the tab row itself.
                if (currentFragment != FragmentCase.FRAGMENT_PLAY && currentFragment != FragmentCase.FRAGMENT_D88) {
                    if (!isProcessing) {
                        setupPlayFragment(application.getDefaultPlayFragment(), null);
                    }
                }
            }
        });

        // Play slip button
        playSlipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as home: the tab row is cleared because the play slip screen has no
                // tabs.
                if (currentFragment != FragmentCase.FRAGMENT_PLAY_SLIP) {
                    if (!isProcessing) {
                        tabLayout.setVisibility(View.GONE);
                        tabLayout.removeAllTabs();
                        tabLayout.clearOnTabSelectedListeners();

                        callFragment(FragmentCase.FRAGMENT_PLAY_SLIP, null);
                    }
                }
            }
        });

        // Report button
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern for the report screen, which also has no tabs.
                if (currentFragment != FragmentCase.FRAGMENT_REPORT) {
                    if (!isProcessing) {
                        tabLayout.setVisibility(View.GONE);
                        tabLayout.removeAllTabs();
                        tabLayout.clearOnTabSelectedListeners();

                        callFragment(FragmentCase.FRAGMENT_REPORT, null);
                    }
                }
            }
        });

        // Payment button
        paymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any of the three payment screens counts as current; from elsewhere the entry
                // always opens the own-payment screen with its tab row.
                if (currentFragment != FragmentCase.FRAGMENT_MY_PAYMENT && currentFragment != FragmentCase.FRAGMENT_DOWNLINE_PAYMENT && currentFragment != FragmentCase.FRAGMENT_CUSTOMER_PAYMENT) {
                    if (!isProcessing) {
                        setupPaymentFragment(FragmentCase.FRAGMENT_MY_PAYMENT, null);
                    }
                }
            }
        });

        // Transaction button
        transactionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern for the transactions screen, which has no tabs.
                if (currentFragment != FragmentCase.FRAGMENT_TRANSACTIONS) {
                    if (!isProcessing) {
                        tabLayout.setVisibility(View.GONE);
                        tabLayout.removeAllTabs();
                        tabLayout.clearOnTabSelectedListeners();

                        callFragment(FragmentCase.FRAGMENT_TRANSACTIONS, null);
                    }
                }
            }
        });
    }

    /*
    [resetBottomNavigation - Reset Bottom Navigation back to initial state]
     */
    public void resetBottomNavigation() {
        // Paints all six icons and labels with the inactive colour; callFragment calls this before
        // highlighting the chosen entry.
        homeIcon.setColorFilter(ContextCompat.getColor(this, R.color.navigation_inactive));
        homeLabel.setTextColor(ContextCompat.getColor(this, R.color.navigation_inactive));
        playIcon.setColorFilter(ContextCompat.getColor(this, R.color.navigation_inactive));
        playLabel.setTextColor(ContextCompat.getColor(this, R.color.navigation_inactive));
        playSlipIcon.setColorFilter(ContextCompat.getColor(this, R.color.navigation_inactive));
        playSlipLabel.setTextColor(ContextCompat.getColor(this, R.color.navigation_inactive));
        reportIcon.setColorFilter(ContextCompat.getColor(this, R.color.navigation_inactive));
        reportLabel.setTextColor(ContextCompat.getColor(this, R.color.navigation_inactive));
        paymentIcon.setColorFilter(ContextCompat.getColor(this, R.color.navigation_inactive));
        paymentLabel.setTextColor(ContextCompat.getColor(this, R.color.navigation_inactive));
        transactionIcon.setColorFilter(ContextCompat.getColor(this, R.color.navigation_inactive));
        transactionLabel.setTextColor(ContextCompat.getColor(this, R.color.navigation_inactive));
    }

    /*
    [setupLeftDrawer - Setup left drawer data]
     */
    public void setupLeftDrawer() {
        // Balance and limit are formatted with separate decimal-place settings from application;
        // called at start-up, on every resume and after each server response so the header
        // reflects the latest stored figures.
        accountUsername.setText(application.getUsername());
        creditBalance.setText(General.numberFormat(application.getCreditBalance(), application.getCreditDecimalPlaces(), true));
        limit.setText(General.numberFormat(application.getCreditLimit(), application.getCreditLimitDecimalPlaces(), true));
    }

    /*
    [resetLeftDrawer - Reset Left Drawer back to initial state]
     */
    public void resetLeftDrawer() {
        // Unchecks all six menu items, including Language, About and Logout, which are only ever
        // checked by NavigationView itself when tapped.
        leftDrawer.getMenu().findItem(R.id.navigation_account).setChecked(false);
        leftDrawer.getMenu().findItem(R.id.navigation_downline).setChecked(false);
        leftDrawer.getMenu().findItem(R.id.navigation_printer).setChecked(false);
        leftDrawer.getMenu().findItem(R.id.navigation_language).setChecked(false);
        leftDrawer.getMenu().findItem(R.id.navigation_about).setChecked(false);
        leftDrawer.getMenu().findItem(R.id.navigation_logout).setChecked(false);
    }

    /*
    [setupPlayFragment - Setup Play Fragment]
     */
    public void setupPlayFragment(int fragment, Bundle bundle) {
        // Old tabs are removed before the two play tabs are added, so calling this repeatedly
        // never duplicates tabs.
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.removeAllTabs();
        tabLayout.addTab(tabLayout.newTab().setText(application.getLanguageTranslation("M00321")));
        tabLayout.addTab(tabLayout.newTab().setText(application.getLanguageTranslation("M00322")));

        // The D88 case selects the second tab; any other value, such as the play case, selects the
        // first.
        if (fragment == FragmentCase.FRAGMENT_D88) {
            tabLayout.getTabAt(1).select();
        } else {
            tabLayout.getTabAt(0).select();
        }
        // Listeners are replaced only after the initial selection, so selecting the tab here does
        // not trigger the new listener; the screen is loaded by the callFragment call at the end.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 1 opens D88 and any other position opens play, each skipped when that
                // screen is already the current one.
                if (tab.getPosition() == 1) {
                    if (currentFragment != FragmentCase.FRAGMENT_D88) {
                        callFragment(FragmentCase.FRAGMENT_D88, null);
                    }
                } else {
                    if (currentFragment != FragmentCase.FRAGMENT_PLAY) {
                        callFragment(FragmentCase.FRAGMENT_PLAY, null);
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

        // Loads the requested play screen with the caller's bundle; callFragment adds the stored
        // bet input when the bundle has none.
        callFragment(fragment, bundle);
    }

    /*
    [setupPaymentFragment - Setup Payment Fragment]
     */
    public void setupPaymentFragment(int fragment, Bundle bundle) {
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.removeAllTabs();
        // Non-members get three tabs; members get the tab row shown but with no tabs, so they only
        // reach the own-payment screen.
        if (!application.getUserType().equals("Member")) {
            tabLayout.addTab(tabLayout.newTab().setText(application.getLanguageTranslation("M00460")));
            tabLayout.addTab(tabLayout.newTab().setText(application.getLanguageTranslation("M00461")));
            tabLayout.addTab(tabLayout.newTab().setText(application.getLanguageTranslation("M00462")));
            // The payment case minus 6 picks the tab; with the numbering listed on currentFragment
            // (6, 7, 8) that gives positions 0, 1 and 2, matching the listener below.
            tabLayout.getTabAt(fragment - 6).select();
        }

        tabLayout.clearOnTabSelectedListeners();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 2 opens customer payments, position 1 downline payments and any other
                // position the own-payment screen, each skipped when already current.
                if (tab.getPosition() == 2) {
                    if (currentFragment != FragmentCase.FRAGMENT_CUSTOMER_PAYMENT) {
                        callFragment(FragmentCase.FRAGMENT_CUSTOMER_PAYMENT, null);
                    }
                } else if (tab.getPosition() == 1) {
                    if (currentFragment != FragmentCase.FRAGMENT_DOWNLINE_PAYMENT) {
                        callFragment(FragmentCase.FRAGMENT_DOWNLINE_PAYMENT, null);
                    }
                } else {
                    if (currentFragment != FragmentCase.FRAGMENT_MY_PAYMENT) {
                        callFragment(FragmentCase.FRAGMENT_MY_PAYMENT, null);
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

        // Loads the requested payment screen; its tab, if any, was selected before the listener
        // was attached, so no second load happens.
        callFragment(fragment, bundle);
    }

    /*
    [displayLanguageDialog - Display language dialog]
     */
    public void displayLanguageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(application.getLanguageTranslation("M00546"));
        // The list from Language.getLanguageList backs both the adapter and the lookup of the
        // tapped entry, so the index passed to onClick maps straight into it.
        final ArrayList<Language> languageArrayList = Language.getLanguageList();

        final LanguageListAdapter languageListAdapter = new LanguageListAdapter(MainActivity.this, android.R.layout.simple_list_item_single_choice, languageArrayList);

        // The current language is pre-checked by its position in that list.
        builder.setSingleChoiceItems(languageListAdapter, Language.getCurrentLanguagePosition(application.getLanguage()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position of the selected item
                Language selectedLanguage = languageArrayList.get(which);

                // Only a different language name triggers a restart; tapping the current one just
                // closes the dialog.
                if (!selectedLanguage.getName().equals(application.getLanguage())) {
                    application.setLanguage(selectedLanguage.getName());

                    // Save user bet input
                    saveUserBetInput();

                    // The activity finishes and starts a fresh instance carrying currentFragment,
                    // which onCreate reads back, so all labels are rebuilt in the new language on
                    // the same screen; bet input was saved just before so the restarted play
                    // screen receives it.
                    finish();
                    startActivity(new Intent(MainActivity.this, MainActivity.class).putExtra("currentFragment", currentFragment));
                }

                // The dialog is closed in both cases, after the restart has been requested.
                dialog.cancel();
            }
        });

        // Lets the user dismiss the picker without choosing, leaving the language unchanged.
        builder.setCancelable(true);

        AlertDialog alert = builder.create();
        alert.show();
    }

}
