/*
 * Shows a small prompt panel with up to two tip texts, two OK buttons and an exit button, and
 * reports button clicks to an ISelectOperatorFragment listener. Callers fill in texts and
 * per-button message codes through the setInitData overloads, either before the view exists or
 * after it. Values set before the view exists are applied in initViews. updateShowOperateView then
 * decides what is visible from that shared state. Each OK click hands its stored code back to the
 * listener, so one panel can serve several prompts.
 */
package com.minelix.solo.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.minelix.solo.R;

public class SelectOperatorFragment extends BaseSupportFragment {
    private String TAG = "SelectOperatorFragment";
    private String CLASS_NAME = "SelectOperatorFragment";

    private TextView mTvTip1 = null, mTvTip2 = null;
    private String mTip1 = "";
    private String mTip2 = "";
    private Button mBtnOk1 = null;
    private String mBtnOk1Text = "\u786e\u5b9a";
    /**
     * -1 is the "no action" value: updateShowOperateView hides the first OK button while mOk1Msg
     * is -1, so a caller must pass another code for the button to appear; mOk2Msg works the same
     * way for the second button.
     */
    private int mOk1Msg = -1;
    private Button mBtnOk2 = null;
    private String mBtnOk2Text = "\u786e\u5b9a";
    private int mOk2Msg = -1;
    private Button mBtnExit = null;
    /**
     * The exit button is visible unless the seven-argument setInitData turns it off.
     */
    private boolean mIsShowExit = true;

    private ISelectOperatorFragment mISelectOperatorFragment = null;

    public void setmISelectOperatorFragment(ISelectOperatorFragment iSelectOperatorFragment) {
        this.mISelectOperatorFragment = iSelectOperatorFragment;
    }

    public interface ISelectOperatorFragment {
        void onSelectOperatorFragmentExit();

        void onSelectOperatorFragmentBtnOk(int msg);
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Each OK button passes back the code stored for it at the time of the click, not at
            // setup time; with no listener set, clicks are ignored.
            switch (id) {
                case R.id.btn_ok1_fragment_select_operator: {
                    if (mISelectOperatorFragment != null) {
                        mISelectOperatorFragment.onSelectOperatorFragmentBtnOk(mOk1Msg);
                    }
                }
                break;

                case R.id.btn_ok2_fragment_select_operator: {
                    if (mISelectOperatorFragment != null) {
                        mISelectOperatorFragment.onSelectOperatorFragmentBtnOk(mOk2Msg);
                    }
                }
                break;

                case R.id.btn_exit_fragment_select_operator: {
                    if (mISelectOperatorFragment != null) {
                        mISelectOperatorFragment.onSelectOperatorFragmentExit();
                    }
                }
                break;

                default:
                    break;
            }
        }
    };

    @Override
    public String getFragmentName() {
        return CLASS_NAME;
    }

    /**
     * Builds on the six-argument overload, which builds on the four-argument one; inner calls pass
     * false so the view is refreshed at most once, after mIsShowExit is set. Example: ("Retry?",
     * "Yes", 5, "No", 6, true, false) shows both OK buttons with codes 5 and 6 and hides exit.
     */
    public void setInitData(String tip1, String btnOk1Text, int msg, String btnOk2Text, int msg2, boolean isUpdateView, boolean isShowExit) {
        setInitData(tip1, btnOk1Text, msg, btnOk2Text, msg2, false);
        mIsShowExit = isShowExit;
        if (isUpdateView) {
            updateShowOperateView();
        }
    }

    /**
     * The second button's text is written straight to the view only if initViews has already run;
     * otherwise initViews picks it up from mBtnOk2Text.
     */
    public void setInitData(String tip1, String btnOk1Text, int msg, String btnOk2Text, int msg2, boolean isUpdateView) {
        setInitData(tip1, btnOk1Text, msg, false);
        if (mBtnOk2 != null) {
            mBtnOk2.setText(btnOk2Text);
        }
        mTip1 = tip1;
        mBtnOk2Text = btnOk2Text;
        mOk2Msg = msg2;
        if (isUpdateView) {
            updateShowOperateView();
        }
    }

    /**
     * A null tip is stored but never shown, and updateShowOperateView never changes the second
     * tip's visibility, so it stays as the layout sets it.
     */
    public void setmTvTip2(String mTip2) {
        this.mTip2 = mTip2;
        if (mTvTip2 != null && mTip2 != null) {
            mTvTip2.setText(mTip2);
        }
    }

    /**
     * tip1 must not be null, because initViews and updateShowOperateView call isEmpty on mTip1.
     */
    public void setInitData(String tip1, String btnOk1Text, int msg, boolean isUpdateView) {
        if (mTvTip1 != null) {
            mTvTip1.setText(tip1);
        }
        if (mBtnOk1 != null) {
            mBtnOk1.setText(btnOk1Text);
        }
        mTip1 = tip1;
        mBtnOk1Text = btnOk1Text;
        mOk1Msg = msg;
        if (isUpdateView)
            updateShowOperateView();
    }

    public static SelectOperatorFragment newInstance(ISelectOperatorFragment iSelectOperatorFragment) {
        SelectOperatorFragment selectOperatorFragment = new SelectOperatorFragment();
        selectOperatorFragment.setmISelectOperatorFragment(iSelectOperatorFragment);
        return selectOperatorFragment;
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        mTvTip1 = rootView.findViewById(R.id.tip1_fragment_select_operator);
        // An empty stored value leaves the text from the layout in place rather than blanking it.
        if (!mTip1.isEmpty()) {
            mTvTip1.setText(mTip1);
        }

        mTvTip2 = rootView.findViewById(R.id.tip2_fragment_select_operator);
        if (mTip2 != null && !mTip2.isEmpty()) {
            mTvTip2.setText(mTip2);
        }

        mBtnOk1 = rootView.findViewById(R.id.btn_ok1_fragment_select_operator);
        if (!mBtnOk1Text.isEmpty()) {
            mBtnOk1.setText(mBtnOk1Text);
        }

        mBtnOk1.setOnClickListener(mOnClickListener);

        mBtnOk2 = rootView.findViewById(R.id.btn_ok2_fragment_select_operator);
        if (!mBtnOk2Text.isEmpty()) {
            mBtnOk2.setText(mBtnOk2Text);
        }

        mBtnOk2.setOnClickListener(mOnClickListener);

        mBtnExit = rootView.findViewById(R.id.btn_exit_fragment_select_operator);
        mBtnExit.setOnClickListener(mOnClickListener);

        // Runs last so visibility reflects every value applied above.
        updateShowOperateView();
    }

    /**
     * An empty first tip is hidden, an OK button whose code is -1 is hidden, and the exit button
     * follows mIsShowExit; each view is skipped while it is still null, that is, before initViews.
     */
    private void updateShowOperateView() {
        if (mTvTip1 != null) {
            if (!mTip1.isEmpty()) {
                mTvTip1.setVisibility(View.VISIBLE);
            } else {
                mTvTip1.setVisibility(View.GONE);
            }
        }
        if (mBtnOk1 != null) {
            if (mOk1Msg != -1) {
                mBtnOk1.setVisibility(View.VISIBLE);
            } else {
                mBtnOk1.setVisibility(View.GONE);
            }
        }
        if (mBtnOk2 != null) {
            if (mOk2Msg != -1) {
                mBtnOk2.setVisibility(View.VISIBLE);
            } else {
                mBtnOk2.setVisibility(View.GONE);
            }
        }
        if (mBtnExit != null) {
            if (mIsShowExit) {
                mBtnExit.setVisibility(View.VISIBLE);
            } else {
                mBtnExit.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.fragment_select_operator;
    }
}
