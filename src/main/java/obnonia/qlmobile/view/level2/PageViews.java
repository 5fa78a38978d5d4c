/*
 * Shows a list of news items as a swipeable gallery with two items per page and a row of
 * page-indicator dots below it. setData pairs the items into pages, then gives the gallery a new
 * adapter and rebuilds the dots. A touch listener records whether the last touch-down landed left
 * or right of half the screen width. The item-click handler uses that flag to turn a page position
 * into an index in the original news list before calling the registered listener. The gallery is
 * created in onFinishInflate, so setData and clear only work once the view has been inflated from
 * XML.
 */
package obnonia.qlmobile.view.level2;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.news.NewsInfo;
import obnonia.qlmobile.news.NewsPageItem;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.view.PageGallery;

/**
 * @描述: 资讯信息通告显示界面
 *
 */
public class PageViews extends LinearLayout implements View.OnTouchListener {

	/**
	 * One entry per gallery page, each holding two news items (left and right); cleared and
	 * rebuilt by setData.
	 */
	private ArrayList<NewsPageItem> pageItems;
	/**
	 * Root of row_radar_gallery, which holds both the gallery and the dot strip; it is added as
	 * this layout's only child whenever there is data.
	 */
	private View galleryView;
	private PageGallery gallery;
	private LinearLayout pageIndicator;
	/**
	 * One dot per page, so index i matches gallery position i.
	 */
	private ImageView[] indicators;
	private LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	private Context context;
	private int halfScreenWidth;
	/**
	 * 记录用户是否选取了左边半屏
	 */
	private boolean leftHalfTouched = false;
	/**
	 * Index into the flat news list last passed to setData, not a page index; stays 0 until the
	 * first accepted click.
	 */
	private int selectedPosition = 0;
	private OnPageItemClickListener itemClickListener;

	public interface OnPageItemClickListener {
		public void onPageItemClick(View view, int position);
	}

	public PageViews(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public PageViews(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * gallery and pageIndicator are assigned only here, so a PageViews built with new and never
	 * inflated keeps them null when setData or clear is called.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Logger.logInfoTag("PageViews", "onFinishInflate");

		galleryView = LayoutInflater.from(context).inflate(
				R.layout.row_radar_gallery, null);
		gallery = (PageGallery) galleryView.findViewById(R.id.gallery);
		pageIndicator = (LinearLayout) galleryView.findViewById(R.id.pages);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Logger.logInfoTag("tag", "---------------onSizeChanged--------------------");
	}

	/**
	 * The context must be an Activity because of the cast; the display width is halved with a
	 * shift, e.g. 800 becomes 400.
	 */
	private void init() {
		setOrientation(VERTICAL);
		halfScreenWidth = (((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth()) >> 1;
		pageItems = new ArrayList<NewsPageItem>();
	}

	/**
	 * Replaces every child, including the gallery, with a single placeholder text view.
	 */
	private void showEmptyMessage() {
		TextView view = new TextView(context);
		view.setText("暂无资讯信息");
		view.setTextSize(getResources().getDimension(R.dimen.font_xmid));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(10, 10, 0, 0);
		view.setLayoutParams(lp);
		removeAllViews();
		addView(view);
	}

	/**
	 * Appends to pageItems without clearing it and pairs items i and i+1 into one page; e.g. 5
	 * items give pages (0,1), (2,3) and (4, empty).
	 */
	private void buildPageItems(ArrayList<NewsInfo> newsinfos) {
		if(newsinfos.size() % 2 == 0) {
			for(int i = 0; i < newsinfos.size(); i+=2) {
				NewsInfo news = newsinfos.get(i);
				String date = news.getDate();
				String time = news.getTime();
				String title = news.getTitle();
				news = newsinfos.get(i+1);
				String date2 = news.getDate();
				String time2 = news.getTime();
				String title2 = news.getTitle();
				NewsPageItem item = new NewsPageItem(date, time, title, date2, time2, title2);
				pageItems.add(item);
			}
		} else {
			for(int i = 0; i < newsinfos.size(); i+=2) {
				NewsInfo news = newsinfos.get(i);
				String date = news.getDate();
				String time = news.getTime();
				String title = news.getTitle();
				String date2 = "";
				String time2 = "";
				String title2 = "";
				// With an odd count the last pass has i = size-1, so get(i+1) throws and the
				// right-hand fields keep their empty strings.
				try {
					news = newsinfos.get(i+1);
					date2 = news.getDate();
					time2 = news.getTime();
					title2 = news.getTitle();
				} catch (IndexOutOfBoundsException ex) {
					// the last page has no right-hand item
				}
				NewsPageItem item = new NewsPageItem(date, time, title, date2, time2, title2);
				pageItems.add(item) ;
			}
		}
	}

    /**
     * Clearing first keeps repeated calls from piling up pages; an empty list shows the
     * placeholder and leaves the gallery detached.
     */
    public void setData(ArrayList<NewsInfo> newsList) {
    	long start = System.currentTimeMillis();
    	pageItems.clear();
    	if(newsList.size() == 0) {
    		showEmptyMessage();
    		return;
    	}
    	buildPageItems(newsList);
    	setupGallery();
    	Logger.logInfoTag("PageViews", "create UI time:" + (System.currentTimeMillis() - start));
	}

    /**
     * A new adapter is made on each call, and the dots are rebuilt to match the new page count,
     * with the first one lit.
     */
    private void setupGallery() {
    	PageAdapter adapter = new PageAdapter(context);
    	gallery.setAdapter(adapter);
    	gallery.setOnTouchListener(this);
    	gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// leftHalfTouched comes from the ACTION_DOWN that onTouch saw just before this
				// click. An empty title marks the blank right half of an odd list's last page, and
				// the click is ignored. Otherwise page 2 maps to index 4 on the left and 5 on the
				// right.
				if(leftHalfTouched) {
					CharSequence title = ((TextView)view.findViewById(R.id.simple_item_100)).getText();
					if(title.equals("")) {
						return;
					}
					selectedPosition = position*2;
				} else { // right half
					CharSequence title = ((TextView)view.findViewById(R.id.simple_item_113)).getText();
					if(title.equals("")) {
						return;
					}
					selectedPosition = position*2+1;
				}
				if(itemClickListener != null) itemClickListener.onPageItemClick(view, selectedPosition);
			}
		});
    	gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Bounded by pageItems.size(), which equals indicators.length because both are set
				// in the same setupGallery call.
				for (int i = 0; i < pageItems.size(); i++) {
					indicators[i].setImageResource(i == position ? R.drawable.on
							: R.drawable.off);
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
    	removeAllViews();
    	addView(galleryView);
    	// Clears the dots left from an earlier setData before new ones are added.
    	if(pageIndicator.getChildCount() != 0)
    		pageIndicator.removeAllViews();
		indicators = new ImageView[pageItems.size()];
		for (int i = 0; i < indicators.length; i++) {
			indicators[i] = new ImageView(context);
			indicators[i].setLayoutParams(indicatorParams);
			indicators[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
			indicators[i].setPadding(5, 0, 0, 0);
			indicators[i].setImageResource(i == 0 ? R.drawable.on
					: R.drawable.off);
			pageIndicator.addView(indicators[i]);
		}
    }
	class PageAdapter extends BaseAdapter {
		PageAdapter(Context context) {
		}
		public int getCount() {
			return pageItems.size();
		}
		public Object getItem(int position) {
			return pageItems.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Reuses convertView when given. The first three text views show the left item's date,
		 * time and title, and the last three show the right item's; ids 100 and 113 are also read
		 * back by the click handler.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.stock_info_flipper_page, null);
			}
			TextView[] subViews = new TextView[6];
			subViews[0] = (TextView)convertView.findViewById(R.id.simple_item_100);
			subViews[1] = (TextView)convertView.findViewById(R.id.simple_item_111);
			subViews[2] = (TextView)convertView.findViewById(R.id.simple_item_112);

			subViews[3] = (TextView)convertView.findViewById(R.id.simple_item_113);
			subViews[4] = (TextView)convertView.findViewById(R.id.simple_item_114);
			subViews[5] = (TextView)convertView.findViewById(R.id.simple_item_115);
			if(pageItems.size() > 0) {
				NewsPageItem item = pageItems.get(position);
				subViews[0].setText(item.getLeftDate());
				subViews[1].setText(item.getLeftTime());
				subViews[2].setText(item.getLeftTitle());
				subViews[3].setText(item.getRightDate());
				subViews[4].setText(item.getRightTime());
				subViews[5].setText(item.getRightTitle());
			} else {
				subViews[0].setText("");
				subViews[1].setText("");
				subViews[2].setText("");
				subViews[3].setText("");
				subViews[4].setText("");
				subViews[5].setText("");
			}
			return convertView;
		}
	}

	/**
	 * 实现{@link View.OnTouchListener OnTouchListener}接口，用于截取用户touch
	 * gallery控件的地方靠近屏幕左边还是右边，只截获touch down事件
	 */
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN is inspected, comparing the gallery-relative x with half the display
		// width. Returning false leaves the event for the gallery to scroll and click as usual.
		if(v == gallery) {
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				float x = event.getX();
				leftHalfTouched = x < halfScreenWidth;
				break;
			}
		}
		return false;
	}
	
	/**
	 * Empties the items and detaches everything, leaving the view blank; like setData it relies on
	 * onFinishInflate having set pageIndicator.
	 */
	public void clear() {
		pageItems.clear();
		removeAllViews();
		if(pageIndicator.getChildCount() != 0)
			pageIndicator.removeAllViews();
	}

	public int getSelectedItemPosition() {
		return selectedPosition;
	}

	public void setOnPageItemClickListener(OnPageItemClickListener listener) {
		itemClickListener = listener;
	}
}
