/*
 * Binds a flat list of Result rows to a RecyclerView, where each row's data type picks one of five
 * layouts: a section title, a list of upcoming draws, a list of recent plays, a standard prize
 * card, or a card with six extra prize tiers. getItemViewType maps each Result to a type constant,
 * onCreateViewHolder inflates the matching layout into one shared holder class, and
 * onBindViewHolder fills that holder from the same Result. Because holders are recycled, each bind
 * empties its dynamic containers, resets texts and replaces the click listeners it uses before
 * filling them again. Prize numbers come from the OneD to SevenD lists on each Result, filtered by
 * standing and position, with dash placeholders when a list is empty. Share, previous and next
 * clicks are forwarded to callbacks the host registers through the three setters.
 */
package com.valrador.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.valrador.R;
import com.valrador.ValraDorApplication;
import com.valrador.model.ComingDraw;
import com.valrador.model.FiveD;
import com.valrador.model.FourD;
import com.valrador.model.OneD;
import com.valrador.model.PlayHistory;
import com.valrador.model.Result;
import com.valrador.model.SevenD;
import com.valrador.model.SixD;
import com.valrador.model.ThreeD;
import com.valrador.model.TwoD;
import com.valrador.util.CompanyUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * RecyclerView reuses a holder only for rows of the same view type, so each branch of
 * onBindViewHolder can rely on the layout that onCreateViewHolder inflated for that type.
 */
public class ResultListAdapter extends RecyclerView.Adapter<ResultListAdapter.ItemViewHolder> {
    private String mClassName = this.getClass().getSimpleName();

    /**
     * View type constants returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder. TYPE_RESULT is also the fallback in all three places for any data type not
     * listed, so a change to these values must keep the three methods in step.
     */
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_COMING_DRAW = 2;
    private static final int TYPE_RECENT_PLAY = 3;
    private static final int TYPE_RESULT = 4;
    private static final int TYPE_RESULT_BIGSWEEP = 5;

    /**
     * Supplies the layout inflater, colors, dimensions and translations through its application
     * context, and starts the view intent when a company link is tapped.
     */
    private Context context;
    /**
     * Backing list read directly by every position-based method. The adapter keeps the caller's
     * reference, so an edit the caller makes to the list shows only after the adapter is notified
     * of it.
     */
    private ArrayList<Result> resultArrayList;
    /**
     * Assigned on each bind from the context's application context and used for
     * getLanguageTranslation. It is null until the first onBindViewHolder call.
     */
    private ValraDorApplication application;
    /**
     * Callbacks used by the click handlers built in onBindViewHolder. Each handler reads the field
     * when the click happens, not at bind time, so a listener set after rows are bound still
     * receives their clicks.
     */
    private OnPreviousDrawClickListener onPreviousDrawClickListener;
    private OnNextDrawClickListener onNextDrawClickListener;
    private OnShareClickListener onShareClickListener;

    public ResultListAdapter(Context context, ArrayList<Result> resultArrayList) {
        this.context = context;
        this.resultArrayList = resultArrayList;
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself; passing
     * parent still lets the root element's layout attributes take effect. Any view type other than
     * the four named ones, including TYPE_RESULT, gets the standard result layout.
     */
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE) {
            View titleItem = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_result_title, parent, false);
            return new ItemViewHolder(titleItem);
        } else if (viewType == TYPE_COMING_DRAW) {
            View comingDrawItem = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_coming_draw, parent, false);
            return new ItemViewHolder(comingDrawItem);
        } else if (viewType == TYPE_RECENT_PLAY) {
            View recentPlayItem = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_recent_play, parent, false);
            return new ItemViewHolder(recentPlayItem);
        } else if (viewType == TYPE_RESULT_BIGSWEEP) {
            View resultBigSweepItem = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_result_bigsweep, parent, false);
            return new ItemViewHolder(resultBigSweepItem);
        } else {
            View resultItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_result, parent, false);
            return new ItemViewHolder(resultItem);
        }
    }

    /**
     * Dispatches on the same value getItemViewType reports, so the branch taken always matches the
     * layout this holder was inflated with. The final position is captured by the share handler,
     * which reports the position the row had when it was bound.
     */
    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        // The cast assumes the application object is the app's own Application subclass; it is
        // refetched on every bind, though it resolves to the same object each time.
        application = (ValraDorApplication)context.getApplicationContext();
        // getItem returns Object, so the row is cast back to Result; the backing list holds only
        // Result values, so the cast holds for any valid position.
        final Result result = (Result) getItem(position);
        int type = getItemViewType(position);
        
        if (type == TYPE_TITLE) {
            // The winner legend section is shown only when the title text equals the translation
            // for key M00306 exactly; any other title, including one from a different language
            // load, hides it. getTitleName must not return null, since equals is called on it.
            holder.resultTitle.setText(result.getTitleName());
            if (result.getTitleName().equals(application.getLanguageTranslation("M00306"))) {
                holder.officialResultsWinnerSection.setVisibility(View.VISIBLE);
            } else {
                holder.officialResultsWinnerSection.setVisibility(View.GONE);
            }
            // Both legend lines are built as "= " followed by the translated text for keys M00784
            // and M00785.
            holder.officialResultsText.setText("= " + application.getLanguageTranslation("M00784"));
            holder.winnerGeneratedText.setText("= " + application.getLanguageTranslation("M00785"));
        } else if (type == TYPE_COMING_DRAW) {
            // A recycled holder keeps the children added by its earlier bind, so the container is
            // emptied before rebuilding; without this the draws would pile up each time the row
            // scrolls back into view.
            holder.comingDraws.removeAllViews();
            ArrayList<ComingDraw> comingDraws = result.getComingDraws();
            // The inflater is fetched from the system service once per bind and reused for every
            // draw in the loop below.
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (int i = 0; i < comingDraws.size(); i++) {
                ComingDraw comingDraw = comingDraws.get(i);
                // With a null root, layout attributes on the root element of the item layout are
                // not applied; addView then gives the child the container's default layout params.
                View comingDrawView = mInflater.inflate(R.layout.item_coming_draw, null);
                ImageView companyIcon = (ImageView) comingDrawView.findViewById(R.id.company_icon);
                TextView companyName = (TextView) comingDrawView.findViewById(R.id.company_name);
                TextView comingDrawDate = (TextView) comingDrawView.findViewById(R.id.coming_draw_date);
                View comingDrawDivider = comingDrawView.findViewById(R.id.coming_draw_divider);

                // The icon resource is looked up from the company name through CompanyUtil, while
                // the visible label uses the separate display name.
                companyIcon.setImageResource(CompanyUtil.getCompanyImage(comingDraw.getCompanyName()));
                companyName.setText(comingDraw.getCompanyDisplay());
                // Only the first entry of the draw-date list is shown. An empty list shows blank
                // text instead of calling get(0), which would throw on an empty list.
                if (comingDraw.getDrawDate().size() > 0) {
                    comingDrawDate.setText((CharSequence) comingDraw.getDrawDate().get(0));
                } else {
                    comingDrawDate.setText("");
                }
                // The divider is hidden only under the last entry: with three draws, indexes 0 and
                // 1 show it and index 2 hides it, and a single draw shows no divider at all.
                if (i == comingDraws.size() - 1) {
                    comingDrawDivider.setVisibility(View.GONE);
                } else {
                    comingDrawDivider.setVisibility(View.VISIBLE);
                }
                holder.comingDraws.addView(comingDrawView);
            }
        } else if (type == TYPE_RECENT_PLAY) {
            // Same reset as the coming-draw branch: children from an earlier bind of this holder
            // are removed before the plays are rebuilt.
            holder.recentPlays.removeAllViews();
            ArrayList<PlayHistory> recentPlays = result.getRecentPlays();
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            for (int i = 0; i < recentPlays.size(); i++) {
                PlayHistory recentPlay = recentPlays.get(i);
                View recentPlayView = mInflater.inflate(R.layout.item_recent_play, null);
                TextView confirmationNumber = (TextView) recentPlayView.findViewById(R.id.confirmation_number);
                TextView playOutput = (TextView) recentPlayView.findViewById(R.id.play_output);
                TextView customerPhone = (TextView) recentPlayView.findViewById(R.id.customer_phone);
                View recentPlayDivider = (View) recentPlayView.findViewById(R.id.recent_play_divider);

                // The text is the translation for key M00292 followed directly by the confirmation
                // number, with no separator added here, so any spacing has to come from the
                // translation itself.
                confirmationNumber.setText(application.getLanguageTranslation("M00292") + recentPlay.getConfirmationNumber());
                playOutput.setText(recentPlay.getPlayOutput());
                // An empty phone string is shown as "-" so the field never looks blank.
                // getCustomerPhone must not return null, since equals is called on it.
                customerPhone.setText(recentPlay.getCustomerPhone().equals("") ? "-" : recentPlay.getCustomerPhone());
                // Same last-item rule as the coming draws: for two plays, index 0 shows the
                // divider and index 1 hides it.
                if (i == recentPlays.size() - 1) {
                    recentPlayDivider.setVisibility(View.GONE);
                } else {
                    recentPlayDivider.setVisibility(View.VISIBLE);
                }
                holder.recentPlays.addView(recentPlayView);
            }
        } else if (type == TYPE_RESULT_BIGSWEEP) {
            // The icon section is shown when either flag is set, and each icon then follows its
            // own flag. For example, official true and winner false shows the section with only
            // the official icon; both false hides the whole section.
            if (result.getCompany().isOfficialResults() || result.getCompany().isWinnerGenerated()) {
                holder.officialResultsWinnerIconSection.setVisibility(View.VISIBLE);
            } else {
                holder.officialResultsWinnerIconSection.setVisibility(View.GONE);
            }
            if (result.getCompany().isOfficialResults()) {
                holder.officialResultsIcon.setVisibility(View.VISIBLE);
            } else {
                holder.officialResultsIcon.setVisibility(View.GONE);
            }
            if (result.getCompany().isWinnerGenerated()) {
                holder.winnerGeneratedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.winnerGeneratedIcon.setVisibility(View.GONE);
            }
            // The company icon is chosen from the internal name; the card text below uses
            // getNameDisplay.
            holder.companyIcon.setImageResource(CompanyUtil.getCompanyImage(result.getCompany().getName()));

            // The six-tier card ignores the company when coloring: the first three tier sections
            // always take bigsweep_1 and the last three bigsweep_2, each with white label text.
            holder.blissSection.setBackgroundColor(ContextCompat.getColor(context, R.color.bigsweep_1));
            holder.sweetSection.setBackgroundColor(ContextCompat.getColor(context, R.color.bigsweep_1));
            holder.gleeSection.setBackgroundColor(ContextCompat.getColor(context, R.color.bigsweep_1));
            holder.happySection.setBackgroundColor(ContextCompat.getColor(context, R.color.bigsweep_2));
            holder.luckySection.setBackgroundColor(ContextCompat.getColor(context, R.color.bigsweep_2));
            holder.bonusSection.setBackgroundColor(ContextCompat.getColor(context, R.color.bigsweep_2));
            holder.blissLabel.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.sweetLabel.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.gleeLabel.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.happyLabel.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.luckyLabel.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.bonusLabel.setTextColor(ContextCompat.getColor(context, R.color.white));
            
            holder.companyName.setText(result.getCompany().getNameDisplay());
            // A non-empty URL is shown and made tappable. getUrl must not return null, since
            // equals is called on it.
            if (!result.getCompany().getUrl().equals("")) {
                holder.companyUrl.setVisibility(View.VISIBLE);
                holder.companyUrl.setText(result.getCompany().getUrl());
                holder.companyUrl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = result.getCompany().getUrl();
                        if (!url.startsWith("https://") && !url.startsWith("http://")){
                            url = "http://" + url;
                        }
                        // ACTION_VIEW asks the system for an app that can open the parsed URI, and
                        // the context starts that activity.
                        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(openUrlIntent);
                    }
                });
            } else {
                // Hidden, emptied and unhooked together, so a recycled holder that earlier showed
                // a link neither displays it nor opens it.
                holder.companyUrl.setVisibility(View.GONE);
                holder.companyUrl.setText("");
                holder.companyUrl.setOnClickListener(null);
            }
            // The share handler reports the bound position. onShareClickListener must be set
            // before the user taps share, as the handler calls it directly.
            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onShareClickListener.onShareClicked(position);
                }
            });
            // A previous draw number above zero counts as an existing previous draw. Zero or a
            // negative number tints the arrow with the disabled color and installs a do-nothing
            // listener, which also replaces a live listener left from an earlier bind of this
            // recycled holder.
            if (result.getCompany().getPrevDraw() > 0) {
                holder.previousButtonImage.setColorFilter(ContextCompat.getColor(context,
                        R.color.result_next_prev_enabled));
                holder.previousButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the previous draw number together with the company's draw type
                        // and id, all read from the Result at click time.
                        // onPreviousDrawClickListener must be set before an enabled arrow is
                        // tapped.
                        onPreviousDrawClickListener.onPrevDrawClicked(result.getCompany().getPrevDraw(),
                                result.getCompany().getDrawType(), result.getCompany().getId());
                    }
                });
            } else {
                holder.previousButtonImage.setColorFilter(ContextCompat.getColor(context,
                        R.color.result_next_prev_disabled));
                // The empty listener is needed because setting a new one is the only change made
                // here; leaving the old listener would let a disabled arrow still jump to another
                // row's draw.
                holder.previousButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
            holder.resultDate.setText(result.getCompany().getDrawDate());
            // Mirrors the previous-draw logic: a next draw number above zero enables the arrow and
            // forwards the number, type and id; otherwise the arrow is tinted disabled and any old
            // listener is replaced by a do-nothing one.
            if (result.getCompany().getNextDraw() > 0) {
                holder.nextButtonImage.setColorFilter(ContextCompat.getColor(context,
                        R.color.result_next_prev_enabled));
                holder.nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // onNextDrawClickListener must be set before an enabled next arrow is
                        // tapped, as the handler calls it directly.
                        onNextDrawClickListener.onNextDrawClicked(result.getCompany().getNextDraw(),
                                result.getCompany().getDrawType(), result.getCompany().getId());
                    }
                });
            } else {
                holder.nextButtonImage.setColorFilter(ContextCompat.getColor(context,
                        R.color.result_next_prev_disabled));
                holder.nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
            
            // The three main prize labels share keys M00310 to M00312 with the standard card, and
            // the six tier labels use keys M00752 to M00757 in order.
            holder.firstPrizeLabel.setText(application.getLanguageTranslation("M00310"));
            holder.secondPrizeLabel.setText(application.getLanguageTranslation("M00311"));
            holder.thirdPrizeLabel.setText(application.getLanguageTranslation("M00312"));
            holder.blissLabel.setText(application.getLanguageTranslation("M00752"));
            holder.sweetLabel.setText(application.getLanguageTranslation("M00753"));
            holder.gleeLabel.setText(application.getLanguageTranslation("M00754"));
            holder.happyLabel.setText(application.getLanguageTranslation("M00755"));
            holder.luckyLabel.setText(application.getLanguageTranslation("M00756"));
            holder.bonusLabel.setText(application.getLanguageTranslation("M00757"));

            // The main slots are blanked and all six tier containers emptied before filling, so
            // numbers and cells from an earlier bind of this holder never survive into the new
            // one.
            holder.firstPrize7d.setText("");
            holder.secondPrize7d.setText("");
            holder.thirdPrize7d.setText("");
            holder.bliss.removeAllViews();
            holder.sweet.removeAllViews();
            holder.glee.removeAllViews();
            holder.happy.removeAllViews();
            holder.lucky.removeAllViews();
            holder.bonus.removeAllViews();
            // With no seven-digit results the card still keeps its full shape: each of the three
            // main slots shows "-", and the tiers get 10, 10 and 30 dash cells for the first three
            // and 3, 10 and 10 for the last three.
            if (result.getSevenDArrayList().isEmpty()) {
                holder.firstPrize7d.setText("-");
                holder.secondPrize7d.setText("-");
                holder.thirdPrize7d.setText("-");
                for (int i = 0; i < 10; i++) {
                    TextView textView = new TextView(context);
                    // Params are typed for the FlexboxLayout parent and sized to wrap the cell
                    // text.
                    textView.setLayoutParams(new FlexboxLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // The first three tiers use the wider 7D min width. getDimension returns a
                    // float in pixels, and the int cast drops any fraction, so 52.5 becomes 52.
                    textView.setMinWidth((int)context.getResources().getDimension(R.dimen.result_7d_result_width));
                    textView.setGravity(Gravity.CENTER);
                    textView.setText("-");
                    // getDimension already returns pixels scaled for the screen density, so the
                    // size is applied with COMPLEX_UNIT_PX; using a scaled unit here would scale
                    // the value a second time.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            context.getResources().getDimension(R.dimen.result_other_digits));
                    textView.setTextColor(ContextCompat.getColor(context, R.color.black));
                    holder.bliss.addView(textView);
                }
                for (int i = 0; i < 10; i++) {
                    TextView textView = new TextView(context);
                    textView.setLayoutParams(new FlexboxLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    textView.setMinWidth((int)context.getResources().getDimension(R.dimen.result_7d_result_width));
                    textView.setGravity(Gravity.CENTER);
                    textView.setText("-");
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            context.getResources().getDimension(R.dimen.result_other_digits));
                    textView.setTextColor(ContextCompat.getColor(context, R.color.black));
                    holder.sweet.addView(textView);
                }
                // The third tier gets 30 placeholder cells, three times the count of the first
                // two.
                for (int i = 0; i < 30; i++) {
                    TextView textView = new TextView(context);
                    textView.setLayoutParams(new FlexboxLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    textView.setMinWidth((int)context.getResources().getDimension(R.dimen.result_7d_result_width));
                    textView.setGravity(Gravity.CENTER);
                    textView.setText("-");
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            context.getResources().getDimension(R.dimen.result_other_digits));
                    textView.setTextColor(ContextCompat.getColor(context, R.color.black));
                    holder.glee.addView(textView);
                }
                // From the fourth tier on, cells use the narrower 4D min width; this tier has only
                // 3 placeholders.
                for (int i = 0; i < 3; i++) {
                    TextView textView = new TextView(context);
                    textView.setLayoutParams(new FlexboxLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    textView.setMinWidth((int)context.getResources().getDimension(R.dimen.result_4d_result_width));
                    textView.setGravity(Gravity.CENTER);
                    textView.setText("-");
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            context.getResources().getDimension(R.dimen.result_other_digits));
                    textView.setTextColor(ContextCompat.getColor(context, R.color.black));
                    holder.happy.addView(textView);
                }
                for (int i = 0; i < 10; i++) {
                    TextView textView = new TextView(context);
                    textView.setLayoutParams(new FlexboxLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    textView.setMinWidth((int)context.getResources().getDimension(R.dimen.result_4d_result_width));
                    textView.setGravity(Gravity.CENTER);
                    textView.setText("-");
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            context.getResources().getDimension(R.dimen.result_other_digits));
                    textView.setTextColor(ContextCompat.getColor(context, R.color.black));
                    holder.lucky.addView(textView);
                }
                for (int i = 0; i < 10; i++) {
                    TextView textView = new TextView(context);
                    textView.setLayoutParams(new FlexboxLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    textView.setMinWidth((int)context.getResources().getDimension(R.dimen.result_4d_result_width));
                    textView.setGravity(Gravity.CENTER);
                    textView.setText("-");
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            context.getResources().getDimension(R.dimen.result_other_digits));
                    textView.setTextColor(ContextCompat.getColor(context, R.color.black));
                    holder.bonus.addView(textView);
                }
            } else {
                // Each MAIN entry fills slot 1, 2 or 3 by its position and any other position is
                // ignored; when two MAIN entries share a position, the later one in the list wins.
                // Every other entry becomes a cell appended in list order, with no sort by
                // position as the four-digit tiers get.
                ArrayList<SevenD> sevenDArrayList = result.getSevenDArrayList();
                for (int i = 0; i < sevenDArrayList.size(); i++) {
                    if (sevenDArrayList.get(i).getStanding() == Result.Standing.MAIN) {
                        switch (sevenDArrayList.get(i).getPosition()) {
                            case 1: // 1st
                                holder.firstPrize7d.setText(sevenDArrayList.get(i).getNumber());
                                break;
                            case 2: // 2nd
                                holder.secondPrize7d.setText(sevenDArrayList.get(i).getNumber());
                                break;
                            case 3: // 3rd
                                holder.thirdPrize7d.setText(sevenDArrayList.get(i).getNumber());
                                break;
                        }
                    } else {
                        // The common cell styling is applied before the standing is checked; only
                        // the min width and the target container differ per tier.
                        TextView textView = new TextView(context);
                        textView.setLayoutParams(new FlexboxLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        textView.setGravity(Gravity.CENTER);
                        textView.setText(sevenDArrayList.get(i).getNumber());
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                context.getResources().getDimension(R.dimen.result_other_digits));
                        textView.setTextColor(ContextCompat.getColor(context, R.color.black));
                        // The standing picks the container: the first three tiers take the 7D min
                        // width and the last three the 4D min width. An entry whose standing is
                        // none of these six is styled but never added, so it does not appear.
                        if (sevenDArrayList.get(i).getStanding() == Result.Standing.BLISS) {
                            textView.setMinWidth((int)context.getResources().getDimension(R.dimen.result_7d_result_width));
                            holder.bliss.addView(textView);
                        } else if (sevenDArrayList.get(i).getStanding() == Result.Standing.SWEET) {
                            textView.setMinWidth((int)context.getResources().getDimension(R.dimen.result_7d_result_width));
                            holder.sweet.addView(textView);
                        } else if (sevenDArrayList.get(i).getStanding() == Result.Standing.GLEE) {
                            textView.setMinWidth((int)context.getResources().getDimension(R.dimen.result_7d_result_width));
                            holder.glee.addView(textView);
                        } else if (sevenDArrayList.get(i).getStanding() == Result.Standing.HAPPY) {
                            textView.setMinWidth((int)context.getResources().getDimension(R.dimen.result_4d_result_width));
                            holder.happy.addView(textView);
                        } else if (sevenDArrayList.get(i).getStanding() == Result.Standing.LUCKY) {
                            textView.setMinWidth((int)context.getResources().getDimension(R.dimen.result_4d_result_width));
                            holder.lucky.addView(textView);
                        } else if (sevenDArrayList.get(i).getStanding() == Result.Standing.BONUS) {
                            textView.setMinWidth((int)context.getResources().getDimension(R.dimen.result_4d_result_width));
                            holder.bonus.addView(textView);
                        }
                    }
                }
            }
        } else {
            // Same icon rules as the six-tier card: the section shows if either flag is set, and
            // each icon follows its own flag.
            if (result.getCompany().isOfficialResults() || result.getCompany().isWinnerGenerated()) {
                holder.officialResultsWinnerIconSection.setVisibility(View.VISIBLE);
            } else {
                holder.officialResultsWinnerIconSection.setVisibility(View.GONE);
            }
            if (result.getCompany().isOfficialResults()) {
                holder.officialResultsIcon.setVisibility(View.VISIBLE);
            } else {
                holder.officialResultsIcon.setVisibility(View.GONE);
            }
            if (result.getCompany().isWinnerGenerated()) {
                holder.winnerGeneratedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.winnerGeneratedIcon.setVisibility(View.GONE);
            }
            holder.companyIcon.setImageResource(CompanyUtil.getCompanyImage(result.getCompany().getName()));
            // The company name picks one color resource applied to the starter, consolation, 5D
            // and 6D section backgrounds. Matching is exact and case-sensitive, so a name not
            // listed, or one cased differently, falls to the default branch with colorPrimary.
            switch (result.getCompany().getName()) {
                case "Kuda":
                    holder.starterPrizesSection.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.kuda));
                    holder.consolationPrizesSection.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.kuda));
                    holder.fiveDSection.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.kuda));
                    holder.sixDSection.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.kuda));
                    holder.starterPrizesLabel.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holder.consolationPrizesLabel.setTextColor(ContextCompat.getColor(context,
                            R.color.white));
                    holder.fiveDLabel.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holder.sixDLabel.setTextColor(ContextCompat.getColor(context, R.color.white));
                    break;
                // This is the one case whose four section labels are set to black; every other
                // case, including the default, sets white label text.
                case "Magnum":
                    holder.starterPrizesSection.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.magnum));
                    holder.consolationPrizesSection.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.magnum));
                    holder.fiveDSection.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.magnum));
                    holder.sixDSection.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.magnum));
                    holder.starterPrizesLabel.setTextColor(ContextCompat.getColor(context, R.color.black));
                    holder.consolationPrizesLabel.setTextColor(ContextCompat.getColor(context,
                            R.color.black));
                    holder.fiveDLabel.setTextColor(ContextCompat.getColor(context, R.color.black));
                    holder.sixDLabel.setTextColor(ContextCompat.getColor(context, R.color.black));
                    break;
                case "Sabah":
                    holder.starterPrizesSection.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.sabah));
                    holder.consolationPrizesSection.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.sabah));
                    holder.fiveDSection.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.sabah));
                    holder.sixDSection.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.sabah));
                    holder.starterPrizesLabel.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holder.consolationPrizesLabel.setTextColor(ContextCompat.getColor(context,
                            R.color.white));
                    holder.fiveDLabel.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holder.sixDLabel.setTextColor(ContextCompat.getColor(context, R.color.white));
                    break;
                case "Sandakan":
                    holder.starterPrizesSection.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.sandakan));
                    holder.consolationPrizesSection.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.sandakan));
                    holder.fiveDSection.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.sandakan));
                    holder.sixDSection.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.sandakan));
                    holder.starterPrizesLabel.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holder.consolationPrizesLabel.setTextColor(ContextCompat.getColor(context,
                            R.color.white));
                    holder.fiveDLabel.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holder.sixDLabel.setTextColor(ContextCompat.getColor(context, R.color.white));
                    break;
                case "Sarawak":
                    holder.starterPrizesSection.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.sarawak));
                    holder.consolationPrizesSection.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.sarawak));
                    holder.fiveDSection.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.sarawak));
                    holder.sixDSection.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.sarawak));
                    holder.starterPrizesLabel.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holder.consolationPrizesLabel.setTextColor(ContextCompat.getColor(context,
                            R.color.white));
                    holder.fiveDLabel.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holder.sixDLabel.setTextColor(ContextCompat.getColor(context, R.color.white));
                    break;
                case "Singapore":
                    holder.starterPrizesSection.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.singapore));
                    holder.consolationPrizesSection.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.singapore));
                    holder.fiveDSection.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.singapore));
                    holder.sixDSection.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.singapore));
                    holder.starterPrizesLabel.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holder.consolationPrizesLabel.setTextColor(ContextCompat.getColor(context,
                            R.color.white));
                    holder.fiveDLabel.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holder.sixDLabel.setTextColor(ContextCompat.getColor(context, R.color.white));
                    break;
                case "Toto":
                    holder.starterPrizesSection.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.toto));
                    holder.consolationPrizesSection.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.toto));
                    holder.fiveDSection.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.toto));
                    holder.sixDSection.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.toto));
                    holder.starterPrizesLabel.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holder.consolationPrizesLabel.setTextColor(ContextCompat.getColor(context,
                            R.color.white));
                    holder.fiveDLabel.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holder.sixDLabel.setTextColor(ContextCompat.getColor(context, R.color.white));
                    break;
                case "GrandDragonLottery":
                    holder.starterPrizesSection.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.grand_dragon_lottery));
                    holder.consolationPrizesSection.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.grand_dragon_lottery));
                    holder.fiveDSection.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.grand_dragon_lottery));
                    holder.sixDSection.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.grand_dragon_lottery));
                    holder.starterPrizesLabel.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holder.consolationPrizesLabel.setTextColor(ContextCompat.getColor(context,
                            R.color.white));
                    holder.fiveDLabel.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holder.sixDLabel.setTextColor(ContextCompat.getColor(context, R.color.white));
                    break;
                // Unknown or unlisted company names share the app's primary color with white
                // labels, so a new company displays readably before it gets its own case.
                default:
                    holder.starterPrizesSection.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.colorPrimary));
                    holder.consolationPrizesSection.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.colorPrimary));
                    holder.fiveDSection.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.colorPrimary));
                    holder.sixDSection.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.colorPrimary));
                    holder.starterPrizesLabel.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holder.consolationPrizesLabel.setTextColor(ContextCompat.getColor(context,
                            R.color.white));
                    holder.fiveDLabel.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holder.sixDLabel.setTextColor(ContextCompat.getColor(context, R.color.white));
                    break;
            }
            holder.companyName.setText(result.getCompany().getNameDisplay());
            if (!result.getCompany().getUrl().equals("")) {
                holder.companyUrl.setVisibility(View.VISIBLE);
                holder.companyUrl.setText(result.getCompany().getUrl());
                holder.companyUrl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = result.getCompany().getUrl();
                        if (!url.startsWith("https://") && !url.startsWith("http://")){
                            url = "http://" + url;
                        }
                        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(openUrlIntent);
                    }
                });
            } else {
                holder.companyUrl.setVisibility(View.GONE);
                holder.companyUrl.setText("");
                holder.companyUrl.setOnClickListener(null);
            }
            // Reports the position captured at bind time; onShareClickListener must already be set
            // when share is tapped.
            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onShareClickListener.onShareClicked(position);
                }
            });
            // Same enable rule as the six-tier card: a previous draw number above zero wires the
            // callback, otherwise a disabled tint and a do-nothing listener replace anything left
            // from a recycled bind.
            if (result.getCompany().getPrevDraw() > 0) {
                holder.previousButtonImage.setColorFilter(ContextCompat.getColor(context,
                        R.color.result_next_prev_enabled));
                holder.previousButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPreviousDrawClickListener.onPrevDrawClicked(result.getCompany().getPrevDraw(),
                                result.getCompany().getDrawType(), result.getCompany().getId());
                    }
                });
            } else {
                holder.previousButtonImage.setColorFilter(ContextCompat.getColor(context,
                        R.color.result_next_prev_disabled));
                holder.previousButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
            holder.resultDate.setText(result.getCompany().getDrawDate());
            // Same rule for the next draw: above zero enables the arrow, anything else disables it
            // and swaps in an empty listener.
            if (result.getCompany().getNextDraw() > 0) {
                holder.nextButtonImage.setColorFilter(ContextCompat.getColor(context,
                        R.color.result_next_prev_enabled));
                holder.nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onNextDrawClickListener.onNextDrawClicked(result.getCompany().getNextDraw(),
                                result.getCompany().getDrawType(), result.getCompany().getId());
                    }
                });
            } else {
                holder.nextButtonImage.setColorFilter(ContextCompat.getColor(context,
                        R.color.result_next_prev_disabled));
                holder.nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
            
            holder.firstPrizeLabel.setText(application.getLanguageTranslation("M00310"));
            holder.secondPrizeLabel.setText(application.getLanguageTranslation("M00311"));
            holder.thirdPrizeLabel.setText(application.getLanguageTranslation("M00312"));
            // The 1D, 2D and 3D slots share one pattern: texts are blanked first, then an empty
            // list hides all three views while a non-empty one shows them and fills positions 1 to
            // 3 from MAIN entries. A non-empty list with no MAIN entry at a given position leaves
            // that slot visible but blank.
            holder.firstPrize1d.setText("");
            holder.secondPrize1d.setText("");
            holder.thirdPrize1d.setText("");
            // With no one-digit results all three slots are hidden with GONE, so they take no
            // space in the grid.
            if (result.getOneDArrayList().isEmpty()) {
                holder.firstPrize1d.setVisibility(View.GONE);
                holder.secondPrize1d.setVisibility(View.GONE);
                holder.thirdPrize1d.setVisibility(View.GONE);
                holder.firstPrize1d.setText("");
                holder.secondPrize1d.setText("");
                holder.thirdPrize1d.setText("");
            } else {
                holder.firstPrize1d.setVisibility(View.VISIBLE);
                holder.secondPrize1d.setVisibility(View.VISIBLE);
                holder.thirdPrize1d.setVisibility(View.VISIBLE);
                ArrayList<OneD> oneDArrayList = result.getOneDArrayList();
                // Only MAIN entries are read here; any other standing in the one-digit list is
                // skipped, and positions outside 1 to 3 leave the slots unchanged.
                for (int i = 0; i < oneDArrayList.size(); i++) {
                    if (oneDArrayList.get(i).getStanding() == Result.Standing.MAIN) {
                        switch (oneDArrayList.get(i).getPosition()) {
                            case 1: // 1st
                                holder.firstPrize1d.setText(oneDArrayList.get(i).getNumber());
                                break;
                            case 2: // 2nd
                                holder.secondPrize1d.setText(oneDArrayList.get(i).getNumber());
                                break;
                            case 3: // 3rd
                                holder.thirdPrize1d.setText(oneDArrayList.get(i).getNumber());
                                break;
                        }
                    }
                }
            }
            // The two-digit slots follow the same hide-or-fill rule as the one-digit slots above.
            holder.firstPrize2d.setText("");
            holder.secondPrize2d.setText("");
            holder.thirdPrize2d.setText("");
            if (result.getTwoDArrayList().isEmpty()) {
                holder.firstPrize2d.setVisibility(View.GONE);
                holder.secondPrize2d.setVisibility(View.GONE);
                holder.thirdPrize2d.setVisibility(View.GONE);
                holder.firstPrize2d.setText("");
                holder.secondPrize2d.setText("");
                holder.thirdPrize2d.setText("");
            } else {
                holder.firstPrize2d.setVisibility(View.VISIBLE);
                holder.secondPrize2d.setVisibility(View.VISIBLE);
                holder.thirdPrize2d.setVisibility(View.VISIBLE);
                ArrayList<TwoD> twoDArrayList = result.getTwoDArrayList();
                for (int i = 0; i < twoDArrayList.size(); i++) {
                    if (twoDArrayList.get(i).getStanding() == Result.Standing.MAIN) {
                        switch (twoDArrayList.get(i).getPosition()) {
                            case 1: // 1st
                                holder.firstPrize2d.setText(twoDArrayList.get(i).getNumber());
                                break;
                            case 2: // 2nd
                                holder.secondPrize2d.setText(twoDArrayList.get(i).getNumber());
                                break;
                            case 3: // 3rd
                                holder.thirdPrize2d.setText(twoDArrayList.get(i).getNumber());
                                break;
                        }
                    }
                }
            }
            // The three-digit slots follow the same hide-or-fill rule, using only MAIN entries at
            // positions 1 to 3.
            holder.firstPrize3d.setText("");
            holder.secondPrize3d.setText("");
            holder.thirdPrize3d.setText("");
            if (result.getThreeDArrayList().isEmpty()) {
                holder.firstPrize3d.setVisibility(View.GONE);
                holder.secondPrize3d.setVisibility(View.GONE);
                holder.thirdPrize3d.setVisibility(View.GONE);
                holder.firstPrize3d.setText("");
                holder.secondPrize3d.setText("");
                holder.thirdPrize3d.setText("");
            } else {
                holder.firstPrize3d.setVisibility(View.VISIBLE);
                holder.secondPrize3d.setVisibility(View.VISIBLE);
                holder.thirdPrize3d.setVisibility(View.VISIBLE);
                ArrayList<ThreeD> threeDArrayList = result.getThreeDArrayList();
                for (int i = 0; i < threeDArrayList.size(); i++) {
                    if (threeDArrayList.get(i).getStanding() == Result.Standing.MAIN) {
                        switch (threeDArrayList.get(i).getPosition()) {
                            case 1: // 1st
                                holder.firstPrize3d.setText(threeDArrayList.get(i).getNumber());
                                break;
                            case 2: // 2nd
                                holder.secondPrize3d.setText(threeDArrayList.get(i).getNumber());
                                break;
                            case 3: // 3rd
                                holder.thirdPrize3d.setText(threeDArrayList.get(i).getNumber());
                                break;
                        }
                    }
                }
            }
            // Tier labels come from keys M00313 and M00314; the slots and both containers are then
            // reset so a recycled holder starts from an empty state.
            holder.starterPrizesLabel.setText(application.getLanguageTranslation("M00313"));
            holder.consolationPrizesLabel.setText(application.getLanguageTranslation("M00314"));
            holder.firstPrize4d.setText("");
            holder.secondPrize4d.setText("");
            holder.thirdPrize4d.setText("");
            holder.starterPrizes.removeAllViews();
            holder.consolationPrizes.removeAllViews();
            // With no four-digit results the three main slots show "-" and each of the two tier
            // containers gets 10 dash cells, keeping the card's shape.
            if (result.getFourDArrayList().isEmpty()) {
                holder.firstPrize4d.setText("-");
                holder.secondPrize4d.setText("-");
                holder.thirdPrize4d.setText("-");
                for (int i = 0; i < 10; i++) {
                    TextView textView = new TextView(context);
                    textView.setLayoutParams(new FlexboxLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    textView.setMinWidth((int)context.getResources().getDimension(R.dimen.result_4d_result_width));
                    textView.setGravity(Gravity.CENTER);
                    textView.setText("-");
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            context.getResources().getDimension(R.dimen.result_other_digits));
                    textView.setTextColor(ContextCompat.getColor(context, R.color.black));
                    holder.starterPrizes.addView(textView);
                }
                for (int i = 0; i < 10; i++) {
                    TextView textView = new TextView(context);
                    textView.setLayoutParams(new FlexboxLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    textView.setMinWidth((int)context.getResources().getDimension(R.dimen.result_4d_result_width));
                    textView.setGravity(Gravity.CENTER);
                    textView.setText("-");
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            context.getResources().getDimension(R.dimen.result_other_digits));
                    textView.setTextColor(ContextCompat.getColor(context, R.color.black));
                    holder.consolationPrizes.addView(textView);
                }
            } else {
                // Entries are split in one pass: MAIN entries go straight into slots 1 to 3,
                // STARTER and CONSOLATION entries are gathered for sorting, and any other standing
                // is dropped.
                ArrayList<FourD> fourDArrayList = result.getFourDArrayList();
                ArrayList<FourD> fourD_starterArrayList = new ArrayList<>();
                ArrayList<FourD> fourD_consolationArrayList = new ArrayList<>();
                for (int i = 0; i < fourDArrayList.size(); i++) {
                    if (fourDArrayList.get(i).getStanding() == Result.Standing.MAIN) {
                        switch (fourDArrayList.get(i).getPosition()) {
                            case 1: // 1st
                                holder.firstPrize4d.setText(fourDArrayList.get(i).getNumber());
                                break;
                            case 2: // 2nd
                                holder.secondPrize4d.setText(fourDArrayList.get(i).getNumber());
                                break;
                            case 3: // 3rd
                                holder.thirdPrize4d.setText(fourDArrayList.get(i).getNumber());
                                break;
                        }
                    } else if (fourDArrayList.get(i).getStanding() == Result.Standing.STARTER){
                        fourD_starterArrayList.add(fourDArrayList.get(i));
                    } else if (fourDArrayList.get(i).getStanding() == Result.Standing.CONSOLATION){
                        fourD_consolationArrayList.add(fourDArrayList.get(i));
                    }
                }
                // A tier with no entries is left empty after removeAllViews, with no dash
                // placeholders; the dashes appear only when the whole four-digit list is empty.
                if (fourD_starterArrayList.size() > 0) {
                    // Sorted ascending by position so cells appear in prize order whatever order
                    // the list arrives in: positions 7, 2, 5 display as 2, 5, 7. Collections.sort
                    // is stable, so entries with equal positions keep their list order.
                    Collections.sort(fourD_starterArrayList, new Comparator<FourD>() {
                        public int compare(FourD fourD1, FourD fourD2) {
                            return Integer.compare(fourD1.getPosition(), fourD2.getPosition());
                        }
                    });
                    for (int i = 0; i < fourD_starterArrayList.size(); i++) {
                        TextView textView = new TextView(context);
                        textView.setLayoutParams(new FlexboxLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        textView.setMinWidth((int)context.getResources().getDimension(R.dimen.result_4d_result_width));
                        textView.setGravity(Gravity.CENTER);
                        textView.setText(fourD_starterArrayList.get(i).getNumber());
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                context.getResources().getDimension(R.dimen.result_other_digits));
                        textView.setTextColor(ContextCompat.getColor(context, R.color.black));
                        holder.starterPrizes.addView(textView);
                    }
                }
                // Consolation entries are sorted and rendered the same way as the starter ones,
                // into their own container.
                if (fourD_consolationArrayList.size() > 0) {
                    Collections.sort(fourD_consolationArrayList, new Comparator<FourD>() {
                        public int compare(FourD fourD1, FourD fourD2) {
                            return Integer.compare(fourD1.getPosition(), fourD2.getPosition());
                        }
                    });
                    for (int i = 0; i < fourD_consolationArrayList.size(); i++) {
                        TextView textView = new TextView(context);
                        textView.setLayoutParams(new FlexboxLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        textView.setMinWidth((int)context.getResources().getDimension(R.dimen.result_4d_result_width));
                        textView.setGravity(Gravity.CENTER);
                        textView.setText(fourD_consolationArrayList.get(i).getNumber());
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                context.getResources().getDimension(R.dimen.result_other_digits));
                        textView.setTextColor(ContextCompat.getColor(context, R.color.black));
                        holder.consolationPrizes.addView(textView);
                    }
                }
            }
            // The 5D row reuses the first, second and third prize keys M00310 to M00312 for its
            // own labels.
            holder.firstPrize5dLabel.setText(application.getLanguageTranslation("M00310"));
            holder.secondPrize5dLabel.setText(application.getLanguageTranslation("M00311"));
            holder.thirdPrize5dLabel.setText(application.getLanguageTranslation("M00312"));
            holder.firstPrize5d.setText("");
            holder.secondPrize5d.setText("");
            holder.thirdPrize5d.setText("");
            // An empty five-digit list hides the whole 5D row; its three slots are also set to
            // "-".
            if (result.getFiveDArrayList().isEmpty()) {
                holder.fiveDRow.setVisibility(View.GONE);
                holder.firstPrize5d.setText("-");
                holder.secondPrize5d.setText("-");
                holder.thirdPrize5d.setText("-");
            } else {
                // A non-empty list shows the row and fills slots 1 to 3 from MAIN entries; a slot
                // with no matching entry stays blank, because of the reset above.
                holder.fiveDRow.setVisibility(View.VISIBLE);
                ArrayList<FiveD> fiveDArrayList = result.getFiveDArrayList();
                for (int i = 0; i < fiveDArrayList.size(); i++) {
                    if (fiveDArrayList.get(i).getStanding() == Result.Standing.MAIN) {
                        switch (fiveDArrayList.get(i).getPosition()) {
                            case 1: // 1st
                                holder.firstPrize5d.setText(fiveDArrayList.get(i).getNumber());
                                break;
                            case 2: // 2nd
                                holder.secondPrize5d.setText(fiveDArrayList.get(i).getNumber());
                                break;
                            case 3: // 3rd
                                holder.thirdPrize5d.setText(fiveDArrayList.get(i).getNumber());
                                break;
                        }
                    }
                }
            }
            // The six-digit row has a single slot: only a MAIN entry at position 1 is shown, and
            // any other position or standing is ignored. An empty list hides the row and sets the
            // slot to "-".
            holder.firstPrize6d.setText("");
            if (result.getSixDArrayList().isEmpty()) {
                holder.sixD_row.setVisibility(View.GONE);
                holder.firstPrize6d.setText("-");
            } else {
                holder.sixD_row.setVisibility(View.VISIBLE);
                ArrayList<SixD> sixDArrayList = result.getSixDArrayList();
                for (int i = 0; i < sixDArrayList.size(); i++) {
                    if (sixDArrayList.get(i).getStanding() == Result.Standing.MAIN) {
                        switch (sixDArrayList.get(i).getPosition()) {
                            case 1: // 1st
                                holder.firstPrize6d.setText(sixDArrayList.get(i).getNumber());
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks the Result's data type against four values and returns TYPE_RESULT for everything
     * else, so any new data type added to Result shows as a standard result card until it is
     * mapped here.
     */
    @Override
    public int getItemViewType(int position) {
        if (resultArrayList.get(position).getResultDataType() == Result.ResultDataType.TITLE)
            return TYPE_TITLE;
        else if (resultArrayList.get(position).getResultDataType() == Result.ResultDataType.COMING_DRAW)
            return TYPE_COMING_DRAW;
        else if (resultArrayList.get(position).getResultDataType() == Result.ResultDataType.RECENT_PLAY)
            return TYPE_RECENT_PLAY;
        else if (resultArrayList.get(position).getResultDataType() == Result.ResultDataType.RESULT_BIGSWEEP)
            return TYPE_RESULT_BIGSWEEP;
        else
            return TYPE_RESULT;
    }

    @Override
    public int getItemCount() {
        // The count is read live from the backing list, which must not be null.
        return resultArrayList.size();
    }

    /**
     * Returns the raw element as Object; callers such as onBindViewHolder cast it back to Result.
     * An index outside the list throws IndexOutOfBoundsException.
     */
    public Object getItem(int position) {
        return resultArrayList.get(position);
    }

    /**
     * The id is the first index at which an equal Result is found. For distinct rows this equals
     * the position, but if rows 0 and 3 compare equal, position 3 yields 0.
     */
    public long getItemId(int position) {
        return resultArrayList.indexOf(getItem(position));
    }

    /**
     * One holder class serves all five layouts. The constructor looks up every id, and
     * findViewById returns null for an id a layout lacks, so each field can be used only by the
     * view types whose layout contains it; binding code must touch only the fields of its own
     * type's layout.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Title row views: the heading text and the legend section with its two legend lines.
         */
        TextView resultTitle;
        FlexboxLayout officialResultsWinnerSection;
        TextView officialResultsText;
        TextView winnerGeneratedText;
        /**
         * Vertical containers rebuilt on each bind with one inflated child per coming draw or
         * recent play.
         */
        LinearLayout comingDraws;
        LinearLayout recentPlays;
        /**
         * Card header shared by both result layouts: the flag icons, company identity, share
         * button, and previous and next draw controls around the draw date.
         */
        LinearLayout officialResultsWinnerIconSection;
        ImageView officialResultsIcon;
        ImageView winnerGeneratedIcon;
        ImageView companyIcon;
        TextView companyName;
        TextView companyUrl;
        ImageButton shareButton;
        LinearLayout previousButton;
        ImageView previousButtonImage;
        TextView resultDate;
        LinearLayout nextButton;
        ImageView nextButtonImage;
        /**
         * Main prize grid: one label per rank and one slot per game width, with slot text set from
         * MAIN entries at positions 1, 2 or 3.
         */
        TextView firstPrizeLabel;
        TextView firstPrize1d;
        TextView firstPrize2d;
        TextView firstPrize3d;
        TextView firstPrize4d;
        TextView firstPrize7d;
        TextView secondPrizeLabel;
        TextView secondPrize1d;
        TextView secondPrize2d;
        TextView secondPrize3d;
        TextView secondPrize4d;
        TextView secondPrize7d;
        TextView thirdPrizeLabel;
        TextView thirdPrize1d;
        TextView thirdPrize2d;
        TextView thirdPrize3d;
        TextView thirdPrize4d;
        TextView thirdPrize7d;
        /**
         * Standard-card tiers: each section takes a company color, and each FlexboxLayout holds
         * cells added at bind time.
         */
        LinearLayout starterPrizesSection;
        TextView starterPrizesLabel;
        FlexboxLayout starterPrizes;
        LinearLayout consolationPrizesSection;
        TextView consolationPrizesLabel;
        FlexboxLayout consolationPrizes;
        /**
         * The 5D and 6D rows are whole views hidden when their result lists are empty; the
         * sections inside them take the company color.
         */
        LinearLayout fiveDRow;
        LinearLayout fiveDSection;
        TextView fiveDLabel;
        TextView firstPrize5dLabel;
        TextView firstPrize5d;
        TextView secondPrize5dLabel;
        TextView secondPrize5d;
        TextView thirdPrize5dLabel;
        TextView thirdPrize5d;
        LinearLayout sixD_row;
        LinearLayout sixDSection;
        TextView sixDLabel;
        TextView firstPrize6d;
        /**
         * The six tiers of the big-sweep card, each a colored section, a label, and a
         * FlexboxLayout filled with number or dash cells at bind time.
         */
        LinearLayout blissSection;
        TextView blissLabel;
        FlexboxLayout bliss;
        LinearLayout sweetSection;
        TextView sweetLabel;
        FlexboxLayout sweet;
        LinearLayout gleeSection;
        TextView gleeLabel;
        FlexboxLayout glee;
        LinearLayout happySection;
        TextView happyLabel;
        FlexboxLayout happy;
        LinearLayout luckySection;
        TextView luckyLabel;
        FlexboxLayout lucky;
        LinearLayout bonusSection;
        TextView bonusLabel;
        FlexboxLayout bonus;

        /**
         * All lookups run once per holder, so later binds of a recycled holder reuse these
         * references instead of searching the view tree again. Casts are applied to whatever each
         * lookup returns; a null result stays null.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            resultTitle = (TextView) itemView.findViewById(R.id.result_title);
            officialResultsWinnerSection = (FlexboxLayout) itemView.findViewById(R.id.official_results_winner_section);
            officialResultsText = (TextView) itemView.findViewById(R.id.official_results_text);
            winnerGeneratedText = (TextView) itemView.findViewById(R.id.winner_generated_text);
            comingDraws = (LinearLayout) itemView.findViewById(R.id.coming_draws);
            recentPlays = (LinearLayout) itemView.findViewById(R.id.recent_plays);
            officialResultsWinnerIconSection = (LinearLayout) itemView.findViewById(R.id.official_results_winner_icon_section);
            officialResultsIcon = (ImageView) itemView.findViewById(R.id.official_results_icon);
            winnerGeneratedIcon = (ImageView) itemView.findViewById(R.id.winner_generated_icon);
            companyIcon = (ImageView) itemView.findViewById(R.id.company_icon);
            companyName = (TextView) itemView.findViewById(R.id.company_name);
            companyUrl = (TextView) itemView.findViewById(R.id.company_url);
            shareButton = (ImageButton) itemView.findViewById(R.id.share_button);
            previousButton = (LinearLayout) itemView.findViewById(R.id.previous_button);
            previousButtonImage = (ImageView) itemView.findViewById(R.id.previous_button_image);
            resultDate = (TextView) itemView.findViewById(R.id.result_date);
            nextButton = (LinearLayout) itemView.findViewById(R.id.next_button);
            nextButtonImage = (ImageView) itemView.findViewById(R.id.next_button_image);
            firstPrizeLabel = (TextView) itemView.findViewById(R.id.first_prize_label);
            firstPrize1d = (TextView) itemView.findViewById(R.id.first_prize_1d);
            firstPrize2d = (TextView) itemView.findViewById(R.id.first_prize_2d);
            firstPrize3d = (TextView) itemView.findViewById(R.id.first_prize_3d);
            firstPrize4d = (TextView) itemView.findViewById(R.id.first_prize_4d);
            firstPrize7d = (TextView) itemView.findViewById(R.id.first_prize_7d);
            secondPrizeLabel = (TextView) itemView.findViewById(R.id.second_prize_label);
            secondPrize1d = (TextView) itemView.findViewById(R.id.second_prize_1d);
            secondPrize2d = (TextView) itemView.findViewById(R.id.second_prize_2d);
            secondPrize3d = (TextView) itemView.findViewById(R.id.second_prize_3d);
            secondPrize4d = (TextView) itemView.findViewById(R.id.second_prize_4d);
            secondPrize7d = (TextView) itemView.findViewById(R.id.second_prize_7d);
            thirdPrizeLabel = (TextView) itemView.findViewById(R.id.third_prize_label);
            thirdPrize1d = (TextView) itemView.findViewById(R.id.third_prize_1d);
            thirdPrize2d = (TextView) itemView.findViewById(R.id.third_prize_2d);
            thirdPrize3d = (TextView) itemView.findViewById(R.id.third_prize_3d);
            thirdPrize4d = (TextView) itemView.findViewById(R.id.third_prize_4d);
            thirdPrize7d = (TextView) itemView.findViewById(R.id.third_prize_7d);
            starterPrizesSection = (LinearLayout) itemView.findViewById(R.id.starter_prizes_section);
            starterPrizesLabel = (TextView) itemView.findViewById(R.id.starter_prizes_label);
            starterPrizes = (FlexboxLayout) itemView.findViewById(R.id.starter_prizes);
            consolationPrizesSection = (LinearLayout) itemView.findViewById(R.id.consolation_prizes_section);
            consolationPrizesLabel = (TextView) itemView.findViewById(R.id.consolation_prizes_label);
            consolationPrizes = (FlexboxLayout) itemView.findViewById(R.id.consolation_prizes);
            fiveDRow = (LinearLayout) itemView.findViewById(R.id.fiveD_row);
            fiveDSection = (LinearLayout) itemView.findViewById(R.id.fiveD_section);
            fiveDLabel = (TextView) itemView.findViewById(R.id.fiveD_label);
            firstPrize5dLabel = (TextView) itemView.findViewById(R.id.first_prize_5d_label);
            firstPrize5d = (TextView) itemView.findViewById(R.id.first_prize_5d);
            secondPrize5dLabel = (TextView) itemView.findViewById(R.id.second_prize_5d_label);
            secondPrize5d = (TextView) itemView.findViewById(R.id.second_prize_5d);
            thirdPrize5dLabel = (TextView) itemView.findViewById(R.id.third_prize_5d_label);
            thirdPrize5d = (TextView) itemView.findViewById(R.id.third_prize_5d);
            sixD_row = (LinearLayout) itemView.findViewById(R.id.sixD_row);
            sixDSection = (LinearLayout) itemView.findViewById(R.id.sixD_section);
            sixDLabel = (TextView) itemView.findViewById(R.id.sixD_label);
            firstPrize6d = (TextView) itemView.findViewById(R.id.first_prize_6d);
            blissSection = (LinearLayout) itemView.findViewById(R.id.bliss_section);
            blissLabel = (TextView) itemView.findViewById(R.id.bliss_label);
            bliss = (FlexboxLayout) itemView.findViewById(R.id.bliss);
            sweetSection = (LinearLayout) itemView.findViewById(R.id.sweet_section);
            sweetLabel = (TextView) itemView.findViewById(R.id.sweet_label);
            sweet = (FlexboxLayout) itemView.findViewById(R.id.sweet);
            gleeSection = (LinearLayout) itemView.findViewById(R.id.glee_section);
            gleeLabel = (TextView) itemView.findViewById(R.id.glee_label);
            glee = (FlexboxLayout) itemView.findViewById(R.id.glee);
            happySection = (LinearLayout) itemView.findViewById(R.id.happy_section);
            happyLabel = (TextView) itemView.findViewById(R.id.happy_label);
            happy = (FlexboxLayout) itemView.findViewById(R.id.happy);
            luckySection = (LinearLayout) itemView.findViewById(R.id.lucky_section);
            luckyLabel = (TextView) itemView.findViewById(R.id.lucky_label);
            lucky = (FlexboxLayout) itemView.findViewById(R.id.lucky);
            bonusSection = (LinearLayout) itemView.findViewById(R.id.bonus_section);
            bonusLabel = (TextView) itemView.findViewById(R.id.bonus_label);
            bonus = (FlexboxLayout) itemView.findViewById(R.id.bonus);
        }
    }

    /**
     * Previous draw when previous button clicked.
     *
     * @see OnPreviousDrawClickListener
     */
    public interface OnPreviousDrawClickListener {
        /**
         * Receives the previous draw number, the company's draw type and the company id, all read
         * from the Result when the arrow is tapped. It is called only when that draw number is
         * above zero.
         */
        void onPrevDrawClicked(long drawNumber, String drawType, long companyId);
    }

    /**
     * Set listener for previous button.
     *
     * @param onPreviousDrawClickListener the callback that will run
     */
    public void setOnPreviousDrawClickListener(OnPreviousDrawClickListener onPreviousDrawClickListener) {
        // The listener is stored for use at click time and replaces any earlier one. It must be
        // set before the user taps an enabled previous arrow, as the handler calls it directly.
        this.onPreviousDrawClickListener = onPreviousDrawClickListener;
    }

    /**
     * Next draw when next button clicked.
     *
     * @see OnNextDrawClickListener
     */
    public interface OnNextDrawClickListener {
        /**
         * Receives the next draw number, the company's draw type and the company id; it is called
         * only when that draw number is above zero.
         */
        void onNextDrawClicked(long drawNumber, String drawType, long companyId);
    }

    /**
     * Set listener for next button.
     *
     * @param onNextDrawClickListener the callback that will run
     */
    public void setOnNextDrawClickListener(OnNextDrawClickListener onNextDrawClickListener) {
        // Replaces any earlier next-draw listener; it must be set before an enabled next arrow is
        // tapped.
        this.onNextDrawClickListener = onNextDrawClickListener;
    }

    /**
     * Share clicked when share button clicked.
     *
     * @see OnShareClickListener
     */
    public interface OnShareClickListener {
        /**
         * Receives the adapter position the tapped row had when it was last bound.
         */
        void onShareClicked(int position);
    }

    /**
     * Set listener for share button.
     *
     * @param onShareClickListener the callback that will run
     */
    public void setOnShareClickListener(OnShareClickListener onShareClickListener) {
        // Replaces any earlier share listener; it must be set before share is tapped on any result
        // card.
        this.onShareClickListener = onShareClickListener;
    }
}
