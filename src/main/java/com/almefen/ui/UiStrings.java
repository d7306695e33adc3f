/*
 * Holds the dialog's display strings as public static fields written as Unicode escapes. UiHandler
 * and RetryClickListener put them on the status label: listeningText while recording,
 * processingText after speech ends, and noSpeechText, connectionErrorText or notClearText in the
 * failure cases. The fields are not final, so any code can replace a string at run time, and every
 * later read sees the new value.
 */
package com.almefen.ui;

public class UiStrings {
    public static String helloText = "Hello World, MFEActivity!";
    public static String appName = "MFE";

    public static String titleText = "\u793a\u4f8b\u516c\u53f8 \u8bed\u97f3\u641c\u7d22";
    public static String cancelText = "\u53d6\u6d88";
    public static String retryText = "\u91cd\u8bd5";
    public static String doneText = "\u5b8c\u6210";
    public static String speakPromptText = "\u8bf7\u5f00\u59cb\u8bf4\u8bdd";
    public static String listeningText = "\u6b63\u5728\u542c\u60a8\u8bf4\u8bdd";
    public static String noSpeechText = "\u6ca1\u542c\u5230\u8bed\u97f3";
    public static String tooLoudText = "\u58f0\u97f3\u592a\u5927\u4e86,\u8bf7\u8bf4\u5c0f\u58f0\u4e00\u70b9"; 
    public static String tooNoisyText = "\u5468\u56f4\u592a\u5435\u4e86\uff0c\u6ca1\u6709\u542c\u6e05\u695a";
    public static String noisyAndLoudText = "\u592a\u5435\u4e86\uff0c\u58f0\u97f3\u592a\u5927\u4e86";
    public static String processingText = "\u6b63\u5728\u5904\u7406";
    public static String connectionErrorText = "\u8fde\u63a5\u95ee\u9898";
    public static String notClearText = "\u6ca1\u6709\u542c\u6e05\u695a,\u8bf7\u91cd\u8bd5";

    public static String firstPacketStartText = "\u7b2c\u4e00\u4e2a\u5305\u53d1\u9001\u5f00\u59cb";
    public static String firstPacketSentText = "\u7b2c\u4e00\u4e2a\u5305\u53d1\u9001";
    public static String resultReceivedText = "\u83b7\u5f97\u8bc6\u522b\u7ed3\u679c";
    public static String recordStartText = "\u5f00\u59cb\u5f55\u97f3";
    public static String speechStartDelayText = "\u4ece\u5f00\u59cb\u5f55\u97f3\u5230\u8bed\u97f3\u8d77\u70b9";
    public static String speechEndDelayText = "\u4ece\u5f00\u59cb\u5f55\u97f3\u5230\u8bed\u97f3\u5c3e\u70b9";


}
