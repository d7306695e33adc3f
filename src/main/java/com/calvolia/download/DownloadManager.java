/*
 * Drives a download page that keeps each download as a DownloadDialog item in one of three
 * Vectors: downloadingTasks holds running and queued tasks, waitingTasks holds the queued ones and
 * finishedTasks holds completed ones. Request events arrive through onResult, which dispatches to
 * handlers that move items between lists, adjust activeCount against maxConcurrent and call
 * startPendingTasks to launch queued work. Both lists are saved as XML into two SqliteStore tables
 * named from taskPrefix plus "_down" or "_finish", and startLoading reads them back; nothing is
 * written while paused is set. refreshView rebuilds the on-screen list from whichever list the tab
 * bar selects, and getStateText maps states 0, 1, -2 and 2 to waiting, downloading, failed and
 * finished text.
 */
package com.calvolia.download;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.data.FileUtil;
import com.calvolia.adapter.data.SqliteStore;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.app.AppManager;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.listener.CommandProcessor;
import com.calvolia.listener.ResultCallback;
import com.calvolia.net.NetWork;
import com.calvolia.request.RequestFactory;
import com.calvolia.request.RequestTask;
import com.calvolia.runtime.DrawableCache;
import com.calvolia.runtime.StringUtil;
import com.calvolia.runtime.Task;
import com.calvolia.runtime.XmlUtil;
import com.calvolia.script.ApplicationObject;
import com.calvolia.script.ScriptBridge;
import com.calvolia.settings.SettingsStore;
import com.calvolia.widget.Assets;
import com.calvolia.widget.BaseComponent;
import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.BasePage;
import com.calvolia.widget.CheckBoxGroup;
import com.calvolia.widget.ComponentClickListener;
import com.calvolia.widget.DialogManager;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.HtmlBuilder;
import com.calvolia.widget.IdleTask;
import com.calvolia.widget.InfoCenterScreen;
import com.calvolia.widget.InputElement;
import com.calvolia.widget.ItemList;
import com.calvolia.widget.LockEventManager;
import com.calvolia.widget.MenuEntry;
import com.calvolia.widget.MessageBox;
import com.calvolia.widget.InfoItem;
import com.calvolia.widget.OnLayoutListener;
import com.calvolia.widget.PopupManager;
import com.calvolia.widget.CalendarDayCell;
import com.calvolia.widget.SelectBox;
import com.calvolia.widget.StyledView;
import com.calvolia.widget.SwipeView;
import com.calvolia.widget.TextListItem;
import com.calvolia.widget.ToolBar;
import com.calvolia.widget.UiManager;
import com.calvolia.widget.WidgetContainer;

import java.io.IOException;
import java.util.Vector;

/**
 * The download page.
 */
public class DownloadManager extends BasePage
        implements ComponentClickListener, ResultCallback, Task
{
    /**
     * Shared by every instance; onTaskProgress re-lays out an item only while it is 1. It starts
     * at 0, and handlers set it to 0 around their refreshView calls and back to 1 afterwards, so
     * per-item relayout stays off until one of those paths has run.
     */
    private static int refreshFlag = 0;
    /**
     * Static; handleMenuCommand sets it from the notifier's pending count, and resetDownloads
     * clears it.
     */
    public static boolean busy = false;
    /**
     * Counts excute calls; the pending queue is checked on every eleventh call.
     */
    private int tickCount;
    /**
     * The pending fields feed the processCmd arguments and prompts in componentClick and
     * handleCommand; resetInputState clears them all.
     */
    private String pendingPath;
    private String pendingSize;
    private String pendingType;
    private String pendingFlag;

    /**
     * Receives the numbered commands this page issues per request: 12 with the start arguments in
     * startPendingTasks, 10 and 11 in releaseRequest, 11 and 9 when refreshSelection removes a
     * downloading task, and 20 with the pending path values.
     */
    CommandProcessor processor = null;

    /**
     * While true, saveTaskData writes nothing. pauseAll, releaseAll and cancelAppTasks set it, and
     * startLoading clears it.
     */
    private boolean paused = false;
    /**
     * Number of tasks in state 1. It goes up when a task starts and down in each handler that
     * takes a task out of state 1. Comparing it with maxConcurrent decides whether a task is
     * started or queued.
     */
    public int activeCount = 0;

    /**
     * True while the download tab is selected and false on the finished tab. It is passed as both
     * refreshView flags so that only the visible list is rebuilt.
     */
    private boolean showDownloading = true;
    /**
     * Passed as refreshView's finished flag, which decides whether "app" tasks are put on screen.
     */
    public boolean needsRefresh = true;
    /**
     * True between restoreState and dispose; onTaskFinished shows its popup only while it is set.
     */
    private boolean visible2 = false;

    /**
     * Prefix of the two storage tables, set by startLoading. Saves made before that call go to
     * "_down" and "_finish" with an empty prefix.
     */
    private String taskPrefix = "";

    /**
     * Selects the pendingPath branch of CMD_CONFIRM in handleCommand; resetInputState clears it.
     */
    private boolean editMode = false;
    /**
     * Task the pending dialog is about. onTaskFinished and showPendingDialog set it, and
     * handleCommand clears it after answering.
     */
    DownloadDialog currentTask = null;
    /**
     * Stack of finished tasks whose notice went to the notifier instead of a popup.
     * showPendingDialog reads the top entry, and handleCommand pops it.
     */
    Vector failedTasks = null;
    /**
     * Set by showPendingDialog so that the next handleCommand answers that dialog instead of
     * acting on the list.
     */
    boolean awaitingDialog = false;

    /**
     * Path given to openTaskFile. resetInputState passes it again with command 64 and then empties
     * it.
     */
    private String pendingFile = "";

    /**
     * Source URL used for new items whose request has no host.
     */
    public String savePath;
    /**
     * Minimum number of seconds since lastRefreshTime before excute calls startPendingTasks.
     */
    public int timeoutSeconds;
    public int maxRetries;
    /**
     * Upper bound for activeCount. A value of 0 keeps every added task waiting, because both
     * addTask and startPendingTasks need activeCount below it to start one.
     */
    public int maxConcurrent;

    /**
     * Completed items, in state 2, shown on the finish tab and saved to the "_finish" table.
     */
    private Vector finishedTasks;
    /**
     * Every unfinished task, running or waiting, in display order; saved to the "_down" table.
     */
    private Vector downloadingTasks;
    /**
     * FIFO of queued tasks. addTask and addLoadedTasks put each queued task here and in
     * downloadingTasks. Its monitor also guards clearLists, queueTask and startPendingTasks.
     */
    private Vector waitingTasks;

    /**
     * Shows COUNT_PREFIX, a number and COUNT_SUFFIX. refreshView puts the enabled items of the
     * shown list there, and refreshSelection puts the size of downloadingTasks.
     */
    TextListItem countLabel;

    MenuEntry downloadTab;
    MenuEntry finishTab;
    SelectBox tabBar;

    private CheckBoxGroup taskList;

    MenuEntry clearButton;
    /**
     * Time base for the timeout check in excute. addTask sets it to 0 so that the next check
     * passes at once.
     */
    private long lastRefreshTime;

    /**
     * Expects an Object[] of five entries: the CommandProcessor, the save path, then the timeout,
     * the retry count and the concurrency limit as decimal strings. Integer.parseInt throws
     * NumberFormatException if any of those three is not a number.
     */
    public DownloadManager(Object args)
    {
        super("mod:download.xml", (byte) 7);

        this.panel.titleBar = this.titleBar;

        this.commands.label = this.titleBar;
        this.commands.label.rightVisible = true;
        this.commands.label.enabled3 = false;

        Object[] params = (Object[]) args;
        this.processor = (CommandProcessor) params[0];
        this.savePath = (String) params[1];
        this.timeoutSeconds = Integer.parseInt((String) params[2]);
        this.maxRetries = Integer.parseInt((String) params[3]);
        this.maxConcurrent = Integer.parseInt((String) params[4]);

        this.edgeAction = 4;
        setPageTitle(Strings.TITLE);

        this.finishedTasks = new Vector();
        this.downloadingTasks = new Vector();
        this.waitingTasks = new Vector();

        // The body starts right under the title bar with the full available height. Later steps
        // move it below the tab header and shrink it by the header height.
        this.body = new SwipeView(0,
                this.titleBar.getY() + this.titleBar.getHeight(),
                ScreenConfig.screenWidth,
                ScreenConfig.availableHeight,
                true);
        ((SwipeView) this.body).stretchHead = true;

        this.panel.setEnabled(false);

        // A title bar at position 0 is added before the tab header and body, and one at position 1
        // after the body, so child order follows the bar's position.
        if (this.titleBar.getPosition() == 0)
        {
            addSubComponent(this.titleBar);
        }

        // Starts with a three-digit count; refreshView below replaces it with the real one.
        this.countLabel = new TextListItem(Strings.COUNT_PREFIX + "999" + Strings.COUNT_SUFFIX);
        this.countLabel.setFont(GraphicsHelper.createTextStyle(0, 1, GraphicsHelper.DEFAULT_SIZE));

        this.countLabel.setX(ScreenConfig.unitSize);

        this.downloadTab = new MenuEntry(Strings.TAB_DOWNLOAD);
        this.downloadTab.setTextAlign(1);
        this.downloadTab.setHeight(Assets.getInstance().getItemHeight());
        this.downloadTab.setChecked(true);
        this.downloadTab.setClickListener(this);

        this.finishTab = new MenuEntry(Strings.TAB_FINISH);
        this.finishTab.setTextAlign(1);
        this.finishTab.setHeight(Assets.getInstance().getItemHeight());
        this.finishTab.setClickListener(this);

        // The selector is 1.5 times as wide as the finish label plus SelectBox.popupWidth. A
        // 40-pixel label gives 60 + popupWidth. The next line right-aligns the selector by placing
        // it at screenWidth minus that width.
        int tabWidth = GraphicsHelper.getTextWidth(this.font, Strings.TAB_FINISH, this.paint) * 3 / 2 + SelectBox.popupWidth;

        this.tabBar = new SelectBox(ScreenConfig.screenWidth - tabWidth, 0, tabWidth, 1);
        this.tabBar.setItemHeight(tabWidth);

        // Centres the count text vertically in the header as (header height - font size) / 2; for
        // example (48 - 20) / 2 = 14.
        this.countLabel.setY(
                (this.tabBar.getHeight()
                        - GraphicsHelper.getFontSize(
                        GraphicsHelper.createTextStyle(0, 1, GraphicsHelper.DEFAULT_SIZE))) / 2);

        this.tabBar.showLabel = true;

        this.tabBar.addOption(this.downloadTab);
        this.tabBar.addOption(this.finishTab);
        this.tabBar.selectByText(Strings.TAB_DOWNLOAD);

        WidgetContainer tabHeader = new WidgetContainer(ScreenConfig.screenWidth, this.tabBar.getHeight());

        tabHeader.setY(this.titleBar.getY() + this.titleBar.getHeight());
        tabHeader.addSubComponent(this.countLabel);
        tabHeader.addSubComponent(this.tabBar);
        tabHeader.setBackgroundColor(15266047);

        addSubComponent((AbstractComponent) tabHeader);

        // Moves the body below the tab header and takes the header height off the body, so the two
        // do not overlap.
        this.body.setY(this.titleBar.getY() + this.titleBar.getHeight() + this.tabBar.getHeight());
        this.body.setHeight(this.body.getHeight() - this.tabBar.getHeight());

        // The task list reports item layout callbacks to onLayout on this page.
        this.taskList = new CheckBoxGroup(ScreenConfig.screenWidth, false);
        this.taskList.setItemListener((OnLayoutListener) this);
        this.taskList.checkboxMode = true;
        this.taskList.updateTailRange();
        this.taskList.setX(0);
        this.taskList.setY(0);

        this.body.addSubComponent((AbstractComponent) this.taskList);

        HtmlBuilder.buildCommands(null, this.commands, this);

        this.commands.setStyle(FrameManager.getInstance().commandStyle);

        addSubComponent((AbstractComponent) this.body);

        int position = this.titleBar.getPosition();
        ToolBar bar = this.titleBar;

        if (position == 1)
        {
            addSubComponent(this.titleBar);
        }

        addSubComponent(this.commands);
        this.commands.setEnabled(false);

        // The clear button is the command bar's only child, and componentClick recognises it by
        // its text.
        this.clearButton = new MenuEntry(Strings.CLEAR_BUTTON);
        this.clearButton.setClickListener(this);
        this.clearButton.setMode((byte) 4);

        this.commands.children = new MenuEntry[1];

        this.commands.children[0] = this.clearButton;
        this.commands.label.setRightIcon(null);
        this.commands.updateLeftItem(this.clearButton);
        this.commands.label.setRightText(Strings.CLEAR_BUTTON, SettingsStore.primaryLeft);

        // save and empty are both true, so the downloading list is drawn. The lists are still
        // empty, so this yields an empty list and a count of 0.
        refreshView(true, true, true);

        this.lastRefreshTime = System.currentTimeMillis();

        this.transitionType = 7;
        this.activeChild = this.tabBar;
        this.viewX = this.viewX + this.tabBar.getHeight();

        this.failedTasks = new Vector();

        this.commands.refreshItems();

        this.titleBar.setContainer(this.panel.getContainer());
    }

    /**
     * Returns the text after the last '.': "song.mp3" gives "mp3" and "a.tar.gz" gives "gz". Null,
     * an empty string or a name without a dot gives null.
     */
    private String getExtension(String s)
    {
        String s1 = null;

        if (s != null && !s.equals(""))
        {
            int i = s.lastIndexOf('.');

            if (i != -1)
            {
                s1 = s.substring(i + 1);
            }
        }

        return s1;
    }

    /**
     * Drops every "app" task from downloadingTasks and deletes its cache file; waitingTasks and
     * finishedTasks are left as they are.
     */
    private void removeAppTasks()
    {
        try
        {
            Object o1;

            if (this.downloadingTasks != null && this.downloadingTasks.size() > 0)
            {
                // Walks backwards so that removing index i does not shift the entries still to be
                // visited.
                for (int i = this.downloadingTasks.size() - 1; i > -1; --i)
                {
                    o1 = this.downloadingTasks.elementAt(i);

                    if (o1 != null && o1 instanceof DownloadDialog && ((DownloadDialog) o1).downType.equals("app"))
                    {
                        FileUtil.deleteFile(((DownloadDialog) o1).cachePath);
                        this.downloadingTasks.removeElementAt(i);
                    }
                }
            }
        }
        catch (Exception e1)
        {
            // An exception from any deletion ends the sweep here, leaving the remaining entries in
            // place.
            System.out.println("init Application Download Task error is:" + e1.toString());
        }
    }

    private void clearLists()
    {
        // Empties all three lists under the waitingTasks monitor, the same lock that
        // startPendingTasks and queueTask hold while they use the queue.
        synchronized (this.waitingTasks)
        {
            this.waitingTasks.removeAllElements();
            this.downloadingTasks.removeAllElements();
            this.finishedTasks.removeAllElements();
        }
    }

    /**
     * Returns the page to idle: activeCount 0, empty lists and an empty task list. Listeners are
     * told to refresh their values only when a UiManager exists.
     */
    private void resetDownloads()
    {
        this.activeCount = 0;
        clearLists();
        if (UiManager.getInstance() != null)
            UiManager.getInstance().updateListenerValues();
        this.taskList.reset();
        busy = false;
    }

    /**
     * Copies downloadingTasks under its own lock and saves the copy to the "_down" table. An empty
     * copy drops the table instead of writing an empty document.
     */
    private void updateDownloadingList()
    {
        Vector vector = new Vector();

        if (this.downloadingTasks != null)
        {
            synchronized (this.downloadingTasks)
            {
                if (this.downloadingTasks.size() > 0)
                {
                    int i = this.downloadingTasks.size();

                    for (int j = 0; j < i; ++j)
                    {
                        vector.addElement((DownloadDialog) this.downloadingTasks.elementAt(j));
                    }
                }
            }
        }

        saveTaskList(true, vector, vector.isEmpty(), false);
    }

    /**
     * Linear search for the item whose request equals the given one. downloading true searches
     * downloadingTasks and false searches finishedTasks. Returns null for a null request or no
     * match, and the first match if two items share a request.
     */
    private DownloadDialog findTask(boolean downloading, RequestTask request)
    {
        Vector list = this.downloadingTasks;

        if (!downloading)
            list = this.finishedTasks;

        if (list != null && request != null)
        {
            int size = list.size();

            for (int i = 0; i < size; ++i)
                if (((DownloadDialog) list.elementAt(i)).request != null
                        && ((DownloadDialog) list.elementAt(i)).request.equals(request))
                    return (DownloadDialog) list.elementAt(i);
        }

        return null;
    }

    /**
     * Writes one task as a downloaditem element with one child per field, each holding the field's
     * text. These tag names are the ones loadTaskFields reads back.
     */
    private Object buildTaskInfo(Object doc, DownloadDialog task)
    {
        Object o2 = XmlUtil.createElement(doc, "downloaditem");

        Object o3 = XmlUtil.createElement(o2, "state");

        // Every field follows this pattern: the text is added to the new element with mode 4, then
        // the element is attached to downloaditem with mode 2.
        XmlUtil.insertChild(o3, String.valueOf(task.state), 4);
        XmlUtil.insertChild(o2, o3, 2);

        Object o4 = XmlUtil.createElement(o2, "proirity");

        XmlUtil.insertChild(o4, task.priority, 4);
        XmlUtil.insertChild(o2, o4, 2);

        Object o5 = XmlUtil.createElement(o2, "cachepath");

        XmlUtil.insertChild(o5, task.cachePath, 4);
        XmlUtil.insertChild(o2, o5, 2);

        Object o6 = XmlUtil.createElement(o2, "sourceurl");

        XmlUtil.insertChild(o6, task.sourceUrl, 4);
        XmlUtil.insertChild(o2, o6, 2);

        Object o7 = XmlUtil.createElement(o2, "downloadurl");

        XmlUtil.insertChild(o7, task.downloadUrl, 4);
        XmlUtil.insertChild(o2, o7, 2);

        Object o8 = XmlUtil.createElement(o2, "downtype");

        XmlUtil.insertChild(o8, task.downType, 4);
        XmlUtil.insertChild(o2, o8, 2);

        Object o9 = XmlUtil.createElement(o2, "finishtime");

        XmlUtil.insertChild(o9, task.finishTime, 4);
        XmlUtil.insertChild(o2, o9, 2);

        Object o10 = XmlUtil.createElement(o2, "sourceaction");

        // '&' is stored as '#', and loadTaskFields turns every '#' back into '&'. A '#' that was
        // already in the action therefore comes back as '&'.
        XmlUtil.insertChild(o10, task.sourceAction.replace('&', '#'), 4);
        XmlUtil.insertChild(o2, o10, 2);

        Object o11 = XmlUtil.createElement(o2, "filesize");

        XmlUtil.insertChild(o11, task.fileSize, 4);
        XmlUtil.insertChild(o2, o11, 2);

        Object o12 = XmlUtil.createElement(o2, "downsize");

        XmlUtil.insertChild(o12, task.downSize, 4);
        XmlUtil.insertChild(o2, o12, 2);

        Object o13 = XmlUtil.createElement(o2, "filePath");

        XmlUtil.insertChild(o13, task.filePath, 4);
        XmlUtil.insertChild(o2, o13, 2);

        Object o14 = XmlUtil.createElement(o2, "fileType");

        XmlUtil.insertChild(o14, task.fileType, 4);
        XmlUtil.insertChild(o2, o14, 2);

        // Booleans are stored as the strings "true" and "false"; on load only "true" has an
        // effect.
        String fromDhsText = task.fromDhs ? "true" : "false";
        Object o15 = XmlUtil.createElement(o2, "fromDhs");

        XmlUtil.insertChild(o15, fromDhsText, 4);
        XmlUtil.insertChild(o2, o15, 2);

        String readText = task.isRead() ? "true" : "false";
        Object o16 = XmlUtil.createElement(o2, "isReaded");

        XmlUtil.insertChild(o16, readText, 4);
        XmlUtil.insertChild(o2, o16, 2);

        return o2;
    }

    /**
     * Joins the prefix, the downloaded size from formatSizeRatio (capped at the total) and an
     * optional suffix. Prefix P with "524288" of "1048576" and no suffix gives P + "512K". Both
     * size strings must parse as long.
     */
    private String buildSizeText(String s, String s1, String s2, String s3)
    {
        StringBuffer stringbuffer = new StringBuffer(s);

        String s4 = formatSizeRatio(s1, s2);

        stringbuffer.append(s4);

        if (s3 != null && s3.length() > 0)
        {
            stringbuffer.append(s3);
        }

        return stringbuffer.toString();
    }

    /**
     * Sends command 10 and then command 11 for the request; a null request sends nothing.
     */
    private void releaseRequest(RequestTask request)
    {
        if (request != null)
        {
            this.processor.processCmd(null, (byte) 10, request);
            this.processor.processCmd(null, (byte) 11, request);
        }
    }

    /**
     * Handles the file-information event (onResult type 5). A known request gets its item's name,
     * full path, size and kind filled in, and the item is marked running through setTaskState. An
     * unknown request gets a new item appended to downloadingTasks without changing activeCount or
     * the queue. The new item's source URL is savePath when the request has no host.
     */
    private void onTaskInfo(RequestTask request, Object fileData)
    {
        DownloadDialog task = findTask(true, request);

        if (task != null)
        {
            task.setText(FileUtil.getName(fileData));
            task.filePath = FileUtil.getParentPath(fileData) + FileUtil.getName(fileData);
            setTaskState(task, 1);

            task.fileSize = String.valueOf(FileUtil.getLength(fileData));
            HtmlBuilder.applyFileKind(task, FileUtil.getName(fileData));
            task.setSecondaryText(Strings.STATE_DOWNLOADING);
            task.setSize(formatSizeShort(task.fileSize));
        }
        else
        {
            DownloadDialog newTask = new DownloadDialog(1, 2, ScreenConfig.screenWidth, this);

            newTask.setText(FileUtil.getName(fileData));
            newTask.setSecondaryText(Strings.STATE_DOWNLOADING);
            newTask.setType(4);
            newTask.request = request;
            newTask.sourceUrl = request.getHost() == null ? this.savePath : request.getHost();
            newTask.sourceAction = request.getName();

            newTask.filePath = FileUtil.getParentPath(fileData) + FileUtil.getName(fileData);
            newTask.fileSize = String.valueOf(FileUtil.getLength(fileData));
            newTask.setSize(formatSize(newTask.fileSize));
            newTask.setClickListener(this);

            this.downloadingTasks.addElement(newTask);
        }
    }

    /**
     * Handles progress events (type 1), but only for a task in state 1. progress must be a decimal
     * integer string, or Integer.parseInt throws.
     */
    private void onTaskProgress(RequestTask request, String progress)
    {
        DownloadDialog task = findTask(true, request);

        if (task != null && task.state == 1)
        {
            // When joinTexts is false, the calling thread sleeps 250 ms before the update.
            if (!task.joinTexts())
            {
                try
                {
                    Thread.sleep(250L);
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                }
            }

            // Checks the state again after the sleep, so a task set to -2 in the meantime is
            // skipped.
            if (task != null
                    && task.state != -2)
            {
                task.setPrimaryText(String.valueOf(Integer.parseInt(progress)));

                if (!task.joinTexts())
                {
                    task.setSecondaryText(buildSizeText(
                            Strings.STATE_DOWNLOADING,
                            task.downSize,
                            task.fileSize,
                            buildSpeedText(task)));

                    // startTime is reset after each update, so the next buildSpeedText measures
                    // only the time since this event.
                    task.startTime = System.currentTimeMillis();

                    // The status line shows the focused list item's name followed by this task's
                    // [done/total] text.
                    if (task.isFocused())
                    {
                        UiManager.getInstance().mainQueue.showStatus(getBaseName(((DownloadDialog) this.taskList.activeChild).getText()) + formatTaskInfo(task));
                    }

                    // Re-lays the item only while refreshFlag is 1, with the same text bounds that
                    // createRequest uses.
                    if (refreshFlag == 1)
                    {
                        int i1 = task.textLeft;
                        HtmlBuilder.layoutElement(
                                i1,
                                task.getWidth() - 1 - i1 - ScreenConfig.densityScale * 1,
                                false,
                                task,
                                task.paint);

                        LockEventManager.repaint();
                    }

                    // Each progress event rewrites the whole "_down" table, so the saved list
                    // follows the download.
                    updateDownloadingList();
                }

                // Applies state 1 again so that a script-backed task reports to its listener on
                // each progress event.
                setTaskState(task, 1);
            }
        }
    }

    /**
     * Copies each child element's text into the matching task field and ignores unknown tags. A
     * state that does not parse becomes 0 through parseIntOr.
     */
    private void loadTaskFields(DownloadDialog task, Object o1)
    {
        int i = XmlUtil.getChildCount(o1);

        for (int j = 0; j < i; ++j)
        {
            Object o2 = XmlUtil.getChild(o1, j);

            if (XmlUtil.isElement(o2))
            {
                String s = XmlUtil.getTagName(o2);

                if (s.equals("state"))
                    setTaskState(task, StringUtil.parseIntOr(XmlUtil.getText(o2), 0));
                // the element is written as "proirity"
                else if (s.equals("priority") || s.equals("proirity"))
                    task.priority = XmlUtil.getText(o2);
                else if (s.equals("filePath"))
                    task.filePath = XmlUtil.getText(o2);
                else if (s.equals("cachepath"))
                    task.cachePath = XmlUtil.getText(o2);
                else if (s.equals("downsize"))
                    task.downSize = XmlUtil.getText(o2);
                else if (s.equals("filesize"))
                    task.fileSize = XmlUtil.getText(o2);
                else if (s.equals("sourceurl"))
                    task.sourceUrl = XmlUtil.getText(o2);
                else if (s.equals("downloadurl"))
                    task.downloadUrl = XmlUtil.getText(o2);
                else if (s.equals("sourceaction"))
                    task.sourceAction = XmlUtil.getText(o2).replace('#', '&');
                else if (s.equals("downtype"))
                    task.downType = XmlUtil.getText(o2);
                else if (s.equals("finishtime"))
                    task.finishTime = XmlUtil.getText(o2);
                else if (s.equals("filePath"))
                    task.filePath = XmlUtil.getText(o2);
                else if (s.equals("fileType"))
                    task.fileType = XmlUtil.getText(o2);
                else if (s.equals("fromDhs"))
                {
                    // A "true" fromDhs makes the task script-backed with a fresh result object
                    // through bindTaskData(task, null).
                    if (XmlUtil.getText(o2).equals("true"))
                        bindTaskData(task, null);
                }
                else if (s.equals("isReaded"))
                {
                    // setDismissOnTouch(true) is the call markTaskRead uses, so this restores a
                    // saved read flag.
                    if (XmlUtil.getText(o2).equals("true"))
                        task.setDismissOnTouch(true);
                }
            }
        }
    }

    /**
     * Nothing is written while paused. drop removes the whole table. Otherwise the table holds a
     * single row that is overwritten when present and inserted when it is absent.
     */
    private void saveTaskData(Object doc, boolean save, boolean drop, String tableName)
    {
        try
        {
            if (!this.paused)
            {
                if (drop)
                {
                    MscLogger.log("DOWN", "delect " + tableName);
                    SqliteStore.dropTable(tableName);
                }
                else
                {
                    byte[] data = XmlUtil.toBytes(doc);
                    Object table = SqliteStore.ensureTable(tableName, true);

                    if (SqliteStore.count(table) > 0)
                        SqliteStore.setTextFromBytes(table, 1, data, 0, data.length);
                    else
                        SqliteStore.insertBytes(table, data, 0, data.length);
                }
            }
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
    }

    /**
     * Saves a list under taskPrefix plus "_finish" or "_down". When empty is set, that table is
     * dropped. Otherwise each task with joinTexts false becomes a downloaditem under one msc root.
     * A list whose tasks all have joinTexts true still writes an msc root with no children.
     */
    private void saveTaskList(boolean save, Vector taskList, boolean empty, boolean finished)
    {
        StringBuffer tableName = new StringBuffer();

        if (finished)
            tableName.append(this.taskPrefix + "_finish");
        else
            tableName.append(this.taskPrefix + "_down");

        if (empty)
        {
            saveTaskData(null, save, true, tableName.toString());
        }
        else
        {
            int size = taskList.size();

            if (size > 0)
            {
                Object doc = XmlUtil.createElement(null, "msc");

                for (int i = 0; i < size; ++i)
                {
                    DownloadDialog task = (DownloadDialog) taskList.elementAt(i);

                    if (!task.joinTexts())
                    {
                        XmlUtil.insertChild(doc, buildTaskInfo(doc, task), 2);
                    }
                }

                saveTaskData(doc, save, false, tableName.toString());
            }
        }
    }

    /**
     * Rebuilds the on-screen list only when save and empty are equal. Callers pass showDownloading
     * for both, or true with showDownloading, so a downloading-side call made while the finish tab
     * is shown does nothing. save true draws downloadingTasks and false draws finishedTasks;
     * finished decides whether "app" tasks are added.
     */
    private void refreshView(boolean save, boolean empty, boolean finished)
    {
        if (!(!save || !empty)
                || !(save || empty))
        {
            Vector list = this.finishedTasks;

            if (save)
                list = this.downloadingTasks;

            this.taskList.reset();
            this.taskList.setHeight(0);
            this.body.fillHeight = 0;

            int scrollY = this.body.getScrollOffsetY();
            int enabledCount = 0;

            if (list != null && list.size() > 0)
            {
                int itemCount = 0;
                int size = list.size();

                for (int index = 0; index < size; ++index)
                {
                    DownloadDialog task = (DownloadDialog) list.elementAt(index);

                    // App tasks are shown only when finished is true, and their previous and next
                    // links are cleared before they are added.
                    if (task.downType.equals("app"))
                    {
                        if (finished)
                        {
                            task.next = null;
                            task.previous = null;
                            this.taskList.addSubComponent((AbstractComponent) task);
                        }
                    }
                    else
                    {
                        this.taskList.addSubComponent((AbstractComponent) task);
                    }

                    // Items with joinTexts true are disabled and left out of the count. itemCount
                    // still counts every entry, including app tasks that were not added.
                    if (task.joinTexts())
                    {
                        task.setEnabled(false);
                    }
                    else
                    {
                        ++enabledCount;
                    }

                    ++itemCount;
                }

                this.taskList.setWidth(ScreenConfig.screenWidth - this.taskList.getX());
                this.taskList.itemCount = itemCount;
                this.taskList.settlePrimaryBar();
                this.body.setScrollPosition(0);
            }
            else
            {
                enabledCount = 0;
            }

            ((SwipeView) this.body).setHeight(ScreenConfig.availableHeight - this.tabBar.getHeight());
            ((SwipeView) this.body).refreshVisibility();

            boolean hasScrollBar;

            if (((SwipeView) this.body).secondaryBar == null)
            {
                hasScrollBar = false;
            }
            else
            {
                hasScrollBar = true;
            }

            if (hasScrollBar
                    && this.taskList.activeChild != null)
            {
                // Places the scroll bar in proportion to where the focused item ends: (endMs /
                // 1000 - bar height) times the item's bottom, divided by the fill height. With
                // endMs 1,000,000, a 100-pixel bar, an item bottom of 300 and a fill of 1200, the
                // offset is 900 * 300 / 1200 = 225.
                int barOffset = (int) (((SwipeView) this.body).secondaryBar.endMs / 1000L - ((SwipeView) this.body).secondaryBar.getHeight())
                        * (this.taskList.activeChild.getY() + this.taskList.activeChild.getHeight()) / this.body.fillHeight;

                ((SwipeView) this.body).secondaryBar.setOffset(barOffset);

                // The earlier scroll offset is restored only when the bar exists and an item is
                // focused; otherwise the setScrollPosition(0) above stands.
                if (scrollY != 0)
                {
                    this.body.scrollTo(scrollY);
                }
            }

            this.countLabel.setTextIfChanged(Strings.COUNT_PREFIX + enabledCount + Strings.COUNT_SUFFIX);
            LockEventManager.repaint();
        }
    }

    /**
     * Registers tasks read from storage. A task in state 2 goes to finishedTasks with its saved
     * finish time. Any other state is reset to 0 and the task is put in both downloadingTasks and
     * waitingTasks, so a task that was running is queued again. startPendingTasks then starts up
     * to maxConcurrent of them.
     */
    private void addLoadedTasks(DownloadDialog[] list)
    {
        if (list != null)
        {
            int len = list.length;

            for (int j = 0; j < len; ++j)
            {
                list[j].setText(getBaseName(list[j].filePath));
                list[j].setType(4);
                HtmlBuilder.applyFileKind(list[j], list[j].filePath);
                list[j].setSize(formatSizeShort(list[j].fileSize));

                if (list[j].state == 2)
                {
                    list[j].setSecondaryText(Strings.DONE_PREFIX + "<" + list[j].finishTime + ">");
                    this.finishedTasks.addElement(list[j]);
                }
                else
                {
                    setTaskState(list[j], 0);
                    list[j].setSecondaryText(buildSizeText(Strings.STATE_WAITING, list[j].downSize, list[j].fileSize, null));
                    this.downloadingTasks.addElement(list[j]);
                    this.waitingTasks.addElement(list[j]);
                }
            }

            UiManager.getInstance().updateListenerValues();
            startPendingTasks();
        }
    }

    /**
     * Scrolls the body to the top, sizes it to the height below the tab header, and reports
     * whether a secondary scroll bar now exists.
     */
    private boolean refreshScroll()
    {
        ((SwipeView) this.body).setScrollPosition(0);
        ((SwipeView) this.body).setHeight(ScreenConfig.availableHeight - this.tabBar.getHeight());
        ((SwipeView) this.body).refreshVisibility();

        return ((SwipeView) this.body).secondaryBar != null;
    }

    /**
     * Copies finishedTasks under its own lock and saves the copy to the "_finish" table; an empty
     * copy drops that table.
     */
    private void updateFinishedList()
    {
        Vector vector = new Vector();

        if (this.finishedTasks != null)
        {
            synchronized (this.finishedTasks)
            {
                if (this.finishedTasks.size() > 0)
                {
                    int i = this.finishedTasks.size();

                    for (int j = 0; j < i; ++j)
                    {
                        vector.addElement((DownloadDialog) this.finishedTasks.elementAt(j));
                    }
                }
            }
        }

        saveTaskList(true, vector, vector.isEmpty(), true);
    }

    /**
     * Starts queued tasks until activeCount reaches maxConcurrent. Each pass looks at the head of
     * waitingTasks, builds a request for it, and removes it only if it was started. The loop makes
     * at most as many passes as the queue held on entry.
     */
    private void startPendingTasks()
    {
        synchronized (this.waitingTasks)
        {
            if (!this.waitingTasks.isEmpty()
                    && this.activeCount < this.maxConcurrent)
            {
                int size = this.waitingTasks.size();
                int i = 0;

                while (this.waitingTasks.size() > 0)
                {
                    Object o1 = this.waitingTasks.elementAt(0);
                    boolean isReady = false;

                    if (o1 instanceof DownloadDialog)
                    {
                        DownloadDialog task = (DownloadDialog) o1;
                        String cachePath = task.cachePath;
                        boolean cacheExists = true;

                        try
                        {
                            cacheExists = FileUtil.exists(cachePath);
                        }
                        catch (IOException e1)
                        {
                            e1.printStackTrace();
                        }

                        // createRequest runs for the head even when it is not started, which marks
                        // it active and sets its text to downloading.
                        RequestTask request = createRequest(task);
                        String downSize = task.downSize;
                        boolean resuming = false;

                        // downSize and fileSize must hold decimal digits here, because
                        // Long.parseLong throws on anything else. If the existence check above
                        // threw, cacheExists stays true and a resume is still attempted.
                        if (!downSize.equals("0") && cacheExists)
                        {
                            // When the cache file's size differs from downSize, the file's size
                            // wins and is shown as the primary text.
                            long cachedSize = 0L;

                            try
                            {
                                cachedSize = FileUtil.getFileSize(cachePath);
                            }
                            catch (IOException e1)
                            {
                                e1.printStackTrace();
                            }

                            long storedSize = Long.parseLong(downSize);

                            if (storedSize != cachedSize)
                                task.setPrimaryText(String.valueOf(cachedSize));
                            else
                                cachedSize = storedSize;

                            request.receivedBytes = cachedSize;
                            // sendTime carries the total file size, and prepareRequest later
                            // compares it with receivedBytes.
                            request.sendTime = Long.parseLong(task.fileSize);

                            // Resumes in 524288-byte ranges. When fewer than 524288 bytes remain,
                            // the range is open-ended; otherwise it covers exactly the next 524288
                            // bytes. 1,000,000 cached of 5,000,000 gives "bytes=1000000-1524287",
                            // and 1,000,000 of 1,200,000 gives "bytes=1000000-".
                            if (524288L + cachedSize > request.sendTime)
                            {
                                request.putHeader("range", "bytes=" + cachedSize + "-");
                            }
                            else
                            {
                                StringBuffer buffer = new StringBuffer(30);
                                buffer.append("bytes=")
                                        .append(cachedSize).append('-').append(cachedSize + 524288L - 1L);
                                request.putHeader("range", buffer.toString());
                            }

                            resuming = true;
                        }

                        request.setFlags(1);
                        request.setKeepAlive(false);
                        request.setCacheEnabled(false);

                        // Only a task still in state 0 is started. The limit is checked again
                        // because earlier passes of this loop may have raised activeCount.
                        if (task.state == 0
                                && this.activeCount < this.maxConcurrent)
                        {
                            setTaskState(task, 1);
                            task.startTime = System.currentTimeMillis();
                            isReady = true;
                        }

                        if (isReady)
                        {
                            task.request = request;
                            // Command 12 gets the request, the target path, the cache path,
                            // whether this is a resume, and the starting byte offset as a string.
                            this.processor.processCmd(null,
                                    (byte) 12,
                                    new Object[]{request,
                                            task.filePath,
                                            task.cachePath,
                                            String.valueOf(resuming),
                                            String.valueOf(request.receivedBytes)});

                            UiManager.getInstance().navigate(request);
                            setTaskState(task, 1);
                        }
                    }

                    if (isReady)
                    {
                        this.waitingTasks.removeElement(o1);
                        ++this.activeCount;
                    }

                    ++i;

                    if (this.activeCount == this.maxConcurrent)
                        break;

                    if (i >= size)
                        break;
                }
            }
        }
    }

    /**
     * Finish-time text from StringUtil.formatDate with style 4. It is stored as text and shown
     * between '<' and '>'.
     */
    private String currentTimeString()
    {
        return StringUtil.formatDate(System.currentTimeMillis(), (byte) 4);
    }

    /**
     * Sends command 1, then command 64 with pendingFile, to the shared command handler, then
     * clears every pending field and leaves edit mode.
     */
    final void resetInputState()
    {
        UiManager.getInstance().commandHandler.processCmd(null, (byte) 1,
                null);
        UiManager.getInstance().commandHandler.processCmd(null, (byte) 64,
                this.pendingFile);
        this.pendingFile = "";
        this.pendingPath = "";
        this.pendingSize = "";
        this.pendingType = "";
        this.pendingFlag = "";
        this.editMode = false;
    }

    /**
     * Returns the position of the item whose request equals the given one, or -1. save true
     * searches downloadingTasks and false searches finishedTasks.
     */
    private int indexOfTask(boolean save, RequestTask request)
    {
        Vector list = this.downloadingTasks;

        if (!save)
            list = this.finishedTasks;

        if (list != null && request != null)
        {
            int size = list.size();

            for (int i = 0; i < size; ++i)
                if (((DownloadDialog) list.elementAt(i)).request != null
                        && ((DownloadDialog) list.elementAt(i)).request.equals(request))
                    return i;
        }

        return -1;
    }

    /**
     * Builds a new request for a stored task. The name comes from sourceAction, this page is the
     * download listener, and the host is set from sourceUrl only when sourceUrl is non-empty. A
     * script-backed task passes its result and uses the script downloader as listener, and a
     * retried task marks the request retried. The item is also marked active and laid out again.
     */
    private RequestTask createRequest(DownloadDialog task)
    {
        task.setActive(true, false);
        task.setSecondaryText(buildSizeText(Strings.STATE_DOWNLOADING, task.downSize, task.fileSize, null));

        RequestTask request = RequestFactory.createTask(SettingsStore.accountAlias);

        request.setName(task.sourceAction);
        request.downloadListener = this;

        if (task.fromDhs)
        {
            if (task.scriptData != null)
                request.result = task.scriptData;

            request.setListener(ApplicationObject.getDownloader());
        }

        if (task.retried)
            request.retried = true;

        if (task.sourceUrl != null && !task.sourceUrl.equals(""))
            request.setHost(task.sourceUrl);

        HtmlBuilder.layoutElement(task.textLeft, task.getWidth() - 1 - task.textLeft - ScreenConfig.densityScale * 1, false, task, task.paint);
        return request;
    }

    /**
     * Builds the msc servermsg document posted to the notifier: isactionsucces "0" on the root and
     * on the msg element, isshow "1", the file path as an attribute and msg as the text.
     */
    private Object buildServerMsg(String msg, String path)
    {
        Object doc = XmlUtil.createElement(null, "msc");
        XmlUtil.setAttribute(doc, "type", "servermsg");
        XmlUtil.setAttribute(doc, "isactionsucces", "0");

        Object msgElem = XmlUtil.createElement(doc, "msg");
        XmlUtil.setAttribute(msgElem, "isactionsucces", "0");
        XmlUtil.setAttribute(msgElem, "isshow", "1");
        XmlUtil.setAttribute(msgElem, "filepath", path);

        XmlUtil.insertChild(msgElem, msg, 4);
        XmlUtil.insertChild(doc, msgElem, 2);

        return doc;
    }

    /**
     * Sets forceReload when the stored total (sendTime) equals the bytes already received; any
     * other case clears it.
     */
    private void prepareRequest(RequestTask request)
    {
        if (request.sendTime == request.receivedBytes)
            request.forceReload = true;
        else
            request.forceReload = false;
    }

    /**
     * Handles completion (type 2). It frees a running slot, moves the item from downloadingTasks
     * to finishedTasks and assigns state 2 directly, so no script callback is made here.
     */
    private void onTaskFinished(RequestTask request, String progress)
    {
        DownloadDialog task = findTask(true, request);

        if (task != null)
        {
            if (task.state == 1)
            {
                --this.activeCount;
                LockEventManager.repaint();
            }

            task.setPrimaryText(progress);
            this.downloadingTasks.removeElement(task);
            this.finishedTasks.addElement(task);
            task.state = 2;

            // An item with joinTexts true stops after the move, with no finish time, save or
            // notice.
            if (!task.joinTexts())
            {
                HtmlBuilder.applyFileKind(task, task.filePath);
                task.finishTime = currentTimeString();
                task.setSecondaryText(Strings.DONE_PREFIX + "<" + task.finishTime + ">");
                task.setSize(formatSizeShort(task.fileSize));
                UiManager.getInstance().updateListenerValues();
                // Saves both lists unless the task's type is "sys", then redraws the shown list.
                updateListsIfNeeded(!task.downType.equals("sys"));
                refreshView(this.showDownloading, this.showDownloading, this.needsRefresh);

                // A task with priority "true" that finishes while the page is visible on the
                // downloading tab is marked read, focused and given a popup. Any other finish
                // posts a notice to the notifier and is pushed on failedTasks for
                // showPendingDialog.
                if (task.priority.equals("true")
                        && this.visible2
                        && this.showDownloading)
                {
                    String filePath = task.filePath;
                    String fileName;

                    // The name is the text after the last '/'. A path with no '/', or whose last
                    // '/' is at index 0, is used whole.
                    if (filePath == null
                            || filePath.lastIndexOf(47) <= 0)
                        fileName = filePath;
                    else
                        fileName = filePath.substring(filePath.lastIndexOf(47) + 1, filePath.length());

                    if (task.downSize != null
                            && !task.downSize.equals(""))
                    {
                        String s2 = "["
                                + formatSizeShort(task.downSize) + "/"
                                + formatSizeShort(task.downSize) + "]";
                    }

                    markTaskRead(task);

                    if (this.taskList.activeChild != null
                            && !task.equals(this.taskList.activeChild))
                    {
                        this.taskList.activeChild.setActive(false, true);
                    }

                    task.setActive(true, true);
                    task.showPopup(
                            false, this.visible2, this.showDownloading,
                            Strings.FOLDER_SUFFIX, fileName + Strings.FOLDER_SUFFIX,
                            null, false, (byte) 0);
                }
                else
                {
                    InfoItem notice = new InfoItem((byte) 3);
                    notice.mode = 1;

                    String filePath = task.filePath;
                    String fileName;

                    if (filePath != null
                            && filePath.lastIndexOf(47) > 0)
                        fileName = filePath.substring(filePath.lastIndexOf(47) + 1, filePath.length());
                    else
                        fileName = filePath;

                    StringBuffer buffer = new StringBuffer(Strings.DIALOG_DELETE_PREFIX);
                    buffer.append(fileName);

                    notice.setData(buildServerMsg(buffer.toString(), task.filePath));

                    if (FrameManager.getInstance().notifier == null)
                        FrameManager.getInstance().createNotifier();

                    FrameManager.getInstance().notifier.post(notice);
                    this.failedTasks.addElement(task);
                    this.currentTask = task;

                    // The active frame is paused before the check for a running app.
                    if (FrameManager.getActive() != null)
                        FrameManager.getActive().onPause();

                    // With no current app, or a suspended one, command 39 is sent and the
                    // notifier's pending count goes down by one. The method then returns before
                    // the popup text update below.
                    if (AppManager.currentApp == null
                            || AppManager.currentApp.suspended)
                    {
                        UiManager.getInstance().commandHandler.processCmd(null, (byte) 39, null);
                        FrameManager.getInstance().notifier.pendingCount--;
                        return;
                    }
                }

                // An open detail or folder popup gets a fresh title and [done/total] text.
                if (task.popup.type.equals(DialogManager.DETAIL_TYPE)
                        || task.popup.type.equals(DialogManager.FOLDER_TYPE))
                {
                    task.popup.setTitle(Strings.FOLDER_SUFFIX);
                    task.popup.setMessage(formatTaskInfo(task));
                }
            }
        }
    }

    /**
     * Marks a task as script-backed. A non-null result supplies the script data, download URL and
     * display name; null creates an empty result. The result is then updated with URL, total size,
     * downloaded size, path and type, with the URL slot left null when joinTexts is true.
     */
    private void bindTaskData(DownloadDialog task, Object result)
    {
        if (task != null)
        {
            task.fromDhs = true;

            if (result != null)
            {
                task.scriptData = result;
                task.downloadUrl = ScriptBridge.getDownloadUrl(result);
                task.setText(ScriptBridge.getDisplayName(result));
            }
            else
            {
                task.scriptData = ScriptBridge.createResult();
            }

            String data[] = new String[]{task.joinTexts() ? null : task.downloadUrl, task.fileSize, task.downSize, task.filePath, task.fileType};

            ScriptBridge.update(task.scriptData, data, task.joinTexts());
        }
    }

    /**
     * Returns the prefix followed by formatSize of the byte count; "2097152" gives prefix +
     * "2.00M".
     */
    private String appendSizeLabel(String s, String s1)
    {
        StringBuffer buffer = new StringBuffer(s);

        buffer.append(formatSize(s1));

        return buffer.toString();
    }

    /**
     * For a type-9 event on a request with flags 1 whose task is in state -2, sets the request
     * priority to 7. Any other request is left alone.
     */
    private void resumeIfPaused(RequestTask request)
    {
        if (request.getFlags() == 1)
        {
            DownloadDialog task = findTask(true, request);

            if (task != null && task.state == -2)
                request.setPriority((byte) 7);
        }
    }

    /**
     * A path ending in ".mscp" goes through openTaskFile. Any other path goes to the platform
     * opener, and a false result clears the page queue and shows MSG_OPEN_FAILED.
     */
    private void openDownloadedFile(DownloadDialog task)
    {
        String s = task.filePath;

        if (s.endsWith(".mscp"))
        {
            openTaskFile(s);
        }
        else if (!PlatformInfo.openFileBySystem(s))
        {
            UiManager.getInstance().pageQueue.clear();
            UiManager.getInstance().pageQueue.showMessage(
                    MessageBox.title,
                    Strings.MSG_OPEN_FAILED,
                    (byte) 3);
        }
    }

    /**
     * Formats the smaller of the downloaded and total byte counts. Above 1,048,576 it shows whole
     * MiB plus two decimals from remainder / 10485, zero-padded: 1,572,864 gives "1.50M" and
     * 1,100,000 gives "1.04M". Otherwise it shows whole KiB from 1024 up, "1K" for 1 to 1023 and
     * "0K" for 0 or less; exactly 1,048,576 gives "1024K". Both strings must parse as long.
     */
    private String formatSizeRatio(String s, String s1)
    {
        long l = Long.parseLong(s);
        long l1 = Long.parseLong(s1);

        if (l >= l1)
            l = l1;

        String s2;

        if (l > 1048576L)
        {
            long l2 = l / 1048576L;
            long l3 = l % 1048576L / 10485L;

            if (l3 < 10L)
                s2 = String.valueOf(l2) + ".0" + l3 + "M";
            else
                s2 = String.valueOf(l2) + "." + l3 + "M";
        }
        else if (l >= 1024L)
            s2 = String.valueOf(String.valueOf(l / 1024L) + "K");
        else if (l < 1024L && l > 0L)
            s2 = "1K";
        else
            s2 = "0K";

        return s2;
    }

    /**
     * Handles failure (type 3). It releases the request, frees a running slot and saves the lists
     * unless the type is "sys". It then marks the item -2 with the failed label and downloaded
     * size. The state is assigned directly and after the save, so the saved copy still holds the
     * old state.
     */
    private void onTaskFailed(RequestTask request)
    {
        if (request != null)
        {
            releaseRequest(request);

            DownloadDialog task = findTask(true, request);

            if (task != null)
            {
                if (task.scriptData != null)
                {
                    // A script-backed task reports progress -1 to its listener before anything
                    // else changes.
                    task.setProgress(-1);
                    task.request.getListener().processBack(task.scriptData);
                }

                if (task.state == 1)
                {
                    --this.activeCount;
                    LockEventManager.repaint();
                }

                updateListsIfNeeded(!task.downType.equals("sys"));

                task.state = -2;
                task.setSecondaryText(appendSizeLabel(Strings.STATE_FAILED, task.downSize));

                refreshFlag = 0;
                refreshView(true, this.showDownloading, this.needsRefresh);
                refreshFlag = 1;
            }
        }
    }

    /**
     * Puts a task back in waitingTasks at state 0 and redraws; startPendingTasks starts it later.
     * The label reads downloading when a slot is free and waiting otherwise, but this method
     * starts nothing itself.
     */
    private void queueTask(DownloadDialog task)
    {
        synchronized (this.waitingTasks)
        {
            byte flag;

            if (this.activeCount < this.maxConcurrent)
                flag = 1;
            else
                flag = 0;

            String label;

            if (flag != 0)
                label = Strings.STATE_DOWNLOADING;
            else
                label = Strings.STATE_WAITING;

            task.setSecondaryText(buildSizeText(label, task.downSize, task.fileSize, null));
            setTaskState(task, 0);
            this.waitingTasks.addElement(task);
            refreshView(true, this.showDownloading, this.needsRefresh);
        }
    }

    /**
     * Saves both lists when flag is true. Callers pass false for "sys" tasks, so changes to those
     * tasks are not written.
     */
    private void updateListsIfNeeded(boolean flag)
    {
        if (flag)
        {
            updateDownloadingList();
            updateFinishedList();
        }
    }

    /**
     * Handles cancellation (type 6). It frees a running slot and sets state -2 through
     * setTaskState, so script listeners are told, then shows the cancelled label. Unlike failure,
     * it does not save the lists.
     */
    private void onTaskCancelled(RequestTask request)
    {
        DownloadDialog task = findTask(true, request);

        if (task != null
                && task.state == 1)
        {
            --this.activeCount;
            LockEventManager.repaint();
        }

        if (task != null)
        {
            setTaskState(task, -2);
            task.setSecondaryText(appendSizeLabel(Strings.STATE_CANCELLED, task.downSize));

            refreshFlag = 0;
            refreshView(true, this.showDownloading, this.needsRefresh);
            refreshFlag = 1;
        }
    }

    /**
     * For an unfinished task with a non-empty downSize, compares the cache file's length with
     * downSize. When they differ, it shows the file's size as the primary text. An IOException is
     * printed and ignored.
     */
    private void syncTaskSize(DownloadDialog task)
    {
        if (task.state != 2
                && !task.downSize.equals(""))
        {
            try
            {
                Object obj = FileUtil.open(task.cachePath);
                String s = String.valueOf(FileUtil.getLength(obj));

                if (!s.equals(task.downSize))
                    task.setPrimaryText(String.valueOf(FileUtil.getSize(obj)));
            }
            catch (IOException e1)
            {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Any other state, such as the -3 set when a script-backed task is removed, yields null.
     */
    private String getStateText(DownloadDialog task)
    {
        int j = task.state;

        String s = null;

        if (j == 0)
            s = Strings.STATUS_WAITING;
        else if (j == 1)
            s = Strings.STATUS_DOWNLOADING;
        else if (j == -2)
            s = Strings.STATUS_FAILED;
        else if (j == 2)
            s = Strings.TAB_FINISH;

        return s;
    }

/**
 * Builds "[done/total]" from formatSizeRatio and formatSize: 524288 of 2,097,152 bytes gives
 * "[512K/2.00M]". The empty appends add nothing.
 */
private String formatTaskInfo(DownloadDialog task)
{
    StringBuffer buffer1 = new StringBuffer("[");
    String s = formatSizeRatio(task.downSize, task.fileSize);
    buffer1.append("");
    buffer1.append(s);
    buffer1.append("");

    s = formatSize(task.fileSize);

    buffer1.append("/");
    buffer1.append("");
    buffer1.append(s);
    buffer1.append("");
    buffer1.append("]");

    return buffer1.toString();
}

/**
 * Estimates the time left. NetWork.bufferSize divided by the milliseconds since startTime is used
 * as a per-millisecond rate of at least 1. Remaining bytes are total minus downloaded, floored at
 * 0, and seconds = remaining / rate / 1000. A bufferSize of 4096 after 2 ms gives a rate of 2048,
 * and 10,240,000 remaining then gives 5 seconds. An elapsed time of 0 throws inside the try and
 * leaves the estimate at 0.
 */
private String buildSpeedText(DownloadDialog task)
{
    StringBuffer buffer1 = new StringBuffer();
    long secondsLeft = 0L;

    try
    {
        long rate = 1L;
        long bufferSize = NetWork.bufferSize;
        long elapsed = System.currentTimeMillis() - task.startTime;
        rate = bufferSize / elapsed;

        if (rate < 1L)
            rate = 1L;

        int remaining = StringUtil.parseIntOr(task.fileSize, 0) - StringUtil.parseIntOr(task.downSize, 0);

        if (remaining <= 0)
            remaining = 0;

        secondsLeft = remaining / rate / 1000L;

        MscLogger.logDebug("speed is:" + rate + ";size:" + remaining + "time:" + secondsLeft);
    }
    catch (Exception e1)
    {
        e1.printStackTrace();
    }

    buffer1.append(Strings.SPEED_PREFIX);

    // Hours and minutes are added only when non-zero, but seconds are always added: 3725 seconds
    // reads 1 hour, 2 minutes, 5 seconds, and 0 reads 0 seconds.
    if (secondsLeft/3600L > 0)
        buffer1.append(secondsLeft/3600).append(Strings.UNIT_HOUR);

    if ((secondsLeft%3600/60) > 0)
        buffer1.append((secondsLeft%3600/60)).append(Strings.UNIT_MINUTE);

    if (secondsLeft%60 >= 0)
        buffer1.append((secondsLeft%60)).append(Strings.UNIT_SECOND);

    MscLogger.logDebug(buffer1.toString());

    return buffer1.toString();
}

/**
 * Only an unread task changes: it is marked read, the finished list is saved, and listeners
 * refresh their counts.
 */
private void markTaskRead(DownloadDialog task)
{
    if (task != null
            && !task.isRead())
    {
        task.setDismissOnTouch(true);
        updateFinishedList();
        UiManager.getInstance().updateListenerValues();
    }
}

/**
 * Stops a task and marks it failed. It frees a running slot or removes the task from waitingTasks,
 * resets startTime and the size text, shows the failed label and redraws. It then releases the
 * request and sets state -2 through setTaskState. The item stays in downloadingTasks, where
 * CMD_RESTART can queue it again.
 */
private void onTaskRetry(Object obj)
{
    DownloadDialog task = findTask(true, ((DownloadDialog)obj).request);

    if (task != null)
    {
        if (task.state == 1)
        {
            --this.activeCount;
            LockEventManager.repaint();
        }

        if (task.state == 0)
        {
            if (!this.waitingTasks.isEmpty())
            {
                synchronized (this.waitingTasks)
                {
                    int i = this.waitingTasks.size();

                    for (int j = 0; j < i; ++j)
                    {
                        Object obj1 = this.waitingTasks.elementAt(j);

                        if (obj1 != null
                                && task.equals(obj1))
                        {
                            this.waitingTasks.removeElement(obj1);
                            break;
                        }
                    }
                }
            }
        }

        task.startTime = 0L;
        task.setSubtitle("" + GraphicsHelper.getTextWidth(task.font, formatSize(task.fileSize), this.paint));
        task.setSize(formatSize(task.fileSize));
        task.setSecondaryText(appendSizeLabel(Strings.STATE_FAILED, task.downSize));

        // Writes the item back at its own index. When indexOfTask finds no item with that request
        // it returns -1, and nothing is replaced.
        if (indexOfTask(true, ((DownloadDialog)obj).request) != -1)
            this.downloadingTasks.setElementAt(task, indexOfTask(true, ((DownloadDialog)obj).request));

        refreshFlag = 0;
        refreshView(true, this.showDownloading, this.needsRefresh);
        refreshFlag = 1;
        releaseRequest(task.request);
        setTaskState(task, -2);
    }
}

/**
 * Turns each element child of the msc root into a DownloadDialog, with its saved fields loaded,
 * its cache size checked and this page as click listener. A null document gives null, and a root
 * with no elements gives an empty array.
 */
private DownloadDialog[] parseTasks(Object doc)
{
    DownloadDialog[] list = null;

    if (doc != null)
    {
        int i = XmlUtil.getChildCount(doc);
        Vector vector = new Vector();

        for (int j = 0; j < i; ++j)
        {
            Object child = XmlUtil.getChild(doc, j);

            if (XmlUtil.isElement(child))
            {
                DownloadDialog task = new DownloadDialog(1, 2, ScreenConfig.screenWidth, this);
                loadTaskFields(task, child);
                syncTaskSize(task);
                task.setClickListener(this);
                vector.addElement(task);
            }
        }

        list = new DownloadDialog[vector.size()];
        vector.copyInto(list);
    }

    return list;
}

/**
 * Reads the stored document from row 1 when nextId reports more than zero and passes the parsed
 * tasks to addLoadedTasks. Any exception on the way is printed, and the table is closed
 * afterwards.
 */
private void loadTasksFromFile(String table)
{
    Object obj = SqliteStore.ensureTable(table, false);

    if (obj != null && SqliteStore.nextId(obj) > 0)
    {
        try
        {
            byte[] data = SqliteStore.getBytes(obj, 1);

            Object doc = StringUtil.decodeBytes(data);

            SqliteStore.close(obj);

            if (doc != null)
            {
                DownloadDialog[] tasks = parseTasks(doc);
                addLoadedTasks(tasks);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    SqliteStore.close(obj);
}

/**
 * Remembers the path for resetInputState and sends command 20 with the path and "true" to the
 * shared command handler.
 */
private void openTaskFile(String path)
{
    this.pendingFile = path;
    LockEventManager.repaint();
    UiManager.getInstance().commandHandler.processCmd(null, (byte) 20,
            new String[]{path, "true"});
}

/**
 * Answers a command label. While awaitingDialog is set, it acts on currentTask: open it, retry the
 * main queue, or remove it from the finished list. It then pops failedTasks and leaves dialog
 * mode.
 */
private void handleCommand(String cmd)
{
    if (this.awaitingDialog)
    {
        if (cmd.equals(Strings.CMD_OPEN))
        {
            openDownloadedFile(this.currentTask);
        }
        else if (cmd.equals(Strings.CMD_BACK))
        {
            UiManager.getInstance().mainQueue.retry();
        }
        else if (cmd.equals(Strings.CMD_DELETE))
        {
            refreshSelection(false, false, this.currentTask);
        }

        this.currentTask = null;

        if (this.failedTasks != null
                && this.failedTasks.size() > 0)
        {
            this.failedTasks.removeElementAt(this.failedTasks.size() - 1);
        }

        this.awaitingDialog = false;
    }
    else
    {
        // On the downloading tab, list commands act on the focused item: retry stops it as failed,
        // remove deletes it with its cache, and restart queues it again.
        if (this.showDownloading)
        {
            if (cmd.equals(Strings.CMD_RETRY))
            {
                onTaskRetry((DownloadDialog) this.taskList.activeChild);
            }
            else if (cmd.equals(Strings.CMD_REMOVE))
            {
                refreshSelection(true, false, (BaseComponent) this.taskList.activeChild);
            }
            else if (cmd.equals(Strings.CMD_BACK))
            {
            }
            else if (cmd.equals(Strings.CMD_RESTART))
            {
                queueTask((DownloadDialog) this.taskList.activeChild);
            }
        }
        else if (cmd.equals(Strings.CMD_REMOVE)
                && this.editMode)
        {
            resetInputState();
        }

        // Open and delete are checked on either tab, so on the downloading tab they also act on
        // the focused download.
        if (cmd.equals(Strings.CMD_OPEN))
        {
            openDownloadedFile((DownloadDialog) this.taskList.activeChild);
        }
        else if (cmd.equals(Strings.CMD_DELETE))
        {
            refreshSelection(false, false, (BaseComponent) this.taskList.activeChild);
        }
        else if (cmd.equals(Strings.CMD_CONFIRM))
        {
            // In edit mode, confirm sends command 20 with pendingPath, "true" when pendingSize is
            // non-empty (else "false"), and pendingFlag. Otherwise it dismisses the page queue and
            // removes every item returned by layoutPages from the shown list.
            if (this.editMode)
            {
                String path;

                if (!this.pendingSize.equals(""))
                    path = "true";
                else
                    path = "false";

                this.processor.processCmd(null, (byte) 20,
                        new String[]{null,
                                this.pendingPath,
                                path,
                                this.pendingFlag});
            }
            else
            {
                UiManager.getInstance().pageQueue.dismiss();
                refreshSelection(this.showDownloading, true, null);
            }
        }
    }
}

/**
 * Formats one byte count the way formatSizeRatio does, but without the cap: 5,300,000 gives
 * "5.05M".
 */
private String formatSize(String s)
{
    long l = Long.parseLong(s);

    String s2;

    if (l > 1048576L)
    {
        long l2 = l / 1048576L;
        long l3 = l % 1048576L / 10485L;

        if (l3 < 10L)
            s2 = String.valueOf(l2) + ".0" + l % 1048576L / 10485L + "M";
        else
            s2 = String.valueOf(l2) + "." + l % 1048576L / 10485L + "M";
    }
    else if (l >= 1024L)
        s2 = String.valueOf(String.valueOf(l / 1024L) + "K");
    else if (l < 1024L && l > 0L)
        s2 = "1K";
    else
        s2 = "0K";

    return s2;
}

/**
 * Like formatSize, except that a remainder of 100 hundredths, reached from 1,048,500 bytes past a
 * whole MiB, drops the decimals: 4,194,278 gives "3M". Zero also gives "1K", as 1 to 1023 do.
 */
private String formatSizeShort(String s)
{
    long l = Long.parseLong(s);

    long l1;
    char c1;

    if (l > 1048576L)
    {
        l1 = l / 1048576L;
        long l2 = l % 1048576L / 10485L;

        if (l2 < 10L)
            return String.valueOf(l / 1048576L) + ".0" + l2 + "M";

        if (l2 < 100L)
            return String.valueOf(l / 1048576L) + "." + l2 + "M";

        c1 = 'M';
    }
    else if (l >= 1024L)
    {
        l1 = l / 1024L;
        c1 = 'K';
    }
    else if (l < 1024L && l > 0L)
    {
        l1 = 1L;
        c1 = 'K';
    }
    else
    {
        l1 = 1L;
        c1 = 'K';
    }

    return String.valueOf(String.valueOf(l1) + c1);
}

/**
 * Returns the text after the last '/': "/sdcard/a.mp3" gives "a.mp3". "/a.mp3" and "a.mp3" come
 * back unchanged because a slash at index 0 is ignored. s must not be null.
 */
private String getBaseName(String s)
{
    String s1;
    int i = s.lastIndexOf(47);

    if (i > 0)
        s1 = s.substring(i + 1);
    else
        s1 = s;

    return s1;
}

/**
 * Resets the timeout clock and registers the page with DrawableCache; addTask calls this each time
 * a task is added.
 */
public void registerListener()
{
    this.lastRefreshTime = System.currentTimeMillis();
    DrawableCache.getInstance().register(this);
}

public void unregisterListener()
{
    DrawableCache.getInstance().unregister(this);
}

/**
 * Marks the page visible, clears focus and returns to the downloading tab. It then reapplies the
 * default typeface to each label and tab and redraws the downloading list.
 */
public void restoreState()
{
    this.visible2 = true;
    this.taskList.activeChild = null;

    refreshScroll();
    this.showDownloading = true;

    GraphicsHelper.setPaintTypeface(StyledView.DEFAULT_TYPEFACE, this.commands.label.paint);
    setPageTitle(Strings.TITLE);
    this.commands.label.setRightText(Strings.CLEAR_BUTTON, SettingsStore.primaryLeft);
    GraphicsHelper.setPaintTypeface(StyledView.DEFAULT_TYPEFACE, this.tabBar.paint);
    this.tabBar.setText(this.tabBar.getText());
    GraphicsHelper.setPaintTypeface(StyledView.DEFAULT_TYPEFACE, this.downloadTab.paint);
    GraphicsHelper.setPaintTypeface(StyledView.DEFAULT_TYPEFACE, this.finishTab.paint);
    GraphicsHelper.setPaintTypeface(StyledView.DEFAULT_TYPEFACE, this.countLabel.paint);
    this.downloadTab.label = Strings.TAB_DOWNLOAD;
    this.finishTab.label = Strings.TAB_FINISH;
    this.tabBar.setDisplayText(Strings.TAB_DOWNLOAD);
    refreshFlag = 0;
    refreshView(true, this.showDownloading, this.needsRefresh);
    refreshFlag = 1;
    LayoutManager.getInstance().createViewFor(this);
}

/**
 * Saves both lists before setting paused, because saveTaskData writes nothing once paused is set.
 * It then releases app requests and empties the lists.
 */
public void pauseAll()
{
    updateListsIfNeeded(true);
    this.paused = true;
    cancelAppTasks();
    resetDownloads();
}

/**
 * Unlike pauseAll, this sets paused first, so nothing is saved. It also deletes the app tasks'
 * cache files before the lists are emptied.
 */
public void releaseAll()
{
    this.paused = true;
    unregisterListener();
    cancelAppTasks();
    removeAppTasks();
    resetDownloads();
}

/**
 * Sets paused and releases the request of each "app" task, without removing the items.
 */
public void cancelAppTasks()
{
    this.paused = true;

    for (int i = this.downloadingTasks.size() - 1; i >= 0; --i)
        if (((DownloadDialog) this.downloadingTasks.elementAt(i)).downType.equals("app"))
            releaseRequest(((DownloadDialog) this.downloadingTasks.elementAt(i)).request);
}

/**
 * Takes the newest entry of failedTasks as currentTask, if there is one, and shows a confirm popup
 * naming it. awaitingDialog is set even when there is no task, so the next command still goes to
 * the dialog branch of handleCommand.
 */
public void showPendingDialog()
{
    if (this.failedTasks != null
            && this.failedTasks.size() > 0)
    {
        this.currentTask = (DownloadDialog) this.failedTasks.elementAt(this.failedTasks.size() - 1);
    }

    if (this.currentTask != null)
    {
        StringBuffer buffer = new StringBuffer(Strings.DIALOG_DELETE_PREFIX);
        buffer.append(this.currentTask.getText());
        buffer.append(Strings.DIALOG_DELETE_SUFFIX);
        this.currentTask.showPopup(true, false, false,
                MessageBox.title, buffer.toString(),
                null, false, (byte) 0);
    }

    this.awaitingDialog = true;
}

/**
 * Tasks in the downloading list, running or waiting; the menu and link badges show this count.
 */
public int getTaskCount()
{
    return this.downloadingTasks == null ? 0 : this.downloadingTasks.size();
}

/**
 * Finds an item by its script data. Unlike findTask, flag true searches finishedTasks and false
 * searches downloadingTasks.
 */
public DownloadDialog findTaskByData(boolean flag, Object obj)
{
    Vector vector = this.downloadingTasks;

    if (flag)
        vector = this.finishedTasks;

    if (vector != null
            && obj != null)
    {
        int i = vector.size();

        for (int j = 0; j < i; ++j)
            if (((DownloadDialog) vector.elementAt(j)).scriptData != null
                    && ((DownloadDialog) vector.elementAt(j)).scriptData.equals(obj))
                return (DownloadDialog) vector.elementAt(j);
    }

    return null;
}

/**
 * Opening an item from the list marks it read and shows its popup with the state text, file name
 * and [done/total] text.
 */
@Override
public void onLayout(ItemList listener, BaseComponent component, int i, int j, int k)
{
    if (component instanceof DownloadDialog)
    {
        DownloadDialog item = (DownloadDialog) component;
        markTaskRead(item);

        String s = getStateText(item);

        String s1 = getBaseName(item.getText());

        String s2 = formatTaskInfo(item);

        item.showPopup(false, false, this.showDownloading, s, s1, s2, false, (byte) 0);
    }
}

/**
 * Dispatches request events by type: 1 progress, 2 finished, 3 failed, 4 remove from the
 * downloading list, 5 file info, 6 cancelled, 8 and 9 request checks. Type 7 and any other value
 * are ignored.
 */
@Override
public void onResult(RequestTask request, int type, Object data)
{
    switch (type)
    {
        case 1:
            // Sets flags 1 on the request before the progress update; resumeIfPaused acts only on
            // requests carrying flags 1.
            if (request != null)
                request.setFlags(1);

            onTaskProgress(request, (String) data);
            break;

        case 2:
            onTaskFinished(request, (String) data);
            break;

        case 3:
            onTaskFailed(request);
            break;

        case 4:
            DownloadDialog dialog = findTask(true, request);
            refreshSelection(true, false, dialog);
            break;

        case 5:
            // data must be a FileUtil here, or the cast throws ClassCastException.
            onTaskInfo(request, (FileUtil) data);
            break;

        case 6:
            onTaskCancelled(request);
            break;

        case 8:
            prepareRequest(request);
            break;

        case 9:
            resumeIfPaused(request);
            break;

        default:
            break;
    }
}

/**
 * Deletes the cache file and then the target file; a failure on the first does not stop the
 * second.
 */
public void deleteTaskFiles(DownloadDialog task)
{
    if (task != null)
    {
        try
        {
            FileUtil.deleteFile(task.cachePath);
        }
        catch (IOException e1)
        {
            e1.printStackTrace();
        }

        try
        {
            FileUtil.deleteFile(task.filePath);
        }
        catch (IOException e1)
        {
            e1.printStackTrace();
        }
    }
}

/**
 * State changes that must reach a script go through here. A task with script data gets the state
 * as its progress, and when its request has a listener, that listener is called with the script
 * data.
 */
public void setTaskState(DownloadDialog task, int state)
{
    if (task != null)
    {
        task.state = state;

        if (task.scriptData != null)
        {
            task.setProgress(state);

            if (task.request != null
                    && task.request.getListener() != null)
                task.request.getListener().processBack(task.scriptData);
        }
    }
}

/**
 * Removes items from the screen and from one list. finished true takes the items returned by
 * taskList.layoutPages; otherwise only comp is removed. save true removes from downloading: it
 * deletes the cache file, drops the item from waitingTasks and downloadingTasks, frees a running
 * slot and sends commands 11 and 9. save false removes the item from finishedTasks only. Both
 * lists are saved afterwards if any removed item is not of type "sys".
 */
public void refreshSelection(boolean save, boolean finished, BaseComponent comp)
{
    BaseComponent[] pages;
    int len;

    if (finished)
    {
        pages = this.taskList.layoutPages();
    }
    else
    {
        if (comp != null)
            pages = new BaseComponent[]{comp};
        else
            pages = null;
    }

    if (pages != null && pages.length > 0)
    {
        len = pages.length;
        boolean flag1 = false;

        for (int j = 0; j < len; ++j)
        {
            DownloadDialog task = (DownloadDialog) pages[j];

            if (task != null)
            {
                // Focus moves to the previous item, else the next one, else the tab bar, so it
                // does not stay on a removed item.
                if (task == this.taskList.activeChild)
                {
                    if (this.taskList.activeChild.previous instanceof DownloadDialog)
                    {
                        this.taskList.activeChild = this.taskList.activeChild.previous;
                    }
                    else if (this.taskList.activeChild.next instanceof DownloadDialog)
                    {
                        this.taskList.activeChild = this.taskList.activeChild.next;
                    }
                    else
                    {
                        this.taskList.activeChild = null;
                        this.taskList.setActive(false, false);
                        this.tabBar.setActive(true, false);
                    }
                }

                this.taskList.removeChild(task);

                if (!"sys".equals(task.downType))
                    flag1 = true;

                if (save)
                {
                    String kPath = task.cachePath;

                    if (kPath != null)
                    {
                        try
                        {
                            if (!kPath.equals(""))
                                FileUtil.deleteFile(kPath);
                        }
                        catch (Exception e1)
                        {
                            MscLogger.logDebug(e1.toString());
                        }
                    }

                    if (this.waitingTasks.contains(task))
                        this.waitingTasks.removeElement(task);

                    this.downloadingTasks.removeElement(task);

                    if (task != null
                            && task.state == 1)
                    {
                        --this.activeCount;
                        LockEventManager.repaint();
                    }

                    if (task.request != null)
                    {
                        this.processor.processCmd(null, (byte) 11,
                                task.request);
                        this.processor.processCmd(null, (byte) 9,
                                task.request);
                    }

                    this.countLabel.setTextIfChanged(Strings.COUNT_PREFIX + this.downloadingTasks.size() + Strings.COUNT_SUFFIX);

                    // A script-backed task is told state -3 after its removal.
                    if (task.fromDhs
                            && task.scriptData != null)
                        setTaskState(task, -3);
                }
                else
                {
                    this.finishedTasks.removeElement(task);
                    UiManager.getInstance().updateListenerValues();
                    this.countLabel.setTextIfChanged(Strings.COUNT_PREFIX + this.downloadingTasks.size() + Strings.COUNT_SUFFIX);
                }

                task.dispose();
            }
        }

        updateListsIfNeeded(flag1);
    }
}

// (no listener type declares onNotify)
public void onNotify(Object source, Object result)
{
}

/**
 * Counts finished tasks that are unread and have joinTexts false; the result is 0 when the list is
 * null or empty.
 */
public int countActiveTasks()
{
    int j;

    if (this.finishedTasks != null)
    {
        synchronized (this.finishedTasks)
        {
            int i = 0;

            if (this.finishedTasks.size() > 0)
            {
                j = 0;

                for (; i < this.finishedTasks.size(); ++i)
                {
                    DownloadDialog task = (DownloadDialog) this.finishedTasks.elementAt(i);

                    if (!task.isRead() && !task.joinTexts())
                        ++j;
                }
            }
            else
            {
                j = 0;
            }
        }
    }
    else
    {

        j = 0;
    }

    return j;
}

/**
 * Handles menu entries by their text. The two tab entries switch lists only when the tab actually
 * changes. The clear button asks for confirmation when layoutPrimaryBar returns something.
 * CMD_RESTART picks one of two message boxes or sends command 20 directly. Every menu click ends
 * by hiding the current popup.
 */
@Override
public void componentClick(AbstractComponent component, int i, int j, int k)
{
    if (component instanceof MenuEntry)
    {
        MenuEntry item = (MenuEntry) component;
        String title = item.getText();

        CalendarDayCell parent = (CalendarDayCell) item.enclosingContainer;
        SelectBox selectBox;

        if (parent != null)
            selectBox = (SelectBox) parent.lastFocus;
        else
            selectBox = null;

        // Entries of kind 3 also close the menu.
        if (item.getKind() == 3)
        {
            UiManager.getInstance();
            UiManager.hideMenu();
        }

        if (title.equals(Strings.TAB_DOWNLOAD))
        {
            if (!this.showDownloading)
            {
                this.showDownloading = true;

                if (selectBox != null)
                {
                    selectBox.selected = item;
                }

                this.tabBar.selectByText(Strings.TAB_DOWNLOAD);
                refreshFlag = 0;
                refreshView(true, this.showDownloading, this.needsRefresh);
                refreshFlag = 1;
            }
        }
        else if (title.equals(Strings.TAB_FINISH))
        {
            if (this.showDownloading)
            {
                this.showDownloading = false;

                if (selectBox != null)
                {
                    selectBox.selected = item;
                }

                this.tabBar.selectByText(Strings.TAB_FINISH);
                refreshFlag = 0;
                refreshView(false, this.showDownloading, this.needsRefresh);
                refreshFlag = 1;
            }
        }
        else if (item.getText().equals(this.clearButton.getText()))
        {
            if (this.taskList.layoutPrimaryBar() != null)
            {
                UiManager.getInstance().pageQueue.enqueue(this);
                UiManager.getInstance().pageQueue.showDialog(
                        Strings.TITLE,
                        Strings.DIALOG_CONFIRM_PROMPT,
                        (byte) 0);
            }
        }
        else if (title.equals(Strings.CMD_RESTART))
        {
            // A pendingFlag of "true" shows the open prompt with size and type. Otherwise a
            // non-empty pendingSize shows the delete prompt, and if neither holds, command 20 is
            // sent with pendingPath and "true".
            if (this.pendingFlag.equals("true"))
            {
                MessageBox box = UiManager.newQueue();
                box.setListener(new SelectItemListener(this, box));
                box.addListener(new RetryListener(this, box));
                UiManager.dispatchQueueOp(box,
                        MessageBox.title,
                        StringUtil.formatMessage(Strings.DIALOG_OPEN_PROMPT, new String[]{this.pendingSize, this.pendingType}),
                        1, (byte) 2);
            }
            else if (!this.pendingSize.equals(""))
            {
                MessageBox box = UiManager.newQueue();
                box.setListener(new SelectTaskListener(this, box));
                box.addListener(new CancelListener(this, box));
                UiManager.dispatchQueueOp(box,
                        MessageBox.title,
                        StringUtil.formatMessage(Strings.DIALOG_DELETE_PROMPT, new String[]{this.pendingSize, this.pendingType}),
                        1, (byte) 2);
            }
            else
            {
                this.processor.processCmd(null, (byte) 20,
                        new String[]{null, this.pendingPath, "true", ""});
            }
        }
        else if (this.editMode
                && title.equals(Strings.CMD_REMOVE))
        {
            resetInputState();
        }

        PopupManager.hideCurrent();
    }
    else if (component instanceof DownloadDialog)
    {
        // The popup is built for the focused list item, taskList.activeChild, not for the
        // component passed in.
        DownloadDialog active = (DownloadDialog)this.taskList.activeChild;

        active.showPopup(false, false, this.showDownloading, getStateText(active),
                getBaseName(active.getText()), formatTaskInfo(active), false, (byte)0);
    }
    else if (component instanceof InputElement)
    {
        handleMenuCommand(component);
    }
}

/**
 * Only clears visible2, which stops onTaskFinished from showing popups; the lists and requests are
 * kept.
 */
@Override
public void dispose()
{
    this.visible2 = false;
}

/**
 * On every eleventh call (tickCount runs from 0 to 10), starts queued tasks once at least
 * timeoutSeconds have passed since lastRefreshTime; a timeoutSeconds of 5 means 5000 ms.
 */
@Override
public void excute()
{
    if (this.tickCount++ >= 10)
    {
        this.tickCount = 0;

        if (System.currentTimeMillis() - this.lastRefreshTime >= (timeoutSeconds * 1000))
            startPendingTasks();
    }
}

/**
 * Builds an item from an Object[] holding the file data, the request, the total size as a string
 * and the cache path. The request is set to follow redirects, the source URL falls back to
 * savePath, and fileType comes from the file's extension. Result data on the request makes the
 * task script-backed. The item is only returned; addTask puts it in the lists.
 */
public Object buildTaskFromArgs(Object args)
{
    Object doc = ((Object[])args)[0];
    RequestTask request = (RequestTask)((Object[])args)[1];
    request.setFollowRedirect(true);

    DownloadDialog task = new DownloadDialog(1, 2, ScreenConfig.screenWidth, this);
    task.setText(getBaseName(FileUtil.getName(doc)));
    task.setSecondaryText(Strings.STATE_DOWNLOADING);
    task.setType(4);
    task.request = request;
    task.sourceUrl = request.getHost() == null ? this.savePath : request.getHost();
    task.sourceAction = request.getName();

    String fileName = FileUtil.getName(doc);
    task.filePath = FileUtil.getParentPath(doc) + fileName;
    task.fileType = getExtension(fileName);
    HtmlBuilder.applyFileKind(task, task.filePath);

    task.fileSize = (String)((Object[])args)[2];
    task.cachePath = (String)((Object[])args)[3];

    if (request.result != null)
        bindTaskData(task, request.result);

    if (request.retried)
        task.retried = true;

    task.setSize(formatSizeShort(task.fileSize));
    task.setClickListener(this);

    int px = task.textLeft;
    HtmlBuilder.layoutElement(px, task.getWidth() - 1 - px - ScreenConfig.densityScale * 1, false, task, task.paint);

    return task;
}

/**
 * Adds a built item to downloadingTasks. At the limit, it also goes to waitingTasks at state 0;
 * below the limit, it counts as running at once. lastRefreshTime is set to 0 so that the next
 * excute check starts queued work immediately.
 */
public void addTask(Object obj)
{
    registerListener();

    DownloadDialog task = (DownloadDialog)obj;

    if (this.activeCount >= this.maxConcurrent)
    {
        this.waitingTasks.addElement(task);
        // The request is released, so a queued item keeps no live request until startPendingTasks
        // builds a new one.
        releaseRequest(task.request);
        task.setPrimaryText("0");
        setTaskState(task, 0);
        task.setSecondaryText(buildSizeText(Strings.STATE_WAITING, task.downSize, task.fileSize, null));
    }
    else
    {
        setTaskState(task, 1);
        ++this.activeCount;
        task.startTime = System.currentTimeMillis();
    }

    this.downloadingTasks.addElement(task);
    this.lastRefreshTime = 0L;
    refreshView(true, this.showDownloading, this.needsRefresh);
}

/**
 * A RequestTask removes its item from the downloading list, deleting its cache. A DownloadDialog
 * is removed from the finished list only.
 */
public void cancelRequest(Object obj)
{
    if (obj instanceof RequestTask)
        refreshSelection(true, false, findTask(true, (RequestTask)obj));
    else if (obj instanceof DownloadDialog)
        refreshSelection(false, false, (DownloadDialog)obj);
}

/**
 * Runs the command named by the element's label, then sets busy from the notifier. busy is false
 * when there is no notifier, or when nothing is pending, in which case the idle task starts or
 * unread items are shown first; it is true while notices are pending. Every command except
 * CMD_BACK redraws the shown list.
 */
public void handleMenuCommand(Object source)
{
    if (source instanceof InputElement)
    {
        String title = ((InputElement)source).getLabel();
        boolean flag = !title.equals(Strings.CMD_BACK)?true:false;

        handleCommand(title);

        if (FrameManager.getInstance().notifier == null)
        {
            busy = false;
        }
        else if (FrameManager.getInstance().notifier.pendingCount == 0)
        {
            if (InfoCenterScreen.unreadCount == 0)
                IdleTask.getInstance().start();
            else if (InfoCenterScreen.unreadCount > 0 && !InfoCenterScreen.showing)
                FrameManager.getInstance().showPending();

            busy = false;
        }
        else
        {
            busy = true;
        }

        if (flag)
        {
            refreshFlag = 0;
            refreshView(this.showDownloading, this.showDownloading, this.needsRefresh);
            refreshFlag = 1;
        }
    }
}

/**
 * Clears everything, turns saving back on, and reads both tables for the given prefix, "_down"
 * first and then "_finish", before drawing the current tab. Queued tasks start from addLoadedTasks
 * during the first read.
 */
public void startLoading(String prefix)
{
    try
    {
        this.activeCount = 0;
        clearLists();

        this.paused = false;
        this.needsRefresh = true;
        this.taskPrefix = prefix;

        loadTasksFromFile(this.taskPrefix + "_down");
        loadTasksFromFile(this.taskPrefix + "_finish");
        refreshView(this.showDownloading, this.showDownloading, this.needsRefresh);
    }
    catch (Exception exception)
    {
        exception.printStackTrace();
    }
}

public void setSavePath(String s)
{
    this.savePath = s;
}

/**
 * Returns the string "true" when any downloading or waiting item has a sourceAction equal to url,
 * and "false" otherwise.
 */
public String isTaskActive(String url)
{
    int count = this.downloadingTasks.size();
    Object item = null;
    Object waiting = null;

    count = this.downloadingTasks.size();
    int i = this.waitingTasks.size();

    for (int k1 = 0; k1 < count; k1++)
    {
        item = this.downloadingTasks.elementAt(k1);

        if ((item != null)
                && (item instanceof DownloadDialog)
                && (((DownloadDialog)item).sourceAction.equals(url)))
        {
            return "true";
        }
    }

    for (int j = 0; j < i; j++)
    {
        waiting = this.waitingTasks.elementAt(j);

        if ((waiting != null)
                && (waiting instanceof DownloadDialog)
                && (((DownloadDialog)waiting).sourceAction.equals(url)))
        {
            return "true";
        }
    }

    return "false";
}

/**
 * Returns the first finished item whose sourceAction equals url, or null.
 */
public DownloadDialog findFinishedTask(String url)
{
    int j = this.finishedTasks.size();
    Object item = null;

    for (int i = 0; i < j; i++)
    {
        item = this.finishedTasks.elementAt(i);

        if ((item != null)
                && (item instanceof DownloadDialog)
                && (((DownloadDialog)item).sourceAction.equals(url)))
        {
            return((DownloadDialog)item);
        }
    }

    return null;
}
}
