/*
 * Draws one square board cell whose look is set by layout attributes read once in the constructor.
 * The first character of each string attribute is mapped by ObjectiveSquare helpers to the element
 * type, colours and direction. init() builds the two paints and calls update(), which copies the
 * colours into them and, for square cells, sets a pressed/normal background. onMeasure keeps the
 * view square, so onDraw and drawDir use the width for both sides.
 */
package com.zenvetor.objectivesquare;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Square view that draws one board element according to its type: a direction arrow, a centered
 * dot, or a grey arrow, from the custom attributes typeElement, color, colorDir, direction and
 * scaleDir.
 */
class MainElementImageView extends ImageView {
	private ObjectiveSquare.direction dir;
	private ObjectiveSquare.typeElement type;
	private int color;
	private int colorDir;
	/**
	 * Size multiplier for the arrow in drawDir; stays 1 unless scaleDir is given.
	 */
	private float scaleDir = 1.0f;
	Paint paint = null;
	Paint paintDir = null;

	public MainElementImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		// In the layout editor no attributes are read and type stays null, so onDraw draws nothing
		// in that mode.
		if (!isInEditMode()) {
			TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
					R.styleable.MainElementImageView, 0, 0);
			try {

				// Extract custom attributes into member variables
				String ElementView_typeElement = a.getString(R.styleable.MainElementImageView_typeElement);
				String ElementView_color = a.getString(R.styleable.MainElementImageView_color);
				String ElementView_colorDir = a.getString(R.styleable.MainElementImageView_colorDir);
				String ElementView_direction = a.getString(R.styleable.MainElementImageView_direction);
				String ElementView_scaleDir = a.getString(R.styleable.MainElementImageView_scaleDir);

				// typeElement must be present, since its first character is read directly; the
				// other attributes are optional and keep their defaults when absent.
				type = ObjectiveSquare.typeFromChar((ElementView_typeElement.charAt(0)));
				if (ElementView_color != null) {
					color = ObjectiveSquare.color((ElementView_color.charAt(0)));
				}
				// Without colorDir, square cells get white arrows and changeDir cells grey ones;
				// any other type keeps 0.
				if (ElementView_colorDir == null) {
					if (type == ObjectiveSquare.typeElement.square) {
						colorDir = getResources().getColor(R.color.white);
					} else if (type == ObjectiveSquare.typeElement.changeDir) {
						colorDir = getResources().getColor(R.color.grey);
					}
				} else {
					colorDir = ObjectiveSquare.color((ElementView_colorDir.charAt(0)));
				}
				if (ElementView_direction != null) {
					dir = ObjectiveSquare.D((ElementView_direction.charAt(0)));
				}
				if (ElementView_scaleDir != null) {
					scaleDir = Float.parseFloat(ElementView_scaleDir);
				}
			} finally {
				a.recycle();
			}
		}
		init();

	}

	private void init() {
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);

		paintDir = new Paint();
		paintDir.setStyle(Paint.Style.FILL);

		update();

	}

	/**
	 * Call this again after the colours or type change so the paints and background follow them.
	 * For a square, the pressed state shows the colour brightened by 1.3 and every other state
	 * shows the plain colour.
	 */
	public void update() {
		paint.setColor(color);
		paintDir.setColor(colorDir);
		if (type == ObjectiveSquare.typeElement.square) {
			// background clicked
			StateListDrawable states = new StateListDrawable();
			states.addState(new int[] { android.R.attr.state_pressed },
					new ColorDrawable(getClickedColor()));
			states.addState(new int[] {}, new ColorDrawable(color));
			ObjectiveSquare.setBackground(this, states);
		}
	}

	public int getClickedColor() {
		return ObjectiveSquare.modifyBrightness(color, 1.3f);
	}

	/**
	 * Under AT_MOST, min(-1, size) stays -1, so only EXACTLY fixes a side. An unfixed side copies
	 * the other, and the result is the smaller side, at least 1. Example: width EXACTLY 200 and
	 * height AT_MOST 300 gives 200x200; with no EXACTLY side the view is 1x1.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int desiredWidth = -1;
		int desiredHeight = -1;

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width = desiredWidth;
		int height = desiredHeight;

		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(desiredWidth, widthSize);
		}

		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(desiredHeight, heightSize);
		}

		if (width == -1) {
			width = height;
		} else if (height == -1) {
			height = width;
		}
		int dim = Math.max(Math.min(width, height), 1);
		setMeasuredDimension(dim, dim);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (isInEditMode() == false) {
			final int size = getWidth();
			switch (type) {
			case square:
				if (dir != null)
					drawDir(canvas, dir, colorDir);
				break;
			case objective:
				// The objective is a dot at the centre whose radius is a quarter of the side.
				canvas.drawCircle(size / 2, size / 2, size / 4, paint);
				break;
			case changeDir:
				drawDir(canvas, dir, getResources().getColor(R.color.grey));
				break;
			}
		}
		// The base ImageView draws after the shapes, so any image drawable lies on top of them.
		super.onDraw(canvas);
	}

	/**
	 * Builds an upward triangle around the centre, then rotates it to the direction. Example: size
	 * 130 and scaleDir 1 give dim 20 and mid 65; -20/3 is -6, so the base runs from (45,71) to
	 * (85,71) and the tip sits at (65,52).
	 */
	private void drawDir(Canvas canvas, ObjectiveSquare.direction d, int color) {

		Path path = new Path();
		path.setFillType(Path.FillType.EVEN_ODD);
		final int size = getWidth();
		final int dim = (int) ((size / 6.5f) * scaleDir);
		final int mid = size / 2;
		path.moveTo(mid + dim, mid - -dim / 3);
		path.lineTo(mid - dim, mid - -dim / 3);
		path.lineTo(mid, mid - dim * 2 / 3);
		path.close();
		int angle = 0;

		// Rotation is clockwise about the centre: haut keeps the tip up, droite turns it right,
		// bas down and gauche left.
		switch (d) {
		case haut:
			angle = 0;
			break;
		case droite:
			angle = 90;
			break;
		case bas:
			angle = 180;
			break;
		case gauche:
			angle = -90;
			break;
		}
		Matrix mx = new Matrix();
		mx.postRotate(angle, size / 2, size / 2);
		path.transform(mx);
		canvas.drawPath(path, paintDir);
	}

}
