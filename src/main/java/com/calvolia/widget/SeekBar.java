/*
 * Percentage slider built from a SeekBarTrack and three TextItems: thumb carries the value label
 * above the track, while startCap and endCap carry labels beneath it at the left and right.
 * setMode decides which labels appear through showLeft and showRight, and fullLayout adds every
 * part regardless. setTag clamps "NN%" text into valueText, and parseValue clamps the number,
 * labels the thumb and moves it. relayout recomputes the height, places the parts and reapplies
 * the stored tag. The constructor builds the parts and the track first, because relayout and the
 * label setters use them.
 */
package com.calvolia.widget;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.display.Dimens;
import com.calvolia.runtime.StringUtil;

public class SeekBar extends WidgetContainer implements Bindable
{
   /**
    * Shared fonts: trackTexture for the two end labels and thumbTexture for the thumb label.
    */
   public static Object trackTexture = GraphicsHelper.setFontSize(
         GraphicsHelper.createDefaultImage(), 8);
   public static Object thumbTexture = GraphicsHelper.createTextStyle(0, 1, 16);
   public SeekBarTrack track = null;
   public TextItem thumb;
   public TextItem startCap;
   public TextItem endCap;
   String leftLabel;
   String rightLabel;
   String centerLabel;
   public String theme = "msc";
   public String labelMode = "none";
   /**
    * Left edge of the thumb in pixels; updateThumb sets it and paintOverlay applies it on each
    * paint.
    */
   public int thumbX = 0;

   public SeekBar(final int i, final int j)
   {
      super(i, j);
      this.initColors();
      this.createParts();
      this.createTrack(i);
      this.dataSource = "seekbar";
   }

   /**
    * Clears the children and appends them again, with each row stacked under the one before: thumb
    * label, then track, then the end labels.
    */
   private void layoutParts(final int trackWidth, final int h, final boolean b,
         final boolean b2)
   {
      this.reset();
      // Offsets of the inner box from the outer position, used as the origin of the first row.
      final int startY = this.getInnerY() - this.getY();
      final int startX = this.getInnerX() - this.getX();
      this.setYWithOffset(startY);
      this.setXWithOffset(startX);
      // With fullLayout every part is appended and positioned, and label visibility is controlled
      // through setEnabled instead of leaving parts out.
      if (this.fullLayout)
      {
         this.thumb.setX(startX);
         this.thumb.setY(startY);
         this.track.setY(this.thumb.getOuterHeight() + startY);
         this.track.setX(startX);
         this.track.setWidthValue(trackWidth);
         this.appendChild(this.thumb);
         this.appendChild(this.track);
         this.appendChild(this.startCap);
         this.appendChild(this.endCap);

         this.startCap.setX(startX);
         this.startCap.setY(this.thumb.getOuterHeight() + startY
               + this.track.getOuterHeight());
         // Right-aligns the end label: an inner width of 200 and a 40-wide label put it at x 160.
         this.endCap
               .setX(this.getInnerWidth() - this.endCap.getOuterWidth());
         this.endCap.setY(startY + this.thumb.getOuterHeight()
               + this.track.getOuterHeight());
         if (!(this.showLeft))
         {
            this.thumb.setEnabled(false);
         }
         else
         {
            this.thumb.setEnabled(true);
         }
         if (!(this.showRight))
         {
            this.startCap.setEnabled(false);
            this.endCap.setEnabled(false);
         }
         else
         {
            this.startCap.setEnabled(true);
            this.endCap.setEnabled(true);
         }
      }
      else if (this.showLeft)
      {
         // Without fullLayout, hidden parts are simply not appended. Here the thumb row is on top,
         // and the end labels follow only when showRight is set.
         this.thumb.setX(startX);
         this.thumb.setY(startY);
         this.track.setY(this.thumb.getOuterHeight() + startY);
         this.track.setX(startX);
         this.track.setWidthValue(trackWidth);
         this.appendChild(this.thumb);
         this.appendChild(this.track);
         if (this.showRight)
         {
            this.appendChild(this.startCap);
            this.appendChild(this.endCap);
            this.startCap.setX(startX);
            this.startCap.setY(this.thumb.getOuterHeight() + startY
                  + this.track.getOuterHeight());
            this.endCap
                  .setX(this.getInnerWidth() - this.endCap.getOuterWidth());
            this.endCap.setY(startY + this.thumb.getOuterHeight()
                  + this.track.getOuterHeight());
         }
      }
      else
      {
         // With no thumb label, the track takes the first row and any end labels sit directly
         // beneath it.
         this.track.setY(startY);
         this.track.setX(startX);
         this.track.setWidthValue(trackWidth);
         this.appendChild(this.track);
         if (this.showRight)
         {
            this.startCap.setX(startX);
            this.startCap.setY(this.track.getOuterHeight() + startY);
            this.endCap
                  .setX(this.getInnerWidth() - this.endCap.getOuterWidth());
            this.endCap.setY(startY + this.track.getOuterHeight());
            this.appendChild(this.startCap);
            this.appendChild(this.endCap);
         }
      }
   }

   /**
    * Set by applyMode: showLeft controls the thumb label and showRight controls the two end
    * labels.
    */
   public boolean showLeft = false;
   public boolean showRight = false;
   public boolean fullLayout = false;

   private void initColors()
   {
      this.marginTop = Dimens.borderWidthA;
      this.marginBottom = Dimens.borderWidthB;
      this.marginLeft = Dimens.borderWidthC;
      this.marginRight = Dimens.borderWidthD;
   }

   /**
    * "all" shows both label groups, "main" only the start and end labels, and "percentage" only
    * the value label. Anything else, null included, means "none", so labelMode always holds one of
    * these four strings.
    */
   private void applyMode(final String mode)
   {
      if (StringUtil.isEqual(mode, "all"))
      {
         this.showLeft = true;
         this.showRight = true;
         this.labelMode = "all";
      }
      else if (StringUtil.isEqual(mode, "main"))
      {
         this.showLeft = false;
         this.showRight = true;
         this.labelMode = "main";
      }
      else if (StringUtil.isEqual(mode, "percentage"))
      {
         this.showLeft = true;
         this.showRight = false;
         this.labelMode = "percentage";
      }
      else
      {
         this.showLeft = false;
         this.showRight = false;
         this.labelMode = "none";
      }
   }

   /**
    * Reads a theme property from the style sheet, passing the current theme as the fallback value.
    */
   @Override
   public void onAttached(final BasePage screen)
   {
      super.onAttached(screen);
      if (this.styleSheet != null)
      {
         this.theme = this.styleSheet.getProperty("theme", this.theme);
      }
   }

   /**
    * Sets the text shown on the thumb; parseValue calls it with the clamped value followed by "%".
    */
   public void acceptValue(final String value)
   {
      this.centerLabel = value;
      this.thumb.setText(value);
   }

   /**
    * A disabled seek bar paints no overlay. Otherwise the thumb is moved to thumbX just before
    * painting.
    */
   @Override
   public void paintOverlay(final Object g)
   {
      if (getEnabled())
      {
         this.thumb.setXWithOffset(this.thumbX);
         super.paintOverlay(g);
      }
   }

   /**
    * Sets the start label beneath the left end of the track.
    */
   public void fixHttpScheme(final String value)
   {
      this.leftLabel = value;
      this.startCap.setText(value);
   }

   @Override
   public void refresh()
   {
   }

   public void setRightLabel(final String value)
   {
      this.rightLabel = value;
      this.endCap.setText(value);
   }

   public String getMode()
   {
      return this.labelMode;
   }

   @Override
   public String getDataType()
   {
      return null;
   }

   public void setFullLayout(final boolean b)
   {
      this.fullLayout = b;
   }

   /**
    * Width that thumb positions are scaled across: the bar width minus the track button's width,
    * or the whole width before the track exists. A 300-wide bar with a 20-wide button gives 280.
    */
   protected int getUsableWidth()
   {
      int usableWidth = this.getWidth();
      if (this.track != null)
      {
         usableWidth = this.getWidth() - this.track.button.getWidth();
      }

      return usableWidth;
   }

   @Override
   public void dispose()
   {
      super.dispose();
      this.track = null;
      this.thumb = null;
      this.startCap = null;
      this.endCap = null;
      this.valueText = null;
   }

   @Override
   public void setValue(final Object value)
   {
   }

   /**
    * Creates only the parts that are still missing, so a second call keeps the existing labels and
    * their text.
    */
   public void createParts()
   {
      if (this.startCap == null)
      {
         this.startCap = new TextItem();
         this.startCap.setAlignment((byte) 4);
         this.startCap.setFont(trackTexture);
         this.startCap.setColor(7566195);
      }

      if (this.endCap == null)
      {
         this.endCap = new TextItem();
         this.endCap.setAlignment((byte) 4);
         this.endCap.setFont(trackTexture);
         this.endCap.setColor(7566195);
      }

      if (this.thumb == null)
      {
         this.thumb = new TextItem();
         this.thumb.setAlignment((byte) 4);
         this.thumb.setFont(thumbTexture);
         this.thumb.setPadding(0);
         this.thumb.setColor(3289650);
      }
   }

   /**
    * Returns 1 when the mode string differs from labelMode and -1 when it matches, and applyMode
    * runs in both cases. A null mode returns 1 and sets "none".
    */
   public byte setMode(final String mode)
   {
      byte flag = -1;
      if (!(this.labelMode.equals(mode)))
      {
         flag = 1;
      }

      this.applyMode(mode);
      return flag;
   }

   /**
    * Inclusive clamp range used by setTag and parseValue; valueText holds the clamped number
    * without "%".
    */
   int minValue = 0;
   int maxValue = 100;
   String valueText = "0";
   public int value = 0;

   public void setMaxValue(final int maxv)
   {
      this.maxValue = maxv;
   }

   /**
    * Compares the number in tag with the stored tag, then stores and applies it. A change returns
    * 0 and fires changeScript when a script or payload is set; no change returns -1. Example: with
    * "20" stored and tag "40%", the plain "40" differs, so the event fires, setTag keeps "40" and
    * parseValue shows "40%".
    */
   public byte applyPercent(final String tag)
   {
      byte flag = -1;
      String plain = tag;
      if (tag.endsWith("%"))
      {
         plain = tag.substring(0, tag.length() - 1);
      }
      if (!(this.tag.toString().equals(plain)))
      {
         if ((this.changeScript != null) || (this.payload != null))
         {
            this.fireEvent(this.changeScript, this.payload, true);
         }
         flag = 0;
      }

      // The original text, "%" included, is passed to setTag, which stores the minimum for any
      // text lacking "%".
      this.setTag(tag);
      this.parseValue(this.tag.toString());
      return flag;
   }

   @Override
   public Object getValue()
   {
      return this.valueText + "%";
   }

   /**
    * text must be a plain integer, because Integer.parseInt throws NumberFormatException
    * otherwise. With the default range of 0 to 100, 150 becomes 100 and -5 becomes 0, and the
    * thumb label and position follow.
    */
   public void parseValue(final String text)
   {
      final int v = Integer.parseInt(text);
      if (v <= this.minValue)
      {
         this.value = this.minValue;
      }
      else if (v >= this.maxValue)
      {
         this.value = this.maxValue;
      }
      else
      {
         this.value = v;
      }

      this.acceptValue(this.value + "%");
      this.updateThumb(this.value);
   }

   /**
    * Normalises the tag before the superclass stores it. "120%" leaves value at 120 but sets
    * valueText to "100". "50" without "%" becomes the minimum, which is "0" by default.
    */
   @Override
   public void setTag(final Object tag)
   {
      this.valueText = tag.toString();
      if ((this.valueText.endsWith("%")))
      {
         this.value = Integer.parseInt(this.valueText.substring(0, this.valueText.length()
               - 1));
         if (this.value >= this.maxValue)
         {
            this.valueText = Integer.toString(this.maxValue);
         }
         else if (this.value <= this.minValue)
         {
            this.valueText = Integer.toString(this.minValue);
         }
         else
         {
            this.valueText = Integer.toString(this.value);
         }

      }
      else
      {
         this.valueText = Integer.toString(this.minValue);
      }

      super.setTag(this.valueText);
   }

   public void setMinValue(final int minv)
   {
      this.minValue = minv;
   }

   /**
    * Creates the track only when it is absent, so later calls keep the first width.
    */
   public void createTrack(final int width)
   {
      if (this.track == null)
      {
         this.track = new SeekBarTrack(width, 20);
      }
   }

   /**
    * The height adds up the rows that will show. fullLayout or both labels give end labels plus
    * thumb label plus track; a single label mode gives its row plus the track; no labels gives the
    * track alone.
    */
   public void relayout(final int width)
   {
      this.setInnerWidth(width);

      if (this.fullLayout)
      {
         this.setHeight(this.startCap.getOuterHeight() + this.thumb.getOuterHeight()
               + this.track.getOuterHeight());
      }
      else if ((this.showLeft) && (this.showRight))
      {
         this.setHeight(this.startCap.getOuterHeight() + this.thumb.getOuterHeight()
               + this.track.getOuterHeight());
      }
      else if (this.showRight)
      {
         this.setHeight(this.startCap.getOuterHeight() + this.track.getOuterHeight());
      }
      else if (this.showLeft)
      {
         this.setHeight(this.thumb.getOuterHeight() + this.track.getOuterHeight());
      }
      else
      {
         this.setHeight(this.track.getOuterHeight());
      }
      this.layoutParts(this.getInnerWidth(), this.getInnerHeight(), this.showLeft,
            this.showRight);
      // Reapplies the stored tag so the thumb is placed against the new width; tag must hold
      // integer text, as setTag leaves it.
      this.parseValue(this.tag.toString());

      MscLogger.log("seekBar", "reLayout:高" + this.getHeight() + "reLayout:宽"
            + this.getWidth());
   }

   /**
    * Treats value as a percentage of the usable width and hands that position to the track. It
    * then shifts the thumb left by half its width so it centres on the point, stopping at 0. With
    * a usable width of 280 and value 50 the point is 140, so a 40-wide thumb starts at 120; value
    * 5 gives 14, which clamps to 0.
    */
   protected void updateThumb(final int value)
   {
      this.thumbX = (this.getUsableWidth() * value / 100);
      this.track.setPosition(this.thumbX);
      if (this.thumbX - this.thumb.getWidth() / 2 <= 0)
      {
         this.thumbX = 0;
      }
      else
      {
         this.thumbX -= this.thumb.getWidth() / 2;
      }
   }

   /**
    * Returns null while no tag is set.
    */
   public String getDisplayText()
   {
      return this.tag == null ? null : this.tag.toString();
   }
}
