/*
 * Serializable paging and filter parameters; with no arguments it means page 1, 50 records per
 * page, "N" import flag and no filters.
 */
package com.example.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ParamListarContas(
    val pagina: Int = 1,
    val registros_por_pagina: Int = 50,
    val apenas_importado_api: String = "N",
    val filtrar_por_cpf_cnpj: String? = null,
    val filtrar_por_status: String? = null
)
