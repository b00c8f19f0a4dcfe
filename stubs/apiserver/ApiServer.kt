// Stand-in for the app's backend (the real one is not available), for local runs and tests.
// It speaks the app's wire format: POST /v1/<path>, the form (or @Body JSON) sent as one multipart
// field "data" holding CryptUtil-encrypted JSON; replies {"code":200,"msg":"ok","data":E(json)}
// with E = CryptUtil encrypt of the data's JSON text, or a plain refusal {"code":400,"msg":"…"}.
// State lives in memory per server instance (see Backend.kt), seeded from stubs/apiserver/seed.json.
package apiserver

import app.util.CryptUtil
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

object ApiServer {
    /** The app's cipher key (DataEncryptInterceptor / DataDecryptInterceptor). */
    const val KEY = "CRYPT_KEY_PLACEHOLDER"
    const val DEFAULT_SEED = "stubs/apiserver/seed.json"
    private var verbose = false

    /**
     * `main(port)`: serves http://127.0.0.1:<port>/v1/ until killed; without an argument the port
     * is the system property `apiserver.port` (0 or none: a free one).
     */
    @JvmStatic
    fun main(args: Array<String>) {
        verbose = true
        val server = start((args.getOrNull(0) ?: System.getProperty("apiserver.port"))?.toInt() ?: 0)
        println("apiserver: http://127.0.0.1:${server.address.port}/v1/")
    }

    /**
     * Starts a server on 127.0.0.1:[port] (0 picks a free port; read it from `address.port`).
     * [seedPath] defaults to the system property `apiserver.seed`, else [DEFAULT_SEED] (relative
     * to the working directory). [userId] (default: system property `apiserver.userId`) is put into
     * System/config's user_id and that user is created, so the app logs in without WeChat.
     * Stop it with `stop(0)`.
     */
    @JvmStatic
    @JvmOverloads
    fun start(port: Int = 0, seedPath: String? = null, userId: String? = null): HttpServer {
        val seedFile = File(seedPath ?: System.getProperty("apiserver.seed") ?: DEFAULT_SEED)
        val backend = Backend(JSON.parseObject(seedFile.readText()), userId ?: System.getProperty("apiserver.userId"))
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.createContext("/v1/") { exchange ->
            try {
                handle(backend, exchange)
            } finally {
                exchange.close()
            }
        }
        server.start()
        return server
    }

    private fun handle(backend: Backend, ex: HttpExchange) {
        val path = ex.requestURI.path.removePrefix("/v1/")
        var status = 200
        val reply = JSONObject(linkedMapOf<String, Any?>("code" to 200, "msg" to "ok"))
        try {
            if (ex.requestMethod != "POST") throw Refusal("只支持POST请求", 405)
            val data = backend.call(path, readParams(ex))
            if (data != null) reply["data"] = CryptUtil.instance.encrypt(JSON.toJSONString(data), KEY)
        } catch (e: Refusal) {
            reply["code"] = e.code
            reply["msg"] = e.message
            if (e.code == 404 || e.code == 405) status = e.code
        } catch (e: Exception) {
            reply["code"] = 500
            reply["msg"] = "服务器错误：$e"
            status = 500
        }
        if (verbose) println("${ex.requestMethod} /v1/$path -> ${reply["code"]} ${reply["msg"]}")
        val bytes = reply.toJSONString().toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    /**
     * The request parameters: the decrypted JSON of the multipart field "data" (form fields as a
     * JSON object of strings, or the @Body JSON); an empty body (System/config) gives no parameters.
     */
    private fun readParams(ex: HttpExchange): JSONObject {
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        if (body.isEmpty()) return JSONObject()
        val type = ex.requestHeaders.getFirst("Content-Type").orEmpty()
        val boundary = Regex("boundary=\"?([^\";]+)").find(type)?.groupValues?.get(1)
        if (!type.startsWith("multipart/form-data") || boundary == null) throw Refusal("请求数据未加密")
        val part = body.split("--$boundary").firstOrNull { it.substringBefore("\r\n\r\n").contains("name=\"data\"") }
            ?: throw Refusal("缺少data字段")
        val cipher = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
        val json = try {
            CryptUtil.instance.decrypt(cipher, KEY)
        } catch (e: Exception) {
            throw Refusal("请求数据无法解密")
        }
        return JSON.parseObject(json) ?: JSONObject()
    }
}
