/*
 * Splits text into lines that fit pixel widths measured through GraphicsHelper. wrapText records a
 * start and end index per line, letting findBreak scan one character at a time; wrapTextAll and
 * wrapTextLimited record line strings, letting nextLine join runs of same-type characters read by
 * fillLine and carry a split word over in pendingRemainder. Both scans share text, position and
 * flags, so the wrapping methods are synchronized, and position is not reset when a wrap starts: a
 * fresh instance from create or getInstance starts at 0.
 */
package com.calvolia.adapter;

import com.calvolia.app.AppManager;
import com.calvolia.adapter.ui.GraphicsHelper;

import java.util.ArrayList;

public class TextWrapper {
/**
 * Only the first character of each entry is compared, and only when AppManager.currentApp enables
 * word breaking; shared by all instances.
 */
public static String[] separators = {" ", ","};

/**
 * The input text
 */
private String text = null;

/**
 * The current position within text
 */
private int position = 0;

/**
 * remaining split word
 */
private String pendingRemainder = null;

/**
 * Defines if the words will be hiphened or not
 */
boolean hyphenate = true;

/**
 * Determines if we've reached the end or not
 */
boolean finished = false;

private TextWrapper(){
    // These static arrays are shared by all instances and emptied again on each construction;
    // while empty, isSpace and isPunctuation return false.
    spaceChars = new char[0];
    punctuationChars = new char[0];
}


/**
 * Reading past the end throws inside the try and is swallowed, so 0 comes back and position does
 * not move; callers read 0 as end of text, so a NUL character in the text ends it too.
 */
private char readChar(boolean advance) {
    
  char next = 0;
  try {
    next = text.charAt(position);
    if (advance) {
        position ++;
    }
  } catch (Exception e) {
    // Just didn't work at the end of the string...
  }
  return next;
}

/**
 * Reads one run into sb and returns a code: 5 when nothing is left, 6 when one character is wider
 * than wrapWidth, 4 after consuming a line feed, the run's type when the next character differs or
 * the text ends, or the character itself when the run stops at the width or after a word-break
 * separator.
 */
private int fillLine(Object gr, int wrapWidth, StringBuffer sb, boolean forceFill, boolean remoteTheSpaces, Object style) {
        int typelast = 0;
done:        
        for (; ; ) {
            char nextc = peekChar();
            if (nextc == 0) {
                if (sb.length() > 0)
                    return typelast;
                return 5;
            }
            int nextct = charType(nextc);
            if (nextct == 4) { // line feed
                nextChar();
                typelast = nextct;
                break done;
            }
            // Without forceFill, characters join only while their type matches the run's: for
            // "ab1" the run is "ab", 1 is returned and '1' stays unread for the next call.
            if ((forceFill || typelast == 0) || nextct == typelast) {
                float pxw = GraphicsHelper.measureCharWidth(gr, nextc, style);
                float sofarw = GraphicsHelper.measureTextWidth(gr, sb.toString()+nextc, style);
                if (pxw >= wrapWidth) {
                    // this character alone is wider than the wrap width
                    return 6;
                }
                else if (sofarw >= wrapWidth) {
                    // this character if added to the line will increase it over the width
                    // so return it to the caller to break the line.
                    if (nextct == 1 && typelast == 1 && hyphenate) { // word wrap, add - at end...
                        sb.append('-');
                    }
                    // The overflowing character is not consumed; returning it lets nextLine
                    // measure it against the run.
                    typelast = nextc;
                    break done;
                }
                else if (!(AppManager.currentApp != null && AppManager.currentApp.isWordBreak() && containsAny(nextc, separators))) {
                    nextChar();
                    sb.append(nextc);                    
                    typelast = nextct;
                }else{
                	nextChar();
                    sb.append(nextc);
                	typelast = nextc;
                	break done;
                }
            } else {
                return typelast;
            }
        }
        return typelast;
    }

public static final TextWrapper create(){
	return new TextWrapper();
}

public static final TextWrapper getInstance(){
	return create();
}
	
	public static String fitText(String text, Object gr, float mw, Object style) {
		float tw = GraphicsHelper.measureTextWidth(gr, text, style);
		if (tw <= mw) {
			return text;
		} else {
			return GraphicsHelper.truncateTextToWidth(text, mw, gr, style);
		}
	}
	
    /**
     * Builds one line from runs returned by fillLine, starting with any remainder left by the
     * previous call, and returns null when there is nothing more to place.
     */
    private String nextLine(ArrayList lineIndex, int wrapWidth, Object gr, boolean expand, boolean remoteTheSpaces, boolean forceFill, Object style) {
        StringBuffer resultbuffer = new StringBuffer();
        float pxw = 0;
        if (pendingRemainder != null) {
        	resultbuffer.append(pendingRemainder);
        	float w = GraphicsHelper.measureTextWidth(gr, pendingRemainder, style);
        	pxw += w;
        	pendingRemainder = null;
        }
        for (; ; ) {
        	// Loop as we read words 
            StringBuffer sb = new StringBuffer();
            int ret = fillLine(gr, wrapWidth, sb, forceFill, expand, style);
            switch (ret) {
                // Codes 12 and 11, the punctuation and space types, end the line like the end of
                // text; null is returned only when both the line and the run are empty.
                case 5: // end of text
                case 12:
                case 11:
                    resultbuffer.append(new String(sb));
                    return resultbuffer.length() > 0? resultbuffer.toString(): null;
                case 4:
                    // A line feed ends the line: the runs gathered so far and the last run form it.
                    return resultbuffer.append(sb).toString();
                case 6: // the width is smaller than the width of a single char
                    // Null makes wrapTextAll stop, so a width narrower than one character ends
                    // wrapping.
                    return null;
            }
            String str = sb.toString();
            float w = GraphicsHelper.measureTextWidth(gr, str, style);
            // Example: wrapWidth 100, 70 px already used and a 50 px run give 120 > 100; with
            // remoteTheSpaces the part fitText fits into the remaining 30 px ends this line and
            // the rest goes to pendingRemainder, otherwise the whole run waits for the next line.
            if (pxw + w > wrapWidth) {
            	// the word is too large for the rest of the line
            	if (remoteTheSpaces) {
            		// split the word
                    String append = fitText(str, gr, wrapWidth - pxw, style);
            		pendingRemainder = str.substring(append.length());
            		return resultbuffer.append(append).toString();
            	} else {
            		pendingRemainder = str;
            		return resultbuffer.toString();
            	}
            } else if (w + GraphicsHelper.measureCharWidth(gr, (char)ret, style) > wrapWidth) {
            	return resultbuffer.append(sb).toString();
            } else {
            	resultbuffer.append(sb);
            	pxw += w;
            }
        }        
    }
    
    /**
     * Tests if the supplied string is a space
     *
     * @param testChar The character to test
     * @return true if the char is a space
     */
    public static boolean isSpace(char testChar) {
        for (int i = 0; i < spaceChars.length; i++) {
            if (testChar == spaceChars[i]) {
                return true;
            }
        }

        return false;
    }

    /**
     * Tests if the supplied char is a punctuation
     *
     * @param testChar The character to test
     * @return true if the character is a punctauation
     */
    public static boolean isPunctuation(char testChar) {
        for (int i = 0; i < punctuationChars.length; i++) {
            if (testChar == punctuationChars[i]) {
                return true;
            }
        }

        return false;
    }
    
    /**
     * Array containing only spaces
     */
    private static char[] spaceChars;

    /**
     * Array containing punctuation characters
     */
    private static char[] punctuationChars;

    /**
     * Determines the next position after a break
     *
     * @param width The maximum width allowed
     * @return the start and end positions of the line
     */
    private int[] findBreak(float width, Object gr, boolean isFirst, Object style) {
        // Returns the start and end index of the next line, scanning from position; the end is
        // exclusive, and equal start and end mean nothing fitted.
        int[] lineIndex = new int[2];
    	lineIndex[0] = position;
        int currentWidth = 0;
        int code = 0;
        char next;
        while (true) {
            code = nextCode();
            if (code == 5) {
                finished = true;
                lineIndex[1] = position > lineIndex[0] ? position : lineIndex[0];
                return lineIndex;
            }
            next = (char)code;
        	float charWidth = GraphicsHelper.measureCharWidth(gr, next, style);
        	// A character wider than the whole line is left out; as the line's first character it
        	// yields start == end, which stops wrapText.
        	if(charWidth > width){
        		lineIndex[1] = position;
        		return lineIndex;
        	}
        	// Width is taken from the line start through the current character, so the character
        	// that would overflow stays for the next line.
        	int txtwidth = GraphicsHelper.getTextWidth(gr, text.substring(lineIndex[0], position + 1), style);
        	if (txtwidth > width) {
                lineIndex[1] = position;
                return lineIndex;
            }
            if (!(AppManager.currentApp != null && AppManager.currentApp.isWordBreak())) {
                currentWidth = advance(gr, style, lineIndex);
                continue;
            }
            
            // Finds the nearest separator after the current character and measures the text from
            // here up to it, the word that would follow.
            int tmpPosition = position;
            int nextIndex = text.length();
            for (int i = 0; i < separators.length; i++) {
				int separatorIndex = text.indexOf(separators[i], tmpPosition + 1);
				if(separatorIndex != -1){
					if(separatorIndex < nextIndex)
						nextIndex = separatorIndex;
				}
			}
            int len = GraphicsHelper.getTextWidth(gr, text.substring(tmpPosition, nextIndex), style);
            
            // Example: width 100, 60 px used, standing on a space with 45 px up to the next
            // separator: 60 + 45 >= 100, so the loop leaves, the space is consumed and the line
            // ends after it.
            if (containsAny(next, separators) && currentWidth + len >= width) {
                break;
            }
            currentWidth = advance(gr, style, lineIndex);
        }
        advance(gr, style, lineIndex);
        lineIndex[1] = position;
        return lineIndex;
    }
    
    /**
     * Checks if the character is the first character of any of the separators
     * 
     * @param next      Next character
     * @param separators2 string array separators
     * @return true if a separator starts with the character
     */
    public boolean containsAny(char next, String[] separators2) {
		boolean result = false;
		// Compares against charAt(0) of each entry, so every entry must be non-empty; a match on
		// any entry gives true.
		for (int i = 0; i < separators2.length; i++) {
			if (separators2[i].charAt(0) == next) {
				result = true;
			}
		}
		return result;
	}

    /**
     * Advances the position by one character and returns the width of the
     * text from the start of the line to the new position
     */
    protected int advance(Object g, Object style, int[] lineIndex) {
        position++;        
        return GraphicsHelper.getTextWidth(g, text.substring(lineIndex[0], position), style);
    }
    
    private char peekChar() {
      return readChar(false);
    }

    private char nextChar() {
      return readChar(true);
    }

    /**
     * Type codes: 1 ASCII letter, 2 digit, 7 carriage return, 4 line feed, 11 space, 12
     * punctuation, 3 anything else; fillLine returns 5 and 6 for its own end and too-narrow cases,
     * and nextLine reads 4, 11 and 12 as line ends.
     */
    private int charType(char ch) {
      return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')? 1:
               (ch >= '0' && ch <= '9')? 2:
               ch == '\r'? 7:
               ch == '\n'? 4:
               isSpace(ch)? 11:
               isPunctuation(ch)? 12:
               3;
    }

    private int nextCode() {
        char peek = peekChar();
        return peek == 0 ? 5 : peek;
      }
    
    /**
     * Returns the end of the text that fits into the given width
     */
    public String fitTail(int width, String text, Object style) {
        if (text != null && text.length() > 0) {
            char[] chars = text.toCharArray();
            int length = chars.length;
            int usedWidth = 0;
            int start;
            // Walks back from the last character, adding widths truncated to whole pixels while
            // the total stays below width; e.g. width 30 and 10 px characters in "abcd": d gives
            // 10, c 20, b would reach 30, so start moves back to 2 and "cd" is returned.
            for (start = length - 1; start >= 0; start--) {
                float charWidth = GraphicsHelper.measureCharWidth(GraphicsHelper.createDefaultImage(), chars[start], style);
                if (!(usedWidth + charWidth < width)) {
                    start++;
                    break;
                }
                usedWidth = (int) (usedWidth + charWidth);
            }
            return text.substring(Math.max(start, 0), text.length());
        }
        return "";
    }
    
    public String truncate(String msg, int width, Object g, Object style){
    	return firstLine(msg, width, g, false, style);
    }
    
    public String firstLine(String str, int pixel, Object g, boolean forceFit, Object style){
        String firstLine = "";
        	
        	// A negative width gives an empty line; text that fits is returned whole without
        	// wrapping.
        	if (pixel >= 0){
        		float pxw = GraphicsHelper.measureTextWidth(g, str, style);
        		if(pxw <= pixel){    		
        			return str;
        		}
        	}else{
        		return "";
        	}       
        	
        	ArrayList lineIndex = new ArrayList();
        	// Wraps at most one row at pixel width with forceFill on; forceFit is passed as
        	// remoteTheSpaces, so when true an overlong word is split to fill the line instead of
        	// being held back.
        	this.wrapTextLimited(lineIndex, str, pixel, 0, g, 1, false, forceFit, true, false, style, -1);        	
        		
    		// The list stays empty when nextLine returns null at once, for instance when one
    		// character is wider than pixel.
    		if (lineIndex.isEmpty()) {
    			firstLine = "";
    		}else{
    			firstLine = (String)lineIndex.get(0);
    		}
        
        return firstLine;
    }

    public String truncateWithEllipsis(String msg, int width, Object gr, boolean wrapText, boolean addEllipsis, Object style) {
        if (addEllipsis) {
            // Room for "..." is reserved: width 100 with a 12 px ellipsis keeps the first line
            // within 88 px, then appends "..."; text exactly as wide as width is also cut.
            float ellipsisWidth = GraphicsHelper.measureTextWidth(gr, "...", style);
            if (GraphicsHelper.measureTextWidth(gr, msg, style) >= width) {
                return firstLine(msg, (int) (width - ellipsisWidth), gr, wrapText, style) + "...";
            } else {
                return msg;
            }
        } else {
            return firstLine(msg, width, gr, wrapText, style);
        }
    }
    
    /**
     * Wraps the text into start and end index pairs, one per line
     */
    public synchronized void wrapText(ArrayList lineIndexList, String text, int widthFirstLine, 
    		int width, Object gr, int maxRows, boolean isFirst, boolean expand, Object style) {
    	// Index pairs are appended to lineIndexList; maxRows 0 means no row limit, and the first
    	// row uses widthFirstLine, the rest width.
    	this.text = text;
    	
    	this.hyphenate = false;
    	this.finished = false;
    	
        for (int row = 0; row < maxRows || maxRows == 0; row++) {
        	int w = width;
        	int[] lineIndex; 
            if (row == 0) {
                w = widthFirstLine;
            	
            	// Text that fits the first line becomes the single pair {0, length}; with expand,
            	// blank text adds no line.
            	if(GraphicsHelper.measureTextWidth(gr, text, style) <= w){
            		int totallen = text.length();
            		int[] idx = { 0, totallen };
            		
                    if (expand == false) {
            		   lineIndexList.add(idx);
                    } else {
                        if (text.trim().equals("")) {      
                            return;                     
                        }
                        lineIndexList.add(idx);
                    }
            		return;
            	}
            	
            	lineIndex = findBreak(w, gr, isFirst, style);
            	if(lineIndex[0] == lineIndex[1]){
            		
            		// When nothing fits a narrower first line, the wrap restarts from index 0 with
            		// the full width for all rows; the recursive call passes width twice, so it
            		// cannot recurse again.
            		if(widthFirstLine < width){
            			position = 0;
            			wrapText(lineIndexList, text, width, width, gr, maxRows, isFirst, expand, style);
            		}
            		finished = true;
            		break;
            	}
            } else {
            	lineIndex = findBreak(width, gr, isFirst, style);
            	
              }
            // An empty pair, from a character wider than the line, ends the wrap.
            if (lineIndex[0] == lineIndex[1]) {
            	break;
            }
            
            lineIndex = (lineIndex == new int[]{0,0}? null: lineIndex);
            
            if (lineIndex != null) {
               lineIndexList.add(lineIndex);
            }
            
            if(finished){
            	break;
            }
        }
    }
    
    /**
     * Wraps the text into lines
     */
    public synchronized void wrapTextLimited(ArrayList lineIndexList, String text, int widthFirstLine, 
    		int width, Object gr, int maxRows, boolean expand, boolean remoteTheSpaces, 
    		boolean forceFill, boolean isTagOpenSupport, Object style, int limitLine) {
    	
    	wrapTextAll( lineIndexList, text, widthFirstLine, width, gr, maxRows,
    			expand, remoteTheSpaces, forceFill, isTagOpenSupport, false,
    			style, limitLine);
      
    }
    
    /**
     * Wraps the text into lines
     */
    public synchronized void wrapTextAll(ArrayList lineIndexList, String text, int widthFirstLine, 
    		int width, Object gr, int maxRows, boolean expand, boolean remoteTheSpaces, 
    		boolean forceFill, boolean isTagOpenSupport, boolean expand1, Object style, int limitLine) {
    	// Line strings are appended here; limitLine -1 means no limit, otherwise appending stops
    	// once the whole list, including entries it held before the call, reaches limitLine
    	// entries.
    	this.text = text;
    	this.hyphenate = false;
    	     
        for (int row = 0; row < maxRows || maxRows == 0; row++) {
            int w = width;
            String key;
            
            if (row == 0) {
                w = widthFirstLine;            	
            	// Text fitting the first line is only split at line feeds: "a\nb" gives "a" and
            	// "b", and with limitLine 1 only "a", since the list is full when the loop reaches
            	// 'b' and the final add is skipped.
            	if(GraphicsHelper.measureTextWidth(gr, text, style) <= w){           
            		
            		if(expand1 == false){            			
                    	if(text != null) {
            				StringBuffer sb = new StringBuffer();
            				for(int i = 0; i < text.length(); i++){
            					char c = text.charAt(i);
            					if(limitLine != -1 && lineIndexList.size() >= limitLine){
    								break;
    							}
        						int ret = text.charAt(i);
        						if(ret == '\n'){            							
        							lineIndexList.add(sb.toString());
        							sb = new StringBuffer();
        						}else{
        							sb.append(c);
        						}           							
        					}           					
        					
        					if(limitLine == -1 || lineIndexList.size() < limitLine)
        						lineIndexList.add(sb.toString());
                        }
            			return;
            		}
            		
        			if(text != null && !text.trim().equals("")){
        				StringBuffer sb = new StringBuffer();
        				for(int i = 0; i < text.trim().length(); i++){
        					char c = text.trim().charAt(i);
        					if(limitLine != -1 && lineIndexList.size() >= limitLine){
								break;
							}
    						int ret = text.trim().charAt(i);
    						if(ret == '\n'){            							
    							lineIndexList.add(sb.toString());
    							sb = new StringBuffer();
    						}else{
    							sb.append(c);
    						}           							
    					}
    					
    					if(limitLine == -1 || lineIndexList.size() < limitLine)
    						lineIndexList.add(sb.toString());
        			}
        			return;
            	}
            	key = nextLine(lineIndexList, w, gr, expand, remoteTheSpaces, forceFill, style);
            } else {
            	key = nextLine(lineIndexList, w, gr, expand, remoteTheSpaces, forceFill, style);
            }
            
            // Null from nextLine means no text remains or a character does not fit, and ends the
            // wrap.
            if (key == null) {
                break;
            }
            
        	if(expand1 == false){
        		if(limitLine != -1 && lineIndexList.size() >= limitLine){
					break;
				}
        		lineIndexList.add(key);
        	}else{
        		// With expand1, blank lines are dropped but still use up one of maxRows.
        		if(!key.trim().equals("")){
        			if(limitLine != -1 && lineIndexList.size() >= limitLine){
						break;
					}
        			lineIndexList.add(key);
        		}
        	}       	
            
        }
    }

}
