/*
 * Character cursor over CSS text that the parser extends: ch holds the character at pos, or -1
 * past the end, and tokenStart marks where the next slice begins.
 */
package com.calvolia.css;

class CssTokenizer {

	int ch;
	int length;
	String text;
	int pos;
	int tokenStart;
	int line;
	String prop;
	String value;

	static boolean isNonEmpty(String substring) {
		return substring != null && !substring.equals("");
	}

	/**
	 * Returns the trimmed text from from up to to, and moves tokenStart just past to so that
	 * consecutive slices read consecutive pieces.
	 */
	String slice(int from, int to) {
  		setStart(to);
  		return text.substring(from, to).trim();
	}


	void rewind(int steps) {
		pos -= (steps);
		tokenStart = pos + 1;
		ch = text.charAt(pos);
	}

	void setStart(int position) {
		tokenStart = position + 1;
	}


	/**
	 * Steps past the current character, also skipping a backslash-escaped character or a whole
	 * comment. A '/' that opens no comment also consumes the character after it.
	 */
	void advance() 
	{
		if(ch == 47)
			skipComment();
		else
		if(ch == 92)
		nextChar();
		nextChar();
	}

	void nextChar()
	{
		pos++;
		if(pos < length)
			ch = text.charAt(pos);
		else
			ch = -1;
		if(isNewline())
			line++;
	}


	void skipComment() {
		nextChar();
		boolean typeC = false;
		if(ch == 42) {
			typeC = true;
		} else
		if(ch != 47) {
			return;
		}
		do {
			if(atEnd())
			break;
			nextChar();
			if(typeC) {
				if(ch == 47 && text.charAt(pos - 1) == 42) {
					skipCurrent();
					break;
				}
			} else
			if(isNewline()) {
				skipCurrent();
				break;
			}
		} while(true);
	}


	boolean atEnd() {
		return ch == -1;
	}


	boolean isNewline() {
		return ch == 10 || ch == 13 || ch == 0x2028 || ch == 0x2029;
	}


	void skipCurrent() {
		setStart(pos);
	}

	CssTokenizer(){
		text = null;
		prop = null;
		value = null;
	}
}
