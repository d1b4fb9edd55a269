/*
 * Stand-in for the device's part at process start, for the tests and the launcher under Robolectric.
 * On a device the manifest's androidx.startup provider runs before Application.onCreate: it starts
 * WorkManager and the other initializers. Robolectric doesn't create that provider by itself, so
 * this host starts WorkManager (its test instance, one per test) and then the provider, before the
 * app's own MainApplication.onCreate. It is named as the application in robolectric.properties.
 */
package stubs.host

import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.example.MainApplication

class HostApplication : MainApplication() {
    override fun onCreate() {
        WorkManagerTestInitHelper.initializeTestWorkManager(
            this, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        contentResolver.acquireContentProviderClient("com.example.androidx-startup")?.close()
        super.onCreate()
    }
}
