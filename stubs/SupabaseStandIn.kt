// A stand-in for Supabase Auth + PostgREST, for running and testing the app on this machine over
// loopback (127.0.0.1). It is not Supabase: it answers only the calls that the app makes through
// supabase-kt 3.6.0, in the wire formats supabase-kt reads, and computes every answer from the seed
// data in stubs/seed.json and from what earlier calls changed.
package stubs.supabase

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.security.SecureRandom
import java.time.Instant
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.*

object SupabaseStandIn {
    const val DEFAULT_PORT = 54321
    private const val DEFAULT_REDIRECT = "carteiradigital://callback"
    private const val TOKEN_TTL = 3600L

    /** One answer: a status and a JSON body, or no body (204). */
    private class Reply(val status: Int, val body: JsonElement?)

    /** Thrown anywhere in a handler to answer with [reply] instead. */
    private class StandInError(val reply: Reply) : RuntimeException()

    /** Who calls: a user id, or anon (null). A definer call (an RPC's own reads) skips row-level security. */
    private class Caller(val userId: String?, val definer: Boolean = false)

    private class Session(val userId: String, val refreshToken: String)

    /** An embed from a table: related rows where related[foreignKey] == row[localKey]. */
    private class Relation(val table: String, val localKey: String, val foreignKey: String, val many: Boolean)

    private class Filter(val column: String, val op: String, val value: String)

    private val lock = Any()
    private val random = SecureRandom()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    private val sessions = mutableMapOf<String, Session>()       // access token -> session
    private val refreshTokens = mutableMapOf<String, String>()   // refresh token -> access token
    private val links = mutableListOf<String>()
    private val boletoRequests = mutableSetOf<String>()          // "<titular_id>:<title>"

    /** Live data, loaded from seed.json. `users` is Auth's table; `faturas` backs the vw_faturas_status view. */
    val tables: MutableMap<String, MutableList<JsonObject>> = mutableMapOf()

    /** Every recovery link "sent" by e-mail, newest last. */
    val recoveryLinks: List<String>
        get() = synchronized(lock) { links.toList() }

    private val definer = Caller(null, definer = true)
    private val readable = setOf(
        "perfis", "planos", "dependentes", "vw_faturas_status",
        "app_comunicado", "cidades", "categorias", "parceiros", "servicos",
    )
    /** Seed-only columns that the app's models do not read; never sent over the wire. */
    private val hidden = mapOf("perfis" to setOf("contrato", "telefone"))
    private val relations = mapOf(
        "perfis" to mapOf(
            "planos" to Relation("planos", "plano_id", "id", many = false),
            "dependentes" to Relation("dependentes", "id", "titular_id", many = true),
        ),
        "parceiros" to mapOf("servicos" to Relation("servicos", "id", "parceiro_id", many = true)),
    )
    private val reservedParams = setOf("select", "limit", "offset", "order", "columns", "on_conflict")

    init {
        loadSeed()
    }

    fun start(port: Int = DEFAULT_PORT) {
        synchronized(lock) {
            if (server != null) return
            val pool = Executors.newCachedThreadPool(ThreadFactory { r ->
                Thread(r, "supabase-stand-in").apply { isDaemon = true }
            })
            val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            s.createContext("/", HttpHandler { exchange -> handle(exchange) })
            s.executor = pool
            s.start()
            server = s
            executor = pool
        }
    }

    fun stop() {
        val (s, pool) = synchronized(lock) {
            val running = server to executor
            server = null
            executor = null
            running
        }
        // Outside the lock: handlers still waiting for it can finish.
        s?.stop(0)
        pool?.shutdown()
    }

    fun reset() {
        synchronized(lock) {
            loadSeed()
            sessions.clear()
            refreshTokens.clear()
            links.clear()
            boletoRequests.clear()
        }
    }

    private fun loadSeed() {
        val stream = SupabaseStandIn::class.java.getResourceAsStream("/seed.json")
            ?: error("seed.json is not on the class path")
        val seed = stream.use { Json.parseToJsonElement(it.readBytes().toString(Charsets.UTF_8)).jsonObject }
        val now = isoNow()
        tables.clear()
        for ((name, content) in seed) {
            tables[name] = (content as JsonArray).map { it.jsonObject }.toMutableList()
        }
        tables["users"] = rows("users").map { u ->
            if (u.containsKey("created_at")) u
            else u.plusFields("created_at" to JsonPrimitive(now), "updated_at" to JsonPrimitive(now))
        }.toMutableList()
    }

    // ── HTTP ──────────────────────────────────────────────────────────────────

    private fun handle(ex: HttpExchange) {
        val reply: Reply = try {
            val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val body: JsonElement = if (text.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(text)
            val path = ex.requestURI.rawPath
            val query = parseQuery(ex.requestURI.rawQuery)
            val method = ex.requestMethod.uppercase()
            val bearer = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
            // No path checks that apikey is present or what it holds; Supabase's API gateway
            // refuses requests that carry no API key.
            val apikey = ex.requestHeaders.getFirst("apikey")
            val prefer = ex.requestHeaders.getFirst("Prefer") ?: ""
            synchronized(lock) {
                when {
                    path.startsWith("/auth/v1/") -> auth(method, path.removePrefix("/auth/v1"), query.toMap(), body.asObject(), bearer)
                    path.startsWith("/rest/v1/") -> rest(method, path.removePrefix("/rest/v1/"), query, body, caller(bearer, apikey), prefer)
                    else -> Reply(404, pgError("PGRST000", "Not found: $path"))
                }
            }
        } catch (e: StandInError) {
            e.reply
        } catch (e: SerializationException) {
            Reply(400, pgError("PGRST102", "Empty or invalid json"))
        } catch (e: Exception) {
            e.printStackTrace()
            Reply(500, pgError("XX000", e.toString()))
        }
        try {
            val body = reply.body
            if (body == null) {
                ex.sendResponseHeaders(reply.status, -1)
            } else {
                val bytes = body.toString().toByteArray(Charsets.UTF_8)
                ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
                ex.sendResponseHeaders(reply.status, bytes.size.toLong())
                ex.responseBody.use { it.write(bytes) }
            }
        } finally {
            ex.close()
        }
    }

    private fun parseQuery(raw: String?): List<Pair<String, String>> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.map { part ->
            val i = part.indexOf('=')
            if (i < 0) decode(part) to "" else decode(part.substring(0, i)) to decode(part.substring(i + 1))
        }

    private fun decode(s: String): String = URLDecoder.decode(s, StandardCharsets.UTF_8)

    /** Anon when the bearer is absent or is the apikey (the anon key); a live access token's user otherwise. */
    private fun caller(bearer: String?, apikey: String?): Caller? {
        if (bearer.isNullOrEmpty() || bearer == apikey) return Caller(null)
        // A token counts only if it is in sessions, and it never expires here. PostgREST verifies
        // the JWT's signature and exp claim, so there an expired token is refused, while here it
        // keeps working until logout.
        val session = sessions[bearer] ?: return null
        return Caller(session.userId)
    }

    // ── AUTH (/auth/v1) ───────────────────────────────────────────────────────

    private fun auth(method: String, path: String, q: Map<String, String>, body: JsonObject, bearer: String?): Reply =
        when {
            method == "POST" && path == "/token" && q["grant_type"] == "password" -> passwordGrant(body)
            method == "POST" && path == "/token" && q["grant_type"] == "refresh_token" -> refreshGrant(body)
            method == "GET" && path == "/user" -> Reply(200, userJson(userOf(bearer)))
            method == "PUT" && path == "/user" -> updateUser(userOf(bearer), body)
            method == "POST" && path == "/signup" -> signUp(body)
            method == "POST" && path == "/logout" -> logout(bearer)
            method == "POST" && path == "/recover" -> recover(q["redirect_to"], body)
            else -> authError(404, "not_found", "Not found: $method $path")
        }

    private fun authError(status: Int, errorCode: String, msg: String): Nothing =
        throw StandInError(Reply(status, buildJsonObject {
            put("code", status)
            put("error_code", errorCode)
            put("msg", msg)
        }))

    private fun users(): MutableList<JsonObject> = rows("users")

    private fun userOf(bearer: String?): JsonObject {
        val session = bearer?.let { sessions[it] } ?: authError(401, "bad_jwt", "invalid JWT")
        return users().firstOrNull { it.str("id") == session.userId } ?: authError(401, "bad_jwt", "invalid JWT")
    }

    private fun findUserByEmail(email: String?): JsonObject? =
        if (email.isNullOrBlank()) null
        else users().firstOrNull { it.str("email").equals(email.trim(), ignoreCase = true) }

    private fun userJson(u: JsonObject): JsonObject = buildJsonObject {
        put("id", u.str("id"))
        put("aud", "authenticated")
        put("role", "authenticated")
        put("email", u.str("email"))
        put("phone", u.str("phone") ?: "")
        put("created_at", u.str("created_at"))
        put("updated_at", u.str("updated_at"))
        putJsonObject("app_metadata") {
            put("provider", "email")
            putJsonArray("providers") { add("email") }
        }
        put("user_metadata", u["user_metadata"] as? JsonObject ?: JsonObject(emptyMap()))
        putJsonArray("identities") {}
    }

    /** Opens a session for [u]: a JWT-shaped random access token and a refresh token, both remembered. */
    private fun newSession(u: JsonObject): JsonObject {
        val userId = u.str("id") ?: error("user without id")
        val expiresAt = Instant.now().epochSecond + TOKEN_TTL
        val access = jwt(userId, u.str("email"), expiresAt)
        val refresh = randomToken(18)
        sessions[access] = Session(userId, refresh)
        refreshTokens[refresh] = access
        return buildJsonObject {
            put("access_token", access)
            put("token_type", "bearer")
            put("expires_in", TOKEN_TTL)
            put("expires_at", expiresAt)
            put("refresh_token", refresh)
            put("user", userJson(u))
        }
    }

    // The third part is random bytes, not an HS256 signature over header and payload as the header
    // claims, so the token is accepted only here, by lookup.
    private fun jwt(userId: String, email: String?, expiresAt: Long): String {
        val enc = Base64.getUrlEncoder().withoutPadding()
        val header = buildJsonObject { put("alg", "HS256"); put("typ", "JWT") }
        val payload = buildJsonObject {
            put("sub", userId)
            put("email", email)
            put("role", "authenticated")
            put("aud", "authenticated")
            put("exp", expiresAt)
            put("iat", expiresAt - TOKEN_TTL)
            put("session_id", UUID.randomUUID().toString())
        }
        return enc.encodeToString(header.toString().toByteArray()) + "." +
            enc.encodeToString(payload.toString().toByteArray()) + "." + randomToken(32)
    }

    private fun randomToken(bytes: Int): String =
        Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(bytes).also { random.nextBytes(it) })

    private fun passwordGrant(body: JsonObject): Reply {
        val user = findUserByEmail(body.str("email"))
        if (user == null || body.str("password") == null || user.str("password") != body.str("password")) {
            return Reply(400, buildJsonObject {
                put("code", 400)
                put("error_code", "invalid_credentials")
                put("msg", "Invalid login credentials")
                put("error", "invalid_grant")
                put("error_description", "Invalid login credentials")
            })
        }
        return Reply(200, newSession(user))
    }

    /** Rotates the refresh token; the old access token stays valid until it is logged out, as a real JWT would. */
    private fun refreshGrant(body: JsonObject): Reply {
        // A refresh token works once here; Supabase Auth also accepts a just-used one again within
        // its reuse interval.
        val access = body.str("refresh_token")?.let { refreshTokens.remove(it) }
            ?: authError(400, "refresh_token_not_found", "Invalid Refresh Token: Refresh Token Not Found")
        val userId = sessions[access]?.userId
        val user = users().firstOrNull { it.str("id") == userId }
            ?: authError(400, "refresh_token_not_found", "Invalid Refresh Token: Refresh Token Not Found")
        return Reply(200, newSession(user))
    }

    private fun updateUser(user: JsonObject, body: JsonObject): Reply {
        var updated = user
        body.str("password")?.let { updated = updated.plusFields("password" to JsonPrimitive(it)) }
        // The new e-mail takes effect at once; Supabase Auth with e-mail confirmation on keeps the
        // old address until the change is confirmed.
        body.str("email")?.let { updated = updated.plusFields("email" to JsonPrimitive(it.trim().lowercase())) }
        (body["data"] as? JsonObject)?.let { data ->
            val old = updated["user_metadata"] as? JsonObject ?: JsonObject(emptyMap())
            updated = updated.plusFields("user_metadata" to JsonObject(old + data))
        }
        updated = updated.plusFields("updated_at" to JsonPrimitive(isoNow()))
        replaceRow(users(), updated)
        return Reply(200, userJson(updated))
    }

    /** E-mail sign-up, auto-confirmed: answers with a session. */
    private fun signUp(body: JsonObject): Reply {
        val email = body.str("email")?.trim()?.lowercase()
        val password = body.str("password")
        if (email.isNullOrEmpty() || password.isNullOrEmpty()) {
            authError(400, "validation_failed", "Signup requires a valid email and password")
        }
        if (findUserByEmail(email) != null) authError(422, "user_already_exists", "User already registered")
        val now = isoNow()
        val user = buildJsonObject {
            put("id", UUID.randomUUID().toString())
            put("email", email)
            put("password", password)
            put("phone", "")
            put("created_at", now)
            put("updated_at", now)
            put("user_metadata", body["data"] as? JsonObject ?: JsonObject(emptyMap()))
        }
        users().add(user)
        return Reply(200, newSession(user))
    }

    private fun logout(bearer: String?): Reply {
        // The scope query parameter is ignored: only the bearer's own session ends, whereas
        // Supabase Auth's logout honours the global, local and others scopes.
        bearer?.let { sessions.remove(it) }?.let { refreshTokens.remove(it.refreshToken) }
        return Reply(204, null)
    }

    /** Records and prints the deep link a recovery e-mail would carry, with a fresh session in its fragment. */
    private fun recover(redirectTo: String?, body: JsonObject): Reply {
        val user = findUserByEmail(body.str("email"))
        if (user != null) {
            val session = newSession(user)
            // redirect_to is used as given; Supabase Auth only honours redirect URLs on the
            // project's allow list and otherwise falls back to the Site URL.
            val link = (redirectTo?.takeIf { it.isNotBlank() } ?: DEFAULT_REDIRECT) +
                "#access_token=${session.str("access_token")}&expires_in=$TOKEN_TTL" +
                "&expires_at=${session.str("expires_at")}&refresh_token=${session.str("refresh_token")}" +
                "&token_type=bearer&type=recovery"
            links.add(link)
            println("[SupabaseStandIn] link de recuperação para ${user.str("email")}: $link")
        }
        return Reply(200, JsonObject(emptyMap()))
    }

    private fun dropSessions(userId: String) {
        val gone = sessions.filterValues { it.userId == userId }.keys
        gone.forEach { sessions.remove(it) }
        refreshTokens.values.removeAll(gone)
    }

    // ── POSTGREST (/rest/v1) ──────────────────────────────────────────────────

    private fun pgError(code: String, message: String, details: String? = null): JsonObject = buildJsonObject {
        put("code", code)
        put("details", details)
        put("hint", JsonNull)
        put("message", message)
    }

    private fun pgFail(status: Int, code: String, message: String, details: String? = null): Nothing =
        throw StandInError(Reply(status, pgError(code, message, details)))

    private fun rest(method: String, path: String, query: List<Pair<String, String>>, body: JsonElement, who: Caller?, prefer: String): Reply {
        if (who == null) pgFail(401, "PGRST301", "JWT expired")
        // RPC arguments come only from the body, whatever the method; PostgREST also takes GET
        // calls with the arguments as query parameters.
        if (path.startsWith("rpc/")) return rpc(path.removePrefix("rpc/"), body.asObject(), who)
        val table = path
        if (table !in readable) pgFail(404, "PGRST202", "Could not find the table 'public.$table' in the schema cache")
        // PATCH and PUT answer 405, and POST never upserts, since on_conflict and Prefer
        // resolution are ignored. PostgREST updates with PATCH and upserts with PUT or POST.
        return when (method) {
            "GET" -> select(table, query, who)
            "POST" -> insert(table, body, who, prefer)
            "DELETE" -> delete(table, query, who, prefer)
            else -> pgFail(405, "PGRST117", "Unsupported HTTP method: $method")
        }
    }

    private fun rows(table: String): MutableList<JsonObject> = tables.getOrPut(table) { mutableListOf() }

    /** The ids of the perfis bound to the caller's user. */
    private fun perfilIds(who: Caller): Set<String> =
        if (who.userId == null) emptySet()
        else rows("perfis").filter { it.str("user_id") == who.userId }.mapNotNull { it.str("id") }.toSet()

    /** Row-level security: the rows of [table] the caller may see. */
    private fun visibleRows(table: String, who: Caller): List<JsonObject> {
        val mine: Set<String>? = if (who.definer) null else perfilIds(who)
        fun own(column: String, list: List<JsonObject>): List<JsonObject> =
            if (mine == null) list else list.filter { mine.contains(it.str(column) ?: "") }
        return when (table) {
            "perfis" -> own("id", rows("perfis"))
            "dependentes" -> own("titular_id", rows("dependentes"))
            "vw_faturas_status" -> own("titular_id", rows("faturas")).map { faturaView(it) }
            else -> rows(table)
        }
    }

    /** One row of vw_faturas_status; the seed keeps `vence_em_dias` (days from today) instead of a date. */
    private fun faturaView(f: JsonObject): JsonObject {
        val today = LocalDate.now()
        val due = today.plusDays(f["vence_em_dias"]?.jsonPrimitive?.longOrNull ?: 0L)
        return buildJsonObject {
            put("id", f.str("id"))
            put("titular_id", f.str("titular_id"))
            put("codigo_lancamento_omie", f["codigo_lancamento_omie"] ?: JsonNull)
            put("data_vencimento", due.toString())
            put("valor", f["valor"] ?: JsonNull)
            put("status", f.str("status"))
            put("linha_digitavel", f["linha_digitavel"] ?: JsonNull)
            put("link_boleto_pdf", f["link_boleto_pdf"] ?: JsonNull)
            put("tem_boleto", f["tem_boleto"] ?: JsonPrimitive(false))
            put("is_atrasada", f.str("status") == "aberto" && due.isBefore(today))
        }
    }

    private fun parseFilters(query: List<Pair<String, String>>): List<Filter> =
        query.filter { it.first !in reservedParams }.map { (column, raw) ->
            val dot = raw.indexOf('.')
            val op = if (dot < 0) "" else raw.substring(0, dot)
            // Only eq, neq, in and ilike are read; PostgREST's other operators, such as gt, lt,
            // like, is, not. negation and or=(...), get 400 PGRST100 here. A filter on an embedded
            // column such as servicos.x is taken as a top-level column that no row has, so it
            // removes every row instead of filtering the embed.
            if (op !in setOf("eq", "neq", "in", "ilike")) {
                pgFail(400, "PGRST100", "\"failed to parse filter ($raw)\" (line 1, column 1)")
            }
            Filter(column, op, raw.substring(dot + 1))
        }

    private fun matches(row: JsonObject, f: Filter): Boolean {
        val cell = row.str(f.column) ?: return false   // SQL: a comparison with null is never true
        return when (f.op) {
            "eq" -> cell == f.value
            "neq" -> cell != f.value
            "in" -> f.value.removePrefix("(").removeSuffix(")").split(',').map { it.trim().trim('"') }.contains(cell)
            else -> likeRegex(f.value).matches(cell)
        }
    }

    /** PostgREST's ilike pattern: `*` or `%` for any run, `_` for one character, case-insensitive. */
    private fun likeRegex(pattern: String): Regex = Regex(
        pattern.map { c ->
            when (c) {
                '*', '%' -> ".*"
                '_' -> "."
                else -> Regex.escape(c.toString())
            }
        }.joinToString(""),
        RegexOption.IGNORE_CASE,
    )

    private fun compareCells(a: JsonElement?, b: JsonElement?): Int {
        val x = (a as? JsonPrimitive)?.takeIf { it !is JsonNull }
        val y = (b as? JsonPrimitive)?.takeIf { it !is JsonNull }
        if (x == null || y == null) return if (x == null && y == null) 0 else if (x == null) 1 else -1
        val dx = x.doubleOrNull
        val dy = y.doubleOrNull
        if (!x.isString && !y.isString && dx != null && dy != null) return dx.compareTo(dy)
        return x.content.compareTo(y.content)
    }

    private fun select(table: String, query: List<Pair<String, String>>, who: Caller): Reply {
        val params = query.toMap()
        val filters = parseFilters(query)
        var result = visibleRows(table, who).filter { row -> filters.all { matches(row, it) } }
        params["order"]?.let { order ->
            val keys = order.split(',').filter { it.isNotBlank() }.map { part ->
                val bits = part.split('.')
                // Only desc is read; nullsfirst and nullslast are ignored. Nulls therefore sort
                // last ascending and first descending, the PostgreSQL default.
                bits[0] to bits.drop(1).contains("desc")
            }
            result = result.sortedWith(Comparator<JsonObject> { a, b ->
                var c = 0
                for ((column, desc) in keys) {
                    c = compareCells(a[column], b[column])
                    if (desc) c = -c
                    if (c != 0) break
                }
                c
            })
        }
        // offset and a Range header are not applied, and no Content-Range header or Prefer count
        // is answered, unlike PostgREST.
        params["limit"]?.toIntOrNull()?.let { result = result.take(it) }
        val columns = params["select"] ?: "*"
        // The answer is always an array; PostgREST answers with one object when the Accept type is
        // application/vnd.pgrst.object+json.
        return Reply(200, JsonArray(result.map { project(table, it, columns, who) }))
    }

    /** Applies a `select` list (columns, `*`, embeds like `planos(*)`) to one row. */
    private fun project(table: String, row: JsonObject, select: String, who: Caller): JsonObject {
        val out = LinkedHashMap<String, JsonElement>()
        val hiddenColumns = hidden[table].orEmpty()
        for (item in splitTopLevel(select.filterNot { it.isWhitespace() })) {
            // Items are split only on top-level commas. An alias (name:column), a cast
            // (column::text) or a JSON path is looked up as a literal column and comes back null.
            // An embed hint like planos!inner(*) is not found and fails with PGRST200.
            val paren = item.indexOf('(')
            if (item == "*") {
                row.forEach { (k, v) -> if (k !in hiddenColumns) out[k] = v }
            } else if (paren > 0 && item.endsWith(")")) {
                val name = item.substring(0, paren)
                val inner = item.substring(paren + 1, item.length - 1)
                val rel = relations[table]?.get(name)
                    ?: pgFail(400, "PGRST200", "Could not find a relationship between '$table' and '$name' in the schema cache")
                val key = row.str(rel.localKey)
                val related = if (key == null) emptyList<JsonObject>()
                else visibleRows(rel.table, who).filter { it.str(rel.foreignKey) == key }.map { project(rel.table, it, inner, who) }
                out[name] = if (rel.many) JsonArray(related) else (related.firstOrNull() ?: JsonNull)
            } else if (item !in hiddenColumns) {
                out[item] = row[item] ?: JsonNull
            }
        }
        return JsonObject(out)
    }

    private fun splitTopLevel(s: String): List<String> {
        val parts = mutableListOf<String>()
        val current = StringBuilder()
        var depth = 0
        for (c in s) {
            if (c == ',' && depth == 0) {
                parts.add(current.toString())
                current.setLength(0)
                continue
            }
            if (c == '(') depth++
            if (c == ')') depth--
            current.append(c)
        }
        parts.add(current.toString())
        return parts.filter { it.isNotEmpty() }
    }

    private fun permissionDenied(table: String): Nothing = pgFail(403, "42501", "permission denied for table $table")

    private fun insert(table: String, body: JsonElement, who: Caller, prefer: String): Reply {
        if (table != "dependentes" || who.userId == null) permissionDenied(table)
        val incoming: List<JsonObject> = when (body) {
            is JsonArray -> body.map { it.jsonObject }
            is JsonObject -> listOf(body)
            else -> pgFail(400, "PGRST102", "Empty or invalid json")
        }
        val list = rows(table)
        val before = list.size
        val inserted = mutableListOf<JsonObject>()
        try {
            for (raw in incoming) {
                val row = if (raw.str("id").isNullOrEmpty()) raw.plusFields("id" to JsonPrimitive(UUID.randomUUID().toString())) else raw
                checkDependente(row, perfilIds(who))
                list.add(row)
                inserted.add(row)
            }
        } catch (e: StandInError) {
            while (list.size > before) list.removeAt(list.size - 1)   // one statement: all rows or none
            throw e
        }
        // The representation is the row as sent plus its id, where PostgREST returns the stored
        // row with its default columns. Columns the table lacks are also kept here rather than
        // refused.
        return if (prefer.contains("return=representation")) Reply(201, JsonArray(inserted)) else Reply(201, null)
    }

    /** The table's policy, trigger and constraints for one new dependente. */
    private fun checkDependente(row: JsonObject, mine: Set<String>) {
        val titularId = row.str("titular_id")
        if (titularId == null || titularId !in mine) {
            pgFail(403, "42501", "new row violates row-level security policy for table \"dependentes\"")
        }
        val titular = rows("perfis").first { it.str("id") == titularId }
        val limite = planoOf(titular)?.get("limite_dependentes")?.jsonPrimitive?.intOrNull
            ?: pgFail(400, "P0001", "Limite de dependentes indefinido para o plano")
        if (rows("dependentes").count { it.str("titular_id") == titularId } >= limite) {
            pgFail(400, "P0001", "Limite de dependentes excedido para o plano")
        }
        if ((row.str("parentesco") ?: "").length > 30) {
            pgFail(400, "23514", "new row for relation \"dependentes\" violates check constraint \"dependentes_parentesco_limite\"")
        }
        val cpf = row.str("cpf_cnpj")
        if (cpf != null && rows("dependentes").any { it.str("cpf_cnpj") == cpf }) {
            pgFail(409, "23505", "duplicate key value violates unique constraint \"dependentes_cpf_cnpj_key\"",
                "Key (cpf_cnpj)=($cpf) already exists.")
        }
    }

    private fun delete(table: String, query: List<Pair<String, String>>, who: Caller, prefer: String): Reply {
        if (table != "dependentes" || who.userId == null) permissionDenied(table)
        val filters = parseFilters(query)
        if (filters.isEmpty()) pgFail(400, "21000", "DELETE requires a WHERE clause")
        val victims = visibleRows(table, who).filter { row -> filters.all { matches(row, it) } }
        rows(table).removeAll { row -> victims.any { it === row } }
        return if (prefer.contains("return=representation")) Reply(200, JsonArray(victims)) else Reply(204, null)
    }

    // ── RPC (/rest/v1/rpc) ────────────────────────────────────────────────────

    private fun planoOf(perfil: JsonObject): JsonObject? {
        val planoId = perfil.str("plano_id") ?: return null
        return rows("planos").firstOrNull { it.str("id") == planoId }
    }

    private fun titularByCpf(cpf: String?): JsonObject? =
        if (cpf.isNullOrEmpty()) null else rows("perfis").firstOrNull { it.str("cpf_cnpj") == cpf }

    /** A titular on first access (no e-mail yet) whose contract is [contrato]. */
    private fun firstAccessTitular(cpf: String?, contrato: String?): JsonObject? {
        val perfil = titularByCpf(cpf) ?: return null
        val firstAccess = perfil["primeiro_acesso"]?.jsonPrimitive?.booleanOrNull == true && perfil.str("email").isNullOrBlank()
        val contract = contrato?.trim()
        return if (firstAccess && !contract.isNullOrEmpty() && perfil.str("contrato") == contract) perfil else null
    }

    private fun ok(vararg fields: Pair<String, JsonElement>): Reply = Reply(200, JsonObject(mapOf(*fields)))

    private fun rpc(fn: String, p: JsonObject, who: Caller): Reply = when (fn) {
        "get_email_by_cpf" -> Reply(200, titularByCpf(p.str("p_cpf"))?.get("email") ?: JsonNull)
        "validar_primeiro_acesso_titular" -> {
            val perfil = firstAccessTitular(p.str("p_cpf"), p.str("p_contrato"))
            if (perfil == null) {
                ok("success" to JsonPrimitive(false), "error" to JsonPrimitive("CPF ou contrato inválido para o primeiro acesso."))
            } else {
                ok(
                    "success" to JsonPrimitive(true),
                    "perfil" to project("perfis", perfil, "*,planos(*),dependentes(*)", definer),
                    "plano" to (planoOf(perfil) ?: JsonNull),
                )
            }
        }
        "concluir_primeiro_acesso_titular" -> Reply(200, JsonPrimitive(concluirPrimeiroAcesso(p, who)))
        "login_dependente" -> loginDependente(p)
        "fn_verificar_inadimplencia" -> {
            if (who.userId == null || p.str("p_user_id") != who.userId) {
                pgFail(403, "42501", "permission denied for function fn_verificar_inadimplencia")
            }
            val mine = perfilIds(who)
            val inadimplente = rows("faturas").filter { mine.contains(it.str("titular_id") ?: "") }
                .any { faturaView(it)["is_atrasada"]?.jsonPrimitive?.booleanOrNull == true }
            Reply(200, JsonArray(listOf(buildJsonObject { put("inadimplente", inadimplente) })))
        }
        "excluir_conta_usuario" -> excluirConta(p, who)
        "app_boleto_request" -> boletoRequest(p, who)
        else -> pgFail(404, "PGRST202", "Could not find the function public.$fn in the schema cache")
    }

    /** Binds e-mail, phone and the caller's user to a first-access titular; false when anything does not match. */
    private fun concluirPrimeiroAcesso(p: JsonObject, who: Caller): Boolean {
        val userId = who.userId ?: return false
        if (p.str("p_user_id") != userId) return false
        val perfil = firstAccessTitular(p.str("p_cpf"), p.str("p_contrato")) ?: return false
        // One login per perfil: a user already bound to another perfil cannot take this one.
        if (rows("perfis").any { it.str("user_id") == userId }) return false
        replaceRow(rows("perfis"), perfil.plusFields(
            "user_id" to JsonPrimitive(userId),
            "email" to JsonPrimitive(p.str("p_novo_email")),
            "telefone" to JsonPrimitive(p.str("p_telefone")),
            "primeiro_acesso" to JsonPrimitive(false),
        ))
        return true
    }

    private fun loginDependente(p: JsonObject): Reply {
        val cpf = p.str("p_cpf")
        val contrato = p.str("p_contrato")?.trim()
        val dep = if (cpf.isNullOrEmpty()) null else rows("dependentes").firstOrNull { it.str("cpf_cnpj") == cpf }
        val titular = dep?.let { d -> rows("perfis").firstOrNull { it.str("id") == d.str("titular_id") } }
        if (dep == null || titular == null || contrato.isNullOrEmpty() || titular.str("contrato") != contrato) {
            return ok("success" to JsonPrimitive(false), "error" to JsonPrimitive("CPF não encontrado ou credenciais inválidas."))
        }
        return ok(
            "success" to JsonPrimitive(true),
            "dependente" to project("dependentes", dep, "id,titular_id,cpf_cnpj,nome_completo,data_nascimento,parentesco", definer),
            "titular_id" to JsonPrimitive(titular.str("id")),
            "titular_nome" to JsonPrimitive(titular.str("razao_social")),
            "plano" to (planoOf(titular) ?: JsonNull),
        )
    }

    private fun excluirConta(p: JsonObject, who: Caller): Reply {
        fun failure(code: String) = ok("success" to JsonPrimitive(false), "error" to JsonPrimitive(code))
        val userId = who.userId ?: return failure("unauthenticated")
        val contrato = p.str("p_contrato")?.trim().orEmpty()
        if (contrato.isEmpty()) return failure("contract_required")
        val perfil = rows("perfis").firstOrNull { it.str("user_id") == userId }
        val onRecord = perfil?.str("contrato")
        if (perfil == null || onRecord.isNullOrEmpty()) return failure("contract_unavailable")
        if (onRecord != contrato) return failure("contract_mismatch")
        val perfilId = perfil.str("id")
        replaceRow(rows("perfis"), perfil.plusFields(
            "user_id" to JsonNull,
            "email" to JsonNull,
            "primeiro_acesso" to JsonPrimitive(true),
        ))
        rows("dependentes").removeAll { it.str("titular_id") == perfilId }
        users().removeAll { it.str("id") == userId }
        dropSessions(userId)
        return ok("success" to JsonPrimitive(true))
    }

    /** The first request for a title queues it; any later one finds its PDF ready on the boleto CDN. */
    private fun boletoRequest(p: JsonObject, who: Caller): Reply {
        val title = p.str("p_title")
        val mine = perfilIds(who)
        val fatura = if (title == null) null
        else rows("faturas").firstOrNull { it.str("codigo_lancamento_omie") == title && mine.contains(it.str("titular_id") ?: "") }
        if (fatura == null) return ok("status" to JsonPrimitive("error"))
        return if (boletoRequests.add("${fatura.str("titular_id")}:$title")) {
            ok("status" to JsonPrimitive("waiting"), "retry_after" to JsonPrimitive(5))
        } else {
            ok("status" to JsonPrimitive("ready"), "url" to JsonPrimitive("https://cdn.omie.com.br/boletos/$title.pdf"))
        }
    }

    // ── JSON helpers ──────────────────────────────────────────────────────────

    private fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

    private fun JsonObject.plusFields(vararg fields: Pair<String, JsonElement>): JsonObject = JsonObject(this + fields)

    private fun JsonElement.asObject(): JsonObject = this as? JsonObject ?: JsonObject(emptyMap())

    private fun replaceRow(list: MutableList<JsonObject>, updated: JsonObject) {
        val i = list.indexOfFirst { it.str("id") == updated.str("id") }
        if (i >= 0) list[i] = updated
    }

    private fun isoNow(): String = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()
}

/** Runs the stand-in on 127.0.0.1 (port [SupabaseStandIn.DEFAULT_PORT], or args[0]) until the process is stopped. */
fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toIntOrNull() ?: SupabaseStandIn.DEFAULT_PORT
    SupabaseStandIn.start(port)
    println("Stand-in do Supabase (Auth + PostgREST; não é o Supabase) em http://127.0.0.1:$port")
    printSeedLogins()
    Thread.currentThread().join()
}

private fun printSeedLogins() {
    fun text(row: JsonObject?, key: String): String = (row?.get(key) as? JsonPrimitive)?.contentOrNull ?: "-"
    val perfis = SupabaseStandIn.tables["perfis"].orEmpty()
    val users = SupabaseStandIn.tables["users"].orEmpty()
    println("Logins do seed (CPF e senha na tela de entrada do app):")
    for (perfil in perfis) {
        val user = users.firstOrNull { text(it, "id") == text(perfil, "user_id") }
        val senha = if (user != null) "senha ${text(user, "password")}  (e-mail ${text(user, "email")})"
        else "primeiro acesso: senha = contrato ${text(perfil, "contrato")}"
        println("  titular     ${text(perfil, "cpf_cnpj")}  ${text(perfil, "razao_social").padEnd(26)} $senha")
    }
    for (dep in SupabaseStandIn.tables["dependentes"].orEmpty()) {
        val titular = perfis.firstOrNull { text(it, "id") == text(dep, "titular_id") }
        println("  dependente  ${text(dep, "cpf_cnpj")}  ${text(dep, "nome_completo").padEnd(26)} senha = contrato do titular ${text(titular, "contrato")}")
    }
}
