/*
 * Bundles an equaliser, a balance and a delay setting parsed from one response. Every line goes to
 * the Eq, and also to the balance and delay parsers when the Eq accepts it.
 */
package com.minelix.library.mpd.data;

import com.minelix.library.mpd.util.MpdResponse;

public class EqSelfDefineMode extends MpdResponse {
    public Eq mEq=new Eq();

    public AudioBalance mBalance=new AudioBalance();

    public AudioDelay mDelay=new AudioDelay();

    public static final String MODE_Professional = "Professional";

    public static final String MODE_SelfDefine1 = "SelfDefine1";

    public static final String MODE_SelfDefine2 = "SelfDefine2";

    @Override
    public boolean parse(String key, String value) {
        
        if (key == null || key.isEmpty()) {
            return false;
        }


        // Eq.parse returns true for any non-empty key, so in practice all three parsers see each
        // line.
        boolean eqRet = mEq.parse(key, value);
        if (eqRet) {
            mBalance.parse(key, value);
        }
        if (eqRet) {
            mDelay.parse(key, value);
        }

        return eqRet;

    }

    /**
     * Valid only after eq_value, a balance key and a delay key have all appeared.
     */
    public boolean isValid() {
        return mEq.isValid()&& mBalance.isValid() && mDelay.isValid();
    }

    public String toString() {
        String data = "EqSelfDefineMode:";
        data+=mEq;
        data+=mBalance;
        data+=mDelay;
        return data;
    }
}
