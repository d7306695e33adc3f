/*
 * Script RegExp object that holds the source text and a compiled pattern. The pattern comes either
 * from a literal string via REUtil.parseLiteral or from the init id, which takes a source and
 * flags. test and the flag getters read that pattern, and the flag getters set no result unless it
 * is a RegExp.
 */
package com.calvolia.script;

import com.a.b.b.e;
import com.a.b.b.f;
import com.calvolia.regexp.REUtil;
import com.calvolia.regexp.RegExp;

/** 脚本中正则表达式对象实例 */
public class RegExpObject extends com.a.b.b.e
{
	/** 原型对象 */
	public static final e PROTOTYPE = new e(e.OBJECT_PROTOTYPE)
	.addNative("test", 120001, 0)
	.addNative("global", 120002, -1)
	.addNative("ignoreCase", 120004, -1)
	.addNative("multiline", 120006, -1)
	.addNative("source", 120008, -1);

	/** 正则式字符串 */
	String source = null;
	
	/** 正则式实例 */
	Object pattern;

	public RegExpObject()
	{
		super(PROTOTYPE);
	}

	/** 由字面量字符串解析出正则式 */
	public RegExpObject(String source_)
	{
		this();
		pattern = REUtil.parseLiteral(source_);
		source = source_;
	}

	public void evalNative(final int name, final f param, final int jsIndex, final int argc)
	{
		switch (name)
		{
		case 120000: // 综合初始化
		{
			// 正式初始化(同时要解析源串和标志串)
			source = param.f(jsIndex + 2);
			String flagStr = param.f(jsIndex + 3);
			// A missing flags argument arrives as the text "undefined" and is treated as no flags.
			if (flagStr.equals("undefined"))
				flagStr = "";
			pattern = ScriptHelper.initRegularExpression(source, flagStr);
			break;
		}
		case 120001: // test
			// test reads the first argument as a string, and its result replaces the value at
			// jsIndex.
			param.a(jsIndex, ScriptHelper.testValue(pattern, param.f(jsIndex + 2)));
			break;
		case 120003:
		case 120007:
		case 120009:
			break;
		case 120002: // global属性获取
			if (pattern instanceof RegExp)
			    param.a(jsIndex, ((RegExp)pattern).isGlobal());
			break;
		case 120004: // ignoreCase
			if (pattern instanceof RegExp)
			    param.a(jsIndex, ((RegExp)pattern).isIgnoreCase());
			break;
		case 120005:
		case 120006: // multiline
			if (pattern instanceof RegExp)
			    param.a(jsIndex, ((RegExp)pattern).isMultiline());
			break;
		case 120008: // source
			// Returns the pattern part extracted from the stored source, not the source text
			// itself.
			if (pattern instanceof RegExp)
			    param.a(jsIndex, REUtil.extractPattern(source));
			break;
		default:
			super.evalNative(name, param, jsIndex, argc);	
		}
	}

	public String toString()
	{
		return '/' + source + '/';
	}
}
