/*
 * Drives the share menus for one item at a time. A caller first stores the item with setSource,
 * the page-elements provider with setDataProvider and the host screen with setAttachedActivity on
 * the shared instance, then calls showShareOptions or saveToAlbumWithOptions. Each menu is an
 * AlertDialog whose rows come from a SparseIntArray of action key to string resource, and a tap
 * maps back to a key that leads to another dialog or an action. Save and open-in actions start
 * background tasks held in fields; cleanup cancels them and drops the activity. Because the
 * instance is shared, the setters must run again before each menu, or the previous item is acted
 * on.
 */
package com.belrazo.binder.ui.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.widget.ArrayAdapter;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.UIDevice;

import java.util.Arrays;
import java.util.List;

/**
 * The entry point which manages the share feature.
 */

public class PageFeedShareHelper<T> {
    /**
     * Action keys for the menu rows: each is put into a SparseIntArray and read back as the
     * adapter item id in the click listeners, so the values must stay distinct.
     */
    private static final int SHARE_PUBLIC_LINK = 101;
    private static final int OPEN_IN = 102;
    private static final int OPEN_WITH_ANNOTATION = 103;
    private static final int OPEN_WITHOUT_ANNOTATION = 104;
    /**
     * Besides being menu keys, SAVE_TO_ALBUM_WITH_ANNOTATION and OPEN_IN_WITH_ANNOTATION are
     * passed to showAnnotationOptions to say which action follows the annotation choice.
     */
    private static final int SAVE_TO_ALBUM_WITH_ANNOTATION = 105;
    private static final int OPEN_IN_WITH_ANNOTATION = 106;
    private static final int COPY = 107;
    private static final int EMAIL_LINK = 108;
    private static final int MORE = 109;

    /**
     * The item being shared. Its runtime type, not T, picks the branch in every method, and a type
     * that a method does not check (for example a resource in saveToAlbum) makes that action do
     * nothing.
     */
    private T source;
    private PageElementsDataProvider dataProvider;
    private Activity attachedActivity;

    /**
     * Single shared instance, created lazily in getInstance; its fields outlive any one screen,
     * which is why cleanup has to be called when the attached activity goes away.
     */
    private static PageFeedShareHelper instance;
    /**
     * Only the most recently started task of each kind is held; starting another replaces the
     * reference, so cleanup cancels just that latest one.
     */
    private SavePagesToAlbumTask savePagesTask;
    private OpenPageInTask openPageTask;
    private OpenResourceInTask openResourceTask;

    private PageFeedShareHelper() {
    }

    public static PageFeedShareHelper getInstance() {
        // The null check is repeated inside the class lock, so a thread that waited on the lock
        // does not create a second instance, while later calls skip the lock entirely.
        if (instance == null) {
            synchronized (PageFeedShareHelper.class) {
                if (instance == null) {
                    instance = new PageFeedShareHelper();
                }
            }
        }
        return instance;
    }

    public void setSource(T tObject) {
        this.source = tObject;
    }

    public void setDataProvider(PageElementsDataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    public void setAttachedActivity(Activity activity) {
        this.attachedActivity = activity;
    }

    public void cleanup() {
        // Clearing the activity first makes every dialog method and openIn/saveToAlbum return
        // early afterwards; each running task is cancelled with interruption allowed and its
        // reference released.
        attachedActivity = null;
        if (savePagesTask != null) {
            savePagesTask.cancel(true);
            savePagesTask = null;
        }
        if (openPageTask != null) {
            openPageTask.cancel(true);
            openPageTask = null;
        }
        if (openResourceTask != null) {
            openResourceTask.cancel(true);
            openResourceTask = null;
        }
    }

    public void showShareOptions(final boolean supportsOpenIn, final boolean needsAnnotations,
                                 final String publicLinkURL, final int publicLinkType) {
        // Dialogs need a live activity window, so nothing is shown before setAttachedActivity or
        // after cleanup.
        if (attachedActivity == null) {
            return;
        }

        if (source instanceof List) {
            // A list source can only share the public link.
            final AlertDialog.Builder builder = new AlertDialog.Builder(attachedActivity, 5);
            builder.setTitle(R.string.Share_Options);
            final SparseIntArray ids = new SparseIntArray();
            ids.put(PageFeedShareHelper.SHARE_PUBLIC_LINK, R.string.Public_Link);
            // The listener reads getItemId(which) back as an action key, so the switch relies on
            // the adapter reporting each row's key from ids as its item id.
            final ArrayAdapter<String> arrayAdapter = AndroidUtils.createArrayAdapter(attachedActivity, ids);
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int id = (int) arrayAdapter.getItemId(which);
                    switch (id) {
                        case PageFeedShareHelper.SHARE_PUBLIC_LINK:
                            sharePublicLink(publicLinkURL, publicLinkType);
                            break;
                        default:
                            break;
                    }
                }
            });
            builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(attachedActivity, 5);
            builder.setTitle(R.string.Share_Options);
            final SparseIntArray ids = new SparseIntArray();
            ids.put(PageFeedShareHelper.SHARE_PUBLIC_LINK, R.string.Public_Link);
            // The Open in row appears only when the caller says the item supports it; otherwise
            // this dialog has just the Public Link row.
            if (supportsOpenIn) {
                ids.put(PageFeedShareHelper.OPEN_IN, R.string.Open_in);
            }
            final ArrayAdapter<String> arrayAdapter = AndroidUtils.createArrayAdapter(attachedActivity, ids);
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int id = (int) arrayAdapter.getItemId(which);
                    switch (id) {
                        case PageFeedShareHelper.SHARE_PUBLIC_LINK:
                            sharePublicLink(publicLinkURL, publicLinkType);
                            break;
                        case PageFeedShareHelper.OPEN_IN:
                            // When annotations matter, a second dialog asks whether to include
                            // them and then calls openIn with the answer; otherwise the item opens
                            // without annotations at once.
                            if (needsAnnotations) {
                                showAnnotationOptions(PageFeedShareHelper.OPEN_IN_WITH_ANNOTATION);
                            } else {
                                openIn(false);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
            builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    private void sharePublicLink(String url, int publicLinkType) {
        // An empty or null URL ends the flow silently, with no dialog and no message.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // With the plain-text flag on, the link goes straight to the system share chooser and the
        // Copy/Email/More dialog is skipped.
        if (Flaggr.getInstance().isEnabled(R.bool.share_as_plain_text_for_public_link)) {
            ShareMenuHelper.sharePlainText(url);
        } else {
            showPublicLinkOptions(url, publicLinkType);
        }
    }

    /**
     * When user click "Open in" or "Save to Album" we need to ask him if he want to render the annotations or not.
     *
     * @param annotationOption
     *            save to album or open in with annotation
     */
    private void showAnnotationOptions(final int annotationOption) {
        if (attachedActivity == null) {
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(attachedActivity, 5);
        final SparseIntArray ids = new SparseIntArray();
        ids.put(PageFeedShareHelper.OPEN_WITH_ANNOTATION, R.string.Image_with_Annotation);
        ids.put(PageFeedShareHelper.OPEN_WITHOUT_ANNOTATION, R.string.Image_without_Annotation);
        final ArrayAdapter<String> arrayAdapter = AndroidUtils.createArrayAdapter(attachedActivity, ids);
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int id = (int) arrayAdapter.getItemId(which);
                // The two rows are the same for both flows; annotationOption decides whether the
                // answer goes to saveToAlbum or openIn, and any other value makes the choice a
                // no-op. Example: SAVE_TO_ALBUM_WITH_ANNOTATION with the "without" row gives
                // saveToAlbum(false).
                if (id == PageFeedShareHelper.OPEN_WITH_ANNOTATION) {
                    switch (annotationOption) {
                        case PageFeedShareHelper.SAVE_TO_ALBUM_WITH_ANNOTATION:
                            saveToAlbum(true);
                            break;
                        case PageFeedShareHelper.OPEN_IN_WITH_ANNOTATION:
                            openIn(true);
                            break;
                        default:
                            break;
                    }
                } else if (id == PageFeedShareHelper.OPEN_WITHOUT_ANNOTATION) {
                    switch (annotationOption) {
                        case PageFeedShareHelper.SAVE_TO_ALBUM_WITH_ANNOTATION:
                            saveToAlbum(false);
                            break;
                        case PageFeedShareHelper.OPEN_IN_WITH_ANNOTATION:
                            openIn(false);
                            break;
                        default:
                            break;
                    }
                }

            }
        });
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * When user click "Public Link" we need to ask him if he want to copy or share.
     */
    public void showPublicLinkOptions(String url, int type) {
        if (attachedActivity == null) {
            return;
        }
        // Final copies, so the anonymous click listener below can capture the parameters.
        final String publicLinkURL = url;
        final int publicLinkType = type;
        final AlertDialog.Builder builder = new AlertDialog.Builder(attachedActivity, 5);
        builder.setTitle(R.string.Public_Link);
        final SparseIntArray ids = new SparseIntArray();
        ids.put(PageFeedShareHelper.COPY, R.string.Copy);
        // The Email row appears only when the enable_share_by_email flag is on; with it off the
        // dialog shows two rows, Copy and More.
        if (Flaggr.getInstance().isEnabled(R.bool.enable_share_by_email)) {
            ids.put(PageFeedShareHelper.EMAIL_LINK, R.string.Email_Link);
        }
        ids.put(PageFeedShareHelper.MORE, R.string.More);
        final ArrayAdapter<String> arrayAdapter = AndroidUtils.createArrayAdapter(attachedActivity, ids);
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int id = (int) arrayAdapter.getItemId(which);
                switch (id) {
                    case PageFeedShareHelper.COPY:
                        ShareMenuHelper.copyLink(publicLinkURL);
                        break;
                    case PageFeedShareHelper.EMAIL_LINK: {
                        // The link and its type travel to the invite screen in this bundle under
                        // these string keys, and the screen is opened adaptively from the attached
                        // activity.
                        Bundle bundle = new Bundle();
                        bundle.putInt("invite_type", 9);
                        bundle.putInt("email_public_link_type", publicLinkType);
                        bundle.putString("email_public_link_url", publicLinkURL);
                        UIDevice.showAdaptiveUI(attachedActivity, Navigator.getActivity(Navigator.INVITE_ACTIVITY), bundle);
                    }
                    break;
                    case PageFeedShareHelper.MORE:
                        // More hands the bare URL to the system share chooser, the same path
                        // sharePublicLink takes when the plain-text flag is on.
                        ShareMenuHelper.sharePlainText(publicLinkURL);
                        break;
                    default:
                        break;
                }
            }
        });
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public void saveToAlbumWithOptions() {
        // dataProvider must be set before this call, since each branch may use it. A feed is
        // judged by its first page only: a non-empty element list means ask; a feed with no first
        // page saves without annotations. Files and pages use their util checks instead.
        if (source instanceof BinderFeed) {
            boolean hasAnnotations = false;
            BinderPage page = ((BinderFeed) source).getFirstPage();
            if (page != null) {
                hasAnnotations = dataProvider.getPageElements(page).size() > 0;
            }
            if (hasAnnotations) {
                showAnnotationOptions(PageFeedShareHelper.SAVE_TO_ALBUM_WITH_ANNOTATION);
            } else {
                saveToAlbum(false);
            }
        } else if (source instanceof BinderFile) {
            if (BinderFileUtil.hasAnnotations(dataProvider, (BinderFile) source)) {
                showAnnotationOptions(PageFeedShareHelper.SAVE_TO_ALBUM_WITH_ANNOTATION);
            } else {
                saveToAlbum(false);
            }
        } else if (source instanceof BinderPage) {
            if (BinderPageUtil.hasAnnotations(dataProvider, (BinderPage) source)) {
                showAnnotationOptions(PageFeedShareHelper.SAVE_TO_ALBUM_WITH_ANNOTATION);
            } else {
                saveToAlbum(false);
            }
        }
    }

    private void openIn(boolean withAnnotations) {
        // Both the host screen and the item must be set; otherwise the tap does nothing.
        if (attachedActivity == null || source == null) {
            return;
        }

        // Resources go through OpenResourceInTask with false regardless of withAnnotations; only
        // the page-based paths pass the user's choice on.
        if (source instanceof BinderResource) {
            openResourceTask = new OpenResourceInTask(attachedActivity, (BinderResource) source);
            openResourceTask.execute(false);
        } else if (source instanceof BinderFeed) {
            // A feed opens just its first page; when it has none, nothing happens.
            BinderPage page = ((BinderFeed) source).getFirstPage();
            if (page != null) {
                openPageTask = new OpenPageInTask(attachedActivity, dataProvider, page);
                openPageTask.execute(withAnnotations);
            }
        } else if (source instanceof BinderPage) {
            openPageTask = new OpenPageInTask(attachedActivity, dataProvider, (BinderPage) source);
            openPageTask.execute(withAnnotations);
        } else if (source instanceof BinderFile) {
            // A file prefers its original resource; without one, its first page is rendered with
            // the chosen annotation setting.
            BinderResource res = ((BinderFile) source).getOriginalResource();
            if (res != null) {
                openResourceTask = new OpenResourceInTask(attachedActivity, res);
                openResourceTask.execute(false);
            } else {
                BinderPage src = ((BinderFile) source).getFirstPage();
                openPageTask = new OpenPageInTask(attachedActivity, dataProvider, src);
                openPageTask.execute(withAnnotations);
            }
        }
    }

    private void saveToAlbum(boolean withAnnotations) {
        if (attachedActivity == null || source == null) {
            return;
        }

        // Feeds and files hand all their pages to one task, and a single page is wrapped in a
        // one-element list, so the task always gets a list; the task itself ignores page types it
        // does not handle.
        if (source instanceof BinderFeed) {
            savePagesTask = new SavePagesToAlbumTask(attachedActivity, dataProvider, ((BinderFeed) source).getPages());
            savePagesTask.execute(withAnnotations);
        } else if (source instanceof BinderFile) {
            List<BinderPage> pages = ((BinderFile) source).getPages();
            savePagesTask = new SavePagesToAlbumTask(attachedActivity, dataProvider, pages);
            savePagesTask.execute(withAnnotations);
        } else if (source instanceof BinderPage) {
            List<BinderPage> pages = Arrays.asList((BinderPage) source);
            savePagesTask = new SavePagesToAlbumTask(attachedActivity, dataProvider, pages);
            savePagesTask.execute(withAnnotations);
        }
    }
}
