/*
 * A Button that, given a non-empty indicator string, draws a bullet image in its top-right corner
 * with the string centred on it, on top of the normal button drawing. Every constructor runs
 * initialize, which sets up the white, bold, anti-aliased paint and loads the bitmap. setIndicator
 * only stores the string, so callers must invalidate to see the change.
 */
package com.brasaren;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

public class CustomButtonIndicator extends Button {

	private final Paint paint = new Paint();

	private String indicator = "";
	private Bitmap bulletBitmap;
	private float indicatorPadding;

	public CustomButtonIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public CustomButtonIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public CustomButtonIndicator(Context context) {
		super(context);
		initialize(context);
	}

	public void initialize(Context context) {
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setFakeBoldText(true);
		paint.setColor(Color.WHITE);

		bulletBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bullet);
		// This is 10dp converted to pixels, used both as the gap from the right edge and as the
		// gap from the top.
		indicatorPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
	}

	public void setIndicator(String indicator) {
		this.indicator = indicator;
	}

	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A null or empty indicator draws only the plain button.
        if (indicator != null && !indicator.equals("")) {
			canvas.drawBitmap(bulletBitmap, getWidth() - bulletBitmap.getWidth() - indicatorPadding, indicatorPadding, paint);

			Rect textBounds = new Rect();
			paint.getTextBounds(indicator, 0, indicator.length(), textBounds);
			// Example: a width of 200, a 40x40 bullet, padding of 10 and text bounds of 20x14 put
			// the bullet at x 150, y 10 and the text at x 160 with baseline 37, which centres it
			// on the bullet. Halves of integer sizes round down.
			canvas.drawText(indicator, getWidth() - bulletBitmap.getWidth() / 2 - textBounds.width() / 2 - indicatorPadding, indicatorPadding + textBounds.height() / 2 + bulletBitmap.getHeight() / 2, paint);
		}
    }

}
