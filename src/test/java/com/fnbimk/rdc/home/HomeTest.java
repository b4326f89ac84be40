/*
 * Checks home's bottom navigation and logout under Robolectric, and the forced return to sign-in.
 * Tests sign in, switch tabs with the tab helper, which the deposit and settings tests also use,
 * and check which fragment holds fragment_container. Expired sessions and a stopped service are
 * set on the server before a tab change, so the request made when the new tab shows meets the
 * failure.
 */
package com.fnbimk.rdc.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.example.bgulotta.rdareferenceapp.ui.authentication.login.LoginActivity;
import com.example.bgulotta.rdareferenceapp.ui.deposit.batch.DepositsFragment;
import com.example.bgulotta.rdareferenceapp.ui.home.SettingsFragment;
import com.fnbimk.rdc.App;
import com.fnbimk.rdc.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/** Home's tabs, Logout, and the forced logout that an expired session or a lost service causes. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * A new server rule per test, reached through server.server to expire sessions or stop.
     */
    @Rule
    public App.Server server = new App.Server();

    @Test
    public void tabsSwapTheScreenAndHeaderAndLogoutReturnsToSignIn() {
        Activity home = App.signIn("ACME", "demo", "Passw0rd1");
        assertTrue(shown(home) instanceof DepositsFragment);
        // The header text follows the tab: the deposits header here, then settings.
        assertEquals(home.getString(R.string.deposit_header_text), App.header(home));

        tab(home, R.id.nav_settings);
        assertTrue(shown(home) instanceof SettingsFragment);
        assertEquals(home.getString(R.string.settings), App.header(home));
        tab(home, R.id.nav_deposits);
        assertTrue(shown(home) instanceof DepositsFragment);

        // Logout comes from the options menu; home finishes and the sign-in screen starts.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.nav_logout));
        assertTrue(App.next(home) instanceof LoginActivity);
        assertTrue(home.isFinishing());
    }

    @Test
    public void anExpiredSessionLogsOut() {
        Activity home = App.signIn("ACME", "demo", "Passw0rd1");
        server.server.expireSessions();
        // Leaving and coming back to deposits makes a request, which gets the expired answer.
        tab(home, R.id.nav_settings);
        tab(home, R.id.nav_deposits);

        assertEquals("Your session has expired. Please sign in again.", App.pressOk());
        assertTrue(App.next(home) instanceof LoginActivity);
    }

    @Test
    public void aLostServiceLogsOut() {
        Activity home = App.signIn("ACME", "demo", "Passw0rd1");
        server.server.stop();
        // Switching to settings alone is enough for a request to fail.
        tab(home, R.id.nav_settings);

        assertEquals("Service is unavailable. Check your connection and try again.", App.pressOk());
        assertTrue(App.next(home) instanceof LoginActivity);
    }

    /**
     * Selecting by id runs the same listener as a tap; idle lets the fragment swap finish before
     * the caller reads it.
     */
    public static void tab(Activity home, int item) {
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
        App.idle();
    }

    /**
     * The fragment currently shown in the container, or null if none.
     */
    private static Fragment shown(Activity home) {
        return ((AppCompatActivity) home).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
