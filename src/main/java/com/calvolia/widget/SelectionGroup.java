/*
 * Keeps at most one of a set of Enableable items selected and makes the group the click listener
 * of each item. A clicked component must implement Enableable; a TextItem owned by a ToggleInput
 * with an on or off value also has those values applied.
 */
package com.calvolia.widget;

import java.util.ArrayList;

/**
 * 组合选择框，checkbox和单选框单选切换
 * 
 */
public class SelectionGroup implements ComponentClickListener{
	ArrayList items = null;
	public SelectionGroup() {
		items=new ArrayList();
	}
	public void addItem(Enableable item) {
		// Adding an item that is already selected deselects every earlier item and sets its value
		// to "false", so the newest selected item wins; earlier items must then be Bindable.
		if(item.isEnabled()){
			for(int i=0;i<items.size();i++){
				Enableable ute=(Enableable)items.get(i);
				ute.setEnabled5(false);
					((Bindable)ute).setValue("false");
			}
		}
		items.add(item);
		if(item instanceof InputElement){
			((InputElement)item).setClickListener(this);
		}else if(item instanceof ToggleInput){
			((ToggleInput)item).setListener(this);
			((ToggleInput) item).group=this;
		}
	}
	public void setAllSelected(boolean isEnabled) {
		if(items!=null){
			for(int i=0;i<items.size();i++){
					((Enableable)items.get(i)).setEnabled5(isEnabled);
			}
		}
	}
	@Override
	public void componentClick(AbstractComponent component, int eventId, int modifiers, int count) {
		for(int idx=0;idx<items.size();idx++){
			Enableable compo=(Enableable)items.get(idx);
			compo.setEnabled5(false);
		}
		((Enableable)component).setEnabled5(true);
		if (component instanceof TextItem) {
			LinkComponent owner = ((TextItem) component).owner;
			if (owner instanceof ToggleInput) {
				ToggleInput toggle = ((ToggleInput) owner);
				if(toggle.onValue!=null||toggle.offValue!=null)
				toggle.applyValues(toggle.onValue,toggle.offValue);
			}
		}
		
	}
}
