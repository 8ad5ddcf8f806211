/*
 * Checks the transactions list reached from the bottom navigation. A bet placed through a play
 * screen must show as the newest movement, with the balance lowered by its cost. Scrolling to the
 * end must page in older rows until every movement counted in the backend data is listed.
 * openTransactions must run before laidOut, because laidOut looks up the list inside the
 * fragment's view.
 */
package com.valrador.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrador.AppTest;
import com.valrador.R;
import com.valrador.activity.MainActivity;
import com.valrador.model.Transactions;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TransactionsTest extends AppTest {

    /** The bottom navigation's transactions button, as a prepaid account has it. */
    static TransactionsFragment openTransactions(MainActivity main) {
        main.findViewById(R.id.transaction_button).performClick();
        waitFor(() -> main.currentFragment == 9 && !main.isProcessing);
        // The cast holds only once the wait has seen the container switch to this screen.
        return (TransactionsFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static RecyclerView laidOut(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.transactions_list);
        // Measuring and laying out at 1080×1600 makes the RecyclerView bind rows, so getChildAt
        // can return them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
        return list;
    }

    @Test
    public void aBetShowsAsATransactionWithTheNewBalance() {
        MainActivity main = logIn("member2", "member123");
        main.setupPlayFragment(FragmentCase.FRAGMENT_D88, null);
        waitFor(() -> !main.isProcessing && main.currentFragment == FragmentCase.FRAGMENT_D88);
        LinearLayout boxes = main.findViewById(R.id.input_text_section);
        ((EditText) boxes.getChildAt(1)).setText("+3");
        ((EditText) boxes.getChildAt(2)).setText("123#2");
        main.findViewById(R.id.submit_button).performClick();
        // Confirming the dialog places the bet. The activity it starts is the receipt, whose
        // playOutput extra is checked last.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent receipt = shadowOf(main).getNextStartedActivity();

        Transactions bet = openTransactions(main).transactionsArrayList.get(0);
        // The bet costs 2.00, so the balance falls from 300 to 298.
        assertEquals("-2.00", bet.getAmountStr());
        assertEquals("298.00", ((TextView) main.findViewById(R.id.credit_balance)).getText().toString());
        View row = laidOut(main).getChildAt(0);
        assertEquals(bet.getSubject(), ((TextView) row.findViewById(R.id.transactions_subject)).getText().toString());
        // Negative amounts are shown in parentheses, so -2.00 becomes "$ (2.00)".
        assertEquals("$ (2.00)", ((TextView) row.findViewById(R.id.transactions_amount)).getText().toString());
        // Stripping every non-digit from the subject leaves a number that the receipt's output
        // must contain.
        assertTrue(receipt.getStringExtra("playOutput").contains(bet.getSubject().replaceAll("\\D", "")));
    }

    @Test
    public void theListPagesOnAtItsEndWithTheBalanceUnwound() {
        MainActivity main = logIn("member2", "member123");
        // member2's movements as the stand-in holds them: its paid top-ups and its bets
        int movements = 0;
        for (String key : new String[]{"topUps", "bets"}) {
            for (int i = 0; i < backend.data.getAsJsonArray(key).size(); i++) {
                // Adds one for each top-up or bet whose userID is 1003, giving the count that the
                // full list must reach.
                movements += backend.data.getAsJsonArray(key).get(i).getAsJsonObject().get("userID").getAsLong() == 1003 ? 1 : 0;
            }
        }
        // This copy is effectively final, so the lambda below can read it.
        int all = movements;
        TransactionsFragment transactions = openTransactions(main);
        // The first page holds 10 rows.
        assertEquals(10, transactions.transactionsArrayList.size());

        RecyclerView list = laidOut(main);
        // The jump reaches the end of the list, and the small smooth scroll after it moves the
        // list again while it is at its end.
        list.scrollBy(0, 100000);
        list.smoothScrollBy(0, 10);
        waitFor(() -> transactions.transactionsArrayList.size() == all && !main.isProcessing);
        // The last row is the oldest movement, a top-up of 20.00.
        Transactions oldest = transactions.transactionsArrayList.get(all - 1);
        assertEquals("Top up 5001", oldest.getSubject());
        assertEquals("20.00", oldest.getAmountStr());
    }
}
