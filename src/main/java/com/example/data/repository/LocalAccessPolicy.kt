package com.example.data.repository

/**
 * What the app may use locally without asking the server again: a dependent's grant, the profile
 * bound to the signed-in user, and that user's last financial decision. Times come from [clock], a
 * monotonic clock in milliseconds.
 */
class LocalAccessPolicy(private val clock: () -> Long) {
    private val dependentGrants = mutableMapOf<String, Long>()
    private var profileBinding: Pair<String, String>? = null
    private var financialDecision: Pair<String, Long>? = null

    @Synchronized
    fun grantDependent(id: String) {
        dependentGrants[id] = clock()
    }

    @Synchronized
    fun mayUseDependent(id: String): Boolean {
        val grantedAt = dependentGrants[id] ?: return false
        return clock() - grantedAt < DEPENDENT_GRANT_WINDOW_MS
    }

    /** Ends what belonged to the titular session; a dependent's grant stays. */
    @Synchronized
    fun clearTitular() {
        profileBinding = null
        financialDecision = null
    }

    @Synchronized
    fun clear() {
        dependentGrants.clear()
        clearTitular()
    }

    @Synchronized
    fun rememberProfile(userId: String?, profileId: String) {
        profileBinding = userId?.let { it to profileId }
    }

    @Synchronized
    fun mayReadProfile(userId: String?, profileId: String): Boolean =
        userId != null && profileBinding == (userId to profileId)

    @Synchronized
    fun rememberFinancial(userId: String) {
        financialDecision = userId to clock()
    }

    @Synchronized
    fun mayReadFinancial(userId: String?): Boolean {
        val (decidedFor, decidedAt) = financialDecision ?: return false
        return userId == decidedFor && clock() - decidedAt < FINANCIAL_DECISION_WINDOW_MS
    }

    /** A 401 or 403 ends the titular's local access; the caller then wipes the cache. */
    @Synchronized
    fun rejectUnauthorizedResponse(statusCode: Int): Boolean {
        if (statusCode != 401 && statusCode != 403) return false
        clearTitular()
        return true
    }

    companion object {
        /** Outlives several of AppViewModel's 30 s dependent re-checks, each of which renews it. */
        const val DEPENDENT_GRANT_WINDOW_MS = 120_000L

        /** After this the financial status is fetched again. */
        const val FINANCIAL_DECISION_WINDOW_MS = 300_000L
    }
}
