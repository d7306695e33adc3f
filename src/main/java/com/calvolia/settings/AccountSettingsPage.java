package com.calvolia.settings;

import com.calvolia.app.AppManager;
import com.calvolia.display.Strings;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.listener.BackProcessor;
import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.ClickDispatcher;
import com.calvolia.widget.ComponentClickListener;
import com.calvolia.widget.EditField;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.ListItem;
import com.calvolia.widget.ListItemCell;
import com.calvolia.widget.MenuEntry;
import com.calvolia.widget.MessageBox;
import com.calvolia.widget.Navigator;
import com.calvolia.widget.Page;
import com.calvolia.widget.PopupManager;
import com.calvolia.widget.SelectBox;
import com.calvolia.widget.TextContainer;
import com.calvolia.widget.UiManager;

/**
 * Account page for the save-password flag, server URL and provider. state: 0 is idle, 1 is saving,
 * 2 means the save confirmation was acknowledged.
 */
public class AccountSettingsPage implements ComponentClickListener,BackProcessor
{

	/**
	 * store account information
	 */
	ListItem savePasswordField;
	/**
	 * May be null; every use checks for it.
	 */
	SelectBox providerSelector;
	MenuEntry menu;
	
	/**
	 * edit server url
	 */
	EditField urlField = null;
	
	/**
	 * main page
	 */
	public Page page = null;
	
	/**
	 * prompt dialog
	 */
	public MessageBox waitDialog = null;
	
	/**store the password*/
	private ListItemCell savePasswordBox = null;
	
	/**
	 * current state
	 */
	private int state = 0;
	
	/**
	 * check account setting is changed or not
	 * @return
	 */
	private boolean isChanged()
	{
		// The URL is compared trimmed with pendingUrl, and the provider text trimmed with
		// currentApn.
		return SettingsStore.accountSaved != savePasswordField.isSelected() ||
			!urlField.getText().trim().equals(SettingsStore.pendingUrl) ||
			(providerSelector != null && 
			!SettingsStore.currentApn.equals(providerSelector.readText().trim()) ) 
			;
	}
	
	/**
	 * Open this page.
	 */
	public void open()
	{
		page.body.setActive(true, false);
		
		int i;
		
		waitDialog = new MessageBox(1);
		// The box's tick (the state a tap changes) and value follow accountSaved.
		savePasswordField.setSelected(SettingsStore.accountSaved);
		savePasswordField.setValue(String.valueOf(SettingsStore.accountSaved));
		
		if(savePasswordBox != null)
		{
			savePasswordBox.setValue(String.valueOf(SettingsStore.accountSaved));
		}
		//Load account settings
		
		urlField.acceptValue(SettingsStore.baseUrl);
		
		if( AppManager.currentApp.readOnly )
			urlField.setReadOnly(true);
		else
			urlField.setReadOnly(false);
		
		page.screen.shownAsPopup = false;
		
		page.commands.updateRightItem(FrameManager.getInstance().closeCommand);
		// Closing now goes through componentClick() to close().
		FrameManager.getInstance().closeCommand.setClickListener(this);
		page.commands.children = new MenuEntry[1];
		page.commands.children[0] = menu;
		page.screen.focusable = true;
		page.screen.setText((String) null);
		page.screen.addItem(menu);
		page.commands.updateLeftItem(menu);
		boolean findProvider = false;		
		
		if(providerSelector != null)
		{
			providerSelector.listView.reset();
			// An empty or null APN name leaves the selector value unset.
			if( !"".equals(SettingsStore.currentApn) && SettingsStore.currentApn != null )
			{				
				providerSelector.setValue(SettingsStore.currentApn);
				providerSelector.setSearchable( true );
			}
			
			// Options are "Default" followed by the platform list. If that list is null or lacks
			// currentApn, currentApn becomes "Default" in memory only, without being saved.
			String[] str = PlatformUtil.getApnList();
			if( str != null && providerSelector!= null )
			{
				providerSelector.fixHttpScheme("Default");
				
				for( i=0; i<str.length; i++ )
				{
					if( str[i].equals(SettingsStore.currentApn) )
						findProvider = true;
					
					providerSelector.fixHttpScheme(str[i]);
				}
			}
			// The final editable state is false unless readOnlyFlag is set, so the true set above
			// survives only in that case.
			if( !AppManager.currentApp.readOnlyFlag )
				providerSelector.setSearchable( false );
		
			if( !findProvider)
				SettingsStore.currentApn = "Default";
			
			providerSelector.setSelectedValue(SettingsStore.currentApn);		
		}	
		Navigator.showPage(page);
	}
	
	/**
	 * Must run before open(), which uses these controls.
	 */
	public void loadControls()
	{
		UiManager manager = UiManager.getInstance();
		savePasswordField = (ListItem) UiManager.findNodeByName(page, "SAVEPASSWORD");
		urlField = (EditField) UiManager.findNodeByName(page, "URL");
		savePasswordField.acceptValue(Strings.SAVE_PASSWORD_LABEL);
		page.panel.acceptValue(Strings.ACCOUNT_TITLE);
		menu= (MenuEntry) UiManager.findNodeByName(page, "menusave");
		menu.setCaption(Strings.MENU_LABEL);
		((TextContainer) UiManager.findNodeByName(page, "serviceurl")).navigate(manager, Strings.SERVICE_URL_HINT);
		((TextContainer) UiManager.findNodeByName(page, "dialtype")).navigate(manager, Strings.DIAL_TYPE_HINT);
		providerSelector = (SelectBox) UiManager.findNodeByName(page, "PROVIDER");
		savePasswordBox = (ListItemCell)UiManager.findNodeByName(page, "savepassword");
	}
	
	/**
	 * Close this page.
	 */
	public void close()
	{
		// The close command closes pages again, whether or not the prompt appears.
		FrameManager.getInstance().closeCommand.setClickListener(ClickDispatcher.getInstance());
		// In state 2 a save was just confirmed, so the page closes without asking again.
		if( state != 2 && isChanged() )
		{
			state = 0;
			// The second button saves the edits. The first closes the page and discards the
			// edits.
			waitDialog.setSecondButtonListener(new AccountApplyListener( this ));
			
			waitDialog.setFirstButtonListener(new AccountCancelListener(this));
		
			waitDialog.showTwoChoice( MessageBox.title, Strings.CONFIRM_SAVE, null );
			waitDialog.getFirstButton().fixHttpScheme(Strings.discardAction);
			waitDialog.getSecondButton().fixHttpScheme(Strings.saveAction);
		}		
		else
		{
			state = 0;
			PopupManager.hideCurrent();
			UiManager.closeFrame(page, true, false);
		}
		
	}

	@Override
	public void componentClick(AbstractComponent source, int x, int y, int dir) {

		// The primary button of the save confirmation sets state 2, which lets close() skip the
		// prompt; the close command runs close().
		if(source == waitDialog.getPrimaryButton())
		{
			if(source != null )
			{
				state = 2;
				waitDialog.hide();
				UiManager.getInstance().clearTransitions();
			}
		}
		else if(source == FrameManager.getInstance().closeCommand)
		{
			close();
		}
	}
	
	/**
	 * Apply the settings.
	 */
	public void apply()
	{
		// Saves only when something changed and state is 0. Unchanged in state 0 just clears
		// transitions; any other state returns at once, so a second call during a save does
		// nothing.
		if( !isChanged() ||  state !=0 )
		{	

			if( state == 0 )
			{
				System.out.println("checkChange");
				UiManager.getInstance().clearTransitions();
				return;
			}
			return;
		}		
		
		state = 1;
		// Fields are written before saveSystemSettings(), which reads them and adds the http.do
		// suffix to pendingUrl.
		SettingsStore.accountSaved = savePasswordField.isSelected();
		SettingsStore.pendingUrl = urlField.getText().trim();
		
		if( providerSelector != null )
			SettingsStore.currentApn = providerSelector.readText().trim();
		else
			SettingsStore.currentApn = "Default";		
		// A failed save is logged and ends here, without the download settings or confirmation.
		try
		{
			SettingsStore.saveSystemSettings(false);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			state = 0;
			return;
		}
		
		PlatformUtil.getApnIndex(SettingsStore.currentApn);
				
		SettingsStore.saveDownloadSettings();	
		
		// This page receives the confirmation click in componentClick().
		waitDialog.setListener( this );	
	
		waitDialog.showBasic( MessageBox.title, Strings.SAVE_CONFIRM, (byte) 3 );
	}
	
	@Override
	public Object processBack(Object command) {
		return null;
	}
}
