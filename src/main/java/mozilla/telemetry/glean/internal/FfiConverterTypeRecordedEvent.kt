/*
 * Serializes RecordedEvent into a RustBuffer byte stream as timestamp, category, name and the
 * optional extra map, each through its own converter. read, write and allocationSize all use this
 * same fixed field order.
 */
package mozilla.telemetry.glean.internal

import java.nio.ByteBuffer

object FfiConverterTypeRecordedEvent: FfiConverterRustBuffer<RecordedEvent> {
    override fun read(buf: ByteBuffer): RecordedEvent {
        return RecordedEvent(
            timestamp = FfiConverterULong.read(buf),
            category = FfiConverterString.read(buf),
            name = FfiConverterString.read(buf),
            extra = FfiConverterOptionalMapStringString.read(buf),
        )
    }

    /**
     * The total is the sum of the four field sizes; extra is nullable, and
     * FfiConverterOptionalMapStringString gives its size in either case.
     */
    override fun allocationSize(value: RecordedEvent): Int {
        return FfiConverterULong.allocationSize(value.timestamp) +
                FfiConverterString.allocationSize(value.category) +
                FfiConverterString.allocationSize(value.name) +
                FfiConverterOptionalMapStringString.allocationSize(value.extra)
    }

    /**
     * The write order mirrors read, and no tags separate the fields, so any misordering would
     * shift every later read.
     */
    override fun write(value: RecordedEvent, buf: ByteBuffer) {
        FfiConverterULong.write(value.timestamp, buf)
        FfiConverterString.write(value.category, buf)
        FfiConverterString.write(value.name, buf)
        FfiConverterOptionalMapStringString.write(value.extra, buf)
    }
}
