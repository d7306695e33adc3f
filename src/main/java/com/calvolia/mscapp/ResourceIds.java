/*
 * Resource numbers the app's screens read, kept as plain public static int fields. The first list
 * names each field after its own hexadecimal value. The second list gives the same numbers
 * reader-facing names by copying those fields. Because no field is final, readers get the values
 * at run time, and each copy takes the value its source held when this class was initialized.
 */
package com.calvolia.mscapp;

public class ResourceIds {
	
	/**
	 * The hexadecimal part of each name repeats the field's value, so a field can be found from
	 * its number in public.xml; keep name and value in step when changing either.
	 */
	public static int res7f020009 = 0x7F020009;
	
	public static int res7f02000a = 0x7F02000A;
	
	public static int res7f020012 = 0x7F020012;
	
	public static int res7f020015 = 0x7F020015;
	
	public static int res7f020019 = 0x7F020019;
	
	public static int res7f020031 = 0x7F020031;
	
	public static int res7f020027 = 0x7F020027;
	
    public static int res7f020007 = 0x7F020007;

    public static int res7f020008 = 0x7F020008;
    
    public static int res7f02000d = 0x7F02000D;

    public static int res7f02000e = 0x7F02000E;
    
    public static int res7f02000f = 0x7F02000F;
    
    public static int res7f020016 = 0x7F020016;
    
    public static int res7f020017 = 0x7F020017;
    
    public static int res7f020018 = 0x7F020018;
    
    public static int res7f020024 = 0x7F020024;
    
    public static int res7f020025 = 0x7F020025;
    
    public static int res7f020026 = 0x7F020026;
    
    public static int res7f02002f = 0x7F02002F;
    
    public static int res7f020004 = 0x7F020004;
     
    public static int res7f020005 = 0x7F020005;
    
    public static int res7f020000 = 0x7F020000;
    
    public static int res7f020001 = 0x7F020001;
    
    public static int res7f020002 = 0x7F020002;
    
    public static int res7f020003 = 0x7F020003;
    
    /**
     * Fields from here to res7f060043 are declared in the order the picture viewer names below
     * copy them, from progressBarId through idDatePicker.
     */
    public static int res7f06002b = 0x7F06002B;
    
    public static int res7f06002c = 0x7F06002C;
       
    public static int res7f06002e = 0x7F06002E;
    
    public static int res7f060032 = 0x7F060032;
    
    public static int res7f06002d = 0x7F06002D;
    
    public static int res7f060030 = 0x7F060030;
    
    public static int res7f060028 = 0x7F060028;
    
    public static int res7f06002a = 0x7F06002A;
    
    public static int res7f06000a = 0x7F06000A;
    
    public static int res7f06000b = 0x7F06000B;
    
    public static int res7f060009 = 0x7F060009;
    
    public static int res7f06000c = 0x7F06000C;
    
    public static int res7f060029 = 0x7F060029;
    
    public static int res7f060043 = 0x7F060043;
    
    /**
     * res7f06000d and res7f06000f are copied into videoPlayButton and videoSurface. The next eight
     * fields go, in declared order, into the phone book list names and the info window's two text
     * views.
     */
    public static int res7f06000d = 0x7F06000D;
    
    public static int res7f06000f = 0x7F06000F;
    
    public static int res7f06000e = 0x7F06000E;
    
    public static int res7f060036 = 0x7F060036;
    
    public static int res7f06003b = 0x7F06003B;
    
    public static int res7f060035 = 0x7F060035;
    
    public static int res7f060039 = 0x7F060039;
    
    public static int res7f060038 = 0x7F060038;
    
    public static int res7f06003c = 0x7F06003C;
    
    public static int res7f06003a = 0x7F06003A;
    
    public static int res7f060034 = 0x7F060034;
    
    public static int res7f060037 = 0x7F060037;
    
    public static int res7f06003d = 0x7F06003D;
    
    public static int res7f06003f = 0x7F06003F;
    
    public static int res7f060040 = 0x7F060040;
    
    public static int res7f060041 = 0x7F060041;
    
    public static int res7f060007 = 0x7F060007;
    
    public static int res7f060001 = 0x7F060001;
    
    public static int res7f060002 = 0x7F060002;
    
    public static int res7f060000 = 0x7F060000;
    
    public static int res7f060005 = 0x7F060005;
    
    public static int res7f060003 = 0x7F060003;
    
    public static int res7f060004 = 0x7F060004;
    
    public static int res7f060006 = 0x7F060006;
    
    /**
     * The layout-named copies read these fields: picViewLayout, picItemLayout, layoutDateDialog,
     * phonebookLayout and layoutInfoWindow take the first five here.
     */
    public static int res7f03000b = 0x7F03000B;
    
    public static int res7f03000f = 0x7F03000F;
    
    public static int res7f030002 = 0x7F030002;
    
    public static int res7f030004 = 0x7F030004;
    
    public static int res7f03000d = 0x7F03000D;
    
    public static int res7f030001 = 0x7F030001;
    
    public static int res7f03000c = 0x7F03000C;
    
    public static int res7f030000 = 0x7F030000;
    
    public static int res7f040000 = 0x7F040000;
    
    public static int res7f050004 = 0x7F050004;
    
    public static int res7f050003 = 0x7F050003;
    
    /**
     * The eight androidAttr fields, whose values start 0x0101 rather than 0x7F, are copied one for
     * one and in the same order into progressStyle1 to progressStyle8.
     */
    public static int androidAttr01010077 = 0x01010077;
    
    public static int androidAttr01010078 = 0x01010078;
    
    public static int androidAttr01010287 = 0x01010287;
    
    public static int androidAttr0101007a = 0x0101007A;
    
    public static int androidAttr01010289 = 0x01010289;
    
    public static int androidAttr01010079 = 0x01010079;
    
    public static int androidAttr01010288 = 0x01010288;
    
    public static int androidAttr0101020f = 0x0101020F;
    
    public static int res7f02002c = 0x7F02002C;
    
    public static int res7f02002b = 0x7F02002B;
    
    public static int res7f03000e = 0x7F03000E;
    
    public static int res7f060042 = 0x7F060042;
    
    /**
     * The video player's two icons, its layout and its six view ids copy these nine fields in
     * declared order, from videoPlayingIcon to videoLoading.
     */
    public static int res7f02000c = 0x7F02000C;
    
    public static int res7f02000b = 0x7F02000B;
    
    public static int res7f03000a = 0x7F03000A;
    
    public static int res7f060023 = 0x7F060023;
    
    public static int res7f060024 = 0x7F060024;
    
    public static int res7f060025 = 0x7F060025;
    
    public static int res7f060026 = 0x7F060026;
    
    public static int res7f060027 = 0x7F060027;
    
    public static int res7f060022 = 0x7F060022;
    
    /**
     * The phone book row fields from here on are declared in first-use order, but the names below
     * group them by kind, so the two orders differ. For example, res7f030008 (phonebookItemRecent)
     * sits between the fields for idValueView and idLetterView.
     */
    public static int res7f030005 = 0x7F030005;
    
    public static int res7f030006 = 0x7F030006;
    
    public static int res7f030007 = 0x7F030007;
    
    public static int res7f060016 = 0x7F060016;
    
    public static int res7f06001b = 0x7F06001B;
    
    public static int res7f060012 = 0x7F060012;
    
    public static int res7f06001a = 0x7F06001A;
    
    public static int res7f060014 = 0x7F060014;
    
    public static int res7f020023 = 0x7F020023;
    
    public static int res7f020021 = 0x7F020021;
    
    public static int res7f060017 = 0x7F060017;
    
    public static int res7f060018 = 0x7F060018;
    
    public static int res7f060019 = 0x7F060019;
    
    public static int res7f060020 = 0x7F060020;
    
    public static int res7f06001f = 0x7F06001F;
    
    public static int res7f02001a = 0x7F02001A;
    
    public static int res7f02001b = 0x7F02001B;
    
    public static int res7f06001c = 0x7F06001C;
    
    public static int res7f02001e = 0x7F02001E;
    
    public static int res7f02001d = 0x7F02001D;
    
    public static int res7f060010 = 0x7F060010;
    
    public static int res7f060011 = 0x7F060011;
    
    public static int res7f030008 = 0x7F030008;
    
    public static int res7f06001d = 0x7F06001D;
    
    public static int res7f030009 = 0x7F030009;
    
    /*
     * The names the code reads, each set to the field above that it stands for. The fields are
     * declared in the order of their first use, so each group matches its users' order of reading:
     * the progress overlay (eight styles, two icons, layout, bar), the video player, the phone
     * book rows; the other names take the remaining fields of their type in order.
     * src/main/res/values/public.xml gives each resource the same number.
     */
    public static int progressStyle1 = androidAttr01010077;
    /**
     * Each copy must stay below its source field, since Java rejects a static initializer that
     * reads a later static field by its simple name; moving progressStyle2 above
     * androidAttr01010078 would not compile.
     */
    public static int progressStyle2 = androidAttr01010078;
    public static int progressStyle3 = androidAttr01010287;
    public static int progressStyle4 = androidAttr0101007a;
    public static int progressStyle5 = androidAttr01010289;
    public static int progressStyle6 = androidAttr01010079;
    public static int progressStyle7 = androidAttr01010288;
    public static int progressStyle8 = androidAttr0101020f;
    public static int progressStopIcon = res7f02002c;
    public static int progressStopPressedIcon = res7f02002b;
    public static int layoutProgressBar = res7f03000e;
    public static int progressBar = res7f060042;

    public static int videoPlayingIcon = res7f02000c;
    public static int videoPausedIcon = res7f02000b;
    public static int layoutVideoView = res7f03000a;
    public static int videoBottomBar = res7f060023;
    public static int videoSeekBar = res7f060024;
    public static int videoTopBar = res7f060025;
    public static int videoCurrentTime = res7f060026;
    public static int videoDuration = res7f060027;
    public static int videoLoading = res7f060022;
    /**
     * These three copy fields from the first list: res7f06000d and res7f06000f from the earlier
     * res7f06 run, and res7f02000a from near the top.
     */
    public static int videoPlayButton = res7f06000d;
    public static int videoSurface = res7f06000f;
    public static int playingBackground = res7f02000a;

    public static int phonebookItemDefault = res7f030005;
    public static int phonebookItemContact = res7f030006;
    public static int phonebookItemResult = res7f030007;
    public static int phonebookItemRecent = res7f030008;
    public static int phonebookItemIndexed = res7f030009;
    public static int idBackground = res7f060016;
    public static int idPressedBackground = res7f06001b;
    public static int idIconView = res7f060012;
    public static int idTitleView = res7f06001a;
    public static int idSubtitleView = res7f060014;
    public static int idDetailView = res7f060017;
    public static int idCaptionView = res7f060018;
    public static int idNoteView = res7f060019;
    public static int idTagView = res7f060020;
    public static int idExtraView = res7f06001f;
    public static int idValueView = res7f06001c;
    public static int idStatusIcon = res7f060010;
    public static int idLetterBar = res7f060011;
    public static int idLetterView = res7f06001d;
    /**
     * drawableIconF and drawableIconDefault copy res7f020023 and res7f020021, which are declared
     * between the subtitle and detail view ids.
     */
    public static int drawableIconF = res7f020023;
    public static int drawableIconDefault = res7f020021;
    public static int drawableStatusO = res7f02001a;
    public static int drawableStatusI = res7f02001b;
    public static int defaultAvatar = res7f02001e;
    public static int defaultBackground = res7f02001d;

    /**
     * phonebookLayout copies res7f030004, and the six ids after it copy the run from res7f06000e
     * to res7f060038 in declared order.
     */
    public static int phonebookLayout = res7f030004;
    public static int phonebookIndexBar = res7f06000e;
    public static int phonebookHint = res7f060036;
    public static int phonebookList = res7f06003b;
    public static int phonebookLetterList = res7f060035;
    public static int phonebookIndexLayout = res7f060039;
    public static int phonebookIndexLetter = res7f060038;

    /**
     * picViewLayout and picItemLayout copy res7f03000b and res7f03000f. The ids between them copy
     * res7f06002b through res7f06000a and res7f06000b through res7f060029, in the same order.
     */
    public static int picViewLayout = res7f03000b;
    public static int progressBarId = res7f06002b;
    public static int imageViewId = res7f06002c;
    public static int nextImageViewId = res7f06002e;
    public static int menuButtonId = res7f060032;
    public static int closeButtonId = res7f06002d;
    public static int bottomBarId = res7f060030;
    public static int canvasLayoutId = res7f060028;
    public static int pageLabelId = res7f06002a;
    public static int gridViewId = res7f06000a;
    public static int picItemLayout = res7f03000f;
    public static int picImageId = res7f06000b;
    public static int picProgressId = res7f060009;
    public static int picTitleId = res7f06000c;
    public static int picIndexId = res7f060029;
    public static int layoutDateDialog = res7f030002;
    public static int idDatePicker = res7f060043;

    /**
     * The info window's layout, two text views and three drawables copy res7f03000d, res7f06003c,
     * res7f06003a and the first three drawable fields after the top two of the list.
     */
    public static int layoutInfoWindow = res7f03000d;
    public static int textDescription = res7f06003c;
    public static int textPhone = res7f06003a;
    public static int drawableCall = res7f020031;
    public static int drawableSms = res7f020027;
    public static int drawableMarker = res7f020007;

    /** The application's icon, for shortcuts and as the notification icon saved under "iconId". */
    public static int appIcon = res7f020009;
    /**
     * icon copies the same field as appIcon, so both start with one value; being non-final, either
     * can later be reassigned alone.
     */
    public static int icon = res7f020009;
    /**
     * These three copy res7f020012, res7f020015 and res7f020019 from the top of the list.
     */
    public static int notificationIcon = res7f020012;
    public static int contentIcon = res7f020015;
    public static int drawableAI = res7f020019;

    /** Colours (ARGB values, not resource ids): behind a shown picture and behind a thumbnail not yet loaded. */
    public static int picBackgroundColor = 0xFF000000;
    /**
     * As signed ints these ARGB values are negative (0xFF000000 is -16777216). Both are fully
     * opaque, with every colour channel 0x00 for the picture background and 0x40 for the
     * thumbnail.
     */
    public static int thumbBackgroundColor = 0xFF404040;
}
