/*
 * Checks the settings tab under Robolectric. The web view first shows the about text with its
 * version filled in, and the help and privacy buttons swap that text. The change-password button
 * shows and opens the password screen only for a company that allows it. Shown text is read from
 * Robolectric's record of the last loadDataWithBaseURL call.
 */
package com.fnbimk.rdc.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.example.bgulotta.rdareferenceapp.ui.authentication.password.ChangePasswordActivity;
import com.fnbimk.rdc.App;
import com.fnbimk.rdc.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings: the company's help, about and privacy texts, and the change-password button. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * A new server rule per test.
     */
    @Rule
    public App.Server server = new App.Server();

    @Test
    public void showsTheCompanysTextsAndOpensChangePassword() {
        Activity home = App.signIn("ACME", "demo", "Passw0rd1");
        HomeTest.tab(home, R.id.nav_settings);
        WebView text = home.findViewById(R.id.resource_text);
        // The about text loads after the tab shows, so the test waits until something has been
        // loaded.
        App.waitFor("the about text", () -> shown(text) != null);
        assertTrue(shown(text).contains("Version 1.0"));
        // The placeholder must be replaced by the version text, not shown as is.
        assertFalse(shown(text).contains("[VERSION_INFO]"));

        home.findViewById(R.id.settings_help).performClick();
        assertTrue(shown(text).contains("<h2>Help</h2>"));
        home.findViewById(R.id.settings_privacy).performClick();
        assertTrue(shown(text).contains("<h2>Privacy Policy</h2>"));

        View password = home.findViewById(R.id.password_button);
        assertEquals(View.VISIBLE, password.getVisibility());
        password.performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), started.getComponent().getClassName());
        // The read defaults to true, so false proves the extra was sent as false: a voluntary
        // change, not an expired password.
        assertFalse(started.getBooleanExtra("Expired", true));
    }

    @Test
    public void noPasswordChangeWhereTheCompanyDoesNotAllowIt() {
        Activity home = App.signIn("GLOBEX", "jane", "Globex2024");
        HomeTest.tab(home, R.id.nav_settings);

        // For this company the button is GONE, taking no space.
        assertEquals(View.GONE, home.findViewById(R.id.password_button).getVisibility());
    }

    /**
     * Null until the view has been given any data.
     */
    private static String shown(WebView view) {
        return shadowOf(view).getLastLoadDataWithBaseURL() == null ? null : shadowOf(view).getLastLoadDataWithBaseURL().data;
    }
}
