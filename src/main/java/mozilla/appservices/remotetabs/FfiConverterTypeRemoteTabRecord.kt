/*
 * Encodes one RemoteTabRecord as its title, URL history list, optional icon and lastUsed
 * timestamp. The read, write and allocationSize methods use this same fixed order. Only that order
 * tells the reader where each field begins, so it must match the byte layout the other side of the
 * boundary expects.
 */
package mozilla.appservices.remotetabs

import java.nio.ByteBuffer

internal object FfiConverterTypeRemoteTabRecord: FfiConverterRustBuffer<RemoteTabRecord> {
    override fun read(buf: ByteBuffer): RemoteTabRecord {
        return RemoteTabRecord(
            title = FfiConverterString.read(buf),
            urlHistory = FfiConverterSequenceString.read(buf),
            icon = FfiConverterOptionalString.read(buf),
            lastUsed = FfiConverterLong.read(buf),
        )
    }

    override fun allocationSize(value: RemoteTabRecord): Int {
        return FfiConverterString.allocationSize(value.title) +
                FfiConverterSequenceString.allocationSize(value.urlHistory) +
                FfiConverterOptionalString.allocationSize(value.icon) +
                FfiConverterLong.allocationSize(value.lastUsed)
    }

    override fun write(value: RemoteTabRecord, buf: ByteBuffer) {
        FfiConverterString.write(value.title, buf)
        FfiConverterSequenceString.write(value.urlHistory, buf)
        FfiConverterOptionalString.write(value.icon, buf)
        FfiConverterLong.write(value.lastUsed, buf)
    }
}
