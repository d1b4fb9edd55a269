package com.example.data.model

/**
 * Every mapped profile is marked authorized. With no plan, it falls back to "Plano Base" with a
 * limit of 5. A null primeiroAcesso becomes false.
 */
fun PerfilSupabase.toPerfil(): Perfil {
    return Perfil(
        id = id,
        isAuthorized = true,
        razaoSocial = razaoSocial,
        cpfCnpj = cpfCnpj,
        cardNumberHex = codigoClienteOmie,
        planName = planos?.nome ?: "Plano Base",
        dependantsLimit = planos?.limiteDependentes ?: 5,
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
    // pixQrCode is always empty. Code 123 gives "Fatura #123".
    return Fatura(
        faturaId = codigoLancamentoOmie,
        amount = valor,
        dueDate = dataVencimento,
        barCode = linhaDigitavel ?: "",
        pixQrCode = "",
        pdfLink = linkBoletoPdf ?: "",
        description = "Fatura #$codigoLancamentoOmie",
        hasBoleto = temBoleto ?: false
    )
}
