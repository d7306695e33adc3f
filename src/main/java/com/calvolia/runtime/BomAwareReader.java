/*
 * Wraps a byte stream in a Reader whose charset is chosen from a leading byte-order mark.
 * Detection is lazy: the first read or close calls detectCharset, which reads up to four bytes and
 * picks UTF-32, UTF-8 or UTF-16 from the mark. It then pushes every byte after the mark back into
 * the stream, so decoding starts just past the mark. With no mark it uses defaultCharset, or the
 * platform charset when that is null, and nothing is skipped. All later reads go to the
 * InputStreamReader built once here.
 */
package com.calvolia.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

public class BomAwareReader extends Reader {
    InputStreamReader reader = null;//将字节流转化为符号流
    PushbackInputStream stream;//字节流
    String defaultCharset;//默认字符集

    public BomAwareReader(InputStream stream, String defaultCharset) {
        // The pushback capacity of 4 matches the bom buffer, so up to four unread bytes always
        // fit.
        this.stream = new PushbackInputStream(stream, 4);
        this.defaultCharset = defaultCharset;
    }

    /**
     * 监测字节流编码字符集
     *
     * @throws IOException
     */
    protected void detectCharset() throws IOException {

        if (this.reader == null) {

            byte[] bom = new byte[4];
            String encoding;

            int unread, n = stream.read(bom, 0, bom.length);
            // A single read may return fewer bytes than asked for, so this loop keeps reading
            // until four bytes arrive or the stream ends. An empty stream leaves n at -1, which
            // skips the loop.
            for (int r; n > 0 && n < bom.length && (r = stream.read(bom, n, bom.length - n)) > 0; ) {
                n += r;
            }

            // Read ahead four bytes and check for BOM marks.
            // Extra bytes are unread back to the stream, only BOM bytes are skipped.
            if (bom[0] == (byte) 0x00 && bom[1] == (byte) 0x00 && bom[2] == (byte) 0xFE &&
                    bom[3] == (byte) 0xFF) {
                encoding = "UTF-32BE";
                unread = n - 4;
            } else if (n == 4 && bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE &&
                    bom[2] == (byte) 0x00 && bom[3] == (byte) 0x00) {
                encoding = "UTF-32LE";
                unread = n - 4;
            } else if (bom[0] == (byte) 0xEF && bom[1] == (byte) 0xBB && bom[2] == (byte) 0xBF) {
                encoding = "UTF-8";
                // Example: the bytes EF BB BF 41 give n=4 and unread=1, so only 'A' is pushed
                // back.
                unread = n - 3;
            } else if (bom[0] == (byte) 0xFE && bom[1] == (byte) 0xFF) {
                encoding = "UTF-16BE";
                unread = n - 2;
            } else if (bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE) {
                encoding = "UTF-16LE";
                unread = n - 2;
            } else {

                // Unicode BOM mark not found, unread all bytes
                encoding = defaultCharset;
                // For an empty stream n is -1, so unread is negative and the unread step below is
                // skipped.
                unread = n;
            }

            if (unread > 0) {
                // The bytes after the mark start at index n - unread.
                this.stream.unread(bom, n - unread, unread);
            }

            if (encoding == null) {
                this.reader = new InputStreamReader(this.stream);
            } else {
                this.reader = new InputStreamReader(this.stream, encoding);
            }

        }

    }


    @Override
    public void close() throws IOException {
        // Closing runs detection first so that reader is never null here.
        this.detectCharset();
        this.reader.close();
    }


    @Override
    public int read(char[] buffer, int offset, int length) throws IOException {
        this.detectCharset();
        return this.reader.read(buffer, offset, length);
    }

}
