/*
 * Holds previous and next page links; both stay null until assigned.
 */
package com.PelneRix.task;

public class SearchPageLink
{
	public String mPrevLink = null;
	public String mNextLink = null;
}
