/*
 * Declares a buffered byte sink that works both as an okio Sink and as an NIO WritableByteChannel.
 * Each write method returns the sink itself so calls can be chained.
 */
package stream.buffer;

import java.nio.channels.WritableByteChannel;

public interface BufferSink extends okio.Sink, WritableByteChannel {
    okio.Buffer buffer();

    BufferSink write(okio.ByteString byteString);

    BufferSink write(byte[] source);

    BufferSink write(byte[] source, int offset, int byteCount);

    long writeAll(okio.Source source);

    BufferSink writeUtf8(String string);

    BufferSink writeByte(int b);

    BufferSink writeShort(int s);

    BufferSink writeInt(int i);

    BufferSink writeIntLe(int i);

    BufferSink writeLong(long v);

    BufferSink writeDecimalLong(long v);

    BufferSink emitCompleteSegments();

    @Override
    void flush();
}
