/*
 * Maps a CustomDistributionMetric to and from its native pointer. lower takes the pointer out of
 * the object, lift wraps a pointer in a new object, and read and write carry that pointer through
 * a ByteBuffer as one long.
 */
package mozilla.telemetry.glean.internal

import com.sun.jna.Pointer
import java.nio.ByteBuffer

public object FfiConverterTypeCustomDistributionMetric: FfiConverter<CustomDistributionMetric, Pointer> {
    /**
     * Each call builds a fresh wrapper, so two lifts of the same pointer give two distinct
     * objects.
     */
    override fun lift(value: Pointer): CustomDistributionMetric {
        return CustomDistributionMetric(value)
    }

    override fun read(buf: ByteBuffer): CustomDistributionMetric {
        // Pointers are passed as 8 bytes.
        return lift(Pointer(buf.getLong()))
    }

    override fun lower(value: CustomDistributionMetric): Pointer {
        return value.callWithPointer { it }
    }

    /**
     * Matches the eight bytes that write puts and read takes.
     */
    override fun allocationSize(value: CustomDistributionMetric) = 8

    override fun write(value: CustomDistributionMetric, buf: ByteBuffer) {
        // Pointers are passed as 8 bytes.
        buf.putLong(Pointer.nativeValue(lower(value)))
    }
}
