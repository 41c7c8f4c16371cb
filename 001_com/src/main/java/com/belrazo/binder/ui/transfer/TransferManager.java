/*
 * Holds the process-wide TransferManager singleton and the TransferManagerInterface that the
 * transfer screens currently use, reached through the static getCurInstance. getCurInstance
 * returns null until setCurManager has been called.
 */
package com.belrazo.binder.ui.transfer;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;

public class TransferManager {

    public interface TransferManagerInterface{
    	public TransferAPI getAPI(TransferFileListFragment fragment);
    	public int getSignOutNameRes();
    	public void logout(Activity activity);
    	public void reLogin(FragmentManager fragManager, Context context, String downloadPath, String requestFrom);
    	public String getName();
    }

	private volatile static TransferManager instance = null;
    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to threads
     * that skip the lock.
     */
    public static TransferManager getInstance()
    {
       if(instance == null) {
           synchronized(TransferManager.class) {
               if(instance == null)
        	       instance =  new TransferManager();
           }
       }

       return instance;
    }

    private TransferManagerInterface manager = null;
    public void setCurManager(TransferManagerInterface manager){
    	this.manager = manager;
    }

    public static TransferManagerInterface getCurInstance() {
    	return getInstance().manager;
    }
}
