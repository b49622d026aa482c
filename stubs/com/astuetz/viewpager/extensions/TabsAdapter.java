/*
 * Replacement for ViewPagerExtensions' TabsAdapter: makes the tab view of a page.
 */
package com.astuetz.viewpager.extensions;

import android.view.View;

public interface TabsAdapter {
	View getView(int position);
}
