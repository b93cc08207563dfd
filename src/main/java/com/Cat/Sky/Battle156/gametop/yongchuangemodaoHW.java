/*
 * Hosts the Cocos2d-x game in an Android activity and lets native code raise dialogs through
 * testFunWithInt. The static block loads the cocos2dcpp library, and onCreate stores the running
 * activity in instance. onCreateView supplies the GL surface. testFunWithInt later uses instance
 * as the dialog parent and moves its work to the main thread, and the exit dialog's YES button
 * calls back into native code through callCplusMethod.
 */
package com.Cat.Sky.Battle156.gametop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class yongchuangemodaoHW extends Cocos2dxActivity{
	public static yongchuangemodaoHW instance;
	/**
	 * Implemented in the loaded native library; it receives the same index that opened the dialog,
	 * so the exit prompt sends 0.
	 */
	public static native void callCplusMethod(final int index);
	public static void testFunWithInt(final int index)
	{
		// The dialog work is posted to the main looper because Android requires dialogs to be
		// built and shown on the UI thread.
		Handler h = new Handler(Looper.getMainLooper());
		h.post(new Runnable() { 
			          public void run() {
			        	  switch (index) {
	  						case 0:
	  							// Relies on onCreate having already stored the activity in
	  							// instance, which serves as the dialog's context.
	  							new AlertDialog.Builder(yongchuangemodaoHW.instance).setTitle("Exit").setMessage("Confirm the exit").setNegativeButton("NO", new DialogInterface.OnClickListener() {
	  							    @Override  
	  							    public void onClick(DialogInterface dialog, int which) {  
	  							    	// NO 
	  							    }  
	  							}).setNeutralButton("YES", new DialogInterface.OnClickListener() {  
	  							    @Override  
	  							    public void onClick(DialogInterface dialog, int which) {  
	  							    	// YES
	  							    	yongchuangemodaoHW.callCplusMethod(index);
	  							    }  
	  							}).show();
	  							break;
	  						case 1:
	  							new AlertDialog.Builder(yongchuangemodaoHW.instance).setTitle("prompt").setMessage("Lack of gold COINS").setNeutralButton("OK", new DialogInterface.OnClickListener() {  
	  							    @Override  
	  							    public void onClick(DialogInterface dialog, int which) {  
	  							    	// OK  
	  							    }  
	  							}).show();
	  							break;
	  						// Indexes 2 to 5, and any other value, show nothing.
	  						case 2:
	  							break;
	  						case 3:
	  							break;
	  						case 4:
	  							break;
	  						case 5:
	  							break;
	  						}
		      } 
		 });
	 }

	 @Override  
    protected void onCreate(Bundle savedInstanceState) {  
            super.onCreate(savedInstanceState);  
            yongchuangemodaoHW.instance = this;
    }
    @Override  
    public Cocos2dxGLSurfaceView onCreateView() {  
            Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);  
            // kinds of view required 
            glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);  

        return glSurfaceView;  
    }  	  

	static {  
       // Runs once when the class is initialized, so the native methods are bound before any Java
       // code can call them.
       System.loadLibrary("cocos2dcpp");   
    }  
		 
}
