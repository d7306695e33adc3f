/*
 * Builds an on-screen progress bar with a percentage label and a stop icon, placed in the shared
 * AbsoluteLayout and advanced as a Task whose excute is called repeatedly. The constructor
 * inflates the bar and creates the views, and attach positions them and adds them to the layout
 * once. setLabel picks a stage, and the stage decides how fast excute raises progress. Each
 * non-reverse tick rebuilds the label text and sends a message to the updater handler created in
 * attach, so attach must run before those ticks. Touching the stop icon cancels the main queue and
 * sends command 4.
 */
package com.calvolia.adapter.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.mscapp.ResourceIds;
import com.calvolia.runtime.Task;
import com.calvolia.widget.UiManager;

/**
 * 进度条覆盖层：进度条、百分比文本和停止按钮
 */
public class ProgressOverlay implements View.OnTouchListener, Task {

	public boolean stale = false;

	public boolean enabled = true; // 是否有效

	public TextView percentText = null; // 百分比的text对象

	public ProgressBar progressBar = null; // 进度条

	public boolean inflated = false;

	public int progress = 0; // 百分比的单位

	public String label = null; // 用来显示的文本对象

	public int stageWidth = 0; // 阶段宽度

	public int stage = 0; // 不同阶段

	public int offset = 0;

	public int startX = 0;

	public int tickCount = 0; // 单位数目

	public int barWidth = 0; // 显示框宽度

	public final int stepSize = 1; // 单位步长

	public AbsoluteLayout.LayoutParams progressParams = null; // absoluteLayout的一个内部类对象

	public AbsoluteLayout.LayoutParams textParams = null; // absoluteLayout的一个内部类对象

	public Handler updater = null; // 进度条位置更新

	public int extra = 0;

	public Context context = null; // 上下文

	public View anchorView = null;

	public int paramWidth = 0;

	public int paramHeight = 0;

	public int paramX = 0;

	public int paramY = 0;

	public boolean needsAdd = false;

	public ImageView icon = null; // 停止的按钮

	public AbsoluteLayout.LayoutParams iconParams; // 停止按钮的布局属性

	/**
	 * The inflated layout that holds the progress bar; attach adds this whole view to the layout,
	 * not the bar alone.
	 */
	private View overlayView = null; // 父视图

	// 初始动态加載進度條
	public ProgressOverlay(final Context context, View anchorView,
			boolean overlay, boolean stale, float textSize, int id) {
		this.stale = stale;
		this.context = context; // 上下文对象

		this.reverse = overlay;
		this.anchorView = anchorView;
		this.reverse = overlay;
		int idValue = -1;
		switch (id) {
		case 1:
			idValue = ResourceIds.progressStyle1;
			break;
		case 2:
			idValue = ResourceIds.progressStyle2;
			break;
		case 3:
			idValue = ResourceIds.progressStyle3;
			break;
		case 4:
			idValue = ResourceIds.progressStyle4;
			break;
		case 5:
			idValue = ResourceIds.progressStyle5;
			break;
		case 6:
			idValue = ResourceIds.progressStyle6;
			break;
		case 7:
			idValue = ResourceIds.progressStyle7;
			break;
		case 8:
			idValue = ResourceIds.progressStyle8;

			break;
		default:
			break;
		}

		this.overlayView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				ResourceIds.layoutProgressBar, null);
		this.progressBar = (ProgressBar) overlayView
				.findViewById(ResourceIds.progressBar);
		this.percentText = new TextView(context);
		// All the param fields are still 0 here, so the bar max and all three layout params start
		// at zero size until attach or updateLayout sets them.
		progressBar.setMax(paramWidth);
		progressParams = new AbsoluteLayout.LayoutParams(paramWidth, paramHeight,
				paramX, paramY);
		textParams = new AbsoluteLayout.LayoutParams(paramWidth, paramHeight, paramX,
				paramY );
		iconParams = new AbsoluteLayout.LayoutParams(paramWidth, paramHeight, paramX,
				paramY );
		percentText.setGravity(Gravity.FILL_VERTICAL | Gravity.CENTER_HORIZONTAL);

		percentText.setTextColor(0xff000000);
		// textSize is divided by the platform density before setTextSize, which reads its value as
		// scaled pixels; e.g. 24 at density 1.5 gives 16.
		percentText.setTextSize(textSize / PlatformInfo.density);
		percentText.setText(label);

		this.icon = new ImageView(context);// 增加一个停止按钮
		// Both views send touches to onTouch, which tells them apart by identity.
		progressBar.setOnTouchListener(this);
		icon.setOnTouchListener(this);

		// Tells attach to add the views to the layout on its first call.
		needsAdd = true;
	}

	//更新布局
	public void updateLayout() {
		int size = ScreenConfig.fontTextSize;
		// The current frame's layout target is laid out again first; any exception there is
		// printed so the repositioning below still runs.
		if (UiManager.getCurrentFrame() != null) {
			try {
				if (UiManager.getCurrentFrame().layoutTarget != null) {
					UiManager.getCurrentFrame().layoutTarget
							.relayout();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// Pins the bar, label and icon to a 25-pixel strip at the bottom of the screen, with the
		// icon in the rightmost 25 pixels. On a 480x800 screen the bar sits at y=775, the text at
		// 773 and the icon at x=455.
		if (progressParams != null) {
			progressParams.width = ScreenConfig.screenWidth;
			progressBar.setMax(ScreenConfig.screenWidth);
			progressParams.height = 25;
			progressParams.x = 0;
			progressParams.y = ScreenConfig.screenHeight - 25;
			textParams.width = ScreenConfig.screenWidth;
			textParams.x = 0;
			textParams.y = ScreenConfig.screenHeight - 25 - 2;
			iconParams.width = 25;
			iconParams.height = 25;
			iconParams.x = ScreenConfig.screenWidth - 25;
			iconParams.y = ScreenConfig.screenHeight - 25;
		}

	}

	//设置显示的文本对象
	public void setLabel(String label) {
		// The start label resets to stage 0 with no progress; stageWidth is a fifth of the screen
		// width less 4 pixels, e.g. 95 on a 480 screen.
		if (label.equals(Strings.progressLabelStart)) {
			stageWidth = (ScreenConfig.screenWidth - 4) / 5;
			stage = 0;
			barWidth = 0;
			progress = 0;
		} else if (label.equals(Strings.progressLabelMiddle)) {
			// The middle label jumps progress to 20 and fills the first fifth; stageWidth becomes
			// 70 percent of the width less 4, e.g. 333 on 480.
			progress = 20;
			barWidth = (ScreenConfig.screenWidth - 4) / 5;
			stageWidth = (ScreenConfig.screenWidth - 4) * 7 / 10;
			stage = 1;
		} else if (label.equals(progress + "/100")) {
			if (barWidth < (ScreenConfig.screenWidth - 4) / 5) {
				label = Strings.progressLabelStart + label;
			} else if (ScreenConfig.screenWidth > (ScreenConfig.screenWidth - 4) / 5) {
				label = Strings.progressLabelMiddle + label;
			}
		}
		this.label = label;
	}

	//设置可用
	public boolean setEnabledFlag(boolean f) {
		enabled = f;

		return enabled;
	}

	//字符串
	String percentLabel = "";
	String displayLabel = "";

	//设置百分比
	public void setPercent(int pValue) {
		// 100 is shown as 99/100; e.g. 100 gives "99/100" and 42 gives "42/100".
		this.percentLabel = (pValue == 100 ? pValue - 1 : pValue) + "/100";
		// The current label's prefix picks the stage text kept in front of the new percentage. If
		// no prefix matches, displayLabel keeps its previous value, which is empty at first.
		if (this.label.startsWith(Strings.progressLabelStart)) {

			this.displayLabel = Strings.progressLabelStart + percentLabel;
		} else if (this.label.startsWith(Strings.progressLabelMiddle)) {
			this.displayLabel = Strings.progressLabelMiddle + percentLabel;
		} else if (this.label.startsWith(Strings.progressLabelEnd)) {
			this.displayLabel = Strings.progressLabelEnd + percentLabel;
		}
		this.label = displayLabel;
	}

	//设置位置并加入布局
	public void attach(int m, int w, int h, int x, int y) {
		// The handler is created here, so excute's non-reverse branch depends on attach having
		// run.
		updater = new ProgressOverlayHandler(this);

		icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		progressBar.setMax(w);
		progressParams.width = w;
		progressParams.height = h;
		progressParams.y = y;
		progressParams.x = x;

		textParams.width = w;
		textParams.height = h;
		textParams.x = x;
		// The label sits 2 pixels above the bar, and the icon is a 25x25 square at the right
		// screen edge on the bar's row.
		textParams.y = y - 2;

		iconParams.width = 25;
		iconParams.height = 25;
		iconParams.x = ScreenConfig.screenWidth - 25;

		iconParams.y = y;
		icon.setImageResource(ResourceIds.progressStopIcon);
		// needsAdd is cleared after adding, so later calls only change the LayoutParams objects
		// already handed to addView.
		if (needsAdd) {// 首次调用时加入布局
			LayoutManager.getInstance().absoluteLayout.addView(overlayView,
					progressParams);
			LayoutManager.getInstance().absoluteLayout.addView(percentText,
					textParams);
			LayoutManager.getInstance().absoluteLayout.addView(icon,
					iconParams);

			needsAdd = false;

		}

	}

	public boolean reverse;

	@Override
	public void excute() {
		// In reverse mode progress rises by 2 per tick and stops at 100; e.g. 98 becomes 99,
		// passes the clamp, then becomes 100. barWidth is that share of the screen width. No label
		// update or message is sent in this mode.
		if (reverse) {
			progress++;
			if (progress > 99) {
				progress = 99;
			}
			progress = progress + 1;

			barWidth = ScreenConfig.screenWidth * progress / 100;

		} else {
			// tickCount paces the stages; in the start stage progress gains 1 on every third tick,
			// up to 20.
			tickCount++;
			if (label.startsWith(Strings.progressLabelStart)) {
				if (tickCount % 3 == 0 && progress < 20) {
					progress++;
					barWidth = ScreenConfig.screenWidth * progress / 100;

				}
			}
			// Middle stage, on every fifth tick: progress is raised to at least 20, then gains 1
			// per such tick through 56. From there it gains 1 only when the tick is also a
			// multiple of 10, up to 71, and then only on multiples of 20, up to 90.
			if (label.startsWith(Strings.progressLabelMiddle)) {
				if (tickCount % 5 == 0) {
					if (progress < 20) {
						progress = 20;
						barWidth = ScreenConfig.screenWidth * progress / 100;
					}
					if (progress <= 55) {
						progress++;

						barWidth = ScreenConfig.screenWidth * progress / 100;

					} else if (progress <= 70) {
						if (tickCount % 10 == 0) {
							progress++;

							barWidth = ScreenConfig.screenWidth * progress / 100;
						}
					} else if (progress < 90) {
						if (tickCount % 20 == 0) {
							progress++;

							barWidth = ScreenConfig.screenWidth * progress / 100;
						}
					}
				}
			}
			// End stage: on every third tick progress jumps to at least 90 and then gains 1, up to
			// 100, which setPercent shows as 99/100.
			if (label.startsWith(Strings.progressLabelEnd)) {
				if (tickCount % 3 == 0) {
					if (progress < 90) {
						progress = 90;

						barWidth = ScreenConfig.screenWidth * progress / 100;
					}
					if (progress < 100) {
						progress++;

						barWidth = ScreenConfig.screenWidth * progress / 100;
					}
				}
			}
			// The label is rebuilt and a what=1 message is sent on every tick, even when progress
			// did not change.
			setPercent(progress);
			Message msg = Message.obtain();
			msg.what = 1;
			updater.sendMessage(msg);
		}
	}

	// 进度条吞掉触摸事件；停止按钮取消当前操作
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning true consumes touches on the bar. Any event delivered to the icon, not only a
		// press, swaps in the pressed image, cancels the main queue and sends command 4 with null
		// arguments.
		if (view == progressBar) {
			return true;
		}
		if (view == icon) {
			icon.setBackgroundResource(ResourceIds.progressStopPressedIcon);
			UiManager.getInstance().mainQueue.cancelAll();
			UiManager.getInstance().commandProcessor.processCmd(null, (byte) 4, null);
		}

		return false;
	}
}
