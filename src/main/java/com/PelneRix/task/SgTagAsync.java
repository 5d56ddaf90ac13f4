/*
 * Adds only its own Listener type; a listener of that type alone receives rows but no page links.
 */
package com.PelneRix.task;

/**
 * Loads a tag page (execute("2", url)); tag pages have the rows of chart pages.
 */
public class SgTagAsync extends SgChartAsync
{
	public interface Listener extends SgChartAsync.Listener
	{
	}

	public SgTagAsync(Listener listener)
	{
		super(listener);
	}
}
