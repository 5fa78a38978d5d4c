/*
 * Shared screen logic for the bank and securities transfer views, with subclasses supplying the
 * empty query, collection and data hooks. When a subclass finishes inflating, onFinishInflate tags
 * it with a transferType, builds the listeners, binds the layout controls, picks the visible tabs,
 * starts the first query and fills the spinners. The bank choice refills the currency spinner, and
 * the currency choice finds the matching card in app.tradeAccountBase, whose flags decide which
 * password rows appear. Trade session replies sent to messageHandler are routed by msg.what to the
 * handle methods, then by msg.arg1 to per-reply UI updates. The list buffers, isLoading and
 * responseData are shared between these paths.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.request.TradeData;
import obnonia.qlmobile.trade.ui.TradeDetailDialog;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.ui.AlertDialogHelper;

/**
 * Subclasses are told apart by type in onFinishInflate, so a new subclass also needs a branch
 * there, or it keeps the default transferType of 2.
 */
public class SH_TradeTransfer_Base extends LinearLayout
{
	// 2: bank to stock, 3: stock to bank, 4: bank balance query,
	// 5: transfer query, 6: SFCG transfer, 7: SFCG detail query
	public int transferType = 2;

	// ---- UI Controls ---- ///
	protected QLMobile app;
	/**
	 * Kept for toasts and the currency adapter; app is the same context's application object.
	 */
	protected Context context = null;

	protected TextView titleView;
	protected Button backButton;
	protected Button queryButton;

	public EditText moneyEdit;
	public EditText bankPasswordEdit;
	public EditText moneyPasswordEdit;
	public Button commitButton;
	public Button resetButton;
	public Button guijiButton;
	public Spinner bankSpinner;
	public ArrayAdapter<String> bankAdapter;
	public Spinner moneySpinner;
	public ArrayAdapter<String> moneyAdapter;
	/**
	 * Passed to app.loadTradeListConfig by refreshAccountData; nothing shown here assigns it, so
	 * it stays at 0 unless a subclass sets it.
	 */
	public int accountType;
	/**
	 * Position in bankNameList of the chosen bank, set by onBankSelectedListener.
	 */
	public int bankIndex;
	/**
	 * Position in moneyList, read by matchBankInfo; it must stay within the current moneyList.
	 */
	public int moneyIndex;

	public CharSequence[] columnTitles;
	public CharSequence[] optionTitles;
	public int[] columnWeights;

	protected ListView listView;
	protected ArrayList<TradeListItemView.CellTable> itemList;
	/**
	 * Row data parallel to itemList: an item-click position indexes both, so they must be cleared
	 * and filled together.
	 */
	protected ArrayList<Map<Integer, String>> dataMaps;
	protected TradeListAdapter listAdapter;
	protected TradeDetailDialog detailDialog;
	protected AdapterView.OnItemClickListener onItemClickListener;
	protected Dialog progressDialog;

	/**
	 * Total rows the server reports; scrolling fetches more only while the adapter holds fewer
	 * than this.
	 */
	protected int totalCount;
	protected int visibleCount = 0;
	protected int firstVisible = 0;
	protected int itemCount = 0;
	/**
	 * Recomputed on each idle scroll as twice the visible row count, e.g. 12 visible rows give 24.
	 */
	protected int pageSize = 50;
	/**
	 * First visible row at the last fetch; comparing it with firstVisible shows the loading footer
	 * only when the list did not move back up.
	 */
	protected int lastFirstVisible = 0;
	/**
	 * Replaced by each reply's RecordTable and read by onDataLoaded in subclasses.
	 */
	protected RecordTable responseData = new RecordTable();
	/**
	 * True while a list request is outstanding; it drives the adapter's loading footer and is
	 * cleared by setLoadingState(false).
	 */
	protected boolean isLoading;

	// ---- Bank Card Info ---- //
	public TradeData.BankCardInfo selectedBankInfo;

	// ---- Bank Card Name List ---- //
	public ArrayList<String> bankNameList = new ArrayList<String>();

	// ---- Money List ---- //
	public ArrayList<String> moneyList = new ArrayList<String>();

	/**
	 * Must be set through setParent before back or error paths run, since they dereference it.
	 */
	public SH_TradeTransferActivity parentActivity;

	public SH_TradeTransfer_Base(Context context)
	{
		// The application context is cast to QLMobile, so the app's Application class must be
		// QLMobile or this throws ClassCastException.
		super(context);
		app = (QLMobile) context.getApplicationContext();
		this.context = context;
	}

	public SH_TradeTransfer_Base(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		app = (QLMobile) context.getApplicationContext();
		this.context = context;
	}

	/**
	 * Each control is looked up only while its field is still null, so calling this again neither
	 * re-finds views nor re-attaches listeners. It must run after initListeners, or the buttons
	 * would get null listeners, and after transferType is set, since labels depend on it.
	 */
	protected void initViews()
	{
		// text view
		if (titleView == null) titleView = (TextView) findViewById(R.id.title);
		// buttons
		if (backButton == null)
		{
			backButton = (Button) findViewById(R.id.btn_back);
			backButton.setOnClickListener(onBackClickListener);
		}
		if (queryButton == null)
		{
			queryButton = (Button) findViewById(R.id.btn_query);
			queryButton.setOnClickListener(onQueryClickListener);
		}

		// edit texts
		if (moneyEdit == null && bankPasswordEdit == null && moneyPasswordEdit == null)
		{
			// The three edits are fetched together, only when all three are still unset.
			moneyEdit = (EditText) findViewById(R.id.edit_money);
			bankPasswordEdit = (EditText) findViewById(R.id.edit_bank_password);
			moneyPasswordEdit = (EditText) findViewById(R.id.edit_money_password);
		}

		if (commitButton == null && resetButton == null)
		{
			commitButton = (Button) findViewById(R.id.button_commit);
			if (commitButton != null)
			{
				commitButton.setOnClickListener(onCommitClickListener);
				// The row label beside the amount field; every branch below assumes the layout has
				// it whenever a commit button exists.
				TextView txtMoney = (TextView) findViewById(R.id.txt_3);
				if (transferType == 2)
				{
					commitButton.setBackgroundResource(R.drawable.trade_imgbutton_red);
					commitButton.setText("确  定");
					txtMoney.setText("转入金额");
				}
				else if (transferType == 3)
				{
					commitButton.setBackgroundResource(R.drawable.trade_imgbutton_green);
					commitButton.setText("确  定");
					txtMoney.setText("转出金额");
				}
				else if (transferType == 4)
				{
					commitButton.setBackgroundResource(R.drawable.trade_imgbutton_red);
					commitButton.setText("查  询");
					txtMoney.setText("资金余额");
					// A balance query has no amount to type, so the field is locked and its row is
					// hidden; the balance reply (arg1 43) later writes the amount into it.
					moneyEdit.setEnabled(false);
					moneyEdit.setFocusable(false);
					moneyEdit.setFocusableInTouchMode(false);
					findViewById(R.id.table_row_money).setVisibility(GONE);
				}
				else if (transferType == 6)
				{
					commitButton.setBackgroundResource(R.drawable.trade_imgbutton_red);
					commitButton.setText("确  定");
					txtMoney.setText("转出金额");
				}
			}
			resetButton = (Button) findViewById(R.id.button_reset);
			if (resetButton != null)
			{
				resetButton.setOnClickListener(onResetClickListener);
			}

			// SFCG fund collection button
			guijiButton = (Button) findViewById(R.id.button_guiji);
			if(null!=guijiButton)
			{
				guijiButton.setOnClickListener(onGuijiClickListener);
			}
		}

		if (listView == null)
		{
			// The list buffers are created here, once, together with the list, so later clear
			// calls need this to have run.
			listView = (ListView) findViewById(R.id.listview);
			itemList = new ArrayList<TradeListItemView.CellTable>();
			dataMaps = new ArrayList<Map<Integer, String>>();

			listView.setOnScrollListener(onScrollListener);
		}
	}

	/**
	 * Types 5 and 7 match neither branch and leave the three tab layouts as the layout file set
	 * them.
	 */
	protected void updateTabVisibility()
	{
		View layout_tab_yzzz = findViewById(R.id.layout_tab_yzzz);
		View layout_tab_sfcg = findViewById(R.id.layout_tab_sfcg);
		View layout_tab_guiji = findViewById(R.id.layout_guiji);
		
		if(transferType==2 || transferType==3 || transferType==4)
		{
			layout_tab_yzzz.setVisibility(VISIBLE);
    		layout_tab_sfcg.setVisibility(GONE);
    		layout_tab_guiji.setVisibility(GONE);
		}		
		else if(transferType==6)
		{
			layout_tab_yzzz.setVisibility(GONE);
    		layout_tab_sfcg.setVisibility(VISIBLE);
    		layout_tab_guiji.setVisibility(VISIBLE);
		}
	}

	protected void initListeners()
	{
		onBackClickListener = new OnClickListener()
		{
			public void onClick(View v)
			{
				// Back returns the host activity to its list, so parentActivity must be set.
				parentActivity.goBackToList();
			}
		};
		onQueryClickListener = new OnClickListener()
		{
			public void onClick(View v)
			{
				// The list configuration is reloaded before each manual query so column titles
				// follow the current accountType; the query types 5 and 7 page transfers, while
				// the others requery funds.
				refreshAccountData();
				if (transferType == 5 || transferType == 7)
				{
					queryTransferPage(1);
				}
				else
				{
					sendQueryFundRequest(1);
				}
			}
		};

		onScrollListener = new AbsListView.OnScrollListener()
		{
			// Only records positions; fetching waits for the idle state below.
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				visibleCount = visibleItemCount;
				firstVisible = firstVisibleItem;
			}

			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					// The adapter count includes only rows already loaded; when it reaches
					// totalCount no further request is made. Example: 50 loaded of 120 reported,
					// the list settles, visibleCount 10, so pageSize becomes 20 and page flag 0
					// asks for the next slice without clearing the list.
					itemCount = listAdapter.getCount();
					if (itemCount < totalCount)
					{
						if (lastFirstVisible <= firstVisible)
						{
							isLoading = true;
							listAdapter.showLoadingFooter(isLoading);
						}

						pageSize = visibleCount * 2;
						lastFirstVisible = firstVisible;
						
						if (transferType == 5 || transferType == 7) 
						{
							queryTransferPage(0);
						}
						else
						{
							sendQueryFundRequest(0);
						}						
					}
				}
			}
		};

		onItemClickListener = new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Positions at or beyond itemList, such as a footer row, are ignored.
				if (position < itemList.size())
				{
					dismissDetailDialog();
					// The row and labels are published on app before the detail dialog is built
					// from app; any open detail dialog is closed first so only one shows.
					app.tradeDetailRow = dataMaps.get(position);
					app.tradeDetailLabels = optionTitles;
					detailDialog = new TradeDetailDialog(parentActivity.getParent(), app);
					detailDialog.show();
				}
			}
		};
		
		onCommitClickListener = new OnClickListener()
		{
			public void onClick(View v)
			{
				// Types 4 and 6 skip confirmation; types 2 and 3 first show a summary of bank,
				// currency and amount, and only the positive button sends the request. A cancel
				// does nothing, so the form keeps its input.
				if (validateInput())
				{
					if(transferType==4 || transferType==6)
					{	
						queryTransferPage(1);
					}
					else
					{
						String str=new String();	
						str += "银行：" + bankSpinner.getSelectedItem().toString() + "\n";
						str += "币种：" + moneySpinner.getSelectedItem().toString() + "\n";
						str += "金额：" + moneyEdit.getText().toString() + "\n";
				       
						if(transferType==2)
						{
							str += "交易类别：" + "转入" +"\n";
						}
						else if(transferType==3)
						{
							str += "交易类别："+ "转出" +"\n";
						}
					
						str +="\n您确认要转账吗？";
					
						// The dialog is built on the transfer activity's parent, matching the
						// other dialogs in this class.
						AlertDialog.Builder dlg = new AlertDialog.Builder(app.shTransferActivity.getParent())
							.setTitle("转账确认")
							.setMessage(str)
							.setPositiveButton("确定", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int whichButton)
								{
									queryTransferPage(1);
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener()
							{								
								public void onClick(DialogInterface dialog, int which)
								{
								}
							});
					
						AlertDialog alertDialog = dlg.create();
						alertDialog.show();
					}
				}

			}
		};

		onResetClickListener = new OnClickListener()
		{
			public void onClick(View v)
			{
				// Clears the form and reselects the first bank and currency, which reruns the card
				// match and password rows.
				resetForm();
			}
		};
		
		// SFCG fund collection
		onGuijiClickListener = new OnClickListener()
		{
			public void onClick(View v)
			{
				// In this class canCollectFunds returns false, so the confirmation appears only
				// when a subclass overrides it; the positive button calls collectFunds(1).
				if(canCollectFunds())
				{
					AlertDialog.Builder dlg = new AlertDialog.Builder(app.shTransferActivity.getParent());
							dlg.setTitle("资金归集");
							dlg.setMessage("您确定要把转账台账中的资金全部转到交易台账中去吗？");
							dlg.setPositiveButton("确定", new DialogInterface.OnClickListener()
							{
								
								public void onClick(DialogInterface dialog, int whichButton)
								{
									collectFunds(1);
								}
							});
							dlg.setNegativeButton("取消", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
								}
							});
							AlertDialog alertDialog;
							alertDialog = dlg.create();
							alertDialog.show();
				}				
			}
		};
	}

	/**
	 * Requires initViews and initBankSpinner to have bound both spinners and all three edits.
	 */
	public void resetForm()
	{
		moneyEdit.setText("");
		bankPasswordEdit.setText("");
		moneyPasswordEdit.setText("");

		bankSpinner.setSelection(0);
		moneySpinner.setSelection(0);
		matchBankInfo();
	}

	/**
	 * The bank names are the keys of app.tradeAccountBase.bankCardsByName, listed in that map's
	 * iteration order. Selecting position 0 fires onBankSelectedListener, which builds the
	 * currency adapter, so initBankSpinnerListeners must run first.
	 */
	public void initBankSpinner()
	{
		// init bank spinner
		bankSpinner = (Spinner) findViewById(R.id.spinner_bank);

		if (bankSpinner != null)
		{
			bankNameList.clear();
			for (Map.Entry<String, ArrayList<String>> entry : app.tradeAccountBase.bankCardsByName.entrySet())
			{
				Object key = entry.getKey();
				bankNameList.add((String) key);
			}
			bankAdapter = new ArrayAdapter<String>(app.shTransferActivity.getParent(),
					android.R.layout.simple_spinner_item, bankNameList);
			bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			bankSpinner.setAdapter(bankAdapter);
			bankSpinner.setOnItemSelectedListener(onBankSelectedListener);
			bankSpinner.setSelection(0);
		}

		// The currency spinner is only located here; it gets its adapter when a bank is selected.
		moneySpinner = (Spinner) findViewById(R.id.spinner_money);
		if (moneySpinner != null)
		{
		}
	}

	/**
	 * Builds the two selection listeners that initBankSpinner attaches; both must exist before it
	 * runs.
	 */
	public void initBankSpinnerListeners()
	{
		onMoneySelectedListener = new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Each currency change redoes the card match, which also resets the password rows
				// and clears the edits.
				moneyIndex = position;
				matchBankInfo();
			}

			public void onNothingSelected(AdapterView<?> parent)
			{
				Logger.logDebugTag("SH_TradeTransfer_Base", "money->onNothingSelected");
			}
		};

		onBankSelectedListener = new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				bankIndex = position;
				// The name always comes from the map's keys, so the lookup below finds an entry as
				// long as the map is unchanged since initBankSpinner.
				String bcn = bankNameList.get(bankIndex);

				Logger.logDebugTag("SH_TradeTransfer_Base", "bank select = " + position + ", name = " + bcn);

				moneyList.clear();
				// ArrayList.clone makes a shallow copy, so later changes to moneyList do not reach
				// the list stored in the map.
				moneyList = (ArrayList) app.tradeAccountBase.bankCardsByName.get(bcn).clone();

				moneyAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, moneyList);
				moneyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				moneySpinner.setAdapter(moneyAdapter);
				moneySpinner.setOnItemSelectedListener(onMoneySelectedListener);
				// Selecting position 0 on the new adapter triggers onMoneySelectedListener, which
				// runs matchBankInfo for the first currency of this bank.
				moneySpinner.setSelection(0);
			}

			public void onNothingSelected(AdapterView<?> parent)
			{
				Logger.logDebugTag("SH_TradeTransfer_Base", "bank->onNothingSelected");
			}
		};
	}

	/**
	 * Scans the first bankCardCount cards for one whose bankName equals the selected bank and
	 * whose branchName equals the selected currency text, ignoring case. The first match becomes
	 * selectedBankInfo and sets up the password rows. With no bank, no currencies or no match, it
	 * returns and selectedBankInfo keeps its earlier value.
	 */
	protected void matchBankInfo()
	{

		if (null == bankSpinner.getSelectedItem())
		{
			Logger.logErrorTag("SH_TradeTransfer_Base", "bank is null!");
			return;
		}

		String bank;
		String money;
		bank = bankSpinner.getSelectedItem().toString();

		if (moneyList.size() <= 0)
		{
			Logger.logErrorTag("SH_TradeTransfer_Base", "money is null!");
			return;
		}

		money = moneyList.get(moneyIndex);

		Logger.logDebugTag("SH_TradeTransfer_Base", "bank = " + bank + ", money = " + money);

		TradeData.BankCardInfo bi;

		for (int i = 0; i < app.tradeAccountBase.bankCardCount; i++)
		{
			bi = app.tradeAccountBase.bankCardList.get(i);

			// Cards with an empty bankName or branchName are skipped, so they can never be
			// selected.
			if (bi.branchName.length() <= 0 || bi.bankName.length() <= 0)
			{
				Logger.logErrorTag("SH_TradeTransfer_Base", "bi.currencyName || bi.bankName is null!");
				continue;
			}

			if (bi.branchName.compareToIgnoreCase(money) == 0 && bi.bankName.compareToIgnoreCase(bank) == 0)
			{
				selectedBankInfo = bi;
				prepPasswordControls(bi);
				break;
			}
		}

	}

	/**
	 * Clears all three edits, then shows or hides the two password rows from the card flags chosen
	 * by transferType. Type 2 reads limitFlag and feeFlag, type 3 reads pwdFlag and linkFlag, and
	 * type 4 reads openFlag and signFlag. Other types leave the rows untouched. A flag of 0 hides
	 * its row, and 1 or 2 shows it and sets its label. Example: type 3 with pwdFlag 2 and linkFlag
	 * 0 shows only the bank row, with the second bank-password label.
	 */
	protected void prepPasswordControls(TradeData.BankCardInfo bi)
	{
		if(null==bi)
		{
			return;
		}

		Logger.logDebugTag("SH_TradeTransfer_Base",
				"prepPasswordCtrls, cxmm_flag=" + bi.openFlag
				+ ", qsmm_flag=" + bi.signFlag 
				+ ", yzq_yhmm_flag=" + bi.limitFlag
				+ ", yzq_zjmm_flag=" + bi.feeFlag
				+ ", qzy_yhmm_flag=" + bi.pwdFlag
				+ ", qzy_zjmm_flag=" + bi.linkFlag);

		View moneyPasswordRow =  findViewById(R.id.table_row_money_password);
		View bankPasswordRow =  findViewById(R.id.table_row_bank_password);
	
		TextView textBankPwd=(TextView)findViewById(R.id.txt_4);
		TextView textMoneyPwd=(TextView)findViewById(R.id.txt_5);
		
		moneyEdit.setText("");
		bankPasswordEdit.setText("");
		moneyPasswordEdit.setText("");
		
		if(transferType==2)
		{
			if(bi.limitFlag==0)
			{
				bankPasswordRow.setVisibility(View.GONE);
			}
			else
			{
				bankPasswordRow.setVisibility(View.VISIBLE);
				if(bi.limitFlag==1)//1:银行查询密码2：银行资金密码
        		{
					textBankPwd.setText("银行查询密码");
        		}
        		else if(bi.limitFlag==2)
        		{
        			textBankPwd.setText("银行资金密码");
        		}
			}
			if(bi.feeFlag==0)
			{
				moneyPasswordRow.setVisibility(View.GONE);
			}
        	else
        	{        		
        		moneyPasswordRow.setVisibility(View.VISIBLE);
        		if(bi.feeFlag==1)
        		{
        			textMoneyPwd.setText("券商资金密码");
        		}
        		else if(bi.feeFlag==2)
        		{
        			textMoneyPwd.setText("券商交易密码");
        		}
        	}
		}

		else if(transferType==3)
		{
			if(bi.pwdFlag==0)
        	{
        		bankPasswordRow.setVisibility(View.GONE);
        	}
        	else
        	{
        		bankPasswordRow.setVisibility(View.VISIBLE);
        		if(bi.pwdFlag==1)//1:银行查询密码2：银行资金密码
        		{
        			textBankPwd.setText("银行查询密码");
        		}
        		else if(bi.pwdFlag==2)
        		{
        			textBankPwd.setText("银行资金密码");
        		}
        	}
        	
 
        	if(bi.linkFlag==0)
        	{
        		moneyPasswordRow.setVisibility(View.GONE);
        	}
        	else
        	{
        		moneyPasswordRow.setVisibility(View.VISIBLE);
        		if(bi.linkFlag==1)
        		{
        			textMoneyPwd.setText("券商资金密码");
        		}
        		else if(bi.linkFlag==2)
        		{
        			textMoneyPwd.setText("券商交易密码");
        		}
        	}
		}

		else if(transferType==4)
		{
			// In balance queries a flag of 3 hides the row and warns with a toast; the commit
			// button below is then disabled, so no query can be sent for that card.
			if(bi.openFlag==0)
        	{
				bankPasswordRow.setVisibility(View.GONE);
        	}
        	else if(bi.openFlag==3)
        	{
        		bankPasswordRow.setVisibility(View.GONE);
        		Toast toast = Toast.makeText(context, "银行资金余额不可查！", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
        	}
        	else
        	{
        		bankPasswordRow.setVisibility(View.VISIBLE);
        		if(bi.openFlag==1)//1:银行查询密码2：银行资金密码
        		{
        			textBankPwd.setText("银行查询密码");
        		}
        		else if(bi.openFlag==2)
        		{
        			textBankPwd.setText("银行资金密码");
        		}
        	}
        	
        	if(bi.signFlag==0)
        	{
        		moneyPasswordRow.setVisibility(View.GONE);
        	}
        	else if(bi.signFlag==3)
        	{
        		moneyPasswordRow.setVisibility(View.GONE);
        		Toast toast = Toast.makeText(context, "银行资金余额不可查！", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
        	}
        	else
        	{
        		moneyPasswordRow.setVisibility(View.VISIBLE);
        		if(bi.signFlag==1)
        		{
        			textMoneyPwd.setText("券商资金密码");
        		}
        		else if(bi.signFlag==2)
        		{
        			textMoneyPwd.setText("券商交易密码");
        		}
        	}
        	
        	// The button is enabled again for any card without a 3, so switching cards undoes an
        	// earlier lock.
        	if(bi.openFlag==3 || bi.signFlag==3)
        	{
        		commitButton.setEnabled(false);
        	}
        	else
        	{
        		commitButton.setEnabled(true);
        	}

		}
	}

	/**
	 * Gates the collection dialog; subclasses that support collection override it.
	 */
	protected boolean canCollectFunds()
	{
		return false;
	}
	
	/**
	 * Checks run in order and stop at the first failure, with a centered toast and, for text
	 * fields, focus moved to the field. The currency check assumes a currency item is selected.
	 * Each password is required only while prepPasswordControls keeps its row visible. Type 4
	 * needs no amount.
	 */
	protected boolean validateInput()
	{
		if (bankSpinner.getSelectedItem() == null || bankSpinner.getSelectedItem().toString().length() <= 0)
		{
			Logger.logErrorTag("SH_TradeTransfer_Base", "m_spinner_bank is null!");
			Toast toast = Toast.makeText(context, "请选择银行！", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return false;
		}

		if (moneySpinner.getSelectedItem().toString().length() <= 0)
		{
			Logger.logErrorTag("SH_TradeTransfer_Base", "m_spinner_money is null!");
			Toast toast = Toast.makeText(context, "请选择币种！", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return false;
		}

		if (transferType != 4 && moneyEdit.getText().toString().length() <= 0)
		{
			Logger.logErrorTag("SH_TradeTransfer_Base", "m_edit_money is null!");
			Toast toast = Toast.makeText(context, "请输入价格！", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			moneyEdit.requestFocusFromTouch();
			return false;
		}

		if (findViewById(R.id.table_row_bank_password).getVisibility() == View.VISIBLE && bankPasswordEdit.getText().toString().length() <= 0)
		{
			Logger.logErrorTag("SH_TradeTransfer_Base", "m_edit_bank_password is null!");
			Toast toast = Toast.makeText(context, "请输入密码！", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			bankPasswordEdit.requestFocusFromTouch();
			return false;
		}
		if (findViewById(R.id.table_row_money_password).getVisibility() == View.VISIBLE && moneyPasswordEdit.getText().toString().length() <= 0)
		{
			Logger.logErrorTag("SH_TradeTransfer_Base", "m_edit_money_password is null!");
			Toast toast = Toast.makeText(context, "请输入密码！", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			moneyPasswordEdit.requestFocusFromTouch();
			return false;
		}
		return true;

	}

	/**
	 * Runs once the layout's children exist, so findViewById works from here on.
	 */
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		if (this instanceof SH_TradeTransfer_StocktoBank)
		{
			Logger.logDebugTag("SH_TradeTransfer_Base", "class---SH_TradeTransfer_StocktoBank");
			transferType = 3;
		}
		else if (this instanceof SH_TradeTransfer_BanktoStock)
		{
			Logger.logDebugTag("SH_TradeTransfer_Base", "class---SH_TradeTransfer_BanktoStock");
			transferType = 2;
		}
		else if (this instanceof SH_TradeTransfer_QueryBank)
		{
			Logger.logDebugTag("SH_TradeTransfer_Base", "class---SH_TradeTransfer_QueryBank");
			transferType = 4;
		}
		else if (this instanceof SH_TradeTransfer_QueryTransfer)
		{
			Logger.logDebugTag("SH_TradeTransfer_Base", "class---SH_TradeTransfer_QueryTransfer");
			transferType = 5;
		}
		else if (this instanceof SH_TradeTransfer_SFCG_Transfer)
		{
			Logger.logDebugTag("SH_TradeTransfer_Base", "class---SH_TradeTransfer_SFCG_Transfer");
			transferType = 6;
		}
		else if (this instanceof SH_TradeTransfer_SFCG_QueryDetail)
		{
			Logger.logDebugTag("SH_TradeTransfer_Base", "class---SH_TradeTransfer_SFCG_QueryDetail");
			transferType = 7;
		}
		
		// Steps run in a fixed order: the column configuration, then the listeners, which must
		// exist before initViews attaches them, then the controls and tabs. The query types 5 and
		// 7 load nothing here, and type 6 also shows the progress dialog. The spinner listeners
		// must come before the spinners.
		refreshAccountData();

		initListeners();
		initViews();
		updateTabVisibility();

		// init data; the query views (5, 7) load nothing here
		if (transferType != 5 && transferType != 7)
		{
			if (transferType == 6)
			{
				showProgressDialog();
			}

			sendQueryFundRequest(1);
		}
				
		initBankSpinnerListeners();
		initBankSpinner();
	}

	/**
	 * Loads the list configuration for accountType into the app and copies the resulting title,
	 * label and weight arrays; adjustColumnWidths and the detail dialog read these.
	 */
	public void refreshAccountData()
	{
		app.loadTradeListConfig(accountType);

		columnTitles = app.tradeListCategoryNames;
		optionTitles = app.tradeListDisplayNames;
		columnWeights = app.tradeListDisplayIds;
	}

	/**
	 * Called after a list or account reply is stored in responseData; subclasses fill the list
	 * here.
	 */
	protected void onDataLoaded()
	{}

	protected void queryTransferPage(int pageFlag)
	{}

	protected void collectFunds(int type)
	{}

	/**
	 * When app.tradeBusy is set, the flag is cleared and this call is dropped, so the next call
	 * goes through. A nonzero pageFlag empties both buffers and resets the scroll mark for a fresh
	 * load; 0 keeps the rows for paging. listAdapter must already be assigned, since it is used
	 * without a null check. Replies arrive on messageHandler, and app.sfcgEnabled chooses
	 * queryCapital over queryAccount.
	 */
	protected void sendQueryFundRequest(int pageFlag)
	{
		if (app.tradeBusy)
		{
			app.tradeBusy = false;
			return;
		}
		Logger.logDebugTag("SH_TradeTransfer_Base", "SendQueryFundRequest");

		refreshAccountData();

		if (pageFlag != 0)
		{
			// empty list
			dataMaps.clear();
			itemList.clear();
			lastFirstVisible = 0;
		}

		if (!isLoading)
		{
			isLoading = true;
			listAdapter.showLoadingFooter(isLoading);
		}
		app.tradeSession.setHandler(messageHandler);
		if (app.sfcgEnabled)
		{
			app.tradeSession.queryCapital();
		}
		else
		app.tradeSession.queryAccount();
	}

	protected View.OnClickListener onBackClickListener;
	protected View.OnClickListener onQueryClickListener;
	public View.OnClickListener onCommitClickListener;
	public View.OnClickListener onResetClickListener;
	public View.OnClickListener onGuijiClickListener;
	public AdapterView.OnItemSelectedListener onBankSelectedListener;
	public AdapterView.OnItemSelectedListener onMoneySelectedListener;
	protected AbsListView.OnScrollListener onScrollListener;

	/**
	 * Not read or written anywhere in this class.
	 */
	protected int pendingState;

	/**
	 * A showing dialog is dismissed and rebuilt. A dialog that exists but is not showing is kept,
	 * and nothing new appears, because the builder runs only when the field is null.
	 */
	protected void showProgressDialog()
	{
		if (progressDialog != null)
			if (progressDialog.isShowing()) dismissProgressDialog();

		if (progressDialog == null)
		{
			progressDialog = new Dialog(app.shTransferActivity.getParent(), R.style.Theme_TransparentDialog);
			progressDialog.setContentView(R.layout.progress_dialog);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	}

	protected void dismissProgressDialog()
	{
		if (progressDialog != null)
		{
			// The field is nulled after closing, so the next showProgressDialog builds a new
			// dialog.
			progressDialog.cancel();
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * With false, ends the loading state by clearing isLoading, closing the progress dialog and
	 * hiding the footer. With true, only the detail dialog is closed. Both cases close the detail
	 * dialog.
	 */
	protected void setLoadingState(boolean isAutoTimer)
	{

		if (!isAutoTimer)
		{
			if (isLoading == true) isLoading = false;
			dismissProgressDialog();
			if (listAdapter != null) listAdapter.showLoadingFooter(isLoading);
		}

		dismissDetailDialog();
	}

	protected void handleUpdateData(Message msg)
	{
		Logger.logDebugTag("SH_TradeTransfer_Base", "proc_MSG_UPDATE_DATA");

		// Every reply first ends the loading state, so the footer and progress dialog go away
		// whatever the code.
		setLoadingState(false);

		// 41: transfer result
		if (msg.arg1 == 41)
		{
			responseData = (RecordTable) msg.obj;
			responseData.first();

			String s=new String();
			
			s +="流水号：" + responseData.getString(35);

			AlertDialog.Builder dlg = new AlertDialog.Builder(app.shTransferActivity.getParent())
			.setTitle("转账成功")
			.setMessage(s)
			.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					moneyEdit.setText("");
					bankPasswordEdit.setText("");
					moneyPasswordEdit.setText("");
					sendQueryFundRequest(1);
				}
			});
		
			AlertDialog alertDialog = dlg.create();

			alertDialog.show();
		}
		// 43: bank balance
		else if(msg.arg1 == 43)
		{
			// Balance replies put column 40 of the reply into the locked amount field.
			setLoadingState(false);
			moneyEdit.setText("");
			bankPasswordEdit.setText("");
			moneyPasswordEdit.setText("");
			responseData = (RecordTable) msg.obj;
			String strCash = responseData.getString(40);				
			moneyEdit.setText(strCash);
		}

		// 91: transfer between SFCG accounts
		if (msg.arg1 == 91)
		{
			responseData = (RecordTable) msg.obj;
			responseData.first();
			
			String s=new String();
			s += "资金台账间互转成功，转出流水号为：" + responseData.getString(51);
			s += "  转入流水号为：" + responseData.getString(52) + "\n";
			s += "可对应到资金流水查询页面查询相关记录！";

			AlertDialog.Builder dlg = new AlertDialog.Builder(app.shTransferActivity.getParent())
				.setTitle("资金台账间互转")
				.setMessage(s)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						sendQueryFundRequest(1);
					}
				});

			AlertDialog alertDialog = dlg.create();
			alertDialog.show();
		}

		// 92: fund collection
		if (msg.arg1 == 92)
		{
			responseData = (RecordTable) msg.obj;
			responseData.first();

			String s=new String();
			// The server text in column 53 is shown when present; if it is empty, a message built
			// from the account id and column 33 is shown instead.
			s = responseData.getString(53);
			if (s.length() <= 0)
			{
				s = app.tradeAccountBase.accountId + " 人民币 归集成功！";
				s += "\n归集金额：" + responseData.getString(33);
			}
			AlertDialog.Builder dlg = new AlertDialog.Builder(app.shTransferActivity.getParent()).setTitle("资金归集").setMessage(s).setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					sendQueryFundRequest(1);
				}
					});

			AlertDialog alertDialog = dlg.create();
			alertDialog.show();
		}
		else if (msg.arg1 == 2
				|| msg.arg1 == 44
				|| msg.arg1 == 93)
		{
			responseData = (RecordTable) msg.obj;

			onDataLoaded();

			setLoadingState(false);
		}
		else if (msg.arg1 == 90)
		{
			// For type 6 this reply rebuilds the bank and currency spinners before the data is
			// handed on.
			if (transferType == 6)
			{
				initBankSpinnerListeners();
				initBankSpinner();
			}

			responseData = (RecordTable) msg.obj;

			onDataLoaded();

			setLoadingState(false);
		}
	}

	/**
	 * msg.obj must be a non-null String; it is cast and its length read after the per-code
	 * handling.
	 */
	protected void handleRetError(Message msg)
	{
		Logger.logErrorTag("SH_TradeTransfer_Base", "proc_MSG_RET_ERROR msg=" + msg.arg1);

		setLoadingState(false);

		// An empty result (44) clears both buffers and shows the adapter's empty footer.
		if (msg.arg1 == 44)
		{
			// empty view
			dataMaps.clear();
			itemList.clear();
			listAdapter.toggleNullFooter();
			listAdapter.notifyDataSetChanged();	
		}
		else if (msg.arg1 == 41)
		{
			// A failed transfer (41) or balance query (43) clears both password fields and reloads
			// funds; code 2 only clears the passwords.
			bankPasswordEdit.setText(""); 
			moneyPasswordEdit.setText(""); 
			sendQueryFundRequest(1);
		}
		else if (msg.arg1 == 2)
		{
			bankPasswordEdit.setText("");
			moneyPasswordEdit.setText("");
		}
		else if (msg.arg1 == 43)
		{
			bankPasswordEdit.setText("");
			moneyPasswordEdit.setText("");
			sendQueryFundRequest(1);
		}

		String str = (String) msg.obj;

		// The error text is shown only when non-empty, on the parent activity's parent.
		if (str.length() > 0)
		{
			AlertDialogHelper.show(parentActivity.getParent(),"提示", str);
		}
	}

	protected void handleTimeout(Message msg)
	{
		Logger.logDebugTag("SH_TradeTransfer_Base", "proc_MSG_TIMEOUT");

		// Acts only while the app is waiting on a trade reply, and shows the dialog only if
		// trading has not been exited and the transfer activity exists.
		if (app.tradeWaiting)
		{
			setLoadingState(false);
			
			if (!app.mainTabHost.isTradeExited())
			{
				if (app.shTransferActivity != null)
				{
					app.shTransferActivity.showTimeoutDialog(msg);
				}
			}

		}
	}

	protected void handleLock(Message msg)
	{
		Logger.logDebugTag("SH_TradeTransfer_Base", "proc_MSG_LOCK");

		// Same guards as handleTimeout, with the lock dialog.
		if (app.tradeWaiting)
		{
			setLoadingState(false);
			
			if (!app.mainTabHost.isTradeExited())
			{
				if (app.shTransferActivity != null)
				{
					app.shTransferActivity.showLockDialog(msg);
				}
			}			
		}
	}

	protected void handleDisconnect(Message msg)
	{
		Logger.logDebugTag("SH_TradeTransfer_Base", "proc_MSG_DISCONNECT");

		// Same guards as handleTimeout, with the disconnect dialog.
		if (app.tradeWaiting)
		{
			setLoadingState(false);
			if (!app.mainTabHost.isTradeExited())
			{
				if (app.shTransferActivity != null)
				{
					app.shTransferActivity.showDisconnectDialog(msg);
				}
			}
		}
	}

	/**
	 * Created with no explicit Looper, so it binds to the looper of the thread that builds this
	 * view, and the handle methods run on that thread. It is installed on the trade session by
	 * sendQueryFundRequest.
	 */
	protected Handler messageHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// 200: update data, 201: error, 202: lock, 203: timeout, 204: disconnect
			switch (msg.what)
			{
				case 200:
					handleUpdateData(msg);
					break;
				case 201:
					handleRetError(msg);
					break;
				case 202:
					handleLock(msg);
					break;
				case 203:
					handleTimeout(msg);
					break;
				case 204:
					handleDisconnect(msg);
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Header cells for at most five columns; adjustColumnWidths indexes this array by column.
	 */
	protected static final int[] listHeaderIds =
		{ R.id.listheader_txt_1, R.id.listheader_txt_2, R.id.listheader_txt_3, R.id.listheader_txt_4, R.id.listheader_txt_5 };

	public void setParent(SH_TradeTransferActivity parent)
	{
		this.parentActivity = parent;
	}

	/**
	 * Splits the screen width evenly across the columns and titles each header cell. Example: 1080
	 * pixels and 4 titles give 270 pixels each, with the remainder dropped. columnTitles must hold
	 * from 1 to 5 entries: zero divides by zero, and more than five runs past listHeaderIds.
	 */
	public void adjustColumnWidths()
	{
		int count = columnTitles.length;
		int screenwidth = app.displayMetrics.widthPixels;
		int width = screenwidth / count;
		Logger.logDebugTag("SH_TradeTransfer_Base", "proc_EVENT_ScreenChange:=========screenwidth=" + screenwidth + ", width=" + width);

		for (int i = 0; i < count; i++)
		{
			TextView txtView = (TextView) findViewById(listHeaderIds[i]);
			txtView.setText(columnTitles[i]);
			ViewGroup.LayoutParams params = txtView.getLayoutParams();
			params.width = width;
			txtView.setLayoutParams(params);
		}
	}

	/**
	 * Only a showing dialog is closed and released; a hidden one stays referenced until it is next
	 * shown and dismissed.
	 */
	public void dismissDetailDialog()
	{
		if (detailDialog != null)
			if (detailDialog.isShowing())
			{
				detailDialog.cancel();
				detailDialog.dismiss();
				detailDialog = null;
			}
	}
}
