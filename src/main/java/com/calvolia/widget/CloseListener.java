package com.calvolia.widget;

/**
 * Any click re-runs layout on the target TextArea. The coordinates and action code are ignored.
 */
class CloseListener implements ComponentClickListener
{
   final TextArea target;

   CloseListener(TextArea textArea)
   {
      this.target = textArea;
   }

   @Override
   public void componentClick(BaseComponent2 inputElement, int x, int y, int action)
   {
      target.layout();
   }
}
