package com.fnbimk.rdc.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.example.bgulotta.rdareferenceapp.ui.MobileRDC;
import com.example.bgulotta.rdareferenceapp.ui.authentication.password.ChangePasswordActivity;
import com.example.bgulotta.rdareferenceapp.ui.authentication.password.PasswordViewModel;
import com.example.bgulotta.rdareferenceapp.ui.home.HomeActivity;
import com.fnbimk.rdc.App;
import com.fnbimk.rdc.R;
import com.fnbimk.rdc.home.HomeTest;

import app.rda.callback.RdcService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
    @Rule
    public App.Server server = new App.Server();

    @Test
    public void anExpiredPasswordIsChangedThenHomeOpensWithTheSuccessDialog() {
        Activity change = App.signIn("ACME", "expired", "OldPass123");
        assertTrue(change instanceof ChangePasswordActivity);
        // The expired flag travels as an intent extra. Until the change succeeds, the login is
        // held only in the Temp* settings and the saved user name stays empty.
        assertTrue(change.getIntent().getBooleanExtra("Expired", false));
        assertEquals("expired", MobileRDC.AppSettings.getTempUserName());
        assertEquals("", MobileRDC.AppSettings.getUserName());

        App.type(change, R.id.current_password, "OldPass123");
        App.type(change, R.id.new_password, "NewPass456");
        // Confirm differs from the new password by one character, so the action button must stay
        // disabled.
        App.type(change, R.id.confirm_password, "NewPass457");
        assertFalse(change.findViewById(R.id.action_button).isEnabled());
        App.type(change, R.id.confirm_password, "NewPass456");
        change.findViewById(R.id.action_button).performClick();

        Activity home = App.next(change);
        assertTrue(home instanceof HomeActivity);
        assertTrue(home.getIntent().getBooleanExtra("Success", false));
        // pressOk returns the dialog's message after pressing its positive button. The message
        // must be the password-changed text.
        assertEquals(home.getString(R.string.password_changed), App.pressOk());
        // The Temp* login became the saved one.
        assertEquals("expired", MobileRDC.AppSettings.getUserName());
        // Once the change succeeds, the company is saved along with the user name, and the
        // temporary user name is cleared to empty.
        assertEquals("ACME", MobileRDC.AppSettings.getCompany());
        assertEquals("", MobileRDC.AppSettings.getTempUserName());
    }

    @Test
    public void aRejectedChangeShowsTheServiceMessageAndTheNextUsersChangeIsSentForThatUser() {
        Activity change = App.signIn("ACME", "expired", "OldPass123");
        App.type(change, R.id.current_password, "OldPass123");
        App.type(change, R.id.new_password, "short");
        App.type(change, R.id.confirm_password, "short");
        change.findViewById(R.id.action_button).performClick();

        assertTrue(App.pressOk().startsWith("The new password must be at least 8 characters"));

        // Back from the expired screen; another user signs in and changes the password from Settings.
        change.finish();
        Activity home = App.signIn("ACME", "demo", "Passw0rd1");
        HomeTest.tab(home, R.id.nav_settings);
        // On Settings, the password button opens the change screen without the expired flag.
        // Ending on home shows that this change went through for the user now signed in, not for
        // the earlier expired one.
        home.findViewById(R.id.password_button).performClick();
        Activity fromSettings = App.next(home);
        App.type(fromSettings, R.id.current_password, "Passw0rd1");
        App.type(fromSettings, R.id.new_password, "NewPass456");
        App.type(fromSettings, R.id.confirm_password, "NewPass456");
        fromSettings.findViewById(R.id.action_button).performClick();
        assertTrue(App.next(fromSettings) instanceof HomeActivity);
    }

    @Test
    public void theFormIsValidOnlyWhenAllFieldsAreSetAndTheNewPasswordsMatch() {
        // Only the form rule is exercised here. The rule is valid only when the current, new and
        // confirm fields are all non-empty and the new password equals the confirmation.
        PasswordViewModel form = new PasswordViewModel(new RdcService("http://localhost", null, 0, 4, null));
        assertFalse(form.isFormValid());
        form.setCurrentPassword("");
        form.setNewPassword("abc");
        form.setConfirmPassword("abc");
        // An empty current password fails even when the new password and its confirmation match.
        assertFalse(form.isFormValid());
        form.setCurrentPassword("old");
        form.setConfirmPassword("abC");
        // The confirmation differs only in case ("abC" against "abc"), so the match must be
        // case-sensitive.
        assertFalse(form.isFormValid());
        form.setNewPassword("");
        form.setConfirmPassword("");
        // Empty new and confirm values equal each other but still fail the non-empty rule.
        assertFalse(form.isFormValid());
        form.setNewPassword("abc");
        form.setConfirmPassword("abc");
        assertTrue(form.isFormValid());
    }
}
