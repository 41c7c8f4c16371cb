/*
 * Callbacks the pager presenter delivers to its screen. Most come in success/failed pairs, where a
 * failure carries an error code and message; the pairs cover public view URLs for pages and files,
 * to-do creation, page and file copies, and download URLs. The rest ask the screen to confirm a
 * rotation, refresh its title, open the web editor at a URL, or share an entity.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.base.MvpView;

public interface PagerView extends MvpView{

	void onPagePublicViewUrlRequestSuccess(BinderPage binderPage, String shareTitle, String key, String shareContent);

	void onPagePublicViewUrlRequestFailed(int errorCode, String errorMsg);

	void onResourcePublicViewUrlRequestSuccess(BinderFile file, String key, String from, String to);

	void onResourcePublicViewUrlRequestFailed(int errorCode, String errorMsg);

	void showRotatePageConfirm(BinderPage binderPage);

	void refreshTitle();

	void onBinderTodoRequestSuccess();

	void onBinderTodoRequestFailed(int errorCode, String errorMsg);

	void onBinderPageCopyRequestSuccess();

	void onBinderPageCopyRequestFailed(int errorCode, String errorMsg);

	void onBinderFileCopyRequestSuccess();

	void onBinderFileCopyRequestFailed(int errorCode, String errorMsg);

	void openWebEditor(BinderPage binderPage, String url);
	
	void onRequestDownloadUrlSuccess(String downloadUrl, String fileName);
	void onRequestDownloadUrlFailed(int errorCode, String errorMsg);

	void sharePage(EntityBase entity);
}
