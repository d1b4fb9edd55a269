package com.example.data.network

import com.example.BuildConfig
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest

/**
 * The app's one Supabase client. Its URL and anon key come from the build (pom.xml's supabase.url
 * and supabase.anonKey, written into BuildConfig).
 */
object SupabaseClient {
    val client = createSupabaseClient(BuildConfig.SUPABASE_URL, BuildConfig.SUPABASE_ANON_KEY) {
        install(Auth) {
            // The recovery e-mail's link carteiradigital://callback comes back through handleDeeplinks.
            scheme = "carteiradigital"
            host = "callback"
        }
        install(Postgrest)
    }
}
