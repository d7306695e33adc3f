package com.calvolia.widget;

/**
 * Any click opens the platform editor of the target TextArea. The coordinates and action code are ignored.
 */
class CloseListener implements ComponentClickListener
{
   final TextArea target;

   CloseListener(TextArea textArea)
   {
      this.target = textArea;
   }

   @Override
   public void componentClick(AbstractComponent inputElement, int x, int y, int action)
   {
      target.showEditor();
   }
}
