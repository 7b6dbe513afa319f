package mozilla.appservices.places.uniffi

import java.nio.ByteBuffer

import kotlin.Unit

/**
 * Each item is a 4-byte Int variant tag followed by that variant's fields. Tags 1, 2 and 3 must
 * mean the same variant in read and write.
 */
public object FfiConverterTypeBookmarkItem: FfiConverterRustBuffer<BookmarkItem>{
    override fun read(buf: ByteBuffer): BookmarkItem {
        // Any tag other than 1 to 3 means the buffer is out of step with the other side, so
        // reading stops with an exception instead of guessing.
        return when(buf.getInt()) {
            1 -> BookmarkItem.Bookmark(
                FfiConverterTypeBookmarkData.read(buf),
                )
            2 -> BookmarkItem.Separator(
                FfiConverterTypeBookmarkSeparator.read(buf),
                )
            3 -> BookmarkItem.Folder(
                FfiConverterTypeBookmarkFolder.read(buf),
                )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * A bookmark entry, for example, needs 4 bytes for the tag plus whatever BookmarkData needs
     * for its fields.
     */
    override fun allocationSize(value: BookmarkItem) = when(value) {
        is BookmarkItem.Bookmark -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4
                + FfiConverterTypeBookmarkData.allocationSize(value.b)
            )
        }
        is BookmarkItem.Separator -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4
                + FfiConverterTypeBookmarkSeparator.allocationSize(value.s)
            )
        }
        is BookmarkItem.Folder -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4
                + FfiConverterTypeBookmarkFolder.allocationSize(value.f)
            )
        }
    }

    override fun write(value: BookmarkItem, buf: ByteBuffer) {
        when(value) {
            is BookmarkItem.Bookmark -> {
                buf.putInt(1)
                FfiConverterTypeBookmarkData.write(value.b, buf)
                Unit
            }
            is BookmarkItem.Separator -> {
                buf.putInt(2)
                FfiConverterTypeBookmarkSeparator.write(value.s, buf)
                Unit
            }
            is BookmarkItem.Folder -> {
                buf.putInt(3)
                FfiConverterTypeBookmarkFolder.write(value.f, buf)
                Unit
            }
        }
    }
}
