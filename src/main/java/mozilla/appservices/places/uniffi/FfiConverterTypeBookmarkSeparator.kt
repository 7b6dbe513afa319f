/*
 * Converts BookmarkSeparator to and from a byte buffer with five fields in the order guid,
 * dateAdded, lastModified, parentGuid, position. It has no title or url, and its parentGuid is a
 * plain string rather than optional.
 */
package mozilla.appservices.places.uniffi

import java.nio.ByteBuffer

public object FfiConverterTypeBookmarkSeparator: FfiConverterRustBuffer<BookmarkSeparator> {
    /**
     * Each read advances the buffer, so reordering these arguments would shift every later field.
     */
    override fun read(buf: ByteBuffer): BookmarkSeparator {
        return BookmarkSeparator(
            guid = FfiConverterString.read(buf),
            dateAdded = FfiConverterLong.read(buf),
            lastModified = FfiConverterLong.read(buf),
            parentGuid = FfiConverterString.read(buf),
            position = FfiConverterUInt.read(buf),
        )
    }

    override fun allocationSize(value: BookmarkSeparator): Int {
        return (
            FfiConverterString.allocationSize(value.guid) +
            FfiConverterLong.allocationSize(value.dateAdded) +
            FfiConverterLong.allocationSize(value.lastModified) +
            FfiConverterString.allocationSize(value.parentGuid) +
            FfiConverterUInt.allocationSize(value.position)
        )
    }

    /**
     * Mirrors read exactly: two longs between the two strings, then the position.
     */
    override fun write(value: BookmarkSeparator, buf: ByteBuffer) {
            FfiConverterString.write(value.guid, buf)
            FfiConverterLong.write(value.dateAdded, buf)
            FfiConverterLong.write(value.lastModified, buf)
            FfiConverterString.write(value.parentGuid, buf)
            FfiConverterUInt.write(value.position, buf)
    }
}
