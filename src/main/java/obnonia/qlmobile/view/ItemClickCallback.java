package obnonia.qlmobile.view;

import android.view.View;

/**
 * View中点击item时的回调接口
 * 
 */
public interface ItemClickCallback {
	
	/**
	 * 当View中item被点击的回调方法
	 * 
	 */
	public void onItemClicked(View row, int index);
	
}
