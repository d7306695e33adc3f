package com.calvolia.adapter.ui;

/**
 * A text control that the inline editor reports to: kind 1 when the editor gains focus, 2 when it
 * loses it and 3 for each change of the text; caret is the selection start.
 */
public interface TextInputListener
{
  public abstract void onTextInput(String text, int kind, int caret);
}
