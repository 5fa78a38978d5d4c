/*
 * Draws a tab indicator in one of two modes, chosen at draw time. With an image set through
 * setImageResource, the image is stretched over the width by height box and the label is drawn
 * centred on it in textColor. Otherwise an alpha mask is tinted by the vertical gradient chosen in
 * setGradientStyle and drawn centred above the label, whose text has its own gradient, and the
 * bg_tab bitmap is drawn behind both when the tab is selected. Size, text color and text size can
 * be changed after construction and take effect on the next draw.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import obnonia.qlmobile.tablet.yinhe.hk.R;

public class TabIndicatorDrawable extends Drawable
{

	private Context context;
	private String text;
	private float textSize = 14f;
	private int textColor;
	private Bitmap imageBitmap;
	/**
	 * Alpha-only bitmap used as the icon shape; the paint's gradient shader fills its opaque
	 * pixels.
	 */
	private Bitmap alphaMask; 
	private Shader gradientShader;
	private int width = 120;
	private int height = 50;
	private Shader textShader;
	private boolean selected;
	private Bitmap background;
	
	
	public TabIndicatorDrawable(Context context,int maskID,String text,boolean ifSelect,int gradientStyle,int w,int h)
	{
		this.selected = ifSelect;
		this.context = context;
		this.text = text;
		
		// The mask is the alpha channel of the decoded raw resource. With maskID 0 or below, no
		// mask is built and setGradientStyle is not called here, so both shaders stay null.
		if(maskID > 0)
		{
			Bitmap temp = BitmapFactory.decodeStream(context.getResources().openRawResource(maskID));
			alphaMask = temp.extractAlpha();
			setGradientStyle(gradientStyle);
		}
		
		
		width = w;
		height = h;
		// The tab font dimension replaces the default size of 14, just as w and h replace the
		// default 120 by 50.
		textSize = context.getResources().getDimension(R.dimen.font_tab);
		
		background = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_tab);
	}
	
	public TabIndicatorDrawable(Context context,Bitmap temp,String text,boolean ifSelect,int gradientStyle,int w,int h)
	{
		this.selected = ifSelect;
		this.context = context;
		this.text = text;
		
		if(temp != null)
		{
			// The given bitmap becomes the mask directly, without extractAlpha.
			alphaMask = temp;
		}
		
		// Called even when temp is null, in which case setGradientStyle sizes the gradient from
		// imageBitmap's height instead.
		setGradientStyle(gradientStyle);
		
		width = w;
		height = h;
		textSize = context.getResources().getDimension(R.dimen.font_tab);
		
		background = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_tab);
	}
	
	public void setSize(int w,int h)
	{
		width = w;
		height = h;
	}
	
	public void setImageResource(int resourceId)
	{
		// Setting an image switches draw to the stretched-image mode.
		imageBitmap = BitmapFactory.decodeStream(context.getResources().openRawResource(resourceId));
	}
	
	public void setTextColor(int color)
	{
		textColor = color;
	}
	
	public void setTextSize(int size)
	{
		// Overrides the dimension loaded in the constructor; the value is in pixels.
		textSize = size;
	}
	
	public void setGradientStyle(int which)
	{
		// Index 0 is the top color and index 1 the bottom. A style outside 0 to 6 leaves both at
		// 0, which is transparent.
		int[] colors = new int[2];
		switch (which) {
			case 0://灰色
				colors[1] = Color.DKGRAY;
				colors[0] = Color.LTGRAY;
				break;
			
			case 1://蓝色
				colors[1] = Color.BLUE;
				colors[0] = Color.CYAN;
				break;
				
			case 2://紫色
				colors[1] = Color.rgb(292, 52, 100);
				colors[0] = Color.MAGENTA;
				break;
			
			case 3://黄色
				colors[1] = Color.rgb(255, 126, 0);
				colors[0] = Color.YELLOW;
				break;
				
			case 4://白色
				colors[1] = Color.LTGRAY;
				colors[0] = Color.WHITE;
				break;
			
			case 5://紫色
				colors[1] = Color.RED;
				colors[0] = Color.MAGENTA;
				break;
			case 6:
				colors[0] = Color.rgb(255, 126, 0);
				colors[1] = Color.rgb(255, 90, 0);
			default:
				break;
		}
		
		// The gradient spans the mask's height, or the image's height when there is no mask, and
		// is mirrored beyond that span.
		if(alphaMask != null)
			gradientShader = new LinearGradient(0,0,0,alphaMask.getHeight(),
							colors,null,
							Shader.TileMode.MIRROR);
		else 
			gradientShader = new LinearGradient(0,0,0,imageBitmap.getHeight(),
					colors,null,
					Shader.TileMode.MIRROR);
		
		// The text gradient repeats in mirrored bands every 10 pixels, and selected tabs use the
		// lighter pair.
		if(selected)	
			textShader = new LinearGradient(0,0,0,10,
						new int[]{Color.WHITE,Color.LTGRAY},null,
						Shader.TileMode.MIRROR);
		else
			textShader = new LinearGradient(0,0,0,10,
					new int[]{Color.LTGRAY,Color.DKGRAY},null,
					Shader.TileMode.MIRROR);		
	}
	
	@Override
	public void draw(Canvas canvas) {
		if(imageBitmap != null) {
			
			int imageWidth = imageBitmap.getWidth();
			int x0 = (width-imageWidth)/2; 
			canvas.drawColor(Color.TRANSPARENT);
			
			Paint paint = new Paint();
			Rect src = new Rect(0,0,width,height);
			canvas.drawBitmap(imageBitmap, null,src, paint);
			
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			paint.setTextAlign(Paint.Align.CENTER);
			
			paint.setAntiAlias(true);
			
			// draw text
			Paint.FontMetrics metrics = paint.getFontMetrics();
			// Centres the text vertically from the ascent; with height 50 and ascent -13, y0 =
			// 63/2 = 31.
			int y0 = (int)(height-metrics.ascent)/2;
			
			canvas.drawText(text, width/2, y0, paint);
		}
		else
		{
			int bitmapWidth = alphaMask.getWidth();
			int bitmapHeight = alphaMask.getHeight();
			int x0 = (width-bitmapWidth)/2; 
			// Icon and text are stacked and centred as one block: height 50, textSize 14 and a 20
			// px mask give y0 = (50-14-20)/2 = 8.
			int y0 = (height-(int)textSize-bitmapHeight)/2;
			
			Paint paint = new Paint();
			
			if(selected)
			{
				// The background is centred horizontally and aligned to the top edge.
				canvas.drawBitmap(background, (width-background.getWidth())/2, 0, paint);
			}
			else
			{
				canvas.drawColor(Color.TRANSPARENT);
			}
			
			// draw text
			paint.setTextSize(textSize);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setShader(textShader); // 字体渐变。
			paint.setAntiAlias(true);
			
			Paint.FontMetrics metrics = paint.getFontMetrics();
			// Centres the text in the space below the icon. Continuing the example with ascent
			// -13, (50-8-20+13)/2 = 17, and adding 28 gives a baseline of 45.
			int baseline = (int)(height-y0-bitmapHeight-metrics.ascent)/2 + y0+bitmapHeight;
			
			canvas.drawText(text, width/2, baseline, paint);
			
			// draw icon
			paint.setShader(gradientShader);
			// The shader is switched after the text has been drawn, so the icon gets the icon
			// gradient and the text keeps its own.
			canvas.drawBitmap(alphaMask, x0, y0, paint);
		}
	}


	@Override
	public void setAlpha(int alpha) {

	}


	@Override
	public void setColorFilter(ColorFilter cf) {

	}


	@Override
	public int getOpacity() {
		return 0;
	}

}
