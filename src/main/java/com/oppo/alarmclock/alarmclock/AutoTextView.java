/*
 * Shrinks its text when the width of "00" under the current paint grows past a reference width
 * taken by recordDefaultLength. Until that method runs, the reference stays zero and onDraw leaves
 * the size alone.
 */
package com.oppo.alarmclock.alarmclock;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoTextView extends TextView{
	public AutoTextView(Context context) {
		super(context);
	}
	public AutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public AutoTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	private float mTextLength= 0f;
	
	public void recordDefaultLength()
	{
	    // Records only once, so later calls keep the first measured width.
	    if(mTextLength == 0)
	    {
	        mTextLength = getPaint().measureText("00");
	    }
	}
	
	@Override
	public void onDraw(Canvas canvas) {
	    super.onDraw(canvas);
	    String hm = "00";
	    float hm_length = getPaint().measureText(hm);//获取hm在当前字体下的长度
	    if( mTextLength == 0 || hm_length <= mTextLength)
	    {
	        return;
	    }
	     // Width scales with size, so this brings "00" back to the reference; e.g. reference 100
	     // px, now 125 px at 40 px text gives 32 px.
	     float viewTextSize = getTextSize() * mTextLength/hm_length;
        setTextSize(TypedValue.COMPLEX_UNIT_PX,viewTextSize);
        setTextSize(TypedValue.COMPLEX_UNIT_PX,viewTextSize);
        invalidate();
	    
	   
	}
}
