/*
 * Builds the app-wide objects once per process: a Room database, a repository built on its DAO,
 * and a settings repository. They are exposed as read-only lateinit properties so other components
 * can reach them through the Application. On API 26 and above it then registers two notification
 * channels. Finally it asks the scheduler to queue the next notification, keeping any work already
 * queued. The database must exist before the repository, which takes its DAO.
 */
package com.example

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.room.Room
import androidx.work.ExistingWorkPolicy
import com.example.data.local.AppDatabase
import com.example.data.repository.SettingsRepository
import com.example.data.repository.SupabaseRepository
import com.example.notifications.NotificationScheduler

open class MainApplication : Application() {
    /**
     * Reading any of these before onCreate assigns them throws
     * UninitializedPropertyAccessException; private set means only this class can assign them.
     */
    lateinit var database: AppDatabase
        private set
    lateinit var repository: SupabaseRepository
        private set
    lateinit var settingsRepository: SettingsRepository
        private set

    override fun onCreate() {
        super.onCreate()

        // When the stored schema version differs from the declared one and no migration is given,
        // Room drops and recreates the tables, so the offline cache is lost rather than migrated.
        database = Room.databaseBuilder(
            applicationContext,
            AppDatabase::class.java,
            "offline_cache_db"
        ).fallbackToDestructiveMigration(true).build()

        // Must come after the database is built, because it needs the DAO.
        repository = SupabaseRepository(database.cacheDao())
        settingsRepository = SettingsRepository(applicationContext)

        // Criar canais de notificação (necessário para Android 8.0+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            
            // The first argument is the channel ID that notifications must use to land here;
            // re-creating an existing channel on later starts does not change the importance the
            // user already has.
            val urgenciaChannel = NotificationChannel(
                "ExemploMed Urgente",
                "Alertas Principais",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Notificações urgentes e alertas da conta"
            }

            val dicasChannel = NotificationChannel(
                "dicas_saude",
                "Dicas e Lembretes",
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description = "Dicas de saúde e lembretes para utilização do convênio"
            }

            notificationManager.createNotificationChannel(urgenciaChannel)
            notificationManager.createNotificationChannel(dicasChannel)
        }

        // Agendar a próxima notificação do app, mantendo um agendamento já existente
        try {
            // KEEP leaves an already enqueued unique work untouched, so restarting the app does
            // not reset a pending schedule; exceptions are swallowed so startup continues.
            NotificationScheduler.scheduleNext(applicationContext, ExistingWorkPolicy.KEEP)
        } catch (e: Exception) {
            // Em caso de falha de agendamento, evitar crash na inicialização
        }
    }
}
