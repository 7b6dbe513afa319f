/*
 * Converts NumeratorMetric objects to and from raw native pointers for calls through JNA. lift
 * wraps a pointer in a new NumeratorMetric. lower returns the object's pointer while briefly
 * raising its callCounter. read and write move that pointer through a ByteBuffer as one 8-byte
 * long, with write going through lower and read going through lift.
 */
package mozilla.telemetry.glean.internal

import com.sun.jna.Pointer
import java.nio.ByteBuffer

object FfiConverterTypeNumeratorMetric: FfiConverter<NumeratorMetric, Pointer> {
    override fun lift(value: Pointer): NumeratorMetric {
        return NumeratorMetric(value)
    }

    override fun lower(value: NumeratorMetric): Pointer {
        // Bump the call counter so the object stays alive while its pointer is handed out;
        // the compare-and-set is retried on concurrent updates.
        while (true) {
            val currentCount = value.callCounter.get()
            // A count of zero means the object is already destroyed, so lowering fails here
            // instead of handing out its pointer.
            if (currentCount == 0L) {
                throw IllegalStateException("${value.javaClass.simpleName} object has already been destroyed")
            }
            // Stops the increment below from wrapping past Long.MAX_VALUE into a negative count.
            if (currentCount == Long.MAX_VALUE) {
                throw IllegalStateException("${value.javaClass.simpleName} call counter would overflow")
            }
            // This succeeds only if no other thread changed the count since the get above;
            // otherwise the loop reads the count again and retries.
            if (value.callCounter.compareAndSet(currentCount, currentCount + 1)) {
                break
            }
        }
        try {
            return value.pointer
        } finally {
            // This runs after the pointer value is taken, dropping the count back; if it reaches
            // zero, freeRustArcPtr is called.
            if (value.callCounter.decrementAndGet() == 0L) {
                value.freeRustArcPtr()
            }
        }
    }

    override fun read(buf: ByteBuffer): NumeratorMetric {
        return lift(Pointer(buf.getLong()))
    }

    /**
     * Always 8, matching the single putLong in write.
     */
    override fun allocationSize(value: NumeratorMetric) = 8

    override fun write(value: NumeratorMetric, buf: ByteBuffer) {
        // Pointers are always written as 8 bytes.
        buf.putLong(Pointer.nativeValue(lower(value)))
    }
}
