package com.calvilor.domain;

/**
 * This is where we will define variables like Server url, whether or not to use it and
 * whether to log in a dev user
 *
 */
public class WhitelistVariables {

    //======BEGIN GLOBAL VARIABLES
    //if we're in dev req we will be hitting the dev server
    public final static boolean USE_DEV_SERVER = false;
    //In some situations we want to always be logged in as dev user.
    public final static boolean LOGIN_DEV_USER = false;
    //DEV SERVER ADDRESS
    public final static String DEV_SERVER = "192.168.1.74:8888";
    //PROD SERVER ADDRESS
    public final static String PROD_SERVER = "cloud-host.example";
    //SERVER BASE URL (scheme, host, port, path start): a run or a test points the app at another
    //server with this system property
    public final static String SERVER_URL_PROPERTY = "pledgewhitelist.server";
    //=====END GLOBAL VARIABLES

    public static String getServerURL() {
        return System.getProperty(SERVER_URL_PROPERTY, "https://cloud.service.example/");
    }
}
