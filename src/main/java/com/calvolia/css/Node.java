package com.calvolia.css;

import java.util.ArrayList;

/**
 * Element view that selectors match against; ancestor walks stop where getParent returns null.
 */
public interface Node
{
    public abstract Node getParent();

    public abstract String getId();

    public abstract String getTagName();

    public abstract ArrayList getAttributes();

    public abstract String getClassName();
}
