/*
 * Forms one link of a repeating reminder chain. When reminders are enabled, it posts one health
 * tip notification and then enqueues the next run through NotificationScheduler. When they are
 * disabled, it returns success without rescheduling, which ends the chain. Tapping the
 * notification opens MainActivity in a fresh task that replaces any existing one.
 */
package com.example.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.core.app.NotificationCompat
import androidx.work.ExistingWorkPolicy
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.example.MainActivity
import com.example.R
import kotlin.random.Random

class DailyNotificationWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {

    override fun doWork(): Result {
        if (!NotificationScheduler.remindersEnabled(applicationContext)) {
            return Result.success()
        }
        showNotification()
        // With the default KEEP, this unique work would still count as pending while it runs, so
        // the new request would be dropped. REPLACE lets the next link be queued.
        NotificationScheduler.scheduleNext(applicationContext, ExistingWorkPolicy.REPLACE)
        return Result.success()
    }

    private fun showNotification() {
        val customMessage = NotificationMessages.dailyMessages.random()

        val intent = Intent(applicationContext, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }

        val pendingIntent = PendingIntent.getActivity(applicationContext, 0, intent,
            PendingIntent.FLAG_IMMUTABLE)

        // O ícone grande é opcional; falhas ao decodificar são ignoradas
        val largeIcon: Bitmap? = try {
            BitmapFactory.decodeResource(applicationContext.resources, R.drawable.novoiconevidmed)
        } catch (e: Exception) {
            null
        }

        val builder = NotificationCompat.Builder(applicationContext, "dicas_saude")
            .setSmallIcon(R.drawable.ic_notification_logo)
        // decodeResource can also return null when the image can't be decoded, so the large icon
        // is set only when one exists.
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon)
        }
        builder
            .setContentTitle("Exemplo Saúde")
            .setContentText(customMessage)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setStyle(NotificationCompat.BigTextStyle().bigText(customMessage))

        val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Cria o canal como IMPORTANCE_DEFAULT
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // On Android O and later the channel must exist before notify. Its id must match the
            // one given to the builder.
            val channel = NotificationChannel(
                "dicas_saude",
                "Dicas e Lembretes",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(channel)
        }

        // A random id keeps a new reminder from replacing an earlier one still shown, barring an
        // id collision.
        notificationManager.notify(Random.nextInt(), builder.build())
    }
}
