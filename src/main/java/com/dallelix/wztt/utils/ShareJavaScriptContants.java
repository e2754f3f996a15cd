/*
 * Holds the command names a web page puts in the methodName field of the JSON it sends to
 * ShareJavaScriptObject.JKEventHandler, which compares the field against these values to choose an
 * action. All thirteen values are distinct.
 */
package com.dallelix.wztt.utils;

public class ShareJavaScriptContants {

    public static final String USERINFO = "getuserinfo";
    public static final String MORECOMMENT = "morecomment";
    /**
     * The comment command is named QSF here and is dispatched to qsf().
     */
    public static final String QSF = "comment";
    public static final String OPENOTHER = "openother";
    public static final String TASK_COMP = "task_complete";
    public static final String TASK_YQHY = "task_yqhy";
    public static final String TASK_SSSR = "task_sssr";
    public static final String TASK_SPGK = "task_spgk";
    public static final String GOTOTASK = "gototask";
    public static final String GOTOARTICLE = "gotoarticle";
    public static final String SHOWMSG = "showMsg";
    public static final String SHARE = "my_invite";
    public static final String BINDZFB = "bindzfb";
}
