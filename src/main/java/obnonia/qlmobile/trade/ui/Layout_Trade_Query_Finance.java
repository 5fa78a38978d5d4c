/*
 * On clicking a row, parses that row's field 34 into entries and shows them in a numbered
 * confirmation dialog. On confirm, it adds a TradeFinanceContract view built from fields 8, 27 and
 * 34 to the finance_content container. It uses rootView, listView, rowItems and rowData from the
 * parent class.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.trade.request.TradeParser;

/**
 * 金融合约查询界面：点击条目弹出合约披露，确定后添加合约签署界面
 * 
 */
public class Layout_Trade_Query_Finance extends Layout_Trade_Query {
	private LinearLayout financeContent;
	private AlertDialog somethingDialog;

	public Layout_Trade_Query_Finance(Context context, TradeTabHost_Base host,
			int functionId) {
		super(context, host, functionId);
		financeContent = (LinearLayout) rootView.findViewById(R.id.finance_content);
	}

	@Override
	protected void bindListeners() {
		super.bindListeners();
		// Replaces the click listener the parent just set. Positions at or beyond rowItems.size()
		// are skipped.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(position < rowItems.size()){
					showContractTerms(position);
				}
			}
		});
	}

	/**
	 *做出弹窗 显示一些合约披露 确定之后跳转签署合约
	 * 
	 * @param index
	 */
	public void showContractTerms(final int index) {
		// An open dialog is dismissed first, so only one disclosure dialog shows at a time.
		if (somethingDialog != null && somethingDialog.isShowing()) {
			somethingDialog.dismiss();
		}
		ArrayList<TradeParser.BriefEntry> entrys = TradeParser.parseRecords(rowData.get(
				index).get(34)); // 显示一些合约披露
		// If parsing yields null or no entries, no dialog appears and nothing is signed.
		if (entrys != null && entrys.size() > 0) {
			String message = new String();
			message = "尊敬的客户：\r\n\t";
			message += "请您在正式签署合同前，按照系统给定的先后顺序和提示仔细阅读如下条目对应的内容，全部同意接受后方可提交合同签署请求：\r\n";
			// Entries are numbered from 1. For example, two entries add lines "1. code" and "2.
			// code".
			for (int i = 0; i < entrys.size(); ++i) {
				message += "\t"+(i+1)+". "+entrys.get(i).code+"\r\n";
			}
			this.somethingDialog = new AlertDialog.Builder(context)
					.setTitle("提示")
					.setMessage(message)
					.setCancelable(true)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									signContract(index);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create();
			this.somethingDialog.show();
		}
	}

	/**
	 * 跳转，签署合约
	 * 
	 * @param index
	 */
	public void signContract(final int index) {
		Map<String, String> dataRow = new HashMap<String, String>();

		String id = rowData.get(index).get(8); // 证券代码
		String contactNo = rowData.get(index).get(27);
		String protocol = rowData.get(index).get(34);

		Log.e("finance", id+"aa");
		Log.e("finance", contactNo+"bb");
		Log.e("finance", protocol+"cc");
		
		// 跳转去签署合约
		dataRow.put("zqdm", id);
		dataRow.put("htbh", contactNo);
		dataRow.put("protocal", protocol);
		TradeFinanceContract contract = new TradeFinanceContract(context,
				dataRow);
		// Each confirmation adds another contract view, and earlier ones stay in the container.
		financeContent.addView(contract);
	}
}
