/*
 * Shows a text report whose JSON payload arrives in the "reportData" intent extra, with copy and
 * share actions for the report text. The title joins the "betType" and "reportType" extras.
 * reportCallback parses the payload into the reportData field and the detail view, and also
 * updates the stored credit limit and balance when present. Copy and share read that field, so
 * they give an empty string when no payload arrived or the payload has no readable "reportData"
 * key.
 */
package com.valrador.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.valrador.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends BaseActivity {

	private String mClassName = getClass().getSimpleName();
	private TextView reportTitle;
	/**
	 * Kept as fields so reportCallback can fill the detail text outside the local scope of
	 * onCreate.
	 */
	private TextView reportDetail;
	/**
	 * Starts empty so copy and share still have a string when no report was parsed.
	 */
	private String reportData = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_standard);

		AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.toolbar_layout);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
		setSupportActionBar(toolbar);
		tabLayout.setVisibility(View.GONE);
		getSupportActionBar().setTitle(application.getLanguageTranslation("M00289"));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

		// Clear FLAG_TRANSLUCENT_STATUS flag:
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		FrameLayout container = (FrameLayout) findViewById(R.id.container);
		LayoutInflater inflater = LayoutInflater.from(this);

		// Report
		View reportView = inflater.inflate(R.layout.layout_report, null);
		reportTitle = (TextView) reportView.findViewById(R.id.report_title);
		reportDetail = (TextView) reportView.findViewById(R.id.report_detail);
		LinearLayout copySection = (LinearLayout) reportView.findViewById(R.id.copy_section);
		ImageButton copyButton = (ImageButton) reportView.findViewById(R.id.copy_button);
		TextView copyLabel = (TextView) reportView.findViewById(R.id.copy_label);
		LinearLayout shareSection = (LinearLayout) reportView.findViewById(R.id.share_section);
		ImageButton shareButton = (ImageButton) reportView.findViewById(R.id.share_button);
		TextView shareLabel = (TextView) reportView.findViewById(R.id.share_label);

		// Both extras are required; if either is missing, the title keeps the layout's own text.
		if (getIntent().getStringExtra("betType") != null && getIntent().getStringExtra("reportType") != null) {
			// Example: betType "X" and reportType "Y" give "X Y", or "XY" when the app language is
			// "chinese".
			reportTitle.setText(getIntent().getStringExtra("betType") + (application.getLanguage().equals("chinese") ? "" : " ") + getIntent().getStringExtra("reportType"));
		}

		// Toolbar
		copySection.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				copyReportToClipboard();
			}
		});

		// The section and its icon button both call the same method, so tapping the label area or
		// the icon gives the same result.
		copyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				copyReportToClipboard();
			}
		});

		shareSection.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				shareReport();
			}
		});

		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				shareReport();
			}
		});

		// Clearing first makes the report view the container's only child.
		container.removeAllViews();
		container.addView(reportView);

		// The payload is parsed only when the extra is present; otherwise the detail stays as
		// inflated and reportData stays empty.
		if (getIntent().getStringExtra("reportData") != null) {
			reportCallback(getIntent().getStringExtra("reportData"));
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
		super.onDestroy();
	}

	/**
	 * Example: {"reportData":"R","creditBalance":10} shows "R" and stores balance 10, leaving the
	 * limit unchanged. A missing "reportData" key throws at getString, so neither the text nor the
	 * credit figures change.
	 */
	public void reportCallback(String data) {
		try {
			JSONObject dataObject = new JSONObject(data);

			reportData = dataObject.getString("reportData");
			reportDetail.setText(reportData);

			if (dataObject.has("creditLimit")) {
				application.setCreditLimit(dataObject.getDouble("creditLimit"));
			}

			if (dataObject.has("creditBalance")) {
				application.setCreditBalance(dataObject.getDouble("creditBalance"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the parsed report text, not the raw JSON payload; any exception is only logged, and
	 * in that case no toast appears.
	 */
	public void copyReportToClipboard() {
		try {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("report", reportData);
			clipboard.setPrimaryClip(clip);
			Toast.makeText(this, application.getLanguageTranslation("M00556"), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shares the same parsed text through a chooser that lists every app accepting plain text.
	 */
	public void shareReport() {
		Intent sharingIntent = new Intent();
		sharingIntent.setAction(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, reportData);
		startActivity(Intent.createChooser(sharingIntent, application.getLanguageTranslation("M00549")));
	}
}
