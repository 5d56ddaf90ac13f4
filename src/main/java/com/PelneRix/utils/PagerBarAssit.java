/*
 * Looks up the previous, next and page-number views inside the given footer once, then forwards
 * clicks, visibility and the page number to them.
 */
package com.PelneRix.utils;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ZenmeZo.IN.R;

/**
 * Drives the pager_bar layout: previous and next links around the page number.
 */
public class PagerBarAssit
{
	private View mFooter;
	private View mPrev;
	private View mNext;
	private TextView mPageNo;

	public PagerBarAssit(View footerBar, Activity act)
	{
		mFooter = footerBar;
		mPrev = footerBar.findViewById(R.id.PrevBtn);
		mNext = footerBar.findViewById(R.id.NextBtn);
		mPageNo = (TextView) footerBar.findViewById(R.id.PageNo);
	}

	public void hideFooter()
	{
		// GONE removes the whole footer from the layout, freeing its space.
		mFooter.setVisibility(View.GONE);
	}

	public void showFooter()
	{
		mFooter.setVisibility(View.VISIBLE);
	}

	public void setNextOnClickListener(View.OnClickListener listener)
	{
		mNext.setOnClickListener(listener);
	}

	public void setPrevOnClickListener(View.OnClickListener listener)
	{
		mPrev.setOnClickListener(listener);
	}

	public void hideNext()
	{
		// INVISIBLE keeps the link's layout space, unlike the GONE that hideFooter uses.
		mNext.setVisibility(View.INVISIBLE);
	}

	public void showNext()
	{
		mNext.setVisibility(View.VISIBLE);
	}

	public void hidePrev()
	{
		mPrev.setVisibility(View.INVISIBLE);
	}

	public void showPrev()
	{
		mPrev.setVisibility(View.VISIBLE);
	}

	public void setPageNo(int pageNo)
	{
		// Shown as a plain decimal number, for example 3.
		mPageNo.setText(String.valueOf(pageNo));
	}
}
