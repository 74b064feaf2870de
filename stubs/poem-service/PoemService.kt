/**
 * Stand-in for the poem service (v2.jinrishici.com), which can't be reached here. GET /token issues
 * a new token; GET /sentence with an issued token in the X-User-Token header answers a poem picked
 * at random from poems.jsonl (one poem a line, in the service's shape); any other token gets an
 * error without data. It listens on a free loopback port; the start and the tests point the app at
 * it with the system property "poem.service".
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class PoemService(dataFile: File = File("stubs/poem-service/poems.jsonl")) {

  private val poems = dataFile.readLines().filter { it.isNotBlank() }
  private val tokens = ConcurrentHashMap.newKeySet<String>()
  private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

  /** Requests received so far. */
  val requests = AtomicInteger()

  val url get() = "http://127.0.0.1:${server.address.port}"

  init {
    server.createContext("/token") { exchange ->
      val token = UUID.randomUUID().toString()
      tokens += token
      reply(exchange, 200, """{"status":"success","data":"$token"}""")
    }
    server.createContext("/sentence") { exchange ->
      if (exchange.requestHeaders.getFirst("X-User-Token") in tokens) {
        reply(exchange, 200, """{"status":"success","data":${poems.random()}}""")
      } else {
        reply(exchange, 401, """{"status":"error","errCode":401,"errMessage":"token invalid"}""")
      }
    }
    server.start()
  }

  private fun reply(exchange: HttpExchange, code: Int, body: String) {
    requests.incrementAndGet()
    val bytes = body.toByteArray()
    exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
    exchange.sendResponseHeaders(code, bytes.size.toLong())
    exchange.responseBody.use { it.write(bytes) }
  }

  fun stop() = server.stop(0)
}
