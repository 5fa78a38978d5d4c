/*
 * Hosts a two-page horizontally scrolling layout holding a purchase page and a list page, plus two
 * indicator dots. Both pages get this view via setHost. A page change from the ScrollLayout, or a
 * jump through setCurPage, posts the page index as message 150 to pageHandler, which swaps the
 * dots' backgrounds. Reaching page 1 also refreshes the list page with the code stored by setZQDM.
 * setCurPage does nothing until bindPages has set curPageRoot.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.ScrollLayout;

public class TradeIPO_Buy_Gallery extends HK_TradeBuySell_Base
{
	public static final String TAG = TradeIPO_Buy_Gallery.class.getSimpleName();

	public String zqdm;
	public ScrollLayout curPageRoot;
    public int curPage = 0;
	public TradeIPO_Buy curPageBuy;
	public TradeIPO_Buy_List curPageList;

	public TradeIPO_Buy_Gallery(Context context)
	{
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public TradeIPO_Buy_Gallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		Log.i(TAG, "onFinishInflate");
		initPages();
		bindPages();
	}

	public void bindPages()
	{
		// The casts require the layout to hold page_buy, page_list and scrollLayout with exactly
		// these types, otherwise ClassCastException is thrown.
		curPageBuy = (TradeIPO_Buy) findViewById(R.id.page_buy);
        curPageBuy.setHost(this);

        curPageList = (TradeIPO_Buy_List) findViewById(R.id.page_list);
        curPageList.setHost(this);

        curPageRoot = (ScrollLayout) findViewById(R.id.scrollLayout);
        curPageRoot.listener = new ScrollLayout.PageChangeListener() {
            @Override
            public void onScreenChanged(int whichScreen) {
                setCurPagePoint(whichScreen);

                if (whichScreen == 0)
                {

                } else if (1 == whichScreen) {
                    // The list page is refreshed with whatever code setZQDM stored last, each time
                    // page 1 comes into view.
                    curPageList.refreshCtrls(zqdm);
                }
            }
        };
	}

	public void initPages()
	{
	}

    public void setCurPagePoint(int curPage) {
        this.curPage = curPage;

        if (null != pageHandler) {
            Message msg = pageHandler.obtainMessage();
            msg.what = 150;	// 切换页面指示点
            msg.arg1 = curPage;
            pageHandler.sendMessage(msg);
        }
    }



    public void setCurPage(int indexScreen)
    {
        if (curPageRoot != null) {
            curPageRoot.setToScreen(indexScreen);
            setCurPagePoint(indexScreen);
        }
    }

    Handler pageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only indices 0 and 1 change the dots; any other index leaves them as they are.
                case 150:
                    int indexPage = msg.arg1;
                    View page0 = findViewById(R.id.page0);
                    View page1 = findViewById(R.id.page1);

                    if (0 == indexPage) {
                        page0.setBackgroundResource(R.drawable.on);
                        page1.setBackgroundResource(R.drawable.off);

                    } else if (1 == indexPage) {
                        page0.setBackgroundResource(R.drawable.off);
                        page1.setBackgroundResource(R.drawable.on);
                    }

                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

	/**
	 * Only stores the code; it is used the next time page 1 is shown.
	 */
	public void setZQDM(String zqdm)
	{
		Log.d(TAG, "mZQDM = " + zqdm);
		this.zqdm = zqdm;
	}
}
