package com.calvolia.adapter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.calvolia.adapter.DeviceApp;
import com.calvolia.mscapp.AndroidAccess;
import com.calvolia.mscapp.Host;
import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.BasePage;
import com.calvolia.widget.DateTimeField;
import com.calvolia.widget.DateTimePicker;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.Page;
import com.calvolia.widget.WidgetContainer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Native dialogs: an app whose global.xml asks for the native theme shows its message boxes (a
 * script's alert and confirm) as Android dialogs; a date_time field with the native theme opens
 * Android's date or time picker and takes the chosen value.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogTest {

	private ActivityController<AndroidAccess> host;
	private DeviceApp app;

	@Before
	public void storage() {
		Host.prepareStorage();
	}

	@After
	public void close() {
		Host.stop(host);
		if (app != null) {
			app.stop();
		}
	}

	private static AlertDialog showing() {
		UiSteps.until("a native dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog.reset();
		return dialog;
	}

	@Test
	public void nativeAlertAndConfirmAnswerTheScript() throws Exception {
		Host.installApp("dlg", "global.xml", "<msc appid=\"dlg\" appname=\"Dlg\" appver=\"1.0\" style=\"theme:native\">"
				+ "<home href=\"home.xml\"/></msc>", "home.xml", "<msc type=\"form\"><head><title>D</title></head>"
				+ "<body onload=\"alert('hello'); answer = confirm('sure?');\"><span>d</span></body></msc>");
		host = Host.launch("dlg", null);
		AlertDialog dialog = showing();
		// an app without a signature is told so first (MSCVerify), then the script's alert
		if (!"hello".equals(shadowOf(dialog).getMessage().toString())) {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			dialog = showing();
		}
		assertEquals("hello", shadowOf(dialog).getMessage().toString());
		assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		dialog = showing();
		assertEquals("sure?", shadowOf(dialog).getMessage().toString());
		assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		UiSteps.until("answer", () -> !"undefined".equals(FrameManager.getCurrentFrame().queryValue("typeof answer")));
		assertEquals("false", FrameManager.getCurrentFrame().queryValue("answer"));
	}

	private static void fields(Object view, List<DateTimePicker> out) {
		if (view instanceof DateTimeField) {
			fields(ReflectionHelpers.getField(view, "dateItem"), out);
			fields(ReflectionHelpers.getField(view, "timeItem"), out);
		} else if (view instanceof DateTimePicker) {
			out.add((DateTimePicker) view);
		} else if (view instanceof Page) {
			fields(((Page) view).getBody(), out);
		} else if (view instanceof WidgetContainer) {
			for (AbstractComponent child = ((WidgetContainer) view).firstChild; child != null; child = child.previous) {
				fields(child, out);
			}
		}
	}

	@Test
	public void nativePickersSetTheDateAndTimeFields() throws Exception {
		app = new DeviceApp("", "", "when.xml", "<msc type=\"form\"><head><title>W</title></head><body>"
				+ "<date_time name=\"day\" type=\"date\" value=\"2024-03-05\" style=\"theme:native\"/>"
				+ "<date_time name=\"at\" type=\"time\" value=\"09:05\" style=\"theme:native\"/></body></msc>");
		Host.closeLicenceWarning();
		app.eval("location.href = 'when.xml'");
		UiSteps.until("page", () -> FrameManager.getCurrentFrame() != app.page && FrameManager.getCurrentFrame() instanceof Page);
		BasePage page = FrameManager.getCurrentFrame();
		List<DateTimePicker> found = new ArrayList<DateTimePicker>();
		fields(page, found);
		DateTimePicker date = found.get(0);
		DateTimePicker time = found.get(1);

		// a tap on the date field: the date picker opens on the field's date (months count from 0)
		Host.settle();
		Host.tap(date);
		UiSteps.until("date picker", () -> ShadowDialog.getLatestDialog() instanceof DateDialog);
		DateDialog dateDialog = (DateDialog) ShadowDialog.getLatestDialog();
		DatePicker picker = ReflectionHelpers.getField(dateDialog, "datePicker");
		assertEquals(2024, picker.getYear());
		assertEquals(2, picker.getMonth());
		assertEquals(5, picker.getDayOfMonth());
		picker.updateDate(2025, 11, 9);
		dateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		DeviceApp.idle();
		assertEquals("2025-12-09", date.value);
		assertEquals("2025-12-09", date.text);

		// the time picker: 24-hour "HH:MM"; Cancel keeps the value
		Host.tap(time);
		UiSteps.until("time picker", () -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
		Dialog timeDialog = ShadowDialog.getLatestDialog();
		TimePicker clock = ReflectionHelpers.getField(timeDialog, "mTimePicker");
		assertEquals(9, (int) clock.getHour());
		assertEquals(5, (int) clock.getMinute());
		clock.setHour(18);
		clock.setMinute(30);
		((AlertDialog) timeDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("09:05", time.value);
		ShadowDialog.reset();
		Host.tap(time);
		UiSteps.until("time picker", () -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
		timeDialog = ShadowDialog.getLatestDialog();
		clock = ReflectionHelpers.getField(timeDialog, "mTimePicker");
		clock.setHour(18);
		clock.setMinute(30);
		((AlertDialog) timeDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		DeviceApp.idle();
		assertEquals("18:30", time.value);
		assertFalse(timeDialog.isShowing());
	}
}
