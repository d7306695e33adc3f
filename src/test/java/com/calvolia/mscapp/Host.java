package com.calvolia.mscapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.widget.BaseComponent;
import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.BasePage;
import com.calvolia.widget.DialogManager;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.InputElement;
import com.calvolia.widget.LinkComponent;
import com.calvolia.widget.Page;
import com.calvolia.widget.StyledView;
import com.calvolia.widget.TextItem;
import com.calvolia.widget.WelcomePage;
import com.calvolia.widget.WidgetContainer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** The launcher under Robolectric: storage, an installed app, the start and what the screen shows. */
public final class Host {

	private Host() {
	}

	/** The device's external storage is mounted and holds the program's root (control.xml: rootdisk sdcard). */
	public static void prepareStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PlatformInfo.rootDisk = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	}

	/** Writes an app (name, content pairs) where installed apps live: <root>/<control.xml root>/apps/<appId>/. */
	public static void installApp(String appId, String... files) throws IOException {
		File dir = new File(PlatformInfo.rootDisk + "MSC3/apps/" + appId);
		for (int i = 0; i < files.length; i += 2) {
			File file = new File(dir, files[i]);
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(files[i + 1].getBytes("UTF-8"));
			}
		}
		recordInstalled(appId);
	}

	/**
	 * The record the program keeps of an app it has installed (MscApplication writes it when it loads
	 * one). Without it the first start of an app id takes the storage root for a stale one and clears it.
	 */
	public static void recordInstalled(String appId) {
		RuntimeEnvironment.getApplication().getSharedPreferences("msc3", 0).edit().putString(appId, "COPYED").commit();
	}

	public static Intent intent(String appId, String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AndroidAccess.class);
		if (appId != null) {
			intent.putExtra("BootAppid", appId);
		}
		if (url != null) {
			intent.putExtra("url", url);
		}
		return intent;
	}

	/** Starts the launcher as the system does; the loading page is then shown. */
	public static ActivityController<AndroidAccess> launch(String appId, String url) {
		// A new process: no MscMain left from another test's Activity.
		MscMain.instance = null;
		// nor the sliding page layout of another test's window
		org.robolectric.util.ReflectionHelpers.setStaticField(com.calvolia.adapter.ui.androidLayout.SlidingPageLayout.class, "instance", null);
		// nor the dialogs that another test's app left open
		DialogManager.clearStack();
		DialogManager.currentDialog = DialogManager.previousDialog = null;
		return Robolectric.buildActivity(AndroidAccess.class, intent(appId, url)).create().start().resume().visible();
	}

	/** Runs the main looper until the start (on InitThread) has replaced the loading page. */
	public static BasePage awaitFirstScreen() {
		return awaitFrame(null);
	}

	/** Runs the main looper until a frame other than the loading page and other than previous shows. */
	public static BasePage awaitFrame(BasePage previous) {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			draw();
			BasePage page = FrameManager.getCurrentFrame();
			if (page != null && !(page instanceof WelcomePage) && page != previous) {
				return page;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		throw new AssertionError("no new screen: still " + FrameManager.getCurrentFrame());
	}

	/** Runs the main looper (drawing the window) until condition holds; fails after 30 s with what. */
	public static void waitUntil(java.util.function.BooleanSupplier condition, String what) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			draw();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
	}

	/**
	 * A finger taps the control: down and up on the view of the window holding it (the page shown now, or the
	 * dialog or popup it sits in) at the control's middle.
	 */
	public static void tap(AbstractComponent control) {
		tapAt(control, control.getWidth() / 2, control.getHeight() / 2);
	}

	/** A key pressed and let go on the launcher, once the window takes keys (it drops them while its events are locked). */
	public static void key(ActivityController<AndroidAccess> host, int code) {
		waitUntil(() -> !com.calvolia.widget.LockEventManager.isLockEvent(), "the window to take keys");
		host.get().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, code));
		host.get().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, code));
		shadowOf(Looper.getMainLooper()).idle();
		waitUntil(() -> !com.calvolia.widget.LockEventManager.isLockEvent(), "the key");
	}

	/** A finger taps the control at x, y from its top left corner. */
	public static void tapAt(AbstractComponent control, int dx, int dy) {
		// the window drops touches while its events are locked (a frame switching in)
		waitUntil(() -> !com.calvolia.widget.LockEventManager.isLockEvent(), "the window to take touches");
		AbstractComponent top = control;
		while (top.enclosingContainer != null) {
			top = top.enclosingContainer;
		}
		View view = (View) (top instanceof com.calvolia.widget.BasePage ? FrameManager.getCurrentFrame() : top).getLayoutSource();
		int x = control.getScreenX() + dx - (view == top.getLayoutSource() && !(top instanceof com.calvolia.widget.BasePage) ? top.getScreenX() : 0);
		int y = control.getScreenY() + dy - (view == top.getLayoutSource() && !(top instanceof com.calvolia.widget.BasePage) ? top.getScreenY() : 0);
		// the view takes one press a second
		com.calvolia.adapter.ui.androidLayout.BaseView.lastClickTime = 0;
		long t = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen draws the window (page transitions advance as it is drawn). */
	public static void draw() {
		View root = MscMain.getActivity().getWindow().getDecorView();
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			// the window's drawing time is the clock's, as a frame sets it: view animations (fades) run on it
			org.robolectric.util.ReflectionHelpers.setField(org.robolectric.util.ReflectionHelpers.getField(root, "mAttachInfo"),
					"mDrawingTime", android.os.SystemClock.uptimeMillis());
			root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		}
	}

	public static void stop(ActivityController<AndroidAccess> host) {
		if (host != null) {
			host.pause().stop().destroy();
		}
	}

	/** Runs the main looper until the page's scripts (run on a thread of their own after it shows) define function. */
	public static void awaitScript(BasePage page, String function) {
		long end = System.currentTimeMillis() + 30000;
		while (!"function".equals(com.calvolia.script.ScriptBridge.executeScript("typeof " + function, page.handle))) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the page's scripts define no " + function);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** The web-app container host of the page with an embedded web view (AppPageView hands it to MscMain). */
	public static io.dcloud.WebAppHost webAppHost() {
		return MscMain.instance.platformListener;
	}

	public static String title(BasePage page) {
		if (page instanceof Page && page.getInputState() != null && page.getInputState().getTitle() != null
				&& page.getInputState().getTitle().length() > 0) {
			return page.getInputState().getTitle();
		}
		return page.getTitle();
	}

	/** The texts of the page's widget tree, in tree order. */
	public static List<String> texts(BasePage page) {
		List<String> out = new ArrayList<String>();
		collect(page, out, new IdentityHashMap<Object, Boolean>());
		return out;
	}

	/**
	 * Closes the licence check's word on an unsigned app (MSCVerify; the apps tests install have no msc.dat), which
	 * comes once after the first screen: an in-page window, or an Android dialog under the native theme.
	 */
	public static void closeLicenceWarning() {
		final String text = "The application's signature is not valid.";
		waitUntil(() -> dialogTexts().contains(text) && DialogManager.currentDialog.getLayoutSource() != null
				|| org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null && text.equals(String.valueOf(
						shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage())), "the licence check's word");
		if (dialogTexts().contains(text)) {
			final com.calvolia.widget.MapStatusSink box = DialogManager.currentDialog;
			final View window = (View) box.getLayoutSource();
			tap(box.leftButton);
			// until its window has left the screen (over the page it takes the touches)
			waitUntil(() -> DialogManager.currentDialog != box && window.getParent() == null, "the licence check's window to close");
		} else {
			android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
			dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
			org.robolectric.shadows.ShadowAlertDialog.reset();
			waitUntil(() -> !dialog.isShowing(), "the licence check's dialog to close");
		}
		settle();
	}

	/** The licence check's word can come again over a later page: where it shows now, the user closes it. */
	public static void dismissLicenceWarning() {
		if (dialogTexts().contains(com.calvolia.display.Strings.signIllegal)) {
			closeLicenceWarning();
		}
	}

	/**
	 * The user takes the step (a tap or a key) until done holds, at most three times: the licence word can come over the
	 * page before the step and take it, so where the word shows the user closes it first, and looks again once it is handled.
	 * Fails with what when done still does not hold.
	 */
	public static void stepUntil(Runnable step, java.util.function.BooleanSupplier done, String what) {
		for (int i = 0; i < 3 && !done.getAsBoolean(); i++) {
			dismissLicenceWarning();
			step.run();
			for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
				settle();
			}
		}
		waitUntil(done, what);
	}

	/**
	 * The window's size check runs half a second after a layout pass and may lay the page out again, which drops a
	 * press in flight: it runs before the test's next tap.
	 */
	public static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		waitUntil(() -> !com.calvolia.widget.LockEventManager.isLockEvent(), "the page to settle");
	}

	/** The texts of the dialog shown now (a message box's message and buttons); empty when none shows. */
	public static List<String> dialogTexts() {
		List<String> out = new ArrayList<String>();
		collect(DialogManager.currentDialog, out, new IdentityHashMap<Object, Boolean>());
		return out;
	}

	/** A finger taps the button with this caption in the dialog shown now. */
	public static void clickDialogButton(String caption) {
		InputElement button = findButton(DialogManager.currentDialog, caption, new IdentityHashMap<Object, Boolean>());
		if (button == null) {
			throw new AssertionError("no button " + caption + " in " + dialogTexts());
		}
		// once its window is on the screen and laid out
		waitUntil(() -> DialogManager.currentDialog.getLayoutSource() != null, "the dialog's window");
		settle();
		tap(button);
	}

	private static InputElement findButton(StyledView view, String caption, Map<Object, Boolean> seen) {
		if (view == null || seen.put(view, Boolean.TRUE) != null) {
			return null;
		}
		if (view instanceof InputElement && caption.equals(((InputElement) view).getLabel())) {
			return (InputElement) view;
		}
		if (view instanceof WidgetContainer) {
			for (AbstractComponent child = ((WidgetContainer) view).firstChild; child != null; child = child.previous) {
				InputElement found = findButton(child, caption, seen);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void collect(StyledView view, List<String> out, Map<Object, Boolean> seen) {
		if (view == null || seen.put(view, Boolean.TRUE) != null) {
			return;
		}
		String text = null;
		if (view instanceof LinkComponent) {
			text = ((LinkComponent) view).label;
		} else if (view instanceof TextItem) {
			text = view.toString();
		} else if (view instanceof BaseComponent) {
			text = ((BaseComponent) view).getText();
		}
		if (text != null && text.trim().length() > 0) {
			out.add(text.trim());
		}
		if (view instanceof Page) {
			collect(((Page) view).getBody(), out, seen);
		}
		if (view instanceof WidgetContainer) {
			WidgetContainer container = (WidgetContainer) view;
			for (AbstractComponent child = container.firstChild; child != null; child = child.previous) {
				collect(child, out, seen);
			}
			for (Object entry : container.entries) {
				if (entry instanceof StyledView) {
					collect((StyledView) entry, out, seen);
				}
			}
		}
	}

	/** What a screen shows, for the start command. */
	public static String describe(BasePage page) {
		StringBuilder s = new StringBuilder();
		if (page instanceof WelcomePage) {
			WelcomePage welcome = (WelcomePage) page;
			s.append("loading page").append(welcome.location == null ? "" : " " + welcome.location);
			if (welcome.description != null && welcome.description.length() > 0) {
				s.append("\n  text: ").append(welcome.description);
			}
			return s.toString();
		}
		s.append("screen ").append(page.location).append("\n  title: ").append(title(page));
		for (String text : texts(page)) {
			s.append("\n  text: ").append(text);
		}
		return s.toString();
	}
}
