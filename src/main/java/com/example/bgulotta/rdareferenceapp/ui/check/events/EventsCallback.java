/*
 * Declares an events-callback interface that has no methods.
 */
package com.example.bgulotta.rdareferenceapp.ui.check.events;

public interface EventsCallback {

}
