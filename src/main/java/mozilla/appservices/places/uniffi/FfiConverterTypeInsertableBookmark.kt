/*
 * Converts an InsertableBookmark to and from a byte buffer by handing each field to its own
 * converter in one fixed order: guid, parentGuid, position, dateAdded, lastModified, url, title.
 * No field carries a tag, so the shared order in read, allocationSize and write is the whole
 * format.
 */
package mozilla.appservices.places.uniffi

import java.nio.ByteBuffer

public object FfiConverterTypeInsertableBookmark: FfiConverterRustBuffer<InsertableBookmark> {
    /**
     * The constructor arguments are positional, so they must follow both the constructor's
     * parameter order and the order write uses. Both timestamps use the same converter, so
     * swapping them would still compile and run but exchange the values.
     */
    override fun read(buf: ByteBuffer): InsertableBookmark {
        return InsertableBookmark(
            FfiConverterOptionalTypeGuid.read(buf),
            FfiConverterString.read(buf),
            FfiConverterTypeBookmarkPosition.read(buf),
            FfiConverterOptionalTypePlacesTimestamp.read(buf),
            FfiConverterOptionalTypePlacesTimestamp.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
        )
    }

    /**
     * Sums the sizes of exactly the fields write emits. A field added to write but not here would
     * leave this count out of step.
     */
    override fun allocationSize(value: InsertableBookmark) = (
            FfiConverterOptionalTypeGuid.allocationSize(value.`guid`)
            + FfiConverterString.allocationSize(value.`parentGuid`)
            + FfiConverterTypeBookmarkPosition.allocationSize(value.`position`)
            + FfiConverterOptionalTypePlacesTimestamp.allocationSize(value.`dateAdded`)
            + FfiConverterOptionalTypePlacesTimestamp.allocationSize(value.`lastModified`)
            + FfiConverterString.allocationSize(value.`url`)
            + FfiConverterOptionalString.allocationSize(value.`title`)
    )

    override fun write(value: InsertableBookmark, buf: ByteBuffer) {
        FfiConverterOptionalTypeGuid.write(value.`guid`, buf)
        FfiConverterString.write(value.`parentGuid`, buf)
        FfiConverterTypeBookmarkPosition.write(value.`position`, buf)
        FfiConverterOptionalTypePlacesTimestamp.write(value.`dateAdded`, buf)
        FfiConverterOptionalTypePlacesTimestamp.write(value.`lastModified`, buf)
        FfiConverterString.write(value.`url`, buf)
        FfiConverterOptionalString.write(value.`title`, buf)
    }
}
