/*
 * Declares a buffered byte source that works as an okio Source and an NIO ReadableByteChannel. It
 * offers typed reads of bytes, big- and little-endian integers, UTF-8 text and byte strings.
 * Fixed-size reads declare EOFException for when too few bytes remain. exhausted, require and peek
 * let callers check the remaining data first.
 */
package stream.buffer;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

public interface BufferSource extends okio.Source, ReadableByteChannel {
    /**
     * Deprecated; peek also returns an okio.Buffer.
     */
    @Deprecated
    okio.Buffer buffer();

    boolean exhausted();

    void require(long byteCount) throws EOFException;

    byte readByte() throws EOFException;

    void readFully(byte[] dst) throws EOFException;

    void skip(long byteCount);

    okio.ByteString readByteString(long byteCount) throws EOFException;

    String readUtf8(long byteCount) throws EOFException;

    String readUtf8Line() throws EOFException;

    byte[] readByteArray();

    byte[] readBytes(long byteCount) throws EOFException;

    short readShort() throws EOFException;

    int readInt() throws EOFException;

    int readIntLe() throws EOFException;

    long readLong() throws EOFException;

    short readShortLe() throws EOFException;

    int readInto(okio.Options options);

    okio.Buffer peek();

    long readAll(okio.Sink sink);

    String readString(Charset charset);

    InputStream inputStream();

    long indexOf(byte b);
}
