package com.lorleVia;

public class schedule$4 implements Runnable
{
	public int val$scrollY;
	public schedule this$0;

	// Scrolls the schedule's web view to the stored vertical position
	@Override
	public void run()
	{
		this$0.webView.scrollTo(0, val$scrollY);
	}
}
