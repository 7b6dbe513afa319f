/*
 * Wraps a native account object in a Kotlin class. Each method lowers its Kotlin arguments into
 * FFI form with FfiConverter objects, calls one native function through callWithPointer (which
 * passes the object's pointer in as `it`), and lifts any return value back into a Kotlin type.
 * Calls routed through FxaException.ErrorHandler.rustCall are the ones annotated to throw
 * FxaException, while clearAccessTokenCache and disconnect use plain rustCall. An instance comes
 * from a config, from a string via fromJson, or from an existing pointer, and freeRustArcPtr
 * releases the native side.
 */
package mozilla.appservices.fxaclient

import com.sun.jna.Pointer
import mozilla.appservices.sync15.DeviceType
import mozilla.appservices.sync15.FfiConverterTypeDeviceType

class FirefoxAccount : FFIObject {
    /**
     * The native constructor receives the lowered config, and the pointer it returns becomes the
     * base class's pointer.
     */
    constructor(config: FxaConfig) :
    super(rustCall { _status ->
_UniFFILib.INSTANCE.uniffi_fxa_client_fn_constructor_firefoxaccount_new(FfiConverterTypeFxaConfig.lower(config), _status)
}) {}
    
    /**
     * Adopts a pointer already returned by native code without calling any native constructor;
     * fromJson builds its result this way.
     */
    internal constructor(pointer: Pointer) : super(pointer) {}

    companion object {
        /**
         * The native status is checked by FxaException's error handler, and only the pointer that
         * call returns is handed to the internal constructor.
         */
        fun fromJson(`data`: String): FirefoxAccount {
            return FirefoxAccount(FxaException.ErrorHandler.rustCall { _status -> 
_UniFFILib.INSTANCE.uniffi_fxa_client_fn_constructor_firefoxaccount_from_json(FfiConverterString.lower(`data`), _status)

})
        }
        
    }

    @Throws(FxaException::class)
    fun `beginOauthFlow`(`scopes`: List<String>, `entrypoint`: String, `metrics`: MetricsParams?): String {
        return FfiConverterString.lift(
    callWithPointer {
    FxaException.ErrorHandler.rustCall { _status -> 
_UniFFILib.INSTANCE.uniffi_fxa_client_fn_method_firefoxaccount_begin_oauth_flow(it,
        FfiConverterSequenceString.lower(`scopes`),
        FfiConverterString.lower(`entrypoint`),
        FfiConverterOptionalTypeMetricsParams.lower(`metrics`),
        _status)

}
}
    )
    }
    
    @Throws(FxaException::class)
    fun `beginPairingFlow`(`pairingUrl`: String, `scopes`: List<String>, `entrypoint`: String, `metrics`: MetricsParams?): String {
        return FfiConverterString.lift(
    callWithPointer {
    FxaException.ErrorHandler.rustCall { _status -> 
_UniFFILib.INSTANCE.uniffi_fxa_client_fn_method_firefoxaccount_begin_pairing_flow(it,
        FfiConverterString.lower(`pairingUrl`),
        FfiConverterSequenceString.lower(`scopes`),
        FfiConverterString.lower(`entrypoint`),
        FfiConverterOptionalTypeMetricsParams.lower(`metrics`),
        _status)

}
}
    )
    }
    
    /**
     * Not annotated with FxaException, because its status is checked by plain rustCall rather than
     * the FxaException handler.
     */
    fun `clearAccessTokenCache`() {
        callWithPointer {
    rustCall { _status -> 
_UniFFILib.INSTANCE.uniffi_fxa_client_fn_method_firefoxaccount_clear_access_token_cache(it, 
        _status)

}
}
    }
    
    @Throws(FxaException::class)
    fun `completeOauthFlow`(`code`: String, `state`: String) {
        callWithPointer {
    FxaException.ErrorHandler.rustCall { _status -> 
_UniFFILib.INSTANCE.uniffi_fxa_client_fn_method_firefoxaccount_complete_oauth_flow(it,
        FfiConverterString.lower(`code`),
        FfiConverterString.lower(`state`),
        _status)

}
}
    }
    
    /**
     * Like clearAccessTokenCache, it takes only the pointer and uses plain rustCall, so it
     * declares no FxaException.
     */
    fun `disconnect`() {
        callWithPointer {
    rustCall { _status -> 
_UniFFILib.INSTANCE.uniffi_fxa_client_fn_method_firefoxaccount_disconnect(it, 
        _status)

}
}
    }
    
    @Throws(FxaException::class)
    fun `ensureCapabilities`(`supportedCapabilities`: List<DeviceCapability>) {
        callWithPointer {
    FxaException.ErrorHandler.rustCall { _status -> 
_UniFFILib.INSTANCE.uniffi_fxa_client_fn_method_firefoxaccount_ensure_capabilities(it,
        FfiConverterSequenceTypeDeviceCapability.lower(`supportedCapabilities`),
        _status)

}
}
    }
    
    /**
     * Uses this.pointer directly instead of going through callWithPointer, and hands it to the
     * native free function.
     */
    override fun freeRustArcPtr() {
        // To free the rust ptr we need to call the free function in the rust library.
        // Namely `uniffi_fxa_client_fn_free_[CLASSNAME](pointer)

       rustCall { status ->
           _UniFFILib.INSTANCE.uniffi_fxa_client_fn_free_firefoxaccount(this.pointer, status)
       }
    }
    
    @Throws(FxaException::class)
    fun `gatherTelemetry`(): String {
        return FfiConverterString.lift(
    callWithPointer {
    FxaException.ErrorHandler.rustCall { _status -> 
_UniFFILib.INSTANCE.uniffi_fxa_client_fn_method_firefoxaccount_gather_telemetry(it, 
        _status)

}
}
    )
    }
    
    @Throws(FxaException::class)
    fun `getAccessToken`(`scope`: String, `ttl`: Long?): AccessTokenInfo {
        return FfiConverterTypeAccessTokenInfo.lift(
    callWithPointer {
    FxaException.ErrorHandler.rustCall { _status -> 
_UniFFILib.INSTANCE.uniffi_fxa_client_fn_method_firefoxaccount_get_access_token(it,
        FfiConverterString.lower(`scope`),
        FfiConverterOptionalLong.lower(`ttl`),
        _status)

}
}
    )
    }
    
    @Throws(FxaException::class)
    fun `getCurrentDeviceId`(): String {
        return FfiConverterString.lift(
    callWithPointer {
    FxaException.ErrorHandler.rustCall { _status -> 
_UniFFILib.INSTANCE.uniffi_fxa_client_fn_method_firefoxaccount_get_current_device_id(it, 
        _status)

}
}
    )
    }
    
    @Throws(FxaException::class)
    fun `getDevices`(`ignoreCache`: Boolean): List<Device> {
        return FfiConverterSequenceTypeDevice.lift(
    callWithPointer {
    FxaException.ErrorHandler.rustCall { _status -> 
_UniFFILib.INSTANCE.uniffi_fxa_client_fn_method_firefoxaccount_get_devices(it,
        FfiConverterBoolean.lower(`ignoreCache`),
        _status)

}
}
    )
    }
    
    @Throws(FxaException::class)
    fun `getProfile`(`ignoreCache`: Boolean): Profile {
        return FfiConverterTypeProfile.lift(
    callWithPointer {
    FxaException.ErrorHandler.rustCall { _status -> 
_UniFFILib.INSTANCE.uniffi_fxa_client_fn_method_firefoxaccount_get_profile(it,
        FfiConverterBoolean.lower(`ignoreCache`),
        _status)

}
}
    )
    }
    
    @Throws(FxaException::class)
    fun `getTokenServerEndpointUrl`(): String {
        return FfiConverterString.lift(
    callWithPointer {
    FxaException.ErrorHandler.rustCall { _status -> 
_UniFFILib.INSTANCE.uniffi_fxa_client_fn_method_firefoxaccount_get_token_server_endpoint_url(it, 
        _status)

}
}
    )
    }
    
    /**
     * Declares the sync15 InternalException alongside FxaException because deviceType comes from
     * the sync15 package and is lowered by that package's converter.
     */
    @Throws(FxaException::class, mozilla.appservices.sync15.InternalException::class)
    fun `initializeDevice`(`name`: String, `deviceType`: DeviceType, `supportedCapabilities`: List<DeviceCapability>) {
        callWithPointer {
    FxaException.ErrorHandler.rustCall { _status -> 
_UniFFILib.INSTANCE.uniffi_fxa_client_fn_method_firefoxaccount_initialize_device(it,
        FfiConverterString.lower(`name`),
        FfiConverterTypeDeviceType.lower(`deviceType`),
        FfiConverterSequenceTypeDeviceCapability.lower(`supportedCapabilities`),
        _status)

}
}
    }
    
    @Throws(FxaException::class)
    fun `pollDeviceCommands`(): List<IncomingDeviceCommand> {
        return FfiConverterSequenceTypeIncomingDeviceCommand.lift(
    callWithPointer {
    FxaException.ErrorHandler.rustCall { _status -> 
_UniFFILib.INSTANCE.uniffi_fxa_client_fn_method_firefoxaccount_poll_device_commands(it, 
        _status)

}
}
    )
    }
    
    @Throws(FxaException::class)
    fun `sendSingleTab`(`targetDeviceId`: String, `title`: String, `url`: String) {
        callWithPointer {
    FxaException.ErrorHandler.rustCall { _status -> 
_UniFFILib.INSTANCE.uniffi_fxa_client_fn_method_firefoxaccount_send_single_tab(it,
        FfiConverterString.lower(`targetDeviceId`),
        FfiConverterString.lower(`title`),
        FfiConverterString.lower(`url`),
        _status)

}
}
    }
    
    @Throws(FxaException::class)
    fun `setDeviceName`(`displayName`: String) {
        callWithPointer {
    FxaException.ErrorHandler.rustCall { _status -> 
_UniFFILib.INSTANCE.uniffi_fxa_client_fn_method_firefoxaccount_set_device_name(it,
        FfiConverterString.lower(`displayName`),
        _status)

}
}
    }
    
    @Throws(FxaException::class)
    fun `toJson`(): String {
        return FfiConverterString.lift(
    callWithPointer {
    FxaException.ErrorHandler.rustCall { _status -> 
_UniFFILib.INSTANCE.uniffi_fxa_client_fn_method_firefoxaccount_to_json(it, 
        _status)

}
}
    )
    }
    

}
