/*
 * Converts HistoryVisitInfo to and from a byte buffer, field by field in the order url, title,
 * timestamp, visitType, isHidden, previewImageUrl, isRemote. visitType and previewImageUrl go
 * through their own converters, and the other fields use string, long and boolean converters.
 * read, allocationSize and write must list the fields identically.
 */
package mozilla.appservices.places.uniffi

import java.nio.ByteBuffer

public object FfiConverterTypeHistoryVisitInfo: FfiConverterRustBuffer<HistoryVisitInfo> {
    /**
     * Each read advances the buffer, so the two booleans are told apart only by position: isHidden
     * comes before previewImageUrl and isRemote comes after it.
     */
    override fun read(buf: ByteBuffer): HistoryVisitInfo {
        return HistoryVisitInfo(
            url = FfiConverterString.read(buf),
            title = FfiConverterOptionalString.read(buf),
            timestamp = FfiConverterLong.read(buf),
            visitType = FfiConverterTypeVisitType.read(buf),
            isHidden = FfiConverterBoolean.read(buf),
            previewImageUrl = FfiConverterOptionalTypeUrl.read(buf),
            isRemote = FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: HistoryVisitInfo): Int {
        return (
            FfiConverterString.allocationSize(value.url) +
            FfiConverterOptionalString.allocationSize(value.title) +
            FfiConverterLong.allocationSize(value.timestamp) +
            FfiConverterTypeVisitType.allocationSize(value.visitType) +
            FfiConverterBoolean.allocationSize(value.isHidden) +
            FfiConverterOptionalTypeUrl.allocationSize(value.previewImageUrl) +
            FfiConverterBoolean.allocationSize(value.isRemote)
        )
    }

    override fun write(value: HistoryVisitInfo, buf: ByteBuffer) {
            FfiConverterString.write(value.url, buf)
            FfiConverterOptionalString.write(value.title, buf)
            FfiConverterLong.write(value.timestamp, buf)
            FfiConverterTypeVisitType.write(value.visitType, buf)
            FfiConverterBoolean.write(value.isHidden, buf)
            FfiConverterOptionalTypeUrl.write(value.previewImageUrl, buf)
            FfiConverterBoolean.write(value.isRemote, buf)
    }
}
