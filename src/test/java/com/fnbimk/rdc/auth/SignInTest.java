package com.fnbimk.rdc.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.bgulotta.rdareferenceapp.ui.MobileRDC;
import com.example.bgulotta.rdareferenceapp.ui.home.HomeActivity;
import com.fnbimk.rdc.App;
import com.fnbimk.rdc.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Rule
    public App.Server server = new App.Server();

    @Test
    public void signInStoresTheTokenOpensHomeAndTheSavedLoginShowsNextTime() {
        Activity login = App.launch();
        App.type(login, R.id.company, "ACME");
        App.type(login, R.id.username, "demo");
        App.type(login, R.id.password, "Passw0rd1");
        ((CheckBox) login.findViewById(R.id.save_login_info)).setChecked(true);
        login.findViewById(R.id.loginButton).performClick();
        Activity home = App.next(login);

        assertTrue(home instanceof HomeActivity);
        assertFalse(MobileRDC.AppSettings.getSecurityToken().isEmpty());
        // After this sign-in the settings must allow a password change.
        assertTrue(MobileRDC.AppSettings.canChangePassword());

        // A second launch in the same test builds a new login screen, which reads the saved login.
        Activity again = App.launch();
        assertEquals("ACME", ((TextView) again.findViewById(R.id.company)).getText().toString());
        assertEquals("demo", ((TextView) again.findViewById(R.id.username)).getText().toString());

        // The box stays ticked from the saved login, but GLOBEX does not allow saving it: the next start shows an empty form.
        assertTrue(App.signIn("GLOBEX", "jane", "Globex2024") instanceof HomeActivity);
        // The third launch follows the second company's sign-in, so its empty fields show that the
        // saved login was cleared.
        Activity third = App.launch();
        assertEquals("", ((TextView) third.findViewById(R.id.company)).getText().toString());
        assertEquals("", ((TextView) third.findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void aRejectedSignInShowsTheServiceMessageAndStays() {
        Activity login = App.launch();
        App.type(login, R.id.company, "ACME");
        App.type(login, R.id.username, "demo");
        App.type(login, R.id.password, "wrong");
        login.findViewById(R.id.loginButton).performClick();

        // The dialog shows the service's own rejection text, word for word.
        assertEquals("Invalid company, user name or password.", App.pressOk());
        assertTrue(MobileRDC.AppSettings.getSecurityToken().isEmpty());
        // No activity was recorded as started, so the user stays on the login screen.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void anUnreachableServiceIsReported() {
        server.server.stop();
        Activity login = App.launch();
        login.findViewById(R.id.loginButton).performClick();

        assertEquals("Service is unavailable. Check your connection and try again.", App.pressOk());
    }
}
