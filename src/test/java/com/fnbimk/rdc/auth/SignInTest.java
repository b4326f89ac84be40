package com.fnbimk.rdc.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.example.bgulotta.rdareferenceapp.ui.MobileRDC;
import com.example.bgulotta.rdareferenceapp.ui.home.HomeActivity;
import com.fnbimk.rdc.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Rule
    public App.Server server = new App.Server();

    @Test
    public void signInStoresTheTokenAndOpensHome() {
        Activity home = App.signIn("ACME", "demo", "Passw0rd1");

        assertTrue(home instanceof HomeActivity);
        assertFalse(MobileRDC.AppSettings.getSecurityToken().isEmpty());
        assertEquals("demo", MobileRDC.AppSettings.getUserName());
        assertTrue(MobileRDC.AppSettings.canChangePassword());
    }
}
