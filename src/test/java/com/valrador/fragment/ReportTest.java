/*
 * Tests the Report tab and the report screens its Search opens, against the results, prize tables
 * and bets held in backend.data. openReport logs in and opens the tab; chooseReport, pickDates and
 * the filter spinners set the query; search presses Search and returns the intent started, which
 * start checks by class and builds into that screen. texts and numbers lay out every RecyclerView
 * under a root and collect TextView text, so assertions look for exact strings. Expected payouts
 * are computed from the backend's prize rates and result numbers rather than written as fixed
 * sums.
 */
package com.valrador.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valrador.AppTest;
import com.valrador.R;
import com.valrador.activity.BetReceiptActivity;
import com.valrador.activity.BetWinningReportActivity;
import com.valrador.activity.MainActivity;
import com.valrador.activity.MemberWinLossReportActivity;
import com.valrador.activity.MemberWinLossReportAgentGroupPayoutActivity;
import com.valrador.activity.MemberWinLossReportUplineGroupPayoutActivity;
import com.valrador.activity.ReportActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReportTest extends AppTest {
    /** The first and last draw days of the stand-in's results, on which its seeded bets are drawn. */
    private static final LocalDate FIRST_DRAW = LocalDate.of(2026, 12, 9), LAST_DRAW = LocalDate.of(2026, 12, 16);
    /** The report types as getAppReportOptions lists them. */
    private static final int BETS = 0, WIN_LOSS = 1, SUMMARY = 2;

    /** Logs in and opens the Report tab from the bottom navigation, once its games, types and suggestions are in. */
    private MainActivity openReport(String username, String password) {
        MainActivity main = logIn(username, password);
        main.findViewById(R.id.report_button).performClick();
        // The tab opens on the bets report, which expects the layout with game set to false.
        awaitReportType(main, false);
        return main;
    }

    /** Waits until the screen has shown the chosen report type's sections (and reset its dates and filters). */
    private static void awaitReportType(MainActivity main, boolean game) {
        // All conditions must hold at once: fragment index 5, no request pending, and section
        // visibility matching the type. With game false, bet_type_section is GONE and
        // downline_section is VISIBLE; with game true it is the reverse.
        waitFor(() -> main.currentFragment == 5 && !main.isProcessing
                && main.findViewById(R.id.bet_type_section).getVisibility() == (game ? View.VISIBLE : View.GONE)
                && main.findViewById(R.id.downline_section).getVisibility() == (game ? View.GONE : View.VISIBLE));
    }

    private static void chooseReport(MainActivity main, int type) {
        ((Spinner) main.findViewById(R.id.report_type)).setSelection(type);
        // Every type but BETS, that is WIN_LOSS and SUMMARY, expects the game layout.
        awaitReportType(main, type != BETS);
    }

    /** Picks the range on the from-date's range picker and presses OK. */
    private static void pickDates(MainActivity main, LocalDate from, LocalDate to) {
        main.findViewById(R.id.from_date).performClick();
        // Main-thread work posted by the click is drained before the dialog is read.
        shadowOf(main.getMainLooper()).idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        List<DatePicker> pickers = new ArrayList<>();
        // collect walks the dialog's views in tree order, so the first DatePicker found is taken
        // as the from date and the second as the to date.
        collect(picker.getWindow().getDecorView(), DatePicker.class, pickers);
        // DatePicker months count from 0 while LocalDate's count from 1, hence the minus one;
        // month 12 becomes 11.
        pickers.get(0).updateDate(from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
        pickers.get(1).updateDate(to.getYear(), to.getMonthValue() - 1, to.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draining the looper after OK lets the chosen range reach the report screen before the
        // next step.
        shadowOf(main.getMainLooper()).idle();
    }

    /** Presses Search and answers the screen it opens, or null when it opens none. */
    private static Intent search(MainActivity main) {
        main.findViewById(R.id.search_button).performClick();
        waitFor(() -> !main.isProcessing);
        // getNextStartedActivity returns null when Search started no screen, as on a day without
        // bets.
        return shadowOf(main).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Intent intent, Class<T> screen) {
        // The class is asserted first, so a failure names the screen that Search opened instead.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        // Traversal is depth-first with a parent before its children; the loop ends at once for a
        // view that is not a ViewGroup.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    /** The texts shown under a view, its lists laid out in full. */
    private static List<String> texts(View root) {
        List<RecyclerView> lists = new ArrayList<>();
        collect(root, RecyclerView.class, lists);
        for (RecyclerView list : lists) {
            // A 100000-pixel height lets each list bind all its rows before their texts are read.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 100000);
        }
        List<TextView> views = new ArrayList<>();
        collect(root, TextView.class, views);
        List<String> texts = new ArrayList<>();
        // Only views with isShown true count, so rows inside hidden parents or GONE views are left
        // out.
        views.stream().filter(View::isShown).forEach(view -> texts.add(view.getText().toString()));
        return texts;
    }

    /** The bet numbers shown on a bets report list. */
    private static List<String> numbers(RecyclerView list) {
        // texts is called only for its layout of the list; its result is not used.
        texts(list);
        List<TextView> views = new ArrayList<>();
        collect(list, TextView.class, views);
        List<String> numbers = new ArrayList<>();
        // Every report_number TextView is taken, shown or not, in tree order.
        views.stream().filter(view -> view.getId() == R.id.report_number).forEach(view -> numbers.add(view.getText().toString()));
        return numbers;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The card of an account on the win/loss report. */
    private static View card(MemberWinLossReportActivity report, String username) {
        LinearLayout cards = report.findViewById(R.id.report_card_detail);
        // A card is matched by its member name; a missing account fails with an AssertionError.
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            if (((TextView) card.findViewById(R.id.report_member_name)).getText().toString().equals(username)) {
                return card;
            }
        }
        throw new AssertionError("no card for " + username);
    }

    private static String cardText(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /** A prize number of a company's draw in the stand-in's results, and the prize table's rate of a game's label. */
    private String resultNumber(int companyID, LocalDate draw, String game, int position) {
        for (JsonElement result : backend.data.getAsJsonArray("results")) {
            JsonObject row = result.getAsJsonObject();
            // A row matches on companyID and on drawDate written as day/month/year with two-digit
            // day and month; Locale.ENGLISH keeps the digits ASCII.
            if (row.get("companyID").getAsInt() == companyID && row.get("drawDate").getAsString().equals(String.format(Locale.ENGLISH, "%02d/%02d/%d", draw.getDayOfMonth(), draw.getMonthValue(), draw.getYear()))) {
                // The game field holds space-separated prize numbers; position picks one, and the
                // tests take position 0 as the first prize.
                return row.get(game).getAsString().split(" ")[position];
            }
        }
        throw new AssertionError();
    }

    private double rate(String game, String label, String prize) {
        // Rates are looked up as prizes, then game, then label, then prize name, and read as a
        // double.
        return backend.data.getAsJsonObject("prizes").getAsJsonObject(game).getAsJsonObject(label).get(prize).getAsDouble();
    }

    @Test
    public void aPlacedBetShowsInTheBetsReportWithItsAmount() {
        MainActivity main = openReport("member1", "member123");
        // today has no bets: the stand-in's "no data" text is the app's M00119, shown instead of a report
        assertNull(search(main));
        // The message is read from the latest dialog's standard android message view.
        assertEquals(main.application.getLanguageTranslation("M00119"),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        main.setupPlayFragment(FragmentCase.FRAGMENT_D88, null);
        // The report test places its own bet on the D88 tab, with the same wait the play tests
        // use.
        waitFor(() -> !main.isProcessing && main.currentFragment == FragmentCase.FRAGMENT_D88);
        LinearLayout boxes = main.findViewById(R.id.input_text_section);
        ((EditText) boxes.getChildAt(1)).setText("+3");
        ((EditText) boxes.getChildAt(2)).setText("1234#1#2");
        main.findViewById(R.id.submit_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(BetReceiptActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Returning to the Report tab resets it to the bets type, which awaitReportType checks.
        main.findViewById(R.id.report_button).performClick();
        awaitReportType(main, false);
        // the bet is on the next open draw, within a week
        pickDates(main, LocalDate.now(), LocalDate.now().plusDays(7));
        BetWinningReportActivity report = start(search(main), BetWinningReportActivity.class);
        List<String> texts = texts(report.findViewById(R.id.report_list));
        // Each bet type shows as its own row, one with $1.00 and one with $2.00.
        assertTrue(texts.toString(), texts.contains("member1") && texts.contains("1234 B") && texts.contains("$1.00")
                && texts.contains("1234 S") && texts.contains("$2.00"));
        // The grand total is the sum of the two rows: 1 + 2 = 3.
        assertEquals("Total Bet: $3.00", text(report, R.id.report_grand_total_bet));
    }

    /** agent1's win/loss report of every game over the draws of the stand-in's results. */
    private MemberWinLossReportActivity winLossReport() {
        // agent1 is used so the report lists its downline members as cards.
        MainActivity main = openReport("agent1", "agent123");
        chooseReport(main, WIN_LOSS);
        pickDates(main, FIRST_DRAW, LAST_DRAW);
        return start(search(main), MemberWinLossReportActivity.class);
    }

    @Test
    public void theWinLossReportSumsTheTurnoverAndTheAgentPayoutShowsAWinningNumber() {
        MemberWinLossReportActivity report = winLossReport();
        // The title names the account whose downline is shown.
        assertEquals("agent1", report.getSupportActionBar().getTitle().toString());
        // member1's two seeded bets: 3.00 on Magnum, 16.00 on four companies
        View member1 = card(report, "member1");
        // 3 + 16 gives the $ 19.00 turnover.
        assertEquals("$ 19.00", cardText(member1, R.id.report_total_bet));
        // 8316, Magnum's first prize of the first draw, Big 1 and Small 1; 636, its 3D first prize of 12/12, A 2
        String first = resultNumber(1, FIRST_DRAW, "4D", 0);
        // Each rate pays one unit; the A bet of 2 counts its rate twice, and Big and Small count
        // once each.
        double payout = rate("4D", "B", "first") + rate("4D", "S", "first") + 2 * rate("3D", "A", "first");
        // The card writes "$ " and two decimals, with no grouping comma.
        assertEquals(String.format(Locale.ENGLISH, "$ %.2f", payout), cardText(member1, R.id.report_current_payout));

        // Tapping the payout opens the agent group payout screen once the request finishes.
        member1.findViewById(R.id.report_current_payout).performClick();
        waitFor(() -> !report.isProcessing);
        MemberWinLossReportAgentGroupPayoutActivity payouts = start(shadowOf(report).getNextStartedActivity(), MemberWinLossReportAgentGroupPayoutActivity.class);
        List<String> texts = texts(payouts.findViewById(R.id.report_payout_list));
        // The row label is the prize number plus " B", and its amount uses grouping commas, so
        // 2500 would show as "$2,500.00".
        assertTrue(texts.toString(), texts.contains("agent1 > member1") && texts.contains(first + " B")
                && texts.contains(String.format(Locale.ENGLISH, "$%,.2f", rate("4D", "B", "first"))) && texts.contains("(1st)"));
        assertEquals(String.format(Locale.ENGLISH, "Grand Total: $%,.2f", payout), text(payouts, R.id.report_payout_grand_total));
    }

    @Test
    public void drillingDownShowsTheDownlineRowItsUplinePayoutAndBackReturns() {
        MemberWinLossReportActivity report = winLossReport();
        ((TextView) card(report, "member1").findViewById(R.id.report_member_name)).performClick();
        // Tapping the member name drills into that account's level and retitles the screen.
        waitFor(() -> !report.isProcessing);
        assertEquals("member1", report.getSupportActionBar().getTitle().toString());
        View member1 = card(report, "member1");
        // The drilled-down row keeps the same $ 19.00 turnover.
        assertEquals("$ 19.00", cardText(member1, R.id.report_total_bet));
        // member1 bears none of its winnings: its upline agent1 does
        assertEquals("$ 0.00", cardText(member1, R.id.report_current_payout));

        // The upline payout opens a screen listing the chain from agent1 down to member1.
        member1.findViewById(R.id.report_upline_payout).performClick();
        waitFor(() -> !report.isProcessing);
        MemberWinLossReportUplineGroupPayoutActivity payouts = start(shadowOf(report).getNextStartedActivity(), MemberWinLossReportUplineGroupPayoutActivity.class);
        assertTrue(texts(payouts.findViewById(R.id.report_payout_list)).contains("agent1 > member1"));

        // Back restores agent1's level; card throws unless member2's card is shown again.
        report.onBackPressed();
        assertEquals("agent1", report.getSupportActionBar().getTitle().toString());
        card(report, "member2");
    }

    @Test
    public void theDownlineFilterHoldsOnPage2() {
        MainActivity main = openReport("agent1", "agent123");
        pickDates(main, FIRST_DRAW, LAST_DRAW);
        ((TextView) main.findViewById(R.id.downline)).setText("member1");
        ((Spinner) main.findViewById(R.id.individual_group)).setSelection(1);
        // The downline and individual_group filters are set before Search, so both pages must
        // honour them.
        BetWinningReportActivity report = start(search(main), BetWinningReportActivity.class);
        RecyclerView list = report.findViewById(R.id.report_list);
        // The first page holds 10 entries.
        assertEquals(10, numbers(list).size());

        // dragging the list up at its end loads page 2
        long now = SystemClock.uptimeMillis();
        // A drag from y 900 to 300 over 20 ms pulls the list up past its end, which starts the
        // next page load.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 900, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 500, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 500, 300, 0));
        // The test waits for the load to start and then to end, so the count is not read while
        // page 1 is all that is loaded.
        waitFor(() -> report.isLoadMore);
        waitFor(() -> !report.isLoadMore);
        // member1's 15 entries and no one else's: without the filter, page 2 of agent1's group holds member2's
        assertEquals(numbers(list).toString(), 15, numbers(list).size());
        // member1's entries all fall under one report row.
        assertEquals(1, report.reportArrayList.size());
        assertEquals("member1", report.reportArrayList.get(0).getName());
        // The total matches member1's $19.00 on the win/loss card.
        assertEquals("Total Bet: $19.00", text(report, R.id.report_grand_total_bet));
    }

    @Test
    public void theFiltersNarrowTheBetsReport() {
        MainActivity main = openReport("agent1", "agent123");
        pickDates(main, FIRST_DRAW, LAST_DRAW);
        ((Spinner) main.findViewById(R.id.individual_group)).setSelection(1);
        ((Spinner) main.findViewById(R.id.winning_only)).setSelection(0);
        // The looper is drained so the spinners' selection callbacks run before Search reads the
        // filters.
        shadowOf(main.getMainLooper()).idle();
        BetWinningReportActivity report = start(search(main), BetWinningReportActivity.class);
        // the group's five winning entries: 8316 B and S, 636 A, member2's consolation 6617 B, agent1's 25 A
        List<String> texts = texts(report.findViewById(R.id.report_list));
        assertTrue(texts.toString(), texts.contains("8316 S") && texts.contains("636 A") && texts.contains("6617 B") && texts.contains("25 A"));
        // A bet that did not win is absent while winning_only is at 0.
        assertTrue(texts.toString(), !texts.contains("1234 B"));
        assertEquals("Total Bet: $6.00", text(report, R.id.report_grand_total_bet));

        // Da Ma Cai (the list's K, "2") and number 1234, winning or not
        ((Spinner) main.findViewById(R.id.winning_only)).setSelection(1);
        ((Spinner) main.findViewById(R.id.company)).setSelection(2);
        ((TextView) main.findViewById(R.id.number)).setText("1234");
        // Again the new spinner choices are applied before searching.
        shadowOf(main.getMainLooper()).idle();
        report = start(search(main), BetWinningReportActivity.class);
        texts = texts(report.findViewById(R.id.report_list));
        // Both of number 1234's rows show, and the winning 636 A row from the wider search is
        // gone.
        assertTrue(texts.toString(), texts.contains("1234 B") && texts.contains("1234 S") && !texts.contains("636 A"));
        // The two 1234 bets at $1 and $2 give $2.00 on that company.
        assertEquals("Total Bet: $2.00", text(report, R.id.report_grand_total_bet));
    }

    @Test
    public void theTextReportIsShownCopiedAndShared() {
        MainActivity main = openReport("member1", "member123");
        chooseReport(main, SUMMARY);
        pickDates(main, FIRST_DRAW, LAST_DRAW);
        ReportActivity report = start(search(main), ReportActivity.class);
        // The report's text comes as a single string with one line per draw and a total line.
        String summary = text(report, R.id.report_detail);
        assertTrue(summary, summary.contains("09/12/2026: bet 3.00, win 6000.00") && summary.contains("Total: bet 19.00, win 7320.00"));

        // Copy and share deliver the whole summary string, as on the receipt screen.
        report.findViewById(R.id.copy_button).performClick();
        ClipboardManager clipboard = (ClipboardManager) report.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(summary, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        report.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(report).getNextStartedActivity();
        // The chooser's wrapped intent must carry exactly the shown summary as EXTRA_TEXT.
        assertEquals(summary, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }
}
