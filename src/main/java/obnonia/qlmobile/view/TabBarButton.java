/*
 * Builds a RadioButton whose button drawable switches between a checked and an unchecked drawable
 * through a StateListDrawable. The public setState overloads create the pair, mostly as
 * TabIndicatorDrawable instances made at the current drawableWidth × drawableHeight. They hand it
 * to the private setState, which maps combinations of checked, pressed, focused and window focus
 * to one of the two. The pair is remembered so setDrawableSize can resize it later.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * 平板tabbar按钮
 * 
 * setState_NoIcon方法中将会绘制带文字不带图片的状态,图片和文字的位置固定;
 * setState方法中将会绘制有图标的状态，通过设定imageGravity使得图标显示在文字的位置，具体取值参照TabIndicatorDrawable类；
 * 通过setDrawableSize方法可以重新设定图标大小
 * 
 */
public class TabBarButton extends RadioButton {
   /**
    * The size passed to every TabIndicatorDrawable created afterwards. With the XML constructor it
    * stays 0 × 0 until setDrawableSize is called.
    */
   private int drawableWidth = 0;
   private int drawableHeight = 0;
   TabIndicatorDrawable checkedState = null;
   TabIndicatorDrawable uncheckedState = null;
   Context context;

	public TabBarButton(Context context, int width, int height) {
		super(context);
		this.context = context;
		drawableWidth = width;
		drawableHeight = height;
	}

   public TabBarButton(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.context = context;
   }

   /**
    * Stores the new size for drawables built later and resizes the pair kept from the last
    * TabIndicatorDrawable-based setState. The resource-drawable overload does not update that
    * pair.
    */
   public void setDrawableSize(int width, int height) {
      drawableWidth = width;
      drawableHeight = height;
      
      if (null != checkedState) {
         checkedState.setSize(drawableWidth, drawableHeight);
      }
      if (null != uncheckedState) {
         uncheckedState.setSize(drawableWidth, drawableHeight);
      }
   }

	/**
	 * 设置按钮状态
	 * 
	 * @param faceRes
	 *            显示文本
	 * @param uncheckedRes
	 *            未选中
	 * @param checkedRes
	 *            选中
	 */
   public void setState_NoIcon(String faceRes, int uncheckedRes, int checkedRes) {
		// Both states use icon resource 0 plus an image resource. The unchecked face uses white
		// text and alignment 0, the checked face black text and alignment 3, both at size 16.
		TabIndicatorDrawable unSelectState = new TabIndicatorDrawable(context,
            0, faceRes, false, 0, drawableWidth, drawableHeight);
		unSelectState.setImageResource(uncheckedRes);
		unSelectState.setTextColor(Color.WHITE);
		unSelectState.setTextSize(16);

		TabIndicatorDrawable selectState = new TabIndicatorDrawable(context, 0,
            faceRes, true, 3, drawableWidth, drawableHeight);
		selectState.setImageResource(checkedRes);
		selectState.setTextColor(Color.BLACK);
		selectState.setTextSize(16);

		setState(selectState, unSelectState);
      // Stored after setState so setDrawableSize can reach the drawables now shown.
      this.checkedState = selectState;
      this.uncheckedState = unSelectState;
	}

	/**
	 * 设置按钮状态
	 * 
	 * @param faceRes
	 *            显示文本
	 * @param res
	 *            图标
	 */
	public void setState(String faceRes, int res) {
		// The same icon and text serve both states; only the checked flag and the alignment (0
		// unchecked, 3 checked) differ.
		TabIndicatorDrawable unSelectState = new TabIndicatorDrawable(context,
            res, faceRes, false, 0, drawableWidth, drawableHeight);
		TabIndicatorDrawable selectState = new TabIndicatorDrawable(context,
            res, faceRes, true, 3, drawableWidth, drawableHeight);
		setState(selectState, unSelectState);
      this.checkedState = selectState;
      this.uncheckedState = unSelectState;
	}

	/**
	 * 设置按钮状态
	 * 
	 * @param faceRes
	 *            显示文本
	 * @param res
	 *            图标
	 * @param unSelectGravity
	 *            未被选中状态图标对齐方式
	 * @param selectedGravity
	 *            被选中状态图标对齐方式，参考 TabIndicatorDrawable
	 */
   public void setState(String faceRes, int res, int unSelectGravity,
         int selectedGravity) {
		TabIndicatorDrawable unSelectState = new TabIndicatorDrawable(context,
            res, faceRes, false, unSelectGravity, drawableWidth, drawableHeight);
		TabIndicatorDrawable selectState = new TabIndicatorDrawable(context,
            res, faceRes, true, selectedGravity, drawableWidth, drawableHeight);
		setState(selectState, unSelectState);
      this.checkedState = selectState;
      this.uncheckedState = unSelectState;
	}

	/**
	 * 设置按钮状态
	 * 
	 * @param faceRes
	 *            显示文本
	 * @param checkedRes
	 *            选中资源ID
	 * @param uncheckedRes
	 *            未选中资源ID
	 */
   public void setState(String faceRes, int checkedRes, int uncheckedRes) {
		// Uses plain resource drawables and leaves checkedState and uncheckedState as they were,
		// so setDrawableSize does not affect what this call shows.
		Resources res = getResources();
		Drawable unSelectState = res.getDrawable(uncheckedRes);
		Drawable selectState = res.getDrawable(checkedRes);
		setState(selectState, unSelectState);
	}

	/**
	 * 设置按钮状态
	 * 
	 * @param faceRes
	 *            显示文本
	 * @param img
	 *            图标
	 * @param unSelectGravity
	 *            未被选中状态图标对齐方式
	 * @param selectedGravity
	 *            被选中状态图标对齐方式，参考 TabIndicatorDrawable
	 */
   public void setState(String faceRes, Bitmap img, int unSelectGravity,
         int selectedGravity) {
		TabIndicatorDrawable unSelectState = new TabIndicatorDrawable(context,
            img, faceRes, false, unSelectGravity, drawableWidth, drawableHeight);
		TabIndicatorDrawable selectState = new TabIndicatorDrawable(context,
            img, faceRes, true, selectedGravity, drawableWidth, drawableHeight);
		setState(selectState, unSelectState);
      this.checkedState = selectState;
      this.uncheckedState = unSelectState;
	}

	/**
	 * 设置按钮状态
	 * 
	 * @param selectState
	 *            被选中状态下的效果Drawable
	 * @param unSelectState
	 *            未被选中状态下效果Drawable
	 */
   private void setState(Drawable selectState, Drawable unSelectState) {
      // StateListDrawable picks the first entry whose states all match, so the order decides the
      // result. An unchecked button in an unfocused window hits states1 and shows the unchecked
      // face even while pressed. With the window focused, an unchecked press skips states1 and
      // states2 and matches states3, showing the checked face. Every checked state reaches the
      // checked face by states5 at the latest, and every other unchecked state falls to states6.
      StateListDrawable stateListDrawable = new StateListDrawable();
      int[] states1 = { -android.R.attr.state_checked, -android.R.attr.state_window_focused };
      int[] states2 = { android.R.attr.state_checked, android.R.attr.state_pressed };
      int[] states3 = { -android.R.attr.state_checked, android.R.attr.state_pressed };
      int[] states4 = { android.R.attr.state_checked, android.R.attr.state_focused };
      int[] states5 = { android.R.attr.state_checked };
      int[] states6 = { -android.R.attr.state_checked };

      stateListDrawable.addState(states1, unSelectState);
      stateListDrawable.addState(states2, selectState);
      stateListDrawable.addState(states3, selectState);
      stateListDrawable.addState(states4, selectState);
      stateListDrawable.addState(states5, selectState);
      stateListDrawable.addState(states6, unSelectState);

      // The combined drawable replaces the RadioButton's default check mark.
      setButtonDrawable(stateListDrawable);

	}
}
