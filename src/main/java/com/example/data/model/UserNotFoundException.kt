/*
 * Exception whose message defaults to "Usuário não encontrado" when the caller passes none.
 */
package com.example.data.model

class UserNotFoundException(message: String = "Usuário não encontrado") : Exception(message)
