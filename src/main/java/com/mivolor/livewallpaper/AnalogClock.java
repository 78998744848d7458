/*
 * Draws an analog clock as a View: a background image, a dial centred on a chosen point, and three
 * hand images, each rotated about that point to the time held in a Calendar. On first use the
 * bitmaps come from bundled drawables scaled to the screen width. Otherwise they come from Base64
 * strings stored in Settings. Callers must call config before drawing, since it sets the centre,
 * the time, the bitmaps drawn and the paint. onDraw draws nothing while paint is null.
 */
package com.mivolor.livewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;

import com.mivolor.pipclock.R;
import com.mivolor.util.Settings;
import com.mivolor.util.comman;

import java.util.Calendar;
import java.util.Date;

public class AnalogClock extends View {
    /**
     * Compared with the size passed to config to choose between scaling the dial and hands to that
     * size or using them as loaded.
     */
    private int sizeScaled = -1;
    public final int REFERENCE_WIDTH = 600;
    
    private boolean displayHandSec;
    
    private int radius;
    
    /**
     * Centre of the dial and the pivot for every hand rotation, in canvas pixels.
     */
    private float x, y;
    private int[] colors;
    
    private Paint paint;

    private Bitmap clockDial;
    private Bitmap background;
    private Bitmap clockDialScaled;
    
    Context mContext;
    Settings settings;
 
    private Bitmap mHourHandBit;
    private Bitmap mMinuteHandBit;
    private Bitmap mSecondHandBit;
    private Bitmap clockhour;
    private Bitmap clockminit;
    private Bitmap clocksecond;
    private Calendar cal;
 
 
    public AnalogClock(Context context) {
        super(context);
          mContext = context;
          cal = Calendar.getInstance();
          settings = Settings.getInstance(context);
          getAllBitmap();
          
    }

    /**
     * Replaces all five bitmaps on each call; both the constructor and every config call run it,
     * so each config reloads them.
     */
    private void getAllBitmap(){
    	// The first-run flag picks bundled drawables; otherwise the images stored as Base64
    	// strings in Settings are decoded.
    	if(settings.getIsFirst()){
    		background = BitmapFactory.decodeResource(getResources(), R.drawable.bg);
	          clockDial = BitmapFactory.decodeResource(getResources(), R.drawable.analog_dialpad);
	          mHourHandBit = BitmapFactory.decodeResource(getResources(), R.drawable.analog_hours);
	          mMinuteHandBit = BitmapFactory.decodeResource(getResources(), R.drawable.analog_minutes);
	          mSecondHandBit = BitmapFactory.decodeResource(getResources(), R.drawable.analog_seconds);
	          
	          // Each drawable is scaled to the screen width with its aspect ratio kept; the
	          // decoded Base64 images in the other branch keep their stored size.
	          background = getResize(background);
	          clockDial = getResize(clockDial);
	          mHourHandBit = getResize(mHourHandBit);
	          mMinuteHandBit = getResize(mMinuteHandBit);
	          mSecondHandBit = getResize(mSecondHandBit);
    	
    	}else{
    		
    		background = comman.decodeBase64(settings.getCreatedPIPPhotoBlur());
	        clockDial = comman.decodeBase64(settings.getCreatedDialPad());
	        mHourHandBit = comman.decodeBase64(settings.getHours());
	        mMinuteHandBit = comman.decodeBase64(settings.getMinutes());
	        mSecondHandBit = comman.decodeBase64(settings.getSecond());
	       
    	}
    }
    
    public void config(float x, float y, int size, Date date, Paint paint, int[] colors, boolean displayHandSec) {
        this.x = x; this.y = y; this.paint = paint; this.colors = colors; this.displayHandSec = displayHandSec;
        cal.setTime( date );
        
        getAllBitmap();
 
        // When the size differs, the dial and all three hands become size by size squares, so the
        // hand images share the dial's frame and centre. radius is half that side.
        if ( size != sizeScaled ) {
        	clockDialScaled = Bitmap.createScaledBitmap( clockDial, size, size, false );
        	radius = size / 2;
            
        	clockhour = Bitmap.createScaledBitmap( mHourHandBit, size, size, false );
        	clockminit = Bitmap.createScaledBitmap( mMinuteHandBit, size, size, false );
            clocksecond = Bitmap.createScaledBitmap( mSecondHandBit, size, size, false );
            
        }else{
        	clockDialScaled = clockDial;
        	clockhour = mHourHandBit;
            clockminit = mMinuteHandBit;
            clocksecond = mSecondHandBit;
        }


    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        
        // paint is only set by config, so this guard stops onDraw from drawing anything before the
        // first config call.
        if (paint==null) {
            return;
        }
        
        // The background is drawn unscaled at the top left corner.
        canvas.drawBitmap(background, new Matrix(), null);
        
        BitmapDrawable dial = new BitmapDrawable(getResources(),clockDialScaled);
      
        int w = dial.getIntrinsicWidth();
        int h = dial.getIntrinsicHeight();
 
        // Bounds are centred on (x, y) using integer halves, so an odd width such as 301 gives a
        // 300 pixel box running from x minus 150 to x plus 150.
        int left = (int)x - w / 2;
        int top = (int)y - h / 2;
        int right = (int)x + w / 2;
        int bottom = (int)y + h / 2;
 
        dial.setBounds(left,top,right,bottom);
 
        dial.draw(canvas);
        // Each hand is drawn between its own save and restore, so the rotation applied for one
        // hand does not carry over to the next.
        canvas.save();
        
        float mSeconds = cal.get(Calendar.SECOND);
        float mMinutes = cal.get(Calendar.MINUTE);
        // The hour includes the minute fraction, so the hour hand moves between marks; at 15:30 it
        // is 15.5.
        float mHour = cal.get(Calendar.HOUR_OF_DAY) + mMinutes / 60;
        
        BitmapDrawable mHourHand  = new BitmapDrawable(getResources(),clockhour);
        BitmapDrawable mMinuteHand = new BitmapDrawable(getResources(),clockminit);
        BitmapDrawable mSecondHand = new BitmapDrawable(getResources(),clocksecond);
        
        

        // A full turn is 12 hours, so 15.5 gives 465 degrees. That is the same position as 105
        // degrees, halfway between 3 and 4.
        float rhour = mHour/12*360;
        canvas.rotate(rhour, x, y);       
        w = mHourHand.getIntrinsicWidth();
        h = mHourHand.getIntrinsicHeight();
        mHourHand.setBounds((int)x - w / 2, (int)y - h / 2,(int)x + w / 2, (int)y + h / 2);
        mHourHand.draw(canvas);
        canvas.restore();
                    
        canvas.save();
        // Sixty minutes make a full turn, so 30 gives 180 degrees.
        float rminute = mMinutes/60*360;
        canvas.rotate(rminute, x, y);
        w = mMinuteHand.getIntrinsicWidth();
        h = mMinuteHand.getIntrinsicHeight();
        mMinuteHand.setBounds((int)x - w / 2, (int)y - h / 2,(int)x + w / 2, (int)y + h / 2);
        mMinuteHand.draw(canvas);
        canvas.restore();
        
        canvas.save();
        // Only whole seconds are read, so the second hand moves in 6 degree steps.
        float rseconds = mSeconds/60*360;
        canvas.rotate(rseconds, x, y);
        w = mSecondHand.getIntrinsicWidth();
        h = mSecondHand.getIntrinsicHeight();
        mSecondHand.setBounds((int)x - w / 2, (int)y - h / 2,(int)x + w / 2, (int)y + h / 2);
        mSecondHand.draw(canvas);
        canvas.restore();  
            
    }
    
    /**
     * Returns a copy scaled to the screen width, with the height set by the source aspect ratio: a
     * 540 by 960 image on a 1080 pixel wide screen becomes 1080 by 1920. Multiplying before
     * dividing keeps the integer ratio from truncating.
     */
    public Bitmap getResize(Bitmap bitmap) {
    	
    	DisplayMetrics metrics = mContext.getApplicationContext().getResources().getDisplayMetrics(); 
    	int screen_width = metrics.widthPixels; 
    	
    	BitmapDrawable d = new BitmapDrawable(getResources(),bitmap);
    	
    	int width = d.getIntrinsicWidth();
    	int height = d.getIntrinsicHeight();

    	int finalWidth = screen_width;
    	int finalHeigth = finalWidth * height / width;
    	
    	return Bitmap.createScaledBitmap(bitmap,finalWidth,finalHeigth,false);
    }
}
