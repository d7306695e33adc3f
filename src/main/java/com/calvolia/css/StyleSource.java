/*
 * Read-only property lookup returned by CssParser and CssUtils; Dispatcher implements it, and its
 * two-argument forms fall back to a default.
 */
package com.calvolia.css;

public interface StyleSource
{
    public abstract String getValue(String s, String v);
    public abstract String[] getValues(String s);
    public abstract String getRaw(String s);
    public abstract String getValue(String s);
    public abstract String getProperty(String s);
    public abstract String getProperty(String s, String v);
    public abstract String getAttribute(String s);
}
