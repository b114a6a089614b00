package com.pelvotix.services.crash;

import android.os.AsyncTask;
import android.util.Log;

/**
 * Class used to test JVM crash reporting
 */
public class PluginCrash {
	
	/**
	 * Holds the most recent task started by crashInPluginFunctionDelayed; each call replaces it.
	 */
	private static CrashTask crashTask;
    
    /**
     * Throws an exception from a function in the plugin
     */
    public static void crashInPluginFunction() {
        Log.i("PluginCrash", "Loggin within the JVM: PluginCrash::crashInPluginFunction called");
        throw new RuntimeException("This is a crash");
    }
    
    /**
     * Throws an exception from an AsyncTask in the plugin
     */
    public static void crashInPluginFunctionDelayed() {
        Log.i("PluginCrash", "Loggin within the JVM: PluginCrash::crashInPluginFunction called");
    	
        crashTask = new CrashTask();
        // The exception is thrown on the AsyncTask worker thread, not the caller's, so the caller
        // returns normally.
        crashTask.execute();
    }
    
    private static class CrashTask extends AsyncTask<Object, Integer, Integer> {
  	  
  	  @Override
  	  protected Integer doInBackground(Object... params) {
  	      try {
  	          // If the sleep is interrupted, the exception is still thrown, only sooner.
  	          Thread.sleep(500, 0);
  	      }
  	      catch (InterruptedException e) {}
  	      
  	      throw new RuntimeException("This is a crash");
  	  }
  }
}
