/*
 * Checks that the launcher activity is the sign-in form, with company, user name and password
 * fields and a sign-in button. It runs without the server rule, so only the settings store and the
 * first screen are exercised.
 */
package com.fnbimk.rdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.example.bgulotta.rdareferenceapp.ui.MobileRDC;
import com.example.bgulotta.rdareferenceapp.ui.authentication.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherShowsTheSignInForm() {
        // The company written to the app settings must read back unchanged before any screen
        // starts.
        MobileRDC.AppSettings.setCompany("ACME");
        assertEquals("ACME", MobileRDC.AppSettings.getCompany());

        Activity activity = App.launch();
        assertTrue(activity instanceof LoginActivity);
        assertTrue(activity.findViewById(R.id.company) instanceof EditText);
        assertTrue(activity.findViewById(R.id.username) instanceof EditText);
        assertTrue(activity.findViewById(R.id.password) instanceof EditText);
        // The button label is compared with the string resource, not a literal, so it follows
        // whatever text the resources give.
        assertEquals(activity.getString(R.string.sign_in), ((Button) activity.findViewById(R.id.loginButton)).getText().toString());
    }
}
