package com.mivino.selfietrigger.utilities;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Deflate compression of byte arrays, used for photos sent to the remote.
 */
public class CompressionUtils {

    public static byte[] compress(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);
        byte[] buffer = new byte[1024];
        while (!deflater.finished()) {
            outputStream.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        return outputStream.toByteArray();
    }

    /**
     * Throws DataFormatException on bytes that are not whole deflate data.
     */
    public static byte[] decompress(byte[] data) throws DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);
        byte[] buffer = new byte[1024];
        while (!inflater.finished()) {
            // Input used up before the end of the stream: the data ends early.
            if (inflater.needsInput() || inflater.needsDictionary()) {
                throw new DataFormatException("Incomplete deflate data");
            }
            outputStream.write(buffer, 0, inflater.inflate(buffer));
        }
        inflater.end();
        return outputStream.toByteArray();
    }
}
