/*
 * Holds one SharedPreferences, opened by initSP and read by getStringValue, so initSP has to run
 * before any read.
 */
package pk.com.valmeto.pi_pharmaintelligence.utils

import android.content.Context
import android.content.SharedPreferences
import pk.com.valmeto.pi_pharmaintelligence.utils.sharedpref.EasySharedPreferenceConfig

/**
 * Reading before initSP throws UninitializedPropertyAccessException.
 */
private lateinit var preferences: SharedPreferences

/**
 * Opens the app's preference store, file SP_FILE_NAME in private mode; called once by PIApplication.
 */
fun Context.initSP() {
    val config = EasySharedPreferenceConfig.Builder()
        .inputFileName(SP_FILE_NAME)
        .inputMode(Context.MODE_PRIVATE)
        .build()
    EasySharedPreferenceConfig.initDefault(config)
    // Opens the store with the name and mode of the same config given to
    // EasySharedPreferenceConfig, so both use one file.
    preferences = getSharedPreferences(config.requireFileName(), config.requireMode())
}

/**
 * @return the string stored under key, or "" when none is stored.
 */
fun getStringValue(key: String): String = preferences.getString(key, null) ?: ""
