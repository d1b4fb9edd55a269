/*
 * Lists the sign-in states the UI can be in: idle, loading, error, a required password change,
 * signed in as titular or as dependent, and blocked with its overdue invoices.
 */
package com.example.ui.viewmodel

import com.example.data.model.Fatura
import com.example.data.model.Perfil

sealed class AuthState {
    object Idle : AuthState()
    object Loading : AuthState()
    data class Error(val message: String) : AuthState()
    data class RequirePasswordChange(val perfil: Perfil) : AuthState()
    data class Authenticated(val perfil: Perfil) : AuthState()
    data class AuthenticatedDependente(val perfil: Perfil) : AuthState()
    data class Blocked(val perfil: Perfil, val faturasAtrasadas: List<Fatura>) : AuthState()
}
