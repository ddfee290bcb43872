/*
 * Reads a whole GIF into memory, parses the header and optional global colour table, then walks
 * the blocks. Each graphic control extension sets timing, disposal and transparency for the next
 * image. That image is LZW-decoded, drawn onto one shared ARGB canvas and saved before its
 * disposal changes the canvas. getFrameCount, getFrameDelays and getFrameFile describe the result
 * only after decode returns. The fields data and pos are scratch state for a single decode.
 */
package com.miui.zeus.gif;

import android.graphics.Bitmap;

import com.miui.zeus.logger.Logger;
import com.miui.zeus.utils.AppContext;
import com.miui.zeus.utils.HashUtils;
import com.miui.zeus.utils.StorageUtils;
import com.miui.zeus.utils.io.FileUtils;
import com.miui.zeus.utils.io.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Decodes a GIF87a/89a file into its composed frames, each saved as a PNG file in the gif's own
 * folder under {@link #CACHE_DIR}. One decoder a path, so the frames are decoded once.
 */
public class GifDecoder {
    private static final String TAG = "GifDecoder";
    /**
     * Built at class load from AppContext.getContext(), so AppContext.init must run before this
     * class is first touched; a null context fails the static initialiser. The "/gif/" is appended
     * because getCacheDirPath has no trailing slash.
     */
    public static final String CACHE_DIR = StorageUtils.getCacheDirPath(AppContext.getContext()) + "/gif/";

    private static final int DEFAULT_DELAY_MS = 100;
    private static final int MAX_CODES = 4096;
    /**
     * Disposal 2 clears the frame's rectangle to 0, fully transparent, after it is saved; disposal
     * 3 puts back the canvas as it was before the frame was drawn.
     */
    private static final int DISPOSE_BACKGROUND = 2;
    private static final int DISPOSE_PREVIOUS = 3;
    /**
     * Guarded by the synchronized getInstance; entries are never removed, so a decoder lasts as
     * long as the process.
     */
    private static final Map<String, GifDecoder> DECODERS = new HashMap<String, GifDecoder>();

    private final File frameDir;
    /**
     * volatile so a thread polling isDecoded sees true only after frameDelays has been assigned.
     */
    private volatile boolean decoded;
    private int[] frameDelays = new int[0];

    // the stream being decoded
    private byte[] data;
    /**
     * Read cursor into data; readByte returns 0 past the end, so truncated input yields zeros
     * instead of throwing.
     */
    private int pos;

    private GifDecoder(String gifPath) {
        // String.valueOf turns a null path into the text "null", so hash is never passed null.
        frameDir = new File(CACHE_DIR, HashUtils.hash(String.valueOf(gifPath)));
    }

    public static synchronized GifDecoder getInstance(String gifPath) {
        GifDecoder decoder = DECODERS.get(gifPath);
        if (decoder == null) {
            decoder = new GifDecoder(gifPath);
            DECODERS.put(gifPath, decoder);
        }
        return decoder;
    }

    public boolean isDecoded() {
        return decoded;
    }

    public int getFrameCount() {
        return frameDelays.length;
    }

    public int[] getFrameDelays() {
        // Returns the field itself, not a copy, so a caller's changes show through.
        return frameDelays;
    }

    /**
     * Frames are numbered from 0 in save order, so the third frame is 2.png; the file may not
     * exist before decode.
     */
    public File getFrameFile(int index) {
        return new File(frameDir, index + ".png");
    }

    public void decode(InputStream source) throws IOException {
        data = IoUtils.readBytes(source);
        pos = 0;
        // 13 bytes is the 6-byte signature plus the 7-byte logical screen descriptor; readBytes
        // returning null on a read error is reported here as not a gif.
        if (data == null || data.length < 13 || !new String(data, 0, 6, "US-ASCII").matches("GIF8[79]a")) {
            throw new IOException("not a gif");
        }
        pos = 6;
        int width = readShort();
        int height = readShort();
        // Bit 0x80 flags a global colour table; the low three bits give its size.
        int packed = readByte();
        pos += 2; // background colour index and aspect ratio
        int[] globalTable = (packed & 0x80) != 0 ? readColorTable(packed) : null;

        frameDir.mkdirs();
        FileUtils.prepareDirectory(frameDir);
        // One ARGB int per screen pixel, all 0 (transparent) at first; each frame is drawn over
        // what the previous one left.
        int[] canvas = new int[width * height];
        List<Integer> delays = new ArrayList<Integer>();
        int disposal = 0;
        int delay = DEFAULT_DELAY_MS;
        int transparentIndex = -1;
        boolean done = false;
        // Stops at the trailer, at any unknown block byte, or at the end of data.
        while (!done && pos < data.length) {
            int block = readByte();
            if (block == 0x21) {
                int label = readByte();
                if (label == 0xF9) {
                    pos++; // block size
                    int gce = readByte();
                    // Bits 2 to 4 hold the disposal method; bit 0 says whether the transparent
                    // index is valid.
                    disposal = (gce >> 2) & 7;
                    // Stored in hundredths of a second: 5 becomes 50 ms, and 0 falls back to
                    // DEFAULT_DELAY_MS.
                    int d = readShort() * 10;
                    delay = d > 0 ? d : DEFAULT_DELAY_MS;
                    int index = readByte();
                    transparentIndex = (gce & 1) != 0 ? index : -1;
                }
                // For a graphic control extension this consumes only the terminator byte; for any
                // other label it skips all the sub-blocks.
                skipSubBlocks();
            } else if (block == 0x2C) {
                int ix = readShort();
                int iy = readShort();
                int iw = readShort();
                int ih = readShort();
                int imagePacked = readByte();
                // A flagged local table wins over the global one; with neither, table is null and
                // no pixel is drawn.
                int[] table = (imagePacked & 0x80) != 0 ? readColorTable(imagePacked) : globalTable;
                boolean interlaced = (imagePacked & 0x40) != 0;
                int minCodeSize = readByte();
                // iw*ih fixes how many indices are produced; short data leaves the rest as index
                // 0.
                byte[] pixels = decodeLzw(minCodeSize, readSubBlocks(), iw * ih);

                // Taken before drawing, so that disposal 3 can restore the canvas after the save.
                int[] previous = disposal == DISPOSE_PREVIOUS ? canvas.clone() : null;
                for (int i = 0; i < ih; i++) {
                    // Places stored row i at its screen row; in an interlaced image 10 rows high,
                    // stored row 3 is row 2.
                    int y = iy + (interlaced ? interlacedRow(i, ih) : i);
                    for (int x = ix; x < ix + iw && y < height; x++) {
                        int index = pixels[i * iw + x - ix] & 0xff;
                        // Skips pixels off the screen, transparent ones and indices past the
                        // table, leaving the canvas value there.
                        if (x < width && index != transparentIndex && table != null && index < table.length) {
                            canvas[y * width + x] = table[index];
                        }
                    }
                }
                // The index is the number of frames saved so far, giving 0.png, 1.png and so on.
                saveFrame(canvas, width, height, delays.size());
                delays.add(delay);

                // Disposal changes the canvas only after the save, so it shapes the next frame,
                // not this one.
                if (disposal == DISPOSE_BACKGROUND) {
                    for (int y = iy; y < Math.min(iy + ih, height); y++) {
                        for (int x = ix; x < Math.min(ix + iw, width); x++) {
                            canvas[y * width + x] = 0;
                        }
                    }
                } else if (previous != null) {
                    canvas = previous;
                }
                // Control values apply to one image only; an image without its own extension gets
                // the defaults.
                disposal = 0;
                delay = DEFAULT_DELAY_MS;
                transparentIndex = -1;
            } else {
                done = true; // the trailer, or an unknown block
            }
        }
        data = null;

        int[] result = new int[delays.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = delays.get(i);
        }
        frameDelays = result;
        // Set after frameDelays, so a true isDecoded means the count and delays are final.
        decoded = true;
    }

    private int readByte() {
        return pos < data.length ? data[pos++] & 0xff : 0;
    }

    private int readShort() {
        // Little-endian, as GIF stores every 16-bit field: bytes 0x40 0x01 give 320.
        return readByte() | (readByte() << 8);
    }

    private int[] readColorTable(int packed) {
        // 2^(n+1) entries for low bits n: n=7 gives 256 entries from 768 bytes, each made opaque
        // by the 0xFF alpha.
        int[] table = new int[1 << ((packed & 7) + 1)];
        for (int i = 0; i < table.length; i++) {
            table[i] = 0xFF000000 | (readByte() << 16) | (readByte() << 8) | readByte();
        }
        return table;
    }

    private byte[] readSubBlocks() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each sub-block is a size byte followed by that many bytes, and a size of 0 ends the
        // chain; a length past the end is clipped.
        for (int size = readByte(); size > 0 && pos < data.length; size = readByte()) {
            int len = Math.min(size, data.length - pos);
            out.write(data, pos, len);
            pos += len;
        }
        return out.toByteArray();
    }

    private void skipSubBlocks() {
        for (int size = readByte(); size > 0 && pos < data.length; size = readByte()) {
            pos += size;
        }
    }

    // The row that the i-th stored row of an interlaced image stands in: passes of 8, 8, 4 and 2.
    private static int interlacedRow(int i, int height) {
        int[] starts = {0, 4, 2, 1};
        int[] steps = {8, 8, 4, 2};
        for (int pass = 0; pass < 4; pass++) {
            // Rows in this pass, rounded up: for height 10 the passes hold 2, 1, 2 and 5 rows, so
            // i=3 passes the first two and maps to row 2.
            int rows = (height - starts[pass] + steps[pass] - 1) / steps[pass];
            if (i < rows) {
                return starts[pass] + i * steps[pass];
            }
            i -= rows;
        }
        // The four passes cover every row, so this is reached only when i is at least height.
        return i;
    }

    private static byte[] decodeLzw(int minCodeSize, byte[] block, int pixelCount) {
        byte[] pixels = new byte[pixelCount];
        // With minCodeSize 8, clear is 256, end is 257, and new codes start at 258, read at first
        // as 9 bits.
        int clear = 1 << minCodeSize;
        int end = clear + 1;
        short[] prefix = new short[MAX_CODES];
        byte[] suffix = new byte[MAX_CODES];
        byte[] stack = new byte[MAX_CODES + 1];
        for (int i = 0; i < clear; i++) {
            suffix[i] = (byte) i;
        }
        int codeSize = minCodeSize + 1;
        int codeMask = (1 << codeSize) - 1;
        int available = clear + 2;
        int oldCode = -1;
        int first = 0;
        int bits = 0;
        int datum = 0;
        int in = 0;
        int out = 0;
        while (out < pixelCount) {
            // Bits are taken least significant first; when the input runs out, the pixels decoded
            // so far are returned and the rest stay 0.
            while (bits < codeSize) {
                if (in >= block.length) {
                    return pixels;
                }
                datum |= (block[in++] & 0xff) << bits;
                bits += 8;
            }
            int code = datum & codeMask;
            datum >>= codeSize;
            bits -= codeSize;
            if (code == clear) {
                codeSize = minCodeSize + 1;
                codeMask = (1 << codeSize) - 1;
                available = clear + 2;
                oldCode = -1;
                continue;
            }
            // The end code, or a code beyond the next free one, stops decoding; the remaining
            // pixels stay 0.
            if (code == end || code > available) {
                break;
            }
            // The first code after a clear is emitted as it is and adds no table entry.
            if (oldCode == -1) {
                pixels[out++] = suffix[code];
                oldCode = code;
                first = code;
                continue;
            }
            int inCode = code;
            int top = 0;
            // The code being defined by this very step: its string is the previous string plus
            // that string's first character.
            if (code == available) {
                stack[top++] = (byte) first;
                code = oldCode;
            }
            // Follows the prefix chain back to a single-pixel root, pushing suffixes, so the
            // string lies reversed on the stack.
            while (code >= clear) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xff;
            stack[top++] = (byte) first;
            // Adds the previous string plus this string's first character; once 4096 codes exist,
            // no more are added and the width stays at 12 bits.
            if (available < MAX_CODES) {
                prefix[available] = (short) oldCode;
                suffix[available] = (byte) first;
                available++;
                // Widens the codes when the next free code no longer fits: at available 512 with
                // mask 511, the width goes from 9 to 10 bits and the mask to 1023.
                if ((available & codeMask) == 0 && available < MAX_CODES) {
                    codeSize++;
                    codeMask += available;
                }
            }
            oldCode = inCode;
            // Pops the string back into order and stops at pixelCount, so excess data is cut off.
            while (top > 0 && out < pixelCount) {
                pixels[out++] = stack[--top];
            }
        }
        return pixels;
    }

    private void saveFrame(int[] canvas, int width, int height, int index) throws IOException {
        // The canvas already holds ARGB ints and is copied straight into the bitmap; PNG is
        // lossless, so the quality value 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(getFrameFile(index));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } finally {
            IoUtils.closeQuietly(out);
            // Recycled in finally, so the bitmap's pixel memory is freed even when writing fails.
            bitmap.recycle();
        }
        Logger.debug(TAG, "saved frame " + index + " of " + frameDir);
    }
}
