/*
 * Bottom-anchored dialog with two modes chosen by setDialogType. Edit mode offers delete, copy,
 * move and play-next buttons, and paste mode offers paste and cancel buttons. The mode selects
 * both the layout returned by getFragmentLayoutResId and the branch taken in initViews, so it must
 * be set before the dialog's view is created. Every button forwards to the one listener given
 * through setOnClickListener, which has to tell the buttons apart itself. In paste mode the window
 * is made not focusable.
 */
package com.minelix.solo.fragment;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.minelix.solo.R;

public class TrackEditDialogFragment extends BaseDialogFragment {

    private String TAG = "TrackEditDialogFragment";

    public static final String TRACK_EDIT_DIALOG_SHOW_STATE = "track_edit_dialog_show_state";

    public static final String TRACK_EDIT_DIALOG_RECEVIE = "track_edit_dialog_receive";


    /**
     * Defaults to edit mode, which matches the default value of mlayout_id.
     */
    private int mDialogType = EDIT_DIALOG_TYPE_EDIT;
    public static int EDIT_DIALOG_TYPE_EDIT = 0;
    public static int EDIT_DIALOG_TYPE_PASTE = 1;

    private Button mDeleteBtn;
    private Button mCopyBtn;
    private Button mMoveBtn;
    private Button mNextPlayBtn;

    private TextView mCopyTv;
    private TextView mDeleteTv;
    private TextView mMoveTv;
    private TextView mNextPlayTv;
    private View mNextPlayLayout;
    private String mNextPlayStr;

    private int mlayout_id = R.layout.fragment_track_edit_dialog;

    private boolean mPasteState = false;
    private boolean mNeedNextPlayBtn = true;

    private View.OnClickListener mEditBtnOnClickListener;

    public TrackEditDialogFragment() {

    }

    /**
     * Must be set before initViews runs, because the buttons keep the listener that was current
     * when they were bound and a later call does not reach them.
     */
    public void setOnClickListener(View.OnClickListener listener){
        mEditBtnOnClickListener = listener;
    }

    /**
     * A type other than the two constants leaves the layout unchanged, and initViews then binds no
     * buttons.
     */
    public void setDialogType(int type){
        mDialogType = type;
        if(mDialogType == EDIT_DIALOG_TYPE_EDIT){
            mlayout_id = R.layout.fragment_track_edit_dialog;
        }else if(mDialogType == EDIT_DIALOG_TYPE_PASTE){
            mlayout_id = R.layout.fragment_track_edit_paste_dialog;
        }
    }

    /**
     * Stores the text as well as applying it, so a call made before the view exists still reaches
     * the label when initViews runs.
     */
    public void setNextPlayText(String text){
        if(mNextPlayTv != null){
            mNextPlayTv.setText(text);
        }
        mNextPlayStr = text;
    }


    /**
     * Only records the flag. It reaches the buttons through setButtonState in initViews or
     * onResume.
     */
    public void isPasting(boolean stat){
        mPasteState = stat;
    }
    public void isNeedNextPlayBtn(boolean value){
        mNeedNextPlayBtn = value;
    }

    /**
     * A true value disables delete, copy and move together with their labels, while play-next
     * stays enabled. For example, isPasting(true) leaves only play-next usable in edit mode.
     */
    private void setButtonState(boolean stat){
        mDeleteBtn.setEnabled(!stat);
        mCopyBtn.setEnabled(!stat);
        mMoveBtn.setEnabled(!stat);
        mMoveTv.setEnabled(!stat);
        mDeleteTv.setEnabled(!stat);
        mCopyTv.setEnabled(!stat);
    }


    @Override
    public void initViews(View view) {
        super.initViews(view);

        if(mDialogType == EDIT_DIALOG_TYPE_EDIT) {
            mDeleteBtn = (Button) view.findViewById(R.id.delete_btn);
            mCopyBtn = (Button) view.findViewById(R.id.copy_btn);
            mMoveBtn = (Button) view.findViewById(R.id.move_btn);
            mNextPlayBtn = (Button) view.findViewById(R.id.next_play_btn);
            mCopyTv = (TextView) view.findViewById(R.id.copy_tv);
            mDeleteTv = (TextView) view.findViewById((R.id.delete_tv));
            mMoveTv = (TextView) view.findViewById(R.id.move_tv);
            mNextPlayTv = (TextView) view.findViewById(R.id.next_play_tv);
            mNextPlayLayout = view.findViewById(R.id.next_play_btn_page);
            // Hides the whole play-next section, not just its button, when
            // isNeedNextPlayBtn(false) was called before the dialog was shown.
            if(!mNeedNextPlayBtn){
                mNextPlayLayout.setVisibility(View.GONE);
            }

            setButtonState(mPasteState);

            mDeleteBtn.setOnClickListener(mEditBtnOnClickListener);
            mCopyBtn.setOnClickListener(mEditBtnOnClickListener);
            mMoveBtn.setOnClickListener(mEditBtnOnClickListener);
            mNextPlayBtn.setOnClickListener(mEditBtnOnClickListener);

            if(mNextPlayStr != null){
                mNextPlayTv.setText(mNextPlayStr);
            }

        }else if(mDialogType == EDIT_DIALOG_TYPE_PASTE){
            Button pasteBtn = (Button) view.findViewById(R.id.paste_btn);
            Button cancleBtn = (Button)view.findViewById(R.id.cancle_btn);
            pasteBtn.setOnClickListener(mEditBtnOnClickListener);
            cancleBtn.setOnClickListener(mEditBtnOnClickListener);

            view.setFocusable(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Window settings are applied on every resume, because they need the dialog's window,
        // which exists by this point.
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().getWindow().setWindowAnimations(R.style.editDialogStyle);
        if(mDialogType == EDIT_DIALOG_TYPE_PASTE) {
            // With FLAG_NOT_FOCUSABLE the paste window takes no key input focus, and that input
            // stays with the window behind it.
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        if(mDialogType == EDIT_DIALOG_TYPE_EDIT){
            // Reapplies the paste state in case isPasting changed while the dialog was paused.
            setButtonState(mPasteState);
        }
    }



    @Override
    public boolean isNotTouchModal() {
        if(mDialogType == EDIT_DIALOG_TYPE_PASTE){
            return true;
        }else if(mDialogType == EDIT_DIALOG_TYPE_EDIT){
            return false;
        }else{
            return super.isNotTouchModal();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    @Override
    public int getFragmentLayoutResId() {
        return mlayout_id;
    }

    @Override
    public int getDialogWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }
}
