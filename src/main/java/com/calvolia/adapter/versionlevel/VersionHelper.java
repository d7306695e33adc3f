package com.calvolia.adapter.versionlevel;

import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reads members that only some SDK levels have, by name and through reflection, so the code runs
 * on every level. A member is a public field or a public no-arg method; a Class owner means a
 * static member, and a null owner means android.os.Build.VERSION. A property path is
 * "package.Class.MEMBER".
 */
public class VersionHelper {

	public static Object create() {
		return Integer.valueOf(Build.VERSION.SDK_INT);
	}

	public static int getInt(Object owner, String name) {
		return toInt(member(owner == null ? Build.VERSION.class : owner, name), 0);
	}

	public static int getIntAt(Object owner, String name, String name2) {
		return getIntAtOr(owner, name, name2, 0);
	}

	public static int getIntAtOr(Object owner, String name, String name2, int defaultValue) {
		Object inner = member(owner == null ? Build.VERSION.class : owner, name);
		return inner == null ? defaultValue : toInt(member(inner, name2), defaultValue);
	}

	/**
	 * The member's value when the running SDK is at least level, else null.
	 */
	public static Object getValue(Object owner, String name, int level) {
		return Build.VERSION.SDK_INT >= level ? member(owner == null ? Build.VERSION.class : owner, name) : null;
	}

	public static Object readProperty(Object path) {
		String p = String.valueOf(path);
		int dot = p.lastIndexOf('.');
		if (dot <= 0) {
			return null;
		}
		try {
			return member(Class.forName(p.substring(0, dot)), p.substring(dot + 1));
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	public static Object readString(String path) {
		Object value = readProperty(path);
		return value == null ? null : String.valueOf(value);
	}

	public static Object readValueOf(Object path) {
		return path instanceof String ? readProperty(path) : path;
	}

	public static boolean isSet(Object path) {
		return readProperty(path) != null;
	}

	private static Object member(Object owner, String name) {
		if (owner == null || name == null) {
			return null;
		}
		Class clazz = owner instanceof Class ? (Class) owner : owner.getClass();
		Object target = owner instanceof Class ? null : owner;
		try {
			Field field = clazz.getField(name);
			return field.get(target);
		} catch (Exception e) {
			// no such field: try a getter of that name
		}
		try {
			Method method = clazz.getMethod(name);
			return method.invoke(target);
		} catch (Exception e) {
			return null;
		}
	}

	private static int toInt(Object value, int defaultValue) {
		return value instanceof Number ? ((Number) value).intValue() : defaultValue;
	}
}
