/*
 * A ListView that passes each change of its own scroll offset to one linked view through scrollTo,
 * so that view follows this list.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class SyncListView extends ListView {
   private View linkedView;

   public SyncListView(Context context) {
      super(context);
   }

   public SyncListView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   @Override
   protected void onScrollChanged(int l, int t, int oldl, int oldt) {
      super.onScrollChanged(l, t, oldl, oldt);

      // Both axes are forwarded; nothing happens until setScrollView supplies a view.
      if (linkedView != null) {
         linkedView.scrollTo(l, t);
      }
   }

   public void setScrollView(View linkedView) {
      this.linkedView = linkedView;
   }
}
