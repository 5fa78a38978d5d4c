/*
 * Stacks a header row over a ListView of StockItem rows in a vertical layout, both built from
 * layouts named in XML attributes. The two-argument constructor reads three resource ids from the
 * styled attributes. onFinishInflate inflates the header and, when an item layout is given,
 * creates the list and its inner adapter. onLayout writes the title strings into the header cells.
 * The adapter reads the outer list field on every call, so setList only swaps the reference and
 * notifies.
 */
package obnonia.qlmobile.view.fund;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.data2.StockItem;
import obnonia.qlmobile.widget.ViewStyleables;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;

public class HeaderListView extends LinearLayout {

    private String[] headerTexts;
    /**
     * Nine cell ids; getView looks up and fills all nine in every item view, and onLayout indexes
     * them by title, so a title array longer than nine does not fit.
     */
    private int[] ids = {
            R.id.simple_item_0, R.id.simple_item_1,
            R.id.simple_item_2, R.id.simple_item_3,
            R.id.simple_item_4, R.id.simple_item_5,
            R.id.simple_item_6, R.id.simple_item_7,
            R.id.simple_item_8};
    private Context context;

    private ArrayList<StockItem> list;
    private HeaderListAdapter adapter;
    private int headerLayoutResId;
    private int itemLayoutResId;
    private ListView listView;
    private View headerView;
    private int titlesResId;

    public HeaderListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        context = getContext();
    }

    public HeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attra = context.obtainStyledAttributes(attrs,
                ViewStyleables.ViewStyleIds.custom);
        // Attribute index 1 holds the titles array, 0 the header layout and 2 the item layout; an
        // absent attribute gives 0.
        titlesResId = attra.getResourceId(1, 0);
        headerLayoutResId = attra.getResourceId(0, 0);
        itemLayoutResId = attra.getResourceId(2, 0);
        attra.recycle();

        setOrientation(VERTICAL);
        this.context = getContext();
    }

    public HeaderListAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LinearLayout.LayoutParams headerParams = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // Margins are in raw pixels, 15 above and 15 below the header.
        headerParams.topMargin = 15;
        headerParams.bottomMargin = 15;
        Resources res = getResources();

        //选取xml的所有字符资源,以横向分布数部署
        headerTexts = res.getStringArray(titlesResId);
        //通过LayoutInflater加载 布局xml文件
        if (headerLayoutResId != 0) {
            headerView = LayoutInflater.from(context).inflate(headerLayoutResId, null);
            addView(headerView, headerParams);
        }

        // Without an item layout no list or adapter is created, so getAdapter returns null and
        // setList only stores the list.
        if (itemLayoutResId != 0) {
            list = new ArrayList<StockItem>();
            adapter = new HeaderListAdapter(context);
            listView = new ListView(context);
            // A cache color hint of 0 keeps the list background transparent while scrolling.
            listView.setCacheColorHint(0);
            listView.setSelector(R.drawable.list_bg);
            listView.setAdapter(adapter);
            addView(listView);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Logger.logInfo("-----------------------onLayout----------------------------");
        // Runs on every layout pass, so titles, centering and color are reapplied each time.
        if (headerView != null) {
            // header
            TextView header;
            for (int i = 0; i < headerTexts.length; i++) {
                header = (TextView) headerView.findViewById(ids[i]);
                header.setText(headerTexts[i]);
                header.setGravity(Gravity.CENTER);
                header.setTextColor(0xffae4e00);
            }
        }
    }

    public int[] getIds() {
        return ids;
    }

    public void setIds(int[] ids) {
        this.ids = ids;
    }


    public ArrayList<StockItem> getList() {
        return list;
    }

    public void setList(ArrayList<StockItem> list) {
        this.list = list;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public class HeaderListAdapter extends BaseAdapter {

        Context context;

        HeaderListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int arg0) {
            return list.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            View view;
            // A recycled row view is reused as it is; only the inflation is skipped, and every
            // cell is rebound below.
            if (convertView==null){
                view = LayoutInflater.from(context).inflate(itemLayoutResId, null);
            } else {
                view = convertView;
            }
            TextView items[] = new TextView[ids.length];
            for (int i = 0; i < items.length; i++) {
                items[i] = (TextView) view.findViewById(ids[i]);
                items[i].setGravity(Gravity.CENTER);
                items[i].setTextColor(0xff000000);
            }
            StockItem stockItem = list.get(position);
            // Cells 0 to 7 take the code, the name and columns 2 to 7; cell 8 gets no text, only a
            // tag joining code and market with a bar, e.g. code A1 and market 2 give "A1|2".
            items[0].setText(stockItem.stockCode);
            items[1].setText(stockItem.stockName);
            items[2].setText(stockItem.column2);
            items[3].setText(stockItem.column3);
            items[4].setText(stockItem.column4);
            items[5].setText(stockItem.column5);
            items[6].setText(stockItem.column6);
            items[7].setText(stockItem.column7);
            items[8].setTag(stockItem.stockCode + "|" + stockItem.market);
            items[8].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            return view;
        }
    }
}
