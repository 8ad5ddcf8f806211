/*
 * Shows a crypto top-up payment screen inside TopUpActivity. It asks the web service for a payment
 * gateway for the activity's amount and the chosen wallet type, then shows the crypto amount, a QR
 * code built from the returned qrData, the deposit address and a countdown to expiry. Every
 * request goes through loadTopUpPaymentGateway, which sets the activity's shared isProcessing flag
 * and clears it in each callback, so taps on the wallet picker or the expired overlay are ignored
 * while a request is in flight. The server's wallet list is kept here, passed to
 * SelectWalletTypeActivity as JSON, and the picked wallet triggers a new request. When the
 * countdown ends, an overlay sized to the QR section covers the code, and tapping it fetches a new
 * one.
 */
package com.valrador.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valrador.R;
import com.valrador.activity.SelectWalletTypeActivity;
import com.valrador.activity.TopUpActivity;
import com.valrador.model.CurlResponse;
import com.valrador.model.RequestCase;
import com.valrador.model.WalletType;
import com.valrador.util.CurlWebService;
import com.valrador.util.General;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import net.glxn.qrgen.android.QRCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopUpPaymentGatewayFragment extends BaseFragment {

    private ImageView qrCode;
    private TextView cryptoAmount, address, walletType, waitingLabel;
    private LinearLayout topupQrCodeExpiredSection, topupQrCodeSection, selectWalletTypeButton;
    private ImageView walletTypeImage;
    private CountDownTimer countDownTimer;
    private String mClassName = getClass().getSimpleName();
    private long countDownTime = 0;
    /**
     * Filled only from the last successful response and cleared at the start of each parse, so the
     * picker always shows the server's latest list; an empty list also tells onViewCreated that
     * nothing has been loaded yet.
     */
    private ArrayList<WalletType> walletTypeArrayList = new ArrayList<>();
    /**
     * The value sent as walletType in each request. It comes from the fragment arguments, the
     * picker result, or the first wallet in the response when it is still empty.
     */
    private String selectedWalletType = "";
    /**
     * Set in onPause so that onResume re-requests the top-up status only after a real pause, not
     * on the first resume after creation.
     */
    private boolean isPaused = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Records this fragment as the activity's current one and rebuilds the options menu, so
        // the activity's menu matches this screen.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_top_up_payment_gateway, container, false);
        ((TopUpActivity) getActivity()).currentFragment = FragmentCase.FRAGMENT_TOP_UP_PAYMENT_GATEWAY;
        ((TopUpActivity) getActivity()).invalidateOptionsMenu();
        // A walletType argument preselects the wallet; without arguments the field stays empty and
        // the first wallet from the response is used.
        if (getArguments() != null) {
            selectedWalletType = getArguments().getString("walletType");
        }
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView topupAmount = (TextView) view.findViewById(R.id.topup_amount);
        waitingLabel = (TextView) view.findViewById(R.id.waiting_label);
        topupQrCodeSection = (LinearLayout) view.findViewById(R.id.topup_qr_code_section);
        selectWalletTypeButton = (LinearLayout) view.findViewById(R.id.select_wallet_type_button);
        walletTypeImage = (ImageView) view.findViewById(R.id.wallet_type_image);
        walletType = (TextView) view.findViewById(R.id.wallet_type);
        TextView scanToPayLabel = (TextView) view.findViewById(R.id.scan_to_pay_label);
        cryptoAmount = (TextView) view.findViewById(R.id.crypto_amount);
        qrCode = (ImageView) view.findViewById(R.id.qr_code);
        address = (TextView) view.findViewById(R.id.address);
        TextView copyAddressButton = (TextView) view.findViewById(R.id.copy_address_button);
        topupQrCodeExpiredSection = (LinearLayout) view.findViewById(R.id.topup_qr_code_expired_section);

        topupAmount.setText(application.getLanguageTranslation("M00859") + " $ " + General.numberFormat(((TopUpActivity) getActivity()).amount, application.getDecimalPlaces(), true));
        scanToPayLabel.setText(application.getLanguageTranslation("M00798"));
        copyAddressButton.setText(application.getLanguageTranslation("M00800"));

        selectWalletTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    // The picker opens only when the list is non-empty and no request is running,
                    // because the list is rebuilt while a response is parsed.
                    if (!((TopUpActivity) getActivity()).isProcessing && !walletTypeArrayList.isEmpty()) {
                        Intent newActivity = new Intent(getActivity(), SelectWalletTypeActivity.class).putExtra("walletType", new Gson().toJson(walletTypeArrayList));
                        startActivityForResult(newActivity, RequestCase.SELECT_WALLET_TYPE);
                    }
                }
            }
        });

        copyAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any failure here, such as a null activity when the fragment is detached, is
                // caught and logged, so a tap never crashes the screen.
                try {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("address", address.getText().toString());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getActivity(), application.getLanguageTranslation("M00556"), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        topupQrCodeExpiredSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    // Tapping the expired overlay requests a fresh gateway with the same wallet
                    // type and amount, which restarts the countdown.
                    if (!((TopUpActivity) getActivity()).isProcessing) {
                        loadTopUpPaymentGateway();
                    }
                }
            }
        });

        // Make the expired overlay cover the QR code section
        topupQrCodeSection.post(new Runnable() {
            @Override
            public void run() {
                // getHeight is still 0 before layout, so the height is read in a posted runnable
                // that runs after the section has been measured.
                topupQrCodeExpiredSection.getLayoutParams().height = topupQrCodeSection.getHeight();
            }
        });

        // The load runs only when no wallet list has been fetched yet and no other request is
        // pending.
        if (walletTypeArrayList.isEmpty() && getActivity() != null) {
            if (!((TopUpActivity) getActivity()).isProcessing) {
                loadTopUpPaymentGateway();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the activity's top-up status handler while the fragment is not visible.
        isPaused = true;
        if (getActivity() != null) {
            ((TopUpActivity) getActivity()).cancelTopUpStatusHandler();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked before isPaused is reset, so the status is fetched only when returning from a
        // pause.
        if (isPaused && getActivity() != null) {
            ((TopUpActivity) getActivity()).getTopUpStatus();
        }
        isPaused = false;
    }

    @Override
    public void onDestroy() {
        // Cancelling stops further ticks from writing to the label and overlay after the fragment
        // is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCase.SELECT_WALLET_TYPE && resultCode == Activity.RESULT_OK) {
            // The picker returns the wallet's value, icon resource and text. The icon falls back
            // to 0 if the extra is missing. The fragment then reloads so the QR code and address
            // match the new wallet.
            selectedWalletType = data.getStringExtra("value");
            walletTypeImage.setImageResource(data.getIntExtra("icon", 0));
            walletType.setText(data.getStringExtra("text"));
            loadTopUpPaymentGateway();
        }
    }

    /**
     * Takes the time left in milliseconds. A positive value hides the overlay and ticks once per
     * second. Zero or negative shows 00:00 and the expired overlay at once. For example, an expiry
     * 300 seconds away gives 300000 and the label starts at 05:00.
     */
    public void setupCountDownTimer(long countDown) {
        countDownTime = countDown;
        if (countDown > 0) {
            topupQrCodeExpiredSection.setVisibility(View.GONE);
            waitingLabel.setText(application.getLanguageTranslation("M00806") + " " + getTimeRemaining(countDown));

            // Each reload starts a new timer, so the old one is cancelled first; otherwise both
            // timers would write to the label and the old one could show the overlay over a fresh
            // code.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new CountDownTimer(countDown, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    topupQrCodeExpiredSection.setVisibility(View.GONE);
                    waitingLabel.setText(application.getLanguageTranslation("M00806") + " " + getTimeRemaining(millisUntilFinished));
                }

                @Override
                public void onFinish() {
                    // The label drops the prefix text and shows only 00:00 once time runs out.
                    waitingLabel.setText(getTimeRemaining(0));
                    topupQrCodeExpiredSection.setVisibility(View.VISIBLE);
                }
            }.start();
        } else {
            waitingLabel.setText(getTimeRemaining(0));
            topupQrCodeExpiredSection.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Formats milliseconds as two-digit mm:ss. The whole seconds are split into minutes modulo 60
     * and leftover seconds. For example, 125000 ms gives 125 s, which is 2 minutes and 5 seconds,
     * so the result is "02:05".
     */
    public String getTimeRemaining(long milliseconds) {
        int minutes = (int) ((milliseconds / 1000) / 60 % 60);
        int second = (int) (milliseconds / 1000 % 60);
        String minute;
        String sec;
        // Values below 10 get a leading zero so both fields are always two digits.
        if (minutes >= 10) {
            minute = String.valueOf(minutes);
        } else {
            minute = "0" + String.valueOf(minutes);
        }
        if (second >= 10) {
            sec = String.valueOf(second);
        } else {
            sec = "0" + String.valueOf(second);
        }
        return minute + ":" + sec;
    }

    /**
     * Sends one getTopUpPaymentGateway request and handles all four listener outcomes. Each
     * outcome clears isProcessing and dismisses the loading dialog when the activity is still
     * attached.
     */
    public void loadTopUpPaymentGateway() {
        // With no activity nothing is sent and isProcessing is not changed.
        if (getActivity() != null) {
            ((TopUpActivity) getActivity()).isProcessing = true;
            ((TopUpActivity) getActivity()).displayLoadingDialog();
            Calendar cal = Calendar.getInstance();
            Map<String,Object> inputMap = new HashMap<>();
            inputMap.put("walletType", selectedWalletType);
            inputMap.put("amount", ((TopUpActivity) getActivity()).amount);
            // The current time is sent in whole seconds, matching expirationDateTS in the
            // response, which is also in seconds.
            inputMap.put("nowTS", (cal.getTimeInMillis()/1000));
            ((TopUpActivity) getActivity()).callWebservice(application.getWebserviceUrl(), "getTopUpPaymentGateway", inputMap, new CurlWebService.CurlWebServiceListener() {
                @Override
                public void onTaskCompleted(CurlResponse curlResponse) {
                    Log.i(mClassName, "getTopUpPaymentGateway (Status) => " + curlResponse.getStatus());
                    Log.i(mClassName, "getTopUpPaymentGateway (Code) => " + curlResponse.getCode());
                    Log.i(mClassName, "getTopUpPaymentGateway (Message) => " + curlResponse.getMessage());
                    Log.i(mClassName, "getTopUpPaymentGateway (Data) => " + curlResponse.getData());

                    try {
                        // Any missing required key throws JSONException and skips the rest of this
                        // block. Wallets already added stay in the list, and the code below still
                        // runs, so isProcessing is always cleared.
                        JSONObject data = new JSONObject(curlResponse.getData());
                        // Wallet Type List
                        walletTypeArrayList.clear();
                        JSONArray walletList = data.getJSONArray("walletList");
                        for (int i = 0; i < walletList.length(); i++) {
                            // JSON null entries in walletList are skipped instead of failing the
                            // whole parse.
                            if (!walletList.get(i).equals(null)) {
                                JSONObject walletObject = walletList.getJSONObject(i);
                                WalletType walletType = new WalletType();
                                // The icon is looked up from the wallet's value, so WalletType
                                // keeps a drawable resource id that the picker and the views can
                                // use directly.
                                walletType.setIcon(General.getWalletTypeImage(walletObject.getString("value")));
                                walletType.setText(walletObject.getString("text"));
                                walletType.setValue(walletObject.getString("value"));
                                walletTypeArrayList.add(walletType);
                            }
                        }
                        String cryptoAmountText = data.getString("cryptoAmount");
                        String addressStr = data.getString("address");
                        String qrData = data.getString("qrData");
                        long expirationDateTimestamp = data.getLong("expirationDateTS");
                        long topUpID = data.getLong("topUpID");
                        // Credit values are optional in the response and update the application
                        // only when present; the same handling appears in the error and version
                        // callbacks.
                        if (data.has("creditLimit")) {
                            application.setCreditLimit(data.getDouble("creditLimit"));
                        }
                        if (data.has("creditBalance")) {
                            application.setCreditBalance(data.getDouble("creditBalance"));
                        }
                        cryptoAmount.setText(cryptoAmountText);
                        // The QR bitmap is square, with both sides set to the topup_qr_code
                        // dimension converted to whole pixels.
                        qrCode.setImageBitmap(QRCode.from(qrData).withSize((int) qrCode.getResources().getDimension(R.dimen.topup_qr_code), (int) qrCode.getResources().getDimension(R.dimen.topup_qr_code)).bitmap());
                        address.setText(addressStr);
                        Calendar cal = Calendar.getInstance();
                        // The expiry is in seconds and the clock is in milliseconds, so the expiry
                        // is scaled by 1000 before subtracting. For example, an expiry of 1000 s
                        // with the clock at 700000 ms leaves 300000 ms.
                        setupCountDownTimer((expirationDateTimestamp * 1000) - cal.getTimeInMillis());
                        // The activity may have gone during the request, so the new top-up id is
                        // stored only when it is still attached.
                        if (getActivity() != null) {
                            ((TopUpActivity) getActivity()).topUpID = topUpID;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (walletTypeArrayList.size() > 0) {
                        // A preselected value only updates the icon and text when it matches a
                        // returned wallet; if nothing matches, the views stay as they were and the
                        // value is kept.
                        if (!selectedWalletType.equals("")) {
                            for (int i = 0; i < walletTypeArrayList.size(); i++) {
                                if (selectedWalletType.equals(walletTypeArrayList.get(i).getValue())) {
                                    walletTypeImage.setImageResource(walletTypeArrayList.get(i).getIcon());
                                    walletType.setText(walletTypeArrayList.get(i).getText());
                                    break;
                                }
                            }
                        } else {
                            // With no selection yet, the first wallet in the response becomes the
                            // selection and is sent with the next request.
                            selectedWalletType = walletTypeArrayList.get(0).getValue();
                            walletTypeImage.setImageResource(walletTypeArrayList.get(0).getIcon());
                            walletType.setText(walletTypeArrayList.get(0).getText());
                        }
                    }

                    // The new amount, address and QR code can change the section's height, so the
                    // overlay height is measured again after layout.
                    topupQrCodeSection.post(new Runnable() {
                        @Override
                        public void run() {
                            topupQrCodeExpiredSection.getLayoutParams().height = topupQrCodeSection.getHeight();
                        }
                    });
                    if (getActivity() != null) {
                        ((TopUpActivity) getActivity()).isProcessing = false;
                        ((TopUpActivity) getActivity()).dismissLoadingDialog();
                        ((TopUpActivity) getActivity()).setTopUpStatusHandler();
                    }
                }
                @Override
                public void onTaskError(CurlResponse curlResponse) {
                    Log.i(mClassName, "getTopUpPaymentGateway (Status) => " + curlResponse.getStatus());
                    Log.i(mClassName, "getTopUpPaymentGateway (Code) => " + curlResponse.getCode());
                    Log.i(mClassName, "getTopUpPaymentGateway (Message) => " + curlResponse.getMessage());

                    try {
                        // Error responses can still carry credit values, so they are applied
                        // before the error dialog is shown.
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
                        ((TopUpActivity) getActivity()).isProcessing = false;
                        ((TopUpActivity) getActivity()).dismissLoadingDialog();
                        // For error code "3" the dialog's button resets the application data and
                        // sends the user to login; any other code shows the message with no
                        // action.
                        if (curlResponse.getCode().equals("3")) {
                            ((TopUpActivity) getActivity()).displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    application.resetData();
                                    ((TopUpActivity) getActivity()).goToLogin();
                                }
                            });
                        } else {
                            ((TopUpActivity) getActivity()).displayCommonDialog(curlResponse.getMessage(), null);
                        }
                    }
                }
                @Override
                public void onConnectionError(CurlResponse curlResponse) {
                    // No response body is read here; the activity only clears the busy state and
                    // shows its connection error dialog.
                    if (getActivity() != null) {
                        ((TopUpActivity) getActivity()).isProcessing = false;
                        ((TopUpActivity) getActivity()).dismissLoadingDialog();
                        ((TopUpActivity) getActivity()).connectErrorDialog();
                    }
                }
                @Override
                public void onLatestVersionAvailable(CurlResponse curlResponse) {
                    Log.i(mClassName, "getTopUpPaymentGateway (Status) => " + curlResponse.getStatus());
                    Log.i(mClassName, "getTopUpPaymentGateway (Code) => " + curlResponse.getCode());
                    Log.i(mClassName, "getTopUpPaymentGateway (Message) => " + curlResponse.getMessage());

                    // Kept empty when the response has no link or fails to parse, which leads to a
                    // plain message dialog below.
                    String link = ""; // app link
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
                        ((TopUpActivity) getActivity()).isProcessing = false;
                        ((TopUpActivity) getActivity()).dismissLoadingDialog();
                        if (link != null && !link.equals("")) {
                            // link is reassigned above, so it cannot be captured by the anonymous
                            // listener; this unchanged copy can be.
                            String downloadLink = link;
                            ((TopUpActivity) getActivity()).displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Opening the link uses a VIEW intent; if no app can handle it
                                    // or the link cannot be parsed, the exception is caught and
                                    // the dialog just closes.
                                    try {
                                        Intent newActivity = new Intent("android.intent.action.VIEW", Uri.parse(downloadLink));
                                        startActivity(newActivity);
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            ((TopUpActivity) getActivity()).displayCommonDialog(curlResponse.getMessage(), null);
                        }
                    }
                }
            });
        }
    }

}
