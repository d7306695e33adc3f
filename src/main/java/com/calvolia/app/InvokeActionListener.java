/*
 * Click handler that hides the owner's uiTask, then runs updateApp with the three app strings in
 * constructor order. Any exception is printed and stays inside the click.
 */
package com.calvolia.app;

import com.calvolia.widget.ComponentClickListener;
import com.calvolia.widget.AbstractComponent;

class InvokeActionListener
    implements ComponentClickListener
{
	final AppManager owner;
	final String first;
	final String second;
	final String third;
	
    InvokeActionListener(AppManager fragment, String restartFirstApp, String upgradeSecondApp, String presetApp)
    {
        owner = fragment;
        first = restartFirstApp;
        second = upgradeSecondApp;
        third = presetApp;
    }

    public void componentClick(AbstractComponent uiComponent, int i, int j, int k)
    {
        owner.uiTask.hide();
        try
        {
            owner.updateApp(first, second, third);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }
}
