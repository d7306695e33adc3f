/*
 * Mutable holder for a key and value with a label, count, index and enabled flag; setters store
 * values unchecked, and fields stay null, 0 or false until set.
 */
package com.calvolia.adapter.data;

public class Record
{
	private String key;
	private String value;
	private int count ;
	private String label ;
	private int index ;
	private boolean enabled;     
        
	public String getKey() {
		return key;
	}
	public void setCount(int count){
		this.count = count;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public String getValue() {
		return value;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public int getCount() {
		return count;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getLabel() {
		return label;
	}
	public int getIndex() {
		return index;
	}
	public boolean isEnabled() {
		return enabled;
	}
	
	
	
	
}
