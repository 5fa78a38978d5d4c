/*
 * Displays five sell levels, five buy levels, limit-up, limit-down, previous close and last price,
 * all taken from the first record of a RecordTable. After inflation, the panel inflates its own
 * layout into itself, binds the text views, and resets them all to "----". update reads each value
 * from a fixed column index and colours prices by comparing them with the previous close through
 * StockFormatter. Tapping a level's row passes that row's current price and volume text to
 * whichever listener has been set.
 */
package obnonia.qlmobile.view.sanban;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.StockFormatter;

public class BuySell5Panel extends LinearLayout {

    private Context context;

    private TextView[] sellPriceViews = new TextView[5];
    private TextView[] sellVolViews = new TextView[5];

    private TextView[] buyPriceViews = new TextView[5];
    private TextView[] buyVolViews = new TextView[5];

    private TextView limitUpText;
    private TextView limitDownText;
    private TextView prevCloseText;
    private TextView lastPriceText;

    /**
     * Both listeners stay null until their setters are called, and clicks are ignored until then.
     */
    private SellClickListener sellListener;
    private BuyClickListener buyListener;

    public interface SellClickListener {
        void onSellClick(View view, String price, String vol);
    }

    public interface BuyClickListener {
        void onBuyClick(View view, String price, String vol);
    }

    private Resources resources;

    public BuySell5Panel(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
    }

    public BuySell5Panel(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initViews();
    }

    private void initViews() {
        resources = context.getResources();

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this panel as the root attaches the layout's children to the panel
        // itself, so impl is this panel, and findViewById on it searches the new children.
        LinearLayout impl = (LinearLayout) inflater.inflate(R.layout.buy_sell_5_panel, this);

        bindRowViews(impl);
        bindSummaryViews(impl);

        resetViews();
    }

    private void bindRowViews(LinearLayout layout) {
        // Within each side, prices sit on the even-numbered IDs and volumes on the odd ones, so
        // row i uses IDs 2i and 2i+1.
        sellPriceViews[0] = (TextView) layout.findViewById(R.id.sell_simple_txt_0);
        sellPriceViews[1] = (TextView) layout.findViewById(R.id.sell_simple_txt_2);
        sellPriceViews[2] = (TextView) layout.findViewById(R.id.sell_simple_txt_4);
        sellPriceViews[3] = (TextView) layout.findViewById(R.id.sell_simple_txt_6);
        sellPriceViews[4] = (TextView) layout.findViewById(R.id.sell_simple_txt_8);

        sellVolViews[0] = (TextView) layout.findViewById(R.id.sell_simple_txt_1);
        sellVolViews[1] = (TextView) layout.findViewById(R.id.sell_simple_txt_3);
        sellVolViews[2] = (TextView) layout.findViewById(R.id.sell_simple_txt_5);
        sellVolViews[3] = (TextView) layout.findViewById(R.id.sell_simple_txt_7);
        sellVolViews[4] = (TextView) layout.findViewById(R.id.sell_simple_txt_9);

        for (int i = 0; i < 5; i++) {
            // A final copy of the index is needed by the anonymous listener. The texts are read at
            // click time, so they reflect the latest update, or "----" if none has happened yet.
            final int row = i + 0;
            ((LinearLayout) sellPriceViews[i].getParent()).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    String price = sellPriceViews[row].getText().toString();
                    String vol = sellVolViews[row].getText().toString();

                    if (sellListener != null) {
                        sellListener.onSellClick(view, price, vol);
                    }
                }
            });
        }

        buyPriceViews[0] = (TextView) layout.findViewById(R.id.buy_simple_txt_0);
        buyPriceViews[1] = (TextView) layout.findViewById(R.id.buy_simple_txt_2);
        buyPriceViews[2] = (TextView) layout.findViewById(R.id.buy_simple_txt_4);
        buyPriceViews[3] = (TextView) layout.findViewById(R.id.buy_simple_txt_6);
        buyPriceViews[4] = (TextView) layout.findViewById(R.id.buy_simple_txt_8);

        buyVolViews[0] = (TextView) layout.findViewById(R.id.buy_simple_txt_1);
        buyVolViews[1] = (TextView) layout.findViewById(R.id.buy_simple_txt_3);
        buyVolViews[2] = (TextView) layout.findViewById(R.id.buy_simple_txt_5);
        buyVolViews[3] = (TextView) layout.findViewById(R.id.buy_simple_txt_7);
        buyVolViews[4] = (TextView) layout.findViewById(R.id.buy_simple_txt_9);

        for (int j = 0; j < 5; j++) {
            final int row = j + 0;
            ((LinearLayout) buyPriceViews[j].getParent()).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    String price = buyPriceViews[row].getText().toString();
                    String vol = buyVolViews[row].getText().toString();

                    if (buyListener != null) {
                        buyListener.onBuyClick(view, price, vol);
                    }
                }
            });
        }

    }

    private void bindSummaryViews(LinearLayout layout) {
        limitUpText = (TextView) layout.findViewById(R.id.tv_zhangting);
        limitDownText = (TextView) layout.findViewById(R.id.tv_dieting);
        prevCloseText = (TextView) layout.findViewById(R.id.tv_zuoshou);
        lastPriceText = (TextView) layout.findViewById(R.id.tv_xianjia);

    }

    /**
     * Puts every field back to "----" in black; it is public so callers can clear the panel, and
     * it is also the state after inflation.
     */
    public void resetViews() {
        for (int i = 0; i < 5; i++) {
            buyPriceViews[i].setText("----");
            buyPriceViews[i].setTextColor(Color.BLACK);
            buyVolViews[i].setText("----");
            buyVolViews[i].setTextColor(Color.BLACK);

            sellPriceViews[i].setText("----");
            sellPriceViews[i].setTextColor(Color.BLACK);
            sellVolViews[i].setText("----");
            sellVolViews[i].setTextColor(Color.BLACK);
        }

        limitUpText.setText("----");
        limitUpText.setTextColor(Color.BLACK);
        limitDownText.setText("----");
        limitDownText.setTextColor(Color.BLACK);
        prevCloseText.setText("----");
        prevCloseText.setTextColor(Color.BLACK);
        lastPriceText.setText("----");
        lastPriceText.setTextColor(Color.BLACK);
    }

    public void update(RecordTable data) {
        applyQuote(data);
    }

    private void applyQuote(RecordTable mdbf) {

        if (mdbf == null) {
            Logger.logErrorTag("BuySell5Panel", "updateCtrls->mdbf==null!");
            return;
        }

        // The cursor is moved to the first record before any column is read.
        mdbf.first();

        String prevCloseStr = mdbf.getString(21);

        for (int i = 0; i < 5; i++) {
            // Sell level i reads price from column 58 - 2i and volume from column 59 - 2i, so i =
            // 0 uses 58/59 and i = 4 uses 50/51.
            String sellPriceStr = mdbf.getString(58 - i * 2);
            sellPriceViews[i].setText(formatValue(sellPriceStr));
            sellPriceViews[i].setTextColor(StockFormatter.compareStringColor(sellPriceStr, prevCloseStr));

            sellVolViews[i].setText(formatValue(mdbf.getString(59 - i * 2)));
            sellVolViews[i].setTextColor(Color.BLACK);
        }

        for (int j = 0; j < 5; j++) {
            // Buy level j reads columns 48 - 2j and 49 - 2j, from 48/49 at j = 0 down to 40/41 at
            // j = 4.
            String buyPriceStr = mdbf.getString(48 - j * 2);
            buyPriceViews[j].setText(formatValue(buyPriceStr));
            buyPriceViews[j].setTextColor(StockFormatter.compareStringColor(buyPriceStr, prevCloseStr));

            buyVolViews[j].setText(formatValue(mdbf.getString(49 - j * 2)));
            buyVolViews[j].setTextColor(Color.BLACK);
        }

        String limitUpStr = mdbf.getString(29);
        limitUpText.setText(formatValue(limitUpStr));
        limitUpText.setTextColor(StockFormatter.compareStringColor(limitUpStr, prevCloseStr));

        String limitDownStr = mdbf.getString(30);
        limitDownText.setText(formatValue(limitDownStr));
        limitDownText.setTextColor(StockFormatter.compareStringColor(limitDownStr, prevCloseStr));

        // The previous close is the reference for every other colour, so it is always drawn in
        // black.
        prevCloseText.setText(formatValue(prevCloseStr));
        prevCloseText.setTextColor(Color.BLACK);

        String lastPriceStr = mdbf.getString(25);
        lastPriceText.setText(formatValue(lastPriceStr));
        lastPriceText.setTextColor(StockFormatter.compareStringColor(lastPriceStr, prevCloseStr));
    }

    /**
     * A value that parses to zero becomes "----", so "0.00" shows as "----". A non-numeric string
     * is returned unchanged after its stack trace is printed, and "12.5" also passes through as
     * is.
     */
    private String formatValue(String str) {
        String retVal = str;

        try {
            float f = Float.parseFloat(str);
            if (f == 0) {
                retVal = "----";
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return retVal;
    }

    public void setOnSellClickListener(SellClickListener l) {
        this.sellListener = l;
    }

    public void setOnBuyClickListener(BuyClickListener l) {
        this.buyListener = l;
    }
}
