/*
 * Builds byte arrays through a small builder: bytesOf creates a fresh writer, runs the block
 * against it and returns what the block wrote, so each writer serves only one block. Strings go
 * out as one byte per character and longs as eight little-endian bytes.
 */
package one.auth.internal

import java.io.ByteArrayOutputStream

internal class ByteWriter private constructor() {

	private val buffer = ByteArrayOutputStream()

	private fun toByteArray() = buffer.toByteArray()

	companion object {
		internal fun bytesOf(b: ByteWriter.() -> Unit): ByteArray =
			ByteWriter().apply(b).toByteArray()
	}

	internal fun writeAscii(str: String) {
		if (str.isEmpty()) return
		else str.forEach {
			// Any character with code 0x7F or above throws IllegalArgumentException, so bytesOf
			// fails and returns no array.
			require(it.code < 0x7F) { "Non-ascii character '$it' in string" }
			buffer.write(it.code)
		}
	}

	internal fun writeByte(b: Byte): Unit = buffer.write(b.toInt() and 0xFF)

	internal fun writeBytes(bytes: ByteArray) {
		if (bytes.isEmpty()) return
		else buffer.write(bytes)
	}

	// Little-endian encoding
	internal fun writeLong(value: Long): Unit {
		// Low byte first: the value 0x0102 is written as 02 01 followed by six zero bytes.
		writeByte((value and 0xFF).toByte())
		writeByte(((value shr 8) and 0xFF).toByte())
		writeByte(((value shr 16) and 0xFF).toByte())
		writeByte(((value shr 24) and 0xFF).toByte())
		writeByte(((value shr 32) and 0xFF).toByte())
		writeByte(((value shr 40) and 0xFF).toByte())
		writeByte(((value shr 48) and 0xFF).toByte())
		writeByte(((value shr 56) and 0xFF).toByte())
	}

	internal fun writeZeroByte() = buffer.write(0)

}
