/*
 * Shows a searchable list of wallet types received as JSON in the "walletType" extra, and returns
 * the one the user taps. onCreate decodes the list into walletTypes and keeps a full copy in
 * tempWalletTypes. The adapter is built on walletTypes, and the search listener filters by
 * clearing and refilling that same list from the copy, then notifying the adapter. A tap sends the
 * row's icon, text and value back with RESULT_OK and finishes. Back first collapses an open search
 * box before leaving the screen.
 */
package com.valrador.activity;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valrador.R;
import com.valrador.adapter.SelectWalletTypeListAdapter;
import com.valrador.model.WalletType;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class SelectWalletTypeActivity extends BaseActivity {

	private String mClassName = getClass().getSimpleName();

	private SelectWalletTypeListAdapter adapter;

	private SearchView searchView;

	/**
	 * tempWalletTypes keeps every decoded entry so that an emptied query can restore the full
	 * list; walletTypes is the list handed to the adapter and is filtered in place.
	 */
	private ArrayList<WalletType> tempWalletTypes = new ArrayList<>();
	private ArrayList<WalletType> walletTypes = new ArrayList<>();

	private TextView noResults;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_standard);

		AppBarLayout appBarLayout = findViewById(R.id.toolbar_layout);
		Toolbar toolbar = findViewById(R.id.toolbar);
		TabLayout tabLayout = findViewById(R.id.tab_layout);
		setSupportActionBar(toolbar);
		tabLayout.setVisibility(View.GONE);
		getSupportActionBar().setTitle(application.getLanguageTranslation("M00802"));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

		//Clear translucent status bar for >=Lollipop
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		FrameLayout container = findViewById(R.id.container);

		View view = LayoutInflater.from(this).inflate(R.layout.layout_select_wallet_type, null);
		noResults = view.findViewById(R.id.no_results);
		noResults.setText(application.getLanguageTranslation("E00179"));
		noResults.setVisibility(View.GONE);

		RecyclerView walletTypeList = view.findViewById(R.id.wallet_type_list);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		walletTypeList.setLayoutManager(linearLayoutManager);

		// With no extras at all, walletTypes stays the empty list from its initializer, and a
		// missing "walletType" string also gives an empty list, so the no-results text is shown.
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().getString("walletType") != null) {
				walletTypes = new Gson().fromJson(getIntent().getExtras().getString("walletType"), new TypeToken<ArrayList<WalletType>>() {}.getType());
			} else {
				walletTypes = new ArrayList<>();
			}
		}
		// The copy is taken only after decoding, so filtering can always rebuild from the complete
		// set.
		tempWalletTypes.addAll(walletTypes);

		adapter = new SelectWalletTypeListAdapter(this, walletTypes);
		adapter.setOnWalletTypeClickListener(new SelectWalletTypeListAdapter.OnWalletTypeClickListener() {
			@Override
			public void onWalletTypeClicked(int position) {
				// isProcessing comes from BaseActivity, and taps are ignored while it is true. The
				// position indexes the current, possibly filtered walletTypes: if a query leaves
				// one match, position 0 returns that match rather than the first entry of the full
				// list.
				if (!isProcessing) {
					Intent returnIntent = new Intent();
					returnIntent.putExtra("icon", walletTypes.get(position).getIcon());
					returnIntent.putExtra("text", walletTypes.get(position).getText());
					returnIntent.putExtra("value", walletTypes.get(position).getValue());
					setResult(Activity.RESULT_OK, returnIntent);
					finish();
				}
			}
		});
		walletTypeList.setAdapter(adapter);
		if (walletTypes.size() > 0) {
			noResults.setVisibility(View.GONE);
		} else {
			noResults.setVisibility(View.VISIBLE);
		}

		// The container is emptied so that only this inflated layout sits inside it.
		container.removeAllViews();
		container.addView(view);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_select_wallet_type, menu);

		MenuItem searchMenuItem = menu.findItem(R.id.action_search);
		searchMenuItem.setTitle(application.getLanguageTranslation("M00804"));
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchView = (SearchView) searchMenuItem.getActionView();
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setQueryHint(application.getLanguageTranslation("M00804"));
		// Reflection sets TextView's private cursor-drawable field on the search text box. If the
		// field can't be found or set, the exception is only printed and the default cursor stays.
		EditText searchSrcTxt = searchView.findViewById(R.id.search_src_text);
		try {
			Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
			mCursorDrawableRes.setAccessible(true);
			mCursorDrawableRes.set(searchSrcTxt, R.drawable.search_view_edit_text_cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ImageView searchButtonImg = searchView.findViewById(R.id.search_button);
		searchButtonImg.setImageResource(R.drawable.ic_action_search);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning false leaves submit handling to SearchView, because filtering already
				// happens on each keystroke.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Matching is a case-insensitive substring test on getText, so a query of "Pay"
				// keeps an entry whose text is "E-Payment". An empty query restores every entry
				// from tempWalletTypes.
				walletTypes.clear();
				if (newText.length() > 0) {
					for (WalletType walletType : tempWalletTypes) {
						if (walletType.getText().toLowerCase().contains(newText.toLowerCase())) {
							walletTypes.add(walletType);
						}
					}
				} else {
					walletTypes.addAll(tempWalletTypes);
				}
				adapter.notifyDataSetChanged();
				if (walletTypes.size() > 0) {
					noResults.setVisibility(View.GONE);
				} else {
					noResults.setVisibility(View.VISIBLE);
				}
				return true;
			}
		});

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onSupportNavigateUp() {
		// The Up arrow is routed through onBackPressed so that it also collapses an open search
		// first.
		onBackPressed();
		return true;
	}

	@Override
	public void onBackPressed() {
		// While the search box is expanded, back only collapses it; a second back leaves the
		// activity.
		if (!searchView.isIconified()) {
			searchView.onActionViewCollapsed();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
