/*
 * Encodes a nullable list of bookmark items as one tag byte, 0 for null and 1 otherwise, followed
 * by the FfiConverterSequenceTypeBookmarkItem encoding only when a list is present; read,
 * allocationSize and write must all agree on this layout.
 */
package mozilla.appservices.places.uniffi

import java.nio.ByteBuffer

public object FfiConverterOptionalSequenceTypeBookmarkItem: FfiConverterRustBuffer<List<BookmarkItem>?> {
    override fun read(buf: ByteBuffer): List<BookmarkItem>? {
        // Any nonzero tag counts as present, not only 1.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterSequenceTypeBookmarkItem.read(buf)
    }

    override fun allocationSize(value: List<BookmarkItem>?): Int {
        if (value == null) {
            return 1
        } else {
            return 1 + FfiConverterSequenceTypeBookmarkItem.allocationSize(value)
        }
    }

    override fun write(value: List<BookmarkItem>?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterSequenceTypeBookmarkItem.write(value, buf)
        }
    }
}
