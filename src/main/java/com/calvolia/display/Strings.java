package com.calvolia.display;

import com.calvolia.adapter.PlatformUtil;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * The string table. Names of markup, style and settings values are constants; the texts belong to
 * a language and are read from assets/strings/&lt;code&gt;.properties (UTF-8, key = field name, plus
 * languageName, the name shown in the language list). The system language is loaded first, or
 * English when there is no file for it.
 */
public class Strings {

    // ---- names of values (not translated)
    public static final String ALIGN_DEFAULT = "topleft";
    public static final String ALIGN_REPEAT = "repeat";
    public static final String ALIGN_SELF_ADAPT = "aspectfit";
    public static final String ALIGN_STRETCH = "stretch";
    public static final String ALIGN_TILE = "tile";
    public static final String ASPECT_FIT = "aspectfit";
    public static final String COMPLETE_STATE = "complete";
    public static final String DEFAULT_ALIGN = "topleft";
    public static final String DEFAULT_LAYOUT_MODE = "normal";
    public static final String MODE_FIRST = "first";
    public static final String MODE_MIDDLE = "middle";
    public static final String DEFAULT_SEQUENCE = "";
    public static final String DEFAULT_STATE = "loading";
    public static final String EMPTY = "";
    public static final String ERROR_DIALOG_KEY = "error";
    public static final String FIT_HEIGHT = "fitheight";
    public static final String FIT_HEIGHT_LEFT = "fitheightleft";
    public static final String FIT_HEIGHT_RIGHT = "fitheightright";
    public static final String FIT_WIDTH = "fitwidth";
    public static final String FIT_WIDTH_TOP = "fitwidthtop";
    public static final String FIT_WIDTH_BOTTOM = "fitwidthbottom";
    public static final String MODE_CENTER = "center";
    public static final String MODE_FILL = "fill";
    public static final String MODE_FIT = "fit";
    public static final String MODE_LEFT_BOTTOM = "leftbottom";
    public static final String MODE_LEFT_CENTER = "leftcenter";
    public static final String MODE_LEFT_TOP = "lefttop";
    public static final String MODE_REPEAT = "repeat";
    public static final String MODE_REPEAT_COLUMN = "repeaty";
    public static final String MODE_REPEAT_ROW = "repeatx";
    public static final String MODE_STRETCH = "stretch";
    public static final String MODE_TILE = "tile";
    public static final String MODE_TOP_CENTER = "topcenter";
    public static final String MODE_TOP_LEFT = "topleft";
    public static final String MODE_TOP_RIGHT = "topright";
    public static final String OFFSET = "3patch";
    public static final String PATCH = "9patch";
    public static final String STRETCH = "stretch";
    public static final String STRETCH_FILL = "fill";
    public static final String TILE = "repeat";
    public static final String TARGET_PARENT = "_parent";
    public static final String TARGET_SELF = "_self";
    public static final String TARGET_TOP = "_top";
    public static final String alignAlias = "selfadapt";
    public static final String alignTarget = "aspectfit";
    public static final String bgCentered = "center";
    public static final String bgNineSlice = "9patch";
    public static final String bgThreeSlice = "3patch";
    public static final String dateFormatAttr = "dateformat";
    public static final String formatDmy = "dd-mm-yyyy";
    public static final String formatMdy = "mm-dd-yyyy";
    public static final String formatYmd = "yyyy-mm-dd";
    public static final String iconStyle = "badge.png";
    public static final String plainStyle = "plain";
    public static final String pushImageName = "badge.png";
    public static final String stylePrimary = "primary";
    public static final String styleSecondary = "secondary";
    public static final String styleTertiary = "tertiary";
    public static final String defaultApnSuffix = "_msc";
    public static final String languageChinese = "中文";
    public static final String languageEnglish = "English";
    public static final String countBadge = "count";
    public static final String emptyText = "";

    /** Keys of the payment plug-in; the code gives none, so they stay placeholders. */
    public static final String paymentKeyA = "REPLACE_WITH_PAYMENTKEYA";
    public static final String paymentKeyB = "REPLACE_WITH_PAYMENTKEYB";
    public static final String paymentKeyC = "REPLACE_WITH_PAYMENTKEYC";
    public static final String paymentKeyD = "REPLACE_WITH_PAYMENTKEYD";
    public static final String paymentKeyE = "REPLACE_WITH_PAYMENTKEYE";

    /** Position of a message placed by MessageBox.setMessageAt. */
    public static int dialogX = 0;
    public static int dialogY = 0;
    /** Background colour of list rows. */
    public static int listItemColor = 0xffffff;

    /** Fonts found at start-up: font name to file path (fontFiles is the same table). */
    public static HashMap fontPaths = new HashMap();
    public static HashMap fontFiles = fontPaths;

    /** Names of the languages that have a text file, and each name's file code. */
    public static ArrayList languageList = new ArrayList();
    public static HashMap languageTable = new HashMap();

    /** Name of the language in force. */
    public static String language = "";

    // ---- texts of the language in force
    public static String ACCOUNT_TITLE = "", ACTION_CLOSE = "", ACTION_HEAD = "", ACTION_TAIL = "", CANCEL_LABEL = "", CANCEL_TEXT = "";
    public static String CLEAR_BUTTON = "", CLOSE_TEXT = "", CMD_BACK = "", CMD_CONFIRM = "", CMD_DELETE = "", CMD_OPEN = "";
    public static String CMD_REMOVE = "", CMD_RESTART = "", CMD_RETRY = "", COMMANDS_TITLE = "", CONFIRM_CLOSE = "", CONFIRM_SAVE = "";
    public static String CONFIRM_TEXT = "", COUNT_PREFIX = "", COUNT_SUFFIX = "", DEFAULT_HINT_TEXT = "", DEFAULT_LANGUAGE = "", DEFAULT_TEXT = "";
    public static String DIALOG_CONFIRM_PROMPT = "", DIALOG_DELETE_PREFIX = "", DIALOG_DELETE_PROMPT = "", DIALOG_DELETE_SUFFIX = "", DIALOG_OPEN_PROMPT = "", DIAL_TYPE_HINT = "";
    public static String DONE_PREFIX = "", FOLDER_SUFFIX = "", FONT_SIZE_HINT = "", IMAGE_PREFIX = "", IMAGE_TAG = "", LANGUAGE_HINT = "";
    public static String MENU_LABEL = "", MENU_TEXT = "", MSG_OPEN_FAILED = "", PAGE_TITLE = "", PLACEHOLDER_TEXT = "", RECORDING_MESSAGE = "";
    public static String SAVE_CONFIRM = "", SAVE_PASSWORD_LABEL = "", SCALE_MODE_0 = "", SCALE_MODE_1 = "", SCALE_MODE_2 = "", SERVICE_URL_HINT = "";
    public static String SPEED_PREFIX = "", STATE_CANCELLED = "", STATE_DOWNLOADING = "", STATE_FAILED = "", STATE_WAITING = "", STATUS_DOWNLOADING = "";
    public static String STATUS_FAILED = "", STATUS_WAITING = "", STOP_LABEL = "", STYLE_HINT = "", TAB_DOWNLOAD = "", TAB_FINISH = "";
    public static String TITLE = "", UNIT_HOUR = "", UNIT_MINUTE = "", UNIT_SECOND = "", UPLOADING_PICTURE_TEXT = "", aboutCaption = "";
    public static String allPicturesText = "", apnNameFormat = "", apnPromptMessage = "", appDescription = "", appListCaption = "", appListTitle = "";
    public static String appRecord = "", appVendor = "", attachmentLabel = "", audioMenuLabel = "", autoLoginText = "", backCaption = "";
    public static String badgeCaption = "", browseLabel = "", buttonCancel = "", buttonOk = "", cancel = "", cancelCaption = "";
    public static String cancelLabel = "", cancelText = "", clearText = "", close = "", closeCaption = "", closeLabel = "";
    public static String confirm = "", confirmLabel = "", confirmMessage = "", confirmPrompt = "", confirmText = "", connectTimeoutText = "";
    public static String connectionLostText = "", copyAction = "", dataErrorText = "", dataParseError = "", dateTitle = "", dayLabel = "";
    public static String defaultCatalog = "", defaultLabel = "", defaultPlaceholder = "", defaultText = "", defaultTitle = "", deleteAction = "";
    public static String deleteLabel = "", deleteRecord = "", detailCaption = "", details = "", detailsCaption = "", discardAction = "", download = "";
    public static String downloadError = "", downloadLabel = "", downloading = "", downloadingMessage = "", downloadingText = "", elapsedPrefix = "";
    public static String emptyPage = "", errorPrimaryLabel = "", exitCaption = "", exitLabel = "", fileExistsMessage = "", fileMenuLabel = "";
    public static String fileNameHint = "", filterLabel = "", firewallApplyRules = "", firewallApplyRulesSuccess = "", firewallBinInstalled = "", firewallConfigFileError = "";
    public static String firewallDeleteRules = "", firewallDeleteRulesSuccess = "", firewallError = "", firewallMainTips = "", firewallNeedRoot = "", firewallReadingApp = "";
    public static String firewallRunning = "", firewallSystemError = "", firewallTitle = "", firewallTrafficRanking = "", firewallWait = "", folderNameHint = "";
    public static String gpsQueryMessage = "", groupLabel = "", help = "", homeCaption = "", hourLabel = "", infoTitle = "";
    public static String installDone = "", installError = "", installFailed = "", installMscuFailed = "", installMscuSuccess = "", installPrompt = "";
    public static String installing = "", installingMscu = "", invalidNameMessage = "", joinPrimaryLabel = "", labelCancel = "", labelExpanded = "";
    public static String labelExtra = "", labelFirst = "", labelFourth = "", labelFull = "", labelLeft = "", labelNormal = "";
    public static String labelOk = "", labelRetry = "", labelRight = "", labelSecond = "", leaveWarningFormat = "", loadFailed = "";
    public static String loadedText = "", loading = "", loadingText = "", loginText = "", measureText = "", menuCaption = "";
    public static String menuClear = "", menuColor = "", menuCut = "", menuEraser = "", menuExit = "", menuHighlight = "";
    public static String menuLabel = "", menuPen = "", menuStrokeWidth = "", menuSubmit = "", minuteLabel = "", monthLabel = "";
    public static String more = "", multiSelectTitle = "", nameHeader = "", networkError = "", networkErrorText = "", newFolderLabel = "";
    public static String noNetworkMessage = "", noPathMessage = "", noPictureText = "", noSdCard = "", ok = "", okLabel = "";
    public static String open = "", openFailed = "", openFile = "", openFilePrompt = "", openLabel = "", options = "";
    public static String optionsLabel = "", outOfMemory = "", outOfMemoryText = "", parentLabel = "", passwordHint = "", passwordLabel = "";
    public static String pathHint = "", photoMenuLabel = "", picTitleText = "", positiveButtonText = "", primaryDefaultLabel = "", primaryLabel = "";
    public static String processingText = "", progressLabel = "", progressLabelEnd = "", progressLabelMiddle = "", progressLabelStart = "", pushLabel = "";
    public static String quit = "", receivingText = "", recordAudio = "", recordLabel = "", recordVideo = "", recording = "";
    public static String redownloadMessage = "", refreshLabel = "", reinstallPrompt = "", requestTimeoutText = "", rotateLeftText = "", rotateRightText = "";
    public static String sampleText = "", saveAction = "", savePassText = "", saveText = "", scrollBottomText = "", scrollTopText = "";
    public static String sdCardError = "", secondaryDefaultLabel = "", secondaryLabel = "", select = "", selectLabel = "", selectionTitle = "";
    public static String shortcutCommandText = "", show = "", signIllegal = "", signOverdue = "", signVerifying = "", sizeHeader = "";
    public static String softLeft = "", softLeftAlt = "", softRight = "", softRightAlt = "", sortLabel = "", sortMessage = "";
    public static String startRecord = "", stateFourLabel = "", stateOneLabel = "", stateTwoLabel = "", stopLabel = "", strokeWidthTitle = "";
    public static String submit = "", takePhoto = "", tertiaryLabel = "", timePickerTitle = "", timeTitle = "", uninstallCaption = "";
    public static String updatePrompt = "", usernameHint = "", usernameLabel = "", videoMenuLabel = "", viewAction = "", waitingMessage = "";
    public static String waitingText = "", yearLabel = "";

    private static final String DIR = "strings";

    static {
        if (PlatformUtil.context != null) {
            loadLanguages();
            load(null);
        }
    }

    /** Lists the language files under assets/strings and returns their names. */
    public static List loadLanguages() {
        languageList.clear();
        languageTable.clear();
        try {
            String[] files = PlatformUtil.context.getAssets().list(DIR);
            for (int i = 0; files != null && i < files.length; i++) {
                if (files[i].endsWith(".properties")) {
                    String code = files[i].substring(0, files[i].length() - 11);
                    Properties p = read(code);
                    String name = p == null ? null : p.getProperty("languageName");
                    if (name != null && !languageTable.containsKey(name)) {
                        languageList.add(name);
                        languageTable.put(name, code);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return languageList;
    }

    public static List listLanguages() {
        if (languageList.isEmpty()) {
            loadLanguages();
        }
        return languageList;
    }

    /**
     * Loads the texts of a language, given by its name or file code; null or an unknown language
     * gives the system language, else English. Returns whether texts were loaded.
     */
    public static boolean load(String lang) {
        if (languageTable.isEmpty()) {
            loadLanguages();
        }
        String code = lang == null ? null : languageTable.containsKey(lang) ? (String) languageTable.get(lang) : lang;
        Properties p = code == null ? null : read(code);
        if (p == null) {
            p = read(Locale.getDefault().getLanguage());
        }
        if (p == null) {
            p = read("en");
        }
        if (p == null) {
            return false;
        }
        Enumeration names = p.propertyNames();
        while (names.hasMoreElements()) {
            String key = (String) names.nextElement();
            try {
                Field f = Strings.class.getField(key);
                if (f.getType() == String.class && !Modifier.isFinal(f.getModifiers())) {
                    f.set(null, p.getProperty(key));
                }
            } catch (Exception e) {
                // a key without a field is not a text of this table
            }
        }
        language = p.getProperty("languageName", "");
        return true;
    }

    /** Switches to the language of that name. */
    public static boolean applyLanguage(String name) {
        return load(name);
    }

    private static Properties read(String code) {
        InputStream in = null;
        try {
            in = PlatformUtil.context.getAssets().open(DIR + "/" + code + ".properties");
            Properties p = new Properties();
            p.load(new InputStreamReader(in, "UTF-8"));
            return p;
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (java.io.IOException e) {
                    // already read
                }
            }
        }
    }
}
