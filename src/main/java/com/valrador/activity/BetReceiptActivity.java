/*
 * Shows the receipt text passed in the "playOutput" intent extra and lets the user copy it, share
 * it, send it to a Bluetooth printer, or return to betting. The text is stored in playOutput
 * during onCreate, and the copy, share and print actions all read that field. Each of them
 * therefore uses an empty string when the extra is absent. The activity registers a printer error
 * listener on the shared BluetoothPrinterConnection instance in onCreate and clears it in
 * onDestroy, so printer failures surface as a dialog only while this screen exists. An auto-print
 * switch writes straight into the application-wide setting.
 */
package com.valrador.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.valrador.R;
import com.valrador.util.BluetoothPrinterConnection;

public class BetReceiptActivity extends BaseActivity {

    private String mClassName = getClass().getSimpleName();

    /**
     * Starts empty so copy, share and print never receive null when no extra was supplied.
     */
    private String playOutput = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses a generic layout with a toolbar, a tab bar and a container; the tab bar is hidden
        // below and the receipt layout is placed into the container.
        setContentView(R.layout.activity_standard);

        AppBarLayout toolbarLayout = (AppBarLayout) findViewById(R.id.toolbar_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        setSupportActionBar(toolbar);
        tabLayout.setVisibility(View.GONE);
        getSupportActionBar().setTitle("Bet Receipt");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

        // On API 21 and above the translucent status bar flag is cleared, so the status bar is no
        // longer drawn over the layout.
        if(Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        //bet receipt layout
        FrameLayout container = (FrameLayout) findViewById(R.id.container);
        // Inflated with a null parent, so the container supplies the layout parameters when the
        // view is added below.
        View playSlipDetailView = LayoutInflater.from(this).inflate(R.layout.layout_bet_receipt, null);

        //get views
        LinearLayout autoPrintSection = (LinearLayout) playSlipDetailView.findViewById(R.id.auto_print_section);
        TextView autoPrintLabel = (TextView) playSlipDetailView.findViewById(R.id.auto_print_label);
        TextView autoPrintDescription = (TextView) playSlipDetailView.findViewById(R.id.auto_print_description);
        SwitchCompat autoPrint = (SwitchCompat) playSlipDetailView.findViewById(R.id.auto_print);
        TextView betDetail = (TextView) playSlipDetailView.findViewById(R.id.bet_detail);
        LinearLayout copySection = (LinearLayout) playSlipDetailView.findViewById(R.id.copy_section);
        ImageButton copyButton = (ImageButton) playSlipDetailView.findViewById(R.id.copy_button);
        TextView copyLabel = (TextView) playSlipDetailView.findViewById(R.id.copy_label);
        LinearLayout shareSection = (LinearLayout) playSlipDetailView.findViewById(R.id.share_section);
        ImageButton shareButton = (ImageButton) playSlipDetailView.findViewById(R.id.share_button);
        TextView shareLabel = (TextView) playSlipDetailView.findViewById(R.id.share_label);
        Button betMoreButton = (Button) playSlipDetailView.findViewById(R.id.bet_more_button);

        //set translation
        autoPrintLabel.setText(application.getLanguageTranslation("M00539"));
        autoPrintDescription.setText(application.getLanguageTranslation("M00540"));
        copyLabel.setText(application.getLanguageTranslation("M00552"));
        shareLabel.setText(application.getLanguageTranslation("M00553"));
        betMoreButton.setText(application.getLanguageTranslation("M00554"));

        //init views
        if(!application.isAutoPrint()) {
            // The switch section appears only while auto-print is off. If the user turns it on
            // here, it stays visible until the screen is rebuilt, after which it is hidden.
            autoPrintSection.setVisibility(View.VISIBLE);
            // The checked state is set before the listener is attached, so initialising the switch
            // does not write the setting back.
            autoPrint.setChecked(application.isAutoPrint());
            autoPrint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    application.setAutoPrint(isChecked);
                }
            });
        } else {
            // With auto-print already on, the section is hidden, but the switch is still wired the
            // same way.
            autoPrintSection.setVisibility(View.GONE);
            autoPrint.setChecked(application.isAutoPrint());
            autoPrint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    application.setAutoPrint(isChecked);
                }
            });
        }

        //set listeners
        copySection.setOnClickListener(new View.OnClickListener() {
            // Both the whole section and its icon button trigger the copy, so a tap on either
            // works even if the button consumes its own touch.
            @Override
            public void onClick(View v) {
                copyPlaySlipToClipboard();
            }
        });

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyPlaySlipToClipboard();
            }
        });

        shareSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePlaySlip();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePlaySlip();
            }
        });

        betMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While isProcessing is set the button does nothing, leaving the user on the
                // receipt.
                if(!isProcessing) {
                    finish();
                }
            }
        });

        // Clearing first ensures the container holds only the receipt view.
        container.removeAllViews();
        container.addView(playSlipDetailView);

        // A missing extra leaves playOutput empty and blanks the detail text.
        if(getIntent().getStringExtra("playOutput") != null) {
            playOutput = getIntent().getStringExtra("playOutput");
            betDetail.setText(playOutput);
        } else {
            betDetail.setText("");
        }

        //set on printer error listener
        BluetoothPrinterConnection.getInstance().setOnPrinterErrorListener(new BluetoothPrinterConnection.OnPrinterErrorListener() {
            // The callback may arrive off the main thread, so the dialog is posted through
            // runOnUiThread, which runs it at once when already on the main thread.
            @Override
            public void onPrinterError() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null negative label and null listeners give a single-button dialog
                        // whose button just closes it.
                        displayCustomDialog(
                                R.drawable.alert_big,
                                application.getLanguageTranslation("M00541"),
                                application.getLanguageTranslation("M00555"),
                                application.getLanguageTranslation("M00624"),
                                null,
                                null,
                                null);
                    }
                });
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //inflate the menu
        getMenuInflater().inflate(R.menu.activity_play_slip_detail, menu);

        //set menu items
        MenuItem print = menu.findItem(R.id.print);
        // The print item's title is replaced with the translated label after the menu XML is
        // inflated.
        print.setTitle(application.getLanguageTranslation("M00557"));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //handle action bar item click
        int id = item.getItemId();

        if(id == R.id.print) {
            //connect and print on bluetooth printer
            BluetoothPrinterConnection.getInstance().connectAndPrint(playOutput);
            // Returning true marks the click as handled so the superclass does not process it.
            // connectAndPrint receives the stored receipt text, and failures come back through the
            // error listener set in onCreate.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's back arrow is routed through onBackPressed, so it behaves exactly like the
        // system back button.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Clearing the shared instance's listener below stops it from holding this destroyed
        // activity and showing dialogs on it.
        super.onDestroy();

        //clear on printer error listener
        BluetoothPrinterConnection.getInstance().setOnPrinterErrorListener(null);
    }

    public void copyPlaySlipToClipboard() {
        // Any failure getting the clipboard service or setting the clip is caught and only logged,
        // and the toast appears only after the clip is set.
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // "playHistory" is only the clip's label; the copied text is playOutput.
            ClipData clip = ClipData.newPlainText("playHistory", playOutput);

            clipboard.setPrimaryClip(clip);

            Toast.makeText(BetReceiptActivity.this, application.getLanguageTranslation("M00556"), Toast.LENGTH_SHORT).show();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void sharePlaySlip() {
        final Intent newActivity = new Intent();
        // Sends plain text through ACTION_SEND wrapped in a chooser with a translated title, so
        // the user picks the target app each time.
        newActivity.setAction(Intent.ACTION_SEND);
        newActivity.setType("text/plain");
        newActivity.putExtra(Intent.EXTRA_TEXT, playOutput);
        startActivity(Intent.createChooser(newActivity, application.getLanguageTranslation("M00549")));
    }
}
