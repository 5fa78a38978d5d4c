/*
 * Shows a focusable popup listing four fixed option labels, highlights one chosen index and
 * reports taps to a registered listener. The constructor wires an inner adapter to the ListView
 * found in the supplied layout. The adapter keeps the selected index and paints that row white on
 * the item drawable, and every other row gray with no background. A tap stores the new selection
 * in the adapter, redraws the list, and then calls the listener with the tapped position.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import obnonia.qlmobile.tablet.yinhe.hk.R;

public class FuquanPopupWindow extends PopupWindow
{
    /**
     * Row order defines the index passed to the listener: position 0 is the first label and 3 is
     * the last.
     */
    final String[] fuquanOptions = { "不除权", "除权", "前复权", "后复权" };

    FuquanAdapter adapter;

    private ListView listView;

    private OnFuquanSelectListener listener;

    /**
     * Only stores the index without calling notifyDataSetChanged, so rows already on screen keep
     * their old colors until the list rebinds them.
     */
    public void setSelectedIndex(int i)
    {
        adapter.setSelectedIndex(i);
    }

    public FuquanPopupWindow(Context context, View layout, int selected)
    {
        // Creates a focusable popup sized to its content, then fixes its width at 80 pixels.
        super(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setWidth(80);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_fq_pop));

        adapter = new FuquanAdapter(context, fuquanOptions);
        // selected is not range-checked; a value outside 0–3 matches no row, so every row is drawn
        // gray.
        adapter.setSelectedIndex(selected);
        listView = (ListView) layout.findViewById(R.id.poplist);
        listView.setSelector(R.drawable.bg_fq_pop_item);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                // The selection is stored and the list refreshed before the listener runs, so the
                // listener already sees the new highlight. The listener must be set beforehand,
                // because it is called without a null check.
                adapter.setSelectedIndex(arg2);
                adapter.notifyDataSetChanged();
                listener.onFuquanSelect(FuquanPopupWindow.this, arg2);
            }
        });
    }

    class FuquanAdapter extends BaseAdapter
    {
        private Context context;
        private String[] options;
        private int selectedIndex;

        public void setSelectedIndex(int i)
        {
            selectedIndex = i;
        }

        FuquanAdapter(Context c, String[] op)
        {
            context = c;
            options = op;
        }

        @Override
        public int getCount()
        {
            return options.length;
        }

        @Override
        public Object getItem(int arg0)
        {
            return options[arg0];
        }

        @Override
        public long getItemId(int arg0)
        {
            return arg0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2)
        {
            // Rows are recycled, so both branches below reset the background and the text color; a
            // reused row that was once selected would otherwise stay highlighted.
            if (arg1 == null)
            {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                arg1 = inflater.inflate(R.layout.pop_fuquan_item, null);
            }
            TextView title = null;
            title = (TextView) arg1.findViewById(R.id.pop_fq_item);
            title.setText(options[arg0]);
            if (selectedIndex == arg0)
            {
                title.setBackgroundResource(R.drawable.bg_fq_pop_item);
                title.setTextColor(Color.WHITE);
            }
            else
            {
                title.setBackgroundDrawable(null);
                title.setTextColor(Color.GRAY);
            }
            return arg1;
        }
    }

    public void setOnFuquanSelectListener(OnFuquanSelectListener listener)
    {
        this.listener = listener;
    }

    /**
     * Receives the popup itself and the tapped row's position, from 0 to 3.
     */
    public interface OnFuquanSelectListener
    {
        public void onFuquanSelect(FuquanPopupWindow window, int index);
    }
}
