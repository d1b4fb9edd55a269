/*
 * Reads the care network from Supabase through Postgrest: cities and categories sorted by name,
 * and a city's partners joined in memory with their services. Each query runs on Dispatchers.IO.
 * Any failure comes back as Result.failure, except coroutine cancellation, which is rethrown. The
 * partner lookup takes two round trips: partners first, then their services, because the service
 * query needs the partner ids.
 */
package com.example.data.repository

import com.example.data.model.Categoria
import com.example.data.model.Cidade
import com.example.data.model.Parceiro
import com.example.data.model.ParceiroComServicos
import com.example.data.model.Servico
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Order
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RedeAtendimentoRepository {
    /**
     * Resolved on first use, so the shared client is first touched only when a query runs.
     */
    private val client: SupabaseClient by lazy { com.example.data.network.SupabaseClient.client }

    /**
     * Sorted by nome on the server; an empty table gives a successful empty list, not a failure.
     */
    suspend fun getCidades(): Result<List<Cidade>> = withContext(Dispatchers.IO) {
        try {
            val cidades = client.postgrest.from("cidades")
                .select { order("nome", Order.ASCENDING) }
                .decodeList<Cidade>()
            Result.success(cidades)
        } catch (e: CancellationException) {
            // Caught before the generic Exception branch, because CancellationException is itself
            // an Exception and would otherwise be wrapped as a failure instead of stopping the
            // cancelled caller.
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getCategorias(): Result<List<Categoria>> = withContext(Dispatchers.IO) {
        try {
            val categorias = client.postgrest.from("categorias")
                .select { order("nome", Order.ASCENDING) }
                .decodeList<Categoria>()
            Result.success(categorias)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Partners of the city with their services. With a categoriaId only that category's services
     * are kept, and a partner left without any is dropped; without one every partner is kept.
     */
    suspend fun getParceirosPorCidadeECategoria(
        cidadeId: String,
        categoriaId: String?
    ): Result<List<ParceiroComServicos>> = withContext(Dispatchers.IO) {
        try {
            val parceiros = client.postgrest.from("parceiros")
                .select { filter { eq("cidade_id", cidadeId) } }
                .decodeList<Parceiro>()
            // A city with no partners returns at once, so the service query never runs with an
            // empty id list.
            if (parceiros.isEmpty()) return@withContext Result.success(emptyList())

            val servicos = client.postgrest.from("servicos")
                .select {
                    filter {
                        // One query fetches the services of every partner, so partner ids a and b
                        // become parceiro_id in (a, b).
                        isIn("parceiro_id", parceiros.map { it.id })
                        // The category condition is added only when one is given; with null, every
                        // service of these partners is fetched.
                        if (categoriaId != null) eq("categoria_id", categoriaId)
                    }
                }
                .decodeList<Servico>()
            // Partners with no matching service have no key in this map and get an empty list
            // below.
            val servicosPorParceiro = servicos.groupBy { it.parceiroId }

            // mapNotNull keeps the partners in the order the first query returned them; returning
            // null is how a partner with no service in the chosen category is dropped.
            val result = parceiros.mapNotNull { parceiro ->
                val servicosDoParceiro = servicosPorParceiro[parceiro.id] ?: emptyList()
                if (categoriaId != null && servicosDoParceiro.isEmpty()) null
                else ParceiroComServicos(parceiro, servicosDoParceiro)
            }
            Result.success(result)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
