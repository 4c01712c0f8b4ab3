/*
 * Lays out a grid board of square, objective and direction-change tiles and moves them on screen.
 * Each tile is an ElementLayout holding its committed cell state and a pending newState, and the
 * Referential turns cell coordinates into pixel translations from the view size, board extent and
 * origin. Callers add elements, attach them with addElementsToLayout, record moves with
 * applyMoveToSquareCoord, then commit them at once with moveElements or with animations that can
 * also enlarge the board. Each onDraw reapplies positions and arrow colours from the committed
 * states, and finished animations report back through gc.
 */
package com.zenvetor.objectivesquare;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;

import java.util.Vector;

@TargetApi(11)
public class ScreenView11 extends ScreenView {

	// attributes
	private Bitmap b = null;
	/**
	 * Shared by drawDir and ObjectiveView for every tile; its colour is set right before each
	 * draw.
	 */
	Paint paint;
	/**
	 * ref places tiles now; newRef exists only during an animated move and replaces ref when it
	 * ends.
	 */
	private Referential ref, newRef;

	private boolean firstLaunch = true;
	/**
	 * Set while a move animation runs so setColorDirs does not overwrite the colour tween.
	 */
	private boolean isAnimated = false;
	/**
	 * lXinit and lYinit are the board size that resetBoard restores; offset is the pixel gap
	 * between tiles and at the board edges.
	 */
	private int lXinit, lYinit, offset;

	private Vector<ElementLayout> elementLayouts = null;
	/**
	 * Arrow path shared by every tile, plus the tile width it was built for.
	 */
	private Path changeDir = null;
	private int currentTileSize = 0;

	public ScreenView11(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ScreenView11(Context context) {
		super(context);
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		elementLayouts = new Vector<ElementLayout>();

		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		offset = ObjectiveSquare.dp2px(1);
		setBackgroundColor(0x00000000);
		ref = new Referential();
		this.setAnimationCacheEnabled(true);
		this.setDrawingCacheEnabled(true);

		// Lets tiles that are scaled up or overshoot during animations draw beyond their bounds.
		setClipChildren(false);

	}

	// canvas drawings
	@Override
	protected void onDraw(Canvas canvas) {
		// Update elements positions
		updateAllPositions();

		super.onDraw(canvas);
	}

	/**
	 * Recomputes the referential for the current view size, then places every element from its
	 * committed state, so a pending newState shows only after it is applied. The first pass also
	 * requests a layout so elements are measured at the tile size just computed.
	 */
	private void updateAllPositions() {

		// Update referential setup
		ref.update();

		int nbElems = elementLayouts.size();
		for (int i = 0; i < nbElems; i++) {
			ElementLayout el = elementLayouts.get(i);
			// Update element position on board:
			Point r = ref.getCoord(el.state.x, el.state.y);
			el.setTranslationX(r.x);
			el.setTranslationY(r.y);
			el.updateDirRotation(el.state.dir, false);

			// Forcing relayout:
			if (firstLaunch) {
				el.requestLayout();
			}
		}

		if (firstLaunch) {
			firstLaunch = false;
		}

		setColorDirs();
	}

	public void setColorDirs() {
		// Arrow colours come from gc.g for each square's current state; skipped while a move
		// animation runs.
		if (!isAnimated) {
			int nbElems = elementLayouts.size();
			for (int i = 0; i < nbElems; i++) {
				ElementLayout e = elementLayouts.get(i);
				ObjectiveSquare.typeElement type = e.type;
				if (type == ObjectiveSquare.typeElement.square) {
					// Update element color arrow on board :
					e.setColorDir(gc.g.getColorDir(e.color, e.state));
				}
			}
		}
	}

	@Override
	public void addElement(ObjectiveSquare.typeElement type, int x, int y, ObjectiveSquare.direction dir,
			int color, int squareId) {
		// Only stored here; the element is not shown until addElementsToLayout attaches it.
		ElementLayout e = new ElementLayout(getContext(), type, x, y, dir,
				color, squareId);
		elementLayouts.add(e);
	}

	@Override
	public void clearElements() {
		elementLayouts.clear();
	}

	@Override
	public void addElementsToLayout(boolean isVisible) {
		// Detaches elements added by an earlier call, and el.removeAllViews below clears their
		// subviews, so calling this again does not add a view that already has a parent.
		this.removeAllViews();

		int count = this.elementLayouts.size();
		for (int i = 0; i < count; i++) {
			ElementLayout el = elementLayouts.get(i);
			el.removeAllViews();

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Position comes from translation rather than layout rules: each element is pinned to
			// the top, then shifted to its cell.
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

			Point r = ref.getCoord(el.state.x, el.state.y);
			this.addView(el, lp);

			el.setTranslationX(r.x);
			el.setTranslationY(r.y);

			el.addSubViews();

			if (el.type == ObjectiveSquare.typeElement.square) {
				el.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						// Only squares react, and only on press-down; every touch is consumed by
						// returning true.
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							gc.clickOnElement(((ElementLayout) v).squareId, false);
							v.performClick();
							break;
						}
						return true;
					}
				});
			}

		}

	}

	@Override
	public void initBoard(int lOrig, int wOrig) {
		// Saved so resetBoard can restore the board to this size.
		this.lXinit = lOrig;
		this.lYinit = wOrig;

		resetBoard();
	}

	@Override
	public void resetBoard() {
		ref.lX = lXinit;
		ref.lY = lYinit;

		// Back to origin cell (1,1) with initialTileSize 0, so getScale returns 1 until the next
		// animated move fixes a new base size.
		ref.Xorig = 1;
		ref.Yorig = 1;
		ref.initialTileSize = 0;

		ref.update();
	}

	@Override
	public void applyMoveToSquareCoord(int squareId, Utils.Movment m) {
		// Update the state of a square
		ElementLayout ev = null;
		for (int i = 0; i < elementLayouts.size(); i++) {
			ElementLayout e = elementLayouts.get(i);
			if (e.type == ObjectiveSquare.typeElement.square) {
				if (e.squareId == squareId) {
					ev = e;
					break;
				}
			}
		}
		ev.newState = new Utils.State(m.end.x, m.end.y, m.end.dir);
	}

	@Override
	public void moveElements() {
		// Instant commit: each state takes its target, and invalidate redraws, where
		// updateAllPositions puts every tile at its new cell.
		for (int i = 0; i < elementLayouts.size(); i++) {
			ElementLayout ev = elementLayouts.get(i);
			ev.applyNewState();
		}
		invalidate();
	}

	@Override
	public void MoveWithAnimationAndResizeElements() {

		// The first animated move fixes the base tile size, so later smaller tiles become a scale
		// factor instead of a new measurement.
		ref.updateInitialTileSize();

		newRef = new Referential(ref);

		// Bounding box of the current board and every target cell. Example: Xorig 1 and lX 4 cover
		// columns 1 to 4; a square moving to x 0 gives minX 0 and maxX 4, so newRef.lX = max(4, 5)
		// = 5 and Xorig 0. The board grows but never shrinks.
		int minX = ref.Xorig;
		int minY = ref.Yorig;

		int maxX = ref.Xorig + ref.lX - 1;
		int maxY = ref.Yorig + ref.lY - 1;

		for (int i = 0; i < elementLayouts.size(); i++) {
			ElementLayout e = elementLayouts.get(i);
			minX = Math.min(minX, e.getNewState().x);
			minY = Math.min(minY, e.getNewState().y);
			maxX = Math.max(maxX, e.getNewState().x);
			maxY = Math.max(maxY, e.getNewState().y);
		}

		newRef.lX = Math.max(ref.lX, Math.abs(maxX - minX) + 1);
		newRef.lY = Math.max(ref.lY, Math.abs(maxY - minY) + 1);

		newRef.Xorig = Math.min(ref.Xorig, minX);
		newRef.Yorig = Math.min(ref.Yorig, minY);

		// Tile size for the grown board; newScale is that size over the fixed base size, e.g. 150
		// / 200 = 0.75.
		newRef.update();
		final float newScale = newRef.getScale();

		for (int i = 0; i < elementLayouts.size(); i++) {
			// la position de depart
			final ElementLayout el = elementLayouts.get(i);

			// position d'arrivee
			Utils.State newState = el.getNewState();

			// Start uses the old referential and end the new one, so tiles that do not move still
			// slide as the board re-centres.
			Point startCoord = ref
					.getCoord(el.state.x, el.state.y);
			Point endCoord = newRef.getCoord(newState.x, newState.y);
			
			// The element at index 0 is the one whose animation end swaps in newRef and tells gc
			// the action is finished.
			final boolean isTheLast = i == 0;
			final int newColor = gc.g
					.getColorDir(el.color, newState);

			ObjectAnimator tX = ObjectAnimator.ofFloat(el, "translationX",
					startCoord.x, endCoord.x);

			ObjectAnimator tY = ObjectAnimator.ofFloat(el, "translationY",
					startCoord.y, endCoord.y);

			ObjectAnimator sX = ObjectAnimator.ofFloat(el, "scaleX", newScale);
			ObjectAnimator sY = ObjectAnimator.ofFloat(el, "scaleY", newScale);

			ValueAnimator colorAnim = ValueAnimator.ofFloat(0, 1);
			colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float value = ((float) animation.getAnimatedValue());
					// Blends each RGB channel from el.colorDir toward newColor; since setColorDir
					// overwrites el.colorDir on every update, each step starts from the latest
					// colour, and Color.rgb yields full opacity.
					int red = (int) (Color.red(el.colorDir) * (1 - value) + Color
							.red(newColor) * value);
					int green = (int) (Color.green(el.colorDir) * (1 - value) + Color
							.green(newColor) * value);
					int blue = (int) (Color.blue(el.colorDir) * (1 - value) + Color
							.blue(newColor) * value);

					el.setColorDir(Color.rgb(red, green, blue));
				}
			});
			
			
			AnimatorSet animSet = new AnimatorSet();
			animSet.setDuration(250);
			animSet.setInterpolator(new AccelerateDecelerateInterpolator());
			animSet.playTogether(tX, tY, sX, sY, colorAnim);

			// The arrow turns on its own animator with a 200 ms delay, outside this 250 ms set.
			boolean rotationNeeded = el.state.dir != newState.dir;
			if (rotationNeeded) {
				el.updateDirRotation(newState.dir, true);
			}

			animSet.addListener(new AnimatorListenerAdapter() {

				 @Override
				 public void onAnimationStart(Animator animation) {
				 isAnimated = true;
				 }

				public void onAnimationEnd(Animator animation) {
					// applique les nouvelles valeurs
					el.applyNewState();

					if (isTheLast && newRef != null) {
						ref = newRef;
						newRef = null;
					}
					// Any element's end clears the flag, letting setColorDirs run again.
					isAnimated = false;
					el.setColorDir(newColor);
					if (isTheLast) {
						gc.actionFinished();
					}
				}
			});

			animSet.start();

		}

	}

	@Override
	public void pullOffGame() {

		int size = elementLayouts.size();

		ref.update();

		for (int i = 0; i < size; i++) {

			// Only the last element's end reports gameIsPulledOff; with no elements it is never
			// reported.
			final boolean isLast = i == (size - 1);

			ElementLayout el = elementLayouts.get(i);
			ObjectAnimator sX = ObjectAnimator.ofFloat(el, "scaleX", 0);
			ObjectAnimator sY = ObjectAnimator.ofFloat(el, "scaleY", 0);

			AnimatorSet animSet = new AnimatorSet();
			animSet.setDuration(500);
			animSet.playTogether(sX, sY);
			animSet.setInterpolator(new AnticipateInterpolator());
			animSet.addListener(new AnimatorListenerAdapter() {

				public void onAnimationEnd(Animator animation) {
					if (isLast)
						gc.gameIsPulledOff();
				}
			});

			animSet.start();
		}

	}

	@Override
	public void pullOnGame() {
		int size = elementLayouts.size();

		for (int i = 0; i < size; i++) {

			ElementLayout el = elementLayouts.get(i);
			// Grows each tile from nothing to full size with overshoot; no completion is reported.
			ObjectAnimator sX = ObjectAnimator.ofFloat(el, "scaleX", 0, 1);
			ObjectAnimator sY = ObjectAnimator.ofFloat(el, "scaleY", 0, 1);

			AnimatorSet animSet = new AnimatorSet();
			animSet.setDuration(500);
			animSet.playTogether(sX, sY);
			animSet.setInterpolator(new OvershootInterpolator());
			animSet.start();
		}
	}

	@Override
	public void hideElements() {
		int size = elementLayouts.size();
		for (int i = 0; i < size; i++) {
			ElementLayout el = elementLayouts.get(i);
			// INVISIBLE hides the tiles but keeps them in the layout.
			el.setVisibility(INVISIBLE);
		}
	}

	/**
	 * Draws the direction triangle, pointing up before rotation. The path is rebuilt only when the
	 * canvas width changes, and a zero width draws nothing. Example w 130: d = 20, mid = 65,
	 * giving points (85,71), (45,71) and (65,52).
	 */
	private void drawDir(Canvas canvas, int colorDir) {

		int w = canvas.getWidth();
		if (w == 0) {
			return;
		}
		if (w != currentTileSize) {
			changeDir = new Path();
			changeDir.setFillType(Path.FillType.EVEN_ODD);
			int d = (int) ((w) / 6.5f);

			int mid = w / 2;

			changeDir.moveTo(mid + d, mid + d / 3);
			changeDir.lineTo(mid - d, mid + d / 3);

			changeDir.lineTo(mid, mid - 2 * d / 3);

			changeDir.close();

			currentTileSize = w;
		}

		paint.setColor(colorDir);
		canvas.drawPath(changeDir, paint);
	}

	/**
	 * Maps board cells to pixel offsets: Xorig and Yorig are the cell at the top-left, lX by lY
	 * the visible cell count, tileSize the cell edge in pixels.
	 */
	class Referential {
		int Xorig = 1, Yorig = 1, lX = 0, lY = 0;
		int tileSize = 0, XOffset = 0, YOffset = 0, initialTileSize = 0;

		// Constructeur par copie
		Referential(Referential r) {
			this.lX = r.lX;
			this.lY = r.lY;
			this.Xorig = r.Xorig;
			this.Yorig = r.Yorig;

			this.tileSize = r.tileSize;
			this.XOffset = r.XOffset;
			this.YOffset = r.YOffset;
			this.initialTileSize = r.initialTileSize;
		}

		Referential() {

		}

		/**
		 * Does nothing until the board has a size. The tile fits the limiting side with
		 * offset-wide gaps, capped at the size that fits four tiles across the shorter side, and
		 * leftover space is split to centre the board. Example w 1000, h 1500, offset 2, 3 by 3:
		 * cap (1000 - 10) / 4 = 247, width fit (1000 - 8) / 3 = 330, so tileSize 247, XOffset 125,
		 * YOffset 375.
		 */
		void update() {
			if (lX == 0 || lY == 0)
				return;
			int w = ScreenView11.this.getWidth()
					- ScreenView11.this.getPaddingLeft()
					- ScreenView11.this.getPaddingRight();
			int h = ScreenView11.this.getHeight()
					- ScreenView11.this.getPaddingTop()
					- ScreenView11.this.getPaddingBottom();

			int maxTileSize = 0;
			int maxX = 4, maxY = 4;
			if (h < w)
				maxTileSize = (h - 5 * ScreenView11.this.offset) / maxY;
			else
				maxTileSize = (w - 5 * ScreenView11.this.offset) / maxX;

			if ((float) lY / lX > (float) h / w) {
				tileSize = Math.min(
						(h - (lY + 1) * ScreenView11.this.offset) / lY,
						maxTileSize);
			} else {
				tileSize = Math.min(
						(w - (lX + 1) * ScreenView11.this.offset) / lX,
						maxTileSize);
			}

			XOffset = (w - (lX + 1) * ScreenView11.this.offset - tileSize * lX) / 2;
			YOffset = (h - (lY + 1) * ScreenView11.this.offset - tileSize * lY) / 2;
		}

		Point getCoord(int x, int y) {
			// scaleShift equals (initialTileSize - tileSize) / 2, e.g. 25 for 200 and 150, so a
			// view of the base size scaled about its centre shows its edge at the cell; cells left
			// of or above the origin give negative coordinates.
			int scaleShift = (int) (tileSize * (1 / getScale() - 1) / 2.f);
			int x_coord = XOffset + ScreenView11.this.offset
					+ (x - Xorig)
					* (tileSize + ScreenView11.this.offset)
					- scaleShift;
			int y_coord = YOffset + ScreenView11.this.offset
					+ (y - Yorig)
					* (tileSize + ScreenView11.this.offset)
					- scaleShift;
			return new Point(x_coord, y_coord);
		}

		float getScale() {
			// Stays 1 until updateInitialTileSize has fixed a base size.
			return initialTileSize == 0 ? 1 : (float) tileSize / initialTileSize;
		}

		void updateInitialTileSize() {
			// Sets the base only once; resetBoard clears it.
			if (initialTileSize == 0 && tileSize != 0) {
				initialTileSize = tileSize;
			}
		}
	}

	/**
	 * One tile: state is its committed cell and arrow direction, newState a target waiting for
	 * applyNewState; squares paint their colour as background, and objectives add a circle view.
	 */
	class ElementLayout extends RelativeLayout {
		float scale = 1.0f;
		boolean nextTimeScale = false;
		Utils.State state = null, newState = null;

		ObjectiveView objectiveV = null;
		DirectionView directionV = null;

		private ObjectiveSquare.typeElement type;
		private int color, colorDir, squareId;

		private ObjectiveSquare.direction oldDir = null;

		public ElementLayout(Context context, ObjectiveSquare.typeElement type, int x, int y,
				ObjectiveSquare.direction dir, int color, int squareId) {
			super(context);

			this.type = type;
			this.state = new Utils.State(x, y, dir);
			this.color = color;
			this.colorDir = Color.TRANSPARENT;
			this.squareId = squareId;

			this.setAnimationCacheEnabled(false);
			setClipChildren(false);
			setWillNotDraw(false);

			if (type == ObjectiveSquare.typeElement.objective)
				objectiveV = new ObjectiveView(context);

			directionV = new DirectionView(context);

			if (type == ObjectiveSquare.typeElement.square)
				setBackgroundColor(color);
			else
				setBackgroundColor(0x00000000);

		}

		@SuppressWarnings("deprecation")
		private void addSubViews() {

			if (type == ObjectiveSquare.typeElement.objective) {
				LayoutParams lp1 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				addView(objectiveV, lp1);
			}

			LayoutParams lp2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			addView(directionV, lp2);
		}

		Utils.State getNewState() {
			// Falls back to the committed state, so tiles without a pending move count at their
			// current cell.
			return (newState == null) ? state : newState;
		}

		void applyNewState() {
			if (newState != null) {
				state = new Utils.State(newState);
				newState = null;
			}
		}

		void setColorDir(int color) {
			this.colorDir = color;
			directionV.invalidate();
		}

		/**
		 * Maps haut, droite, bas and gauche to 0, 90, 180 and 270 degrees. When animated, the
		 * start angle shifts by a full turn if that is nearer: from 270 to 0 it starts at -90 and
		 * turns 90 degrees instead of 270. Quarter turns take 400 ms with mild overshoot, larger
		 * ones 300 ms with stronger overshoot.
		 */
		void updateDirRotation(ObjectiveSquare.direction newDir, boolean withAnim) {
			if (newDir != null) {
				float angle = 0;
				switch (newDir) {
				case haut:
					angle = 0f;
					break;
				case droite:
					angle = 90f;
					break;
				case bas:
					angle = 180f;
					break;
				case gauche:
					angle = 270f;
					break;
				}
				if (withAnim) {
					float curRot = directionV.getRotation();
					float rotDiff = Math.abs(angle - curRot);
					// take the shorter way round
					if (Math.abs(angle - (curRot + 360)) < rotDiff) {
						curRot += 360;
					} else if (Math.abs(angle - (curRot - 360)) < rotDiff) {
						curRot -= 360;
					}
					rotDiff = Math.abs(angle - curRot);

					ObjectAnimator r = ObjectAnimator.ofFloat(directionV,
							"rotation", curRot, angle);
					r.setStartDelay(200);
					if (rotDiff <= 90) {
						r.setDuration(400);
						r.setInterpolator(new OvershootInterpolator(1.5f));
					} else {
						r.setDuration(300);
						r.setInterpolator(new OvershootInterpolator(3.f));
					}
					r.start();
				} else {
					directionV.setRotation(angle);
				}
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

			// Every tile is forced to the current tile size, whatever the parent offers.
			setMeasuredDimension(ref.tileSize, ref.tileSize);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(ref.tileSize, ref.tileSize, oldw, oldh);

		}

		class DirectionView extends View {

			public DirectionView(Context context) {
				super(context);
			}

			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

				setMeasuredDimension(ref.tileSize, ref.tileSize);
			}

			@Override
			protected void onDraw(Canvas canvas) {
				// Squares draw their arrow in colorDir, direction-change tiles draw a grey one,
				// and objectives draw none here.
				switch (type) {
				case square:
					if (oldDir == null)
						drawDir(canvas, colorDir);
					else {
						drawDir(canvas, colorDir);
						oldDir = null;
					}
					break;
				case changeDir:
					drawDir(canvas, getResources().getColor(R.color.grey));
					break;
				default:
					break;
				}
				super.onDraw(canvas);
			}
		}

		// ball class
		class ObjectiveView extends View {

			public ObjectiveView(Context context) {
				super(context);
			}

			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

				setMeasuredDimension(ref.tileSize, ref.tileSize);
			}

			@Override
			protected void onDraw(Canvas canvas) {

				int w = canvas.getWidth();
				paint.setColor(color);
				// A filled circle in the element colour, half the tile wide, at its centre.
				canvas.drawCircle(w / 2, w / 2, w / 4, paint);

				super.onDraw(canvas);
			}

		}
	}

}
