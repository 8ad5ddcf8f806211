/*
 * Shows a list as a printer status row at position 0, one row per PlayItem, and a grand total row
 * after the last item. Binding fills each play row's FlexboxLayout with new chip views, built from
 * the item's number bets, companies or draw dates, and maps each bet token to an icon or a text
 * label. calculateGrandTotal walks the items in list order. It carries the latest date and company
 * counts forward and applies them to amounts parsed from later number items. The printer setter
 * and calculateGrandTotal both end with notifyDataSetChanged, so callers use them to refresh those
 * rows.
 */
package com.valrador.adapter;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.valrador.R;
import com.valrador.ValraDorApplication;
import com.valrador.model.Company;
import com.valrador.model.DrawDate;
import com.valrador.model.NumberBet;
import com.valrador.model.PlayItem;
import com.valrador.util.CompanyUtil;
import com.valrador.util.General;
import com.valrador.util.Permutation;

import java.util.ArrayList;

/**
 * Adapter positions run one ahead of playItemArrayList indexes because the printer row takes
 * position 0.
 */
public class PlayItemListAdapter extends RecyclerView.Adapter<PlayItemListAdapter.ItemViewHolder> {

	private String mClassName = getClass().getSimpleName();
	private Context context;
	private ValraDorApplication application;
	/**
	 * View type codes returned by getItemViewType and compared in onCreateViewHolder and
	 * onBindViewHolder to choose the layout and the binding branch.
	 */
	private static int TYPE_PRINTER = 1;
	private static int TYPE_PLAY_ITEM = 2;
	private static int TYPE_GRAND_TOTAL = 3;
    /**
     * calculateGrandTotal compares betType with this constant to decide whether the company count
     * joins the product.
     */
    private static final String BET_TYPE_MUTLIPLY = "multiply";
    private static final String BET_TYPE_DIVIDE = "divide";
	/**
	 * The constructor keeps the caller's list itself, so changes the caller makes to it show up
	 * here after a notify call.
	 */
	private ArrayList<PlayItem> playItemArrayList;
	private OnPlayItemClickListener onPlayItemClickListener;
	/**
	 * Picks the color and the translation key shown in the printer row.
	 */
	private boolean isPrinterOnline = false;
	/**
	 * Reset to zero and rebuilt by each calculateGrandTotal call; the total row shows it with two
	 * decimals.
	 */
	private double grandTotal = 0;
    /**
     * Until setBetType is called this matches neither constant, so number totals leave out the
     * company count.
     */
    private String betType = "";

	/**
	 * The application object is not stored here; onBindViewHolder looks it up on each bind.
	 */
	public PlayItemListAdapter(Context context, ArrayList<PlayItem> playItemArrayList) {
		this.context = context;
		this.playItemArrayList = playItemArrayList;
	}

	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater;
		View itemView;
		if (viewType == TYPE_PRINTER) {
			inflater = LayoutInflater.from(parent.getContext());
			itemView = inflater.inflate(R.layout.adapter_play_printer, parent, false);

			return new ItemViewHolder(itemView);
		}
		else if (viewType == TYPE_GRAND_TOTAL) {
			inflater = LayoutInflater.from(parent.getContext());
			itemView = inflater.inflate(R.layout.adapter_play_grand_total, parent, false);
			
			return new ItemViewHolder(itemView);
		}
		else {
			inflater = LayoutInflater.from(parent.getContext());
			itemView = inflater.inflate(R.layout.adapter_play, parent, false);

			return new ItemViewHolder(itemView);
		}
	}

	@Override
	public void onBindViewHolder(ItemViewHolder holder, final int position) {
		// The cast requires the context's application to be a ValraDorApplication; it supplies the
		// translated printer status text.
		application = (ValraDorApplication) context.getApplicationContext();
		int type = getItemViewType(position);
		if (type == TYPE_PRINTER) {
			// Online and offline share the same two views and differ only in the color resource
			// and the translation key.
			if (isPrinterOnline) {
				holder.printerIcon.setColorFilter(ContextCompat.getColor(context, R.color.printer_online));
				holder.printerStatus.setTextColor(ContextCompat.getColor(context, R.color.printer_online));
				holder.printerStatus.setText(application.getLanguageTranslation("M00550"));
			}
			else {
				holder.printerIcon.setColorFilter(ContextCompat.getColor(context, R.color.printer_offline));
				holder.printerStatus.setTextColor(ContextCompat.getColor(context, R.color.printer_offline));
				holder.printerStatus.setText(application.getLanguageTranslation("M00551"));
			}
		}
		else if (type == TYPE_GRAND_TOTAL){
			// Prefixes the Greek capital sigma and a dollar sign to the total, formatted to two
			// decimals.
			holder.playGrandTotal.setText("\u03A3" + " $" + General.numberFormat(grandTotal, 2, false));
		}
		else {
			// Subtracts one for the printer row, so adapter position 1 binds list index 0.
			final PlayItem playItem = (PlayItem) getItem(position-1);
			holder.playItemContainer.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reports the list index, not the adapter position. The listener field is
						// used without a check, so setOnPlayItemClickListener has to be called
						// before a play row can be tapped.
						onPlayItemClickListener.onPlayItemClicked(position-1);
					}
				});

			// Any type other than PHONE, NUMBER or COMPANY gets the date icon.
			if (playItem.getPlayItemType() == PlayItem.PlayItemType.PHONE)
				holder.playItemType.setImageResource(R.drawable.play_phone_bet);
			else if (playItem.getPlayItemType() == PlayItem.PlayItemType.NUMBER)
				holder.playItemType.setImageResource(R.drawable.play_number_bet);
			else if (playItem.getPlayItemType() == PlayItem.PlayItemType.COMPANY)
				holder.playItemType.setImageResource(R.drawable.play_company_bet);
			else
				holder.playItemType.setImageResource(R.drawable.play_date_bet);

			if (playItem.isFocused()) {
				holder.playItemTypeContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.play_item_focus));
				// setBackground exists only from API 16; older devices take the deprecated
				// setBackgroundDrawable with the same drawable.
				if (Build.VERSION.SDK_INT >= 16)
					holder.playItem.setBackground(ContextCompat.getDrawable(context, R.drawable.play_text_box));
				else
					holder.playItem.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.play_text_box));
			}
			else {
				holder.playItemTypeContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.play_item_normal));
				holder.playItem.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
			}

			// Holders are recycled. Without clearing, the chips of an earlier bound item would
			// stay and new ones would be appended after them.
			holder.playItem.removeAllViews();

			// Phone and number items share one path: each NumberBet becomes one horizontal chip
			// holding one view per token.
			if (playItem.getPlayItemType() == PlayItem.PlayItemType.NUMBER || playItem.getPlayItemType() == PlayItem.PlayItemType.PHONE) {
				ArrayList<NumberBet> numberBets = playItem.getNumberBets();
				for (int i = 0; i < numberBets.size(); i++) {
					NumberBet numberBet = numberBets.get(i);
					LinearLayout linearLayout = new LinearLayout(context);
					// FlexboxLayout params let the chips wrap onto new lines inside the play row.
					FlexboxLayout.LayoutParams linearLayoutLayoutParams = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
					linearLayoutLayoutParams.setMargins((int) context.getResources().getDimension(R.dimen.play_item_text_margin), (int) context.getResources().getDimension(R.dimen.play_item_text_margin), (int) context.getResources().getDimension(R.dimen.play_item_text_margin), (int) context.getResources().getDimension(R.dimen.play_item_text_margin));
					linearLayout.setLayoutParams(linearLayoutLayoutParams);
					linearLayout.setOrientation(LinearLayout.HORIZONTAL);
					linearLayout.setGravity(Gravity.CENTER);
					linearLayout.setPadding((int) context.getResources().getDimension(R.dimen.play_item_text_padding), (int) context.getResources().getDimension(R.dimen.play_item_text_padding), (int) context.getResources().getDimension(R.dimen.play_item_text_padding), (int) context.getResources().getDimension(R.dimen.play_item_text_padding));
					linearLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.play_item));

					ArrayList<String> selectedNumberBet = numberBet.getNumberBet();
					// Two icon sizes: full size for amount and coin tokens, small and top-aligned
					// for marker tokens.
					LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.play_item_text_image), (int) context.getResources().getDimension(R.dimen.play_item_text_image));
					LinearLayout.LayoutParams smallImageViewLayoutParams = new LinearLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.play_item_text_image_small), (int) context.getResources().getDimension(R.dimen.play_item_text_image_small));
					smallImageViewLayoutParams.gravity = Gravity.TOP;

					for (int j = 0; j < selectedNumberBet.size(); j++) {
						ImageView imageView = new ImageView(context);
						TextView textView = new TextView(context);
						switch (selectedNumberBet.get(j)) {
							// In a NUMBER bet a "*" past index 2 that is also the last token draws
							// the swap icon; every other "*" draws the p icon. For example
							// [1,2,3,*] shows swap, while [1,*,2,3] shows p. In other bet types
							// the "*" is shown as plain text.
							case "*":
								if (numberBet.getNumberBetType() == NumberBet.NumberBetType.NUMBER) {
								    if (j >2 && j >= selectedNumberBet.size() - 1) {
                                        imageView.setLayoutParams(smallImageViewLayoutParams);
                                        imageView.setImageResource(R.drawable.play_swap_bet);
                                        linearLayout.addView(imageView);
                                    }
                                    else {
                                        imageView.setLayoutParams(smallImageViewLayoutParams);
                                        imageView.setImageResource(R.drawable.play_p_bet);
                                        linearLayout.addView(imageView);
                                    }
								}
								else {
									textView.setGravity(Gravity.CENTER);
									textView.setText(selectedNumberBet.get(j));
									textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.play_item_text));
									textView.setTextColor(ContextCompat.getColor(context, R.color.black));
									linearLayout.addView(textView);
								}
								break;
							case "**":
								imageView.setLayoutParams(smallImageViewLayoutParams);
								imageView.setImageResource(R.drawable.play_i_bet);
								linearLayout.addView(imageView);
								break;
							case "7*":
								imageView.setLayoutParams(smallImageViewLayoutParams);
								imageView.setImageResource(R.drawable.play_7d_bet);
								linearLayout.addView(imageView);
								break;
							case "$":
								imageView.setLayoutParams(imageViewLayoutParams);
								imageView.setImageResource(R.drawable.play_money_bet);
								linearLayout.addView(imageView);
								break;
							case "7D":
								imageView.setLayoutParams(imageViewLayoutParams);
								imageView.setImageResource(R.drawable.play_7d_coin_bet);
								linearLayout.addView(imageView);
								break;
							// The icon depends on how many digits the item's first NumberBet
							// holds, not the current bet. A first bet [1,2] gives 2 digits and the
							// two-digit icon; 3 or more digits give the ta icon.
							case "A":
								if (calculateDigitNumber(playItem.getNumberBets().get(0).getNumberBet()) == 1) {
									imageView.setLayoutParams(imageViewLayoutParams);
									imageView.setImageResource(R.drawable.play_1a_coin_bet);
									linearLayout.addView(imageView);
								}
								else if (calculateDigitNumber(playItem.getNumberBets().get(0).getNumberBet()) == 2) {
									imageView.setLayoutParams(imageViewLayoutParams);
									imageView.setImageResource(R.drawable.play_2a_coin_bet);
									linearLayout.addView(imageView);
								}
								else {
									imageView.setLayoutParams(imageViewLayoutParams);
									imageView.setImageResource(R.drawable.play_ta_coin_bet);
									linearLayout.addView(imageView);
								}
								break;
							// Unlike the other letters, B has a fourth case: 4 or more digits pick
							// the b icon, and exactly 3 digits fall through to the tb icon.
							case "B":
								if (calculateDigitNumber(playItem.getNumberBets().get(0).getNumberBet()) == 1) {
									imageView.setLayoutParams(imageViewLayoutParams);
									imageView.setImageResource(R.drawable.play_1b_coin_bet);
									linearLayout.addView(imageView);
								}
								else if (calculateDigitNumber(playItem.getNumberBets().get(0).getNumberBet()) == 2) {
									imageView.setLayoutParams(imageViewLayoutParams);
									imageView.setImageResource(R.drawable.play_2b_coin_bet);
									linearLayout.addView(imageView);
								}
								else if (calculateDigitNumber(playItem.getNumberBets().get(0).getNumberBet()) >= 4) {
									imageView.setLayoutParams(imageViewLayoutParams);
									imageView.setImageResource(R.drawable.play_b_coin_bet);
									linearLayout.addView(imageView);
								}
								else {
									imageView.setLayoutParams(imageViewLayoutParams);
									imageView.setImageResource(R.drawable.play_tb_coin_bet);
									linearLayout.addView(imageView);
								}
								break;
							// With 3 or more digits C draws the same icon that the ABC token uses.
							case "C":
								if (calculateDigitNumber(playItem.getNumberBets().get(0).getNumberBet()) == 1) {
									imageView.setLayoutParams(imageViewLayoutParams);
									imageView.setImageResource(R.drawable.play_1c_coin_bet);
									linearLayout.addView(imageView);
								}
								else if (calculateDigitNumber(playItem.getNumberBets().get(0).getNumberBet()) == 2) {
									imageView.setLayoutParams(imageViewLayoutParams);
									imageView.setImageResource(R.drawable.play_2c_coin_bet);
									linearLayout.addView(imageView);
								}
								else {
									imageView.setLayoutParams(imageViewLayoutParams);
									imageView.setImageResource(R.drawable.play_c_coin_bet);
									linearLayout.addView(imageView);
								}
								break;
							// D and E follow the A pattern: icons for 1 and 2 digits, and the
							// T-variant icon for anything else, including 0 digits.
							case "D":
								if (calculateDigitNumber(playItem.getNumberBets().get(0).getNumberBet()) == 1) {
									imageView.setLayoutParams(imageViewLayoutParams);
									imageView.setImageResource(R.drawable.play_1d_coin_bet);
									linearLayout.addView(imageView);
								}
								else if (calculateDigitNumber(playItem.getNumberBets().get(0).getNumberBet()) == 2) {
									imageView.setLayoutParams(imageViewLayoutParams);
									imageView.setImageResource(R.drawable.play_2d_coin_bet);
									linearLayout.addView(imageView);
								}
								else {
									imageView.setLayoutParams(imageViewLayoutParams);
									imageView.setImageResource(R.drawable.play_td_coin_bet);
									linearLayout.addView(imageView);
								}
								break;
							case "E":
								if (calculateDigitNumber(playItem.getNumberBets().get(0).getNumberBet()) == 1) {
									imageView.setLayoutParams(imageViewLayoutParams);
									imageView.setImageResource(R.drawable.play_1e_coin_bet);
									linearLayout.addView(imageView);
								}
								else if (calculateDigitNumber(playItem.getNumberBets().get(0).getNumberBet()) == 2) {
									imageView.setLayoutParams(imageViewLayoutParams);
									imageView.setImageResource(R.drawable.play_2e_coin_bet);
									linearLayout.addView(imageView);
								}
								else {
									imageView.setLayoutParams(imageViewLayoutParams);
									imageView.setImageResource(R.drawable.play_te_coin_bet);
									linearLayout.addView(imageView);
								}
								break;
							// Fixed-icon tokens from here on ignore the digit count.
							case "ABC":
								imageView.setLayoutParams(imageViewLayoutParams);
								imageView.setImageResource(R.drawable.play_c_coin_bet);
								linearLayout.addView(imageView);
								break;
							case "ABCDE":
								imageView.setLayoutParams(imageViewLayoutParams);
								imageView.setImageResource(R.drawable.play_t5_coin_bet);
								linearLayout.addView(imageView);
								break;
							case "TA":
								imageView.setLayoutParams(imageViewLayoutParams);
								imageView.setImageResource(R.drawable.play_ta_coin_bet);
								linearLayout.addView(imageView);
								break;
							case "TB":
								imageView.setLayoutParams(imageViewLayoutParams);
								imageView.setImageResource(R.drawable.play_tb_coin_bet);
								linearLayout.addView(imageView);
								break;
							case "TC":
								imageView.setLayoutParams(imageViewLayoutParams);
								imageView.setImageResource(R.drawable.play_tc_coin_bet);
								linearLayout.addView(imageView);
								break;
							case "TD":
								imageView.setLayoutParams(imageViewLayoutParams);
								imageView.setImageResource(R.drawable.play_td_coin_bet);
								linearLayout.addView(imageView);
								break;
							case "TE":
								imageView.setLayoutParams(imageViewLayoutParams);
								imageView.setImageResource(R.drawable.play_te_coin_bet);
								linearLayout.addView(imageView);
								break;
							case "S":
								imageView.setLayoutParams(imageViewLayoutParams);
								imageView.setImageResource(R.drawable.play_s_coin_bet);
								linearLayout.addView(imageView);
								break;
							case "SA":
								imageView.setLayoutParams(imageViewLayoutParams);
								imageView.setImageResource(R.drawable.play_sa_coin_bet);
								linearLayout.addView(imageView);
								break;
							case "SB":
								imageView.setLayoutParams(imageViewLayoutParams);
								imageView.setImageResource(R.drawable.play_sb_coin_bet);
								linearLayout.addView(imageView);
								break;
							case "SC":
								imageView.setLayoutParams(imageViewLayoutParams);
								imageView.setImageResource(R.drawable.play_sc_coin_bet);
								linearLayout.addView(imageView);
								break;
							case "SD":
								imageView.setLayoutParams(imageViewLayoutParams);
								imageView.setImageResource(R.drawable.play_sd_coin_bet);
								linearLayout.addView(imageView);
								break;
							case "SE":
								imageView.setLayoutParams(imageViewLayoutParams);
								imageView.setImageResource(R.drawable.play_se_coin_bet);
								linearLayout.addView(imageView);
								break;
							// Digits and any token not listed above are drawn as black text at the
							// play item text size.
							default:
								textView.setGravity(Gravity.CENTER);
								textView.setText(selectedNumberBet.get(j));
								textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.play_item_text));
								textView.setTextColor(ContextCompat.getColor(context, R.color.black));
								linearLayout.addView(textView);
								break;
						}
					}

					// A bet with no tokens adds no chip at all. A SEVEND_PREFIX bet gets an extra
					// small icon after its tokens.
					if (selectedNumberBet.size() > 0) {
						if (numberBet.getNumberBetType() == NumberBet.NumberBetType.SEVEND_PREFIX) {
							ImageView imageView = new ImageView(context);
							imageView.setLayoutParams(smallImageViewLayoutParams);
							imageView.setImageResource(R.drawable.play_7d_prefix);
							linearLayout.addView(imageView);
						}

						holder.playItem.addView(linearLayout);
					}
				}
			}
			else if (playItem.getPlayItemType() == PlayItem.PlayItemType.COMPANY) {
				ArrayList<Company> selectedCompanies = playItem.getCompanies();
				for (int i = 0; i < selectedCompanies.size(); i++) {
					Company company = selectedCompanies.get(i);
					LinearLayout linearLayout = new LinearLayout(context);
					FlexboxLayout.LayoutParams linearLayoutLayoutParams = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
					linearLayoutLayoutParams.setMargins((int) context.getResources().getDimension(R.dimen.play_item_text_margin), (int) context.getResources().getDimension(R.dimen.play_item_text_margin), (int) context.getResources().getDimension(R.dimen.play_item_text_margin), (int) context.getResources().getDimension(R.dimen.play_item_text_margin));
					linearLayout.setLayoutParams(linearLayoutLayoutParams);
					linearLayout.setOrientation(LinearLayout.VERTICAL);
					linearLayout.setGravity(Gravity.CENTER);

					ImageView imageView = new ImageView(context);
					imageView.setLayoutParams(new LinearLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.play_item_image), (int) context.getResources().getDimension(R.dimen.play_item_image)));
					imageView.setImageResource(CompanyUtil.getCompanyImage(company.getName()));
					linearLayout.addView(imageView);

					holder.playItem.addView(linearLayout);
				}
			}
			else {
				ArrayList<DrawDate> selectedDrawDates = playItem.getDrawDates();
				for (int i = 0; i < selectedDrawDates.size(); i++) {
					DrawDate drawDate = selectedDrawDates.get(i);
					LinearLayout linearLayout = new LinearLayout(context);
					FlexboxLayout.LayoutParams linearLayoutLayoutParams = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
					linearLayoutLayoutParams.setMargins((int) context.getResources().getDimension(R.dimen.play_item_text_margin), (int) context.getResources().getDimension(R.dimen.play_item_text_margin), (int) context.getResources().getDimension(R.dimen.play_item_text_margin), (int) context.getResources().getDimension(R.dimen.play_item_text_margin));
					linearLayout.setLayoutParams(linearLayoutLayoutParams);
					linearLayout.setOrientation(LinearLayout.VERTICAL);
					linearLayout.setGravity(Gravity.CENTER);
					linearLayout.setPadding((int) context.getResources().getDimension(R.dimen.play_item_text_padding), (int) context.getResources().getDimension(R.dimen.play_item_text_padding), (int) context.getResources().getDimension(R.dimen.play_item_text_padding), (int) context.getResources().getDimension(R.dimen.play_item_text_padding));
					linearLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.play_item));

					TextView textView = new TextView(context);
					textView.setGravity(Gravity.CENTER);
					textView.setText(drawDate.getText() + "\n" + drawDate.getDay());
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.play_item_text));
					textView.setTextColor(ContextCompat.getColor(context, R.color.black));
					linearLayout.addView(textView);

					holder.playItem.addView(linearLayout);
				}
			}
		}
	}

	@Override
	public int getItemViewType(int position) {
		// With 3 items the count is 5: position 0 is the printer row, positions 1 to 3 are items,
		// and position 4 is the total, the first position above the list size.
		if (position == 0){
			return TYPE_PRINTER;
		}
		else if (position > playItemArrayList.size()) {
			return TYPE_GRAND_TOTAL;
		}
		else {
			return TYPE_PLAY_ITEM;
		}
	}

	@Override
	public int getItemCount() {
		// Two extra rows for printer and total, so an empty list still shows both.
		return playItemArrayList.size()+2;
	}

	/**
	 * Takes a list index, not an adapter position; callers subtract the printer row first.
	 */
	public Object getItem(int position) {
		return playItemArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// indexOf returns the first equal element, so equal items share the lower index as their
		// id.
		return playItemArrayList.indexOf(getItem(position));
	}

	public void setOnPlayItemClickListener(OnPlayItemClickListener onPlayItemClickListener) {
		this.onPlayItemClickListener = onPlayItemClickListener;
	}

	public interface OnPlayItemClickListener {
		void onPlayItemClicked(int position);
	}

	/**
	 * Holds the views of all three layouts. findViewById leaves a field null when its id is absent
	 * from the inflated layout, and binding touches only the fields for its own type.
	 */
	public static class ItemViewHolder extends RecyclerView.ViewHolder {
		ImageView printerIcon;
		TextView printerStatus;
		LinearLayout playItemContainer;
		LinearLayout playItemTypeContainer;
		ImageView playItemType;
		FlexboxLayout playItem;
		TextView playGrandTotal;

		public ItemViewHolder(View itemView) {
			super(itemView);

			printerIcon = (ImageView) itemView.findViewById(R.id.printer_icon);
			printerStatus = (TextView) itemView.findViewById(R.id.printer_status);
			playItemContainer = (LinearLayout) itemView.findViewById(R.id.play_item_container);
			playItemTypeContainer = (LinearLayout) itemView.findViewById(R.id.play_item_type_container);
			playItemType = (ImageView) itemView.findViewById(R.id.play_item_type);
			playItem = (FlexboxLayout) itemView.findViewById(R.id.play_item);
			playGrandTotal = (TextView) itemView.findViewById(R.id.play_grand_total);
		}
	}
	
	/**
	 * Counts every token except the three marker tokens, so [1,2,*,3] gives 3. A null list gives
	 * 0.
	 */
	public int calculateDigitNumber(ArrayList<String> number) {
		if (number != null) {
			int numberCount = 0;
			for (int i = 0; i < number.size(); i++) {
				if (!number.get(i).equals("*") && !number.get(i).equals("**") && !number.get(i).equals("7*") ) {
					numberCount++;
				}
			}

			return numberCount;
		}
		else {
			return 0;
		}
	}

	public boolean isDefaultBluetoothPrinterOnline() {
		return isPrinterOnline;
	}

	/**
	 * This boolean overload acts as the setter. It redraws every row, not only the printer row.
	 */
	public void isDefaultBluetoothPrinterOnline(boolean isPrinterOnline) {
		this.isPrinterOnline = isPrinterOnline;
		notifyDataSetChanged();
	}
	
	/**
	 * Does not refresh anything; the new value takes effect on the next calculateGrandTotal call.
	 */
	public void setBetType(String betType) {
		this.betType = betType;
	}

	/**
	 * Order matters. Date and company counts apply only to number items placed after them. Phone
	 * items add nothing, and each number item is totalled on its own.
	 */
	public void calculateGrandTotal() {
		grandTotal = 0;
		// Each holds the size of the most recent DATE or COMPANY item seen so far. A number item
		// that comes before any date item is multiplied by 0.
		int dateNumber = 0;
		int companyNumber = 0;
		for (int i = 0; i < playItemArrayList.size(); i++) {
			PlayItem playItem = playItemArrayList.get(i);
			if (playItem.getPlayItemType() == PlayItem.PlayItemType.DATE) {
				dateNumber = playItem.getDrawDates().size();
			}
			else if (playItem.getPlayItemType() == PlayItem.PlayItemType.COMPANY) {
				companyNumber = playItem.getCompanies().size();
			}
			else if(playItem.getPlayItemType() == PlayItem.PlayItemType.NUMBER) {
				ArrayList<NumberBet> selectedNumberBets = playItem.getNumberBets();
				// Reset to 1 per item. A NUMBER-type bet may change it, and later amount bets in
				// the same item use it.
				int permutationNumber = 1;
				
				if(selectedNumberBets.size() > 0) {
					// When the first bet contains the 7* token, the amount in the second bet is
					// rounded up to a multiple of 3 and added without date or company factors.
					// With only one bet, 3 is added.
					if(selectedNumberBets.get(0).getNumberBet().contains("7*")) {
						if(selectedNumberBets.size() <= 1) {
							grandTotal += 3;
						}
						else {
							ArrayList<String> selectedNumberBet = selectedNumberBets.get(1).getNumberBet();
							String selectedNumberBetText = "";

							// Starts at index 1, skipping the first token, and joins the rest into
							// the amount text.
							for (int k = 1; k < selectedNumberBet.size(); k++) {
								selectedNumberBetText += selectedNumberBet.get(k);
							}

							try {
								String newInputText;
								// "*" marks the decimal point. "*5" becomes "0.5" and "1*5"
								// becomes "1.5". Every "*" is replaced, so text with two of them
								// fails to parse and lands in the catch.
								if (selectedNumberBetText.startsWith("*")) {
									newInputText = selectedNumberBetText.replace("*", "0.");
								} else {
									newInputText = selectedNumberBetText.replace("*", ".");
								}

								double newInputTextNumber = Double.parseDouble(newInputText);
								// For example, an amount of 10 gives ceil(10 / 3) * 3 = 12, and an
								// amount of 6 stays 6.
								grandTotal += Math.ceil(newInputTextNumber / 3) * 3;

							} catch (Exception e) {
								e.printStackTrace();
								// A parse failure here still adds the minimum of 3.
								grandTotal += 3;
							}
						}
					}
					else {
						for (int j = 0; j < selectedNumberBets.size(); j++) {
							ArrayList<String> selectedNumberBet = selectedNumberBets.get(j).getNumberBet();

							// NUMBER-type bets add nothing themselves; they only set
							// permutationNumber for the amount bets that follow them in this item.
							if (selectedNumberBets.get(j).getNumberBetType() == NumberBet.NumberBetType.NUMBER) {
								boolean swapPermutations = false;
								int permutationPosition = 0;
								// When several "*" tokens exist, the last one's index is used.
								for (int k = 0; k < selectedNumberBet.size(); k++) {
									if (selectedNumberBet.get(k).equals("*")) {
										swapPermutations = true;
										permutationPosition = k;
									}
								}

								if (swapPermutations) {
									// Marker in last place: the count is 2 unless the digits read
									// the same reversed. [1,2,*] compares 12 with 21 and gives 2;
									// [1,1,*] gives 1.
									if (permutationPosition >= selectedNumberBet.size() - 1) {
										StringBuilder stringBuilder = new StringBuilder();
										for (int k = 0; k < selectedNumberBet.size(); k++) {
											if (!selectedNumberBet.get(k).equals("*") && !selectedNumberBet.get(k).equals("**") && !selectedNumberBet.get(k).equals("7*")) {
												stringBuilder.append(selectedNumberBet.get(k));
											}
										}
										String currentNumber = stringBuilder.toString();
										String reserveNumber = stringBuilder.reverse().toString();

										if (!currentNumber.equals(reserveNumber)) {
											permutationNumber = 2;
										}
										else {
											permutationNumber = 1;
										}
									} else {
										// permute the digits of the range chosen by the marker's position
										ArrayList<String> stringArrayList = new ArrayList<String>();
										int start, end;
										// The size - 2 check runs first. For [1,2,3,*,4] the
										// marker at index 3 selects indexes 0 to 2, digits 1, 2
										// and 3. A marker at index 1 of a longer bet selects from
										// index 2 to the end; any other position selects from
										// index 1 to the end. Marker tokens inside the range are
										// dropped before Permutation.permute gives the count.
										if (permutationPosition == selectedNumberBet.size() - 2) {
											start = 0;
											end = selectedNumberBet.size() - 2;
										} else if (permutationPosition == 1) {
											start = 2;
											end = selectedNumberBet.size();
										} else {
											start = 1;
											end = selectedNumberBet.size();
										}

										for (int k = start; k < end; k++) {
											if (!selectedNumberBet.get(k).equals("*") && !selectedNumberBet.get(k).equals("**") && !selectedNumberBet.get(k).equals("7*")) {
												stringArrayList.add(selectedNumberBet.get(k));
											}
										}

										permutationNumber = Permutation.permute(stringArrayList);
									}
								}
							} else {
								// Any other bet type is an amount: the tokens after the first are
								// parsed like the 7* amount above.
								String selectedNumberBetText = "";
								for (int k = 1; k < selectedNumberBet.size(); k++) {
									selectedNumberBetText += selectedNumberBet.get(k);
								}

								try {
									String newInputText;
									if (selectedNumberBetText.startsWith("*")) {
										newInputText = selectedNumberBetText.replace("*", "0.");
									} else {
										newInputText = selectedNumberBetText.replace("*", ".");
									}

									double newInputTextNumber = Double.parseDouble(newInputText);
									// With 2 dates, 3 companies, a permutation count of 2 and an
									// amount of 1.5, multiply mode adds 18. Any other bet type
									// value adds 6, leaving out the companies.
									if (betType.equals(BET_TYPE_MUTLIPLY)) {
										grandTotal += dateNumber * companyNumber * permutationNumber * newInputTextNumber;
									} else {
										grandTotal += dateNumber * permutationNumber * newInputTextNumber;
									}

								} catch (Exception e) {
									// Unlike the 7* branch, an unparsable amount here adds
									// nothing.
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
		}
		
		// Redraws every row, so the total row shows the new grandTotal.
		notifyDataSetChanged();
	}

}
