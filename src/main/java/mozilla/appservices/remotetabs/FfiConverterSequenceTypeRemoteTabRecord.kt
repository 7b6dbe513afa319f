/*
 * Converts a list of RemoteTabRecord to and from bytes as a 4-byte count followed by each record
 * in order, with FfiConverterTypeRemoteTabRecord handling every element.
 */
package mozilla.appservices.remotetabs

import java.nio.ByteBuffer

internal object FfiConverterSequenceTypeRemoteTabRecord: FfiConverterRustBuffer<List<RemoteTabRecord>> {
    override fun read(buf: ByteBuffer): List<RemoteTabRecord> {
        val len = buf.getInt()
        return List<RemoteTabRecord>(len) {
            FfiConverterTypeRemoteTabRecord.read(buf)
        }
    }

    override fun allocationSize(value: List<RemoteTabRecord>): Int {
        val sizeForLength = 4
        // Two records needing 40 and 60 bytes give 4 + 100 = 104.
        val sizeForItems = value.map { FfiConverterTypeRemoteTabRecord.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<RemoteTabRecord>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeRemoteTabRecord.write(it, buf)
        }
    }
}
