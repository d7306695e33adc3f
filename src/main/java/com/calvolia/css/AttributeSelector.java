/*
 * Represents an attribute selector rule: a Dispatcher whose properties apply to a node only when
 * every stored condition is met by the node's name/value entries. CssParser.parseAttribute adds
 * the conditions in selector order, and CssParser.apply calls match after finding the rule by the
 * node's data source.
 */
package com.calvolia.css;

import com.calvolia.runtime.StringUtil;

import java.util.ArrayList;
import java.util.Vector;

public class AttributeSelector extends Dispatcher
{

    Vector conditions;

    AttributeSelector(String s, int i)
    {
		super(s, i);
        conditions = new Vector(2);
    }

    @Override
    Dispatcher match(StyleNode node)
    {
        // Each entry is read as a String array, with index 1 the attribute name and index 2 its
        // value. With no conditions the rule matches even when this list is null.
        ArrayList attributes = node.getChildren();
        Vector all = conditions;
        if (!all.isEmpty() && attributes == null)
            return null;
        for (int i = 0; i < all.size(); i++)
        {
            Condition condition = (Condition)all.elementAt(i);
            // Stays true until an entry with this condition's name passes its test, so a condition
            // whose name never appears rejects the node.
            boolean nm = true;
            for (int j = 0; j < attributes.size(); j++)
            {
                String attrs[] = (String[])attributes.get(j);
                String value = attrs[2];
                // Any entry with an empty value rejects the node for every condition except a
                // presence test, whatever that entry's name is.
                if (!CssParser.isNonEmpty(value) && condition.type != 1)
                    return null;
                if (!StringUtil.equalsText(condition.name, attrs[1]))
                    continue;
                if (condition.type == 1)
                {
                    nm = false;
                    break;
                }
                if (condition.type == 2 || condition.type == 7)
                {
                    if (!condition.value.equals(value))
                        return null;
                    nm = false;
                    break;
                }
                if (condition.type == 4)
                {
                    if (!value.startsWith(condition.value))
                        return null;
                    nm = false;
                    break;
                }
                if (condition.type == 6 || condition.type == 3)
                {
                    if (value.indexOf(condition.value) >= 0)
                        nm = false;
                    break;
                }
                if (condition.type != 5)
                    return null;
                if (!value.endsWith(condition.value))
                    return null;
                nm = false;
                break;
            }

            if (nm)
                return null;
        }
        return this;
    }

    void addCondition(Condition condition)
    {
        conditions.addElement(condition);
    }
}
