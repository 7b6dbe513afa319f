/*
 * Encodes a list of history visits as a 4-byte element count followed by each visit's encoding,
 * and read rebuilds the list in the same order.
 */
package mozilla.appservices.places.uniffi

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeHistoryVisitInfo: FfiConverterRustBuffer<List<HistoryVisitInfo>> {
    override fun allocationSize(value: List<HistoryVisitInfo>): Int {
        val sizeForLength = 4
        val sizeForItems = value.map { FfiConverterTypeHistoryVisitInfo.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<HistoryVisitInfo>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeHistoryVisitInfo.write(it, buf)
        }
    }

    override fun read(buf: ByteBuffer): List<HistoryVisitInfo> {
        // An empty list is just the count 0 and reads back as an empty list.
        val len = buf.getInt()
        return List<HistoryVisitInfo>(len) {
            FfiConverterTypeHistoryVisitInfo.read(buf)
        }
    }
}
