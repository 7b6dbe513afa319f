/*
 * Encodes each ConnectionType as a 4-byte int equal to its ordinal plus one, so reordering the
 * constants changes the wire values.
 */
package mozilla.appservices.places.uniffi

import java.nio.ByteBuffer

public object FfiConverterTypeConnectionType : FfiConverterRustBuffer<ConnectionType> {
    override fun read(buf: ByteBuffer) = try {
        ConnectionType.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: ConnectionType) = 4

    override fun write(value: ConnectionType, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
