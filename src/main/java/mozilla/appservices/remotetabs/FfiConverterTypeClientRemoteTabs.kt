/*
 * Encodes a ClientRemoteTabs as its five fields back to back: two strings, a device type from the
 * sync15 package, a Long timestamp and the list of tab records. The read, write and allocationSize
 * methods must all take the fields in the same order. The bytes carry no field tags, so changing
 * the order in one of them would misplace every later field.
 */
package mozilla.appservices.remotetabs

import java.nio.ByteBuffer

import mozilla.appservices.sync15.FfiConverterTypeDeviceType

internal object FfiConverterTypeClientRemoteTabs: FfiConverterRustBuffer<ClientRemoteTabs> {
    override fun read(buf: ByteBuffer): ClientRemoteTabs {
        return ClientRemoteTabs(
            clientId = FfiConverterString.read(buf),
            clientName = FfiConverterString.read(buf),
            deviceType = FfiConverterTypeDeviceType.read(buf),
            lastModified = FfiConverterLong.read(buf),
            remoteTabs = FfiConverterSequenceTypeRemoteTabRecord.read(buf),
        )
    }

    /**
     * Adds up each field's upper bound, so a buffer sized from this result can hold whatever write
     * emits.
     */
    override fun allocationSize(value: ClientRemoteTabs): Int {
        return FfiConverterString.allocationSize(value.clientId) +
                FfiConverterString.allocationSize(value.clientName) +
                FfiConverterTypeDeviceType.allocationSize(value.deviceType) +
                FfiConverterLong.allocationSize(value.lastModified) +
                FfiConverterSequenceTypeRemoteTabRecord.allocationSize(value.remoteTabs)
    }

    override fun write(value: ClientRemoteTabs, buf: ByteBuffer) {
        FfiConverterString.write(value.clientId, buf)
        FfiConverterString.write(value.clientName, buf)
        FfiConverterTypeDeviceType.write(value.deviceType, buf)
        FfiConverterLong.write(value.lastModified, buf)
        FfiConverterSequenceTypeRemoteTabRecord.write(value.remoteTabs, buf)
    }
}
