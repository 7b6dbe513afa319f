package mozilla.telemetry.glean.internal

import java.nio.ByteBuffer

object FfiConverterTypePingUploadTask: FfiConverterRustBuffer<PingUploadTask>{
    override fun read(buf: ByteBuffer): PingUploadTask {
        // A leading Int tag picks the variant: 1 Upload, 2 Wait, 3 Done. Any other tag means the
        // buffer is out of step, so decoding stops.
        return when(buf.int) {
            1 -> PingUploadTask.Upload(
                request = FfiConverterTypePingRequest.read(buf),
            )
            2 -> PingUploadTask.Wait(
                time = FfiConverterULong.read(buf),
            )
            // The unused byte is still read so the buffer moves past it.
            3 -> PingUploadTask.Done(
                unused = FfiConverterByte.read(buf),
            )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * Each variant costs 4 tag bytes plus its field; a Wait, for example, is 4 plus the ULong size
     * of time.
     */
    override fun allocationSize(value: PingUploadTask): Int {
        return when(value) {
            is PingUploadTask.Upload -> {
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                (
                    4
                    + FfiConverterTypePingRequest.allocationSize(value.request)
                )
            }
            is PingUploadTask.Wait -> {
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                (
                    4
                    + FfiConverterULong.allocationSize(value.time)
                )
            }
            is PingUploadTask.Done -> {
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                (
                    4
                    + FfiConverterByte.allocationSize(value.unused)
                )
            }
        }
    }

    override fun write(value: PingUploadTask, buf: ByteBuffer) {
        when(value) {
            is PingUploadTask.Upload -> {
                // These tag numbers must match those in read; changing one breaks decoding of that
                // variant.
                buf.putInt(1)
                FfiConverterTypePingRequest.write(value.request, buf)
            }
            is PingUploadTask.Wait -> {
                buf.putInt(2)
                FfiConverterULong.write(value.time, buf)
            }
            is PingUploadTask.Done -> {
                buf.putInt(3)
                FfiConverterByte.write(value.unused, buf)
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }


}
