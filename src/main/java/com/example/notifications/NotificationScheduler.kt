/*
 * Keeps a chain of one-shot WorkManager jobs under the unique name DailyHealthReminder, each set
 * for a random time and enqueueing the next when it runs. A flag in private shared preferences
 * gates the chain. disableAfterDeletion sets the flag, cancels the pending job and clears shown
 * notifications, while enableAfterLogin clears it and restarts the chain.
 */
package com.example.notifications

import android.app.NotificationManager
import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.random.Random

object NotificationScheduler {

    private const val PRIVACY_SETTINGS = "account_notification_privacy"
    private const val ACCOUNT_DELETED = "account_deleted"

    /**
     * A missing flag counts as enabled.
     */
    fun remindersEnabled(context: Context): Boolean =
        !context.getSharedPreferences(PRIVACY_SETTINGS, Context.MODE_PRIVATE)
            .getBoolean(ACCOUNT_DELETED, false)

    fun disableAfterDeletion(context: Context) {
        context.getSharedPreferences(PRIVACY_SETTINGS, Context.MODE_PRIVATE)
            .edit().putBoolean(ACCOUNT_DELETED, true).apply()
        // runCatching swallows WorkManager failures, so the shown notifications are still cleared.
        runCatching { WorkManager.getInstance(context).cancelUniqueWork("DailyHealthReminder") }
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.cancelAll()
    }

    fun enableAfterLogin(context: Context) {
        context.getSharedPreferences(PRIVACY_SETTINGS, Context.MODE_PRIVATE)
            .edit().putBoolean(ACCOUNT_DELETED, false).apply()
        runCatching { scheduleNext(context) }
    }

    /**
     * KEEP leaves an already pending reminder untouched instead of re-rolling its time.
     */
    fun scheduleNext(context: Context, policy: ExistingWorkPolicy = ExistingWorkPolicy.KEEP) {
        if (!remindersEnabled(context)) return
        val nowCal = Calendar.getInstance()
        val targetCal = Calendar.getInstance()

        val isMorning = Random.nextBoolean()
        // Hours fall in 8–10 or 14–15, and minutes fall in 1–59 with 30 shifted to 31. For
        // example, 10:30 becomes 10:31, so the time never lands on :00 or :30.
        val hour = if (isMorning) Random.nextInt(8, 11) else Random.nextInt(14, 16)
        val minute = Random.nextInt(1, 60)
        val finalMinute = if (minute == 30) 31 else minute

        targetCal.apply {
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, finalMinute)
            set(Calendar.SECOND, Random.nextInt(0, 60))
        }

        // A time already past moves to tomorrow. At 15:50, a roll of 09:12 fires the next day
        // about 17h22m later.
        if (targetCal.before(nowCal)) {
            targetCal.add(Calendar.DAY_OF_YEAR, 1)
        }

        val initialDelay = targetCal.timeInMillis - nowCal.timeInMillis

        val request = OneTimeWorkRequest.Builder(DailyNotificationWorker::class.java)
            .setInitialDelay(initialDelay, TimeUnit.MILLISECONDS)
            .build()

        WorkManager.getInstance(context)
            .enqueueUniqueWork("DailyHealthReminder", policy, request)
    }
}
