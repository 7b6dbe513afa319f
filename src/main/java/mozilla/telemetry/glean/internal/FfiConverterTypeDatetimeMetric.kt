/*
 * Moves a DatetimeMetric across the boundary as its native pointer. lift wraps a pointer, lower
 * unwraps it, and read and write pass it through a ByteBuffer as a long.
 */
package mozilla.telemetry.glean.internal

import com.sun.jna.Pointer
import java.nio.ByteBuffer

public object FfiConverterTypeDatetimeMetric: FfiConverter<DatetimeMetric, Pointer> {
    override fun lift(value: Pointer): DatetimeMetric {
        return DatetimeMetric(value)
    }

    override fun read(buf: ByteBuffer): DatetimeMetric {
        // Pointers are passed as 8 bytes.
        return lift(Pointer(buf.getLong()))
    }

    override fun lower(value: DatetimeMetric): Pointer {
        // The block returns the pointer it receives, so lower yields the handle held by the
        // object.
        return value.callWithPointer { it }
    }

    /**
     * Eight bytes, the size of the long written below.
     */
    override fun allocationSize(value: DatetimeMetric) = 8

    override fun write(value: DatetimeMetric, buf: ByteBuffer) {
        // Pointers are passed as 8 bytes.
        buf.putLong(Pointer.nativeValue(lower(value)))
    }
}
