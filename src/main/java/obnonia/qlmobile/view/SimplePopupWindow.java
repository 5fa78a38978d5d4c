/*
 * Shows a list of caller-supplied strings in a focusable popup and reports the tapped position.
 * The constructor binds an inner adapter over the items array to the ListView found in the given
 * layout. Each tap calls the optional listener and then dismisses the popup.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.yinhe.hk.R;

public class SimplePopupWindow extends PopupWindow
{
    private OnPopupItemSelectListener listener;

    /**
     * Holds a reference to the items array, so any later change to that array shows on the next
     * redraw.
     */
    class SimpleListAdapter extends BaseAdapter
    {

        private Context context;
        private String[] items;

        SimpleListAdapter(Context c, String[] i)
        {
            context = c;
            items = i;
        }

        @Override
        public int getCount()
        {
            return items.length;
        }

        @Override
        public Object getItem(int position)
        {
            return items[position];
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Row views are recycled, and only the text is rebound because rows carry no other
            // per-position state.
            if (convertView == null)
            {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.row_simple_list_item_1_for_popup, null);
            }
            TextView title = null;
            title = (TextView) convertView.findViewById(R.id.simple_item_0);
            title.setText(items[position]);
            return convertView;
        }
    }

    public SimplePopupWindow(QLMobile context, View layout, String[] items)
    {
        // The popup is created full-width, then setWidth overrides that to 200 pixels; the height
        // follows the list content.
        super(layout, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setWidth(200);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_popup));

        SimpleListAdapter adapter = new SimpleListAdapter(context, items);
        ListView listView = (ListView) layout.findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ListView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                // The listener is optional. The popup closes after the callback whether or not a
                // listener is set, so the listener runs while the popup is still showing.
                if (listener != null)
                    listener.onPopupItemSelect(arg2);
                SimplePopupWindow.this.dismiss();
            }
        });
    }

    public void setOnPopupItemSelectListener(OnPopupItemSelectListener listener)
    {
        this.listener = listener;
    }

    /**
     * index is the tapped row's position in the items array passed to the constructor.
     */
    public interface OnPopupItemSelectListener
    {
        public void onPopupItemSelect(int index);
    }
}
