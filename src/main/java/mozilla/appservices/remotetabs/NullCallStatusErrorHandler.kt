/*
 * Frees the error buffer without reading it and returns a generic InternalException instead.
 */
package mozilla.appservices.remotetabs

object NullCallStatusErrorHandler: CallStatusErrorHandler<InternalException> {
    override fun lift(error_buf: RustBuffer.ByValue): InternalException {
        RustBuffer.free(error_buf)
        return InternalException("Unexpected CALL_ERROR")
    }
}
