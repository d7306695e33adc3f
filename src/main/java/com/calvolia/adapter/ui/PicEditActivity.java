/*
 * Runs a full-screen image editor over the URLs in the "src" extra. A single Paint is shared by
 * all tools, and the options menu switches its color, alpha, transfer mode and stroke width among
 * pen, highlighter, eraser and cut modes on the ImageEditView. setStrokeSize maps a choice index
 * to strokeWidthSetting, which applyStrokeWidth copies into strokeWidth and the paint. Submitting
 * builds a request named from the first "action" extra, adds the static extras and the view as
 * form values, and navigates to it through the UI manager.
 */
package com.calvolia.adapter.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.calvolia.widget.UiManager;
import com.calvolia.request.RequestFactory;
import com.calvolia.request.RequestTask;
import com.calvolia.display.Strings;
import com.calvolia.settings.SettingsStore;
import com.calvolia.runtime.StringUtil;

import java.util.Vector;

/**
 * Activity to edit pictures.
 */
public class PicEditActivity extends Activity implements SizeChangeListener {
	
	/**
	 * Static, so the arrays from the latest launch replace earlier ones for every instance.
	 */
	static String[] srcUrls;
	static String[] actionNames;
	public static int unusedIndex = 0;
	public static float strokeWidth = 5;
	public static float strokeWidthSetting = 5;
	public static String target = "_blank";
	/**
	 * Added to the form values before the view on submit; when null, only the view is submitted.
	 */
	public static Vector extras = new Vector();
	
	public Paint paint;
	public MaskFilter maskFilter;
	public int penColor = 0xFFFF0000;
	public int highlightColor = 0xFFFF0000;
	ImageEditView view = null;
	
	Matrix savedMatrix = new Matrix();
	Matrix imageMatrix = new Matrix();
	PointF startPoint = new PointF();
	PointF endPoint = new PointF();
	
	/**
	 * Frees the view's bitmaps and drops the reference, so a second call goes straight to
	 * StringUtil.cleanUp.
	 */
	public void releaseView() {
		if(view!=null){
			view.recycleBitmaps();
			view = null;
		}
		StringUtil.cleanUp();
	}
	
	/**
	 * Maps a dialog index to pixels: 0 gives 5, 1 gives 10, 2 gives 20 and 3 gives 40. Any other
	 * index leaves the setting unchanged, and the value takes effect only once applyStrokeWidth
	 * copies it.
	 */
	public void setStrokeSize(int size) {
		
		switch (size) {
			case 0:
				strokeWidthSetting = 5;
				break;
			case 1:
				strokeWidthSetting = 10;
				break;
			case 2:
				strokeWidthSetting = 20;
				break;
			case 3:
				strokeWidthSetting = 40;
				break;
		}
	
	}
	
	@Override
	public void onSizeChanged(int color,int alpha) {
		paint.setColor(color);
		paint.setAlpha(alpha);
		if (view.mode == view.DRAW) {
			penColor = paint.getColor();
		} else if (view.mode == view.LIGHT) {
			highlightColor = paint.getColor();
		}
	}

	public void applyStrokeWidth() {
		strokeWidth = strokeWidthSetting;
		paint.setStrokeWidth(strokeWidth);
	}
	
	void confirm(){
		submitEdit();
	}
	public void submitEdit() {
		// Nothing is sent unless an "action" extra was given, and only its first entry names the
		// request.
		if (actionNames != null) {
			Vector submitParams = new Vector();
			if (extras != null)
				submitParams.addAll(extras);
			submitParams.add(view);
			
			RequestTask task = RequestFactory
					.createTask(SettingsStore.accountAlias);
			task.setTarget(target);
			task.setName("?action=" + actionNames[0].toString());
			UiManager.collectFormValues(submitParams, task, null,true);
			UiManager.getInstance().navigate(task);
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		srcUrls = intent.getStringArrayExtra("src");
		actionNames = intent.getStringArrayExtra("action");
		
		ImageEditView.sources = srcUrls;
		view = new ImageEditView(this);
		
		setContentView(view);

		imageMatrix.set(view.getImageMatrix());
	
		view.resetLayout(true, false);
		view.invalidate();
		
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(0xFFFF0000);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(12);
		maskFilter = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 6,
				3.5f);
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// Labels line up with the widths setStrokeSize assigns to indices 0 to 3; item 0 starts
		// checked.
		String[] selectItems = { "5px", "10px", "20px", "40px" };
		return new AlertDialog.Builder(this)
				.setTitle(Strings.strokeWidthTitle)
				.setSingleChoiceItems(selectItems, 0, new PicEditChoiceListener(this))
				.setPositiveButton(Strings.ok,
						new PicEditConfirmListener(this))
				.setNegativeButton(Strings.cancel,
						new PicEditNoopClickListener(this)).create();
	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Items are added in display order, not id order: stroke width (FIRST + 8) and clear
		// (FIRST + 7) come before exit and submit. onOptionsItemSelected dispatches by these ids.
		menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, Strings.menuColor).setShortcut('3', 'c');//1
		menu.add(Menu.NONE, Menu.FIRST + 1, Menu.NONE, Strings.menuPen)//2
				.setShortcut('3', 'c');
		menu.add(Menu.NONE, Menu.FIRST + 2, Menu.NONE, Strings.menuHighlight)//3
				.setShortcut('4', 's');
		menu.add(Menu.NONE, Menu.FIRST + 3, Menu.NONE, Strings.menuEraser)//4
				.setShortcut('5', 'z');
		menu.add(Menu.NONE,Menu.FIRST + 4,Menu.NONE, Strings.menuCut)//5
				.setShortcut('5', 'z');
		menu.add(Menu.NONE, Menu.FIRST + 8, Menu.NONE, Strings.menuStrokeWidth)//9
				.setShortcut('3', 'c');
		menu.add(Menu.NONE, Menu.FIRST + 7, Menu.NONE, Strings.menuClear)//8
				.setShortcut('5', 'z');
		menu.add(Menu.NONE, Menu.FIRST + 5, Menu.NONE, Strings.menuExit)//6
				.setShortcut('5', 'z');
		menu.add(Menu.NONE, Menu.FIRST + 6, Menu.NONE, Strings.menuSubmit)//7
				.setShortcut('5', 'c');
		 
		return true;
	}

	@Override
	protected void onDestroy() {
		releaseView();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case  (Menu.FIRST + 8):
			showDialog(0);
			break;
		case Menu.FIRST + 6:
			confirm();
			break;
		case Menu.FIRST + 5:
			finish();
			return true;
		case Menu.FIRST:
			// The current paint color is stored for the active mode before the picker opens, so
			// switching back to that mode restores it.
			if (view.mode == view.DRAW) {
				penColor = paint.getColor();
			} else if (view.mode == view.LIGHT) {
				highlightColor = paint.getColor();
			}
			new ColorPickerDialog(this, this, paint.getColor(),paint.getAlpha(),getResources()
					.getDisplayMetrics()).show();
			return true;
		case Menu.FIRST + 1:
			view.mode = view.DRAW;
			// The pen color is restored only when coming from another mode, so reselecting pen
			// keeps the current paint color. Alpha and transfer mode are then reset for opaque
			// drawing.
			if (view.initialMode != view.mode) {
				paint.setColor(penColor);
			}
			
			view.initialMode = view.mode;
			paint.setAlpha(255);
			paint.setXfermode(null);
			paint.setStrokeWidth(strokeWidth);
			
			view.invalidate();
			return true;
		case Menu.FIRST + 2:
			view.mode = view.LIGHT;
			if (view.initialMode != view.mode) {
				paint.setColor(highlightColor);
			}
			
			view.initialMode = view.mode;
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
			// Must follow setColor, because setColor replaces alpha with the color's own; 0x77 is
			// 119 of 255.
			paint.setAlpha(0x77);
			paint.setStrokeWidth(strokeWidth);
			view.invalidate();
			return true;
		case Menu.FIRST + 3:
			view.mode = view.ERASE;
			view.initialMode = view.mode;
			// The eraser keeps the current color and only changes the transfer mode to CLEAR.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			paint.setStrokeWidth(strokeWidth);
			view.invalidate();
			return true;
		case Menu.FIRST + 4:
			// Cut
			view.mode = view.CUT;
			view.initialMode = view.mode;
			
			view.invalidate();
			return true;
		case Menu.FIRST + 7:
			
			// Clear widens the stroke to the image width and switches to CLEAR before
			// drawCenterLine. It then restores the saved width, color, alpha and mode, so the
			// current tool is unchanged.
			float storeWidth = paint.getStrokeWidth();
			int oldPenColor = paint.getColor();
			int oldAlpha = paint.getAlpha();
			Xfermode oldMode = paint.getXfermode(); 
			
			paint.setStrokeWidth(view.getImageWidth());
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			view.drawCenterLine();

			paint.setColor(oldPenColor);
			paint.setAlpha(oldAlpha);
			paint.setXfermode(oldMode);
			paint.setStrokeWidth(storeWidth);
			
			view.invalidate();
			
		default:
			break;

		}
		// Handled cases that break instead of returning (stroke width, submit and clear) also
		// reach super.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}
	

int unusedI =0;
int unusedJ =0;
int unusedK =0;
}
