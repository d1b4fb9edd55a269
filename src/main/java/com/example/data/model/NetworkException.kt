/*
 * Exception for connection failures, with a Portuguese default message unless the caller supplies
 * one.
 */
package com.example.data.model

class NetworkException(
    message: String = "Falha de conexão com a internet"
) : Exception(message)
