/*
 * Drives the Play and D88 betting screens of a logged-in MainActivity through Robolectric and
 * checks slip costs, receipts, credit balance and the remembered tab. Each test opens a tab with
 * openPlayTab, which logs in through the inherited logIn and waits for the fragment switch to
 * finish. The Play tab is fed by touching keypad buttons; the D88 tab is fed by setting the text
 * of its input boxes. submit presses Submit, accepts the confirmation dialog, and returns the
 * playOutput extra of the BetReceiptActivity intent the app starts. Balances are compared with
 * 2000, the figure left when nothing is sent.
 */
package com.valrador.fragment;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrador.AppTest;
import com.valrador.R;
import com.valrador.activity.BetReceiptActivity;
import com.valrador.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayTest extends AppTest {

    private MainActivity openPlayTab(String username, String password, int tab) {
        // waitFor polls until isProcessing is cleared and currentFragment equals the requested
        // tab, so callers always get a screen whose setup has finished.
        MainActivity main = logIn(username, password);
        main.setupPlayFragment(tab, null);
        waitFor(() -> !main.isProcessing && main.currentFragment == tab);
        return main;
    }

    /** Types on the play tabs' keypad: its keys act on touch-down. */
    private static void type(MainActivity main, String keys) {
        for (char key : keys.toCharArray()) {
            // Each character maps to one button: '#', '*', '+', '>' and '<' map to named buttons,
            // and any other character maps to the id named "button_" plus that character, looked
            // up at run time. For example, "12>1234" presses 1, 2, next, 1, 2, 3, 4.
            int id = key == '#' ? R.id.button_hash : key == '*' ? R.id.button_asterisk : key == '+' ? R.id.button_plus
                    : key == '>' ? R.id.button_next : key == '<' ? R.id.button_delete
                    : main.getResources().getIdentifier("button_" + key, "id", main.getPackageName());
            View button = main.findViewById(id);
            // A down and an up event are sent for every key, so each press is complete before the
            // next key's down event.
            button.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
            button.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        }
    }

    /** The grand total row of the Play tab's list. */
    private static String grandTotal(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.play_item_list);
        // The list is measured and laid out at a fixed 1080 by 20000 pixels so the RecyclerView
        // binds its rows, the grand total row among them, before findViewById searches for it.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return ((TextView) list.findViewById(R.id.play_grand_total)).getText().toString();
    }

    /** Submits the slip, confirms, and answers the receipt the app then opens. */
    private static String submit(MainActivity main) {
        main.findViewById(R.id.submit_button).performClick();
        // The latest dialog is the confirmation that Submit opens; its positive button sends the
        // slip.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        // The receipt intent only exists once placement completes, so peek polls without removing
        // it, and getNextStartedActivity then takes it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent receipt = shadowOf(main).getNextStartedActivity();
        assertEquals(BetReceiptActivity.class.getName(), receipt.getComponent().getClassName());
        return receipt.getStringExtra("playOutput");
    }

    @Test
    public void aSlipTypedOnThePlayKeypadIsCostedAndPlaced() {
        MainActivity main = openPlayTab("member1", "member123", FragmentCase.FRAGMENT_PLAY);
        // the company line has the focus: Magnum and Kuda, then one number with Big 1 and Small 2
        type(main, "12>1234#1#2");
        // Big 1 plus Small 2 is $3 per company, and the "12" line names two companies, so 3 × 2 =
        // 6.
        assertEquals("\u03A3 $6.00", grandTotal(main));

        String receipt = submit(main);
        assertTrue(receipt, receipt.contains("6.00"));
        // The $6.00 slip is taken from the starting 2000, leaving 1994.
        assertEquals(1994.0, main.application.getCreditBalance(), 0.001);
        // Placing a bet records the tab it came from as the default play fragment.
        assertEquals(FragmentCase.FRAGMENT_PLAY, main.application.getDefaultPlayFragment());
    }

    @Test
    public void theGrandTotalFollowsTheMarkersThe7DLineAndTheBetType() {
        MainActivity main = openPlayTab("member1", "member123", FragmentCase.FRAGMENT_PLAY);
        type(main, "12>*1234#1");
        // a box of 24 permutations, on two companies
        assertEquals("\u03A3 $48.00", grandTotal(main));
        // Seven deletes remove the seven characters "*1234#1" before the next slip is typed; 1234
        // and its reverse at $1 each on two companies give 2 × 1 × 2 = 4.
        type(main, "<<<<<<<1234*#1");
        // the number and its reverse
        assertEquals("\u03A3 $4.00", grandTotal(main));
        // Seven deletes again clear "1234*#1"; with an amount of 5, ceil(5 / 3) = 2 and 2 × 3 = 6.
        type(main, "<<<<<<<7*#5");
        // 7D: ceil(5 / 3) * 3, whatever the dates and companies
        assertEquals("\u03A3 $6.00", grandTotal(main));

        // A second login gives a fresh activity for member2, who types the first test's slip;
        // $6.00 divided over the two companies shows $3.00.
        main = openPlayTab("member2", "member123", FragmentCase.FRAGMENT_PLAY);
        type(main, "12>1234#1#2");
        // member2 divides among the companies
        assertEquals("\u03A3 $3.00", grandTotal(main));
    }

    private static LinearLayout boxes(MainActivity main) {
        // The tests put the date line in child 0, the "+3" line in child 1 and the bet lines in
        // child 2.
        return main.findViewById(R.id.input_text_section);
    }

    @Test
    public void aSlipTypedIntoTheD88BoxesIsPlacedAndItsReceiptCopiedAndShared() {
        MainActivity main = openPlayTab("member1", "member123", FragmentCase.FRAGMENT_D88);
        ((EditText) boxes(main).getChildAt(1)).setText("+3");
        ((EditText) boxes(main).getChildAt(2)).setText("123#2");

        // "123#2" costs $2.00, so the balance falls from 2000 to 1998.
        String receipt = submit(main);
        assertTrue(receipt, receipt.contains("2.00"));
        assertEquals(1998.0, main.application.getCreditBalance(), 0.001);
        assertEquals(FragmentCase.FRAGMENT_D88, main.application.getDefaultPlayFragment());

        // The receipt screen is built from the playOutput text alone, so what it shows must be
        // that text unchanged.
        BetReceiptActivity receiptActivity = Robolectric.buildActivity(BetReceiptActivity.class, new Intent().putExtra("playOutput", receipt)).setup().get();
        assertEquals(receipt, ((TextView) receiptActivity.findViewById(R.id.bet_detail)).getText().toString());
        // Copy puts the receipt on the clipboard as its first clip item.
        receiptActivity.findViewById(R.id.copy_button).performClick();
        ClipboardManager clipboard = (ClipboardManager) receiptActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(receipt, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Share starts a chooser, and the intent it wraps carries the receipt as EXTRA_TEXT.
        receiptActivity.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(receiptActivity).getNextStartedActivity();
        assertEquals(receipt, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aBadDateLineIsShownAndNothingIsSent() {
        MainActivity main = openPlayTab("member1", "member123", FragmentCase.FRAGMENT_D88);
        // an odd-length date, and a draw count with more digits than an int holds
        for (String dateLine : new String[] {"#1", "#12+99999999999"}) {
            ((EditText) boxes(main).getChildAt(0)).setText(dateLine);
            ((EditText) boxes(main).getChildAt(1)).setText("+3");
            ((EditText) boxes(main).getChildAt(2)).setText("1234#1");

            // Each pass confirms the slip; the dialog opened after confirming is the error alert,
            // whose message must be the E00231 translation, and the date line is the assertion
            // message so a failure names its input.
            main.findViewById(R.id.submit_button).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
            Dialog alert = ShadowDialog.getLatestDialog();
            assertEquals(dateLine, main.application.getLanguageTranslation("E00231"), ((TextView) alert.findViewById(R.id.dialog_message)).getText().toString());
        }
        // No receipt was started and the balance is still 2000, so neither bad date line sent a
        // bet; 99999999999 has eleven digits, more than 2,147,483,647.
        assertNull(shadowOf(main).peekNextStartedActivity());
        assertEquals(2000.0, main.application.getCreditBalance(), 0.001);
    }
}
