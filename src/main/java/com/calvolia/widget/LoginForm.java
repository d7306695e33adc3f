/*
 * Builds a sign-in form of three rows (username, password, and a row holding save-password and
 * auto-login boxes) with login and cancel buttons below, all placed at absolute coordinates
 * computed from rowHeight and the form width. submitLogin checks both fields, copies the current
 * page's scratch items and pending flag, and passes everything to the command processor as command
 * 100. componentClick keeps the two boxes consistent: unchecking save-password unchecks
 * auto-login, and checking auto-login checks save-password. setWidthValue repeats the
 * constructor's layout whenever the width changes.
 */
package com.calvolia.widget;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.app.AppManager;
import com.calvolia.callback.MainApplication;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.runtime.StringUtil;
import com.calvolia.settings.SettingsStore;

import java.util.Vector;

public class LoginForm extends WidgetContainer implements Bindable,
		ComponentClickListener {
	/**
	 * Percentage of the window width that the form occupies; both formWidth and the constructor's
	 * defaultWidth are derived from it.
	 */
	private static int widthPercent = 75;

	/**
	 * Height of each of the three rows; labels, fields and boxes are centred within their row, and
	 * the buttons sit below the third row.
	 */
	private static int rowHeight = ScreenConfig.baseLineHeight + ScreenConfig.densityScale * 15;

	/**
	 * Static, so the recomputation in setWidthValue changes it for every LoginForm; for example, a
	 * 480-pixel screen gives 480 * 75 / 100 = 360.
	 */
	private static int formWidth = ScreenConfig.screenWidth * widthPercent / 100;
	/**
	 * Left inset of the labels and the save box; it is also subtracted from the field width so
	 * that label, field and inset together fit in defaultWidth.
	 */
	private static final int margin = ScreenConfig.densityScale * 12;
	/**
	 * Added to the measured username label text width to give the width of the label column.
	 */
	private static final int fieldPadding = ScreenConfig.densityScale * 5;
	private EditField usernameField;
	private EditField passwordField = null;
	private TextListItem usernameLabel;
	private TextListItem passwordLabel;
	private SizedBox separatorTop = null;
	private SizedBox separatorBottom = null;
	private TextItem savePassBox;
	private TextItem autoLoginBox = null;
	private InputElement loginButton;
	private InputElement cancelButton;

	/**
	 * Vertical gap above the buttons, also added below them when the form height is set.
	 */
	public static final int indent = ScreenConfig.densityScale * 7;

	/**
	 * Lays out the form for window width w. The label column takes the username label's text width
	 * plus padding, capped at half of defaultWidth, and the field gets the rest minus margin.
	 * Example with densityScale 2: w 480 gives defaultWidth 360; a label 100 wide plus padding 10
	 * gives leftWidth 110; margin is 24, so rightWidth is 360 - 110 - 24 = 226.
	 */
	public LoginForm(int w) {
		// The starting height of three rows is replaced near the end, once the button position is
		// known.
		super(formWidth, rowHeight * 3, false);
		// Must run before marginLeft is read below, because it sets the margins that are used as
		// left.
		layoutItems(w);
		this.normalBackground = Assets.createEmptyBackground();
		this.downBackground = Assets.createEmptyBackground();
		this.focusBackground = Assets.createEmptyBackground();
		this.normalMode = Strings.emptyText;
		this.focusMode = Strings.emptyText;

		int defaultWidth = widthPercent * w / 100;
		int left = this.marginLeft;
		GraphicsHelper.setFontSize(font, 0);
		int leftWidth = GraphicsHelper.getTextWidth(font,
				Strings.usernameLabel, paint) + fieldPadding;
		// The cap keeps at least half of defaultWidth, minus margin, for the field even when the
		// label is long; with defaultWidth 360, leftWidth never exceeds 180.
		if (leftWidth > (defaultWidth / 2)) {
			leftWidth = defaultWidth / 2;
		}

		int rightWidth = defaultWidth - leftWidth - margin;
		usernameLabel = new TextListItem(Strings.usernameLabel, leftWidth, 1);
		usernameLabel.setX(margin + left);
		usernameField = new EditField(rightWidth, 256, 0);
		usernameField.showHint = false;
		usernameField.id = "tfusername";
		usernameField.hintText = Strings.usernameHint;
		usernameField.setX(margin + left + leftWidth);
		usernameField.setY((rowHeight - usernameField.getHeight()) / 2);
		// Adding 1 before halving rounds the offset up, so a height difference of 5 places the
		// label 3 pixels down.
		usernameLabel.setY((rowHeight - usernameLabel.getHeight() + 1) / 2);
		usernameField.getWidth();

		passwordLabel = new TextListItem(Strings.passwordLabel, leftWidth, 1);
		passwordLabel.setX(margin + left);
		passwordField = new EditField(rightWidth, 256, 65536);
		passwordField.showHint = false;
		passwordField.id = "tfpassword";
		passwordField.setX(leftWidth + margin + left);
		// Same centring as the username row, shifted down by one rowHeight.
		passwordField.setY(rowHeight + (rowHeight - passwordField.getHeight())
				/ 2);
		passwordField.hintText = Strings.passwordHint;
		passwordLabel.setY(rowHeight
				+ (rowHeight - passwordLabel.getHeight() + 1) / 2);

		savePassBox = new TextItem();
		savePassBox.setClickListener(this);
		savePassBox.setPaint(GraphicsHelper.getFontSize(GraphicsHelper.createDefaultImage()));
		savePassBox.name = "savepass";
		savePassBox.setX(margin + left);
		savePassBox.setLabel(Strings.savePassText);
		savePassBox.setY(rowHeight * 2
				+ (rowHeight - savePassBox.getHeight()) / 2);
		savePassBox.setFocusable(true);
		savePassBox.setSelectable(true);
		savePassBox.setMode((byte) 1);

		autoLoginBox = new TextItem();
		autoLoginBox.setClickListener(this);
		// Copies the save box's check-box width and height so that the two boxes in the third row
		// line up.
		autoLoginBox.checkBoxWidth = savePassBox.checkBoxWidth;
		autoLoginBox.setHeight(savePassBox.getHeight());
		// Starts the auto-login box in the right half of the form, beside the save box.
		autoLoginBox.setX(left * 2 + defaultWidth / 2 + margin);
		autoLoginBox.setLabel(Strings.autoLoginText);
		autoLoginBox.setY(savePassBox.getY());
		autoLoginBox.setFocusable(true);
		autoLoginBox.setSelectable(true);
		autoLoginBox.setMode((byte) 1);
		// Both boxes always get the same align state, chosen by whether AppManager reports the
		// current app as running.
		if (AppManager.isCurrentRunning()) {
			savePassBox.setAlignState((byte) 2);
			autoLoginBox.setAlignState((byte) 2);
		} else {
			savePassBox.setAlignState((byte) 1);
			autoLoginBox.setAlignState((byte) 1);
		}
		loginButton = new InputElement(Strings.loginText);
		// Centres the login button in the left half; with defaultWidth 360 and a button 80 wide, x
		// is (180 - 80) / 2 = 50 plus left.
		loginButton.setX((defaultWidth / 2 - loginButton.getWidth()) / 2 + left);
		loginButton.setY(rowHeight * 3 + indent);
		loginButton.setClickListener(this);

		cancelButton = new InputElement(Strings.cancelText);
		// Placed in the right half using the login button's width, so the two buttons sit
		// symmetrically when their widths are equal.
		cancelButton.setX(getWidth() / 2 + left
				+ (getWidth() / 2 - loginButton.getWidth()) / 2);
		cancelButton.setY(loginButton.getY());
		cancelButton.setState((byte) 2);

		// The final height reaches the bottom edge of the buttons plus one indent.
		setHeight(loginButton.getOuterHeight() + loginButton.getOuterY()
				+ indent);

		// The two separators mark the boundaries between the rows, at one and two rowHeights.
		separatorTop = new SizedBox();
		separatorBottom = new SizedBox();
		separatorTop.setWidth(getWidth());
		separatorTop.setX(left);
		separatorTop.setY(rowHeight);
		separatorBottom.setWidth(getWidth());
		separatorBottom.setX(left);
		separatorBottom.setY(rowHeight * 2);
		// Children are appended in visual order: top row to bottom, left to right.
		appendChild(usernameLabel);
		appendChild(usernameField);
		appendChild(separatorTop);
		appendChild(passwordLabel);
		appendChild(passwordField);
		appendChild(separatorBottom);
		appendChild(savePassBox);
		appendChild(autoLoginBox);
		appendChild(loginButton);
		appendChild(cancelButton);

		setOpaque(true);
		this.edgeAction = 2;
		this.layoutMode = 2;
		this.ready = true;
	}

	/**
	 * Copies each element of the page's scratch vector into targetList in order, and returns what
	 * clearPending reported. clearPending runs even when scratch is null; with a null page nothing
	 * is added and false is returned.
	 */
	private boolean addItemsFrom(Vector targetList, Page sourcePage) {
		boolean pendingRetry = false;
		if (sourcePage != null) {
			pendingRetry = sourcePage.clearPending();
			if (sourcePage.scratch != null) {
				int n = sourcePage.scratch.size();
				for (int i = 0; i < n; i++) {
					targetList.addElement(sourcePage.scratch.elementAt(i));
				}
			}
		}
		return pendingRetry;
	}

	/**
	 * Centres the form by splitting the space formWidth leaves into equal left and right margins;
	 * for example, window 480 and formWidth 360 give 60 on each side, and integer division drops
	 * an odd pixel.
	 */
	private void layoutItems(int windowWidth) {
		int pixelsLeft = windowWidth - formWidth;
		int xoffset = pixelsLeft / 2;
		this.setMarginLeft(xoffset);
		this.setMarginRight(xoffset);
		this.setInnerWidth(windowWidth);
	}

	/**
	 * Submits as a non-manual login only when the auto-login box reports enabled; submitLogin then
	 * still requires both fields to be filled and the save box to be enabled, and shows no message
	 * if they are not.
	 */
	public void tryAutoLogin(Page pageLoader) {
		if(autoLoginBox != null && autoLoginBox.isEnabled()){
			submitLogin(false, pageLoader);
		}
	}

	/**
	 * Draws nothing when icon is null. Otherwise it clips to the inner bounds and lets the
	 * superclass draw in a height reduced by the login button's outer height and two indents,
	 * keeping that area free for the buttons.
	 */
	@Override
	protected void drawContent(Object g, RemoteImage icon, Object[] labels,
			String labelText, int[] serialNumber, int[] lifecycleState,
			int docX, int docY, int innerW, int innerH) {
		if (icon != null) {
			// Setup a clip within the bounds of this item
			GraphicsHelper.saveAndClip(g, docX, docY, innerW, innerH);
			// Now, have the superclass render like always
			super.drawContent(g, icon, labels, labelText, serialNumber,
					lifecycleState, docX, docY, innerW, innerH
							- getLoginButton().getOuterHeight() - indent * 2);

			GraphicsHelper.restoreCanvas(g);
		}
	}

	/**
	 * The username is always set. The password and the auto-login state are set only when pswsvok
	 * is true; otherwise the save box is unchecked and the password field and auto-login box keep
	 * their current state.
	 */
	public void setCredentials(String userId, String password,
			boolean pswsvok, boolean autoLogin) {
		usernameField.acceptValue(userId);
		if (pswsvok) {
			this.savePassBox.setChecked(true);
			passwordField.acceptValue(password);
			autoLoginBox.setChecked(autoLogin);
		}else{
			this.savePassBox.setChecked(false);
		}
	}

	/**
	 * Consumes MainApplication.exiting once: when the flag is set, a non-manual login is
	 * submitted; the flag is then reset in every case, and opensvc is passed back unchanged.
	 */
	@Override
	public boolean filterEvent(boolean opensvc, Page page) {
		MscLogger.logDebug("isFromSms:" + MainApplication.exiting);
		if (MainApplication.exiting) {
			submitLogin(false, page);
		}
		MainApplication.exiting = false;
		return opensvc;
	}

	@Override
	public void paintOverlay(Object g) {
		super.paintOverlay(g);
	}

	/**
	 * The username is checked after trimming but the password is not, so a password made only of
	 * spaces passes. Non-manual calls skip the warning messages on empty fields, and they also
	 * need the save box enabled before anything is sent.
	 */
	public void submitLogin(boolean manualAction, Page page) {
		if (usernameField.getText().trim().equals("")) {
			if (manualAction) {
				UiManager.getInstance().pageQueue.clear();
				// Cause an empty field popup to be displayed
				UiManager.getInstance().pageQueue.showMessage(
						MessageBox.title, Strings.usernameHint,
						(byte) 4);
			}
		} else {
			if (passwordField.getText().equals("")) {
				if (manualAction) {
					UiManager.getInstance().pageQueue.clear();
					UiManager.getInstance().pageQueue.showMessage(
							MessageBox.title, Strings.passwordHint,
							(byte) 4);
				}
			} else if (manualAction || (savePassBox.isEnabled())) {
				Vector input = new Vector();
				boolean pendingRetry = addItemsFrom(input, page);
				// The page id is 0 when there is no page; otherwise it is the page's id parsed
				// with 0 as the fallback.
				int pageId = page != null ? StringUtil.parseInt(page.getPageId(), 0) : 0;

				// Command 100 receives seven arguments in this order: username, password, an empty
				// string if the save box is enabled or null if not, the scratch items, the boxed
				// pending flag, the boxed auto-login state and the boxed page id.
				UiManager
						.getInstance()
						.commandProcessor
						.processCmd(
								null,
								(byte) 100,
								new Object[] { usernameField.getText(),
										passwordField.getText(),
										savePassBox.isEnabled() ? "" : null,
										input, PlatformUtil.boxBoolean(pendingRetry),
										PlatformUtil.boxBoolean(autoLoginBox.isEnabled()),
										PlatformUtil.boxInt(pageId) });
			}
		}
	}

	@Override
	public void setParent(WidgetContainer parent) {
		// Only a MarkupPage parent is kept. Any other parent leaves enclosingContainer as it was.
		if (parent instanceof MarkupPage) {
			enclosingContainer = (MarkupPage) parent;
		}
	}

	/**
	 * The current frame is used as the page only when it is a Page, so the scratch items and page
	 * id come from it; any other frame gives null.
	 */
	public void loginCurrent(boolean manualAction) {
		BasePage screen = FrameManager.getCurrentFrame();
		submitLogin(manualAction, (screen instanceof Page ? (Page) screen : null));
	}

	@Override
	public void setValue(Object value) {
	}

	/**
	 * Enforces the rule that auto-login implies save-password. Clicking the save box while it
	 * reports not enabled unchecks auto-login, and clicking auto-login while it reports enabled
	 * checks the save box.
	 */
	@Override
	public void componentClick(AbstractComponent source,
			int touchType, int touchX, int touchY) {
		if (source != null) {
			if (source.equals(loginButton)) {
				loginCurrent(true);
			} else if (source.equals(savePassBox)) {
				if (savePassBox != null && !savePassBox.isEnabled()
						&& autoLoginBox != null) {
					autoLoginBox.setChecked(false);
				}
			} else if (source.equals(autoLoginBox)) {
				if (autoLoginBox != null && autoLoginBox.isEnabled()) {
					if (savePassBox != null) {
						savePassBox.setChecked(true);
					}
				}
			}

		}
	}

	@Override
	public void refresh() {
		if (this.usernameField != null)
			usernameField.refresh();
		if (this.passwordField != null)
			passwordField.refresh();
		if (savePassBox != null)
			savePassBox.setChecked(false);
		if (autoLoginBox != null)
			autoLoginBox.setChecked(false);
	}

	/**
	 * Does nothing when the width is unchanged. Otherwise it recomputes the static formWidth and
	 * redoes the constructor's layout with left fixed at 0, so the positions are relative to the
	 * form rather than offset by its margin.
	 */
	@Override
	public void setWidthValue(int newWidth) {
		if (this.width != newWidth) {
			formWidth = widthPercent * newWidth / 100;
			layoutItems(newWidth);
			int left = 0;
			int leftWidth = GraphicsHelper.getTextWidth(font,
					Strings.usernameLabel, paint) + fieldPadding;
			if (leftWidth > (formWidth / 2)) {
				leftWidth = formWidth / 2;
			}
			int rightWidth = formWidth - leftWidth - margin;
			usernameLabel.setX(margin + left);
			usernameLabel.setWidth(leftWidth);
			usernameField.setX(margin + left + leftWidth);
			usernameField.setY((rowHeight - usernameField.getHeight()) / 2);
			usernameLabel.setY((rowHeight - usernameLabel.getHeight()) / 2);
			usernameField.setWidth(rightWidth);
			passwordLabel.setWidth(leftWidth);
			passwordLabel.setX(margin + left);
			passwordField.setX(leftWidth + margin + left);
			passwordField.setY(rowHeight
					+ (rowHeight - passwordField.getHeight()) / 2);
			passwordLabel.setY(rowHeight
					+ (rowHeight - passwordLabel.getHeight()) / 2);
			passwordField.setWidth(rightWidth);
			// The arrow icon's width, or 0 when there is no icon, is held back from the auto-login
			// label, which is fitted to half the form minus margin and arrow.
			int arrowWidth = 0;
			// When savedDirection holds "rtl", the save box moves to x 0 and the auto-login box
			// starts at half width plus margin.
			if(StringUtil.areEqual("rtl", SettingsStore.savedDirection)){
				savePassBox.setX(0);
				autoLoginBox.setX(formWidth /2 +  margin);
			}else{
				savePassBox.setX(margin + left);
				autoLoginBox.setX(left * 2 + formWidth /2 +  margin);
			}
			RemoteImage bgRemote = Assets.getArrowIcon();
			if (bgRemote != null) {
				arrowWidth = bgRemote.getWidth();
			}
			savePassBox.setY(rowHeight * 2
					+ (rowHeight - savePassBox.getHeight()) / 2);
			// Each box is given half the form width, and its label is fitted into that half minus
			// the margin.
			savePassBox.setInnerWidth(formWidth / 2);
			savePassBox.fitLabel(
					Strings.savePassText,formWidth / 2 -margin);
			autoLoginBox.setY(savePassBox.getY());
			autoLoginBox.setInnerWidth(formWidth / 2);
			autoLoginBox.fitLabel(
					Strings.autoLoginText, formWidth / 2 -margin - arrowWidth);
			separatorTop.setX(0);
			separatorTop.setWidth(formWidth);
			separatorTop.setY(rowHeight);
			separatorBottom.setX(0);
			separatorBottom.setWidth(formWidth);
			separatorBottom.setY(rowHeight * 2);
			// Same half-width centring as in the constructor, with the left offset at 0; for
			// example, formWidth 360 and a button 80 wide give x 50.
			loginButton
					.setX((formWidth / 2 - loginButton.getWidth()) / 2 + 0);
			loginButton.setY(rowHeight * 3 + indent);
			cancelButton
					.setX(formWidth / 2
							+ 0
							+ (formWidth / 2 - loginButton
									.getWidth()) / 2);
			cancelButton.setY(loginButton.getY());

		}
	}

	public InputElement getLoginButton() {
		return loginButton;
	}

	@Override
	public String getDataType() {
		return null;
	}


	/** A form of several parts shows no single text: its name stands for it. */
	@Override
	public String getDisplayText() {
		return getName();
	}
}
