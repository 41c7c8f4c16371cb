/*
 * Fetches a thumbnail for one TransferFileEntry and reports to the listener passed to execute,
 * choosing the route by api.getThumbnailModel(). In Synchronous mode getThumbnail runs on the
 * calling thread and writes to a path under appFolder, which is stored in item.mThumbnail before
 * success is reported. In Asynchronous mode the api's download callbacks forward completion and
 * errors, and progress updates are ignored. Failures raised by this class itself use a null
 * request id and code -1.
 */
package com.belrazo.binder.ui.transfer;

public class TransferGetThumbnailTask {

	public interface OnGetThumbnailTaskListener {

		public void onGetThumbnailSuccess(String fileName);

		public void onGetThumbnailFailed(String requestId, int errCode,
				String msg);
	}

	private TransferAPI api;
	private String appFolder;
	private TransferFileEntry item;

	public TransferGetThumbnailTask(TransferAPI api, TransferFileEntry item,
			String appFolder) {
		this.api = api;
		this.appFolder = appFolder;
		this.item = item;
	}

	public void execute(final OnGetThumbnailTaskListener listener) {

		if (api == null) {
			if (listener != null) {
				listener.onGetThumbnailFailed(null, -1, "Api is null");
			}
			return;
		}

		if (api.getThumbnailModel() == TransferAPI.TransferAPIMode.Synchronous) {
			// Example: appFolder "/cache" and file name "a.png" give "/cache/thumba.png", because
			// no separator is added after "thumb".
			String fileThumbnailName = appFolder + "/thumb" + item.mFileName;
			try {
				api.getThumbnail(item, fileThumbnailName, null);
				item.mThumbnail = fileThumbnailName;

			} catch (TransferGetThumbnailException e) {
				if (listener != null) {
					listener.onGetThumbnailFailed(null, -1, e.getMessage());
				}
				return;
			}

			// Success is reported only when getThumbnail returned without throwing.
			if (listener != null) {
				listener.onGetThumbnailSuccess(item.mThumbnail);
			}
		} else if (api.getThumbnailModel() == TransferAPI.TransferAPIMode.Asynchronous) {	
			try {
				api.getThumbnail(item, null, new TransferAPI.OnDownloadListener() {
					@Override
					public void onComplete(String requestId, String fileName) {
						listener.onGetThumbnailSuccess(fileName);
					}

					@Override
					public void onProgressUpdate(String requestId, long downloadSize, long totalSize) {
					}

					@Override
					public void onError(String requestId, int errCode,
							String errMsg) {
						listener.onGetThumbnailFailed(requestId, errCode, errMsg);
					}					
				});	
			} catch (TransferGetThumbnailException e) {
				listener.onGetThumbnailFailed(null, -1, e.getMessage());
			}
		}
	}

}
