/*
 * Holds a user profile decoded with kotlinx.serialization, mapping snake_case keys to Kotlin
 * properties and carrying its dependents.
 */
package com.example.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Input may omit isTitular, primeiroAcesso and dependentes, which default to true, false and
 * empty; decoding fails if any other field is missing.
 */
@Serializable
data class Perfil(
    val id: String,
    @SerialName("is_titular")
    val isTitular: Boolean = true,
    @SerialName("nome_completo")
    val nomeCompleto: String,
    @SerialName("cpf_cnpj")
    val cpfCnpj: String,
    @SerialName("codigo_cliente_omie")
    val codigoClienteOmie: Long,
    @SerialName("plano_nome")
    val planoNome: String,
    @SerialName("limite_dependentes")
    val limiteDependentes: Int,
    @SerialName("primeiro_acesso")
    val primeiroAcesso: Boolean = false,
    val dependentes: List<Dependente> = emptyList()
)
