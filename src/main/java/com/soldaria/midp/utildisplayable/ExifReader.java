/*
 * Parses the Exif APP1 segment of a JPEG to find a capture date and thumbnail location. A stream
 * is scanned segment by segment until APP1, whose payload is copied into a buffer; a byte array
 * can also be parsed directly. Parsing checks the Exif header, reads the TIFF header for byte
 * order, then walks IFD0, the Exif IFD and IFD1 through one shared read cursor. Static fields
 * remember the date's absolute stream offset so quickReadDate can jump straight there in later
 * files. It falls back to a full parse when that read yields zero.
 */
package com.soldaria.midp.utildisplayable;

import com.soldaria.midp.CogFileConnection;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

public class ExifReader
{
    private static final String netext = "no exif";
    private static final String wftext = "wrong exif format";

    /**
     * JPEG markers are a 0xFF byte followed by a code: 0xD8 is start of image and 0xE1 is APP1.
     */
    private static final int M = 0xff;
    private static final int M_JPG = 0xd8;
    private static final int M_APP1 = 0xe1;
    private static final byte M_SOI = (byte) 0xd8;
    private static final byte M_EOI = (byte) 0xd9;

    /**
     * II means little-endian order and MM big-endian, as set by the TIFF header.
     */
    private final static int II_BYTE_ORDER = 0;
    private final static int MM_BYTE_ORDER = 1;

    /**
     * Standard TIFF and Exif tag numbers, matched against each directory entry's tagId.
     */
    private final static int TIDDateTime = 0x0132;
    private final static int TIDDateTimeOriginal = 0x9003;
    private final static int TIDDateTimeDigitized = 0x9004;
    private final static int TIDDateUserComments = 0x9286;
    private final static int TIDJPEGInterchangeFormat = 0x0201;
    private final static int TIDJPEGInterchangeFormatLength = 0x0202;
    private final static int TIDXResolution = 0x011a;
    private final static int TIDYResolution = 0x011b;
    private final static int TIDYResolutionUnit = 0x0128;
    private final static int TIDYCbCrPositioning = 0x0213;
    private final static int TIDCompression = 0x103;
    private final static int TIDExifIFDPointer = 0x8769;

    private final static int M_SOS = 0xda;

    /**
     * Thumbnail fields are filled by read1IFD. thmbOffset is relative to the TIFF header and is -1
     * when the fallback scan finds no embedded JPEG start.
     */
    private int thmbSize;
    private int thmbOffset;
    private int thmbHeight;
    private int thmbWidth;
    private int thmbCompressed;
    private int thmbUnit;

    /**
     * tiffHeaderOffset is an index into ptr. The IFD and date offsets are stored relative to the
     * TIFF header, so their buffer index is tiffHeaderOffset plus the value.
     */
    private int tiffHeaderOffset = 0;
    private int IFD0Offset = 0;
    private int IFD1Offset = 0;
    private int exifIFDOffset = 0;
    private int modTimeOffset;
    private int modTimeLen;
    private int origTimeOffset;
    private int origTimeLen;

    /**
     * Set to true only when the whole APP1 parse succeeds.
     */
    public boolean exist;

    private static Calendar cal = null;

    /**
     * ptr holds the APP1 payload, count is the cursor shared by every read method, and end is the
     * exclusive limit for count.
     */
    private byte[] ptr;
    private int count;
    private int end;
    private int byteOrder = II_BYTE_ORDER;

    /**
     * Static and shared by all instances: App1Offset is the stream position where the APP1 payload
     * begins, and DateOffset is the absolute stream position of the last date located.
     */
    private static int App1Offset = 0;
    private static int DateOffset = 0;
    // "YYYY:MM:DD HH:MM:SS" and its terminating NUL
    private static byte[] DateString = new byte[20];

    /**
     * Fields of the last entry read by readTag. Each IFD entry is 12 bytes: a 2-byte id, a 2-byte
     * type, a 4-byte count and a 4-byte value or offset.
     */
    private int tagId;
    private int tagType;
    private int tagCount;
    private int tagValue;

    /**
     * Reads an unsigned 16-bit value in the current byte order and advances the cursor by 2. It
     * returns -1 without moving when fewer than 2 bytes remain; real values lie in 0..65535. For
     * example, bytes 2A 00 give 42 in II order and 10752 in MM order.
     */
    private final int readShort() {
        if (count + 2 > end) {
            return -1;
        }
        if (byteOrder == II_BYTE_ORDER) {
            return ((ptr[count++] & 0xff) | ((ptr[count++] << 8) & 0xff00));
        } else {
            return ((ptr[count++] << 8) & 0xff00) | (ptr[count++] & 0xff);
        }
    }

    /**
     * Reads 32 bits the same way and returns -1 when short of data. A stored value with its top
     * bit set also comes out negative, and callers that test for below zero treat it as failure.
     */
    private final int readInt() {
        if (count + 4 > end) {
            return -1;
        }
        if (byteOrder == II_BYTE_ORDER) {
            return (ptr[count++] & 0xff) | ((ptr[count++] << 8) & 0xff00)
                    | ((ptr[count++] << 16) & 0xff0000)
                    | ((ptr[count++] << 24) & 0xff000000);
        } else {
            return ((ptr[count++] << 24) & 0xff000000)
                    | ((ptr[count++] << 16) & 0xff0000)
                    | ((ptr[count++] << 8) & 0xff00) | (ptr[count++] & 0xff);
        }
    }

    /**
     * Stops at the first negative read. On failure the cursor may already have moved part of the
     * way through the entry.
     */
    private final boolean readTag() {
        tagId = readShort();
        if (tagId < 0) {
            return false;
        }
        tagType = readShort();
        if (tagType < 0) {
            return false;
        }
        tagCount = readInt();
        if (tagCount < 0) {
            return false;
        }
        tagValue = readInt();
        if (tagValue < 0) {
            return false;
        }
        return true;
    }

    private final boolean readTiffHeader() {
        if (count + 2 > end) {
            return false;
        }
        // Byte order doesn't matter for this read, because both "II" and "MM" repeat the same
        // byte.
        int endianType = ((ptr[count++] << 8) & 0xff00) | (ptr[count++] & 0xff);
        if (endianType == 0x4D4D) { // "MM"
            byteOrder = MM_BYTE_ORDER;
        } else if (endianType == 0x4949) { // "II"
            byteOrder = II_BYTE_ORDER;
        } else {
            // Moving count to end makes every later read fail.
            count = end;
            return false; // wrong
        }
        // The magic value 42 is read in the byte order just chosen.
        if (readShort() != 0x002A) { // 0x002A=42
            count = end; // exit. not TIFF header
            return false;
        } else {
            IFD0Offset = readInt();
            if (IFD0Offset < 0) {
                return false; // wrong
            } else {
                return true;
            }
        }
    }

    /**
     * Walks IFD0 at tiffHeaderOffset + IFD0Offset and records the DateTime value offset and
     * length. When it reaches the Exif IFD pointer it skips the remaining entries, so the cursor
     * lands on the next-IFD link, which is stored as IFD1Offset.
     */
    private final boolean read0IFD() {
        count = tiffHeaderOffset + IFD0Offset;
        int tagCount = readShort();
        if (this.tagCount < 0) {
            return false;
        }
        int tagOffset;
        int tagIndex;
        for (tagOffset = 0, tagIndex = tagCount; tagOffset < tagIndex; tagOffset++) {
            if (!readTag()) {
                return false;
            }
            switch (tagId) {
                case TIDDateTime:
                    modTimeOffset = tagValue;
                    modTimeLen = this.tagCount;
                    break;
                case TIDExifIFDPointer:
                    exifIFDOffset = tagValue;
                    // Example: with 10 entries and the pointer at index 3, 10 - 1 - 3 = 6 entries
                    // of 12 bytes, or 72 bytes, are skipped. Setting tagOffset to the count then
                    // ends the loop.
                    count += (tagCount - 1 - tagOffset)
                            * 12; // skip the restof IFD0
                    tagOffset = tagCount;
                    break;
                default:
                    break;
            }
        }
        // A link of 0 means there is no IFD1; -1 means the buffer ran out.
        tagIndex = readShort();
        if (tagIndex == -1) {
            return false;
        } else {
            IFD1Offset = tagIndex;
            return true;
        }
    }

    /**
     * With no IFD1, scans forward from wherever the earlier steps left the cursor for a 0xFF 0xD8
     * pair. If found, it is recorded as a compressed thumbnail of unknown size. If not, thmbOffset
     * becomes -1 but the parse still succeeds.
     */
    private boolean read1IFD() {
        if (IFD1Offset == 0) {
            int tagIndex = 0;
            while (true) {
                if (count >= end) {
                    break;
                }
                if (ptr[count] == (byte) M) {
                    count++;
                    // A 0xFF in the last byte compares 0 instead of indexing past end.
                    tagIndex = count < end ? ptr[count] : 0;
                    if (tagIndex == M_SOI) {
                        break;
                    }
                }
                count++;
            }
            if (count < end) {
                thmbCompressed = 1;
                // count points at the 0xD8, so count - 1 is the 0xFF byte, made relative to the
                // TIFF header.
                thmbOffset = (count - 1) - tiffHeaderOffset;
                thmbSize = 0;
                return true;
            } else {
                thmbOffset = -1;
            }
            return true;
        }
        // Reads the IFD1 entries. The directory counts as valid only when the short after its
        // entries is 0.
        count = tiffHeaderOffset + IFD1Offset;
        int tagCount = readShort();
        if (this.tagCount < 0) {
            return false;
        }
        int tagIndex;
        for (tagIndex = 0; tagIndex < tagCount; tagIndex++) {
            if (!readTag()) {
                return false;
            }
            switch (tagId) {
                case TIDJPEGInterchangeFormat:
                    thmbOffset = tagValue;
                    break;
                case TIDJPEGInterchangeFormatLength:
                    thmbSize = tagValue;
                    break;
                case TIDCompression:
                    thmbCompressed = tagValue;
                    break;
                case TIDXResolution:
                    thmbWidth = tagValue;
                    break;
                case TIDYResolution:
                    thmbHeight = tagValue;
                    break;
                case TIDYResolutionUnit:
                    thmbUnit = tagValue;
                    break;
                default:
                    break;
            }
        }
        return readShort() == 0;
    }

    /**
     * A zero pointer means IFD0 had no Exif IFD, which is not an error.
     */
    private boolean readExifIFD() {
        if (exifIFDOffset == 0) {
            return true;
        }
        count = tiffHeaderOffset + exifIFDOffset;
        int tagCount = readShort();
        if (this.tagCount < 0) {
            return false;
        }
        int tagIndex;
        for (tagIndex = 0; tagIndex < tagCount; tagIndex++) {
            if (!readTag()) {
                return false;
            }
            switch (tagId) {
                case TIDDateTimeOriginal:
                    origTimeOffset = tagValue;
                    origTimeLen = this.tagCount;
                    // Same skip as in read0IFD, so the cursor reaches the link after this
                    // directory.
                    count += (tagCount - 1 - tagIndex)
                            * 12; // skip the rest of the Exif IFD
                    tagIndex = tagCount;
                    break;
                default:
                    break;
            }
        }
        return readShort() == 0;
    }

    /**
     * findApp1Segment fills ptr, count and end itself, and readApp1 just reassigns them. A result
     * of zero or below leaves exist false. Each stream parse overwrites the static App1Offset.
     */
    private ExifReader(InputStream is) {
        exist = false;
        App1Offset = findApp1Segment(is);
        if (App1Offset > 0) {
            exist = readApp1(ptr, count, end);
        }
    }

    /**
     * offset is where the "Exif" header starts, and newSize is the exclusive end index rather than
     * a length from offset.
     */
    private ExifReader(byte[] data, int offset, int newSize) {
        exist = readApp1(data, offset, newSize);
    }

    // Returns the stream offset of the APP1 payload, or -1 if none is found.
    private final int findApp1Segment(InputStream fpIn) {
        if (fpIn != null) {

            int seg_len;

            byte tmp[] = new byte[2];

            try {
                // The stream must begin with 0xFF 0xD8.
                if (fpIn.read() != M) {
                    return -1;
                }
                if (fpIn.read() != M_JPG) {
                    return -1;
                }

                // pos counts the bytes consumed, starting after the 2-byte start marker.
                int pos = 2;
                int tmpM;
                do {
                    if (fpIn.read() != M) {
                        return -1;
                    }
                    tmpM = fpIn.read();
                    fpIn.read(tmp, 0, 2);
                    // marker prefix, marker code and the 2-byte length
                    pos += 4;
                    // The stored length includes its own 2 bytes, so 2 is subtracted to get the
                    // payload size; for example, bytes 00 10 give 14.
                    seg_len = ((tmp[0] << 8 & 0xff00) | (tmp[1] & 0xff)) - 2;

                    if (tmpM == M_APP1) {

                        // The buffer is 2 bytes larger than the payload, but end limits reads to
                        // seg_len.
                        ptr = new byte[seg_len + 2];
                        fpIn.read(ptr, 0, seg_len);
                        count = 0;
                        end = seg_len;
                        // pos is the stream offset of the payload's first byte: 6 when APP1 is the
                        // first segment, because 2 + 4 = 6.
                        return pos;

                    } else {
                        pos += seg_len;
                        fpIn.skip(seg_len);
                    }
                } while ((tmpM & 0xe0) == 0xe0);
            } catch (java.io.IOException e1) {
                return -1;
            }
        }
        return -1;

    }

    private boolean readApp1(byte[] ptr, int count, int end) {
        this.ptr = ptr;
        this.count = count;
        this.end = end;
        return ReadApp1Data();
    }

    public void reset() {
        ptr = null;
    }

    /**
     * Parses "YYYY:MM:DD HH:MM:SS" by digit arithmetic at fixed positions and checks only the
     * colon at index 4. Calendar months start at 0, so digits '1','2' at indices 5 and 6 set month
     * 12 - 1 = 11. The result is epoch milliseconds in the default time zone, and an exception
     * thrown while parsing yields 0.
     */
    public static long getCreationDate(byte[] d) {
        if (d[4] != ':') {
            return 0;
        }

        long creation_date = 0;
        try {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, 1000 * (d[0] - '0') + 100 * (d[1] - '0')
                    + 10 * (d[2] - '0') + (d[3] - '0'));
            cal.set(Calendar.MONTH, 10 * (d[5] - '0') + (d[6] - '0') - 1);
            cal.set(Calendar.DATE, 10 * (d[8] - '0') + (d[9] - '0'));
            cal.set(Calendar.HOUR_OF_DAY, 10 * (d[11] - '0') + (d[12] - '0'));
            cal.set(Calendar.MINUTE, 10 * (d[14] - '0') + (d[15] - '0'));
            cal.set(Calendar.SECOND, 10 * (d[17] - '0') + (d[18] - '0'));
            cal.set(Calendar.MILLISECOND, 0);
            Date date = cal.getTime();
            creation_date = date.getTime();
        } catch (Throwable t) {
            // Date parse failed
        }
        return creation_date;
    }

    /**
     * Clears the static offsets so the next quickReadDate does a full parse.
     */
    public static void init() {
        App1Offset = 0;
        DateOffset = 0;
        cal = Calendar.getInstance();
    }

    /**
     * With no remembered offset, runs a full parse. Otherwise it assumes this file keeps its date
     * at the same absolute offset as the last one, skips there and reads 20 bytes. If those bytes
     * parse to 0, it closes the stream, reopens it and runs a full parse, which also refreshes
     * DateOffset.
     */
    public static long quickReadDate(CogFileConnection fc) throws IOException {
        InputStream is = fc.openInputStream();
        long time = 0;
        if (DateOffset == 0) {
            ExifReader er = readExif(is);
            if (er != null) {
                time = er.getCreationDate();
            }
        } else {
            is.skip(DateOffset);
            is.read(DateString, 0, 20);
            time = getCreationDate(DateString);
            if (time == 0) { // failed to use previous FileDate
                is.close();
                is = fc.openInputStream();
                ExifReader er = readExif(is);
                if (er != null) {
                    time = er.getCreationDate();
                }
            }
        }
        is.close();

        return time;
    }

    public static ExifReader readExif(InputStream is) {
        ExifReader er = new ExifReader(is);
        if (!er.exist) {
            return null;
        } else {
            return er;
        }
    }

    public static ExifReader readExif(byte[] data, int offset, int newSize) {
        ExifReader er = new ExifReader(data, offset, newSize);
        if (!er.exist) {
            return null;
        } else {
            return er;
        }
    }

    /**
     * Prefers DateTimeOriginal, then DateTime, and otherwise returns 0. It records DateOffset
     * before the bounds check. For example, tiffHeaderOffset 6, origTimeOffset 200 and App1Offset
     * 6 give count 206 and DateOffset 212.
     */
    public long getCreationDate() {
        if (origTimeOffset != 0) {
            count = tiffHeaderOffset + origTimeOffset;
            DateOffset = count + App1Offset;
        } else if (modTimeOffset != 0) {
            count = tiffHeaderOffset + modTimeOffset;
            DateOffset = count + App1Offset;
        } else {
            return 0;
        }
        if (count < 0 || count + 20 > end) {
            return 0;
        }
        System.arraycopy(ptr, count, DateString, 0, 20);

        return (getCreationDate(DateString));
    }

    /**
     * Requires "Exif" followed by two zero bytes, with the TIFF header right after them. The steps
     * run in order, each relying on offsets or the cursor left by the one before, and any failure
     * fails the whole parse.
     */
    private final boolean ReadApp1Data() {
        if (count + 6 > end) {
            return false;
        }
        if ((ptr[count++] & 0xff) != 'E') {
            return false;
        }
        if ((ptr[count++] & 0xff) != 'x') {
            return false;
        }
        if ((ptr[count++] & 0xff) != 'i') {
            return false;
        }
        if ((ptr[count++] & 0xff) != 'f') {
            return false;
        }
        if ((ptr[count++] & 0xff) != 0) {
            return false;
        }
        if ((ptr[count++] & 0xff) != 0) {
            return false;
        }
        tiffHeaderOffset = count;
        if (readTiffHeader()) {
            if (read0IFD()) {
                if (readExifIFD()) {
                    if (read1IFD()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
