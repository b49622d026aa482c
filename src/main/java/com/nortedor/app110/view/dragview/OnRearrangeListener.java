/*
 * Callback reporting that an item moved from oldIndex to newIndex.
 */
package com.nortedor.app110.view.dragview;

public interface OnRearrangeListener {

  public abstract  void onRearrange(int oldIndex, int newIndex);
}
