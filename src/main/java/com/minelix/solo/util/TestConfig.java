/*
 * A singleton settings store that keeps three boolean flags, enable, ShowIp and
 * HifiUseTestAccount, in test_config.xml through XmlDomConfigBase. Each flag reads as false when
 * it is not stored. OPEN_TEST is a separate compile-time constant, fixed at false.
 */
package com.minelix.solo.util;

import com.minelix.dms500.AppContext;
import com.minelix.library.file.XmlDomConfigBase;

public class TestConfig extends XmlDomConfigBase{
    private static TestConfig mInstance = null;
    public final static boolean OPEN_TEST = false;

    public static TestConfig instance() {
        if (null == mInstance) {
            mInstance = new TestConfig();
        }
        return mInstance;
    }

    @Override
    protected String getSaveFileName() {
        // The path is built from AppContext's storage directory each time it is asked for.
        return AppContext.getInstance().getStorageDirectory(null) + "/test_config.xml";
    }

    public boolean getEnable(){
        return getValue("enable", false);
    }

    public void setEnable(boolean value){
        setValue("enable", value);
    }

    public boolean getShowIp(){
        return getValue("ShowIp", false);
    }

    public void setShowIp(boolean value){
        setValue("ShowIp", value);
    }


    public boolean getHifiUseTestAccount(){
        return getValue("HifiUseTestAccount", false);
    }

    public void setHifiUseTestAccount(boolean value){
        setValue("HifiUseTestAccount", value);
    }

}
