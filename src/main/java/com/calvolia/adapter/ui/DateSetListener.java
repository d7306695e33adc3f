/*
 * Callback contract for receiving a picked date as year, month and day.
 */
package com.calvolia.adapter.ui;

import android.widget.DatePicker;

public  interface DateSetListener{
    public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth);
}
