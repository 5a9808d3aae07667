/*
 * Row container for the first letter row. After each measure pass it reads its first child's
 * measured width and hands it to every registered LetterKeyBoardNormalLineContainer, so the other
 * rows size their keys to match.
 */
package com.pingan.safekeyboard.keyborad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 字母键盘第一行容器
 * 
 */
public class LetterKeyBoardFirstLineContainer extends LinearLayout {

	public LetterKeyBoardFirstLineContainer(Context context) {
		super(context);
	}

	public LetterKeyBoardFirstLineContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Rows that receive the first row's key width. A row must be added with addLine before the
	 * next measure pass to be updated.
	 */
	private List<LetterKeyBoardNormalLineContainer> mNormalLines = new ArrayList<LetterKeyBoardNormalLineContainer>();

	public void addLine(LetterKeyBoardNormalLineContainer line) {
		mNormalLines.add(line);
	}
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	int keyButtonWidth = 0;
        if (getChildCount() >  0) {
        	// With no children the width passed on stays 0, which the other rows treat as no width
        	// yet.
        	keyButtonWidth = getChildAt(0).getMeasuredWidth();
        }
    	
        for(int i =0;i<mNormalLines.size();i++){
          LetterKeyBoardNormalLineContainer normalLine = mNormalLines.get(i);
          normalLine.setKeyButtonWidth(keyButtonWidth);
        }
    }
}
