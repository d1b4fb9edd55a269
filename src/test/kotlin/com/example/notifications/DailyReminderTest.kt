/*
 * Robolectric tests of the daily reminder, which runs as unique WorkManager work named
 * DailyHealthReminder. One test checks that a run posts a message on dicas_saude and enqueues the
 * next run. The other checks that account deletion stops reminders until the next login.
 */
package com.example.notifications

import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class DailyReminderTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * Counts only enqueued entries, because finished or cancelled work under the same name stays
     * in the list.
     */
    private fun pendingReminders() = WorkManager.getInstance(context)
        .getWorkInfosForUniqueWork("DailyHealthReminder").get()
        .filter { it.state == WorkInfo.State.ENQUEUED }

    @Test
    fun startSchedulesTheReminderWhoseWorkerPostsAMessageAndSchedulesTheNext() {
        // single() requires that app start has already enqueued exactly one reminder.
        val scheduled = pendingReminders().single()
        // Marks the initial delay as met so the test driver runs the worker at once.
        WorkManagerTestInitHelper.getTestDriver(context)!!.setInitialDelayMet(scheduled.id)

        val posted = notifications.single()
        assertEquals("dicas_saude", posted.channelId)
        assertTrue(NotificationMessages.dailyMessages.contains(posted.extras.getString(NotificationCompat.EXTRA_TEXT)))
        val next = pendingReminders().single()
        assertTrue(next.id != scheduled.id)
    }

    @Test
    fun noReminderAfterAccountDeletionUntilTheNextLogin() {
        NotificationScheduler.disableAfterDeletion(context)
        assertTrue(pendingReminders().isEmpty())
        // A direct run while reminders are disabled still succeeds but posts nothing.
        val result = TestListenableWorkerBuilder<DailyNotificationWorker>(context).build().doWork()
        assertEquals(ListenableWorker.Result.success(), result)
        assertTrue(notifications.isEmpty())

        NotificationScheduler.enableAfterLogin(context)
        assertEquals(1, pendingReminders().size)
    }
}
