/*
 * An AlertDialog that wraps a DatePicker inflated from a layout and uses the picked date as its
 * title, formatted in full style for the saved language setting. OK hands the picker's year, month
 * and day to the DateSetListener, and the cancel button just dismisses. After init it searches the
 * picker's nested children for a spinner whose displayed values contain a given character. It
 * swaps those values for plain month numbers through reflection and applies them again after each
 * date change. The date survives recreation through the instance state bundle.
 */
package com.calvolia.adapter.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.calvolia.adapter.PlatformUtil;
import com.calvolia.display.Strings;
import com.calvolia.mscapp.ResourceIds;
import com.calvolia.runtime.StringUtil;
import com.calvolia.settings.SettingsStore;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateDialog extends AlertDialog
	implements DialogInterface.OnClickListener, DatePicker.OnDateChangedListener
{

  /**
   * Twelve labels matching the zero-based months the picker uses, so index 0 is shown as 1.
   */
  private static final String[] MONTH_NUMBERS = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12" };
  private final DatePicker datePicker;
  private final DateSetListener listener;
  private final Calendar calendar;
  private final DateFormat dateFormat;
  private int year;
  private int month;
  private int day;
  /**
   * Stays null when no spinner matched, and then onDateChanged leaves the labels alone.
   */
  View monthSpinner;

  public DateDialog(Context context, DateSetListener dateSetListener, int year, int month, int day)
  {
    super(context);
    this.listener = dateSetListener;
    this.year = year;
    this.month = month;
    this.day = day;
    // Style 0 is DateFormat.FULL. The locale follows the saved language, or the device default
    // when neither language matches.
    if (StringUtil.isEqual(SettingsStore.savedLanguage, Strings.languageChinese))
      this.dateFormat = DateFormat.getDateInstance(0, new Locale("zh", "CH"));
    else if (StringUtil.isEqual(SettingsStore.savedLanguage, Strings.languageEnglish))
      this.dateFormat = DateFormat.getDateInstance(0, new Locale("en", "US"));
    else
      this.dateFormat = DateFormat.getDateInstance(0);
    this.calendar = Calendar.getInstance();
    // Sets the title from the constructor arguments before the picker exists.
    updateTitle(this.year, this.month, this.day);
    setButton(Strings.buttonOk, this);
    setButton2(Strings.buttonCancel, (DialogInterface.OnClickListener)null);
    View dialogView = ((LayoutInflater)context.getSystemService("layout_inflater")).inflate(ResourceIds.layoutDateDialog, null);
    setView(dialogView);
    this.datePicker = (DatePicker)dialogView.findViewById(ResourceIds.idDatePicker);
    try
    {
      if (this.datePicker != null)
      {
        this.datePicker.init(this.year, this.month, this.day, this);
        // The search goes down only through the first child at each of two levels, so it depends
        // on how the platform lays out DatePicker. Any exception is logged and the dialog still
        // works without the relabelling.
        View outerChild = this.datePicker.getChildAt(0);
        if ((outerChild instanceof ViewGroup))
        {
          View innerChild = ((ViewGroup)outerChild).getChildAt(0);
          if ((innerChild instanceof ViewGroup))
          {
            ViewGroup spinnerGroup = (ViewGroup)innerChild;
            int childCount = spinnerGroup.getChildCount();
            boolean found = false;
            for (int index = 0; index < childCount; index++)
            {
              // Each candidate is held in the field while tested. It is set back to null below if
              // none matched.
              this.monthSpinner = spinnerGroup.getChildAt(index);
              if ((this.monthSpinner != null) && (replaceMonthLabels(this.monthSpinner)))
              {
                found = true;
                break;
              }
            }
            if (!found)
              this.monthSpinner = null;
          }
        }
      }
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }

  private void updateTitle(int year, int month, int day)
  {
    // Calendar field 1 is YEAR, 2 is MONTH (zero-based, as from the picker) and 5 is DAY_OF_MONTH.
    this.calendar.set(1, year);
    this.calendar.set(2, month);
    this.calendar.set(5, day);
    setTitle(this.dateFormat.format(this.calendar.getTime()));
  }

  // shows plain month numbers on the spinner whose labels contain the month character
  private boolean replaceMonthLabels(View view)
  {
    if (view != null)
    {
      // Called through reflection, so a view without this method or with no values simply does not
      // match.
      String[] values = (String[])PlatformUtil.invokeMethod(view, "getDisplayedValues", null, null);
      if (values != null && values.length > 0)
      {
        if (StringUtil.indexOf(values[0], "\u6708") != -1)
        {
          PlatformUtil.invokeMethod(view, "setDisplayedValues", new Class[] { String[].class }, new Object[] { MONTH_NUMBERS });
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    if ((this.listener != null) && (this.datePicker != null))
    {
      // Clearing focus first commits a value still being edited in a field before the date is
      // read.
      this.datePicker.clearFocus();
      this.listener.onDateSet(this.datePicker, this.datePicker.getYear(), this.datePicker.getMonth(), this.datePicker.getDayOfMonth());
    }
  }

  @Override
  public void onDateChanged(DatePicker picker, int year, int month, int day)
  {
    updateTitle(year, month, day);
    // Puts the numeric labels back each time the date changes.
    if (this.monthSpinner != null)
      PlatformUtil.invokeMethod(this.monthSpinner, "setDisplayedValues", new Class[] { String[].class }, new Object[] { MONTH_NUMBERS });
  }

  @Override
  public void onRestoreInstanceState(Bundle bundle)
  {
    super.onRestoreInstanceState(bundle);
    // Keys absent from the bundle read as 0.
    int year = bundle.getInt("year");
    int month = bundle.getInt("month");
    int day = bundle.getInt("day");
    this.datePicker.init(year, month, day, this);
    updateTitle(year, month, day);
  }

  @Override
  public Bundle onSaveInstanceState()
  {
    Bundle bundle = super.onSaveInstanceState();
    // Written under the same keys that onRestoreInstanceState reads.
    bundle.putInt("year", this.datePicker.getYear());
    bundle.putInt("month", this.datePicker.getMonth());
    bundle.putInt("day", this.datePicker.getDayOfMonth());
    return bundle;
  }

  @Override
  public void show()
  {
    super.show();
  }
}
