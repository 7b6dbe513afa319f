/*
 * Encodes a list of GUID strings as a 4-byte count followed by each string in FfiConverterString's
 * length-prefixed UTF-8 form.
 */
package mozilla.appservices.places.uniffi

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeGuid: FfiConverterRustBuffer<List<String>> {
    override fun allocationSize(value: List<String>): Int {
        val sizeForLength = 4
        // Each string is sized at 4 plus 3 bytes per UTF-16 unit, so the total is an upper bound;
        // ["ab"] gives 4 + (4 + 6) = 14.
        val sizeForItems = value.map { FfiConverterString.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<String>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterString.write(it, buf)
        }
    }

    override fun read(buf: ByteBuffer): List<String> {
        val len = buf.getInt()
        return List<String>(len) {
            FfiConverterString.read(buf)
        }
    }
}
