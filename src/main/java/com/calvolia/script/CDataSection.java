/*
 * Script text node for CDATA: withListener stores the owning element, builds its own XML node from
 * that element's user data via XmlUtil, and copies the held text into it.
 */
package com.calvolia.script;

import com.calvolia.runtime.XmlUtil;

class CDataSection extends TextObject {
   public CDataSection() {
      super(prototype);
   }

   @Override
   public Node withListener(XmlElement element) {
      this.listener = element;
      this.userData = XmlUtil.createElement(element.userData, null);
      XmlUtil.setText(this.userData, this.text);
      return this;
   }

   @Override
   public String toString() {
      return "[object CDATASection]";
   }
}
