package com.zenvetor.objectivesquare;

import static com.zenvetor.objectivesquare.ObjectiveSquare.color;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.zenvetor.objectivesquare.LevelManager.Level;
import com.zenvetor.objectivesquare.ObjectiveSquare.direction;
import com.zenvetor.objectivesquare.Utils.Element;

/**
 * View that draws a level preview and can render itself to a bitmap of a requested size.
 */
public class Thumbail extends View {

	Level level=null;
	int tileSize;
	int XOffset, YOffset;
	
	private Path changeDirs[]=null;
	
	Paint paint;
	Game g;
	
	public Thumbail(Context context, AttributeSet attrs)
	{
		super(context,attrs);
		paint=new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		changeDirs=new Path[4];
		g=new Game();
		setDrawingCacheEnabled(true);
	}
	
	/**
	 * Load level and set various variables needed for drawing
	 */
	void setLevel(int s, int l)
	{
		LevelManager lm=LevelManager.getInstance();
		level=lm.getLevel(s,l);
		g.setLevel(s, l);
	}
	
	/**
	 * Update size for level drawing
	 */
	void updateTileSize()
	{
		// Without a level the size and offsets keep their previous values.
		if (level!=null)
		{
			int w=getWidth()-getPaddingLeft()-getPaddingRight();
			int h=getHeight()-getPaddingTop()-getPaddingBottom();
			int maxTileSize;
			// A tile is never larger than a quarter of the shorter side, so very small levels stay
			// small.
			if (h<w)
				maxTileSize=h/4;
			else
				maxTileSize=w/4;
			// The axis whose level-to-view ratio is larger limits the tile size. For example, with
			// w=400, h=200 and an 8x2 level, 2/8 < 200/400, so tileSize=min(400/8, 200/4)=50.
			if((float)level.lY/level.lX>(float)h/w)
				tileSize=Math.min(h/level.lY,maxTileSize);
			else
				tileSize=Math.min(w/level.lX,maxTileSize);
			// Centres the grid inside the padded area. In the example above, XOffset=(400-400)/2=0
			// plus the left padding.
			XOffset=(w-tileSize*level.lX)/2+getPaddingLeft();
			YOffset=(h-tileSize*level.lY)/2+getPaddingTop();
		}
	}
	
	/**
	 * Get screen pixel for X coordinate
	 * @param x: level corresponding X coordinate
	 * @return
	 */
	private int getX(int x)
	{
		// Level coordinates start at 1, so column 1 maps to XOffset.
		return XOffset+(x-1)*tileSize;
	}
	
	/**
	 * Get screen pixel for Y coordinate
	 * @param y: level corresponding Y coordinate
	 * @return
	 */
	private int getY(int y)
	{
		return YOffset+(y-1)*tileSize;
	}
	
	/**
	 * Draws the level thumbnail
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		if (level!=null)
		{
			// Recomputed on every draw because getBitmap lays the view out at a new size just
			// before drawing.
			updateTileSize();
			initDirPath();
			for(int i=0;i<level.nbSquares;i++)
			{
				Element o=level.objectives.get(i);
	            // An objective with x of 0 is not drawn.
	            if (o.x!=0)
	            {
	            	paint.setColor(color(o.color));
	            	canvas.drawCircle(getX(o.x)+tileSize/2, getY(o.y)+tileSize/2, tileSize/4, paint);
	            }
			}
	        // Squares are drawn after objectives, so a square covers an objective on the same
	        // tile.
	        for(int i=0;i<level.nbSquares;i++)
	        {
	            Element s=level.squares.get(i);
	            paint.setColor(color(s.color));
	            int X=getX(s.x), Y=getY(s.y);
	            canvas.drawRect(X, Y, X+tileSize,Y+tileSize, paint);
	            drawDir(X, Y, canvas, s.dir, g.getColorDir(color(s.color),s.getState()));
	        }
	        for(int i=0;i<level.nbChangeDir;i++)
	        {
	            Element c=level.changeDirs.get(i);
	            drawDir(getX(c.x), getY(c.y), canvas, c.dir, Color.BLACK);
	        }
			
			super.onDraw(canvas);
		}
		else
			super.onDraw(canvas);
	}
	
	/**
	 * Draw a direction arrow on the canvas
	 * @param x: screen pixel X coordinate
	 * @param y: screen pixel Y coordinate
	 * @param canvas: canvas
	 * @param dir: direction
	 * @param color: brush color
	 */
	 private void drawDir(int x, int y, Canvas canvas, direction dir, int color)
	{
		// getPathDir returns a new path, so translating it here changes no other drawing.
		Path p=getPathDir(dir);
		paint.setColor(color);
		Matrix translateMatrix= new Matrix();
		translateMatrix.setTranslate(x, y);
		p.transform(translateMatrix);
		canvas.drawPath(p, paint);
	}
	 
	 /**
	  * Init direction drawing paths
	  */
	 private void initDirPath()
	 {
		 for (direction dir : direction.values())
		 {
			 changeDirs[dir.ordinal()]=getPathDir(dir);
		 }
	 }
	
	 /**
	  * Get path corresponding to the direction
	  * @param dir: direction
	  * @return
	  */
	 private Path getPathDir(direction dir)
	{
		Path path = new Path();
		path.setFillType(Path.FillType.EVEN_ODD);
		// Arrow size, with integer truncation at each step. For tileSize=50: 50/6.5 gives 7, 7*1.5
		// gives 10, mid=25. The triangle is (35,28), (15,28), (25,19), pointing up.
		int dim=(int)(tileSize/6.5f);
		dim=(int)(dim*1.5f);
		int mid=tileSize/2;
		path.moveTo(mid+dim, mid-dim*-1/3);
	    path.lineTo(mid-dim, mid-dim*-1/3);
	    path.lineTo(mid, mid-dim*2/3);
	    path.close();
	    int angle=0;
	    switch(dir)
	    {
	        case haut: angle=0; break;
	        case droite: angle=90; break;
	        case bas: angle=180; break;
	        case gauche: angle=-90; break;
	    }
		Matrix matrix = new Matrix();
	    // Rotates about the tile centre. With the y axis pointing down, 90 turns the upward arrow
	    // to the right.
	    matrix.postRotate(angle, tileSize/2, tileSize/2);
	    path.transform(matrix);
		return path;
	}
	
	/**
	 * Get Bitmap of the level
	 * @param width, height: size of the bitmap wanted
	 * @return
	 */
	Bitmap getBitmap(int width, int height)
	{
		invalidate();
		return getScreenViewBitmap(this,width,height);
	}
	
	/**
	 * Get Bitmap from a view
	 * @param v: view to translate
	 * @param width, height: size of the bitmap wanted
	 * @return
	 */
	private Bitmap getScreenViewBitmap(View v, int width, int height) 
	{
		v.setDrawingCacheEnabled(true);  
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); 
        // Laying out at the requested size makes getWidth and getHeight match it for
        // updateTileSize.
        v.layout(0, 0, width,height); 
        v.buildDrawingCache(true); 
        // Copies the cache before it is disabled, because disabling it releases the cached bitmap.
        Bitmap b = Bitmap.createBitmap(v.getDrawingCache()); 
        v.setDrawingCacheEnabled(false); 
        return b;

	}
	
	/**
	 * Get Bitmap from any view
	 * @param view: view to translate
	 * @return
	 */
	public static Bitmap loadBitmapFromView(View view) {
        Bitmap returnedBitmap = null;
        
        // Returns null for a view with no size yet, since a bitmap cannot have a zero dimension.
        if (view.getWidth()>0 && view.getHeight()>0)
        {
	        returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(returnedBitmap);
	        Drawable bgDrawable =view.getBackground();
	        if (bgDrawable!=null)
	        	bgDrawable.draw(canvas);
	        else
	        	canvas.drawColor(Color.TRANSPARENT);
	        view.draw(canvas);
        }
        return returnedBitmap;
	}
}
