/*
 * Serializes PingRateLimit as two untagged fields in a RustBuffer byte stream: secondsPerInterval
 * as a ULong, then pingsPerInterval as a UInt.
 */
package mozilla.telemetry.glean.internal

import java.nio.ByteBuffer

object FfiConverterTypePingRateLimit: FfiConverterRustBuffer<PingRateLimit> {
    override fun read(buf: ByteBuffer): PingRateLimit {
        return PingRateLimit(
            secondsPerInterval = FfiConverterULong.read(buf),
            pingsPerInterval = FfiConverterUInt.read(buf),
        )
    }

    override fun allocationSize(value: PingRateLimit): Int {
        return FfiConverterULong.allocationSize(value.secondsPerInterval) +
                FfiConverterUInt.allocationSize(value.pingsPerInterval)
    }

    /**
     * The field order must match read, because nothing marks where one field ends; allocationSize
     * is simply the sum of both field sizes.
     */
    override fun write(value: PingRateLimit, buf: ByteBuffer) {
        FfiConverterULong.write(value.secondsPerInterval, buf)
        FfiConverterUInt.write(value.pingsPerInterval, buf)
    }
}
