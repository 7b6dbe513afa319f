/*
 * Reads and writes an InsertableBookmarkSeparator as five fields in a fixed order: guid,
 * parentGuid, position, dateAdded, lastModified. These are the same five leading fields that the
 * bookmark and folder converters begin with. A separator stops there, with no url, title or
 * children. read, allocationSize and write must keep the same field set and order.
 */
package mozilla.appservices.places.uniffi

import java.nio.ByteBuffer

public object FfiConverterTypeInsertableBookmarkSeparator: FfiConverterRustBuffer<InsertableBookmarkSeparator> {
    /**
     * The arguments are positional and follow the order used by write.
     */
    override fun read(buf: ByteBuffer): InsertableBookmarkSeparator {
        return InsertableBookmarkSeparator(
            FfiConverterOptionalTypeGuid.read(buf),
            FfiConverterString.read(buf),
            FfiConverterTypeBookmarkPosition.read(buf),
            FfiConverterOptionalTypePlacesTimestamp.read(buf),
            FfiConverterOptionalTypePlacesTimestamp.read(buf),
        )
    }

    override fun allocationSize(value: InsertableBookmarkSeparator) = (
            FfiConverterOptionalTypeGuid.allocationSize(value.`guid`)
            + FfiConverterString.allocationSize(value.`parentGuid`)
            + FfiConverterTypeBookmarkPosition.allocationSize(value.`position`)
            + FfiConverterOptionalTypePlacesTimestamp.allocationSize(value.`dateAdded`)
            + FfiConverterOptionalTypePlacesTimestamp.allocationSize(value.`lastModified`)
    )

    override fun write(value: InsertableBookmarkSeparator, buf: ByteBuffer) {
        FfiConverterOptionalTypeGuid.write(value.`guid`, buf)
        FfiConverterString.write(value.`parentGuid`, buf)
        FfiConverterTypeBookmarkPosition.write(value.`position`, buf)
        FfiConverterOptionalTypePlacesTimestamp.write(value.`dateAdded`, buf)
        FfiConverterOptionalTypePlacesTimestamp.write(value.`lastModified`, buf)
    }
}
