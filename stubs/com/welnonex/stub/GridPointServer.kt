/*
 * Stand-in for the server that GridPointProvider talks to (it commands the sites' HVAC units, so it
 * is not rebuilt): a small HTTP server on this machine that loads a JSON data file (see
 * gridpoint-data.json beside stubs/), answers from it, and applies override requests to its
 * endpoints in memory. Canned holidays fall on the same day each year, so the file keeps their
 * month and day and they are answered for any year asked. A wrong password gets 401, an unknown
 * user, site or endpoint 404.
 */
package com.welnonex.stub

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

class GridPointServer(dataFile: File, port: Int = 0) {
    private val data = JsonParser.parseString(dataFile.readText()).asJsonObject
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val url: String
        get() = "http://localhost:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            try {
                answer(exchange)
            } finally {
                exchange.close()
            }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    /** An endpoint as it stands now, with its active overrides. */
    @Synchronized
    fun endpoint(id: Long): JsonObject = find("endpoints", id.toString()).asJsonObject

    @Synchronized
    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/').split('/')
        val body = if (exchange.requestMethod == "POST") JsonParser.parseReader(exchange.requestBody.reader()).asJsonObject else null
        val (status, reply) = try {
            200 to route(path, body).toString()
        } catch (e: SecurityException) {
            401 to e.message
        } catch (e: NoSuchElementException) {
            404 to e.message
        }
        val bytes = reply.orEmpty().toByteArray()
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun route(path: List<String>, body: JsonObject?): JsonElement = when {
        body != null && path == listOf("login") -> logIn(body)
        path.size == 2 && path[0] == "sites" ->
            JsonArray().apply { user(path[1])["siteIds"].asJsonArray.forEach { add(find("sites", it.asString)) } }
        body != null && path.size == 3 && path[0] == "endpoints" && path[2] == "override" ->
            override(find("endpoints", path[1]).asJsonObject, body)
        body == null && path.size == 2 && path[0] == "cannedHolidays" -> cannedHolidays(path[1])
        body == null && path.size == 2 -> find(path[0], path[1])
        else -> throw NoSuchElementException("Unknown request /${path.joinToString("/")}")
    }

    private fun user(name: String) = data["users"].asJsonArray.map { it.asJsonObject }
        .firstOrNull { it["username"].asString == name } ?: throw NoSuchElementException("Unknown user $name")

    private fun find(collection: String, key: String): JsonElement =
        data.getAsJsonObject(collection)?.get(key) ?: throw NoSuchElementException("Unknown $collection $key")

    private fun cannedHolidays(year: String) = JsonArray().apply {
        data["cannedHolidays"].asJsonArray.forEach { holiday ->
            add(holiday.asJsonObject.deepCopy().apply { addProperty("date", "$year-${get("date").asString}") })
        }
    }

    private fun logIn(body: JsonObject): JsonObject {
        val user = try {
            user(body["username"].asString)
        } catch (e: NoSuchElementException) {
            null
        }
        if (user == null || user["password"].asString != body["password"]?.asString) {
            throw SecurityException("Wrong user name or password")
        }
        return user.deepCopy().apply {
            remove("password")
            remove("siteIds")
        }
    }

    /** Cancels the overrides that the request names, or adds the new one with the note. */
    private fun override(endpoint: JsonObject, body: JsonObject): JsonObject {
        val overrides = endpoint.getAsJsonArray("activeOverrides")
        val override = body.getAsJsonObject("override")
        val cancelled = override["cancelOverrideIds"]?.asJsonArray?.map { it.asLong }
        if (cancelled != null) {
            overrides.asList().removeIf { it.asJsonObject["id"].asLong in cancelled }
        } else {
            overrides.add(override.deepCopy().apply {
                addProperty("id", (overrides.maxOfOrNull { it.asJsonObject["id"].asLong } ?: 0L) + 1)
                add("note", body["note"])
            })
        }
        return JsonObject().apply { addProperty("status", "done") }
    }
}
