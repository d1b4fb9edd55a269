/*
 * Exception for rejected credentials, with a Portuguese default message when none is given.
 */
package com.example.data.model

class InvalidCredentialsException(
    message: String = "Credenciais inválidas"
) : Exception(message)
