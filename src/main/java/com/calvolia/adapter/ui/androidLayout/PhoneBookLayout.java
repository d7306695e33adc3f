/*
 * Phone book list built from a PhoneBookComponent. When the model has a cursor, initListView
 * inflates the XML layout, picks a row layout and index visibility from the model's theme,
 * attaches a PhoneBookAdapter, and builds an AlphabetIndexer over the cursor's nameAtoZ column.
 * Scroll and letter-change listeners are attached only when there are contacts, and both are
 * constructed with this layout. nextLetter walks the letters against the adapter's section map.
 * Every layout pass invalidates the parent, and every touch sends a refresh message first.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AlphabetIndexer;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.mscapp.ResourceIds;
import com.calvolia.widget.PhoneBookComponent;

import java.util.HashMap;

/** 
 * 自定义的电话本列表控件
 */
public class PhoneBookLayout extends AbsoluteLayout implements LayoutProvider
{
	private Activity activity;
	private PhoneBookComponent model; // 数据对象，封装了需要显示的列表中的数据，对应每个条目一行
	ListView listView; // 显示列表用的view
	public PhoneBookAdapter adapter; // 列表中每行的布局的适配器
	HashMap indexMap; // 索引数据，用于快速定位分组的字母
	LinearLayout indexBar; // 右侧的字母索引条
	TextView hintView; // 滑动的时提示正在浏览哪个字母的view
	AlphabetIndexer indexer; // 字母索引
	private PhoneBookLetterListView letterList; // 触摸显示字母快速定位条目的控件
	Handler handler; // 用于异步处理隐藏字母的view
	HideViewTask scrollListener; // 隐藏字母view的任务
	private RelativeLayout rootView; // 根布局
	RelativeLayout indexLayout; // 字母提示的父容器
	TextView indexLetterView; // 字母对应的文本view
	/**
	 * This order is used both for the AlphabetIndexer sections and for nextLetter's walk.
	 */
	String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"; // 所有字母的序列
	int selectedIndex = -1; // 当前用户选择的字母的下标

	/**
	 * 构造方法 根据参数模型对象构造界面 model 封装了要显示的数据及其它界面属性的模型对象
	 */
	public PhoneBookLayout(Context context, PhoneBookComponent m)
	{
		super(context);
		activity = (Activity) context;
		model = m;
		// Without a cursor nothing is inflated, so listView, adapter, indexMap and the other views
		// stay null.
		if (model.cursor != null)
		{
			initListView();
		}
	}

	/**
	 * 初始化布局的方法，布局在xml中设置
	 */
	private void initListView()
	{
		// Any exception, such as Color.parseColor rejecting a bad color string, stops the rest of
		// setup, so the root view may never be added.
		try
		{
			rootView = (RelativeLayout) LayoutInflater.from(activity).inflate(ResourceIds.phonebookLayout, null);
			indexBar = (LinearLayout) rootView.findViewById(ResourceIds.phonebookIndexBar);
			
			hintView = (TextView) rootView.findViewById(ResourceIds.phonebookHint);
			listView = (ListView) rootView.findViewById(ResourceIds.phonebookList);
			
			letterList = (PhoneBookLetterListView) rootView.findViewById(ResourceIds.phonebookLetterList);
			listView.setBackgroundColor(Color.parseColor(model.ITEM_COLOR));
			// 根据不同的样式类型，选用不同的xml布局
			int layoutID = ResourceIds.phonebookItemDefault; // 默认显示当前Adapter使用的默认的布局文本
			boolean isShowIndex = true; // 是否显示右侧的字母索引
			if (model.getTheme().equals(model.CONTACT_KEY_3))
			{
				layoutID = ResourceIds.phonebookItemContact;
				isShowIndex = true;
			}
			else if (model.getTheme().equals(model.RESULT_KEY))
			{
				layoutID = ResourceIds.phonebookItemResult;
				letterList.setVisibility(View.GONE);
				indexBar.setVisibility(View.GONE);
				isShowIndex = false;
			}
			else if (model.getTheme().equals(model.RECENT_KEY))
			{
				layoutID = ResourceIds.phonebookItemRecent;
				letterList.setVisibility(View.GONE);
				indexBar.setVisibility(View.GONE);
				isShowIndex = false;
			}
			else if (model.getTheme().equals(model.CONTACT_KEY_4))
			{
				layoutID = ResourceIds.phonebookItemDefault;
				letterList.setVisibility(View.GONE);
				indexBar.setVisibility(View.GONE);
				isShowIndex = false;
			}
			else if (model.getTheme().equals(model.CONTACT_KEY_5))
			{
				layoutID = ResourceIds.phonebookItemIndexed;
				isShowIndex = true;
			}
			else if (model.getTheme().equals(model.CONTACT_KEY_6))
			{
				layoutID = ResourceIds.phonebookItemIndexed;
				isShowIndex = true;
			}

			indexBar.setBackgroundColor(Color.parseColor(model.getBorderColor()));
			letterList.setHighlightColor(model.getHighlightColor());
			MscLogger.logDebug("DHPhoneBookLayout initListView style =" + layoutID);
			adapter = new PhoneBookAdapter(activity, layoutID, model, isShowIndex);
			listView.setAdapter(adapter);
			// Section map from the adapter, which nextLetter uses to skip letters that have no
			// entries.
			indexMap = adapter.getSectionIndexes();
			if (isShowIndex)
			{
				// The cursor must have a nameAtoZ column; the indexer's sections follow the
				// letters string.
				indexer = new AlphabetIndexer(model.cursor, model.cursor.getColumnIndex("nameAtoZ"), letters);
			}
			
			if (model.contacts.size() > 0)
			{
				setScrollListener();
				letterList.setOnLetterChangedListener(new SelectionHintListener(this));
			}
			adapter.notifyDataSetChanged();
		
			// The inflated root is added only after the adapter and listeners are in place.
			addView(rootView);
			
			//初始化任务对象和消息处理对象
			handler = new Handler();
			scrollListener = new HideViewTask(this);
			
			//初始化逻辑
			initIndexViews(); 
		}
		catch (Exception e)
		{
			MscLogger.logDebug("DHPhoneBookLayout initListView is error!");
			e.printStackTrace();
		}

	}

	/** 
	 * <p>实现父类接口，得到容器活动的动态布局</p>
	 * @return 
	 * @see com.calvolia.adapter.ui.androidLayout.LayoutProvider#getContentLayout() 
	 */
	@Override
	public AbsoluteLayout getContentLayout()
	{
		return this;
	}

	

	/**
	 * 初始化逻辑
	 */
	private void initIndexViews() 
	{
		
		indexLayout = (RelativeLayout) rootView.findViewById(ResourceIds.phonebookIndexLayout); // 用来覆盖中间大的字母提示，并显示
		indexLetterView = (TextView)indexLayout.findViewById(ResourceIds.phonebookIndexLetter);
	}
	

	/**
	 * <p>设置监听器，对控件的滚动事件进行处理</p>
	 */
	private void setScrollListener()
	{
		listView.setOnScrollListener(new IndexScrollListener(this));
	}

	/**
	 * 获取下一个字母
	 * @param ch
	 * @return
	 */
	public String nextLetter(String ch){
		// Returns the first letter after ch that has a section. For example, "B" with sections {A,
		// D} gives "D". A ch not in letters starts from "A". "Z", or no later section, gives
		// null.
		int i = letters.indexOf(ch);
		if (i + 1 >= letters.length())
		{
			return null;
		}
		String textchar = String.valueOf(letters.charAt(i+1));
		// The recursion is bounded: at most 25 calls, one per remaining letter.
		if(!indexMap.containsKey(textchar)){
			return nextLetter(textchar);
		}else{
			return textchar;
		}
	}
	
	//容器布局填充之后更新
	@Override 
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		// The parent is invalidated after each layout pass so it redraws; a parent that is not a
		// View, or no parent at all, is only logged.
		if(getParent() instanceof View){
			//调用父类刷新此控件
			View parent = (View)getParent();
			parent.invalidate();
			MscLogger.logAtLevel("DHPhone", "ywg Run DHPhoneLayout.onLayout() Call parent.invalidate and parent is not null ", "D");
		}else{
			MscLogger.logAtLevel("DHPhone", "ywg Run DHPhoneLayout.onLayout() getparent is null", "E");
		}
	}
	
	/**
	 * 触摸时发送刷新消息
	 */
	 @Override
	 public boolean onTouchEvent(MotionEvent event)
	 {
	  // A refresh is requested before the default handling, whatever super returns.
	  PlatformUtil.sendRefreshMessage();
	  return super.onTouchEvent(event);
	 }
}
