/*
 * Shows a date or time in one of five fixed text layouts chosen by formatType, and lets the user
 * change it either by typing digits in place or by picking values from scrolling columns in a
 * modal popup. Text from attributes or acceptValue passes through validateYearRange and
 * fixHttpScheme, which normalise and clamp it, and then through applyValue and initFields, which
 * split it into stored parts and cursor stops. Key input arrives through isFocusableAt or
 * processBack and goes to inputDigit, moveNext and movePrevious. These build inputText digit by
 * digit, passing each digit through validators that share hourTens, monthTens, dayTens, leapYear
 * and februaryOverflow, until commitEdit merges the typed text back into text. A click runs
 * initFields, createFields and showPicker in that order, and the picker's buttons come back to
 * componentClick, which copies the column keys into the stored parts or puts the stored parts back
 * into the columns.
 */
package com.calvolia.widget;

import java.util.Calendar;
import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.css.CssUtils;
import com.calvolia.css.StyleSource;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.listener.BackProcessor;
import com.calvolia.runtime.StringUtil;
import com.calvolia.runtime.XmlUtil;

/**
 * 时间日期输入框选择器
 */
public class DateTimePicker extends AbstractComponent implements Bindable, ComponentClickListener, BackProcessor {

	/**
	 * Popup origin shared by every instance; createPicker overwrites both on each call so the
	 * popup is centred on the screen.
	 */
	public static int popupY;
	public static int popupX;
	/**
	 * Both spacings scale with the display density, so they stay the same physical size on denser
	 * screens.
	 */
	public static final int labelPadding = 1 * ScreenConfig.densityScale;
	public static final int borderWidth = 1 * ScreenConfig.densityScale;
	/**组件外观文字显示高度(除去边宽)*/
	protected static final int cursorY = ScreenConfig.baseLineHeight + (borderWidth * 2);
	/**组件外观高度*/
	protected static final int fieldHeight = cursorY + (Assets.padding * 2);
	/**
	 * One font object shared by all pickers; every width measurement and text draw below uses it.
	 */
	public static Object font = GraphicsHelper.setFontSize(GraphicsHelper.createDefaultImage(), 0);
	/**
	 * Holds the pixel width of the digit 8 in the shared font; paintOverlay passes it, together
	 * with cursorY, to Renderer.drawStretched when it draws the cursor image.
	 */
	public static int cursorColor = GraphicsHelper.getCharWidth(font, '8');
	/**
	 * The shift binds more loosely than the minus, so this is (fieldHeight - fontSize) / 2, the
	 * top offset that centres the text vertically; for example a field 30 high with a 16 pixel
	 * font gives 7.
	 */
	private static final int textY = fieldHeight - GraphicsHelper.getFontSize(font) >> 1;
	/**
	 * Width of the arrow button at the right end of the field; paintOverlay, updateWidth and the
	 * text centring all subtract or add it.
	 */
	public static int buttonWidth = Assets.getButtonImage().getWidth();
	/**左右箭头按钮绘制的X轴位置*/
	public static int buttonX = buttonWidth;
	/**
	 * Centres the arrow image inside the button horizontally; a 24 pixel button with a 10 pixel
	 * arrow gives an offset of 7.
	 */
	public static final int buttonOffsetX = (DateTimePicker.buttonWidth - Assets.getArrowImage().getWidth()) >> 1;
	/**
	 * Centres the arrow image vertically within the field height, in the same way as
	 * buttonOffsetX.
	 */
	public static final int buttonOffsetY = (fieldHeight - Assets.getArrowImage().getHeight()) >> 1;

	/** ----------------------显示挑选列表参数 start */
	/**最大条数*/
	public static int entryCount = 6;
	/**
	 * Row of a picker column that shows the current value: with 6 entries it is (6 - 1) >> 1 = 2,
	 * so wrapFieldValue puts the current value at row 2 and two earlier values above it.
	 */
	public static int centerIndex = ((entryCount - 1) >> 1);
	/**
	 * Chooses the column order in showPicker and the order of the painted date text for format 0;
	 * only the day-month-year and month-day-year formats change the order.
	 */
	public static String dateFormat = Strings.formatYmd;
	/** ----------------------显示挑选列表参数 end */

    private EventHandler listener;
    /**
     * Only "msc" and "native" survive setStyleName; with "native" on Android a click opens the
     * platform prompt instead of the popup.
     */
    public String theme = "msc";// msc 和 native;
    /**
     * When false, the OK key is consumed but never starts editing, so the value can change only
     * through the picker.
     */
    public boolean writeable = false; 
    /**
     * resetToNow and resetToNowDefault set this to false whenever they replace the text with the
     * current time.
     */
    public boolean valid = true;
    /**
     * Set by validateDayTens when a February day's tens digit above 2 was cut to 2, so that the
     * following units digit is forced to the month's last day, 28 or 29, and the flag is cleared.
     */
    public boolean februaryOverflow = false;  //false mean:'normal condition',  reverse.
    /**
     * Tens digit of the hour as last recorded by validateMonthTens; when it is 2 the units digit
     * is limited to 3.
     */
    private int hourTens;
    /**
     * Tens digit of the month as last recorded by validateHourTens; it decides whether the units
     * digit is capped at 2 or raised from 0 to 1.
     */
    private int monthTens;
    /**
     * Stored parts of the current value. initFields fills them from text, the picker's OK button
     * replaces them with the column keys, and any other button copies them back into the columns.
     */
    private String year;
    private String month;
    private String day;
    private String hour;
    private String minute;

    /**
     * Recomputed by updateLeapYear from the year digits; validateDayTens reads it to allow or
     * refuse 29 February.
     */
    private boolean leapYear = false;
    /**
     * 时间样式：
     * 0:YYYY-mm-dd
     * 1:HH:mm
     * 2:HH:mm:ss
     * 3:YYYY-mm-dd HH:mm
     * 4:YYYY-mm-dd HH:mm:ss
     * */
    private byte formatType = 0;
    /**
     * The string that is drawn and edited; every cursor position and substring offset in this
     * class indexes into it.
     */
    public String text;
    /**
     * Normalised value; refresh copies pendingValue into it, and acceptValue ignores input equal
     * to it.
     */
    public String value;
    public String caption;
    /**
     * Index in text of the character being edited; it always lands on a digit, because separators
     * are skipped on input and moves go to segment starts.
     */
    public int cursorPos;
    /**
     * Character count of text, set in the constructor and in applyValue; typing stops and commits
     * when the cursor reaches it.
     */
    public int textLength;
    /**
     * Index into cursorPositions of the segment holding the cursor; moveNext and movePrevious wrap
     * it at both ends.
     */
    private int segmentIndex = 0;
    /**
     * Start offset of each editable segment, filled by initFields; for example 0, 5 and 8 for
     * YYYY-mm-dd.
     */
    private int[] cursorPositions;
    /**
     * True from the OK key that starts editing until commitEdit; while true, key codes are read as
     * digits and moves, and every typed digit is validated.
     */
    private boolean editing = false;
    /**
     * Prefix of text typed so far; positions past its end are still drawn from text, and
     * commitEdit joins the two.
     */
    private String inputText = "";

    /**
     * Bounds of the year column. When they are still "1900" and "2100", normalizeDate replaces
     * them with ten years on either side of the parsed year, so 2024 gives 2014 to 2034.
     */
    public String startYear = "1900";
    public String endYear = "2100";

    /**
     * 0 while showing the content and 1 while the picker is open; paintOverlay reads it to choose
     * a branch for the arrow.
     */
    public int state = 0; //0:contentState , 1:pickerState;
    /**
     * Recomputed on every paint so that the text is centred in availableWidth, the field width
     * minus the button and both paddings.
     */
    private int textOffsetX = 0;
    private int availableWidth = 0;
    /**
     * Tens digit of the day as last recorded by validateDayTens; the units check reads it.
     */
    private int dayTens;
    /**
     * Modal popup made by createPicker; createFields, showPicker and componentClick all
     * dereference it.
     */
    public MapStatusSink picker = null;
    /**
     * Picker columns, built on the first createFields call and only relabelled on later calls;
     * year, month and day are used for format 0, hour and minute for formats 1 and 2.
     */
    public CalendarDayCell yearField = null;
    public CalendarDayCell monthField = null;
    public CalendarDayCell dayField = null;
    public CalendarDayCell hourField = null;
    public CalendarDayCell minuteField = null;
    /**
     * setValue only stores the incoming value here, and it reaches value and text when refresh
     * runs.
     */
    private String pendingValue = null;

    public int textColor = Constants.defaultTextColor; // 默认字体颜色

	/**
	 * The text must not be null, since its characters are counted at once; the field registers
	 * itself as its own click listener so that taps reach componentClick.
	 */
	public DateTimePicker(String text, byte type){
		this.text = text;
		this.formatType = type;
		this.textLength = this.text.toCharArray().length;
		
		this.setHeight(fieldHeight);
		this.setClickListener(this);
	}

	
    /**
     * 绘制背景
     * @param g
     * @param x
     * @param y
     * @param width
     * @param height
     * @param state
     * @param style
     * @param mediaFactory
     */
	public static void drawBackground(Object g, int x, int y, int width, int height, int state, Object style, Object mediaFactory) {
		// Picks a background tile set by state: 0 normal, 1 pressed, 2 grayed, 3 frozen. Any other
		// state, or a missing or empty tile array, draws nothing.
		if (state == 0) { // normal state;
            Object[] backgroundColor = Assets.getNormalBackground();
            if (backgroundColor != null && backgroundColor.length != 0) {
                Renderer.drawTiles(g, backgroundColor, x, y, width, height);
            }
        } else if (state == 1) { // pressed state;
            Object[] pressedColor = Assets.getPressedBackground();
            if(pressedColor != null && pressedColor.length != 0){
            	Renderer.drawTiles(g, pressedColor, x, y, width, height);
            }
        } else if (state == 2) { // grayed state;
            Object[] grayedColor = Assets.getGrayedBackground();
            if(grayedColor != null && grayedColor.length != 0){
            	Renderer.drawTiles(g, grayedColor, x, y, width, height);
            }
        } else if (state == 3) { // frozen state;
            Object[] frozenColor = Assets.getFrozenBackground();
            if(frozenColor != null && frozenColor.length != 0){
            	Renderer.drawTiles(g, frozenColor, x, y, width, height);
            }
        }
	}

	/**
	 * Puts a column back at scroll offset 0 and marks it settled; componentClick calls it after
	 * either button so that the next opening starts from rest.
	 */
	private void prepareField(CalendarDayCell field) {
		field.scrollOffsetY = 0;
		field.settled = true;
	}

	/**
	 * Compares two values while allowing null: null against null is false, and null against "05"
	 * is true.
	 */
	private static boolean differs(String oldValue, String newValue) {
		return (oldValue == null) ? (newValue != null) : !oldValue.equals(newValue);
	}
	
	/**把text值重新设为当前时间*/
	private void resetToNow(byte type){
		// The layout comes from the type argument rather than from formatType, so normalizeDate
		// can ask for a date-only text (0) and normalizeTime for a time-only one (1 or 2).
		valid = false;
		this.text = StringUtil.formatCalendar(java.util.Calendar.getInstance(), type);
	}

	/**
	 * Positions are counted from the start of the time part: 0 and 1 are the hour, 3 and 4 the
	 * minute, 6 and 7 the second. Separators, and the negative positions that combined formats
	 * pass while the cursor is in the date part, come back unchanged.
	 */
	private int validateByPosition(int value, int cursorPosition) {
		switch (cursorPosition) {
		case 0:
		case 1:
			// Hour digits: the tens is cut to 2, and the units to 3 when the tens is 2, so typing
			// 2 then 7 gives 23.
			value = validateMonthTens(value, (cursorPosition - 0));
			break;
		case 3:
		case 4:
			// Minute tens is cut to 5, so 7 typed there becomes 5; the units pass unchanged.
			value = clampTensDigit(value, (cursorPosition - 3));
			break;
		case 6:
		case 7:
			// Second digits follow the same rule as minutes: only the tens is cut, to 5.
			value = clampMinuteTens(value, (cursorPosition - 6));
			break;
		}
		return value;
	}

	/**
	 * Gregorian test: 2000 is leap through the first clause, 1900 is not, and 2024 is leap through
	 * the second clause.
	 */
	public static boolean isLeapYear(int year) {
		return ((year > 400) && (year % 400 == 0)) || (((year % 100) != 0) && (year % 4 == 0));
	}

	/**
	 * Works on hour digits. Position 0 cuts the tens to 2 and records it in hourTens, and position
	 * 1 reads that record, so the tens must be seen before the units for the cap of 3 to apply.
	 */
	private int validateMonthTens(int tens, int position) {
		if (position == 0) {
			if(tens > 2){
				tens = 2;
			}
			this.hourTens = tens;
		} else {
			if (this.hourTens == 2) {
				if (tens > 3) {
					tens = 3;
				}
			}
		}
		return tens;
	}

	/**
	 * Puts one digit at the cursor and advances it. The digit overwrites a character inside the
	 * typed prefix or is appended to it, separators are stepped over, and editing is committed
	 * when the last character of text has been filled.
	 */
	private void inputDigit(int digit) {
		if (editing) {
			// Digits are validated only while editing; processBack can reach this method when not
			// editing, and those digits go in as given.
			digit = filterDigit(digit);
		}
		// The cursor lies inside the typed prefix after a move backwards, so the digit replaces
		// the character there instead of lengthening the prefix.
		if (this.cursorPos < this.inputText.length()) {
			this.inputText = this.inputText.substring(0, this.cursorPos) + digit + this.inputText.substring(this.cursorPos + 1);
			this.cursorPos++;
			// After overwriting, a separator under the cursor is skipped so that the cursor rests
			// on the first digit of the next segment.
			if ((this.cursorPos < this.inputText.length())
					&& ((this.inputText.charAt(this.cursorPos) == ' ')
							|| (this.inputText.charAt(this.cursorPos) == '-') || (this.inputText
							.charAt(this.cursorPos) == ':'))) {
				this.cursorPos++;
				this.segmentIndex = this.segmentIndex + 1;
			}
		} else {
			// normal condition;
			this.inputText = this.inputText + digit;
			this.cursorPos = this.inputText.length();
		}

		// The cursor has passed the final character: it is moved back onto it and commitEdit runs.
		// In HH:mm (length 5), the fourth digit typed moves the cursor to 5 and commits.
		if (this.cursorPos == (this.textLength)) {
			// last segment;
			this.cursorPos--;
			this.commitEdit();
		} else {
			// If text has a separator under the cursor, it is copied into the prefix so that
			// prefix offsets keep matching text. After "2024" is typed, the cursor sits on '-',
			// which is appended, and the cursor moves to 5, segment 1.
			if ((this.cursorPos < this.textLength)
					&& ((this.text.charAt(this.cursorPos) == ' ')
							|| (this.text.charAt(this.cursorPos) == '-') || (this.text
							.charAt(this.cursorPos) == ':'))) {
				// meet with separator;
				if (this.inputText.length() < this.textLength) {
					this.inputText = this.inputText + this.text.charAt(this.cursorPos);
					this.cursorPos = this.inputText.length();
					this.segmentIndex = this.segmentIndex + 1;
				} else {
					// When the prefix already spans the whole text, the separator is there already
					// and the cursor just steps over it.
					this.cursorPos = this.cursorPos + 1;
					this.segmentIndex = this.segmentIndex + 1;
				}
			}
			// The cursor can never rest past the final character; it is pulled back and the
			// listener and enclosing container are told.
			if (this.cursorPos >= this.textLength) {
				this.cursorPos = (this.textLength - 1);
				if (this.listener != null) {
					this.listener.onEvent(this);
				}
				this.enclosingContainer.onHeightHint(-4);
			}else if(cursorPos < 0){
				cursorPos = 0;
			}
		}
	}

	/** 按时间样式校验当前光标处输入的数字 */
	private int filterDigit(int digit) {
		// Routes a digit by layout. Format 0 uses only the date rules, formats 1 and 2 only the
		// time rules, and formats 3 and 4 apply both, with the time positions offset by 11, the
		// length of "YYYY-mm-dd ". At cursor 12 in "2024-05-06 13:45", validateSegment matches no
		// case and validateByPosition sees position 1, the hour units.
		return formatType == 0 ? validateSegment(digit)
				: formatType == 1 ? validateByPosition(digit, cursorPos)
				: formatType == 3 ? validateByPosition(validateSegment(digit), cursorPos - 11)
				: formatType == 4 ? validateByPosition(validateSegment(digit), cursorPos - 11)
				: formatType == 2 ? validateByPosition(digit, cursorPos) : digit;
	}

	/**
	 * Works on month digits: the tens is cut to 1 and recorded in monthTens, the units are cut to
	 * 2 after a tens of 1, and 00 becomes 01. Keying 1 then 5 gives 12, and keying 0 then 0 gives
	 * 01.
	 */
	private int validateHourTens(int tens, int position) {
		if (position == 0) {
			if(tens > 1){
				tens = 1;
			}
			this.monthTens = tens;
		} else {//second;
			if (this.monthTens == 1) {
				// 12 < month
				if (tens > 2) {
					tens = 2;
				}
			}
			if ((this.monthTens == 0) && (tens == 0)) {
				// 0 < month
				tens = 1;
			}
		}
		return tens;
	}

	/**
     * 规范日期格式
     */
	private String normalizeDate(String text) {
		// Splits a date at '-', widens the default year range around it and zero-pads each part.
		// Any parse failure, or a month or day part that is too long, replaces the text with the
		// current date and returns that.
		String returnValue;
		try {
			String ret[] = StringUtil.tokenize(text, "-");
			String year = ret[0];
			String month = ret[1];
			String day = ret[2];

			// 针对年份月日的问题
			int iYear = Integer.parseInt(year);
			// A year of zero or below becomes 0001, because later padding and range checks assume
			// a positive year.
			if(iYear <= 0)
			{
				year = "0001";
				iYear = 1;
			}
			
			// 10以前的年度
			if(this.startYear.equals("1900"))
			{
				if((iYear - 10) > 0)
					this.startYear = String.valueOf(iYear -10);
				else
					this.startYear = "0001";
			}
			// 10以后的年度
			if(this.endYear.equals("2100"))
			{
				if((iYear + 10) <= 9999)
				{
					iYear = iYear + 10;
					this.endYear = String.valueOf(iYear);
				}
				else
					this.endYear = "9999";
			}
            // For formats 3 and 4 the third part is something like "06 13:45"; keeping its first
            // two characters and trimming leaves only the day.
            if (day.length() > 2) {
                day = day.substring(0, 2).trim();
            }

            // A month or day part longer than two characters makes the text unusable, so it is
            // replaced by the current date.
            if (month.length() >= 0 && month.length() <= 2 && day.length() >= 0 && day.length() <= 2) {
                //---------
                int yearLength = year.length();
                // Pads the year to four digits: "24" becomes "0024" and "987" becomes "0987";
                // years longer than four characters are left as they are.
                if (yearLength < 2) {
                    year = "000" + year;
                } else if (yearLength >= 2 && yearLength < 3) {
                    year = "00" + year;
                } else if (yearLength >= 3 && yearLength < 4) {
                    year = "0" + year;
                }
                // ---------
                month = (month.length() < 2) ? ("0" + month) : month;
                day = (day.length() < 2) ? ("0" + day) : day;
                // 2008-9-2 ->2008-09-02
                returnValue = year + "-" + month + "-" + day;
            } else {
                this.resetToNow((byte)0);
                returnValue = this.text;
            }
        } catch (Exception e) {
        	// Fewer than three parts or a year that is not a number ends up here, and the current
        	// date is used instead.
        	this.resetToNow((byte)0);
        	returnValue = this.text;
        }
		return returnValue;
	}

	/**
	 * Date rules by cursor position in YYYY-mm-dd: the four year digits pass, positions 5 and 6
	 * use the month rules, and positions 8 and 9 use the day rules.
	 */
	private int validateSegment(int digit) {
		switch (this.cursorPos) {
		case 0: //as YYYY-mm-dd
		case 1:
		case 2:
		case 3:
			digit = passThrough(digit, this.cursorPos);
			break;
		case 5:
		case 6:
			digit = validateHourTens(digit, (this.cursorPos - 5));
			// Once the month's units digit is known, month is rebuilt from the typed tens and this
			// digit and the leap year is recomputed, so that the day checks that follow see the
			// new month.
			if (this.cursorPos == 6) {
				this.month = this.inputText.substring(5, 6) + digit;
				this.updateLeapYear();
			}
			break;
		case 8:
		case 9:
			digit = validateDayTens(digit, (this.cursorPos - 8));
			break;
		}
		return digit;
	}

	/**
	 * Cuts only the first digit of a pair to 5; any digit at another position comes back
	 * unchanged.
	 */
	private int clampMinuteTens(int tens, int position) {
		int result;
		if ((position == 0) && (tens > 5)) {
			result = 5;
		} else {
			result = tens;
		}
		return result;
	}

	/**
	 * Reduces text to a zero-padded time. The part after the first space is kept, split at the
	 * first and last colon, and padded to HH:mm for formats 1 and 3 or HH:mm:ss for formats 2 and
	 * 4; "9:5" in format 1 gives "09:05". On failure it returns the current time.
	 */
	private String normalizeTime(String text) {
		String returnValue;
		try {
			// ----------------get timestamp----------------
			String time;
			int index = text.indexOf((int) ' ');
			if (index != -1) {
				time = text.substring((index + 1));
			} else {
				time = text;
			}
			// ----------------get timestamp----------------
			int firstDelimiter = time.indexOf((int) ':');
			int lastDelimiter = time.lastIndexOf((int) ':');
			// Without a colon the delimiter index is -1 and this substring throws, which leads to
			// the catch block and the current time.
			String hour = time.substring(0, firstDelimiter);
			String minute;
			if (firstDelimiter != lastDelimiter) {
				minute = time.substring((firstDelimiter + 1), lastDelimiter);
			} else {
				minute = time.substring((lastDelimiter + 1));
			}
			String second;
			if (firstDelimiter != lastDelimiter) {
				second = time.substring(lastDelimiter + 1);
			} else {
				second = "";
			}
			// ----------------HH:mm----------------
			if(this.formatType == 1 || this.formatType == 3)
			{
				if(hour.length() >= 0 && hour.length() <= 2 && minute.length() >= 0 && minute.length() <= 2)
				{
					hour = (hour.length() < 2) ? ("0" + hour) : hour;
					minute = (minute.length() < 2) ? ("0" + minute) : minute;

					returnValue = hour + ":" + minute;
				}
				else
				{
					this.resetToNow((byte)1);
	                returnValue = this.text;
				}
			}
			else
			{
				// ----------------HH:mm:ss----------------
				if(this.formatType == 2 || this.formatType == 4)
				{
					if(hour.length() >= 0 && hour.length() <= 2 && minute.length() >= 0 && minute.length() <= 2 && second.length() >= 0 && second.length() <= 2)
					{
						hour = (hour.length() < 2) ? ("0" + hour) : hour;
						minute = (minute.length() < 2) ? ("0" + minute) : minute;
						second = (second.length() < 2) ? ("0" + second) : second;

						returnValue = hour + ":" + minute + ":" + second;
					}
					else
					{
						this.resetToNow((byte)2);
		                returnValue = this.text;
					}
				}
				else
					returnValue = time;
			}
		} catch (Exception e) {
			// A time that cannot be split is replaced by the current time in the layout of the
			// format; format 0 leaves text unchanged.
			if(this.formatType == 1 || this.formatType == 3)
				this.resetToNow((byte)1);
			else
			{
				if(this.formatType == 2 || this.formatType == 4)
					this.resetToNow((byte)2);
			}
			returnValue = this.text;
		}
		return returnValue;
	}

	/**
	 * 如果时间的十位位置的值大于5,设置其值为5
	 * @param tens 时间的十位位置值
	 * @param position 位置
	 * @return int
	 */
	private int clampTensDigit(int tens, int position) {
		// Cuts the first digit of a pair to 5. formatTime calls it with position 1 and a whole
		// two-digit minute, so there it returns its input and the check for more than 59 does the
		// limiting.
		if ((position == 0) && (tens > 5)) {
			tens = 5;
		}
		return tens;
	}

	/**
	 * 格式化时间串
	 * @param text 时间串
	 * @return 格式化后的时间串
	 */
    private StringBuffer formatTime(String text) {
        // Expects two-digit fields at fixed offsets, HH:mm or HH:mm:ss, as normalizeTime produces
        // them. Hour digits go through the hour rules and minutes and seconds are capped at 59, so
        // "27:75:80" becomes "23:59:59".
        StringBuffer buffer = new StringBuffer();
        int digit = this.validateMonthTens(Integer.parseInt(text.substring(0, 1)), 0);
        this.hourTens = digit;
        buffer.append(digit);
        buffer.append(this.validateMonthTens(Integer.parseInt(text.substring(1, 2)), 1)).append(":");
        // The whole minute is parsed at once, so the check for more than 59 below is what limits
        // it.
        digit = this.clampTensDigit(Integer.parseInt(text.substring(3, 5)), 1);
        if (digit > 59) {
            buffer.append("59");
        } else {
            if (digit < 10) {
                buffer.append("0");
            }
            buffer.append(digit);
        }

        // Only HH:mm:ss input is longer than five characters, so seconds are added only for
        // formats 2 and 4.
        if (text.length() > 5) {
            buffer.append(":");
            int seconds = this.clampSeconds(Integer.parseInt(text.substring(6, 8)));
            if (seconds < 10) {
                buffer.append("0");
                buffer.append(seconds);
            } else {
                buffer.append(seconds);
            }
        }
        return buffer;
    }

	/**
	 * Caps seconds at 59; 80 becomes 59 and 7 stays 7, to be padded by the caller.
	 */
	private int clampSeconds(int seconds) {
		int result;
		if (seconds <= 59) {
			result = seconds;
		} else {
			result = 59;
		}
		return result;
	}

	/**
	 * 校验日期中日的两位数字
	 * @param tens 日期中的1和2位
	 * @param position 位置
	 * @return tens
	 */
	private int validateDayTens(int tens, int position) {
		// Day digits, depending on month. The tens is cut to 2 in February and to 3 otherwise, 00
		// becomes 01, February stops at 28 unless leapYear is set, and a day of 3x becomes 30 or
		// 31. With month "04", keys 3 and 5 give 30; with "01" they give 31. month must already
		// hold a two-digit value.
		if (position == 0) {
			if (this.month.equals("02")) {
				if (tens > 2) {
					this.februaryOverflow = true;
					tens = 2;
				}
			} else if ((tens > 3)) {
				tens = 3;
			}
			this.dayTens = tens;
		} else if ((this.dayTens == 0) && (tens == 0)) {
			tens = 1;
		} else if (this.month.equals("02")) {
			// A non-leap February day of 29 is cut to 28.
			if ((this.dayTens == 2) && (tens > 8) && (!this.leapYear)) {
				tens = 8;
			}
			// A February tens digit that was cut from above 2 forces the units to the last day, so
			// keying 3 and 1 in a non-leap February gives 28.
			if (this.februaryOverflow) {
				tens = (!this.leapYear) ? 8 : 9;
				this.februaryOverflow = false;
			}
		} else if ((this.dayTens == 3) && (tens > 0)) {
			if (!this.month.equals("04") && !this.month.equals("06") && !this.month.equals("09") && !this.month.equals("11")) {
				tens = 1;
			} else {
				tens = 0;
			}
		}
		return tens;
	}

	/**
	 * Splits the date at each '-' into exactly three parts, clamps the year to startYear and
	 * endYear, and runs the month and day digits through their validators. With a wide range,
	 * "2024-13-35" becomes "2024-12-31". A fourth '-' overflows the array, which fixHttpScheme
	 * catches.
	 */
	private StringBuffer formatDate(String text) {
		StringBuffer returnValue = null;
		returnValue = new StringBuffer();
		// The leap year is taken from the field's current text or typed prefix, not from the
		// argument, which is why the callers assign this.text before calling fixHttpScheme.
		this.updateLeapYear();
		String yearMonthDayArray[] = new String[3];
		int index = 0;
		for (int i = 0; i < text.length(); i++) { // 从前到后遍历日历字符串
			String subString = text.substring(i, i + 1); // 获取当前字符
			if (subString.equals("-")) { // 出现分隔符
				yearMonthDayArray[index] = returnValue.toString(); // 把缓存内容放到日历数组中
				returnValue.delete(0, returnValue.length());// 清空缓存区域
				index++;
			} else {
				returnValue.append(subString);
				// The last part has no '-' after it, so it is stored when the final character is
				// reached.
				if (i == (text.length() - 1)) { // 当处理到最后一个字符
					yearMonthDayArray[index] = returnValue.toString();
					returnValue.delete(0, returnValue.length());
				}
			}
		}
		// ----------------YYYY----------------
		int year = Integer.parseInt(yearMonthDayArray[0]);
        // The bounds are compared as numbers, but the bound's own string replaces the year, so a
        // range set as "0001" keeps its padding.
        if (year < Integer.parseInt(startYear)) {
            yearMonthDayArray[0] = startYear; // set minimum limit
        } else if (year > Integer.parseInt(endYear)) {
            yearMonthDayArray[0] = endYear; // set maximum limit
        }
		if(yearMonthDayArray[0].length() > 4)
		{
			returnValue.append("9999");
		}
		else
		{
			returnValue.append(yearMonthDayArray[0]);
		}
		// ----------------MM----------------
		returnValue.append("-").append(this.monthTens = this.validateHourTens(
				Integer.parseInt(yearMonthDayArray[1].substring(0, 1)), 0));
		// The month tens was validated and stored in monthTens inside the append above, so the
		// units check here sees it.
		int month = this.validateHourTens(Integer.parseInt(yearMonthDayArray[1]
				.substring(1, 2)), 1);
		// month is updated before the day is validated, because validateDayTens compares it with
		// "02" and with the 30-day months.
		this.month = String.valueOf(this.monthTens) + String.valueOf(month);
		// ----------------dd----------------
		returnValue.append(month).append("-").append(this.dayTens = this.validateDayTens(Integer.parseInt(yearMonthDayArray[2].substring(0, 1)), 0));
		returnValue.append(this.validateDayTens(Integer.parseInt(yearMonthDayArray[2].substring(1, 2)), 1));
		return returnValue;
	}

	/**
	 * Year digits are accepted as typed; the range is applied later by formatDate when the edit is
	 * committed.
	 */
	private int passThrough(int digit, int cursorPosition) {
		return digit;
	}

    /**
     * Moves the cursor to the previous segment start, wrapping from the first segment to the last.
     * Before wrapping, the rest of text is appended to the prefix so that every position the
     * cursor can reach lies inside it; in YYYY-mm-dd the wrap lands on offset 8.
     */
    private void movePrevious() {
        if (segmentIndex == 0) {
            if (inputText.equals("")) {
                inputText = text;
            } else if (inputText.length() < textLength) {
                inputText = inputText + text.substring(inputText.length());
            }
            segmentIndex = cursorPositions.length - 1;
            cursorPos = cursorPositions[segmentIndex];
            syncDigitAtCursor();
        } else {
            // The digit being left is validated only if the cursor is within the typed prefix.
            if (cursorPos <= inputText.length()) {
                syncDigitAtCursor();
            }

            segmentIndex--;
            cursorPos = cursorPositions[segmentIndex];
        }
    }

    /**
     * Moves the cursor to the next segment start, wrapping from the last segment to offset 0. When
     * the digit under the cursor has not been typed, the prefix is first filled from text up to
     * the new stop: with "20" typed over "2024-05-06", it becomes "2024-" and the cursor goes to
     * 5.
     */
    private void moveNext() {
        if (segmentIndex == (cursorPositions.length - 1)) {
            syncDigitAtCursor();
            cursorPos = 0;
            segmentIndex = 0;
        } else {
            if (inputText.length() > cursorPos) {
                syncDigitAtCursor();
                segmentIndex++;
                cursorPos = cursorPositions[segmentIndex];
            } else {
                segmentIndex++;
                cursorPos = cursorPositions[segmentIndex];
                inputText = inputText + text.substring(inputText.length(), cursorPos);
                syncDigitAtCursor();
            }
        }
    }

    /**
     * Re-validates the digit under the cursor, read from the prefix or else from text, and writes
     * it back only when a validator changed it. The validators also update the stored tens digits.
     * The character at the cursor must be a digit, or parseInt throws.
     */
    private void syncDigitAtCursor() {
        int digit, filteredDigit;
        if (inputText.length() > cursorPos) {
            digit = Integer.parseInt(String.valueOf(inputText.charAt(cursorPos)));
            filteredDigit = this.filterDigit(digit);
        } else {
            digit = Integer.parseInt(String.valueOf(text.charAt(cursorPos)));
            filteredDigit = this.filterDigit(digit);
        }
        if (filteredDigit != digit) {
            if (inputText.length() > cursorPos) {
                inputText = new StringBuffer(inputText.substring(0, cursorPos)).append(filteredDigit).append(inputText.substring(cursorPos + 1)).toString();
            } else {
                // When the cursor is just past the prefix, the corrected digit is appended, which
                // extends the prefix by one.
                inputText = new StringBuffer(inputText).append(filteredDigit).toString();
            }
        }
    }

    /**
     * Checks the year bounds. An empty bound gets its default, a start of 1 or less becomes 0001,
     * an end of 9999 or more becomes 9999, and a bound that is not a number falls back to its
     * default. If both parse and the start is not below the end, for example 2050 and 2000, both
     * return to 1900 and 2100.
     */
    private void validateYearRange() {
        int minYear = -1, maxYear = -1;

        if (startYear.equals("")) {
            startYear = "1900";
        }
        else
        {
			try{
				minYear = Integer.parseInt(startYear);
				if(minYear <= 1)
				{
					startYear = "0001";
					minYear = 1;
				}
			}catch(NumberFormatException ne){
				startYear = "1900";
			}
        }
        
        if (endYear.equals("")) {
            endYear = "2100";
        }
        else
        {
			try{
				maxYear = Integer.parseInt(endYear);
				if(maxYear >= 9999)
				{
					endYear = "9999";
					maxYear = 9999;
				}
			}catch(NumberFormatException ne){
				endYear = "2100";
			}
        }

        // The order check needs both bounds parsed; if either failed, its marker is still -1 and
        // the check is skipped.
        if (minYear != -1 && maxYear != -1) {
            if (minYear >= maxYear) {
                startYear = "1900";
                endYear = "2100";
            }
        }
    }

    /**
     * Format 0 sets the year/month/day fields, formats 1 and 2 the hour/minute fields, and every
     * format sets the cursor stops.
     * Stops are segment starts: 0, 5 and 8 in YYYY-mm-dd, and 0 and 3 in HH:mm. Text must match
     * that fixed layout.
     */
    private void initFields() {
        // The parts are cut at fixed offsets, so text must already be normalised; a shorter text
        // throws StringIndexOutOfBoundsException.
        if (formatType == 0) {
            updateLeapYear();
            year = text.substring(0, 4);
            month = text.substring(5, 7);
            day = text.substring(8, 10);
            // Seeding the tens digits lets a validator check a units digit correctly even when the
            // user moves straight to it without typing the tens.
            monthTens = Integer.parseInt(month.substring(0, 1));
            dayTens = Integer.parseInt(text.substring(8, 9));
            // -------
            cursorPositions = new int[]{0, 5, 8};
        } else if (formatType == 1 || formatType == 2) {
            hour = text.substring(0, 2);
            minute = text.substring(3, 5);
            // Seeds the hour tens so that the units cap of 3 applies to an hour the user has not
            // retyped.
            hourTens = Integer.parseInt(text.substring(0, 1));
            // ---------
            cursorPositions = (formatType == 1) ? new int[]{0, 3} : new int[]{0, 3, 6};
        } else if (formatType == 3) {
            cursorPositions = new int[]{0, 5, 8, 11, 14};
        } else if (formatType == 4) {
            cursorPositions = new int[]{0, 5, 8, 11, 14, 17};
        }
    }

    /**
     * While editing, the year is read from the typed prefix, completed from text when fewer than
     * four digits have been typed: "20" over "2023-..." gives 2023. Otherwise it is text up to the
     * first '-', so text must contain one. The result uses the same rule as isLeapYear.
     */
    private void updateLeapYear() {
        String yearStr;
        if (editing) {
            if (inputText.length() > 3) {
                yearStr = inputText.substring(0, 4);
            } else {
                yearStr = inputText + text.substring(inputText.length(), text.indexOf("-"));
            }
        } else {
            yearStr = text.substring(0, text.indexOf("-"));
        }
        int yearValue = Integer.parseInt(yearStr);
        leapYear = false;
        if (((yearValue > 400) && (yearValue % 400 == 0)) || (((yearValue % 100) != 0) && (yearValue % 4 == 0))) {
            leapYear = true;
        }
    }

    private void resetToNowDefault() {
        // Same as resetToNow, but the layout follows the field's own formatType.
        valid = false;
        this.text = StringUtil.formatCalendar(java.util.Calendar.getInstance(), formatType);
    }

    /**
	 * 更新时间组件entries
	 * 
	 * @param field 时间组件
	 * @param startValue 第一个entry的值
	 */
    public void updateEntries(CalendarDayCell field, String startValue) {
		// Relabels the existing rows of a column around a new current value and puts each row back
		// at height × index. Each row's stored value is the column type from buildEntries, so
		// wrapping follows that type. A null or empty start counts as 0.
		int index = 0;

		if (field != null) {
			int startNumber;
			if ((startValue == null) || (startValue.equals(""))) {
				startNumber = 0;
			} else {
				startNumber = Integer.parseInt(startValue);
			}

			for (; index < field.itemCount; index++) {
				MenuEntry item = ((MenuEntry) field.getItem(index));
				item.setY((item.getHeight() * index));
				item.setCaption(this.wrapFieldValue(startNumber, index, item.value));
			}
		}
	}

	/**
	 * 更新Popup控件中的item
	 * <p>
	 * @param field 时间组件
	 * @param showScroll 是否时间要滚动
	 * @param type 时间组件的样式
	 * @param startValue 第一个entry的值
	 */
	public void buildEntries(CalendarDayCell field, boolean showScroll, int type, String startValue) {
		// Creates entryCount rows, labelled by wrapFieldValue so the current value sits at
		// centerIndex. Row height comes from style when it has a positive height and from the item
		// image otherwise. The column is made one row shorter than the rows it holds.
		int startNumber;
		if (field != null) {
			if ((startValue == null) || (startValue.equals(""))) {
				startNumber = 0;
			} else {
				startNumber = Integer.parseInt(startValue);
			}
			field.showScrollbar = showScroll;
			field.setMode(1);
			int itemHeight = Assets.getItemImage().getHeight();
			if (style != null && style.getHeight() > 0) {
				itemHeight = style.getHeight();
			}

			int i = 0;
			for (; i < entryCount; i++) {
				MenuEntry item = new MenuEntry();
				item.setFocusBackground(style);
				item.setWidth(field.getWidth());
				item.setState(2);
				// The column type, 0 year to 4 minute, is stored on each row so that updateEntries
				// can relabel it later with the same wrapping.
				item.setValue(type);
				item.setHeight(itemHeight);
				item.setCaption(this.wrapFieldValue(startNumber, i, type));
				field.addItem(item, false);
			}

			field.setHeight((entryCount - 1) * itemHeight);
		}
	}

	/**
	 * After the superclass reads the node, the four image fields are cleared so that the field's
	 * look comes from drawBackground's tiles and its own arrow images.
	 */
	@Override
	protected void applyAttributes(Object node, BasePage context) {
		super.applyAttributes(node, context);
		normalBackground = null;
		focusBackground = null;
		downBackground = null;
		frozenImage = null;
	}

	/**
	 * 文本框赋值:<br>
	 * 下拉选择日历框Popup中有改变时，将修改日历框相应的显示值
	 */
	public void acceptValue(String v) {
		// Ignores null, empty and unchanged input. "now" in either case becomes the current date
		// or time. text is assigned the raw string first because formatDate's leap-year check
		// reads this.text. The normalised result goes to pendingValue and through applyValue's
		// checks.
		if (((v != null)) && (!v.equals("")) && (!v.equals(this.value))) {
			if (v.equals("now") || v.equals("NOW")) {
				v = StringUtil.formatCalendar(Calendar.getInstance(), formatType);
			}
			this.text = v;
			v = this.fixHttpScheme(v);
			this.value = v;
			this.text = this.value;
			this.setValue(this.value);
			this.applyValue(this.value);
			this.text = this.value;
		}
	}

	/**
	 * 失去焦点时提交输入
	 */
	@Override
	public void onDeselected(boolean force) {
        // Losing selection commits any edit in progress before listeners and the blur script see
        // the value.
        commitEdit();
        if (listener != null) {
            listener.onEvent(this);
        }
        enclosingContainer.activeChild = null;
		if ((blurScript != null) || (secondaryPayload != null)) {
			this.fireEvent(blurScript, secondaryPayload);
			LockEventManager.markRepaint();
		}
	}

	/**
	 * @see com.calvolia.widget.AbstractComponent#getValue()
	 */
	@Override
	public Object getValue() {
		// Returns the displayed text rather than value; the two differ between an edit and the
		// next refresh.
		return this.text;
	}

	/**
	 * 日历的自动调整处理
	 * @param oldValue 当前界面显示的日历值
	 * @param index 当前行中的索引
	 * @param chooserType 界面中的日历格式
	 */
	public String wrapFieldValue(int oldValue, int index, int chooserType) {
		// Label for row index of a column whose current value is oldValue: number = oldValue - 2 +
		// index, wrapped into the type's range. Months wrap in 1..12 (current 1 at row 0 gives
		// 11), days in 1..31 whatever the month, hours in 0..23, and minutes in 0..59. With years
		// 2014 to 2034 and current 2014, row 0 gives 2033.
		int number = oldValue - centerIndex + index;

		if (chooserType == 0) {
			int minYear;
			try{
				minYear = Integer.parseInt(this.startYear);
			}catch(Exception e){
				minYear = Integer.parseInt("1900");
				e.printStackTrace();
			}
			int maxYear;
			try{
				maxYear = Integer.parseInt(this.endYear);
			}catch(Exception e){
				maxYear = Integer.parseInt("2100");
				e.printStackTrace();
			}

			// A year below the range continues from its top and one above continues from its
			// bottom: 2013 gives 2034 and 2035 gives 2014.
			if (number < minYear) {
				number++;
				number = number - minYear + maxYear;
			} else if (number > maxYear) {
				number = number - 1 - maxYear + minYear;
			}
		} else if (chooserType == 1) {
			if (number < 1) {
				number += 12;
			} else if (number > 12) {
				number -= 12;
			}
		} else if (chooserType == 2) {
			if (number < 1) {
				number += 31;
			} else if (number > 31) {
				number -= 31;
			}
		} else if (chooserType == 3) {
			if (number < 0) {
                number = number + 23 + 1;
			} else if (number > 23) {
                number = number - 23 - 1;
			}
		} else if (chooserType == 4) {
			if (number < 0) {
                number = number + 59 + 1;
			} else if (number > 59) {
                number = number - 59 - 1;
			}
		}

		String result;
		if(chooserType == 0){
			// Years are padded to four digits and every other type to two, matching the part
			// strings componentClick compares the keys with.
			if (number <= 0) {
				result = "0001";
			} else if (number < 10) {
				result = "000" + number;
			} else if (number < 100) {
				result = "00" + number;
			} else if (number < 1000) {
				result = "0" + number;
			} else {
				result = "" + number;
			}
		}else{
			if (number < 10) {
				result = "0" + number;
			} else {
				result = "" + number;
			}
		}

		return result;
	}

	/**
	 * 按时间样式规范日期时间串
	 */ 
    public String fixHttpScheme(String text) {
        // Brings any accepted text into the exact layout of formatType. Formats 3 and 4 normalise
        // the date and time separately and join them with a space, so "2024-5-6 9:7" in format 3
        // becomes "2024-05-06 09:07". Any exception replaces text with the current time and
        // returns it. An unknown format yields an empty string.
        StringBuffer result = new StringBuffer();
        try {
            if (formatType == 0) {// YYYY-mm-dd
                result = formatDate(normalizeDate(text));
                text = result.toString();
            } else if (formatType == 1 || formatType == 2) {// HH:mm or HH:mm:ss
                result = formatTime(normalizeTime(text));
                text = result.toString();
            } else if (formatType == 3 || formatType == 4) {// YYYY-mm-dd HH:mm or YYYY-mm-dd HH:mm:ss
                String timeStr;
                StringBuffer strBuffer;
                strBuffer = formatDate(normalizeDate(text));
                timeStr = normalizeTime(text);
                StringBuffer tempBuffer;
                // append returns the same buffer, so tempBuffer keeps the date part after
                // strBuffer is pointed at the formatted time.
                tempBuffer = strBuffer.append(" ");
                strBuffer = formatTime(timeStr);
                text = tempBuffer.toString() + strBuffer.toString();
            } else {
                text = result.toString();
            }
        } catch (Exception e) {
            resetToNowDefault();
            return this.text;
        }
        return text;
    }

	/**
	 * 将日历组件的中子组件的宽度平均分配
	 * @param width 父组件的宽度
	 */
	public void distributeValue(int width) {
		// ----------------自动调整日历盒中的宽度----------------
		if(formatType == 0)
		{
			// Splits the width evenly over the columns and hands each leftover pixel to the
			// earlier columns: 100 gives 34, 33 and 33.
			int specWidth = width / 3;
			int remainder = (width % 3);
			int fieldWidth;
			if (this.yearField != null) {
				if (remainder > 0) {
					fieldWidth = specWidth + 1;
					--remainder;
				} else {
					fieldWidth = specWidth;
				}

				this.yearField.setWidth(fieldWidth);
				ScreenPanel.applyColumnWidth(this.yearField, fieldWidth);
			}

			if (this.monthField != null) {
				if (remainder > 0) {
					fieldWidth = specWidth + 1;
					--remainder;
				} else {
					fieldWidth = specWidth;
				}

				this.monthField.setWidth(fieldWidth);
				ScreenPanel.applyColumnWidth(this.monthField, fieldWidth);
			}

			if (this.dayField != null) {
				fieldWidth = specWidth;
				this.dayField.setWidth(fieldWidth);
				ScreenPanel.applyColumnWidth(this.dayField, fieldWidth);
			}
		}
		else if(formatType == 1 || formatType == 2)
		{
			// Two columns: an odd width gives the hour column the extra pixel, so 101 gives 51 and
			// 50.
			int specWidth = width / 2;
			int remainder = width % 2;
			int fieldWidth;

			if (this.hourField != null) {
				if (remainder > 0) {
					fieldWidth = specWidth + 1;
					--remainder;
				} else {
					fieldWidth = specWidth;
				}
				this.hourField.setWidth(fieldWidth);
				ScreenPanel.applyColumnWidth(this.hourField, fieldWidth);
			}

			if (this.minuteField != null) {
				fieldWidth = specWidth;
				this.minuteField.setWidth(fieldWidth);
				ScreenPanel.applyColumnWidth(this.minuteField, fieldWidth);
			}
		}
		// ----------------自动调整日历盒中的宽度----------------
	}
	
	/**
	 * 文本框绘制
	 */
	@Override
	public void paintOverlay(Object graphics) {
		// Nothing is drawn while the field is disabled. Otherwise the background state, the arrow,
		// the text and, while editing with focus, the cursor are drawn in that order, so the
		// cursor lies on top.
		if (this.getEnabled() == false) { // frozen state;
			return;
		}

		int x1 = this.getScreenX();
		int y1 = this.getScreenY();
		int width = this.getWidth();
		int height = this.getHeight();

		// The text is centred within the space left of the button, inside both paddings.
		this.availableWidth = width - DateTimePicker.buttonWidth - (Assets.padding * 2);
		this.textOffsetX = (this.availableWidth - GraphicsHelper.getTextWidth(
				DateTimePicker.font, this.text, paint)) >> 1;

		//绘制背景
		if (isVisibleFlag() == true) {
			// Background state: decorated draws as pressed, focused while scrolling is suppressed
			// draws as grayed, other visible cases draw as normal, and an invisible field draws as
			// frozen.
			if(this.isDecorated()) // pressed state;
			{
				drawBackground(graphics, x1, y1, width, height, 1,
						Assets.getArrowImage().getImage(), paint);
			}
			else
			{
				if (this.isFocusedInParent()) { // focus state;
					if (UiManager.suppressScroll || this.isDecorated()) { // readonly
						drawBackground(graphics, x1, y1, width, height, 2,
						Assets.getArrowImage().getImage(), paint);
					} else { // writeable
	                    drawBackground(graphics, x1, y1, width, height, 0,
	                    Assets.getArrowImage().getImage(), paint);
					}
				} else {
					drawBackground(graphics, x1, y1, width, height, 0, Assets
							.getArrowImage().getImage(), paint);
				}
			}
		} else { // frozen state;
			drawBackground(graphics, x1, y1, width, height, 3, Assets.getArrowImage()
					.getImage(), paint);
		}

        if (this.isFocusedInParent() && editing) {
        }
		//-----------------绘制按钮
		DateTimePicker.buttonX = x1 + width - DateTimePicker.buttonWidth;
		if (isVisibleFlag() == true) {// normal state;
			if (isFocusedInParent()) {// focus state;
				if (this.state == 0) {// content state;
					GraphicsHelper.drawImage(graphics, Assets.getArrowImage()
							.getImage(), DateTimePicker.buttonX + DateTimePicker.buttonOffsetX,
							y1 + DateTimePicker.buttonOffsetY, 51);
				} else {// picker state;
					if (UiManager.suppressScroll || this.isDecorated()) { // readonly
						GraphicsHelper.drawImage(graphics, Assets.getArrowImage()
							.getImage(), DateTimePicker.buttonX + DateTimePicker.buttonOffsetX,
						y1 + DateTimePicker.buttonOffsetY, 51);
					} else { // writeable
	                    GraphicsHelper.drawImage(graphics, Assets.getArrowImage().getImage(), DateTimePicker.buttonX + DateTimePicker.buttonOffsetX,
						y1 + DateTimePicker.buttonOffsetY, 51);
					}
				}
			} else {// normal state;
				GraphicsHelper.drawImage(graphics, Assets.getArrowImage().getImage(),
						DateTimePicker.buttonX + DateTimePicker.buttonOffsetX,
						y1 + DateTimePicker.buttonOffsetY, 51);
			}
		} else {// frozen state;
			GraphicsHelper.drawImage(graphics, Assets.getFrozenArrowImage()
					.getImage(), DateTimePicker.buttonX + DateTimePicker.buttonOffsetX,
					y1 + DateTimePicker.buttonOffsetY, 51);
		}
		//-----------------绘制按钮 

        GraphicsHelper.applyTextPaint(graphics, DateTimePicker.font, paint);
        GraphicsHelper.setPaintColor(graphics, textColor, paint); // 字体颜色

        // While typing, the prefix and the rest of text are drawn as two runs, the second placed
        // at the prefix's measured width; the prefix must not be longer than text.
        if (inputText != null && !inputText.equals("")) {
        	 GraphicsHelper.drawAlignedText(graphics, inputText.substring(0, inputText.length()), Assets.padding
             + x1 + this.textOffsetX, textY + y1, 51, paint);
             GraphicsHelper.drawAlignedText(graphics, text.substring(inputText.length()), Assets.padding + x1 + this.textOffsetX + GraphicsHelper.getTextWidth(
                     DateTimePicker.font, this.inputText, paint), textY + y1, 51, paint);
        } else {
            if (this.isFocusedInParent() && (UiManager.suppressScroll || this.isDecorated()) && !editing) {
            }
    	    
    	    String str = this.text;
    	    // For format 0 the stored parts are reordered to match dateFormat; any other
    	    // dateFormat shows text as it is.
    	    if (formatType == 0)
    		{
            	StringBuffer strBuffer = new StringBuffer();
            	
            	if (StringUtil.equalsText(dateFormat, Strings.formatDmy))
            	{
            		strBuffer.append(day).append("-");
            	    strBuffer.append(month).append("-");
            	    strBuffer.append(year);

            	    str = strBuffer.toString();
            	}
            	else if (StringUtil.equalsText(dateFormat, Strings.formatMdy))
            	{
            		strBuffer.append(month).append("-");
            	    strBuffer.append(day).append("-");
            	    strBuffer.append(year);

            	    str = strBuffer.toString();
            	}
    		}
            GraphicsHelper.drawAlignedText(graphics, str, Assets.padding + x1 + this.textOffsetX, textY + y1,
                    51, paint);
        }

		if (this.isFocusedInParent() && editing) {
			// The cursor's x offset is the measured width of text up to the cursor, so it lines up
			// with the drawn digits.
			int x = GraphicsHelper.getTextWidth(DateTimePicker.font, this.text.substring(
					0, this.cursorPos), paint);
			
			Renderer.drawStretched(graphics, Assets.getCursorImage().getImage(),
					(Assets.padding + x1) + this.textOffsetX + x, ((Assets.padding + y1)),
					DateTimePicker.cursorColor, DateTimePicker.cursorY);
			
			GraphicsHelper.setPaintColor(graphics, Constants.cursorTextColor, paint);
			// The character under the cursor is redrawn in the cursor colour, placed after the
			// prefix when the cursor is at its end and after the prefix's first cursorPos
			// characters otherwise.
			if (cursorPos == inputText.length()) {
				GraphicsHelper.drawAlignedText(graphics, String.valueOf(text.charAt(cursorPos)),
		                (Assets.padding + x1) + this.textOffsetX
		                + GraphicsHelper.getTextWidth(
		                        DateTimePicker.font, this.inputText, paint), textY + y1,
		                51, paint);
			} else {
				GraphicsHelper.drawAlignedText(graphics, String.valueOf(text.charAt(cursorPos)),
		                (Assets.padding + x1) + this.textOffsetX
		                + GraphicsHelper.getTextWidth(
		                        DateTimePicker.font, this.inputText.substring(0,
		                                this.cursorPos), paint), textY + y1,
		                51, paint);
			}
		}
	}

	/**
	 * 从节点属性初始化组件
	 */
	public void loadFromAttributes(Object attributes) {
		// Reads the attributes, checks the year range before normalising so that formatDate clamps
		// to the checked bounds, and uses the current time for an empty or "now" value. The width
		// is set before the text, and text is assigned the raw value before fixHttpScheme for the
		// leap-year check.
		this.value = XmlUtil.getAttributeOrDefault(attributes, "value", "");//value

		this.startYear = XmlUtil.getAttributeOrDefault(attributes, "startyear",  "");//startyear
		this.endYear = XmlUtil.getAttributeOrDefault(attributes, "endyear",  "");//endyear
		this.writeable = PlatformUtil.parseBoolean(XmlUtil.getAttributeOrDefault(attributes, "writeable", "true"), true);//writeable
		
		this.validateYearRange();


		if (this.value.equals("") || this.value.equals("now") || this.value.equals("NOW")) {
			this.value = StringUtil.formatCalendar(Calendar.getInstance(), formatType);
		}
		try {
			// readonly sets the focusable flag; isFocusableAt treats a set flag as blocking the OK
			// key from starting an edit.
			this.setFocusableFlag(Boolean.parseBoolean(XmlUtil.getAttributeOrDefault(attributes, "readonly", "false")));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			String	temp = XmlUtil.getAttributeOrDefault(attributes, "enable", "true");

			// A blank enable attribute counts as true, so the field stays enabled.
			if(temp.trim().equals(""))
				temp="true";
			
			this.setVisibleAndEnabled(PlatformUtil.parseBoolean(temp, true));
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.updateWidth();
		
		this.text = this.value;
		this.value = this.fixHttpScheme(this.value);
		this.setValue(this.value);
		this.applyValue(this.value);

		// Binds the node's event attributes last, once value and text hold their final form.
		HtmlBuilder.bindEvents(this, attributes);
	}

	/**
	 * 设置样式名，并读取样式中的theme
	 */
    public void setStyleName(String styleName) {
        // A null or empty style name leaves the theme as it is; a theme other than "msc" or
        // "native" becomes "msc".
        if (styleName != null && !styleName.equals("")) {
            this.styleText = styleName;
            StyleSource shortCss = CssUtils.parse(this.styleText);
			if (shortCss != null) {
				this.theme = shortCss.getProperty("theme", this.theme);
				if (!this.theme.equals("msc") && !this.theme.equals("native")) {
					this.theme = "msc";
				}
			}
        }
    }
	
    /**
     * 处理按键：确认键切换编辑状态，编辑时数字键输入、左右键移动光标
     */
	@Override
	public boolean isFocusableAt(int keyCode) {
        // The OK key (-5) toggles editing when the focusable flag is clear, committing if an edit
        // is open, and is only consumed when the field is not writeable. While editing, codes 7 to
        // 16 enter digits 0 to 9, so code 10 enters 3, and -3 and -4 move between segments. Any
        // other key returns false.
        boolean result = false;
        if ((keyCode == -5 && !this.isFocusableFlag())) {
            if (!writeable) {
                result = true;
            } else {
                if (editing) {
                    commitEdit();
                } else {
                    editing = true;
                }
                result = true;
            }
        } else {
            if (editing) {
                if (keyCode == 7) {
                    inputDigit(0);
                    return true;
                } else if (keyCode == 8) {
                    inputDigit(1);
                    return true;
                } else if (keyCode == 9) {
                    inputDigit(2);
                    return true;
                } else if (keyCode == 10) {
                    inputDigit(3);
                    return true;
                } else if (keyCode == 11) {
                    inputDigit(4);
                    return true;
                } else if (keyCode == 12) {
                    inputDigit(5);
                    return true;
                } else if (keyCode == 13) {
                    inputDigit(6);
                    return true;
                } else if (keyCode == 14) {
                    inputDigit(7);
                    return true;
                } else if (keyCode == 15) {
                    inputDigit(8);
                    return true;
                } else if (keyCode == 16) {
                    inputDigit(9);
                    return true;
                } else if (keyCode == -3) {
                    movePrevious();
                    return true;
                } else if (keyCode == -4) {
                    moveNext();
                    return true;
                }
            }//end-editing
            result = false;
        } //end-keyCode;
        return result;
    }

	/**
	 * 随文本框更新显示内容的方法
	 * @see Bindable#setValue(java.lang.Object)
	 */
	@Override
	public void setValue(Object value) {
		// Only records the value; it appears in value and text after refresh.
		this.pendingValue = (String) value;
	}

	/**
	 * 点击文本框时打开选择框；选择框按钮点击后关闭picker框
	 */
	@Override
	public void componentClick(AbstractComponent component, int x, int y, int action) {
		// A click on the field itself either posts the platform prompt (Android with the native
		// theme) or rebuilds the columns and opens the popup. picker must already exist from
		// createPicker, since createFields reads its content width. An empty theme does nothing.
		if (component instanceof DateTimePicker) {
			if (!StringUtil.isEmpty(theme)) {
				if (ScreenConfig.platformName.equals("Android") && theme.equals("native")) {
					GraphicsHelper.postPrompt(this.value, this.caption, new QueryValueCallback(this));
				} else {
					this.initFields();
					this.createFields();
					this.showPicker();
				}
			}
		} else { // this is chooserType;
			boolean valueChanged = false;
			// OK cuts the day key to the month's last day, then copies the column keys into the
			// stored parts, value and text. Any other button puts the stored parts back into the
			// columns. The change event fires only after OK with a differing key.
			if (component == this.picker.okButton) {
				if ((this.yearField != null)
						&& (this.monthField != null)
						&& (this.dayField != null)) { // YYYY-MM-dd

					// The day column runs 1..31 whatever the month, so a day past the month's last
					// is cut to it: 28 or 29 in February, 30 in April, June, September and November. A
					// column without a key is left as it is.
					String lastDay = this.monthField.key.equals("02") ? (isLeapYear(Integer.parseInt(this.yearField.key)) ? "29" : "28")
							: (this.monthField.key.equals("04") || this.monthField.key.equals("06") || this.monthField.key.equals("09") || this.monthField.key.equals("11")) ? "30" : "31";
					// The keys are zero-padded two-digit strings, so comparing them as text orders
					// them like numbers: in February 2023, "30" is above "28" and is cut to it.
					if ((this.dayField.key != null) && (this.dayField.key.compareTo(lastDay) > 0)) {
						this.dayField.key = lastDay;
					}

					// Check if the new values are equal to the old ones
					if (differs(this.year, this.yearField.key)
							|| differs(this.month, this.monthField.key)
							|| differs(this.day, this.dayField.key)) {
						valueChanged = true;
					}

					this.year = this.yearField.key;
					this.month = this.monthField.key;
					this.day = this.dayField.key;
					this.value = this.year + "-" + this.month + "-" + this.day;
					this.text = this.value;
					this.prepareField(this.yearField);
					this.prepareField(this.monthField);
					this.prepareField(this.dayField);
				} else if ((this.hourField != null)
						&& (this.minuteField != null)) { // HH:mm

					if (differs(this.hour, this.hourField.key)
							|| differs(this.minute, this.minuteField.key)) {
						valueChanged = true;
					}

					this.hour = this.hourField.key;
					this.minute = this.minuteField.key;
					this.value = this.hour + ":" + this.minute;
					// There is no seconds column, so format 2 keeps the seconds of the current
					// text: "10:20:30" with keys 11 and 45 becomes "11:45:30".
					if (this.formatType == 2) {
						this.value = this.value + this.text.substring(this.text.lastIndexOf(':'));
					}
					this.text = this.value;
					this.prepareField(this.hourField);
					this.prepareField(this.minuteField);
				} // if
			} else {
				// Any other button throws away the column positions by restoring the keys from the
				// stored parts.
				if ((this.yearField != null)
						&& (this.monthField != null)
						&& (this.dayField != null)) {
					this.yearField.key = this.year;
					this.monthField.key = this.month;
					this.dayField.key = this.day;
					this.prepareField(this.yearField);
					this.prepareField(this.monthField);
					this.prepareField(this.dayField);
				} else if ((this.hourField != null)
						&& (this.minuteField != null)) {
					this.hourField.key = this.hour;
					this.minuteField.key = this.minute;
					this.prepareField(this.hourField);
					this.prepareField(this.minuteField);
				} // if
			}

			// The popup closes after either button, before the change script runs.
			DialogManager.closeAndRefresh(this.picker);

			if ((valueChanged) && ((changeScript != null) || (payload != null))) {
				fireEvent(changeScript, payload);
			}
		}
	}

	@Override
	public void refresh() {
		// Puts the value stored by setValue into effect; a null pending value makes both fields
		// null.
		this.value = this.pendingValue;
		this.text = this.value;
	}

	public String getPendingValue() {
		return pendingValue;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	/**
	 * @see com.calvolia.widget.Bindable#applyValue(java.lang.Object)
	 */
	public void applyValue(Object value) {
		// Sets text and textLength, then checks the separator counts for the format: 3 dash parts
		// for a date, and 2 or 3 colon parts for a time. A mismatch or exception replaces text
		// with the current time, and initFields then splits whatever text remains.
		if (value != null) {
			this.text = (String) value;
			this.textLength = this.text.toCharArray().length;
			if (formatType == 0) {//YYYY-mm-dd
				try {
					String[] arrayStr = StringUtil.split(this.text, "-");
					if (arrayStr.length != 3) {
						this.resetToNowDefault();
					}
				} catch (Exception e) {
					this.resetToNowDefault();
				}
			} else if (formatType == 1) {//HH:mm
				try {
					String[] arrayStr = StringUtil.split(this.text, ":");
					if(arrayStr.length != 2)
					{
						this.resetToNowDefault();
					}
				} catch (Exception e) {
					this.resetToNowDefault();
				}
				// ---------
                initFields();
			} else if (formatType == 3) {//YYYY-mm-dd HH:mm
				try {
					// For combined formats the date and time halves are counted separately; a text
					// without a space has no second half, and the index error is caught as a
					// reset.
					String[] arrayStr = StringUtil.split(this.text, " ");
					if(arrayStr.length != 2)
					{
						this.resetToNowDefault();
					}
					if(StringUtil.split(arrayStr[0], "-").length != 3)
					{
						this.resetToNowDefault();
					}
					if(StringUtil.split(arrayStr[1], ":").length != 2)
					{
						this.resetToNowDefault();
					}
				} catch (Exception e) {
					this.resetToNowDefault();
				}
			} else if (formatType == 2) {//HH:mm:ss
				try {
					String[] arrayStr = StringUtil.split(this.text, ":");
					if(arrayStr.length != 3)
					{
						this.resetToNowDefault();
					}
				} catch (Exception e) {
					this.resetToNowDefault();
				}
			} else if (formatType == 4) {//YYYY-mm-dd HH:mm:ss
				try {
					String[] arrayStr = StringUtil.split(this.text, " ");
					if(arrayStr.length != 2)
					{
						this.resetToNowDefault();
					}
					if(StringUtil.split(arrayStr[0], "-").length != 3)
					{
						this.resetToNowDefault();
					}
					if(StringUtil.split(arrayStr[1], ":").length != 3)
					{
						this.resetToNowDefault();
					}
				} catch (Exception e) {
					this.resetToNowDefault();
				}
			}
			// ---------
			initFields();
		}
	}

	public void createPicker() {
        // Centres the popup on the screen: a 480 pixel screen with a 400 pixel popup puts it at x
        // = 40.
        popupX = (ScreenConfig.screenWidth - (MapStatusSink.popupWidth)) >> 1;
        popupY = (ScreenConfig.screenHeight - (MapStatusSink.popupHeight)) >> 1;
        picker = new MapStatusSink(null, popupX, popupY, MapStatusSink.popupWidth, MapStatusSink.popupHeight, theme);
        picker.owner = this;
        picker.modal = true;
        picker.setSelectedIndex(0);
        picker.setScrollMode(0, false, true);
        // The field listens to both the columns and the buttons, so their clicks come back to
        // componentClick with a component other than this field.
        picker.setItemListener(this);
        picker.setButtonListener(this);
	}

	@Override
	public void onHeightHint(int heightHint) {
		// Height hints are passed up unchanged to the enclosing container.
		this.enclosingContainer.onHeightHint(heightHint);
	}

	/**
	 * 显示选择框
	 */
	public void showPicker() {
		// Hides any other popup, resets and closes this one, then lays it out again with a fresh
		// title, OK and Cancel buttons (OK focused), a content height of five rows and columns
		// ordered by dateFormat. Formats 3 and 4 get no columns.
		PopupManager.hideCurrent();
		picker.reset();
		DialogManager.closeAndRefresh(picker);
		
		picker.layoutContent();
		updatePickerTitle();
		
		InputElement[] arrayElements = { picker.okButton, picker.cancelButton };
        picker.setButtons(arrayElements);
        picker.okButton.setFocused(true, false);
        
		int itemHeight = Assets.getItemImage().getHeight();
		if (style != null && style.getHeight() > 0) {
			itemHeight = style.getHeight();
		}
		
		// entryCount - 1 rows, 5 with the default 6, the same height buildEntries gives each
		// column.
		picker.contentHeight = (itemHeight * (entryCount - 1));
		
		if (formatType == 0) {//YYYY-mm-dd
            StyledView[] menuArray;
            if(StringUtil.equalsText(dateFormat, Strings.formatDmy)) {
                menuArray = new StyledView[]{dayField, monthField, yearField};
        	}else if(StringUtil.equalsText(dateFormat, Strings.formatMdy)) {
        		menuArray = new StyledView[]{monthField, dayField, yearField};
        	}else{
        		menuArray = new StyledView[]{yearField, monthField, dayField};
        	}
			picker.setColumns(menuArray);
		} else if (formatType == 1 || formatType == 2) {//HH:mm or HH:mm:ss
			StyledView[] menuArray = { this.hourField, this.minuteField };
			picker.setColumns(menuArray);
		}
		
        DialogManager.showDialog(picker);
	}

	public void updateWidth() {
        if (formatType == 0) {
            // Width is the measured width of a sample text in the field's layout, plus both
            // paddings and the button, so every value fits without clipping.
            setWidth(GraphicsHelper.getTextWidth(font, "2008-09-09", paint) + Assets.padding * 2 + buttonWidth);
        } else if (formatType == 1) {
            setWidth(GraphicsHelper.getTextWidth(font, "09:09", paint) + Assets.padding * 2 + buttonWidth);
        } else if (formatType == 3) {
            setWidth(GraphicsHelper.getTextWidth(font, "2008-09-09 09:09", paint) + Assets.padding * 2 + buttonWidth);
        } else if (formatType == 4) {
            setWidth(GraphicsHelper.getTextWidth(font, "2008-10-10 09:09:09", paint) + Assets.padding * 2 + buttonWidth);
        } else if (formatType == 2) {
            setWidth(GraphicsHelper.getTextWidth(font, "09:09:09", paint) + Assets.padding * 2 + buttonWidth);
        }

		// The computed width is also kept as specWidth.
		specWidth = width;
	}

    /**
     * Ends an edit. The digit under the cursor is validated, the typed prefix is merged over text
     * ("2024-0" over "2023-04-10" gives "2024-04-10"), the change script fires if anything was
     * typed, and the edit state is cleared. Only then is text normalised and split again and the
     * current dialog closed.
     */
    public void commitEdit() {
        if (editing) {
            syncDigitAtCursor(); // 先同步一次
            if (!inputText.equals("")) {
                if (inputText.length() < textLength) {
                    this.text = inputText + text.substring(inputText.length());
                } else {
                    this.text = inputText;
                }
            }
            if (!inputText.equals("") && (changeScript != null || payload != null)) {
                fireEvent(changeScript, payload); // 主动修改内容机制
            }
            this.inputText = "";
            this.cursorPos = 0;
            this.segmentIndex = 0;
            editing = false;
        	// editing is false by now, so updateLeapYear inside fixHttpScheme reads text instead
        	// of the emptied prefix.
        	this.text = this.fixHttpScheme(this.text);
            this.initFields();
            DialogManager.closeCurrent();
        }
    }

	/**
	 * 焦点变化时清空输入，并以focus为false调用父类处理
	 */
	@Override
    public void onFocusChanged(boolean focused) {
		// The superclass is always told false, whatever the argument; the typed prefix and cursor
		// are dropped on every focus change.
		super.onFocusChanged(false);
        inputText = "";
        cursorPos = 0;
		if ((focusScript != null) || (tertiaryPayload != null)) {
			this.fireEvent(focusScript, tertiaryPayload);
			LockEventManager.markRepaint();
		}
	}

	@Override
	public boolean isTransparent() {
		// Always true, for every instance.
		return true;
	}

	/**
	 * 生成选择框中的各列
	 */
	public void createFields() {
		// Builds each picker column the first time and only relabels it later. Widths are split
		// from the popup's content width with the remainder going to the earlier columns. The last
		// column in the display order, day for year-month-day, year for the other orders and
		// minute for time, gets no scrollbar. Year bounds that are not numbers are logged and
		// column building stops.
		try {
			int fieldWidth;
			int remainder;
			int columnWidth;
			if (this.formatType == 0) {//YYYY-mm-dd
				columnWidth = picker.contentPane.specWidth / 3; // 三个同样的宽度；
				remainder = (picker.contentPane.specWidth % 3);// 误差修正：不能被3整除时，将余数分给前面的列
                if (this.yearField == null) {
                    if (remainder > 0) {
                        fieldWidth = columnWidth + 1;
                        --remainder;
                    } else {
                        fieldWidth = columnWidth;
                    }
					this.yearField = new CalendarDayCell(fieldWidth);
					this.yearField.setFocusBackground(style);
					this.yearField.key = this.year;
					// The year column's range is the numeric form of startYear and endYear, the
					// same bounds wrapFieldValue wraps within.
					int iStartYear = Integer.parseInt(startYear);
					int iEndYear = Integer.parseInt(endYear);
					this.yearField.rangeStart = iStartYear;
					this.yearField.rangeEnd = iEndYear;
					boolean showScroll = true;
					if(StringUtil.equalsText(dateFormat, Strings.formatYmd))
					{
						showScroll = true;
					}
					else
					{
						showScroll = false;
					}
					this.buildEntries(this.yearField, showScroll, 0, this.year);
				} else {
					this.updateEntries(this.yearField, this.year);
				}
                if (this.monthField == null) {
                    if (remainder > 0) {
                        --remainder;
                        fieldWidth = columnWidth + 1;
                    } else {
                        fieldWidth = columnWidth;
                    }
					this.monthField = new CalendarDayCell(fieldWidth);
					this.monthField.setFocusBackground(style);
					this.monthField.key = this.month;
					this.buildEntries(this.monthField, true, 1, this.month);
				} else {
					this.updateEntries(this.monthField, this.month);
				}
                if (this.dayField == null) {
					fieldWidth = columnWidth;
					this.dayField = new CalendarDayCell(fieldWidth);
					this.dayField.setFocusBackground(style);
					this.dayField.key = this.day;

					boolean showScroll = true;
					if(StringUtil.equalsText(dateFormat, Strings.formatYmd))
					{
						showScroll = false;
					}
					else
					{
						showScroll = true;
					}
					this.buildEntries(this.dayField, showScroll, 2, this.day);
				} else {
					updateEntries(this.dayField, this.day);
				}
			} else if (this.formatType == 1 || this.formatType == 2) {//HH:mm or HH:mm:ss
				columnWidth = picker.contentPane.specWidth / 2;
				remainder = picker.contentPane.specWidth % 2;

                if (hourField == null) {
                    if (remainder > 0) {
                        fieldWidth = columnWidth + 1;
                        --remainder;
                    } else {
                        fieldWidth = columnWidth;
                    }
                    hourField = new CalendarDayCell(fieldWidth);
					this.hourField.setFocusBackground(style);
					this.hourField.key = this.hour;
					this.buildEntries(this.hourField, true, 3, this.hour);
				} else {
					this.updateEntries(this.hourField, this.hour);
				}

                if (minuteField == null) {
                    minuteField = new CalendarDayCell(columnWidth);
					this.minuteField.setFocusBackground(style);
					this.minuteField.key = this.minute;
					this.buildEntries(this.minuteField, false, 4, this.minute);
				} else {
					this.updateEntries(this.minuteField, this.minute);
				}
			}
		} catch (NumberFormatException ne) {
			ne.printStackTrace();
			MscLogger.logDebug("参数传递不正确。");
		}
	}

	/**重置显示的内容*/
	public void clearValue() {
		// An empty value cannot be parsed, so fixHttpScheme's fallbacks set the field to the
		// current date or time instead of leaving it blank.
		this.value = "";
		this.value = this.fixHttpScheme(this.value);
		this.setValue(this.value);
		this.applyValue(this.value);
	}

	/**重设标题－按样式：日 时：分*/
	public void updatePickerTitle() {
		// Date title for format 0 and time title for formats 1 and 2; the combined formats pass a
		// null title.
		String title = null;

		if (formatType == 0)
			title = Strings.dateTitle;
		else if (formatType == 1 || formatType == 2)
			title = Strings.timeTitle;

		if (title != null)
			title = title.trim();

		picker.setTitle(title);
	}

    /**
     * Handles input from a key menu. A DialogFrame commits, ">" and "<" move, and any other string
     * is parsed as a digit. Exceptions are logged and swallowed, and the result is always null.
     */
    @Override
    public Object processBack(Object obj) {
        // A string that is neither an arrow nor a number makes parseInt throw, and the error is
        // logged and dropped like any other.
        try {
            if (obj instanceof DialogFrame) {
                commitEdit();
            } else {
                String v = ((String) obj);
                if (v.equals(">")) {
                    moveNext();
                } else if (v.equals("<")) {
                    movePrevious();
                } else {
                    inputDigit(Integer.parseInt(v));
                }
            }
        } catch (Throwable exception) {
            MscLogger.logThrowable("Component_DateTime exception", exception);
        }
        return null;
    }

    @Override
    public String getDataType() {
        return "txt";
    }


    /** Image of the picker rows: its height is the row height and the rows take it as focus image. */
    public RemoteImage style;
    /** Image of the disabled state; the field draws its own frames instead. */
    RemoteImage frozenImage;

    /** The date or time text the field shows. */
    @Override
    public String getDisplayText() {
        return text;
    }
}
