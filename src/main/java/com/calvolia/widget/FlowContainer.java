/*
 * Lays out inline components in rows no wider than maxWidth and builds those components from
 * markup nodes. addTag, addStyledText and addControl create widgets through HtmlBuilder and hand
 * each one to attachElement, which puts it into the owning view or a parent container.
 * appendElement queues a component on the current line, tracking lineWidth and lineHeight, and
 * flushes the line when the next item would overflow. flushLine positions the queued children left
 * to right, or right to left when the saved direction is "rtl", adds them to the page, advances
 * currentY and resets the line. setPage must be called before any method that reaches page, and
 * after dispose the instance cannot lay out anything.
 */
package com.calvolia.widget;

import com.calvolia.adapter.TextWrapper;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.display.ScreenConfig;
import com.calvolia.listener.Disposable;
import com.calvolia.runtime.StringUtil;
import com.calvolia.runtime.XmlUtil;
import com.calvolia.settings.SettingsStore;

import java.util.ArrayList;
import java.util.Hashtable;

public class FlowContainer implements Disposable,Cloneable {
	/**
	 * Passed to every builder and applyAttributes call. createSpan acts only when it is non-null,
	 * and attachLoginPanel only when it is a Page.
	 */
	public BasePage content;
	/**
	 * Maps a radio name to its SelectionGroup. When it is null, radio inputs are still created but
	 * not grouped.
	 */
	protected Hashtable radioGroups = null;
	/**
	 * View that receives flushed children and parentless elements, and the source of the left and
	 * top offsets.
	 */
	SwipeView page = null;
	public byte alignHint = -1;
      /**
       * Selects how alignItems shifts each child vertically: 1 by half the difference between
       * child height and line height, 2 by the whole difference, 0 not at all.
       */
      public byte horizontalAlign = 1;
      ////maxWidth表示出当超过此值则进行换行处理
      public int maxWidth = ScreenConfig.screenWidth;
      /**
       * Horizontal start of every row relative to the page, refreshed by updateLeftOffset.
       */
      private int leftOffset = 0;
     
      /**
       * Top of the next row, advanced by flushLine and by line breaks.
       */
      private int currentY = 0;
      /**
       * Added after each item that is neither a TextItem nor a Paragraph, both when measuring and
       * when placing a row.
       */
      private int gap = 0;
      /**
       * Added after each TextItem when measuring and placing a row.
       */
      private int lineSpacing = 0;
      /**
       * Added to currentY after each row and subtracted from the y of images.
       */
      private int baselineOffset = 0;

      /**
       * Tallest outer height among the children queued on the current line. flushLine resets it to
       * 0.
       */
      public int lineHeight = 0;
      /**
       * Components on the current line, in insertion order. flushLine empties it after placing
       * them.
       */
      public ArrayList children=new ArrayList();
      /**
       * Width used so far on the current line, including the trailing gap or spacing of the last
       * item.
       */
      public int lineWidth = 0;
      /**
       * Widest flushed line, less one gap.
       */
      public int maxContentWidth = 0;
      /**
       * Row alignment used by flushLine in both directions: 0 packs the row left, 1 packs it
       * right, 2 centers it.
       */
      public int lineAlign = 0;
      public String textAlign = "left";
      public FlowContainer(int maxWidth) {            
            this.maxWidth = maxWidth;            
      }
      /**
       * Builds the widget for an input node from its lower-cased type attribute. A missing or
       * unknown type returns null, which addTag skips.
       */
      private StyledView createInput(Object node,int fontColor,Object fontStyle,Object fontSize,StyledView parent)
      {
      	  StyledView item = null;
          String type = XmlUtil.getAttributeOrDefault(node, "type","").toLowerCase();
          if(type.equals("text")||type.equals("password"))
          {
      	    item=HtmlBuilder.createTextInput(node, type,maxWidth,content,parent);
          }
          else if(type.equals("radio"))
          {
			// A radio without a name goes under "UNNAMED", so all unnamed radios share one group
			// whenever groups are tracked.
			ToggleInput crb = HtmlBuilder.createCheckBox(node, fontColor, fontStyle, this.content, parent);
	   		   item = crb;
	   		   crb.inputType = "radio";
      		   if(crb.name==null||crb.name.equals(""))crb.name="UNNAMED";
		   	   if(radioGroups!=null)
		   	   {
	      		   // The first radio of a name creates its group and later ones join it.
	      		   if(radioGroups.containsKey(crb.name))
	      		   {
	      			   SelectionGroup rg = (SelectionGroup) radioGroups.get(crb.name);
      				   rg.addItem(crb);
	      		   }
		   		   else
		   		   {
		   			  SelectionGroup rg = new SelectionGroup();
		   			   radioGroups.put(crb.name, rg);
	      			   rg.addItem(crb);	      		   
		   		   }
		   	   }
		   	   crb.kind=2;
          }
          else if(type.equals("checkbox"))
          {
        	ToggleInput cb = HtmlBuilder.loadCheckBox(node, fontColor, fontStyle, this.content, parent);
        	item = cb;
        	cb.kind = 2;	
        	cb.inputType = "checkbox";
      	   
          }
          else if(type.equals("button")||type.equals("image")||type.equals("submit")||type.equals("reset"))
          {
        	  // Buttons are built with the container's page as owner, not the parent passed in.
        	  InputElement btf = HtmlBuilder.createButtonItem(node, fontColor, fontStyle, this.content, page);
        	  item = btf;
        	  if(item!=null)
        	  {
        		  // A button as wide as or wider than the line is narrowed to maxWidth, and its
        		  // label is cut to the width left after its margins. For example, maxWidth 300
        		  // with margins 5 and 5 leaves 290 for the text.
        		  if(btf.getWidth()>=this.maxWidth)
        		  {
        			  btf.setWidth(this.maxWidth);
        			  btf.label = TextWrapper.create().truncate(btf.getLabel(), this.maxWidth - btf.marginLeft - btf.marginRight, btf.textField.getCanvas(), fontSize);
        		  }
        	  }
          }
          else if(type.equals("hidden"))
          {
        	  item = HtmlBuilder.createHiddenItem(node, this.content, parent);
          }
          return item;
      }
      /**
       * Builds a grid panel sized to maxWidth and the page height. Because content is declared as
       * BasePage, the check fails only when content is null, and then null is returned.
       */
      private LayoutPanel createSpan(Object node,String container,String value,StyledView parent)
      {
    	  LayoutPanel item = null;
		  if(content instanceof BasePage)
		  {
			  item=HtmlBuilder.createPanelItem(node, container,value,maxWidth,page.height,page.paint,content,parent);
		  }
    	  return item;
      }

      /**
       * Reads the lineHeight field rather than the argument, so it must run before flushLine
       * clears that field. For example, with align 1, a 20-high child at y 100 on a 30-high line
       * moves to 100 + (20-30)/2 = 95. A Paragraph with a fixed y then overrides this, and each
       * child is laid out again.
       */
      private void alignItems(int lineHeight) {
            for (int index = 0; index < this.children.size(); ++index) {
                  AbstractComponent child = (AbstractComponent)this.children.get(index);
                  if (this.horizontalAlign == 1) {
                        child.setYWithOffset(child.getOuterY() + (child.getOuterHeight() - this.lineHeight) / 2);
                  } else if (this.horizontalAlign == 2) {
                        child.setYWithOffset(child.getOuterY() + (child.getOuterHeight() - this.lineHeight) * 1);
                  } else if (this.horizontalAlign == 0) {
                        ;
                  }
                  restoreBoxY(child);
                  
                  child.updateLayout();
                  
            }
      }
      /**
       * Creates the page's pull handler only once, so later login nodes are ignored while one
       * exists. Command 18 is processed for the panel before the view visits it.
       */
      private void attachLoginPanel(StyledView parent,Object node)
      {
    	  if(this.content!=null&&this.content instanceof Page)
          {
        	  Page page_ = (Page)this.content;
        	  if(page_.pullHandler==null)
        	  {
        		  page_.pullHandler = HtmlBuilder.createPanel(maxWidth);        		  
        		  page_.pullHandler.parent = parent;
        		  page_.pullHandler.applyAttributes(node, page_);
        		 
        		  UiManager.getInstance().commandProcessor.processCmd(null, (byte) 18, page_.pullHandler);
        	      page.visit((StyledView) page_.pullHandler);
        	  }
          }
      }
      /**
       * Moves a Paragraph with a fixed x to that x and returns true, which stops flushLine from
       * advancing its cursor past it.
       */
      private boolean restoreBoxX(AbstractComponent child) {
            boolean isPerDisplay = child instanceof Paragraph;
            if (isPerDisplay) {
                  Paragraph group = (Paragraph)child;
                  if (group.hasFixedX) {
                        child.setXWithOffset(group.fixedX);
                        return true;
                  }
            }
            return false;
      }

      /**
       * Moves a Paragraph with a fixed y to that y and returns true, which makes flushLine reset
       * the row height it has gathered so far.
       */
      private boolean restoreBoxY(AbstractComponent child) {
            boolean isPerDisplay = child instanceof Paragraph;
            if (isPerDisplay) {
                  Paragraph group = (Paragraph)child;
                  if (group.hasFixedY) {
                        child.setYWithOffset(group.fixedY);
                        return true;
                  }
            }
            return false;
      }


     
     /**
      * Flushes the line only when it has children; an empty line leaves currentY as it was. It
      * always returns 0.
      */
     protected int onLineBreak(SizedBox box) {
          if (this.children.size() == 0) {              
               this.currentY += (0);
          } else {
           //处理left,center,right
               
              this.flushLine();
          }
          this.lineWidth = 0;
          return this.lineWidth;
	}

	
	/**
	 * Queues a component on the current line and returns the width still free after it. Edit
	 * fields, select boxes, tree combos and Paragraphs are sized first, and the line is flushed
	 * when the item would not fit.
	 */
	protected int appendElement(AbstractComponent item) {
			int textAvailable = this.maxWidth;
		
            if (item instanceof EditField ||item instanceof SelectBox ||item instanceof TreeComboBox ||item instanceof Paragraph) {
            	// Percentage widths are taken of maxWidth, so 40 percent of 300 gives 120. A
            	// percent of -1 falls back to specWidth.
            	if(item.widthIsPercent)
            	{
            		if(item.widthPercent!=-1.0f)
            		   item.setWidthValue((int)(this.maxWidth*item.widthPercent/100.0f));
            		else
            		   item.setWidthValue(item.specWidth);
            	}            	
            	else
            	{
            	    //未指定宽度时把剩余空间给它占用；剩余空间小于最大宽度一半时占满整行并换行
	            	int available = this.maxWidth - this.lineWidth;
	            	if(!item.widthIsPercent)
	            	{            		
	        			// Paragraphs keep their width. Other fields take the remaining space, or
	        			// the full line and a fresh row when less than half is left. For example,
	        			// maxWidth 300 and lineWidth 200 leave 100, which is under 150, so the
	        			// field gets 300 and the old line is flushed before it is added.
	        			if(item instanceof Paragraph)
	            		{
	            			
	            		}
	            		else if(available < (this.maxWidth>>1)){
	            			item.setWidthValue(this.maxWidth);		
	            			flushLine();
	            		}
	            		else
		            	  item.setWidthValue(available);//剩余空间给它占用
	            	}
	            	else
	            	{
	            	    //百分比大于0时按百分比设置宽度
	            		if(item.widthPercent>0)
	            		   item.setWidthValue((int)(this.maxWidth*item.widthPercent/100.0f));
	            	}	            	
            	}
            }                        
            //处理一下换行逻辑,但如果是span,已经有自己的行内换行逻辑
            if(page instanceof Paragraph)
        	{
        		// Inside a Paragraph that wraps its content inline, the overflow check is skipped.
        		if(!((Paragraph) page).inlineWrap)
        		{
        			// Wraps only when the line already holds more than one gap, so an item wider
        			// than maxWidth on an empty line stays there rather than flushing an empty
        			// row.
        			if ((this.lineWidth + item.getOuterWidth() > this.maxWidth) && (this.lineWidth > this.gap)) {
                        this.flushLine();
                    }
        		}
        	}            
            else       	    
            if ((this.lineWidth + item.getOuterWidth() > this.maxWidth) && (this.lineWidth > this.gap)) {
                  this.flushLine();
            }
            // TextItems add lineSpacing, Paragraphs add nothing and everything else adds gap,
            // matching the cursor steps in flushLine.
            if (item instanceof TextItem) {
                  this.lineWidth += item.getOuterWidth() + this.lineSpacing;                  
            } else if (item instanceof Paragraph) {            	
            	this.lineWidth += item.getOuterWidth();                  
          }
            else {
                  this.lineWidth += item.getOuterWidth() + this.gap;
            }
            
            this.children.add(item);
            
            this.lineHeight = Math.max(this.lineHeight, item.getOuterHeight());

            // A SizedBox, as returned for hr, ends its line right after it is added.
            if(item instanceof SizedBox)
            {
            	addBreakSpacing();
            }
            
            // The result is negative when an item overflowed a line that held no more than one
            // gap.
            return textAvailable - this.lineWidth;
      }
      public WidgetContainer getPage()
      {
      	return page;
      }
      public void setPage(SwipeView page)
      {
      	this.page = page;
      }
      /**
       * With no parent, the item is visited by the view and parented to it. A TextContainer parent
       * adds it as a child and a SwipeView parent visits it. Any other parent only becomes
       * item.parent.
       */
      protected void attachElement(StyledView item,StyledView parent)
      {
      	if(parent==null)
      	{
      		page.visit(item);
      		item.parent=page;
      	}
      	else
      	{
      		
      		if(parent instanceof TextContainer)
            {
      			
      			((TextContainer)parent).addChild(item);
            }
      		else if(parent instanceof SwipeView)
      		{
      			((SwipeView)parent).visit(item);
      		}
      		item.parent = parent;
      	}
      }
      /**
       * Dispatches a node on its lower-cased tag name to the matching builder and attaches the
       * result; unrecognised tags are ignored. A color_offset of -1 selects the default link or
       * time color.
       */
      public void addTag(Object node, int color_offset,Object fontStyle,BasePage basePage,StyledView parent,Object fontSize)
      {
      	String tag_name=XmlUtil.getTagName(node).toLowerCase();
		 if(tag_name.equals("select"))
         {
			 SelectBox item = HtmlBuilder.createInputField(node, this.maxWidth,this.content,parent);
			 attachElement(item, parent);
			 
		 }         
		 else if(tag_name.equals("textarea"))
		 {
			 TextArea tea = HtmlBuilder.createTextArea(node, this.maxWidth, basePage,parent);
			 attachElement(tea, parent);
		 }
		 else if(tag_name.equals("img"))
		 {
			 ActionItem element = HtmlBuilder.createImage(node, this.maxWidth, basePage, parent);
			 attachElement(element, parent);
		 }
		 else if(tag_name.equals("input"))
         {
			 // Inputs take the view as parent when none is given, so building and attaching use
			 // the same owner.
			 StyledView p = null;
			 if(parent==null)
				 p = page;
			 else
				 p = parent;
			 StyledView item = createInput(node, color_offset,fontStyle,fontSize,p);
			 if(item!=null)
			 {
				  attachElement(item, p);
			 }
         }
		 else if(tag_name.equals("a"))
         {
			 String content_ = XmlUtil.getAttributeOrDefault(node, "href", "");
			 String target=UiManager.normalizeTarget(XmlUtil.getAttributeOrDefault(node, "target", "_self"));
			 LinkComponent text=HtmlBuilder.createTextNode(XmlUtil.getText(node), fontStyle, color_offset==-1?Constants.defaultLinkColor:color_offset, content_, target, parent);
			 text.setAction(XmlUtil.getAttributeOrDefault(node, "cache", ""));
			 // Prefetch is turned on only for the exact value "true".
			 text.setActive("true".equals(XmlUtil.getAttribute(node, "prefetch")));
			 HtmlBuilder.bindEvents(text, node);
			 text.kind = 1;
			 text.dataSource = "a";
			text.applyAttributes(node, this.content);
			 attachElement(text, parent);
			 
         }
		 else if(tag_name.equals("time"))
		 {
			 String id = XmlUtil.getAttributeOrDefault(node, "id","");
			 String style = XmlUtil.getAttributeOrDefault(node, "style", null);
			 String time_txt = XmlUtil.getText(node);
			 int value = color_offset==-1?Constants.defaultTimeColor:color_offset;
			 String timerText=StringUtil.formatTime(time_txt,style);
			 // Time text with no inherited style gets a default style with a fixed font size.
			 if(fontStyle==null)fontStyle=GraphicsHelper.setFontSize(GraphicsHelper.createTextStyle(0, 0, 8), 4);
			 LinkComponent tf=HtmlBuilder.createTextNode(timerText, fontStyle, value, null, "_self",parent);
			 tf.id = id;
			 tf.kind=3;

			 tf.dataSource = "time";
			 tf.applyAttributes(node, content);
			 
			 // Wraps the time text in a Paragraph whose height is the font size plus 4 density
			 // units.
			 Paragraph group = new Paragraph(10,10);
			 group.specHeight = GraphicsHelper.getFontSize(fontStyle)+ScreenConfig.densityScale*4;
			 group.heightIsPercent = true;
			 group.visit(tf);
			 
			 {
				 attachElement(group, parent);
			 }
			 
		 }
		 else if(tag_name.equals("hr"))
         {
			 SizedBox item = HtmlBuilder.createHorizontalRule(node,color_offset,this.maxWidth,content,parent);
			 item.setName(XmlUtil.getAttribute(node, "name"));

			 attachElement(item, parent);
			 if(parent!=null)item.parent=parent;
         }
		 else if(tag_name.equals("br"))
         {
			  LineBreak lb = new LineBreak();
			  lb.applyAttributes(node, this.content);
			  lb.dataSource = "br";
			  attachElement(lb, parent);
         }
		 else if(tag_name.equals("font")||tag_name.equals("i")||tag_name.equals("u")||tag_name.equals("strong")||tag_name.equals("d"))
		 {
			 addStyledText(node, color_offset, fontStyle, null, parent, fontSize, basePage);
		 }
      }
      /**
       * Creates a TextContainer carrying the color and style of an inline formatting element,
       * attaches it, then walks the element's children. span and div, marquee and iframe children
       * become blocks inside the container; other elements go back through addTag and addControl
       * with the container's style; text becomes text lines. parent must be non-null, since its
       * typeface is read.
       */
      public void addStyledText(Object elem,int color_offset,Object fontStyle,String cur_size,StyledView parent,Object fontSize,BasePage basePage)
      {
      	String tag_name = XmlUtil.getTagName(elem);     	  
      	int textColor=color_offset;
    	// Starts from the system normal face and size, and takes both from fontStyle when one is
    	// inherited.
    	int face = GraphicsHelper.getFontStyleFlags(GraphicsHelper.createTextStyle(0, 0, GraphicsHelper.SYSTEM_NORMAL));
    	int textSize = GraphicsHelper.getFontStyleCode(GraphicsHelper.createTextStyle(0, 0, GraphicsHelper.SYSTEM_NORMAL));
    	if(fontStyle != null){
			face = GraphicsHelper.getFontStyleFlags(fontStyle);
			textSize = GraphicsHelper.getFontStyleCode(fontStyle);
		}
		
		TextContainer tc = new TextContainer();	
		if(fontStyle!=null)tc.textHandle=fontStyle;
		tc.size = cur_size;		
		tc.parent=parent;
		tc.typeface = parent.typeface;
		// font takes its size and color from its attributes, keeping cur_size and the incoming
		// color when they are absent. Other tags OR their style flags into the inherited face, so
		// nested i and u combine.
		if(tag_name.equals("font"))
		{			
			String size = XmlUtil.getAttributeOrDefault(elem, "size", cur_size);
			tc.size = size;
			String col = XmlUtil.getAttribute(elem, "color");
			tc.colorName = col;
			if(col!=null)
				textColor = StringUtil.parseColor(col);
			if(size!=null)
				textSize =ScreenConfig.parseSizeName(size);		
		}
		else
		{
			face |= ScreenConfig.parseFontStyleFlags(tag_name);			
		}
		Object textStyle = GraphicsHelper.createTextStyle(0, face, textSize);
		tc.intSetting = textColor;
		// Replaces the fontStyle copied in earlier with the combined style.
		tc.textHandle = textStyle;
			 
		tc.applyAttributes(elem, this.content);
			 
		attachElement(tc, parent);	    	
									
		int size = XmlUtil.getChildCount(elem);
		for(int i = 0;i<size;i++)
		{
			Object childElem = XmlUtil.getChild(elem, i);
			int childType = XmlUtil.getChildType(elem, i);	
			if(XmlUtil.isElement(childElem))//node
			{					
				if(XmlUtil.getTagName(childElem).equals("span")||XmlUtil.getTagName(childElem).equals("div"))
				{
					// A dock value of 4 is handled the same as 5.
					byte dock_type=HtmlBuilder.parseFloatSide(XmlUtil.getAttributeOrDefault(childElem, "dock", "none"));
					if(dock_type==4)
						dock_type = 5;
					Paragraph span;
					if(dock_type==5)//block,使用最大宽度
						span=HtmlBuilder.createGroupItem(childElem, this.maxWidth,20,dock_type,radioGroups,this.content,tc);
					else//其它,使用页面宽度
						span=HtmlBuilder.createGroupItem(childElem, this.content.getWidth(),20,dock_type,radioGroups,this.content,tc);
						
					tc.children.add(span);
					
				}
				else if(XmlUtil.getTagName(childElem).equals("marquee"))
				{						
					byte dock_type=HtmlBuilder.parseFloatSide(XmlUtil.getAttributeOrDefault(childElem, "dock", "none"));
					if(dock_type==4)
						dock_type = 5;
					SlidingLabel span;
					if(dock_type==5)//block,使用最大宽度
						span=HtmlBuilder.createMarquee(childElem, this.maxWidth,20,dock_type,radioGroups,this.content,tc);
					else//其它,使用页面宽度
						span=HtmlBuilder.createMarquee(childElem, this.content.getWidth(),20,dock_type,radioGroups,this.content,tc);
						
					tc.children.add(span);
						
				}
				else if(XmlUtil.getTagName(childElem).equals("iframe"))
				{						
					byte dock_type=HtmlBuilder.parseFloatSide(XmlUtil.getAttributeOrDefault(childElem, "dock", "none"));
					if(dock_type==4)
						dock_type = 5;
					ComponentBox span;
					if(dock_type==5)//block,使用最大宽度
						span=HtmlBuilder.createGrid(childElem, this.maxWidth,20,dock_type,radioGroups,this.content,tc);
					else//其它,使用页面宽度
						span=HtmlBuilder.createGrid(childElem, this.content.getWidth(),20,dock_type,radioGroups,this.content,tc);
						
					tc.children.add(span);
						
				}
				else
				{						
					// Each other element is offered to both dispatchers, and a tag that neither
					// knows adds nothing.
					addTag(childElem, tc.intSetting, tc.textHandle,this.content,tc,fontSize);
					addControl(childElem, this.content, tc);
				}
			}
			else if(XmlUtil.isString(childElem))
			{					
				String text = XmlUtil.asString(childElem);					
				// Text of child type 5 keeps its whitespace and is passed with the flag set. Other
				// text is trimmed, and blank text adds no lines.
				if(childType != 5){
			    	 text = text.trim();
			     }
		       if(!text.trim().equals("")){
				    	HtmlBuilder.addTextLines(tc.children, text, tc.textHandle, tc.intSetting, tc.size, tc.typeface,tc.stringSetting,null,"_self", childType==5);
		       }						
			}
		}
		      	  
      		
      }
      /**
       * Builds the form controls that addTag does not cover. Date pickers are attached and login
       * panels installed inside their own branches; the other controls share the attach at the
       * end. Unknown tags do nothing.
       */
      public void addControl(Object elem,BasePage basePage,StyledView parent)
      {
      	AbstractComponent item = null;
      	String tag_name=XmlUtil.getTagName(elem).toLowerCase();
      	if(tag_name.equals("fileset"))
      	 {
      		 item = HtmlBuilder.createFileSelector(elem, this.maxWidth, content, parent);
      		 item.setName(XmlUtil.getAttribute(elem, "name"));
      	 }
      	 else if(tag_name.equals("combotree"))
      	 {
      		 item = HtmlBuilder.createFieldItem(elem, this.maxWidth,content,parent);
      	 }
      	 
      	 else if(tag_name.equals("date_time")){
      		 DateTimeField item2 = HtmlBuilder.createDatePicker(elem, this.maxWidth,content,parent);
      		 if(item2!=null)
      		 {
      			attachElement(item2, parent);
      		 }
      	 }
      	else if(tag_name.equals("login")){
      		attachLoginPanel(parent,elem);
     	 }
      	else if(tag_name.equals("grid"))
      	{
      		item=createSpan(elem, tag_name,XmlUtil.getAttributeOrDefault(elem, "value", ""),parent);
      	}
		else if(tag_name.equals("seekbar"))
		{
			item = HtmlBuilder.createProgressBar(elem, maxWidth,content,parent);
	   	}
		if(item!=null)
   		{
   			attachElement(item, parent);
   		}
      }
      
      
      /**
       * Replaces the map used to group radio inputs by name; null turns grouping off.
       */
      public void setRadioGroups(Hashtable radio) {
            this.radioGroups = radio;
      }
      public int getLeftOffset()
      {
      	return this.leftOffset;
      }
      /**
       * Sets the row start to the page's left inset, inner x minus x, or 0 without a page.
       */
      public void updateLeftOffset()
      {
    	   if(page!=null)
           leftOffset = page.getInnerX() - page.getX();
    	   else
    		 leftOffset = 0;
      }
      
      /**
       * Object.clone makes a shallow copy, so the clone shares children, radioGroups, page and
       * content with the original. The result is null if cloning fails.
       */
      @Override
      public Object clone() 
      {
          Object o = null;
          try {
              o = super.clone();
          } catch(CloneNotSupportedException e) {
              e.printStackTrace();
          }
          
          return o;
      }
	
      public int getCurrentY()
      {
      	return currentY;
      }

	/**
	 * Afterwards any method that reaches page or children throws.
	 */
	@Override
	public void dispose() {
		page=null;
		children = null;
		content = null;
		
	}
    /**
     * Resets the next row's top to the page's top inset, inner y minus y, or 0 without a page.
     */
    public void updateCurrentY()
    {
    	if(page!=null)
    	  currentY = page.getInnerY() - page.getY();
    	else
    	  currentY = 0;
    }
	     /**
	      * Places every queued child on one row starting at currentY and adds each to the page. It
	      * then moves currentY down by the row height plus baselineOffset, realigns the children
	      * and clears the line. An empty line returns at once. The method is synchronized on this
	      * container.
	      */
	     protected synchronized void flushLine() {
      	  if(children.size()==0)
      		  return;
      	  // Sliding labels always use 0. Markup pages, and paragraphs whose closeFooter returns
      	  // false, follow the saved direction. A paragraph keeps its current value when
      	  // closeFooter is true, and any paragraph is given the chosen alignment.
      	  if(getPage() instanceof SlidingLabel)
      		  lineAlign = 0;
      	  else if(getPage() instanceof MarkupPage)
          	  updateDirection();
      	  else if(getPage() instanceof Paragraph) 
          {
      		  if(((Paragraph) getPage()).closeFooter())
      		  {
      			 
      		  }
      		  else
      		  {
      			  updateDirection();
      		  }
          	  if(getPage() instanceof Paragraph)
          		 ((Paragraph) getPage()).align = lineAlign;
          }
      	
          int startY = currentY;            
          // Right to left, each child ends at the cursor and the cursor moves left. For example,
          // maxWidth 300, lineWidth 120, leftOffset 10 and lineAlign 1 start at 310, so a 50-wide
          // first child spans 260 to 310.
          if(StringUtil.areEqual("rtl", SettingsStore.savedDirection))
          {
            int cursor = this.leftOffset;              
            if (lineAlign==2) {
              cursor = (this.leftOffset + this.maxWidth) + (this.lineWidth - this.maxWidth)/2;
            }
            else if (lineAlign==1) {
                  cursor = this.leftOffset + this.maxWidth;
             }
             else
                  cursor = this.leftOffset + this.lineWidth;
             int height = 0;
		     for (int index = 0; index < this.children.size(); ++index) {                
		        AbstractComponent child = (AbstractComponent) this.children.get(index);
                if(page.heightIsPercent)
                {
                	int overflowHeight=currentY+lineHeight-page.getHeight();
                	if(overflowHeight>0)
                	{
                	}
                }
		        // Images are centered on maxWidth from the cursor and raised by baselineOffset.
		        // Other children sit on the row's bottom, so a 20-high child on a 30-high row at
		        // currentY 100 gets y 110.
		        if(child instanceof ImageItem)//图片占用一定的行高
		        {
		        	child.setXWithOffset((this.maxWidth-child.getOuterWidth())/2+cursor-child.getOuterWidth());
			        child.setYWithOffset(currentY-this.baselineOffset);
		        }
		        else
		        {
	              child.setXWithOffset(cursor-child.getOuterWidth() );
	              child.setYWithOffset(currentY+lineHeight-child.getOuterHeight()); 
		        }
		        if (child instanceof TextItem)
		              cursor += lineSpacing-child.getOuterWidth();
		        else if(child instanceof Paragraph)
		        {
		        	//有固定横坐标时光标不前移
		        	if(!restoreBoxX(child))
              		   cursor -= child.getOuterWidth();
		        }
		        else
		        cursor -= child.getOuterWidth() - this.gap;
		              if (child instanceof TextInput) {
		                    ((TextInput)child).editor.wrapPlaceholder();
		              }
		              // A fixed-y Paragraph resets the height gathered so far to 0, so the row
		              // height counts only the children after it.
		              if(!restoreBoxY(child))
		            	  height = Math.max(height, child.getOuterHeight());  
		              else
		            	  height = 0;
		              page.addChildItem(child);

		        }
		        // Advances by the tallest child counted, which equals lineHeight unless a fixed-y
		        // Paragraph reset the count.
		        currentY += height+this.baselineOffset;
          }
          else
          {
              // Left to right, 2 centers the line without its trailing gap and 1 packs it right.
              // For example, maxWidth 300, lineWidth 120, gap 0 and leftOffset 10 give cursor 100
              // centered and 190 right-packed.
              int cursor = this.leftOffset;              
              if (lineAlign==2) {
                cursor = this.leftOffset + (this.maxWidth - (this.lineWidth - this.gap))/2;
              }
              else if (lineAlign==1) {
                    cursor = this.leftOffset + this.maxWidth - this.lineWidth;
               }
              int height = 0;
		        for (int index = 0; index < this.children.size(); ++index) {                
		                AbstractComponent child = (AbstractComponent) this.children.get(index);
		                if(page.heightIsPercent)
                        {
                        	int overflowHeight=currentY+lineHeight-page.getHeight();
                        	if(overflowHeight>0)
                        	{
                        	}
                        }
                        if(child instanceof ImageItem)//图片占用一定的行高
                        {
                        	child.setXWithOffset((this.maxWidth-child.getOuterWidth())/2+cursor);
        			        child.setYWithOffset(currentY-this.baselineOffset);
                        }
                        else
                        {
		                child.setXWithOffset(cursor);
		                child.setYWithOffset(currentY+lineHeight-child.getOuterHeight());
		                
		                }
		                if (child instanceof TextItem)
		                      cursor += child.getOuterWidth() + lineSpacing;
		                else if(child instanceof Paragraph)
				        {
				        	//有固定横坐标时光标不前移
				        	if(!restoreBoxX(child))
		              		   cursor += child.getOuterWidth();
				        }
		                else
		                cursor += child.getOuterWidth() + this.gap;
		                if (child instanceof TextInput) {
		                    ((TextInput)child).editor.wrapPlaceholder();
		                }
		                if(!restoreBoxY(child))
		                  height = Math.max(height, child.getOuterHeight());
		                else
		                	height = 0;
		                page.addChildItem(child);		                                       

		        	
		        }
		        	currentY += height+this.baselineOffset;          	
          }
          
          // Must run before the clear below, since alignItems reads children and lineHeight.
          alignItems(currentY-startY);
          children.clear();
          // The trailing gap is left out of the recorded content width.
          maxContentWidth = Math.max(maxContentWidth, lineWidth-gap);
          lineWidth = 0;
          lineHeight = 0;
	     }
	     /**
	      * Packs rows right (1) for a saved "rtl" direction and left (0) otherwise.
	      */
	     protected void updateDirection()
	     {
	    	  if("rtl".equals(SettingsStore.savedDirection))
	    	  {
	    		  lineAlign = 1;
	    	  }
	    	  else
	    		  lineAlign = 0;
	     }
	
	
		
		/**
		 * An empty line, or a line of zero height, first adds one blank line to currentY: top and
		 * bottom break spacing plus the base line height. Any queued children are then flushed. It
		 * always returns 0.
		 */
		protected int addBreakSpacing() {
        
          if(this.children.size()==0)
          {
          	currentY += (LineBreak.topSpacing+LineBreak.bottomSpacing+ScreenConfig.baseLineHeight);
          }
          else
          {
        	  if(this.lineHeight==0)
              {
              	currentY += (LineBreak.topSpacing+LineBreak.bottomSpacing+ScreenConfig.baseLineHeight);
              }
        	  this.flushLine();
          }
          this.lineWidth = 0;
          return this.lineWidth;
    }

}
