/*
 * Shows the camera preview on a SurfaceView, driven by the SurfaceHolder callbacks it registers on
 * itself. surfaceCreated opens the camera. surfaceChanged restarts the preview, rotated by an
 * angle chosen from the display rotation when the view was built. surfaceDestroyed stops the
 * preview and releases the camera. Touches ask for autofocus while the preview is running.
 */
package com.weltefen.utiles;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback{

	private Sensor mAccel;
	private Camera camara;
	private SurfaceHolder mySurfaceHolder;
	private boolean myPreviewRunning = false;
	private int degrees = 0;

	private SensorManager mSensorManager;

	/**
	 * An autofocus request needs a callback, and the focus result is ignored here.
	 */
	Camera.AutoFocusCallback myAutoFocusCallback = new Camera.AutoFocusCallback(){
		@Override
		public void onAutoFocus(boolean arg0, Camera camera) {
		}};
	
	/**
	 * Every constructor casts the context to Activity, so the view must be created with an
	 * Activity context.
	 */
	public MySurfaceView(Context context) {
		super(context);
		inicializaSurface ((Activity) context);
	}

	public MySurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inicializaSurface ((Activity) context);
	}

	public MySurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inicializaSurface ((Activity) context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// camara is null before surfaceCreated and after surfaceDestroyed, and the flag stays
		// false until a preview starts. Together these checks limit autofocus to a live preview.
		if (camara != null && myPreviewRunning) {
			try {
				camara.autoFocus(myAutoFocusCallback);
			} catch (RuntimeException e) {
				Log.e("MySurfaceView", "autoFocus failed", e);
			}
		}
		// Returning false leaves the touch unconsumed.
		return false;
	}
	
	private void inicializaSurface (Activity context) {
		// Orientación de la vista previa según la rotación de la pantalla
		int rotation = context.getWindowManager().getDefaultDisplay().getRotation();
		// Example: a screen at ROTATION_0 gets 90 degrees and one at ROTATION_90 gets 0. Any other
		// value keeps the initial 0.
		switch (rotation){
			case Surface.ROTATION_0: // 0
				degrees = 90;
				break;
			case Surface.ROTATION_90: // 1
				degrees = 0;
				break;
			case Surface.ROTATION_180: // 2
				degrees = 270;
				break;
			case Surface.ROTATION_270: // 3
				degrees = 180;
				break;
			default:
				break;
		}

		mySurfaceHolder = getHolder();
		mySurfaceHolder.addCallback(this);

		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		mAccel = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}
	
	@Override
	public void surfaceCreated (SurfaceHolder holder){
		// Camera.open() with no argument opens the first back-facing camera.
		camara = Camera.open();
		Camera.Parameters parameters = camara.getParameters();
		List<String> FocusModes = parameters.getSupportedFocusModes();
		if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		
		camara.setParameters(parameters);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h){
		try{
			// A running preview is stopped before it is reconfigured for the new surface size.
			if (myPreviewRunning) {
		    	// Detenemos la vista previa actual
				camara.stopPreview();
				myPreviewRunning = false;
		    }
			Camera.Parameters parameters = camara.getParameters();
			parameters.setPreviewSize(w, h);
			camara.setDisplayOrientation(degrees);
			camara.setPreviewDisplay(mySurfaceHolder);
			camara.startPreview();
			myPreviewRunning = true;
		}
		catch (Exception e) {
			Log.e("MySurfaceView", "Could not start camera preview", e);
			camara.stopPreview();
		}
	}
		
	@Override
	public void surfaceDestroyed(SurfaceHolder holder){
		camara.stopPreview();
		myPreviewRunning = false;
		// Releasing and nulling the camera frees it for other apps and makes onTouchEvent skip
		// autofocus.
		camara.release();
		camara=null;	
	}
	
	public Camera getCamara (){
		return camara;
	}

	/**
	 * Returns the same angle passed to setDisplayOrientation for the preview.
	 */
	public int getDegrees(){
		return degrees;
	}
}
