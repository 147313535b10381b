/*
 * A bottom bar with Prev, Next and Ok buttons that passes each click on to every registered
 * OnClickBtnListener, in registration order. The enable and visibility setters record a flag and
 * apply it only once the button exists. initViews replays those flags after finding the buttons,
 * so a host can set up the bar before its view is created. onDestroyView drops all listeners, so
 * hosts register again after the view is recreated.
 */
package com.minelix.solo.fragment;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RadioButton;

import com.minelix.solo.R;

import java.util.ArrayList;
import java.util.List;

public class SetupMusicSysBottomBarFragment extends BaseSupportFragment {
    private static final String CLASS_NAME = "SetupMusicSysBottomBarFragment";

    /**
     * Duplicates are allowed: adding one listener twice makes it fire twice per click, and remove
     * takes out only the first match.
     */
    List<OnClickBtnListener> mOnClickBtnListenerList = new ArrayList<OnClickBtnListener>();
    private RadioButton mBtnPrev = null;
    private RadioButton mBtnNext = null;
    private RadioButton mBtnOk = null;
    private View mParentBottomBar;

    public void addOnClickBtnListener(OnClickBtnListener listerner) {
        mOnClickBtnListenerList.add(listerner);
    }

    public void removeOnClickBtnListener(OnClickBtnListener listerner) {
        mOnClickBtnListenerList.remove(listerner);
    }

    /**
     * Defaults before any call: Prev and Next enabled, bar and Next visible, Ok hidden.
     */
    boolean isPrevBtnEnabled = true;
    public void setPrevBtnEnabled(boolean enabled) {
        isPrevBtnEnabled = enabled;
        if (mBtnPrev != null) {
            mBtnPrev.setEnabled(enabled);
        }
    }

    boolean isNextBtnEnabled = true;
    public void setNextBtnEnabled(boolean enabled) {
        isNextBtnEnabled = enabled;
        if (mBtnNext != null) {
            mBtnNext.setEnabled(enabled);
        }
    }

    /**
     * setCompoundDrawables uses the drawable's existing bounds, so the caller must set bounds
     * first or nothing is drawn.
     */
    public void setPrevBtnDrawableLeft(Drawable drawable) {
        if (mBtnPrev != null) {
            mBtnPrev.setCompoundDrawables(drawable, null, null, null);
        }
    }

    public void setPrevBtnText(String title) {
        // setText is skipped when the text is unchanged, which avoids a needless text update.
        if (mBtnPrev != null && !mBtnPrev.getText().toString().equals(title)) {
            mBtnPrev.setText(title);
        }
    }

    public void setNextBtnDrawableRight(Drawable drawable) {
        if (mBtnNext != null) {
            mBtnNext.setCompoundDrawables(null, null, drawable, null);
        }
    }

    public void setNextBtnText(String title) {
        if (mBtnNext != null && !mBtnNext.getText().toString().equals(title)) {
            mBtnNext.setText(title);
        }
    }

    boolean isVisible = true;
    public void setVisible(boolean visible) {
        isVisible = visible;
        if (mParentBottomBar != null) {
            // GONE removes the whole bar from layout, while the Prev and Next setters use
            // INVISIBLE so each button keeps its slot and the other does not shift.
            int visibility = visible?View.VISIBLE:View.GONE;
            mParentBottomBar.setVisibility(visibility);
        }
    }

    boolean isNextBtnVisible = true;
    public void setNextBtnVisible(boolean visible) {
        isNextBtnVisible = visible;
        if (mBtnNext != null) {
            int visibility = visible?View.VISIBLE:View.INVISIBLE;
            mBtnNext.setVisibility(visibility);
        }
    }

    /**
     * No flag is kept here, so this acts only after initViews has found the button.
     */
    public void setPrevBtnVisible(boolean visible) {
        if (mBtnPrev != null) {
            int visibility = visible?View.VISIBLE:View.INVISIBLE;
            mBtnPrev.setVisibility(visibility);
        }
    }

    boolean isOkBtnVisible = false;
    public void setOkBtnVisible(boolean visible) {
        isOkBtnVisible = visible;
        if (mBtnOk != null) {
            int visibility = visible?View.VISIBLE:View.GONE;
            mBtnOk.setVisibility(visibility);
        }
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        // The fragment's root view is kept, so setVisible shows or hides the whole bar.
        mParentBottomBar = view;
        mBtnPrev = (RadioButton)view.findViewById(R.id.btn_prev_step);
        mBtnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener must not add or remove listeners inside the callback, since the
                // for-each over an ArrayList would throw ConcurrentModificationException.
                for (OnClickBtnListener listener : mOnClickBtnListenerList) {
                    listener.onClickPrev();
                }
            }
        });
        mBtnNext = (RadioButton)view.findViewById(R.id.btn_next_step);
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (OnClickBtnListener listener : mOnClickBtnListenerList) {
                    listener.onClickNext();
                }
            }
        });
        mBtnOk = (RadioButton)view.findViewById(R.id.btn_ok);
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (OnClickBtnListener listener : mOnClickBtnListenerList) {
                    listener.onClickOk();
                }
            }
        });
        // Applies flags set before the view existed; each setter stores the same value again and
        // now reaches the button.
        setPrevBtnEnabled(isPrevBtnEnabled);
        setNextBtnEnabled(isNextBtnEnabled);
        setVisible(isVisible);
        setNextBtnVisible(isNextBtnVisible);
        setOkBtnVisible(isOkBtnVisible);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mOnClickBtnListenerList.clear();
    }

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.fragment_setup_musicsys_bottom_bar;
    }

    @Override
    public String getFragmentName() {
        return CLASS_NAME;
    }


    public interface OnClickBtnListener {
        void onClickPrev();
        void onClickNext();
        void onClickOk();
    }
}
