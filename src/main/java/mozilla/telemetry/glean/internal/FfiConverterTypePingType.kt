/*
 * Converts PingType to and from raw native pointers. lift wraps a pointer, and lower gets the
 * pointer through callWithPointer. read and write move that pointer through a ByteBuffer as one
 * 8-byte long.
 */
package mozilla.telemetry.glean.internal

import com.sun.jna.Pointer
import java.nio.ByteBuffer

object FfiConverterTypePingType: FfiConverter<PingType, Pointer> {
    override fun lift(value: Pointer): PingType {
        return PingType(value)
    }

    override fun lower(value: PingType): Pointer {
        // The identity lambda makes callWithPointer return the pointer itself.
        return value.callWithPointer { it }
    }

    override fun read(buf: ByteBuffer): PingType {
        return lift(Pointer(buf.getLong()))
    }

    override fun allocationSize(value: PingType) = 8

    override fun write(value: PingType, buf: ByteBuffer) {
        // Pointers are always written as 8 bytes.
        buf.putLong(Pointer.nativeValue(lower(value)))
    }
}
