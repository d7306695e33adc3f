/*
 * Checked parse error, raised when a rule body does not open with '{'.
 */
package com.calvolia.css;

public class Bound extends Exception
{

    Bound(String s)
    {
		super(s);
    }
}
