/*
 * Robolectric tests that launch MainActivity. One follows the splash screen into the login screen
 * and checks the notification permission request. The other checks that a new SettingsRepository
 * reads back the saved dark-mode flag.
 */
package com.example

import android.Manifest
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.repository.SettingsRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class AppStartTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    @Test
    fun splashShowsTheLogoThenTheLoginScreenAndAsksForNotifications() {
        // The compose clock is frozen so that the splash screen can be checked before time moves
        // on.
        composeRule.mainClock.autoAdvance = false
        composeRule.onNodeWithContentDescription("Logo VidMed").assertIsDisplayed()
        composeRule.onNodeWithText("Entrar").assertDoesNotExist()
        // After 1,700 ms the login screen with the Entrar button and the CPF field must be
        // showing.
        composeRule.mainClock.advanceTimeBy(1_700)
        composeRule.mainClock.autoAdvance = true
        composeRule.onNodeWithText("Entrar").assertIsDisplayed()
        composeRule.onNodeWithText("CPF").assertIsDisplayed()
        // A null request becomes an empty list, so the check fails, and the list's text is the
        // failure message.
        val asked = shadowOf(composeRule.activity).lastRequestedPermission?.requestedPermissions?.toList()
        assertTrue(asked.toString(), asked.orEmpty().contains(Manifest.permission.POST_NOTIFICATIONS))
    }

    @Test
    fun darkModeSurvivesANewSettingsRepository() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // Every step uses a new instance, so the value can only come from what the instances
        // share.
        SettingsRepository(context).setDarkMode(true)
        assertEquals(true, SettingsRepository(context).isDarkModeFlow.first())
        SettingsRepository(context).setDarkMode(false)
        assertEquals(false, SettingsRepository(context).isDarkModeFlow.first())
    }
}
