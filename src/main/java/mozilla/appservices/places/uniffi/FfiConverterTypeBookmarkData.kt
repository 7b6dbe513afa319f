/*
 * Converts BookmarkData to and from a byte buffer by handing each field to its own converter in
 * one fixed order: guid, parentGuid, position, dateAdded, lastModified, url, then the optional
 * title. read, allocationSize and write must keep that order in step, because only the field
 * converters mark where one value ends.
 */
package mozilla.appservices.places.uniffi

import java.nio.ByteBuffer

public object FfiConverterTypeBookmarkData: FfiConverterRustBuffer<BookmarkData> {
    /**
     * Named arguments are evaluated top to bottom and each read advances the buffer position, so
     * this list order is the wire order.
     */
    override fun read(buf: ByteBuffer): BookmarkData {
        return BookmarkData(
            guid = FfiConverterString.read(buf),
            parentGuid = FfiConverterString.read(buf),
            position = FfiConverterUInt.read(buf),
            dateAdded = FfiConverterLong.read(buf),
            lastModified = FfiConverterLong.read(buf),
            url = FfiConverterString.read(buf),
            title = FfiConverterOptionalString.read(buf),
        )
    }

    override fun allocationSize(value: BookmarkData): Int {
        return (
            FfiConverterString.allocationSize(value.guid) +
            FfiConverterString.allocationSize(value.parentGuid) +
            FfiConverterUInt.allocationSize(value.position) +
            FfiConverterLong.allocationSize(value.dateAdded) +
            FfiConverterLong.allocationSize(value.lastModified) +
            FfiConverterString.allocationSize(value.url) +
            FfiConverterOptionalString.allocationSize(value.title)
        )
    }

    /**
     * Writes in the order read expects, so a new field must go at the matching spot in all three
     * methods.
     */
    override fun write(value: BookmarkData, buf: ByteBuffer) {
            FfiConverterString.write(value.guid, buf)
            FfiConverterString.write(value.parentGuid, buf)
            FfiConverterUInt.write(value.position, buf)
            FfiConverterLong.write(value.dateAdded, buf)
            FfiConverterLong.write(value.lastModified, buf)
            FfiConverterString.write(value.url, buf)
            FfiConverterOptionalString.write(value.title, buf)
    }
}
