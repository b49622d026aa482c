package com.nortedor.app110.view.switchingpic;

/**
 * Simple interface for a flow indicator that can be used together with a ViewFlow
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {
	
	/**
	 * Bind the indicator to a viewflow
	 */
	public void setViewFlow (ViewFlow view);
	

	/**
	 * Scroll callback to receive current scrolling events 
	 */
	public void onScrolled (int h, int v, int oldh, int oldv);
}
