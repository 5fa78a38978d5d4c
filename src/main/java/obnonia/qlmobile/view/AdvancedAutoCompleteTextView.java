/*
 * Wraps a full-width AutoCompleteTextView and a right-aligned, vertically centred delete image in
 * one RelativeLayout, and tapping the image empties the text. The child views are built by
 * setupViews. It runs from the one-argument constructor when the view is created in code, and from
 * onFinishInflate when it is inflated from XML, so the inner field stays null until one of those
 * has run.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import obnonia.qlmobile.tablet.yinhe.hk.R;

/**
 * 自动填充edittext
 */

public class AdvancedAutoCompleteTextView extends RelativeLayout {

	/**
	 * Created in setupViews; setAdapter, setThreshold and getAutoCompleteTextView all go through
	 * it, so they need setupViews to have run first.
	 */
	private AutoCompleteTextView autoCompleteTextView;

	private Context context;

	public AdvancedAutoCompleteTextView(Context context) {
		super(context);
		this.context = context;
		setupViews();
	}

	public AdvancedAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setupViews();
	}

	private void setupViews() {
		RelativeLayout.LayoutParams params = new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		autoCompleteTextView = new AutoCompleteTextView(context);
		autoCompleteTextView.setLayoutParams(params);
		// The 40 px right padding keeps typed text from running under the delete image, which sits
		// 10 px in from the right edge.
		autoCompleteTextView.setPadding(10, 0, 40, 0);

		params = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.rightMargin = 10;
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageResource(R.drawable.delete);
		imageView.setClickable(true);
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				autoCompleteTextView.setText("");
			}
		});
		addView(autoCompleteTextView);
		addView(imageView);
	}

	public void setAdapter(TrendAdapter adapter) {
		autoCompleteTextView.setAdapter(adapter);
	}

	public void setThreshold(int threshold) {
		autoCompleteTextView.setThreshold(threshold);
	}

	public AutoCompleteTextView getAutoCompleteTextView() {
		return autoCompleteTextView;
	}
}
