/*
 * Edits the list of stocks that scroll on the home page and their scroll speed. onResume loads the
 * app's scroll stocks into a DraggableListView and maps HomePageActivity.scrollInterval onto the
 * seek bar. Drops move a stock, removals ask for confirmation first, and stocks picked from search
 * arrive either as message 80 or through selectItem. List changes go to the app at once, while the
 * speed and the list file are written only by saveAndExit from the back button.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.data.StockModels.StockCode;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.view.DraggableListView;

public class HomePageScrollStockSettingActivity extends BaseActivity
{

    private StockListAdapter adapter = null;
    private ArrayList<Quote> stockList;

    private SeekBar speedSeekBar;
    private int speedProgress;

    private DraggableListView dragListView;

    /**
     * With baseSpeed this maps seek bar progress to an interval: interval = 8600 - progress, so
     * progress 0 to 8000 gives 8600 down to 600, a higher progress meaning a shorter interval.
     */
    private final int maxSpeed = 8000;
    private final int baseSpeed = 600;


    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mystocksetting2);

        listener = new ActivityMessageHandler(this)
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    // 添加股票结果--滚动实时行情
                    case 80:
                    {
                        // Same add call as selectItem: only a result of 0 refreshes the list and
                        // the search popup, while the toast shows for any result.
                        StockCode sc = (StockCode) msg.obj;
                        int ret = app.addScrollStockFromQuote(sc);
                        app.showAddResultToast(ret, 2);

                        if (ret == 0)
                        {
                            refreshAdapter(sc);
                            app.searchPopup.refresh();
                        }
                    }
                    break;

                    default:
                        // Any other message goes to the base handler.
                        super.handleMessage(msg);
                        break;
                }
            }
        };

        setupSearchButton();
    }

    @Override
    protected void setupSearchButton()
    {
        super.setupSearchButton();
        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(backClickListener);

        speedSeekBar = (SeekBar) findViewById(R.id.seekbar);

        dragListView = (DraggableListView) findViewById(R.id.draggable_list);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        QLMobile.lastErrorCode = 32;
        // The app's main handler is cleared, and only the stock pager reports to this screen.
        app.setMainHandler((Handler) null);
        app.stockPager.setHandler(listener);

        // 从全局对象中获取滚动股票数据
        stockList = app.getScrollStocks();
        // A new adapter is built on each resume from the list the app returns at that moment.
        adapter = new StockListAdapter(this, stockList);
        dragListView.setAdapter(adapter);

        dragListView.setDropListener(dropListener);

        // Reverse of the mapping in saveAndExit: an interval of 3000 gives progress 8000 + 600 -
        // 3000 = 5600.
        speedProgress = maxSpeed + baseSpeed - HomePageActivity.scrollInterval;
        speedSeekBar.setMax(maxSpeed);
        speedSeekBar.setProgress(speedProgress);
    }

    private void saveScrollSpeed(int scrollSpeed)
    {
        SharedPreferences mySharedPreferences = getSharedPreferences(
                "App", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putInt("scrollSpeed", scrollSpeed);
        // commit writes the value synchronously.
        editor.commit();
    }

    // =============================监听器============================


    View.OnClickListener backClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.btn_back:
                {
                    saveAndExit();
                }
                break;

                default:
                    break;
            }
        }
    };

    private void moveStock(int from, int to)
    {
        // The app reorders its list first, then the adapter redraws.
        app.moveScrollStock(from, to);
        adapter.notifyDataSetChanged();
    }

    private DraggableListView.DragListener dropListener = new DraggableListView.DragListener()
    {

        @Override
        public void onItemDropped(int from, int to)
        {
            moveStock(from, to);
        }

        @Override
        public void onItemRemoved(int which)
        {
            // Removal is not applied here; confirmDelete asks first.
            confirmDelete(which);
        }
    };

    private void confirmDelete(final int position)
    {
        // The name and code in the message are read from the app's list at that position before
        // the dialog opens.
        Quote quote = (Quote) app.getScrollStocks().get(position);
        String message = "删除 " + quote.nameText + " " + quote.codeText + " ?";
        new AlertDialog.Builder(this)
                .setTitle("确认")
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Only the positive button deletes, using the position captured when the
                        // dialog was built.
                        deleteStock(position);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    private void deleteStock(int position)
    {
        app.removeScrollStockAt(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void selectItem(View item, int position)
    {
        TextView tv = (TextView) item.findViewById(R.id.item_code);
        TextView tv2 = (TextView) item.findViewById(R.id.item_name);
        // The code view's tag holds the code string and the name view's tag a byte array whose
        // index 0 and 1 fill market and kind of the new StockCode.
        byte[] tag2 = (byte[]) tv2.getTag();

        StockCode i = new StockCode();
        i.code = (String) tv.getTag();
        i.name = tv2.getText().toString();
        i.market = tag2[0];
        i.kind = tag2[1];

        int ret = app.addScrollStockFromQuote(i);
        if (ret == 0)
            refreshAdapter(i);

        app.showAddResultToast(ret, 2);

        app.searchPopup.refresh();
    }

    private void refreshAdapter(StockCode i)
    {
        adapter.notifyDataSetChanged();
    }

    private void saveAndExit()
    {
        //保存速度设置
        //计算速度：时间间隔 = 8600 - 进度值
        int scrollSpeed = maxSpeed + baseSpeed - speedSeekBar.getProgress();
        // Progress 5600 is stored as 3000 in SharedPreferences "App" under scrollSpeed before the
        // list file is written.
        saveScrollSpeed(scrollSpeed);

        // 保存滚动股票列表
        app.saveScrollStockData("stock_scroll.dat");

        // The static interval is set directly as well as saved to preferences.
        HomePageActivity.scrollInterval = scrollSpeed;
        app.mainTabHost.selectCurrentTab();
    }

    /**
     * Puts each Quote's nameText into the view with id code and its codeText into the view with id
     * name; a row is inflated only when no convertView is given for reuse.
     */
    class StockListAdapter extends BaseAdapter
    {

        private Context context;
        private ArrayList<Quote> stocks;

        StockListAdapter(Context context, ArrayList<Quote> stocks)
        {
            this.context = context;
            this.stocks = stocks;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                convertView = getLayoutInflater().inflate(
                        R.layout.row_simple_list_item_4, parent, false);
            }

            Quote s = stocks.get(position);

            TextView code = (TextView) convertView.findViewById(R.id.code);
            code.setText(s.nameText);
            TextView name = (TextView) convertView.findViewById(R.id.name);
            name.setText(s.codeText);

            return convertView;
        }

        @Override
        public int getCount()
        {
            return stocks.size();
        }

        @Override
        public Object getItem(int index)
        {
            return stocks.get(index);
        }

        @Override
        public long getItemId(int index)
        {
            return index;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returns false for every key without calling super, so the base activity's key handling
        // never runs here.
        return false;
    }
}
