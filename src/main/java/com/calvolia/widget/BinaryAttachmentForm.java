/*
 * Shows a list of file attachments as FileView rows inside a ChoiceGroup, under a menu button, a
 * right-aligned name, count and size header, and a drop-down of attachment kinds. New files arrive
 * through processBack as a path string or a NewsItem array. Each one becomes a local NewsItem, and
 * showAttachment builds its row and records it in itemViews. The menu button fills the drop-down
 * from the hasFile, hasPhoto, hasAudio and hasVideo flags. getValue and toString walk the rows
 * along their previous links to report them, and most changes end in relayout, which recomputes
 * positions, the count text and the height.
 */
package com.calvolia.widget;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.data.FileUtil;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.app.AppManager;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.listener.BackProcessor;
import com.calvolia.request.BaseRequest;
import com.calvolia.request.RequestFactory;
import com.calvolia.request.RequestTask;
import com.calvolia.runtime.DrawableCache;
import com.calvolia.runtime.StringUtil;
import com.calvolia.runtime.Task;
import com.calvolia.settings.SettingsStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class BinaryAttachmentForm extends WidgetContainer implements Bindable,ComponentClickListener, BackProcessor,Task{
  /**
   * unit, margin and gap all scale with ScreenConfig.densityScale: at a scale of 2 the container
   * margins are 2 and gap is 20.
   */
  static final int unit = 1 * ScreenConfig.densityScale;
  /**
   * Static, so every instance shares it. The recording file is named "audio" plus this counter
   * plus PlatformInfo.dot and the audio type, both when stopping and when deleting.
   */
  static long audioCounter = 0;
  private static int gap = 10*ScreenConfig.densityScale;
  private static final int margin = unit;
  /**
   * openAttachment appends downloadAction as the do= value whenever a format is given. It compares
   * the format with openAction only to change the request flags.
   */
  public static String openAction = "open";
  public static String downloadAction = "download";
  public FileView fileView;
  public ArrayList items = null;
  /**
   * Maps each NewsItem to the FileView that showAttachment built for it; showItem, refresh and
   * removeItem find rows only through this table.
   */
  private Hashtable itemViews = null;
  /**
   * Copy of entries taken by setValue(Object); refresh treats any entry missing from it as new and
   * rebuilds its row.
   */
  private ArrayList lastItems = null;
  /**
   * The MenuEntry options this form put into attachmentList. clearItems uses it to remove exactly
   * these, and rebuildList uses it to tell whether the list is empty.
   */
  private ArrayList addedItems = null;
  String targetFrame = null;
  public boolean hasFile = true;
  public boolean photoChecked = true;
  public boolean hasPhoto = false;
  public boolean hasAudio =false;
  public boolean hasVideo = false;
  public boolean allowEdit = true;
  public boolean allowSave = true;
  public boolean allowOpen = true;
  public boolean hasSelection = true;
  String cachePath = null;
  String basePath = null;
  String pendingPath = null;
  private String selectedKey = null;
  private boolean readOnly = false;
  /**
   * While this is above zero, excute rewrites the elapsed-time text, measured from startTime.
   */
  public byte recordState = 0;
  long startTime = 0;
  String elapsedLabel = null;
  private byte viewMode = 0;
  /**
   * Despite its name this holds the form width. It starts at 95 percent of the screen width (480
   * gives 456), and relayout resets it to width.
   */
  private int viewHeight = ScreenConfig.screenWidth*95/100;
  public SelectBox attachmentList = null;
  private boolean showMenu = true;
  InputElement recordButton;
  InputElement deleteButton;
  private InputElement menuButton;
  private TextItem nameLabel;
  private TextItem countLabel;
  private TextItem sizeLabel;
  public ChoiceGroup itemContainer;
  /** Space between the menu row and the attachment list (the layout itself uses gap). */
  int spacing;
  
  
  /**
   * Builds the children once against the starting width and appends them in a fixed order;
   * relayout later repositions them against the real width.
   */
  public BinaryAttachmentForm(int width) {
    super(10, 10);
    bgColor = Constants.PANEL_BACKGROUND;
    text = null;
    normalBackground = null;
   addedItems = new ArrayList(10);
    items = new ArrayList(); 
    itemViews = new Hashtable();
    
    recordButton =new InputElement(Strings.recordLabel);
    deleteButton =new InputElement(Strings.deleteLabel);
    spacing = gap;
    menuButton = new InputElement(Strings.menuLabel);
    menuButton.setClickListener(this);
    Object labelFont = GraphicsHelper.createTextStyle(0, 0, 8);
    nameLabel = new TextItem();
    nameLabel.setText(Strings.nameHeader);
    nameLabel.setColor(Constants.TEXT_COLOR);
    nameLabel.setFont(labelFont);
    // All three labels use nameLabel's height, so their bottoms line up with the bottom edge of
    // the menu button row.
    nameLabel.setY(menuButton.getHeight()-nameLabel.getHeight());
    
    countLabel = new TextItem();
    countLabel.setText(String.valueOf(0));
    countLabel.setColor(Constants.COUNT_COLOR);
    countLabel.setFont(labelFont);
    countLabel.setY(menuButton.getHeight()-nameLabel.getHeight());
    
    sizeLabel = new TextItem();
    sizeLabel.setText(Strings.sizeHeader);
    sizeLabel.setColor(Constants.TEXT_COLOR);
    sizeLabel.setFont(labelFont);
    sizeLabel.setY(menuButton.getHeight()-nameLabel.getHeight());
    
    // The labels sit flush right: with a width of 456 and label widths 60, 10 and 40, name starts
    // at 346, count at 406 and size at 416.
    nameLabel.setX(viewHeight-(nameLabel.getWidth()+countLabel.getWidth()+sizeLabel.getWidth()));
    countLabel.setX(nameLabel.getX()+nameLabel.getWidth());
    sizeLabel.setX(viewHeight-sizeLabel.getWidth());
    attachmentList = new ActionClickHandler(this);//添加附件下拉列表
    attachmentList.buildPopup();
    attachmentList.setY(menuButton.getHeight()+gap);
    
    // 附件容器列表
    itemContainer = new ChoiceGroup(viewHeight);
    itemContainer.setY(menuButton.getHeight()+gap);
    itemContainer.marginLeft = margin;
    itemContainer.marginRight = margin;
    itemContainer.marginTop = margin;
    itemContainer.marginBottom = margin;
    itemContainer.bgColor = Constants.CHOICE_COLOR;
    itemContainer.setX(0);
    
    // The height covers the menu row, the gap and the item container; the drop-down list shares
    // the container's Y.
    setWidth(viewHeight);
    setHeight(itemContainer.getOuterHeight()+menuButton.getOuterHeight()+gap);
    
    appendChild(attachmentList);
    appendChild(menuButton);
    appendChild(nameLabel);
    appendChild(countLabel);
    appendChild(sizeLabel);
    appendChild(itemContainer);
  }

  /**
   * Each option is marked state 1, given the shared icon and this form as click listener, then
   * recorded in addedItems so clearItems can take it out again.
   */
  void addItems( SelectBox listView, ArrayList items ) {
    for(int i=0;i<items.size();i++){
      MenuEntry it = (MenuEntry)items.get(i);
      it.setState(1);
      it.setValue(Assets.getInstance().getIcon());
      it.setClickListener(this);
      listView.addOption(it);
      addedItems.add(it);
      // Layout is recomputed after every single option, not once at the end.
      relayout();
    }
  }

  /**
   * Nothing is added when has is false, so the drop-down shows only the kinds whose flag is set.
   */
  void addItem(SelectBox listView,boolean has, String content ) {
    if(has){
        MenuEntry it = new MenuEntry();
        it.setState(1);
        it.setValue(Assets.getInstance().getIcon());
        it.setClickListener(this);
        it.setCaption(content);
        
        listView.addOption(it);
        addedItems.add(it);
        relayout();
    }
  }

  // cuts the child chain after the child at the given index, skipping action items
  @Override
  public void setChildIndex( int index ) {
    // The walk goes from firstChild along previous links and stops before lastChild. itemCount is
    // recounted and includes ActionItem nodes, but those are skipped for the index. For children
    // A, an ActionItem, B and C with index 2: A gives 1, the action item is skipped, and B gives
    // 2, so B becomes lastChild and itemCount ends at 3. Index 0 resets instead, and an index at
    // or past itemCount cuts nothing.
    int realIndex = 0;
    if(index==0){
      reset();
    }else if(index<itemContainer.itemCount){
      itemContainer.itemCount = 0;
      AbstractComponent temp = firstChild;
      while(temp!=lastChild){
        itemContainer.itemCount++;
        if(temp instanceof ActionItem){
          temp = temp.previous;
          continue;
        }
        realIndex++;
        if(realIndex==index){
          lastChild = temp;
          lastChild.previous = null;
          break;
        }
        temp = temp.previous;
      }
    }
    refreshLayout2();
    if(UiManager.getCurrentFrame() instanceof Page){
      Navigator.refreshPage((Page)UiManager.getCurrentFrame());
    }
    LockEventManager.markRepaint();
  }

  // replaces the child at the given index, or appends the item when the index is past the end
  @Override
  public void setProperty( int index, Object value ) {
    // Children are matched in previous-link order, and ActionItem nodes are not counted. On a
    // match, the new item takes the old one's position and width and is linked in its place.
    // firstChild or lastChild moves to it when the old child was one of them.
    if(value instanceof BaseComponent){
      BaseComponent item = (BaseComponent)value;
      AbstractComponent temp = firstChild;
      int realIndex = 0;
      loop:while(temp!=null){
        if(temp instanceof ActionItem){
          
        }else{
          if(index==realIndex){
            if(!temp.equals(item)){
              item.setX(temp.getX());
              item.setY(temp.getY());
              item.setWidth(width-2);
              if(temp.next!=null){
                if(lastChild.equals(temp)){
                  lastChild = item;
                }
                item.next = temp.next;
                temp.next.previous = item;
                temp.next = null;
              }
              if(temp.previous!=null){
                if(firstChild.equals(temp)){
                  firstChild = item;
                }
                item.previous = temp.previous;
                temp.previous.next = item;
                temp.previous = null;
              }
            }
            realIndex++;
            break loop;
          }
          realIndex++;
        }
        
        
        // Moving along previous is forward here: firstChild is the head of the chain and lastChild
        // its tail.
        temp = temp.previous;
      }
      // After a match realIndex is one past index, so nothing is appended. With three counted
      // children and index 5, the loop ends with realIndex 3; since 5 is at least 3, the item is
      // linked after lastChild, placed below it, and the form grows by its height.
      if(index>=realIndex){
        item.setY(lastChild.getY()+lastChild.getHeight());
        lastChild.previous = item;
        item.next = lastChild;
        lastChild = item;
        item.setX(1);
        item.setWidth(width-2);
        setHeight(getHeight()+item.getHeight());
        this.itemContainer.itemCount++;
      }
      item.setParent(this);
      item.setClickListener(this);
      if(UiManager.getCurrentFrame() instanceof Page){
        Navigator.refreshPage((Page)UiManager.getCurrentFrame());
      }
      LockEventManager.markRepaint();
    }
  }

  public  void showAttachment( NewsItem item,BasePage page ) {
    FileView fv = null;
    try {
     // The file size is kept in item.timestamp as an int. If the file cannot be resolved or
     // measured, the exception is printed and no row is added.
     item.timestamp = (int)FileUtil.fileSize(FileUtil.resolveFile(item.subtitle));
    } catch (Exception ex) {
      ex.printStackTrace();
      return;
    }
    {
      fv = new FileView(this,getWidth(),item,page);
      fv.setContainer(item.getContainer());
     fv.modifiedTime = item.time;
     fv.rowColor = item.bgColor;
     fv.initContent();
      
      itemContainer.setWrap(false);
      fv.load();
      // The row is parked off-screen until the container lays it out.
      fv.setX(-1000);
      fv.setY(-1000);
      itemContainer.addChildItem(fv);
      // itemCount is kept by hand here and in removeItem; the count label and setChildIndex read
      // it.
      itemContainer.itemCount++;
      // Recording the row here is what lets showItem, refresh and removeItem find it later.
      itemViews.put(item, fv);
      visit((StyledView)item);
    }
  }
  
  public void setValue(String v){
    selectedKey = v;
  }
  
  public boolean onItemSelected( Object o, AbstractComponent component ) {
    if(o != null){
      Page page = (Page)o;
    }
    return showItem(component, true);
  }
  
  /**
   * Collects a String[] of name, path and local flag for every FileView inside any ChoiceGroup
   * child. A local item, one whose network is "localization", is named by its last path segment;
   * others use sortKey.
   */
  @Override
  public Object getValue() {
    Vector v = new Vector();
    AbstractComponent c = firstChild;
    while(c!=null){
      if(c instanceof ChoiceGroup){
        AbstractComponent t = ((ChoiceGroup)c).firstChild;
        while(t!=null){
          if(t instanceof FileView){
            NewsItem item = ((FileView)t).item;
              boolean lac = item.network.equals("localization");
              String name;
              if(lac){
                name = FileBrowser.lastSegment(item.subtitle);
              }else{
                name = item.sortKey;
              }
              // A path such as "jsdata:a:b" becomes appsDataPath plus the current app id plus
              // "/jsdata/a/b", with every colon turned into a slash.
              if(item.subtitle!=null&&item.subtitle.startsWith("jsdata:")){
                String item3 = item.subtitle.replace(':', '/');
                v.addElement(new String[]{name,ScreenConfig.appsDataPath+AppManager.currentApp.appId+"/"+item3,String.valueOf(lac)});
              }else{
                v.addElement(new String[]{name,item.subtitle,String.valueOf(lac)});
              }
          }
        t = t.previous;
        }
      }
      c = c.previous;
    }
    // An empty result is reported as null, not as an empty Vector.
    return v.size()==0?null:v;
  }
  
  @Override
  public void paintOverlay( Object sc ) {
    super.paintOverlay(sc);
  }
  
  /**
   * Picks the request by address. URLs get a fresh task for the account alias, ".mscp" files go to
   * the command processor with code 20 and produce no task, and anything else is loaded as a
   * resource. The name is built and navigated to only when a task exists.
   */
  public void openAttachment( String fileUrl, String fileFormat ) {
    RequestTask tk = null;
    try {
      if(fileUrl!=null){
        if(StringUtil.isUrl(fileUrl)){
          tk = RequestFactory.createTask(SettingsStore.accountAlias);
        }else if(fileUrl.endsWith(".mscp")){
          UiManager.getInstance().commandProcessor.processCmd(null, (byte)20, new String[]{fileUrl,"true"});
        }else{
          tk =(RequestTask) HtmlBuilder.loadResource(this, fileUrl);
          
        }
        StringBuffer sb ;
        if(tk!=null){
          tk.setTarget("_blank");
          sb = new StringBuffer();
          // With fileUrl "docs/a.pdf", a format given and showMenu true, the name becomes
          // "?action=viewfileremote&url=docs/a.pdf&do=" followed by downloadAction. An address
          // that already holds "?action" is used as it is.
          if(fileUrl.indexOf("?action")==-1){
            sb.append("?action=viewfileremote");
            sb.append("&").append("url=");
            sb.append(fileUrl);
          }else{
            sb.append(fileUrl);
          }
          if(fileFormat!=null){
            sb.append('&');
            sb.append("do=");
            sb.append(downloadAction);
            // For the open format the task is marked disabled, not secure and served from cache.
            if(fileFormat.equals(openAction)){
              tk.enabled = false;
              tk.secure = false;
              tk.fromCache = true;
            }
            if(!StringUtil.isEmpty(targetFrame)){
              tk.payload = targetFrame;
            }
          }
          if(!showMenu){
            sb.append("&showmenu=false");
          }
          tk.setName(sb.toString());
          UiManager.getInstance().navigate(tk);
        }
      }
      
      
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  /**
   * Reports a click as handled only when the container handled it and the form is enabled; the
   * container still receives the click while the form is disabled.
   */
  @Override
  public boolean clickAt( AbstractComponent child, int atX, int atY ) {
    if(super.clickAt(child, atX, atY)&&isEnabledFlag())
      return true;
    else
      return false;
  }
  
  /**
   * Selects the row mapped to a NewsItem and returns true. Any other component, or an exception
   * while selecting, returns false.
   */
  public boolean showItem( AbstractComponent o, boolean query ) {
    boolean haszoom = false;
    if(o instanceof NewsItem){
      try{
        NewsItem item = (NewsItem)o;
          ListItemCell itemcell = (ListItemCell)itemViews.get(item);
          itemContainer.select(itemcell);
          haszoom= true;
          relayout();
        
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return haszoom;
  }

  public void setData( Object obj ) {}
  
  public void setPhotoChecked( boolean b ) {
    photoChecked = b;
  }
 
  /**
   * The argument is not read. The current entries are appended to lastItems, which is created on
   * first use, so repeated calls add repeated copies.
   */
  @Override
  public void setValue( Object value ) {
    Vector entries = this.entries;
    if(lastItems == null){
      lastItems = new ArrayList();
    }
    if(entries!=null){
      for(int i=0;i<entries.size();i++){
        lastItems.add(entries.get(i));
      }
    }
  }
  
  /**
   * Does nothing while the form is disabled. Drop-down options navigate only when checked, and the
   * popup is hidden either way; buttons are told apart by their label text.
   */
  @Override
  public void componentClick( AbstractComponent component, int cx, int cy, int keyCode ) {
    if(isEnabledFlag()){
    if(component instanceof MenuEntry){
      if(component instanceof MenuEntry&&((MenuEntry)component).checked){
        onRelease();
        BaseRequest tk ;
        String addr = ((MenuEntry)component).getHref();
        // An address that is a URL gets a task named by it; any other address is passed to
        // createSimpleTask.
        if(StringUtil.isUrl(addr)){
          BaseRequest temp = RequestFactory.createTask(SettingsStore.accountAlias);
          temp.setName(addr);
          tk = temp;
        }else{
          tk = RequestFactory.createSimpleTask(addr, SettingsStore.accountAlias);
        }
        tk.setTarget(((MenuEntry)component).getTarget());
        UiManager.getInstance().navigate(tk);
      }
      PopupManager.hideCurrent();
      
    }else if(component instanceof InputElement){
      String action = ((InputElement)component).getLabel();
      if(action.equals(Strings.stopLabel)){
        UiManager.getInstance().pageQueue.clear();
        DrawableCache.getInstance().release(this);
        PlatformInfo.handleAudioOperation(this, "stop", "audio"+audioCounter+PlatformInfo.dot+PlatformInfo.audioType, null);
        // Stopping hands the full recording path to processBack, which adds the file as a new
        // attachment row.
        processBack(basePath+"audio"+audioCounter+PlatformInfo.dot+PlatformInfo.audioType);
      }else if(action.equals(Strings.deleteLabel)){
        // The delete button stops playback and deletes the recording file.
        stopAudio();
      }else if(action.equals(Strings.menuLabel)){
        clearItems();
        addItem(attachmentList,hasFile, Strings.fileMenuLabel);
        addItem(attachmentList,hasPhoto, Strings.photoMenuLabel);
        addItem(attachmentList,hasAudio, Strings.audioMenuLabel);
        addItem(attachmentList,hasVideo, Strings.videoMenuLabel);
        // When the file kind is the only one offered and hasSelection is false, the drop-down is
        // skipped and the page opens straight away.
        if(hasFile&&!hasSelection&&!hasPhoto&&!hasAudio&&!hasVideo){
          submit();
        }else{
          attachmentList.openList(false);
        }
        
      }
    }
    }
  }
    
  /**
   * For each entry not seen by the last setValue(Object) call, its old view is removed from the
   * container and showItem is called for it. Errors are printed, not thrown.
   */
  @Override
  public void refresh(){
    try {
      if(this.entries!=null){
        for(int i=0;i<this.entries.size();i++){
          AbstractComponent item = (AbstractComponent)this.entries.get(i);
          if(!lastItems.contains(item)){
            Object v = itemViews.get((NewsItem)item);
            itemContainer.removeChild((AbstractComponent)v);
            showItem(item, true);
          }
        }
      }
      if (getPage() instanceof Page) {
          Navigator.refreshPage((Page) getPage());
        }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }
  public void setHasSelection( boolean b ) {
    hasSelection =b;
    
  }
  
 /**
  * Once disposed, addedItems is null, so clearItems skips its removal loop.
  */
 @Override
 public void dispose(){
   super.dispose();
   if(addedItems!=null){
     addedItems.clear();
     addedItems = null;
   }
 }
 
 public String getSelectedKey(){
   return selectedKey;
 }
 public void setReadOnly( boolean b ) {
   readOnly = b;
 }
 /**
  * A new width needs a full relayout because the header labels are placed against it.
  */
 @Override
 public void setWidthValue( int w ) {
   super.setWidthValue(w);
   relayout();
 }
 /**
  * Formats the time since startTime as zero-padded hours, minutes and seconds and shows it in the
  * page queue. For example, 3725 seconds gives h 1, m 2, s 5, shown as "01:02:05"; hours of 100 or
  * more are printed in full.
  */
 @Override
 public void excute() {
   if(recordState>0){
     long countTime = (System.currentTimeMillis()-startTime)/1000;
     StringBuffer sb = new StringBuffer();
     long h = countTime/3600,m = countTime%3600/60,s= countTime%3600%60;
     if(h<10){
       sb.append("0").append(h).append(":");
     }else{
       sb.append(h).append(":");
     }
     if(m<10){
       sb.append("0").append(m).append(":");
     }else{
       sb.append(m).append(":");
     }
     if(s<10){
       sb.append("0").append(s);
     }else{
       sb.append(s);
     }
     this.elapsedLabel = Strings.elapsedPrefix+sb.toString();
     UiManager.getInstance().pageQueue.setText(elapsedLabel);
   }
 }
  /**
   * Returns 1 when the platform supports photos, setting the flag; returns 2 when it does not,
   * leaving hasPhoto unchanged. setAudioMode and setVideoMode follow the same rule.
   */
  public byte setPhotoMode( boolean b ) {
    int ret = 0;
     if(PlatformInfo.photoEnable){
       hasPhoto =b;
       ret = 1;
     }else{
       ret = 2;
     }
     
     return (byte)ret;
  }
  
  public boolean getReadOnly() {
    return readOnly;
  }
  
  public byte setAudioMode( boolean b ) {
    int ret = 0;
    if(PlatformInfo.audioEnable){
      hasAudio =b;
      ret = 1;
    }else{
      ret = 2;
    }
    
    return (byte)ret;
  }
  
  public void rebuildList(){
    // The options are added only when none are present, and the file option is offered regardless
    // of hasFile.
    if(addedItems.size()==0){
      addItem(attachmentList,true, Strings.fileMenuLabel);
      addItem(attachmentList,hasPhoto, Strings.photoMenuLabel);
      addItem(attachmentList,hasAudio, Strings.audioMenuLabel);
      addItem(attachmentList,hasVideo, Strings.videoMenuLabel);
    }
    attachmentList.popup.setListener(attachmentList);
    attachmentList.popup.removeListener(attachmentList);
    // The count text and inner height are refreshed on every call.
    countLabel.setText(String.valueOf(itemContainer.itemCount));
    setInnerHeight(itemContainer.getOuterHeight()+attachmentList.getHeight());
  }
  
  public void clearItems(){
    // Removes only options this form added, clearing the list's selection when it points at one of
    // them, then forgets them.
    attachmentList.pendingItem = null;
    if(addedItems!=null){
      for(int i=0;i<addedItems.size();i++){
        MenuEntry obj = (MenuEntry)addedItems.get(i);
        if(obj!=null){
          attachmentList.removeOption(obj, true);
          if(obj.equals(attachmentList.selected)){
            attachmentList.selected = null;
          }
        }
      }
      addedItems.clear();
    }
  }
  
  public byte setVideoMode( boolean b ) {
    int ret = 0;
    if(PlatformInfo.videoEnable){
      hasVideo =b;
      ret = 1;
    }else{
      ret = 2;
    }
    return (byte)ret;
  }
  
  /**
   * Deletes the numbered recording file; an IOException from the delete is printed and ignored.
   */
  public void stopAudio(){
    DrawableCache.getInstance().release(this);
    UiManager.getInstance().pageQueue.clear();
    PlatformInfo.handleAudioOperation(this, "stop", "audio", null);
    try{
      FileUtil.deleteFile(basePath+"audio"+audioCounter+PlatformInfo.dot+PlatformInfo.audioType);
    }catch (IOException e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Opens page mode 2 with the selected key and the read-only flag.
   */
  public void submit(){
    UiManager.getInstance().openPage(this, (byte)2, null, false, true,null,getSelectedKey(),getReadOnly());
  }
  
  public void relayout(){
    // Takes the current width as the layout width. It then places the menu at the origin, the
    // header labels flush right against the inner width and the item container a gap below the
    // menu, and sets the height as the constructor does.
    viewHeight = width;
    setWidth(viewHeight);
    menuButton.setX(0);
    menuButton.setY(0);
    // With no attachment kind enabled, the menu button is hidden.
    if((!hasFile&&!hasPhoto&&!hasAudio&&!hasVideo)){
      menuButton.setVisible(false);
    }else{
      menuButton.setVisible(true);
    }
    countLabel.setText(String.valueOf(itemContainer.itemCount));
    nameLabel.setX(getInnerWidth()-(nameLabel.getWidth()+countLabel.getWidth()+sizeLabel.getWidth()));
    nameLabel.setY(menuButton.getHeight()-nameLabel.getHeight());
    
    countLabel.setX(nameLabel.getX()+nameLabel.getWidth());
    countLabel.setY(menuButton.getHeight()-nameLabel.getHeight());
    
    sizeLabel.setX(getInnerWidth()-sizeLabel.getWidth());
    sizeLabel.setY(menuButton.getHeight()-nameLabel.getHeight());
    
    itemContainer.setY(menuButton.getHeight()+gap);
    itemContainer.setX(0);
    itemContainer.setWidthValue(getWidth());
    setHeight(itemContainer.getOuterHeight()+menuButton.getOuterHeight()+gap);
  }

  public AbstractComponent getCurrentItem() {
    return activeChild;
  }

  public void refreshLayout2() {
    relayout();
    
  }
  
  @Override
  public void setEnabled( boolean b ) {
    // The menu button is enabled and disabled together with the form.
    super.setEnabled(b);
    menuButton.setEnabled(b);
  }
  public boolean getShowMenu() {
    return showMenu;
  }

  /**
   * Accepts a single path string or a NewsItem array and adds one local row per file, then
   * relayouts, refreshes the page and returns null. A path "rec/audio3.wav" gives the name
   * "audio3.wav". Any other argument type fails the array cast, which is caught and printed.
   */
  @Override
  public Object processBack( Object object ) {

    NewsItem item;
    try {
      if(object instanceof String){
        String temp = (String)object;
        String name = temp.substring(temp.lastIndexOf('/')+1);
        item = new NewsItem(1);
        item.acceptValue(name);
        item.sortKey = name;
        item.closed = false;
        item.network = "localization";
        item.subtitle = (String) object;
        item.scrollable = false;
        HtmlBuilder.createTagElement(item, item.subtitle);
        if (item.subtitle!=null){
          // The URL gets the rootPath prefix only when the path does not already contain it.
          if(item.subtitle.indexOf(ScreenConfig.rootPath)==-1){
            item.setUrl(ScreenConfig.rootPath+(String)object);
          }else{
            item.setUrl((String)object);
          }
        }
        showAttachment(item, UiManager.getCurrentFrame());
      }else{
        // Each array element is copied into a new local item whose url is its subtitle, with no
        // rootPath prefix.
        NewsItem[] items = (NewsItem[])object;
        if(items!=null){
          for(int i=0;i<items.length;i++){
            item = new NewsItem(1);
            item.acceptValue(items[i].getName());
            item.subtitle = items[i].subtitle;
            item.sortKey = items[i].sortKey;
            HtmlBuilder.createTagElement(item, item.subtitle);
            item.scrollable = false;
            item.closed = false;
            item.network = "localization";
            item.url =items[i].subtitle;
            showAttachment(item, UiManager.getCurrentFrame());
          }
        }
      }
     relayout();
     if(getPage() instanceof Page){
       Navigator.refreshPage((Page) getPage());
     }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public void setAllowEdit( boolean b ) {
    allowEdit =b;
  }

  public void setAllowSave( boolean b ) {
    allowSave =b;
  }

  public void setAllowOpen( boolean b ) {
    allowOpen =b;
  }
  public void setShowMenu( boolean b ) {
    showMenu = b;
  }
  /**
   * Joins one "BINARY|label|source|sortKey" record per FileView with ':' and drops the trailing
   * colon. Empty fields become a single space, so two rows might give "BINARY|a|s|k:BINARY| |t| ",
   * and no rows gives an empty string.
   */
  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    AbstractComponent m = itemContainer.firstChild;
    while(m!=null){
      if(m instanceof FileView){
      NewsItem item = ((FileView)m).item;
      sb.append("BINARY");
      sb.append('|');
      sb.append(item.label.equals("")?" ":item.label);
      sb.append('|');
      sb.append(item.source.equals("")?" ":item.source);
      sb.append('|');
      sb.append(item.sortKey==null||item.sortKey.equals("")?" ":item.sortKey);
      sb.append(':');
      }
      m = m.previous;
    }
    if(sb.length()>0&&sb.charAt(sb.length()-1)==':'){
      sb.deleteCharAt(sb.length()-1);
    }
    return sb.toString();
  }
  @Override
  public String getDataType() {
    return "binary";
  }

  /** A form of several parts shows no single text: its name stands for it. */
  @Override
  public String getDisplayText() {
    return getName();
  }

  /** Takes an attachment out of the form: its row, its entry and its count. */
  public void removeItem(Object context, NewsItem item) {
    // A missing view means the item was never shown or is already gone, so the count is left
    // alone; the entry is still removed.
    Object view = itemViews.remove(item);
    if (view != null) {
      itemContainer.removeChild((AbstractComponent) view);
      itemContainer.itemCount--;
    }
    if (entries != null) {
      entries.removeElement(item);
    }
    countLabel.setText(String.valueOf(itemContainer.itemCount));
    relayout();
  }
}
