/*
 * Keeps the app's user and login settings in encrypted shared preferences. On process start,
 * onCreate builds the encrypted store and hands it to the companion AppSettings; every property
 * then reads or writes one fixed key in that store. Every getter returns false or an empty string
 * for a key that was never written. Reading or writing any property before onCreate has run
 * throws, because the store is a lateinit field.
 */
package com.example.bgulotta.rdareferenceapp.ui

import android.app.Application
import android.content.SharedPreferences

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys

open class MobileRDC: Application() {
    override fun onCreate() {
        super.onCreate()
        // Keys are encrypted with AES256-SIV and values with AES256-GCM, both under a master key
        // that is fetched from, or first created in, the platform key store.
        AppSettings.sharedPreferences = EncryptedSharedPreferences.create(
            "AppSettings",
            MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
            applicationContext,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    companion object AppSettings {
        /**
         * Set only by onCreate, and shared by every property below.
         */
        private lateinit var sharedPreferences: SharedPreferences

        /**
         * Each setter uses apply(), which updates the in-memory value at once and writes to disk
         * in the background, so a getter called right after a setter already sees the new value.
         */
        var allowSaveUsername: Boolean
            get() = sharedPreferences.getBoolean("AllowSaveUsername", false)
            set(value) { sharedPreferences.edit().putBoolean("AllowSaveUsername", value).apply() }

        var company: String
            get() = sharedPreferences.getString("Company", "") as String
            set(value) { sharedPreferences.edit().putString("Company", value).apply() }

        var enablePassword: Boolean
            get() = sharedPreferences.getBoolean("EnablePassword", false)
            set(value) { sharedPreferences.edit().putBoolean("EnablePassword", value).apply() }

        var saveLoginInfo: Boolean
            get() = sharedPreferences.getBoolean("SaveLoginInfo", false)
            set(value) { sharedPreferences.edit().putBoolean("SaveLoginInfo", value).apply() }

        var securityToken: String
            get() = sharedPreferences.getString("SecurityToken", "") as String
            set(securityToken) { sharedPreferences.edit().putString("SecurityToken", securityToken).apply() }

        var tempCompany: String
            get() = sharedPreferences.getString("TempCompany", "") as String
            set(company) { sharedPreferences.edit().putString("TempCompany", company).apply() }

        var tempSaveLoginInfo: Boolean
            get() = sharedPreferences.getBoolean("TempSaveLoginInfo", false)
            set(value) { sharedPreferences.edit().putBoolean("TempSaveLoginInfo", value).apply() }

        var tempUserName: String
            get() = sharedPreferences.getString("TempUserName", "") as String
            set(userName) { sharedPreferences.edit().putString("TempUserName", userName).apply() }

        var userName: String
            get() = sharedPreferences.getString("UserName", "") as String
            set(userName) { sharedPreferences.edit().putString("UserName", userName).apply() }

        /**
         * True when the signed-in company's settings allow a password change.
         */
        fun canChangePassword(): Boolean = enablePassword
    }
}
