/*
 * Keeps a dark-mode flag and a saved cidade id in the context's Preferences DataStore. Each value
 * is exposed as a Flow that re-emits on every store change and is written through a suspend edit,
 * while account deletion and login also call NotificationScheduler.
 */
package com.example.data.repository

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.example.notifications.NotificationScheduler
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class SettingsRepository(private val context: Context) {

    private val IS_DARK_MODE = booleanPreferencesKey("is_dark_mode")
    private val SAVED_CIDADE_ID = stringPreferencesKey("saved_cidade_id")

    /**
     * A missing key reads as false, so this emits false until setDarkMode stores a value.
     */
    val isDarkModeFlow: Flow<Boolean> = context.dataStore.data.map { prefs ->
        prefs[IS_DARK_MODE] ?: false
    }

    /**
     * Emits null until setSavedCidadeId stores a value.
     */
    val savedCidadeIdFlow: Flow<String?> = context.dataStore.data.map { prefs ->
        prefs[SAVED_CIDADE_ID]
    }

    suspend fun clearAfterAccountDeletion() {
        NotificationScheduler.disableAfterDeletion(context)
        // clear removes every key in this DataStore, not just the two here, so both flows fall
        // back to false and null.
        context.dataStore.edit { prefs ->
            prefs.clear()
        }
    }

    fun enableAccountReminders() {
        NotificationScheduler.enableAfterLogin(context)
    }

    suspend fun setDarkMode(isDarkMode: Boolean) {
        context.dataStore.edit { prefs ->
            prefs[IS_DARK_MODE] = isDarkMode
        }
    }

    suspend fun setSavedCidadeId(cidadeId: String) {
        context.dataStore.edit { prefs ->
            prefs[SAVED_CIDADE_ID] = cidadeId
        }
    }
}
