/*
 * Serializable decision holding a single flag, inadimplente, keyed by its property name.
 */
package com.example.data.model

import kotlinx.serialization.Serializable

@Serializable
data class FinancialAccessDecision(val inadimplente: Boolean)
