/*
 * Converts between a DenominatorMetric and its native pointer. lift and read build a new wrapper
 * around a pointer. lower and write pull the pointer back out, and write stores it as an
 * eight-byte long.
 */
package mozilla.telemetry.glean.internal

import com.sun.jna.Pointer
import java.nio.ByteBuffer

public object FfiConverterTypeDenominatorMetric: FfiConverter<DenominatorMetric, Pointer> {
    override fun lift(value: Pointer): DenominatorMetric {
        return DenominatorMetric(value)
    }

    override fun read(buf: ByteBuffer): DenominatorMetric {
        // Pointers are passed as 8 bytes.
        return lift(Pointer(buf.getLong()))
    }

    override fun lower(value: DenominatorMetric): Pointer {
        return value.callWithPointer { it }
    }

    override fun allocationSize(value: DenominatorMetric) = 8

    /**
     * Pointer.nativeValue turns the pointer into the long address that read turns back into a
     * pointer with Pointer(long).
     */
    override fun write(value: DenominatorMetric, buf: ByteBuffer) {
        // Pointers are passed as 8 bytes.
        buf.putLong(Pointer.nativeValue(lower(value)))
    }
}
