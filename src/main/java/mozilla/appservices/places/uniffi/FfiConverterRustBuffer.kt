/*
 * Base for converters whose values cross the boundary inside a RustBuffer, so lift and lower route
 * through the buffer-based helpers.
 */
package mozilla.appservices.places.uniffi

public interface FfiConverterRustBuffer<KotlinType>: FfiConverter<KotlinType, RustBuffer.ByValue> {

    override fun lift(value: RustBuffer.ByValue): KotlinType {
        return liftFromRustBuffer(value)
    }

    override fun lower(value: KotlinType): RustBuffer.ByValue {
        return lowerIntoRustBuffer(value)
    }
}
