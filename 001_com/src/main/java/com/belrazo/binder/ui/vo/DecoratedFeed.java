/*
 * Wraps a BinderFeed with the state a chat or page list needs to render it. The constructor runs
 * resolveFeedType once. That maps the feed's numeric type code, plus the first page and resource
 * for page feeds, to one of the TYPE_* view types and may turn on progressBar; later changes to
 * the feed are not re-resolved. Callers then set the timestamp flag, tag, attachment visibility
 * and audio playback state. Upload progress comes from whether the feed came from the server,
 * progressBar and the resource's status code, and static helpers build instances, including
 * placeholders with no feed.
 */
package com.belrazo.binder.ui.vo;

import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.MimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * This is a decorated feed class which will have additional fields required by UI.
 * The typical is which will be used to indicate the feed's data type for its view.
 */
public class DecoratedFeed {
    /**
     * flag for the timestamp
     */
    public static final int SHOW_TIMESTAMP = 0;
    public static final int HIDE_TIMESTAMP = 1;
    /**
     * UNKNOWN (-1) is the starting value of both feedType and timeStampFlag; TYPE_UNKNOWN aliases
     * it, and it matches no TYPE_* or timestamp value.
     */
    public static final int UNKNOWN = -1;

    /**
     * May be null for loading placeholders or wrap(null). Type resolution and several getters
     * check for that, but isFileFeed, hasResource and the progress methods read it directly, so
     * they need a real feed.
     */
    private BinderFeed feed;

    private int feedType = UNKNOWN;
    /**
     * Stays UNKNOWN until setTimeStamp is called; needShowTimeStamp hands back whatever was
     * stored, without checking it against SHOW_TIMESTAMP or HIDE_TIMESTAMP.
     */
    private int timeStampFlag = UNKNOWN;

    private Object tag = null;
    /**
     * Only meaningful for TYPE_EMAIL: the setter stores false for every other type and the getter
     * reports false for them.
     */
    private boolean showingAttachment = false;
    /**
     * Set only inside resolveFeedType, for video, file and some page feeds; wrap(feed, type) keeps
     * the value resolved from the feed even when it replaces the type. Drives hasProgressBar and
     * isFileUploading.
     */
    private boolean progressBar = false;

    //audio playback
    private AudioFeedState audioState;

    /**
     * the view types of Chat/Page feed
     */
    public static final int TYPE_UNKNOWN = UNKNOWN;
    public static final int TYPE_AUDIO = 0; //a chat feed whose comment has media, or an unmatched feed type
    public static final int TYPE_CHAT = 1;
    public static final int TYPE_PAGE_COMMENT = 2; //the it was created by Page_Comment type feed.
    public static final int TYPE_INFO = 3; //info line
    public static final int TYPE_FILE = 4; //a file page
    public static final int TYPE_VIDEO = 5; // a playable binder page
    public static final int TYPE_ANNOTATION = 6; //annotation
    public static final int TYPE_BOOKMARK = 7;
    public static final int TYPE_PAGE = 8; //a page
    public static final int TYPE_MEET = 9; // a meet feed
    public static final int TYPE_EMAIL = 10; // a forwarded email
    public static final int TYPE_TODO = 11;
    public static final int TYPE_WEB_DOC = 12; //a WebDocument page
    public static final int TYPE_DUMMY_FEED_LOADING = 13; //dummy feed indicate data loading
    public static final int TYPE_BEGINNING = 14; //Chat start feed
    public static final int TYPE_PAGE_AUDIO_COMMENT = 15;
    public static final int TYPE_UNREAD_MESSAGE_LINE = 16; //unread messages indicate line
    public static final int TYPE_PIN = 17; //pinned messages indicate line
    public static final int TYPE_OPERATION_INFO = 18; //info operation line

    /**
     * Resolving here fixes feedType from the feed as passed in; a null feed leaves TYPE_UNKNOWN.
     */
    public DecoratedFeed(BinderFeed feed) {
        this.feed = feed;
        resolveFeedType();
    }

    /**
     * @return the original binder feed object
     */
    public BinderFeed getOriginalFeed() {
        return feed;
    }

    public int getFeedType() {
        return this.feedType;
    }

    /**
     * Check if the feed is sent from myself
     */
    public boolean isMyself() {
        return feed != null && feed.isSentFromMyself();
    }

    /**
     * get the flag that indicate if shall show timestamp for this feed
     */
    public int needShowTimeStamp() {
        return timeStampFlag;
    }

    /**
     * set the timestamp flag
     */
    public void setTimeStamp(int flag) {
        this.timeStampFlag = flag;
    }

    /**
     * Resets to TYPE_UNKNOWN first, so a null feed keeps that value. Every case below sets
     * feedType, and only the page-creation branch touches progressBar.
     */
    private void resolveFeedType() {
        feedType = TYPE_UNKNOWN;
        if (feed == null) {
            return;
        }

        final int type = feed.getType();
        switch (type) {
            // Whether the chat-start marker or a plain operation line is used depends on the
            // enable_chat_beginning flag read through Flaggr at construction time.
            case 100:
                if (Flaggr.getInstance().isEnabled(R.bool.enable_chat_beginning)) {
                    feedType = TYPE_BEGINNING;
                } else {
                    feedType = TYPE_OPERATION_INFO;
                }
                break;

            case 101:
            case 250:
            case 270:
            case 271:
            case 272:
            case 700:
            case 701:
            case 702:
            case 703:
                feedType = TYPE_OPERATION_INFO;
                break;

            case 900:
                feedType = TYPE_PIN;
                break;

            // A chat feed whose comment carries media gets the audio layout; otherwise it is plain
            // chat.
            case 102: {
                if (hasBinderCommentMedia()) {
                    feedType = TYPE_AUDIO;
                } else {
                    feedType = TYPE_CHAT;
                }
            }
            break;

            case 600:
            case 601:
            case 602:
            case 603:
            case 604:
            case 605:
            case 606:
            case 607:
            case 608:
            case 609:
            case 610:
                feedType = TYPE_TODO;
                break;

            case 200:
            case 201:
            // Checks run in a fixed order and the first match wins. Page-create subtype 6 (codes
            // 200 and 201 only) becomes an info line, and a playable first page becomes video. A
            // feed whose resource is not an image becomes a file; otherwise first-page type 60 or
            // 20 picks bookmark or web document, and anything left is a page. Since
            // getFirstPageType only looks at codes 200 and 240, a 201 feed never becomes a
            // bookmark or web document. Example: code 240 with no resource and a non-playable
            // first page of type 20 gives TYPE_WEB_DOC with no progress bar.
            case 240: {
                if (type == 200 || type == 201) {
                    int subType = BinderFeedUtil.getFeedPageCreateSubType(feed);

                    if (subType == 6) {
                        feedType = TYPE_INFO;
                        // This break leaves the whole switch, so info-line page feeds skip the
                        // page checks and never get a progress bar.
                        break;
                    }
                }

                BinderPage binderPage = feed.getFirstPage();
                if (binderPage != null && binderPage.isPlayable()) {
                    feedType = TYPE_VIDEO;
                    progressBar = true;
                } else {
                    if (isFileFeed()) {
                        feedType = TYPE_FILE;
                        progressBar = true;
                    } else {
                        if (hasPageType60(feed)) {
                            feedType = TYPE_BOOKMARK;
                        } else if (hasPageType20(feed)) {
                            feedType = TYPE_WEB_DOC;
                        } else {
                            feedType = TYPE_PAGE;
                            // Reaching here with a resource means isFileFeed saw an image
                            // extension, so image pages get a progress bar, as do first pages of
                            // type 10 or 50.
                            if (binderPage != null && (binderPage.getType() == 10
                                    || binderPage.getType() == 50)) {
                                progressBar = true;
                            } else if (feed.getResource() != null) {
                                progressBar = true;
                            }
                        }
                    }
                }
            }
            break;

            // Same media split as the 102 case, but applied to the page comment rather than the
            // chat comment.
            case 260: {
                if (hasPageCommentMedia()) {
                    feedType = TYPE_PAGE_AUDIO_COMMENT;
                } else {
                    feedType = TYPE_PAGE_COMMENT;
                }
                break;
            }
            case 230: {
                feedType = TYPE_ANNOTATION;
            }
            break;

            case 300:
                feedType = TYPE_EMAIL;
                break;

            case 500:
            case 501:
            case 502:
            case 503:
            case 504:
            case 505:
            case 506:
                feedType = TYPE_INFO;
                break;

            // Any code not listed above becomes a meet feed if the feed says so, and otherwise
            // falls back to TYPE_AUDIO.
            default:
                if (feed.isMeetFeed()) {
                    feedType = TYPE_MEET;
                } else {
                    feedType = TYPE_AUDIO;
                }
                break;
        }
    }

    public boolean hasProgressBar() {
        return progressBar;
    }

    //判断pageType是否为60
    private boolean hasPageType60(BinderFeed feed) {
        int pageType = getFirstPageType(feed);
        return pageType == 60;
    }

    //判断pageType是否为20
    private boolean hasPageType20(BinderFeed feed) {
        int pageType = getFirstPageType(feed);
        return pageType == 20;
    }

    //如果是新建page类型或插入page类型时,返回feed对应page的type,如果不为上面两个时,返回default page type.
    private int getFirstPageType(BinderFeed feed) {
        if (feed == null)
            return 1;

        if (200 == feed.getType() ||
                240 == feed.getType()) {
            BinderPage binderPage = feed.getFirstPage();
            if (binderPage != null)
                return binderPage.getType();
        }

        return 1;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public boolean isShowingAttachment() {
        if (this.feedType == TYPE_EMAIL) {
            return showingAttachment;
        }

        return false;
    }

    public void setShowingAttachment(boolean bShowing) {
        if (this.feedType == TYPE_EMAIL) {
            showingAttachment = bShowing;
        } else {
            showingAttachment = false;
        }
    }

    public boolean isReadOnly() {
        return false;
    }

    /**
     * Checks the resource extension, but always reports the feed as not flattened.
     *
     * @return false
     */
    public boolean isFlattenedFeed() {
        if (feed == null) {
            return false;
        }

        BinderResource bResource = feed.getResource();

        if (bResource != null) {
            String ext = null;
            String resName = bResource.getName();

            if (resName != null && resName.length() > 0) {
                // The extension is the text after the last dot and stays null when there is no dot
                // or the dot is the last character: "a.pdf" gives "pdf", "scan." gives null.
                int i = resName.lastIndexOf(".");

                if (i > -1 && i < resName.length() - 1) {
                    ext = resName.substring(i + 1);
                }
            }

            if (!MimeUtil.isImageFile(ext) && MimeUtil.isSupportFiletypeInBelrazoPageResource(ext)) {
            }
        }

        return false;
    }

    /**
     * Check if the feed related a file feed.
     */
    public boolean isFileFeed() {
        // True when the feed has a resource whose name is empty, or whose lower-cased extension
        // MimeUtil does not class as an image; false when there is no resource. With a resource
        // named "", ext stays null and the result is true. The feed must be non-null.
        BinderResource bResource = feed.getResource();
        if (bResource != null) {
            String ext = null;
            String resName = bResource.getName();

            if (!TextUtils.isEmpty(resName)) {
                ext = MimeUtil.getExtension(resName);
                ext = ext.toLowerCase();
            }

            if (ext != null && MimeUtil.isImageFile(ext)) {
                return false;
            }

            return true;
        }

        return false;
    }

    private boolean hasBinderCommentMedia() {
        if (feed == null) {
            return false;
        }

        BinderComment binderComment = feed.getBinderComment();
        return binderComment != null && binderComment.hasMedia();
    }

    private boolean hasPageCommentMedia() {
        if (feed == null) {
            return false;
        }

        BinderComment pageComment = feed.getPageComment();
        return pageComment != null && pageComment.hasMedia();
    }

    /**
     * Check if the feed is a note page feed.
     */
    public boolean isBelrazoNote() {
        // Only page and video feeds are checked; a first page of type 70 marks a note, and a
        // missing first page gives false.
        if (feedType == TYPE_PAGE || feedType == TYPE_VIDEO) {
            BinderPage page = feed.getFirstPage();

            if (page != null) {
                return page.getType() == 70;
            }
        }

        return false;
    }

    /**
     * Check if it is a Chat feed
     */
    public boolean isChatFeed() {
        return feedType == TYPE_CHAT;
    }

    /**
     * Check if it is a Page feed
     */
    public boolean isPageFeed() {
        return feedType == TYPE_PAGE;
    }

    /**
     * This is a dummpy feed object indicate that data is loading.
     */
    public static DecoratedFeed createDummyLoadingFeed() {
        // The null feed leaves progressBar false and TYPE_UNKNOWN, which is then replaced by the
        // loading type. For this object, getOriginalFeedType returns 0 and isDeleted returns true.
        DecoratedFeed dFeed = new DecoratedFeed(null);
        dFeed.feedType = TYPE_DUMMY_FEED_LOADING;

        return dFeed;
    }

    /**
     * @return true if the feed is a local feed.
     */
    private boolean isLocalFeed() {
        // A null feed is not local, so isFileUploading is false when there is no feed.
        if (feed != null) {
            return !feed.isServerFeed();
        }

        return false;
    }

    /**
     * Get original feed type
     */
    public int getOriginalFeedType() {
        if (feed == null) {
            return 0;
        }
        return feed.getType();
    }

    /**
     * Get original chat whatup feed is deleted
     */
    public boolean isDeleted() {
        if (feed != null) {
            return feed.getType() == 603;
        }

        return true;
    }

    public AudioFeedState getAudioState() {
        return audioState;
    }

    public void setAudioState(AudioFeedState newState) {
        audioState = newState;
    }

    /**
     * static helpers
     */
    public static DecoratedFeed wrap(BinderFeed feed) {
        return new DecoratedFeed(feed);
    }

    /**
     * The feed is still resolved first, so progressBar reflects the feed's own type while feedType
     * is overwritten by the caller's value; attachment state then follows the new type.
     */
    public static DecoratedFeed wrap(BinderFeed feed, int type) {
        DecoratedFeed decoratedFeed = new DecoratedFeed(feed);
        decoratedFeed.feedType = type;
        return decoratedFeed;
    }

    /**
     * A null list gives an empty list; each entry, null ones included, gets its own wrapper in the
     * same order.
     */
    public static List<DecoratedFeed> wrap(List<BinderFeed> modelFeeds) {
        List<DecoratedFeed> viewFeeds = new ArrayList<>();
        if (modelFeeds != null) {
            for (BinderFeed feed : modelFeeds) {
                viewFeeds.add(DecoratedFeed.wrap(feed));
            }
        }
        return viewFeeds;
    }

    public boolean hasResource() {
        // Works out to true only when a resource exists and its id is neither null nor empty.
        BinderResource resource = getOriginalFeed().getResource();
        return resource != null && (resource == null || !StringUtils.isEmpty(resource.getId()));
    }

    /**
     * Check if resource has been failed.
     */
    private boolean isResourceFailed() {
        // Status 40, status 30, a name containing ".zip" or status 50 all count as failed.
        return (isResourceStatusFailed() || isResourceStatusError() || isUnsupportedResource());
    }

    private boolean isResourceStatusFailed() {
        if (!hasResource()) {
            return false;
        }

        final int status = this.getOriginalFeed().getResource().getStatus();
        return status == 40;
    }

    /**
     * Unlike isResourceStatusFailed, a missing resource answers true here; isProgressDone only
     * reaches this on a path where a resource exists.
     */
    private boolean isResourceStatusError() {
        if (!hasResource()) {
            return true;
        }

        final int status = this.getOriginalFeed().getResource().getStatus();
        return status == 30;
    }

    private boolean isUnsupportedResource() {
        if (!hasResource()) {
            return true;
        }

        String name = this.getOriginalFeed().getResource().getName();
        name = name.toLowerCase();
        // Matches ".zip" anywhere in the lower-cased name, so "data.ZIP.txt" also counts as
        // unsupported. The name must be non-null.
        if (name.indexOf(".zip") != -1) {
            // zip file not supported.
            return true;
        }
        final int status = getOriginalFeed().getResource().getStatus();
        if (status == 50) {
            return true;
        }

        return false;
    }

    /**
     * Server feeds are always done. With a resource, done means it failed (status 30, 40 or 50, or
     * a zip name), so a resource with status 10 or 20 is not done. Without a resource the answer
     * is that no upload is running, so a local feed that got a progress bar reports not done.
     */
    public boolean isProgressDone() {
        // server feed is done.
        if (this.getOriginalFeed().isServerFeed()) {
            return true;
        }

        if (hasResource()) {
            return isResourceFailed();
        } else {
            return isInProgressStatus();
        }
    }

    /**
     * From isProgressDone this runs only when hasResource is false, so there it returns the
     * negation of isFileUploading.
     */
    private boolean isInProgressStatus() {
        if (!hasResource()) {
            return !isFileUploading();
        }
        final int status = this.getOriginalFeed().getResource().getStatus();
        return status == 10
                || status == 20
                || status == 30
                || status == 40;
    }

    /**
     * True only for local feeds that got a progress bar during type resolution, such as a video or
     * file feed not yet from the server.
     */
    public boolean isFileUploading() {
        if (progressBar && isLocalFeed()) {
            return true;
        }

        return false;
    }

}
