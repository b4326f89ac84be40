package com.example.bgulotta.rdareferenceapp.ui.authentication.password;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.o;

import app.rda.callback.RdcService;

import com.example.bgulotta.rdareferenceapp.ui.MobileRDC;

import java.util.Objects;
import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Holds the change-password form and submits it. On success, the new token is published through
 * getMessage.
 */
public final class PasswordViewModel extends ViewModel {

    private final RdcService service;
    private final o< String > messageData;
    private String currentPassword;
    private String newPassword;
    private String confirmPassword;

    /**
     * True only when all three fields are set, none is empty, and new equals confirm exactly:
     * "abc" and "abC" fail. The new password is never compared with the current one.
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
        e.b.a.b_2.b(this, null, new Function1<e.b.a.a_2<PasswordViewModel>, Unit>() {
            @Override
            public final Unit invoke(e.b.a.a_2<PasswordViewModel> receiver) {
                String tempUserName = MobileRDC.settings.getTempUserName();
                // A non-empty temp user name selects the whole temp set, so user, company and save
                // flag always come from the same source.
                boolean useTemp = !(tempUserName == null || tempUserName.length() == 0);
                final String user = useTemp ? MobileRDC.settings.getTempUserName() : MobileRDC.settings.getUserName();
                final String company = useTemp ? MobileRDC.settings.getTempCompany() : MobileRDC.settings.getCompany();
                final boolean saveLoginInfo = useTemp ? MobileRDC.settings.getTempSaveLoginInfo() : MobileRDC.settings.getSaveLoginInfo();
                // submit does not call isFormValid, so a new or current password that was never
                // set throws here. Each request gets a fresh random UUID.
                final telvatra.eps.mobile.rdc.models.UpdatePasswordResponse response = service.updatePassword(
                        new telvatra.eps.mobile.rdc.models.UpdatePasswordRequest(
                                UUID.randomUUID().toString(),
                                null,
                                company,
                                Objects.requireNonNull(newPassword),
                                Objects.requireNonNull(currentPassword),
                                "xxx",
                                user,
                                2,
                                null
                        )
                );
                // A null or unsuccessful response publishes nothing, so observers receive no
                // message on failure.
                if (response != null && response.getResult() == telvatra.eps.mobile.rdc.models.ResponseResultType.Success) {
                    e.b.a.b_2.c(receiver, new Function1<PasswordViewModel, Unit>() {
                        @Override
                        public final Unit invoke(PasswordViewModel it) {
                            MobileRDC.settings.setSecurityToken(response.getCredentials().getToken());
                            // user, company and saveLoginInfo were read before the temp values are
                            // cleared, so moving them into the permanent settings loses nothing.
                            // Later submits then use the permanent set.
                            if (useTemp) {
                                MobileRDC.settings.setTempUserName("");
                                MobileRDC.settings.setTempCompany("");
                                MobileRDC.settings.setTempSaveLoginInfo(false);

                                MobileRDC.settings.setUserName(user);
                                MobileRDC.settings.setCompany(company);
                                MobileRDC.settings.setSaveLoginInfo(saveLoginInfo);
                            }
                            messageData.k(response.getCredentials().getToken());
                            return Unit.INSTANCE;
                        }
                    });
                }
                return Unit.INSTANCE;
            }
        }, 1, null);
    }

    public final LiveData< String > getMessage() {
        return this.messageData;
    }

    public final void setConfirmPassword( String p) {
        this.confirmPassword = p;
    }

    public final void setNewPassword( String p) {
        this.newPassword = p;
    }

    public final void setCurrentPassword( String p) {
        this.currentPassword = p;
    }

    public PasswordViewModel(RdcService webService) {
        super();
        this.service = webService;

        this.messageData = new o<>();
    }

}
