/*
 * Static entry points for creating, loading, storing and querying style sheets, each sheet being a
 * CssParser passed around as Object. Sheets given to putSheet live in one shared map keyed by a
 * widget id string, where hasSheet and getSheet find them. Parse errors are logged and give null
 * results.
 */
package com.calvolia.css;

import com.calvolia.adapter.MscLogger;
import com.calvolia.runtime.StringUtil;

import java.util.HashMap;

public class CssUtils
{

    private static HashMap sheets;

    static {
        sheets = new HashMap (5);
    }

    public CssUtils()
    {
    }

    /**
     * Adds to base the keys of other that it lacks, keeping base's own values, and returns base.
     * If either argument is null, the other is returned. Both must be Dispatcher instances.
     */
    public static StyleSource merge(StyleSource base, StyleSource other) {
        StyleSource sts = null;
        if (other == null)
            sts = base;
        else if (base == null)
            sts = other;
        else {
            ((Dispatcher)base).mergeMissing((Dispatcher)other);
            sts = base;
        }
        return sts;
    }

    public static StyleSource apply(Object sheet, StyleNode node)
    {
        return sheet != null ? ((CssParser)sheet).apply(node) : null;
    }

    public static StyleSource parse(String css)
    {
        StyleSource ss = null;
        if (StringUtil.isEmpty(css))
            return ss;
        try {
            ss = (new CssParser()).parse(css);
        }
        catch (Bound e) {
            MscLogger.logThrowable("css parse exception", e);
        }
        return ss;
    }

    /**
     * The arguments are not used; each call returns a new, empty parser.
     */
    public static Object createSheet(Object uri, Object widgetID, Object keySoftWareID)
    {
        return new CssParser();
    }

    public static HashMap getSheets()
    {
        return sheets;
    }

    /**
     * The string is parsed as stylesheet text, and any object other than a CssParser is ignored.
     */
    public static void loadInto(Object sheet, String url)
    {
        try {
            if (sheet instanceof CssParser) {
                ((CssParser)sheet).load(url);
            }
        }
        catch (Bound e) {
            MscLogger.logThrowable("css parse exception", e);
        }
    }

    public static void putSheet(String key,Object sheet)
    {
        sheets.put(key, (CssParser)sheet);
    }


    public static String[] split(String source, String key)
    {
        return StringUtil.split(source, key);
    }

    public static StyleSource getRule(Object sheet, String selector)
    {
        return sheet != null && selector != null ? ((CssParser)sheet).findRule(selector) : null;
    }

    /**
     * Returns the first space-separated token, so "12px solid" gives "12px". It returns def itself
     * when the split gives no array, no tokens or a null first token.
     */
    public static String firstToken(String def)
    {
        String result = def;
        String array[] = StringUtil.split(def, " ");
        if (array != null)
        {
            int i = 0;
            while (i < array.length)
            {
                try
                {
                    if (array[i] == null)
                        break;
                    result = array[i];
                    break;
                }
                catch (Exception e)
                {
                    ++i;
                }
            }
        }
        return result;
    }

    /**
     * Returns the first token starting with "0x" or "#", so "1px solid #fff" gives "#fff", or null
     * when no token does.
     */
    public static String findColor(String def)
    {
        String result = null;
        String array[] = StringUtil.split(def, " ");
        if (array != null)
        {
            for (int i = 0; i < array.length; ++i)
                if (array[i].startsWith("0x") || array[i].startsWith("#"))
                {
                    result = array[i];
                    break;
                }
        }
        return result;
    }

    public static boolean hasSheet(String widgetID)
    {
        return sheets.containsKey(widgetID);
    }

    public static CssParser getSheet(String widgetID)
    {
        return (CssParser)sheets.get(widgetID);
    }
}
