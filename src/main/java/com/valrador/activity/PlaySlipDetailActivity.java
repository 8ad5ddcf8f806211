/*
 * Shows one play history entry passed in the launching intent under "playHistory": it renders its
 * output text and offers copy, share, print, cancel and rebet actions. Copy, share and print all
 * read the output of the playHistory field, which onCreate replaces when the extra is present.
 * Cancel sends a "cancelBet" request with the play ID and user ID, updates the stored credit
 * figures from the response, and returns a RESULT_OK intent tagged CANCEL_PLAY_SLIP. Rebet returns
 * the play input split into lines, tagged REBET_PLAY_SLIP. A printer error listener is set on the
 * shared BluetoothPrinterConnection in onCreate and cleared in onDestroy.
 */
package com.valrador.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.valrador.R;
import com.valrador.helper.CustomDialogListener;
import com.valrador.model.CurlResponse;
import com.valrador.model.PlayHistory;
import com.valrador.model.RequestCase;
import com.valrador.util.BluetoothPrinterConnection;
import com.valrador.util.CurlWebService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaySlipDetailActivity extends BaseActivity {

	/**
	 * Log tag used by every cancelBet callback below.
	 */
	private String mClassName = getClass().getSimpleName();
	/**
	 * Replaced by the parceled entry in onCreate when the intent carries one; every listener and
	 * menu action reads from this field, never from the intent directly.
	 */
	private PlayHistory playHistory = new PlayHistory();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_standard);

		AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.toolbar_layout);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
		setSupportActionBar(toolbar);
		// The activity_standard layout is also used by ReportActivity; its tab strip is hidden
		// because this screen shows a single view.
		tabLayout.setVisibility(View.GONE);
		getSupportActionBar().setTitle(application.getLanguageTranslation("M00559"));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

		// Clear FLAG_TRANSLUCENT_STATUS flag:
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		FrameLayout container = (FrameLayout) findViewById(R.id.container);
		LayoutInflater inflater = LayoutInflater.from(this);

		// Play Slip Detail
		View playSlipDetailView = inflater.inflate(R.layout.layout_play_slip_detail, null);
		TextView betDetail = (TextView) playSlipDetailView.findViewById(R.id.bet_detail);
		LinearLayout copySection = (LinearLayout) playSlipDetailView.findViewById(R.id.copy_section);
		ImageButton copyButton = (ImageButton) playSlipDetailView.findViewById(R.id.copy_button);
		TextView copyLabel = (TextView) playSlipDetailView.findViewById(R.id.copy_label);
		LinearLayout shareSection = (LinearLayout) playSlipDetailView.findViewById(R.id.share_section);
		ImageButton shareButton = (ImageButton) playSlipDetailView.findViewById(R.id.share_button);
		TextView shareLabel = (TextView) playSlipDetailView.findViewById(R.id.share_label);
		Button cancelBetButton = (Button) playSlipDetailView.findViewById(R.id.cancel_bet_button);
		Button rebetButton = (Button) playSlipDetailView.findViewById(R.id.rebet_button);

		// Language
		copyLabel.setText(application.getLanguageTranslation("M00552"));
		shareLabel.setText(application.getLanguageTranslation("M00553"));
		cancelBetButton.setText(application.getLanguageTranslation("M00517"));
		rebetButton.setText(application.getLanguageTranslation("M00558"));

		// Toolbar
		copySection.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				copyPlaySlipToClipboard();
			}
		});

		// The section and its icon button both call the same method, so tapping the label area or
		// the icon gives the same result; the share pair below follows the same pattern.
		copyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				copyPlaySlipToClipboard();
			}
		});

		shareSection.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				sharePlaySlip();
			}
		});

		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				sharePlaySlip();
			}
		});

		// Cancel Bet
		cancelBetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The inherited isProcessing flag blocks a second cancel, or a rebet, while a
				// cancel request is in flight; it is set only inside execute, after the dialog
				// step.
				if (!isProcessing) {
					// The request is sent only from this listener's execute callback, never
					// directly on the button tap.
					displayCustomDialog(R.drawable.play_slip_big, application.getLanguageTranslation("M00517"), application.getLanguageTranslation("M00518"), application.getLanguageTranslation("M00440"), new CustomDialogListener() {

						@Override
						public void execute() {
							// Set before the loading dialog and the request, so taps made while
							// waiting for the reply are ignored.
							isProcessing = true;
							displayLoadingDialog();

							Map<String, Object> inputMap = new HashMap<>();
							// The cancelBet call sends exactly these two parameters: the entry's
							// play ID and the current user ID.
							inputMap.put("id", playHistory.getPlayID());
							inputMap.put("clientID", application.getUserID());

							callWebservice(application.getWebserviceUrl(), "cancelBet", inputMap, new CurlWebService.CurlWebServiceListener() {

								@Override
								public void onTaskCompleted(CurlResponse curlResponse) {
									Log.i(mClassName, "cancelBet (Status) => " + curlResponse.getStatus());
									Log.i(mClassName, "cancelBet (Code) => " + curlResponse.getCode());
									Log.i(mClassName, "cancelBet (Message) => " + curlResponse.getMessage());
									Log.i(mClassName, "cancelBet (Data) => " + curlResponse.getData());

									// A parse failure is only logged; the result intent and
									// message dialog below still run, so the caller gets RESULT_OK
									// even when the data isn't valid JSON.
									try {
										JSONObject dataObject = new JSONObject(curlResponse.getData());

										// Each credit field is optional and is written only when
										// present; a missing key leaves the stored value
										// unchanged.
										if (dataObject.has("creditLimit")) {
											application.setCreditLimit(dataObject.getDouble("creditLimit"));
										}

										if (dataObject.has("creditBalance")) {
											application.setCreditBalance(dataObject.getDouble("creditBalance"));
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}

									// The cancel and rebet results carry the same three extras, so
									// the receiver can read both alike; here betInput is an empty
									// list and playSlipData is the raw response data.
									Intent returnIntent = new Intent();
									returnIntent.putExtra("requestCode", RequestCase.CANCEL_PLAY_SLIP);
									returnIntent.putExtra("playSlipData", curlResponse.getData());
									returnIntent.putExtra("betInput", new ArrayList<String>());
									// The result is set before the dialog, so it is already in
									// place when finish runs from the dialog's button.
									setResult(RESULT_OK, returnIntent);

									isProcessing = false;
									dismissLoadingDialog();

									displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int i) {
											dialog.cancel();
											// The screen closes only after the user acknowledges
											// the server message.
											finish();
										}
									});
								}

								@Override
								public void onTaskError(CurlResponse curlResponse) {
									Log.i(mClassName, "cancelBet (Status) => " + curlResponse.getStatus());
									Log.i(mClassName, "cancelBet (Code) => " + curlResponse.getCode());
									Log.i(mClassName, "cancelBet (Message) => " + curlResponse.getMessage());

									isProcessing = false;
									dismissLoadingDialog();

									// Code "3" clears application data and goes to the login
									// screen once the dialog is acknowledged; any other error code
									// only shows the message and stays on this screen.
									if (curlResponse.getCode().equals("3")) {
										displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int i) {
												application.resetData();
												goToLogin();
											}
										});
									} else {
										displayCommonDialog(curlResponse.getMessage(), null);
									}
								}

								@Override
								public void onConnectionError(CurlResponse curlResponse) {
									// No result is set on this path, so the entry is not reported
									// as cancelled.
									isProcessing = false;
									dismissLoadingDialog();
									connectErrorDialog();
								}

								// Updates credit figures the same way as onTaskCompleted, but sets
								// no result and does not finish the screen.
								@Override
								public void onLatestVersionAvailable(CurlResponse curlResponse) {
									Log.i(mClassName, "cancelBet (Status) => " + curlResponse.getStatus());
									Log.i(mClassName, "cancelBet (Code) => " + curlResponse.getCode());
									Log.i(mClassName, "cancelBet (Message) => " + curlResponse.getMessage());

									// If "link" is missing, the link stays empty and only the
									// message is shown.
									String downloadLink = "";

									try {
										JSONObject dataObject = new JSONObject(curlResponse.getData());
										downloadLink = dataObject.optString("link", "");

										if (dataObject.has("creditLimit")) {
											application.setCreditLimit(dataObject.getDouble("creditLimit"));
										}

										if (dataObject.has("creditBalance")) {
											application.setCreditBalance(dataObject.getDouble("creditBalance"));
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}

									isProcessing = false;
									dismissLoadingDialog();

									if (downloadLink == null || downloadLink.equals("")) {
										displayCommonDialog(curlResponse.getMessage(), null);
									} else {
										final String link = downloadLink;
										displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												try {
													// Any failure to start a viewer for the link, such
													// as no app handling the URI, is caught and only
													// logged.
													Intent newActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
													startActivity(newActivity);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										});
									}
								}
							});
						}
					}, application.getLanguageTranslation("M00428"), null);
				}
			}
		});

		// Rebet
		rebetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!isProcessing) {
					// Rebet makes no request here; it hands the original input back to the caller
					// and closes.
					ArrayList<String> betInput = new ArrayList<>();
					// String.split drops trailing empty strings, so input "A\nB\n" yields betInput
					// ["A", "B"], two entries.
					betInput.addAll(Arrays.asList(playHistory.getPlayInput().split("\n")));

					Intent returnIntent = new Intent();
					returnIntent.putExtra("requestCode", RequestCase.REBET_PLAY_SLIP);
					returnIntent.putExtra("playSlipData", "");
					returnIntent.putExtra("betInput", betInput);
					setResult(RESULT_OK, returnIntent);

					finish();
				}
			}
		});

		// Clearing first makes the inflated detail view the container's only child.
		container.removeAllViews();
		container.addView(playSlipDetailView);

		// Without the extra, the detail text is empty, both action buttons are hidden, and
		// playHistory stays the default instance.
		if (getIntent().getParcelableExtra("playHistory") != null) {
			playHistory = getIntent().getParcelableExtra("playHistory");
			betDetail.setText(playHistory.getPlayOutput());

			// The entry's cancel flag alone decides whether cancelling is offered.
			if (playHistory.isCancelFlag()) {
				cancelBetButton.setVisibility(View.VISIBLE);
			} else {
				cancelBetButton.setVisibility(View.GONE);
			}

			// Status "Error" hides rebet; every other status shows it.
			if (playHistory.getPlayStatus().equals("Error")) {
				rebetButton.setVisibility(View.GONE);
			} else if (playHistory.getPlayStatus().equals("Cancelled")) {
				rebetButton.setVisibility(View.VISIBLE);
			} else {
				rebetButton.setVisibility(View.VISIBLE);
			}
		} else {
			betDetail.setText("");
			cancelBetButton.setVisibility(View.GONE);
			rebetButton.setVisibility(View.GONE);
		}

		// The dialog is posted through runOnUiThread, so it is shown on the main thread whichever
		// thread reports the error.
		BluetoothPrinterConnection.getInstance().setOnPrinterErrorListener(new BluetoothPrinterConnection.OnPrinterErrorListener() {

			@Override
			public void onPrinterError() {
				runOnUiThread(new Runnable() {
					public void run() {
						displayCustomDialog(R.drawable.alert_big, application.getLanguageTranslation("M00541"), application.getLanguageTranslation("M00555"), application.getLanguageTranslation("M00624"), null, null, null);
					}
				});
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_play_slip_detail, menu);
		// The print item's title is set at runtime from the translation table.
		MenuItem menuItem = menu.findItem(R.id.print);
		menuItem.setTitle(application.getLanguageTranslation("M00557"));

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.print:
				// Printing is started without a busy check; failures come back through the error
				// listener set in onCreate.
				BluetoothPrinterConnection.getInstance().connectAndPrint(playHistory.getPlayOutput());
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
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
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Clearing the listener stops the shared printer singleton from calling back into this
		// finished activity and showing dialogs on it.
		BluetoothPrinterConnection.getInstance().setOnPrinterErrorListener(null);
	}

	/**
	 * Any exception is caught and logged, so the confirmation toast appears only when the clip was
	 * actually set.
	 */
	public void copyPlaySlipToClipboard() {
		try {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("playHistory", playHistory.getPlayOutput());
			clipboard.setPrimaryClip(clip);
			Toast.makeText(this, application.getLanguageTranslation("M00556"), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The chooser lets the user pick any app that accepts plain text; the shared text is the same
	 * output shown on screen.
	 */
	public void sharePlaySlip() {
		Intent sharingIntent = new Intent();
		sharingIntent.setAction(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, playHistory.getPlayOutput());
		startActivity(Intent.createChooser(sharingIntent, application.getLanguageTranslation("M00549")));
	}
}
