/*
 * Handles a PlacesConnection as a raw native pointer. lower takes the pointer out through
 * callWithPointer, and lift wraps a pointer in a new PlacesConnection object. read and write carry
 * the pointer in the buffer as one 8-byte long.
 */
package mozilla.appservices.places.uniffi

import com.sun.jna.Pointer
import java.nio.ByteBuffer

public object FfiConverterTypePlacesConnection: FfiConverter<PlacesConnection, Pointer> {
    override fun lower(value: PlacesConnection): Pointer {
        return value.callWithPointer { it }
    }

    override fun lift(value: Pointer): PlacesConnection {
        return PlacesConnection(value)
    }

    override fun read(buf: ByteBuffer): PlacesConnection {
        // Pointers are always read as 8 bytes.
        return lift(Pointer(buf.getLong()))
    }

    override fun allocationSize(value: PlacesConnection) = 8

    override fun write(value: PlacesConnection, buf: ByteBuffer) {
        // Pointers are always written as 8 bytes.
        buf.putLong(Pointer.nativeValue(lower(value)))
    }
}
