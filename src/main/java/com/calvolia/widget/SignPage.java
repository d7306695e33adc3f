/*
 * Page built from the "mod:sign.xml" layout. A PictureBox inside a SwipeView receives touches, a
 * menu offers cancel and confirm, and a title bar and a command bar frame the body. componentClick
 * routes clicks by action code and component type, and the BackProcessor callback receives
 * picker.image, or null when cancel discards the picture. While picker.dragging is set, confirming
 * first shows a message through the page queue, whose buttons come back into componentClick as
 * InputElement clicks.
 */
package com.calvolia.widget;

import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.listener.BackProcessor;

public class SignPage extends BasePage implements ComponentClickListener
{
   MenuEntry confirmButton;
   MenuEntry cancelButton;
   BackProcessor callback;
   public PictureBox picker;

   SignPage(final Object userData, final BackProcessor callback)
   {
      super("mod:sign.xml", (byte) 10);
      this.confirmButton = null;
      this.cancelButton = null;

      this.panel.titleBar = this.titleBar;
      this.commands.label = this.titleBar;
      this.commands.label.rightVisible = true;
      this.callback = callback;
      // On Android in portrait the axes swap: a 480 by 800 screen with sizeLevel 0 and a 40-pixel
      // slider drawable gives a body 800 wide and 440 high. Other Android layouts lose only the
      // slider height, and other platforms use availableHeight.
      int width;
      int heigth;
      if (ScreenConfig.platformName.equals("Android") == true)
      {
         if (ScreenConfig.screenHeight > ScreenConfig.screenWidth)
         {
            width = ScreenConfig.screenHeight + ScreenConfig.sizeLevel;
            heigth = ScreenConfig.screenWidth - ScreenConfig.sizeLevel
                  - GraphicsHelper.getDrawableHeight(Assets.getHorizontalSlider());
         }
         else
         {
            width = ScreenConfig.screenWidth;
            heigth = ScreenConfig.screenHeight
                  - GraphicsHelper.getDrawableHeight(Assets.getHorizontalSlider());
         }
      }
      else
      {
         width = ScreenConfig.screenWidth;
         heigth = ScreenConfig.availableHeight;
      }
      // The body starts just below the height of the slider drawable.
      this.body = new SwipeView(0,
            GraphicsHelper.getDrawableHeight(Assets.getHorizontalSlider()), width,
            heigth, true);

      // 标题栏位于顶部时先加入
      if (this.titleBar.getPosition() == 0)
      {
         this.add(this.titleBar);
      }

      // The panel stays disabled but still routes its clicks here, where they lead to confirm.
      this.panel.setEnabled(false);

      this.panel.setClickListener(this);

      this.picker = new PictureBox(width, heigth);

      this.body.appendChild(this.picker);

      this.add((AbstractComponent) this.body);
      this.confirmButton = new MenuEntry();
      this.confirmButton.acceptValue(Strings.CONFIRM_TEXT);
      this.confirmButton.setClickListener(this);
      this.confirmButton.setMode((byte) 4);

      this.cancelButton = new MenuEntry();
      this.cancelButton.acceptValue(Strings.CANCEL_TEXT);
      this.cancelButton.setClickListener(this);
      this.cancelButton.setMode((byte) 4);
      // Cancel is added to the menu screen before confirm.
      this.screen.addItem(this.cancelButton, true);

      this.screen.addItem(this.confirmButton, true);
      final MenuEntry all = new MenuEntry();
      all.acceptValue(Strings.MENU_TEXT);
      // The expanded menu entry becomes the command bar's left item and the target of its label.
      all.expanded = true;
      this.commands.label.target = all;
      this.commands.updateLeftItem(all);
      this.commands.acceptValue(Strings.COMMANDS_TITLE);
      this.commands.label.setRightIcon(Assets.getSkin().getMenuIcon());
      this.setCommandListener((ComponentClickListener) this);
      // 标题栏位于底部时最后加入
      if (this.titleBar.getPosition() == 1)
      {
         this.add(this.titleBar);
      }
      this.add(this.commands);
      // The command bar is added to the page but kept disabled.
      this.commands.setEnabled(false);
      this.titleBar.acceptValue(this.panel.getTitle());
      // Runs last, once every child is in place.
      LayoutManager.getInstance().createViewFor(this);
   }

   /**
    * Forwards each touch to the picker in picker-local coordinates, and both returned flags are
    * false.
    */
   @Override
   protected final boolean[] dispatchTouch(final int x, final int y)
   {

      if (this.picker != null)
      {
         this.picker.checkTouchMove(x - this.picker.getScreenX(), y
               - this.picker.getScreenY());
      }

      return new boolean[2];
   }

   /**
    * With picker.dragging set, the page queue shows an uploading message owned by this page and
    * the frame stays open. Otherwise the popup is hidden and the frame closes without calling the
    * callback.
    */
   public void confirm()
   {
      if (this.picker.dragging)
      {
         UiManager.getInstance().pageQueue.attach(this);
         UiManager.getInstance().pageQueue.setOwner(this);
         UiManager.getInstance().pageQueue.showMessage(MessageBox.title,
               Strings.UPLOADING_PICTURE_TEXT, null);
      }
      else
      {
         PopupManager.hideCurrent();
         UiManager.closeFrame(this, true, false);
      }
   }

   @Override
   public void componentClick(final AbstractComponent component, final int x, final int y,
         final int c)
   {
      // OFFSET_B opens the menu screen. OFFSET_A delivers the picture if dragging and then closes
      // the frame.
      if (c == WidgetContainer.OFFSET_B)
      {
         PopupManager.show(this.screen);
      }
      else if (c == WidgetContainer.OFFSET_A)
      {
         if (this.picker.dragging)
         {
            this.callback.processBack(this.picker.image);
         }
         PopupManager.hideCurrent();
         UiManager.closeFrame(this, true, false);
      }
      else if (component instanceof MenuEntry)
      {
         final MenuEntry item = (MenuEntry) component;
         // Cancel calls refreshImages2 and passes null to the callback, but only when the picture
         // is being dragged or exists; any other entry runs confirm. The menu is hidden in both
         // cases.
         if (item.equals(this.cancelButton))
         {
            if ((this.picker.dragging) || (this.picker.image != null))
            {
               this.picker.refreshImages2();
               this.callback.processBack(null);
            }
         }
         else
         {
            this.confirm();
         }
         PopupManager.hide(this.screen);
      }
      else if (component instanceof InputElement)
      {
         // A message-box button: confirm delivers the picture if dragging, and the other button
         // paints picker.backImage over picker.image at 0,0. In both cases the drag state is
         // cleared and the frame closes.
         UiManager.getInstance().pageQueue.dismiss();
         if (component == UiManager.getInstance().pageQueue.getConfirmButton())
         {
            if (this.picker.dragging)
            {
               this.callback.processBack(this.picker.image);
            }
         }
         else
         {
            GraphicsHelper.drawImage(
                  GraphicsHelper.createCanvas(this.picker.image),
                  this.picker.backImage, 0, 0, 0);
         }

         this.picker.backImage = null;
         this.picker.dragging = false;
         PopupManager.hideCurrent();
         UiManager.closeFrame(this, true, false);
      }
      else if (component == this.panel)
      {
         // A panel click confirms and then sets backPending on the panel.
         this.confirm();
         this.panel.backPending = true;
      }
   }

   @Override
   public void dispose()
   {
      super.dispose();
   }
}
