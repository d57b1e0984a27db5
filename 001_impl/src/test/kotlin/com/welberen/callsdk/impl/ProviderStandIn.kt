package com.welberen.callsdk.impl

import com.welberen.callsdk.bean.SipParams
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/**
 * The provider stand-in (stubs/provider) as the tests and the example see it: the accounts and directory of its
 * data file, and its test hooks on the HTTP server (names resolve through the hosts file in surefire's argLine).
 */
object ProviderStandIn {
    private val data = JSONObject(File("../stubs/provider/data.json").readText())

    /** The SIP server name and UDP port of the provider. */
    const val SIP_HOST = "sip.provider.example"
    const val SIP_PORT = 5060

    /** SipParams of the data file's account at [index]: its number is both SIP and digest user. */
    fun account(index: Int): SipParams {
        val a = data.getJSONArray("accounts").getJSONObject(index)
        return SipParams(a.getString("authUsername"), a.getString("sipPassword"), SIP_HOST, SIP_PORT)
    }

    /** A directory number that no account has: the provider's far end answers it. */
    fun farEndNumber(): String {
        val accounts = data.getJSONArray("accounts")
        val numbers = (0 until accounts.length()).map { accounts.getJSONObject(it).getString("authUsername") }
        val directory = data.getJSONArray("directory")
        return (0 until directory.length()).map { directory.getJSONObject(it).getString("number") }
            .first { it !in numbers }
    }

    /** Makes the far end [from] call the registered user [to]; returns the Call-ID, or null when refused. */
    fun ring(from: String, to: String): String? = get("/sip/ring?from=$from&to=$to")

    /** The whole text of the last initial INVITE the provider received. */
    fun lastInvite(): String = get("/sip/last-invite") ?: ""

    /** The whole text of the last INFO the provider received. */
    fun lastInfo(): String = get("/sip/last-info") ?: ""

    private fun get(path: String): String? {
        val con = URL("http://updates.example$path").openConnection() as HttpURLConnection
        con.connectTimeout = 5000
        con.readTimeout = 5000
        return try {
            if (con.responseCode == 200) con.inputStream.bufferedReader().readText().trim() else null
        } finally {
            con.disconnect()
        }
    }
}
