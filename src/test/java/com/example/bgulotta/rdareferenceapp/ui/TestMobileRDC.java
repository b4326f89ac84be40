package com.example.bgulotta.rdareferenceapp.ui;

import stubs.keystore.AndroidKeyStoreStandIn;

/**
 * The app under Robolectric: the host has no device key store, so its stand-in is installed before
 * MobileRDC creates its encrypted settings.
 */
public class TestMobileRDC extends MobileRDC {
    @Override
    public void onCreate() {
        AndroidKeyStoreStandIn.install();
        super.onCreate();
    }
}
