/*
 * An ImageView that clips its content to a rounded rectangle before the base class draws the
 * image.
 */
package com.galrolin.caisse.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ItemImageView extends ImageView {
	public static float radius = 10.0f;
	
	
    public ItemImageView(Context context) {
        super(context);
    }

    public ItemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemImageView(Context context, AttributeSet attrs, int definStyle) {
        super(context, attrs, definStyle);
    }
    
    
    @Override
	protected void onDraw(Canvas canvas) {

		// Clip the drawing to a rounded rectangle
		Path path = new Path();
	
		// The rectangle spans the whole view, with corner radii of 6 pixels on both axes.
		path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), 6, 6,
				Path.Direction.CW);
	
		
		  // The clip has to be set before super.onDraw so that the image drawing stays inside it.
		  canvas.clipPath(path);
		  
		  
		super.onDraw(canvas);
	}
    

    
}
