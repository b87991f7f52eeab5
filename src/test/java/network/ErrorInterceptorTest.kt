/*
 * Checks how ErrorInterceptor turns a failed HTTP call into a RequestError. Each case puts an
 * interceptor that throws or answers a fixed status and body behind it, and the test compares the
 * state of the resulting error.
 */
package network

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import tv.tok.visselkobe.remote.ticket.RequestError

class ErrorInterceptorTest {

    /** The failure ErrorInterceptor makes of what the network behind it answers. */
    private fun failureOf(network: Interceptor): RequestError {
        // ErrorInterceptor is added first, so it wraps the answering interceptor and sees its
        // response or exception; no request reaches the network.
        val client = OkHttpClient.Builder().addInterceptor(ErrorInterceptor.create()).addInterceptor(network).build()
        try {
            client.newCall(Request.Builder().url("https://gateway-api.example/x").build()).execute()
        } catch (e: RequestError) {
            return e
        }
        fail("no RequestError")
        // fail already throws, but its Java signature returns normally, so this throw lets the
        // function end without a value.
        throw AssertionError()
    }

    private fun answer(code: Int, body: String) = Interceptor { chain ->
        Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(code).message("status")
            .body(body.toResponseBody("application/json".toMediaType())).build()
    }

    @Test
    fun failuresMapToNetworkMaintenanceUnknownAndApiMessage() {
        assertEquals(RequestError.State.Network, failureOf { throw IOException("reset") }.state)
        assertEquals(RequestError.State.MAINTENANCE, failureOf(answer(503, "")).state)
        assertEquals(RequestError.State.Unknown, failureOf(answer(500, "")).state)
        // Only the first message in the errors array is expected to become the error's message.
        val api = failureOf(answer(400, """{"errors":[{"message":"Not enough stamps."},{"message":"second"}]}"""))
        assertEquals(RequestError.State.Api, api.state)
        assertEquals("Not enough stamps.", api.message)
        assertEquals(RequestError.State.Unknown, failureOf(answer(404, "not json")).state)
    }
}
