/*
 * Compiles patterns with i, g and m flags into RegExp objects and exposes them through
 * RegexEngine.find, which dispatches on a command name. The instance methods cast their Object
 * argument to RegExp, so callers pass back what initRE returned.
 */
package com.calvolia.regexp;

import com.calvolia.adapter.PlatformUtil;
import com.calvolia.service.RegexEngine;
import com.a.b.b.f;

import java.util.regex.Pattern;

public class REUtil implements RegexEngine {

	/**
	 * A flag counts if it appears anywhere, in either case, so 'Gi' gives i=1, g=1, m=0. m maps to
	 * 2 because RegExp checks multiline against 2. Null flags throw.
	 */
	public static RegExp compile(String pattern, String flags) {
		int i = 0, g = 0, m = 0;
		if (flags.toLowerCase().indexOf("i") > -1)
			i = 1;
		if (flags.toLowerCase().indexOf("g") > -1)
			g = 1;
		if (flags.toLowerCase().indexOf("m") > -1)
			m = 2;
		
		return new RegExp(pattern, i, g, m);
	}
	
	/**
	 * Uses the last '/' not escaped by a single backslash. If at most three characters follow it,
	 * the text before it is returned, so 'abc/gi' gives 'abc'. A lone leading '/' in a string of
	 * up to four characters, such as '/gi', prints an error and returns null. Otherwise, for
	 * example 'a/bcdef', the whole pattern is returned.
	 */
	public static String extractPattern(String pattern) {
		
	    int pLen = pattern.length();
	    String result = null;
	    
	    // position of the last '/' char in pattern
	    int last = pattern.lastIndexOf('/');
	    if (last >= 1) {
	        if ((pattern.charAt(last-1) == '\\') &
	            ((last < 2) || (pattern.charAt(last-2) != '\\')))
	            last = -1;
	    }

	    // the flags after the closing '/' take at most three chars
	    if ((last > 0) && (last != pLen) && (last >= pLen-4)) {
	    	result = pattern.substring(0,last+0);
	    } else if ((last != -1) && (last >= pLen-4)) {
	    	try {
	    		throw new Exception("regexp expression wrong");
	    	}catch (Exception e) {
	    		System.out.println(e.getMessage());
	    		result = null;
			}
	    } else {
	    	result = pattern;
	    }
	    
	    return result;
	}

	/**
	 * Same slash rule as extractPattern, but the text after the '/' becomes the flags, so 'abc/gi'
	 * compiles 'abc' with 'gi'.
	 */
	public static RegExp parseLiteral(String pattern) {
		
	    int pLen = pattern.length();
	    RegExp result = null;
	    
	    // position of the last '/' char in pattern
	    int last = pattern.lastIndexOf('/');
	    if (last >= 1) {
	        if ((pattern.charAt(last-1) == '\\') &
	            ((last < 2) || (pattern.charAt(last-2) != '\\')))
	            last = -1;
	    }

	    // the flags after the closing '/' take at most three chars
	    if ((last > 0) && (last != pLen) && (last >= pLen-4)) {
	    	result = compile(pattern.substring(0,last+0),
	    			pattern.substring(last+1+0));
	    } else if ((last != -1) && (last >= pLen-4)) {
	    	try {
	    		throw new Exception("regexp expression wrong");
	    	}catch (Exception e) {
	    		System.out.println(e.getMessage());
	    		result = null;
			}
	    } else {
	    	result = compile(pattern, "");
	    }
	    
	    return result;
	}

	/**
	 * initRE and isFormat take a String[]; the others take an Object[] led by the RegExp, and
	 * split also needs an Integer limit. Null or unknown names return null.
	 */
	@Override
	public Object find(String objName,Object obj) {
		if (objName == null)
			return null;
		if (objName.equals("test"))
			return String.valueOf(test(((Object[]) obj)[0],((String) ((Object[]) obj)[1])));
		if (objName.equals("initRE"))
			return compile(((String [])obj)[0], ((String [])obj)[1]);
		if (objName.equals("replace"))
			return replace(((Object[])obj)[0], ((String)((Object[])obj)[1]), ((String)((Object[])obj)[2]));
		if (objName.equals("isFormat"))
			return String.valueOf(matches((String[])obj));
		if (objName.equals("search"))
			return PlatformUtil.boxInt(search(((Object[])obj)[0],((String)((Object[])obj)[1])));
		if (objName.equals("split"))
			return split(((Object[])obj)[0], ((String)((Object[])obj)[1]), ((Integer)((Object[])obj)[2]).intValue());
		if (objName.equals("match"))
			return match(((Object[])obj)[0], ((String)((Object[])obj)[1]));
		return null;
	}

	public String replace(Object obj,String input, String replacement) {
		return ((RegExp)obj).replace(input, replacement);
	}

	@Override
	public void release(Object obj) {
		
	}

	public boolean test(Object obj,String input) {
		return ((RegExp)obj).test(input);
	}

	/**
	 * Unlike test, the whole input must match obj[0].
	 */
	public boolean matches(String[] obj) {
		return Pattern.matches(obj[0], obj[1]);
	}

	public String[] split(Object obj, String input, int limit) {
		return ((RegExp)obj).split(input, limit);
	}

	public f match(Object obj, String input) {
		return ((RegExp)obj).match(input);
	}

	public int search(Object obj, String input) {
		return ((RegExp)obj).indexOf(input);
	}

}
