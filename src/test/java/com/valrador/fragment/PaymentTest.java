/*
 * Drives the payment screens end to end under Robolectric: it logs in, opens a payment tab on the
 * main screen, picks items from a row's context menu, starts the detail and add screens from the
 * intents each one queues, and hands their results back. openPayments stores the main screen's
 * controller in mainController, and returnTo later pauses and resumes it when a detail screen
 * finishes. Each step waits until its screen's isProcessing is false before reading views. Rows
 * are only looked up after laidOut forces a layout. The checks cover balances before and after a
 * payment is added and removed, input validation, paging, a renamed customer, and the open tab
 * after a language change.
 */
package com.valrador.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valrador.AppTest;
import com.valrador.R;
import com.valrador.activity.AddCustomerPaymentActivity;
import com.valrador.activity.AddDownlinePaymentActivity;
import com.valrador.activity.BaseActivity;
import com.valrador.activity.CustomerPaymentDetailActivity;
import com.valrador.activity.DownlinePaymentDetailActivity;
import com.valrador.activity.EditCustomerActivity;
import com.valrador.activity.LoginActivity;
import com.valrador.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Extends AppTest, which supplies startLogin, waitFor and backend; none of them are declared in
 * this class.
 */
public class PaymentTest extends AppTest {

    /** As logIn, keeping the main screen's controller to pause and resume it. */
    private ActivityController<MainActivity> mainController;

    /** Logs in and opens the Payment button's screen, then the payment tab at that position (agents only). */
    private MainActivity openPayments(String username, String password, int tab) {
        // startLogin is inherited and gives the login screen that the form fields below are typed
        // into.
        LoginActivity login = startLogin();
        ((EditText) login.findViewById(R.id.username_input)).setText(username);
        ((EditText) login.findViewById(R.id.password_input)).setText(password);
        // Login completes asynchronously, so the click alone has not started MainActivity yet.
        login.findViewById(R.id.login_button).performClick();
        // Peeking leaves the queued start in place, so the next line can still take it with
        // getNextStartedActivity.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Main is built from the exact intent the login screen started, so its extras carry over.
        // setup runs create, start and resume, and the controller is kept so returnTo can pause
        // and resume main later.
        mainController = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        MainActivity main = mainController.get();
        // Main loads its first data after setup; clicking before that ends would race the load.
        waitFor(() -> !main.isProcessing);
        main.paymentButton.performClick();
        // The Payment button shows fragment 6, the first payment tab.
        waitFor(() -> !main.isProcessing && main.currentFragment == 6);
        // Tab 0 needs no selection. Any other tab is expected to show fragment 6 + tab; for
        // example, tab 2 waits for fragment 8.
        if (tab > 0) {
            main.tabLayout.getTabAt(tab).select();
            waitFor(() -> !main.isProcessing && main.currentFragment == 6 + tab);
        }
        return main;
    }

    /** Lays the list out tall enough to hold every row and answers the row views. */
    private static RecyclerView laidOut(RecyclerView list) {
        // RecyclerView only creates child views for rows inside its laid-out height. An exact 1080
        // by 20000 size makes every row of these short lists a child, so getChildAt counts from
        // the first row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /**
     * A row with no view of that id fails here with a NullPointerException on getText.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The row whose text view of that id reads that text. */
    private static View row(RecyclerView list, int id, String text) {
        // Layout first, or the list may have no children to search.
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The match is on the whole text, so a phone number alone does not match a row that
            // reads the phone followed by a name in parentheses.
            if (text(list.getChildAt(i), id).equals(text)) {
                return list.getChildAt(i);
            }
        }
        // An AssertionError reports the missing text as a failure of the calling test, not as an
        // error.
        throw new AssertionError("no row " + text);
    }

    /** Taps the row's more button (which opens the context menu) and picks that item of the menu. */
    private static void pick(MainActivity main, View row, int item) {
        // The context menu is not actually shown under Robolectric, so the chosen item is
        // delivered by hand on the next lines.
        row.findViewById(R.id.more_button).performClick();
        // The lookup expects the showing fragment to be tagged with currentFragment's number as a
        // string. If the tag differs, the result is null and the next line throws.
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(main.currentFragment));
        // RoboMenuItem carries only the item id, so the fragment's handler sees nothing but that
        // id.
        fragment.onContextItemSelected(new RoboMenuItem(item));
    }

    /** The message of the dialog shown last, a common (AlertDialog) or a custom one. */
    private static String message() {
        // Standard AlertDialogs keep their message in android.R.id.message, while the app's own
        // dialog layouts use R.id.dialog_message.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(dialog instanceof AlertDialog ? android.R.id.message : R.id.dialog_message);
        return message.getText().toString();
    }

    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the click's dismissal and whatever the positive button
        // triggers, such as finishing the add screen, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the finished activity's result back to the one that started it, which then resumes. */
    private static void returnTo(ActivityController<? extends BaseActivity> caller, Activity finished) {
        // A result exists only once the screen has called finish, so this guards against reading a
        // default result.
        assertTrue(finished.isFinishing());
        // Pausing before receiveResult follows the device order, where onActivityResult comes
        // before onResume. Resuming then lets the caller react and reload.
        caller.pause();
        shadowOf(caller.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        caller.resume();
        // The caller may reload after the result, so the wait covers that request too.
        settled(caller.get());
    }

    private static void settled(BaseActivity activity) {
        // Every screen here exposes isProcessing, and the helpers treat false as loaded. waitFor
        // polls until it turns false.
        waitFor(() -> !activity.isProcessing);
    }

    /** Starts the activity the given one started last, and waits until it has loaded. */
    private static <T extends BaseActivity> ActivityController<T> next(Activity from, Class<T> type) {
        // This consumes the queued start, so a second call for the same start gets null and fails
        // on the next line.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup brings the new screen to resumed, as if it had been opened on a device.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        settled(controller.get());
        return controller;
    }

    /** Opens the details of the downline payment row of that name. */
    private static ActivityController<DownlinePaymentDetailActivity> downlineDetails(MainActivity main, String name) {
        // Takes the Details item from the named row's menu, which makes main start
        // DownlinePaymentDetailActivity.
        pick(main, row(main.findViewById(R.id.downline_payment_list), R.id.downline_payment_name, name), R.id.downline_payment_details);
        // Main may fetch before it starts the detail screen, so the wait comes before next reads
        // the queued intent.
        waitFor(() -> !main.isProcessing);
        return next(main, DownlinePaymentDetailActivity.class);
    }

    /**
     * Reads the balance column of the downline summary row with that name.
     */
    private static String downlineBalance(MainActivity main, String name) {
        return text(row(main.findViewById(R.id.downline_payment_list), R.id.downline_payment_name, name), R.id.downline_payment_balance);
    }

    @Test
    public void aDownlinePaymentMovesTheBalanceInTheSummaryAndDetailAndItsRemovalRestoresIt() {
        MainActivity main = openPayments("agent1", "agent123", 1);
        // An agent gets three payment tabs.
        assertEquals(3, main.tabLayout.getTabCount());
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.downline_payment_list)).getAdapter().getItemCount());
        // Lists show a negative balance in parentheses; here the balance is -250.00.
        assertEquals("$ (250.00)", downlineBalance(main, "Member One"));
        // The Payment item opens a custom dialog describing the downline, which is read through
        // the dialog window's views.
        pick(main, row(main.findViewById(R.id.downline_payment_list), R.id.downline_payment_name, "Member One"), R.id.downline_payment);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Member", text(dialog.getWindow().getDecorView(), R.id.downline_type));
        assertEquals("$ 160.00", text(dialog.getWindow().getDecorView(), R.id.downline_last_payment));
        assertEquals("12/05/2025 10:11:00", text(dialog.getWindow().getDecorView(), R.id.downline_last_payment_date));

        ActivityController<DownlinePaymentDetailActivity> detail = downlineDetails(main, "Member One");
        RecyclerView payments = laidOut(detail.get().findViewById(R.id.downline_payment_detail_list));
        // Twelve entries, with the newest at row 0 carrying the current running balance.
        assertEquals(12, payments.getAdapter().getItemCount());
        assertEquals("$ (250.00)", text(payments.getChildAt(0), R.id.downline_payment_balance));

        // The detail screen's Add payment menu item starts the add screen, prefilled with the
        // downline's username.
        shadowOf(detail.get()).clickMenuItem(R.id.add_payment);
        ActivityController<AddDownlinePaymentActivity> add = next(detail.get(), AddDownlinePaymentActivity.class);
        assertEquals("member1", ((EditText) add.get().findViewById(R.id.phone_username)).getText().toString());
        ((Spinner) add.get().findViewById(R.id.receive_pay)).setSelection(2);
        ((EditText) add.get().findViewById(R.id.amount)).setText("100");
        // Position 2 of receive_pay records money received, as the description asserted below
        // shows.
        add.get().findViewById(R.id.add_payment_button).performClick();
        settled(add.get());
        // settled has let the request finish, so the shown dialog is the server's answer.
        assertEquals("The payment has been added.", message());
        // -250 + 100 received = -150. The add screen writes the balance with a minus sign, unlike
        // the lists' parentheses.
        assertEquals("$ -150.00", ((EditText) add.get().findViewById(R.id.debt_balance)).getText().toString());
        // Answering the dialog finishes the add screen, which returnTo then asserts.
        ok();
        returnTo(detail, add.get());
        laidOut(payments);
        // The new entry makes 12 + 1 = 13 rows after the detail screen reloads.
        assertEquals(13, payments.getAdapter().getItemCount());
        assertEquals("$ 100.00", text(payments.getChildAt(0), R.id.downline_payment_amount));
        assertEquals("Received from member1", text(payments.getChildAt(0), R.id.downline_payment_description));
        // The newest row has the new balance, -150, while the one below keeps the earlier -250.
        assertEquals("$ (150.00)", text(payments.getChildAt(0), R.id.downline_payment_balance));
        assertEquals("$ (250.00)", text(payments.getChildAt(1), R.id.downline_payment_balance));
        // Going back finishes the detail screen so main can receive its result and reload the
        // summary.
        detail.get().onBackPressed();
        returnTo(mainController, detail.get());
        // The summary row now matches the detail list's newest balance.
        assertEquals("$ (150.00)", downlineBalance(main, "Member One"));

        // A fresh detail screen is opened because the earlier one has finished.
        detail = downlineDetails(main, "Member One");
        payments = laidOut(detail.get().findViewById(R.id.downline_payment_detail_list));
        // Deletes the newest entry, which is the payment just added.
        payments.getChildAt(0).findViewById(R.id.delete_button).performClick();
        settled(detail.get());
        assertEquals("The payment has been removed.", message());
        ok();
        // Answering the removal message reloads the list, so a second wait is needed before
        // reading it.
        settled(detail.get());
        laidOut(payments);
        assertEquals(12, payments.getAdapter().getItemCount());
        // With the entry gone, the newest balance is -250 again and the count is back to 12.
        assertEquals("$ (250.00)", text(payments.getChildAt(0), R.id.downline_payment_balance));
        detail.get().onBackPressed();
        returnTo(mainController, detail.get());
        // Back on main, the summary shows the balance from before the payment.
        assertEquals("$ (250.00)", downlineBalance(main, "Member One"));
    }

    @Test
    public void aMembersOwnPaymentsAreListedFromItsSideAndPaged() {
        // A member account opens on tab 0, its own payment list.
        MainActivity main = openPayments("member1", "member123", 0);
        // Members get no tab bar at all.
        assertEquals(View.GONE, main.tabLayout.getVisibility());
        RecyclerView list = laidOut(main.findViewById(R.id.my_payment_list));
        // The first page holds 10 entries.
        assertEquals(10, list.getAdapter().getItemCount());
        // agent1's latest entry received 160 from member1
        assertEquals("Paid to agent1", text(list.getChildAt(0), R.id.my_payment_subject));
        // From the member's side the same 160 entry is money paid, so it shows as negative.
        assertEquals("$ (160.00)", text(list.getChildAt(0), R.id.my_payment_amount));

        // Scrolling by one pixel is enough to fire the list's load-more check.
        list.smoothScrollBy(0, 1);
        waitFor(() -> !main.isProcessing);
        laidOut(list);
        // The second page adds 2 rows, giving 12 in all.
        assertEquals(12, list.getAdapter().getItemCount());
        // Child 11 is the last row.
        assertEquals("$ 50.00", text(list.getChildAt(11), R.id.my_payment_amount));
        // the last page: scrolling asks for no more
        list.smoothScrollBy(0, 1);
        // isProcessing is still false right after the scroll, so no page request began; the count
        // stays at 12.
        assertEquals(false, main.isProcessing);
        assertEquals(12, list.getAdapter().getItemCount());
    }

    /** Opens the details of the customer payment row that reads that text. */
    private static ActivityController<CustomerPaymentDetailActivity> customerDetails(MainActivity main, String text) {
        // Customer rows are matched on customer_phone, which reads the phone number followed by
        // the name in parentheses, or the phone alone when there is no name.
        pick(main, row(main.findViewById(R.id.customer_payment_list), R.id.customer_phone, text), R.id.customer_payment_details);
        waitFor(() -> !main.isProcessing);
        return next(main, CustomerPaymentDetailActivity.class);
    }

    private static String customerBalance(MainActivity main, String text) {
        return text(row(main.findViewById(R.id.customer_payment_list), R.id.customer_phone, text), R.id.customer_balance);
    }

    @Test
    public void aCustomerPaymentMovesTheBalanceInTheSummaryAndDetailAndItsRemovalRestoresIt() {
        MainActivity main = openPayments("agent1", "agent123", 2);
        // This agent has two customers.
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.customer_payment_list)).getAdapter().getItemCount());
        assertEquals("$ (120.00)", customerBalance(main, "0123456789(Ah Kow)"));
        assertEquals("$ 0.00", customerBalance(main, "0167778888"));
        // The Payment item opens a dialog with the customer's name and last payment.
        pick(main, row(main.findViewById(R.id.customer_payment_list), R.id.customer_phone, "0123456789(Ah Kow)"), R.id.customer_payment);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Ah Kow", text(dialog.getWindow().getDecorView(), R.id.customer_name));
        assertEquals("$ 30.00", text(dialog.getWindow().getDecorView(), R.id.customer_last_payment));

        ActivityController<CustomerPaymentDetailActivity> detail = customerDetails(main, "0123456789(Ah Kow)");
        shadowOf(detail.get()).clickMenuItem(R.id.add_payment);
        ActivityController<AddCustomerPaymentActivity> add = next(detail.get(), AddCustomerPaymentActivity.class);
        // The add screen arrives prefilled with the customer's phone and name from the detail
        // screen.
        assertEquals("0123456789", ((EditText) add.get().findViewById(R.id.phone_username)).getText().toString());
        assertEquals("Ah Kow", ((EditText) add.get().findViewById(R.id.name)).getText().toString());
        ((Spinner) add.get().findViewById(R.id.receive_pay)).setSelection(1);
        ((EditText) add.get().findViewById(R.id.amount)).setText("45.5");
        // Position 1 of receive_pay on this screen records money paid to the customer. The new row
        // shows (45.50), and the balance goes from -120 to -120 - 45.5 = -165.50.
        add.get().findViewById(R.id.add_payment_button).performClick();
        settled(add.get());
        assertEquals("The payment has been added.", message());
        ok();
        returnTo(detail, add.get());
        RecyclerView payments = laidOut(detail.get().findViewById(R.id.customer_payment_detail_list));
        // Two entries after the reload: the earlier one and the new one on top.
        assertEquals(2, payments.getAdapter().getItemCount());
        assertEquals("$ (45.50)", text(payments.getChildAt(0), R.id.customer_payment_amount));
        assertEquals("$ (165.50)", text(payments.getChildAt(0), R.id.customer_payment_balance));
        detail.get().onBackPressed();
        returnTo(mainController, detail.get());
        // The summary picks up the new balance once main receives the detail screen's result.
        assertEquals("$ (165.50)", customerBalance(main, "0123456789(Ah Kow)"));

        detail = customerDetails(main, "0123456789(Ah Kow)");
        // Deletes the newest entry, the 45.50 payment.
        laidOut(detail.get().findViewById(R.id.customer_payment_detail_list)).getChildAt(0).findViewById(R.id.delete_button).performClick();
        settled(detail.get());
        assertEquals("The payment has been removed.", message());
        ok();
        // Answering the message reloads the list, so wait again before laying it out.
        settled(detail.get());
        payments = laidOut(detail.get().findViewById(R.id.customer_payment_detail_list));
        assertEquals(1, payments.getAdapter().getItemCount());
        // Only the original entry remains, with its -120 balance.
        assertEquals("$ (120.00)", text(payments.getChildAt(0), R.id.customer_payment_balance));
        detail.get().onBackPressed();
        returnTo(mainController, detail.get());
        assertEquals("$ (120.00)", customerBalance(main, "0123456789(Ah Kow)"));
    }

    /** Taps the add screen's button with that payment type and amount; answers whether it sent anything. */
    private static boolean submit(BaseActivity add, int type, String amount) {
        ((Spinner) add.findViewById(R.id.receive_pay)).setSelection(type);
        ((EditText) add.findViewById(R.id.amount)).setText(amount);
        // Clicking either runs local validation or sends a request.
        add.findViewById(R.id.add_payment_button).performClick();
        // isProcessing is read before settling. It is true only if the click started a request
        // synchronously; false means the input was refused on the screen.
        boolean sent = add.isProcessing;
        // Waits for any request to finish so message() reads its answer.
        settled(add);
        return sent;
    }

    @Test
    public void aPaymentWithoutAmountOrTypeShowsE00230AndSendsNothingAndABadAmountIsRefused() {
        // Both add screens are opened before any submit, so both stay alive and the same checks
        // can run against each.
        MainActivity main = openPayments("agent1", "agent123", 1);
        ActivityController<DownlinePaymentDetailActivity> downline = downlineDetails(main, "Member One");
        shadowOf(downline.get()).clickMenuItem(R.id.add_payment);
        BaseActivity addDownline = next(downline.get(), AddDownlinePaymentActivity.class).get();
        // Switches main to tab 2, fragment 8, to reach the customer list.
        main.tabLayout.getTabAt(2).select();
        waitFor(() -> !main.isProcessing && main.currentFragment == 8);
        ActivityController<CustomerPaymentDetailActivity> customer = customerDetails(main, "0123456789(Ah Kow)");
        shadowOf(customer.get()).clickMenuItem(R.id.add_payment);
        BaseActivity addCustomer = next(customer.get(), AddCustomerPaymentActivity.class).get();

        // The expected text comes from the application's translation table, so it follows whatever
        // language is loaded.
        String e00230 = main.application.getLanguageTranslation("E00230");
        for (BaseActivity add : new BaseActivity[]{addDownline, addCustomer}) {
            // A type with an empty amount is refused locally, and no request is sent.
            assertEquals(false, submit(add, 2, ""));
            assertEquals(e00230, message());
            // Position 0 of receive_pay counts as no type chosen, so it is refused locally even
            // with an amount.
            assertEquals(false, submit(add, 0, "10"));
            assertEquals(e00230, message());

            // An amount of 0 passes the local check and is sent; the refusal comes back from the
            // request.
            assertEquals(true, submit(add, 1, "0"));
            assertEquals("Please enter an amount above 0 with at most 2 decimal places.", message());
            ok();
            // After a refused amount the screen stays open, and its result is still
            // RESULT_CANCELED.
            assertEquals(false, add.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
        }
    }

    @Test
    public void aCustomersNewNameShowsInTheList() {
        MainActivity main = openPayments("agent1", "agent123", 2);
        // Edit info on the customer row without a name starts EditCustomerActivity.
        pick(main, row(main.findViewById(R.id.customer_payment_list), R.id.customer_phone, "0167778888"), R.id.edit_info);
        ActivityController<EditCustomerActivity> edit = next(main, EditCustomerActivity.class);
        assertEquals("0167778888", ((EditText) edit.get().findViewById(R.id.phone_username)).getText().toString());
        EditText name = edit.get().findViewById(R.id.name);
        assertEquals("", name.getText().toString());

        edit.get().findViewById(R.id.submit_button).performClick();
        // An empty name is refused before any request, so isProcessing stays false right after the
        // click.
        assertEquals(false, edit.get().isProcessing);
        assertEquals(main.application.getLanguageTranslation("E00230"), message());

        name.setText("Mr Lee");
        edit.get().findViewById(R.id.submit_button).performClick();
        settled(edit.get());
        // With a name filled in, the update is sent and answered.
        assertEquals("The customer's details have been updated.", message());
        ok();
        // Answering the message finishes the edit screen.
        assertTrue(edit.get().isFinishing());

        // the list shows it once loaded again
        main.tabLayout.getTabAt(1).select();
        // The edit result is not handed back to main here, so leaving tab 2 and returning to it is
        // what reloads the customer list.
        waitFor(() -> !main.isProcessing && main.currentFragment == 7);
        main.tabLayout.getTabAt(2).select();
        waitFor(() -> !main.isProcessing && main.currentFragment == 8);
        // The row text now has the new name in parentheses after the phone, and the balance is
        // unchanged.
        assertEquals("$ 0.00", customerBalance(main, "0167778888(Mr Lee)"));
    }

    @Test
    public void afterALanguageChangeTheOpenPaymentTabIsTheSelectedOne() {
        MainActivity main = openPayments("agent1", "agent123", 2);
        // The drawer's language item opens a list dialog.
        main.leftDrawer.getMenu().performIdentifierAction(R.id.navigation_language, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Picking a language restarts MainActivity through a new intent; building from that intent
        // stands in for the restart.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The restarted screen comes back on fragment 8, the tab that was open before.
        waitFor(() -> !restarted.isProcessing && restarted.currentFragment == 8);
        // The tab bar selection matches the restored fragment, position 2.
        assertEquals(2, restarted.tabLayout.getSelectedTabPosition());

        restarted.tabLayout.getTabAt(0).select();
        // Tab switching still works after the restart, returning to fragment 6.
        waitFor(() -> !restarted.isProcessing && restarted.currentFragment == 6);
    }
}
