package com.calvolia.runtime;

import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.data.FileUtil;
import com.calvolia.app.AppManager;
import com.calvolia.app.MscApplication;
import com.calvolia.request.RequestTask;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;
import xml.impl.dom.XmlDocument;
import xml.impl.stream.XmlReader;

/**
 * Shared helpers of the runtime: string tests and parsing, colours, numbers and bytes, dates, URLs
 * and paths, XML decoding, the response cache and the serial event queue.
 */
public class StringUtil {

    /** Key of the text cipher (Base64Coder); the code gives no key, so it stays a placeholder. */
    private static final String CIPHER_KEY = "REPLACE_WITH_CIPHER_KEY_00000000";

    private static final Random random = new Random();
    private static int idCounter = 0;
    /** The XML decoder shared by every parse call, dropped again by reset(). */
    private static XmlReader decoder;
    /** The serial event queue and the thread that runs it. */
    private static final Vector queue = new Vector();
    private static Thread queueThread;

    // ---- emptiness and equality

    public static boolean isEmpty(Object o) {
        return o == null || (o instanceof CharSequence && ((CharSequence) o).length() == 0);
    }

    public static boolean isNullOrEmpty(Object o) {
        return isEmpty(o);
    }

    public static boolean isEmptyValue(Object o) {
        return isEmpty(o);
    }

    public static boolean isBlank(Object s) {
        return s == null || s.toString().trim().length() == 0;
    }

    public static boolean isBlankValue(String s) {
        return isBlank(s);
    }

    public static boolean hasText(String s) {
        return !isBlank(s);
    }

    public static boolean hasValue(String s) {
        return !isEmpty(s);
    }

    public static boolean isNull(Object o) {
        return o == null;
    }

    /** true for non-empty data: a byte array or text with content, or any other object. */
    public static boolean isValid(Object data) {
        if (data instanceof byte[]) {
            return ((byte[]) data).length > 0;
        }
        return !isEmpty(data);
    }

    public static boolean isEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equals(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean equal(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean areEqual(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean isSame(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean isSameString(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean isSameValue(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean isSameStack(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean sameText(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean equalsText(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean equalsString(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean equalsValue(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean matches(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean isTarget(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** Size and style names compare without regard to case. */
    public static boolean matchesName(String name, String expected) {
        return equalsIgnoreCase(name, expected);
    }

    // ---- searching

    public static boolean startsWith(String s, String prefix) {
        return s != null && prefix != null && s.startsWith(prefix);
    }

    public static boolean startsWithText(String s, String prefix) {
        return startsWith(s, prefix);
    }

    public static boolean endsWith(String s, String suffix) {
        return s != null && suffix != null && s.endsWith(suffix);
    }

    public static boolean hasSuffix(String s, String suffix) {
        return endsWith(s, suffix);
    }

    public static boolean endsWithIgnoreCase(String s, String suffix) {
        return s != null && suffix != null && s.toLowerCase().endsWith(suffix.toLowerCase());
    }

    public static int indexOf(String s, String part) {
        return s == null || part == null ? -1 : s.indexOf(part);
    }

    public static boolean contains(String s, String part) {
        return indexOf(s, part) >= 0;
    }

    public static boolean containsText(String s, String part) {
        return contains(s, part);
    }

    // ---- splitting and text

    /** Splits at every occurrence of the separator, keeping empty pieces; null text gives null. */
    public static String[] split(String s, String separator) {
        if (s == null) {
            return null;
        }
        if (isEmpty(separator)) {
            return new String[] { s };
        }
        ArrayList parts = new ArrayList();
        int start = 0;
        int index;
        while ((index = s.indexOf(separator, start)) >= 0) {
            parts.add(s.substring(start, index));
            start = index + separator.length();
        }
        parts.add(s.substring(start));
        return (String[]) parts.toArray(new String[parts.size()]);
    }

    /** Replaces every occurrence (or only the first when firstOnly). */
    public static String replace(String s, String from, String to, boolean firstOnly) {
        if (s == null || isEmpty(from)) {
            return s;
        }
        int at = s.indexOf(from);
        if (at < 0) {
            return s;
        }
        return firstOnly ? s.substring(0, at) + to + s.substring(at + from.length()) : s.replace(from, to);
    }

    public static String[] splitFields(String s, String separator) {
        return split(s, separator);
    }

    public static String[] tokenize(String s, String separator) {
        return split(s, separator);
    }

    /** Replaces {0}, {1} ... in the pattern by the arguments. */
    public static String format(String pattern, String[] args) {
        if (pattern == null || args == null) {
            return pattern;
        }
        String result = pattern;
        for (int i = 0; i < args.length; i++) {
            result = result.replace("{" + i + "}", args[i] == null ? "" : args[i]);
        }
        return result;
    }

    public static String formatMessage(String pattern, String[] args) {
        return format(pattern, args);
    }

    /**
     * Runs of spaces and tabs become one space and every line break "\r\n" (the row break a
     * table's text is cut at; the XML parser hands line breaks on as "\n").
     */
    public static String normalizeText(String s) {
        return s == null ? "" : s.replaceAll("[ \t]+", " ").replaceAll("\r\n|\r|\n", "\r\n");
    }

    public static String toText(Object o) {
        if (o == null) {
            return "";
        }
        if (o instanceof byte[]) {
            return Utf8Decoder.decode((byte[]) o, 0, ((byte[]) o).length);
        }
        return o.toString();
    }

    public static String describe(Object o) {
        return XmlUtil.isElement(o) ? XmlUtil.serialize(o) : String.valueOf(o);
    }

    public static String parseUserName(String name) {
        return name == null ? "" : name.trim();
    }

    /** The leading number of a text such as "MemTotal:  1024 kB" ("1024"; grouping commas skipped: "7,812 MB" gives "7812"), or "0". */
    public static String toNumberString(String s) {
        StringBuffer number = new StringBuffer();
        if (s != null) {
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if ((c >= '0' && c <= '9') || (c == '.' && number.length() > 0)) {
                    number.append(c);
                } else if (number.length() > 0 && c != ',') {
                    break;
                }
            }
        }
        return number.length() == 0 ? "0" : number.toString();
    }

    // ---- numbers

    /** A whole number, also as a script number writes it ("70.0"). */
    public static int parseInt(String s, int defaultValue) {
        if (s == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(s.trim().replaceFirst("\\.0+$", ""));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** Script values: a colour ("#RRGGBB", "0x...") or a decimal number. */
    public static int parseInt(String s) {
        return parseColor(s, 0);
    }

    public static int getIntValue(String s, int defaultValue) {
        return parseInt(s, defaultValue);
    }

    public static int parseIntOr(String s, int defaultValue) {
        return parseInt(s, defaultValue);
    }

    public static int parseIntOrDefault(String s, int defaultValue) {
        return parseInt(s, defaultValue);
    }

    public static int toIntOrDefault(String s, int defaultValue) {
        return parseInt(s, defaultValue);
    }

    public static int toInt(String s) {
        return parseInt(s, 0);
    }

    public static int toInt(String s, int defaultValue) {
        return parseInt(s, defaultValue);
    }

    public static long parseLong(String s, long defaultValue) {
        if (s == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static double parseDouble(String s, double defaultValue) {
        if (s == null) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** "true" and "false" in any case; anything else gives the default. */
    public static boolean parseBoolean(String s, boolean defaultValue) {
        if (s != null) {
            s = s.trim();
            if (s.equalsIgnoreCase("true")) {
                return true;
            }
            if (s.equalsIgnoreCase("false")) {
                return false;
            }
        }
        return defaultValue;
    }

    public static boolean isNumeric(String s) {
        if (isBlank(s)) {
            return false;
        }
        try {
            Double.parseDouble(s.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isNumber(String s) {
        return isNumeric(s);
    }

    /** A number followed by '%', such as "50%". */
    public static boolean isPercentage(String s) {
        return s != null && s.endsWith("%") && isNumeric(s.substring(0, s.length() - 1));
    }

    public static int nextRandom() {
        return random.nextInt(Integer.MAX_VALUE);
    }

    public static synchronized int nextId() {
        return ++idCounter;
    }

    public static String idSuffix() {
        return String.valueOf(nextId());
    }

    // ---- colours (0xRRGGBB)

    /** "#RRGGBB", "0xRRGGBB", a colour name or a decimal number; anything else gives the default. */
    public static int parseColor(String s, int defaultValue) {
        if (s == null) {
            return defaultValue;
        }
        s = s.trim();
        try {
            if (s.startsWith("#")) {
                return (int) Long.parseLong(s.substring(1), 16);
            }
            if (s.startsWith("0x") || s.startsWith("0X")) {
                return (int) Long.parseLong(s.substring(2), 16);
            }
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            try {
                return android.graphics.Color.parseColor(s) & 0xffffff;
            } catch (IllegalArgumentException e2) {
                return defaultValue;
            }
        }
    }

    public static int parseColor(String s) {
        return parseColor(s, 0);
    }

    public static int parseColorOr(String s, int defaultValue) {
        return parseColor(s, defaultValue);
    }

    public static int toColor(String s) {
        return parseColor(s, 0);
    }

    public static int parseHexColor(String s) {
        return parseColor(s, 0);
    }

    public static int parseIntCode(String s) {
        return parseColor(s, 0);
    }

    // ---- geometry

    public static boolean isInRect(int x, int y, int left, int top, int width, int height) {
        return x >= left && x < left + width && y >= top && y < top + height;
    }

    public static boolean inRect(int x, int y, int left, int top, int width, int height) {
        return isInRect(x, y, left, top, width, height);
    }

    public static boolean isInside(int x, int y, int left, int top, int width, int height) {
        return isInRect(x, y, left, top, width, height);
    }

    public static boolean isInsideRect(int x, int y, int left, int top, int width, int height) {
        return isInRect(x, y, left, top, width, height);
    }

    public static boolean isTouchInside(int x, int y, int left, int top, int width, int height) {
        return isInRect(x, y, left, top, width, height);
    }

    // ---- bytes (big-endian)

    public static int bytesToInt(byte[] b) {
        int value = 0;
        for (int i = 0; i < b.length && i < 4; i++) {
            value = (value << 8) | (b[i] & 0xff);
        }
        return value;
    }

    public static int toInt(byte[] b) {
        return bytesToInt(b);
    }

    public static byte[] intToBytes(int v) {
        return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
    }

    public static byte[] shortToBytes(int v) {
        return new byte[] { (byte) (v >> 8), (byte) v };
    }

    /** Bytes of a byte array, a text (UTF-8) or an XML element or document. */
    public static byte[] toBytes(Object o) {
        if (o == null || o instanceof byte[]) {
            return (byte[]) o;
        }
        if (o instanceof String) {
            try {
                return ((String) o).getBytes("utf-8");
            } catch (java.io.UnsupportedEncodingException e) {
                return ((String) o).getBytes();
            }
        }
        Object root = XmlUtil.getDocumentRoot(o);
        return XmlUtil.toBytes(root != null ? root : o);
    }

    public static InputStream toStream(byte[] b) {
        return new ByteArrayInputStream(b);
    }

    // ---- dates

    private static final String[] DATE_PATTERNS = { "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss", "EEE, dd MMM yyyy HH:mm:ss 'GMT'" };

    /** Style 0 "yyyy-MM-dd HH:mm", 1 date, 2 time, 3 date and time with seconds, 4 HTTP date (GMT). */
    public static String formatDate(long time, byte style) {
        int i = style >= 0 && style < DATE_PATTERNS.length ? style : 0;
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERNS[i], Locale.US);
        if (i == 4) {
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
        }
        return format.format(new Date(time));
    }

    public static String formatTime(long time, byte style) {
        return formatDate(time, style);
    }

    /** A time in milliseconds (or now, when the text is no number) in the given date pattern. */
    public static String formatTime(String text, String pattern) {
        long time = parseLong(text, System.currentTimeMillis());
        if (isBlank(pattern)) {
            return formatDate(time, (byte) 0);
        }
        try {
            return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
        } catch (IllegalArgumentException e) {
            return formatDate(time, (byte) 0);
        }
    }

    private static final String[] CALENDAR_PATTERNS = { "yyyy-MM-dd", "HH:mm", "HH:mm:ss", "yyyy-MM-dd HH:mm",
            "yyyy-MM-dd HH:mm:ss" };

    /** Type 0 date, 1 HH:mm, 2 HH:mm:ss, 3 date HH:mm, 4 date HH:mm:ss; other types give "". */
    public static String formatCalendar(Calendar calendar, int type) {
        if (type < 0 || type >= CALENDAR_PATTERNS.length) {
            return "";
        }
        return new SimpleDateFormat(CALENDAR_PATTERNS[type], Locale.US).format(calendar.getTime());
    }

    // ---- URLs and paths

    public static boolean isHttpUrl(String s) {
        if (s == null) {
            return false;
        }
        String lower = s.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    public static boolean isAbsoluteUrl(String s) {
        return isHttpUrl(s);
    }

    /** A link the server answers: an action query ("?...") or an http(s) URL. */
    public static boolean isQueryUrl(String s) {
        return s != null && (s.startsWith("?") || isHttpUrl(s));
    }

    public static boolean isLocalPath(String s) {
        return isQueryUrl(s);
    }

    public static boolean isPath(Object s) {
        return s instanceof String && isQueryUrl((String) s);
    }

    public static boolean isPlainName(String s) {
        return isQueryUrl(s);
    }

    public static boolean isSpecialUrl(String s) {
        return isQueryUrl(s);
    }

    public static boolean isAppLink(String s) {
        return isQueryUrl(s);
    }

    public static boolean isRemoteUrl(String s) {
        return isQueryUrl(s);
    }

    public static boolean isRemote(String s) {
        return isQueryUrl(s);
    }

    public static boolean isRemotePath(String s) {
        return isQueryUrl(s);
    }

    public static boolean isLocalUrl(String s) {
        return !isQueryUrl(s);
    }

    /** An action query or any URL with a scheme (http://, file:// ...). */
    public static boolean isUrl(String s) {
        return s != null && (s.startsWith("?") || s.indexOf("://") > 0);
    }

    public static boolean isNetworkUrl(String s) {
        return isUrl(s);
    }

    public static boolean isImagePath(String s) {
        if (s == null) {
            return false;
        }
        String lower = s.toLowerCase();
        return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                || lower.endsWith(".gif") || lower.endsWith(".bmp");
    }

    public static boolean isImageRef(String s) {
        return isImagePath(s);
    }

    public static boolean isImageReference(String s) {
        return isImagePath(s);
    }

    public static boolean isValidPath(String path) {
        return !isBlank(path) && new java.io.File(path).isFile();
    }

    public static boolean isAccessible(String path) {
        return !isBlank(path) && FileUtil.exists((Object) path);
    }

    public static String joinPath(String a, String b) {
        if (isEmpty(a)) {
            return b;
        }
        if (isEmpty(b)) {
            return a;
        }
        if (a.endsWith("/")) {
            return b.startsWith("/") ? a + b.substring(1) : a + b;
        }
        return b.startsWith("/") ? a + b : a + "/" + b;
    }

    /** Resolves "." and ".." segments and doubled slashes of a path or URL. */
    public static String normalize(String url) {
        if (url == null) {
            return null;
        }
        int query = url.indexOf('?');
        String tail = query >= 0 ? url.substring(query) : "";
        String path = query >= 0 ? url.substring(0, query) : url;
        int scheme = path.indexOf("://");
        String head = "";
        if (scheme > 0) {
            int slash = path.indexOf('/', scheme + 3);
            head = slash < 0 ? path : path.substring(0, slash);
            path = slash < 0 ? "" : path.substring(slash);
        }
        boolean absolute = path.startsWith("/");
        String[] parts = split(path, "/");
        Vector out = new Vector();
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            if (part.length() == 0 || part.equals(".")) {
                continue;
            }
            if (part.equals("..") && !out.isEmpty() && !"..".equals(out.lastElement())) {
                out.removeElementAt(out.size() - 1);
            } else {
                out.addElement(part);
            }
        }
        StringBuffer result = new StringBuffer(head);
        for (int i = 0; i < out.size(); i++) {
            if (i > 0 || absolute || head.length() > 0) {
                result.append('/');
            }
            result.append(out.elementAt(i));
        }
        if (path.endsWith("/") && out.size() > 0) {
            result.append('/');
        }
        return result.append(tail).toString();
    }

    /** A file relative to the directory of the base URL; absolute files stay as they are. */
    public static String resolvePath(String base, String file) {
        if (file == null || base == null || file.startsWith("/") || file.indexOf("://") > 0) {
            return file;
        }
        int slash = base.lastIndexOf('/');
        return normalize(slash < 0 ? file : base.substring(0, slash + 1) + file);
    }

    /** A path inside the installed app's directory unless it is already absolute. */
    public static String resolveAppPath(String appId, String path) {
        if (path == null || path.startsWith("/") || path.startsWith("file://")) {
            return path;
        }
        return joinPath(com.calvolia.display.ScreenConfig.appsPath + appId, path);
    }

    /** Percent-encodes text as UTF-8 (or ISO-8859-1 when utf8 is false). */
    public static String encodeString(String s, boolean keepReserved, boolean keepUrl, boolean keepPath, boolean utf8) {
        if (s == null) {
            return null;
        }
        String keep = "-_.!~*'()" + (keepReserved ? "&=,:;" : "") + (keepUrl ? ":/?#[]@&=+$," : "")
                + (keepPath ? "/" : "");
        byte[] bytes;
        try {
            bytes = s.getBytes(utf8 ? "utf-8" : "iso-8859-1");
        } catch (java.io.UnsupportedEncodingException e) {
            bytes = s.getBytes();
        }
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int c = bytes[i] & 0xff;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || (c < 128 && keep.indexOf(c) >= 0)) {
                out.append((char) c);
            } else {
                out.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(c & 15, 16)));
            }
        }
        return out.toString();
    }

    public static String escape(String s, boolean keepReserved, boolean keepUrl, boolean keepPath, boolean utf8) {
        return encodeString(s, keepReserved, keepUrl, keepPath, utf8);
    }

    public static String escape(String s) {
        return encodeString(s, false, false, false, true);
    }

    // ---- keys

    public static String getCipherKey() {
        return CIPHER_KEY;
    }

    public static String getKey() {
        return CIPHER_KEY;
    }

    public static String defaultKey() {
        return CIPHER_KEY;
    }

    // ---- headers and results

    /** Takes the file name of a Content-Disposition header into task.encoding. */
    public static void parseHeaders(RequestTask task, String[] names, String[] values) {
        if (task == null || names == null || values == null) {
            return;
        }
        for (int i = 0; i < names.length && i < values.length; i++) {
            if (names[i] == null || values[i] == null) {
                continue;
            }
            if (names[i].equalsIgnoreCase("Content-Disposition")) {
                int at = values[i].toLowerCase().indexOf("filename=");
                if (at >= 0) {
                    String name = values[i].substring(at + 9).trim();
                    int end = name.indexOf(';');
                    if (end >= 0) {
                        name = name.substring(0, end).trim();
                    }
                    if (name.startsWith("\"") && name.endsWith("\"") && name.length() >= 2) {
                        name = name.substring(1, name.length() - 1);
                    }
                    task.encoding = PercentCodec.decodePercent(name);
                }
            }
        }
    }

    public static void applyHeaders(RequestTask task, String[] names, String[] values) {
        parseHeaders(task, names, values);
    }

    /** Header entries as String[]{name, value}; null for no headers. */
    public static ArrayList toList(HashMap map) {
        if (map == null) {
            return null;
        }
        ArrayList list = new ArrayList();
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            list.add(new String[] { String.valueOf(entry.getKey()), String.valueOf(entry.getValue()) });
        }
        return list;
    }

    /**
     * A result text of name="value" pairs joined by '&' as a table of names to values (quotes
     * removed). The flags are not read.
     */
    public static Object parseResult(String text, boolean a, boolean b, boolean c, boolean d) {
        Hashtable result = new Hashtable();
        String[] pairs = split(text, "&");
        for (int i = 0; pairs != null && i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String value = pairs[i].substring(eq + 1).trim();
            if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
                value = value.substring(1, value.length() - 1);
            }
            result.put(pairs[i].substring(0, eq).trim(), value);
        }
        return result;
    }

    // ---- XML decoding (through one shared decoder)

    /** Parses a UTF-8 XML stream and returns its root element, or null; the stream is closed. */
    public static synchronized Object readStream(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            if (decoder == null) {
                decoder = new XmlReader();
            }
            decoder.setInput(new InputStreamReader(in, "UTF-8"));
            XmlDocument doc = new XmlDocument();
            doc.load(decoder);
            return doc.getRoot();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            IoUtil.closeQuietly(in);
        }
    }

    public static Object parseXml(InputStream in) {
        return readStream(in);
    }

    public static Object parseXmlStream(InputStream in) {
        return readStream(in);
    }

    public static Object parseXml(byte[] b) {
        return b == null ? null : readStream(new ByteArrayInputStream(b));
    }

    public static Object parseBytes(byte[] b) {
        return parseXml(b);
    }

    public static Object parseXmlBytes(byte[] b) {
        return parseXml(b);
    }

    public static Object parseDocument(byte[] b) {
        return parseXml(b);
    }

    public static Object decodeBytes(byte[] b) {
        return parseXml(b);
    }

    public static Object decodeDocument(byte[] b) {
        return parseXml(b);
    }

    /** A page kept as bytes becomes its XML root again; other values stay as they are. */
    public static Object formatSize(Object data) {
        return data instanceof byte[] ? parseXml((byte[]) data) : data;
    }

    /** Drops the shared decoder and lets its memory go. */
    public static synchronized void reset() {
        decoder = null;
        System.gc();
    }

    public static void resetDecoder() {
        reset();
    }

    public static void refresh() {
        reset();
    }

    public static void gc() {
        System.gc();
    }

    public static void collectGarbage() {
        gc();
    }

    public static void releaseMemory() {
        gc();
    }

    public static void cleanUp() {
        gc();
    }

    // ---- files

    /** The UTF-8 text of a file, taken as given or inside the current app's directory; null if missing. */
    public static String readText(String path) {
        if (path == null) {
            return null;
        }
        String file = path;
        if (!FileUtil.exists((Object) file) && AppManager.currentApp != null) {
            file = joinPath(AppManager.currentApp.appId, path);
        }
        InputStream in = null;
        try {
            in = FileUtil.openInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            IoUtil.closeQuietly(in);
        }
    }

    public static String trimValue(String path) {
        String text = readText(path);
        return text == null ? null : text.trim();
    }

    /** Opens a local file ("file://" or plain path) in the system viewer. */
    public static void openLocalFile(String uri) {
        if (uri != null) {
            PlatformUtil.openFileIfString(uri.startsWith("file://") ? uri.substring(7) : uri);
        }
    }

    /** A finished download is shown in the system viewer. */
    public static void markFinished(String path) {
        openLocalFile(path);
    }

    /**
     * Stores data for a cacheable request (no-store, private or max-age) in the current app's
     * cache: a new file named by the request, and the cache record. Returns whether it was stored.
     */
    public static boolean saveCache(byte[] data, RequestTask task, String suffix) {
        MscApplication app = AppManager.currentApp;
        if (data == null || task == null || app == null || app.appCache == null || !task.needsRevalidation()) {
            return false;
        }
        String dir = app.getCustomer();
        String name = task.newSessionId(suffix);
        OutputStream out = null;
        try {
            Object file = FileUtil.open(dir + name);
            FileUtil.create(file);
            out = FileUtil.openOutputStream(file);
            out.write(data);
        } catch (Exception e) {
            return false;
        } finally {
            IoUtil.closeQuietly(out);
        }
        task.attachments = name;
        app.saveRequest(task);
        return true;
    }

    public static boolean checkFileType(byte[] data, RequestTask task, String suffix) {
        return saveCache(data, task, suffix);
    }

    /** Whether the current app's cache holds a file for the URL. */
    public static boolean isCached(String url) {
        MscApplication app = AppManager.currentApp;
        return app != null && app.appCache != null && app.appCache.lookup(url, null) != null;
    }

    // ---- threads

    /** Queues work for the serial event thread, which runs it in order off the caller's thread. */
    public static void enqueue(Runnable r) {
        synchronized (queue) {
            queue.addElement(r);
            ensureInitialized();
            queue.notifyAll();
        }
    }

    public static void post(Runnable r) {
        enqueue(r);
    }

    public static void postTask(Runnable r) {
        enqueue(r);
    }

    public static void runLater(Runnable r) {
        enqueue(r);
    }

    public static void runTask(Runnable r) {
        enqueue(r);
    }

    public static void addTask(Runnable r) {
        enqueue(r);
    }

    /** Wakes the event thread for what is queued. */
    public static void flushQueue() {
        synchronized (queue) {
            if (!queue.isEmpty()) {
                ensureInitialized();
                queue.notifyAll();
            }
        }
    }

    /** Starts the event thread when it is not running. */
    public static void ensureInitialized() {
        synchronized (queue) {
            if (queueThread == null || !queueThread.isAlive()) {
                queueThread = new Thread(new Runnable() {
                    public void run() {
                        runQueue();
                    }
                }, "msc-events");
                queueThread.setDaemon(true);
                queueThread.start();
            }
        }
    }

    private static void runQueue() {
        while (true) {
            Runnable r;
            synchronized (queue) {
                while (queue.isEmpty()) {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                r = (Runnable) queue.elementAt(0);
                queue.removeElementAt(0);
            }
            try {
                r.run();
            } catch (Throwable t) {
                com.calvolia.adapter.MscLogger.logException(t);
            }
        }
    }

    /** Runs work on a thread of its own. */
    public static void startThread(Runnable r) {
        new Thread(r).start();
    }

    public static void execute(Runnable r) {
        startThread(r);
    }

    public static void schedule(Runnable r) {
        startThread(r);
    }

    public static void runInBackground(Runnable r) {
        startThread(r);
    }

    /** Keeps the screen on while the view (a camera preview) is shown. */
    public static void trackView(android.view.View view) {
        view.setKeepScreenOn(true);
    }
}
