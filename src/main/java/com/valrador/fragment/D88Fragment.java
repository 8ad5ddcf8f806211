/*
 * Runs a bet entry screen where bets are typed on an in-app keypad into a vertical column of text
 * rows. Row 0 holds '#'-separated draw dates, row 1 holds a '+' followed by company ids, and each
 * later row holds a number followed by '#'-separated amounts. When the view is built, the rows are
 * first drawn from any saved "betInput" argument. A "getMobilePlaceBetDetails" call then loads
 * draw dates, enabled games, companies and bet orders, and the rows are rebuilt against that data.
 * Submit validates the rows, sends them to "mobilePlaceBets" and opens the receipt screen, with
 * MainActivity.isProcessing shared so requests do not overlap.
 */
package com.valrador.fragment;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valrador.R;
import com.valrador.activity.BetReceiptActivity;
import com.valrador.activity.MainActivity;
import com.valrador.helper.CustomDialogListener;
import com.valrador.model.Company;
import com.valrador.model.CurlResponse;
import com.valrador.model.DrawDate;
import com.valrador.receiver.BluetoothPrinterReceiver;
import com.valrador.util.BluetoothPrinterConnection;
import com.valrador.util.CurlWebService;
import com.valrador.util.General;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are only ever created through addEditText, so every child of inputTextSection is an
 * EditText with a generated id. sendD88Data, getBetInput, setupD88Input and the Next key all cast
 * children to EditText by position and depend on that.
 */
public class D88Fragment extends BaseFragment {

    /**
     * Log tag for every Log.i call in this class. It holds the runtime simple class name, so a
     * subclass logs under its own name.
     */
    private String mClassName = getClass().getSimpleName();
    /**
     * Printer icon and its label, both recoloured by isDefaultBluetoothPrinterOnline. They must be
     * bound in onViewCreated before that method first runs.
     */
    private ImageView printerIcon;
    private TextView printerStatus;
    /**
     * Container of the input rows, read by position: index 0 is the draw-date row, index 1 the
     * company row, and index 2 onward the bet rows.
     */
    private LinearLayout inputTextSection;
    /**
     * Host for the inflated keypad. initializeD88Keyboard empties it before adding the keypad, so
     * a second call does not stack two keypads.
     */
    private LinearLayout keyboardLayout;
    /**
     * Receives the app's own "BluetoothPrinterReceiver" action, registered in onCreateView. An
     * intent without the isPrinterOnline extra counts as offline, because the default passed to
     * getBooleanExtra is false.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isPrinterOnline = intent.getBooleanExtra("isPrinterOnline", false);
            isDefaultBluetoothPrinterOnline(isPrinterOnline);
        }
    };
    /**
     * Listens for Bluetooth ACL connect and disconnect events on the application context. It is
     * created in onCreateView and unregistered in onDestroyView, so each view lifetime registers
     * it once.
     */
    private BluetoothPrinterReceiver bluetoothPrinterReceiver;
    /**
     * Minimum number of rows kept on screen: the date row, the company row and one bet row.
     * setupD88Input pads saved input up to this count, and getBetInput always returns this many
     * leading positions.
     */
    private int initialEditTextCount = 3;
    /**
     * View id of the row that last gained focus, written by each row's focus listener. changeText,
     * the delete key and the Next key find their target row through it with findViewById, so it
     * must name a row that is still in inputTextSection.
     */
    private int focusingEditText = 0;
    /**
     * Server's default draw date, empty until getMobilePlaceBetDetails succeeds. While it is
     * empty, the default rows are created blank instead of as '#'+date and '+'.
     */
    private String drawDate = "";
    /**
     * Draw dates from the server, in response order. setupD88Input matches saved dates against
     * each value and pads missing dates with entries taken from the front of this list.
     */
    protected ArrayList<DrawDate> drawDates = new ArrayList<DrawDate>();
    /**
     * Game names from the server's "display" field. They are checked with contains("1D") through
     * contains("7D") when saved bet rows are rebuilt.
     */
    private ArrayList<String> enabledGames = new ArrayList<>();
    /**
     * Companies from the server. A saved company row keeps only the digits whose numeric value
     * equals one of these ids.
     */
    protected ArrayList<Company> companyDatas = new ArrayList<Company>();
    /**
     * Cap from the server, 0 until loaded. setupD88Input keeps at most this many dates. In the
     * date row, a '+n' suffix must lie from 1 to this value minus one, so while it is 0 every
     * suffix is rejected.
     */
    protected int maxDrawDatesAllowed = 0;
    /**
     * Bet order tokens for each digit count. In sendD88Data a bet row may hold at most as many '#'
     * amounts as the matching list has entries. Numbers of one and two digits share this 12D list.
     */
    protected ArrayList<String> betOrder12DData = new ArrayList<String>();
    protected ArrayList<String> betOrder3DData = new ArrayList<String>();
    protected ArrayList<String> betOrder4DData = new ArrayList<String>();
    /**
     * The 5D, 6D and 7D lists are not read from the server. Each load resets them to a single "$"
     * entry, which allows exactly one amount for 5-digit and 6-digit numbers.
     */
    protected ArrayList<String> betOrder5DData = new ArrayList<String>();
    protected ArrayList<String> betOrder6DData = new ArrayList<String>();
    protected ArrayList<String> betOrder7DData = new ArrayList<String>();
    /**
     * Last printer state passed to isDefaultBluetoothPrinterOnline. onResume asks for a reconnect
     * only while it is false.
     */
    private boolean isPrinterOnline = false;
    /**
     * The user's bet type from the initial data; the Play tab's total multiplies by the companies
     * only for "multiply".
     */
    protected String betType = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * This play tab's fragment code (FragmentCase), written to currentFragment and, after a bet,
     * to the default play tab.
     */
    protected int getPlayFragmentCode() {
        return FragmentCase.FRAGMENT_D88;
    }

    /**
     * Claims the activity chrome for this tab, then registers both printer receivers on the
     * application context. Registration happens here and unregistration in onDestroyView, so the
     * two stay paired for each view lifetime. The child views are bound later, in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Lets onCreateOptionsMenu and onOptionsItemSelected run for this fragment; both only
        // defer to the superclass.
        setHasOptionsMenu(true);

        // attachToRoot is false because the fragment manager adds the returned view to its
        // container itself.
        View view = inflater.inflate(R.layout.fragment_d88, container, false);

        ((MainActivity) getActivity()).currentFragment = getPlayFragmentCode();
        ((MainActivity) getActivity()).setTitle(application.getLanguageTranslation("M00320"));
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_menu);
        ((MainActivity) getActivity()).invalidateOptionsMenu();
        ((MainActivity) getActivity()).tabLayout.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).bottomNavigation.setVisibility(View.VISIBLE);
        // Keeps the system keyboard closed, because the rows take text only from the in-app
        // keypad. ADJUST_PAN pans the window rather than resizing it when a row gains focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // A registration failure is only logged, so the screen still opens. Printer status then
        // changes only through the initial check in onViewCreated.
        try {
            application.registerReceiver(mReceiver, new IntentFilter("BluetoothPrinterReceiver"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // ACL events fire for the link of any remote Bluetooth device, so this receiver sees
            // every device, not just the printer.
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            bluetoothPrinterReceiver = new BluetoothPrinterReceiver();
            application.registerReceiver(bluetoothPrinterReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Binds the views, shows the last known printer state and builds rows from the "betInput"
     * argument before any server data exists, so the date and company rows can appear blank at
     * first. The keypad is built next. The initial data load, which rebuilds the rows, is skipped
     * while another request holds isProcessing.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // printerIcon and printerStatus must be bound before the isDefaultBluetoothPrinterOnline
        // call below, which recolours both.
        printerIcon = (ImageView) view.findViewById(R.id.printer_icon);
        printerStatus = (TextView) view.findViewById(R.id.printer_status);
        inputTextSection = (LinearLayout) view.findViewById(R.id.input_text_section);
        final TextView clearAllButton = (TextView) view.findViewById(R.id.clear_all_button);
        final TextView submitButton = (TextView) view.findViewById(R.id.submit_button);
        keyboardLayout = (LinearLayout) view.findViewById(R.id.keyboard_layout);

        // Seeds the status from the connection singleton; later changes arrive as broadcasts
        // handled by mReceiver.
        isDefaultBluetoothPrinterOnline(BluetoothPrinterConnection.getInstance().isPrinterOnline());

        // A "betInput" list lets an earlier set of rows be restored. It is read again when server
        // data arrives, so that dates and companies can be matched against the loaded lists.
        if (getArguments() != null) {
            setupD88Input(getArguments().getStringArrayList("betInput"));
        } else {
            setupD88Input(null);
        }

        clearAllButton.setText(application.getLanguageTranslation("M00535"));
        submitButton.setText(application.getLanguageTranslation("M00537"));

        // Clear resets to the three default rows. Once drawDate is loaded they read '#'+drawDate,
        // '+' and blank; before that, all three are blank.
        clearAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setupD88Input(null);
            }
        });

        // Submit does nothing while a request is running. Otherwise it asks for confirmation: only
        // the positive button runs sendD88Data, and the negative button has no listener.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null && !((MainActivity) getActivity()).isProcessing) {
                    ((MainActivity) getActivity()).displayCustomDialog(
                            R.drawable.play_big,
                            application.getLanguageTranslation("M00320"),
                            application.getLanguageTranslation("M00536"),
                            application.getLanguageTranslation("M00537"),
                            new CustomDialogListener() {
                                @Override
                                public void execute() {
                                    sendD88Data();
                                }
                            },
                            application.getLanguageTranslation("M00428"),
                            null
                    );
                }
            }
        });

        // Keys act on the row named by focusingEditText. That field is set by the focus listener
        // of the row that setupD88Input asked to focus.
        initializeD88Keyboard();

        // Skipped while isProcessing is true, so a load never starts on top of another request. In
        // that case the rows keep their argument-based content.
        if (getActivity() != null && !((MainActivity) getActivity()).isProcessing) {
            getD88InitialData();
        }

        // Starts a printer connection attempt each time the view is created.
        BluetoothPrinterConnection.getInstance().connect();
    }

    /**
     * Called on each return to the foreground. A reconnect is requested only when the last state
     * seen was offline, so an online printer is left alone.
     */
    @Override
    public void onResume() {
        Log.i(mClassName, "onResume");
        super.onResume();

        if (!isPrinterOnline) {
            BluetoothPrinterConnection.getInstance().reconnect();
        }
    }

    /**
     * Undoes both registrations made in onCreateView, so a recreated view does not leave a second
     * copy of each receiver registered.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mReceiver != null) {
            application.unregisterReceiver(mReceiver);
        }

        if (bluetoothPrinterReceiver != null) {
            application.unregisterReceiver(bluetoothPrinterReceiver);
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
     * Inserts addText at the caret of the focused row, replacing any selection, and leaves the
     * caret right after the inserted text. For text "1234" with selection 1 to 3 and addText "9",
     * the result is "1" + "9" + "4" = "194", with the caret at 2. Every keypad key except delete
     * and Next goes through here.
     */
    public void changeText(String addText) {
        EditText focusedEditText = getView().findViewById(focusingEditText);

        int cursorPosition = focusedEditText.getSelectionStart();
        int cursorPositionEnd = focusedEditText.getSelectionEnd();
        String text = focusedEditText.getText().toString();

        // An empty row simply becomes the key's text, with the caret after it.
        if (text.equals("")) {
            focusedEditText.setText(addText);
            focusedEditText.setSelection(addText.length());
        } else {
            // With the caret at the end the key text is appended: "12" plus "3" gives "123", with
            // the caret at 3.
            if (cursorPosition == text.length()) {
                focusedEditText.setText(text + addText);
                focusedEditText.setSelection((text + addText).length());
            } else if (cursorPosition == 0 && cursorPositionEnd == text.length()) {
                focusedEditText.setText(addText);
                focusedEditText.setSelection(addText.length());
            } else {
                // A selection in the middle is replaced; with no selection, the text is inserted
                // at the caret. Either way the caret lands at cursorPosition plus the length of
                // addText.
                if (cursorPositionEnd != cursorPosition) {
                    focusedEditText.setText(text.substring(0, cursorPosition) + addText + text.substring(cursorPositionEnd));
                } else {
                    focusedEditText.setText(text.substring(0, cursorPosition) + addText + text.substring(cursorPosition));
                }
                focusedEditText.setSelection((text.substring(0, cursorPosition) + addText).length());
            }
        }
    }

    /**
     * Loads the betting setup for the user from "getMobilePlaceBetDetails". It refills drawDate,
     * drawDates, enabledGames, companyDatas, maxDrawDatesAllowed, the bet order lists, betType and
     * the credit values, then rebuilds the rows. isProcessing is set for the duration and cleared
     * by each callback, including the error, update and connection paths.
     */
    public void getD88InitialData() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).isProcessing = true;
            ((MainActivity) getActivity()).displayLoadingDialog();
        }

        // The request sends only the user id, under "id".
        Map<String, Object> inputMap = new HashMap<String, Object>();
        inputMap.put("id", application.getUserID());

        ((MainActivity) getActivity()).callWebservice(
                application.getWebserviceUrl(),
                "getMobilePlaceBetDetails",
                inputMap,
                new CurlWebService.CurlWebServiceListener() {
                    @Override
                    public void onTaskCompleted(CurlResponse curlResponse) {
                        Log.i(mClassName, "getMobilePlaceBetDetails (Status) => " + curlResponse.getStatus());
                        Log.i(mClassName, "getMobilePlaceBetDetails (Code) => " + curlResponse.getCode());
                        Log.i(mClassName, "getMobilePlaceBetDetails (Message) => " + curlResponse.getMessage());
                        Log.i(mClassName, "getMobilePlaceBetDetails (Data) => " + curlResponse.getData());

                        try {
                            // All parsing shares one try block, so a missing or mistyped key
                            // throws JSONException and stops parsing at that point. Fields read
                            // before the failure take their new values and later ones keep their
                            // old values. The rows are still rebuilt and the dialog closed below.
                            JSONObject data = new JSONObject(curlResponse.getData());

                            if (data.has("userList")) {
                                JSONObject userList = data.getJSONObject("userList");

                                userList.getJSONArray("userID");
                                userList.getJSONArray("name");
                            }

                            // Read before any list, so a response without "drawDate" leaves every
                            // list with its previous contents.
                            drawDate = data.getString("drawDate");

                            JSONArray drawDateData = data.getJSONArray("drawDateData");
                            // Each list is cleared before refilling, so a second load does not
                            // append duplicates.
                            drawDates.clear();

                            for (int index = 0; index < drawDateData.length(); index++) {
                                // org.json's JSONObject.NULL reports itself equal to null, so this
                                // test skips elements that are JSON null.
                                if (!drawDateData.get(index).equals(null)) {
                                    JSONObject drawDataData = drawDateData.getJSONObject(index);

                                    DrawDate drawDate = new DrawDate();
                                    drawDate.setText(drawDataData.getString("text"));
                                    drawDate.setDay(drawDataData.getString("day"));
                                    drawDate.setValue(drawDataData.getString("value"));

                                    drawDates.add(drawDate);
                                }
                            }

                            // Only the "display" name of each enabled game is kept.
                            JSONArray enabledGame = data.getJSONArray("enabledGame");
                            enabledGames.clear();

                            for (int index = 0; index < enabledGame.length(); index++) {
                                if (!enabledGame.get(index).equals(null)) {
                                    JSONObject enabledGameData = enabledGame.getJSONObject(index);
                                    enabledGames.add(enabledGameData.getString("display"));
                                }
                            }

                            JSONArray companyData = data.getJSONArray("companyData");
                            companyDatas.clear();

                            for (int index = 0; index < companyData.length(); index++) {
                                if (!companyData.get(index).equals(null)) {
                                    JSONObject companyDataJsonObject = companyData.getJSONObject(index);

                                    Company company = new Company();
                                    // getInt throws for a non-numeric id, which ends parsing here
                                    // in the way described above.
                                    company.setId(companyDataJsonObject.getInt("id"));
                                    company.setCode(companyDataJsonObject.getString("code"));
                                    company.setName(companyDataJsonObject.getString("name"));

                                    companyDatas.add(company);
                                }
                            }

                            // Required key: if it is missing, the bet order lists, betType and
                            // credit values all stay unchanged.
                            maxDrawDatesAllowed = data.getInt("maxDrawDatesAllowed");

                            // Each bet order string is split on single spaces, so "a b c" becomes
                            // three entries. An empty string still yields one empty entry, which
                            // counts as a size of one. A missing key empties the list, and then
                            // sendD88Data rejects any '#' amount for that digit count.
                            if (data.has("betOrder12D")) {
                                String betOrder12D = data.getString("betOrder12D");
                                betOrder12DData.clear();
                                List<String> betOrder12DArray = Arrays.asList(betOrder12D.split(" "));
                                betOrder12DData.addAll(betOrder12DArray);
                            } else {
                                betOrder12DData.clear();
                            }

                            if (data.has("betOrder3D")) {
                                String betOrder3D = data.getString("betOrder3D");
                                betOrder3DData.clear();
                                List<String> betOrder3DArray = Arrays.asList(betOrder3D.split(" "));
                                betOrder3DData.addAll(betOrder3DArray);
                            } else {
                                betOrder3DData.clear();
                            }

                            if (data.has("betOrder4D")) {
                                String betOrder4D = data.getString("betOrder4D");
                                betOrder4DData.clear();
                                List<String> betOrder4DArray = Arrays.asList(betOrder4D.split(" "));
                                betOrder4DData.addAll(betOrder4DArray);
                            } else {
                                betOrder4DData.clear();
                            }

                            // Fixed single-entry lists, cleared first so they never grow across
                            // loads.
                            betOrder5DData.clear();
                            betOrder5DData.add("$");

                            betOrder6DData.clear();
                            betOrder6DData.add("$");

                            betOrder7DData.clear();
                            betOrder7DData.add("$");

                            // When absent, betType keeps the value from the previous load.
                            if (data.has("betType")) {
                                betType = data.getString("betType");
                            }

                            // Credit limit and balance are each updated only when present, here
                            // and in every other callback.
                            if (data.has("creditLimit")) {
                                application.setCreditLimit(data.getDouble("creditLimit"));
                            }

                            if (data.has("creditBalance")) {
                                application.setCreditBalance(data.getDouble("creditBalance"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The callback can arrive after the view is gone, so rows are rebuilt only
                        // while both the activity and the view exist. This second build matches
                        // saved dates and companies now that the lists are filled.
                        if (getActivity() != null && getView() != null) {
                            if (getArguments() != null) {
                                setupD88Input(getArguments().getStringArrayList("betInput"));
                            } else {
                                setupD88Input(null);
                            }
                        }

                        // Clears the busy flag and the loading dialog on success. setupLeftDrawer
                        // runs here and on the error and update paths, but not on a connection
                        // error.
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).setupLeftDrawer();
                            ((MainActivity) getActivity()).isProcessing = false;
                            ((MainActivity) getActivity()).dismissLoadingDialog();
                        }
                    }

                    // The server reported an error. Credit values in the data are still applied,
                    // then the message is shown. Code "3" gets a dialog whose button resets
                    // application data and goes to login; any other code shows the message with no
                    // action.
                    @Override
                    public void onTaskError(CurlResponse curlResponse) {
                        Log.i(mClassName, "getMobilePlaceBetDetails (Status) => " + curlResponse.getStatus());
                        Log.i(mClassName, "getMobilePlaceBetDetails (Code) => " + curlResponse.getCode());
                        Log.i(mClassName, "getMobilePlaceBetDetails (Message) => " + curlResponse.getMessage());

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
                            ((MainActivity) getActivity()).dismissLoadingDialog();

                            // getCode is compared with "3" as a string.
                            if (curlResponse.getCode().equals("3")) {
                                ((MainActivity) getActivity()).displayCommonDialog(
                                        curlResponse.getMessage(),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                application.resetData();
                                                ((MainActivity) getActivity()).goToLogin();
                                            }
                                        }
                                );
                            } else {
                                ((MainActivity) getActivity()).displayCommonDialog(curlResponse.getMessage(), null);
                            }
                        }
                    }

                    // There is no response data to parse here. Only the busy state and the loading
                    // dialog are cleared, and a generic connection error is shown.
                    @Override
                    public void onConnectionError(CurlResponse curlResponse) {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).isProcessing = false;
                            ((MainActivity) getActivity()).dismissLoadingDialog();

                            ((MainActivity) getActivity()).connectErrorDialog();
                        }
                    }

                    // The server asks for a newer app. If the data holds a non-empty "link", the
                    // dialog button opens it with ACTION_VIEW; otherwise only the message is
                    // shown.
                    @Override
                    public void onLatestVersionAvailable(CurlResponse curlResponse) {
                        Log.i(mClassName, "getMobilePlaceBetDetails (Status) => " + curlResponse.getStatus());
                        Log.i(mClassName, "getMobilePlaceBetDetails (Code) => " + curlResponse.getCode());
                        Log.i(mClassName, "getMobilePlaceBetDetails (Message) => " + curlResponse.getMessage());

                        String link = "";

                        try {
                            JSONObject data = new JSONObject(curlResponse.getData());

                            // optString returns "" when "link" is missing, so an absent link leads
                            // to the message-only dialog.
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
                            ((MainActivity) getActivity()).dismissLoadingDialog();

                            if (link == null || link.equals("")) {
                                ((MainActivity) getActivity()).displayCommonDialog(curlResponse.getMessage(), null);
                            } else {
                                // Copied into a final local because the anonymous listener below
                                // captures it.
                                final String downloadLink = link;
                                ((MainActivity) getActivity()).displayCommonDialog(
                                        curlResponse.getMessage(),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // A failure to open the link, such as no app
                                                // handling the URI, is only logged.
                                                try {
                                                    Intent newActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLink));
                                                    startActivity(newActivity);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                );
                            }
                        }
                    }
                }
        );
    }

    /**
     * Validates the rows in order. On the first failure it clears the busy state, shows an alert
     * and returns without contacting the server. Rows that pass become {name: "number_"+index,
     * value: text} entries in "inputArr", which is sent to "mobilePlaceBets". Row 0 failures show
     * text E00231, row 1 failures E00232 and row 2 failures E00233.
     */
    public void sendD88Data() {
        // The busy state is set before validation, so each early return below has to clear it
        // again.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).isProcessing = true;
            ((MainActivity) getActivity()).displayLoadingDialog();
        }

        Map<String, Object> inputMap = new HashMap<String, Object>();
        inputMap.put("id", application.getUserID());
        // The user id is sent under both "id" and "userID".
        inputMap.put("userID", application.getUserID());

        JsonArray playInputArray = new JsonArray();

        // Only rows 0, 1 and 2 are validated. Rows from index 3 on are added to inputArr as typed.
        for (int index = 0; index < inputTextSection.getChildCount(); index++) {
            String inputText = ((EditText) inputTextSection.getChildAt(index)).getText().toString();

            // Date row: at least three characters and a leading '#'. Each '#' segment is a date of
            // 2 to 6 digits with an even length, optionally followed by '+n'.
            if (index == 0) {
                if (inputText.length() < 3) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).isProcessing = false;
                        ((MainActivity) getActivity()).dismissLoadingDialog();

                        ((MainActivity) getActivity()).displayCustomDialog(
                                R.drawable.alert_big,
                                application.getLanguageTranslation("M00541"),
                                application.getLanguageTranslation("E00231"),
                                application.getLanguageTranslation("M00624"),
                                null,
                                null,
                                null
                        );
                    }

                    return;
                }

                if (inputText.charAt(0) != '#') {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).isProcessing = false;
                        ((MainActivity) getActivity()).dismissLoadingDialog();

                        ((MainActivity) getActivity()).displayCustomDialog(
                                R.drawable.alert_big,
                                application.getLanguageTranslation("M00541"),
                                application.getLanguageTranslation("E00231"),
                                application.getLanguageTranslation("M00624"),
                                null,
                                null,
                                null
                        );
                    }

                    return;
                }

                // The leading '#' makes element 0 empty, so segments are read from index 1. split
                // drops trailing empty strings, so "###" gives an empty array and is rejected just
                // below.
                String[] inputText2 = inputText.split("#");

                boolean proceed = true;

                if (inputText2.length > 0) {
                    // A '+n' suffix is allowed only when the row holds a single date: "#0512+3"
                    // passes this test, but "#12#15+2" does not.
                    if (StringUtils.countMatches(inputText, "#") > 1 && inputText.contains("+")) {
                        proceed = false;
                    } else {
                        for (int index2 = 1; index2 < inputText2.length; index2++) {
                            // Splits the date from its suffix: "0512+3" gives ["0512", "3"]. More
                            // than two parts means several '+' signs.
                            String[] inputText3 = inputText2[index2].split("\\+");

                            if (inputText3.length > 2) {
                                proceed = false;
                                break;
                            }

                            // The date part must be 2, 4 or 6 characters long. Lengths outside
                            // 2..6 fail here, and odd lengths such as "123" fail at the next test.
                            if (inputText3[0].length() > 6 || inputText3[0].length() < 2) {
                                proceed = false;
                                break;
                            }

                            if (inputText3[0].length() % 2 != 0) {
                                proceed = false;
                                break;
                            }

                            // break only leaves this digit loop, so proceed is checked again below
                            // to stop the segment loop as well.
                            for (int index3 = 0; index3 < inputText3[0].length(); index3++) {
                                if (!Character.isDigit(inputText3[0].charAt(index3))) {
                                    proceed = false;
                                    break;
                                }
                            }

                            if (!proceed) {
                                break;
                            }

                            if (inputText3.length > 1) {
                                for (int index3 = 0; index3 < inputText3[1].length(); index3++) {
                                    if (!Character.isDigit(inputText3[1].charAt(index3))) {
                                        proceed = false;
                                        break;
                                    }
                                }

                                if (!proceed) {
                                    break;
                                }

                                // Integer.valueOf throws for numbers beyond int range, such as
                                // "99999999999", and the row is then rejected.
                                int newInputText;

                                try {
                                    newInputText = Integer.valueOf(inputText3[1]);
                                } catch (NumberFormatException e) {
                                    proceed = false;
                                    break;
                                }

                                // The suffix must lie from 1 to maxDrawDatesAllowed - 1. With a
                                // cap of 5, "+4" passes, while "+5" and "+0" fail.
                                if (newInputText > maxDrawDatesAllowed - 1 || newInputText <= 0) {
                                    proceed = false;
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    proceed = false;
                }

                if (!proceed) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).isProcessing = false;
                        ((MainActivity) getActivity()).dismissLoadingDialog();

                        ((MainActivity) getActivity()).displayCustomDialog(
                                R.drawable.alert_big,
                                application.getLanguageTranslation("M00541"),
                                application.getLanguageTranslation("E00231"),
                                application.getLanguageTranslation("M00624"),
                                null,
                                null,
                                null
                        );
                    }

                    return;
                }
            } else if (index == 1) {
                if (inputText.length() < 2) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).isProcessing = false;
                        ((MainActivity) getActivity()).dismissLoadingDialog();

                        ((MainActivity) getActivity()).displayCustomDialog(
                                R.drawable.alert_big,
                                application.getLanguageTranslation("M00541"),
                                application.getLanguageTranslation("E00232"),
                                application.getLanguageTranslation("M00624"),
                                null,
                                null,
                                null
                        );
                    }

                    return;
                }

                if (inputText.charAt(0) != '+') {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).isProcessing = false;
                        ((MainActivity) getActivity()).dismissLoadingDialog();

                        ((MainActivity) getActivity()).displayCustomDialog(
                                R.drawable.alert_big,
                                application.getLanguageTranslation("M00541"),
                                application.getLanguageTranslation("E00232"),
                                application.getLanguageTranslation("M00624"),
                                null,
                                null,
                                null
                        );
                    }

                    return;
                }

                boolean proceed = true;

                if (inputText.length() > 1) {
                    for (int index2 = 1; index2 < inputText.length(); index2++) {
                        if (!Character.isDigit(inputText.charAt(index2))) {
                            proceed = false;
                            break;
                        }
                    }
                } else {
                    proceed = false;
                }

                if (!proceed) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).isProcessing = false;
                        ((MainActivity) getActivity()).dismissLoadingDialog();

                        ((MainActivity) getActivity()).displayCustomDialog(
                                R.drawable.alert_big,
                                application.getLanguageTranslation("M00541"),
                                application.getLanguageTranslation("E00232"),
                                application.getLanguageTranslation("M00624"),
                                null,
                                null,
                                null
                        );
                    }

                    return;
                }
            } else if (index == 2) {
                // 7D form, with at most three '#' parts: "7*", then, when present, an amount of at
                // least 3, and an optional whole number from 1 to 799999 of up to six characters.
                if (inputText.startsWith("7*")) {
                    String[] inputText2 = inputText.split("#");

                    boolean proceed = true;

                    if (inputText2.length > 3) {
                        proceed = false;
                    } else if (inputText2.length >= 2) {
                        // '*' stands for the decimal point, so "5*5" becomes 5.5 and passes. A
                        // leading '*' becomes "0.", so "*5" is 0.5 and fails the minimum of 3.
                        // replace changes every '*', so "1*2*3" becomes "1.2.3", fails to parse
                        // and is rejected.
                        if (inputText2[1].contains("*")) {
                            try {
                                String newInputText = inputText2[1];

                                if (newInputText.startsWith("*")) {
                                    newInputText = newInputText.replace("*", "0.");
                                } else {
                                    newInputText = newInputText.replace("*", ".");
                                }

                                double newInputTextNumber = Double.parseDouble(newInputText);

                                if (newInputTextNumber < 3) {
                                    proceed = false;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                                proceed = false;
                            }
                        } else {
                            // Without '*' the amount is parsed as it is: "2" fails the minimum and
                            // "abc" fails parsing.
                            try {
                                String newInputText = inputText2[1];

                                double newInputTextNumber = Double.parseDouble(newInputText);

                                if (newInputTextNumber < 3) {
                                    proceed = false;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                                proceed = false;
                            }
                        }

                        // Third part: "799999" passes, "800000" and "0" fail, and anything that is
                        // not an int fails parsing.
                        if (inputText2.length > 2) {
                            if (inputText2[2].length() <= 0 || inputText2[2].length() > 6) {
                                proceed = false;
                            }

                            try {
                                String newInputText = inputText2[2];

                                int newInputTextNumber = Integer.parseInt(newInputText);

                                if (newInputTextNumber <= 0 || newInputTextNumber >= 800000) {
                                    proceed = false;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                                proceed = false;
                            }
                        }
                    }

                    if (!proceed) {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).isProcessing = false;
                            ((MainActivity) getActivity()).dismissLoadingDialog();

                            ((MainActivity) getActivity()).displayCustomDialog(
                                    R.drawable.alert_big,
                                    application.getLanguageTranslation("M00541"),
                                    application.getLanguageTranslation("E00233"),
                                    application.getLanguageTranslation("M00624"),
                                    null,
                                    null,
                                    null
                            );
                        }

                        return;
                    }
                } else {
                    // General form: a number, then '#' amounts, as in "1234#1#2". A row without
                    // '#', or with an empty number part such as "#5", is rejected.
                    String[] inputText2 = inputText.split("#");

                    boolean proceed = true;

                    if (inputText2.length > 1) {
                        if (inputText2[0].length() <= 0) {
                            proceed = false;
                        } else {
                            // The number with each '*' removed. Its length picks which bet order
                            // list limits the amount count below.
                            String newInputText = inputText2[0].replaceAll("\\*", "");

                            if (inputText2[0].contains("*")) {
                                // '*' rules: more than two is rejected. Exactly two must lead the
                                // number, as in "**123", and 3 or 4 characters must remain.
                                if (StringUtils.countMatches(inputText2[0], "*") > 2) {
                                    proceed = false;
                                } else if (StringUtils.countMatches(inputText2[0], "*") == 2) {
                                    if (!inputText2[0].startsWith("**")) {
                                        proceed = false;
                                    }

                                    if (newInputText.length() < 3 || newInputText.length() > 4) {
                                        proceed = false;
                                    }
                                } else {
                                    // With one '*', the characters on each side are counted. More
                                    // than one on both sides, as in "12*34", is rejected. In every
                                    // case 3 or 4 characters must remain, so "1*234" and "12*3"
                                    // pass.
                                    int numberBeforeAsterisk = 0;
                                    int numberAfterAsterisk = 0;
                                    boolean asterisk = false;

                                    for (int index2 = 0; index2 < inputText2[0].length(); index2++) {
                                        if (inputText2[0].charAt(index2) == '*') {
                                            asterisk = true;
                                        } else if (asterisk) {
                                            numberAfterAsterisk++;
                                        } else {
                                            numberBeforeAsterisk++;
                                        }
                                    }

                                    if (numberBeforeAsterisk > 1) {
                                        if (numberAfterAsterisk > 1) {
                                            proceed = false;
                                        }

                                        if (newInputText.length() < 3 || newInputText.length() > 4) {
                                            proceed = false;
                                        }
                                    } else if (numberBeforeAsterisk == 1) {
                                        if (newInputText.length() < 3 || newInputText.length() > 4) {
                                            proceed = false;
                                        }
                                    } else {
                                        if (newInputText.length() < 3 || newInputText.length() > 4) {
                                            proceed = false;
                                        }
                                    }
                                }
                            }

                            // The row may hold at most one more '#' part than the matching list
                            // has entries. With a three-entry 4D list, "1234#1#2#3" has four parts
                            // and passes, while "1234#1#2#3#4" has five and fails. Lengths of 0 or
                            // above 6 get no such limit here.
                            if (newInputText.length() == 6) {
                                if (inputText2.length > betOrder6DData.size() + 1) {
                                    proceed = false;
                                }
                            } else if (newInputText.length() == 5) {
                                if (inputText2.length > betOrder5DData.size() + 1) {
                                    proceed = false;
                                }
                            } else if (newInputText.length() == 4) {
                                if (inputText2.length > betOrder4DData.size() + 1) {
                                    proceed = false;
                                }
                            } else if (newInputText.length() == 3) {
                                if (inputText2.length > betOrder3DData.size() + 1) {
                                    proceed = false;
                                }
                            } else if (newInputText.length() == 2 || newInputText.length() == 1) {
                                if (inputText2.length > betOrder12DData.size() + 1) {
                                    proceed = false;
                                }
                            }
                        }

                        // At least one amount must parse to a value above zero: "1234#0#2" passes
                        // and "1234#0#0" fails. An amount that fails to parse is only logged here
                        // and does not reject the row by itself.
                        boolean isZeroBet = true;

                        for (int index2 = 1; index2 < inputText2.length; index2++) {
                            String newInputText;

                            // Same '*'-as-decimal-point conversion as for the 7D amount.
                            if (inputText2[index2].contains("*")) {
                                try {
                                    newInputText = inputText2[index2];

                                    if (newInputText.startsWith("*")) {
                                        newInputText = newInputText.replace("*", "0.");
                                    } else {
                                        newInputText = newInputText.replace("*", ".");
                                    }

                                    double newInputTextNumber = Double.parseDouble(newInputText);

                                    if (newInputTextNumber > 0) {
                                        isZeroBet = false;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    newInputText = inputText2[index2];
                                    double newInputTextNumber = Double.parseDouble(newInputText);

                                    if (newInputTextNumber > 0) {
                                        isZeroBet = false;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        if (isZeroBet) {
                            proceed = false;
                        }
                    } else {
                        proceed = false;
                    }

                    if (!proceed) {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).isProcessing = false;
                            ((MainActivity) getActivity()).dismissLoadingDialog();

                            ((MainActivity) getActivity()).displayCustomDialog(
                                    R.drawable.alert_big,
                                    application.getLanguageTranslation("M00541"),
                                    application.getLanguageTranslation("E00233"),
                                    application.getLanguageTranslation("M00624"),
                                    null,
                                    null,
                                    null
                            );
                        }

                        return;
                    }
                }
            }

            // Reached only when the row passed. The server receives each row's raw text under
            // "number_0", "number_1" and so on.
            JsonObject playInput = new JsonObject();
            playInput.addProperty("name", "number_" + index);
            playInput.addProperty("value", inputText);

            playInputArray.add(playInput);
        }

        inputMap.put("inputArr", playInputArray);

        // The request is made only while the fragment is attached; each callback below clears
        // isProcessing.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).callWebservice(
                    application.getWebserviceUrl(),
                    "mobilePlaceBets",
                    inputMap,
                    new CurlWebService.CurlWebServiceListener() {
                        // The bet was placed. Each get call below throws JSONException when its
                        // key is missing or of the wrong type, which skips the rest of the block,
                        // including the credit updates. After that the rows are cleared, the
                        // receipt is printed when auto-print is on, and the receipt screen opens
                        // with the server message.
                        @Override
                        public void onTaskCompleted(CurlResponse curlResponse) {
                            Log.i(mClassName, "mobilePlaceBets (Status) => " + curlResponse.getStatus());
                            Log.i(mClassName, "mobilePlaceBets (Code) => " + curlResponse.getCode());
                            Log.i(mClassName, "mobilePlaceBets (Message) => " + curlResponse.getMessage());
                            Log.i(mClassName, "mobilePlaceBets (Data) => " + curlResponse.getData());

                            try {
                                JSONObject data = new JSONObject(curlResponse.getData());

                                JSONArray processResult = data.getJSONArray("processResult");

                                for (int index = 0; index < processResult.length(); index++) {
                                    if (!processResult.get(index).equals(null)) {
                                        JSONObject processResultData = processResult.getJSONObject(index);

                                        JSONObject response = processResultData.getJSONObject("response");

                                        response.getJSONArray("statusArray");
                                        response.getJSONArray("gameTypeArray");
                                        response.getJSONArray("actualAmountArray");
                                        response.getJSONArray("numberArray");
                                        response.getJSONArray("drawDatesArray");
                                        response.getJSONArray("companyIDArray");

                                        JSONObject permuArray = response.getJSONObject("permuArray");

                                        permuArray.getJSONArray("type");
                                        permuArray.getJSONArray("numberCount");

                                        JSONObject input = processResultData.getJSONObject("input");

                                        input.getJSONArray("drawDatesArray");
                                        input.getJSONArray("companyIDArray");
                                        input.getString("inputField");
                                        input.getLong("betID");
                                    }
                                }

                                JSONArray processArr = data.getJSONArray("processArr");

                                Log.i(mClassName, "processArr = " + data.getJSONArray("processArr"));

                                for (int index = 0; index < processArr.length(); index++) {
                                    if (!processArr.get(index).equals(null)) {
                                        JSONObject processArrData = processArr.getJSONObject(index);

                                        processArrData.getLong("gameID");
                                        processArrData.getString("clientID");
                                        processArrData.getJSONArray("drawDatesArray");
                                        processArrData.getJSONArray("companyIDArray");
                                        processArrData.getString("input");
                                        processArrData.getLong("betID");
                                    }
                                }

                                // latestCreditBalance is required and is applied first; a
                                // "creditBalance" key, if present, then overwrites it.
                                application.setCreditBalance(data.getDouble("latestCreditBalance"));

                                if (data.has("creditLimit")) {
                                    application.setCreditLimit(data.getDouble("creditLimit"));
                                }

                                if (data.has("creditBalance")) {
                                    application.setCreditBalance(data.getDouble("creditBalance"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Success clears back to the default rows, but only if the view still
                            // exists.
                            if (getActivity() != null && getView() != null) {
                                setupD88Input(null);
                            }

                            // Printing uses the server message, the same text later passed to the
                            // receipt screen.
                            if (application.isAutoPrint()) {
                                BluetoothPrinterConnection.getInstance().connectAndPrint(curlResponse.getMessage());
                            }

                            // Remembers this screen as the default play screen. The same value
                            // is written to currentFragment in onCreateView.
                            application.setDefaultPlayFragment(getPlayFragmentCode());

                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).setupLeftDrawer();
                                ((MainActivity) getActivity()).isProcessing = false;
                                ((MainActivity) getActivity()).dismissLoadingDialog();

                                // playOutput carries the server message to BetReceiptActivity.
                                Intent newActivity = new Intent(getActivity(), BetReceiptActivity.class);
                                newActivity.putExtra("playOutput", curlResponse.getMessage());
                                startActivity(newActivity);
                            }
                        }

                        // Same handling as the error path of the initial load. Credit values are
                        // applied, code "3" offers a return to login after resetting data, and
                        // other codes only show the message.
                        @Override
                        public void onTaskError(CurlResponse curlResponse) {
                            Log.i(mClassName, "mobilePlaceBets (Status) => " + curlResponse.getStatus());
                            Log.i(mClassName, "mobilePlaceBets (Code) => " + curlResponse.getCode());
                            Log.i(mClassName, "mobilePlaceBets (Message) => " + curlResponse.getMessage());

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
                                ((MainActivity) getActivity()).dismissLoadingDialog();

                                if (curlResponse.getCode().equals("3")) {
                                    ((MainActivity) getActivity()).displayCommonDialog(
                                            curlResponse.getMessage(),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    application.resetData();
                                                    ((MainActivity) getActivity()).goToLogin();
                                                }
                                            }
                                    );
                                } else {
                                    ((MainActivity) getActivity()).displayCommonDialog(curlResponse.getMessage(), null);
                                }
                            }
                        }

                        // Only the busy state and the dialog are cleared; the rows keep what the
                        // user typed, so they can be submitted again.
                        @Override
                        public void onConnectionError(CurlResponse curlResponse) {
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).isProcessing = false;
                                ((MainActivity) getActivity()).dismissLoadingDialog();

                                ((MainActivity) getActivity()).connectErrorDialog();
                            }
                        }

                        // Same update-available handling as the initial load: a non-empty "link"
                        // is offered through the dialog button.
                        @Override
                        public void onLatestVersionAvailable(CurlResponse curlResponse) {
                            Log.i(mClassName, "mobilePlaceBets (Status) => " + curlResponse.getStatus());
                            Log.i(mClassName, "mobilePlaceBets (Code) => " + curlResponse.getCode());
                            Log.i(mClassName, "mobilePlaceBets (Message) => " + curlResponse.getMessage());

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
                                ((MainActivity) getActivity()).dismissLoadingDialog();

                                if (link == null || link.equals("")) {
                                    ((MainActivity) getActivity()).displayCommonDialog(curlResponse.getMessage(), null);
                                } else {
                                    final String downloadLink = link;
                                    ((MainActivity) getActivity()).displayCommonDialog(
                                            curlResponse.getMessage(),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        Intent newActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLink));
                                                        startActivity(newActivity);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                    );
                                }
                            }
                        }
                    }
            );
        }
    }

    /**
     * Replaces all rows from a saved list, matching it against the loaded server data. Index 0, or
     * any later row starting with '#', is treated as a date row. Index 1, or a later row starting
     * with '+', is treated as a company row, and every other row as a bet row. Rows are then
     * padded to initialEditTextCount and one row is given focus.
     */
    public void setupD88Input(ArrayList<String> betInput) {
        // Starts from an empty column, so repeated calls do not accumulate rows.
        inputTextSection.removeAllViews();

        // A null or empty list takes the fresh-screen branch at the end.
        if (betInput != null && betInput.size() > 0) {
            for (int index = 0; index < betInput.size(); index++) {
                String betInputItem = "";

                if (betInput.get(index) != null) {
                    // Line breaks are stripped before parsing, and a null entry becomes an empty
                    // row.
                    betInputItem = betInput.get(index).replace("\r", "").replace("\n", "");
                }

                // Only rows after index 2 can change type by prefix; index 2 is always handled as
                // a bet row.
                if (index == 0 || (index > 2 && betInputItem.startsWith("#"))) {
                    // Date row: each saved date is kept if it equals or ends a value in drawDates,
                    // up to the maxDrawDatesAllowed cap.
                    String[] betInputArray = betInputItem.split("#");

                    if (betInputArray.length != 0) {
                        // Two-digit month of the current date, used below to shorten values from
                        // this month.
                        String currentMonth = General.dateFormat(new Date(), "MM");
                        ArrayList<String> newBetInputArray = new ArrayList<String>();

                        for (int index2 = 1; index2 < betInputArray.length; index2++) {
                            for (int index3 = 0; index3 < drawDates.size(); index3++) {
                                // Scans drawDates in order and keeps the saved text, not the full
                                // value, on the first match. Suppose values "0512" and "0515" and
                                // saved "#12#15": both match, and "12" and "15" are kept.
                                if (newBetInputArray.size() < maxDrawDatesAllowed && !newBetInputArray.contains(drawDates.get(index3).getValue())) {
                                    if (drawDates.get(index3).getValue().equals(betInputArray[index2]) || drawDates.get(index3).getValue().endsWith(betInputArray[index2])) {
                                        newBetInputArray.add(betInputArray[index2]);
                                        break;
                                    }
                                }
                            }

                            // If the first saved date matches nothing, the remaining dates are not
                            // tried and are left to the padding step.
                            if (index2 == 1 && newBetInputArray.size() == 0) {
                                break;
                            }
                        }

                        // Unmatched saved dates are made up from the front of drawDates. Suppose
                        // saved "#99" and a first value of "0512": nothing matches, so "0512" is
                        // added.
                        if (newBetInputArray.size() < betInputArray.length - 1 && drawDates.size() > 0) {
                            int betInputDateToBeAdded = (betInputArray.length - 1) - newBetInputArray.size();

                            int count = 0;

                            // count advances even when a candidate is skipped, so each unmatched
                            // saved date tries only the next value in drawDates.
                            for (int index2 = 0; index2 < betInputDateToBeAdded; index2++) {
                                if (drawDates.size() > count) {
                                    if (newBetInputArray.size() < maxDrawDatesAllowed && !newBetInputArray.contains(drawDates.get(count).getValue())) {
                                        newBetInputArray.add(drawDates.get(count).getValue());
                                    }
                                }
                                count++;
                            }
                        }

                        String newBetInputItem = "";

                        for (int index2 = 0; index2 < newBetInputArray.size(); index2++) {
                            // Values starting with the current month lose those two characters: in
                            // month "05", "0512" is written as "#12", while "0612" stays "#0612".
                            if (newBetInputArray.get(index2).startsWith(currentMonth)) {
                                newBetInputItem += "#" + newBetInputArray.get(index2).substring(newBetInputArray.get(index2).indexOf(currentMonth) + 2);
                            } else {
                                newBetInputItem += "#" + newBetInputArray.get(index2);
                            }
                        }

                        // When nothing was kept, the row falls back to '#' + drawDate, or to an
                        // empty row before the data is loaded.
                        if (!newBetInputItem.equals("")) {
                            addEditText(newBetInputItem);
                        } else {
                            if (!drawDate.equals("")) {
                                addEditText("#" + drawDate);
                            } else {
                                addEditText("");
                            }
                        }
                    } else {
                        // split gave an empty array, as for "#" or "##", so the same fallback as
                        // above applies.
                        if (!drawDate.equals("")) {
                            addEditText("#" + drawDate);
                        } else {
                            addEditText("");
                        }
                    }
                } else if (index == 1 || (index > 2 && betInputItem.startsWith("+"))) {
                    // Company row: each character left after removing '+' is read with
                    // Character.getNumericValue and kept when a company has that id. With
                    // companies 1 and 3, "+39" becomes "+3".
                    char[] betInputCharArray = betInputItem.replace("+", "").toCharArray();

                    ArrayList<Long> newBetInputArray = new ArrayList<Long>();

                    for (int index2 = 0; index2 < betInputCharArray.length; index2++) {
                        for (int index3 = 0; index3 < companyDatas.size(); index3++) {
                            if (!newBetInputArray.contains(companyDatas.get(index3).getId())) {
                                if (companyDatas.get(index3).getId() == Character.getNumericValue(betInputCharArray[index2])) {
                                    newBetInputArray.add(Long.valueOf(companyDatas.get(index3).getId()));
                                    break;
                                }
                            }
                        }
                    }

                    // The result always starts with '+', so a row with no matching company becomes
                    // "+".
                    String newBetInputItem = "+";

                    for (int index2 = 0; index2 < newBetInputArray.size(); index2++) {
                        newBetInputItem += String.valueOf(newBetInputArray.get(index2));
                    }

                    // Added at the row's own position, so the saved order is kept.
                    addEditText(newBetInputItem);
                } else {
                    String[] betInputArray = betInputItem.split("#");
                    String numberInput = betInputItem;
                    String newBetInputItem = "";

                    if (betInputItem.startsWith("7*#")) {
                        newBetInputItem += "7*#";

                        if (betInputArray.length > 1) {
                            numberInput = betInputArray[1];
                        }
                    } else {
                        if (betInputArray.length > 0) {
                            numberInput = betInputArray[0];
                        }
                    }

                    int digitNumber = 0;

                    for (int index2 = 0; index2 < numberInput.length(); index2++) {
                        if (Character.isDigit(numberInput.charAt(index2))) {
                            digitNumber++;
                        }
                    }

                    List<String> betOrderData = new ArrayList<String>();

                    if (digitNumber > 6) {
                        int numberCount = 0;

                        for (int index2 = 0; index2 < numberInput.length(); index2++) {
                            if (Character.isDigit(numberInput.charAt(index2))) {
                                newBetInputItem += numberInput.charAt(index2);
                                numberCount++;
                            } else {
                                newBetInputItem += numberInput.charAt(index2);
                            }

                            if (newBetInputItem.contains("7*#") && enabledGames.contains("7D")) {
                                if (numberCount == 6) {
                                    break;
                                }
                            } else if (enabledGames.contains("6D")) {
                                if (numberCount == 6) {
                                    break;
                                }
                            } else if (enabledGames.contains("5D")) {
                                if (numberCount == 5) {
                                    break;
                                }
                            } else if (enabledGames.contains("4D")) {
                                if (numberCount == 4) {
                                    break;
                                }
                            } else if (enabledGames.contains("3D")) {
                                if (numberCount == 3) {
                                    break;
                                }
                            }
                        }
                    } else {
                        if (betInputItem.startsWith("7*#") && digitNumber <= 6 && enabledGames.contains("7D") && betOrder7DData.size() > 0) {
                            betOrderData.addAll(betOrder7DData);
                        } else if (digitNumber == 6 && enabledGames.contains("6D") && betOrder6DData.size() > 0) {
                            betOrderData.addAll(betOrder6DData);
                        } else if (digitNumber == 5 && enabledGames.contains("5D") && betOrder5DData.size() > 0) {
                            betOrderData.addAll(betOrder5DData);
                        } else if (digitNumber == 4 && enabledGames.contains("4D") && betOrder4DData.size() > 0) {
                            betOrderData.addAll(betOrder4DData);
                        } else if (digitNumber == 3 && enabledGames.contains("3D") && betOrder3DData.size() > 0) {
                            betOrderData.addAll(betOrder3DData);
                        } else if (digitNumber == 2 && enabledGames.contains("2D") && betOrder12DData.size() > 0) {
                            betOrderData.addAll(betOrder12DData);
                        } else if (digitNumber == 1 && enabledGames.contains("1D") && betOrder12DData.size() > 0) {
                            betOrderData.addAll(betOrder12DData);
                        }

                        if (!betOrderData.isEmpty()) {
                            for (int index2 = betInputItem.startsWith("7*#") ? 2 : 1; index2 < betInputArray.length; index2++) {
                                if (!betInputArray[index2].equals("0") && !betInputArray[index2].equals("") && (index2 - 1) < betOrderData.size()) {
                                    newBetInputItem += "#";

                                    char[] betInputCharArray2 = betInputArray[index2].toCharArray();

                                    for (int index3 = betInputCharArray2.length >= 4 ? betInputCharArray2.length - 4 : 0; index3 < betInputCharArray2.length; index3++) {
                                        newBetInputItem += String.valueOf(betInputCharArray2[index3]);
                                    }
                                }
                            }
                        }
                    }

                    // Bet rows are restored from the saved text, with trailing "#0" amounts
                    // removed one at a time: "1234#5#0#0" becomes "1234#5", and "1234#0" becomes
                    // "1234".
                    while (betInputItem.endsWith("#0")) {
                        betInputItem = betInputItem.substring(0, betInputItem.lastIndexOf("#0"));
                    }

                    addEditText(betInputItem);
                }
            }

            // With fewer saved rows than the minimum, the missing positions get the same defaults
            // as a fresh screen. With at least three saved rows, the last saved row receives focus
            // instead.
            if (betInput.size() < initialEditTextCount) {
                for (int index = betInput.size(); index < initialEditTextCount; index++) {
                    if (!drawDate.equals("")) {
                        if (index == 0) {
                            addEditText("#" + drawDate);
                        } else if (index == 1) {
                            addEditText("+");
                        } else {
                            addEditText("");
                        }
                    } else {
                        addEditText("");
                    }
                }

                // Focus for short input: with two saved rows, the company row is focused if it
                // holds only '+', otherwise the first bet row; with one saved row, the company row
                // is focused. The caret goes to the end of the focused row.
                if (betInput.size() == 2 && ((EditText) inputTextSection.getChildAt(1)).getText().toString().equals("+")) {
                    ((EditText) inputTextSection.getChildAt(1)).requestFocus();
                    ((EditText) inputTextSection.getChildAt(1)).setSelection(((EditText) inputTextSection.getChildAt(1)).getText().toString().length());
                } else {
                    ((EditText) inputTextSection.getChildAt(betInput.size() == 2 ? 2 : 1)).requestFocus();
                    ((EditText) inputTextSection.getChildAt(betInput.size() == 2 ? 2 : 1)).setSelection(((EditText) inputTextSection.getChildAt(betInput.size() == 2 ? 2 : 1)).getText().toString().length());
                }
            } else {
                ((EditText) inputTextSection.getChildAt(betInput.size() - 1)).requestFocus();
                ((EditText) inputTextSection.getChildAt(betInput.size() - 1)).setSelection(((EditText) inputTextSection.getChildAt(betInput.size() - 1)).getText().toString().length());
            }
        } else {
            // No saved input: three default rows. With drawDate loaded, the company row is focused
            // with the caret after '+'; otherwise the first row is focused.
            for (int index = 0; index < initialEditTextCount; index++) {
                if (!drawDate.equals("")) {
                    if (index == 0) {
                        addEditText("#" + drawDate);
                    } else if (index == 1) {
                        addEditText("+");
                    } else {
                        addEditText("");
                    }
                } else {
                    addEditText("");
                }
            }

            if (!drawDate.equals("")) {
                ((EditText) inputTextSection.getChildAt(1)).requestFocus();
                ((EditText) inputTextSection.getChildAt(1)).setSelection(((EditText) inputTextSection.getChildAt(1)).getText().toString().length());
            } else {
                ((EditText) inputTextSection.getChildAt(0)).requestFocus();
            }
        }
    }

    /**
     * Inflates the keypad into keyboardLayout and wires each key to the focused row. Keys act on
     * ACTION_DOWN and return true, which consumes the touch, so the button's own touch handling
     * and click never run and text is entered on press rather than on release.
     */
    public void initializeD88Keyboard() {

        // Inflated with a null root, so the layout attributes on the keypad's root element are not
        // applied.
        View keyboardD88View = LayoutInflater.from(getActivity()).inflate(R.layout.layout_d88_keyboard, null);

        final Button button1 = (Button) keyboardD88View.findViewById(R.id.button_1);
        final Button button2 = (Button) keyboardD88View.findViewById(R.id.button_2);
        final Button button3 = (Button) keyboardD88View.findViewById(R.id.button_3);
        final Button buttonPlus = (Button) keyboardD88View.findViewById(R.id.button_plus);

        final Button button4 = (Button) keyboardD88View.findViewById(R.id.button_4);
        final Button button5 = (Button) keyboardD88View.findViewById(R.id.button_5);
        final Button button6 = (Button) keyboardD88View.findViewById(R.id.button_6);
        final Button button7 = (Button) keyboardD88View.findViewById(R.id.button_7);

        final Button button8 = (Button) keyboardD88View.findViewById(R.id.button_8);
        final Button button9 = (Button) keyboardD88View.findViewById(R.id.button_9);
        final ImageButton buttonDelete = (ImageButton) keyboardD88View.findViewById(R.id.button_delete);
        final Button buttonAsterisk = (Button) keyboardD88View.findViewById(R.id.button_asterisk);

        final Button button0 = (Button) keyboardD88View.findViewById(R.id.button_0);
        final Button buttonHash = (Button) keyboardD88View.findViewById(R.id.button_hash);
        final Button buttonNext = (Button) keyboardD88View.findViewById(R.id.button_next);

        // Only the Next key gets translated text.
        buttonNext.setText(application.getLanguageTranslation("M00309"));

        button1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Typing happens on press, and a held finger does not repeat the key, unlike the
                // delete key.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    changeText("1");
                }

                return true;
            }
        });

        button2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    changeText("2");
                }

                return true;
            }
        });

        button3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    changeText("3");
                }

                return true;
            }
        });

        buttonPlus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    changeText("+");
                }

                return true;
            }
        });

        button4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    changeText("4");
                }

                return true;
            }
        });

        button5.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    changeText("5");
                }

                return true;
            }
        });

        button6.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    changeText("6");
                }

                return true;
            }
        });

        button7.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    changeText("7");
                }

                return true;
            }
        });

        button8.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    changeText("8");
                }

                return true;
            }
        });

        button9.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    changeText("9");
                }

                return true;
            }
        });

        // Delete removes one character at once, then after 500 ms repeats every 100 ms until the
        // finger lifts or the gesture is cancelled.
        buttonDelete.setOnTouchListener(new View.OnTouchListener() {

            // Timer for the current press; each press creates a new one.
            Timer timer = null;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    deleteAction();

                    timer = new Timer();
                    final long initialDelay = 500; // in milliseconds
                    final long repeatedEveryMilliseconds = 100; // in milliseconds
                    // The TimerTask runs on the Timer's background thread, which is why
                    // deleteAction posts its edit to the UI thread.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            deleteAction();
                        }
                    }, initialDelay, repeatedEveryMilliseconds);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // cancel stops further repeats, and purge drops the cancelled task from the
                    // timer's queue.
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                    }
                }

                return true;
            }

            // Deletes at the caret of the focused row. For "1234" with the caret at 2, the result
            // is "134" with the caret at 1. A selection is removed as a block, and nothing changes
            // at position 0 without a selection.
            private void deleteAction() {
                // Skipped once the fragment is detached, since the timer can still fire after the
                // fragment leaves its activity.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EditText focusedEditText = getView().findViewById(focusingEditText);

                            int cursorPosition = focusedEditText.getSelectionStart();
                            int cursorPositionEnd = focusedEditText.getSelectionEnd();
                            String text = focusedEditText.getText().toString();

                            if (text.equals("")) {
                                focusedEditText.setText("");
                                focusedEditText.setSelection(0);
                            } else {
                                // With the caret at the end, the last character is removed.
                                if (cursorPosition == text.length()) {
                                    focusedEditText.setText(text.substring(0, cursorPosition - 1));
                                    focusedEditText.setSelection(text.substring(0, cursorPosition - 1).length());
                                } else if (cursorPosition == 0 && cursorPositionEnd == text.length()) {
                                    focusedEditText.setText("");
                                    focusedEditText.setSelection(0);
                                } else {
                                    if (cursorPosition > 0) {
                                        if (cursorPositionEnd != cursorPosition) {
                                            focusedEditText.setText(text.substring(0, cursorPosition) + text.substring(cursorPositionEnd));
                                            focusedEditText.setSelection(text.substring(0, cursorPosition).length());
                                        } else {
                                            focusedEditText.setText(text.substring(0, cursorPosition - 1) + text.substring(cursorPosition));
                                            focusedEditText.setSelection(text.substring(0, cursorPosition - 1).length());
                                        }
                                    } else {
                                        // Caret at 0: a selection starting at 0 is cut away. With
                                        // no selection there is nothing before the caret to
                                        // delete, so the text is set back unchanged.
                                        if (cursorPositionEnd > 0) {
                                            focusedEditText.setText(text.substring(cursorPositionEnd));
                                        } else {
                                            focusedEditText.setText(text);
                                        }

                                        focusedEditText.setSelection(cursorPosition);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });

        buttonAsterisk.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    changeText("*");
                }

                return true;
            }
        });

        button0.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    changeText("0");
                }

                return true;
            }
        });

        buttonHash.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    changeText("#");
                }

                return true;
            }
        });

        // Next moves focus to the row after the focused one, adding a blank row when the focused
        // row is the last. With three rows and focus on the third, a fourth row is created and
        // focused.
        buttonNext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    for (int index1 = 0; index1 < inputTextSection.getChildCount(); index1++) {
                        // Rows are matched by view id against focusingEditText; if no row matches,
                        // nothing happens.
                        if (focusingEditText == inputTextSection.getChildAt(index1).getId()) {
                            if (index1 + 1 >= inputTextSection.getChildCount()) {
                                addEditText("");
                            }

                            inputTextSection.getChildAt(index1 + 1).requestFocus();

                            break;
                        }
                    }
                }
                return true;
            }
        });

        // Emptying the host first keeps a second call from adding a second keypad.
        keyboardLayout.removeAllViews();
        keyboardLayout.addView(keyboardD88View);

        // The cast requires keyboardLayout to sit in a RelativeLayout. Its height is then fixed
        // from a dimension resource.
        RelativeLayout.LayoutParams keyboardLayoutParams = (RelativeLayout.LayoutParams) keyboardLayout.getLayoutParams();
        keyboardLayoutParams.height = (int) getResources().getDimension(R.dimen.d88_keyboard_height);
        keyboardLayout.setLayoutParams(keyboardLayoutParams);
    }

    /**
     * Appends one input row holding text. Each row gets a generated id so focusingEditText can
     * find it later, it suppresses the system keyboard, and it hides paste so that text enters
     * only through the keypad.
     */
    public void addEditText(String text) {
        final EditText editText = new EditText(getActivity());
        // Unique id used for findViewById lookups from changeText, the delete key and the Next
        // key.
        editText.setId(ViewCompat.generateViewId());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(
                (int) getResources().getDimension(R.dimen.d88_input_text_margin),
                (int) getResources().getDimension(R.dimen.d88_input_text_margin),
                (int) getResources().getDimension(R.dimen.d88_input_text_margin),
                (int) getResources().getDimension(R.dimen.d88_input_text_margin)
        );
        editText.setLayoutParams(layoutParams);
        editText.setPadding(
                (int) getResources().getDimension(R.dimen.d88_input_text_padding),
                (int) getResources().getDimension(R.dimen.d88_input_text_padding),
                (int) getResources().getDimension(R.dimen.d88_input_text_padding),
                (int) getResources().getDimension(R.dimen.d88_input_text_padding)
        );
        editText.setText(text);
        // The size is given in pixels because getDimension already converts the resource to
        // pixels, so no second scaling is applied.
        editText.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.d88_input_text)
        );
        editText.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        editText.setBackgroundResource(R.drawable.d88_text_box_disabled);

        // API 21 and later can turn off the system keyboard on focus directly. Older versions use
        // a raw text input type with selectable text instead.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            editText.setShowSoftInputOnFocus(false);
        } else {
            editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
            editText.setTextIsSelectable(true);
        }

        // Gaining focus makes this row the keypad target and swaps in the enabled background;
        // losing focus restores the disabled one.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocus) {
                if (isFocus) {
                    focusingEditText = editText.getId();
                    editText.setBackgroundResource(R.drawable.d88_text_box_enabled);
                } else {
                    editText.setBackgroundResource(R.drawable.d88_text_box_disabled);
                }

                // Padding is set again because setBackgroundResource can replace it with the
                // padding of the new drawable.
                editText.setPadding(
                        (int) getResources().getDimension(R.dimen.d88_input_text_padding),
                        (int) getResources().getDimension(R.dimen.d88_input_text_padding),
                        (int) getResources().getDimension(R.dimen.d88_input_text_padding),
                        (int) getResources().getDimension(R.dimen.d88_input_text_padding)
                );
            }
        });

        // Selection menu: the paste items are hidden, and select all, share, cut and copy are
        // carried out by hand on the selected range.
        editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuItem paste = menu.findItem(android.R.id.paste);

                if (paste != null) {
                    paste.setVisible(false);
                }

                if (android.os.Build.VERSION.SDK_INT >= 23) {
                    MenuItem pasteAsPlainText = menu.findItem(android.R.id.pasteAsPlainText);

                    if (pasteAsPlainText != null) {
                        pasteAsPlainText.setVisible(false);
                    }
                }

                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // The selection bounds are read before any action changes the text. Cut copies the
                // range, then rebuilds the text without it.
                int cursorPosition = editText.getSelectionStart();
                int cursorPositionEnd = editText.getSelectionEnd();
                String text = editText.getText().toString();

                switch (item.getItemId()) {
                    case android.R.id.selectAll:
                        editText.selectAll();
                        break;
                    case android.R.id.shareText:
                        shareText(text.substring(cursorPosition, cursorPositionEnd));
                        break;
                    case android.R.id.cut:
                        copyTextToClipboard(text.substring(cursorPosition, cursorPositionEnd));
                        editText.setText(text.substring(0, cursorPosition) + text.substring(cursorPositionEnd));
                        break;
                    case android.R.id.copy:
                        copyTextToClipboard(text.substring(cursorPosition, cursorPositionEnd));
                        break;
                }

                // Returning true tells the editor that the item was handled, so its own handling
                // of the item is skipped, including for items not listed above.
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });

        // The insertion menu, shown for a bare caret, exists from API 23. Paste is hidden there
        // too, and only select all is handled.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            editText.setCustomInsertionActionModeCallback(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    MenuItem paste = menu.findItem(android.R.id.paste);

                    if (paste != null) {
                        paste.setVisible(false);
                    }

                    if (android.os.Build.VERSION.SDK_INT >= 23) {
                        MenuItem pasteAsPlainText = menu.findItem(android.R.id.pasteAsPlainText);

                        if (pasteAsPlainText != null) {
                            pasteAsPlainText.setVisible(false);
                        }
                    }

                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    if (item.getItemId() == android.R.id.selectAll) {
                        editText.selectAll();
                    }

                    return true;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {

                }
            });
        }

        // The row joins the end of the column, so its index equals the child count before this
        // call.
        inputTextSection.addView(editText);
    }

    /**
     * Copies text to the clipboard under the clip label "d88"; any failure is only logged.
     */
    public void copyTextToClipboard(String text) {
        try {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("d88", text);
            clipboard.setPrimaryClip(clip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the system chooser to send the text as plain text, with a translated chooser title.
     */
    public void shareText(String text) {
        Intent newActivity = new Intent();
        newActivity.setAction(Intent.ACTION_SEND);
        newActivity.setType("text/plain");
        newActivity.putExtra(Intent.EXTRA_TEXT, text);

        startActivity(Intent.createChooser(newActivity, application.getLanguageTranslation("M00549")));
    }

    /**
     * Records the state and recolours the icon and label; online and offline each use their own
     * colour and translated text. It runs from onViewCreated and from mReceiver, and onResume
     * reads the stored flag.
     */
    public void isDefaultBluetoothPrinterOnline(boolean isPrinterOnline) {
        this.isPrinterOnline = isPrinterOnline;

        if (isPrinterOnline) {
            printerIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.printer_online));
            printerStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.printer_online));
            printerStatus.setText(application.getLanguageTranslation("M00550"));
        } else {
            printerIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.printer_offline));
            printerStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.printer_offline));
            printerStatus.setText(application.getLanguageTranslation("M00551"));
        }
    }

    /**
     * Reads the rows back as strings in the shape that setupD88Input accepts. The first three
     * positions are always present, even when empty, so indexes 0 to 2 keep their meaning, while
     * later empty rows are dropped. Rows "#12", "+1", "", "", "1234#5" give ["#12", "+1", "",
     * "1234#5"].
     */
    public ArrayList<String> getBetInput() {
        ArrayList<String> betInput = new ArrayList<String>();

        for (int index1 = 0; index1 < inputTextSection.getChildCount(); index1++) {
            String inputText = ((EditText) inputTextSection.getChildAt(index1)).getText().toString();

            if (index1 <= 2) {
                betInput.add(inputText);
            } else {
                if (!inputText.equals("")) {
                    betInput.add(inputText);
                }
            }
        }

        return betInput;
    }

}
