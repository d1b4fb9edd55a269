/*
 * Exception whose message defaults to "Erro no servidor" when the caller passes none.
 */
package com.example.data.model

class ServerException(message: String = "Erro no servidor") : Exception(message)
