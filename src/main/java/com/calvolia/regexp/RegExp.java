package com.calvolia.regexp;

import com.a.b.b.f;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class RegExp {

	private int ignoreCase;
	private int global;
	private int multiline;
	private Pattern pattern;

	/**
	 * If compiling fails, pattern stays null. Then test gives false, match gives an empty array,
	 * split gives {s}, indexOf gives -1 and replace gives null.
	 */
	public RegExp(String p, int i, int g, int m) {
		ignoreCase = i;
		global = g;
		multiline = m;
		try {
			if (ignoreCase == 1)
				pattern = Pattern.compile(p, Pattern.CASE_INSENSITIVE | (multiline == 2 ? Pattern.MULTILINE : 0));
			else if(multiline == 2)
				pattern = Pattern.compile(p, Pattern.MULTILINE);
			else
				pattern = Pattern.compile(p);
		} catch (PatternSyntaxException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Indicates whether this RegExp is global
	 * 
	 * @return (true: global;flase: local)
	 */
	public boolean isGlobal() {
		return global == 1;
	}

	public boolean isIgnoreCase() {
		return ignoreCase == 1;
	}

	public boolean isMultiline() {
		return multiline == 2;
	}

	public boolean test(String s) {
		if (pattern != null) {
			Matcher m = pattern.matcher(s);
			return m.find();
		} else {
			return false;
		}
	}

	/**
	 * Searches the string for the regexp.
	 * 
	 * @param s
	 *            The string to search
	 * @return an array object containing the matching strings in the given
	 *         string, empty if no matches.
	 */
	public f match(String s) {
		f result = new f();
	
		if (pattern != null) {
			Matcher match = pattern.matcher(s);
			// In global mode every match is collected in order; otherwise at most the first.
			if (global == 1) {
				int matchid = 0;
				while (match.find()) {
					result.put(matchid++, match.group());
				}
			} else {
				if (match.find()) {
					result.put(0, match.group());
				}
			}
		}
		return result;
	}

	/**
	 * Split the given string using the regExp
	 * 
	 * @param s
	 *            The string to split
	 * @return an array of sub-strings
	 */
	public String[] split(final String s, int limit) {

		String[] ret = { s };
		if (pattern != null) {
			ret = pattern.split(s);
			if (limit > 0 && ret.length > limit)
				ret = java.util.Arrays.copyOf(ret, limit);
		}

		return ret;
	}

	/**
	 * Returns the index of the first occurence of the regExp in a string
	 * 
	 * @param s
	 *            The string to search in
	 * @return The index of the first occurence of the regexp, -1 if no match
	 * 
	 */
	public final int indexOf(String s) {
		int _indexOf = -1;

		try {
			try {

				if (pattern != null) {
					Matcher outMatcher = pattern.matcher(s);
					boolean isMatch = outMatcher.find();
					if (isMatch) {
						_indexOf = outMatcher.start();
					}
				}

			} catch (Exception x) {
				x.printStackTrace();
			}
		} catch (Throwable t) {
			// any other failure leaves -1
		}

		return _indexOf;
	}

	/**
	 * Replace the first occurence (every occurence when global) of the
	 * regexp in the given string with a replace string
	 * 
	 * @param source
	 *            The string to process
	 * @param replace
	 *            The replacement string
	 * @return a new String
	 */
	public String replace(String source, String replace) {
		String ret = null;
		if (pattern != null) {
			// Only "$" and a digit is a group reference: Matcher would read any other '$', and
			// every backslash, as syntax and throw or drop them, so those are escaped to literals.
			replace = replace.replace("\\", "\\\\").replaceAll("\\$(?!\\d)", "\\\\\\$");
			Matcher m = pattern.matcher(source);
			if (global == 1)
				ret = m.replaceAll(replace);
			else
				ret = m.replaceFirst(replace);
		}
		return ret;
	}

}
