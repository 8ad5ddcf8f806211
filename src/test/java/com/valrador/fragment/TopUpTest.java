/*
 * Drives the top-up flow under Robolectric. A member logs in, opens the top-up screen from the
 * drawer, sets an amount through a dialog, and taps Next to start TopUpActivity, whose first
 * answer gives a top-up ID and a QR code. The helpers run in that order: next() reads the amount
 * already set on MainActivity, and poll() works on the TopUpActivity that next() built. markPaid
 * edits the backend's JSON data while holding the backend's lock, and the app sees that change
 * only on its next status poll.
 */
package com.valrador.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valrador.AppTest;
import com.valrador.R;
import com.valrador.activity.MainActivity;
import com.valrador.activity.SelectWalletTypeActivity;
import com.valrador.activity.TopUpActivity;
import com.valrador.activity.TopUpHistoryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TopUpTest extends AppTest {

    /** Logs in and taps the drawer header's top-up button, which must be showing. */
    private MainActivity openTopUp(String username) {
        MainActivity main = logIn(username, "member123");
        assertEquals(View.VISIBLE, main.findViewById(R.id.topup_button).getVisibility());
        main.findViewById(R.id.topup_button).performClick();
        // Both conditions are awaited so that callers never touch the fragment's views while its
        // request is still running.
        waitFor(() -> main.currentFragment == 10 && !main.isProcessing);
        return main;
    }

    /** Types the amount into the amount dialog and confirms it. */
    private static void enterAmount(MainActivity main, String amount) {
        main.findViewById(R.id.amount_button).performClick();
        // getLatestDialog returns the dialog that the click just opened, so this must run straight
        // after performClick and before any other dialog appears.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.amount)).setText(amount);
        dialog.findViewById(R.id.ok_button).performClick();
    }

    /** The message of the latest common dialog (an AppCompat alert). */
    private static String dialogMessage() {
        // A dialog without android.R.id.message gives null here, and the call then fails instead
        // of returning text.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps Next and starts the top-up screen it opens, waiting for its first top-up. */
    private static TopUpActivity next(MainActivity main) {
        main.findViewById(R.id.next_button).performClick();
        // getNextStartedActivity consumes the recorded intent, so each Next click is read once.
        // The intent carries the amount into TopUpActivity, as the amount assertions in the tests
        // show.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TopUpActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, as a launch by the system
        // would.
        TopUpActivity topUp = Robolectric.buildActivity(TopUpActivity.class, intent).setup().get();
        // topUpID stays 0 until the first top-up answer arrives. A nonzero ID with processing
        // finished means the QR code and labels can be checked.
        waitFor(() -> topUp.topUpID != 0 && !topUp.isProcessing);
        return topUp;
    }

    /** Lets the 5 s status poll run, until its answer has set the next poll or opened a screen. */
    private static void poll(TopUpActivity topUp) {
        // Advancing the main looper by 5 s fires the delayed status runnable once; its answer
        // arrives later, hence the wait that follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Either outcome ends the wait: a reposted runnable means the top-up is still pending, and
        // a started activity means it has ended.
        waitFor(() -> topUp.handler.hasCallbacks(topUp.getTopUpStatusRunnable) || shadowOf(topUp).peekNextStartedActivity() != null);
    }

    private static boolean hasQrCode(Activity activity) {
        ImageView qrCode = activity.findViewById(R.id.qr_code);
        // An ImageView with no drawable, or with a drawable of another type, counts as having no
        // QR code.
        return qrCode.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) qrCode.getDrawable()).getBitmap() != null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theDrawersTopUpButtonIsThereForAPrepaidAccountOnly() {
        MainActivity main = openTopUp("member2");
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TopUpFragment);
        // 100 is the amount the screen starts with before the dialog is ever used.
        assertEquals("100", text(main, R.id.amount));

        main.application.resetData(); // as logging out does
        // member1 is postpaid, as the login test in CurlWebServiceTest asserts, so its drawer
        // hides the button.
        assertEquals(View.GONE, logIn("member1", "member123").findViewById(R.id.topup_button).getVisibility());
    }

    @Test
    public void theAmountDialogOffersTheOptionsAndNextChecksTheAmount() {
        MainActivity main = openTopUp("member2");
        main.findViewById(R.id.amount_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        FlexboxLayout chips = dialog.findViewById(R.id.amount_suggestion_section);
        // There are six suggestion chips. The third one (index 2) fills in 200, and OK copies the
        // dialog's text into the screen's amount field.
        assertEquals(6, chips.getChildCount());
        chips.getChildAt(2).performClick();
        assertEquals("200", ((EditText) dialog.findViewById(R.id.amount)).getText().toString());
        dialog.findViewById(R.id.ok_button).performClick();
        assertEquals("200", text(main, R.id.amount));

        // Zero, an amount with three decimals and non-numeric text all get the message keyed
        // M00796. The bad input is passed as the assertion message so that a failure names it.
        for (String bad : new String[] {"0", "10.555", "abc"}) {
            enterAmount(main, bad);
            main.findViewById(R.id.next_button).performClick();
            assertEquals(bad, main.application.getLanguageTranslation("M00796"), dialogMessage());
        }
        // An empty amount gets its own message, keyed M00795, rather than the one shared by
        // invalid amounts.
        enterAmount(main, "");
        main.findViewById(R.id.next_button).performClick();
        assertEquals(main.application.getLanguageTranslation("M00795"), dialogMessage());

        enterAmount(main, "12.5");
        // 12.5 passes, while 10.555 above is refused, so up to two decimals are accepted.
        assertEquals(12.5, next(main).amount, 0.001);
        // a whole amount from ten million up, which a double writes with an exponent
        enterAmount(main, "10000000");
        // Double.toString(10000000.0) gives "1.0E7", and the amount must still reach TopUpActivity
        // as 10000000.
        assertEquals(10000000, next(main).amount, 0.001);
    }

    @Test
    public void aTopUpRequestShowsItsQrCodeAndStaysWaiting() {
        MainActivity main = openTopUp("member2");
        TopUpActivity topUp = next(main);
        assertTrue(hasQrCode(topUp));
        // The label is the translated prefix followed by the amount with two decimals, so 100
        // becomes " $ 100.00".
        assertEquals(main.application.getLanguageTranslation("M00859") + " $ 100.00", text(topUp, R.id.topup_amount));

        poll(topUp);
        // still waiting: no error dialog, no history opened
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(topUp.isFinishing());
        // 300 is member2's balance before any top-up, and it stays unchanged while the top-up is
        // unpaid.
        assertEquals(300.0, topUp.application.getCreditBalance(), 0.001);
    }

    @Test
    public void theGatewayTabShowsAnInvoiceInTheChosenWallet() {
        MainActivity main = openTopUp("member2");
        TopUpActivity topUp = next(main);
        long theNuxID = topUp.topUpID;
        // Selecting tab 1 creates a new top-up request, so its ID must differ from theNuxID taken
        // on the first tab.
        topUp.tabLayout.getTabAt(1).select();
        waitFor(() -> topUp.currentFragment == 102 && topUp.topUpID != 0 && !topUp.isProcessing);
        assertNotEquals(theNuxID, topUp.topUpID);
        assertTrue(hasQrCode(topUp));
        assertEquals("Bitcoin (BTC)", text(topUp, R.id.wallet_type));
        assertTrue(text(topUp, R.id.crypto_amount).endsWith(" BTC"));
        // The copy button puts the shown address on the clipboard as the first item of the primary
        // clip.
        topUp.findViewById(R.id.copy_address_button).performClick();
        ClipboardManager clipboard = (ClipboardManager) topUp.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text(topUp, R.id.address), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        topUp.findViewById(R.id.select_wallet_type_button).performClick();
        // The same intent is passed back to receiveResult below, so the result is matched to this
        // request.
        Intent select = shadowOf(topUp).getNextStartedActivityForResult().intent;
        SelectWalletTypeActivity wallets = Robolectric.buildActivity(SelectWalletTypeActivity.class, select).setup().get();
        RecyclerView list = wallets.findViewById(R.id.wallet_type_list);
        // A RecyclerView binds no rows until it has been measured and laid out, so a 1080×1600
        // pass is forced before getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
        // row 0 is the title
        list.getChildAt(2).findViewById(R.id.wallet_type_item).performClick();
        assertTrue(wallets.isFinishing());
        // The picker's own result intent is delivered to TopUpActivity by hand.
        shadowOf(topUp).receiveResult(select, Activity.RESULT_OK, shadowOf(wallets).getResultIntent());
        // Changing the wallet fetches a new invoice, and the crypto amount switching to ETH marks
        // its arrival.
        waitFor(() -> text(topUp, R.id.crypto_amount).endsWith(" ETH") && !topUp.isProcessing);
        assertEquals("Ethereum (ETH)", text(topUp, R.id.wallet_type));
    }

    @Test
    public void aTopUpMarkedPaidShowsInTheHistoryAndTheBalance() {
        MainActivity main = openTopUp("member2");
        TopUpActivity topUp = next(main);
        // Marking the top-up paid before the poll means the very next status answer reports
        // success.
        markPaid(topUp.topUpID);
        poll(topUp);
        // A paid answer finishes the top-up screen and raises the balance from 300 to 300 + 100 =
        // 400.
        assertTrue(topUp.isFinishing());
        assertEquals(400.0, topUp.application.getCreditBalance(), 0.001);

        Intent intent = shadowOf(topUp).getNextStartedActivity();
        assertEquals(TopUpHistoryActivity.class.getName(), intent.getComponent().getClassName());
        TopUpHistoryActivity history = Robolectric.buildActivity(TopUpHistoryActivity.class, intent).setup().get();
        waitFor(() -> !history.isProcessing);
        RecyclerView list = history.findViewById(R.id.topup_history_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
        // Child 0 is the newest top-up, the 100 just paid, shown with two decimals.
        View newest = list.getChildAt(0);
        assertEquals("$ 100.00", ((TextView) newest.findViewById(R.id.topup_amount)).getText().toString());
        assertEquals("Successful", ((TextView) newest.findViewById(R.id.topup_status)).getText().toString());
    }

    /**
     * The billing service's word that a top-up was paid, which only a test gives: the stand-in's top-up turns
     * "success" and its amount is credited to the account.
     */
    private void markPaid(long topUpID) {
        // The lock is held over the whole edit, so the status and the balance change together for
        // anything else that synchronizes on backend.
        synchronized (backend) {
            for (JsonElement element : backend.data.getAsJsonArray("topUps")) {
                JsonObject topUp = element.getAsJsonObject();
                // Top-ups are matched by ID; if no ID matches, nothing changes.
                if (topUp.get("id").getAsLong() == topUpID) {
                    topUp.addProperty("status", "success");
                    // The time is stored in whole seconds since the epoch.
                    topUp.addProperty("paidTimestamp", System.currentTimeMillis() / 1000);
                    topUp.addProperty("transactionHash", "paid" + topUpID);
                    for (JsonElement account : backend.data.getAsJsonArray("accounts")) {
                        JsonObject owner = account.getAsJsonObject();
                        // JsonElement.equals compares values, so only the account whose userID
                        // matches the top-up's is credited; for example, 300 plus the 100 top-up
                        // gives 400.
                        if (owner.get("userID").equals(topUp.get("userID"))) {
                            owner.addProperty("creditBalance", owner.get("creditBalance").getAsDouble() + topUp.get("amount").getAsDouble());
                        }
                    }
                }
            }
        }
    }
}
