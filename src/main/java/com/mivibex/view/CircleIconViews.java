/*
 * An ImageView that clips its canvas to a circle as wide as the view, fills it with bgColor and
 * draws initials before the image content is drawn on top. Colours, text size and the single text
 * come from BwCircleIconView attributes read by index. Every text setter reduces each string to
 * one leading character, skipping an opening bracket and upper-casing a–z. With an empty texts
 * array the single text is drawn centred. With 1–4 entries, white lines split the circle into
 * halves or quarters with one initial per part, and longer arrays use the first four. Plain
 * setters invalidate, while the _S variants only store and return this for chaining, so updateUI
 * must follow them.
 */
package com.mivibex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;

import com.mivibex.mcu.R;

public class CircleIconViews extends AppCompatImageView {

	//分隔线的宽度
	private static final float slipStroke = 3;

	private int bgColor;
	private int fontColor;
	private float textSize;
	private String text;
	private Paint paint;
	private String[] texts;
	/**
	 * Both paths are reused on every draw and reset first, so no Path is allocated in onDraw.
	 */
	private final Path path;
	private final Path clipPath;

	public CircleIconViews(Context context) {
		this(context, null);
	}

	public CircleIconViews(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleIconViews(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// Attributes are read by position in the styleable array: 0 background colour (default
		// opaque black), 1 font colour (default opaque white), 2 text size (default 100), 3 text.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BwCircleIconView);
		bgColor = typedArray.getColor(0, 0xFF000000);
		fontColor = typedArray.getColor(1, 0xFFFFFFFF);
		textSize = typedArray.getDimension(2, 100.0f);
		text = typedArray.getString(3);
		Log.i("CircleIconView", "CircleIconView: text => " + text);
		typedArray.recycle();
		// Keeps text non-null so drawText in onDraw never receives null.
		if (text == null) {
			text = "";
		}
		// texts is always null here, so the view starts with an empty array and draws the single
		// text until setTexts is called.
		if (texts == null) {
			texts = new String[0];
		}

		paint = new Paint();
		path = new Path();
		clipPath = new Path();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = this.getMeasuredWidth();
		float h = this.getMeasuredHeight();
		// 裁剪成圆形
		clipPath.reset();
		// Centre and radius come from the width alone, so in a view taller than wide the circle
		// does not reach the top and bottom edges.
		clipPath.addCircle(w / 2, h / 2, w / 2, Path.Direction.CCW);
		canvas.clipPath(clipPath);
		canvas.clipPath(clipPath);
		path.reset();
		path.addCircle(w / 2, h / 2, w / 2, Path.Direction.CW);
		paint.setAntiAlias(true);
		paint.setColor(bgColor);

		canvas.drawPath(path, paint);

		if (texts.length == 0) {
			// These are positions in the parent, but only the differences r-l and b-t are used,
			// i.e. the view's own width and height.
			float l = getLeft();
			float r = getRight();
			float t = getTop();
			float b = getBottom();
			paint.setTextSize(textSize);
			paint.setTextAlign(Paint.Align.CENTER);
			Paint.FontMetrics fontMetrics = paint.getFontMetrics();
			float top = fontMetrics.top;//为基线到字体上边框的距离
			float bottom = fontMetrics.bottom;//为基线到字体下边框的距离
			// Centres the text box vertically; e.g. font top -90, bottom 20, height 200 gives 55 +
			// 100 - 20 = 135, so the glyph box spans 45..155 around the centre at 100.
			float baseLineY = (bottom - top) / 2 + (b - t) / 2 - bottom;//基线中间点的y轴计算公式
			paint.setColor(fontColor);

			canvas.drawText(text, (r - l) / 2, baseLineY, paint);
		}else {
			switch (texts.length){
				case 1:
					drawOneGroup(canvas);
					break;
				case 2:
					drawTwoGroup(canvas,w);
					break;
				case 3:
					drawThreeGroup(canvas,w);
					break;
				case 4:
					drawFourGroup(canvas,w);
					break;
				default:
					//超过4个时只画前4个
					drawFourGroup(canvas,w);
					break;
			}
		}
		// Called last, so the drawable is painted over the background and initials, inside the
		// same circular clip.
		super.onDraw(canvas);
	}

	/**
	 * 需要画4个的情况
	 */
	private void drawFourGroup(Canvas canvas,float w){
		// A vertical and a horizontal white line, each inset by the stroke width at both ends, cut
		// the circle into quarters.
		Paint mPaint = new Paint();
		mPaint.setColor(getResources().getColor(R.color.bw_white));
		mPaint.setStrokeWidth(slipStroke);
		float half = w/2;
		float subW = w-slipStroke;
		canvas.drawLine(half, slipStroke, half, subW, mPaint);

		Paint mPaint2 = new Paint();
		mPaint2.setColor(getResources().getColor(R.color.bw_white));
		mPaint2.setStrokeWidth(slipStroke);
		canvas.drawLine(slipStroke, half, subW, half, mPaint2);

		float l = getLeft();
		float r = getRight();
		float t = getTop();
		float b = getBottom();
		String left = texts[0];
		// drawTextCIV halves the extents it is given, so widening or narrowing them by about half
		// the width lands on quarter points; for a 200×200 view the x centres are 50 and 151.5 and
		// the y centres 48.5 and 151.5.
		float top = b-half-slipStroke;
		float right = r-half;
		drawTextCIV(canvas,left,l,right,t,top);
		// Order: texts[0] top-left, texts[1] bottom-left, texts[2] top-right, texts[3]
		// bottom-right.
		left = texts[1];
		float top2 = b+half+slipStroke;
		drawTextCIV(canvas,left,l,right,t,top2);
		left = texts[2];
		right = r+half+slipStroke;
		drawTextCIV(canvas,left,l,right,t,top);
		left = texts[3];
		drawTextCIV(canvas,left,l,right,t,top2);
	}

	/**
	 * 需要画3个的情况
	 */
	private void drawThreeGroup(Canvas canvas,float w){
		Paint mPaint = new Paint();
		mPaint.setColor(getResources().getColor(R.color.bw_white));
		mPaint.setStrokeWidth(slipStroke);
		float half = w/2;
		float subW = w-slipStroke;
		canvas.drawLine(half, slipStroke, half, subW, mPaint);

		Paint mPaint2 = new Paint();
		mPaint2.setColor(getResources().getColor(R.color.bw_white));
		mPaint2.setStrokeWidth(slipStroke);
		// The horizontal line starts at the centre, so only the right half is split, with texts[0]
		// in the whole left half and texts[1], texts[2] in the upper and lower right quarters.
		canvas.drawLine(half, half, subW, half, mPaint2);

		float l = getLeft();
		float r = getRight();
		float t = getTop();
		float b = getBottom();
		String left = texts[0];
		// Passing b unchanged keeps the baseline at the full-height centre; the shortened right
		// edge moves x to about a quarter of the width.
		float top = b;
		float right = r-half-slipStroke;
		drawTextCIV(canvas,left,l,right,t,top);
		left = texts[1];
		right = r+half+slipStroke;
		float top2 = b-half-slipStroke;
		drawTextCIV(canvas,left,l,right,t,top2);
		left = texts[2];
		top = b+half+slipStroke;
		drawTextCIV(canvas,left,l,right,t,top);
	}

	/**
	 * 2个画的矩形
	 */
	private void drawTwoGroup(Canvas canvas,float w){
		Paint mPaint = new Paint();
		mPaint.setColor(getResources().getColor(R.color.bw_white));
		mPaint.setStrokeWidth(slipStroke);
		float half = w/2;
		float subW = w-slipStroke;
		// One vertical line splits the circle into halves, and both initials stay vertically
		// centred, texts[0] on the left and texts[1] on the right.
		canvas.drawLine(half, slipStroke, half, subW, mPaint);
		float l = getLeft();
		float r = getRight();
		float t = getTop();
		float b = getBottom();
		String left = texts[0];
		float top = b;
		float right = r-half-slipStroke;
		drawTextCIV(canvas,left,l,right,t,top);
		left = texts[1];
		right = r+half+slipStroke;
		drawTextCIV(canvas,left,l,right,t,top);
	}

	/**
	 * 一个就是整个矩形
	 */
	private void drawOneGroup(Canvas canvas){
		// The same centring as the single-text branch of onDraw, but drawn with texts[0].
		float l = getLeft();
		float r = getRight();
		float t = getTop();
		float b = getBottom();
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		float top = fontMetrics.top;//为基线到字体上边框的距离
		float bottom = fontMetrics.bottom;//为基线到字体下边框的距离
		float baseLineY = (bottom - top) / 2 + (b - t) / 2 - bottom;//基线中间点的y轴计算公式
		paint.setColor(fontColor);

		canvas.drawText(texts[0], (r - l) / 2, baseLineY, paint);
	}

	/**
	 * @param str 绘制的文本
	 * @param l corpRect 左侧的坐标
	 * @param r corpRect 有侧的坐标
	 * @param t corpRect 顶端的坐标
	 * @param b corpRect 底部的坐标
	 */
	private void drawTextCIV(Canvas canvas,String str,float l,float r,float t,float b){
		// Replaces the shared paint field with a fresh Paint, so colour and anti-aliasing from
		// onDraw do not carry over; onDraw sets both again before its next fill.
		paint = new Paint();
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		float top = fontMetrics.top;//为基线到字体上边框的距离
		float bottom = fontMetrics.bottom;//为基线到字体下边框的距离
		float baseLineY = (bottom - top) / 2 + (b - t) / 2 - bottom;//基线中间点的y轴计算公式
		paint.setColor(fontColor);

		// Only r-l and b-t are used, halved: x = (r-l)/2, and the baseline centres the text within
		// a height of b-t.
		canvas.drawText(str, (r - l) / 2, baseLineY, paint);
	}

	public int getBgColor() {
		return bgColor;
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
		invalidate();
	}

	public CircleIconViews setBgColor_S(int bgColor) {
		this.bgColor = bgColor;
		return this;
	}

	public int getFontColor() {
		return fontColor;
	}

	public void setFontColor(int fontColor) {
		this.fontColor = fontColor;
		invalidate();
	}

	public CircleIconViews setFontColor_S(int fontColor) {
		this.fontColor = fontColor;
		return this;
	}

	public String getText() {
		return text;
	}

	/**
	 * Trims, then keeps the second character if the first is one of "(（【[{<" and the string is
	 * longer than one character, otherwise the first; e.g. "(abc" gives "A" and "  bob" gives "B".
	 * Null or blank input throws inside the try and becomes "".
	 */
	public void setText(String text) {
		try {
			text =text.trim();
			if(text.length() > 1 && "(（【[{<".contains(String.valueOf(text.charAt(0)))){
				text = text.substring(1,2);
			}else {
				text = text.substring(0,1);
			}
			if (text.charAt(0) >= 'a' && text.charAt(0) <= 'z') {
				text = text.toUpperCase();
			}
		} catch (Exception e) {
			text = "";
		}
		this.text = text;
		invalidate();
	}

	/**
	 * Same reduction as setText but without invalidate, so the change shows only after updateUI or
	 * another redraw.
	 */
	public CircleIconViews setText_S(String text) {
		try {
			text =text.trim();
			if(text.length() > 1 && "(（【[{<".contains(String.valueOf(text.charAt(0)))){
				text = text.substring(1,2);
			}else {
				text = text.substring(0,1);
			}
			if (text.charAt(0) >= 'a' && text.charAt(0) <= 'z') {
				text = text.toUpperCase();
			}
		} catch (Exception e) {
			text = "";
		}
		this.text = text;
		return this;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
		invalidate();
	}

	public CircleIconViews setTextSize_S(float textSize) {
		this.textSize = textSize;
		return this;
	}

	/**
	 * Stores the caller's array and overwrites its elements in place with the reduced initials; a
	 * null array throws at texts.length, which lies outside the try.
	 */
	public void setTexts(String[] texts){
		this.texts = texts;
		for(int i=0;i<texts.length;i++){
			String text;
			try {
				//只拿第一个字符
				text =texts[i].trim();
				if(text.length() > 1 && "(（【[{<".contains(String.valueOf(text.charAt(0)))){
					text = text.substring(1,2);
				}else {
					text = text.substring(0,1);
				}
				if (text.charAt(0) >= 'a' && text.charAt(0) <= 'z') {
					text = text.toUpperCase();
				}
			} catch (Exception e) {
				text = "";
			}
			this.texts[i] = text;
		}
		invalidate();
	}

	/**
	 * Same in-place reduction as setTexts without invalidate; call updateUI afterwards.
	 */
	public CircleIconViews setTexts_S(String[] texts){
		this.texts = texts;
		for(int i=0;i<texts.length;i++){
			String text;
			try {
				//只拿第一个字符
				text =texts[i].trim();
				if(text.length() > 1 && "(（【[{<".contains(String.valueOf(text.charAt(0)))){
					text = text.substring(1,2);
				}else {
					text = text.substring(0,1);
				}
				if (text.charAt(0) >= 'a' && text.charAt(0) <= 'z') {
					text = text.toUpperCase();
				}
			} catch (Exception e) {
				text = "";
			}
			this.texts[i] = text;
		}
		return this;
	}

	/**
	 * Forces a redraw after one or more _S setters.
	 */
	public void updateUI() {
		invalidate();
	}

}
