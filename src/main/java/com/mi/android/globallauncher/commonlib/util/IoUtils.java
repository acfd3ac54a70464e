/*
 * Reads whole streams into byte arrays or strings while reusing memory. Each thread keeps its own
 * 4096-element byte and char buffers behind soft references, and output streams and writers come
 * from small pools whose managers empty them on reset. readBytes fills a pooled
 * ByteArrayOutputStream, and readString decodes through an InputStreamReader and runs copy into a
 * pooled StringWriter. Results are copied out before the pooled object is released, so callers
 * never hold pooled storage.
 */
package com.mi.android.globallauncher.commonlib.util;

import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.SoftReference;

public final class IoUtils {

    /**
     * Size of the temporary buffers used in {@link #readBytes(InputStream)} and {@link #copy(Reader, Writer)}.
     */
    private static final int BUFFER_SIZE = 4096;

    // Temporary buffers to hold bytes for I/O operations.
    private static final ThreadLocal<SoftReference<byte[]>> byteBufferRef = new ThreadLocal<SoftReference<byte[]>>();

    private static final ThreadLocal<SoftReference<char[]>> charBufferRef = new ThreadLocal<SoftReference<char[]>>();

    /**
     * resetInstance empties a stream before reuse so bytes from an earlier read cannot leak into
     * the next result.
     */
    private static final Pools.Pool<ByteArrayOutputStream> byteStreamPool = Pools
            .createPool(
                    new Pools.Manager<ByteArrayOutputStream>() {
                        @Override
                        public ByteArrayOutputStream createInstance() {
                            return new ByteArrayOutputStream();
                        }

                        @Override
                        public void resetInstance(ByteArrayOutputStream obj) {
                            obj.reset();
                        }
                    }, 2);

    private static final Pools.Pool<CharArrayWriter> charWriterPool = Pools.createPool(
            new Pools.Manager<CharArrayWriter>() {
                @Override
                public CharArrayWriter createInstance() {
                    return new CharArrayWriter();
                }

                @Override
                public void resetInstance(CharArrayWriter obj) {
                    obj.reset();
                }
            }, 2);

    private static final Pools.Pool<StringWriter> stringWriterPool = Pools.createPool(new Pools.Manager<StringWriter>() {
        @Override
        public StringWriter createInstance() {
            return new StringWriter();
        }

        @Override
        public void resetInstance(StringWriter obj) {
            // StringWriter has no reset method, so its backing StringBuffer is truncated to length
            // zero instead.
            StringBuffer sb = obj.getBuffer();
            sb.setLength(0);
        }
    }, 2);


    private static final String LINE_SEPARATOR;

    static {
        // The separator is captured by letting PrintWriter write one empty line, so it matches
        // exactly what println emits on this platform.
        StringWriter sw = stringWriterPool.acquire();
        PrintWriter pw = new PrintWriter(sw);
        pw.println();
        pw.flush();
        LINE_SEPARATOR = sw.toString();
        pw.close();
        stringWriterPool.release(sw);
    }

    /**
     * Reads the contents of the given {@link InputStream} to the end, writes them into a {@code byte[]} and returns said
     * byte array.
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream bos = byteStreamPool.acquire();
        byte[] buf;
        SoftReference<byte[]> ref = byteBufferRef.get();
        if (ref != null) {
            buf = ref.get();
        } else {
            buf = null;
        }

        // A buffer is allocated when this thread has none yet or the garbage collector cleared the
        // old one, and stored again for later calls.
        if (buf == null) {
            buf = new byte[BUFFER_SIZE];
            byteBufferRef.set(new SoftReference<byte[]>(buf));
        }

        int c;
        // read returns -1 only at end of stream; each pass writes just the c bytes actually read,
        // never the stale tail of the buffer.
        while ((c = in.read(buf)) != -1) {
            bos.write(buf, 0, c);
        }

        bos.flush();
        // toByteArray copies the bytes out before the stream goes back to the pool, where it may
        // be reset and handed to another caller.
        byte[] memoryBytes = bos.toByteArray();
        byteStreamPool.release(bos);
        return memoryBytes;
    }

    /**
     * Reads the contents of the given {@link InputStream} to the end, writes them into a {@link String}, and returns the String.
     */
    public static String readString(InputStream in) throws IOException {
        StringWriter sw = stringWriterPool.acquire();
        // InputStreamReader without a charset decodes with the platform default charset.
        IoUtils.copy(new InputStreamReader(in), sw);
        String content = sw.toString();
        stringWriterPool.release(sw);
        return content;
    }

    /**
     * Returns the number of chars copied, using the same per-thread soft buffer scheme as
     * readBytes.
     */
    private static long copy(Reader in, Writer out) throws IOException {
        long count = 0;
        char[] buffer;
        SoftReference<char[]> ref = charBufferRef.get();
        if (ref != null) {
            buffer = ref.get();
        } else {
            buffer = null;
        }

        if (buffer == null) {
            buffer = new char[BUFFER_SIZE];
            charBufferRef.set(new SoftReference<char[]>(buffer));
        }

        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            count += n;
        }

        out.flush();

        return count;
    }
}
