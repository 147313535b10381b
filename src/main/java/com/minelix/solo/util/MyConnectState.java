/*
 * Folds the two Android Wi-Fi status enums, NetworkInfo.DetailedState and SupplicantState, into
 * the single State enum so callers can handle both with one switch. Each constructor maps its
 * argument once and stores the result in the public mState field. A null argument, or any value
 * without a matching case, becomes UNKNOWN. SupplicantState COMPLETED is the only value that
 * changes name: it becomes CONNECTED, so both sources report a finished connection the same way.
 */
package com.minelix.solo.util;

import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;

public class MyConnectState {
    /**
     * Holds every name from both sources, plus UNKNOWN. A name the two share, such as SCANNING,
     * AUTHENTICATING or DISCONNECTED, maps to one constant, so the result no longer tells which
     * source produced it.
     */
    public static enum State {
        UNKNOWN,
        IDLE,
        SCANNING,
        CONNECTING,
        AUTHENTICATING,
        OBTAINING_IPADDR,
        CONNECTED,
        SUSPENDED,
        DISCONNECTING,
        DISCONNECTED,
        FAILED,
        BLOCKED,
        VERIFYING_POOR_LINK,
        CAPTIVE_PORTAL_CHECK,
        INTERFACE_DISABLED,
        INACTIVE,
        ASSOCIATING,
        ASSOCIATED,
        FOUR_WAY_HANDSHAKE,
        GROUP_HANDSHAKE,
        DORMANT,
        UNINITIALIZED,
        INVALID
    }

    /**
     * Each constructor path assigns this exactly once. It is public and not final, so code outside
     * may overwrite it later.
     */
    public State mState;

    /**
     * Maps the thirteen DetailedState values listed below one to one. Any other DetailedState
     * falls to default and becomes UNKNOWN.
     */
    public MyConnectState(NetworkInfo.DetailedState detailedState) {
        // A switch on a null enum throws NullPointerException, so null is handled before the
        // switch.
        if(detailedState == null) {
            mState = State.UNKNOWN;
            return;
        }
        switch (detailedState) {
            case IDLE :
                mState = State.IDLE;
                break;
            case SCANNING:
                mState = State.SCANNING;
                break;
            case CONNECTING:
                mState = State.CONNECTING;
                break;
            case AUTHENTICATING:
                mState = State.AUTHENTICATING;
                break;
            case OBTAINING_IPADDR:
                mState = State.OBTAINING_IPADDR;
                break;
            case CONNECTED:
                mState = State.CONNECTED;
                break;
            case SUSPENDED:
                mState = State.SUSPENDED;
                break;
            case DISCONNECTING:
                mState = State.DISCONNECTING;
                break;
            case DISCONNECTED:
                mState = State.DISCONNECTED;
                break;
            case FAILED:
                mState = State.FAILED;
                break;
            case BLOCKED:
                mState = State.BLOCKED;
                break;
            case VERIFYING_POOR_LINK:
                mState = State.VERIFYING_POOR_LINK;
                break;
            case CAPTIVE_PORTAL_CHECK:
                mState = State.CAPTIVE_PORTAL_CHECK;
                break;
            default:
                mState = State.UNKNOWN;
                break;
        }
    }

    public MyConnectState(SupplicantState supplicantState) {
        if(supplicantState == null) {
            mState = State.UNKNOWN;
            return;
        }
        switch (supplicantState) {
            case DISCONNECTED:
                mState = State.DISCONNECTED;
                break;
            case INTERFACE_DISABLED:
                mState = State.INTERFACE_DISABLED;
                break;
            case INACTIVE:
                mState = State.INACTIVE;
                break;
            case SCANNING:
                mState = State.SCANNING;
                break;
            case AUTHENTICATING:
                mState = State.AUTHENTICATING;
                break;
            case ASSOCIATING:
                mState = State.ASSOCIATING;
                break;
            case ASSOCIATED:
                mState = State.ASSOCIATED;
                break;
            case FOUR_WAY_HANDSHAKE:
                mState = State.FOUR_WAY_HANDSHAKE;
                break;
            case GROUP_HANDSHAKE:
                mState = State.GROUP_HANDSHAKE;
                break;
            // COMPLETED has no State of its own. It becomes CONNECTED, the same result the
            // DetailedState constructor gives for CONNECTED.
            case COMPLETED:
                mState = State.CONNECTED;
                break;
            case DORMANT:
                mState = State.DORMANT;
                break;
            case UNINITIALIZED:
                mState = State.UNINITIALIZED;
                break;
            case INVALID:
                mState = State.INVALID;
                break;
            default:
                mState = State.UNKNOWN;
                break;
        }
    }

}
