package com.example.data.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The app's preferences (dark mode, saved city), read and written by SettingsRepository. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")
