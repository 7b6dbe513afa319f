/*
 * Passes a CounterMetric across the boundary as its raw native pointer. lift wraps a pointer in a
 * new CounterMetric, lower extracts it, and read and write move it through a buffer as a long.
 */
package mozilla.telemetry.glean.internal

import com.sun.jna.Pointer
import java.nio.ByteBuffer

public object FfiConverterTypeCounterMetric: FfiConverter<CounterMetric, Pointer> {
    override fun lift(value: Pointer): CounterMetric {
        return CounterMetric(value)
    }

    override fun read(buf: ByteBuffer): CounterMetric {
        // Pointers are passed as 8 bytes.
        return lift(Pointer(buf.getLong()))
    }

    override fun lower(value: CounterMetric): Pointer {
        // callWithPointer hands the object's pointer to the block, which returns it unchanged.
        return value.callWithPointer { it }
    }

    /**
     * Fixed at 8 to match the single putLong in write.
     */
    override fun allocationSize(value: CounterMetric) = 8

    override fun write(value: CounterMetric, buf: ByteBuffer) {
        // Pointers are passed as 8 bytes.
        buf.putLong(Pointer.nativeValue(lower(value)))
    }
}
