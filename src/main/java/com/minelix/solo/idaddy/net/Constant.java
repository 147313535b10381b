/*
 * Shared network constants: a success status code, a failure marker, the API host and path pieces,
 * a token, and an image host plus size suffixes appended after an image path.
 */
package com.minelix.solo.idaddy.net;

public class Constant {
    public static final int SUCCESS_OK = 200;
    public static final String FAILED = "HTTP_FAILED";

    public static final String URL_HOST = "https://api.tidalhifi.com/v1/";
    public static final String MODULE_PATH_USER = "";

    public static final String TOKEN = "YOUR_API_TOKEN";

    /**
     * MODULE_PATH_USER is empty, so this resolves to login/username.
     */
    public static final String MODULE_PATH_LOGIN = MODULE_PATH_USER + "login/username";

    public static final String URL_IMG_HOST = "http://resources.wimpmusic.com/images/";
    public static final String URL_IMG_SIZE = "/640x640.jpg";
    public static final String URL_IMG_ALBUM_LIST_SIZE = "/320x320.jpg";
    public static final String URL_IMG_PLAY_LIST_SIZE = "/160x107.jpg";
}
