/*
 * Builds display text and classifications from BinderFeed activity records: actor and
 * affected-user names, a numeric page-creation subtype, web-link detection and URL lookup, and a
 * one-line summary of a board's most recent feed. Every method is static on a holder that cannot
 * be instantiated, and no state is shared between calls. Each method reads the feed only through
 * its getters, hands person-name formatting to UserNameUtil and takes localized text from
 * ApplicationDelegate.getString. getLastFeedDescription dispatches on the feed type and calls the
 * name and link helpers above it for membership, role and pin events. Most helpers answer a null
 * feed with an empty string, an empty list, false or zero instead of reading from it.
 */
package com.belrazo.binder.ui.util;

import android.app.Application;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.flaggr.Flaggr;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class BinderFeedUtil {
    /**
     * The private constructor keeps the class from being instantiated, because every member is
     * static.
     */
    private BinderFeedUtil() {
    }

    /**
     * True only when the feed has a first page whose type is 60, the page type this class pairs
     * with links and URLs; the feed's own type is not checked here. getLastFeedDescription uses
     * this for pinned feeds.
     */
    public static boolean isWebUrlLFeed(final BinderFeed feedObject) {
        if (null == feedObject)
            return false;
        BinderPage page = feedObject.getFirstPage();
        return (null != page && page.getType() == 60);
    }

    /**
     * A null feed gives an empty string; otherwise the actor is passed to UserNameUtil unchanged.
     */
    public static String getActorFirstNameFromFeed(BinderFeed feed) {
        if (null == feed)
            return "";
        return UserNameUtil.getActorFirstName(feed.getActor());
    }

    /**
     * Get the full name of actor of feed
     * 
     * @return the full name
     */
    public static String getActorFullName(BinderFeed feed) {
        // There is no null guard here, so the caller must pass a non-null feed; getEffectUserName
        // and getActorName call this only after their own null check.
        return UserNameUtil.getActorFullName(feed.getActor());
    }

    /**
     * Get the first name of effected users
     * 
     * @return the first name array
     */
    public static List<String> getEffectedUsersWithFirstName(BinderFeed feedObject) {
        // Each call builds and returns a new list, so callers may change the result without
        // affecting the feed.
        if (null == feedObject)
            return new ArrayList<String>();
        List<String> effectUserNameArray = new ArrayList<String>();
        List<BinderMember> effectUsers = feedObject.getEffectedUsers();
        String firstName;
        if (null != effectUsers) {
            for (BinderMember user : effectUsers) {
                // Null entries in the effected-user list are skipped instead of being read.
                if (user == null) {
                    continue;
                }
                // Organization members have no personal first name here, so their team name is
                // used; team members that are not orgs go through UserNameUtil, unlike in
                // getEffectedUsersWithFullName.
                if (user.isOrg()) {
                    firstName = user.getTeamName();
                } else {
                    firstName = UserNameUtil.getActorFirstName(user);
                }
                // Empty or null names are dropped, so the list can be shorter than the effected
                // users. Example: [org with team "Sales", null, user with empty first name] gives
                // ["Sales"].
                if (!TextUtils.isEmpty(firstName)) {
                    effectUserNameArray.add(firstName);
                }
            }
        }
        return effectUserNameArray;
    }

    /**
     * Names the single effected user, or the actor when there is none, and always returns a
     * non-null string.
     */
    public static String getEffectUserName(BinderFeed feed) {
        String fullName = "";
        if (null == feed)
            return fullName;

        BinderMember effectUser = feed.getEffectedUser();
        // With no effected user the actor's full name is used, so self-actions such as leaving
        // still get a name.
        if (null != effectUser) {
            if (effectUser.isOrg()) {
                fullName = effectUser.getTeamName();
            } else {
                fullName = UserNameUtil.getActorFullName(effectUser);
            }
        } else {
            fullName = getActorFullName(feed);
        }
        // TextUtils.isEmpty is true for null as well as "", so a null team or user name comes back
        // as "".
        if (TextUtils.isEmpty(fullName)) {
            return "";
        }
        return fullName;
    }

    /**
     * Get first effected user name of feed
     * 
     * @return the first name
     */
    public static String getEffectedUser(BinderFeed feedObject) {
        if (null == feedObject)
            return "";
        String effectUserName = "";
        List<BinderMember> users = feedObject.getEffectedUsers();
        if (null != users && !users.isEmpty()) {
            BinderMember user = users.get(0);
            // Only isOrg is checked here, so a team member that is not an org is named through
            // UserNameUtil's first name.
            if (user.isOrg()) {
                effectUserName = user.getTeamName();
            } else {
                effectUserName = UserNameUtil.getActorFirstName(user);
            }
        }
        // getLastFeedDescription passes this value as the format argument for cancel, remove and
        // role-change texts.
        return effectUserName;
    }

    /**
     * Get the full name of effected users
     * 
     * @return the full name array
     */
    public static List<String> getEffectedUsersWithFullName(BinderFeed feedObject) {
        // A null feed gives a new empty list, matching the first-name variant.
        if (null == feedObject)
            return new ArrayList<String>();
        List<String> effectUserNameArray = new ArrayList<String>();
        List<BinderMember> effectUsers = feedObject.getEffectedUsers();
        String fullName;
        if (null != effectUsers) {
            for (BinderMember user : effectUsers) {
                if (user == null) {
                    continue;
                }
                // Both org and team members are named by their team name here, while
                // getEffectedUsersWithFirstName treats only orgs that way.
                if (user.isOrg() || user.isTeam()) {
                    fullName = user.getTeamName();
                } else {
                    fullName = UserNameUtil.getActorFullName(user);
                }
                // Empty names are left out, so joining the result never produces a stray
                // separator.
                if (!TextUtils.isEmpty(fullName)) {
                    effectUserNameArray.add(fullName);
                }
            }
        }
        return effectUserNameArray;
    }

    /**
     * Returns 0 for a null feed, for any feed whose type is not 200, and for a type-200 feed that
     * has a first page but no resource; other results are chosen below.
     */
    public static int getFeedPageCreateSubType(BinderFeed feed) {
        int feedsubtype = 0;
        if (null == feed)
            return feedsubtype;
        int feedType = feed.getType();
        if (feedType == 200) {
            // A type-200 feed with neither a resource nor a first page gets 1.
            if (feed.getResource() == null && feed.getFirstPage() == null) {
                feedsubtype = 1;
            } else {
                if (feed.getResource() != null) {
                    BinderResource bResource = feed.getResource();
                    int resourceStatus = bResource.getStatus();
                    // The extension comes from the resource's name and decides the image branch;
                    // the supported-type check below is given the whole name.
                    String mime = MimeUtil.getExtension(bResource.getName());
                    if (MimeUtil.isImageFile(mime)) {
                        // An image with a first page, or with a page count of 0, gets 1. Otherwise
                        // status 40 gives 6 and any other status gives 2.
                        if (null != feed.getFirstPage() || feed.getPageCount() == 0) {
                            feedsubtype = 1;
                        } else if (null != feed.getFirstPage()) {
                            feedsubtype = 6;
                        } else if (40 == resourceStatus) {
                            feedsubtype = 6;
                        } else {
                            feedsubtype = 2;
                        }
                    } else if (!MimeUtil.isSupportFiletypeInBelrazoPageResource(bResource.getName())) {
                        if (bResource.getSequence() == 0) {
                            feedsubtype = 4;
                        } else {
                            feedsubtype = 5;
                        }
                    } else {
                        // For a supported resource, status 40 gives 6, and any status other than
                        // 20, 30 or 40 gives 4.
                        if (40 == resourceStatus) {
                            feedsubtype = 6;
                        } else if (30 == resourceStatus
                                || 20 == resourceStatus) {
                            // With status 20 or 30 the result is 5 only when the page count is
                            // positive and equals the number of pages held. Example: page count 3
                            // with 3 pages gives 5; with 2 pages it gives 4.
                            int pagesCount = feed.getPageCount();
                            if (pagesCount > 0 && pagesCount == feed.getPages().size()) {
                                feedsubtype = 5;
                            } else {
                                feedsubtype = 4;
                            }
                        } else {
                            feedsubtype = 4;
                        }
                    }
                }
            }
        }
        return feedsubtype;
    }

    /**
     * Picks whose name heads a feed line for its type, and always returns a non-null string.
     */
    public static String getActorName(BinderFeed feed) {
        String fullName = "";
        if (null == feed)
            return fullName;

        int feedType = feed.getType();
        // Type 500 joins every effected user's full name with ", ". Example: ["Ann Lee", "Sales"]
        // gives "Ann Lee, Sales"; an empty list gives "".
        if (feedType == 500) {
            List<String> effectUserNameArray = getEffectedUsersWithFullName(feed);
            fullName = StringUtils.join(effectUserNameArray, ", ");
        } else if (feedType == 501) {
            // Type 501 names the effected user, using the team name for orgs and teams, and falls
            // back to the actor when there is no effected user.
            BinderMember effectuser = feed.getEffectedUser();
            if (null != effectuser) {
                if (effectuser.isOrg() || effectuser.isTeam()) {
                    fullName = effectuser.getTeamName();
                } else {
                    fullName = UserNameUtil.getActorFullName(effectuser);
                }
            } else {
                fullName = getActorFullName(feed);
            }
        } else if (feedType == 502
                || feedType == 503
                || feedType == 504
                || feedType == 505
                || feedType == 506) {
            // Types 502 to 506 name the actor; an org or team actor gets its team name, and a null
            // actor or a plain user goes through getActorFullName.
            BinderMember actorUser = feed.getActor();
            if (null == actorUser || (!actorUser.isOrg() && !actorUser.isTeam())) {
                fullName = getActorFullName(feed);
            } else {
                fullName = actorUser.getTeamName();
            }
        } else if (feedType == 610) {
            // Type 610 shows the to-do item's name in double quotes instead of a person. A missing
            // to-do gives a pair of empty quotes.
            BinderTodo todo = feed.getTodo();
            if (null != todo) {
                String name = todo.getName();
                fullName = String.format("\"%s\"", name);
            } else {
                fullName = "\"\"";
            }
        } else {
            // Every other type names the actor by full name.
            fullName = getActorFullName(feed);
        }
        if (TextUtils.isEmpty(fullName)) {
            return "";
        }
        return fullName;
    }

    /**
     * Determine if feed object is Web URL feed
     */
    public static boolean isWebURLFeedWithFeedObject(final BinderFeed feedObject) {
        // Stricter than isWebUrlLFeed: the feed type or its pinned content type must also be 200
        // before the first page is examined.
        if (null == feedObject)
            return false;
        BinderPage page = null;
        if (feedObject.getType() == 200
                || feedObject.getPinnedFeedContentType() == 200) {
            page = feedObject.getFirstPage();
        }
        return (null != page && page.getType() == 60);
    }

    /**
     * Get the web page URL from feed object
     */
    public static String getWebPageURLWithFeedObject(final BinderFeed feedObject) {
        // Uses the same test as isWebURLFeedWithFeedObject, so the two agree on which feeds have a
        // URL. Any other feed gives "". The feed itself must be non-null.
        if (feedObject.getType() == 200
                || feedObject.getPinnedFeedContentType() == 200) {
            BinderPage page = feedObject.getFirstPage();
            if (null != page && page.getType() == 60) {
                return page.getUrl();
            }
        }
        return "";
    }

    /**
     * Get the last feed information for current board
     * 
     * @param board
     *            the board instance
     * @return the last feed information string
     */
    public static String getLastFeedDescription(UserBinder board) {
        String actionDescription = "";
        // The board must be non-null and its inner binder must have a last feed, since both are
        // read without a check.
        BinderFeed feedObject = board.getInnerBinder().getLastFeed();
        int type;
        // Type 0 stops here with "", before the application object is fetched or any resource is
        // read.
        if ((type = feedObject.getType()) == 0) {
            return actionDescription;
        }

        // The application context is used only to format meet times for types 800 and 801.
        Application app = ApplicationDelegate.getInstance().getApplication();
        switch (type) {
            case 100:
                // In a two-member conversation, the loop looks for a member other than the actor
                // and sets the started-a-chat text when it finds one. If members is null, or every
                // member matches the actor, the result stays "".
                if (board.isConversation()) {
                    if (board.getMemberCount() == 2) {
                        List<BinderMember> members = board.getInnerBinder().getMembers();
                        if (members == null) {
                            return actionDescription;
                        }
                        for (BinderMember member : members) {
                            // StringUtils.equals is null-safe, so a member or actor with a null
                            // user id compares without throwing.
                            if (StringUtils.equals(member.getUserId(), feedObject.getActor()
                                    .getUserId())) {
                                continue;
                            } else {
                                actionDescription = ApplicationDelegate
                                        .getString(R.string.has_started_a_chat);
                                break;
                            }
                        }
                    } else {
                        // A conversation whose member count is not 2 is described as a new group
                        // chat.
                        actionDescription = ApplicationDelegate
                                .getString(R.string.has_started_a_new_group_chat);
                    }
                } else {
                    // A board that is not a conversation gets the created-topic text.
                    actionDescription = ApplicationDelegate
                            .getString(R.string.created_this_topic);
                }
                break;
            case 101:
                // The feed's binder name is passed as the format argument, giving the new name.
                actionDescription = ApplicationDelegate.getString(R.string.renamed_this_binder_to,
                        feedObject.getBinderName());
                break;
            case 102:
                // The summary is the comment text itself; with no comment it stays "".
                BinderComment comment = feedObject.getBinderComment();
                if (null != comment) {
                    actionDescription = comment.getText();
                }
                break;
            case 200:
            case 201:
                // Types 200 and 201 share this branch. The first page's type picks the wording,
                // and a non-empty file name selects the format that takes the name.
                String fileName = feedObject.getFileName();
                BinderPage lastFeedPage = feedObject.getFirstPage();
                if (null != lastFeedPage) {
                    int pageType = lastFeedPage.getType();
                    if (pageType == 0) {
                        if (!StringUtils.isEmpty(fileName))
                            actionDescription = ApplicationDelegate.getString(
                                    R.string.added_a_whiteboard_, fileName);
                        else
                            actionDescription = ApplicationDelegate
                                    .getString(R.string.added_a_whiteboard);

                    } else if (pageType == 10) {
                        if (!StringUtils.isEmpty(fileName))
                            actionDescription = ApplicationDelegate.getString(R.string.added_a_photo_,
                                    fileName);
                        else
                            actionDescription = ApplicationDelegate
                                    .getString(R.string.added_a_photo);
                    } else if (pageType == 20) {
                        if (!StringUtils.isEmpty(fileName))
                            actionDescription = ApplicationDelegate.getString(R.string.added_a_note_,
                                    fileName);
                        else
                            actionDescription = ApplicationDelegate.getString(R.string.added_a_note);
                    } else if (pageType == 30) {
                        if (!StringUtils.isEmpty(fileName))
                            actionDescription = ApplicationDelegate.getString(R.string.added_a_video_,
                                    fileName);
                        else
                            actionDescription = ApplicationDelegate.getString(R.string.added_a_video);
                    } else if (pageType == 40) {
                        if (!StringUtils.isEmpty(fileName))
                            actionDescription = ApplicationDelegate.getString(R.string.added_an_audio_,
                                    fileName);
                        else
                            actionDescription = ApplicationDelegate.getString(R.string.added_an_audio);
                    } else if (pageType == 60) {
                        // For page type 60 the format that takes the file name is added_a_link,
                        // and added_a_link_ is the one without it.
                        if (!StringUtils.isEmpty(fileName))
                            actionDescription = ApplicationDelegate.getString(R.string.added_a_link,
                                    fileName);
                        else
                            actionDescription = ApplicationDelegate.getString(R.string.added_a_link_);

                    } else if (pageType == 70) {
                        if (!StringUtils.isEmpty(fileName))
                            actionDescription = ApplicationDelegate.getString(
                                    R.string.recorded_a_video_clip_, fileName);
                        else
                            actionDescription = ApplicationDelegate
                                    .getString(R.string.recorded_a_video_clip);
                    } else if (pageType == 90) {
                        // Page type 90 gets a fixed text and never uses the file name.
                        actionDescription = ApplicationDelegate.getString(R.string.shared_you_a_location_f7c6ff528d9270f157fef2e3b4b4d90e);
                    } else {
                        // Any page type not listed above is described as a file.
                        if (!StringUtils.isEmpty(fileName))
                            actionDescription = ApplicationDelegate.getString(R.string.added_a_file_,
                                    fileName);
                        else
                            actionDescription = ApplicationDelegate.getString(R.string.added_a_file);
                    }
                } else {
                    // Without a first page the feed is also described as a file, with or without
                    // its name.
                    if (!StringUtils.isEmpty(fileName))
                        actionDescription = ApplicationDelegate.getString(R.string.added_a_file_,
                                fileName);
                    else
                        actionDescription = ApplicationDelegate.getString(R.string.added_a_file);

                }
                break;
            case 230:
                actionDescription = ApplicationDelegate.getString(R.string.annotated_a_page_);
                break;
            case 240:
                fileName = feedObject.getFileName();
                // The file name is shown only when the first page exists and has type 20;
                // otherwise the generic updated-note text is used.
                if (null != feedObject.getFirstPage()
                        && 20 == feedObject.getFirstPage().getType()
                        && !StringUtils.isEmpty(fileName))
                    actionDescription = ApplicationDelegate.getString(R.string.updated_a_note,
                            fileName);
                else
                    actionDescription = ApplicationDelegate.getString(R.string.updated_a_Note);
                break;
            case 250:
                fileName = feedObject.getFileName();
                // A named deletion shows the file name. Without a name, one page gives the
                // singular text and any other count gives the plural text with that count.
                // Example: 3 pages gives deleted_files with 3, and 0 pages also takes the plural
                // form.
                if (!TextUtils.isEmpty(fileName)) {
                    actionDescription = ApplicationDelegate.getString(R.string.deleted_a_file_,
                            fileName);
                } else {
                    List<BinderPage> pages = feedObject.getPages();
                    if (pages.size() == 1)
                        actionDescription = ApplicationDelegate
                                .getString(R.string.deleted_a_file);
                    else
                        actionDescription = ApplicationDelegate.getString(R.string.deleted_files,
                                pages.size());
                }
                break;
            case 260:
                BinderComment pageComment = feedObject.getPageComment();
                // A deleted comment is reported first. Otherwise a comment with media, or with a
                // media duration above 0, counts as a voice comment, and anything else quotes its
                // text. The page comment must be non-null.
                if (pageComment.isDeleted()) {
                    actionDescription = ApplicationDelegate.getString(R.string.deleted_a_comment_b41284a6020807dd924dbffb916e551a);
                } else {
                    if (pageComment.hasMedia() || pageComment.getMediaDuration() > 0)
                        actionDescription = ApplicationDelegate
                                .getString(R.string.added_a_voice_comment);
                    else
                        actionDescription = ApplicationDelegate.getString(
                                R.string.commented_on_a_page, pageComment.getText());
                }
                break;
            case 270:
                fileName = feedObject.getFileName();
                // A rename shows the file name when there is one, otherwise the generic rename
                // text.
                if (!StringUtils.isEmpty(fileName)) {
                    actionDescription = ApplicationDelegate.getString(R.string.renamed_a_file_,
                            fileName);
                } else {
                    actionDescription = ApplicationDelegate.getString(R.string.renamed_a_file);
                }
                break;
            case 271:
                fileName = feedObject.getFileName();
                // Recycling follows the same named-or-generic rule as renaming.
                if (!StringUtils.isEmpty(fileName)) {
                    actionDescription = ApplicationDelegate.getString(R.string.recycled_a_file_,
                            fileName);
                } else {
                    actionDescription = ApplicationDelegate.getString(R.string.recycled_a_file);
                }
                break;
            case 500:
                // The joined text has no arguments; the name comes from getActorName.
                actionDescription = ApplicationDelegate.getString(R.string.joined);
                break;
            case 501:
                // Leaving a conversation has its own text. Leaving any other board adds the
                // board's display title from BinderUtil.
                if (board.isConversation())
                    actionDescription = ApplicationDelegate
                            .getString(R.string.left_this_conversation);
                else
                    actionDescription = ApplicationDelegate.getString(R.string.left,
                            BinderUtil.getDisplayTitle(board));
                break;
            case 502:
                // Invited users are listed by first name and joined with ", ". Example: ["Ann",
                // "Bo"] gives "Ann, Bo". Boards that are not conversations also get the display
                // title.
                List<String> effectUserNameArray = getEffectedUsersWithFirstName(feedObject);
                if (board.isConversation())
                    actionDescription = ApplicationDelegate.getString(
                            R.string.invited_to_join_this_conversation,
                            StringUtils.join(effectUserNameArray, ", "));
                else
                    actionDescription = ApplicationDelegate.getString(R.string.invited_to_join,
                            StringUtils.join(effectUserNameArray, ", "),
                            BinderUtil.getDisplayTitle(board));
                break;
            case 503:
                actionDescription = ApplicationDelegate
                        .getString(R.string.declined_to_join);
                break;
            case 504:
                // Only the first effected user is named, through getEffectedUser, even when
                // several were affected.
                actionDescription = ApplicationDelegate.getString(
                        R.string.cancelled_the_invitation_to, getEffectedUser(feedObject));
                break;
            case 505:
                // As with leaving, removal from a conversation omits the title, while other boards
                // get the display title as a second argument.
                if (board.isConversation())
                    actionDescription = ApplicationDelegate.getString(
                            R.string.removed_from_this_conversation, getEffectedUser(feedObject));
                else
                    actionDescription = ApplicationDelegate.getString(R.string.removed_from,
                            getEffectedUser(feedObject), BinderUtil.getDisplayTitle(board));
                break;
            case 600:
                actionDescription = ApplicationDelegate.getString(R.string.added_a_to_do_item);
                break;
            case 605:
                BinderComment comment2 = feedObject.getTodoComment();
                if (comment2 != null) {
                    String comm = comment2.getText();
                    if (comm != null) {
                        actionDescription = ApplicationDelegate.getString(
                                R.string.commented_on_a_to_do_item, comm);
                    }
                }
                break;
            case 506:
                // The access type stays 0 when there is no effected user, which selects the
                // generic changed-roles text.
                int effectUserAccessType = 0;
                BinderMember effectUser = feedObject.getEffectedUser();
                if (null != effectUser) {
                    effectUserAccessType = effectUser.getAccessType();
                }

                // Access type 100 picks the viewer text and 200 the editor text. Example: an
                // effected user with access type 200 gives changed_role_to_editor with that user's
                // first name.
                if (100 == effectUserAccessType) {
                    actionDescription = ApplicationDelegate.getString(
                            R.string.changed_role_to_viewer, getEffectedUser(feedObject));
                } else if (200 == effectUserAccessType) {
                    actionDescription = ApplicationDelegate.getString(
                            R.string.changed_role_to_editor, getEffectedUser(feedObject));
                } else {
                    actionDescription = ApplicationDelegate.getString(R.string.changed_roles,
                            getEffectedUser(feedObject));
                }

                break;
            case 602:
                actionDescription = ApplicationDelegate
                        .getString(R.string.updated_a_to_do_item);
                break;
            case 603:
                actionDescription = ApplicationDelegate
                        .getString(R.string.deleted_a_to_do_item);
                break;
            case 606:
                actionDescription = ApplicationDelegate
                        .getString(R.string.updated_the_attachment_to_a_to_do_item);
                break;
            case 607:
                actionDescription = ApplicationDelegate
                        .getString(R.string.set_due_date_to_a_to_do_item);
                break;
            case 608:
                actionDescription = ApplicationDelegate
                        .getString(R.string.completed_a_to_do_item);
                break;
            case 609:
                actionDescription = ApplicationDelegate.getString(R.string.reopened_a_to_do_item);
                break;
            case 604:
                // An effected user with a non-empty first name gives the assigned text. An empty
                // name, or no effected user, gives the removed-assignee text.
                BinderMember user = feedObject.getEffectedUser();
                if (user != null) {
                    String name = UserNameUtil.getActorFirstName(user);
                    if (StringUtils.isEmpty(name)) {
                        actionDescription = ApplicationDelegate.getString(R.string.removed_the_assignee_from_a_todo_item, name);
                    } else {
                        actionDescription = ApplicationDelegate.getString(R.string.assigned_a_to_do_item_to_, name);
                    }
                } else {
                    actionDescription = ApplicationDelegate.getString(R.string.removed_the_assignee_from_a_todo_item);
                }
                break;
            case 610:
                // Type 610 needs no argument, because getActorName supplies the quoted to-do name.
                actionDescription = ApplicationDelegate.getString(R.string.is_due);
                break;

            case 700:
                // Types 700 to 703 read the folder name, not the file name, and reuse the fileName
                // variable.
                fileName = feedObject.getFolderName();
                if (!StringUtils.isEmpty(fileName)) {
                    actionDescription = ApplicationDelegate.getString(R.string.created_a_folder_,
                            fileName);
                } else {
                    actionDescription = ApplicationDelegate.getString(R.string.created_a_folder);
                }
                break;
            case 701:
                fileName = feedObject.getFolderName();
                if (!StringUtils.isEmpty(fileName)) {
                    actionDescription = ApplicationDelegate.getString(R.string.renamed_a_folder_to,
                            fileName);
                } else {
                    actionDescription = ApplicationDelegate.getString(R.string.renamed_a_folder);
                }
                break;
            case 702:
                fileName = feedObject.getFolderName();
                if (!StringUtils.isEmpty(fileName)) {
                    actionDescription = ApplicationDelegate.getString(R.string.recycled_a_folder_,
                            fileName);
                } else {
                    // In this else branch the name is empty, and it is still passed as an
                    // argument.
                    actionDescription = ApplicationDelegate.getString(R.string.recycled_a_folder,
                            fileName);
                }
                break;
            case 703:
                fileName = feedObject.getFolderName();
                if (!StringUtils.isEmpty(fileName)) {
                    actionDescription = ApplicationDelegate.getString(R.string.deleted_a_folder_,
                            fileName);
                } else {
                    actionDescription = ApplicationDelegate.getString(R.string.deleted_a_folder,
                            fileName);
                }
                break;

            case 800:
                // Start and end are formatted as times only, and AndroidUtils supplies the
                // hour-format flag from the system setting. They are joined as "start - end" into
                // the scheduled-meet text.
                String strStartTime = DateUtils.formatDateTime(app,
                        feedObject.getMeetScheduledStartTime(), DateUtils.FORMAT_SHOW_TIME
                                | AndroidUtils.getSystemHourFormat(app));
                String strEndTime = DateUtils.formatDateTime(app,
                        feedObject.getMeetScheduledEndTime(), DateUtils.FORMAT_SHOW_TIME
                                | AndroidUtils.getSystemHourFormat(app));
                actionDescription = ApplicationDelegate.getString(R.string.scheduled_a_Meet_on,
                        String.format("%s - %s", strStartTime, strEndTime));
                break;
            case 801:
                // Type 801 formats the same time range for the updated-time text.
                strStartTime = DateUtils.formatDateTime(app,
                        feedObject.getMeetScheduledStartTime(), DateUtils.FORMAT_SHOW_TIME
                                | AndroidUtils.getSystemHourFormat(app));
                strEndTime = DateUtils.formatDateTime(app, feedObject.getMeetScheduledEndTime(),
                        DateUtils.FORMAT_SHOW_TIME | AndroidUtils.getSystemHourFormat(app));
                actionDescription = ApplicationDelegate.getString(R.string.updated_Meet_time,
                        String.format("%s - %s", strStartTime, strEndTime));
                break;
            case 806:
                // Types 802, 803, 805 and 806 each show the meet topic as their only argument.
                actionDescription = ApplicationDelegate.getString(R.string.updated_Meet_name,
                        feedObject.getMeetTopic());
                break;
            case 802:
                actionDescription = ApplicationDelegate.getString(R.string.started_the_Meet,
                        feedObject.getMeetTopic());
                break;
            case 803:
                actionDescription = ApplicationDelegate.getString(R.string.ended_the_Meet,
                        feedObject.getMeetTopic());
                break;
            case 804:
                // The recording-ready text is produced only when the Flaggr flag is enabled;
                // otherwise the result stays "".
                if (Flaggr.getInstance().isEnabled(R.bool.enable_meet_recording_feed))
                    actionDescription = ApplicationDelegate
                            .getString(R.string.Meet_recording_is_ready_for_the_Meet,
                                    feedObject.getMeetTopic());
                break;
            case 805:
                actionDescription = ApplicationDelegate.getString(R.string.canceled_the_Meet,
                        feedObject.getMeetTopic());
                break;
            // Type 272 is listed on its own so it returns "" instead of falling into the default
            // page-view text.
            case 272:
                break;
            case 900:
                // A pinned feed whose content type is 102 is a message. Otherwise a first page of
                // type 60 makes it a link, and anything else is reported as a file.
                int pinFeedType = feedObject.getPinnedFeedContentType();
                if (pinFeedType == 102) {
                    actionDescription = ApplicationDelegate.getString(R.string.Pinned_a_message);
                } else if (isWebUrlLFeed(feedObject)) {
                    actionDescription = ApplicationDelegate.getString(R.string.Pinned_a_link);
                }else{
                    actionDescription = ApplicationDelegate.getString(R.string.Pinned_a_file);
                }
                break;
            case 300:
                // Type 300 gets a fixed message-via-email text.
                actionDescription = ApplicationDelegate.getString(R.string.sent_a_message_via_email);
                break;
            default:
                // Any unlisted type is treated as a page view. A null list or at most one page
                // gives the singular text; more pages give the plural text with the count.
                // Example: 4 pages gives viewed_pages_ with 4.
                List<BinderPage> pages = feedObject.getPages();
                if (pages == null || pages.size() <= 1) {
                    actionDescription = ApplicationDelegate.getString(R.string.viewed_page);
                } else {
                    actionDescription = ApplicationDelegate.getString(R.string.viewed_pages_,
                            pages.size());
                }
                break;
        }
        // Branches that set nothing leave the initial "", so the result is never null from this
        // method's own code.
        return actionDescription;
    }

}
