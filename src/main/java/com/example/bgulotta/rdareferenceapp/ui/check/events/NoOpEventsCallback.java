/*
 * Implements EventsCallback, which declares nothing, so the class has no members.
 */
package com.example.bgulotta.rdareferenceapp.ui.check.events;

public final class NoOpEventsCallback implements EventsCallback {
}
