package com.calvolia.widget;

import com.calvolia.adapter.ui.androidLayout.AppPageView;

/**
 * A wrapped paragraph holding two strings. applyText runs its text as script only when the layout
 * source is an AppPageView.
 */
public class InputItem extends Paragraph {
    private String pagePath = "";
    private String subtext = "";

    public InputItem(int itemW, int itemH) {
        super(itemW, itemH);
        this.setWrapped(true);
    }

    public void acceptValue(String s) {
        pagePath = s;
    }

    public String updateTailRange() {
        return subtext;
    }

    public void fixHttpScheme(String subtext) {
        this.subtext = subtext;
    }

    public String describe() {
        return this.pagePath;
    }

    public void applyText(String text) {
        if (getLayoutSource() != null &&
                getLayoutSource() instanceof AppPageView) {
            ((AppPageView)getLayoutSource()).executeJs(text);
        }
    }

    /**
     * The selected entries in list order: the child rows that show a check box and are checked.
     * Returns null when none is.
     */
    public AbstractComponent[] getFields() {
        java.util.Vector checked = new java.util.Vector();
        for (AbstractComponent child = firstChild; child != null; child = child.previous) {
            if (child instanceof ListItemCell && ((ListItemCell) child).isChecked()
                    && ((ListItemCell) child).showCheckbox) {
                checked.addElement(child);
            }
        }
        if (checked.isEmpty()) {
            return null;
        }
        AbstractComponent[] fields = new AbstractComponent[checked.size()];
        checked.copyInto(fields);
        return fields;
    }

    /** A page embedded here went back: the embedded web content goes back too. */
    public void onBack() {
        applyText("history.back();");
    }
}
