/*
 * Serializes Rate as two Int fields, numerator then denominator, placed back to back in a
 * RustBuffer byte stream.
 */
package mozilla.telemetry.glean.internal

import java.nio.ByteBuffer

object FfiConverterTypeRate: FfiConverterRustBuffer<Rate> {
    override fun read(buf: ByteBuffer): Rate {
        return Rate(
            numerator = FfiConverterInt.read(buf),
            denominator = FfiConverterInt.read(buf),
        )
    }

    /**
     * This must equal the bytes that write produces: the sum of the two Int sizes.
     */
    override fun allocationSize(value: Rate): Int {
        return FfiConverterInt.allocationSize(value.numerator) +
                FfiConverterInt.allocationSize(value.denominator)
    }

    override fun write(value: Rate, buf: ByteBuffer) {
        FfiConverterInt.write(value.numerator, buf)
        FfiConverterInt.write(value.denominator, buf)
    }
}
