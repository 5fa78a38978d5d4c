/*
 * Shows a themed dialog that lists strings with a marker beside the selected one, and reports the
 * tapped row. The list and its adapter are built only in onCreate, so they exist only once the
 * dialog is first shown. The adapter reads items and selectedIndex directly from the dialog's
 * fields. A tap records the new index, refreshes the markers, dismisses the dialog and then calls
 * the optional listener with the row view and position.
 */
package obnonia.qlmobile.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import obnonia.qlmobile.tablet.yinhe.hk.R;

public class SingleChoiceDialog extends Dialog
{
    /**
     * The position that gets the filled marker; a value outside the items' range leaves every row
     * unmarked.
     */
    private int selectedIndex = 0;
    private String[] items;

    private ListView listView;

    private Context context;
    private ItemAdapter adapter;
    private OnItemSelectListener onItemSelectListener;

    public SingleChoiceDialog(Context context, int theme, String[] items, int selectedIndex)
    {
        super(context, theme);
        this.context = context;
        // Tapping outside cancels the dialog without changing selectedIndex or calling the
        // listener.
        setCanceledOnTouchOutside(true);
        this.items = items;
        this.selectedIndex = selectedIndex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.market_dialog);
        listView = (ListView) findViewById(R.id.adapterview);
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                // selectedIndex is kept on the instance, so showing the same dialog again marks
                // the row that was last tapped.
                selectedIndex = arg2;
                adapter.notifyDataSetChanged();
                dismiss();
                // The listener runs after dismiss and receives both the tapped row view and its
                // position.
                if (onItemSelectListener != null)
                    onItemSelectListener.onItemSelect(arg1, arg2);
            }
        });
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener)
    {
        this.onItemSelectListener = onItemSelectListener;
    }

    /**
     * Callback for a completed choice; index is the row's position in the items array given to the
     * constructor.
     */
    public interface OnItemSelectListener
    {
        public void onItemSelect(View view, int index);
    }

    class ItemAdapter extends BaseAdapter
    {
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
            // Recycled rows are rebound in full, marker included, so a reused row never keeps a
            // stale mark.
            if (convertView == null)
            {
                convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_simple_list_item_2_for_dialog, null);
            }
            TextView title = null;
            title = (TextView) convertView.findViewById(R.id.simple_item_0);
            title.setText(items[position]);

            ImageView isSelected = (ImageView) convertView.findViewById(R.id.simple_item_1);
            isSelected.setBackgroundResource(selectedIndex == position ? R.drawable.cir_h : R.drawable.cir);
            return convertView;
        }
    }
}
