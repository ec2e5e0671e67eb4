/*
 * Produces a downscaled JPEG of a photo file and carries over the original's APP1 (EXIF) segment.
 * getScaledPhoto reads only the image bounds. When either side exceeds 640 pixels, it picks a
 * target size that keeps the aspect ratio, plus a decode sample factor. scaleImageAndCopyExifData
 * decodes, scales and compresses at quality 85, then copyExifData splices the original APP1
 * segment in after the start-of-image marker. The result is an in-memory stream, and null means no
 * scaling was needed or it failed.
 */
package com.soldaria.midp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PhotoScaler {
    private static final int MAX_PIXELS = 640;
    private static final int QUALITY = 85;

    public static InputStream getScaledPhoto(String filename) {
        InputStream inputStream = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);
        int oWidth = options.outWidth;
        int oHeight = options.outHeight;
        if (oWidth > MAX_PIXELS || oHeight > MAX_PIXELS) {
            int targetWidth;
            int targetHeight;
            // The longer side becomes 640. A 3000x4000 portrait gives 480x640 and inSampleSize
            // 3000/480 = 6, and a 4000x3000 landscape gives 640x480 with the same factor.
            if (oHeight > oWidth) {
                targetWidth = (oWidth * MAX_PIXELS) / oHeight;
                targetHeight = MAX_PIXELS;
                if (oWidth > targetWidth) {
                    options.inSampleSize = oWidth / targetWidth;
                }
            } else {
                targetWidth = MAX_PIXELS;
                targetHeight = (oHeight * MAX_PIXELS) / oWidth;
                if (oHeight > targetHeight) {
                    options.inSampleSize = oHeight / targetHeight;
                }
            }
            // Switched off so the next decode returns pixels rather than only bounds.
            options.inJustDecodeBounds = false;
            try {
                inputStream = scaleImageAndCopyExifData(filename, options, targetWidth, targetHeight);
            } catch (Exception ex) {
                ex.printStackTrace();
                inputStream = null;
            }
        }
        return inputStream;
    }

    private static InputStream scaleImageAndCopyExifData(String filename, BitmapFactory.Options options, int targetWidth, int targetHeight) throws IOException {
        Bitmap decodedBitmap = BitmapFactory.decodeFile(filename, options);
        // The sampled decode only approximates the target, so this scales to the exact target
        // size.
        Bitmap bitmap = Bitmap.createScaledBitmap(decodedBitmap, targetWidth, targetHeight, true);
        ByteArrayOutputStream scaledOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, scaledOutputStream);
        InputStream scaledInputStream = new ByteArrayInputStream(scaledOutputStream.toByteArray());
        InputStream originalStream = new BufferedInputStream(new FileInputStream(filename));
        return copyExifData(originalStream, scaledInputStream);
    }

    private static InputStream copyExifData(InputStream in, InputStream out) throws IOException {
        ByteArrayOutputStream combinedOut = new ByteArrayOutputStream();
        // The scan consumes the original stream up to just past the two length bytes, so the reads
        // below start at the segment's payload.
        int length = findStartOfExifData(in);
        if (length > 0) {
            skipJpegHeader(out, combinedOut);
            // write the APP1 marker and segment length, then the original EXIF data
            combinedOut.write(JPEG_APP1[0]);
            combinedOut.write(JPEG_APP1[1]);
            // Writes the length big-endian; the second byte equals length & 0xFF, so 4660 (0x1234)
            // is written as 18 then 52.
            combinedOut.write(length >> 8);
            combinedOut.write(length - ((length >> 8) << 8));
            // The segment length counts its own two bytes, so length - 2 payload bytes remain to
            // copy.
            byte[] exifBytes = new byte[length - 2];
            DataInputStream dis = new DataInputStream(in);
            dis.readFully(exifBytes);
            combinedOut.write(exifBytes);
        }
        // Appends everything after the scaled image's start-of-image marker, or the whole scaled
        // image when no APP1 segment was found.
        copy(out, combinedOut);
        final byte[] results = combinedOut.toByteArray();
        // in debug builds keep a copy of the scaled image in the cache directory
        if (Ln.isDebugEnabled()) {
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(new File(Utils.getContext().getCacheDir(), "temp_scaled_image.jpg"));
                InputStream is = new ByteArrayInputStream(results);
                copy(is, fileOutputStream);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            }
        }
        return new ByteArrayInputStream(results);
    }

    private static final int[] JPEG_SOI = {0xff, 0xd8};
    private static final int[] JPEG_APP1 = {0xff, 0xe1};

    private static int findStartOfExifData(InputStream original) throws IOException {
        int result = -1;
        boolean markerFound = false;
        // Scans byte by byte for 0xFF followed by 0xE1. Reaching the end of the stream leaves
        // result at -1, which makes copyExifData skip the splice.
        while (!markerFound) {
            int value = original.read();
            if (value == -1) {
                break;
            } else {
                if (value == JPEG_APP1[0]) {
                    value = original.read();
                    if (value == JPEG_APP1[1]) {
                        markerFound = true;
                    }
                }
            }
        }
        if (markerFound) {
            int length1 = original.read();
            int length2 = original.read();
            // Combines the two length bytes big-endian; for example, 0x12 and 0x34 give 4660.
            result = (length1 << 8) + length2;
        }
        return result;
    }

    // Copies the JPEG start-of-image marker to the output, failing if it is missing
    private static void skipJpegHeader(InputStream original, ByteArrayOutputStream result) throws IOException {
        for (int i = 0; i < JPEG_SOI.length; i++) {
            int value = original.read();
            if (value != JPEG_SOI[i]) {
                throw new IllegalArgumentException("InputStream is not a JPEG file");
            } else {
                result.write(value);
            }
        }
    }

    private static final int IO_BUFFER_SIZE = 4096;

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte data[] = new byte[IO_BUFFER_SIZE];
        int read = -1;
        // Copies in 4096-byte chunks until read returns -1; neither stream is closed here.
        while ((read = in.read(data)) != -1) {
            out.write(data, 0, read);
        }
    }
}
