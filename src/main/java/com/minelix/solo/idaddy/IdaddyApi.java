/*
 * Keeps one lazily created instance of this class and declares a callback type that reports a
 * success flag together with a string.
 */
package com.minelix.solo.idaddy;

public class IdaddyApi {
    private static final String TAG = "TidalApi";
    private static IdaddyApi mInstance = null;
    private String text;
    private String clientUniqueKey = "TestUniqueKey009";

    private IdaddyApi() {

    }

    /**
     * The inner null check, made while holding the class lock, stops two threads that both passed
     * the outer check from each creating an instance.
     */
    public static IdaddyApi getInstance() {
        if (mInstance == null) {
            synchronized (IdaddyApi.class) {
                if (mInstance == null) {
                    mInstance = new IdaddyApi();
                }
            }
        }
        return mInstance;
    }

    public interface OnResult {
        void setOnResult(boolean success, String str);
    }
}
