/*
 * Shows an error screen with an optional title and a multi-line message, and hides each text view
 * while its text is null. Text set before the views exist is only stored, and InitAllView applies
 * it once the layout is found. The message can be replaced, extended by a new line, or have its
 * last added line swapped, using the text saved from before the latest addContent call.
 */
package com.minelix.solo.fragment;

import android.view.View;
import android.widget.TextView;

import com.minelix.solo.R;

public class ErrorMessageFragment extends BaseSupportFragment {
    private final static String TAG = "ErrorMessageFragment";
    /**
     * mStrContentBeforeLast holds the message as it was before the latest addContent; setContent
     * resets it to empty, which makes replaceLastContent replace the whole message.
     */
    protected String mStrContent, mStrTitle, mStrContentBeforeLast="";
    protected TextView mTextViewTitle, mTextViewContent;

    private boolean first;    

	 @Override
	    public void initViews(View v)
	    {
	        super.initViews(v);
	        first = true;
	        InitAllView(v);
	    }

	    protected void InitAllView(View v) {
	        mTextViewTitle = (TextView)v.findViewById(R.id.txt_title);
	        mTextViewContent = (TextView)v.findViewById(R.id.txt_hint_info);
	        
	        // Applies the title and content stored by setters that ran before the views were
	        // found.
	        setTitle(mStrTitle);
	        setContent(mStrContent);
	    }

	    @Override
	    public void onResume() {
	        super.onResume();
	        if(first) {
	            first = false;
	        }
	    }

	    @Override
	    public void onPause() {
	        super.onPause();
	    }

	    @Override
	    public void onDestroy() {
	        super.onDestroy();
	    }

	    public void setTitle(String strTitle)
	    {
	        mStrTitle = strTitle;
	        if(mTextViewTitle!=null)
	        {
	            if(mStrTitle!=null)
	            {
	                mTextViewTitle.setVisibility(View.VISIBLE);
	                mTextViewTitle.setText(mStrTitle);
	            }
	            else
	            {
	                mTextViewTitle.setVisibility(View.GONE);
	            }
	        }
	    }
	    private void updateUiContent(String strContent)
	    {
	        if(mTextViewContent!=null)
	        {
	            if(strContent!=null)
	            {
	                mTextViewContent.setVisibility(View.VISIBLE);
	                mTextViewContent.setText(strContent);
	            }
	            else
	            {
	                mTextViewContent.setVisibility(View.GONE);
	            }
	        }
	    }
	    public void setContent(String strContent)
	    {
	        mStrContentBeforeLast = "";
	        mStrContent = strContent;
	        updateUiContent(mStrContent);
	        
	    }
	    public void addContent(String strContent)
	    {
	        // Example: after setContent("A") and addContent("B"), the base is "A" and the message
	        // is "A\nB". If the message was null, the new text becomes the whole message and the
	        // base becomes null.
	        mStrContentBeforeLast =mStrContent;
	        if(mStrContent!=null)
	        {
	            mStrContent = mStrContent+"\n"+strContent;
	        }
	        else
	        {
	             mStrContent = strContent;
	        }
	        updateUiContent(mStrContent);
	    }
	    public void replaceLastContent(String strContent)
	    {   
	        // The base is not updated here, so repeated calls keep it: after the example above,
	        // replaceLastContent("C") and then ("D") leave "A\nD". An empty or null base means the
	        // new text replaces everything.
	        if(mStrContentBeforeLast!=null&&(!mStrContentBeforeLast.equals("")))
	        {
	            mStrContent = mStrContentBeforeLast+"\n"+strContent;
	        }
	        else
	        {
	             mStrContent = strContent;
	        }
	        updateUiContent(mStrContent);
	    }
	    @Override
	    public int getFragmentLayoutResId() {
	        return R.layout.fragment_error_message;
	    }
	    
	    @Override
	    protected boolean hasMpd() {
	        return false;
	    }

	    @Override
	    public String getFragmentName() {
	        return TAG;
	    }
    
}
