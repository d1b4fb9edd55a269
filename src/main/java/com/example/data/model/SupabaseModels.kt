package com.example.data.model

/**
 * Every mapped profile is marked titular. With no plan, it falls back to "Plano Base" with a
 * limit of 5. A null primeiroAcesso becomes false.
 */
fun PerfilSupabase.toPerfil(): Perfil {
    return Perfil(
        id = id,
        isTitular = true,
        nomeCompleto = razaoSocial,
        cpfCnpj = cpfCnpj,
        codigoClienteOmie = codigoClienteOmie,
        planoNome = planos?.nome ?: "Plano Base",
        limiteDependentes = planos?.limiteDependentes ?: 5,
        primeiroAcesso = primeiroAcesso ?: false,
        dependentes = dependentes.map {
            // Null id, cpfCnpj or dataNascimento become "". A null parentesco becomes
            // "Dependente".
            Dependente(
                id = it.id ?: "",
                cpfCnpj = it.cpfCnpj ?: "",
                nomeCompleto = it.nomeCompleto,
                parentesco = it.parentesco ?: "Dependente",
                dataNascimento = it.dataNascimento ?: ""
            )
        }
    )
}

fun FaturaSupabase.toFatura(): Fatura {
    // pixCopiaCola is always empty. Code 123 gives "Fatura #123".
    return Fatura(
        idTitulo = codigoLancamentoOmie,
        valor = valor,
        vencimento = dataVencimento,
        codigoBarras = linhaDigitavel ?: "",
        pixCopiaCola = "",
        linkBoleto = linkBoletoPdf ?: "",
        descricao = "Fatura #$codigoLancamentoOmie",
        temBoleto = temBoleto ?: false
    )
}
