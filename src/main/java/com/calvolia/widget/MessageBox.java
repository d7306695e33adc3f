/*
 * Drives one reusable modal message window that appears either as an in-app window drawn by the
 * program or as a platform dialog posted through GraphicsHelper, chosen by uiMode and the current
 * app's theme. Each show method follows the same path: set dialogType, close any popup, reset and
 * hide the window, prepare it, set the message text and ready its buttons, then either hand off to
 * showOn for the native path or install buttons and content and pass the window to DialogManager.
 * hide later reads dialogType, result and inputMode to pick which native dialog handle to dismiss,
 * so these fields connect each show to its close. A ProgressComponent panel serves as the waiting
 * or input area inside the window. After dispose, the fields the show methods rely on are null, so
 * the instance cannot be shown again.
 */
package com.calvolia.widget;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.ui.ProgressOverlay;
import com.calvolia.app.AppManager;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.listener.Disposable;
import com.calvolia.runtime.StringUtil;

import java.util.Vector;

public class MessageBox implements ComponentClickListener, Disposable {

   /**
    * Filled by showInputDialog with GraphicsHelper's overlay panel. While it is enabled, hide
    * posts a refresh, and updateLayout passes layout changes on to it.
    */
   public ProgressOverlay dialogHandle;

   /**
    * Native dialog handle that showOn posts for type 0, and for type 7 when there is exactly one
    * button. hide and setText pick it for those same cases.
    */
   public Object alertDialog;

   /**
    * Native handle for types 1 and 8 when neither input nor prompt mode is set, for types 4 and 5,
    * and for type 7 with two buttons.
    */
   public Object confirmDialog;

   /**
    * Native handle for types 2, 3 and 6, and for type 7 with three or more buttons.
    */
   public Object choiceDialog;

   /**
    * Native handle used by types 1 and 8 while inputMode is set. showText also writes text into it
    * directly on a native theme.
    */
   public Object promptDialog;

   /**
    * Gates showOn: while this is null, the window is only flagged pending. Once set, it is the
    * dialog posted in prompt mode.
    */
   public Object nativeStateDialog;

   /**
    * Makes showNative run initMessageBox at most once per instance; it is set even when the init
    * call catches an exception.
    */
   public boolean nativeInitialized = false;

   /**
    * Set by showInput, by the waiting branch of showMessage and by updateMessage. It steers showOn
    * and hide toward promptDialog. In the shown code only hide clears it, and only on a native
    * theme.
    */
   private boolean inputMode = false;

   /**
    * Set by showInputDialog. showOn consults it only when inputMode is false.
    */
   private boolean promptMode = false;

   public static boolean showing = false;

   /**
    * Stamped by initMessageBox and by every native show in showOn, so the logged value is the time
    * of the latest one.
    */
   public static long startTime = 0L;

   /**
    * A title shared by all boxes. showOn passes it as the title of every native dialog it posts,
    * and the one-argument showMessage passes it on to showConfirm.
    */
   public static String title = Strings.defaultTitle;

   private static final int unitWidth = ScreenConfig.densityScale * 1;

   private static final int unitHeight = ScreenConfig.contentWidth;

   /**
    * Built once at class load: the default image with its font size set to 0. The constructor
    * passes it to createTextNode as the parent of each message view.
    */
   public static Object parentContainer = GraphicsHelper.setFontSize(GraphicsHelper.createDefaultImage(), 0);

   /**
    * Static, so every constructor overwrites it and the value left is that of the most recently
    * built box.
    */
   public static int dialogX;

   /**
    * Per-instance vertical origin, centred by the constructor in the same way as dialogX.
    */
   public int dialogY;

   /**
    * Created by the constructor and set to null by dispose. Nearly every method dereferences it
    * without a check.
    */
   public MapStatusSink dialogWindow = null;

   /**
    * Text node whose label holds the current message. setMessage, setText and updateMessage all
    * write to it.
    */
   public LinkComponent messageView = null;

   /**
    * Waiting or input area. setDialogId recreates it if it is null, and its type decides how
    * showPanel lays it out.
    */
   public ProgressComponent panel;

   /**
    * Codes set by the show methods: 0 showOkOnly, 1 showConfirm and showMessage, 2 showOkDialog, 3
    * showThreeButtons, 4 showTwoChoice, 5 showCancelPair, 6 showWithButtons, 7 showButtons, 8
    * showInput.
    */
   private byte dialogType = 0;

   /**
    * Buttons are created lazily, either by a show method (which makes this box the listener) or by
    * a set*Listener method (which installs the caller's listener). Later shows reuse them.
    */
   InputElement firstButton = null;

   InputElement secondButton = null;

   InputElement cancelButton = null;

   InputElement okButton = null;

   InputElement retryButton = null;

   public InputElement extraButton = null;

   public InputElement button4;

   /**
    * Zeroed at each native show in showOn. For type 7 it then becomes 1, 2 or 3 by button count,
    * and hide and setText use that number to find the posted dialog.
    */
   public int result;

   private int selectedIndex = -1;

   /**
    * Either "native" or "msc". isNative compares against it, and dispose nulls it, so isNative is
    * false after dispose.
    */
   public String uiMode = "msc";

   boolean dismissed = false;

   /**
    * When true, hide skips dismissing native dialogs.
    */
   public boolean disposed = false;

   String cachedText = null;

   /**
    * Stored by the show methods that take one, cleared by reset and disposed by dispose.
    */
   public RemoteImage callback;

   /**
    * Evaluated once at class initialisation, before any constructor assigns dialogX, so dialogX is
    * still 0 here. The value is therefore ScreenConfig.screenHeight as it was at that moment.
    */
   static int contentOffset = ScreenConfig.screenHeight - MessageBox.dialogX * 2 / 2 * ScreenConfig.densityScale;

   public byte getDialogType() {
      return this.dialogType;
   }

   /**
    * Makes sure the panel exists, then sets its type. A dialogid of -1 means "take the current
    * page's waiting mode", but if there is no current page, -1 itself is passed to setType.
    */
   private void setDialogId(int dialogid) {
      if(this.panel == null) {
         this.panel = new ProgressComponent(false);
      }

      BasePage page = AppManager.currentApp.currentPage();
      if(dialogid == -1 && page != null) {
         this.panel.setType(page.getWaitingMode());
      } else {
         this.panel.setType(dialogid);
      }

   }


   /**
    * Lower-cases the name and maps it: "ok" 0, "okcancel" 1, "abortretryignore" 2, "yesnocancel"
    * 3, "yesno" 4, "retrycancel" 5. Any other name falls back to 0, so "YesNo" yields 4 and
    * "maybe" yields 0. A null name throws NullPointerException at toLowerCase.
    */
   public static byte parseButtonType(String dialogType) {
      dialogType = dialogType.toLowerCase();
      return (byte)(dialogType.equals("ok")?0:(dialogType.equals("okcancel")?1:(dialogType.equals("abortretryignore")?2:(dialogType.equals("yesnocancel")?3:(dialogType.equals("yesno")?4:(dialogType.equals("retrycancel")?5:0))))));
   }

   public MessageBox(int dialogId) {
      // Subtraction binds tighter than the shift, so this is (screenWidth - windowWidth) >> 1. For
      // example, a 480 screen and a 300 window give 90.
      dialogX = ScreenConfig.screenWidth - MapStatusSink.windowWidth >> 1;
      dialogY = ScreenConfig.screenHeight - MapStatusSink.windowHeight >> 1;
      // The message view starts with the default title as its label and is later relabelled by
      // setMessage.
      this.messageView = HtmlBuilder.createTextNode(Strings.defaultTitle, parentContainer, 0, null, "_blank", null);
      this.messageView.setIntSetting(MapStatusSink.defaultSetting);
      this.panel = new ProgressComponent(false);
      this.panel.setShown(false);
      // A native-theme app makes the window use the "native" engine; otherwise "msc". The same
      // string is passed to the MapStatusSink constructor.
      if(AppManager.currentApp != null && AppManager.currentApp.isNativeTheme()) {
         this.uiMode = "native";
      } else {
         this.uiMode = "msc";
      }

      // The window is built at its own centred size, then stretched to the full screen.
      this.dialogWindow = new MapStatusSink(null, dialogX, this.dialogY, MapStatusSink.windowWidth, MapStatusSink.windowHeight, this.uiMode);
      this.dialogWindow.setCancelable(false);
      this.dialogWindow.setWidth(ScreenConfig.screenWidth);
      this.dialogWindow.setHeight(ScreenConfig.screenHeight);
      // Registering this box as the click listener is what lets componentClick hide the box when
      // the left or right button is pressed.
      this.dialogWindow.setClickListener(this);
      if(MapStatusSink.nativeMode) {
         this.dialogWindow.useNativeUi = true;
      }

      // Runs last because its listener setters dereference dialogWindow, which must already exist.
      showNative();
   }

   /**
    * Sizes a ScrollLayout to the inner dimensions marked as percent, then clamps each axis. The
    * width drops to maxHeight when that is below innerWidth, then rises to contentWidth when
    * maxHeight is below contentWidth. With innerWidth 400, contentWidth 200 and maxHeight 150, the
    * width goes 400, then 150, then 200. Heights follow the same rule using fillHeight,
    * innerHeight and contentHeight.
    */
   private void layoutDialog(ScrollLayout element) {
      element.setOuterWidth(ScrollLayout.innerWidth);
      element.specWidth = element.getWidth();
      element.widthIsPercent = true;
      element.setOuterHeight(ScrollLayout.innerHeight);
      element.specHeight = element.getHeight();
      element.needsRelayout = true;
      element.heightIsPercent = true;
      // Unlinking its siblings means the element is laid out on its own.
      element.previous = null;
      element.next = null;
      element.setMaxWidth(ScrollLayout.innerWidth);
      if(element.maxHeight < ScrollLayout.innerWidth) {
         element.setOuterWidth(element.maxHeight);
         element.specWidth = element.getWidth();
      }

      if(element.maxHeight < ScrollLayout.contentWidth) {
         element.setOuterWidth(ScrollLayout.contentWidth);
         element.specWidth = element.getWidth();
      }

      if(element.fillHeight < ScrollLayout.innerHeight) {
         element.setOuterHeight(element.fillHeight);
         element.specHeight = element.getHeight();
      }

      if(element.fillHeight < ScrollLayout.contentHeight) {
         element.setOuterHeight(ScrollLayout.contentHeight);
         element.specHeight = element.getHeight();
      }

      // Layout runs after all the size clamps, so the centring below uses the final outer size.
      element.layoutContent();
      element.setFocusable(false);
      // Centres the element. A 480 screen with a 300 outer width puts it at x 90.
      int scrollWidth = (ScreenConfig.screenWidth - element.getOuterWidth()) / 2;
      int scrollHeight = (ScreenConfig.screenHeight - element.getOuterHeight()) / 2;
      element.setX(scrollWidth);
      element.setY(scrollHeight);
   }

   /**
    * In fullscreen mode the panel covers the screen and shows its overlay. Otherwise it is sized
    * from the screen's size class and centred without an overlay.
    */
   private void layoutPanel(boolean fullscreen) {
      if(fullscreen) {
         this.panel.setInnerWidth(ScreenConfig.screenWidth);
         this.panel.setInnerHeight(ScreenConfig.screenHeight);
      } else {
         int shortSide;
         int longSide;
         // Comparing short side with short side makes the size class independent of orientation.
         if(ScreenConfig.screenWidth < ScreenConfig.screenHeightAlt) {
            shortSide = ScreenConfig.screenWidth;
            longSide = ScreenConfig.screenHeightAlt;
         } else {
            shortSide = ScreenConfig.screenHeightAlt;
            longSide = ScreenConfig.screenWidth;
         }

         // panel size steps with the screen size
         if(shortSide >= 1000 && longSide >= 1280) {
            // Worked cases: 720x1280 falls into the outer else branch and gets 160x124; 480x800
            // gets 120x94; 320x480 gets 80x62; 240x320 gets 40x30.
            this.panel.setInnerWidth(300);
            this.panel.setInnerHeight(234);
         } else if(shortSide < 640 && longSide < 960) {
            if(shortSide < 480 && longSide < 640) {
               if(shortSide < 320 && longSide < 480) {
                  // A screen smaller than 240x320 on both sides matches no branch, so the panel
                  // keeps whatever inner size it already had.
                  if(shortSide >= 240 || longSide >= 320) {
                     this.panel.setInnerWidth(40);
                     this.panel.setInnerHeight(30);
                  }
               } else {
                  this.panel.setInnerWidth(80);
                  this.panel.setInnerHeight(62);
               }
            } else {
               this.panel.setInnerWidth(120);
               this.panel.setInnerHeight(94);
            }
         } else {
            this.panel.setInnerWidth(160);
            this.panel.setInnerHeight(124);
         }
      }

      // Centring uses the outer size, which the setInner* calls above have just set.
      int x = (ScreenConfig.screenWidth - this.panel.getOuterWidth()) / 2;
      int y = (ScreenConfig.screenHeight - this.panel.getOuterHeight()) / 2;
      this.panel.setX(x);
      this.panel.setY(y);
      this.panel.setOverlayVisible(fullscreen);
   }

   /**
    * The panel type decides the layout: types 1 and 3 take the full screen, 0 and 2 the sized box,
    * and 8 hosts a node looked up on the current page. Any other type keeps its current geometry.
    */
   public void showPanel(String message) {
      if(this.panel != null) {
         if(this.panel.getType() == 1 || this.panel.getType() == 3) {
            this.layoutPanel(true);
         }

         if(this.panel.getType() == 0 || this.panel.getType() == 2) {
            this.layoutPanel(false);
         }

         if(this.panel.getType() == 8) {
            UiManager.getInstance();
            // The current frame's title and previous location are used as node names to look up on
            // the current page.
            String availableId = UiManager.getCurrentFrame().getTitle();
            UiManager.getInstance();
            String labelId = UiManager.getCurrentFrame().getPreviousLocation();
            UiManager.getInstance();
            Object availableDoc = UiManager.findNodeByName((Object)AppManager.currentPage, availableId);
            // The cast assumes the found node is a LabeledPanel; any other node type throws
            // ClassCastException.
            this.panel.child = (LabeledPanel)availableDoc;
            UiManager.getInstance();
            Object availableNode = UiManager.findNodeByName((Object)AppManager.currentPage, labelId);
            if(this.panel.child != null) {
               this.panel.child.labelComponent = (AbstractComponent)availableNode;
            }

            // If the lookup finds nothing, the panel keeps its previous geometry and is still
            // shown.
            if(this.panel.child != null) {
               this.layoutDialog(this.panel.child);
               this.panel.setInnerWidth(ScreenConfig.screenWidth);
               this.panel.setInnerHeight(ScreenConfig.screenHeight);
               this.panel.setY(0);
               this.panel.setX(0);
            }
         }

         // The panel is made visible before it receives the message text.
         this.panel.setShown(true);
         this.panel.acceptValue(message);
      }
   }

   /**
    * On a native theme the previous dialog's content is refreshed, otherwise the current dialog's.
    * Then the overlay and every stacked dialog are refreshed. Each stack element must be a
    * MapStatusSink.
    */
   public static void refreshAll() {
      if(AppManager.currentApp != null && AppManager.currentApp.isNativeTheme()) {
         if(DialogManager.previousDialog != null) {
            DialogManager.previousDialog.content.refresh();
         }
      } else if(DialogManager.currentDialog != null) {
         DialogManager.currentDialog.content.refresh();
      }

      GraphicsHelper.getOverlayPanel().updateLayout();
      if(!DialogManager.dialogStack.isEmpty()) {
         for(int index = 0; index < DialogManager.dialogStack.size(); ++index) {
            ((MapStatusSink)DialogManager.dialogStack.elementAt(index)).content.refresh();
         }
      }

   }

   /**
    * Runs only for a native-theme app. It sets uiMode to "native" before the two listener setters
    * because they test isNative to decide whether to build native callback pairs.
    */
   public void showNative() {
      boolean nativeAvailable = AppManager.currentApp != null && AppManager.currentApp.isNativeTheme();
      if(nativeAvailable) {
         if(!this.nativeInitialized) {
            this.initMessageBox();
            this.nativeInitialized = true;
         }

         this.setUiMode("native");
         // the window's own OK and Cancel get the callbacks the native dialog's buttons call
         this.setPrimaryButtonListener();
         this.setSecondaryButtonListener();
      }

   }

   /**
    * Until nativeStateDialog is set, the window is only flagged pending; nothing is pushed
    * or posted. Otherwise the window is pushed on the dialog stack and the native dialog matching
    * dialogType is posted with the buttons' native callbacks. Each case needs the buttons it reads
    * to exist, for example okButton, retryButton and cancelButton for type 2.
    */
   public void showOn(MapStatusSink dialog, InputElement[] buttons) {
      if(this.nativeStateDialog == null) {
         dialog.pending = true;
      } else {
         // Zeroing result keeps an earlier type-7 button count from leaking into a show of another
         // type. Type 7 sets it again below.
         this.result = 0;
         // The window goes onto the dialog stack before the native dialog is posted.
         DialogManager.pushDialog(dialog);
         startTime = System.currentTimeMillis();
         MscLogger.log("Messagebox", "show Messagebox startTime:" + startTime);
         String text = this.messageView.label;
         switch (this.dialogType) {
            case 0:
               GraphicsHelper.postAction("1", this.alertDialog, title, text, null, new Object[]{this.dialogWindow.leftButton.animation});
               break;
            case 1:
            case 8:
               // Input mode takes precedence over prompt mode. With neither set, a confirm dialog
               // is posted with the left button's callback first, then the right button's.
               if(this.inputMode) {
                  // Without a right button, the prompt dialog is posted with no button callbacks
                  // at all.
                  if(this.dialogWindow.rightButton != null) {
                     GraphicsHelper.postAction("1", this.promptDialog, title, text, null, new Object[]{this.dialogWindow.rightButton.animation});
                  } else {
                     GraphicsHelper.postAction("1", this.promptDialog, title, text, null, null);
                  }
               } else if(this.promptMode) {
                  GraphicsHelper.postAction("1", this.nativeStateDialog, title, text, null, new Object[]{this.dialogWindow.rightButton.animation});
               } else {
                  GraphicsHelper.postAction("1", this.confirmDialog, title, text, null, new Object[]{this.dialogWindow.leftButton.animation, this.dialogWindow.rightButton.animation});
               }
               break;
            case 2:
               // The native order is ok, retry, cancel, whereas the in-app window lists cancel,
               // retry, ok.
               GraphicsHelper.postAction("1", this.choiceDialog, title, text, null, new Object[]{this.okButton.animation, this.retryButton.animation, this.cancelButton.animation});
               break;
            case 3:
               // The native order puts the window's right button in the middle; the in-app order
               // puts it last.
               GraphicsHelper.postAction("1", this.choiceDialog, title, text, null, new Object[]{this.firstButton.animation, this.dialogWindow.rightButton.animation, this.secondButton.animation});
               break;
            case 4:
               GraphicsHelper.postAction("1", this.confirmDialog, title, text, null, new Object[]{this.firstButton.animation, this.secondButton.animation});
               break;
            case 5:
               GraphicsHelper.postAction("1", this.confirmDialog, title, text, null, new Object[]{this.cancelButton.animation, this.dialogWindow.rightButton.animation});
               break;
            case 6:
               GraphicsHelper.postAction("1", this.choiceDialog, title, text, null, new Object[]{this.button4.animation, this.dialogWindow.rightButton.animation, this.extraButton.animation});
               break;
            case 7:
               // A null or empty array posts nothing and leaves result at 0, even though the
               // window has already been pushed.
               if(buttons != null && buttons.length > 0) {
                  Vector animations = new Vector();

                  for(int index = 0; index < buttons.length; ++index) {
                     animations.addElement(buttons[index].animation);
                  }

                  Object[] items = new Object[animations.size()];
                  animations.copyInto(items);
                  // the native dialog is chosen by the number of buttons
                  if(items.length == 1) {
                     // result records which handle was used, so hide and setText can find it
                     // later. With two buttons, for example, result becomes 2 and both use
                     // confirmDialog.
                     this.result = 1;
                     GraphicsHelper.postAction("4", this.alertDialog, title, text, null, items);
                  } else if(items.length == 2) {
                     this.result = 2;
                     GraphicsHelper.postAction("4", this.confirmDialog, title, text, null, items);
                  } else {
                     this.result = 3;
                     GraphicsHelper.postAction("4", this.choiceDialog, title, text, null, items);
                  }
               }
               break;
            default:
               break;
         }

      }
   }

   /**
    * On Android with the native UI, the listener is wrapped in a callback pair stored in the
    * button's animation field, which showOn later hands to the native dialog. Everywhere else the
    * listener is attached directly to the in-app button. A missing button is created with its
    * default label first.
    */
   public void setFirstButtonListener(ComponentClickListener listener) {
      if(this.firstButton == null) {
         this.firstButton = new InputElement(Strings.labelFirst);
      }

      boolean isNativeUI = this.isNative();
      if(ScreenConfig.platformName.equals("Android") && isNativeUI) {
         this.firstButton.animation = GraphicsHelper.createCallbackPair(Strings.labelFirst, new ComponentClickWithA(this, listener), null);
      } else {
         this.firstButton.setClickListener(listener);
      }

   }

   /**
    * Only a message that isBlank reports as non-blank is trimmed; a blank one is stored unchanged.
    * The setting is reapplied and the text refreshed so the view reflects the new label.
    */
   public void setMessage(String message) {
      if(!StringUtil.isBlank((Object)message)) {
         message = message.trim();
      }

      this.messageView.label = message;
      this.messageView.setIntSetting(MapStatusSink.defaultSetting);
      MapStatusSink.refreshText(this.messageView);
   }

   /**
    * Type 2, with cancel, retry and ok buttons.
    */
   public void showOkDialog(String message, RemoteImage callback) {
      this.callback = callback;
      this.dialogType = 2;
      // dialogType is already 2 when hide runs, so hide dismisses the native handle belonging to
      // the new type, not the previous one.
      PopupManager.hideCurrent();
      this.dialogWindow.reset();
      this.hide();
      this.dialogWindow.prepare();
      this.resetLayout();
      this.setMessage(message);
      // Each reused button is unlinked from its siblings and relabelled through fixHttpScheme. It
      // keeps any listener a set*Listener call gave it; only a newly created button gets this box
      // as its listener.
      if(this.cancelButton == null) {
         this.cancelButton = new InputElement(Strings.labelCancel);
         this.cancelButton.setClickListener(this);
      } else {
         this.cancelButton.previous = null;
         this.cancelButton.next = null;
         this.cancelButton.fixHttpScheme(Strings.labelCancel);
      }

      if(this.okButton == null) {
         this.okButton = new InputElement(Strings.labelOk);
         this.okButton.setClickListener(this);
      } else {
         this.okButton.previous = null;
         this.okButton.next = null;
         this.okButton.fixHttpScheme(Strings.labelOk);
      }

      if(this.retryButton == null) {
         this.retryButton = new InputElement(Strings.labelRetry);
         this.retryButton.setClickListener(this);
      } else {
         this.retryButton.previous = null;
         this.retryButton.next = null;
         this.retryButton.fixHttpScheme(Strings.labelRetry);
      }

      // The native path needs the "native" mode and a content root whose first child is not a
      // ListItemPanel. This is the same test the other show methods make through isNative.
      if(this.uiMode != null && this.uiMode.equals("native") && !(this.dialogWindow.contentRoot.firstChild instanceof ListItemPanel)) {
         this.showOn(this.dialogWindow, null);
      } else {
         InputElement[] buttons = new InputElement[]{this.cancelButton, this.retryButton, this.okButton};
         this.dialogWindow.setButtons(buttons);
         // Cancel gets the initial focus in the in-app window.
         this.cancelButton.setActive(true, false);
         this.dialogWindow.setContent(new StyledView[]{this.messageView});
         DialogManager.showDialog(this.dialogWindow);
         LockEventManager.markRepaint();
      }

   }

   /**
    * Opens an OK/Cancel confirmation with no callback.
    */
   public void showSimple(String title, String message, byte pathType) {
      this.showConfirm(title, message, null);
   }

   /**
    * Type 1, using the window's own left and right buttons.
    */
   public void showConfirm(String title, String message, RemoteImage callback) {
      this.callback = callback;
      this.dialogType = 1;
      PopupManager.hideCurrent();
      this.dialogWindow.reset();
      this.hide();
      this.dialogWindow.prepare();
      this.setMessage(message);
      // If the window has no left button yet, this box is registered as the window's click
      // listener. The in-app branch below then dereferences leftButton.
      if(this.dialogWindow.leftButton == null) {
         this.dialogWindow.setClickListener(this);
      } else {
         this.dialogWindow.leftButton.previous = null;
         this.dialogWindow.leftButton.next = null;
         this.dialogWindow.leftButton.fixHttpScheme(Strings.labelLeft);
      }

      if(this.dialogWindow.rightButton == null) {
         this.dialogWindow.setRightListener(this);
      } else {
         this.dialogWindow.rightButton.previous = null;
         this.dialogWindow.rightButton.next = null;
         this.dialogWindow.rightButton.fixHttpScheme(Strings.labelRight);
      }

      // Same native-or-in-app choice as the other show methods.
      if(this.isNative() && !(this.dialogWindow.contentRoot.firstChild instanceof ListItemPanel)) {
         this.showOn(this.dialogWindow, null);
      } else {
         InputElement[] buttons = new InputElement[]{this.dialogWindow.leftButton, this.dialogWindow.rightButton};
         this.dialogWindow.setButtons(buttons);
         this.dialogWindow.leftButton.setActive(true, false);
         this.dialogWindow.setContent(new StyledView[]{this.messageView});
         DialogManager.showDialog(this.dialogWindow);
         LockEventManager.markRepaint();
      }

   }

   /**
    * Type 3. The first two buttons take the caller's labels, both on creation and on reuse; the
    * window's right button is the third.
    */
   public void showThreeButtons(String leftText, String rightText, String message, RemoteImage callback) {
      this.callback = callback;
      this.dialogType = 3;
      PopupManager.hideCurrent();
      this.dialogWindow.reset();
      this.hide();
      this.dialogWindow.prepare();
      this.resetLayout();
      this.setMessage(message);
      if(this.firstButton == null) {
         this.firstButton = new InputElement(leftText);
         this.firstButton.setClickListener(this);
      } else {
         this.firstButton.previous = null;
         this.firstButton.next = null;
         this.firstButton.fixHttpScheme(leftText);
      }

      if(this.secondButton == null) {
         this.secondButton = new InputElement(rightText);
         this.secondButton.setClickListener(this);
      } else {
         this.secondButton.previous = null;
         this.secondButton.next = null;
         this.secondButton.fixHttpScheme(rightText);
      }

      if(this.dialogWindow.rightButton == null) {
         this.dialogWindow.setRightListener(this);
      } else {
         this.dialogWindow.rightButton.previous = null;
         this.dialogWindow.rightButton.next = null;
         this.dialogWindow.rightButton.fixHttpScheme(Strings.labelRight);
      }

      if(this.isNative() && !(this.dialogWindow.contentRoot.firstChild instanceof ListItemPanel)) {
         this.showOn(this.dialogWindow, null);
      } else {
         // The in-app order is first, second, then the window's right button, with the first
         // button focused.
         InputElement[] buttons = new InputElement[]{this.firstButton, this.secondButton, this.dialogWindow.rightButton};
         this.dialogWindow.setButtons(buttons);
         this.firstButton.setActive(true, false);
         this.dialogWindow.setContent(new StyledView[]{this.messageView});
         DialogManager.showDialog(this.dialogWindow);
         LockEventManager.markRepaint();
      }

   }

   /**
    * Type 8. The panel type comes from the current page's waiting mode, and inputMode makes showOn
    * and hide use promptDialog.
    */
   public void showInput(String prompt, boolean visible) {
      this.dialogType = 8;
      this.setDialogId(-1);
      PopupManager.hideCurrent();
      this.dialogWindow.reset();
      this.hide();
      this.dialogWindow.prepare();
      DialogFrame sf = this.dialogWindow.getMenuItem();
      // layoutMode 1 is set on the window's menu item before the content is built.
      sf.layoutMode = 1;
      this.inputMode = true;
      this.setMessage(prompt);
      if(this.isNative() && !(this.dialogWindow.contentRoot.firstChild instanceof ListItemPanel)) {
         this.showOn(this.dialogWindow, null);
      } else {
         // The second setShown call overrides the first with Assets' status. The panel's type is
         // then fixed at 7 for the in-app input layout.
         this.panel.setShown(true);
         this.panel.setWidth(Assets.getInstance().getSize());
         this.panel.setShown(Assets.getInstance().getStatus());
         this.panel.setType(7);
         // Content order is message, two line breaks, then the panel.
         this.dialogWindow.setContent(new StyledView[]{this.messageView, new LineBreak(), new LineBreak(), this.panel});
         // The menu item takes the content panel's height, and the content is pinned to y 0.
         sf.setHeight(this.dialogWindow.contentPanel.getHeight());
         this.dialogWindow.contentPanel.setY(0);
         // When visible is false, the window is fully built but not handed to DialogManager.
         if(visible) {
            DialogManager.showDialog(this.dialogWindow);
            LockEventManager.markRepaint();
         }

      }
   }

   /**
    * Type 1. With the inputMode argument set, only showInputDialog runs and the window is not
    * rebuilt. Otherwise a waiting dialog with the right button alone is built.
    */
   public void showMessage(String title, boolean isNative, boolean inputMode) {
      this.dialogType = 1;
      if(inputMode) {
         this.showInputDialog(title, isNative);
      } else {
         PopupManager.hideCurrent();
         this.dialogWindow.reset();
         this.hide();
         this.dialogWindow.prepare();
         this.dialogWindow.getMenuItem().layoutMode = 1;
         // The inputMode field is set here even though the inputMode argument was false, so showOn
         // posts promptDialog on the native path.
         this.inputMode = true;
         this.resetLayout();
         this.setMessage(title);
         if(this.dialogWindow.rightButton == null) {
            this.dialogWindow.setRightListener(this);
         } else {
            this.dialogWindow.rightButton.previous = null;
            this.dialogWindow.rightButton.next = null;
            this.dialogWindow.rightButton.fixHttpScheme(Strings.labelRight);
         }

         if(this.isNative() && !(this.dialogWindow.contentRoot.firstChild instanceof ListItemPanel)) {
            this.showOn(this.dialogWindow, null);
         } else {
            this.showInputPanel(isNative);
         }
      }

   }

   /**
    * Same panel setup as showInput, but the width comes from Assets' getAppVersion and the
    * window's right button is the only button.
    */
   protected void showInputPanel(boolean isNative) {
      InputElement[] buttons = new InputElement[]{this.dialogWindow.rightButton};
      this.dialogWindow.setButtons(buttons);
      this.dialogWindow.rightButton.setActive(true, false);
      this.panel.setShown(true);
      this.panel.setWidth(Assets.getInstance().getAppVersion());
      this.panel.setShown(Assets.getInstance().getStatus());
      this.panel.setType(7);
      this.dialogWindow.setContent(new StyledView[]{this.messageView, new LineBreak(), new LineBreak(), this.panel});
      DialogManager.showDialog(this.dialogWindow);
      LockEventManager.markRepaint();
   }

   /**
    * Type 7, with buttons supplied by the caller. Null entries are skipped while unlinking.
    */
   public void showButtons(InputElement[] buttons, String title, String message, String detail, boolean modal, byte mode) {
      this.dialogType = 7;
      PopupManager.hideCurrent();
      this.dialogWindow.reset();
      this.hide();
      this.dialogWindow.prepare();
      this.resetLayout();
      this.setMessage(message);

      int elem;
      for(elem = 0; elem < buttons.length; ++elem) {
         if(buttons[elem] != null) {
            buttons[elem].previous = null;
            buttons[elem].next = null;
         }
      }

      // The caller's array is passed to showOn, which picks the native dialog by its length.
      if(this.isNative() && !(this.dialogWindow.contentRoot.firstChild instanceof ListItemPanel)) {
         this.showOn(this.dialogWindow, buttons);
      } else {
         this.dialogWindow.setButtons(buttons);
         // The in-app path needs a non-empty array whose first element is not null; that element
         // gets the initial focus.
         buttons[0].setActive(true, false);
         this.dialogWindow.setContent(new StyledView[]{this.messageView});
         DialogManager.showDialog(this.dialogWindow);
         LockEventManager.markRepaint();
      }

   }

   /**
    * Copies the global nativeMode into the window on every show, so a change to that static takes
    * effect at the next show. The engine is set only when native mode is on.
    */
   public void resetLayout() {
      this.dialogWindow.useNativeUi = MapStatusSink.nativeMode;
      if(this.dialogWindow.useNativeUi) {
         this.dialogWindow.setEngineMode(MapStatusSink.defaultEngine);
      }

   }

   /**
    * Same scheme as setFirstButtonListener, applied to the retry button.
    */
   public void setRetryButtonListener(ComponentClickListener listener) {
      if(this.retryButton == null) {
         this.retryButton = new InputElement(Strings.labelRetry);
      }

      boolean isNativeUI = this.isNative();
      if(ScreenConfig.platformName.equals("Android") && isNativeUI) {
         this.retryButton.animation = GraphicsHelper.createCallbackPair(Strings.labelRetry, new ComponentClickWithE(this, listener), null);
      } else {
         this.retryButton.setClickListener(listener);
      }

   }

   /**
    * Delegates to showOkOnly with no callback.
    */
   public void showBasic(String title, String message, byte pathType) {
      this.showOkOnly(title, message, null);
   }

   /**
    * Type 0, with the window's left button as the only button.
    */
   public void showOkOnly(String title, String message, RemoteImage callback) {
      this.callback = callback;
      this.dialogType = 0;
      PopupManager.hideCurrent();
      this.dialogWindow.reset();
      this.hide();
      this.dialogWindow.prepare();
      this.resetLayout();
      this.setMessage(message);
      // As in showConfirm: without a left button, this box becomes the window's click listener.
      if(this.dialogWindow.leftButton == null) {
         this.dialogWindow.setClickListener(this);
      } else {
         this.dialogWindow.leftButton.previous = null;
         this.dialogWindow.leftButton.next = null;
         this.dialogWindow.leftButton.fixHttpScheme(Strings.labelLeft);
      }

      if(this.isNative() && !(this.dialogWindow.contentRoot.firstChild instanceof ListItemPanel)) {
         this.showOn(this.dialogWindow, null);
      } else {
         InputElement[] buttons = new InputElement[]{this.dialogWindow.leftButton};
         this.dialogWindow.setButtons(buttons);
         this.dialogWindow.leftButton.setActive(true, false);
         this.dialogWindow.setContent(new StyledView[]{this.messageView});
         DialogManager.showDialog(this.dialogWindow);
         LockEventManager.markRepaint();
      }

   }

   /**
    * Marks input as visible, sets promptMode and takes the panel type from the page. When isNative
    * is false, nothing further happens.
    */
   protected void showInputDialog(String message, boolean isNative) {
      this.dialogWindow.inputVisible = true;
      this.promptMode = true;
      this.setDialogId(-1);
      if(isNative) {
         // For panel type 4 the overlay carries the label, and the panel height becomes the font
         // size plus 4. A window message is then posted at the bottom edge: with a font size of 20
         // and a screen height of 800, it is 24 high at y 776.
         if(AppManager.currentApp != null && 4 == this.panel.getType()) {
            this.dialogHandle = GraphicsHelper.getOverlayPanel();
            this.dialogHandle.setLabel(message);
            this.panel.setHeight(GraphicsHelper.getFontSize(this.panel.canvas) + 4);
            this.panel.setShown(false);
            GraphicsHelper.postWindowMessage(2, ScreenConfig.screenWidth, GraphicsHelper.getFontSize(GraphicsHelper.createDefaultImage()) + 4, 0, ScreenConfig.screenHeight - this.panel.getHeight(), null);
         } else {
            // For other panel types the panel is laid out and shown, then passed to
            // DialogManager.closeWindow.
            this.showPanel(message);
            DialogManager.closeWindow(this.panel);
         }
      }

   }

   /**
    * Forces the app's themeMode to "native" and posts a MessageBoxInit for this box. Exceptions
    * are caught and logged, and showNative still marks the box as initialised afterwards.
    */
   public void initMessageBox() {
      try {
         startTime = System.currentTimeMillis();
         MscLogger.log("Messagebox", "init messagebox startTime:" + startTime);
         MscLogger.log("Messagebox", "init messagebox hashcode" + this.hashCode());
         if(AppManager.currentApp != null) {
            AppManager.currentApp.themeMode = "native";
         }

         GraphicsHelper.postCallback(new MessageBoxInit(this));
      } catch (Exception e) {
         e.printStackTrace();
         MscLogger.logDebug("setUseSysControl exception:" + e.getMessage());
      }

   }

   /**
    * Same scheme as setFirstButtonListener, applied to okButton.
    */
   public void setThirdButtonListener(ComponentClickListener listener) {
      if(this.okButton == null) {
         this.okButton = new InputElement(Strings.labelOk);
      }

      boolean isNativeUI = this.isNative();
      if(ScreenConfig.platformName.equals("Android") && isNativeUI) {
         this.okButton.animation = GraphicsHelper.createCallbackPair(Strings.labelOk, new OkButtonCallback(this, listener), null);
      } else {
         this.okButton.setClickListener(listener);
      }

   }

   /**
    * Marks the window as dismissing; showText then routes later text here instead of rebuilding
    * the dialog. The message must not be null, because trim is called unconditionally.
    */
   public void updateMessage(String message) {
      PopupManager.hideCurrent();
      if(this.dialogWindow != null) {
         this.dialogWindow.reset();
         this.dialogWindow.dismissing = true;
         this.hide();
         this.dialogWindow.prepare();
         this.dialogWindow.getMenuItem().layoutMode = 2;
         this.inputMode = true;
         message = message.trim();
         this.messageView.label = message;
         MapStatusSink.refreshText(this.messageView);
         // The panel is set up only if both the panel and the Assets instance exist.
         if(this.panel != null && Assets.getInstance() != null) {
            this.panel.setShown(true);
            this.panel.setWidth(Assets.getInstance().getSize());
            this.panel.setShown(Assets.getInstance().getStatus());
            this.panel.setType(7);
         }

         // Content order is the reverse of showInput: panel first, then the message.
         this.dialogWindow.setContent(new StyledView[]{this.panel, new LineBreak(), new LineBreak(), this.messageView});
         DialogManager.showDialog(this.dialogWindow);
      }

      // Runs even when there is no window.
      LockEventManager.markRepaint();
   }

   /**
    * Type 5, with cancel and the window's right button, cancel focused.
    */
   public void showCancelPair(String title, String message, RemoteImage callback) {
      this.callback = callback;
      this.dialogType = 5;
      PopupManager.hideCurrent();
      this.dialogWindow.reset();
      this.hide();
      this.dialogWindow.prepare();
      this.resetLayout();
      this.setMessage(message);
      if(this.cancelButton == null) {
         this.cancelButton = new InputElement(Strings.labelCancel);
         this.cancelButton.setClickListener(this);
      } else {
         this.cancelButton.previous = null;
         this.cancelButton.next = null;
         this.cancelButton.fixHttpScheme(Strings.labelCancel);
      }

      if(this.dialogWindow.rightButton == null) {
         this.dialogWindow.setRightListener(this);
      } else {
         this.dialogWindow.rightButton.previous = null;
         this.dialogWindow.rightButton.next = null;
         this.dialogWindow.rightButton.fixHttpScheme(Strings.labelRight);
      }

      if(this.isNative() && !(this.dialogWindow.contentRoot.firstChild instanceof ListItemPanel)) {
         this.showOn(this.dialogWindow, null);
      } else {
         InputElement[] buttons = new InputElement[]{this.cancelButton, this.dialogWindow.rightButton};
         this.dialogWindow.setButtons(buttons);
         this.cancelButton.setActive(true, false);
         this.dialogWindow.setContent(new StyledView[]{this.messageView});
         DialogManager.showDialog(this.dialogWindow);
         LockEventManager.markRepaint();
      }

   }

   @Override
   public void componentClick(AbstractComponent src, int offsetX, int offsetY, int isPopupContainer) {
      if(src == this.dialogWindow.rightButton || src == this.dialogWindow.leftButton) {
         this.hide();
      }

   }

   public void hide() {
      // Hides the panel only while it reports enabled, and passes it to
      // DialogManager.registerWindow.
      if(this.panel != null && this.panel.getEnabled()) {
         this.panel.setShown(false);
         DialogManager.registerWindow(this.panel);
      }

      if(this.dialogHandle != null && this.dialogHandle.enabled) {
         GraphicsHelper.postRefresh();
      }

      if(this.dialogWindow != null) {
         MscLogger.logAtLevel("MessageBox", "qlm In MessageBox.hide() call removeDialog( " + this.dialogWindow.hashCode() + " ) and this MessageBox(" + this.hashCode() + ") is " + this, "D");
      } else {
         MscLogger.logAtLevel("MessageBox", "qlm In MessageBox.hide() call removeDialog( null ) and this MessageBox(" + this.hashCode() + ") is " + this, "D");
      }

      // Runs every time, including after dispose, when dialogWindow is null.
      DialogManager.unregisterWindow(this.dialogWindow);
      // Native dismissal is skipped after dispose and on non-native themes. For type 7 with result
      // 0, pickedDialog stays null and is passed to dismissDialog as null.
      if(!this.disposed && AppManager.currentApp != null && AppManager.currentApp.isNativeTheme()) {
         // pick the native dialog that belongs to the current dialog type
         Object pickedDialog = null;
         if(this.dialogType == 0) {
            pickedDialog = this.alertDialog;
         } else if(this.dialogType != 1 && this.dialogType != 8) {
            if(this.dialogType != 4 && this.dialogType != 5) {
               if(this.dialogType == 2 || this.dialogType == 3 || this.dialogType == 6) {
                  pickedDialog = this.choiceDialog;
               } else if(this.dialogType == 7) {
                  if(this.result == 1) {
                     pickedDialog = this.alertDialog;
                  } else if(this.result == 2) {
                     pickedDialog = this.confirmDialog;
                  } else if(this.result == 3) {
                     pickedDialog = this.choiceDialog;
                  }
               }
            } else {
               pickedDialog = this.confirmDialog;
            }
         } else if(this.inputMode) {
            pickedDialog = this.promptDialog;
         } else {
            pickedDialog = this.confirmDialog;
         }

         // Clearing result, inputMode and promptMode here means a later setText on a native app
         // posts nothing until a type-7 show runs again, and a later confirm does not reuse the
         // prompt or state dialog.
         this.result = 0;
         this.inputMode = false;
         this.promptMode = false;
         GraphicsHelper.dismissDialog(pickedDialog);
      }

      LockEventManager.markRepaint();
   }

   /**
    * Synchronized so that concurrent text updates do not interleave. On a native theme it posts
    * only when result is 1 to 3, which happens only after a type-7 show.
    */
   public synchronized void setText(String text) {
      if(AppManager.currentApp != null && AppManager.currentApp.isNativeTheme()) {
         Object dialogPtr = null;
         if(this.result == 1) {
            dialogPtr = this.alertDialog;
         } else if(this.result == 2) {
            dialogPtr = this.confirmDialog;
         } else if(this.result == 3) {
            dialogPtr = this.choiceDialog;
         }

         if(dialogPtr != null) {
            GraphicsHelper.postMessageText(dialogPtr, text);
         }
      } else if(text != null && this.messageView != null) {
         this.messageView.label = text;
         this.messageView.setIntSetting(MapStatusSink.defaultSetting);
         if(this.dialogWindow != null && this.dialogWindow.contentPanel != null) {
            this.dialogWindow.contentPanel.setMaxWidth(this.dialogWindow.contentPanel.specWidth);
         }

         LockEventManager.markRepaint();
      }

   }

   /**
    * Type 4, with first and second buttons, first focused.
    */
   public void showTwoChoice(String title, String message, RemoteImage callback) {
      this.callback = callback;
      this.dialogType = 4;
      PopupManager.hideCurrent();
      this.dialogWindow.reset();
      this.hide();
      this.dialogWindow.prepare();
      this.resetLayout();
      this.setMessage(message);
      if(this.firstButton == null) {
         this.firstButton = new InputElement(Strings.labelFirst);
         this.firstButton.setClickListener(this);
      } else {
         this.firstButton.previous = null;
         this.firstButton.next = null;
         this.firstButton.fixHttpScheme(Strings.labelFirst);
      }

      if(this.secondButton == null) {
         this.secondButton = new InputElement(Strings.labelSecond);
         this.secondButton.setClickListener(this);
      } else {
         this.secondButton.previous = null;
         this.secondButton.next = null;
         this.secondButton.fixHttpScheme(Strings.labelSecond);
      }

      if(this.isNative() && !(this.dialogWindow.contentRoot.firstChild instanceof ListItemPanel)) {
         this.showOn(this.dialogWindow, null);
      } else {
         InputElement[] buttons = new InputElement[]{this.firstButton, this.secondButton};
         this.dialogWindow.setButtons(buttons);
         this.firstButton.setActive(true, false);
         this.dialogWindow.setContent(new StyledView[]{this.messageView});
         DialogManager.showDialog(this.dialogWindow);
         LockEventManager.markRepaint();
      }

   }

   /**
    * Same scheme as setFirstButtonListener, applied to button4.
    */
   public void setFourthButtonListener(ComponentClickListener listener) {
      if(this.button4 == null) {
         this.button4 = new InputElement(Strings.labelFourth);
      }

      boolean isNativeUI = this.isNative();
      if(ScreenConfig.platformName.equals("Android") && isNativeUI) {
         this.button4.animation = GraphicsHelper.createCallbackPair(Strings.labelFourth, new FourthButtonCallback(this, listener), null);
      } else {
         this.button4.setClickListener(listener);
      }

   }

   /**
    * Releases every owned view, button, the panel and the callback RemoteImage. After this,
    * dialogWindow is null and the show methods cannot be used.
    */
   @Override
   public void dispose() {
      if(this.dialogWindow != null) {
         this.dialogWindow.dispose();
         this.dialogWindow = null;
      }

      if(this.messageView != null) {
         this.messageView.dispose();
         this.messageView = null;
      }

      if(this.firstButton != null) {
         this.firstButton.dispose();
         this.firstButton = null;
      }

      if(this.secondButton != null) {
         this.secondButton.dispose();
         this.secondButton = null;
      }

      if(this.cancelButton != null) {
         this.cancelButton.dispose();
         this.cancelButton = null;
      }

      if(this.okButton != null) {
         this.okButton.dispose();
         this.okButton = null;
      }

      if(this.retryButton != null) {
         this.retryButton.dispose();
         this.retryButton = null;
      }

      if(this.button4 != null) {
         this.button4.dispose();
         this.button4 = null;
      }

      if(this.extraButton != null) {
         this.extraButton.dispose();
         this.extraButton = null;
      }

      if(this.panel != null) {
         this.panel.dispose();
         this.panel = null;
      }

      if(this.callback != null) {
         this.callback.dispose();
         this.callback = null;
      }

      this.uiMode = null;
      this.dialogHandle = null;
      this.alertDialog = null;
      this.confirmDialog = null;
      this.choiceDialog = null;
      this.promptDialog = null;
      this.nativeStateDialog = null;
   }

   /**
    * Throws NullPointerException after dispose, as do the other getters that read dialogWindow.
    */
   public InputElement getPrimaryButton() {
      return this.dialogWindow.leftButton;
   }

   /**
    * Same scheme as setFirstButtonListener, applied to extraButton.
    */
   public void setExtraButtonListener(ComponentClickListener listener) {
      if(this.extraButton == null) {
         this.extraButton = new InputElement(Strings.labelExtra);
      }

      boolean isNativeUI = this.isNative();
      if(ScreenConfig.platformName.equals("Android") && isNativeUI) {
         this.extraButton.animation = GraphicsHelper.createCallbackPair(Strings.labelExtra, new ExtraButtonCallback(this, listener), null);
      } else {
         this.extraButton.setClickListener(listener);
      }

   }

   /**
    * Type 6. Unlike the other show methods, the reused extraButton and button4 are only unlinked
    * and keep their current labels.
    */
   public void showWithButtons(String message) {
      this.dialogType = 6;
      PopupManager.hideCurrent();
      this.dialogWindow.reset();
      this.hide();
      this.dialogWindow.prepare();
      this.resetLayout();
      this.setMessage(message);
      if(this.dialogWindow.rightButton == null) {
         this.dialogWindow.setRightListener(this);
      } else {
         this.dialogWindow.rightButton.previous = null;
         this.dialogWindow.rightButton.next = null;
         this.dialogWindow.rightButton.fixHttpScheme(Strings.labelRight);
      }

      if(this.extraButton == null) {
         this.extraButton = new InputElement(Strings.labelExtra);
         this.extraButton.setClickListener(this);
      } else {
         this.extraButton.previous = null;
         this.extraButton.next = null;
      }

      if(this.button4 == null) {
         this.button4 = new InputElement(Strings.labelFourth);
         this.button4.setClickListener(this);
      } else {
         this.button4.previous = null;
         this.button4.next = null;
      }

      if(this.isNative() && !(this.dialogWindow.contentRoot.firstChild instanceof ListItemPanel)) {
         this.showOn(this.dialogWindow, null);
      } else {
         // The in-app order button4, extra, right matches the native order posted by showOn.
         InputElement[] array = new InputElement[]{this.button4, this.extraButton, this.dialogWindow.rightButton};
         this.dialogWindow.setButtons(array);
         this.button4.setActive(true, false);
         this.dialogWindow.setContent(new StyledView[]{this.messageView});
         DialogManager.showDialog(this.dialogWindow);
         LockEventManager.markRepaint();
      }

   }

   public InputElement getSecondaryButton() {
      return this.dialogWindow.rightButton;
   }

   /**
    * Same scheme as setFirstButtonListener, applied to cancelButton.
    */
   public void setCancelButtonListener(ComponentClickListener listener) {
      if(this.cancelButton == null) {
         this.cancelButton = new InputElement(Strings.labelCancel);
      }

      boolean isNativeUI = this.isNative();
      if(ScreenConfig.platformName.equals("Android") && isNativeUI) {
         this.cancelButton.animation = GraphicsHelper.createCallbackPair(Strings.labelCancel, new CancelButtonCallback(this, listener), null);
      } else {
         this.cancelButton.setClickListener(listener);
      }

   }

   public void setTitleText(String title) {
      this.dialogWindow.setTitle(title);
   }

   public InputElement getFirstButton() {
      return this.firstButton;
   }

   /**
    * Three routes: a window marked dismissing gets updateMessage, a native theme gets the text
    * posted into promptDialog, and anything else opens the waiting dialog.
    */
   public void showText(String message) {
      if(this.dialogWindow.dismissing) {
         this.updateMessage(message);
      } else if(AppManager.currentApp != null && AppManager.currentApp.isNativeTheme()) {
         GraphicsHelper.postDialogText(this.promptDialog, message);
      } else {
         this.showMessage(message, true, false);
      }
   }

   public void setSecondButtonListener(ComponentClickListener listener) {
      if(this.secondButton == null) {
         this.secondButton = new InputElement(Strings.labelSecond);
      }

      boolean isNativeUI = this.isNative();
      if(ScreenConfig.platformName.equals("Android") && isNativeUI) {
         this.secondButton.animation = GraphicsHelper.createCallbackPair(Strings.labelSecond, new SecondButtonCallback(this, listener), null);
      } else {
         this.secondButton.setClickListener(listener);
      }

   }

   public InputElement getSecondButton() {
      return this.secondButton;
   }

   /**
    * Null or empty modes are ignored. Otherwise the window's engine is kept in step with uiMode.
    */
   public void setUiMode(String uiMode) {
      if(uiMode != null && !uiMode.equals("")) {
         this.uiMode = uiMode;
         if(this.dialogWindow != null) {
            this.dialogWindow.engine = uiMode;
         }
      }

   }

   /**
    * Replaces this box as the window's click listener.
    */
   public void setListener(ComponentClickListener listener) {
      this.dialogWindow.setClickListener(listener);
   }

   /**
    * Creates the left button if it is missing. On Android with the native UI, a RootClickCallback
    * for this box goes into the button's callback pair; otherwise this box becomes the button's
    * listener, so componentClick hides the box.
    */
   public void setPrimaryButtonListener() {
      if(this.dialogWindow.leftButton == null) {
         this.dialogWindow.leftButton = new InputElement(Strings.labelLeft);
      }

      boolean isNativeUI = this.isNative();
      if(ScreenConfig.platformName.equals("Android") && isNativeUI) {
         this.dialogWindow.leftButton.animation = GraphicsHelper.createCallbackPair(Strings.labelLeft, new RootClickCallback(this), null);
      } else {
         this.dialogWindow.leftButton.setClickListener(this);
      }

   }

   public void addListener(ComponentClickListener listener) {
      this.dialogWindow.setRightListener(listener);
   }

   /**
    * Mirror of setPrimaryButtonListener for the right button, using BackClickHandler on the native
    * path.
    */
   public void setSecondaryButtonListener() {
      if(this.dialogWindow.rightButton == null) {
         this.dialogWindow.rightButton = new InputElement(Strings.labelRight);
      }

      boolean isNativeUI = this.isNative();
      if(ScreenConfig.platformName.equals("Android") && isNativeUI) {
         this.dialogWindow.rightButton.animation = GraphicsHelper.createCallbackPair(Strings.labelRight, new BackClickHandler(this), null);
      } else {
         this.dialogWindow.rightButton.setClickListener(this);
      }

   }

   /**
    * Re-centres the panel and relays layout to the overlay handle, whichever of them exists.
    */
   public void updateLayout() {
      if(this.panel != null) {
         this.panel.layoutCentered();
      }

      if(this.dialogHandle != null) {
         this.dialogHandle.updateLayout();
      }

   }

   /**
    * Returns false after dispose, since dispose nulls uiMode.
    */
   public boolean isNative() {
      return this.uiMode != null && this.uiMode.equals("native");
   }


   /** Set while the screen is being resized (MscMain). */
   public static boolean resizing = false;

   /** Download dialogs tell their kind here (DialogManager.DETAIL_TYPE, FOLDER_TYPE). */
   public String type = "";

   /** The object the box reports its buttons to (setOwner, attach, enqueue). */
   public Object owner = null;

   public void setTitle(String title) {
      this.setTitleText(title);
   }

   /** Hides the box and brings its buttons back to their own listeners. */
   public void reset() {
      // Does not call hide. It only drops the callback and owner and makes this box the window's
      // left and right listener again.
      this.callback = null;
      this.owner = null;
      if(this.dialogWindow != null) {
         this.dialogWindow.setClickListener(this);
         this.dialogWindow.setRightListener(this);
      }
   }

   /**
    * dismiss, flush and release all close the box through hide alone.
    */
   public void dismiss() {
      this.hide();
   }

   public void clear() {
      // Hides first, then drops the callback, the owner and any outside listeners.
      this.hide();
      this.reset();
   }

   public void flush() {
      this.hide();
   }

   public void release() {
      this.hide();
   }

   /** Ends the waiting panel and the box. */
   public void finish() {
      // Hides the panel unconditionally, whereas hide does so only when the panel reports enabled.
      if(this.panel != null) {
         this.panel.setShown(false);
      }
      this.hide();
   }

   public void cancel() {
      this.finish();
   }

   public void cancelAll() {
      // Also empties the dialog stack after this box is closed.
      this.finish();
      DialogManager.clearStack();
   }

   public void flushQueue() {
      this.finish();
   }

   public void clearPortal() {
      this.finish();
   }

   /** Shows the waiting panel again. */
   public void retry() {
      // Shows the panel again, if it exists, and always schedules a repaint.
      if(this.panel != null) {
         this.panel.setShown(true);
      }
      LockEventManager.markRepaint();
   }

   /** Data arrived: the waiting panel is drawn again. */
   public void wakeUp() {
      // Repaints only while the panel is shown.
      if(this.panel != null && this.panel.isShown()) {
         LockEventManager.markRepaint();
      }
   }

   public void refresh() {
      // Re-lays out the window only while it is shown; a repaint is scheduled either way.
      if(this.dialogWindow != null && this.dialogWindow.isShown()) {
         this.dialogWindow.refreshLayout();
      }
      LockEventManager.markRepaint();
   }

   /** Closes every dialog on screen and on the stack. */
   public static void closeAll() {
      // Empties the stack before closing the current dialog, then hides whichever UI queues exist.
      DialogManager.clearStack();
      DialogManager.closeCurrent();
      if(UiManager.getInstance() != null) {
         UiManager ui = UiManager.getInstance();
         if(ui.mainQueue != null) ui.mainQueue.hide();
         if(ui.pageQueue != null) ui.pageQueue.hide();
      }
   }

   public void closeTop() {
      DialogManager.closeCurrent();
   }

   /** Closes the box when it belongs to owner. */
   public void closeFor(Object owner) {
      // A box with no owner closes for any caller.
      if(this.owner == null || this.owner == owner) {
         this.hide();
      }
   }

   public void clearButtons() {
      if(this.dialogWindow != null) {
         this.dialogWindow.setButtons(null);
      }
   }

   /** owner hears the clicks of the box's confirm and cancel buttons. */
   public void setOwner(Object owner) {
      // The owner is recorded on the window. A listener owner receives both left- and right-button
      // clicks; any other owner is only stored, and the existing listeners stay in place.
      this.owner = owner;
      this.dialogWindow.attachedForm = owner;
      if(owner instanceof ComponentClickListener) {
         this.setOkListener((ComponentClickListener)owner);
         this.setCancelListener((ComponentClickListener)owner);
      }
   }

   public void attach(Object owner) {
      this.setOwner(owner);
   }

   public void enqueue(Object owner) {
      this.setOwner(owner);
   }

   /**
    * Replaces only the window's click listener; the right button's listener is left as it is.
    */
   public void setCallback(ComponentClickListener listener) {
      this.setOkListener(listener);
   }

   public void setOkListener(ComponentClickListener listener) {
      this.dialogWindow.setClickListener(listener);
   }

   public void setConfirmListener(ComponentClickListener listener) {
      this.setOkListener(listener);
   }

   public void setCancelListener(ComponentClickListener listener) {
      this.dialogWindow.setRightListener(listener);
   }

   /**
    * Same button as getPrimaryButton.
    */
   public InputElement getConfirmButton() {
      return this.dialogWindow.leftButton;
   }

   public InputElement getCancelButton() {
      return this.dialogWindow.rightButton;
   }

   /** The button that only closes the box. */
   public InputElement getDismissItem() {
      return this.dialogWindow.rightButton;
   }

   /** An input dialog is open on screen. */
   public boolean isEditing() {
      // In the shown code inputMode is cleared only by hide on a native theme, so on other themes
      // this result rests on the window's isShown.
      return this.inputMode && this.dialogWindow != null && this.dialogWindow.isShown();
   }

   /** An OK-only message (errors and notices). */
   public void post(String title, String message, byte icon) {
      // Routes through showBasic, which ends in showOkOnly with no callback.
      this.showBasic(title, message, icon);
   }

   public void showAlert(String title, String message, byte icon) {
      this.showBasic(title, message, icon);
   }

   public void showAlert(String title, String message, RemoteImage callback) {
      this.showOkOnly(title, message, callback);
   }

   /** A confirmation with OK and Cancel. */
   public void showDialog(String title, String message, byte icon) {
      this.showConfirm(title, message, null);
   }

   public void showDialog(InputElement[] buttons, String title, String message, String detail, boolean modal, byte mode) {
      this.showButtons(buttons, title, message, detail, modal, mode);
   }

   public void showWarning(String title, String message, byte icon) {
      // Routes through showSimple, so this opens a two-button confirmation rather than an OK-only
      // message.
      this.showSimple(title, message, icon);
   }

   /** Retry and cancel. */
   public void showInfo(String title, String message, RemoteImage callback) {
      // Opens the type-5 dialog.
      this.showCancelPair(title, message, callback);
   }

   /** The button set that kind names (see MessageBox.parseButtonType and UiManager.showDialog). */
   public void showMessage(String title, String message, byte kind) {
      // Hands this box, the texts and the kind to UiManager.showDialog, with a trailing 0.
      UiManager.showDialog(this, title, message, kind, (byte)0);
   }

   /** A question with OK and Cancel (the listeners set before decide). */
   public void showMessage(String message) {
      // The title passed on is the static shared title field.
      this.showConfirm(title, message, null);
   }

   public void showMessage(String title, String message, RemoteImage callback) {
      this.showConfirm(title, message, callback);
   }

   /** Cancel, retry and OK (kind 2). */
   public void setMessage(String message, RemoteImage callback) {
      // Opens the dialog, unlike the one-argument setMessage, which only changes the text.
      this.showOkDialog(message, callback);
   }

   /** Three buttons labelled leftText and rightText plus the window's own (kind 3). */
   public void setMessageAt(String leftText, String rightText, String message, RemoteImage callback) {
      this.showThreeButtons(leftText, rightText, message, callback);
   }

   public void showWaiting(String message, boolean isNative, boolean inputMode) {
      // showWaiting, processWait and showCancelableMessage all end in the three-argument
      // showMessage.
      this.showMessage(message, isNative, inputMode);
   }

   public void processWait(String message, boolean isNative, boolean inputMode) {
      this.showWaiting(message, isNative, inputMode);
   }

   public void showCancelableMessage(String message, boolean isNative, boolean inputMode) {
      this.showMessage(message, isNative, inputMode);
   }

   public void showStatus(String message) {
      // Follows showText's three routes.
      this.showText(message);
   }
}
