/*
 * Passes a PlacesApi across the boundary as a raw native pointer. lower unwraps the pointer, lift
 * wraps one in a new PlacesApi, and read and write carry it as one 8-byte long.
 */
package mozilla.appservices.places.uniffi

import com.sun.jna.Pointer
import java.nio.ByteBuffer

public object FfiConverterTypePlacesApi: FfiConverter<PlacesApi, Pointer> {
    override fun lower(value: PlacesApi): Pointer {
        return value.callWithPointer { it }
    }

    override fun lift(value: Pointer): PlacesApi {
        // Each lift builds a new wrapper, so two reads of the same pointer give distinct PlacesApi
        // objects.
        return PlacesApi(value)
    }

    override fun read(buf: ByteBuffer): PlacesApi {
        // Pointers are always read as 8 bytes.
        return lift(Pointer(buf.getLong()))
    }

    override fun allocationSize(value: PlacesApi) = 8

    override fun write(value: PlacesApi, buf: ByteBuffer) {
        // Pointers are always written as 8 bytes.
        buf.putLong(Pointer.nativeValue(lower(value)))
    }
}
