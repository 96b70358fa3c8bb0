/*
 * Draws a tower-clock picture whose lamps blink and whose LED columns count the current time,
 * redrawn about ten times a second. The one-argument constructor loads five bitmaps and starts a
 * background thread. run() reads the hour, minute and second into fields every 100 ms and posts an
 * invalidate, and onDraw paints from those fields on the UI thread. Clearing notClosedThread ends
 * that loop and recycles the bitmaps, and ClockActivity clears it when it finishes.
 */
package de.syvelin.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import de.syvelin.towerclock.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class ClockView extends View implements Runnable, View.OnClickListener {
	
	// Damit die Uhr läuft
	private Thread t = new Thread(this);	// Thread der die Uhr laufen lässt
	/**
	 * Setting this false ends the loop in run(). run() then recycles all five bitmaps, so onDraw
	 * draws nothing once it is false.
	 */
	public volatile boolean notClosedThread = true;	// solange true, läuft die Schleife in run()
	
	// Hier kommen die akteullen Uhrzeit/Datum/Tag rein
	private GregorianCalendar now = new GregorianCalendar();
	/**
	 * min, sec and std are written by run() on the clock thread and read by onDraw; std holds the
	 * 24-hour hour, 0 to 23.
	 */
	private int min = 0;	// Minuten
	private int sec = 0;	// Sekunden
	private int std = 0;		// Stunden
	/**
	 * The ratio of view size to background bitmap size, recomputed on each draw. Every offset in
	 * onDraw is in background pixels and is multiplied by these, so the picture stretches with the
	 * view; the two differ when the view's aspect ratio differs from the bitmap's.
	 */
	float scaleH = 0;		// wie hoch skaliert werden soll
	float scaleW = 0;		// wie breit skaliert werden soll
	boolean started = false;
	/**
	 * Read from preferences. Only the exact string on shows the date line at the bottom and any
	 * other value hides it; when the preference is unset it defaults to on.
	 */
	String clockon = "on";
	
	// Grafiken
	DrawFilter drawFilter = new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG);
	/**
	 * Its width and height define the coordinate space for every offset used in onDraw.
	 */
	Bitmap Background = null;	// Hintergrundbild [Uhrturmzeichnung]
	Bitmap lamp_left = null;	// linkes Licht von den zweien die um den Turm wandern
	Bitmap lamp_right = null; // rechtes Licht...
	Bitmap lamp_middle = null;// mittleres Licht...
	Bitmap clock = null;		// ein LED Element
	
	public ClockView(Context context) {
		super(context);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        clockon = settings.getString("clockon", "on");
		
		// started is false for each new instance, so this block runs once per construction.
		if(started == false){
			
			// Grafiken einladen
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPurgeable = true;
			// Decodes at the bitmap's raw pixel size without density scaling, so the fixed pixel
			// offsets in onDraw match the image on any screen density.
			opt.inScaled = false;
			Background = BitmapFactory.decodeResource(context.getResources(), R.drawable.background, opt);
	    	lamp_left = BitmapFactory.decodeResource(context.getResources(), R.drawable.rotelampelinks, opt);
	    	lamp_right = BitmapFactory.decodeResource(context.getResources(), R.drawable.rotelamperechts, opt);
	    	lamp_middle = BitmapFactory.decodeResource(context.getResources(), R.drawable.rotelichterschaft, opt);
	    	clock = BitmapFactory.decodeResource(context.getResources(), R.drawable.towerlichtsecminstd, opt);
	    	// Started only after all five bitmaps are decoded, so the first redraw it posts finds
	    	// them loaded.
	    	t.start();	// Startet den Thread "t"
	    	started = true;
		}
	}
	
	/**
	 * These constructors load no bitmaps and start no thread; only ClockView(Context) does.
	 */
	public ClockView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ClockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void onClick(View view) {

	}
	
	@Override
	public void onDraw(Canvas canvas) {
		if(!notClosedThread) return;
        // The filter adds anti-aliasing to every bitmap drawn, which smooths the stretched images.
        canvas.setDrawFilter(drawFilter);
        Paint paint = new Paint();
        Matrix m = canvas.getMatrix();
        
        // Example: a 480-pixel-wide view over a 240-pixel-wide background gives scaleW 2.0, so an
        // offset of 180 moves 360 screen pixels.
        scaleH = (float)getHeight()/Background.getHeight();
        scaleW = (float)getWidth()/Background.getWidth();
    	// Scaling is applied to the canvas's current matrix, and each later postTranslate adds a
    	// shift in screen space; that is why every offset is multiplied by scaleW and scaleH.
    	m.postScale(scaleW, scaleH);

		// Hintergund erstellen
    	GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
    			new int[] {
    			Color.argb(255, 15, 12, 33),
    			Color.argb(255, 41, 51, 86),
    			Color.argb(255, 81, 116, 148)
    	});
    	// The gradient fills the whole view first, and the background bitmap is drawn over it.
    	grad.setBounds(0, 0, getWidth(), getHeight());
    	grad.draw(canvas);
    	canvas.drawBitmap(Background, m, paint);
    	
    	// From here the matrix only accumulates shifts, so each drawing position is the sum of all
    	// earlier translations. Reordering or removing one translate moves every element after it.
    	m.postTranslate(scaleW*180, scaleH*149);	//links oben (links/rechts) (oben/unten)
    	// Each lamp is hidden on two of the ten unit-second values and shown otherwise, so the
    	// lamps blink in turn. For example, at sec 35 this first lamp is off and the other three
    	// are on.
    	if(sec%10!=0&sec%10!=5) canvas.drawBitmap(lamp_left, m, paint);
    	
    	m.postTranslate(scaleW*57, scaleH*0);		//rechts
    	if(sec%10!=2&sec%10!=7) canvas.drawBitmap(lamp_right, m, paint);
    	
    	// lamp_left is drawn a second time here, at background position 211,-16 after summing the
    	// shifts so far.
    	m.postTranslate(scaleW*-26, scaleH*-165);	//nach links oben
    	if(sec%10!=1&sec%10!=8) canvas.drawBitmap(lamp_left, m, paint);
    	
    	m.postTranslate(scaleW*-15, scaleH*402);	// ganz nach unten
    	if(sec%10!=4&sec%10!=6) canvas.drawBitmap(lamp_middle, m, paint);	//mitte in 60er
    	
    	// Moves to the first seconds LED at background position 230,647. The LED columns below
    	// climb upward from there in negative y steps.
    	m.postTranslate(scaleW*34, scaleH*261);		//nach recht unten
    	// Units of seconds: one LED per unit, lit from the bottom up, so sec 37 lights seven of
    	// these nine.
    	if(sec%10>=1) canvas.drawBitmap(clock, m, paint);	//links sec
    	m.postTranslate(scaleW*0, scaleH*-7);
    	if(sec%10>=2) canvas.drawBitmap(clock, m, paint);
    	m.postTranslate(scaleW*0, scaleH*-8);
    	if(sec%10>=3) canvas.drawBitmap(clock, m, paint);
    	m.postTranslate(scaleW*0, scaleH*-7);
    	if(sec%10>=4) canvas.drawBitmap(clock, m, paint);
    	m.postTranslate(scaleW*0, scaleH*-8);
    	if(sec%10>=5) canvas.drawBitmap(clock, m, paint);	
		
    	// Unterschied oben
    	m.postTranslate(scaleW*0, scaleH*-7);
    	if(sec%10>=6) canvas.drawBitmap(clock, m, paint);	//links sec
    	m.postTranslate(scaleW*0, scaleH*-9);
    	if(sec%10>=7) canvas.drawBitmap(clock, m, paint);
    	m.postTranslate(scaleW*0, scaleH*-7);
    	if(sec%10>=8) canvas.drawBitmap(clock, m, paint);
    	m.postTranslate(scaleW*0, scaleH*-8);
    	if(sec%10>=9) canvas.drawBitmap(clock, m, paint);	
	
    	//hoch nach von 0 -- 50
    	m.postTranslate(scaleW*0, scaleH*-16);	// Zehnersekunden
    	// Tens of seconds use five LEDs above a larger gap of 16; sec 37 lights three of them.
    	if(sec/10>=1) canvas.drawBitmap(clock, m, paint);	//1 
    	m.postTranslate(scaleW*0, scaleH*-7);
    	if(sec/10>=2) canvas.drawBitmap(clock, m, paint);
    	m.postTranslate(scaleW*0, scaleH*-8);
    	if(sec/10>=3) canvas.drawBitmap(clock, m, paint);
    	m.postTranslate(scaleW*0, scaleH*-7);
    	if(sec/10>=4) canvas.drawBitmap(clock, m, paint);
    	m.postTranslate(scaleW*0, scaleH*-8);
    	if(sec/10>=5) canvas.drawBitmap(clock, m, paint);
    	
  		// Unterschied dritte Spalte
    	m.postTranslate(scaleW*0, scaleH*-22);
    	// Minutes repeat the same pattern, with nine LEDs for units and five for tens; for
    	// example, min 42 lights two and then four.
    	if(min%10>=1) canvas.drawBitmap(clock, m, paint);	//1 
    	m.postTranslate(scaleW*0, scaleH*-7);
    	if(min%10>=2) canvas.drawBitmap(clock, m, paint);	//2
    	m.postTranslate(scaleW*0, scaleH*-8);
    	if(min%10>=3) canvas.drawBitmap(clock, m, paint);	//3
    	m.postTranslate(scaleW*0, scaleH*-7);
    	if(min%10>=4) canvas.drawBitmap(clock, m, paint);	//4
    	m.postTranslate(scaleW*0, scaleH*-8);
    	if(min%10>=5) canvas.drawBitmap(clock, m, paint);	//5
  		// Unterschied oben
    	m.postTranslate(scaleW*0, scaleH*-7);
    	if(min%10>=6) canvas.drawBitmap(clock, m, paint);	//6
    	m.postTranslate(scaleW*0, scaleH*-9);
    	if(min%10>=7) canvas.drawBitmap(clock, m, paint);	//7
    	m.postTranslate(scaleW*0, scaleH*-7);
    	if(min%10>=8) canvas.drawBitmap(clock, m, paint);	//8
    	m.postTranslate(scaleW*0, scaleH*-8);
    	if(min%10>=9) canvas.drawBitmap(clock, m, paint);	//9
    	
    	m.postTranslate(scaleW*0, scaleH*-16);
    	if(min/10>=1) canvas.drawBitmap(clock, m, paint);	//1 
    	m.postTranslate(scaleW*0, scaleH*-7);
    	if(min/10>=2) canvas.drawBitmap(clock, m, paint);	//2
    	m.postTranslate(scaleW*0, scaleH*-8);
    	if(min/10>=3) canvas.drawBitmap(clock, m, paint);	//3
    	m.postTranslate(scaleW*0, scaleH*-7);
    	if(min/10>=4) canvas.drawBitmap(clock, m, paint);	//4
    	m.postTranslate(scaleW*0, scaleH*-8);
    	if(min/10>=5) canvas.drawBitmap(clock, m, paint);	//5
    	
    	m.postTranslate(scaleW*0, scaleH*-26);
    	// Hours come from HOUR_OF_DAY, so std 14 lights four unit LEDs and one of the two tens
    	// LEDs, while std 20 to 23 lights both tens LEDs.
    	if(std%10>=1) canvas.drawBitmap(clock, m, paint);	//1 
    	m.postTranslate(scaleW*0, scaleH*-7);
    	if(std%10>=2) canvas.drawBitmap(clock, m, paint);	//2
    	m.postTranslate(scaleW*0, scaleH*-8);
    	if(std%10>=3) canvas.drawBitmap(clock, m, paint);	//3
    	m.postTranslate(scaleW*0, scaleH*-7);
    	if(std%10>=4) canvas.drawBitmap(clock, m, paint);	//4
    	m.postTranslate(scaleW*0, scaleH*-8);
    	if(std%10>=5) canvas.drawBitmap(clock, m, paint);	//5
  		// Unterschied oben
    	m.postTranslate(scaleW*0, scaleH*-7);
    	if(std%10>=6) canvas.drawBitmap(clock, m, paint);	//6
    	m.postTranslate(scaleW*0, scaleH*-10);
    	if(std%10>=7) canvas.drawBitmap(clock, m, paint);	//7
    	m.postTranslate(scaleW*0, scaleH*-8);
    	if(std%10>=8) canvas.drawBitmap(clock, m, paint);	//8
    	m.postTranslate(scaleW*0, scaleH*-9);
    	if(std%10>=9) canvas.drawBitmap(clock, m, paint);	//9
    	
    	m.postTranslate(scaleW*0, scaleH*-15);
    	if(std/10>=1) canvas.drawBitmap(clock, m, paint);	//1 
    	m.postTranslate(scaleW*0, scaleH*-8);
    	if(std/10>=2) canvas.drawBitmap(clock, m, paint);	//2

    	// Text für das Datum
		if(clockon.equals("on")){
	    	paint.setColor(Color.MAGENTA);
	    	paint.setTextSize(24*scaleW);
	    	paint.setShader(null);
	    	canvas.drawText(""+now.getTime().toString(), 10*scaleW, getHeight()-20*scaleW, paint);
		}
	}
	
	// Run() *****************************************************************************
	@Override
	public void run() {
		// Each pass takes a fresh calendar, so the fields follow the device clock in the default
		// time zone.
		while(notClosedThread){
			try {
				// Hole die aktuellen Werte
				now = new GregorianCalendar();
				min = now.get(Calendar.MINUTE);
				sec = now.get(Calendar.SECOND);
				std = now.get(Calendar.HOUR_OF_DAY);
				
				// Hier wird das Bild neu gezeichnet.
				postInvalidate(0,0,getWidth(),getHeight());
				// A 100 ms pause between reads keeps the seconds display within a tenth of a
				// second of the clock.
				Thread .sleep(100); 
			} catch (InterruptedException e) {
				// An interrupt is only printed; the loop goes on until notClosedThread is false.
				e.printStackTrace();
			} 
		}
		// Recycling happens on this thread after the loop ends, so a draw queued before the flag
		// was cleared depends on onDraw's early return.
		Background.recycle();
		lamp_left.recycle();
	    lamp_right.recycle();
	    lamp_middle.recycle();
	    clock.recycle();	
	}
	
}
