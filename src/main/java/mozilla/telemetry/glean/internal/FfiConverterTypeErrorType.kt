/*
 * Encodes an ErrorType as a four-byte int equal to its ordinal plus one.
 */
package mozilla.telemetry.glean.internal

import java.nio.ByteBuffer

public object FfiConverterTypeErrorType : FfiConverterRustBuffer<ErrorType> {
    override fun read(buf: ByteBuffer) = try {
        // Value 1 maps to the first constant. A value of 0, or one past the last constant, throws,
        // and the error is rethrown as a RuntimeException.
        ErrorType.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: ErrorType) = 4

    override fun write(value: ErrorType, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
