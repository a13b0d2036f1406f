/*
 * Asks a list of image header parsers, in list order, for an image's orientation or its type, and
 * stops at the first parser that gives a known answer. Each public entry point takes one kind of
 * source: a file descriptor rewinder, an InputStream or a ByteBuffer. It wraps that source in a
 * callback that feeds one parser at a time, then hands the callback to getOrientationFromParsers
 * or getImageTypeFromParsers, which own the loop. Every callback puts its source back at the start
 * after each parser, whether the parser succeeds or fails, so the next parser and the caller read
 * from the same position.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.bumptech.glide.util.ByteBufferUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class ImageHeaderParserUtils {

    /**
     * Each parser gets a fresh buffered stream over the same descriptor, opened only after
     * rewindAndGet has put the descriptor back at the start. The stream's buffer comes from
     * arrayPool and is handed back with release on both the success path and the failure path. The
     * descriptor is then rewound again, so later readers begin at offset zero.
     */
    public static int getOrientation(final List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, final ArrayPool arrayPool) throws IOException {
        return getOrientationFromParsers(list, new OrientationCallback() {
            @Override
            public int getOrientation(ImageHeaderParser imageHeaderParser) throws IOException {
                RecyclableBufferedInputStream stream = null;
                int orientation;
                try {
                    stream = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), arrayPool);
                    orientation = imageHeaderParser.getOrientation(stream, arrayPool);
                } catch (Throwable th) {
                    // stream is still null when opening the descriptor or building the buffered
                    // stream threw, so there is nothing to release. Catching Throwable restores
                    // the buffer and the descriptor position even for unchecked errors, and then
                    // rethrows the same throwable unchanged.
                    if (stream != null) {
                        stream.release();
                    }
                    parcelFileDescriptorRewinder.rewindAndGet();
                    throw th;
                }
                stream.release();
                parcelFileDescriptorRewinder.rewindAndGet();
                return orientation;
            }
        });
    }

    /**
     * A null stream gives -1 without asking any parser. A stream without mark support is wrapped
     * in a pooled buffered stream so that it can be reset. The mark is set once, before any parser
     * reads, and each parser may read up to 5242880 bytes past it before reset is no longer
     * guaranteed to return there.
     */
    public static int getOrientation(final List<ImageHeaderParser> list, InputStream inputStream, final ArrayPool arrayPool) throws IOException {
        if (inputStream == null) {
            return -1;
        }
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, arrayPool);
        }
        inputStream.mark(5242880);
        // A final copy is needed because inputStream may have been reassigned above, and the
        // anonymous class can capture only effectively final locals.
        final InputStream inputStream2 = inputStream;
        return getOrientationFromParsers(list, new OrientationCallback() {
            @Override
            public int getOrientation(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getOrientation(inputStream2, arrayPool);
                } finally {
                    // Reset runs in finally, so a parser that throws still leaves the stream at
                    // the mark for the caller.
                    inputStream2.reset();
                }
            }
        });
    }

    /**
     * A null buffer gives -1. Every parser reads the same buffer, and ByteBufferUtil.rewind after
     * each attempt puts its position back for the next parser and for the caller.
     */
    public static int getOrientation(final List<ImageHeaderParser> list, final ByteBuffer byteBuffer, final ArrayPool arrayPool) throws IOException {
        if (byteBuffer == null) {
            return -1;
        }
        return getOrientationFromParsers(list, new OrientationCallback() {
            @Override
            public int getOrientation(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getOrientation(byteBuffer, arrayPool);
                } finally {
                    ByteBufferUtil.rewind(byteBuffer);
                }
            }
        });
    }

    /**
     * A result of -1 means a parser could not tell, so the loop goes on, and the first other value
     * wins; for example, answers of -1, 6 and 3 give 6. An empty list, or every parser answering
     * -1, yields -1. An IOException from any parser ends the loop and is passed up, so later
     * parsers are not tried.
     */
    public static int getOrientationFromParsers(List<ImageHeaderParser> list, OrientationCallback orientationCallback) throws IOException {
        int size = list.size();
        for (int i10 = 0; i10 < size; i10++) {
            int orientation = orientationCallback.getOrientation(list.get(i10));
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }

    /**
     * Uses the same open, release and rewind scheme as the descriptor form of getOrientation, but
     * the parser's getType takes only the stream.
     */
    public static ImageHeaderParser.ImageType getType(final List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, final ArrayPool arrayPool) throws IOException {
        return getImageTypeFromParsers(list, new ImageTypeCallback() {
            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException {
                RecyclableBufferedInputStream stream = null;
                ImageHeaderParser.ImageType type;
                try {
                    stream = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), arrayPool);
                    type = imageHeaderParser.getType(stream);
                } catch (Throwable th) {
                    if (stream != null) {
                        stream.release();
                    }
                    parcelFileDescriptorRewinder.rewindAndGet();
                    throw th;
                }
                stream.release();
                parcelFileDescriptorRewinder.rewindAndGet();
                return type;
            }
        });
    }

    /**
     * UNKNOWN takes the place of -1 here; otherwise the mark and reset handling matches the stream
     * form of getOrientation.
     */
    public static ImageHeaderParser.ImageType getType(final List<ImageHeaderParser> list, InputStream inputStream, final ArrayPool arrayPool) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, arrayPool);
        }
        inputStream.mark(5242880);
        final InputStream inputStream2 = inputStream;
        return getImageTypeFromParsers(list, new ImageTypeCallback() {
            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getType(inputStream2);
                } finally {
                    inputStream2.reset();
                }
            }
        });
    }

    /**
     * No pool is passed because the parser reads the buffer directly. The buffer is rewound after
     * each parser.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, final ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return getImageTypeFromParsers(list, new ImageTypeCallback() {
            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getType(byteBuffer);
                } finally {
                    ByteBufferUtil.rewind(byteBuffer);
                }
            }
        });
    }

    /**
     * UNKNOWN is the no-answer value: the first parser that returns anything else decides the
     * result. UNKNOWN comes back for an empty list or when every parser returns UNKNOWN.
     */
    public static ImageHeaderParser.ImageType getImageTypeFromParsers(List<ImageHeaderParser> list, ImageTypeCallback imageTypeCallback) throws IOException {
        int size = list.size();
        for (int i10 = 0; i10 < size; i10++) {
            ImageHeaderParser.ImageType type = imageTypeCallback.getType(list.get(i10));
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * One attempt at reading orientation with a single parser. The callbacks in this class return
     * -1 when that parser gives no answer, and they put their source back to the start after each
     * call.
     */
    public interface OrientationCallback {
        int getOrientation(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    /**
     * Type counterpart of OrientationCallback, with UNKNOWN as the no-answer value.
     */
    public interface ImageTypeCallback {
        ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException;
    }
}
