package com.calvolia.runtime;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class PercentCodec {

    public PercentCodec() {
    }

    /**
     * Decodes with every escape turned into its byte, e.g. "a%41" gives "aA".
     */
    public static String decodePercent(String str) {
        return PercentCodec.decodePercentEscapes(str, false, false, false);
    }

    /**
     * Decodes %XX escapes into bytes and reads the result as UTF-8.
     *
     * @param str the encoded string
     * @param textBox when true, escapes of the reserved characters &amp; = , : ;
     *        are kept as they are
     * @return the decoded string, or null on failure or null input
     */
    public static String decodePercentEscapes(String str, boolean textBox, boolean url, boolean path) {
        if (str != null) {
            char[] cb = str.toCharArray();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream stream = null;
            int i = 0;
            try {
                stream = new DataOutputStream(buffer);

                while (i < cb.length) {
                    char c = cb[i++];
                    int ic = (int) c;
                    if (c == 37) { // 37 is ascii code for '%'
                        StringBuffer codeBuffer = new StringBuffer();
                        // Consumes the two characters after '%'. A '%' among the last two
                        // characters throws here and the method returns null.
                        codeBuffer.append(cb[i++]).append(cb[i++]);
                        // If the pair is not hex, the method returns null.
                        int code = ic;
                        try {
                            code = Integer.valueOf(codeBuffer.toString(), 16);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            return null;
                        }
                        // ASCII code 38 is & sign, ASCII 61 is = , ASCII 44 is
                        // comma, ASCII 58 is colon, ASCII 59 is semicolon.
                        if (textBox && (code == 38 || code == 61 || code == 44 || code == 58 || code == 59)) {
                            // With textBox set, e.g. "%3D" stays "%3D" instead of becoming '='.
                            stream.writeByte('%');
                            stream.writeByte(cb[i - 2]);
                            stream.writeByte(cb[i - 1]);
                            continue;
                        }

                        ic = code;
                    } else if (ic > 127) {
                        int start = i - 1;
                        if (Character.isHighSurrogate(c) && i < cb.length && Character.isLowSurrogate(cb[i]))
                            i++;
                        stream.write(new String(cb, start, i - start).getBytes("UTF-8"));
                        continue;
                    }

                    // writeByte keeps only the low 8 bits of the character.
                    stream.writeByte(ic);
                }

                stream.flush();
                buffer.flush();
                byte[] bytes = buffer.toByteArray();
                // Escaped bytes are read as UTF-8, so "%C3%A9" becomes "é".
                return Utf8Decoder.decode(bytes, 0, bytes.length);

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                try {
                    if (stream != null)
                        stream.close();
                    if (buffer != null)
                        buffer.close();
                } catch (Exception ex) {
                }
            }
        }
        return null;
    }
     
}
