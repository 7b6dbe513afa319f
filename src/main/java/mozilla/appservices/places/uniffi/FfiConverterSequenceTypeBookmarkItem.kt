/*
 * Encodes a list of bookmark items as a 4-byte element count followed by each item's encoding in
 * list order.
 */
package mozilla.appservices.places.uniffi

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeBookmarkItem: FfiConverterRustBuffer<List<BookmarkItem>> {
    override fun allocationSize(value: List<BookmarkItem>): Int {
        // Two items sized 10 and 20 give 4 + 30 = 34 bytes.
        val sizeForLength = 4
        val sizeForItems = value.map { FfiConverterTypeBookmarkItem.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<BookmarkItem>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeBookmarkItem.write(it, buf)
        }
    }

    override fun read(buf: ByteBuffer): List<BookmarkItem> {
        // This count sets how many items are decoded, so write must put the size before the items.
        val len = buf.getInt()
        return List<BookmarkItem>(len) {
            FfiConverterTypeBookmarkItem.read(buf)
        }
    }
}
