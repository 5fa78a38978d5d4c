/*
 * Builds the broker-to-bank transfer screen on SH_TradeTransfer_Base. initViews installs the list
 * adapter and gives every header column an equal share of the screen width. queryTransferPage
 * sends a single request through tradeSession.placeOrderWithName, using the base class's
 * selectedBankInfo, amount and password fields. The reply reaches messageHandler, and onDataLoaded
 * places the response rows into dataMaps and itemList starting at lastFirstVisible. buildRowData
 * reads field 22 as a number.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;

public class SH_TradeTransfer_StocktoBank extends SH_TradeTransfer_Base{

    public SH_TradeTransfer_StocktoBank(Context context) {
        super(context);
        // accountType is chosen from app.useAltFunctionId after the base constructor has run.
        accountType = app.useAltFunctionId? 10032:10024;
    }

    public SH_TradeTransfer_StocktoBank(Context context, AttributeSet attrs) {
        super(context, attrs);
        accountType = app.useAltFunctionId? 10032:10024;
    }

    @Override
    protected void initViews() {
        super.initViews();
        listAdapter = new TradeListAdapter(app, context,messageHandler,listView,itemList, 30);
        listView.setAdapter(listAdapter);
        listView.setDivider(null);
        listView.setOnItemClickListener(onItemClickListener);
        listAdapter.showLoadingFooter(true);

        int colNum = columnTitles.length;
        // Integer division gives each header column an equal width and drops any leftover pixels;
        // listHeaderIds needs at least colNum ids.
        int colWidth = app.displayMetrics.widthPixels / colNum;
        for(int i = 0; i < colNum; i++ )
        {
            TextView tv = (TextView )findViewById(listHeaderIds[i]);
            tv.setText(columnTitles[i]);
            android.view.ViewGroup.LayoutParams lp = tv.getLayoutParams();
            lp.width = colWidth;

            tv.setLayoutParams(lp);
        }

        titleView.setText("券商->银行");
        queryButton.setText("刷新");
    }

    @Override
    protected void initListeners() {
        super.initListeners();
    }


    @Override
    public void queryTransferPage(int startIndex)
    {
        Logger.logDebugTag("SH_TradeTransfer_QueryBank", "SendRequest");

        // The handler is set before the request so that the reply reaches this view's
        // messageHandler.
        showProgressDialog();
        app.tradeSession.setHandler(this.messageHandler);
        // selectedBankInfo must already be set. The amount and both passwords are passed as raw
        // field text, with the constant 0 between them.
        app.tradeSession.placeOrderWithName(this.selectedBankInfo.accountNo, this.selectedBankInfo.cardNo,
                this.selectedBankInfo.bankType, this.moneyEdit.getText().toString(), 0,
                this.moneyPasswordEdit.getText().toString(), this.bankPasswordEdit.getText().toString());

    }

    @Override
    protected void onDataLoaded() {
        // When app.tradeCodeCount is 0 and nothing is listed, the lists are cleared and the null
        // footer is shown. Otherwise row i overwrites slot lastFirstVisible + i or is appended,
        // and rows past totalCount are skipped.
        totalCount = app.tradeCodeCount;
        if (totalCount == 0 && listAdapter.isEmpty())
        {
            dataMaps.clear();
            itemList.clear();
            listAdapter.toggleNullFooter();
            listAdapter.notifyDataSetChanged();
            return;
        }

        Map<Integer, String> data;
        TradeListItemView.CellTable item;
        int rowCount = responseData.getRowCount();
        for (int i = 0; i < rowCount; i++)
        {
            if (lastFirstVisible + i + 1 > totalCount)
            {
                break;
            }
            data = buildRowData(i);
            if (data == null)
            {
                return;
            }

            if (lastFirstVisible + i < dataMaps.size())
            {
                dataMaps.set(lastFirstVisible + i, data);
            }
            else
            {
                dataMaps.add(data);
            }

            item = createListItem(data);
            if (lastFirstVisible + i < itemList.size())
            {
                itemList.set(lastFirstVisible + i, item);
            }
            else
            {
                itemList.add(item);
            }
        }
        listAdapter.notifyDataSetChanged();

    }


    protected TradeListItemView.CellTable createListItem(Map<Integer, String> data)
    {
        TradeListItemView.CellTable item = new TradeListItemView.CellTable();

        // Each cell gets a third of the screen width regardless of how many category codes there
        // are.
        int colNum = 3;
        int colWidth = app.displayMetrics.widthPixels/colNum;
        Integer index;
        String value;

        for( int i=0; i<app.tradeListCategoryCodes.size(); i++ )
        {
            index = app.tradeListCategoryCodes.get(i);
            //如果该列跟当前账号相同，就加*号
            if(app.tradeListCategoryCodes.get(i) == 1)
            {
                value = data.get(index);
                if( value.equals(app.tradeAccountBase.bankCode) )
                {
                    value = "*" + value;
                }
                item.addItem(value,colWidth, TradeColors.colorDarkGray);
            }
            else
            {
                item.addItem(data.get(index),colWidth, TradeColors.colorDarkGray);
            }
        }

        return item;
    }


    /**
     * @brief 获取一行的显示数据
     * @param index 行索引
     * @return 一行的数据
     */
    private Map<Integer, String> buildRowData(int index)
    {
        // Returns null only when responseData is null. Otherwise it seeks to the row and stores
        // one value per entry of optionTitles, keyed by its field id.
        Map<Integer, String> data = null;
        if ((responseData != null) && (index >= 0))
        {
            responseData.seekRow(index);
            data = new HashMap<Integer, String>();
            String value;
            String title;
            for (int i = 0; i < optionTitles.length; i++)
            {
                title = optionTitles[i].toString();
                value = new String();

                // Field 22 is read as a long and turned into text; every other field is read as a
                // string.
                if (columnWeights[i] == 22 )
                {
                    value = String.valueOf(responseData.getLong(columnWeights[i]));
                }
                else
                {
                    value = responseData.getString(columnWeights[i]);
                }

                //如果该列跟当前账号相同，就加*号
                if( columnWeights[i] == 1 && value.equals(app.tradeAccountBase.bankCode) )
                {
                    value = "*" + responseData.getString(columnWeights[i]);
                }
                data.put(columnWeights[i], value);
            }
        }
        return data;
    }

}
