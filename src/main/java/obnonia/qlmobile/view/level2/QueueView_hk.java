/*
 * Shows a bid-side and an ask-side broker queue as grids of tappable cells, built from the two
 * short arrays of the Quote passed to setData. Each array is laid out four values per vertical
 * column. Positive values show as plain numbers, and negative values show as a step count ending
 * in "S". Tapping a negative cell pops up the price that many ticks from the best bid or ask.
 * Tapping a positive cell shows a progress dialog and sends a code-8 request, and the handler,
 * registered with the application, later shows the reply beside the last clicked cell.
 */
package obnonia.qlmobile.view.level2;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.StockFormatter;

public class QueueView_hk extends LinearLayout {

    private Context context;

    private LinearLayout leftContainer;
    private LinearLayout rightContainer;

    private Quote level2Data;

    /**
     * Start as empty arrays; setData points them at the Quote's own arrays and then rebuilds both
     * grids from them.
     */
    private short[] bidQueue = new short[0];
    private short[] askQueue = new short[0];


    private PopupWindow popupWindow;

    /**
     * Written by every cell click and read by the handler when a reply arrives, so a reply is
     * always shown next to the most recently tapped cell, with that cell's tag (its raw value) in
     * the title.
     */
    private View lastClickedView;

    QLMobile app;

    /**
     * Only messages with what 100 and arg1 8 are handled, which is the reply to sendRequest; every
     * other message is ignored.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    switch (msg.arg1) {

                        case 8:
                            // broker details arrived: show them next to the clicked cell
                            showPopup(lastClickedView, null, "(" + lastClickedView.getTag() + ")" + app.marketHandler.title,
                                    app.marketHandler.note, false);
                            // Closes the dialog that the cell click opened before sending its
                            // request.
                            hideProgress();
                            break;
                    }
    				break;
    		}

        };
    };

    public QueueView_hk(Context context, AttributeSet attrbs) {
        super(context, attrbs);

        this.context = context;
        // The application object supplies the network client, the handler registration and the
        // reply text read in handleMessage.
        app = (QLMobile) context.getApplicationContext();
        bindViews();
    }

    public QueueView_hk(Context context) {
        super(context);

        this.context = context;
        bindViews();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Bound again here because the children from the XML layout are only attached after the
        // constructor runs, so the lookups made there can return null.
        bindViews();
        Logger.logInfoTag("Level2View", "onFinishInflate");
    }

    private void bindViews() {
        leftContainer = (LinearLayout) findViewById(R.id.left_part_content);
        rightContainer = (LinearLayout) findViewById(R.id.right_part_content);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Any open popup belongs to a cell that is about to be removed, so it is dismissed first; the
     * Quote is kept because formatPrice later reads its best bid and ask prices.
     */
    public void setData(Quote msg) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        this.level2Data = msg;

        this.bidQueue = level2Data.extraArrA;
        this.askQueue = level2Data.extraArrB;

        fillBidQueue();
        fillAskQueue();
    }

    private void fillBidQueue() {
        leftContainer.removeAllViews();
        int len = bidQueue.length;

        if (len == 0) {
            Toast.makeText(context, "helloe g", Toast.LENGTH_SHORT).show();
        } else {
            // Ceiling of len / 4, so a partial group still gets its own column; for example, len 9
            // gives (8 / 4) + 1 = 3 columns, and the last one holds one value and three blank
            // cells.
            int rowCount = (len - 1) / 4 + 1;

            for (int i = 0; i < rowCount; i++) {
                LinearLayout newLayout = new LinearLayout(context);
                newLayout.setLayoutParams(new LinearLayout.LayoutParams(50, LayoutParams.FILL_PARENT));
                newLayout.setGravity(Gravity.CENTER);
                newLayout.setOrientation(LinearLayout.VERTICAL);

                for (int j = 0; j < 4; j++) {
                    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                            50, LayoutParams.WRAP_CONTENT);

                    TextView textView = new TextView(context);

                    short vol = 0;
                    // Cells past the end of the array keep 0, so they show no text, carry tag 0,
                    // and do nothing when tapped.
                    if (i * 4 + j < len) {
                        vol = this.bidQueue[i * 4 + j];
                    }

                    String valStr = "";
                    if (vol > 0) {
                        valStr = String.valueOf(vol);
                        textView.setTextColor(context.getResources().getColor(R.color.hk10_broker));
                    } else if (vol < 0) {
                        // Bid-side negatives keep their minus sign, so -2 shows as "-2S", and
                        // formatPrice steps down from the best bid.
                        valStr = String.valueOf(vol) + "S";
                        textView.setTextColor(Color.RED);
                    }

                    // The raw value goes in the tag because onClick needs the number, and the
                    // visible text may carry a sign and an "S".
                    textView.setTag(Integer.valueOf(vol));
                    textView.setLayoutParams(textParams);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    textView.setText(valStr);
                    textView.setGravity(Gravity.CENTER);

                    textView.setOnClickListener(new CellClickListener(0));
                    newLayout.addView(textView);
                }
                leftContainer.addView(newLayout);
            }
        }
    }

    private void fillAskQueue() {
        rightContainer.removeAllViews();
        int len = askQueue.length;

        if (len != 0) {
            int rowCount = (len - 1) / 4 + 1;

            for (int i = 0; i < rowCount; i++) {
                LinearLayout newLayout = new LinearLayout(context);
                newLayout.setLayoutParams(new LinearLayout.LayoutParams(50, LayoutParams.FILL_PARENT));
                newLayout.setGravity(Gravity.CENTER);
                newLayout.setOrientation(LinearLayout.VERTICAL);

                for (int j = 0; j < 4; j++) {
                    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                            50, LayoutParams.WRAP_CONTENT);

                    TextView textView = new TextView(context);

                    short vol = 0;
                    if (i * 4 + j < len) {
                        vol = this.askQueue[i * 4 + j];
                    }

                    String valStr = "";
                    if (vol > 0) {
                        valStr = String.valueOf(vol);
                        textView.setTextColor(context.getResources().getColor(R.color.hk10_broker));
                    } else if (vol < 0) {
                        // Ask-side negatives are shown with "+" and their magnitude, so -3 becomes
                        // "+3S", and formatPrice steps up from the best ask.
                        valStr = "+" + String.valueOf(-vol) + "S";
                        textView.setTextColor(Color.RED);
                    }

                    textView.setTag(Integer.valueOf(vol));
                    textView.setLayoutParams(textParams);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    textView.setText(valStr);
                    textView.setGravity(Gravity.CENTER);

                    textView.setOnClickListener(new CellClickListener(1));
                    newLayout.addView(textView);
                }
                rightContainer.addView(newLayout);
            }
        }
    }

    class CellClickListener implements View.OnClickListener {

        /**
         * The mode is kept per listener, but both branches in onClick make the same call; the side
         * actually comes from the sign in the cell text.
         */
        private int mode; // 0: bid queue; 1: ask queue.

        public CellClickListener(int mode) {
            super();
            this.mode = mode;
        }

        @Override
        public void onClick(View view) {
            lastClickedView = view;
            // The tag is always the Integer set by the fill methods, so this cast holds for every
            // cell.
            int vol = ((Integer) view.getTag()).intValue();

            if (vol < 0) {
                if (mode == 0) {
                    showPopup(view, formatPrice(((TextView) view).getText().toString()), null, null, true);
                } else if (mode == 1) {
                    showPopup(view, formatPrice(((TextView) view).getText().toString()), null, null, true);
                }
            } else if (vol > 0) {
                // The dialog opens before the request goes out, and it stays open until
                // handleMessage receives the code-8 reply.
                showProgress();
                sendRequest(vol + ""); // send request for code 8
            }
        }
    };

    /**
     * isOnlyText gives a single white label holding text. Otherwise two stacked rows are shown,
     * with part1 on blue and part2 on white. Any open popup is dismissed first, so at most one is
     * visible.
     */
    private void showPopup(View anchor, String text, String part1, String part2, boolean isOnlyText) {
        if (this.popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        View popupLayout;
        if (isOnlyText) {
            TextView onlyView = new TextView(context);
            onlyView.setTextColor(Color.BLACK);
            onlyView.setBackgroundColor(Color.WHITE);
            onlyView.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            onlyView.setPadding(5, 0, 5, 0);
            onlyView.setText(text);

            popupLayout = onlyView;
        } else {

            LinearLayout newPopupLayout = new LinearLayout(context);
            newPopupLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            newPopupLayout.setOrientation(LinearLayout.VERTICAL);
            newPopupLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            // part 1: member.
            TextView brokNumView = new TextView(context);
            brokNumView.setTextColor(Color.BLACK);
            brokNumView.setBackgroundColor(Color.BLUE);
            brokNumView.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            brokNumView.setGravity(Gravity.CENTER);
            brokNumView.setPadding(5, 0, 5, 0);
            brokNumView.setText(part1);
            newPopupLayout.addView(brokNumView);

            // part 2: description.
            TextView brokDescView = new TextView(context);
            brokDescView.setTextColor(Color.BLACK);
            brokDescView.setBackgroundColor(Color.WHITE);
            brokDescView.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            brokDescView.setText(part2);
            brokDescView.setGravity(Gravity.CENTER);
            brokDescView.setPadding(5, 0, 5, 0);
            newPopupLayout.addView(brokDescView);

            popupLayout = newPopupLayout;
        }

        popupWindow = new PopupWindow(popupLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A background drawable is set together with outside-touchable, so a tap outside the popup
        // can close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // The negative y offset equal to the anchor's height places the popup over the tapped cell
        // instead of below it.
        popupWindow.showAsDropDown(anchor, 0, -anchor.getHeight());
    }

    private void sendRequest(String member) {
        // The handler is registered before the request is sent, so the reply is delivered to this
        // view.
        app.setMainHandler(handler);
        NetRequests.sendCode8Text(app.getNetClient(), member);
    }

    // "+nS" steps n ticks up from the first ask price, "-nS" n ticks down from the first bid price
    private String formatPrice(String str) {
        // The step count is the text between the sign and "S"; for example, "+3S" gives 3 upward
        // roundToUnit steps from askPrices[0]. Prices are in units of 1/10000, so 123500 formats
        // as "12.350". Text with no sign leaves the price at 0, giving "0.000". Null or empty text
        // only logs and returns null.
        String formatedStr = null;
        int price = 0;
        if (str != null && str.length() > 0) {
            if (str.startsWith("+")) {
                int deltaSpread = Integer.parseInt(str.substring(1, str.indexOf("S")));
                price = level2Data.askPrices[0];
                for (int i = 0; i < deltaSpread; i++) {
                    price = StockFormatter.roundToUnit(price, true);
                }
            } else if (str.startsWith("-")) {
                int deltaSpread = Integer.parseInt(str.substring(1, str.indexOf("S")));
                price = level2Data.bidPrices[0];
                for (int i = 0; i < deltaSpread; i++) {
                    price = StockFormatter.roundToUnit(price, false);
                }
            }
            double dp = (double) price / (double) 10000;
            formatedStr = new DecimalFormat("0.000").format(dp);
        } else {
            Logger.logErrorTag("Level2View", "procPrice--->str==null");
        }
        return formatedStr;
    }

    /**
     * A single dialog is created lazily and reused for every request.
     */
    private ProgressDialog progressDialog;

    private void showProgress() {
        // A dialog that is still showing is dismissed before show is called again.
        if (this.progressDialog != null) {
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        }
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(context);
        }

        this.progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
