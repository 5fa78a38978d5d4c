/*
 * A HorizontalScrollView that copies each change of its scroll position onto one linked view,
 * letting two scroll views move together.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class SyncHorizontalScrollView extends HorizontalScrollView {
   private View linkedView;

   public SyncHorizontalScrollView(Context context) {
      super(context);
   }

   public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   @Override
   protected void onScrollChanged(int l, int t, int oldl, int oldt) {
      super.onScrollChanged(l, t, oldl, oldt);

      // With two views linked to each other the echo ends, because scrolling to a position already
      // held fires no further onScrollChanged.
      if (linkedView != null) {
         linkedView.scrollTo(l, t);
      }
   }

   public void setScrollView(View linkedView) {
      this.linkedView = linkedView;
   }
}
