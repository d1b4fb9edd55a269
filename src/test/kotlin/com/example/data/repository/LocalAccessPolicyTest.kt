/*
 * Unit tests for LocalAccessPolicy that use a fake clock. The policy reads the mutable now field,
 * so each test moves time by adding to it. The tests check grants for dependents, financial
 * decisions and profile bindings against their windows, their users and unauthorized responses.
 */
package com.example.data.repository

import com.example.data.repository.LocalAccessPolicy.Companion.DEPENDENT_GRANT_WINDOW_MS
import com.example.data.repository.LocalAccessPolicy.Companion.FINANCIAL_DECISION_WINDOW_MS
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LocalAccessPolicyTest {
    private var now = 1_000L
    private val policy = LocalAccessPolicy { now }

    @Test
    fun dependentGrantOutlivesTheRecheckThenExpiresAndSurvivesClearTitular() {
        policy.grantDependent("d1")
        // The grant still holds 30,000 ms later, and an id that was never granted is refused.
        now += 30_000L
        assertTrue(policy.mayUseDependent("d1"))
        assertFalse(policy.mayUseDependent("d2"))
        policy.clearTitular()
        assertTrue(policy.mayUseDependent("d1"))
        // The grant was made at 1,000 and now is 31,000 plus the window, so it has expired.
        // clearTitular did not remove it, but clear removes a fresh grant.
        now += DEPENDENT_GRANT_WINDOW_MS
        assertFalse(policy.mayUseDependent("d1"))
        policy.grantDependent("d1")
        policy.clear()
        assertFalse(policy.mayUseDependent("d1"))
    }

    @Test
    fun financialDecisionIsFreshForTheSameUserOnly() {
        policy.rememberFinancial("u1")
        assertTrue(policy.mayReadFinancial("u1"))
        assertFalse(policy.mayReadFinancial("u2"))
        assertFalse(policy.mayReadFinancial(null))
        // A time exactly at the end of the window already counts as stale: grant at 1,000, check
        // at 1,000 plus the window.
        now += FINANCIAL_DECISION_WINDOW_MS
        assertFalse(policy.mayReadFinancial("u1"))
    }

    @Test
    fun profileBindingCountsForTheSameUserAndProfileOnly() {
        policy.rememberProfile("u1", "p1")
        assertTrue(policy.mayReadProfile("u1", "p1"))
        assertFalse(policy.mayReadProfile("u2", "p1"))
        assertFalse(policy.mayReadProfile("u1", "p2"))
        // A null user can be recorded without error but never allows a read.
        policy.rememberProfile(null, "p1")
        assertFalse(policy.mayReadProfile(null, "p1"))
    }

    @Test
    fun unauthorizedResponsesEndTheTitularAccess() {
        policy.rememberProfile("u1", "p1")
        policy.rememberFinancial("u1")
        // Of the codes checked, 500 is not unauthorized and leaves the grants in place. 403 and
        // 401 are unauthorized, and 403 revokes both the financial and the profile grant.
        assertFalse(policy.rejectUnauthorizedResponse(500))
        assertTrue(policy.mayReadFinancial("u1"))
        assertTrue(policy.rejectUnauthorizedResponse(403))
        assertFalse(policy.mayReadFinancial("u1"))
        assertFalse(policy.mayReadProfile("u1", "p1"))
        assertTrue(policy.rejectUnauthorizedResponse(401))
    }
}
