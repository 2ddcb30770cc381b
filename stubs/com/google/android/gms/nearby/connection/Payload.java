/* Stand-in for Nearby's Payload: bytes, a file or a stream, with an id of its own. */
package com.google.android.gms.nearby.connection;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class Payload {
    public interface Type {
        int BYTES = 1;
        int FILE = 2;
        int STREAM = 3;
    }

    public static class File {
        private final java.io.File mFile;

        File(java.io.File file) {
            mFile = file;
        }

        public java.io.File asJavaFile() {
            return mFile;
        }
    }

    public static class Stream {
        private final InputStream mInputStream;

        Stream(InputStream inputStream) {
            mInputStream = inputStream;
        }

        public InputStream asInputStream() {
            return mInputStream;
        }
    }

    private static long sLastId;
    private final long mId;
    private final int mType;
    private final byte[] mBytes;
    private final File mFile;
    private final Stream mStream;

    private Payload(long id, int type, byte[] bytes, File file, Stream stream) {
        mId = id;
        mType = type;
        mBytes = bytes;
        mFile = file;
        mStream = stream;
    }

    public static Payload fromBytes(byte[] bytes) {
        return new Payload(++sLastId, Type.BYTES, bytes, null, null);
    }

    public static Payload fromFile(java.io.File file) throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        return new Payload(++sLastId, Type.FILE, null, new File(file), null);
    }

    public static Payload fromStream(InputStream inputStream) {
        return new Payload(++sLastId, Type.STREAM, null, null, new Stream(inputStream));
    }

    /** What a receiver gets: the same payload, but a file as a copy of its own. */
    Payload copyForReceiver() throws IOException {
        // Bytes and stream payloads reach the receiver as this same object, sharing the sender's
        // array and InputStream, unlike Nearby, where the receiver gets data of its own.
        if (mFile == null) {
            return this;
        }
        java.io.File copy = java.io.File.createTempFile("payload", null);
        Files.copy(mFile.asJavaFile().toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return new Payload(mId, mType, null, new File(copy), null);
    }

    public long getId() {
        return mId;
    }

    public int getType() {
        return mType;
    }

    public byte[] asBytes() {
        return mBytes;
    }

    public File asFile() {
        return mFile;
    }

    public Stream asStream() {
        return mStream;
    }
}
