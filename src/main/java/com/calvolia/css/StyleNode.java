package com.calvolia.css;

import java.util.ArrayList;

/**
 * Element view that selectors match against; ancestor walks stop where getParentNode returns null.
 */
public interface StyleNode
{
    public abstract StyleNode getParentNode();

    public abstract String getId();

    public abstract String getDataSource();

    public abstract ArrayList getChildren();

    public abstract String getCssClass();
}
