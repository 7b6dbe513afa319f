/*
 * Serializes PingRequest into a RustBuffer byte stream as documentId, path, the body bytes and the
 * headers map, in that fixed order, each through its own converter. allocationSize adds the four
 * field sizes so a buffer can be sized before write fills it.
 */
package mozilla.telemetry.glean.internal

import java.nio.ByteBuffer

object FfiConverterTypePingRequest: FfiConverterRustBuffer<PingRequest> {
    /**
     * read must consume the fields in the same order that write produces them; swapping any two
     * would misparse every field after them.
     */
    override fun read(buf: ByteBuffer): PingRequest {
        return PingRequest(
            documentId = FfiConverterString.read(buf),
            path = FfiConverterString.read(buf),
            body = FfiConverterSequenceUByte.read(buf),
            headers = FfiConverterMapStringString.read(buf),
        )
    }

    override fun allocationSize(value: PingRequest): Int {
        return FfiConverterString.allocationSize(value.documentId) +
                FfiConverterString.allocationSize(value.path) +
                FfiConverterSequenceUByte.allocationSize(value.body) +
                FfiConverterMapStringString.allocationSize(value.headers)
    }

    override fun write(value: PingRequest, buf: ByteBuffer) {
        FfiConverterString.write(value.documentId, buf)
        FfiConverterString.write(value.path, buf)
        FfiConverterSequenceUByte.write(value.body, buf)
        FfiConverterMapStringString.write(value.headers, buf)
    }
}
