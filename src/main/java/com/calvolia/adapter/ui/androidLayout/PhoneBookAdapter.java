/*
 * Feeds a list view with phone-book rows built from the data source's contacts, each read as a
 * ViewConfig. The constructor records the first position of every run of equal hint texts, and
 * getView shows a letter header only at those positions. Rows are recycled through a ColorHolder
 * kept as the view tag. A row whose recorded style no longer matches the data source's theme is
 * rebuilt, since the theme decides which child views the holder looks up and which ones getView
 * fills. Texts are cut to fixed lengths, and each row gets click listeners carrying its contact.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvolia.adapter.MscLogger;
import com.calvolia.mscapp.ResourceIds;
import com.calvolia.runtime.StringUtil;
import com.calvolia.widget.HtmlBuilder;
import com.calvolia.widget.PhoneBookComponent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PhoneBookAdapter extends ArrayAdapter
{
  /**
   * Layout resource inflated for every new row; its root must be a LinearLayout, since getView
   * casts it.
   */
  private int layoutResId;
  PhoneBookComponent dataSource;
  /**
   * Maps hint text to row position; it stays empty when the index is off, and getView then skips
   * header handling entirely.
   */
  public HashMap sectionIndexes;

  public PhoneBookAdapter(Context context, int layoutId, PhoneBookComponent dataSource, boolean showIndex)
  {
    // The adapter is backed by the contacts list itself, and every element must be a ViewConfig or
    // the casts below throw.
    super(context, layoutId, dataSource.contacts);
    if (this.dataSource != null) {
      this.dataSource = null;
    }
    this.dataSource = dataSource;
    List items = this.dataSource.contacts;
    this.layoutResId = layoutId;

    // Maps each section title to the position of its first item
    HashMap indexer = new HashMap();
    if (this.sectionIndexes != null)
      this.sectionIndexes.clear();
    if (showIndex)
    {
      // Example: hints A, A, B, B, C give {A: 0, B: 2, C: 4}. A hint that comes back after
      // another, as in A, B, A, is overwritten by put, so the map ends as {A: 2, B: 1}.
      for (int j = 0; j < items.size(); j++)
      {
        String sectionTitle = ((ViewConfig)items.get(j)).getHintText();
        // The first item always gets an entry, whatever its hint.
        String l = "#";
        if (j - 1 >= 0) {
          l = ((ViewConfig)items.get(j - 1)).getHintText();
        }
        if (j == 0 || !l.equals(sectionTitle)) {
          indexer.put(((ViewConfig)items.get(j)).getHintText(), j);
        }
      }
    }

    setSectionIndexes(indexer);
  }

  /**
   * Parses "yyyy-MM-dd HH:mm" and reformats it relative to now. Today gives "HH:mm", an earlier
   * day this year gives "MM-dd", and an earlier year gives "yyyy-MM". Later dates keep the full
   * input pattern. If parsing fails, including on null input, the result is "".
   */
  private String formatTime(String strTime)
  {
    String strDate = "";
    try {
      SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
      Date date = formatter.parse(strTime);
      Calendar cal = Calendar.getInstance();
      cal.setTime(date);
      cal.get(5);

      Date curDate = new Date();
      Calendar currCal = Calendar.getInstance();
      currCal.setTime(curDate);
      if (currCal.get(1) == cal.get(1))
      {
        if (currCal.get(6) == cal.get(6)) {
          formatter.applyPattern("HH:mm");
        } else if (currCal.get(6) > cal.get(6)) {
          formatter.applyPattern("MM-dd");
        }
      } else if (currCal.get(1) > cal.get(1)) {
        formatter.applyPattern("yyyy-MM");
      }

      strDate = formatter.format(date);
      System.out.println(strDate);
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    return strDate;
  }

  public HashMap getSectionIndexes()
  {
    return this.sectionIndexes;
  }

  public void setSectionIndexes(HashMap sectionIndexes) {
    this.sectionIndexes = sectionIndexes;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent)
  {
    try
    {
      // Binding relies on the item being a ViewConfig; a failed cast lands in the catch at the end
      // and yields a null view.
      final ViewConfig data = (ViewConfig)getItem(position);

      ColorHolder viewHolder = null;

      MscLogger.logDebug("PhoneBookAdapter getView mCompoentPoneBook.style=" + this.dataSource.getTheme());

      // A recycled row is reused only when it was built for the same theme, compared ignoring
      // case; otherwise it is dropped so the lookups below run again for the current theme.
      if (convertView != null) {
        viewHolder = (ColorHolder)convertView.getTag();
        if (!viewHolder.style.equalsIgnoreCase(this.dataSource.getTheme()))
        {
          convertView = null;
        }
      }

      if (convertView == null) {
        LayoutInflater vi = LayoutInflater.from(getContext());
        // The inflated root is not attached to parent here; the list view attaches the returned
        // row itself.
        convertView = (LinearLayout)vi.inflate(this.layoutResId, null);
        viewHolder = new ColorHolder();
        viewHolder.style = this.dataSource.getTheme();

        viewHolder.background = ((RelativeLayout)convertView.findViewById(ResourceIds.idBackground));

        viewHolder.background.setBackgroundColor(Color.parseColor(this.dataSource.HEADER_COLOR));

        viewHolder.background.setOnTouchListener(new PressColorListener(this, viewHolder));

        // Only the RECENT and RESULT styles have a pressed background; it is looked up here with
        // its own touch listener, and the right-hand click is attached to it at the end of
        // getView.
        if ((viewHolder.style.equals(this.dataSource.RECENT_KEY)) || (viewHolder.style.equals(this.dataSource.RESULT_KEY)))
        {
          viewHolder.pressedBackground = ((RelativeLayout)convertView.findViewById(ResourceIds.idPressedBackground));
          viewHolder.pressedBackground.setBackgroundDrawable(this.dataSource.avatar);
          viewHolder.pressedBackground.setOnTouchListener(new PressBackgroundListener(this, viewHolder));
        }

        viewHolder.iconView = ((ImageView)convertView.findViewById(ResourceIds.idIconView));
        viewHolder.titleView = ((TextView)convertView.findViewById(ResourceIds.idTitleView));

        // Each style looks up only the child views it fills and the rest stay null, so the binding
        // section must branch on the same theme or it would reach a view that was never looked up.
        if ((viewHolder.style.equals(this.dataSource.CONTACT_KEY_1)) || (viewHolder.style.equals(this.dataSource.CONTACT_KEY_4)))
        {
          viewHolder.subtitleView = ((TextView)convertView.findViewById(ResourceIds.idSubtitleView));
          viewHolder.subtitleView.setBackgroundColor(this.dataSource.pageIndex);
          viewHolder.subtitleView.setTextColor(this.dataSource.pageCount);
          viewHolder.detailView = ((TextView)convertView.findViewById(ResourceIds.idDetailView));
        } else if (viewHolder.style.equals(this.dataSource.CONTACT_KEY_2)) {
          viewHolder.subtitleView = ((TextView)convertView.findViewById(ResourceIds.idSubtitleView));
          viewHolder.subtitleView.setBackgroundColor(this.dataSource.pageIndex);
          viewHolder.subtitleView.setTextColor(this.dataSource.pageCount);
          viewHolder.detailView = ((TextView)convertView.findViewById(ResourceIds.idDetailView));
          viewHolder.captionView = ((TextView)convertView.findViewById(ResourceIds.idCaptionView));
        } else if ((viewHolder.style.equals(this.dataSource.RESULT_KEY)) || (viewHolder.style.equals(this.dataSource.RECENT_KEY)))
        {
          viewHolder.subtitleView = ((TextView)convertView.findViewById(ResourceIds.idSubtitleView));
          viewHolder.subtitleView.setBackgroundColor(this.dataSource.pageIndex);
          viewHolder.subtitleView.setTextColor(this.dataSource.pageCount);
          viewHolder.captionView = ((TextView)convertView.findViewById(ResourceIds.idCaptionView));
          viewHolder.noteView = ((TextView)convertView.findViewById(ResourceIds.idNoteView));
          viewHolder.tagView = ((TextView)convertView.findViewById(ResourceIds.idTagView));
          viewHolder.extraView = ((TextView)convertView.findViewById(ResourceIds.idExtraView));
          viewHolder.valueView = ((TextView)convertView.findViewById(ResourceIds.idValueView));
          viewHolder.statusIcon = ((ImageView)convertView.findViewById(ResourceIds.idStatusIcon));
        } else if (viewHolder.style.equals(this.dataSource.CONTACT_KEY_5)) {
          // These two styles show the title untruncated; CONTACT_KEY_6 also allows a 10-character
          // action text instead of 5.
          viewHolder.noTruncate = true;
        } else if (viewHolder.style.equals(this.dataSource.CONTACT_KEY_6)) {
          viewHolder.wideTruncate = true;
          viewHolder.captionView = ((TextView)convertView.findViewById(ResourceIds.idCaptionView));
          viewHolder.noTruncate = true;
        }

        viewHolder.letterBar = ((LinearLayout)convertView.findViewById(ResourceIds.idLetterBar));
        viewHolder.letterView = ((TextView)convertView.findViewById(ResourceIds.idLetterView));

        // Storing the holder as the tag lets the next getView call for this view skip inflation
        // and all lookups.
        convertView.setTag(viewHolder);
      }

      String titleText = data.getSubtitleText();
      // Titles longer than 5 characters keep their first 5 plus an ellipsis, e.g. "Alexander"
      // becomes "Alexa...".
      if ((titleText.length() > 5) && (!viewHolder.noTruncate)) {
        titleText = titleText.substring(0, 5) + "...";
      }
      viewHolder.titleView.setText(titleText);
      viewHolder.titleView.setTextColor(Color.parseColor(this.dataSource.getTextColor()));

      if (viewHolder.iconView != null) {
        String fileName = data.resolveFilePath();
        // The holder outlives a single contact, so the bitmap shown for the previous contact is
        // recycled before a new one is loaded at 50 by 50.
        if (viewHolder.bitmap != null) {
          viewHolder.bitmap.recycle();
        }
        if (!StringUtil.isEmpty((Object) fileName)) {
          viewHolder.bitmap = HtmlBuilder.loadBitmap(50, 50, fileName);
        }

        // With an empty file name no new bitmap is loaded and the field keeps the one recycled
        // above, so the isRecycled test sends the row to a placeholder: the F drawable for label
        // F, matched ignoring case, else the default.
        if ((StringUtil.isEmpty(viewHolder.bitmap)) || (viewHolder.bitmap.isRecycled()))
        {
          if (data.getLabelText().equalsIgnoreCase("F")) {
            viewHolder.iconView.setImageResource(ResourceIds.drawableIconF);
          }
          else
            viewHolder.iconView.setImageResource(ResourceIds.drawableIconDefault);
        }
        else {
          viewHolder.iconView.setImageBitmap(viewHolder.bitmap);
        }
      }

      // The section header is shown only on the first item of its section
      if (this.sectionIndexes.size() > 0) {
        // When non-empty the map holds every hint; a hint missing from it makes the unboxing
        // throw, and the catch then returns a null view.
        int lastPosition = ((Integer)this.sectionIndexes.get(data.getHintText())).intValue();
        if (position == lastPosition)
        {
          viewHolder.letterView.setText(data.getHintText());
          // Both branches set visibility because a recycled row may still show an earlier header.
          viewHolder.letterBar.setVisibility(View.VISIBLE);
          viewHolder.letterBar.setBackgroundColor(Color.parseColor(this.dataSource.getBorderColor()));
        } else {
          viewHolder.letterBar.setVisibility(View.GONE);
        }
      }
      String valueText = data.getValueText();
      if (valueText.length() > 5) {
        valueText = valueText.substring(0, 5) + "...";
      }
      String actionText = data.getActionText();

      // Action texts are cut at 10 characters for the wide style and 5 otherwise, e.g. "Call
      // mobile" becomes "Call ..." at 5.
      int maxLen = viewHolder.wideTruncate ? 10 : 5;
      if (actionText.length() > maxLen) {
        actionText = actionText.substring(0, maxLen) + "...";
      }

      // The branches test the current theme, which matches the holder's style because rows built
      // for another theme were rebuilt above.
      if ((!this.dataSource.getTheme().equals(this.dataSource.CONTACT_KEY_1)) && (!this.dataSource.getTheme().equals(this.dataSource.CONTACT_KEY_4)))
      {
        if (this.dataSource.getTheme().equals(this.dataSource.CONTACT_KEY_2))
        {
          if (StringUtil.isEmpty((Object) valueText)) {
            viewHolder.subtitleView.setVisibility(View.GONE);
          } else {
            viewHolder.subtitleView.setVisibility(View.VISIBLE);
            viewHolder.subtitleView.setText(valueText);
          }

          viewHolder.detailView.setText(data.getExtraText());

          viewHolder.captionView.setText(actionText);
        } else if (this.dataSource.getTheme().equals(this.dataSource.RESULT_KEY))
        {
          // Result and recent rows never show the letter header, whatever the section map says.
          viewHolder.letterBar.setVisibility(View.GONE);
          if (StringUtil.isEmpty((Object) valueText)) {
            viewHolder.subtitleView.setVisibility(View.GONE);
          } else {
            viewHolder.subtitleView.setVisibility(View.VISIBLE);
            viewHolder.subtitleView.setText(valueText);
          }

          viewHolder.captionView.setText(actionText);

          viewHolder.noteView.setText(data.getFooterText());

          String captionText = data.getCaptionText();
          // Captions are allowed 12 characters before the ellipsis.
          if (captionText.length() > 12) {
            captionText = captionText.substring(0, 12) + "...";
          }
          viewHolder.tagView.setText(captionText);
        } else if (this.dataSource.getTheme().equals(this.dataSource.RECENT_KEY)) {
          viewHolder.letterBar.setVisibility(View.GONE);
          if (StringUtil.isEmpty((Object) valueText)) {
            viewHolder.subtitleView.setVisibility(View.GONE);
          } else {
            viewHolder.subtitleView.setVisibility(View.VISIBLE);
            viewHolder.subtitleView.setText(valueText);
          }

          viewHolder.captionView.setText(actionText);

          viewHolder.noteView.setText(data.getFooterText());
          // A non-empty note is wrapped in parentheses, e.g. "work" becomes "(work)"; an empty one
          // clears any text left by a recycled row.
          if (!data.getNoteText().equalsIgnoreCase("")) {
            viewHolder.extraView.setText("(" + data.getNoteText() + ")");
          } else {
            viewHolder.extraView.setText("");
          }
          String time = data.getTagText();
          // formatTime returns an empty string when the tag text does not parse, so the time view
          // is then blanked.
          String formatTime = formatTime(time);
          if (!StringUtil.isEmpty(viewHolder.valueView)) {
            viewHolder.valueView.setText(formatTime);
          }
          // The status icon is set only for O and I, matched ignoring case.
          if (data.getIconText().equalsIgnoreCase("O"))
            viewHolder.statusIcon.setImageResource(ResourceIds.drawableStatusO);
          else if (data.getIconText().equalsIgnoreCase("I")) {
            viewHolder.statusIcon.setImageResource(ResourceIds.drawableStatusI);
          }
        } else if (this.dataSource.getTheme().equals(this.dataSource.CONTACT_KEY_6))
        {
          viewHolder.captionView.setText(actionText);
          viewHolder.captionView.setVisibility(View.VISIBLE);
        }

      }
      else
      {
        if (StringUtil.isEmpty((Object) valueText)) {
          viewHolder.subtitleView.setVisibility(View.GONE);
        } else {
          viewHolder.subtitleView.setVisibility(View.VISIBLE);
          viewHolder.subtitleView.setText(valueText);
        }

        viewHolder.detailView.setText(data.getExtraText());

        // CONTACT_KEY_4 fills the same views as CONTACT_KEY_1 but hides the letter header.
        if (this.dataSource.getTheme().equals(this.dataSource.CONTACT_KEY_4)) {
          viewHolder.letterBar.setVisibility(View.GONE);
        }
      }

      // Every row gets the left click on its background; result and recent rows also get the right
      // click on the pressed background, which only those styles look up.
      if ((!viewHolder.style.equals(this.dataSource.RESULT_KEY)) && (!viewHolder.style.equals(this.dataSource.RECENT_KEY)))
      {
        viewHolder.background.setOnClickListener(new LeftClickListener(this, data));
      }
      else
      {
        viewHolder.background.setOnClickListener(new LeftClickListener(this, data));
        viewHolder.pressedBackground.setOnClickListener(new RightClickListener(this, data));
      }
    } catch (Exception e) {
      e.printStackTrace();
      convertView = null;
    }

    return convertView;
  }
}
