/*
 * Dialog that collects a Wi-Fi security key in a masked field. A TextWatcher mirrors the field
 * into mStrPassword. OK and Cancel both pass the current value to the OnConnectListener, if one is
 * set, and then dismiss. initAllView reapplies the held value through setPassword once the field
 * is bound.
 */
package com.minelix.solo.fragment;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.minelix.solo.R;

public class SimpleSecurityKeyDialog extends BaseDialogFragment {

    private static final String TAG = "SimpleSecurityKeyDialog";

    boolean TEST = false;

    OnConnectListener mOnConnectListener;

    EditText mEditPassword;
    /**
     * Starts empty, then follows setPassword and every edit; it is the value both callbacks
     * receive.
     */
    String mStrPassword = "";


    @Override
    public void initViews(View view) {
        super.initViews(view);
        initAllView(view);
    }

    protected void initAllView(View view) {

        View btnOk = view.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnConnectListener!=null){
                    mOnConnectListener.onClickOk(mStrPassword);
                }
                // Dismisses whether or not a listener is set.
                dismiss();
            }
        });
        View btnCancel = view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnConnectListener!=null){
                    mOnConnectListener.onClickCancel(mStrPassword);
                }

                dismiss();
            }
        });

        EditText editPassword = (EditText) view.findViewById(R.id.edit_key);
        mEditPassword = editPassword;

        // Text input shown as masked password characters.
        editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        editPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps mStrPassword in step with the field, so the buttons read the latest text.
                mStrPassword = s.toString();
            }
        });

        setPassword(mStrPassword);

    }

    /**
     * Needs mEditPassword bound, so call it only after initAllView. The caret goes to the end:
     * "abcd" puts it at 4, and null puts it at 0.
     */
    public void setPassword(String password){
        mStrPassword = password;

        mEditPassword.setText(mStrPassword);
        mEditPassword.setSelection(mStrPassword == null ? 0 : mStrPassword.length());
    }

    public void setOnConnectListener(OnConnectListener onConnectListener) {
        mOnConnectListener = onConnectListener;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.dialog_simple_security_key;
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    /**
     * Both callbacks receive the current field text, including on cancel.
     */
    public interface OnConnectListener{
        void onClickOk(String strPass);
        void onClickCancel(String strPass);
    }
}
