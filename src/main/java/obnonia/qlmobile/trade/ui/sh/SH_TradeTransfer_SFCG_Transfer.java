/*
 * Builds an in-house fund transfer screen on top of SH_TradeTransfer_Base. A "from" spinner lists
 * every entry of app.tradeAccountBase.multiBankList. Each time its choice changes, the "to"
 * spinner and the currency spinner are rebuilt from that list. outSelectedListener is attached
 * inside initBankSpinner, so initBankSpinnerListeners must already have created it by then.
 * Submitting goes through queryTransferPage, which calls validateInput and then
 * tradeSession.transferIn; collectFunds sends tradeSession.transferOut. Replies reach
 * messageHandler, and onDataLoaded turns the response rows into dataMaps and itemList entries
 * starting at lastFirstVisible.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageToast;
import obnonia.qlmobile.trade.request.TradeData;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;

public class SH_TradeTransfer_SFCG_Transfer extends SH_TradeTransfer_Base {

    /**
     * outItems holds one "出:" label per bank entry. inItems holds "入:" labels for entries whose
     * code differs from the chosen "from" code. moneyAccounts holds the branch values of entries
     * that share that code.
     */
    public ArrayList<String> outItems = new ArrayList<String>();
    public ArrayList<String> inItems = new ArrayList<String>();
    public ArrayList<String> moneyAccounts = new ArrayList<String>();

    public Spinner outSpinner;
    public ArrayAdapter<String> outAdapter;

    public Spinner inSpinner;
    public ArrayAdapter<String> inAdapter;

    public Spinner moneySpinner2;
    public ArrayAdapter<String> moneyAdapter2;

    public EditText moneyEdit2;
    public EditText moneyPasswordEdit;

    /**
     * Positions last reported by the spinner listeners; queryTransferPage uses them to pick labels
     * out of outItems and inItems.
     */
    public int outIndex;
    public int inIndex;
    public int moneyIndex2;

    public AdapterView.OnItemSelectedListener outSelectedListener;
    public AdapterView.OnItemSelectedListener inSelectedListener;
    public AdapterView.OnItemSelectedListener moneySelectedListener;


    public SH_TradeTransfer_SFCG_Transfer(Context context) {
        super(context);
        // accountType is chosen from app.useAltFunctionId after the base constructor has run, so
        // the subclass value is the one that remains.
        accountType = app.useAltFunctionId? 10032:10024;
    }

    public SH_TradeTransfer_SFCG_Transfer(Context context, AttributeSet attrs) {
        super(context, attrs);
        accountType = app.useAltFunctionId? 10032:10024;
    }

    @Override
    protected void initViews() {
        super.initViews();

        // The two fields are looked up only when both are still null, so a repeated initViews call
        // keeps the references it already has.
        if(moneyEdit2==null && moneyPasswordEdit==null)
        {
            moneyEdit2 = (EditText) findViewById(R.id.edit_sfcg_money);
            moneyPasswordEdit = (EditText) findViewById(R.id.edit_sfcg_money_password);
        }

        listAdapter = new TradeListAdapter(app, context,messageHandler,listView,itemList, 30);
        listView.setAdapter(listAdapter);
        listView.setDivider(null);
        listView.setOnItemClickListener(onItemClickListener);
        listAdapter.showLoadingFooter(true);
        //设置列表的各列显示
        int colNum = columnTitles.length;
        // Integer division splits the screen evenly and drops the remainder, so 1080 px over 7
        // columns gives 154 px each and leaves 2 px unused. listHeaderIds needs at least as many
        // ids as columnTitles has entries.
        int colWidth = app.displayMetrics.widthPixels / colNum;

        Logger.logDebugTag("SH_TradeTransfer_SFCG_Transfer", "=========screenwidth=" + app.displayMetrics.widthPixels + ", width=" + colWidth);

        for(int i = 0; i < colNum; i++ )
        {
            TextView tv = (TextView )findViewById(listHeaderIds[i]);
            tv.setText(columnTitles[i]);
            android.view.ViewGroup.LayoutParams lp = tv.getLayoutParams();
            lp.width = colWidth;

            tv.setLayoutParams(lp);
        }

        titleView.setText("资金内转");
        queryButton.setText("刷新");
    }

    @Override
    protected void initListeners() {
        super.initListeners();
    }

    @Override
    public void initBankSpinner()
    {
        Logger.logInfoTag("SH_TradeTransfer_SFCG_Transfer", "initSpinners");
        outSpinner = (Spinner) findViewById(R.id.spinner_sfcg_out);
        if (outSpinner != null)
        {
            this.outItems.clear();
            String str = new String();
            // Each entry becomes a label; the entry matching the account's own bankCode gets an
            // asterisk after the colon, so code "B1" named "Alpha" becomes "出:*B1(Alpha)".
            // getAccountFromSpinner later relies on this format.
            for ( TradeData.MultiBankInfo tmp : app.tradeAccountBase.multiBankList )
            {
                if(tmp.bankCode.equals(app.tradeAccountBase.bankCode))
                {
                    str = "出:*" + tmp.bankCode + "(" + tmp.bankName + ")";
                }
                else
                {
                    str = "出:" + tmp.bankCode + "(" + tmp.bankName + ")";
                }
                this.outItems.add(str);
            }
            // This adapter is built on the parent of shTransferActivity, while the adapters built
            // in outSelectedListener use context.
            this.outAdapter = new ArrayAdapter<String>(app.shTransferActivity.getParent(),
                    android.R.layout.simple_spinner_item, this.outItems);
            this.outAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            outSpinner.setAdapter(this.outAdapter);
            // The listener is set before selecting the first entry, so that selection can run
            // outSelectedListener and fill the other two spinners.
            outSpinner.setOnItemSelectedListener(this.outSelectedListener);
            if (outSpinner.getCount() > 0)
            {
                outSpinner.setSelection(0);
            }
        }

        // These two spinners are only looked up here. Their adapters are created later in
        // outSelectedListener, which uses both without a null check.
        inSpinner = (Spinner) findViewById(R.id.spinner_sfcg_in);
        if (inSpinner != null)
        {
        }

        moneySpinner2 = (Spinner) findViewById(R.id.spinner_sfcg_money);
        if (moneySpinner2 != null)
        {
        }
    }

    @Override
    public void initBankSpinnerListeners()
    {
        Logger.logInfoTag("SH_TradeTransfer_SFCG_Transfer", "initSpinnersListener");

        this.moneySelectedListener = new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Only the position is recorded; queryTransferPage does not read it, but
                // validateInput checks that the spinner has a selection.
                SH_TradeTransfer_SFCG_Transfer.this.moneyIndex2 = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                Logger.logDebugTag("SH_TradeTransfer_SFCG_Transfer", "money->onNothingSelected");
            }
        };

        this.inSelectedListener = new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                SH_TradeTransfer_SFCG_Transfer.this.inIndex = position;
                String str = getAccountFromSpinner(SH_TradeTransfer_SFCG_Transfer.this.inItems.get(SH_TradeTransfer_SFCG_Transfer.this.inIndex));
                Logger.logDebugTag("SH_TradeTransfer_SFCG_Transfer", "in select = " + position + ", name = " + str);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                Logger.logDebugTag("SH_TradeTransfer_SFCG_Transfer", "in->onNothingSelected");
            }
        };

        this.outSelectedListener = new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                SH_TradeTransfer_SFCG_Transfer.this.outIndex = position;
                String str = getAccountFromSpinner(SH_TradeTransfer_SFCG_Transfer.this.outItems.get(SH_TradeTransfer_SFCG_Transfer.this.outIndex));
                Logger.logDebugTag("SH_TradeTransfer_SFCG_Transfer", "out select = " + position + ", name = " + str);
                //根据转出账号，填充转入账号列表
                SH_TradeTransfer_SFCG_Transfer.this.inItems.clear();
                SH_TradeTransfer_SFCG_Transfer.this.moneyAccounts.clear();
                String str2 = new String();
                for ( TradeData.MultiBankInfo tmp : app.tradeAccountBase.multiBankList )
                {
                    // A case-insensitive match on the parsed code goes only to moneyAccounts;
                    // continue keeps that entry out of the "to" list.
                    if ( str.compareToIgnoreCase(tmp.bankCode) == 0 )
                    {
                        moneyAccounts.add(tmp.branch);
                        continue;
                    }
                    else if (tmp.bankCode.equals(app.tradeAccountBase.bankCode))
                    {
                        str2 = "入:*" + tmp.bankCode + "(" + tmp.bankName + ")";
                    }
                    else
                    {
                        str2 = "入:" + tmp.bankCode + "(" + tmp.bankName + ")";
                    }
                    inItems.add(str2);
                }

                // New adapters are built on every change, and each spinner is reset to its first
                // item. If every entry shares the "from" code, inItems stays empty, no item is
                // selected and validateInput rejects the form.
                inAdapter = new ArrayAdapter<String>(context,
                        android.R.layout.simple_spinner_item, inItems);
                inAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                inSpinner.setAdapter(inAdapter);
                inSpinner.setOnItemSelectedListener(inSelectedListener);
                if (inSpinner.getCount() > 0)
                {
                    inSpinner.setSelection(0);
                }

                moneyAdapter2 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, moneyAccounts);
                moneyAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                moneySpinner2.setAdapter(moneyAdapter2);
                moneySpinner2.setOnItemSelectedListener(moneySelectedListener);
                if (moneySpinner2.getCount() > 0)
                {
                    moneySpinner2.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                Logger.logDebugTag("SH_TradeTransfer_SFCG_Transfer", "out->onNothingSelected");
            }
        };

    }

    /**
     * Returns the text between the colon, skipping one optional asterisk, and the first "(". For
     * "入:*B2(Beta)" the colon is at 1, so i becomes 2 and then 3 past the '*'; j is 5 and the
     * result is "B2". A label with no colon or no "(" makes substring throw
     * StringIndexOutOfBoundsException.
     */
    protected String getAccountFromSpinner(String itemText)
    {
        Logger.logDebugTag("SH_TradeTransfer_SFCG_Transfer", "getZJZHFromSpinner--->str = " + itemText);
        int i = itemText.indexOf(":") + 1;
        if (itemText.charAt(i) == '*')
        {
            i += 1;
        }
        int j = itemText.indexOf("(");
        String str = itemText.substring(i, j);
        Logger.logDebugTag("SH_TradeTransfer_SFCG_Transfer", "getZJZHFromSpinner--->ret = " + str);
        return (str);
    }

    @Override
    public void resetForm()
    {
        // Clears both text fields and moves each spinner back to its first item, if it has one.
        moneyEdit2.setText("");
        moneyPasswordEdit.setText("");

        if (outSpinner.getCount() > 0)
        {
            outSpinner.setSelection(0);
        }
        if (inSpinner.getCount() > 0)
        {
            inSpinner.setSelection(0);
        }
        if (moneySpinner2.getCount() > 0)
        {
            moneySpinner2.setSelection(0);
        }
    }


    /**
     * @brief 提交资金内转请求
     * @return void
     */
    @Override
    public void queryTransferPage(int startIndex)
    {
        Logger.logDebugTag("SH_TradeTransfer_SFCG_Transfer", "SendRequest");

        // Nothing is sent when validation fails; validateInput has already shown the message.
        if (this.validateInput())
        {
            showProgressDialog();
            // Both codes are parsed from the labels at the positions the listeners last stored.
            String in = getAccountFromSpinner(this.inItems.get(this.inIndex));

            String out = getAccountFromSpinner(this.outItems.get(this.outIndex));
            //查找转出账号的ID和币种
            TradeData.MultiBankInfo item = null;
            // The first entry whose code matches the "from" code case-insensitively supplies
            // defaultFlag and type for the request.
            for ( TradeData.MultiBankInfo tmp : app.tradeAccountBase.multiBankList )
            {
                if(out.compareToIgnoreCase(tmp.bankCode) == 0)
                {
                    item = tmp;
                    break;
                }
            }

            // The handler is set before the request so that the reply is delivered to this view.
            app.tradeSession.setHandler(this.messageHandler );
            // Arguments are passed as defaultFlag, password, from code, to code, amount text
            // exactly as typed, type and the constant 1.
            app.tradeSession.transferIn(item.defaultFlag, moneyPasswordEdit.getText().toString(), out, in, this.moneyEdit2.getText().toString(), item.type, 1);
        }
    }

    /**
     * @brief 请求归集信息的接口
     */
    @Override
    public void collectFunds(int type)
    {
        Logger.logDebugTag("SH_TradeTransfer_SFCG_Transfer", "SendGuijiRequest");

        showProgressDialog();
        // The first entry with defaultFlag 1 supplies the bank code, flag and type. The password
        // is taken from the same field that the transfer form uses.
        TradeData.MultiBankInfo item = null;
        for ( TradeData.MultiBankInfo tmp : app.tradeAccountBase.multiBankList )
        {
            if(tmp.defaultFlag == 1)
            {
                item = tmp;
                break;
            }
        }

        app.tradeSession.setHandler(this.messageHandler );
        app.tradeSession.transferOut(item.bankCode, item.defaultFlag, moneyPasswordEdit.getText().toString(), item.type, 1);
    }


    @Override
    protected boolean canCollectFunds()
    {
        // Returns true as soon as any entry has defaultFlag 0. An empty list, or one with no such
        // entry, shows an alert with a single dismiss button and returns false.
        for ( TradeData.MultiBankInfo item : app.tradeAccountBase.multiBankList )
        {
            if(item.defaultFlag == 0 )
            {
                return true;
            }
        }

        new AlertDialog.Builder(this.context).setTitle("资金归集").setMessage("没有转账台账，无法进行归集操作！").setPositiveButton("确定",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }).create().show();

        return false;
    }

    @Override
    protected boolean validateInput()
    {
        // Checks run in a fixed order: "from", "to", currency, amount, then password. Only the
        // first failure shows its message and sets ret to false.
        boolean ret = true;

        Object selected = this.outSpinner.getSelectedItem();
        // A missing selection and an empty label both count as nothing chosen.
        if ((selected == null) || (selected.toString().length() <= 0))
        {
            Logger.logErrorTag("SH_TradeTransfer_SFCG_Transfer", "m_spinner_out is null!");
            MessageToast.showDialog(this.context, "请选择转出账号！");
            ret = false;
        }
        else
        {
            selected = this.inSpinner.getSelectedItem();
            if ((selected == null) || (selected.toString().length() <= 0))
            {
                Logger.logErrorTag("SH_TradeTransfer_SFCG_Transfer", "m_spinner_in is null!");
                MessageToast.showDialog(this.context, "请选择转入账号！");
                ret = false;
            }
            else
            {
                selected = this.moneySpinner2.getSelectedItem();
                if ((selected == null) || (selected.toString().length() <= 0))
                {
                    Logger.logErrorTag("SH_TradeTransfer_SFCG_Transfer", "m_spinner_sfcg_money is null!");
                    MessageToast.showDialog(this.context, "请选择转出币种！");
                    ret = false;
                }
                else if (this.moneyEdit2.getText().toString().length() <= 0)
                {
                    Logger.logErrorTag("SH_TradeTransfer_SFCG_Transfer", "m_edit_money_password is null!");
                    MessageToast.showDialog(this.context, "请输入转出金额！");
                    this.moneyEdit.requestFocusFromTouch();
                    ret = false;
                }
                else if (this.moneyPasswordEdit.getText().toString().length() <= 0)
                {
                    Logger.logErrorTag("SH_TradeTransfer_SFCG_Transfer", "m_edit_sfcg_money_password is null!");
                    MessageToast.showDialog(this.context, "请输入转出账号资金密码！");
                    this.moneyPasswordEdit.requestFocusFromTouch();
                    ret = false;
                }
            }
        }
        return (ret);
    }

    /**
     * @brief 查询完毕，更新列表项
     * @return void
     */
    @Override
    protected void onDataLoaded()
    {
        // totalCount comes from app.tradeCodeCount. When it is 0 and the adapter is still empty,
        // the lists are cleared and the null footer is shown instead of rows.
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
        // Response row i goes into slot lastFirstVisible + i. For example, with lastFirstVisible
        // 30, totalCount 45 and 30 rows, rows 0 to 14 fill slots 30 to 44, and at i = 15 the check
        // 30 + 15 + 1 > 45 stops the loop.
        for (int i = 0; i < rowCount; i++)
        {
            if (lastFirstVisible + i + 1 > totalCount)
            {
                break;
            }
            data = buildRowData(i);
            // buildRowData returns null only when responseData is null. The early return then also
            // skips notifyDataSetChanged.
            if (data == null)
            {
                return;
            }

            // An existing slot is overwritten. Otherwise the row is appended at the end of the
            // list, even when lastFirstVisible + i lies beyond it.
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


    /**
     * @brief 获取一行的显示数据
     * @param index 行索引
     * @return 一行的数据
     */
    private Map<Integer, String> buildRowData(int index)
    {
        // Seeks to the row and stores one value per entry of optionTitles, keyed by the field id
        // in columnWeights. Field 6 is read as a long and turned into text; every other field is
        // read as a string.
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

                if (columnWeights[i] == 6 )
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

    protected TradeListItemView.CellTable createListItem(Map<Integer, String> data)
    {
        TradeListItemView.CellTable item = new TradeListItemView.CellTable();

        // The column count is fixed at 3, whatever the number of header columns, so each cell gets
        // a third of the screen width: 1080 px gives 360.
        int colNum = 3;
        int colWidth = app.displayMetrics.widthPixels/colNum;
        Integer index;
        String value;

        // Cells follow the order of app.tradeListCategoryCodes, and each code is used as a key
        // into data. Comparing the Integer with the literal 1 unboxes it, so this is a value
        // comparison.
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

}
