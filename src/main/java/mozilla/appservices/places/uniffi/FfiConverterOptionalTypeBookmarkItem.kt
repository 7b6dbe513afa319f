/*
 * Encodes a nullable single bookmark item as a tag byte, then the FfiConverterTypeBookmarkItem
 * encoding only when the item is non-null.
 */
package mozilla.appservices.places.uniffi

import java.nio.ByteBuffer

public object FfiConverterOptionalTypeBookmarkItem: FfiConverterRustBuffer<BookmarkItem?> {
    override fun read(buf: ByteBuffer): BookmarkItem? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeBookmarkItem.read(buf)
    }

    override fun allocationSize(value: BookmarkItem?): Int {
        if (value == null) {
            return 1
        } else {
            return 1 + FfiConverterTypeBookmarkItem.allocationSize(value)
        }
    }

    override fun write(value: BookmarkItem?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            // The tag goes before the item so that read can check it first and stop at null.
            buf.put(1)
            FfiConverterTypeBookmarkItem.write(value, buf)
        }
    }
}
