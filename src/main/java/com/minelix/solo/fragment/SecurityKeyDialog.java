/*
 * Collects a security key and, unless DHCP mode is set, a host name or IP address, and passes them
 * to an OnConnectListener when Connect is pressed. Callers set the mode with setDhcpType and may
 * preset the key with setPassword before the view is built; initViews then wires the fields. Text
 * watchers copy the key into mStrPassword and start a background lookup for the address text,
 * whose result lands in mAddr under a lock on the dialog. Connect checks these fields, shows a
 * short toast for each failure, and only on success calls the listener and dismisses.
 */
package com.minelix.solo.fragment;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.minelix.library.basis.Log;
import com.minelix.solo.R;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class SecurityKeyDialog extends BaseDialogFragment {

    private static final String TAG = "SecurityKeyDialog";

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.fragment_dialog_security_key;
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    protected boolean hasMpd() {
        return false;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        initAllView(view);
    }

    EditText mEditPassword;
    EditText mEditIp;
    EditText mEditPort;
    View mBtnConnect;
    View mBtnBack;

    boolean TEST = false;

    String mStrPassword = "";
    String mStrPort = "";
    String mStrIp = "";
    /**
     * Written by lookup threads and read on the UI thread when Connect is pressed; volatile makes
     * the latest write visible to the click handler.
     */
    volatile InetAddress mAddr;
    /**
     * Passed to the listener; the Connect handler resets it to 0 outside DHCP mode, and no other
     * code here assigns it.
     */
    int mPort = 0;

    /**
     * Must be set through setDhcpType before initViews runs, since initAllView reads it only once
     * to hide the address row.
     */
    boolean mIsDhcp = false;

    protected void initAllView(View view) {

        View vAddr = view.findViewById(R.id.parent_addr);

        if (mIsDhcp) {
            vAddr.setVisibility(View.GONE);
        }

        mBtnConnect = view.findViewById(R.id.btn_connect);
        mBtnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean bCorrect = true;
                // An empty key is accepted; a non-empty one needs at least 8 characters, so "abc"
                // fails here and "abcdefgh" passes.
                if (mStrPassword.length() < 8 && !mStrPassword.isEmpty()) {
                    bCorrect = false;
                    mAppContext.toastHandlerShort(String.format("Key is too short"));
                }
                // In DHCP mode the address is not checked and mAddr goes to the listener as it
                // stands, possibly null.
                if (!mIsDhcp) {
                    mPort = 0;
                    if (mAddr == null || mAddr.getAddress()[0] == 0) {
                        bCorrect = false;
                        mAppContext.toastHandlerShort(String.format("Addr is invalid"));
                    }
                }
                if (bCorrect) {
                    if (mOnConnectListener != null) {
                        mOnConnectListener.onClickConnect(mStrPassword, mPort, mAddr);
                    }
                    dismiss();
                }
            }
        });
        mEditPassword = (EditText) view.findViewById(R.id.edit_key);
        mEditPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mEditPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mStrPassword = s.toString();
            }
        });
        // Applies any key given to setPassword before the view existed; setText fires the watcher
        // above, which copies the same text back.
        setPassword(mStrPassword);//update password

        mEditIp = (EditText) view.findViewById(R.id.edit_ip_address);
        mEditIp.setInputType(InputType.TYPE_CLASS_TEXT);
        mEditIp.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Stores the new text and clears the old result together under the dialog lock, so
                // setAddr in a lookup thread compares against text that matches the cleared state.
                synchronized (SecurityKeyDialog.this) {
                    mStrIp = editable.toString();
                    mAddr = null;
                }
                // Each edit starts its own lookup thread; only the one for the text still in
                // the field sets mAddr, and until it does Connect finds no address.
                Thread getAddrThread = new GetAddrThread(editable.toString());
                getAddrThread.start();
            }
        });

        mBtnBack = view.findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Null becomes an empty string so the length checks in the Connect handler never meet null;
     * before the view exists the value is only stored and initAllView applies it later.
     */
    public void setPassword(String password) {
        mStrPassword = password;
        if (mStrPassword == null) {
            mStrPassword = "";
        }
        if (mEditPassword != null) {
            mEditPassword.setText(mStrPassword);
            mEditPassword.setSelection(mStrPassword.length());
        }
    }

    public void setDhcpType(boolean bDhcp) {
        mIsDhcp = bDhcp;
    }

    ;

    public interface OnConnectListener {
        public void onClickConnect(String strPassword, int port, InetAddress addr);
    }

    OnConnectListener mOnConnectListener;

    public void setOnConnectListener(OnConnectListener onConnectListener) {
        mOnConnectListener = onConnectListener;
    }

    /**
     * Resolves one address string off the UI thread, since InetAddress.getByName may do a network
     * lookup that must not block the UI; a name that fails to resolve sets mAddr to null, again
     * only if that text is still current.
     */
    class GetAddrThread extends Thread {

        String mStrAddr;

        public GetAddrThread(String strAddr) {
            mStrAddr = strAddr;
            Log.d(TAG, String.format("before getByName[%d]=%b", System.currentTimeMillis(), (mAddr != null)));
        }

        @Override
        public void run() {
            try {
                InetAddress addr = InetAddress.getByName(mStrAddr);
                Log.d(TAG, "mAddr=");
                byte[] addrByte = addr.getAddress();
                for (int i = 0; i < addrByte.length; i++) {
                    Log.d(TAG, String.format("%02x ", 0xff & addrByte[i]));
                }
                Log.d(TAG, "mAddr=" + addr.toString());
                setAddr(addr);
            } catch (UnknownHostException e) {
                e.printStackTrace();
                setAddr(null);
            }
            Log.d(TAG, String.format("after getByName[%d]=%b", System.currentTimeMillis(), (mAddr != null)));
        }

        /** a lookup for text that has changed since leaves mAddr to the newer one */
        private void setAddr(InetAddress addr) {
            synchronized (SecurityKeyDialog.this) {
                if (mStrAddr.equals(mStrIp)) {
                    mAddr = addr;
                }
            }
        }
    }

    private int mWindowWidth;

    @Override
    public void onResume() {
        super.onResume();
    }

}
