/*
 * Bridges Kotlin callers to the native Glean library through JNA. Each public function creates a
 * RustCallStatus, lowers its arguments with FfiConverter objects and calls the matching symbol on
 * _UniFFILib.INSTANCE. It then passes the status to checkCallStatus, which turns a non-success
 * outcome into an exception, and lifts any raw return value into a Kotlin type only after that
 * check passes. findLibraryName and loadIndirect decide which shared library JNA binds. The two
 * uniffiCheck functions compare the version and checksum values that library reports against
 * constants held here, and throw on the first mismatch so an incompatible binary fails before any
 * real call.
 */
package mozilla.telemetry.glean.internal

import com.sun.jna.Library
import com.sun.jna.Native

/**
 * Integer codes for the foreign-function boundary: the three UNIFFI_CALLBACK values are distinct
 * (0, 1, 2) so a callback outcome can be told apart, while IDX_CALLBACK_FREE is an index that also
 * equals 0 and is not one of those status codes.
 */
const val IDX_CALLBACK_FREE = 0
const val UNIFFI_CALLBACK_SUCCESS = 0
const val UNIFFI_CALLBACK_ERROR = 1
const val UNIFFI_CALLBACK_UNEXPECTED_ERROR = 2

/**
 * Turns the status a native call filled in into either a plain return or a thrown exception. The
 * predicates are tested in order (success, error, panic), so the first one that holds decides the
 * outcome, and a status matching none of them reaches the final branch. Only the error branch
 * depends on E; panics and unrecognised codes always become InternalException, whatever handler
 * the caller supplied.
 */
internal fun <E:kotlin.Exception>checkCallStatus(errorHandler: CallStatusErrorHandler<E>, status: RustCallStatus) {
    when {
        status.isSuccess() -> {
            return
        }
        status.isError() -> {
            // The handler builds the exception from error_buf, so the exception type thrown here
            // is whatever that handler's lift returns; for rustCall the handler is
            // NullCallStatusErrorHandler.
            throw errorHandler.lift(status.error_buf)
        }
        status.isPanic() -> {
            // when the rust code sees a panic, it tries to construct a RustBuffer
            // with the message.  but if that code panics, then it just sends back
            // an empty buffer.
            if (status.error_buf.len > 0) {
                // A non-empty buffer holds the panic message, which is lifted as a string and
                // becomes the exception text; a buffer with len 0 means no message could be built,
                // so the fixed text below is used instead.
                throw InternalException(FfiConverterString.lift(status.error_buf))
            } else {
                throw InternalException("Rust panic")
            }
        }
        else -> {
            // Reached only when none of the three status predicates above holds.
            throw InternalException("Unknown rust call status: ${status}.code")
        }
    }
}

// Calls a Rust function that cannot return an error.
private inline fun <U> rustCall(callback: (RustCallStatus) -> U): U {
    // Reuses the shared call path with NullCallStatusErrorHandler as the handler for an error
    // status, so the functions below need no error type of their own.
    return rustCallWithError(NullCallStatusErrorHandler, callback)
}

/**
 * The order of steps is required: the native callback must write into status before
 * checkCallStatus reads it, and the return value is held back until the check passes, so a caller
 * never receives a value from a failed call. A new RustCallStatus is created on every call, so
 * concurrent calls never share one status object.
 */
private inline fun <U, E: Exception> rustCallWithError(errorHandler: CallStatusErrorHandler<E>, callback: (RustCallStatus) -> U): U {
    val status = RustCallStatus()
    val returnValue = callback(status)
    checkCallStatus(errorHandler, status)
    return returnValue
}

@Synchronized
internal fun findLibraryName(componentName: String) : String {
    // System.getProperty returns null when the property is unset, which sends control to the
    // default name below. For example, componentName "glean" reads
    // uniffi.component.glean.libraryOverride.
    val libOverride = System.getProperty("uniffi.component.$componentName.libraryOverride")
    if (libOverride != null) {
        return libOverride
    }
    // Without an override the fixed name "xul" is returned, so every component resolves to the
    // same library unless a property redirects it.
    return "xul"
}

@Suppress("UNCHECKED_CAST")
private inline fun <reified Lib : Library> loadIndirect(
    componentName: String
): Lib {
    // Because Lib is reified, its Java class can be handed to Native.load without the caller
    // passing it. JNA then binds the interface's methods to symbols in the library named by
    // findLibraryName.
    return Native.load<Lib>(findLibraryName(componentName), Lib::class.java)
}

/**
 * Compares the contract version 22 held here with the value the loaded library returns. Any
 * difference, higher or lower, throws, because the two sides cannot be assumed to use the same
 * calling conventions.
 */
internal fun `uniffiCheckContractApiVersion`(`lib`: _UniFFILib) {
    // Get the bindings contract version from our ComponentInterface
    val bindings_contract_version = 22
    // Get the scaffolding contract version by calling into the dylib
    val scaffolding_contract_version = lib.ffi_glean_uniffi_contract_version()
    if (bindings_contract_version != scaffolding_contract_version) {
        throw RuntimeException("UniFFI contract version mismatch: try cleaning and rebuilding your project")
    }
}

/**
 * Asks the loaded library for one checksum per exported function, method and constructor and
 * compares each with the constant written here. The checks run top to bottom and the first
 * mismatch throws, so entries after it are never checked. Each symbol named here must exist in the
 * library, because every check calls it directly.
 */
internal fun `uniffiCheckApiChecksums`(lib: _UniFFILib) {
    // Each constant is an Int narrowed with toShort(), so the comparison is made on 16-bit values.
    // Values above 32767 wrap to negatives, for example 39784.toShort() is -25752, and a returned
    // Short matches only when its 16 bits are the same.
    if (lib.uniffi_glean_checksum_func_glean_enable_logging() != 39784.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_func_glean_enable_logging_to_fd() != 2751.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_func_glean_initialize() != 48266.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_func_glean_shutdown() != 52890.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_func_glean_initialize_for_subprocess() != 41714.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_func_glean_set_upload_enabled() != 25426.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_func_glean_set_experiment_active() != 21908.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_func_glean_set_experiment_inactive() != 58468.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_func_glean_test_get_experiment_data() != 43392.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_func_glean_set_metrics_enabled_config() != 25366.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_func_glean_set_debug_view_tag() != 21824.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_func_glean_set_source_tags() != 4907.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_func_glean_set_log_pings() != 36545.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_func_glean_handle_client_active() != 56137.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_func_glean_handle_client_inactive() != 48873.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_func_glean_submit_ping_by_name() != 40897.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_func_glean_submit_ping_by_name_sync() != 34196.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_func_glean_set_test_mode() != 55989.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_func_glean_test_destroy_glean() != 4316.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_func_glean_set_dirty_flag() != 39520.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_func_glean_get_upload_task() != 49767.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_func_glean_process_ping_upload_response() != 65422.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // From here the checks cover methods on objects, grouped object by object, rather than free
    // functions.
    if (lib.uniffi_glean_checksum_method_pingtype_submit() != 50962.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_countermetric_add() != 47365.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_countermetric_test_get_value() != 63058.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_countermetric_test_get_num_recorded_errors() != 56124.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_timespanmetric_start() != 6571.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_timespanmetric_stop() != 21546.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_timespanmetric_cancel() != 59596.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_timespanmetric_set_raw_nanos() != 39042.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_timespanmetric_test_get_value() != 7894.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_timespanmetric_test_get_num_recorded_errors() != 11762.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_booleanmetric_set() != 597.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_booleanmetric_test_get_value() != 35783.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_booleanmetric_test_get_num_recorded_errors() != 60626.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_stringmetric_set() != 62613.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_stringmetric_test_get_value() != 16095.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_stringmetric_test_get_num_recorded_errors() != 57742.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_labeledcounter_get() != 7248.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_labeledcounter_test_get_num_recorded_errors() != 26211.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_labeledboolean_get() != 4867.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_labeledboolean_test_get_num_recorded_errors() != 15724.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_labeledstring_get() != 5522.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_labeledstring_test_get_num_recorded_errors() != 13978.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_stringlistmetric_add() != 31024.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_stringlistmetric_set() != 41402.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_stringlistmetric_test_get_value() != 1464.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_stringlistmetric_test_get_num_recorded_errors() != 8313.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_urlmetric_set() != 36199.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_urlmetric_test_get_value() != 58592.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_urlmetric_test_get_num_recorded_errors() != 907.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_uuidmetric_set() != 49112.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_uuidmetric_generate_and_set() != 34901.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_uuidmetric_test_get_value() != 32480.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_uuidmetric_test_get_num_recorded_errors() != 8136.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_quantitymetric_set() != 51163.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_quantitymetric_test_get_value() != 35617.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_quantitymetric_test_get_num_recorded_errors() != 59228.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_timingdistributionmetric_start() != 31196.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_timingdistributionmetric_stop_and_accumulate() != 41024.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Small constants such as 22 need no wrapping; toShort() keeps them unchanged.
    if (lib.uniffi_glean_checksum_method_timingdistributionmetric_cancel() != 22.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_timingdistributionmetric_accumulate_samples() != 9160.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_timingdistributionmetric_test_get_value() != 3198.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_timingdistributionmetric_test_get_num_recorded_errors() != 35988.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_memorydistributionmetric_accumulate() != 46433.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_memorydistributionmetric_accumulate_samples() != 27274.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_memorydistributionmetric_test_get_value() != 8859.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_memorydistributionmetric_test_get_num_recorded_errors() != 62949.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_customdistributionmetric_accumulate_samples() != 14500.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_customdistributionmetric_test_get_value() != 55411.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_customdistributionmetric_test_get_num_recorded_errors() != 51470.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_datetimemetric_set() != 16725.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_datetimemetric_test_get_value() != 5927.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_datetimemetric_test_get_value_as_string() != 34220.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_datetimemetric_test_get_num_recorded_errors() != 16978.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_eventmetric_record() != 37189.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_eventmetric_test_get_value() != 36379.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_eventmetric_test_get_num_recorded_errors() != 6822.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_ratemetric_add_to_numerator() != 64130.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_ratemetric_add_to_denominator() != 17127.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_ratemetric_test_get_value() != 21743.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_ratemetric_test_get_num_recorded_errors() != 8700.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_denominatormetric_add() != 59124.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_denominatormetric_test_get_value() != 22854.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_denominatormetric_test_get_num_recorded_errors() != 51262.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_numeratormetric_add_to_numerator() != 37957.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_numeratormetric_test_get_value() != 44879.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_numeratormetric_test_get_num_recorded_errors() != 38290.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_textmetric_set() != 30509.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_textmetric_test_get_value() != 60778.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_method_textmetric_test_get_num_recorded_errors() != 6599.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Constructor checksums come last, with one for each object type whose method checksums appear
    // above.
    if (lib.uniffi_glean_checksum_constructor_pingtype_new() != 35725.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_constructor_countermetric_new() != 5972.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_constructor_timespanmetric_new() != 44267.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_constructor_booleanmetric_new() != 18167.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_constructor_stringmetric_new() != 43908.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_constructor_labeledcounter_new() != 56816.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_constructor_labeledboolean_new() != 2276.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_constructor_labeledstring_new() != 64086.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_constructor_stringlistmetric_new() != 6498.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_constructor_urlmetric_new() != 36209.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_constructor_uuidmetric_new() != 42995.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_constructor_quantitymetric_new() != 22435.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_constructor_timingdistributionmetric_new() != 41739.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_constructor_memorydistributionmetric_new() != 36126.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_constructor_customdistributionmetric_new() != 13801.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_constructor_datetimemetric_new() != 2028.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_constructor_eventmetric_new() != 17257.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_constructor_ratemetric_new() != 64152.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_constructor_denominatormetric_new() != 21109.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_constructor_numeratormetric_new() != 19205.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_glean_checksum_constructor_textmetric_new() != 40789.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
}

// Runs the block and then destroys the object, ignoring any error raised while destroying it.
public inline fun <T : Disposable?, R> T.use(block: (T) -> R): R =
    try {
        // The block's result or exception propagates unchanged. destroy runs in the finally clause
        // either way, and the safe call skips it when the receiver is null.
        block(this)
    } finally {
        // Catching Throwable from destroy stops a cleanup failure from replacing the block's own
        // result or exception.
        try {
            this?.destroy()
        } catch (e: Throwable) {
            // swallow
        }
    }

/**
 * Takes no arguments and returns nothing, yet the status is still passed to checkCallStatus, so a
 * native panic reaches the caller as InternalException.
 */
public fun `gleanEnableLogging`() {
    return rustCall() { _status ->
    _UniFFILib.INSTANCE.uniffi_glean_fn_func_glean_enable_logging(_status)
}
}

/**
 * fd is an unsigned 64-bit value, so a caller holding an Int descriptor converts it to ULong
 * before calling. FfiConverterULong then lowers it for the native side.
 */
public fun `gleanEnableLoggingToFd`(`fd`: ULong) {
    return rustCall() { _status ->
    _UniFFILib.INSTANCE.uniffi_glean_fn_func_glean_enable_logging_to_fd(FfiConverterULong.lower(`fd`), _status)
}
}

/**
 * Lifting wraps the whole rustCall, so a failed status throws inside rustCall before
 * FfiConverterTypePingUploadTask ever reads the raw value.
 */
public fun `gleanGetUploadTask`()
        : PingUploadTask = 
    FfiConverterTypePingUploadTask.lift(
    rustCall(
        ) { _status ->
        _UniFFILib.INSTANCE.uniffi_glean_fn_func_glean_get_upload_task(_status)
        })
    

/**
 * Passes only the status; this and the inactive variant below are separate native entry points,
 * and nothing in these wrappers checks the order in which they are called.
 */
public fun `gleanHandleClientActive`() {
    return rustCall() { _status ->
    _UniFFILib.INSTANCE.uniffi_glean_fn_func_glean_handle_client_active( _status)
}
}

public fun `gleanHandleClientInactive`() {
    return rustCall() { _status ->
    _UniFFILib.INSTANCE.uniffi_glean_fn_func_glean_handle_client_inactive( _status)
}
}

/**
 * Initialize the global Glean object.
 */
public fun `gleanInitialize`(`cfg`: InternalConfiguration, `clientInfo`: ClientInfoMetrics, `callbacks`: OnGleanEvents) {
    // The three arguments are lowered in parameter order (cfg, clientInfo, callbacks) and passed
    // with the status. Because a native panic is thrown as InternalException, a caller that needs
    // to keep running has to catch it around this call.
    return rustCall() { _status ->
    _UniFFILib.INSTANCE.uniffi_glean_fn_func_glean_initialize(FfiConverterTypeInternalConfiguration.lower(`cfg`),FfiConverterTypeClientInfoMetrics.lower(`clientInfo`),FfiConverterTypeOnGleanEvents.lower(`callbacks`), _status)
}
}

/**
 * Initialize Glean for use in subprocess mode.
 *
 * # Arguments
 *
 * - `cfg` - the `InternalConfiguration` to set on launch
 *
 * # Returns
 *
 * This returns `false` if Glean initialization fails.
 */
public fun `gleanInitializeForSubprocess`(`cfg`: InternalConfiguration)
        : Boolean = 
    FfiConverterBoolean.lift(
    rustCall(
        ) { _status ->
        _UniFFILib.INSTANCE.uniffi_glean_fn_func_glean_initialize_for_subprocess(FfiConverterTypeInternalConfiguration.lower(`cfg`),_status)
        })
    

/**
 * The uuid String and the UploadResult are both lowered before the call. The UploadTaskAction is
 * lifted only once the status check has passed, so a failed call throws instead of returning an
 * action.
 */
public fun `gleanProcessPingUploadResponse`(`uuid`: String, `result`: UploadResult)
        : UploadTaskAction = 
    FfiConverterTypeUploadTaskAction.lift(
    rustCall(
        ) { _status ->
        _UniFFILib.INSTANCE.uniffi_glean_fn_func_glean_process_ping_upload_response(FfiConverterString.lower(`uuid`),FfiConverterTypeUploadResult.lower(`result`),_status)
        })
    

/**
 * Sets the debug view tag.
 */
public fun `gleanSetDebugViewTag`(`tag`: String)
        : Boolean = 
    FfiConverterBoolean.lift(
    rustCall(
        ) { _status ->
        _UniFFILib.INSTANCE.uniffi_glean_fn_func_glean_set_debug_view_tag(FfiConverterString.lower(`tag`),_status)
        })
    

/**
 * The Boolean is lowered with FfiConverterBoolean; there is no result, so only the status check
 * can report a problem.
 */
public fun `gleanSetDirtyFlag`(`flag`: Boolean) {
    return rustCall() { _status ->
    _UniFFILib.INSTANCE.uniffi_glean_fn_func_glean_set_dirty_flag(FfiConverterBoolean.lower(`flag`), _status)
}
}

/**
 * Set an experiment as active.
 */
public fun `gleanSetExperimentActive`(`experimentId`: String, `branch`: String, `extra`: Map<String, String>) {
    // extra is non-null, so a caller with no extra values passes an empty map. All three values
    // are lowered before the single native call.
    return rustCall() { _status ->
    _UniFFILib.INSTANCE.uniffi_glean_fn_func_glean_set_experiment_active(FfiConverterString.lower(`experimentId`),FfiConverterString.lower(`branch`),FfiConverterMapStringString.lower(`extra`), _status)
}
}

/**
 * Only the experiment id is needed here; the branch and extra values given to
 * gleanSetExperimentActive are not repeated.
 */
public fun `gleanSetExperimentInactive`(`experimentId`: String) {
    return rustCall() { _status ->
    _UniFFILib.INSTANCE.uniffi_glean_fn_func_glean_set_experiment_inactive(FfiConverterString.lower(`experimentId`), _status)
}
}

/**
 * Lowers flag and returns nothing; this Kotlin side keeps no copy of the setting.
 */
public fun `gleanSetLogPings`(`flag`: Boolean) {
    return rustCall() { _status ->
    _UniFFILib.INSTANCE.uniffi_glean_fn_func_glean_set_log_pings(FfiConverterBoolean.lower(`flag`), _status)
}
}

/**
 * The JSON text crosses as a plain String and is not parsed on this side, so malformed input is
 * seen only by the native code.
 */
public fun `gleanSetMetricsEnabledConfig`(`json`: String) {
    return rustCall() { _status ->
    _UniFFILib.INSTANCE.uniffi_glean_fn_func_glean_set_metrics_enabled_config(FfiConverterString.lower(`json`), _status)
}
}

/**
 * tags is lowered as a sequence with FfiConverterSequenceString. The Boolean returned is whatever
 * the native call reports, and it is lifted only after the status check passes.
 */
public fun `gleanSetSourceTags`(`tags`: List<String>)
        : Boolean = 
    FfiConverterBoolean.lift(
    rustCall(
        ) { _status ->
        _UniFFILib.INSTANCE.uniffi_glean_fn_func_glean_set_source_tags(FfiConverterSequenceString.lower(`tags`),_status)
        })
    

/**
 * Lowers flag and returns nothing; as with the other Unit wrappers, only a non-success status
 * causes an exception.
 */
public fun `gleanSetTestMode`(`flag`: Boolean) {
    return rustCall() { _status ->
    _UniFFILib.INSTANCE.uniffi_glean_fn_func_glean_set_test_mode(FfiConverterBoolean.lower(`flag`), _status)
}
}

/**
 * Tells glean whether upload should be enabled or not.
 */
public fun `gleanSetUploadEnabled`(`enabled`: Boolean) {
    // The single Boolean is lowered and passed with the status; no value comes back.
    return rustCall() { _status ->
    _UniFFILib.INSTANCE.uniffi_glean_fn_func_glean_set_upload_enabled(FfiConverterBoolean.lower(`enabled`), _status)
}
}

/**
 * Takes no arguments; after this returns, the shown code does nothing to block later calls through
 * these wrappers.
 */
public fun `gleanShutdown`() {
    return rustCall() { _status ->
    _UniFFILib.INSTANCE.uniffi_glean_fn_func_glean_shutdown( _status)
}
}

/**
 * Collects and submits a ping by name for eventual uploading
 *
 * # Arguments
 *
 * - `ping_name` - The name of the ping to submit
 * - `reason` - A string indicating the reason for submitting the ping.  Defaults to null.
 */
public fun `gleanSubmitPingByName`(`pingName`: String, `reason`: String? = null) {
    // reason is nullable and defaults to null, so callers can omit it; it is lowered with
    // FfiConverterOptionalString, while pingName must be non-null.
    return rustCall() { _status ->
    _UniFFILib.INSTANCE.uniffi_glean_fn_func_glean_submit_ping_by_name(FfiConverterString.lower(`pingName`),FfiConverterOptionalString.lower(`reason`), _status)
}
}

/**
 * Takes the same arguments as gleanSubmitPingByName but also returns a Boolean, lifted from the
 * native result after the status check.
 */
public fun `gleanSubmitPingByNameSync`(`pingName`: String, `reason`: String? = null)
        : Boolean = 
    FfiConverterBoolean.lift(
    rustCall(
        ) { _status ->
        _UniFFILib.INSTANCE.uniffi_glean_fn_func_glean_submit_ping_by_name_sync(FfiConverterString.lower(`pingName`),FfiConverterOptionalString.lower(`reason`),_status)
        })
    

/**
 * dataPath defaults to null and is lowered as an optional String, while clearStores is always
 * given and lowered as a Boolean.
 */
public fun `gleanTestDestroyGlean`(`clearStores`: Boolean, `dataPath`: String? = null) {
    return rustCall() { _status ->
    _UniFFILib.INSTANCE.uniffi_glean_fn_func_glean_test_destroy_glean(FfiConverterBoolean.lower(`clearStores`),FfiConverterOptionalString.lower(`dataPath`), _status)
}
}

/**
 * Test-only method that returns the current experiment data for an
 * experiment.
 *
 * Returns null if the experiment is not currently active.
 */
public fun `gleanTestGetExperimentData`(`experimentId`: String)
        : RecordedExperiment? = 
        FfiConverterOptionalTypeRecordedExperiment.lift(
        rustCall(
        ) { _status ->
        _UniFFILib.INSTANCE.uniffi_glean_fn_func_glean_test_get_experiment_data(FfiConverterString.lower(`experimentId`),_status)
    })
