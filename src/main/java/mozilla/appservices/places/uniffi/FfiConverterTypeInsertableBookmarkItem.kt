package mozilla.appservices.places.uniffi

import java.nio.ByteBuffer

/**
 * This is a tagged union: a 4-byte Int tag (1 bookmark, 2 folder, 3 separator) comes before the
 * variant's own fields. The tag numbers in read and write must agree.
 */
public object FfiConverterTypeInsertableBookmarkItem : FfiConverterRustBuffer<InsertableBookmarkItem>{
    override fun read(buf: ByteBuffer): InsertableBookmarkItem {
        // Any tag outside 1 to 3 throws a RuntimeException. The bytes that follow could not be
        // interpreted, so they are not skipped.
        return when(buf.int) {
            1 -> InsertableBookmarkItem.Bookmark(
                FfiConverterTypeInsertableBookmark.read(buf),
            )
            2 -> InsertableBookmarkItem.Folder(
                FfiConverterTypeInsertableBookmarkFolder.read(buf),
            )
            3 -> InsertableBookmarkItem.Separator(
                FfiConverterTypeInsertableBookmarkSeparator.read(buf),
            )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * Each variant costs 4 bytes for the tag plus its fields. For example, a separator is 4 plus
     * the separator converter's size.
     */
    override fun allocationSize(value: InsertableBookmarkItem) = when(value) {
        is InsertableBookmarkItem.Bookmark -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4
            + FfiConverterTypeInsertableBookmark.allocationSize(value.b)
        )
        is InsertableBookmarkItem.Folder -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4
            + FfiConverterTypeInsertableBookmarkFolder.allocationSize(value.f)
        )
        is InsertableBookmarkItem.Separator -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4
            + FfiConverterTypeInsertableBookmarkSeparator.allocationSize(value.s)
        )
    }

    override fun write(value: InsertableBookmarkItem, buf: ByteBuffer) {
        when(value) {
            is InsertableBookmarkItem.Bookmark -> {
                buf.putInt(1)
                FfiConverterTypeInsertableBookmark.write(value.b, buf)
                // Unit gives every branch the same type, so the when below can be used as an
                // expression.
                Unit
            }
            is InsertableBookmarkItem.Folder -> {
                buf.putInt(2)
                FfiConverterTypeInsertableBookmarkFolder.write(value.f, buf)
                Unit
            }
            is InsertableBookmarkItem.Separator -> {
                buf.putInt(3)
                FfiConverterTypeInsertableBookmarkSeparator.write(value.s, buf)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }
}
