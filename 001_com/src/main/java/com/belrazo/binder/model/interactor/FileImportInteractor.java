/*
 * Declares how files are added to a binder. init picks the binder, and each create method builds
 * one kind of file from a local path with its size, thumbnail and, for timed media, duration.
 * uploadResourceFile lets the file's content choose the kind.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.*;
import java.util.Map;

import java.util.List;

public interface FileImportInteractor extends Interactor {

    void init(BinderObject binder);

    /**
     * A blank drawing page of the given size, with no content file.
     */
    void createWhiteboardFile(BinderFolder folder, int width, int height, String name, Callback<BinderFile> callback);

    void createImageFile(BinderFolder folder, String path, String name, long width, long height, String thumbnailPath,
                         String previewPath, Callback<BinderFile> callback);

    void createVideoFile(BinderFolder folder, String path, String name, int width, int height, String thumbnailPath,
                         String previewPath, long duration, Callback<BinderFile> callback);

    void createClipFile(BinderFolder folder, String path, String name, int width, int height, String thumbnailPath,
                        String previewPath, long duration, Callback<BinderFile> callback);

    void createLocationFile(BinderFolder folder, String path, String name, int width, int height, String thumbnailPath,
                            Map<String, String> tags, Callback<BinderFile> callback);

    void createWebFile(BinderFolder folder, String path, String name, int width, int height, String thumbnailPath,
                       Callback<BinderFile> callback);

    /**
     * Needs no local file, only the url.
     */
    void createUrlFile(BinderFolder folder, String url, String name, Callback<BinderFile> callback);

    /**
     * The page kind is chosen from the file itself.
     */
    void uploadResourceFile(BinderFolder folder, String path, String name, Callback<BinderFile> callback);
}
