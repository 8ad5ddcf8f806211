/*
 * Searches the draw results for one date and company through SearchResultActivity and checks the
 * outcome against backend.data. The search helper logs in, opens the search screen from Home's
 * menu, fills in the date and company, presses search and waits for the request. A date that has a
 * draw starts ResultActivity, whose first prize is compared with the matching draw in
 * backend.data. A date without a draw shows an alert and starts nothing.
 */
package com.valrador.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.valrador.AppTest;
import com.valrador.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ResultTest extends AppTest {

    /** Opens the search from Home's menu and searches a date picked in the date picker, for Magnum. */
    private SearchResultActivity search(int year, int month, int day) {
        MainActivity main = logIn("member1", "member123");
        shadowOf(main).clickMenuItem(R.id.search_result);
        SearchResultActivity search = Robolectric.buildActivity(SearchResultActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Spinner company = search.findViewById(R.id.company);
        // The company spinner is filled by a request, so the wait also requires at least one entry
        // before position 0 can be chosen.
        waitFor(() -> !search.isProcessing && company.getCount() > 0);

        search.findViewById(R.id.draw_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so month 11 shows as 12 in the date field.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        company.setSelection(0);
        // Idling lets the spinner's selection listener run before search reads the chosen company.
        shadowOf(search.getMainLooper()).idle();
        search.findViewById(R.id.search_button).performClick();
        waitFor(() -> !search.isProcessing);
        return search;
    }

    @Test
    public void searchingADateAndCompanyShowsThatDrawsNumbers() {
        SearchResultActivity search = search(2026, 11, 12);
        assertEquals("12/12/2026", ((TextView) search.findViewById(R.id.draw_date)).getText().toString());
        Intent found = shadowOf(search).getNextStartedActivity();
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, found).setup().get();

        RecyclerView list = result.findViewById(R.id.result_list);
        // The layout pass creates the rows, so that findViewById can reach the first prize view.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        String firstPrize = ((TextView) list.findViewById(R.id.first_prize_4d)).getText().toString();
        // the stand-in's Magnum (company 1) draw of that date
        for (int i = 0; i < backend.data.getAsJsonArray("results").size(); i++) {
            com.google.gson.JsonObject draw = backend.data.getAsJsonArray("results").get(i).getAsJsonObject();
            // The expected number is the first space-separated 4D number of the company 1 draw
            // whose drawDate equals the date text the search showed.
            if (draw.get("companyID").getAsInt() == 1 && draw.get("drawDate").getAsString().equals("12/12/2026")) {
                assertEquals(draw.get("4D").getAsString().split(" ")[0], firstPrize);
                return;
            }
        }
        throw new AssertionError("no such draw in the stand-in");
    }

    @Test
    public void aDateWithoutADrawShowsTheMessage() {
        SearchResultActivity search = search(2026, 11, 10);
        // Read without waiting, because search has already waited for processing to end.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("There are no draw results for that date and company.", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(search).peekNextStartedActivity());
    }
}
