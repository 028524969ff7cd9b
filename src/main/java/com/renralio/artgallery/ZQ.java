/*
 * Constants shared by the app: play-mode codes matching stored PREF_PLAYMODE values, the factor
 * Preferences multiplies lap counts by in countdown mode, and mode numbers.
 */
package com.renralio.artgallery;

interface ZQ {
    public static final String TAG = "PQ";
          
    public static final int ACT_RESULT = 1;
    
    // Playmode
    public static final String PLAYMODE_LAPS = "a";
    public static final String PLAYMODE_COUNTDOWN = "b";
    public static final int COUNTDOWN_FACTOR = 5;

    public static final int MODE_MCP = 1;
    public static final int MODE_PC = 2;
    public static final int MODE_MC = 3;
    public static final int MODE_SLIDESHOW = 99;
    
    public static final int MAX_SKIP = 3;
    
}
