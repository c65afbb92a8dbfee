/*
 * Runs HTTP requests on a two-thread background pool and queues each outcome as an OnlineResponse,
 * so send returns at once and the caller later collects results with drain. Each worker checks the
 * URL scheme and builds a connection with timeouts. It adds an optional token header, Basic
 * credentials and a JSON body, then reads the reply up to 2 MiB. Any exception, including a
 * rejected scheme, becomes a response with status 0 and body "{}". close stops the pool and
 * discards replies not yet drained.
 */
package com.dalmefen.retrogames

import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URI
import java.util.Base64
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors

class JvmOnlineTransport : OnlineTransport {
    /**
     * Daemon threads do not keep the JVM alive. Only two requests run at once, and further sends
     * wait in the pool's queue.
     */
    private val executor = Executors.newFixedThreadPool(2) { task ->
        Thread(task, "RetroGames online").apply { isDaemon = true }
    }
    /**
     * Worker threads add to this queue while the caller polls it, and the concurrent queue lets
     * both sides work without locking.
     */
    private val replies = ConcurrentLinkedQueue<OnlineResponse>()

    override fun send(request: OnlineRequest) {
        executor.execute {
            var connection: HttpURLConnection? = null
            try {
                val uri = URI(request.url)
                // Plain HTTP is only accepted for local development hosts.
                require(
                    uri.scheme == "https" ||
                        (uri.scheme == "http" && uri.host in listOf("127.0.0.1", "localhost", "10.0.2.2"))
                )
                connection = uri.toURL().openConnection() as HttpURLConnection
                connection.run {
                    requestMethod = request.method
                    connectTimeout = 10_000
                    readTimeout = 15_000
                    // A 3xx status is handed back to the caller as is, not followed.
                    instanceFollowRedirects = false
                    setRequestProperty("Accept", "application/json")
                    if (request.token.isNotEmpty()) setRequestProperty("X-Retro-Token", request.token)
                    if (request.username.isNotEmpty()) {
                        val credentials = "${request.username}:${request.password}"
                        setRequestProperty(
                            "Authorization",
                            "Basic " + Base64.getEncoder().encodeToString(credentials.toByteArray())
                        )
                    }
                    request.body?.let { body ->
                        doOutput = true
                        setRequestProperty("Content-Type", "application/json")
                        val data = body.toByteArray()
                        // Fixed-length mode sends a Content-Length header and writes the body
                        // straight to the connection.
                        setFixedLengthStreamingMode(data.size)
                        outputStream.use { it.write(data) }
                    }
                }
                val status = connection.responseCode
                // Non-2xx replies read the error stream, which can be null, and then the body
                // falls back to "{}".
                val text = (if (status in 200..299) connection.inputStream else connection.errorStream)
                    ?.use { input ->
                        val output = ByteArrayOutputStream()
                        val buffer = ByteArray(8192)
                        while (true) {
                            val count = input.read(buffer)
                            if (count < 0) break
                            // The cap is 2,097,152 bytes (2 MiB). Going over it throws
                            // IllegalStateException, which the catch below reports as status 0.
                            check(output.size() + count <= 2_097_152) { "Response too large" }
                            output.write(buffer, 0, count)
                        }
                        output.toString("UTF-8")
                    }
                    ?: "{}"
                replies.add(OnlineResponse(request.id, status, text))
            } catch (e: Exception) {
                replies.add(OnlineResponse(request.id, 0, "{}"))
            } finally {
                connection?.disconnect()
            }
        }
    }

    /**
     * Polls until the queue is empty. Replies arrive in completion order, not send order, so
     * callers must match them by request id.
     */
    override fun drain(): List<OnlineResponse> = buildList {
        while (true) {
            add(replies.poll() ?: return@buildList)
        }
    }

    override fun close() {
        // Interrupts running workers and drops queued sends, then clears replies that were never
        // drained.
        executor.shutdownNow()
        replies.clear()
    }
}
