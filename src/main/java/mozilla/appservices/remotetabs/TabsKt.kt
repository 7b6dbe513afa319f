/*
 * Runs native calls with a fresh RustCallStatus, then lets checkCallStatus turn a non-success code
 * into an exception, so a return value reaches the caller only on success. It also picks the
 * native library name, which a system property can override. At load time it checks that the
 * native side's contract version and per-method checksums match the constants here, and throws a
 * RuntimeException on any mismatch.
 */
package mozilla.appservices.remotetabs

// Call a rust function that returns a Result<>.  Pass in the Error class companion that corresponds to the Err
internal inline fun <U, E: Exception> rustCallWithError(errorHandler: CallStatusErrorHandler<E>, callback: (RustCallStatus) -> U): U {
    // A new status for each call keeps a code left over from an earlier call from being read as
    // this call's result; the callback writes into it.
    var status = RustCallStatus();
    val return_value = callback(status)
    // The status is checked only after the callback returns, so on failure the callback's return
    // value is dropped and the exception goes to the caller.
    checkCallStatus(errorHandler, status)
    return return_value
}

/**
 * Works the same way as rustCallWithError; RustBuffer.free calls this one with
 * NullCallStatusErrorHandler.
 */
internal inline fun<T, E: Exception>rustCall(errorHandler: CallStatusErrorHandler<E>, callback: (RustCallStatus) -> T): T {
    val status = RustCallStatus();
    val returnValue = callback(status)
    checkCallStatus(errorHandler, status)
    return returnValue
}

// Check RustCallStatus and throw an error if the call wasn't successful
internal fun<E: Exception>checkCallStatus(errorHandler: CallStatusErrorHandler<E>, status: RustCallStatus) {
    if (status.isSuccess()) {
        return
    } else if (status.isError()) {
        // With code 1, the handler takes over error_buf and builds the exception from it;
        // NullCallStatusErrorHandler, for example, frees it and returns a fixed message.
        throw errorHandler.lift(status.error_buf)
    } else if (status.isPanic()) {
        // when the rust code sees a panic, it tries to construct a rustbuffer
        // with the message.  but if that code panics, then it just sends back
        // an empty buffer.
        if (status.error_buf.len > 0) {
            // FfiConverterString.lift decodes the buffer's UTF-8 bytes as the panic message and
            // frees the buffer afterwards.
            throw InternalException(FfiConverterString.lift(status.error_buf))
        } else {
            throw InternalException("Rust panic")
        }
    } else {
        // Reached for any code other than 0, 1 or 2.
        throw InternalException("Unknown rust call status: $status.code")
    }
}

@Synchronized
internal fun findLibraryName(componentName: String): String {
    // For componentName "tabs" the key is uniffi.component.tabs.libraryOverride; when that
    // property is set, its value replaces the fixed default name.
    val libOverride = System.getProperty("uniffi.component.$componentName.libraryOverride")
    if (libOverride != null) {
        return libOverride
    }
    return "megazord"
}

// Get the version of uniffi used to generate the bindings
internal fun uniffiCheckContractApiVersion(lib: _UniFFILib) {
    // Get the bindings contract version from our ComponentInterface
    val bindings_contract_version: Int = 22
    // Get the scaffolding contract version by calling the into the dylib
    val scaffolding_contract_version = lib.ffi_tabs_uniffi_contract_version()
    // The constant compiled into these bindings must equal the value the loaded library reports,
    // or the library is rejected before any other call.
    if (bindings_contract_version != scaffolding_contract_version) {
        throw RuntimeException("UniFFI contract version mismatch: try cleaning and rebuilding your project")
    }
}

@Suppress("UNUSED_PARAMETER")
internal fun uniffiCheckApiChecksums(lib: _UniFFILib) {
    // Each method and the constructor have their own expected checksum, and the first mismatch
    // throws. Int.toShort keeps only the low 16 bits, so literals above 32767 become negative; for
    // example, 33909 becomes -31627, and the native value must equal that signed number.
    if (lib.uniffi_tabs_checksum_method_tabsstore_get_all() != 15373.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_tabs_checksum_method_tabsstore_set_local_tabs() != 17436.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_tabs_checksum_method_tabsstore_register_with_sync_manager() != 21590.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_tabs_checksum_method_tabsstore_bridged_engine() != 20794.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_tabs_checksum_method_tabsbridgedengine_last_sync() != 16840.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_tabs_checksum_method_tabsbridgedengine_set_last_sync() != 33909.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_tabs_checksum_method_tabsbridgedengine_sync_id() != 50373.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_tabs_checksum_method_tabsbridgedengine_reset_sync_id() != 2722.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_tabs_checksum_method_tabsbridgedengine_ensure_current_sync_id() != 55504.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_tabs_checksum_method_tabsbridgedengine_prepare_for_sync() != 59046.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_tabs_checksum_method_tabsbridgedengine_sync_started() != 37933.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_tabs_checksum_method_tabsbridgedengine_store_incoming() != 29781.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_tabs_checksum_method_tabsbridgedengine_apply() != 38652.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_tabs_checksum_method_tabsbridgedengine_set_uploaded() != 5254.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_tabs_checksum_method_tabsbridgedengine_sync_finished() != 49672.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_tabs_checksum_method_tabsbridgedengine_reset() != 32521.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_tabs_checksum_method_tabsbridgedengine_wipe() != 63012.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // The constructor's checksum is checked last, so reaching the end of this function means every
    // listed entry point matched.
    if (lib.uniffi_tabs_checksum_constructor_tabsstore_new() != 4760.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
}
