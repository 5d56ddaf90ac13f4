/*
 * Looks up the header views once, then forwards the title text, the back click and the progress
 * visibility to them.
 */
package com.PelneRix.utils;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ZenmeZo.IN.R;

/**
 * Drives the header_bar layout: title, back button and progress indicator.
 */
public class HeaderHelper
{
	private TextView mTitle;
	private View mBackBtn;
	private View mProgress;

	public HeaderHelper(Activity act)
	{
		// The activity's content view must already contain header_bar, since these lookups run
		// only here.
		mTitle = (TextView) act.findViewById(R.id.ViewTitle);
		mBackBtn = act.findViewById(R.id.BackBtn);
		mProgress = act.findViewById(R.id.LoadingProg);
	}

	public void setTitle(String title)
	{
		mTitle.setText(title);
	}

	public void setOnClickListener(View.OnClickListener listener)
	{
		mBackBtn.setOnClickListener(listener);
	}

	public void showProgress()
	{
		mProgress.setVisibility(View.VISIBLE);
	}

	public void hideProgress()
	{
		mProgress.setVisibility(View.GONE);
	}
}
