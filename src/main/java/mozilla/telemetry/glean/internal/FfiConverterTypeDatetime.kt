/*
 * Encodes a Datetime as eight integer fields in fixed order: a signed year, six unsigned parts
 * from month to nanosecond, and a signed offsetSeconds. read, allocationSize and write go through
 * the fields in the same sequence, and each field uses the Int or UInt converter that matches its
 * type.
 */
package mozilla.telemetry.glean.internal

import java.nio.ByteBuffer

public object FfiConverterTypeDatetime: FfiConverterRustBuffer<Datetime> {
    override fun read(buf: ByteBuffer): Datetime {
        // Arguments are read positionally. The first and last are signed Int reads and the six
        // between are UInt, matching the write order.
        return Datetime(
            FfiConverterInt.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterInt.read(buf),
        )
    }

    /**
     * Sum of the eight per-field sizes, used to size the buffer before write.
     */
    override fun allocationSize(value: Datetime): Int = (
            FfiConverterInt.allocationSize(value.year)
                    + FfiConverterUInt.allocationSize(value.month)
                    + FfiConverterUInt.allocationSize(value.day)
                    + FfiConverterUInt.allocationSize(value.hour)
                    + FfiConverterUInt.allocationSize(value.minute)
                    + FfiConverterUInt.allocationSize(value.second)
                    + FfiConverterUInt.allocationSize(value.nanosecond)
                    + FfiConverterInt.allocationSize(value.offsetSeconds))

    override fun write(value: Datetime, buf: ByteBuffer) {
        FfiConverterInt.write(value.year, buf)
        FfiConverterUInt.write(value.month, buf)
        FfiConverterUInt.write(value.day, buf)
        FfiConverterUInt.write(value.hour, buf)
        FfiConverterUInt.write(value.minute, buf)
        FfiConverterUInt.write(value.second, buf)
        FfiConverterUInt.write(value.nanosecond, buf)
        // Written with the signed converter, so negative offsets are kept.
        FfiConverterInt.write(value.offsetSeconds, buf)
    }
}
