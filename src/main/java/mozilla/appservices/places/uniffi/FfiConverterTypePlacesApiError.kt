package mozilla.appservices.places.uniffi

import java.nio.ByteBuffer

/**
 * The error is encoded as a 4-byte Int tag followed by the reason string. Tags 1 to 6 must match
 * the numbers used in write. Renumbering would break decoding of values encoded by the other side.
 */
public object FfiConverterTypePlacesApiError : FfiConverterRustBuffer<PlacesApiException> {
    override fun read(buf: ByteBuffer): PlacesApiException {
        // An unknown tag throws a plain RuntimeException, not a PlacesApiException. Callers that
        // catch only PlacesApiException will not see it.
        return when(buf.int) {
            1 -> PlacesApiException.UnexpectedPlacesException(
                 FfiConverterString.read(buf),
                )
            2 -> PlacesApiException.UrlParseFailed(
                 FfiConverterString.read(buf),
                )
            3 -> PlacesApiException.PlacesConnectionBusy(
                 FfiConverterString.read(buf),
                )
            4 -> PlacesApiException.OperationInterrupted(
                 FfiConverterString.read(buf),
                )
            5 -> PlacesApiException.UnknownBookmarkItem(
                 FfiConverterString.read(buf),
                )
            6 -> PlacesApiException.InvalidBookmarkOperation(
                 FfiConverterString.read(buf),
                )
            else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
        }
    }

    /**
     * Every variant carries only a reason string, so each size is 4 plus that string's encoded
     * size.
     */
    override fun allocationSize(value: PlacesApiException) = when(value) {
        is PlacesApiException.UnexpectedPlacesException -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4
            + FfiConverterString.allocationSize(value.reason)
        )
        is PlacesApiException.UrlParseFailed -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4
            + FfiConverterString.allocationSize(value.reason)
        )
        is PlacesApiException.PlacesConnectionBusy -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4
            + FfiConverterString.allocationSize(value.reason)
        )
        is PlacesApiException.OperationInterrupted -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4
            + FfiConverterString.allocationSize(value.reason)
        )
        is PlacesApiException.UnknownBookmarkItem -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4
            + FfiConverterString.allocationSize(value.reason)
        )
        is PlacesApiException.InvalidBookmarkOperation -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4
            + FfiConverterString.allocationSize(value.reason)
        )
    }

    /**
     * A new variant needs a tag here, in read and in allocationSize. The exhaustive when reports a
     * missing case here and in allocationSize, but read has an else branch and reports nothing.
     */
    override fun write(value: PlacesApiException, buf: ByteBuffer) {
        when(value) {
            is PlacesApiException.UnexpectedPlacesException -> {
                buf.putInt(1)
                FfiConverterString.write(value.reason, buf)
                Unit
            }
            is PlacesApiException.UrlParseFailed -> {
                buf.putInt(2)
                FfiConverterString.write(value.reason, buf)
                Unit
            }
            is PlacesApiException.PlacesConnectionBusy -> {
                buf.putInt(3)
                FfiConverterString.write(value.reason, buf)
                Unit
            }
            is PlacesApiException.OperationInterrupted -> {
                buf.putInt(4)
                FfiConverterString.write(value.reason, buf)
                Unit
            }
            is PlacesApiException.UnknownBookmarkItem -> {
                buf.putInt(5)
                FfiConverterString.write(value.reason, buf)
                Unit
            }
            is PlacesApiException.InvalidBookmarkOperation -> {
                buf.putInt(6)
                FfiConverterString.write(value.reason, buf)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }
}
