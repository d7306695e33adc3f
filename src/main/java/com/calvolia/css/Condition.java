/*
 * One attribute test; a new condition is a presence test (type 1) until the parser sets another
 * type.
 */
package com.calvolia.css;

class Condition
{
    String name;
    int type;
    String value;

    Condition()
    {
        type = 1;
        value = "$";
    }

    public String toString()
    {
        return "key:" + name + ";type:" + type + ";value:" + value;
    }
}
