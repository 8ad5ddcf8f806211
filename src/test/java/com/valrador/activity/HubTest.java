/*
 * Drives the login and main screens end to end against the in-process backend that BackendTest
 * starts afresh for each test, so changes one test makes to backend.data never reach another. Each
 * test either logs in through AppTest.logIn or starts LoginActivity directly, then acts on views
 * and checks what the app shows or which screen it starts. The helpers read view texts, wait for
 * the newest alert, and find a company's row in the Home results list. magnumFirstPrize reads the
 * expected numbers straight from backend.data, so the assertions hold whatever draws it contains.
 * Robolectric does not launch started activities itself, so the tests take each intent from its
 * queue and build the activity by hand.
 */
package com.valrador.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valrador.AppTest;
import com.valrador.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HubTest extends AppTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The app's message dialog, once it shows. */
    private static AlertDialog alert() {
        // Polls until the newest recorded dialog is an AlertDialog that is showing. An older or
        // non-alert dialog does not satisfy the wait, so callers get the dialog that the action
        // they just ran produced.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String alertMessage() {
        return ((TextView) alert().findViewById(android.R.id.message)).getText().toString();
    }

    /** The Home result row of a company, laid out. */
    private static View resultRow(MainActivity main, String nameDisplay) {
        RecyclerView list = main.findViewById(R.id.result_list);
        // The list is measured 1080 wide and 100000 tall so that RecyclerView binds every row at
        // once. Before a layout pass it has no children to search.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows without a first_prize_4d view are of another view type, so they are skipped
            // before their company name is read.
            if (row.findViewById(R.id.first_prize_4d) != null && text(row, R.id.company_name).equals(nameDisplay)) {
                return row;
            }
        }
        throw new AssertionError("no result row for " + nameDisplay);
    }

    /** The stand-in's first 4D prize of a draw of Magnum (company 1): the last one, or the one before it. */
    private String magnumFirstPrize(int fromLast) {
        int seen = 0;
        // Walks the results from the end and counts only draws whose companyID is 1. Because
        // seen++ compares before it increments, fromLast 0 returns the last Magnum draw and 1
        // returns the one before it, skipping draws of other companies in between.
        for (int i = backend.data.getAsJsonArray("results").size() - 1; i >= 0; i--) {
            JsonObject draw = backend.data.getAsJsonArray("results").get(i).getAsJsonObject();
            if (draw.get("companyID").getAsInt() == 1 && seen++ == fromLast) {
                // The 4D field holds space-separated numbers and this returns the first one; for
                // example, "1234 5678" gives "1234".
                return draw.get("4D").getAsString().split(" ")[0];
            }
        }
        // Reached only when backend.data holds fewer than fromLast + 1 draws for company 1.
        throw new AssertionError();
    }

    @Test
    public void loggingInOpensHomeWithTheLatestResultsAndTheArrowsMoveBetweenDraws() {
        MainActivity main = logIn("member1", "member123");
        assertEquals(1, main.currentFragment);
        assertEquals(magnumFirstPrize(0), text(resultRow(main, "Magnum 4D"), R.id.first_prize_4d));

        resultRow(main, "Magnum 4D").findViewById(R.id.previous_button).performClick();
        // The previous arrow loads the earlier draw through a request, so the test waits for the
        // row text to change instead of asserting at once. The next arrow then returns the row to
        // the latest draw.
        waitFor(() -> magnumFirstPrize(1).equals(text(resultRow(main, "Magnum 4D"), R.id.first_prize_4d)));
        resultRow(main, "Magnum 4D").findViewById(R.id.next_button).performClick();
        waitFor(() -> magnumFirstPrize(0).equals(text(resultRow(main, "Magnum 4D"), R.id.first_prize_4d)));

        resultRow(main, "Magnum 4D").findViewById(R.id.share_button).performClick();
        // The share button starts a chooser. Its EXTRA_INTENT is the share intent, whose text must
        // contain the latest first prize.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(magnumFirstPrize(0)));
        shadowOf(main).clickMenuItem(R.id.search_result);
        // getNextStartedActivity removes the intent from Robolectric's queue, so each check reads
        // the screen started by the action just before it.
        assertEquals(SearchResultActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyFieldOrAWrongPasswordShowsTheMessageAndStaysOnLogin() {
        LoginActivity login = startLogin();
        login.findViewById(R.id.login_button).performClick();
        // Waiting for isProcessing to clear covers both a local check and a request before the
        // message is read.
        waitFor(() -> !login.isProcessing);
        assertEquals("Please enter your username and password.", alertMessage());

        ((EditText) login.findViewById(R.id.username_input)).setText("member1");
        ((EditText) login.findViewById(R.id.password_input)).setText("wrong");
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> !login.isProcessing);
        assertEquals("Invalid username or password.", alertMessage());
        // peek leaves the queue untouched, and null shows that the failed login started no screen.
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void theLoginSpinnerAndTheDrawerDialogSwitchTheLanguage() {
        LoginActivity login = startLogin();
        ((Spinner) login.findViewById(R.id.language_dropdown)).setSelection(1);
        // Choosing a language restarts the login screen. The restart intent is built into a new
        // activity, which should show the translated button text.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent restart = shadowOf(login).getNextStartedActivity();
        LoginActivity chinese = Robolectric.buildActivity(LoginActivity.class, restart).setup().get();
        assertEquals(chinese.application.getLanguageTranslation("M00107"), ((TextView) chinese.findViewById(R.id.login_button)).getText().toString());
        assertEquals("登录", ((TextView) chinese.findViewById(R.id.login_button)).getText().toString());

        MainActivity main = logIn("member1", "member123");
        ((NavigationView) main.findViewById(R.id.left_drawer)).getMenu().performIdentifierAction(R.id.navigation_language, 0);
        // The drawer's language item opens an AlertDialog that lists the languages.
        ListView languages = alert().getListView();
        // Position 2 is the one the test expects to select malay. Choosing it restarts the main
        // screen, and that restart intent is built next.
        languages.performItemClick(languages.getAdapter().getView(2, null, languages), 2, 2);
        MainActivity malay = Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> !malay.isProcessing);
        assertEquals("malay", malay.application.getLanguage());
        assertEquals(malay.application.getLanguageTranslation("M00305"), malay.getTitle().toString());
    }

    @Test
    public void eachUserTypeSeesItsOwnButtonsAndTheyOpenTheirScreens() {
        MainActivity agent = logIn("agent1", "agent123");
        // buttons and screens pair by index: each button must bring currentFragment to the value
        // at the same position.
        int[] buttons = {R.id.play_button, R.id.play_slip_button, R.id.report_button, R.id.payment_button};
        int[] screens = {2, 4, 5, 6};
        for (int i = 0; i < buttons.length; i++) {
            agent.findViewById(buttons[i]).performClick();
            int screen = screens[i];
            waitFor(() -> !agent.isProcessing && agent.currentFragment == screen);
            // Clears the recorded dialogs after each screen, so no dialog from an earlier screen
            // is still the latest in the next iteration.
            ShadowDialog.reset();
        }
        assertEquals(View.GONE, agent.findViewById(R.id.transaction_button).getVisibility());
        assertEquals(true, ((NavigationView) agent.findViewById(R.id.left_drawer)).getMenu().findItem(R.id.navigation_downline).isVisible());

        MainActivity prepaid = logIn("member2", "member123");
        // member2 sees the transaction button, but neither the payment button nor the downline
        // drawer item.
        assertEquals(View.VISIBLE, prepaid.findViewById(R.id.transaction_button).getVisibility());
        assertEquals(View.GONE, prepaid.findViewById(R.id.payment_button).getVisibility());
        assertEquals(false, ((NavigationView) prepaid.findViewById(R.id.left_drawer)).getMenu().findItem(R.id.navigation_downline).isVisible());

        MainActivity sub = logIn("sub1", "sub123");
        assertEquals(View.GONE, sub.findViewById(R.id.play_button).getVisibility());
        assertEquals(false, ((NavigationView) sub.findViewById(R.id.left_drawer)).getMenu().findItem(R.id.navigation_account).isVisible());
    }

    @Test
    public void aStoredSessionSkipsLoginUntilLogoutAndAboutShowsTheVersion() {
        MainActivity main = logIn("member1", "member123");
        // With a session still stored, a fresh login screen forwards straight to MainActivity
        // instead of showing its form.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        ((NavigationView) main.findViewById(R.id.left_drawer)).getMenu().performIdentifierAction(R.id.navigation_about, 0);
        assertEquals("ValraDor", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.about_app_name));
        assertEquals("Version 1.0.1", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.about_app_version));

        ((NavigationView) main.findViewById(R.id.left_drawer)).getMenu().performIdentifierAction(R.id.navigation_logout, 0);
        // Logout asks for confirmation in the app's own dialog, so its button is looked up by
        // dialog_positive_button rather than as an AlertDialog button.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The session id is cleared to an empty string, so the next login screen shows its form
        // and starts nothing.
        assertEquals("", main.application.getSessionID());
        LoginActivity afterLogout = startLogin();
        assertNull(shadowOf(afterLogout).peekNextStartedActivity());
    }

    @Test
    public void aNewVersionShowsItsLinkAndAnEndedSessionReturnsToLogin() {
        // A minimumVersion the app does not meet makes the login screen show the update alert
        // before any login. The test expects 21 to demand an update and 20, set below, not to.
        backend.data.addProperty("minimumVersion", 21);
        LoginActivity login = startLogin();
        assertEquals("A new version of the app is available. Please update to continue.", alertMessage());
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the click's follow-up work run before the started view
        // intent is read.
        shadowOf(login.getMainLooper()).idle();
        assertEquals("https://lottery.example/download", shadowOf(login).getNextStartedActivity().getDataString());

        backend.data.addProperty("minimumVersion", 20);
        MainActivity main = logIn("member1", "member123");
        // A session id the backend does not know makes the next request fail with the
        // session-ended message.
        main.application.setSessionID("ended");
        main.callFragment(1, null);
        assertEquals("Your session has ended, please log in again.", alertMessage());
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", main.application.getSessionID());
    }

    @Test
    public void translationsThatFailToLoadAreFetchedAgainAtTheNextStart() {
        // With translations missing, the first start fails to load them. Putting them back before
        // the second start checks that the app asks again instead of keeping the failure.
        JsonElement translations = backend.data.remove("translations");
        startLogin();
        backend.data.add("translations", translations);
        assertEquals("Login", text(startLogin().getWindow().getDecorView(), R.id.login_button));

        MainActivity main = logIn("member1", "member123");
        // a newer version, that the main screen fetches at a start with a stored session (the loaded flag lives in memory only)
        translations.getAsJsonObject().getAsJsonObject("english").addProperty("M00319", "Home 2");
        // Raising languageVersion and changing one English text lets the final assertion tell a
        // fresh fetch apart from the cached table.
        backend.data.addProperty("languageVersion", 2);
        backend.data.remove("translations");
        main.application.setGetLanguageData(false);
        // Built without an intent, this main screen relies on the stored session, and its fetch
        // fails while translations are missing.
        MainActivity failed = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !failed.isProcessing);
        backend.data.add("translations", translations);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !again.isProcessing);
        // "Home 2" shows that the later start fetched the new table after the failed one.
        assertEquals("Home 2", text(again.getWindow().getDecorView(), R.id.home_label));
    }
}
