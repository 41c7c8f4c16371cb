/*
 * Fetches one folder listing from a TransferAPI and reports it to an OnGetFileListTaskListener,
 * choosing the route by api.getFileListModel(). In Synchronous mode getFileList runs on an
 * AsyncTask background thread, and the stored files or errorMessage are delivered from
 * onPostExecute on the main thread. In Asynchronous mode getFileList is called on the caller's
 * thread, its return value is dropped, and only a thrown exception is reported here. cancel
 * affects only the synchronous route.
 */
package com.belrazo.binder.ui.transfer;

import android.os.AsyncTask;

import java.util.ArrayList;

public class TransferGetFileListTask {
	
	public interface OnGetFileListTaskListener {
		public void onGetListCompleted(ArrayList<TransferFileEntry> files);
		public void onGetListFailed(String error);
	}	
	
	/**
	 * Created only in Synchronous mode and stays null otherwise, which makes cancel do nothing.
	 */
	private AsyncTask<Void, Long, Boolean> asyncTask = null;
	
	private TransferAPI api;
	private String requestPath;
	private OnGetFileListTaskListener listener;
    private Object entry;
	
	public TransferGetFileListTask(TransferAPI api, String requestPath, Object entry, OnGetFileListTaskListener listener) {
		this.api = api;
		this.requestPath = requestPath;
		this.listener = listener;
        this.entry = entry;
	}

    /**
     * The exception message, possibly null, that is passed to onGetListFailed.
     */
    private String errorMessage; 
	/**
	 * Replaced by the api's list on the background thread and read in onPostExecute; AsyncTask
	 * makes that write visible on the main thread.
	 */
	ArrayList<TransferFileEntry> files = new ArrayList<TransferFileEntry>();
	public void execute() {
		// A null api is reported as a failure, so a progress HUD shown before can be dismissed.
		if(api == null) {
			if (listener != null)
				listener.onGetListFailed("No API available");
			return;
		}
		
		if (api.getFileListModel()  == TransferAPI.TransferAPIMode.Synchronous) {			
			asyncTask = new AsyncTask<Void, Long, Boolean>() {
				
				protected Boolean fetchFileList(Void... arg0) {
					try {
                        files = api.getFileList(requestPath, entry);
				    } catch (TransferGetFileListException e) {
						// The exception becomes a false result, so the failure is reported from
						// onPostExecute on the main thread.
						errorMessage = e.getMessage();
						return false;
				    }
						
				    return true;
				}		
						

				private void notifyResult(Boolean result) {			
				    if (listener != null) {
				    	if(isCancelled()){
				    		listener.onGetListFailed("Cancel");
				    	}
				    	if (result) {
				    	    listener.onGetListCompleted(files);
					    }
						else {
						    listener.onGetListFailed(errorMessage);
					    }
				    }			    
				}
				
				@Override
				protected void onPostExecute(Boolean result) {		
				    notifyResult(result);
				}

				@Override
				protected Boolean doInBackground(Void... params) {
					return fetchFileList(params);
				}
				
			};
			
			asyncTask.execute();
		}
		else if (api.getFileListModel() == TransferAPI.TransferAPIMode.Asynchronous)
		{
			
			// Asynchronous providers report through their own path; an exception here is stored
			// and sent to the listener.
			try {
				api.getFileList(requestPath, entry);
			} catch (TransferGetFileListException e) {	
				errorMessage = e.getMessage();
				if (listener != null)
					listener.onGetListFailed(errorMessage);
			}
		}
	}
	
	public void cancel(boolean mayInterruptIfRunning){		
		if(asyncTask != null)
			asyncTask.cancel(mayInterruptIfRunning);
	}
}
