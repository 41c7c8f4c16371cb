/*
 * Wraps a folder, a file or a page entity, or no entity at all for a section header, in one
 * list-item type. File-listing code can then read the name, thumbnail, time, upload state and
 * progress without checking the concrete class. Most getters test the wrapped source with
 * instanceof and fall back to a fixed default when it does not match. Instances come only from the
 * wrap factories and newSection, because the constructors are private. The uploadable flag is set
 * once at wrap time and is combined with server-side state in isFileUploading.
 */
package com.belrazo.binder.ui.files;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.util.BinderPageUtil;

public class DecoratedFile<T extends EntityBase> {
	private boolean uploadable;
	private T source;
	private String name;
	/**
	 * If the file item is a section.
	 */
	private boolean section;
	private boolean folder;

	private int flagColor;

	private DecoratedFile() {

	}

	private DecoratedFile(String name) {
		super();
		this.name = name;
	}

	/**
	 * A section has no source, so every getter that depends on the source returns its default, and
	 * getName returns the given name when it is non-empty.
	 */
	public static DecoratedFile newSection(String name, boolean folder) {
		DecoratedFile section = new DecoratedFile(name);
		section.setSection(true);
		section.setFolder(folder);
		return section;
	}

	public int getFlagColor() {
		return flagColor;
	}

	public void setFlagColor(int flagColor) {
		this.flagColor = flagColor;
	}

	public static DecoratedFile wrap(BinderFolder folder) {
		if (folder == null) {
			return null;
		}
		DecoratedFile<BinderFolder> ret = new DecoratedFile();
		ret.setFolder(true);
		ret.source = folder;
		return ret;
	}

	/**
	 * Files are always marked uploadable, so for them isFileUploading depends only on isLocal.
	 */
	public static DecoratedFile wrap(BinderFile binderFile) {
		if (binderFile == null) {
			return null;
		}
		DecoratedFile<BinderFile> ret = new DecoratedFile();
		ret.source = binderFile;
		ret.uploadable = true;
		return ret;
	}

	public static DecoratedFile wrap(BinderPage page) {
		if (page == null) {
			return null;
		}
		DecoratedFile<BinderPage> ret = new DecoratedFile();
		ret.source = page;
		// getPageType reads the source that was just set. Only the listed page types become
		// uploadable; any other page stays not uploadable even while it is local.
		int pType = ret.getPageType();
		if (pType == 10 || pType == 40 || pType == 50
				|| pType == 30 || pType == 70) {
			ret.uploadable = true;
		}
		return ret;
	}

	/**
	 * Only folders and files supply a time. Pages, sections and a stored 0 all fall back to the
	 * current clock, so their value changes on every call.
	 */
	public long getUpdatedTime() {
		long updatedTime = 0;
		if (source instanceof BinderFolder) {
			updatedTime = ((BinderFolder) source).getUpdatedTime();
		} else if (source instanceof BinderFile) {
			updatedTime = ((BinderFile) source).getUpdatedTime();
		}
		if (updatedTime == 0) {
			updatedTime = System.currentTimeMillis();
		}
		return updatedTime;
	}

	public String getThumbnailPath() {
		String thumPath = null;
		if (source instanceof BinderFile) {
			BinderFile binderFile = (BinderFile) source;
			BinderPage page = binderFile.getFirstPage();
			if (page != null) {
				thumPath = page.getThumbnailPath();
			}
		} else if (source instanceof BinderPage) {
			thumPath = ((BinderPage) source).getThumbnailPath();
		}
		return thumPath;
	}

	public BinderResource getOriginalResource() {
		BinderResource rs = null;
		if (source instanceof BinderFile) {
			BinderFile binderFile = (BinderFile) source;
			rs = binderFile.getOriginalResource();
		}
		return rs;
	}

	public T getSource() {
		return source;
	}

	public boolean isFolder() {
		return folder;
	}

	public void setFolder(boolean folder) {
		this.folder = folder;
	}

	/**
	 * The explicit name wins, then a name taken from the entity. A file with an empty name falls
	 * back to its first page's default name, and to "" when it has no first page.
	 */
	public String getName() {
		if (!TextUtils.isEmpty(name))
			return name;
		if (source instanceof BinderPage) {
			return BinderPageUtil.getDefaultFileName((BinderPage) source);
		}
		if (source instanceof BinderFolder) {
			return ((BinderFolder) source).getName();
		}
		if (source instanceof BinderFile) {
			String fileName = ((BinderFile) source).getName();
			if (!TextUtils.isEmpty(fileName)) {
				return fileName;
			}
			BinderPage page = ((BinderFile) source).getFirstPage();
			if (page != null) {
				return BinderPageUtil.getDefaultFileName(page);
			}
		}
		return "";
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSection() {
		return section;
	}

	public void setSection(boolean section) {
		this.section = section;
	}

	/**
	 * Returns 1 for any source that is not a page, including null.
	 */
	public int getPageType() {
		if (!(source instanceof BinderPage)) {
			return 1;
		}
		return ((BinderPage) source).getType();
	}

	/**
	 * Example: a wrapped BinderFile whose isServerFile() is false returns true, and false once
	 * isServerFile() is true. A section returns false because uploadable is never set for it.
	 */
	public boolean isFileUploading() {
		return uploadable && isLocal();
	}

	private boolean isLocal() {
		if (source instanceof BinderPage) {
			return !((BinderPage) source).isServerPage();
		} else if (source instanceof BinderFile) {
			return !((BinderFile) source).isServerFile();
		}
		// A null source or a folder counts as local.
		return true;
	}

	/**
	 * False whenever source is null, even if item is also null.
	 */
	public boolean isSame(T item) {
		return source != null && source.equals(item);
	}

	/**
	 * A file that is not yet on the server is done only when its convert status equals 30; every
	 * other source counts as done.
	 */
	public boolean isProgressDone() {
		if (source instanceof BinderFile) {
			BinderFile file = (BinderFile) source;
			if (file.isServerFile()) {
				return true;
			}
			int convertStatus = file.getConvertStatus();
			return convertStatus == 30;
		}
		return true;
	}

	public float getTotalProgress() {
		if (source instanceof BinderFile) {
			return ((BinderFile) source).getTotalProgress();
		}
		// Sources that are not files report 100, so they read as complete.
		return 100f;
	}

	public BinderPage getPage() {
		BinderPage page = null;
		if (source instanceof BinderFile) {
			BinderFile binderFile = (BinderFile) source;
			page = binderFile.getFirstPage();
		} else if (source instanceof BinderPage) {
			page = (BinderPage) source;
		}
		return page;
	}
}
