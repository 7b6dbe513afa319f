/*
 * Converts QuantityMetric objects to and from raw native pointers for JNA calls. lift wraps a
 * pointer in a new QuantityMetric. lower yields the object's pointer under a brief callCounter
 * increment. read and write carry that pointer in a ByteBuffer as one 8-byte long, passing through
 * lift and lower.
 */
package mozilla.telemetry.glean.internal

import com.sun.jna.Pointer
import java.nio.ByteBuffer

object FfiConverterTypeQuantityMetric: FfiConverter<QuantityMetric, Pointer> {
    override fun lift(value: Pointer): QuantityMetric {
        return QuantityMetric(value)
    }

    override fun lower(value: QuantityMetric): Pointer {
        // Bump the call counter so the object stays alive while its pointer is handed out;
        // the compare-and-set is retried on concurrent updates.
        while (true) {
            val currentCount = value.callCounter.get()
            // Zero marks a destroyed object, so its pointer is refused with an
            // IllegalStateException.
            if (currentCount == 0L) {
                throw IllegalStateException("${value.javaClass.simpleName} object has already been destroyed")
            }
            // Guards the +1 below against overflowing Long.MAX_VALUE.
            if (currentCount == Long.MAX_VALUE) {
                throw IllegalStateException("${value.javaClass.simpleName} call counter would overflow")
            }
            // This fails if another thread changed the count after the get, and the loop then
            // retries with a fresh value.
            if (value.callCounter.compareAndSet(currentCount, currentCount + 1)) {
                break
            }
        }
        try {
            return value.pointer
        } finally {
            // This runs once the pointer is taken and undoes the increment; a result of zero calls
            // freeRustArcPtr.
            if (value.callCounter.decrementAndGet() == 0L) {
                value.freeRustArcPtr()
            }
        }
    }

    /**
     * Takes the next 8 bytes at the buffer's position as the native address.
     */
    override fun read(buf: ByteBuffer): QuantityMetric {
        return lift(Pointer(buf.getLong()))
    }

    override fun allocationSize(value: QuantityMetric) = 8

    override fun write(value: QuantityMetric, buf: ByteBuffer) {
        // Pointers are always written as 8 bytes.
        buf.putLong(Pointer.nativeValue(lower(value)))
    }
}
