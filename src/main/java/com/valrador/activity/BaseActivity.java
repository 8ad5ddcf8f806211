/*
 * Shared base for the app's screens. Each subclass gets a language-adjusted context, a prebuilt
 * loading spinner, several dialog helpers, and wrappers that fire CurlWebService requests.
 * attachBaseContext runs first and applies the saved language. onCreate then caches the
 * application object and builds the spinner dialog that displayLoadingDialog and
 * dismissLoadingDialog reuse. Every dialog helper checks isFinishing first and does nothing on a
 * finishing activity, and the common and error dialogs fall back to fixed English text when the
 * application's language data is empty.
 */
package com.valrador.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.valrador.R;
import com.valrador.ValraDorApplication;
import com.valrador.helper.CustomDialogListener;
import com.valrador.util.CurlWebService;
import com.valrador.util.General;

import java.util.Map;

public class BaseActivity extends AppCompatActivity {

    private String mClassName = getClass().getSimpleName();

    /**
     * Application instance cast in onCreate; subclasses read translations and settings through it,
     * so it is null until onCreate has run.
     */
    public ValraDorApplication application;
    /**
     * Holds the raw base context handed to attachBaseContext, before the language update is
     * applied to it.
     */
    public Context context;
    /**
     * Built once per activity in onCreate and reused by every show and dismiss call.
     */
    private Dialog loadingDialog;
    /**
     * Public flag that subclasses consult before acting; nothing here sets it, and
     * BetReceiptActivity only lets its bet-more button finish the screen while it is false.
     */
    public boolean isProcessing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so it is already set for any code that runs during the
        // superclass call.
        application = (ValraDorApplication) getApplication();
        super.onCreate(savedInstanceState);

        // The spinner dialog is created once here, so displayLoadingDialog only has to show it
        // rather than inflate a layout each time.
        loadingDialog = new Dialog(BaseActivity.this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingDialog.setContentView(R.layout.item_loading);
        // Not cancelable, so back presses and outside taps cannot hide the spinner; only
        // dismissLoadingDialog closes it.
        loadingDialog.setCancelable(false);
        ProgressBar progressBar = (ProgressBar) loadingDialog.findViewById(R.id.progress_bar);
        // SRC_IN tints the indeterminate drawable with colorPrimary, keeping its shape but
        // replacing its colour.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(BaseActivity.this, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void attachBaseContext(Context context) {
        this.context = context;
        // Runs before onCreate, so the preference file is opened through the incoming context
        // rather than through the activity itself.
        SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.shared_pref_name), Context.MODE_PRIVATE);
        // With no saved choice the default "english" is passed on, so a fresh install starts in
        // that language.
        String language = prefs.getString("language", "english");

        // The wrapped context returned by General.updateLanguage becomes the base, so resources
        // looked up by this activity follow the saved language.
        super.attachBaseContext(General.updateLanguage(context, language));
    }

    public void displayLoadingDialog() {
        if(!isFinishing()) {
            // Shows only when not already on screen, so repeated calls leave a single spinner.
            if(loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    public void dismissLoadingDialog() {
        if(!isFinishing()) {
            // Dismissing only when showing makes an extra call harmless, for example one from both
            // a success path and an error path.
            if(loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    public void displayAboutDialog() {
        if(!isFinishing()) {
            // Unlike the loading dialog, a new about dialog is built on each call.
            final Dialog dialog = new Dialog(BaseActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_about);

            TextView aboutAppName = (TextView) dialog.findViewById(R.id.about_app_name);
            TextView aboutAppVersion = (TextView) dialog.findViewById(R.id.about_app_version);
            Button closeButton = (Button) dialog.findViewById(R.id.close_button);
            closeButton.setText(application.getLanguageTranslation("M00624"));

            aboutAppName.setText(getResources().getString(R.string.app_name));
            // The version text is the translated label followed by a fixed " 1.0.1".
            aboutAppVersion.setText(application.getLanguageTranslation("M00548")+" 1.0.1");

            closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Uses cancel rather than dismiss, so any cancel listener would also fire;
                    // none is set here.
                    dialog.cancel();
                }
            });

            dialog.show();
        }
    }

    public void displayCommonDialog(String message, DialogInterface.OnClickListener okButtonListener) {
        if(!isFinishing()) {
            // A null message shows nothing and never touches the listener.
            if(message == null) {
                return;
            }

            // Callers may pass null; a listener that only dismisses the dialog is substituted so
            // the button still closes it.
            if(okButtonListener == null) {
                okButtonListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
            }

            // An empty message is also skipped, so "" and null both produce no dialog.
            if(!message.equals("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
                builder.setMessage(message);

                // Empty language data means translations are unavailable, so the button falls back
                // to the literal "OK". With data of length 0 the button reads "OK"; with any
                // loaded data it shows the translated label.
                if(application.getLanguageData().length() > 0) {
                    builder.setPositiveButton(application.getLanguageTranslation("M00624"), okButtonListener);
                } else {
                    builder.setPositiveButton("OK", okButtonListener);
                }

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }
    }

    /**
     * Builds a one- or two-button dialog from the given icon resource, texts and listeners. Either
     * listener may be null, in which case its button only closes the dialog. The dialog keeps the
     * default cancelable setting, so back closes it without calling either listener.
     */
    public void displayCustomDialog(int icon, String title, String message, String positiveButton, final CustomDialogListener positiveButtonListener, String negativeButton, final CustomDialogListener negativeButtonListener) {
        if(!isFinishing()) {
            final Dialog dialog = new Dialog(BaseActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_custom);

            ImageView dialogIcon = (ImageView) dialog.findViewById(R.id.dialog_icon);
            TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
            TextView dialogMessage = (TextView) dialog.findViewById(R.id.dialog_message);

            Button dialogPositiveButton = (Button) dialog.findViewById(R.id.dialog_positive_button);
            Button dialogNegativeButton = (Button) dialog.findViewById(R.id.dialog_negative_button);

            dialogIcon.setImageResource(icon);
            dialogTitle.setText(title);
            dialogMessage.setText(message);

            dialogPositiveButton.setText(positiveButton);
            dialogPositiveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The dialog is dismissed before the listener runs, so the listener runs with
                    // this dialog already closed.
                    dialog.dismiss();

                    if(positiveButtonListener != null) {
                        positiveButtonListener.execute();
                    }
                }
            });

            // A null negative label hides that button entirely, giving a single-button dialog;
            // BetReceiptActivity's printer error uses this form.
            if(negativeButton != null) {
                dialogNegativeButton.setVisibility(View.VISIBLE);
                dialogNegativeButton.setText(negativeButton);
                dialogNegativeButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        dialog.dismiss();

                        if(negativeButtonListener != null) {
                            negativeButtonListener.execute();
                        }
                    }
                });
            } else {
                dialogNegativeButton.setVisibility(View.GONE);
            }

            dialog.show();
        }
    }

    public void connectErrorDialog() {
        if(!isFinishing()) {
            // Same rule as displayCommonDialog: the title, message and button are translated when
            // language data is loaded, and fixed English text is used otherwise.
            if(application.getLanguageData().length() > 0) {
                new AlertDialog.Builder(BaseActivity.this)
                        .setTitle(application.getLanguageTranslation("E00235"))
                        .setMessage(application.getLanguageTranslation("E00236"))
                        .setPositiveButton(application.getLanguageTranslation("M00624"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            } else {
                new AlertDialog.Builder(BaseActivity.this)
                        .setTitle("Oops")
                        .setMessage("There was an error in processing your request, please try again later.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }
    }

    public void callWebservice(String url, String command, Map<String, Object> inputMap, CurlWebService.CurlWebServiceListener curlWebServiceListener) {
        // A fresh CurlWebService is made for every call and bound to the application context
        // rather than this activity. The listener is attached before execute, so it is in place
        // when the request reports back.
        CurlWebService curlWebService = new CurlWebService(getApplicationContext());
        curlWebService.setUrl(url);
        curlWebService.setCommand(command);
        curlWebService.setInputMap(inputMap);
        curlWebService.setCurlWebServiceListener(curlWebServiceListener);
        curlWebService.execute();
    }

    /**
     * Same as the overload above, but applies one timeout value to the connect, write and read
     * timeouts alike.
     */
    public void callWebservice(String url, String command, Map<String, Object> inputMap, int timeout, CurlWebService.CurlWebServiceListener curlWebServiceListener) {
        CurlWebService curlWebService = new CurlWebService(getApplicationContext());
        curlWebService.setUrl(url);
        curlWebService.setCommand(command);
        curlWebService.setInputMap(inputMap);
        curlWebService.setCurlWebServiceListener(curlWebServiceListener);
        curlWebService.setConnectTimeout(timeout);
        curlWebService.setWriteTimeout(timeout);
        curlWebService.setReadTimeout(timeout);
        curlWebService.execute();
    }

    public void goToLogin() {
        // No intent flags are set, so only this activity is finished and anything beneath it on
        // the back stack stays.
        final Intent newActivity = new Intent(BaseActivity.this, LoginActivity.class);
        startActivity(newActivity);
        finish();
    }
}
