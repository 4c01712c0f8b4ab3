/*
 * Lays out and animates the pieces of a square board game inside a RelativeLayout. Each piece is
 * an ElementLayout child, and a Referential turns its grid cell (state) into pixel margins that
 * fit the grid to the view. Callers add elements, attach them with addElementsToLayout, and record
 * moves with applyMoveToSquareCoord. They then either snap the pieces with moveElements or animate
 * them with MoveWithAnimationAndResizeElements, which grows the grid to hold every target cell.
 * While isAnimated is set, onDraw skips repositioning so margins are not rewritten under a running
 * animation, and gc is called back for touches and when animations end.
 */
package com.zenvetor.objectivesquare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import java.util.Vector;

public class ScreenView7 extends ScreenView {
	/**
	 * Snapshot of the view taken once after the first layout; null if the view had no size then.
	 */
	private Bitmap bitmap=null;
	Paint paint;
	/**
	 * Current grid mapping read by layout, measuring and drawing; replaced by newRef only when the
	 * last element's move animation ends.
	 */
	private Referential ref;
	/**
	 * Set when a move animation starts and cleared when one ends; onDraw and setColorDirs do
	 * nothing while it is true.
	 */
	private boolean isAnimated=false;
	private Vector<ElementLayout> elementLayouts=null;
	private int offset;//margin between two tiles, in pixel
	private Path[] changeDirs=null;//pre calculated changeDirection shapes
	/**
	 * Target grid of a running animated move, null otherwise.
	 */
	private Referential newRef;
	private int currentTileSize=0;
	/**
	 * Grid size given to initBoard, restored by each resetBoard.
	 */
	private int lXinit,lYinit;

	public ScreenView7(Context context) {
		super(context);
		init();
	}

	public ScreenView7(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	private void init(){
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		elementLayouts=new Vector<ElementLayout>();	
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		setBackgroundColor(Color.TRANSPARENT);
		ref=new Referential();
		changeDirs=new Path[4];

		setAnimationCacheEnabled(true);
		setDrawingCacheEnabled(true);
		setClipChildren(false);
		
		final ViewTreeObserver textViewTreeObserver=getViewTreeObserver();
		// The listener removes itself on its first call, so the snapshot is taken once, as soon as
		// the view has been laid out.
		textViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				bitmap = loadBitmapFromView(ScreenView7.this);
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}

		});
	}
	
	/**
	 * Renders v into a new ARGB_8888 bitmap of its current size, painting the background drawable
	 * first; returns null when either side is zero, since a zero-size bitmap cannot be created.
	 */
	public static Bitmap loadBitmapFromView(View v) {
		Bitmap returnedBitmap;
		if(v.getWidth()>0&&v.getHeight()>0){
			returnedBitmap = Bitmap.createBitmap(v.getWidth(),v.getHeight()
					,Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(returnedBitmap);
			Drawable bgDrawable =v.getBackground();
			
			if (bgDrawable!=null) { 
				bgDrawable.draw(canvas);
			} else{
				canvas.drawColor(Color.TRANSPARENT);
			}
			v.draw(canvas);
		}else{
			returnedBitmap=null;
		}
		return returnedBitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(!isAnimated){
			// offset is refreshed first because Referential.update and getCoord both read it.
			offset=ObjectiveSquare.dp2px(1.0f);
			updateAllPositions();
			setColorDirs();
			super.onDraw(canvas);
		}
	}

	/**
	 * Refits the grid to the current view size, then moves every element to the margins of its
	 * state cell.
	 */
	private void updateAllPositions(){
		this.ref.update();
		int nbElems=elementLayouts.size();
		for(int i=0;i<nbElems;i++){
			View v=elementLayouts.get(i);
			updateAPosition(v);
		}
	}
	/**
	 * Only the margins change; the view must already hold RelativeLayout params, as
	 * addElementsToLayout gives it.
	 */
	private void updateAPosition(View v){
		Point coord;
		coord=ref.getCoord(((ElementLayout)v).state.x,((ElementLayout)v).state.y);
		RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)v.getLayoutParams();
		lp.leftMargin=coord.x;
		lp.topMargin=coord.y;
		v.setLayoutParams(lp);
	}
	public void setColorDirs(){
		//for each square, set the colorDir for all the corresponding viewsquare elements
		if(!isAnimated){
			int nbElems=elementLayouts.size();
			for(int i=0;i<nbElems;i++){
				ElementLayout element=elementLayouts.get(i);
				ObjectiveSquare.typeElement type=element.type;
				if(type==ObjectiveSquare.typeElement.square){
					// Only squares get a direction colour, taken from gc.g for the square's colour
					// and current state.
					element.setColorDir(gc.g.getColorDir(element.color,element.state));
				}
			}
		}
	}
	@Override
	public void addElement(ObjectiveSquare.typeElement type,int x,int y,ObjectiveSquare.direction dir,int color,int squareId){
		// Elements are only recorded here; they become children when addElementsToLayout runs.
		ElementLayout element=new ElementLayout(this.getContext(),type,x,y,dir,color,squareId);
		elementLayouts.add(element);
	}
	@Override
	public void clearElements(){
		elementLayouts.clear();
	}
	@Override
	public void addElementsToLayout(boolean isVisible){
		removeAllViews();
		int count=elementLayouts.size();
		for (int i = 0; i < count; i++) {
			ElementLayout element = elementLayouts.get(i);
			// Each element is emptied before being re-added so addSubViews can attach its child
			// views again, since a view that still has a parent cannot be added.
			element.removeAllViews();

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			Point coord=ref.getCoord(element.state.x, element.state.y);
			lp.leftMargin=coord.x;
			lp.topMargin=coord.y;
			addView(element,lp);
			element.addSubViews();
			if(element.type==ObjectiveSquare.typeElement.square){
				element.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						switch(event.getAction()){
						// Only ACTION_DOWN reports the square; returning true consumes every event
						// of the gesture.
						case MotionEvent.ACTION_DOWN:
							ScreenView7.this.gc.clickOnElement(((ElementLayout)v).squareId,false);
							break;
						}
						return true;
					}
				});
			}
		}
	}
	@Override
	public void initBoard(int lXOrig,int lYOrig) {
		lXinit=lXOrig;
		lYinit=lYOrig;
		resetBoard();
	}
	@Override
	public void resetBoard() {
		// Puts cell (1,1) back at the top-left of a grid of the initial size and refits it to the
		// view.
		ref.lX=lXinit;
		ref.lY=lYinit;
		ref.Xorig=1;
		ref.Yorig=1;
		ref.update();
	}		
	@Override
	public void applyMoveToSquareCoord(int squareId,Utils.Movment m){
		ElementLayout ev=null;
		// Stores the move's end cell and direction as the first matching square's pending
		// newState; nothing moves on screen until moveElements or
		// MoveWithAnimationAndResizeElements applies it.
		for(int i=0;i<elementLayouts.size();i++){
			ElementLayout element=elementLayouts.get(i);
			if(element.type==ObjectiveSquare.typeElement.square&&element.squareId==squareId){
				ev=element;
				break;
			}
		}
		ev.newState=new Utils.State(m.end.x,m.end.y,m.end.dir);
	}
	
	@Override
	public void moveElements() {
		// Commits every pending state at once; invalidate leads to onDraw, which repositions the
		// elements for their new cells.
		for(int i=0;i<elementLayouts.size();i++){
			ElementLayout ev=elementLayouts.get(i);
			ev.applyNewState();
		}
		this.invalidate();
	}
	
	@Override
	public void MoveWithAnimationAndResizeElements(){
		newRef=new Referential(ref);
		//looking for the final grid bounds:
		int minX=ref.Xorig;
		int minY=ref.Yorig;
		int maxX=ref.Xorig+ref.lX-1;
		int maxY=ref.Yorig+ref.lY-1;
		
		for(int i=0;i<elementLayouts.size();i++){
			ElementLayout element=elementLayouts.get(i);
			minX=Math.min(minX,element.getNewState().x);
			minY=Math.min(minY,element.getNewState().y);
			maxX=Math.max(maxX,element.getNewState().x);
			maxY=Math.max(maxY,element.getNewState().y);
		}
		newRef.lX=Math.max(ref.lX,Math.abs(maxX-minX)+1);
		newRef.lY=Math.max(ref.lY,Math.abs(maxY-minY)+1);
		newRef.Xorig=Math.min(ref.Xorig,minX);
		newRef.Yorig=Math.min(ref.Yorig,minY);

		// newRef computes its own tileSize and offsets, so the end coordinates below are in the
		// enlarged grid's pixels.
		newRef.update();

		for(int i=0;i<elementLayouts.size();i++){
			final ElementLayout el=elementLayouts.get(i);
			final Utils.State newState=el.getNewState();
			Point startCoord = ref.getCoord(el.state.x, el.state.y);
			Point endCoord = newRef.getCoord(newState.x, newState.y);
			// Ratio of new to old tile side, for example 160 over 197 gives about 0.81; scaling is
			// left out when it is exactly 1.
			float scale = (float) newRef.tileSize/ref.tileSize;
			final boolean isTheLast=(i==elementLayouts.size()-1);
			boolean doScale = (scale != 1.0f);

			TranslateAnimation tAnim=new TranslateAnimation(0,endCoord.x-startCoord.x,0,endCoord.y-startCoord.y);
			// true makes every animation in the set share the set's 250 ms duration and
			// decelerating interpolator.
			AnimationSet set = new AnimationSet(true);
			if(doScale){
				// The pivot is the element's top-left corner, the same point that getCoord and the
				// translation place, so the scaled tile ends exactly on its new margins.
				ScaleAnimation sAnim=new ScaleAnimation(1.0f,scale,1.0f,scale,Animation.RELATIVE_TO_SELF,0.0f, Animation.RELATIVE_TO_SELF,0.0f);
				
				set.addAnimation(sAnim);
			}
			set.addAnimation(tAnim);
			set.setDuration(250);
			set.setInterpolator(new DecelerateInterpolator());
			el.scale=scale;
			final boolean changeDirection=(el.state.dir!=newState.dir);
			
			// The arrow turns on its own child view while the element moves.
			if(changeDirection){//handle change direction animation
				el.rotateDirectionToNewDir();
			}
			set.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
					// The new direction colour is applied at the start because setColorDirs is
					// blocked while isAnimated is true.
					isAnimated=true;
					if(el.type==ObjectiveSquare.typeElement.square){
						int newColor=gc.g.getColorDir(el.color,newState);
						el.setColorDir(newColor);
					}
				}
				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					// The rotation's end also calls applyNewState; whichever runs second finds
					// newState already null and does nothing.
					el.applyNewState();//switch from state to newState
					// The grid swap waits for the last element so every target was measured
					// against the same newRef; after it, the next onDraw lays everything out with
					// the new tile size.
					if(isTheLast&&newRef!=null){
						ref=newRef;//switch to the new Referential
						newRef=null;
					}
					if(isTheLast){
						gc.actionFinished();
					}
					isAnimated=false;
				}
				
			});
			el.startAnimation(set);
		}
	}
	@Override
	public void pullOffGame(){
		int size=elementLayouts.size();
		for(int i=0;i<size;i++){
			final boolean isLast=(i==size-1);
			final ElementLayout ev=elementLayouts.get(i);
			// A separate Animation is loaded per element so each carries its own listener.
			Animation anim=AnimationUtils.loadAnimation(getContext(),R.anim.pulse_square_off);
			anim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationEnd(Animation animation) {
					if(isLast){
						gc.gameIsPulledOff();
					}
				}
			});
			updateAPosition(ev);
			ev.startAnimation(anim);
		}
	}
	@Override
	public void hideElements(){
		// INVISIBLE keeps each element's layout space, so positions are unchanged when
		// showElements makes them visible again.
		int size=elementLayouts.size();
		for(int i=0;i<size;i++){
			ElementLayout ev=elementLayouts.get(i);
			ev.setVisibility(View.INVISIBLE);
		}
	}
	public void showElements(){
		int size=elementLayouts.size();
		for(int i=0;i<size;i++){
			ElementLayout ev=elementLayouts.get(i);
			ev.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void pullOnGame(){
		int size=elementLayouts.size();
		for(int i=0;i<size;i++){
			ElementLayout ev=elementLayouts.get(i);
			Animation anim=AnimationUtils.loadAnimation(getContext(),R.anim.pulse_square_on);
			ev.startAnimation(anim);
		}
	}

	/**
	 * One tile-sized board piece: a coloured square, an objective or a direction changer. It holds
	 * its current cell and direction (state) and an optional pending newState. Child views draw
	 * the objective circle and the direction arrow, reading ref, paint and offset from the
	 * enclosing view.
	 */
	class ElementLayout extends RelativeLayout{
		private ObjectiveSquare.typeElement type;
		private int color;
		private int colorDir;
		private int squareId;
		float scale=1.0f;
		boolean nextTimeScale=false;
		Utils.State state=null,newState=null;
		ObjectiveView objectiveV=null;
		DirectionView directionV=null;
		private ObjectiveSquare.direction oldDir=null; //when change direction, it keeps its old direction when
		//animation is not over. First, draw old direction, then draw new direction
		
		public ElementLayout(Context context,ObjectiveSquare.typeElement type,int x,int y,ObjectiveSquare.direction dir,int color,int squareId) {
			super(context);	
			this.type=type;
			state=new Utils.State(x,y,dir);
			this.color=color;
			this.colorDir=0;
			this.squareId=squareId;
			setAnimationCacheEnabled(false);
			setClipChildren(false);
			// Without this the layout's onDraw is skipped and square fills are never drawn.
			setWillNotDraw(false);
			if(type==ObjectiveSquare.typeElement.objective){
				objectiveV=new ObjectiveView(context);
			}
			// Every type gets a direction view; only objectives also get the circle view.
			directionV=new DirectionView(context);
			setBackgroundColor(Color.TRANSPARENT);			
		}
		/**
		 * The direction view is added last so its arrow draws above the objective circle.
		 */
		private void addSubViews() {
			if(type==ObjectiveSquare.typeElement.objective){
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				addView(objectiveV,lp);
			}
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			addView(directionV,lp);
		}
		
		/**
		 * Returns the current state when no move is pending, so callers treat an unmoved element
		 * as moving zero cells.
		 */
		Utils.State getNewState(){
			return newState==null?state:newState;
		}
		/**
		 * Replaces state with a State built from newState and clears newState, so a second call
		 * does nothing.
		 */
		void applyNewState(){
			if(newState!=null){
				state=new Utils.State(newState);
				newState=null;
			}
		}

		void setColorDir(int color){
			colorDir=color;
			directionV.invalidate();
		}
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec,heightMeasureSpec);

			// The measured size is forced to the current tile side, whatever the parent offers.
			setMeasuredDimension(ref.tileSize,ref.tileSize);

		}
		@Override
		protected void onDraw(Canvas canvas) {
			// Only squares fill their whole area with their colour; children then draw on top.
			if(type==ObjectiveSquare.typeElement.square){
				paint.setColor(color);
				canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
			}
			super.onDraw(canvas);

		}
		
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// The super call receives the tile side instead of the reported size.
			super.onSizeChanged(ref.tileSize,ref.tileSize, oldw, oldh);
		}
		void rotateDirectionToNewDir(){
			final ObjectiveSquare.direction previousDir=state.dir;
			// Turns the arrow the short way by folding the difference into -180..180: a new angle
			// of 0 and an old one of 270 give -270, then 90. The rotation runs 250 ms about the
			// view's centre.
			int angle = (ObjectiveSquare.angleDegreeDir(getNewState().dir) - ObjectiveSquare.angleDegreeDir(state.dir)) % 360;
		    if (angle > 180) {
		        angle -= 360;
		    } else if (angle < -180) {
		        angle += 360;
		    }
			RotateAnimation rAnim=new RotateAnimation(0,angle,RotateAnimation.RELATIVE_TO_SELF,0.5f,RotateAnimation.RELATIVE_TO_SELF,0.5f);
			rAnim.setDuration(250);
			rAnim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}
				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					// oldDir holds the previous arrow for one more draw after the rotation, then
					// the new state is applied.
					oldDir=previousDir;
					applyNewState();//swap to the new direction
				}
			});
			directionV.startAnimation(rAnim);
		}		

		class DirectionView extends View{

			public DirectionView(Context context) {
				super(context);
			}
			@Override
			protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
				setMeasuredDimension(ref.tileSize,ref.tileSize);

			}

			@Override
			protected void onDraw(Canvas canvas){
				switch(type){
				case square:
						if(oldDir==null){
							drawDir(canvas, state.dir, colorDir);
						}else{
							drawDir(canvas, oldDir, colorDir);
							oldDir=null;//old direction is now sync with state direction = reset oldDir
						}
					break;
				case objective:
					break;
				// changeDir tiles always draw their arrow in the grey resource colour; objectives
				// draw none.
				case changeDir:
					drawDir(canvas,state.dir,getResources().getColor(R.color.grey));
					break;
				}
				super.onDraw(canvas);
			}


			/**
			 * The tile side is taken from this view's width, which onMeasure sets to ref.tileSize.
			 */
			private void drawDir(Canvas canvas,ObjectiveSquare.direction dir,int color){
				int tileSize=getWidth();
				if(tileSize==0){//nothing to draw while the view has no width
					return; 
				}
				if(tileSize!=currentTileSize)
					initPath(tileSize);
				Path path;
				if(tileSize==0)
					path=changeDirs[dir.ordinal()];
				else
					path=getPath(tileSize, dir);
				paint.setColor(color);				
				canvas.drawPath(path,paint);
			}
			/**
			 * Fills changeDirs with one path per direction, indexed by ordinal.
			 */
			private void initPath(int tileSize){
				for(ObjectiveSquare.direction dir:ObjectiveSquare.direction.values()){
					changeDirs[dir.ordinal()]=getPath(tileSize, dir);//contruction + rotation de path pour arriver à la direction souhaitée
				}
			}
			private Path getPath(int tileSize,ObjectiveSquare.direction direction){//ce dims = tileSize (création de la pointe de la flèche à partir de la taille des cases)
				Path path=new Path();
				path.setFillType(Path.FillType.EVEN_ODD);
				// Arrow head centred on the tile. With tileSize 130, dim is 20 and the middle is
				// 65: the base runs from x 45 to 85 at y 71 (integer -20/3 is -6), and the tip
				// sits at y 52. The shape is then rotated about the tile centre: 0 for haut, 90
				// for droite, 180 for bas, -90 for gauche.
				int dim=(int)(tileSize/6.5f);
				int middleX=tileSize/2, middleY=tileSize/2;

				//arrow head pointing up, rotated below to the wanted direction
				path.moveTo(middleX+dim,middleY-(-dim/3));
				path.lineTo(middleX-dim,middleY-(-dim/3));
				path.lineTo(middleX,middleY-2*dim/3);
				path.close();

				int angle=0;
				switch(direction){
				case haut:
					angle=0;
					break;
				case droite:
					angle=90;
					break;
				case bas:
					angle=180;
					break;
				case gauche:
					angle=-90;
					break;
				}
				Matrix matrix=new Matrix();
				matrix.postRotate(angle,tileSize/2,tileSize/2);
				path.transform(matrix);		    
				return path;
			}
		}
		/**
		 * Draws a circle in the element colour, centred on the tile, with a radius of a quarter of
		 * its width.
		 */
		class ObjectiveView extends View{
			public ObjectiveView(Context context) {
				super(context);
			}
			@Override
			protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
				setMeasuredDimension(ref.tileSize,ref.tileSize);

			}
			@Override
			protected void onDraw(Canvas canvas){
				int size=getWidth();
				paint.setColor(color);
				canvas.drawCircle(size/2,size/2,size/4,paint);
				super.onDraw(canvas);
			}
		}
	}

	/**
	 * Maps grid cells to pixel margins: cell (Xorig, Yorig) is the top-left one, lX by lY tiles
	 * fit in the view with offset pixels between and around them, and leftover space is split
	 * evenly on both sides to centre the grid.
	 */
	class Referential{
		int lX,lY;
		int Xorig=1,Yorig=1;
		int tileSize;//while the square grid always keep its ratio (determined by lX and lY), the tiles in the grid can change dimension
		//-> tileSize=side of the tile in pixel, where the square tile is included
		int XOffset,YOffset;//offsets between the origin coord and the actual grid position taking into account its center
		/**
		 * A zero size makes update do nothing until lX and lY are set.
		 */
		Referential(){
			lX=0;
			lY=0;
			tileSize=0;
			XOffset=0;
			YOffset=0;
		}
		/**
		 * Copies every field so newRef can be changed without touching ref.
		 */
		Referential(Referential r){
			this.lX=r.lX;
			this.lY=r.lY;
			this.Xorig=r.Xorig;
			this.Yorig=r.Yorig;
			this.tileSize=r.tileSize;
			this.XOffset=r.XOffset;
			this.YOffset=r.YOffset;
		}
		void update(){
			if(lX!=0&&lY!=0){
				int w=getWidth()-getPaddingLeft()-getPaddingRight();
				int h=getHeight()-getPaddingTop()-getPaddingBottom();

				// Tiles are capped at what fits 4 across the shorter side, then sized by whichever
				// grid axis is tighter relative to the view. For w 1000, h 1600, offset 2, lX 5,
				// lY 6: the cap is (1000-10)/4 = 247; 6/5 = 1.2 is not above 1.6, so width
				// decides, giving (1000-12)/5 = 197; XOffset is (1000-12-985)/2 = 1 and YOffset is
				// (1600-14-1182)/2 = 202.
				int maxTileSize;
				if(h<w)
					maxTileSize=(h-offset*5)/4;
				else
					maxTileSize=(w-offset*5)/4;
				if((float)lY/lX>(float)h/w){//plus haut que large: on commence par h/viewH ou w/ viewW
					tileSize=Math.min((h-(lY+1)*offset)/lY,maxTileSize);	
				}else{
					tileSize=Math.min((w-(lX+1)*offset)/lX,maxTileSize);
				}
				XOffset=(w-(lX+1)*offset-tileSize*(lX))/2;
				YOffset=(h-(lY+1)*offset-tileSize*(lY))/2;
			}
		}

		/**
		 * The margin is the centring offset, one offset, then one tile plus offset per cell past
		 * Xorig. With the numbers above, x 3 and Xorig 1 give 1+2+2*199 = 401; cells before Xorig
		 * give smaller, possibly negative, margins.
		 */
		Point getCoord(int x,int y){
			int xCoord=XOffset+offset+(x-Xorig)*(tileSize+offset);
			int yCoord=YOffset+offset+(y-Yorig)*(tileSize+offset);			
			return new Point(xCoord,yCoord);	
		}

	}
}
