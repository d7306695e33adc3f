package com.calvolia.settings;

import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.widget.Assets;
import com.calvolia.widget.BasePage;
import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.ComponentClickListener;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.MenuEntry;
import com.calvolia.widget.MessageBox;
import com.calvolia.widget.Navigator;
import com.calvolia.widget.Page;
import com.calvolia.widget.PopupManager;
import com.calvolia.widget.SelectBox;
import com.calvolia.widget.TextContainer;
import com.calvolia.widget.UiManager;

import java.util.List;

/**
 * Page for choosing skin, font size and language. While open it takes over the close command and
 * keeps the command's previous listener so finish() can restore it.
 */
public class DisplaySettingsPage implements ComponentClickListener {
	/**
	 * Skin selector
	 */
	SelectBox skinSelector;
	
	/**
	 * Font size selector
	 */
	SelectBox fontSizeSelector;
	
	/**
	 * Language selector
	 */
	SelectBox languageSelector;
	
	/**
	 * Skin name label
	 */
	private TextContainer styleField;
	
	/**
	 * Font size label
	 */
	private TextContainer fontSizeField;
	
	/**
	 * Language selector label
	 */
	private TextContainer languageField;
	
	/**
	 * Previous listener of the close command
	 */
	private ComponentClickListener previousListener;
	
	/**
	 * Whether the settings are changed.
	 */
	private boolean changed = false;
	
	/**
	 * Current page
	 */
	public BasePage page = null;
	
	/**
	 * A message dialog
	 */
	public MessageBox waitDialog = null;
	
	/**
	 * Check whether the settings are changed or not.
	 * @return true if changed
	 */
	private boolean hasChanges()
	{
		// Cleared first because isFontSizeChanged() only ever sets the shared flag to true, never
		// back to false.
		changed = false;
		
		// The language selector is compared with savedLanguage and the skin selector with savedSkin,
		// the fields saveSourceSettings(true) updates. The font check runs only when both of those
		// match.
		if( !SettingsStore.savedLanguage.equals(languageSelector.getText()) || !SettingsStore.savedSkin.equals(skinSelector.getText()) || isFontSizeChanged() )
			changed = true;
			
		return changed;
	}
	
	/**
	 * Check whether font size is changed or not.
	 * @return
	 */
	private boolean isFontSizeChanged()
	{		
		// Font size is compared by its label text. A label that matches none of the three scale
		// modes leaves the flag unchanged.
		if( fontSizeSelector.getText().equals(Strings.SCALE_MODE_1) )
		{
			if(SettingsStore.platformMode!=1)
				changed = true;
		}
		else if( fontSizeSelector.getText().equals(Strings.SCALE_MODE_2) )
		{
			if(SettingsStore.platformMode!=2)
				changed = true;
		}
		else if( fontSizeSelector.getText().equals(Strings.SCALE_MODE_0) )
		{
			if(SettingsStore.platformMode!=0)
				changed = true;
		}
		// Returns the shared flag. Called from hasChanges(), which clears it first, so true here
		// comes only from the font check.
		return changed;
	}
	
	/**
	 * Open this page.
	 */
	public void open()
	{
		// A new dialog is created on every open.
		waitDialog = new MessageBox(1);
		
		// Selectors start from the stored values, so hasChanges() reports false until the user
		// edits something.
		skinSelector.setValue(SettingsStore.savedSkin);
		skinSelector.setSelectedValue(SettingsStore.savedSkin);
					
		languageSelector.setValue(SettingsStore.savedLanguage);
		languageSelector.setSelectedValue(SettingsStore.savedLanguage);
		
		// Font size comes from ScreenConfig.scaleMode, which loadSourceSettings keeps equal to
		// platformMode. A mode outside 0..2 leaves the selector as it was.
		if(ScreenConfig.scaleMode==2)
			fontSizeSelector.setValue(Strings.SCALE_MODE_2);
		else if(ScreenConfig.scaleMode==1)
			fontSizeSelector.setValue(Strings.SCALE_MODE_1);
		else if(ScreenConfig.scaleMode==0)
			fontSizeSelector.setValue(Strings.SCALE_MODE_0);
		
		fontSizeSelector.setSelectedValue(fontSizeSelector.readText());
		
		changed = false;
		
		page.body.setActive(true, false);
		
		// The command bar is reduced to the single close command.
		page.commands.children = new MenuEntry[1];
		page.commands.children[0] = FrameManager.getInstance().closeCommand;
		page.screen.setText(Assets.getInstance().getFont());
					
		// Read before the listener is replaced below. Reading it afterwards would capture the
		// ConfirmListener itself, and finish() could never restore the original.
		previousListener = page.commands.children[0].getListener();
		
		// Closing now goes through ConfirmListener to finish().
		page.commands.children[0].setClickListener(new ConfirmListener( this ));
		 
		Navigator.showPage((Page) page);
	}
	
	/**
	 * Must run before open(), which uses the selectors looked up here.
	 */
	public void loadControls()
	{
		UiManager.getInstance();
		
		languageSelector = (SelectBox) UiManager.findNodeByName(page, "LANGUAGE");
		skinSelector = (SelectBox) UiManager.findNodeByName(page, "SKIN");
		fontSizeSelector = (SelectBox) UiManager.findNodeByName(page, "FONTSIZE");
				
		styleField = (TextContainer) UiManager.findNodeByName(page, "style");
		styleField.navigate(page, Strings.STYLE_HINT);
		page.panel.acceptValue(Strings.PAGE_TITLE);
		
		//Load font size
		fontSizeField = (TextContainer) UiManager.findNodeByName(page, "fontsize");
		fontSizeField.navigate(page, Strings.FONT_SIZE_HINT);
		
		//Load languages
		languageField = (TextContainer) UiManager.findNodeByName(page, "language");
		languageField.navigate(page, Strings.LANGUAGE_HINT);
		
		Navigator.showPage((Page) page);
		
		// With no languages there is one default option. Otherwise the options come from
		// loadLanguages().
		if( Strings.languageList.isEmpty() )
		{
			MenuEntry menu = new MenuEntry( Strings.DEFAULT_LANGUAGE );
			menu.setState( 1 );
			menu.setValue(Assets.getDefault().getValue());
			languageSelector.addOption(menu);
		}
		else
		{
			List langList = Strings.loadLanguages();
			for( int i=0; i<langList.size(); i++ )
				languageSelector.fixHttpScheme((String) langList.get(i));
		}
	}
	
	/**
	 * Close this page.
	 */
	public void close()
	{
		// With unsaved edits, both dialog buttons report back to componentClick() on this page.
		if( hasChanges() )
		{
			UiManager.getInstance().pageQueue.setFirstButtonListener(this);
			
			UiManager.getInstance().pageQueue.setSecondButtonListener(this);
		
			UiManager.getInstance().pageQueue.showTwoChoice( MessageBox.title, Strings.CONFIRM_CLOSE, null );
		}		
		else
		{
			UiManager.getInstance().clearTransitions();
		}
	}
	
	@Override
	public void componentClick(AbstractComponent source, int x, int y, int dir) {
		// First button applies the settings without closing the page. Second button hides the
		// dialog and closes the page unsaved. A null source is ignored.
		if( source!= null && source== UiManager.getInstance().pageQueue.getFirstButton() )
		{
			apply();
		}
		else if( source!= null && source== UiManager.getInstance().pageQueue.getSecondButton() )
		{
			UiManager.getInstance().pageQueue.hide();
			UiManager.closeFrame(page, false, false);
		}
	}
	
	/**
	 * Apply the settings.
	 */
	public void apply()
	{
		// Only the selected* fields are set here; savedSkin and savedLanguage are updated inside
		// saveSourceSettings(true).
		SettingsStore.selectedLanguage = languageSelector.getText();
		SettingsStore.selectedSkin = skinSelector.getText();
		
		// A label matching none of the scale modes keeps the current platformMode.
		if( fontSizeSelector.getText().equals(Strings.SCALE_MODE_1) )
		{
			SettingsStore.platformMode = 1;
		}
		else if( fontSizeSelector.getText().equals(Strings.SCALE_MODE_2) )
		{
			SettingsStore.platformMode = 2;
		}
		else if( fontSizeSelector.getText().equals(Strings.SCALE_MODE_0) )
		{
			SettingsStore.platformMode = 0;
		}
		
		SettingsStore.saveSourceSettings(true);
	}
	
	/**
	 * Confirm to exit this page.
	 */
	public void finish()
	{
		// Restored before either branch, so the close command goes back to its previous behaviour
		// whether or not the prompt appears.
		page.commands.children[0].setClickListener(this.previousListener);
		
		if( hasChanges() )
		{
			// The second button (ApplyListener) saves the settings and the page stays open. The
			// first button (CancelListener) closes the page without saving.
			waitDialog.setSecondButtonListener(new ApplyListener( this ));
			
			waitDialog.setFirstButtonListener(new CancelListener(this));
		
			waitDialog.showTwoChoice( MessageBox.title, Strings.CONFIRM_SAVE, null );
			waitDialog.getFirstButton().fixHttpScheme(Strings.discardAction);
			waitDialog.getSecondButton().fixHttpScheme(Strings.saveAction);
		}		
		else
		{
			PopupManager.hideCurrent();
			UiManager.closeFrame(page, true, false);
		}
	}
}
