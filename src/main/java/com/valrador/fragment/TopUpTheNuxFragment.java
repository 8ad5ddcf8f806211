/*
 * Shows a top-up payment screen inside TopUpActivity. When the view is created it calls the
 * "getTopUpTheNux" web service with the activity's amount, draws the returned qrData as a QR
 * bitmap, and keeps the link, app ID and minimum version code that the pay button needs later. The
 * pay button checks the installed version of that app and either sends it the link or opens the
 * store listing. The activity holds the shared state: isProcessing blocks a second request or
 * button action, topUpID is handed back on success, and the activity's status handler is started
 * after success, cancelled on pause and refreshed on resume.
 */
package com.valrador.fragment;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrador.R;
import com.valrador.activity.TopUpActivity;
import com.valrador.model.CurlResponse;
import com.valrador.util.CurlWebService;
import com.valrador.util.General;

import java.util.HashMap;
import java.util.Map;

import net.glxn.qrgen.android.QRCode;

import org.json.JSONException;
import org.json.JSONObject;

public class TopUpTheNuxFragment extends BaseFragment {

    /**
     * Log tag used by every callback below.
     */
    private String mClassName = getClass().getSimpleName();

    private ImageView qrCode;

    // Output
    private String qrData = "";
    /**
     * link and theNuxAppID stay empty until a successful response is parsed, and the pay button
     * does nothing while either one is empty.
     */
    private String link = "";
    private String theNuxAppID = "";
    /**
     * A default of 0 would let any installed version pass, but the button is inert until the
     * server supplies a real value anyway.
     */
    private long theNuxMinimumVersionCode = 0;

    // Others
    private boolean isPaused = false;

    public TopUpTheNuxFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Enables options-menu callbacks, then records this fragment as the activity's current one
        // and invalidates the menu so the activity rebuilds it for this case.
        setHasOptionsMenu(true);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_top_up_thenux, container, false);


        ((TopUpActivity) getActivity()).currentFragment = FragmentCase.FRAGMENT_TOP_UP_THENUX;
        ((TopUpActivity) getActivity()).invalidateOptionsMenu();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView topupAmount = view.findViewById(R.id.topup_amount);
        qrCode = view.findViewById(R.id.qr_code);
        TextView appNameLabel = view.findViewById(R.id.app_name_label);
        ImageView theNuxIcon = view.findViewById(R.id.thenux_icon);
        TextView scanWithTheNuxLabel = view.findViewById(R.id.scan_with_thenux_label);
        Button payNowButton = view.findViewById(R.id.pay_now_button);

        // The amount comes from the activity and is formatted with the application's configured
        // decimal places before being joined to the translated label.
        topupAmount.setText(application.getLanguageTranslation("M00859") + " $ " + General.numberFormat(((TopUpActivity) getActivity()).amount, application.getDecimalPlaces(), true));
        scanWithTheNuxLabel.setText(application.getLanguageTranslation("M00801"));
        payNowButton.setText(application.getLanguageTranslation("M00852"));

        payNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three guards must pass: still attached, no request in flight, and both link
                // and app ID received.
                if (getActivity() != null) {
                    if (!((TopUpActivity) getActivity()).isProcessing) {
                        if (!link.equals("") && !theNuxAppID.equals("")) {
                            try {
                                // getPackageInfo throws NameNotFoundException when the app is not
                                // installed, and that is caught below to open the store instead.
                                PackageInfo theNuxPackageInfo = getActivity().getPackageManager().getPackageInfo(theNuxAppID, 0);
                                long theNuxVersionCode;
                                // From API 28 the long version code is read, and older releases
                                // fall back to the int field. For example, a minimum of 120 with
                                // 119 installed sends the user to the store, while 120 or higher
                                // launches the link.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                    theNuxVersionCode = theNuxPackageInfo.getLongVersionCode();
                                } else {
                                    theNuxVersionCode = theNuxPackageInfo.versionCode;
                                }

                                if (theNuxVersionCode >= theNuxMinimumVersionCode) {
                                    // The implicit intent carries the server link as its data URI.
                                    // If no activity handles this action,
                                    // ActivityNotFoundException also leads to the store.
                                    Intent intent = new Intent("net.xunm.qrCode");
                                    intent.setData(Uri.parse(link));
                                    // NEW_TASK starts the target in its own task rather than on
                                    // this activity's stack.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } else {
                                    openTheNuxGooglePlayStore();
                                }
                            } catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {
                                e.printStackTrace();
                                // Both failure cases share the store fallback, so a missing or
                                // unlaunchable app is handled the same way.
                                openTheNuxGooglePlayStore();
                            }
                        }
                    }
                }
            }
        });

        // The request is sent only when no other request is running. isProcessing and the loading
        // dialog set here are cleared in each of the four callbacks.
        if (getActivity() != null) {
            if (!((TopUpActivity) getActivity()).isProcessing) {
                ((TopUpActivity) getActivity()).isProcessing = true;
                ((TopUpActivity) getActivity()).displayLoadingDialog();

                // getTopUpTheNux Web Service
                Map<String, Object> inputMap = new HashMap<>();
                // The server needs only the amount. Everything else needed for payment comes back
                // in the response.
                inputMap.put("amount", ((TopUpActivity) getActivity()).amount);

                ((TopUpActivity) getActivity()).callWebservice(application.getWebserviceUrl(), "getTopUpTheNux", inputMap, new CurlWebService.CurlWebServiceListener() {
                    @Override
                    public void onTaskCompleted(CurlResponse curlResponse) {
                        Log.i(mClassName, "getTopUpTheNux (Status) => " + curlResponse.getStatus());
                        Log.i(mClassName, "getTopUpTheNux (Code) => " + curlResponse.getCode());
                        Log.i(mClassName, "getTopUpTheNux (Message) => " + curlResponse.getMessage());
                        Log.i(mClassName, "getTopUpTheNux (Data) => " + curlResponse.getData());

                        // getString and getLong throw when a key is missing. Fields assigned
                        // before that key keep their new values, while the QR image and topUpID
                        // are skipped. The QR is drawn square, using the topup_qr_code dimension
                        // truncated to whole pixels.
                        try {
                            JSONObject data = new JSONObject(curlResponse.getData());
                            qrData = data.getString("qrData");
                            link = data.getString("link");
                            long topUpID = data.getLong("topUpID");
                            theNuxAppID = data.getString("theNuxAppID");
                            theNuxMinimumVersionCode = data.getLong("theNuxMinimumVersionCode");

                            // Credit values are optional in every response type and update the
                            // application only when present.
                            if (data.has("creditLimit")) {
                                application.setCreditLimit(data.getDouble("creditLimit"));
                            }

                            if (data.has("creditBalance")) {
                                application.setCreditBalance(data.getDouble("creditBalance"));
                            }

                            // QR Code
                            qrCode.setImageBitmap(
                                    QRCode
                                            .from(qrData)
                                            .withSize(
                                                    (int) qrCode.getResources().getDimension(R.dimen.topup_qr_code),
                                                    (int) qrCode.getResources().getDimension(R.dimen.topup_qr_code)
                                            )
                                            .bitmap()
                            );

                            // The response can arrive after detach, so topUpID is written only
                            // while an activity is still attached.
                            if (getActivity() != null) {
                                ((TopUpActivity) getActivity()).topUpID = topUpID;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // This runs whether or not parsing succeeded, so the status handler starts
                        // even when the QR could not be drawn.
                        if (getActivity() != null) {
                            ((TopUpActivity) getActivity()).isProcessing = false;
                            ((TopUpActivity) getActivity()).dismissLoadingDialog();
                            ((TopUpActivity) getActivity()).setTopUpStatusHandler();
                        }
                    }

                    @Override
                    public void onTaskError(CurlResponse curlResponse) {
                        // Unlike the success path, the data payload is not logged here. It is
                        // still parsed below for credit values.
                        Log.i(mClassName, "getTopUpTheNux (Status) => " + curlResponse.getStatus());
                        Log.i(mClassName, "getTopUpTheNux (Code) => " + curlResponse.getCode());
                        Log.i(mClassName, "getTopUpTheNux (Message) => " + curlResponse.getMessage());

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
                            ((TopUpActivity) getActivity()).isProcessing = false;
                            ((TopUpActivity) getActivity()).dismissLoadingDialog();

                            // Code "3" gets a dialog whose button clears application data and
                            // returns to login. Any other code shows the message with no action.
                            if (curlResponse.getCode().equals("3")) {
                                ((TopUpActivity) getActivity()).displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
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
                        // A connection failure has no body to parse, so it only clears the
                        // processing state and shows the activity's connection dialog.
                        if (getActivity() != null) {
                            ((TopUpActivity) getActivity()).isProcessing = false;
                            ((TopUpActivity) getActivity()).dismissLoadingDialog();
                            ((TopUpActivity) getActivity()).connectErrorDialog();
                        }
                    }

                    @Override
                    public void onLatestVersionAvailable(CurlResponse curlResponse) {
                        Log.i(mClassName, "getTopUpTheNux (Status) => " + curlResponse.getStatus());
                        Log.i(mClassName, "getTopUpTheNux (Code) => " + curlResponse.getCode());
                        Log.i(mClassName, "getTopUpTheNux (Message) => " + curlResponse.getMessage());

                        // This local link is separate from the field, so a version prompt never
                        // enables the pay button.
                        String link = "";
                        try {
                            JSONObject data = new JSONObject(curlResponse.getData());
                            // optString returns the given default when the key is absent, so a
                            // missing link does not throw. A failure elsewhere leaves link empty.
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

                            // A download action is attached to the dialog only when a non-empty
                            // link arrived. Otherwise the message is shown alone.
                            if (link != null && !link.equals("")) {
                                final String downloadLink = link;

                                ((TopUpActivity) getActivity()).displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // The link is opened with ACTION_VIEW, and any failure
                                            // to launch is only printed.
                                            Intent newActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLink));
                                            startActivity(newActivity);
                                        } catch (Exception e) {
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

    @Override
    public void onPause() {
        super.onPause();

        // Cancelling the status handler stops status work while the fragment is not visible. The
        // flag marks that a refresh is owed on return.
        isPaused = true;
        if (getActivity() != null) {
            ((TopUpActivity) getActivity()).cancelTopUpStatusHandler();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only a resume that follows a pause asks the activity for the status, so the first resume
        // after creation does not trigger it.
        if (isPaused) {
            if (getActivity() != null) {
                ((TopUpActivity) getActivity()).getTopUpStatus();
            }
        }
        // Reset so that one pause leads to exactly one refresh.
        isPaused = false;
    }

    public void openTheNuxGooglePlayStore() {
        // The same intent object is reused for both attempts. Only its data URI changes.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            // The market scheme is tried first. It throws ActivityNotFoundException when no store
            // app handles it.
            intent.setData(Uri.parse("market://details?id=com.xun"));
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();

            // if the GooglePlay is not installed in the device,
            // then browser will be used instead
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.xun"));
            // The https store page is the fallback when the market scheme cannot be handled.
            startActivity(intent);
        }
    }

} // class ends
