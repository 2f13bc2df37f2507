/*
 * Turns fractions of the screen into pixel layout parameters by multiplying each fraction by the
 * display width or height in pixels from the activity's resources. setViewBounds sizes a view and
 * places it with left and top margins using RelativeLayout parameters. The two setViewSize_Linear
 * overloads only size a view with LinearLayout parameters, one finding it by id and one taking it
 * directly. Each call replaces the view's layout parameters with a new object.
 */
package org.solvotro.whattoeat;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class UIUtil {
    // Positions and sizes a view as fractions of the screen; a width or height of -1 keeps that dimension as it is.
    public static void setViewBounds(Activity activity,int nId,double left,double top,double width,double height)
    {
        RelativeLayout.LayoutParams rlp=null;
        View obj=activity.findViewById(nId);
        // Width is checked first; when it is -1, only the height is recomputed on the current
        // params (height 0.25 on a 1920-pixel-tall screen gives 480) and the width carries over.
        if(width==-1)
        {
            obj.getLayoutParams().height=(int)(activity.getResources().getDisplayMetrics().heightPixels*height);
            obj.requestLayout();
            // Fresh RelativeLayout params copy the current size so margins can be set on them.
            rlp = new RelativeLayout.LayoutParams(obj.getLayoutParams().width, obj.getLayoutParams().height);
            // Margins scale like sizes, with int casts truncating: left 0.1 on a 1080-pixel-wide
            // screen gives 108. Right and bottom margins are zero.
            rlp.setMargins((int)(activity.getResources().getDisplayMetrics().widthPixels*left), (int)(activity.getResources().getDisplayMetrics().heightPixels*top),0,0);
            obj.setLayoutParams(rlp);
        }
        else if(height==-1)
        {
            obj.getLayoutParams().width=(int)(activity.getResources().getDisplayMetrics().widthPixels*width);
            obj.requestLayout();
            rlp = new RelativeLayout.LayoutParams(obj.getLayoutParams().width, obj.getLayoutParams().height);
            rlp.setMargins((int)(activity.getResources().getDisplayMetrics().widthPixels*left), (int)(activity.getResources().getDisplayMetrics().heightPixels*top),0,0);
            obj.setLayoutParams(rlp);
        }
        else {
        	// When neither dimension is -1, both are recomputed.
        	rlp = new RelativeLayout.LayoutParams((int)(activity.getResources().getDisplayMetrics().widthPixels*width), (int)(activity.getResources().getDisplayMetrics().heightPixels*height));
        	rlp.setMargins((int)(activity.getResources().getDisplayMetrics().widthPixels*left), (int)(activity.getResources().getDisplayMetrics().heightPixels*top),0,0);
            obj.setLayoutParams(rlp);
        }
    }
    
    public static void setViewSize_Linear(Activity activity, int nId, double width, double height) { 
    	// These params carry no margins.
    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)(activity.getResources().getDisplayMetrics().widthPixels*width),
                (int)(activity.getResources().getDisplayMetrics().heightPixels*height)); 
    	activity.findViewById(nId).setLayoutParams(layoutParams);
    	}
    public static void setViewSize_Linear(Activity activity, View view, double width, double height) { 
    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)(activity.getResources().getDisplayMetrics().widthPixels*width),
                (int)(activity.getResources().getDisplayMetrics().heightPixels*height)); 
    	view.setLayoutParams(layoutParams);
    	}
}
