/*
 * Shows the signed-in user's bet history as a paged list grouped under date headings. The list
 * supports pull-to-refresh and load-more paging, a tap opens the details screen, a long press
 * shows the slip input in a dialog, and a menu action opens search. Pages come from the
 * "memberBetHistory" call made through MainActivity.callWebservice. Every entry point checks
 * MainActivity.isProcessing, loadPlaySlipData sets it, and each of its response callbacks clears
 * it, so requests don't overlap. playSlipCallback parses a page into playHistories, rebuilds the
 * date title rows and notifies the adapter. When a details or search screen returns a cancel
 * result, onActivityResult stores it and onResume reloads, either from returned JSON or from the
 * server.
 */
package com.valrador.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valrador.R;
import com.valrador.activity.MainActivity;
import com.valrador.activity.PlaySlipDetailActivity;
import com.valrador.activity.SearchPlaySlipActivity;
import com.valrador.adapter.PlaySlipListAdapter;
import com.valrador.model.CurlResponse;
import com.valrador.model.PlayHistory;
import com.valrador.model.RequestCase;
import com.valrador.util.CurlWebService;
import com.valrador.util.General;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaySlipFragment extends BaseFragment {

	/**
	 * Used only as the log tag for the web service responses.
	 */
	private String mClassName = this.getClass().getSimpleName();
	
	public PlaySlipListAdapter adapter;
	/**
	 * Holds PLAY_SLIP rows, TITLE rows and, while a load-more request is running, one trailing
	 * null that stands for the loading row. The adapter is given this list, and the fragment edits
	 * it and then calls notifyDataSetChanged.
	 */
	public ArrayList<PlayHistory> playHistories = new ArrayList<>();
	/**
	 * The page to request next. playSlipCallback overwrites it with the server's value, and failed
	 * load-more requests step it back.
	 */
	private int pageNumber = 1;
	/**
	 * Load-more stops once pageNumber equals this. Its starting value of 1 matches pageNumber, so
	 * no load-more runs before the first response arrives.
	 */
	private int totalPage = 1;
	private int totalRecord = 1;
	private int numRecord = 1;
	/**
	 * JSON handed back by the details screen after a cancel. Empty means the next reload must ask
	 * the server instead.
	 */
	private String playSlipData = "";
	/**
	 * True while a page-append request is running. It suppresses the loading dialog and tells the
	 * callbacks to remove the trailing null placeholder.
	 */
	public boolean isLoadMore = false;
	
	/**
	 * Set in onActivityResult and consumed in onResume, which runs after it.
	 */
	private boolean reloadList = false;
	
	public SwipeRefreshLayout playSlipListSwipe;
	public TextView noResults;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		setHasOptionsMenu(true);
		
		// The casts below assume the fragment is hosted by MainActivity. They mark it as the
		// current fragment and set up the title, home indicator, tabs and bottom bar.
		View view = inflater.inflate(R.layout.fragment_play_slip, container, false);
		
		((MainActivity) getActivity()).currentFragment = FragmentCase.FRAGMENT_PLAY_SLIP;
		((MainActivity) getActivity()).setTitle(application.getLanguageTranslation("M00323"));
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_menu);
        ((MainActivity) getActivity()).invalidateOptionsMenu();
        ((MainActivity) getActivity()).tabLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).bottomNavigation.setVisibility(View.VISIBLE);
        
		
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		playSlipListSwipe = (SwipeRefreshLayout) view.findViewById(R.id.play_slip_list_swipe);
		playSlipListSwipe.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
		playSlipListSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				
				// A refresh restarts from page 1 and passes true, so the swipe spinner shows
				// progress instead of the loading dialog.
				if (getActivity() != null && !((MainActivity) getActivity()).isProcessing) {
					pageNumber = 1;
					loadPlaySlipData(true);
				}
				
			}
		});

		noResults = (TextView) view.findViewById(R.id.no_results);
		noResults.setText(application.getLanguageTranslation("E00179"));
		noResults.setVisibility(View.GONE);
		final RecyclerView playSlipList = (RecyclerView) view.findViewById(R.id.play_slip_list);
		final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		playSlipList.setLayoutManager(linearLayoutManager);
		adapter = new PlaySlipListAdapter(getActivity(), playSlipList, playHistories);

		adapter.setOnPlaySlipClickListener(new PlaySlipListAdapter.OnPlaySlipClickListener() {
			@Override
			public void onPlaySlipClicked(int position) {
				
				if (getActivity() != null && !((MainActivity) getActivity()).isProcessing) {
					Intent newActivity = new Intent(getActivity(), PlaySlipDetailActivity.class);
					// This putExtra overload needs PlayHistory to be Serializable or Parcelable.
					newActivity.putExtra("playHistory", playHistories.get(position));
					// Uses the PLAY_SLIP request code, so onActivityResult handles what the
					// details screen returns.
					startActivityForResult(newActivity, RequestCase.PLAY_SLIP);
				}
				
			}

			@Override
			public void onPlaySlipLongClicked(int position) {
				
				if (getActivity() != null && !((MainActivity) getActivity()).isProcessing) {
					displayPlaySlipDialog(playHistories.get(position));
				}
				
			}
		});

		adapter.setOnLoadMoreListener(new PlaySlipListAdapter.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				
				if (!isLoadMore && getActivity() != null && !((MainActivity) getActivity()).isProcessing) {
					// Example: with page 2 of 3 loaded, 2 != 3, so page 3 is requested; once
					// pageNumber is 3, scrolling further requests nothing.
					if (pageNumber != totalPage) {
						isLoadMore = true;
						
						// The null placeholder is removed when the response arrives: by
						// playSlipCallback on success and by the callbacks on error.
						playHistories.add(null);
						// The notify is posted to a later frame because RecyclerView rejects
						// adapter notifications made during a scroll callback.
						playSlipList.post(new Runnable() {
							@Override
							public void run() {
								adapter.notifyDataSetChanged();
							}
						});
						
						// The page is advanced before the request, and the error paths undo this.
						pageNumber = pageNumber + 1;
						loadPlaySlipData(false);
					}
				}
				
			}
		});
		
		playSlipList.setAdapter(adapter);

		// Fetches only when nothing is loaded yet, so rows already in playHistories are reused
		// when the view is recreated.
		if (playHistories.isEmpty()) {
			if (getActivity() != null && !((MainActivity) getActivity()).isProcessing) {
				pageNumber = 1;
				loadPlaySlipData(false);
			}
		}
		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.fragment_play_slip, menu);

		MenuItem searchPlaySlip = menu.findItem(R.id.search_play_slip);
		searchPlaySlip.setTitle(application.getLanguageTranslation("M00330"));
		super.onCreateOptionsMenu(menu, inflater);
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.search_play_slip:

				if (getActivity() != null && !((MainActivity) getActivity()).isProcessing) {
					Intent newActivity = new Intent(getActivity(), SearchPlaySlipActivity.class);
					// Shares the PLAY_SLIP request code, so search results also go through
					// onActivityResult.
					startActivityForResult(newActivity, RequestCase.PLAY_SLIP);
				}

				return true;
		}

		return super.onOptionsItemSelected(item);
		
	}


	@Override
	public void onResume() {
		super.onResume();

		if (reloadList) {
			reloadList = false;
			
			if (getActivity() != null && !((MainActivity) getActivity()).isProcessing) {
				// The returned JSON is parsed locally with no network call. The loading dialog is
				// shown and dismissed around that synchronous parse.
				if (!playSlipData.equals("")) {
					((MainActivity) getActivity()).isProcessing = true;
					((MainActivity) getActivity()).displayLoadingDialog();
					// Since isLoadMore is false, page 1 makes playSlipCallback clear the list
					// before adding the parsed rows.
					pageNumber = 1;
					playSlipCallback(playSlipData);
					// Cleared so the same data is not applied again on a later resume.
					playSlipData = "";
					((MainActivity) getActivity()).isProcessing = false;
					((MainActivity) getActivity()).dismissLoadingDialog();
				} else {
					pageNumber = 1;
					loadPlaySlipData(false);
				}
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == RequestCase.PLAY_SLIP && resultCode == Activity.RESULT_OK) {
			// A cancel result only schedules the reload for onResume. Any other OK result sends
			// its betInput strings to MainActivity.setupPlayFragment with the default play
			// fragment.
			if (data.getIntExtra("requestCode", 0) == RequestCase.CANCEL_PLAY_SLIP) {
				reloadList = true;
				playSlipData = data.getStringExtra("playSlipData") != null ? data.getStringExtra("playSlipData") : "";
			} else if (getActivity() != null) {
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("betInput", data.getStringArrayListExtra("betInput"));
				((MainActivity) getActivity()).setupPlayFragment(application.getDefaultPlayFragment(), bundle);
			}
		}

	}
	

	/**
	 * isRefreshing selects the swipe spinner. Otherwise the loading dialog is shown, except during
	 * load-more, where the placeholder row signals loading. The request sends pageNumber and the
	 * user ID as clientID.
	 */
	public void loadPlaySlipData(final boolean isRefreshing) {
		
		if (getActivity() != null) {
			((MainActivity) getActivity()).isProcessing = true;
		}
		
		if (isRefreshing) {
			playSlipListSwipe.setRefreshing(true);
		} else {
			if (!isLoadMore && getActivity() != null) {
				((MainActivity) getActivity()).displayLoadingDialog();
			}
		}
		
		Map<String, Object> inputMap = new HashMap<>();
		inputMap.put("pageNumber", pageNumber);
		inputMap.put("clientID", application.getUserID());
		
		if (getActivity() != null) {
			((MainActivity) getActivity()).callWebservice(application.getWebserviceUrl(), "memberBetHistory", inputMap, new CurlWebService.CurlWebServiceListener() {
				@Override
				public void onTaskCompleted(CurlResponse curlResponse) {
					Log.i(mClassName, "memberBetHistory (Status) => " + curlResponse.getStatus());
					Log.i(mClassName, "memberBetHistory (Code) => " + curlResponse.getCode());
					Log.i(mClassName, "memberBetHistory (Message) => " + curlResponse.getMessage());
					Log.i(mClassName, "memberBetHistory (Data) => " + curlResponse.getData());
					
					// On success the page is parsed into the list, then the drawer is set up again
					// and the busy state cleared.
					playSlipCallback(curlResponse.getData());
					if (getActivity() != null) {
						((MainActivity) getActivity()).setupLeftDrawer();
						((MainActivity) getActivity()).isProcessing = false;
						((MainActivity) getActivity()).dismissLoadingDialog();
					}
					// Cleared only after playSlipCallback, because that method reads isLoadMore to
					// decide whether to drop the placeholder.
					isLoadMore = false;
					playSlipListSwipe.setRefreshing(false);
				}

				@Override
				public void onTaskError(CurlResponse curlResponse) {
					Log.i(mClassName, "memberBetHistory (Status) => " + curlResponse.getStatus());
					Log.i(mClassName, "memberBetHistory (Code) => " + curlResponse.getCode());
					Log.i(mClassName, "memberBetHistory (Message) => " + curlResponse.getMessage());
					
					// An error payload may still carry credit values. If parsing fails, the
					// failure is only logged.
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
					
					// Example: a failed request for page 3 while page 2 is shown removes the
					// placeholder and sets pageNumber back to 2, so the next scroll asks for page
					// 3 again.
					if (isLoadMore) {
						playHistories.remove(playHistories.size() - 1);
						pageNumber = pageNumber - 1;
					}
					if (playHistories.size() > 0) {
						noResults.setVisibility(View.GONE);
					} else {
						noResults.setVisibility(View.VISIBLE);
					}
					adapter.notifyDataSetChanged();
					if (getActivity() != null) {
						((MainActivity) getActivity()).setupLeftDrawer();
						((MainActivity) getActivity()).isProcessing = false;
						((MainActivity) getActivity()).dismissLoadingDialog();
					}
					isLoadMore = false;
					playSlipListSwipe.setRefreshing(false);
					if (getActivity() != null) {
						// For code "3", confirming the dialog resets application data and opens
						// login. Other codes get a plain message dialog.
						if (curlResponse.getCode().equals("3")) {
							((MainActivity) getActivity()).displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									application.resetData();
									((MainActivity) getActivity()).goToLogin();
								}
							});
						} else {
							((MainActivity) getActivity()).displayCommonDialog(curlResponse.getMessage(), null);
						}
					}
				}

				@Override
				public void onConnectionError(CurlResponse curlResponse) {
					// Same list cleanup as the error path, without the drawer setup, followed by
					// the connection error dialog.
					if (isLoadMore) {
						playHistories.remove(playHistories.size() - 1);
						pageNumber = pageNumber - 1;
					}
					if (playHistories.size() > 0) {
						noResults.setVisibility(View.GONE);
					} else {
						noResults.setVisibility(View.VISIBLE);
					}
					adapter.notifyDataSetChanged();
					if (getActivity() != null) {
						((MainActivity) getActivity()).isProcessing = false;
						((MainActivity) getActivity()).dismissLoadingDialog();
					}
					isLoadMore = false;
					playSlipListSwipe.setRefreshing(false);
					if (getActivity() != null) {
						((MainActivity) getActivity()).connectErrorDialog();
					}
				}

				@Override
				public void onLatestVersionAvailable(CurlResponse curlResponse) {
					Log.i(mClassName, "memberBetHistory (Status) => " + curlResponse.getStatus());
					Log.i(mClassName, "memberBetHistory (Code) => " + curlResponse.getCode());
					Log.i(mClassName, "memberBetHistory (Message) => " + curlResponse.getMessage());
					
					// If the payload has no "link", link stays empty, so a
					// plain message dialog is shown instead of one that opens the link.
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
					
					// Removes the placeholder so the list does not keep an endless loading row.
					if (isLoadMore) {
						playHistories.remove(playHistories.size() - 1);
					}
					if (playHistories.size() > 0) {
						noResults.setVisibility(View.GONE);
					} else {
						noResults.setVisibility(View.VISIBLE);
					}
					adapter.notifyDataSetChanged();
					if (getActivity() != null) {
						((MainActivity) getActivity()).setupLeftDrawer();
						((MainActivity) getActivity()).isProcessing = false;
						((MainActivity) getActivity()).dismissLoadingDialog();
					}
					isLoadMore = false;
					playSlipListSwipe.setRefreshing(false);
					if (getActivity() != null) {
						if (link != null && !link.equals("")) {
							final String downloadLink = link;
							((MainActivity) getActivity()).displayCommonDialog(curlResponse.getMessage(), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent newActivity;
									try {
										// "android.intent.action.VIEW" is Intent.ACTION_VIEW.
										// Failures such as no app able to handle the link are
										// caught and only logged.
										newActivity = new Intent("android.intent.action.VIEW", Uri.parse(downloadLink));
										startActivity(newActivity);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						} else {
							((MainActivity) getActivity()).displayCommonDialog(curlResponse.getMessage(), null);
						}
					}
				}
			});
		}

	}


	/**
	 * Reads the paging totals and the server's page number. It then removes the placeholder (for
	 * load-more) or clears the list (for page 1), appends the entries and stores any credit
	 * values. If a JSONException stops parsing partway, entries appended before the failure are
	 * kept, and the title rebuild and notify below still run.
	 */
	public void playSlipCallback(String jsonData) {
		
		// Extract play slip data
		try {
			JSONObject data = new JSONObject(jsonData);
			totalPage = data.getInt("totalPage");
			pageNumber = Integer.valueOf(data.getString("pageNumber"));
			totalRecord = data.getInt("totalRecord");
			numRecord = Integer.valueOf(data.getString("numRecord"));
			// A request that is neither load-more nor page 1 appends to the existing rows.
			if (isLoadMore) {
				playHistories.remove(playHistories.size() - 1);
			} else {
				if (pageNumber == 1) {
					playHistories.clear();
				}
			}
			JSONArray betHistory = data.getJSONArray("betHistory");
			for (
					int i = 0;
					i < betHistory.length();
					i++) {
				
				// This skips JSON null entries, because org.json's JSONObject.NULL equals null.
				if (!betHistory.get(i).equals(null)) {
					JSONObject betHistory1 = betHistory.getJSONObject(i);
					
					PlayHistory playHistory = new PlayHistory();
					playHistory.setPlayHistoryDataType(PlayHistory.PlayHistoryDataType.PLAY_SLIP);
					playHistory.setPlayID(betHistory1.getLong("betID"));
					playHistory.setPlayOrder(betHistory1.getInt("betOrder"));
					playHistory.setPlayTime(betHistory1.getString("betTime"));
					playHistory.setConfirmationNumber(betHistory1.getLong("confNumber"));
					// "<br />" markers are stripped from the input and output text.
					playHistory.setPlayInput(betHistory1.getString("betInput").replace("<br />", ""));
					playHistory.setPlayOutput(betHistory1.getString("betOutput").replace("<br />", ""));
					playHistory.setPlayStatus(betHistory1.getString("betStatus"));
					playHistory.setCustomerPhone(betHistory1.getString("customerPhone"));
					// Amounts are kept both as the number from General.parseDouble and as the
					// server's raw string.
					playHistory.setTotalAmount(General.parseDouble(betHistory1.getString("totalAmount")));
					playHistory.setTotalAmountStr(betHistory1.getString("totalAmount"));
					playHistory.setTotalPayout(General.parseDouble(betHistory1.getString("totalPayout")));
					playHistory.setTotalPayoutStr(betHistory1.getString("totalPayout"));
					// Only 1 counts as cancelled; any other integer is false.
					playHistory.setCancelFlag(betHistory1.getInt("cancelFlag") == 1);
					
					playHistories.add(playHistory);
				}
				
			}
			if (data.has("creditLimit")) {
				application.setCreditLimit(data.getDouble("creditLimit"));
			}
			if (data.has("creditBalance")) {
				application.setCreditBalance(data.getDouble("creditBalance"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Create Section under Play Slip List
		ArrayList<PlayHistory> tempPlayHistories = new ArrayList<>();
		String previousDate = "";
		// Rebuilds the whole list, keeping only non-null PLAY_SLIP rows, so titles from earlier
		// pages are dropped and regenerated rather than duplicated. The date is the part of
		// playTime before the first space. Example: times "d1 10:00", "d1 11:00", "d2 09:00" give
		// title d1, row, row, title d2, row. A date that appears again after a different one gets
		// a second title.
		for (int i = 0; i < playHistories.size(); i++) {
			if (playHistories.get(i) != null && playHistories.get(i).getPlayHistoryDataType() == PlayHistory.PlayHistoryDataType.PLAY_SLIP) {
				if (!playHistories.get(i).getPlayTime().split(" ")[0].equals(previousDate)) {
					// Add date as title
					PlayHistory playHistoryTitle = new PlayHistory();
					playHistoryTitle.setPlayHistoryDataType(PlayHistory.PlayHistoryDataType.TITLE);
					playHistoryTitle.setPlayTime(playHistories.get(i).getPlayTime().split(" ")[0]);
					tempPlayHistories.add(playHistoryTitle);
				}
				tempPlayHistories.add(playHistories.get(i));
				previousDate = playHistories.get(i).getPlayTime().split(" ")[0];
			}
		}
		
		// Contents are replaced in place, keeping the same list object that was handed to the
		// adapter.
		playHistories.clear();
		playHistories.addAll(tempPlayHistories);
		
		if (playHistories.size() > 0) {
			noResults.setVisibility(View.GONE);
		} else {
			noResults.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
		
	}

	/**
	 * Shows the slip's time as the label and its input text as the body. The OK button cancels the
	 * dialog.
	 */
	public void displayPlaySlipDialog(final PlayHistory playHistory) {
		
		final Dialog playSlipDialog = new Dialog(getActivity());
		playSlipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		playSlipDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		playSlipDialog.setContentView(R.layout.dialog_play_slip);

		TextView playSlipLabel = (TextView) playSlipDialog.findViewById(R.id.play_slip_label);
		TextView playSlip = (TextView) playSlipDialog.findViewById(R.id.play_slip);
		Button okButton = (Button) playSlipDialog.findViewById(R.id.ok_button);

		playSlipLabel.setText(playHistory.getPlayTime());
		playSlip.setText(playHistory.getPlayInput());
		
		okButton.setText(application.getLanguageTranslation("M00624"));
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				playSlipDialog.cancel();
				
			}
		});

		playSlipDialog.show();
		
	}
	
}
