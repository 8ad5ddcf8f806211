/*
 * Tests the account screen and downline management on the main screen against the in-process
 * backend, logging in as agents whose downlines are held in backend.data. A test opens a drawer
 * screen, then either acts on a row through its more-button menu or uses the add item, and builds
 * the form the main screen started for a result. Forms are filled with type and sent with submit,
 * which waits for the request and returns the dialog message. finish then feeds the form's result
 * back to the main screen. The checks read the list rows, the balances stored in the application,
 * or log in as the downline itself.
 */
package com.valrador.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.valrador.AppTest;
import com.valrador.R;
import com.valrador.activity.AddNewDownlineActivity;
import com.valrador.activity.BaseActivity;
import com.valrador.activity.EditDownlineActivity;
import com.valrador.activity.MainActivity;
import com.valrador.activity.TransferCreditActivity;
import com.valrador.model.Transactions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownlineTest extends AppTest {

    /** Taps a drawer item and waits for the screen it opens to load. */
    private static MainActivity open(MainActivity main, int item, int fragment) {
        ((NavigationView) main.findViewById(R.id.left_drawer)).getMenu().performIdentifierAction(item, 0);
        // Waits both for the fragment value and for processing to end, so the screen's data has
        // loaded when open returns.
        waitFor(() -> main.currentFragment == fragment && !main.isProcessing);
        return main;
    }

    private MainActivity openDownlines(String username, String password) {
        return open(logIn(username, password), R.id.navigation_downline, FragmentCase.FRAGMENT_DOWNLINE);
    }

    private static RecyclerView list(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.downline_list);
        // Measured 1080 by 20000 so that every row is bound, because RecyclerView has no children
        // before a layout pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** The rows of the downline list as shown: name and balance. */
    private static List<String> rows(MainActivity main) {
        RecyclerView list = list(main);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Name and balance are joined with one space; for example, "Member One" and "$
            // 2,000.00" give "Member One $ 2,000.00".
            rows.add(text(list.getChildAt(i), R.id.downline_name) + " " + text(list.getChildAt(i), R.id.downline_balance));
        }
        return rows;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the more button of the row with that name and picks the item of the menu it opens. */
    private static IntentForResult pick(MainActivity main, String name, int item) {
        RecyclerView list = list(main);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.downline_name).equals(name)) {
                list.getChildAt(i).findViewById(R.id.more_button).performClick();
            }
        }
        // the context menu, shown as a dialog listing its visible items
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // The adapter's items are the menu's MenuItems, so the item with the wanted id is
            // clicked by its position.
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == item) {
                items.performItemClick(null, i, 0);
            }
        }
        // The chosen item starts a form for a result. The returned IntentForResult is what finish
        // later uses to hand that result back.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** Starts the screen the main screen asked for. */
    private static <T extends BaseActivity> T start(Class<T> screen, IntentForResult started) {
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        // Built from the intent the main screen started, so the form receives that screen's
        // extras.
        T activity = Robolectric.buildActivity(screen, started.intent).setup().get();
        waitFor(() -> !activity.isProcessing);
        return activity;
    }

    /** The latest dialog's message: an alert's, or the app's own dialog's. */
    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View message = dialog.findViewById(android.R.id.message);
        // AlertDialogs keep their text under android.R.id.message, while the app's own dialog uses
        // R.id.dialog_message.
        return ((TextView) (message != null ? message : dialog.findViewById(R.id.dialog_message))).getText().toString();
    }

    /** Presses a form's button, waits for its request and answers the message it shows. */
    private static String submit(BaseActivity activity, int button) {
        activity.findViewById(button).performClick();
        waitFor(() -> !activity.isProcessing);
        return message();
    }

    /** Presses OK on the result dialog (the form finishes) and hands the result to the main screen, paused meanwhile as on a device. */
    private static void finish(MainActivity main, IntentForResult started, Activity form) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the OK button's handler, which finishes the form.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());
        // The result is delivered between pause and resume, the order in which the main screen
        // receives it when the form closes.
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "performPause");
        // The form's result code and intent reach the main screen as the reply to the same request
        // intent it started.
        shadowOf(main).receiveResult(started.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "performResume", ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "test"));
        // Waits for any reload the result triggers before the caller reads rows.
        waitFor(() -> !main.isProcessing);
    }

    @Test
    public void theAccountScreenShowsTheAccountAndItsSwitchSetsAutoPrint() {
        MainActivity main = open(logIn("agent1", "agent123"), R.id.navigation_account, FragmentCase.FRAGMENT_ACCOUNT);
        View screen = main.getWindow().getDecorView();
        assertEquals("agent1", text(screen, R.id.account_username));
        // Amounts show with thousands separators and two decimals, so 10000 appears as 10,000.00.
        assertEquals("10,000.00", text(screen, R.id.credit_balance));
        assertEquals("0.00", text(screen, R.id.debt_balance));
        assertEquals("Standard", text(screen, R.id.package_name));

        SwitchCompat autoPrint = main.findViewById(R.id.auto_print);
        // The state after the click is compared with the state before it, so the test holds
        // whichever value was stored.
        boolean before = main.application.isAutoPrint();
        autoPrint.performClick();
        assertEquals(!before, main.application.isAutoPrint());
    }

    @Test
    public void aNewDownlineIsListedAndCanLogIn() {
        MainActivity main = openDownlines("agent1", "agent123");
        // agent1's three downlines in backend.data, in the order the list shows them.
        assertEquals(List.of("Member One $ 2,000.00", "Member Two $ 300.00", "Sub One $ 1,000.00"), rows(main));

        shadowOf(main).clickMenuItem(R.id.add_downline);
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        AddNewDownlineActivity form = start(AddNewDownlineActivity.class, started);
        ((Spinner) form.findViewById(R.id.account_type)).setSelection(2); // Member
        // Idling lets the account type's selection listener run before the fields are typed.
        shadowOf(Looper.getMainLooper()).idle();
        type(form, R.id.phone_username, "member9");
        type(form, R.id.name, "Member Nine");
        type(form, R.id.password, "secret9");
        type(form, R.id.confirm_password, "secret9");
        type(form, R.id.credit_limit, "750");
        type(form, R.id.rebate, "10");
        assertEquals("Downline member9 has been added.", submit(form, R.id.submit_button));
        finish(main, started, form);
        // The new downline is listed fourth, after the three above, with its credit limit as its
        // balance: 750 shows as "$ 750.00".
        assertEquals("Member Nine $ 750.00", rows(main).get(3));

        MainActivity member = logIn("member9", "secret9");
        assertEquals("Member", member.application.getUserType());
        // The new account logs in with the typed password, and its credit balance equals the
        // credit limit it was given.
        assertEquals(750.0, member.application.getCreditBalance(), 0.001);
    }

    @Test
    public void theAddFormRefusesMissingFieldsMismatchedPasswordsAndATakenUsername() {
        MainActivity main = openDownlines("agent1", "agent123");
        shadowOf(main).clickMenuItem(R.id.add_downline);
        AddNewDownlineActivity form = start(AddNewDownlineActivity.class, shadowOf(main).getNextStartedActivityForResult());
        type(form, R.id.phone_username, "member1");
        type(form, R.id.name, "Another One");
        type(form, R.id.password, "secret1");
        // No account type, credit limit or rebate is set yet, so the first submit must fail before
        // the password mismatch is reached.
        type(form, R.id.confirm_password, "secret2");
        // no account type chosen yet
        assertEquals(main.application.getLanguageTranslation("E00230"), submit(form, R.id.submit_button));

        ((Spinner) form.findViewById(R.id.account_type)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        type(form, R.id.credit_limit, "100");
        type(form, R.id.rebate, "5");
        // With every field filled, the differing passwords produce the mismatch message.
        assertEquals("The password doesn't matched with confirm password.", submit(form, R.id.submit_button));

        type(form, R.id.confirm_password, "secret1");
        // With matching passwords the request reaches the backend, which refuses member1 because
        // that username already exists.
        assertEquals("The username member1 is already taken.", submit(form, R.id.submit_button));
        assertFalse(form.isFinishing());
    }

    @Test
    public void anEditedDownlineIsListedWithItsNewNameAndLimit() {
        MainActivity main = openDownlines("agent1", "agent123");
        IntentForResult started = pick(main, "Member One", R.id.downline_info);
        EditDownlineActivity form = start(EditDownlineActivity.class, started);
        assertEquals("member1", ((EditText) form.findViewById(R.id.phone_username)).getText().toString());
        // The form shows the limit unformatted with two decimals, while the list shows it as
        // 2,000.00.
        assertEquals("2000.00", ((EditText) form.findViewById(R.id.credit_limit)).getText().toString());

        // the games the downline may play, 1D to 7D, all allowed
        LinearLayout allowed = form.findViewById(R.id.game_settings);
        assertEquals(7, allowed.getChildCount());
        ((SwitchCompat) allowed.getChildAt(6).findViewById(R.id.game_settings)).setChecked(false);

        type(form, R.id.name, "Member Uno");
        type(form, R.id.credit_limit, "2500");
        assertEquals("Downline member1 has been updated.", submit(form, R.id.submit_button));
        finish(main, started, form);
        assertEquals("Member Uno $ 2,500.00", rows(main).get(0));

        LinearLayout saved = start(EditDownlineActivity.class, pick(main, "Member Uno", R.id.downline_info)).findViewById(R.id.game_settings);
        // The reopened form reads the saved settings: the first game is still allowed and only the
        // seventh, switched off above, is off.
        assertTrue(((SwitchCompat) saved.getChildAt(0).findViewById(R.id.game_settings)).isChecked());
        assertFalse(((SwitchCompat) saved.getChildAt(6).findViewById(R.id.game_settings)).isChecked());
    }

    @Test
    public void theEditFormNamesAMissingFieldAndAPasswordMismatch() {
        MainActivity main = openDownlines("agent1", "agent123");
        EditDownlineActivity form = start(EditDownlineActivity.class, pick(main, "Member One", R.id.downline_info));
        type(form, R.id.name, "");
        // An empty name gives the E00230 message, as missing fields do on the add form.
        assertEquals(main.application.getLanguageTranslation("E00230"), submit(form, R.id.submit_button));

        type(form, R.id.name, "Member One");
        type(form, R.id.password, "new1");
        type(form, R.id.confirm_password, "new2");
        assertEquals(main.application.getLanguageTranslation("M00362"), submit(form, R.id.submit_button));
        assertFalse(form.isFinishing());
    }

    @Test
    public void aResetPasswordLogsIn() {
        MainActivity main = openDownlines("agent2", "agent123");
        EditDownlineActivity form = start(EditDownlineActivity.class, pick(main, "Phone Member", R.id.downline_info));
        View reset = form.findViewById(R.id.reset_password_button);
        // offered for a phone-number username only
        assertEquals(View.VISIBLE, reset.getVisibility());
        reset.performClick();
        // the app's confirmation first
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        // The reset request starts only after the confirmation, so processing is awaited after
        // that click.
        waitFor(() -> !form.isProcessing);
        String done = message();
        assertTrue(done, done.startsWith("The password of 60123456789 has been reset to "));

        // The new password is the message's last word without its final character; for example,
        // "... reset to abc123." gives "abc123".
        String password = done.substring(done.lastIndexOf(' ') + 1, done.length() - 1);
        // Logging in with that password shows that the backend stored it.
        assertEquals("60123456789", logIn("60123456789", password).application.getUsername());
    }

    @Test
    public void aTransferMovesBothBalances() {
        MainActivity main = openDownlines("agent2", "agent123");
        IntentForResult started = pick(main, "Member Three", R.id.transfer_credit);
        TransferCreditActivity form = start(TransferCreditActivity.class, started);
        type(form, R.id.transfer_credit, "120.50");
        assertEquals("120.50 credit has been transferred to member3.", submit(form, R.id.transfer_button));
        finish(main, started, form);

        // member3 goes from 50.00 to 50.00 + 120.50 = 170.50, and agent2 from 500.00 to 500.00 -
        // 120.50 = 379.50.
        assertEquals("Member Three $ 170.50", rows(main).get(0));
        assertEquals(379.5, main.application.getCreditBalance(), 0.001);
        // The first transactions row on each side is expected to be the transfer, negative for the
        // sender and positive for the receiver.
        Transactions out = TransactionsTest.openTransactions(main).transactionsArrayList.get(0);
        assertEquals("Credit transfer to member3 -120.50", out.getSubject() + " " + out.getAmountStr());

        MainActivity member = logIn("member3", "member123");
        assertEquals(170.5, member.application.getCreditBalance(), 0.001);
        Transactions in = TransactionsTest.openTransactions(member).transactionsArrayList.get(0);
        assertEquals("Credit transfer from agent2 120.50", in.getSubject() + " " + in.getAmountStr());
    }

    @Test
    public void aTransferAboveTheCreditIsRefused() {
        MainActivity main = openDownlines("agent2", "agent123");
        TransferCreditActivity form = start(TransferCreditActivity.class, pick(main, "Member Three", R.id.transfer_credit));
        type(form, R.id.transfer_credit, "500.01");
        // 500.01 is one cent above agent2's 500.00 credit, so the transfer is refused.
        assertEquals("You cannot transfer 500.01: your credit balance is 500.00.", submit(form, R.id.transfer_button));
        assertFalse(form.isFinishing());
        assertEquals(500.0, main.application.getCreditBalance(), 0.001);
        // Neither balance moved: agent2 still has 500.00 and member3 still has 50.00.
        assertEquals(50.0, logIn("member3", "member123").application.getCreditBalance(), 0.001);
    }
}
