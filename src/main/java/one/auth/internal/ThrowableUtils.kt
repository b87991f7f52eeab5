package one.auth.internal

import java.io.PrintWriter
import java.io.StringWriter
import java.net.UnknownHostException

internal object ThrowableUtils {

    /**
     * Returns the stack trace, or null when an [UnknownHostException] is in the cause chain
     */
    fun Throwable.stackTraceToString(): String? {
        var current = this
        while (true) {
            // A host lookup failure anywhere in the chain yields null instead of a trace.
            if (current is UnknownHostException)
                return null

            val cause = current.cause
            // Stops at the end of the chain, or at a throwable that names itself as its cause.
            if (cause == null || cause == current)
                break

            current = cause
        }

        val sw = StringWriter()
        val pw = PrintWriter(sw)
        // The returned text starts with a line break, so the trace begins on its own line.
        pw.println()
        printStackTrace(pw)
        pw.flush()

        return sw.toString()
    }

}
