/*
 * Drives the play-slip history under Robolectric. It places bets on the Play tab keypad, lists
 * them newest first under date titles, and opens a slip's detail screen to copy, share, cancel or
 * rebet it. It also covers paging and pull-to-refresh, and the search screen's filters for status,
 * winning only, downline, customer and date range. Each helper first clears Robolectric's queues
 * of started activities with forgetStarted, then builds the next screen from the intent just
 * queued. returnResult hands a finished detail screen's result to the kept main controller,
 * pausing and resuming it around the hand-off. Several expected counts come from the seeded bets
 * in backend.data, so they follow its size.
 */
package com.valrador.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valrador.AppTest;
import com.valrador.R;
import com.valrador.ValraDorApplication;
import com.valrador.activity.BaseActivity;
import com.valrador.activity.LoginActivity;
import com.valrador.activity.MainActivity;
import com.valrador.activity.PlaySlipActivity;
import com.valrador.activity.PlaySlipDetailActivity;
import com.valrador.activity.SearchPlaySlipActivity;
import com.valrador.adapter.PlaySlipListAdapter;
import com.valrador.model.PlayHistory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaySlipTest extends AppTest {

    /** Logs in as AppTest does, keeping the main screen's controller to pause and resume it around a result. */
    private ActivityController<MainActivity> logInKeeping(String username, String password) {
        // as after a logout: a stored session would skip the login form
        ((ValraDorApplication) RuntimeEnvironment.getApplication()).resetData();
        // startLogin is inherited; the form is filled in as in AppTest's own login.
        LoginActivity login = startLogin();
        ((EditText) login.findViewById(R.id.username_input)).setText(username);
        ((EditText) login.findViewById(R.id.password_input)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        // Waits for the login screen to queue MainActivity's start before taking it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        // Main's first load must finish before any tab is used.
        waitFor(() -> !main.get().isProcessing);
        return main;
    }

    /** Types the slip on the Play tab's keypad (the company line has the focus) and submits it; answers the receipt. */
    private static String placeBet(MainActivity main, String keys) {
        // Clearing earlier starts makes the wait below catch this bet's receipt screen, not an
        // older start.
        forgetStarted(main);
        main.findViewById(R.id.play_button).performClick();
        // The Play button shows FragmentCase.FRAGMENT_PLAY, where the keypad lives.
        waitFor(() -> !main.isProcessing && main.currentFragment == FragmentCase.FRAGMENT_PLAY);
        for (char key : keys.toCharArray()) {
            // '#' maps to the hash button and '>' to the next-line button; any other character is
            // looked up as a resource id named button_ plus that character. An unknown character
            // gives id 0 and fails below with a null view.
            int id = key == '#' ? R.id.button_hash : key == '>' ? R.id.button_next
                    : main.getResources().getIdentifier("button_" + key, "id", main.getPackageName());
            View button = main.findViewById(id);
            // The keypad is driven by raw down and up touch events at 0,0 rather than
            // performClick.
            button.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
            button.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        }
        // Submit opens a confirmation dialog, and its positive button sends the bet.
        main.findViewById(R.id.submit_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The receipt text is the playOutput extra of the screen started after the bet; taking
        // that start also removes it from the queue.
        return shadowOf(main).getNextStartedActivity().getStringExtra("playOutput");
    }

    /** Opens the Play slip tab from the bottom navigation and waits for its first page. */
    private static PlaySlipFragment openSlips(MainActivity main) {
        // The Play slip button shows fragment 4, and its fragment is read from the container.
        main.findViewById(R.id.play_slip_button).performClick();
        waitFor(() -> !main.isProcessing && main.currentFragment == 4);
        return (PlaySlipFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The slips of a list, without its date titles. */
    private static List<PlayHistory> slips(List<PlayHistory> rows) {
        List<PlayHistory> slips = new ArrayList<>();
        for (PlayHistory row : rows) {
            // Only PLAY_SLIP rows are kept; the date title rows between them are dropped.
            if (row.getPlayHistoryDataType() == PlayHistory.PlayHistoryDataType.PLAY_SLIP) {
                slips.add(row);
            }
        }
        return slips;
    }

    /** Forgets the activities started so far: Robolectric keeps every start, in two queues. */
    private static void forgetStarted(Activity activity) {
        // This empties one queue of started activities; the loop below drains the other, the
        // starts made for a result, one at a time until it is empty.
        shadowOf(activity).clearNextStartedActivities();
        boolean more = true;
        while (more) {
            more = shadowOf(activity).getNextStartedActivityForResult() != null;
        }
    }

    /** Taps the list's row at that position and starts the detail screen the tap opens. */
    private static PlaySlipDetailActivity openDetail(MainActivity main, int position) {
        // Clearing first makes the peek below see only the start this tap causes.
        forgetStarted(main);
        RecyclerView list = main.findViewById(R.id.play_slip_list);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // list is laid out 1600 pixels tall first.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.play_slip_item).performClick();
        // The detail screen is started for a result. Peeking leaves that start queued, and the
        // next forgetStarted clears it.
        Intent detail = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(PlaySlipDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Each call builds a new detail instance, so two detail screens for one slip can exist at
        // once.
        return Robolectric.buildActivity(PlaySlipDetailActivity.class, detail).setup().get();
    }

    /** Hands the detail screen's result back to the main screen, which is paused meanwhile as on a device. */
    private static void returnResult(ActivityController<MainActivity> main, Activity detail) {
        // Pausing first follows the device order of a result arriving before onResume; the resume
        // then lets main reload.
        main.pause();
        shadowOf(main.get()).receiveResult(detail.getIntent(),
                shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        main.resume();
        // Main may reload or switch fragments on the result, so the wait covers that work.
        waitFor(() -> !main.get().isProcessing);
    }

    /**
     * Pulls the list down from its top and waits for the reload. The pull starts the spinner; SwipeRefreshLayout
     * calls its listener when the spinner's animation ends, which needs drawing that Robolectric does not do, so
     * the test makes that call.
     */
    private static void refresh(BaseActivity main) {
        SwipeRefreshLayout swipe = main.findViewById(R.id.play_slip_list_swipe);
        // Pulls down from near the top far enough to trigger a refresh.
        drag(swipe, 100, 1500);
        // The pull must have started the spinner, or the listener call below would stand for a
        // refresh the gesture did not cause.
        assertTrue(swipe.isRefreshing());
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // The reload must finish and the spinner must stop before the list is read.
        waitFor(() -> !main.isProcessing && !swipe.isRefreshing());
    }

    /** A finger laid out on the view, moved from one height to another in small steps, and lifted. */
    private static void drag(View view, int fromY, int toY) {
        // The view is laid out 1080 by 1600 so the touch coordinates fall inside it.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1600);
        // Every event of the gesture shares this down time, as a real gesture's events do.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 500, fromY, 0));
        for (int step = 1; step <= 20; step++) {
            // Twenty moves, 10 ms apart, each covering a twentieth of the distance; from 100 to
            // 1500 that is 70 pixels a step.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, 500, fromY + (toY - fromY) * step / 20f, 0));
        }
        // The lift comes at 300 ms, after the last move at 200 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, 500, toY, 0));
        // Idling one second of main-looper time runs the scroll or refresh work the gesture
        // queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Cancels from the detail screen: asks, cancels, and closes on the answer's message, which it answers. */
    private static String cancel(PlaySlipDetailActivity detail) {
        // The cancel button first asks for confirmation in the app's own dialog, whose positive
        // button sends the cancel.
        detail.findViewById(R.id.cancel_bet_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        // The cancel request must finish before its answer can be read.
        waitFor(() -> !detail.isProcessing);
        // The answer comes in a standard AlertDialog, so its message is read from
        // android.R.id.message.
        AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
        String text = ((TextView) message.findViewById(android.R.id.message)).getText().toString();
        message.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the answer's button run, and on success that closes the detail screen.
        shadowOf(Looper.getMainLooper()).idle();
        return text;
    }

    /** Opens the search screen from the Play slip tab's menu and waits for its downlines and customers. */
    private static SearchPlaySlipActivity openSearch(MainActivity main) {
        forgetStarted(main);
        // The search item in main's menu starts SearchPlaySlipActivity for a result.
        shadowOf(main).clickMenuItem(R.id.search_play_slip);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SearchPlaySlipActivity.class.getName(), intent.getComponent().getClassName());
        SearchPlaySlipActivity search = Robolectric.buildActivity(SearchPlaySlipActivity.class, intent).setup().get();
        // The search screen loads its downline and customer lists; the wait keeps the suggestions
        // from being read empty.
        waitFor(() -> !search.isProcessing);
        return search;
    }

    /** Searches, then starts the result list the search opens. */
    private static PlaySlipActivity search(SearchPlaySlipActivity search) {
        // Clearing first makes the wait below catch this search's start, since the same search
        // screen can be used more than once.
        forgetStarted(search);
        search.findViewById(R.id.search_button).performClick();
        // The search button's start is asynchronous, so the wait polls the queue until it appears.
        waitFor(() -> shadowOf(search).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(PlaySlipActivity.class.getName(), intent.getComponent().getClassName());
        // Each call builds a new result list from the intent, which carries the filters set on the
        // search screen.
        return Robolectric.buildActivity(PlaySlipActivity.class, intent).setup().get();
    }

    /** The slips a result list shows; "no results" shows when there are none. */
    private static List<PlayHistory> slips(PlaySlipActivity found) {
        PlaySlipListAdapter adapter = (PlaySlipListAdapter) ((RecyclerView) found.findViewById(R.id.play_slip_list)).getAdapter();
        List<PlayHistory> rows = new ArrayList<>();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            // Reads every adapter row, date titles included.
            rows.add((PlayHistory) adapter.getItem(position));
        }
        // no_results must be visible exactly when the adapter holds no rows at all, and hidden
        // otherwise.
        assertEquals(rows.isEmpty() ? View.VISIBLE : View.GONE, found.findViewById(R.id.no_results).getVisibility());
        return slips(rows);
    }

    /** The date pickers in a view. */
    private static List<DatePicker> pickers(View view) {
        List<DatePicker> pickers = new ArrayList<>();
        // Depth-first search in child order, so pickers come back in layout order; pickRange
        // relies on this to treat the first one as the start date.
        if (view instanceof DatePicker) {
            pickers.add((DatePicker) view);
        } else if (view instanceof ViewGroup) {
            for (int child = 0; child < ((ViewGroup) view).getChildCount(); child++) {
                pickers.addAll(pickers(((ViewGroup) view).getChildAt(child)));
            }
        }
        return pickers;
    }

    @Test
    public void aBetPlacedOnThePlayTabIsListedAndItsDetailShowsTheReceipt() {
        MainActivity main = logInKeeping("member1", "member123").get();
        // On the keypad this is a company line "12", then next, then the number line "1234#1#2";
        // the rebet check later asserts those two lines.
        String receipt = placeBet(main, "12>1234#1#2");

        PlaySlipFragment slips = openSlips(main);
        // newest first: a date title, then the slip
        PlayHistory slip = slips.playHistories.get(1);
        // The listed slip's output is the same receipt the Play tab received.
        assertEquals(receipt, slip.getPlayOutput());
        assertEquals("6.00", slip.getTotalAmountStr());
        // isCancelFlag is true for a slip that can still be cancelled; after a cancel it turns
        // false.
        assertTrue(slip.isCancelFlag());
        // The date title's playTime equals the slip's playTime up to the first space.
        assertEquals(slip.getPlayTime().split(" ")[0], slips.playHistories.get(0).getPlayTime());

        // Position 1 is the newest slip, just below its date title.
        PlaySlipDetailActivity detail = openDetail(main, 1);
        assertEquals(receipt, ((TextView) detail.findViewById(R.id.bet_detail)).getText().toString());
        // A slip that can still be cancelled shows both the cancel and rebet buttons.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.cancel_bet_button).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rebet_button).getVisibility());

        // Copy puts the receipt on the system clipboard as the primary clip's first item.
        detail.findViewById(R.id.copy_section).performClick();
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(receipt, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Clearing first makes the share chooser the next started activity.
        forgetStarted(detail);
        detail.findViewById(R.id.share_section).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        // The chooser wraps the send intent in EXTRA_INTENT, and that intent's EXTRA_TEXT is the
        // receipt.
        assertEquals(receipt, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void cancellingASlipRefundsItAndTheListShowsItCancelledAndAStaleDetailCannotCancelItAgain() {
        ActivityController<MainActivity> main = logInKeeping("member1", "member123");
        placeBet(main.get(), "12>1234#1#2");
        // The bet took 6 from a balance of 2000, leaving 1994, matching the slip's 6.00 total.
        assertEquals(1994.0, main.get().application.getCreditBalance(), 0.001);
        PlaySlipFragment slips = openSlips(main.get());
        // Both detail screens are opened before the cancel; the first is kept to try the same slip
        // again later.
        PlaySlipDetailActivity stale = openDetail(main.get(), 1);
        PlaySlipDetailActivity detail = openDetail(main.get(), 1);

        String message = cancel(detail);
        // The cancel answer names the slip's confirmation number.
        assertTrue(message, message.contains(String.valueOf(slips.playHistories.get(1).getConfirmationNumber())));
        assertTrue(detail.isFinishing());
        // Main receives the finished detail screen's result and reloads the list.
        returnResult(main, detail);
        // The first slip in the list, after its date title, is the one just cancelled.
        PlayHistory slip = slips(slips.playHistories).get(0);
        assertEquals("Cancelled", slip.getPlayStatus());
        assertFalse(slip.isCancelFlag());
        // The refund brings the balance back to 2000.
        assertEquals(2000.0, main.get().application.getCreditBalance(), 0.001);

        // the same slip, from a detail screen opened before the cancel: refused, and no second refund
        assertEquals("This bet slip can no longer be cancelled.", cancel(stale));
        // The refused screen stays open.
        assertFalse(stale.isFinishing());
        refresh(main.get());
        // After a full reload the balance is still 2000, so the refused cancel refunded nothing.
        assertEquals(2000.0, main.get().application.getCreditBalance(), 0.001);
    }

    @Test
    public void rebetOpensThePlayTabHoldingTheSlipsLines() {
        ActivityController<MainActivity> main = logInKeeping("member1", "member123");
        placeBet(main.get(), "12>1234#1#2");
        PlaySlipFragment slips = openSlips(main.get());
        // The slip's bet input is read before rebet so the Play tab's lines can be compared with
        // it.
        String betInput = slips.playHistories.get(1).getPlayInput();
        PlaySlipDetailActivity detail = openDetail(main.get(), 1);

        detail.findViewById(R.id.rebet_button).performClick();
        // Rebet closes the detail screen, and main acts on its result.
        assertTrue(detail.isFinishing());
        returnResult(main, detail);
        // On the rebet result main switches to the Play fragment, possibly after the result is
        // handled.
        waitFor(() -> main.get().currentFragment == FragmentCase.FRAGMENT_PLAY);
        PlayFragment play = (PlayFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.container);
        List<String> lines = play.getBetInput();
        // The Play tab holds the slip's bet input, split on newlines.
        assertEquals(Arrays.asList(betInput.split("\n")), lines);
        // The company line comes back with a leading "+", followed by the number line.
        assertEquals(Arrays.asList("+12", "1234#1#2"), lines.subList(1, 3));
    }

    @Test
    public void theListPagesOnScrollAndARefreshStartsAgainFromTheFirstPage() {
        MainActivity main = logInKeeping("member1", "member123").get();
        // betsOf counts the seeded slips for userID 1002; the later total counts them together
        // with this account's eleven new bets.
        int seeded = betsOf(1002);
        for (int k = 1; k <= 11; k++) {
            // Bet k stakes k on one company, so the amounts are 1 to 11 and sum to 66.
            placeBet(main, "1>1234#" + k);
        }
        // 2000 - 66 = 1934 remains.
        assertEquals(2000.0 - 66, main.application.getCreditBalance(), 0.001);
        PlaySlipFragment slips = openSlips(main);
        // ten to a page, newest first
        assertEquals(10, slips(slips.playHistories).size());
        // The newest slip, placed last, is the 11.00 one.
        assertEquals("11.00", slips(slips.playHistories).get(0).getTotalAmountStr());

        // Dragging upward scrolls the list to its end, which asks for the next page.
        drag(main.findViewById(R.id.play_slip_list), 1500, 100);
        waitFor(() -> !slips.isLoadMore && !main.isProcessing);
        // The second page brings the rest: the eleven new slips plus the seeded ones.
        assertEquals(11 + seeded, slips(slips.playHistories).size());
        // Index 10 is the oldest of the new slips, the 1.00 bet.
        assertEquals("1.00", slips(slips.playHistories).get(10).getTotalAmountStr());
        // the last page: no more requests
        drag(main.findViewById(R.id.play_slip_list), 1500, 100);
        // With every page loaded, a further scroll leaves isLoadMore false.
        assertFalse(slips.isLoadMore);

        refresh(main);
        // A refresh drops the extra pages and shows the first ten again.
        assertEquals(10, slips(slips.playHistories).size());
    }

    @Test
    public void aSearchByStatusFindsOnlyTheSlipsOfThatStatus() {
        ActivityController<MainActivity> main = logInKeeping("member1", "member123");
        // Two slips, so a status search can tell them apart.
        placeBet(main.get(), "1>1234#1");
        placeBet(main.get(), "1>5678#2");
        openSlips(main.get());
        // Position 1 is the newest slip, the 5678#2 one, which is then cancelled.
        PlaySlipDetailActivity detail = openDetail(main.get(), 1);
        cancel(detail);
        returnResult(main, detail);

        SearchPlaySlipActivity search = openSearch(main.get());
        ((Spinner) search.findViewById(R.id.status)).setSelection(2);
        PlaySlipActivity found = search(search);
        // Status position 2 finds only the cancelled slip.
        assertEquals(1, slips(found).size());
        assertEquals("Cancelled", slips(found).get(0).getPlayStatus());
        assertTrue(slips(found).get(0).getPlayInput().contains("5678#2"));
        // the result list keeps the filters when it reloads
        refresh(found);
        // The reload sends the same filters, so the result is still the one cancelled slip.
        assertEquals(1, slips(found).size());
        assertEquals("Cancelled", slips(found).get(0).getPlayStatus());

        ((Spinner) search.findViewById(R.id.status)).setSelection(1);
        // Status position 1 finds the slip that was not cancelled.
        List<PlayHistory> successful = slips(search(search));
        assertEquals(1, successful.size());
        assertTrue(successful.get(0).getPlayInput().contains("1234#1"));
        // nothing has won yet
        ((Spinner) search.findViewById(R.id.winning_only)).setSelection(0);
        // Winning only, at position 0, finds nothing among these new slips.
        assertEquals(0, slips(search(search)).size());
    }

    @Test
    public void anAgentSearchesItsDownlinesSlipsByDownlineCustomerAndDateRange() {
        // The first member's bet carries a customer phone as an extra line; the second member's
        // has none. Logging in again resets the stored session.
        placeBet(logInKeeping("member1", "member123").get(), "1>1234#1>0123456789");
        placeBet(logInKeeping("member2", "member123").get(), "1>1234#1");
        MainActivity main = logInKeeping("agent1", "agent123").get();
        // the two bets and those the stand-in was seeded with, all in agent1's group
        assertEquals(backend.data.getAsJsonArray("bets").size(), slips(openSlips(main).playHistories).size());

        SearchPlaySlipActivity search = openSearch(main);
        AutoCompleteTextView downline = search.findViewById(R.id.downline);
        downline.requestFocus();
        // Idling 300 ms of main-looper time runs the delayed work the focus queued before the
        // suggestion count is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Three downlines are offered; position 1 is the second member.
        assertEquals(3, downline.getAdapter().getCount());
        downline.setListSelection(1);
        downline.performCompletion();
        assertEquals("member2", downline.getText().toString());
        List<PlayHistory> found = slips(search(search));
        assertEquals(1, found.size());
        // That member's slip was placed without a customer phone, so the phone is empty.
        assertEquals("", found.get(0).getCustomerPhone());

        // Clearing the downline filter leaves the customer phone as the only filter.
        downline.setText("");
        AutoCompleteTextView phone = search.findViewById(R.id.customer_phone);
        phone.requestFocus();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The first customer suggestion is the phone used in the first bet.
        phone.setListSelection(0);
        phone.performCompletion();
        assertEquals("0123456789", phone.getText().toString());
        found = slips(search(search));
        assertEquals(1, found.size());
        // Only the slip with that customer phone matches.
        assertEquals("0123456789", found.get(0).getCustomerPhone());

        // the range dialog: yesterday only
        LocalDate yesterday = LocalDate.now().minusDays(1);
        pickRange(search, yesterday, yesterday);
        // The screen shows dates as dd/MM/yyyy, and both date fields show the chosen day.
        String day = yesterday.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        assertEquals(day, ((TextView) search.findViewById(R.id.from_bet_date)).getText().toString());
        assertEquals(day, ((TextView) search.findViewById(R.id.to_bet_date)).getText().toString());
        // None of the slips fall on that day.
        assertEquals(0, slips(search(search)).size());
    }

    @Test
    public void aWinningOnlySearchListsTheSlipsThatWonWithTheirPayout() {
        MainActivity main = logInKeeping("agent1", "agent123").get();
        // its draw is still to come, so it has won nothing
        placeBet(main, "1>1234#1");
        openSlips(main);
        SearchPlaySlipActivity search = openSearch(main);
        // from the day of the first seeded slip, whose draws have results
        pickRange(search, LocalDate.of(2026, 12, 8), LocalDate.now());
        List<PlayHistory> all = slips(search(search));
        // Every slip is found: the seeded ones plus the new bet.
        assertEquals(backend.data.getAsJsonArray("bets").size(), all.size());

        ((Spinner) search.findViewById(R.id.winning_only)).setSelection(0);
        List<PlayHistory> won = slips(search(search));
        // all but the new slip, the newest
        assertEquals(all.size() - 1, won.size());
        for (int k = 0; k < won.size(); k++) {
            // The won list is the full list without its first slip, in the same order.
            assertEquals(all.get(k + 1).getConfirmationNumber(), won.get(k).getConfirmationNumber());
        }
        // The oldest winning slip is last; its confirmation number and payout come from the seeded
        // data.
        assertEquals(512340871, won.get(won.size() - 1).getConfirmationNumber());
        assertEquals("6000.00", won.get(won.size() - 1).getTotalPayoutStr());
    }

    /** Picks the bet date range in the search screen's range dialog, whose first picker is the start. */
    private static void pickRange(SearchPlaySlipActivity search, LocalDate from, LocalDate to) {
        // Tapping the from date opens one dialog that holds both pickers.
        search.findViewById(R.id.from_bet_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog range = ShadowDialog.getLatestDialog();
        List<DatePicker> pickers = pickers(range.getWindow().getDecorView());
        // DatePicker months count from 0, so the month value is lowered by one; for example, month
        // 3 is passed as 2.
        pickers.get(0).updateDate(from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
        pickers.get(1).updateDate(to.getYear(), to.getMonthValue() - 1, to.getDayOfMonth());
        ((android.app.AlertDialog) range).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's handler write both dates into the search screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many slips the stand-in holds for an account. */
    private int betsOf(long userID) {
        int count = 0;
        // Counts the entries of backend.data's bets whose userID equals the one given, reading the
        // array again on each pass.
        for (int i = 0; i < backend.data.getAsJsonArray("bets").size(); i++) {
            count += backend.data.getAsJsonArray("bets").get(i).getAsJsonObject().get("userID").getAsLong() == userID ? 1 : 0;
        }
        return count;
    }
}
