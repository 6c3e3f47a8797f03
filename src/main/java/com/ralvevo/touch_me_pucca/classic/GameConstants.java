/*
 * Holds the shared log tag and integer event codes: 0 for no event, and 1001 to 1006 for play,
 * pause, resume, stop, exit and restart.
 */
package com.ralvevo.touch_me_pucca.classic;

public final class GameConstants
{
    public static String logTag = "TouchMePucca";

    public static int eventNone = 0;
    public static int eventPlay = 1001;
    public static int eventPause = 1002;
    public static int eventResume = 1003;
    public static int eventStop = 1004;
    private static int eventExit = 1005;
    public static int eventRestart = 1006;
}
