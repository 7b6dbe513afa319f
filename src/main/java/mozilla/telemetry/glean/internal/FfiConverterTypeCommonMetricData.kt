/*
 * Converts CommonMetricData to and from a ByteBuffer as six fields in fixed order: category, name,
 * the list of ping names, lifetime, the disabled flag and an optional dynamic label. Each field
 * goes through its own type's converter, and read, allocationSize and write must keep the same
 * sequence.
 */
package mozilla.telemetry.glean.internal

import java.nio.ByteBuffer

public object FfiConverterTypeCommonMetricData: FfiConverterRustBuffer<CommonMetricData> {
    override fun read(buf: ByteBuffer): CommonMetricData {
        // Reads are positional, so their order matches both write and the constructor's
        // parameters.
        return CommonMetricData(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterTypeLifetime.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterOptionalString.read(buf),
        )
    }

    /**
     * The total is the sum of the six per-field sizes, including the variable-length ping list.
     */
    override fun allocationSize(value: CommonMetricData): Int = (
            FfiConverterString.allocationSize(value.category)
                    + FfiConverterString.allocationSize(value.name)
                    + FfiConverterSequenceString.allocationSize(value.sendInPings)
                    + FfiConverterTypeLifetime.allocationSize(value.lifetime)
                    + FfiConverterBoolean.allocationSize(value.disabled)
                    + FfiConverterOptionalString.allocationSize(value.dynamicLabel))

    override fun write(value: CommonMetricData, buf: ByteBuffer) {
        FfiConverterString.write(value.category, buf)
        FfiConverterString.write(value.name, buf)
        FfiConverterSequenceString.write(value.sendInPings, buf)
        FfiConverterTypeLifetime.write(value.lifetime, buf)
        FfiConverterBoolean.write(value.disabled, buf)
        FfiConverterOptionalString.write(value.dynamicLabel, buf)
    }
}
