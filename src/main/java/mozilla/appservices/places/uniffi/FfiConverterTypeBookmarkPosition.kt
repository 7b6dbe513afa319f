package mozilla.appservices.places.uniffi

import java.nio.ByteBuffer

import kotlin.Unit

/**
 * Tag 1 is followed by a UInt position. Tag 2, Append, has nothing after the tag.
 */
public object FfiConverterTypeBookmarkPosition: FfiConverterRustBuffer<BookmarkPosition>{
    override fun read(buf: ByteBuffer): BookmarkPosition {
        return when(buf.getInt()) {
            1 -> BookmarkPosition.Specific(
                FfiConverterUInt.read(buf),
                )
            // Append is a single object, so no fields are read for it.
            2 -> BookmarkPosition.Append
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * Append therefore takes exactly 4 bytes, and Specific takes 4 plus the size of the UInt.
     */
    override fun allocationSize(value: BookmarkPosition) = when(value) {
        is BookmarkPosition.Specific -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4
                + FfiConverterUInt.allocationSize(value.pos)
            )
        }
        is BookmarkPosition.Append -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4
            )
        }
    }

    override fun write(value: BookmarkPosition, buf: ByteBuffer) {
        when(value) {
            is BookmarkPosition.Specific -> {
                buf.putInt(1)
                FfiConverterUInt.write(value.pos, buf)
                Unit
            }
            is BookmarkPosition.Append -> {
                buf.putInt(2)
                Unit
            }
        }
    }
}
