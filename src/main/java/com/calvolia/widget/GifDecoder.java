/*
 * Decodes a GIF stream into a list of full-canvas bitmaps, each stored with the delay of its
 * image. readStream checks the signature, while readStreamNoHeader starts at the screen
 * descriptor; both then run readContents, which dispatches on block markers until the trailer or
 * an error. Each image passes through readFrame, decodeLzw (indices into pixels), composeFrame
 * (draws it over the previous frame according to that frame's disposal) and resetFrameState, which
 * keeps this frame's rectangle and disposal for the next one. All steps share state through
 * fields, and status is 0 on success, 1 on bad or truncated data, and 2 for a null stream.
 */
package com.calvolia.widget;

import com.calvolia.adapter.ui.GraphicsHelper;

import java.io.InputStream;
import java.util.Vector;

public class GifDecoder {
    protected int width;
    protected int height;
    protected boolean hasGlobalColorTable;
    protected int globalColorCount;
    protected int[] globalColorTable;
    protected int[] localColorTable;
    protected int[] activeColorTable;
    protected int bgIndex;
    protected int bgColor;
    protected int prevBgColor;
    protected int pixelAspect;
    protected boolean hasLocalColorTable;
    protected boolean interlaced;
    protected int localColorCount;
    protected int frameLeft;
    protected int frameTop;
    protected int frameWidth;
    protected int frameHeight;
    protected int lastLeft;
    protected int lastTop;
    protected int lastWidth;
    protected int lastHeight;
    protected Object frameImage;
    protected Object lastFrame;
    /**
     * Receives the logical screen width and height as soon as they are read, before they are
     * validated.
     */
    final GifPlayer sizeHolder;
    protected InputStream input;
    /**
     * Starts at 0 for each stream; the block loops in readContents, readNetscapeLoop and
     * skipBlocks stop as soon as it becomes nonzero.
     */
    protected int status;
    protected int frameCount;
    protected Vector frames;
    /**
     * Repeat count taken from a NETSCAPE2.0 application extension; it stays 1 when the stream has
     * none.
     */
    protected int loopCount = 1;
    protected int blockSize;
    /**
     * Holds the most recent data sub-block; 256 bytes covers the largest length, 255, that one
     * length byte can give.
     */
    protected byte[] blockBuffer = new byte[256];
    /**
     * Disposal of the image being read; resetFrameState moves it into lastDisposal, which
     * composeFrame uses for the next image.
     */
    protected int disposalMethod = 0;
    protected int lastDisposal = 0;
    protected boolean hasTransparency = false;
    /**
     * Delay in milliseconds from the latest graphic control extension; it is stored with the frame
     * and reset to 0 after each image.
     */
    protected int frameDelay = 0;
    protected int transparentIndex;
    /**
     * Color indices of the current image, frameWidth times frameHeight, row by row in decoded
     * order; the array is reused across frames while it is large enough.
     */
    protected byte[] pixels;
    /**
     * LZW string table: for each code, prefix holds the code of its string minus the last byte and
     * suffix holds that last byte, with up to 4096 entries.
     */
    protected short[] prefix;
    protected byte[] suffix;
    /**
     * Bytes of one decoded string in reverse order; decodeLzw pops one byte per output pixel.
     */
    protected byte[] pixelStack;

    public GifDecoder(GifPlayer gifPlayer) {
        this.sizeHolder = gifPlayer;
    }

    public int getFrameCount() {
        return this.frameCount;
    }

    /**
     * Returns the index field of the entry stored for frame i, or -1 when i is outside 0 to
     * frameCount - 1; the result is also left in frameDelay.
     */
    public int getFrameDelay(int i) {
        this.frameDelay = -1;
        if (i >= 0 && i < this.frameCount) {
            this.frameDelay = ((PendingItem) this.frames.elementAt(i)).index;
        }
        return this.frameDelay;
    }

    /**
     * Returns status. The stream is closed after parsing even when the data was bad, and a failure
     * while closing is printed without changing status.
     */
    public int readStream(InputStream inputStream) {
        resetState();
        if (inputStream != null) {
            this.input = inputStream;
            readHeaderAndScreen();
            if (!hasError()) {
                readContents();
                if (this.frameCount < 0) {
                    this.status = 1;
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        } else {
            this.status = 2;
        }
        return this.status;
    }

    /**
     * Same as readStream, but for input that begins at the logical screen descriptor with no
     * six-byte signature in front.
     */
    public int readStreamNoHeader(InputStream inputStream) {
        resetState();
        if (inputStream != null) {
            this.input = inputStream;
            readScreenDescriptor();
            if (!hasError()) {
                readContents();
                if (this.frameCount < 0) {
                    this.status = 1;
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        } else {
            this.status = 2;
        }
        return this.status;
    }

    /**
     * Returns the bitmap of frame i, or null for an index outside 0 to frameCount - 1.
     */
    public Object getFrame(int i) {
        if (i < 0 || i >= this.frameCount) {
            return null;
        }
        PendingItem pendingItem = (PendingItem) this.frames.elementAt(i);
        return pendingItem.value;
    }

    /**
     * Builds the canvas for the current image as a width times height ARGB array. It starts from
     * the previous frame's pixels according to that frame's disposal, paints this image's non-zero
     * colors at its offset, and stores the result as a bitmap in frameImage.
     */
    protected void composeFrame() {
        int[] dest = new int[this.width * this.height];
        if (this.lastDisposal > 0) {
            // Disposal 3 restores the frame before the previous one. frameCount already counts
            // this image, so for the third image frameCount is 3, i is 1, and frame 0 is used; for
            // the second image i is 0, so the canvas starts empty.
            if (this.lastDisposal == 3) {
                int i = this.frameCount - 2;
                if (i > 0) {
                    this.lastFrame = getFrame(i - 1);
                } else {
                    this.lastFrame = null;
                }
            }
            if (this.lastFrame != null) {
                GraphicsHelper.getPixels2(this.lastFrame, dest, 0, this.width, 0, 0, this.width, this.height);
                // Disposal 2 clears the previous image's rectangle, clipped to the canvas. It
                // fills with 0 when this image has transparency, and otherwise with the background
                // color saved with the previous frame.
                if (this.lastDisposal == 2) {
                    int fillColor = 0;
                    if (!this.hasTransparency) {
                        fillColor = this.prevBgColor;
                    }
                    for (int row = 0; row < this.lastHeight && this.lastTop + row < this.height; row++) {
                        int rowStart = (this.lastTop + row) * this.width;
                        int pixel = rowStart + this.lastLeft;
                        int lineEnd = rowStart + Math.min(this.lastLeft + this.lastWidth, this.width);
                        while (pixel < lineEnd) {
                            dest[pixel] = fillColor;
                            pixel++;
                        }
                    }
                }
            }
        }
        // interlaced frames are drawn in four passes with shrinking line steps
        int inc = 8;
        int pass = 1;
        int iline = 0;
        // Source row i goes to canvas row line. Without interlacing line equals i; with it, a
        // height of 10 gives rows 0, 8, 4, 2, 6, 1, 3, 5, 7, 9.
        for (int i = 0; i < this.frameHeight; i++) {
            int line = i;
            if (this.interlaced) {
                if (iline >= this.frameHeight) {
                    switch (++pass) {
                        case 2:
                            iline = 4;
                            break;
                        case 3:
                            iline = 2;
                            inc = 4;
                            break;
                        case 4:
                            iline = 1;
                            inc = 2;
                            break;
                    }
                }
                line = iline;
                iline += inc;
            }
            line += this.frameTop;
            // Rows below the canvas are skipped, and each row is clipped at the canvas's right
            // edge. sx always starts at row i of the source, so later rows stay aligned after a
            // clipped one.
            if (line < this.height) {
                int rowStart = line * this.width;
                int dx = rowStart + this.frameLeft;
                int rowEnd = rowStart + this.width;
                int dlim = dx + this.frameWidth;
                if (rowEnd < dlim)
                    dlim = rowEnd;
                int sx = i * this.frameWidth;
                while (dx < dlim) {
                    int index = this.pixels[sx++] & 0xFF;
                    int color = this.activeColorTable[index];
                    // readFrame sets the transparent entry to 0 while composing, so those pixels
                    // keep the canvas color beneath.
                    if (color != 0)
                        dest[dx] = color;
                    dx++;
                }
            }
        }
        this.frameImage = GraphicsHelper.createBitmapFromPixels(dest, this.width, this.height);
    }

    /**
     * Decodes the LZW sub-blocks of one image into pixels as color indices. Codes are read
     * least-significant bit first, and their width grows from data_size + 1 bits up to 12 as the
     * table fills.
     */
    protected void decodeLzw() {
        int rootCode, i;
        int npix = this.frameWidth * this.frameHeight;
        if (this.pixels == null || this.pixels.length < npix)
            this.pixels = new byte[npix];
        if (this.prefix == null)
            this.prefix = new short[4096];
        if (this.suffix == null)
            this.suffix = new byte[4096];
        if (this.pixelStack == null)
            this.pixelStack = new byte[4097];
        int data_size = readByte();
        // Only minimum code sizes 0 to 11 are accepted; any other value marks a format error
        // before any pixel is written.
        if (data_size < 0 || data_size > 11) {
            this.status = 1;
            return;
        }
        // For example, data_size 8 gives clear code 256, end code 257, first free code 258, a
        // starting width of 9 bits and a mask of 511.
        int clear = 1 << data_size;
        int end_of_information = clear + 1;
        int available = clear + 2;
        int old_code = -1;
        int code_size = data_size + 1;
        int code_mask = (1 << code_size) - 1;
        // Each root code stands for the single byte equal to its value, with no prefix.
        for (rootCode = 0; rootCode < clear; ++rootCode) {
            this.prefix[rootCode] = 0;
            this.suffix[rootCode] = (byte)rootCode;
        }
        int bi = 0, pi = 0, top = 0, first = 0, count = 0, bits = 0, datum = 0;
        for (int decoded = 0; decoded < npix; ) {
            if (top == 0) {
                // An empty stack means another code is needed. Bytes are shifted into datum until
                // it holds at least code_size bits, and a new sub-block is fetched when the
                // current one is used up; a zero or failed block length ends decoding.
                if (bits < code_size) {
                    if (count == 0) {
                        count = readBlock();
                        if (count <= 0)
                            break;
                        bi = 0;
                    }
                    datum += (this.blockBuffer[bi] & 0xFF) << bits;
                    bits += 8;
                    ++bi;
                    --count;
                    continue;
                }
                int n = datum & code_mask;
                datum >>= code_size;
                bits -= code_size;
                // A code beyond the next free code, or the end code, stops decoding. A clear code
                // restores the starting width and empties the table back to the roots.
                if (n > available || n == end_of_information)
                    break;
                if (n == clear) {
                    code_size = data_size + 1;
                    code_mask = (1 << code_size) - 1;
                    available = clear + 2;
                    old_code = -1;
                    continue;
                }
                // The first code after a clear must be a root: its byte is output directly and it
                // seeds old_code and first.
                if (old_code == -1) {
                    this.pixelStack[top++] = this.suffix[n];
                    old_code = n;
                    first = n;
                    continue;
                }
                int code = n;
                // A code equal to the next free one is not in the table yet. Its string is
                // old_code's string plus that string's first byte, so first is pushed and the
                // chain of old_code is followed.
                if (code == available) {
                    this.pixelStack[top++] = (byte)first;
                    code = old_code;
                }
                // Walks the chain toward a root, pushing bytes in reverse order, so the stack ends
                // up holding the string with its first byte on top.
                while (code > clear) {
                    this.pixelStack[top++] = this.suffix[code];
                    code = this.prefix[code];
                }
                first = this.suffix[code] & 0xFF;
                // Once the table holds 4096 entries, decoding stops at this point instead of
                // adding another.
                if (available >= 4096)
                    break;
                this.pixelStack[top++] = (byte)first;
                this.prefix[available] = (short)old_code;
                this.suffix[available] = (byte)first;
                ++available;
                // The width grows when the next free code needs another bit. For example, at 9
                // bits available reaching 512 makes 512 & 511 equal 0, so the width becomes 10 and
                // the mask 511 + 512 = 1023; the width never exceeds 12.
                if ((available & code_mask) == 0 && available < 4096) {
                    ++code_size;
                    code_mask += available;
                }
                old_code = n;
            }
            // Control only reaches here with a non-empty stack, so each outer pass pops exactly
            // one pixel.
            --top;
            this.pixels[pi] = this.pixelStack[top];
            ++pi;
            ++decoded;
        }
        // Pixels not reached because the data ended early are set to index 0.
        for (i = pi; i < npix; ++i)
            this.pixels[i] = 0;
    }

    /**
     * Reads ncolors RGB triples, looping over partial reads, into a 256-entry table of opaque ARGB
     * colors with unused entries left 0, so any 8-bit index can be looked up. A short read sets
     * status 1 and returns null; for example, bytes 255, 128, 0 give 0xFFFF8000.
     */
    protected int[] readColorTable(int ncolors) {
        int nbytes = 3 * ncolors;
        int i = 0;
        byte[] c = new byte[nbytes];
        try {
            int n;
            while (i < nbytes && (n = this.input.read(c, i, nbytes - i)) > 0)
                i += n;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (i < nbytes) {
            this.status = 1;
            return null;
        }
        int[] tab = new int[256];
        i = 0;
        int j = 0;
        while (i < ncolors) {
            int r = c[j++] & 0xFF;
            int g = c[j++] & 0xFF;
            int b = c[j++] & 0xFF;
            tab[i++] = 0xFF000000 | r << 16 | g << 8 | b;
        }
        return tab;
    }

    protected boolean hasError() {
        return (this.status != 0);
    }

    /**
     * Prepares for a new stream by clearing status, the frame list and both color tables.
     */
    protected void resetState() {
        this.status = 0;
        this.frameCount = 0;
        this.frames = new Vector();
        this.globalColorTable = null;
        this.localColorTable = null;
    }

    /**
     * Returns the next byte as 0 to 255, or -1 at end of stream; an I/O exception sets status 1
     * and returns 0.
     */
    protected int readByte() {
        int i = 0;
        try {
            i = this.input.read();
        } catch (Exception e) {
            this.status = 1;
        }
        return i;
    }

    /**
     * Reads a length byte, then that many bytes into blockBuffer, looping over partial reads, and
     * returns the number read. It sets status 1 when fewer bytes than the length arrive; a zero
     * length is the terminator and reads nothing.
     */
    protected int readBlock() {
        this.blockSize = readByte();
        int i = 0;
        if (this.blockSize > 0)
            while (true) {
                try {
                    int j = 0;
                    j = this.input.read(this.blockBuffer, i, this.blockSize - i);
                    if (j == -1)
                        break;
                    i += j;
                    if (i < this.blockSize)
                        continue;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        if (i < this.blockSize)
            this.status = 1;
        return i;
    }

    /**
     * Dispatches on GIF markers until the trailer or an error: 33 begins an extension (249 graphic
     * control, 255 application), 44 an image descriptor, and 59 the trailer. Stray 0 bytes are
     * skipped, and any other byte is a format error.
     */
    protected void readContents() {
        StringBuffer appName;
        boolean done = false;
        while (!done && !hasError()) {
            int code = readByte();
            switch (code) {
                case 33:
                    code = readByte();
                    switch (code) {
                        case 249:
                            readGraphicControl();
                            break;
                        case 255:
                            readBlock();
                            appName = new StringBuffer();
                            // The application identifier is the first 11 bytes of the first
                            // sub-block. Only NETSCAPE2.0 is parsed; any other application
                            // extension has its remaining sub-blocks skipped.
                            for (int i = 0; i < 11; i++)
                                appName.append((char)this.blockBuffer[i]);
                            if (appName.toString().equals("NETSCAPE2.0")) {
                                readNetscapeLoop();
                                break;
                            }
                            skipBlocks();
                            break;
                        default:
                            skipBlocks();
                            break;
                    }
                    break;
                case 44:
                    readFrame();
                    break;
                case 59:
                    done = true;
                    break;
                case 0:
                    break;
                default:
                    this.status = 1;
                    break;
            }
        }
    }

    /**
     * Reads a graphic control extension that applies to the next image. The first byte, the block
     * size, is discarded; disposal comes from bits 2 to 4 of the packed byte, with 0 treated as 1.
     * The delay is given in hundredths of a second, so 5 becomes 50 ms.
     */
    protected void readGraphicControl() {
        readByte();
        int packed = readByte();
        disposalMethod = (packed & 0x1c) >> 2;
        if (disposalMethod == 0) {
            disposalMethod = 1;
        }
        hasTransparency = (packed & 1) != 0;
        frameDelay = readShort() * 10;
        transparentIndex = readByte();
        readByte(); // 跳过终止符 (0x00)
    }

    /**
     * Reads the logical screen and its global color table; the background color is taken only when
     * its index fits the table.
     */
    protected void readScreenDescriptor() {
        readLogicalScreen();
        if (this.hasGlobalColorTable && !hasError()) {
            this.globalColorTable = readColorTable(this.globalColorCount);
            if (this.globalColorTable != null && this.bgIndex >= 0 && this.bgIndex < this.globalColorTable.length)
                this.bgColor = this.globalColorTable[this.bgIndex];
        }
    }

    /**
     * Only the first three signature bytes are checked for GIF, so the three version characters
     * are not checked; the screen and global table are then read as in readScreenDescriptor.
     */
    protected void readHeaderAndScreen() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 6; i++) sb.append((char)readByte());
        if (!sb.toString().startsWith("GIF")) {
            this.status = 1;
            return;
        }
        readLogicalScreen();
        if (this.hasGlobalColorTable && !hasError()) {
            this.globalColorTable = readColorTable(this.globalColorCount);
            if (this.globalColorTable != null && this.bgIndex >= 0 && this.bgIndex < this.globalColorTable.length)
                this.bgColor = this.globalColorTable[this.bgIndex];
        }
    }

    /**
     * Parses an image descriptor and picks the local or global color table, then decodes and
     * composes the image and appends it to the list with the current delay.
     */
    protected void readFrame() {
        this.frameLeft = readShort();
        this.frameTop = readShort();
        this.frameWidth = readShort();
        this.frameHeight = readShort();
        int packed = readByte();
        this.hasLocalColorTable = ((packed & 0x80) != 0);
        this.interlaced = ((packed & 0x40) != 0);
        // The table size is 2 raised to the low three bits plus one; for example, bits 3 give 2 <<
        // 3 = 16 colors.
        this.localColorCount = 2 << (packed & 0x7);
        if (this.hasLocalColorTable) {
            this.localColorTable = readColorTable(this.localColorCount);
            this.activeColorTable = this.localColorTable;
        } else {
            this.activeColorTable = this.globalColorTable;
            // Without a local table, a background index equal to the transparent index makes the
            // background color 0.
            if (this.bgIndex == this.transparentIndex)
                this.bgColor = 0;
        }
        if (this.activeColorTable == null || this.frameLeft < 0 || this.frameTop < 0
                || this.frameWidth < 0 || this.frameHeight < 0
                || (long) this.frameWidth * this.frameHeight > Integer.MAX_VALUE)
            this.status = 1;
        // The transparent entry is set to 0 in the active table so that composeFrame skips it; the
        // saved color is put back after the frame is stored.
        boolean transparent = this.hasTransparency && this.activeColorTable != null
                && this.transparentIndex >= 0 && this.transparentIndex < this.activeColorTable.length;
        int save = 0;
        if (transparent) {
            save = this.activeColorTable[this.transparentIndex];
            this.activeColorTable[this.transparentIndex] = 0;
        }
        if (!hasError()) {
            decodeLzw();
            skipBlocks();
            if (!hasError()) {
                this.frameCount++;
                // The count goes up before composeFrame runs, which relies on frameCount already
                // including this image when handling disposal 3.
                this.frameImage = GraphicsHelper.createBlankBitmap(this.width, this.height);
                composeFrame();
                this.frames.addElement(new PendingItem(this, this.frameImage, this.frameDelay));
                if (transparent)
                    this.activeColorTable[this.transparentIndex] = save;
                // Keeps this frame's rectangle, disposal, image and background as the
                // previous-frame values, and clears the graphic-control values, so an image
                // without its own extension gets disposal 0, no transparency and no delay.
                resetFrameState();
            }
        }
    }

    /**
     * Reads canvas size, global-table flag and size, background index and aspect byte; the size is
     * copied to sizeHolder before it is validated.
     */
    protected void readLogicalScreen() {
        this.width = readShort();
        this.height = readShort();
        this.sizeHolder.width = this.width;
        this.sizeHolder.height = this.height;
        if (this.width < 0 || this.height < 0 || (long) this.width * this.height > Integer.MAX_VALUE)
            this.status = 1;
        int packed = readByte();
        this.hasGlobalColorTable = ((packed & 0x80) != 0);
        this.globalColorCount = 2 << (packed & 0x7);
        this.bgIndex = readByte();
        this.pixelAspect = readByte();
    }

    /**
     * Reads sub-blocks up to the terminator. A sub-block whose first byte is 1 carries a
     * little-endian 16-bit loop count; for example, bytes 1, 5, 0 give 5.
     */
    protected void readNetscapeLoop() {
        do {
            readBlock();
            if (this.blockBuffer[0] == 1) {
                int b1 = this.blockBuffer[1] & 0xFF;
                int b2 = this.blockBuffer[2] & 0xFF;
                this.loopCount = b2 << 8 | b1;
            }
        } while (this.blockSize > 0 && !hasError());
    }

    /**
     * Builds a little-endian 16-bit value. Java evaluates the left read first, so that read is the
     * low byte; for example, 0x40 then 0x01 give 320.
     */
    protected int readShort() {
        return readByte() | readByte() << 8;
    }

    protected void resetFrameState() {
        this.lastDisposal = this.disposalMethod;
        this.lastLeft = this.frameLeft;
        this.lastTop = this.frameTop;
        this.lastWidth = this.frameWidth;
        this.lastHeight = this.frameHeight;
        this.lastFrame = this.frameImage;
        this.prevBgColor = this.bgColor;
        this.disposalMethod = 0;
        this.hasTransparency = false;
        this.frameDelay = 0;
        this.localColorTable = null;
    }

    /**
     * Consumes sub-blocks up to and including the zero-length terminator, or until an error
     * occurs.
     */
    protected void skipBlocks() {
        do {
            readBlock();
        } while (this.blockSize > 0 && !hasError());
    }
}
