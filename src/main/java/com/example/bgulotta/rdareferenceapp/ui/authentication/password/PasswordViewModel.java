/*
 * Holds the state of a change-password form and submits it through RdcService. Callers set the
 * three fields through the setters and should check isFormValid before submit. submit sends an
 * update-password request on a background thread. On a Success response, the UI thread stores the
 * new security token in MobileRDC.AppSettings, promotes any temporary login settings to the
 * permanent ones, and posts the token to the LiveData returned by getMessage.
 */
package com.example.bgulotta.rdareferenceapp.ui.authentication.password;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import app.rda.callback.RdcService;

import com.example.bgulotta.rdareferenceapp.ui.MobileRDC;

import java.util.Date;
import java.util.Objects;
import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.anko.AnkoAsyncContext;
import org.jetbrains.anko.AsyncKt;

public final class PasswordViewModel extends ViewModel {

    /**
     * Supplied by PasswordViewModelFactory, which also attaches the ValidationListener to it.
     */
    private final RdcService service;
    /**
     * Receives the security token on each successful update; never set on failure.
     */
    private final MutableLiveData< String > messageData;
    private String currentPassword;
    private String newPassword;
    private String confirmPassword;

    /**
     * True only if all three fields are non-null, current and new are non-empty, and new equals
     * confirm. For example, "a", "b", "b" gives true and "a", "b", "c" gives false. An empty
     * current password always gives false.
     */
    public final boolean isFormValid() {
        if (currentPassword == null || newPassword == null || confirmPassword == null) {
           return false;
        }
        if (currentPassword
                .length() != 0) {
            if (newPassword
                    .length() == 0) {
                return false;
            }
            if (confirmPassword
                    .length() == 0) {
                return false;
            }
            return newPassword.equals(
                    confirmPassword);
        }
        return false;
    }

    public final void submit() {
        AsyncKt.doAsync(this, null, new Function1<AnkoAsyncContext<PasswordViewModel>, Unit>() {
            @Override
            public final Unit invoke(AnkoAsyncContext<PasswordViewModel> receiver) {
                String tempUserName = MobileRDC.AppSettings.getTempUserName();
                // A non-empty temporary user name means the temporary login settings are in use;
                // user, company and save flag then all come from that set, never mixed with the
                // permanent ones.
                boolean useTemp = !(tempUserName == null || tempUserName.length() == 0);
                final String user = useTemp ? MobileRDC.AppSettings.getTempUserName() : MobileRDC.AppSettings.getUserName();
                final String company = useTemp ? MobileRDC.AppSettings.getTempCompany() : MobileRDC.AppSettings.getCompany();
                final boolean saveLoginInfo = useTemp ? MobileRDC.AppSettings.getTempSaveLoginInfo() : MobileRDC.AppSettings.getSaveLoginInfo();
                // requireNonNull throws inside the background task if the new or current password
                // was never set.
                final telvatra.eps.mobile.rdc.models.UpdatePasswordResponse response = service.updatePassword(
                        new telvatra.eps.mobile.rdc.models.UpdatePasswordRequest(
                                UUID.randomUUID().toString(),
                                new Date(),
                                company,
                                Objects.requireNonNull(newPassword),
                                Objects.requireNonNull(currentPassword),
                                "xxx",
                                user
                        )
                );
                // A null response or any result other than Success leaves settings and messageData
                // untouched.
                if (response != null && response.getResult() == telvatra.eps.mobile.rdc.models.ResponseResultType.Success) {
                    // Switches back to the main thread, as LiveData.setValue requires, before
                    // touching settings and posting the token.
                    AsyncKt.uiThread(receiver, new Function1<PasswordViewModel, Unit>() {
                        @Override
                        public final Unit invoke(PasswordViewModel it) {
                            MobileRDC.AppSettings.setSecurityToken(response.getCredentials().getSecurityToken());
                            // Copies the temporary login settings into the permanent ones and
                            // blanks the temporary set, so the next submit sees an empty temporary
                            // user name and uses the permanent settings.
                            if (useTemp) {
                                MobileRDC.AppSettings.setTempUserName("");
                                MobileRDC.AppSettings.setTempCompany("");
                                MobileRDC.AppSettings.setTempSaveLoginInfo(false);

                                MobileRDC.AppSettings.setUserName(user);
                                MobileRDC.AppSettings.setCompany(company);
                                MobileRDC.AppSettings.setSaveLoginInfo(saveLoginInfo);
                            }
                            messageData.setValue(response.getCredentials().getSecurityToken());
                            return Unit.INSTANCE;
                        }
                    });
                }
                return Unit.INSTANCE;
            }
        });
    }

    public final LiveData< String > getMessage() {
        return this.messageData;
    }

    public final void setConfirmPassword( String password) {
        this.confirmPassword = password;
    }

    public final void setNewPassword( String password) {
        this.newPassword = password;
    }

    public final void setCurrentPassword( String password) {
        this.currentPassword = password;
    }

    public PasswordViewModel(RdcService webService) {
        super();
        this.service = webService;

        this.messageData = new MutableLiveData<>();
    }

}
