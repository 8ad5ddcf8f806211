package com.valrador;

import android.content.Intent;
import android.widget.EditText;

import com.valrador.activity.LoginActivity;
import com.valrador.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from its launcher activity against the backend stand-in.
 */
public abstract class AppTest extends BackendTest {

    /** Starts the login screen and waits until it has its translations. */
    protected LoginActivity startLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> !login.isProcessing);
        return login;
    }

    /** Logs in on the login screen, as after a logout, and starts the main screen it opens, waiting for its first screen. */
    protected MainActivity logIn(String username, String password) {
        // as after a logout: a stored session would skip the login form
        ((ValraDorApplication) RuntimeEnvironment.getApplication()).resetData();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens started before this login are not the one it opens
        }
        LoginActivity login = startLogin();
        ((EditText) login.findViewById(R.id.username_input)).setText(username);
        ((EditText) login.findViewById(R.id.password_input)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        waitFor(() -> !main.get().isProcessing);
        return main.get();
    }
}
