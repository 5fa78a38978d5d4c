/*
 * Builds one row of a trade list as a LinearLayout. The constructor picks a layout from a numeric
 * list type and gathers the TextViews that will show cell text into the ordered list itemViews.
 * setData then writes the i-th cell of a CellTable into the i-th gathered view. Because of this,
 * the order in which each init path adds views decides which column gets which cell. Column counts
 * and widths come from category groups and screen metrics held on the shared QLMobile object.
 */
package obnonia.qlmobile.trade.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;

public class TradeListItemView extends LinearLayout {
	QLMobile app;
	Context context;
	private View itemView;
	/**
	 * Targets of setData in cell order: view i receives cell i.
	 */
	private ArrayList<TextView> itemViews;
	private Button detailButton; 
	/**
	 * Kept after construction because setItemLayout(int) checks for type 17.
	 */
	private int listType;
	
	
	/**
	 * Layout for types 32 and 33. If group 0 has more than one field, the code and name views
	 * become slots 0 and 1 and the single-field view is hidden. Otherwise only the single-field
	 * view becomes slot 0. Each later group then adds one vertical column of new TextViews,
	 * appended group by group and field by field.
	 */
	public void initHvItem(){
		LinearLayout v = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.tradehv_list_item, null);
		LinearLayout v1 = (LinearLayout)v.findViewById(R.id.item1);
		LinearLayout v2 = (LinearLayout)v.findViewById(R.id.head);
		v.setVerticalGravity(Gravity.CENTER);
		v1.setVerticalGravity(Gravity.CENTER);
		v2.setVerticalGravity(Gravity.CENTER);
		itemViews = new ArrayList<TextView>();
		
		if(app.tradeCategoryGroups.get(0).size() > 1){
			TextView view = (TextView) v.findViewById(R.id.simple_list_item_code);
			view.setGravity(Gravity.CENTER);
			itemViews.add(view);
			view.setVisibility(View.VISIBLE);
			
			view = (TextView) v.findViewById(R.id.simple_list_item_name);
			view.setGravity(Gravity.CENTER);
			itemViews.add(view);
			view.setVisibility(View.VISIBLE);
			
			
			view = (TextView) v.findViewById(R.id.simple_list_item_only_one);
			view.setVisibility(View.GONE);
		}else{
			TextView view = (TextView) v.findViewById(R.id.simple_list_item_code);
			view.setVisibility(View.GONE);
			view = (TextView) v.findViewById(R.id.simple_list_item_name);
			view.setVisibility(View.GONE);
			
			TextView v_one = (TextView) v.findViewById(R.id.simple_list_item_only_one);
			v_one.setGravity(Gravity.CENTER);
			itemViews.add(v_one);
			v_one.setVisibility(View.VISIBLE);
		}
		
		ViewGroup.LayoutParams lp = v2.getLayoutParams();
    	// 所有列的宽度相等
		lp.width = (int) (app.tradeCategoryNames.length - 1)*100;
		Logger.logDebugTag("TradeListItemView","mMyApp.tradeHV_cfg_heads.length = "+app.tradeCategoryNames.length+", w = "+lp.width);
    	v2.setLayoutParams(lp);
		
    	if(app.tradeCategoryNames != null){
    		int width = 100;
    		// 表头第1列之后每个标题一列，该列的字段（组）上下排列
    		for(int i=1; i<app.tradeCategoryGroups.size(); i++){
    			LinearLayout column = new LinearLayout(context);
    			column.setOrientation(LinearLayout.VERTICAL);
        		// Each column asks for 100 px with the same weight of 17, so extra space is shared
        		// equally between columns.
        		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT,17.0F);
        		v2.addView(column, p);
    			for(int j=0; j<app.tradeCategoryGroups.get(i).size(); j++){
    				TextView view = new TextView(context);
    				view.setGravity(Gravity.CENTER);
    				// getDimension already returns pixels, so COMPLEX_UNIT_PX stops the size from
    				// being scaled a second time.
    				view.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)getResources().getDimension(R.dimen.font_xmid));
    				column.addView(view);
    				itemViews.add(view);
    			}
    		}
    	}else{
    		Logger.logErrorTag("TradeListItemView","mMyApp.tradeHV_cfg_heads==null!");
    	}
    	itemView = v;
    	addView(v);
	}
	
	public void initDetailItem(){
		itemView = LayoutInflater.from(context).inflate(R.layout.trade_list_item_detail, null);
		// The detail layout uses only item_1 and item_2 as slots; the constructor's shared tail
		// attaches itemView.
		setItems(2);
	}
	
	
	/**
	 * Sizes the columns first, then gathers the visible slots. Both steps read
	 * tradeListCategoryGroups, whose size must stay within the five layouts and ten items listed.
	 */
	public void initShItem(){
		itemView = LayoutInflater.from(context).inflate(R.layout.sh_trade_list_item, null);
		setItemLayout();
		collectItemViews();
	}
	
	public TradeListItemView(QLMobile app, Context context, int listType) {
		super(context);
		this.app = app;
		this.context = context;
		this.listType = listType;
		// Types 32/33 and 18 attach their own view and return early. Types 20 and 30 fall through
		// to the shared tail, which finds the detail button and attaches itemView. Any other value
		// leaves itemView null, so nothing is attached.
		if(listType == 20){
			initDetailItem();
		}else if(listType == 30){
			initShItem();
		}else if((listType == 32) || (listType == 33)){
			initHvItem();
			return;
		}else if(listType == 18){
			Logger.logInfoTag("TradeListItemView","listType==LIST_IPO_SIMPLY_2");
			itemView = LayoutInflater.from(context).inflate(R.layout.trade_ipo_simply_2_list_item, null);
			itemViews = new ArrayList<TextView>();
			TextView view =(TextView) itemView.findViewById(R.id.item_1);
			itemViews.add(view);
			view = (TextView) itemView.findViewById(R.id.item_2);
			itemViews.add(view);
			addView(itemView);
			return;
		}
		if(itemView != null){
			detailButton = (Button) itemView.findViewById(R.id.detail);
			addView(itemView);
		}
	}
	
	/**
	 * 用于设置不同的屏幕尺寸下单品界面不同的item布局大小，以显示完全
	 */
	public void setItemLayout(){
		// Holds only five ids, so more than five groups would index past the end.
		int[] res = {R.id.layout_1, R.id.layout_2, R.id.layout_3,
				R.id.layout_4,R.id.layout_5,};
		
		ArrayList<Integer> layouts =  new ArrayList<Integer>();;
		int groupSize = app.tradeListCategoryGroups.size();
		for (int i=0; i<groupSize; i++){
			layouts.add(res[i]);
		}			
		
		for(int i=0; i<groupSize; i++){
			LinearLayout layout=(LinearLayout)itemView.findViewById(layouts.get(i));
			ViewGroup.LayoutParams lp = layout.getLayoutParams();
			// Both branches give each group an equal share of screen width, for example 1080/4 =
			// 270 px. When the list is loaded, the detail layout is also hidden.
			if(app.tradeListLoaded){
				lp.width=app.displayMetrics.widthPixels/groupSize;
				//隐藏详情
				LinearLayout detail=(LinearLayout)itemView.findViewById(R.id.layout_detail);
				if(detail!=null){
					detail.setVisibility(View.GONE);
				}
			}else{
				lp.width=app.displayMetrics.widthPixels/groupSize;
			}
			layout.setLayoutParams(lp);			
		}		
	}
	
	protected void collectItemViews(){
		int[] res = {R.id.item_1, R.id.item_2, R.id.item_3,
				R.id.item_4,R.id.item_5,R.id.item_6, R.id.item_7,
				R.id.item_8, R.id.item_9,R.id.item_10,};
		ArrayList<Integer> views=new ArrayList<Integer>();
		for(int i=0; i<app.tradeListCategoryGroups.size(); i++){
			ArrayList<Integer> group=app.tradeListCategoryGroups.get(i);
			// Group i owns the pair item_(2i+1) and item_(2i+2). With one field the first is shown
			// and the second hidden; with two fields both are shown. Any other size logs an error
			// and hides both, so that group adds no slot and later cells move one place left.
			if(group.size()==1){//只有一列时隐藏第二列
				//要显示的
				views.add(res[i*2]);
				TextView view = (TextView) itemView.findViewById(res[i*2+1]);
				if(view!=null){
					view.setVisibility(View.GONE);
				}
			}else if(group.size()==2){
				views.add(res[i*2]);
				views.add(res[i*2+1]);
			}else{
				Logger.logErrorTag("TradeListItemView","Error! setItems "+ i+" "+ group.size());
				TextView view = (TextView) itemView.findViewById(res[i*2]);
				if(view!=null){
					view.setVisibility(View.GONE);
				}
				view = (TextView) itemView.findViewById(res[i*2+1]);
				if(view!=null){
					view.setVisibility(View.GONE);
				}
			}
		}
		// Ids with no matching view are skipped, which also moves later cell indices left.
		itemViews = new ArrayList<TextView>();
		int size=views.size();
		for(int i=0; i<size; i++){
			TextView view = (TextView) itemView.findViewById(views.get(i));
			if(view!=null){
				itemViews.add(view);
			}
		}
	}
	
	protected void setItemLayout(int counts){
		int[] res = {R.id.layout_1, R.id.layout_2, R.id.layout_3,
				R.id.layout_4,R.id.layout_5
				};
		for (int i = 0; i < counts; i++) {
			LinearLayout layout=(LinearLayout)itemView.findViewById(res[i]);
			ViewGroup.LayoutParams lp = layout.getLayoutParams();
			// Type 17 divides the full width. Other types first keep back 30 px, for example
			// (720-30)/3 = 230 px per column.
			if (listType == 17) {
				lp.width = app.displayMetrics.widthPixels/counts;
			}else {
				lp.width = (app.displayMetrics.widthPixels-30) / counts;
			}
			layout.setLayoutParams(lp);
		}
	}
	
	/**
	 * Takes the first counts ids in order; counts can be at most 10, the length of res.
	 */
	protected void setItems(int counts){
		int[] res = {R.id.item_1, R.id.item_2, R.id.item_3,
				R.id.item_4,R.id.item_5,R.id.item_6, R.id.item_7, R.id.item_8, 
				R.id.item_9,R.id.item_10,}; 
		itemViews = new ArrayList<TextView>();
		for(int i=0; i<counts; i++){
			TextView view = (TextView) itemView.findViewById(res[i]);
			if(view!=null){
				itemViews.add(view);
			}
		}
	}
	
	public View getItemView(){
		return itemView;
	}
	
	public View getItemDetail(){
		return detailButton;
	}
	
	/**
	 * Binds to the layout_detail container, not to detailButton. A null listener leaves the
	 * current one in place.
	 */
	public void setBtnDetailListener(OnClickListener listener){
		if (listener != null) {
			itemView.findViewById(R.id.layout_detail).setOnClickListener(listener);
		}
	}

	/**
	 * Views with no matching cell keep their old content, and cells beyond the number of views are
	 * ignored. setWidth fixes each view to the cell's pixel width.
	 */
	public void setData(CellTable table){
		for(int i=0; i<itemViews.size(); i++){
			TextView view  = itemViews.get(i);
			CellTable.Cell c = table.getItem(i);
			if(view != null && c != null){
				view.setText(c.text);
				view.setTextColor(c.color);
				view.setWidth(c.width);
			}
		}
	}


	final static public class CellTable{
		private ArrayList<Cell> cells = new ArrayList<Cell>();

		/**
		 * Returns null past the end, which setData treats as "leave this view unchanged".
		 */
		public Cell getItem(int index){
			if(index >= cells.size())
				return null;
			return cells.get(index);
		}

		/**
		 * The returned count equals the new cell's index plus one.
		 */
		public int addItem(String text, int width, int color){
			Cell cell = new Cell();
			cell.setValues(text, width, color);
			cells.add(cell);
			return cells.size();
		}

		/**
		 * Changes width on every cell already added; cells added later keep their own width.
		 */
		public void setAllWidths(int width){
			for(int i=0; i<cells.size(); i++){
				Cell cell = cells.get(i);
				cell.setWidth(width);
				cells.set(i, cell);
			}
		}

		/**
		 * Non-static inner class, so each Cell is tied to the CellTable that created it.
		 */
		public class Cell{
			public String text;
			public int width;
			public int color;

			public void setValues(String text, int width, int color){
				this.text = text;
				this.width = width;
				this.color = color;
			}

			public void setWidth(int width){
				this.width = width;
			}
		}
	}
	
}
