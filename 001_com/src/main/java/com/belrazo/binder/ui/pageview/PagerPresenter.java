/*
 * Lists the operations the pager screen asks of its presenter, which MvpPresenter binds to a
 * PagerView and a BinderObject. They cover sharing, rotating, renaming and deleting pages or
 * files, creating to-dos for a page or file, and switching local mode. They also cover web-note
 * editing, locking and password updates, share-resource handling, and download-URL requests.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.List;

public interface PagerPresenter extends MvpPresenter<PagerView, BinderObject>{
	void sharePage(BinderPage page);

	void shareFile(BinderFile file);

	void rotatePage(BinderPage page);

	void rotatePageConfirmed(BinderPage page);

	void renamePage(BinderPage page, String textName);

	void renameFile(BinderFile file, String textName);

	void deleteFile(BinderFile file);

	void createTodo(String content, BinderFile binderFile);

	void createTodo(String content, BinderPage binderPage);

	void setLocalMode(boolean localMode);

	void editWebNote(BinderPage binderPage);
	
	void lockWebEditor(BinderPage binderPage, boolean openEditor);

	void updateWebNote(BinderPage binderPage, String password);

	boolean handleShareResource(String shareType, String shareId, String passwordKey);

	boolean handleShareResourceFailed(int errorCode, String errorMsg);
	void requestDownloadUrl(String resourceId,BinderResource resource);
	/**
	 * The second overload takes a list of pages instead of one resource and passes asZip through
	 * with them.
	 */
	void requestDownloadUrl(String resourceId,List<BinderPage> pages,boolean asZip);

	String getMySignature();
}
