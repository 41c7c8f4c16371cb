/*
 * Builds a chat popup menu from a bitmask of BTN_* flags and reports clicks to a listener.
 * addButtons tests the mask in a fixed order, and addMenuItem turns each single flag into a menu
 * item whose id is that flag. Some items are dropped by branding, device, feature-flag or tag
 * checks. onMenuItemClick passes the clicked item's id and the stored tag back through
 * OnPopupButtonsListener. Call setTag before addButtons, because the pin and favorite items read
 * the tag when they are added.
 */
package com.belrazo.binder.ui.chat;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.DecoratedFeed;

public class ChatPopupMenu extends PopupMenu implements PopupMenu.OnMenuItemClickListener {
    /**
     * Each flag is a distinct power of two, so flags can be OR'd into one mask for addButtons.
     * Each flag is also the menu item id handed back in onButtonClick. For example, BTN_SHARE |
     * BTN_COPY = 0x0003 adds Share, then Copy.
     */
    public static final int BTN_SHARE = 0x0001;
    public static final int BTN_COPY = 0x0002;
    public static final int BTN_DELETE = 0x0004;
    public static final int BTN_ANNOTATE = 0x0008;
    public static final int BTN_COMMENT = 0x0010;
    public static final int BTN_NOTE = 0x0020;
    public static final int BTN_MEET = 0x0040;
    public static final int BTN_TODO = 0x0080;
    public static final int BTN_ROTATE = 0x0100;
    public static final int BTN_DOWNLOAD = 0x0200;
    public static final int BTN_EDIT = 0x0400;
    public static final int BTN_SAVE_TO_ALBUM = 0x0800;
    public static final int BTN_PIN = 0x1000;
    public static final int BTN_FAVORITE = 0x2000;
    public static final int BTN_PLAY = 0x4000;
    public static final int BTN_COPY_ADDRESS = 0x8000;

    public interface OnPopupButtonsListener {
        /**
         * Called when a menu item is clicked from the popup in chat
         *
         * @param whichButton Which button is clicked in popup, see <code>BTN_*</code> constants
         *                    above
         * @param tag         tag set on this popup
         */
        public void onButtonClick(int whichButton, Object tag);
    }

    /**
     * Opaque object returned with every click. When it is a DecoratedFeed, it also decides whether
     * the pin and favorite items appear and which label they get.
     */
    private Object tag;
    private OnPopupButtonsListener listener;

    /**
     * @param anchor  Anchor view for the popup. The popup will appear below the anchor if there is
     *                room, or above it if there is not.
     */
    public ChatPopupMenu(View anchor) {
        super(anchor.getContext(), anchor);
        this.tag = null;
        listener = null;

        // Registering itself routes every item click through onMenuItemClick, where it is
        // forwarded to the listener.
        setOnMenuItemClickListener(this);
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setListener(OnPopupButtonsListener listener) {
        this.listener = listener;
    }

    /**
     * Items are added in the order of these checks, not in flag-value order, so Favorite and Copy
     * address come first. Every item is added with order 0, so the menu keeps this insertion
     * order. Nothing prevents duplicates: calling this twice with the same mask adds the same
     * items again.
     */
    public void addButtons(int buttons) {
        if ((buttons & BTN_FAVORITE) != 0) {
            addMenuItem(BTN_FAVORITE);
        }

        if ((buttons & BTN_COPY_ADDRESS) != 0) {
            addMenuItem(BTN_COPY_ADDRESS);
        }

        if ((buttons & BTN_SHARE) != 0) {
            addMenuItem(BTN_SHARE);
        }
        if ((buttons & BTN_COPY) != 0) {
            addMenuItem(BTN_COPY);
        }
        if ((buttons & BTN_SAVE_TO_ALBUM) != 0) {
            addMenuItem(BTN_SAVE_TO_ALBUM);
        }
        if ((buttons & BTN_TODO) != 0) {
            // only show Todo option when Todo is supported
            Branding branding = Branding.getInstance();
            if (branding.hasTodo()) {
                addMenuItem(BTN_TODO);
            }
        }
        // Download is offered only when the device reports its download manager as enabled, so a
        // set BTN_DOWNLOAD bit can still add nothing.
        if ((buttons & BTN_DOWNLOAD) != 0) {
            if (UIDevice.isDownloadManagerEnabled(ApplicationDelegate.getContext())) {
                addMenuItem(BTN_DOWNLOAD);
            }
        }

        if ((buttons & BTN_PIN) != 0) {
            addMenuItem(BTN_PIN);
        }
        if ((buttons & BTN_DELETE) != 0) {
            addMenuItem(BTN_DELETE);
        }
        if ((buttons & BTN_ANNOTATE) != 0) {
            addMenuItem(BTN_ANNOTATE);
        }
        if ((buttons & BTN_EDIT) != 0) {
            addMenuItem(BTN_EDIT);
        }
        if ((buttons & BTN_COMMENT) != 0) {
            addMenuItem(BTN_COMMENT);
        }
        if ((buttons & BTN_MEET) != 0) {
            addMenuItem(BTN_MEET);
        }
        if ((buttons & BTN_PLAY) != 0) {
            addMenuItem(BTN_PLAY);
        }
    }

    /**
     * Expects exactly one flag. A combined mask such as 0x0003 matches no case and falls to
     * default, adding nothing. Each item uses group 0, id equal to the flag and order 0.
     */
    private void addMenuItem(int button) {
        switch (button) {
            case BTN_SHARE:
                getMenu().add(0, BTN_SHARE, 0, R.string.Share);
                break;

            case BTN_COPY:
                getMenu().add(0, BTN_COPY, 0, R.string.Copy_to);
                break;
            case BTN_DELETE:
                // Delete depends on the enable_delete_binder_content feature switch, in addition
                // to the caller's mask.
                if (Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                    getMenu().add(0, BTN_DELETE, 0, R.string.Delete);
                }
                break;

            case BTN_ANNOTATE:
                getMenu().add(0, BTN_ANNOTATE, 0, R.string.Annotation);
                break;
            case BTN_EDIT:
                getMenu().add(0, BTN_EDIT, 0, R.string.Edit);
                break;

            case BTN_COMMENT:
                getMenu().add(0, BTN_COMMENT, 0, R.string.Comments);
                break;

            case BTN_MEET:
                getMenu().add(0, BTN_MEET, 0, R.string.Meet);
                break;

            case BTN_TODO:
                getMenu().add(0, BTN_TODO, 0, R.string.Add_a_To_Do);
                break;

            case BTN_DOWNLOAD:
                getMenu().add(0, BTN_DOWNLOAD, 0, R.string.Download);
                break;
            case BTN_SAVE_TO_ALBUM:
                getMenu().add(0, BTN_SAVE_TO_ALBUM, 0, R.string.Save_to_Album);
                break;
            case BTN_PIN:
                // Without a DecoratedFeed tag, the pin item is skipped silently. With one, the
                // label toggles between Unpin and Pin based on the feed's current pinned state.
                if (tag instanceof DecoratedFeed) {
                    boolean isPinned = ((DecoratedFeed) tag).getOriginalFeed().isPinned();
                    getMenu().add(0, BTN_PIN, 0,
                            ApplicationDelegate.getString(isPinned ? R.string.Unpin_to_This_Binder : R.string.Pin_to_This_Binder));
                }
                break;
            case BTN_FAVORITE:
                // Same rule as pin: a DecoratedFeed tag is required, and the label reflects the
                // feed's current favorite state.
                if (tag instanceof DecoratedFeed) {
                    boolean isFavorite = ((DecoratedFeed) tag).getOriginalFeed().isFavorite();
                    getMenu().add(0, BTN_FAVORITE, 0,
                            isFavorite ? R.string.Unfavorite : R.string.Favorite);
                }
                break;
            case BTN_ROTATE:
                getMenu().add(0, BTN_ROTATE, 0, R.string.Rotate);
                break;
            case BTN_PLAY:
                getMenu().add(0, BTN_PLAY, 0, R.string.Play);
                break;
            case BTN_COPY_ADDRESS:
                getMenu().add(0, BTN_COPY_ADDRESS, 0, R.string.copy_address);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (listener != null) {
            listener.onButtonClick(item.getItemId(), tag);
        }
        return true;
    }
}
