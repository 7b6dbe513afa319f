/*
 * Converts an InsertableBookmarkFolder field by field, in one order shared by read, allocationSize
 * and write: guid, parentGuid, position, dateAdded, lastModified, title, then children. Unlike a
 * bookmark, it has no url. The children go through the sequence converter. Their items may be
 * folders again, as the InsertableBookmarkItem converter's second variant shows, so a nested tree
 * is handled through repeated calls into this object.
 */
package mozilla.appservices.places.uniffi

import java.nio.ByteBuffer

public object FfiConverterTypeInsertableBookmarkFolder: FfiConverterRustBuffer<InsertableBookmarkFolder> {
    override fun read(buf: ByteBuffer): InsertableBookmarkFolder {
        return InsertableBookmarkFolder(
            FfiConverterOptionalTypeGuid.read(buf),
            FfiConverterString.read(buf),
            FfiConverterTypeBookmarkPosition.read(buf),
            FfiConverterOptionalTypePlacesTimestamp.read(buf),
            FfiConverterOptionalTypePlacesTimestamp.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterSequenceTypeInsertableBookmarkItem.read(buf),
        )
    }

    override fun allocationSize(value: InsertableBookmarkFolder) = (
            FfiConverterOptionalTypeGuid.allocationSize(value.`guid`)
            + FfiConverterString.allocationSize(value.`parentGuid`)
            + FfiConverterTypeBookmarkPosition.allocationSize(value.`position`)
            + FfiConverterOptionalTypePlacesTimestamp.allocationSize(value.`dateAdded`)
            + FfiConverterOptionalTypePlacesTimestamp.allocationSize(value.`lastModified`)
            + FfiConverterOptionalString.allocationSize(value.`title`)
            + FfiConverterSequenceTypeInsertableBookmarkItem.allocationSize(value.`children`)
    )

    override fun write(value: InsertableBookmarkFolder, buf: ByteBuffer) {
        FfiConverterOptionalTypeGuid.write(value.`guid`, buf)
        FfiConverterString.write(value.`parentGuid`, buf)
        FfiConverterTypeBookmarkPosition.write(value.`position`, buf)
        FfiConverterOptionalTypePlacesTimestamp.write(value.`dateAdded`, buf)
        FfiConverterOptionalTypePlacesTimestamp.write(value.`lastModified`, buf)
        FfiConverterOptionalString.write(value.`title`, buf)
        // Children are written last, after the folder's own fields, so read rebuilds the folder's
        // header before it reaches the child list.
        FfiConverterSequenceTypeInsertableBookmarkItem.write(value.`children`, buf)
    }
}
