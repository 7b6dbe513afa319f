/*
 * Converts BookmarkFolder to and from a byte buffer, field by field in the order guid, dateAdded,
 * lastModified, parentGuid, position, title, childGuids, childNodes. Unlike BookmarkData,
 * parentGuid goes through an optional converter here. childNodes uses a converter for optional
 * sequences of BookmarkItem, and the BookmarkItem converter's folder case calls back into this
 * object. Reading, sizing and writing therefore recurse once for each level of nested folders.
 */
package mozilla.appservices.places.uniffi

import java.nio.ByteBuffer

public object FfiConverterTypeBookmarkFolder: FfiConverterRustBuffer<BookmarkFolder> {
    /**
     * Fields are read in this argument order, so any nested child folders are fully parsed before
     * this folder is built.
     */
    override fun read(buf: ByteBuffer): BookmarkFolder {
        return BookmarkFolder(
            guid = FfiConverterString.read(buf),
            dateAdded = FfiConverterLong.read(buf),
            lastModified = FfiConverterLong.read(buf),
            parentGuid = FfiConverterOptionalTypeGuid.read(buf),
            position = FfiConverterUInt.read(buf),
            title = FfiConverterOptionalString.read(buf),
            childGuids = FfiConverterOptionalSequenceTypeGuid.read(buf),
            childNodes = FfiConverterOptionalSequenceTypeBookmarkItem.read(buf),
        )
    }

    /**
     * Must sum the same fields that write emits, including childNodes with all its nested items.
     */
    override fun allocationSize(value: BookmarkFolder): Int {
        return (
            FfiConverterString.allocationSize(value.guid) +
            FfiConverterLong.allocationSize(value.dateAdded) +
            FfiConverterLong.allocationSize(value.lastModified) +
            FfiConverterOptionalTypeGuid.allocationSize(value.parentGuid) +
            FfiConverterUInt.allocationSize(value.position) +
            FfiConverterOptionalString.allocationSize(value.title) +
            FfiConverterOptionalSequenceTypeGuid.allocationSize(value.childGuids) +
            FfiConverterOptionalSequenceTypeBookmarkItem.allocationSize(value.childNodes)
        )
    }

    override fun write(value: BookmarkFolder, buf: ByteBuffer) {
            FfiConverterString.write(value.guid, buf)
            FfiConverterLong.write(value.dateAdded, buf)
            FfiConverterLong.write(value.lastModified, buf)
            FfiConverterOptionalTypeGuid.write(value.parentGuid, buf)
            FfiConverterUInt.write(value.position, buf)
            FfiConverterOptionalString.write(value.title, buf)
            FfiConverterOptionalSequenceTypeGuid.write(value.childGuids, buf)
            FfiConverterOptionalSequenceTypeBookmarkItem.write(value.childNodes, buf)
    }
}
