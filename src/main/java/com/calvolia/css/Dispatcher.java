/*
 * One style rule with its property map, also used as the accumulator that CssParser.apply merges
 * into and as the StyleSource handed to callers. kind records the selector form that built it: 1
 * for plain and comma rules, 2 class, 4 id, 5 attribute, 6 child, 7 adjacent, 8 descendant, 9
 * pseudo. name holds the element text written before '.' or '#'. args holds a combinator rule's
 * ancestor selectors in selector order.
 */
package com.calvolia.css;

import com.calvolia.runtime.StringUtil;

import java.util.HashMap;

class Dispatcher implements StyleSource
{

	String name;
	String args[];
	int specificity;
	HashMap properties;
	int kind;
	String text;

	Dispatcher() {
		specificity = 0;
		kind = 1;
		args = null;
		properties = new HashMap(2);
	}

	/**
	 * The property map and args array are cloned, so rules split from one comma or combinator
	 * selector do not share them.
	 */
	Dispatcher(Dispatcher source, String key) {
		this(key);
		if(source != null) {
			properties =(HashMap) source.properties.clone();
			args = source.args == null ? null : source.args.clone();
			kind = source.kind;
        }
	}

	Dispatcher(String key) {
		specificity = 0;
		kind = 1;
		args = null;
		properties = new HashMap(2);
		text = key;
	}

	Dispatcher(String strID,int i) {
	 this(strID);
	 kind = i;
	}

    static boolean safeEquals(Object first, Object second) {
		if(second != null && first != null) return first.equals(second);
		else return false;
    }

    int argCount() {
    	return args == null ? 0 : args.length;
    }

    /**
     * Kind 8 matches when, walking up from the parent, ancestors match args from last to first:
     * for args ["div","ul"], some ancestor must be "ul" and a higher one "div". Kind 1 always
     * matches, and kind 2 matches when the node's data source equals name or name is empty. Every
     * other kind, child and adjacent included, returns null here.
     */
    Dispatcher match(StyleNode node) {
    if(kind == 8) {
        // walk up the ancestors, consuming the selector arguments from the last one down
        int i = argCount() - 1;
        StyleNode current = node;
        for(; i >= 0; i--) {
            for(current = current.getParentNode(); current != null; current = current.getParentNode()) {
                if(safeEquals(args[i], current.getDataSource())) {
                    if(i == 0)
                        return this;
                    break;
                }
                StyleNode parent = current.getParentNode();
                // A node that is its own parent ends the search for this argument, so the walk
                // cannot cycle on it.
                if(current.equals(parent)) {
                    current = parent;
                    break;
                }
            }
            if(current == null)
                return null;
        }
    } else if(kind != 6) {
        if(kind == 1)
        	return this;
        if(kind == 2 && (StringUtil.equalsText(node.getDataSource(), name) || !CssParser.isNonEmpty(name)))
        	return this;
    }
    return null;
    }

    /**
     * Copies style's properties into this map, replacing existing values only when overwrite is
     * set; a null style changes nothing. Returns this.
     */
    public Dispatcher merge(Dispatcher style,boolean overwrite){
    if(style != null) {
		String keys[] = (String [])style.properties.keySet().toArray(new String[0]);
        for(int i = 0; i < keys.length; i++){
            if(!properties.containsKey(keys[i]))
            properties.put(keys[i], style.properties.get(keys[i]));
            else {
				if(overwrite) {
					properties.remove(keys[i]);
					properties.put(keys[i], style.properties.get(keys[i]));
				}
			}
		}
    }
    return this;
    }

    /**
     * An empty stored value counts as missing here, so the default is returned.
     */
    public String getValue(String propertyName, String defaultValue) {
    	String property = (String)properties.get(propertyName);
    	if(property==null||property.equals(""))
    		property = defaultValue;
    	return property;
    }


	public void mergeMissing(Dispatcher dispatcher) {
        String keys[] = (String[])dispatcher.properties.keySet().toArray(new String[0]);
        for(int i = 0; i < keys.length; i++){
            if(!properties.containsKey(keys[i])) properties.put(keys[i], dispatcher.properties.get(keys[i]));
        }
    }

    void setProperty(String key, Object value) {
        if(key != null && value != null)
            properties.put(key, value);
    }

    public String[] getValues(String propertyName)
    {
    	String css = getRaw(propertyName);
    	if(css == null)
    		return new String[0];
        // Runs of spaces collapse to one before splitting on a space; a missing property gives an
        // empty array.
        css = css.replaceAll(" +", " ");
    	return CssUtils.split(css, " ");
    }

	/**
	 * One-argument forms the widgets read a property with: the stored value or null, empty values
	 * included.
	 */
	public String getValue(String key){
		return getRaw(key);
	}

	public String getProperty(String key){
		return getRaw(key);
	}

	public String getAttribute(String key){
		return getRaw(key);
	}

	/**
	 * Same as getValue(propertyName, defaultValue).
	 */
	public String getProperty(String propertyName, String defaultValue){
		return getValue(propertyName, defaultValue);
	}

	public String getRaw(String key){
	    if(key == null || key.equals(""))
		return null;
	    else
		return (String)properties.get(key);
	}

	/**
	 * Grows args by one slot per call, keeping earlier arguments in order.
	 */
	void addArg(String  string) {
		if(args == null) args = new String[0];
		String sa [] = new String[args.length + 1];
		System.arraycopy(args, 0, sa, 0, args.length);
        args = sa;
        args[args.length - 1] = string;
    }

	/**
	 * Writes args from last to first, then "key:value;" pairs, or "." when there are no
	 * properties.
	 */
	public String toString(){
		StringBuffer buf=new StringBuffer();
		int i=argCount()-1;
		while(i>=0) {
			buf.append(args[i]).append(' ');
			i--;
		}
		if(properties.isEmpty())
			buf.append(".");
		else {
			String keys[] = (String [])properties.keySet().toArray(new String[0]);
        		for(int ii = 0; ii < keys.length; ii++){
          			buf.append(keys[ii]).append(":").append(properties.get(keys[ii]).toString()).append(";");
        		}
		}
		return buf.toString();
	}
}
