/*
 * Serializes DistributionData as a map from long keys to long values, followed by the sum and the
 * count. Each part is handled by its type's converter, in the same order in read, allocationSize
 * and write.
 */
package mozilla.telemetry.glean.internal

import java.nio.ByteBuffer

public object FfiConverterTypeDistributionData: FfiConverterRustBuffer<DistributionData> {
    override fun read(buf: ByteBuffer): DistributionData {
        return DistributionData(
            FfiConverterMapLongLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
        )
    }

    /**
     * The size grows with the number of map entries, while the two longs add a fixed amount.
     */
    override fun allocationSize(value: DistributionData): Int = (
            FfiConverterMapLongLong.allocationSize(value.values)
                    + FfiConverterLong.allocationSize(value.sum)
                    + FfiConverterLong.allocationSize(value.count))

    override fun write(value: DistributionData, buf: ByteBuffer) {
        // The map comes first and read consumes it before sum and count, so reordering these
        // writes breaks decoding.
        FfiConverterMapLongLong.write(value.values, buf)
        FfiConverterLong.write(value.sum, buf)
        FfiConverterLong.write(value.count, buf)
    }
}
