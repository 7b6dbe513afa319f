/*
 * Encodes a nullable list of GUID strings as a presence byte, 0 for null and 1 otherwise, followed
 * by the FfiConverterSequenceTypeGuid encoding.
 */
package mozilla.appservices.places.uniffi

import java.nio.ByteBuffer

public object FfiConverterOptionalSequenceTypeGuid: FfiConverterRustBuffer<List<String>?> {
    override fun allocationSize(value: List<String>?): Int {
        if (value == null) {
            return 1
        } else {
            // The extra 1 counts the tag byte, and a null list needs only that byte.
            return 1 + FfiConverterSequenceTypeGuid.allocationSize(value)
        }
    }

    override fun read(buf: ByteBuffer): List<String>? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterSequenceTypeGuid.read(buf)
    }

    override fun write(value: List<String>?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterSequenceTypeGuid.write(value, buf)
        }
    }
}
