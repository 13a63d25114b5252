/*
 * Provides countBytes, which reads an InputStream to its end in 8 KiB chunks and returns the total
 * number of bytes read.
 */
package util.streams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.google.common.base.Preconditions;

public final class ByteStreams {
    static byte[] newBuffer() {
        // Each call gets a fresh 8192-byte buffer, so concurrent calls share no state.
        return new byte[8192];
    }

    public static long countBytes(InputStream inputStream) throws IOException {
        byte[] buffer = newBuffer();
        long total = 0;
        while (true) {
            // A read may return fewer bytes than the buffer holds, or even 0. The loop therefore
            // adds the actual count and stops only on -1. For example, 10000 bytes arriving as
            // 8192 and then 1808 total 10000. The stream is left at its end and is not closed.
            long read = inputStream.read(buffer);
            if (read == -1) {
                return total;
            }
            total += read;
        }
    }

    static {
        new OutputStream() {
            @Override
            public void write(int b) {
            }

            @Override
            public void write(byte[] bytes) {
                Preconditions.checkNotNull(bytes);
            }

            @Override
            public void write(byte[] bytes, int off, int len) {
                Preconditions.checkNotNull(bytes);
            }

            @Override
            public String toString() {
                return "ByteStreams.nullOutputStream()";
            }
        };
    }
}
