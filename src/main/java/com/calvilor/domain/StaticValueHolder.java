package com.calvilor.domain;

import java.util.ArrayList;

/**
 * Holds all the apps that are actually on the phone
 *
 */
public class StaticValueHolder {

    /**
     * Shared across the app; null until some code assigns it.
     */
    public static ArrayList<WhiteListApplication> apps;
    
}
