/*
 * Serializes a ClientInfoMetrics record to and from a ByteBuffer by handing each field to the
 * converter for its type. The first five fields are required: four strings and a datetime. Five
 * optional strings and an optional long follow. read, allocationSize and write walk the same
 * eleven fields in the same order, so the byte layout is just the per-field encodings placed one
 * after another, with no field names or tags to recover from a mismatch.
 */
package mozilla.telemetry.glean.internal

import java.nio.ByteBuffer

public object FfiConverterTypeClientInfoMetrics: FfiConverterRustBuffer<ClientInfoMetrics> {
    override fun read(buf: ByteBuffer): ClientInfoMetrics {
        // Arguments are positional and consume the buffer in sequence. Their order must match both
        // the write order below and the constructor's parameter order. Swapping two same-typed
        // string reads would silently mislabel fields rather than fail.
        return ClientInfoMetrics(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterTypeDatetime.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalLong.read(buf),
        )
    }

    /**
     * Sums the encoded size of every field so the buffer can be sized before write. A field added
     * to write but not here would under-count the space needed.
     */
    override fun allocationSize(value: ClientInfoMetrics): Int = (
            FfiConverterString.allocationSize(value.appBuild)
                    + FfiConverterString.allocationSize(value.appDisplayVersion)
                    + FfiConverterTypeDatetime.allocationSize(value.appBuildDate)
                    + FfiConverterString.allocationSize(value.architecture)
                    + FfiConverterString.allocationSize(value.osVersion)
                    + FfiConverterOptionalString.allocationSize(value.channel)
                    + FfiConverterOptionalString.allocationSize(value.locale)
                    + FfiConverterOptionalString.allocationSize(value.deviceManufacturer)
                    + FfiConverterOptionalString.allocationSize(value.deviceModel)
                    + FfiConverterOptionalString.allocationSize(value.androidSdkVersion)
                    + FfiConverterOptionalLong.allocationSize(value.windowsBuildNumber))

    /**
     * The order of these writes defines the byte layout that read expects.
     */
    override fun write(value: ClientInfoMetrics, buf: ByteBuffer) {
        FfiConverterString.write(value.appBuild, buf)
        FfiConverterString.write(value.appDisplayVersion, buf)
        FfiConverterTypeDatetime.write(value.appBuildDate, buf)
        FfiConverterString.write(value.architecture, buf)
        FfiConverterString.write(value.osVersion, buf)
        FfiConverterOptionalString.write(value.channel, buf)
        FfiConverterOptionalString.write(value.locale, buf)
        FfiConverterOptionalString.write(value.deviceManufacturer, buf)
        FfiConverterOptionalString.write(value.deviceModel, buf)
        FfiConverterOptionalString.write(value.androidSdkVersion, buf)
        FfiConverterOptionalLong.write(value.windowsBuildNumber, buf)
    }
}
