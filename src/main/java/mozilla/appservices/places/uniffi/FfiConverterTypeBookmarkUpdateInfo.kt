/*
 * Converts BookmarkUpdateInfo to and from a byte buffer. It holds a required guid followed by
 * title, url, parentGuid and position, each handled by an optional converter. read, allocationSize
 * and write must keep that same order.
 */
package mozilla.appservices.places.uniffi

import java.nio.ByteBuffer

public object FfiConverterTypeBookmarkUpdateInfo: FfiConverterRustBuffer<BookmarkUpdateInfo> {
    /**
     * Fields are consumed in the listed order, and each read advances the buffer position.
     */
    override fun read(buf: ByteBuffer): BookmarkUpdateInfo {
        return BookmarkUpdateInfo(
            guid = FfiConverterString.read(buf),
            title = FfiConverterOptionalString.read(buf),
            url = FfiConverterOptionalString.read(buf),
            parentGuid = FfiConverterOptionalTypeGuid.read(buf),
            position = FfiConverterOptionalUInt.read(buf),
        )
    }

    /**
     * Adds the size each field converter reports, covering the same five fields write emits.
     */
    override fun allocationSize(value: BookmarkUpdateInfo): Int {
        return (
            FfiConverterString.allocationSize(value.guid) +
            FfiConverterOptionalString.allocationSize(value.title) +
            FfiConverterOptionalString.allocationSize(value.url) +
            FfiConverterOptionalTypeGuid.allocationSize(value.parentGuid) +
            FfiConverterOptionalUInt.allocationSize(value.position)
        )
    }

    /**
     * Writes guid first, then the optional fields in the order read consumes them.
     */
    override fun write(value: BookmarkUpdateInfo, buf: ByteBuffer) {
            FfiConverterString.write(value.guid, buf)
            FfiConverterOptionalString.write(value.title, buf)
            FfiConverterOptionalString.write(value.url, buf)
            FfiConverterOptionalTypeGuid.write(value.parentGuid, buf)
            FfiConverterOptionalUInt.write(value.position, buf)
    }
}
