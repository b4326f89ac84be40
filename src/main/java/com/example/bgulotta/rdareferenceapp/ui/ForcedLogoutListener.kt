package com.example.bgulotta.rdareferenceapp.ui

/**
 * The host activity's "session is over" callback: the same thing as [UiCallback], whose onComplete
 * returns to sign-in.
 */
typealias ForcedLogoutListener = UiCallback
