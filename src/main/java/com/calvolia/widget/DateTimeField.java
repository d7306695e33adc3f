/*
 * Composite date-and-time input that holds up to two DateTimePicker children, one for the date and
 * one for the time, and forwards enabling, visibility, focusability, colour, theme and disposal to
 * whichever of them exist. The constructor builds pickers from the given modes, while acceptValue
 * can later create, re-enable or disable them by a type name; hasDate and hasTime record which
 * parts are active. getValue joins the children's values with a space. setDateText feeds one
 * string to both pickers, and syncItems then clears a half whose partner is invalid. Start and end
 * year bounds live on the date picker and are reached through the prefix and suffix accessors.
 */
package com.calvolia.widget;

import com.calvolia.listener.Disposable;
import com.calvolia.listener.ValueCodec;
import com.calvolia.runtime.StringUtil;

public class DateTimeField extends StyledView implements Bindable, ValueCodec, Disposable{
	/**
	 * Date part picker; it is null until dateMode 0 reaches the constructor or acceptValue, and
	 * dispose sets it back to null.
	 */
	DateTimePicker dateItem = null;
	DateTimePicker timeItem = null;
	/**
	 * Last colour passed to setColor; it is applied only to the pickers that exist when setColor
	 * runs.
	 */
	private int color = Constants.defaultFieldColor;
	/**
	 * Marks which parts are active; describe reads these flags and setEnabled(true) re-enables
	 * only marked pickers, so a flag can be false while a disabled picker still exists.
	 */
	boolean hasDate;
	boolean hasTime;

	/**
	 * Only dateMode 0 creates a date picker and only timeMode 1 or 2 creates a time picker; any
	 * other value leaves that part null, so (0, -1) builds a date-only field.
	 */
	public DateTimeField(byte dateMode, byte timeMode) {
		styleText = "theme:msc";
		if(dateMode == 0) {
			dateItem = new DateTimePicker("", dateMode);
			hasDate = true;
		}

		if(timeMode == 1 || timeMode == 2) {
			timeItem = new DateTimePicker("", timeMode);
			hasTime = true;
		}

	}

	/**
	 * Switches the field to the parts a type name asks for. Returns 1 if any picker was created,
	 * re-enabled or disabled, and -1 if nothing changed or the field itself is disabled. For
	 * example, on an enabled date-only field, "time" creates the time picker, disables the date
	 * picker and returns 1.
	 */
	@Override
	public byte acceptValue(String type) {
		int timeMode;
		int dateMode;
		// Maps the name to modes: 0 asks for a date part, 1 for a time part and -1 for neither;
		// "time" and "longtime" map alike, and unknown names ask for nothing.
		if(type.equals("datetime")) {
			timeMode = 1;
			dateMode = 0;
		} else if(type.equals("longtime")) {
			timeMode = 1;
			dateMode = -1;
		} else if(type.equals("time")) {
			timeMode = 1;
			dateMode = -1;
		} else if(type.equals("date")) {
			timeMode = -1;
			dateMode = 0;
		} else if(type.equals("longdatetime")) {
			timeMode = 1;
			dateMode = 0;
		} else {
			timeMode = -1;
			dateMode = -1;
		}

		int result;
		if(dateMode == 0) {
			// Builds the date picker lazily; the parent is copied only when this field already has
			// one.
			if(dateItem == null) {
				dateItem = new DateTimePicker("", (byte) dateMode);
				if(parent != null) {
					dateItem.parent = parent;
				}

				dateItem.dataSource = "datetime";
				dateItem.caption = "date";
				dateItem.loadFromAttributes(null);
				dateItem.createPicker();
				dateItem.setStyleName(styleText);
				hasDate = true;
				result = 1;
			} else if(!dateItem.getEnabled()) {
				hasDate = true;
				dateItem.setEnabled(true);
				result = 1;
			} else {
				// Date part was already present and enabled, so nothing has changed yet.
				result = -1;
			}

			// A request without a time part switches an existing time picker off but keeps it, so
			// a later request can re-enable it without rebuilding.
			if(timeItem != null && timeMode != 1) {
				hasTime = false;
				timeItem.setEnabled(false);
				result = 1;
			}
		} else {
			result = -1;
		}

		// When both parts are requested, both branches run, and the result stays 1 if either part
		// changed.
		if(timeMode == 1) {
			if(timeItem == null) {
				timeItem = new DateTimePicker("", (byte) timeMode);
				if(parent != null) {
					timeItem.parent = parent;
				}

				timeItem.dataSource = "datetime";
				timeItem.caption = "time";
				timeItem.loadFromAttributes(null);
				timeItem.createPicker();
				timeItem.setStyleName(styleText);
				hasTime = true;
				result = 1;
			} else if(!timeItem.getEnabled()) {
				hasTime = true;
				timeItem.setEnabled(true);
				result = 1;
			}

			// A time-only request disables an existing date picker but keeps it.
			if(dateItem != null && dateMode != 0) {
				hasDate = false;
				dateItem.setEnabled(false);
				result = 1;
			}
		}

		// A disabled field keeps every picker disabled, even one just created or re-enabled above,
		// and reports -1. hasDate and hasTime still hold the request, so setEnabled(true) can
		// restore the pickers later.
		if(!this.getEnabled()) {
			if(dateItem != null) {
				dateItem.setEnabled(false);
			}

			if(timeItem != null) {
				timeItem.setEnabled(false);
			}

			result = -1;
		}

		return (byte) result;
	}

	public void setColor(int newColor) {
		this.color = newColor;
		if(dateItem != null) {
			dateItem.setTextColor(this.color);
		}

		if(timeItem != null) {
			timeItem.setTextColor(this.color);
		}

	}

	/**
	 * Returns "date time" with one space when both pickers exist, the single part's value when
	 * only one exists, and null when neither exists. hasDate and hasTime are not consulted, so a
	 * disabled picker still contributes.
	 */
	@Override
	public Object getValue() {
		String value = null;
		if(dateItem != null && timeItem != null) {
			value = (String) dateItem.getValue() + " " + (String) timeItem.getValue();
		} else if(dateItem != null) {
			value = (String) dateItem.getValue();
		} else if(timeItem != null) {
			value = (String) timeItem.getValue();
		}

		return value;
	}

	/**
	 * Passes the same whole string to each existing picker's acceptValue, then lets syncItems
	 * reconcile the two halves; null input is ignored.
	 */
	public void setDateText(String value) {
		if(value != null) {
			if(dateItem != null) {
				dateItem.acceptValue(value);
			}

			if(timeItem != null) {
				timeItem.acceptValue(value);
			}

			syncItems();
		}

	}

	/**
	 * Gives "datetime", "date" or "time" from the active flags, or null when neither is set.
	 */
	@Override
	public String describe() {
		String kind = null;
		if(hasDate && hasTime) {
			kind = "datetime";
		} else if(hasDate) {
			kind = "date";
		} else if(hasTime) {
			kind = "time";
		}

		return kind;
	}

	/**
	 * Keeps the full theme string, but restyles the pickers only when the split yields exactly two
	 * parts and the second is "msc" or "native". For example, "theme:native" passes "native" to
	 * each picker.
	 */
	public void setTheme(String theme) {
		if(theme != null) {
			this.styleText = theme;
			String[] parts = StringUtil.split(theme, ":");
			if(parts.length == 2) {
				String name = parts[1];
				if(name.equals("msc") || name.equals("native")) {
					if(dateItem != null) {
						dateItem.setStyleName(name);
					}

					if(timeItem != null) {
						timeItem.setStyleName(name);
					}
				}
			}
		}

	}

	@Override
	public void setValue(Object value) {
	}

	/**
	 * Disabling reaches every picker, but enabling turns on only the pickers whose hasDate or
	 * hasTime flag is set, so a part switched off by acceptValue stays off.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if(enabled) {
			if(dateItem != null && hasDate) {
				dateItem.setEnabled(enabled);
			}

			if(timeItem != null && hasTime) {
				timeItem.setEnabled(enabled);
			}
		} else {
			if(dateItem != null) {
				dateItem.setEnabled(enabled);
			}

			if(timeItem != null) {
				timeItem.setEnabled(enabled);
			}
		}

	}

	/**
	 * Re-reads the date picker's pending value through setDateText, which also feeds the time
	 * picker and resyncs both halves; without a date picker nothing happens.
	 */
	@Override
	public void refresh() {
		if(dateItem != null) {
			this.setDateText(dateItem.getPendingValue());
		}

	}

	/**
	 * Disposes and drops each picker, so afterwards getValue returns null; hasDate and hasTime
	 * keep their values.
	 */
	@Override
	public void dispose() {
		if(dateItem != null) {
			dateItem.dispose();
			dateItem = null;
		}

		if(timeItem != null) {
			timeItem.dispose();
			timeItem = null;
		}

	}

	public DateTimePicker getDateItem() {
		return dateItem;
	}

	public DateTimePicker getTimeItem() {
		return timeItem;
	}

	public String getTheme() {
		return this.styleText;
	}

	@Override
	public String getDataType() {
		return null;
	}

	/**
	 * Prefix and suffix are the date picker's start and end year. Without a date picker the
	 * getters return null and the setters do nothing, and the setters ignore null or empty input.
	 */
	public String getPrefix() {
		String startYear = null;
		if(dateItem != null) {
			startYear = dateItem.startYear;
		}

		return startYear;
	}

	public void setPrefix(String startYear) {
		if(startYear != null && !startYear.equals("")) {
			if(dateItem != null) {
				dateItem.startYear = startYear;
			}
		}

	}

	public String getSuffix() {
		String endYear = null;
		if(dateItem != null) {
			endYear = dateItem.endYear;
		}

		return endYear;
	}

	public void setSuffix(String endYear) {
		if(endYear != null && !endYear.equals("")) {
			if(dateItem != null) {
				dateItem.endYear = endYear;
			}
		}

	}

	/**
	 * When exactly one half of the pair is valid, that valid half is cleared, so a lone date or
	 * lone time is not kept. With fewer than two pickers nothing happens.
	 */
	public void syncItems() {
		if( dateItem != null && timeItem != null) {
			if(!dateItem.valid && timeItem.valid) {
				timeItem.clearValue();
			}

			if(!timeItem.valid && dateItem.valid) {
				dateItem.clearValue();
			}
		}

	}

	@Override
	public void setVisibleAndEnabled(boolean enabled) {
		super.setVisibleAndEnabled(enabled);
		if(dateItem != null) {
			dateItem.setVisibleAndEnabled(enabled);
		}

		if(timeItem != null) {
			timeItem.setVisibleAndEnabled(enabled);
		}

	}

	/**
	 * Like setVisibleAndEnabled, this forwards to every existing picker whatever hasDate and
	 * hasTime say.
	 */
	@Override
	public void setFocusableFlag(boolean focusable) {
		super.setFocusableFlag(focusable);
		if(dateItem != null) {
			dateItem.setFocusableFlag(focusable);
		}

		if(timeItem != null) {
			timeItem.setFocusableFlag(focusable);
		}

	}

	/**
	 * Text form of getValue, or null when there is no picker.
	 */
	public String getDisplayText() {
		Object value = getValue();
		return value == null ? null : value.toString();
	}
}
