/*
 * Every public method fills a page map with its type, size and kind-specific keys and passes it to
 * create. create does the shared work in a fixed order: copy the source under a new name into the
 * SDK's resources folder, create the file record, create a resource record for the copy and link
 * it to the file, create the page, post a feed, and report the new BinderFile. Each step needs the
 * id the previous one returned, and a failing step ends the call there without undoing records
 * already created. mBinder, set by init, is the only state kept between calls.
 */
package com.belrazo.binder.model.interactor;

import android.graphics.BitmapFactory;

import com.belrazo.binder.model.BinderContent;
import com.belrazo.binder.model.Requests;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.isdk.protocol.JsonResponse;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Adds files to a binder: the content is copied under the SDK's resource folder and the file gets one page of
 * the given type (0 whiteboard, 10 image, 30 video, 40 audio, 50 pdf, 60 web, 70 clip, 80 url, 90 location) and an
 * original resource.
 */
public class FileImportInteractorImpl implements FileImportInteractor {
    /**
     * Null until init, in which case create sends a null binder id.
     */
    private BinderObject mBinder;

    @Override
    public void init(BinderObject binder) {
        mBinder = binder;
    }

    @Override
    public void createWhiteboardFile(BinderFolder folder, int width, int height, String name, Callback<BinderFile> callback) {
        // No path, so nothing is copied and the page gets no resource or background.
        Map<String, Object> page = page(0, width, height);
        create(folder, name, null, page, callback);
    }

    @Override
    public void createImageFile(BinderFolder folder, String path, String name, long width, long height,
                                String thumbnailPath, String previewPath, Callback<BinderFile> callback) {
        Map<String, Object> page = page(10, width, height);
        // nz turns absent paths into "" so these keys are always present.
        page.put("thumbnail_path", nz(thumbnailPath));
        // The caller's own path; background_path later points at the copy.
        page.put("original_path", nz(path));
        create(folder, name, path, page, callback);
    }

    @Override
    public void createVideoFile(BinderFolder folder, String path, String name, int width, int height,
                                String thumbnailPath, String previewPath, long duration, Callback<BinderFile> callback) {
        Map<String, Object> page = page(30, width, height);
        page.put("thumbnail_path", nz(thumbnailPath));
        page.put("duration", duration);
        create(folder, name, path, page, callback);
    }

    @Override
    public void createClipFile(BinderFolder folder, String path, String name, int width, int height,
                               String thumbnailPath, String previewPath, long duration, Callback<BinderFile> callback) {
        Map<String, Object> page = page(70, width, height);
        page.put("thumbnail_path", nz(thumbnailPath));
        page.put("duration", duration);
        create(folder, name, path, page, callback);
    }

    @Override
    public void createLocationFile(BinderFolder folder, String path, String name, int width, int height,
                                   String thumbnailPath, Map<String, String> tags, Callback<BinderFile> callback) {
        Map<String, Object> page = page(90, width, height);
        page.put("thumbnail_path", nz(thumbnailPath));
        // Copied into a new ordered map so later changes to the caller's map don't reach the page;
        // null gives an empty map.
        page.put("tags", tags == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(tags));
        create(folder, name, path, page, callback);
    }

    @Override
    public void createWebFile(BinderFolder folder, String path, String name, int width, int height,
                              String thumbnailPath, Callback<BinderFile> callback) {
        Map<String, Object> page = page(60, width, height);
        page.put("thumbnail_path", nz(thumbnailPath));
        create(folder, name, path, page, callback);
    }

    @Override
    public void createUrlFile(BinderFolder folder, String url, String name, Callback<BinderFile> callback) {
        // Rejected with 400 before any request is sent.
        if (url == null || url.isEmpty()) {
            if (callback != null) callback.onError(400, "no url");
            return;
        }
        Map<String, Object> page = page(80, 0, 0);
        page.put("url", url);
        // With no name, the url text itself names the file.
        create(folder, name == null || name.isEmpty() ? url : name, null, page, callback);
    }

    @Override
    public void uploadResourceFile(BinderFolder folder, String path, String name, Callback<BinderFile> callback) {
        // The page's type comes from the file: an image (of its size), a video or an audio, else a document's PDF.
        BitmapFactory.Options image = new BitmapFactory.Options();
        // Decodes only the bounds, so the size is read without loading pixels.
        image.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, image);
        // String.valueOf turns an unknown type into "null", so the startsWith tests below simply
        // fail and the file falls through to 50.
        String mime = String.valueOf(URLConnection.guessContentTypeFromName(String.valueOf(path)));
        // The image test comes first: a decodable image gives 10 whatever its name, a name guessed
        // as video/mp4 gives 30, an audio/ type gives 40, and anything else gives 50.
        int type = image.outWidth > 0 ? 10 : mime.startsWith("video/") ? 30 : mime.startsWith("audio/") ? 40 : 50;
        // Clamps the -1 size that a failed decode reports for a non-image to 0.
        Map<String, Object> page = page(type, Math.max(image.outWidth, 0), Math.max(image.outHeight, 0));
        create(folder, name, path, page, callback);
    }

    private static Map<String, Object> page(int type, long width, long height) {
        Map<String, Object> page = new LinkedHashMap<>();
        // type is boxed as an Integer, which the equals(30) tests in create depend on; width and
        // height box as Long.
        page.put("type", type);
        page.put("width", width);
        page.put("height", height);
        return page;
    }

    private void create(BinderFolder folder, String name, String path, Map<String, Object> page,
                        Callback<BinderFile> callback) {
        String binderId = mBinder == null ? null : mBinder.getObjectId();
        String stored = null;
        if (path != null) {
            File source = new File(path);
            // A missing path or a directory fails with 404 before anything is sent.
            if (!source.isFile()) {
                if (callback != null) callback.onError(404, "no file " + path);
                return;
            }
            File dir = new File(SdkFactory.getBinderSdk().getResourceTempFolder(), "resources");
            // The result is ignored; if the folder can't be made, the copy below throws and the
            // call ends with 500.
            dir.mkdirs();
            // The nanoTime prefix keeps two imports of the same name apart, as in 1234_photo.jpg
            // and 5678_photo.jpg.
            File target = new File(dir, System.nanoTime() + "_" + source.getName());
            try {
                Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                if (callback != null) callback.onError(500, e.getMessage());
                return;
            }
            stored = target.getAbsolutePath();
        }
        // With no name, the source's last path segment is used, so /a/b/photo.jpg gives photo.jpg;
        // with no path either, the name is empty.
        String fileName = name == null || name.isEmpty() ? (path == null ? "" : new File(path).getName()) : name;
        Map<String, Object> file = new LinkedHashMap<>();
        file.put("name", fileName);
        // No folder sends an empty folder id.
        file.put("folder_id", folder == null ? "" : folder.getId());
        if (stored != null) {
            file.put("upload_length", new File(stored).length());
        }
        JsonResponse created = BinderContent.create(binderId, "file", file);
        if (Requests.failed(created, callback)) {
            return;
        }
        // This id ties the resource, the page and the feed to the file.
        String fileId = created.getDatas().stringValueWithKey("id");
        if (stored != null) {
            Map<String, Object> resource = new LinkedHashMap<>();
            resource.put("file_id", fileId);
            resource.put("name", fileName);
            resource.put("path", stored);
            JsonResponse res = BinderContent.create(binderId, "resource", resource);
            if (Requests.failed(res, callback)) {
                return;
            }
            // Links the file to its resource record.
            BinderContent.update(binderId, fileId, "resource_id", res.getDatas().stringValueWithKey("id"));
            page.put("background_path", stored);
            // A video, audio or clip page plays (and hands on) its media as its vector data.
            if (page.get("type").equals(30) || page.get("type").equals(40) || page.get("type").equals(70)) {
                page.put("vector_path", stored);
            }
        }
        // Added after the kind-specific keys, tying the page to the file.
        page.put("file_id", fileId);
        page.put("name", fileName);
        JsonResponse createdPage = BinderContent.create(binderId, "page", page);
        if (Requests.failed(createdPage, callback)) {
            return;
        }
        Map<String, Object> feed = new LinkedHashMap<>();
        feed.put("file_id", fileId);
        feed.put("file_name", fileName);
        feed.put("page_ids", java.util.Collections.singletonList(createdPage.getDatas().stringValueWithKey("id")));
        BinderContent.feed(binderId, 200, feed);
        // The BinderFile is built from the two ids, not read back from the server.
        if (callback != null) callback.onCompleted(new BinderFile(binderId, fileId));
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
