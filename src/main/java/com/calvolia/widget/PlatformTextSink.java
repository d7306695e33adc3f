/*
 * Contract for a text target with int, string and object settings; it also binds a style and paint
 * pair and takes a font family or an Android Typeface.
 */
package com.calvolia.widget;

import android.graphics.Typeface;

public interface PlatformTextSink {

	Object getObjectSetting();
	

	int getIntSetting();
	
	void setIntSetting(int value);

	String getStringSetting();

	void setStringValue(String value);

	void bindPair(Object style, Object paint);


	void setFontFamily(String string);

	String getName2();
	String getTitle();

	byte parseByte(String string);

	boolean hasKey(String string);

	void setTypeface(Typeface typeface);

}
