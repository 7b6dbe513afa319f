package mozilla.telemetry.glean.internal

import com.sun.jna.Pointer
import java.nio.ByteBuffer

object FfiConverterTypeRateMetric: FfiConverter<RateMetric, Pointer> {
    override fun lift(value: Pointer): RateMetric {
        return RateMetric(value)
    }

    override fun lower(value: RateMetric): Pointer {
        // Bump the call counter so the object stays alive while its pointer is handed out;
        // the compare-and-set is retried on concurrent updates.
        while (true) {
            val currentCount = value.callCounter.get()
            // A count of zero marks a destroyed object whose pointer must not be handed out.
            if (currentCount == 0L) {
                throw IllegalStateException("${value.javaClass.simpleName} object has already been destroyed")
            }
            // Refuse the increment at Long.MAX_VALUE so the count can never wrap negative.
            if (currentCount == Long.MAX_VALUE) {
                throw IllegalStateException("${value.javaClass.simpleName} call counter would overflow")
            }
            if (value.callCounter.compareAndSet(currentCount, currentCount + 1)) {
                break
            }
        }
        try {
            return value.pointer
        } finally {
            // Remove this call's increment; if it drops to zero, nothing else holds the object and
            // the Rust Arc is freed.
            if (value.callCounter.decrementAndGet() == 0L) {
                value.freeRustArcPtr()
            }
        }
    }

    override fun read(buf: ByteBuffer): RateMetric {
        return lift(Pointer(buf.getLong()))
    }

    override fun allocationSize(value: RateMetric) = 8

    override fun write(value: RateMetric, buf: ByteBuffer) {
        // Pointers are always written as 8 bytes.
        buf.putLong(Pointer.nativeValue(lower(value)))
    }
}
