package com.belrazo.binder.ui.chat;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.ShareResourceCallback;
import com.belrazo.binder.sdk.UserProfileCallback;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the feed callback, the binder callback and the page-element provider for the same
 * binder. Every view update is guarded by a null check on mView, so callbacks that arrive after
 * the view detaches are dropped rather than queued.
 */
public class ChatPresenterImpl extends MvpPresenterBase<ChatView, UserBinder> implements BinderFeedsInteractor.OnBinderFeedCallback, BinderInteractor.OnBinderCallback,
        BinderChatProvider, ChatPresenter, PageElementsDataProvider {

    private static final Logger logger = LoggerFactory.getLogger(ChatPresenterImpl.class);

    /**
     * Set once in initialize and never replaced. It supplies the binder id, the conversation flag,
     * the member count and the access type used throughout.
     */
    private UserBinder userBinder;
    private BinderFeedsInteractor feedsInteractor;
    private BinderInteractor binderInteractor;
    /**
     * Staged by setForwardTodo and consumed by ACTION_COPY_TODO_TO, which clears it once copyTodo
     * completes or fails.
     */
    private BinderTodo forwardTodo = null;

    /**
     * Staged by setCopiedFeed and consumed by ACTION_COPY_FEED_RESOURCE_TO. It is cleared on
     * completion, on error, when the event has no target binder, and in cleanup.
     */
    private BinderFeed copiedFeed = null;
    /**
     * Staged by fetchPublicViewUrlForShare and read only by the invitee event with shareType 2; a
     * failed URL fetch does not clear it.
     */
    private BinderResource shareResource = null;
    /**
     * Staged by requestPagePublicViewUrlForShare and read only by the invitee event with shareType
     * 1.
     */
    private List<BinderPage> publicViewPages = null;
    private List<BinderPage> copiedPages = null;
    /**
     * Written by the retrieveElements callback and read by getPageElements, so a value can outlive
     * the call that requested it.
     */
    private AtomicReference<List<BinderPageElement>> pageElements = new AtomicReference<>();
    /**
     * Built in initialize holding only the binder id. It is shared by the feeds interactor,
     * URL-file import, page copying, public-link email and the resource uploader.
     */
    private BinderObject binderObject;

    /**
     * Package-private, so a subclass in the same package can override it to supply a different
     * feeds interactor.
     */
    BinderFeedsInteractor createFeedsInteractor() {
        return new BinderFeedsInteractorImpl();
    }
    BinderInteractor createBinderInteractor() {
        return new BinderInteractorImpl();
    }

    /**
     * userBinder must be assigned before binderObject reads its id. binderInteractor is only
     * created here; it is initialised and loaded in onViewCreate.
     */
    @Override
    public void initialize(UserBinder data) {
        // Registering first means bus events can reach onSubscribeEvent as soon as initialize
        // starts, before the interactors exist; the handlers guard against null interactors.
        BusProvider.getInstance().register(this);
        userBinder = data;
        // Initial resources and feeds
        feedsInteractor = createFeedsInteractor();
        binderObject = new BinderObject();
        binderObject.setObjectId(userBinder.getBinderId());
        feedsInteractor.init(binderObject, this);

        binderInteractor = createBinderInteractor();
    }

    public void setCopiedFeed(BinderFeed feed) {
        copiedFeed = feed;
    }

    public void setCopiedPages(List<BinderPage> pages) {
        copiedPages = pages;
    }

    /**
     * Forwards newly created feeds to the view. Feeds arriving while no view is attached are not
     * kept.
     */
    @Override
    public void onBinderFeedsCreated(List<BinderFeed> feeds) {
        logger.debug("onBinderFeedsCreated()");
        if (mView != null) {
            mView.notifyItemsAdded(feeds);
        }
    }

    @Override
    public void onBinderFeedsUpdated(List<BinderFeed> feeds) {
        logger.debug("onBinderFeedsUpdated()");
        if (mView != null) {
            mView.notifyItemsUpdated(feeds);
        }
    }

    @Override
    public void onBinderFeedsDeleted(List<BinderFeed> feeds) {
        logger.debug("onBinderFeedsDeleted()");
        if (mView != null) {
            mView.notifyItemsDeleted(feeds);
        }
    }

    /**
     * The interactors are nulled after cleanup, so every later method guarded by a null check
     * becomes a no-op. Unregistering from the bus ensures no ActionEvent reaches this instance
     * afterwards.
     */
    @Override
    public void cleanup() {
        super.cleanup();
        if (feedsInteractor != null) {
            feedsInteractor.cleanup();
            feedsInteractor = null;
        }
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        copiedFeed = null;
        copiedPages = null;
        shareResource = null;
        publicViewPages = null;
        // The reference object itself is kept, so getPageElements still works but returns null
        // until a new retrieval stores a list.
        pageElements.set(null);
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(ChatView view) {
        super.onViewCreate(view);
        // The progress shown here is hidden by onBinderLoadSuccess or onBinderLoadFailed.
        showProgress();
        binderInteractor.init(this);
        binderInteractor.load(userBinder);
    }

    /**
     * Picks a localized string by feed type. It returns "" for unlisted types, and null for a
     * listed type that takes no branch, such as types 200/201 with a sub-type other than 6.
     */
    @Override
    public String getFeedContentText(BinderFeed feed) {
        String info = null;
        int type = feed.getType();
        switch (type) {
            case 200:
            case 201:
                // Only sub-type 6 produces text. The file name is included when the resource has
                // one; otherwise the generic message is used.
                int subType = BinderFeedUtil.getFeedPageCreateSubType(feed);
                if (subType == 6) {
                    BinderResource res = feed.getResource();
                    if ((res != null) && (!TextUtils.isEmpty(res.getName()))) {
                        info = ApplicationDelegate.getString(R.string.failed_to_generate_preview_pages, res.getName());
                    } else {
                        info = ApplicationDelegate.getString(R.string.failed_to_generate_preview_page_for_this_file);
                    }
                }
                break;
            case 500:
                info = ApplicationDelegate.getString(R.string.joined);
                break;
            case 501:
                // Conversations use the "this conversation" wording, while other binders name the
                // binder through BinderUtil.getDisplayTitle.
                if (userBinder.isConversation()) {
                    info = ApplicationDelegate.getString(R.string.left_this_conversation);
                } else {
                    info = ApplicationDelegate.getString(R.string.left, BinderUtil.getDisplayTitle(userBinder));
                }
                break;
            case 502:
                // All affected users' full names are joined with ", ". For example, two users give
                // "Ann, Bob" as the single name argument.
                String name = StringUtils.join(BinderFeedUtil.getEffectedUsersWithFullName(feed), ", ");
                if (userBinder.isConversation()) {
                    info = ApplicationDelegate.getString(R.string.invited_to_join_this_conversation, name);
                } else {
                    info = ApplicationDelegate.getString(R.string.invited_to_join, name, BinderUtil.getDisplayTitle(userBinder));
                }
                break;
            case 503:
                info = ApplicationDelegate.getString(R.string.declined_to_join);
                break;
            case 504:
                info = ApplicationDelegate.getString(R.string.cancelled_the_invitation_to, BinderFeedUtil.getEffectUserName(feed));
                break;
            case 505:
                if (userBinder.isConversation()) {
                    info = ApplicationDelegate.getString(R.string.removed_from_this_conversation, BinderFeedUtil.getEffectUserName(feed));
                } else {
                    info = ApplicationDelegate.getString(R.string.removed_from, BinderFeedUtil.getEffectUserName(feed), BinderUtil.getDisplayTitle(userBinder));
                }
                break;
            case 506:
                // Stays 0 when the feed has no affected user, which falls through to the generic
                // changed_roles text.
                int accessType = 0;

                BinderMember effectuser = feed.getEffectedUser();
                if (effectuser != null) {
                    accessType = effectuser.getAccessType();
                }

                // 100 selects the viewer text and 200 the editor text; every other value,
                // including the default 0, selects the generic text.
                if (100 == accessType) {
                    info = ApplicationDelegate.getString(R.string.changed_role_to_viewer, BinderFeedUtil.getEffectUserName(feed));
                } else if (200 == accessType) {
                    info = ApplicationDelegate.getString(R.string.changed_role_to_editor, BinderFeedUtil.getEffectUserName(feed));
                } else {
                    info = ApplicationDelegate.getString(R.string.changed_roles, BinderFeedUtil.getEffectUserName(feed));
                }
                break;
            case 250:
                String fileName = feed.getFileName();
                // A stored file name wins. Otherwise the page count picks the wording: 1 page
                // gives deleted_a_file, and 3 pages give deleted_files with 3.
                if (!TextUtils.isEmpty(fileName)) {
                    info = ApplicationDelegate.getString(R.string.deleted_a_file_, fileName);
                } else {
                    List<BinderPage> pages = feed.getPages();
                    if (pages.size() == 1) {
                        info = ApplicationDelegate.getString(R.string.deleted_a_file);
                    } else {
                        info = ApplicationDelegate.getString(R.string.deleted_files, pages.size());
                    }
                }
                break;
            case 101:
                info = ApplicationDelegate.getString(R.string.renamed_this_binder_to, feed.getBinderName());
                break;
            case 100:
                // Conversations with exactly two members show has_started_a_chat, group
                // conversations show has_started_a_new_group_chat, and other binders show
                // created_this_topic.
                if (userBinder.isConversation()) {
                    if (userBinder.getMemberCount() == 2) {
                        List<BinderMember> members = userBinder.getInnerBinder().getMembers();
                        // When the member list is null, or no member id differs from the actor's
                        // user id, info stays null.
                        if ( members != null ){
                            for (BinderMember member : members){
                                if (!TextUtils.equals(member.getId(), feed.getActor().getUserId())) {
                                    info = ApplicationDelegate.getString(R.string.has_started_a_chat);
                                    // This break leaves only the for loop; the switch is exited by
                                    // the break after the if/else.
                                    break;
                                }
                            }
                        }
                    } else {
                        info = ApplicationDelegate.getString(R.string.has_started_a_new_group_chat);
                    }
                } else {
                    info = ApplicationDelegate.getString(R.string.created_this_topic);
                }
                break;
            case 240:
                // Only counts above 1 use the plural text with the count. Both 1 and 0 give
                // viewed_a_page.
                if (feed.getPageCount() > 1) {
                    info = ApplicationDelegate.getString(R.string.viewed_pages, feed.getPageCount());
                } else {
                    info = ApplicationDelegate.getString(R.string.viewed_a_page);
                }
                break;
            case 700:
                String foldername = feed.getFolderName();
                if (!TextUtils.isEmpty(foldername)) {
                    info = ApplicationDelegate.getString(R.string.created_a_folder_, foldername);
                } else {
                    info = ApplicationDelegate.getString(R.string.created_a_folder);
                }
                break;
            case 701:
                String folderName = feed.getFolderName();
                if (!TextUtils.isEmpty(folderName)) {
                    info = ApplicationDelegate.getString(R.string.renamed_a_folder_to, folderName);
                } else {
                    info = ApplicationDelegate.getString(R.string.renamed_a_folder);
                }
                break;
            case 702:
                String folderName2 = feed.getFolderName();
                if (!TextUtils.isEmpty(folderName2)) {
                    info = ApplicationDelegate.getString(R.string.recycled_a_folder_, folderName2);
                } else {
                    info = ApplicationDelegate.getString(R.string.recycled_a_folder, folderName2);
                }
                break;
            case 703:
                String folderName3 = feed.getFolderName();
                if (!TextUtils.isEmpty(folderName3)) {
                    info = ApplicationDelegate.getString(R.string.deleted_a_folder_, folderName3);
                } else {
                    info = ApplicationDelegate.getString(R.string.deleted_a_folder, folderName3);
                }
                break;
            case 270:
                String fileName1 = feed.getFileName();
                if (!TextUtils.isEmpty(fileName1)) {
                    info = ApplicationDelegate.getString(R.string.renamed_a_file_, fileName1);
                } else {
                    info = ApplicationDelegate.getString(R.string.renamed_a_file);
                }
                break;
            case 271:
                String fileName2 = feed.getFileName();
                if (!TextUtils.isEmpty(fileName2)) {
                    info = ApplicationDelegate.getString(R.string.recycled_a_file_, fileName2);
                } else {
                    info = ApplicationDelegate.getString(R.string.recycled_a_file);
                }
                break;
            case 272:
                String fileName3 = feed.getFileName();
                if (!TextUtils.isEmpty(fileName3)) {
                    info = ApplicationDelegate.getString(R.string.moved_a_file_, fileName3);
                } else {
                    info = ApplicationDelegate.getString(R.string.moved_a_file);
                }
                break;
            default:
                // Unknown types return an empty string instead of null.
                info = "";
                break;
        }
        return info;
    }

    @Override
    public boolean canAnnotate(BinderFeed feed) {
        if (userBinder == null) {
            return false;
        }

        // Users without access or with view-only access can't annotate
        if (userBinder.getAccessType() == 0 || userBinder.getAccessType() == 100) {
            return false;
        }

        BinderPage page = feed.getFirstPage();
        if (page != null) {
            return BinderPageUtil.isAnnotationAvailable(page);
        }
        return false;
    }

    @Override
    public String getBinderDescription(BinderFeed feed) {
        String ownerName = null;
        if (binderObject.getOwner() != null) {
            ownerName = binderObject.getOwner().getName();
        }

        return ApplicationDelegate.getString(R.string.This_conversation_was_initiated_by,
                TextUtils.isEmpty(ownerName) ? "" : ownerName,
                AndroidUtils.formatTimeStampString(ApplicationDelegate.getInstance().getApplication(),
                        feed.getTimestamp(), false));
    }

    @Override
    public void sendTypeIndication() {
        if (binderInteractor != null) {
            binderInteractor.sendTypingIndication(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {

                }

                @Override
                public void onError(int errorCode, String message) {

                }
            });
        }
    }

    @Override
    public void setSendNotificationOff(boolean off) {
        if (binderInteractor != null) {
            binderInteractor.setSendNotificationOff(off);
        }
    }

    @Override
    public void createBinderTodoWithMessage(String message) {
        createTodo(message, null);
    }

    @Override
    public void createUrlFile(String url, BinderFolder inFolder, String defaultName) {
        // A new import interactor is bound to this binder for each call. Success is ignored and
        // errors are only logged.
        FileImportInteractor interactor = new FileImportInteractorImpl();
        interactor.init(binderObject);
        interactor.createUrlFile(inFolder, url, defaultName, new Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile response) {

            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("createUrlFile errorCode = {}, message = {}", errorCode, message);
            }
        });
    }

    @Override
    public void createCommentOffline(String text, String mediaPath, long mediaLength, String clientUuid) {
        // Only the text is sent through the feeds interactor. Nothing is sent when the interactor
        // has been cleaned up.
        if(feedsInteractor != null){
            feedsInteractor.sendTextMessage(text, null, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    logger.error("sendTextMessage errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void setForwardTodo(BinderTodo todo) {
        forwardTodo = todo;
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        int id = event.getId();
        switch (id) {
            // Collects one email per invitee, then emails the public link for whichever item was
            // staged. shareType 2 uses shareResource and shareType 1 uses publicViewPages.
            case ActionEvent.ACTION_INVITEE_MEMBER_TO_SHARE_PUBLIC_LINK: {
                Bundle args = event.getArguments();
                int shareType = args.getInt("email_public_link_type");
                List<ContactInfo<?>> inviteeList = (List<ContactInfo<?>>) event.getSource();
                args.getString("email_public_link_url");

                List<String> emails = new ArrayList<String>();
                if (inviteeList != null) {
                    for (ContactInfo<?> invite : inviteeList) {
                        emails.add(invite.getEmail());
                    }
                }
                if (shareType == 2) {
                    // With no staged resource, nothing is sent and the event is dropped.
                    if (binderInteractor != null && shareResource != null) {
                        binderInteractor.emailPublicViewUrl(shareResource, emails, null, new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void response) {
                                logger.debug("emailPublicViewUrl onCompleted");
                                // Clearing on both outcomes keeps a later invitee event from
                                // resending the same resource.
                                shareResource = null;
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                logger.error("emailPublicViewUrl errorCode = {}, message = {}", errorCode, message);
                                shareResource = null;
                            }
                        });
                    }
                } else if (shareType == 1) {
                    // No pages were staged by requestPagePublicViewUrlForShare, so there is
                    // nothing to email.
                    if (publicViewPages == null) {
                        return;
                    }
                    // A fresh file/folder interactor is bound to this binder, and the staged pages
                    // are passed as the pages argument.
                    BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
                    interactor.init(binderObject, null);
                    interactor.emailPublicViewUrl(null, null, publicViewPages, emails, null, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            logger.debug("emailPublicViewUrl onCompleted");
                            publicViewPages = null;
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            logger.error("emailPublicViewUrl errorCode = {}, message = {}", errorCode, message);
                            publicViewPages = null;
                        }
                    });
                }
                break;
            }
            case ActionEvent.ACTION_COPY_CHAT_TO: {
                // The target binder is the event source, and the text comes from the "data" key of
                // the Bundle carried as the event tag.
                UserBinder targetUserBinder = (UserBinder) event.getSource();

                String text = null;
                Bundle args = (Bundle) event.getTag();
                if (args != null) {
                    text = args.getString("data");
                }

                // A missing bundle or empty text ends handling before any progress is shown.
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                logger.debug("chat copy \"{}\" to binder {}:", text, targetUserBinder.getName());
                // The forward goes through a feeds interactor bound to the target binder's id
                // rather than to this binder.
                BinderObject binder = new BinderObject();
                binder.setObjectId(targetUserBinder.getBinderId());
                BinderInteractor interactor = new BinderInteractorImpl();
                interactor.init(null);
                interactor.load(targetUserBinder.getBinderId());
                BinderFeedsInteractor binderFeedsInteractor = new BinderFeedsInteractorImpl();
                binderFeedsInteractor.init(binder, null);

                // Hidden again by either callback of forwardTextMessage.
                showProgress();

                binderFeedsInteractor.forwardTextMessage(text, null, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        hideProgress();
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        logger.error("forwardTextMessage errorCode = {}, message = {}", errorCode, message);
                        hideProgress();
                    }
                });
                interactor.cleanup();
                break;
            }
            case ActionEvent.ACTION_COPY_TODO_TO: {
                UserBinder targetUserBinder = (UserBinder) event.getSource();
                if (forwardTodo == null) {
                    break;
                }
                if (targetUserBinder == null) {
                    return;
                }
                logger.debug("todo copy to binder: {}", targetUserBinder.getName());
                showProgress();
                TodoProfileInteractor todoProfileInteractor = new TodoProfileInteractorImpl();
                todoProfileInteractor.init(forwardTodo, null);
                // forwardTodo is cleared and progress hidden on both outcomes.
                todoProfileInteractor.copyTodo(targetUserBinder, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        forwardTodo = null;
                        hideProgress();
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        logger.error("copyTodo errorCode = {}, message = {}", errorCode, message);
                        forwardTodo = null;
                        hideProgress();
                    }
                });
                break;
            }
            case ActionEvent.ACTION_COPY_PAGE_TO: {
                // Requires pages staged through setCopiedPages and a binder set by initialize.
                if (binderObject == null || copiedPages == null) {
                    break;
                }
                // The destination folder is optional. A missing BinderFolderVO leaves binderFolder
                // null for copyPages.
                final BinderFolderVO binderFolderVO = (BinderFolderVO) Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
                BinderFolder binderFolder = null;
                if (binderFolderVO != null) {
                    binderFolder = binderFolderVO.toBinderFolder();
                }
                final UserBinder binder = (UserBinder) event.getSource();
                // A null target discards the staged pages, so the user must stage them again.
                if (binder == null) {
                    copiedPages = null;
                    break;
                }
                BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
                interactor.init(binderObject, null);
                interactor.copyPages(copiedPages, binder, binderFolder, true, false, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        if (mView != null) {
                            // The view also learns whether the destination is the binder already
                            // shown, as decided by isSameAsOpenedBinder.
                            mView.onCopyFeedResourceSuccess(binder, isSameAsOpenedBinder(binder));
                        }
                        copiedPages = null;
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        logger.error("copyPages errorCode = {}, message = {}", errorCode, message);
                        if (mView != null) {
                            mView.onCopyFeedResourceFailed();
                        }
                        copiedPages = null;
                    }
                });
                break;
            }
            case ActionEvent.ACTION_COPY_FEED_RESOURCE_TO: {
                // Requires a staged feed and a live feeds interactor; otherwise the event is
                // ignored and copiedFeed is kept.
                if (feedsInteractor == null || copiedFeed == null) {
                    break;
                }
                final BinderFolderVO binderFolderVO = (BinderFolderVO) Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
                BinderFolder binderFolder = null;
                if (binderFolderVO != null) {
                    binderFolder = binderFolderVO.toBinderFolder();
                }
                final UserBinder binder = (UserBinder) event.getSource();
                // A null target discards the staged feed.
                if (binder == null) {
                    copiedFeed = null;
                    break;
                }
                // Same destination handling as page copying, but the copy is done by the feeds
                // interactor on the staged feed.
                feedsInteractor.copyFeedResource(copiedFeed, binder, binderFolder, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        if (mView != null) {
                            mView.onCopyFeedResourceSuccess(binder, isSameAsOpenedBinder(binder));
                        }
                        copiedFeed = null;
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        logger.error("copyFeedResource errorCode = {}, message = {}", errorCode, message);
                        if (mView != null) {
                            mView.onCopyFeedResourceFailed();
                        }
                        copiedFeed = null;
                    }
                });
                break;
            }
            case ActionEvent.ACTION_ADD_BUTTON_CLICKED: {
                Bundle args = event.getArguments();
                // Reacts only when the request was tagged "CHAT" and a view is attached.
                if (args != null && "CHAT".equals(args.getString("REQUEST_FROM")) && mView != null) {
                    mView.addPageButtonClicked();
                }
            }
            case ActionEvent.ACTION_SCROLL_TO_FEED:
                // The feed to scroll to is the event source. A null feed or a detached view does
                // nothing.
                BinderFeed feed = (BinderFeed) event.getSource();
                if (feed != null && mView != null) {
                    mView.scrollToFeed(feed);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void requestPagePublicViewUrlForShare(final BinderFeed feed) {
        if (feed == null) {
            return;
        }
        final List<BinderPage> pages = feed.getPages();
        if (pages == null) {
            return;
        }
        if (mView != null) {
            // Progress goes through the view directly, so it is only shown and hidden while a view
            // is attached.
            mView.showProgress();
        }
        publicViewPages = pages;
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        // Uses the binder held by binderInteractor, so onViewCreate must have initialised it.
        interactor.init(binderInteractor.getBinder(), null);
        interactor.requestPublicViewUrl(null, pages, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.onPageRequestPublicViewUrlSuccess(feed, viewUrl, pictureUrl, downloadUrl);
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int code, String message) {
                logger.error("requestPublicViewUrl(), code={}, message={}", code, message);
                if (mView != null) {
                    mView.hideProgress();
                    mView.onPageRequestPublicViewUrlFailed(code, message);
                }
            }
        });
    }

    @Override
    public void requestBinderEmailAddress() {
        if (binderInteractor != null) {
            String email = binderInteractor.getBinderEmail();
            if (mView != null) {
                mView.showBinderEmail(email);
            }
        }
    }

    @Override
    public void updateDescription(String des) {
        if (binderInteractor != null) {
            // The list is redrawn right after the update call, without waiting for any server
            // result.
            binderInteractor.updateDescription(des);
            if (mView != null) {
                mView.notifyListDataChanged();
            }
        }
    }

    @Override
    public void setFavorite(@NonNull BinderFeed feed, boolean favorite) {
        if (feedsInteractor != null) {
            // Progress is hidden on either outcome of setFavorite.
            showProgress();
            feedsInteractor.setFavorite(feed, favorite, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String message) {
                    logger.error("setFavorite errorCode = {}, message = {}", errorCode, message);
                    hideProgress();
                }
            });
        }
    }

    @Override
    public void createTodo(String title, String description) {
        if (feedsInteractor != null) {
            feedsInteractor.createTodo(title, description, new Interactor.Callback<BinderTodo>() {
                @Override
                public void onCompleted(BinderTodo response) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    logger.error("createTodo errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void createVoiceMessageFeed(String path) {
        if (feedsInteractor != null) {
            BinderFeed binderFeed = feedsInteractor.createVoiceMessageFeed(path);

            if (mView != null) {
                mView.startRecording(binderFeed);
            }
        }
    }

    @Override
    public void sendVoiceMessage(BinderFeed audioFeed, String filePath, long duration, String description) {
        if (feedsInteractor != null) {
            // Sends the recorded file for the feed created earlier, along with its duration and
            // description.
            feedsInteractor.sendVoiceMessage(audioFeed, filePath, duration, description, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    logger.debug("sendVoiceMessage success");
                }

                @Override
                public void onError(int errorCode, String message) {
                    logger.error("sendVoiceMessage errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void deletePageFeed(BinderFeed feed) {
        if (feed != null) {
            String fileName = feed.getResourceName();
            if (fileName != null && fileName.length() > 0) {
                deleteFeed(feed, true);
            } else {
                deleteFeed(feed, false);
            }
        }
    }

    @Override
    public void deleteFeed(@NonNull BinderFeed feed, boolean withResource) {
        // Returns on null even though the parameter is annotated NonNull, since the annotation is
        // not enforced at runtime.
        if (feed == null) {
            return;
        }
        if (feedsInteractor != null) {
            feedsInteractor.deleteFeed(feed, withResource, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    logger.error("deleteFeed errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void fetchPublicViewUrlForShare(final BinderFeed feed, BinderResource resource) {
        if (binderInteractor != null) {
            shareResource = resource;
            showProgress();
            binderInteractor.fetchPublicViewUrl(resource, new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                    logger.debug("fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, pictureUrl, downloadUrl);
                    if (mView != null) {
                        mView.onResourceRequestPublicViewUrlSuccess(feed, viewUrl, pictureUrl, downloadUrl);
                    }
                    hideProgress();
                }

                @Override
                public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                    logger.error("fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, message);
                    if (mView != null) {
                        mView.onResourceRequestPublicViewUrlFailed(errorCode, message);
                    }
                    hideProgress();
                }
            });
        }
    }

    @Override
    public void addToDoWithFeedResource(BinderFeed feed, String name) {
        List<EntityBase> tRefs = new ArrayList<>();

        BinderResource binderResource = feed.getResource();
        if (binderResource != null) {
            BinderFile file = binderResource.getFile();
            if (file != null) {
                tRefs.add(file);
            }
        } else {
            BinderPage page = feed.getFirstPage();
            if (page != null) {
                tRefs.add(page);
            }
        }

        List<EntityBase> refs = tRefs;
        if (feedsInteractor != null) {
            feedsInteractor.createTodo(name, null, new Interactor.Callback<BinderTodo>() {
                @Override
                public void onCompleted(BinderTodo response) {
                    TodoProfileInteractor interactor = new TodoProfileInteractorImpl();
                    interactor.init(response, null);
                    interactor.createReferences(refs, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            logger.info("onCompleted called with: response = {}", response);
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            logger.error("onError called with: errorCode = {}, message = {}", errorCode, message);
                        }
                    });

                }

                @Override
                public void onError(int errorCode, String message) {
                    logger.error("createTodo errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    /**
     * Returns true for the same instance, falls back to BinderUtil.isSameUserBinder for other
     * instances, and returns false for null.
     */
    private boolean isSameAsOpenedBinder(UserBinder openedBinder) {
        if (openedBinder != null) {
            if (openedBinder == userBinder) {
                return true;
            }
            return BinderUtil.isSameUserBinder(userBinder, openedBinder);
        }
        return false;
    }

    @Override
    public List<BinderPageElement> getPageElements(BinderPage page) {
        PageProfileInteractor interactor = new PageProfileInteractorImpl();
        interactor.init(page, null);
        interactor.retrieveElements(new Interactor.Callback<List<BinderPageElement>>() {
            @Override
            public void onCompleted(List<BinderPageElement> response) {
                pageElements.set(response);
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("retrieveElements(), errorCode={}, message={}", errorCode, message);
            }
        });
        return pageElements.get();

    }

    @Override
    public void requestDownloadUrl(final String url, BinderResource resource) {
        if (resource == null) {
            return;
        }
        final String subPath = resource.getName();
        if (binderInteractor != null) {
            showProgress();
            binderInteractor.fetchPublicViewUrl(resource, new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                    logger.debug("fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, pictureUrl, downloadUrl);
                    String dUrl = ApplicationDelegate.getInstance().getDomainUrl();
                    // The domain URL, "/board/", the binder id and the caller's relative url are
                    // concatenated. For example, domain D, binder B and url "/f" give
                    // "D/board/B/f".
                    dUrl += "/board/" + userBinder.getBinderId() + url;
                    // Copies everything from the last "&t=" to the end of downloadUrl. A
                    // downloadUrl ending in "&t=XYZ" turns "D/board/B/f" into "D/board/B/f&t=XYZ".
                    // It requires "&t=" to be present, since lastIndexOf returns -1 otherwise and
                    // substring then throws.
                    String token = downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                    dUrl = dUrl + token;
                    if (mView != null) {
                        mView.onRequestDownloadUrlSuccess(dUrl, subPath);
                    }
                    hideProgress();
                }

                @Override
                public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                    logger.error("fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, message);
                    if (mView != null) {
                        mView.onRequestDownloadUrlFailed(errorCode, message);
                    }
                    hideProgress();
                }
            });
        }
    }

    @Override
    public void requestDownloadUrl(final String url, List<BinderPage> pages, boolean isOriginal) {
        if (pages == null || pages.isEmpty()) {
            return;
        }
        BinderPage page = pages.get(0);
        BinderFile file = page.getFile();
        String name = null;
        if (file != null) {
            name = file.getName();
        }
        // Without a file name, the page sequence number is used. For example, a page with sequence
        // 3 is named "3".
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(page.getSequence());
        }
        // Type 70 pages get ".mp4" appended. Sequence 3 therefore becomes "3.mp4".
        if (page.getType() == 70) {
            name = name + ".mp4";
        }
        // For non-original downloads, everything from the first dot is dropped and ".pdf" is
        // added. "report.final.docx" becomes "report.pdf", and "3.mp4" becomes "3.pdf".
        if (!isOriginal) {
            if (name.contains(".")) {
                name = name.substring(0, name.indexOf("."));
            }
            name = name + ".pdf";
        }
        final String subPath = name;
        if (mView != null) {
            mView.showProgress();
        }
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        // Like requestPagePublicViewUrlForShare, this relies on binderInteractor having been
        // created and initialised.
        interactor.init(binderInteractor.getBinder(), null);
        interactor.requestPublicViewUrl(null, pages, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                logger.debug("requestPublicViewUrl viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, pictureUrl, downloadUrl);
                String dUrl = ApplicationDelegate.getInstance().getDomainUrl();
                dUrl += "/board/" + userBinder.getBinderId() + url;
                // Same token splice as the single-resource overload, with the same requirement
                // that "&t=" appears in downloadUrl.
                String token = downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                dUrl = dUrl + token;
                if (mView != null) {
                    mView.hideProgress();
                    mView.onRequestDownloadUrlSuccess(dUrl, subPath);
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int code, String message) {
                logger.error("requestPublicViewUrl(), code={}, message={}", code, message);
                if (mView != null) {
                    mView.hideProgress();
                    mView.onRequestDownloadUrlFailed(code, message);
                }

            }
        });
    }

    @Override
    public boolean isOwner() {
        // Returns false when no binder has been set.
        if (userBinder != null) {
            return userBinder.isOwner();
        }
        return false;
    }

    @Override
    public void clearUnreadMessages() {
        if (userBinder != null) {
            // Marks the binder's messages as read, passing no completion callback.
            userBinder.markAsRead(null);
        }
    }

    @Override
    public boolean handleAddButtonClick() {
        // set up upload
        View.OnClickListener listener = MXUICustomizer.getAddFileBtnClickedListener();
        if (listener != null) {
            MXUICustomizer.setResourceUploader(binderObject, null);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean handleShareResource(String viewUrl, String pictureUrl, String downloadUrl) {
        // Forwards only the view and download URLs to the host callback. A false result means no
        // callback is registered.
        ShareResourceCallback callback = MXUICustomizer.getShareResourceCallback();
        if (callback != null) {
            callback.shareResource(viewUrl, downloadUrl);
            return true;
        }
        return false;
    }

    @Override
    public boolean handleShareResourceFailed(int code, String message) {
        // Returns false when no host share callback is registered, so nothing handled the failure.
        ShareResourceCallback callback = MXUICustomizer.getShareResourceCallback();
        if (callback != null) {
            callback.shareResourceFailed(code, message);
            return true;
        }
        return false;
    }

    @Override
    public boolean handleUserProfile(BinderMember member) {
        // Opens the profile by the member's unique id. It returns false when there is no host
        // callback or no member.
        UserProfileCallback userProfileCallback = MXUICustomizer.getUserProfileCallback();
        if (userProfileCallback != null && member != null) {
            userProfileCallback.openUserProfile(member.getUniqueId(), null);
            return true;
        }
        return false;
    }

    // ================== OnBinderCallback =====================//
    @Override
    public void onBinderLoadSuccess(boolean upToDate) {
        // Ends the progress started in onViewCreate. A binder that is not yet up to date gets a
        // loading footer, which onBinderUpToDate removes.
        hideProgress();
        if (!upToDate) {
            if (mView != null) {
                mView.addLoadingFootView();
            }
        }
        if (feedsInteractor != null) {
            // Replaces the whole list with every feed known to the interactor. Later incremental
            // changes arrive through the onBinderFeeds callbacks.
            feedsInteractor.retrieveAllFeeds(new Interactor.Callback<Collection<BinderFeed>>() {
                @Override
                public void onCompleted(Collection<BinderFeed> response) {
                    if (mView != null) {
                        // The collection is copied into a new ArrayList, because setListItems
                        // takes a List.
                        mView.setListItems(new ArrayList<>(response));
                    }
                }
                @Override
                public void onError(int errorCode, String message) {
                    logger.error("Error when retrieveAllFeeds: errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
        if (binderInteractor != null) {
            // Member retrieval errors are ignored, leaving the view's member list unchanged.
            binderInteractor.retrieveMembers(new Interactor.Callback<List<BinderMember>>() {
                @Override
                public void onCompleted(List<BinderMember> members) {
                    if (mView != null) {
                        mView.refreshBinderMembers(members);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                }
            });
            if (mView != null) {
                // Send controls follow binderInteractor.canWrite, not this presenter's own
                // canWrite, which checks userBinder's access type.
                boolean showSendChatUI = binderInteractor.canWrite();

                mView.refreshSendChatUI(showSendChatUI);
            }
        }
    }

    @Override
    public void onBinderLoadFailed(int code, String message) {
        logger.error("onBinderLoadFailed(), errorCode={}, message={}", code, message);
        // The failure is only logged; the view gets no error callback apart from the progress
        // being hidden.
        hideProgress();
    }

    @Override
    public void onBinderUpToDate() {
        if (mView != null) {
            // Removes the footer added by onBinderLoadSuccess when the binder was not up to date,
            // then refreshes the list.
            mView.removeLoadingFootView();
            mView.updateListUI();
        }
    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {

    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {

    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {

    }

    @Override
    public void onBinderThumbnailUpdated() {

    }

    @Override
    public void onBinderUpdated() {

    }

    @Override
    public void onBinderMemberTyping(BinderMember member, long timestamp) {
        logger.debug("ChatPresenter onBinderMemberTyping");
        if(mView != null){
            // Passes the typing member and the event timestamp on to the view.
            mView.updateTypingIndicator(member, timestamp);
        }
    }

    @Override
    public void joinMeet(UserBinder meet) {
        // Refuses to join while another meet is in progress. A meet with an empty session key is
        // also ignored, and no progress is shown for either case.
        if (LiveMeetManager.isMeetInProgress()) {
            logger.warn("startScheduledMeet(), meet already started!");
            return;
        }
        logger.debug("joinMeet meetId {}", meet.getSessionKey());
        if (TextUtils.isEmpty(meet.getSessionKey())) {
            return;
        }
        showProgress();
        // Progress is hidden on both outcomes. Navigation to the joined meet happens only while a
        // view is attached.
        LiveMeetManager.getInst().joinMeet(meet.getSessionKey(), new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoined(String meetId) {
                if(mView != null){
                    mView.navigateToMeet(meetId);
                }
                hideProgress();
            }

            @Override
            public void onMeetJoinFailed(int errCode, String errMsg) {
                hideProgress();
            }
        });
    }

    @Override
    public void startScheduledMeet(UserBinder meet) {
        // Like joinMeet, this does nothing when a meet is already in progress. Start failures only
        // hide the progress.
        if (LiveMeetManager.isMeetInProgress()) {
            logger.warn("startScheduledMeet(), meet already started!");
            return;
        }
        showProgress();
        LiveMeetManager.getInst().startScheduledMeet(meet, new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStarted(String meetId) {
                if(mView != null){
                    mView.navigateToMeet(meetId);
                }
                hideProgress();
            }

            @Override
            public void onMeetStartFailed(int errCode, String errMsg) {
                hideProgress();
            }
        });
    }

    @Override
    public void cancelUploading(@NonNull BinderFeed feed) {
        // The result is only logged. A cleaned-up feeds interactor makes this a no-op.
        if (feedsInteractor != null) {
            feedsInteractor.cancelUploadingFeed(feed, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    logger.debug("cancelUploading(), success!");
                }

                @Override
                public void onError(int errorCode, String message) {
                    logger.error("cancelUploading(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    // ================ Chat Presenter ================ //

    @Override
    public boolean canWrite() {
        // Write access means an access type of at least 200. For example, 100 gives false and 200
        // gives true; no binder gives false.
        if (userBinder == null) {
            return false;
        }

        return userBinder.getAccessType() >= 200;
    }

    public void uploadFiles(List<String> pathList) {
        // A null or empty list posts nothing. Otherwise an upload event tagged REQUEST_FROM "CHAT"
        // carries the paths as its tag for a bus subscriber to handle.
        if (pathList != null && pathList.size() > 0) {
            // upload files
            ActionEvent e = new ActionEvent(null, ActionEvent.ACTION_ON_UPLOAD_RESOURCE);
            Bundle args = new Bundle();
            args.putString("REQUEST_FROM", "CHAT");
            e.setArguments(args);
            e.setTag(pathList);
            BusProvider.getInstance().post(e);
        }
    }

    @Override
    public void uploadOpenInFiles(UserBinder openInBinder) {
        // Imports the files shared into the app, but only when the pending URIs exist and the
        // given binder matches the binder currently opened. Any early return leaves the pending
        // URIs in place.
        if (openInBinder == null) {
            return;
        }
        UserBinder currentBinder = ApplicationDelegate.getInstance().getOpenedBinder();
        List<Uri> uris = ApplicationDelegate.getInstance().getOpenInUris();
        if (uris == null ||
                (currentBinder == null) ||
                (!BinderUtil.isSameUserBinder(openInBinder, currentBinder))) {
            return;
        }
        List<String> pathList = new ArrayList<>();
        ContentResolver contentResolver = ApplicationDelegate.getContentResolver();
        if (contentResolver != null) {
            for (Uri uri : uris) {
                String filePath = null;
                // File URIs are used by their path. Other schemes are copied into a cache temp
                // file, because only a content stream is available for them.
                if (uri.getScheme().equals("file")) {
                    filePath = uri.getPath();
                } else {
                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    // The temp file's suffix comes from the URI's MIME type. For example,
                    // "image/png" maps to ".png".
                    String fileExt = "." + mime.getExtensionFromMimeType(contentResolver.getType(uri));
                    try {
                        File outputDir = ApplicationDelegate.getContext().getCacheDir();
                        File outputFile = File.createTempFile("share", fileExt, outputDir);
                        InputStream inputStream = contentResolver.openInputStream(uri);
                        FileUtils.copyInputStreamToFile(inputStream, outputFile);
                        filePath = outputFile.getAbsolutePath();
                    } catch (IOException e) {
                        // A failed copy only skips that URI; the remaining URIs are still
                        // processed.
                        logger.error("Error when create temp file", e);
                    }
                }
                // Only paths that were resolved are uploaded. When none were, no upload event is
                // posted.
                if (!TextUtils.isEmpty(filePath)) {
                    pathList.add(filePath);
                }
            }
        }
        if (!pathList.isEmpty()) {
            uploadFiles(pathList);
        }
        // reset open in uris
        ApplicationDelegate.getInstance().setOpenInUris(null);
    }

}
