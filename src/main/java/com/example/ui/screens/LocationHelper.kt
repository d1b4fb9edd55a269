/*
 * Resolves a place name for the device's current position and passes it to the caller's callbacks.
 * A cached fused-provider location is used when one exists; otherwise a fresh balanced-power fix
 * is requested. Either location goes to a nested helper that reverse-geocodes it in an IO
 * coroutine with a Brazilian Portuguese locale. The helper uses the listener API on Android 13 and
 * later and the blocking call before that. Geocoding results and errors are posted back on the
 * main dispatcher, while location errors are reported straight from the task listeners.
 */
package com.example.ui.screens

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Build
import android.util.Log
import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Fetches the city / locality name from the device GPS location.
 * Tries lastLocation first (cached), falls back to a fresh
 * balanced-power fix if lastLocation is null.
 *
 * @param onCityFound called on the main thread when city is resolved
 * @param onError called on the main thread with a human-readable error
 */
fun fetchCityFromLocation(
    context: Context,
    onCityFound: (String) -> Unit,
    onError: (String) -> Unit = {}
) {
    val fusedClient = LocationServices.getFusedLocationProviderClient(context)
    // A new scope is made for each call, and every geocoding coroutine of that call, including the
    // one started from the listener callback, runs in it.
    val scope = CoroutineScope(Dispatchers.IO)

    // A nested function so it can reach context, scope and both callbacks without extra
    // parameters; the cached-location and fresh-fix paths both call it.
    fun reverseGeocode(location: Location) {
        scope.launch {
            try {
                // The locale sets the language of the returned address names, so place names come
                // back in their Portuguese forms where the geocoder has them.
                val locale = Locale.Builder().setLanguage("pt").setRegion("BR").build()
                val geocoder = Geocoder(context, locale)
                
                // TIRAMISU is API 33, the first level with the asynchronous listener overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    geocoder.getFromLocation(location.latitude, location.longitude, 1, object : Geocoder.GeocodeListener {
                        override fun onGeocode(addresses: MutableList<Address>) {
                            // The listener is invoked outside this coroutine, so the work is
                            // relaunched in the scope before it switches to Main.
                            scope.launch {
                                val address = addresses.firstOrNull()
                                // Fields are tried in order and the first non-null one wins: a
                                // result with no locality but with a subAdminArea yields the
                                // subAdminArea.
                                val city = address?.locality
                                    ?: address?.subAdminArea
                                    ?: address?.subLocality
                                    ?: address?.adminArea
                                withContext(Dispatchers.Main) {
                                    if (!city.isNullOrBlank()) onCityFound(city)
                                    else onError("Não foi possível identificar o nome da cidade.")
                                }
                            }
                        }

                        // A failed lookup, such as no network or no backend, reaches the caller's
                        // onError with the same message as the catch below.
                        override fun onError(errorMessage: String?) {
                            scope.launch(Dispatchers.Main) { onError("Falha ao consultar serviço de localização.") }
                        }
                    })
                } else {
                    // This overload blocks until the lookup completes, which is why the whole
                    // branch runs on the IO dispatcher.
                    @Suppress("DEPRECATION")
                    val addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1)
                    // The older API can return null as well as an empty list, and either case
                    // leaves city null.
                    val address = addresses?.firstOrNull()
                    val city = address?.locality
                        ?: address?.subAdminArea
                        ?: address?.subLocality
                        ?: address?.adminArea
                    withContext(Dispatchers.Main) {
                        if (!city.isNullOrBlank()) onCityFound(city)
                        else onError("Não foi possível identificar o nome da cidade.")
                    }
                }
            } catch (e: Exception) {
                // Only exceptions thrown directly in this coroutine are caught here, such as an
                // IOException from the blocking lookup; the coroutine launched from onGeocode is
                // not covered.
                Log.e("LocationHelper", "Erro ao obter cidade via Geocoder", e)
                withContext(Dispatchers.Main) {
                    onError("Falha ao consultar serviço de localização.")
                }
            }
        }
    }

    // A null lastLocation means no fix is cached, and the code then falls back to requesting a new
    // one.
    fusedClient.lastLocation
        .addOnSuccessListener { location ->
            if (location != null) {
                reverseGeocode(location)
            } else {
                // lastLocation null — request a fresh fix
                val cancellationTokenSource = CancellationTokenSource()
                // A max update age of 60_000 ms lets the provider return a fix up to one minute
                // old instead of waiting for a new one.
                val request = CurrentLocationRequest.Builder()
                    .setPriority(Priority.PRIORITY_BALANCED_POWER_ACCURACY)
                    .setMaxUpdateAgeMillis(60_000L)
                    .build()
                // The token is never cancelled, so the request runs until the provider completes
                // or fails it.
                fusedClient.getCurrentLocation(request, cancellationTokenSource.token)
                    .addOnSuccessListener { freshLocation ->
                        if (freshLocation != null) {
                            reverseGeocode(freshLocation)
                        } else {
                            onError("Não foi possível obter sinal de GPS no momento. Verifique se a localização está ativada nas configurações do aparelho.")
                        }
                    }
                    .addOnFailureListener { e ->
                        Log.e("LocationHelper", "Erro ao obter currentLocation", e)
                        onError("Falha ao capturar localização atual.")
                    }
            }
        }
        .addOnFailureListener { e ->
            Log.e("LocationHelper", "Erro ao obter lastLocation", e)
            // There is no retry: a failed cached-location lookup goes straight to onError without
            // trying a fresh fix.
            onError("Não foi possível obter a localização do dispositivo.")
        }
}
