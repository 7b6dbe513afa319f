/*
 * Binds the OnGleanEvents callback interface to a ForeignCallbackTypeOnGleanEvents instance and
 * registers that callback with the native library through rustCall.
 */
package mozilla.telemetry.glean.internal

object FfiConverterTypeOnGleanEvents : FfiConverterCallbackInterface<OnGleanEvents>(
    foreignCallback = ForeignCallbackTypeOnGleanEvents()
) {
    internal override fun register(lib: _UniFFILib) {
        rustCall { status ->
            lib.uniffi_glean_fn_init_callback_ongleanevents(this.foreignCallback, status)
        }
    }
}
