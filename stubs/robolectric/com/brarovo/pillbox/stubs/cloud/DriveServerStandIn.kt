// Stand-in for Google Drive's REST API (v3): the real service needs a Google account and the network, which a run
// here does not have. A small HTTP server on 127.0.0.1 that keeps the appDataFolder's files in memory and answers
// the calls DriveAppDataClient makes: list, download (alt=media), create (multipart) and update (media).
// install() points DriveAppDataClient (system property pillbox.drive.baseUrl) at it.
package com.brarovo.pillbox.stubs.cloud

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONArray
import org.json.JSONObject

class DriveServerStandIn : AutoCloseable {
    class DriveFile(val id: String, val name: String, var content: ByteArray)

    /** The appDataFolder's files by id. */
    val files = ConcurrentHashMap<String, DriveFile>()
    private val nextId = AtomicInteger(1)
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange -> try { answer(exchange) } finally { exchange.close() } }
        server.start()
    }

    fun install(): DriveServerStandIn = apply { System.setProperty("pillbox.drive.baseUrl", baseUrl) }

    override fun close() {
        server.stop(0)
        System.clearProperty("pillbox.drive.baseUrl")
    }

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val method = exchange.requestMethod
        // Any Bearer value is accepted here, whereas Google Drive checks the OAuth token and
        // answers 401 when it is not valid.
        if (exchange.requestHeaders.getFirst("Authorization")?.startsWith("Bearer ") != true) {
            return reply(exchange, 401, "{}".toByteArray())
        }
        when {
            method == "GET" && path == "/drive/v3/files" -> {
                // Only a name = '…' term in the query filters the list, whereas Drive applies the
                // whole q expression.
                val name = Regex("name = '([^']*)'").find(exchange.requestURI.query.orEmpty())?.groupValues?.get(1)
                val listed = JSONArray()
                files.values.filter { name == null || it.name == name }.forEach { listed.put(JSONObject().put("id", it.id)) }
                reply(exchange, 200, JSONObject().put("files", listed).toString().toByteArray())
            }
            // The file's content is returned whether or not alt=media is given, whereas Drive
            // returns the file's metadata without it.
            method == "GET" && path.startsWith("/drive/v3/files/") ->
                files[path.substringAfterLast('/')]?.let { reply(exchange, 200, it.content) } ?: reply(exchange, 404, "{}".toByteArray())
            method == "POST" && path == "/upload/drive/v3/files" -> {
                val (metadata, content) = multipartParts(exchange)
                val file = DriveFile("file${nextId.getAndIncrement()}", JSONObject(String(metadata)).getString("name"), content)
                files[file.id] = file
                reply(exchange, 200, JSONObject().put("id", file.id).put("name", file.name).toString().toByteArray())
            }
            method == "PATCH" && path.startsWith("/upload/drive/v3/files/") -> {
                val file = files[path.substringAfterLast('/')] ?: return reply(exchange, 404, "{}".toByteArray())
                file.content = exchange.requestBody.readBytes()
                reply(exchange, 200, JSONObject().put("id", file.id).put("name", file.name).toString().toByteArray())
            }
            else -> reply(exchange, 404, "{}".toByteArray())
        }
    }

    /** The metadata and media parts of a multipart/related upload. */
    private fun multipartParts(exchange: HttpExchange): Pair<ByteArray, ByteArray> {
        val boundary = exchange.requestHeaders.getFirst("Content-Type").substringAfter("boundary=").trim('"')
        val body = String(exchange.requestBody.readBytes(), Charsets.ISO_8859_1)
        val parts = body.split("--$boundary").drop(1).dropLast(1).map {
            it.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }
        return parts[0] to parts[1]
    }

    private fun reply(exchange: HttpExchange, status: Int, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
        exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.write(body)
    }
}
