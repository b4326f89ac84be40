/*
 * Callback whose single method, onComplete, takes no arguments.
 */
package com.example.bgulotta.rdareferenceapp.ui;

public interface UiCallback {
    void onComplete();
}
