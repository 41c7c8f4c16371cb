/*
 * Gathers the app's shared constants in one interface: activity request codes, key strings,
 * numeric IDs for menus, panels, actions and invite kinds, image and grid sizes, and a few colors
 * and format strings. Nothing here runs logic, and a class can read the values as AppDefs.X or, by
 * implementing the interface, without qualification. Most values are compile-time constants, so
 * Java copies them into each class that reads them, and a changed value reaches those classes only
 * when they are recompiled. The arrays and the Color.rgb results are different: they are created
 * once when the interface is initialized. Several numeric groups are built as a base plus an
 * offset, so each base sets the range of its whole block.
 */
package com.belrazo.binder.ui.common;

import android.graphics.Color;

/**
 * Interface for app definition
 */

public interface AppDefs {
    /**
     * Members of an interface nested in an interface are implicitly public and static, so these
     * are read as AppDefs.ModuleName.PAGE_VIEW. The two values, 0 and 1, are the only module
     * numbers defined here.
     */
    public interface ModuleName {
        int PAGE_VIEW = 0;
        int LIVE_MEET_PAGE_VIEW = 1;
    }

    /**
     * Request codes 1 to 11 form the first block. A returned request code is what identifies which
     * request a result belongs to, so each code must differ from any other code handled by the
     * same result callback.
     */
    public static final int REQUEST_CODE_GET_CLICKED_ITEM = 1;
    public static final int REQUEST_CODE_PICK_PHOTO = 2;
    public static final int REQUEST_CODE_TAKE_PHOTO = 3;
    public static final int REQUEST_CODE_CROP_FROM_CAMERA = 4;
    public static final int REQUEST_CODE_PICK_VIDEOS = 5;
    public static final int REQUEST_CODE_TAKE_VIDEO = 6;
    public static final int REQUEST_CODE_PICK_PHOTOS = 7;
    public static final int REQUEST_CODE_INSERT_PICTURE = 8;
    public static final int REQUEST_CODE_OPEN_IN = 9;
    public static final int REQUEST_CODE_LOCATION = 10;
    public static final int REQUEST_CODE_SELECT_REGION = 11;
    /**
     * REQUEST_CODE_BASE is used here only as an offset. The codes below are 100 plus 1 to 20, so
     * they run from 101 (REQUEST_CODE_CHOOSE_PHOTO) to 120 (REQUEST_CODE_PICK_PHOTOS_PERMISSION),
     * above the first block's 1 to 11. The next free offset is 21.
     */
    public static final int REQUEST_CODE_BASE = 100;

    public static final int REQUEST_CODE_CHOOSE_PHOTO = REQUEST_CODE_BASE + 1;
    public static final int REQUEST_CODE_CHOOSE_FROM_OTHER_BINDER =
            REQUEST_CODE_BASE + 2;    //choose page from other binders
    public static final int REQUEST_CODE_CHOOSE_FROM_TEMPLATES = REQUEST_CODE_BASE + 3;
    public static final int REQUEST_CODE_RECORD_AUDIO_PERMISSION = REQUEST_CODE_BASE + 4;
    public static final int REQUEST_CODE_TAKE_PHOTO_PERMISSION = REQUEST_CODE_BASE + 5;
    public static final int REQUEST_CODE_TAKE_VIDEO_PERMISSION = REQUEST_CODE_BASE + 6;
    public static final int REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION = REQUEST_CODE_BASE + 7;
    public static final int REQUEST_CODE_READ_CONTACTS_PERMISSION = REQUEST_CODE_BASE + 8;
    public static final int REQUEST_CODE_OVERLAY_PERMISSION = REQUEST_CODE_BASE + 9;
    public static final int REQUEST_CODE_CAMERA_PERMISSION = REQUEST_CODE_BASE + 10;
    public static final int REQUEST_CODE_ACCESS_FINE_LOCATION_PERMISSION = REQUEST_CODE_BASE + 11;
    public static final int REQUEST_CODE_WRITE_CALENDAR_PERMISSION = REQUEST_CODE_BASE + 12;
    public static final int REQUEST_CODE_READ_CALENDAR_PERMISSION = REQUEST_CODE_BASE + 13;
    public static final int REQUEST_CODE_READ_CALL_PHONE_PERMISSION = REQUEST_CODE_BASE + 14;
    public static final int REQUEST_CODE_PICK_VIDEO_PERMISSION = REQUEST_CODE_BASE + 15;
    public static final int REQUEST_CODE_READ_PHONE_STATE_PERMISSION = REQUEST_CODE_BASE + 16;
    /**
     * The three WRITE_EXTERNAL_STORAGE codes, 117, 118 and 119, differ only in the screen named by
     * their suffix. One permission therefore gets a separate code for each caller, and each caller
     * can recognise its own result.
     */
    public static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION_IN_CHAT =
            REQUEST_CODE_BASE + 17;
    public static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION_IN_FILES =
            REQUEST_CODE_BASE + 18;
    public static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION_IN_PAGE_VIEW =
            REQUEST_CODE_BASE + 19;
    public static final int REQUEST_CODE_PICK_PHOTOS_PERMISSION = REQUEST_CODE_BASE + 20;

    /**
     * User-agent strings for the full app and the SDK variant; the two values share their first
     * word and differ only in the second.
     */
    public static final String USER_AGENT_APP = "Belrazo Android";
    public static final String USER_AGENT_SDK = "Belrazo SDK";

    public static final String MEET_LOG_PLATFORM = "Android";

    /**
     * Concatenating literals is folded at compile time, so the pattern is "[Meet] %s". If it is
     * passed to String.format, the single %s takes one argument; for example, "joined" yields
     * "[Meet] joined".
     */
    public static final String MEET_LOG_FORMAT = "[Meet]" + " %s";
    /**
     * Same layout with one more tag: formatting "x" gives "[Meet][Native] x".
     */
    public static final String NATIVE_MEET_LOG_FORMAT = "[Meet]" + "[Native]" + " %s";

    /**
     * These size arrays are not compile-time constants. Each one is created once when the
     * interface is initialized, and every reader shares that same array object. The first three
     * are 320 by 280, and the square thumbnail is 280 by 280.
     */
    public static final int[] MAX_IMG_SIZE_BINDER_COVER = new int[]{320, 280};
    public static final int[] MAX_IMG_SIZE_USER_AVATAR = new int[]{320, 280};
    public static final int[] MAX_IMG_SIZE_PAGE_THUMBNAIL = new int[]{320, 280};
    public static final int[] MAX_IMG_SIZE_PAGE_THUMBNAIL_SQURE = new int[]{280, 280};
    public static final int[] MAX_IMG_SIZE_PAGE = new int[]{1024, 1024};

    // page size ratio 196:233
    public static final float PAGE_SIZE_RATIO = 233 / 196f;

    /**
     * The second value is the first multiplied by PAGE_SIZE_RATIO: 138 × 233 / 196 ≈ 164.05103, so
     * the small thumbnail keeps the page's 196:233 shape. The f suffix in PAGE_SIZE_RATIO forces
     * float division; in ints, 233 / 196 would give 1.
     */
    public static final float[] PAGE_THUMBNAIL_SMALL_SIZE = { 138f, 164.05103f };

    /**
     * The large size is the ratio's own base pair, 196 by 233. PAGE_THUMB_LARGE repeats the 196 as
     * a separate int, so it must be kept in step by hand if this array changes.
     */
    public static final float[] PAGE_THUMBNAIL_LARGE_SIZE = { 196f, 233f };
    public static final int  PAGE_THUMB_LARGE =196;

    //phone:139x183 tablet:185x242
    public static final float[] BINDER_GRID_VIEW_CELL_SIZE_PHONE = new float[]{139f, 183f};
    /**
     * 185 is an int literal, and the float array initializer widens it to 185f, so it stores the
     * same kind of value as the entries written with an f suffix.
     */
    public static final float[] BINDER_GRID_VIEW_CELL_SIZE_TABLET = new float[]{185, 242f};

    // meet list item, phone:140x140 tablet:180x180
    public static final float[] MEET_GRID_VIEW_CELL_SIZE_PHONE = new float[]{140f, 140f};
    /**
     * Both the phone and tablet meet cells are square, so only one number per device kind really
     * matters.
     */
    public static final float[] MEET_GRID_VIEW_CELL_SIZE_TABLET = new float[]{180f, 180f};
    // avatar list item, 92*92 (same for both phone and tablet)
    public static final float[] AVATAR_GRID_VIEW_CELL_SIZE = new float[]{92f, 92f};

    // member avatar list item
    public static final float[] MEMBER_AVATAR_GRID_VIEW_CELL_SIZE_PHONE = new float[]{92f, 96f};
    /**
     * Member avatar cells are taller than they are wide on both device kinds, unlike the square
     * AVATAR_GRID_VIEW_CELL_SIZE above them.
     */
    public static final float[] MEMBER_AVATAR_GRID_VIEW_CELL_SIZE_TABLET = new float[]{98f, 110f};

    /**
     * When one of these strings is used as a key, only its value counts, not the field name. A
     * writer and a reader agree as long as both go through the same constant, and two constants
     * with equal values would address the same entry.
     */
    public static final String EXTRA_EDIT_TAG = "editmode";
    public static final String EXTRA_PAGE_TEMPLATE_TYPE = "pageTemplateType";

    /**
     * Invite kinds run from 0 to 15 with no gaps or repeats. 0 is also the default value of an
     * unassigned int field, so such a field reads as INVITE_TYPE_NONE.
     */
    public static final int INVITE_TYPE_NONE = 0;
    public static final int INVITE_TYPE_CREATE_BINDER = 1;
    public static final int INVITE_TYPE_CREATE_CHAT = 2;
    public static final int INVITE_TYPE_START_ADHOC_MEET = 3;
    public static final int INVITE_TYPE_BINDER = 4;
    public static final int INVITE_TYPE_JOIN_MEET = 5;
    public static final int INVITE_TYPE_NEW_CONTACT = 6;
    public static final int INVITE_TYPE_SCHEDULE_MEET = 7;
    public static final int INVITE_TYPE_CREATE_ADHOC_MEET = 8;
    public static final int INVITE_TYPE_SHARE_PUBLIC_LINK = 9;
    public static final int INVITE_TYPE_GROUP_CHAT = 10;
    public static final int INVITE_TYPE_FIRST_USER = 11;
    public static final int INVITE_TYPE_TEAM_MEMBERS = 12;
    public static final int INVITE_TYPE_TEAM_GROUP_CREATE = 13;
    public static final int INVITE_TYPE_TEAM_GROUP_INVITE = 14;
    public static final int INVITE_TYPE_CREATE_ORG = 15;

    public static final String EXTRA_DOWNLOAD_LINK = "downloadLink";
    public static final String EXTRA_SOURCE_BOARD_ID = "sourceBoardId";
    /**
     * Unlike most keys here, this value is wrapped in @ signs, as are the EXTRA_PAGEVIEW_ keys and
     * EXTRA_MAINACTIVITY_CONVERSATION_ID below.
     */
    public static final String EXTRA_SOURCE_MODULE = "@pageview_activity@";
    public static final String EXTRA_AUTO_ENABLE_ANNOTATION = "autoEnableAnno";
    public static final String EXTRA_AUTO_EDIT_WEBDOC = "autoEditWebDoc";
    public static final String EXTRA_AUTO_ENABLE_COMMENT = "autoEnableComment";

    public static final String EXTRA_AUTO_RECORDING = "startRecording";
    public static final String EXTRA_DURATION = "duration";
    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_START_TIME = "startTime";
    public static final String EXTRA_RECORD_NAME = "recordName";
    public static final String EXTRA_SELECTED_CATEGORY_SEQUENCE = "selectedCategorySequence";
    public static final String EXTRA_CATEGORY_SEQUENCE = "categorySequence";
    public static final String EXTRA_ANNOTATION_SDK = "caller_annotation_sdk";
    public static final String EXTRA_NOTE_SDK = "caller_note_sdk";
    /**
     * Despite the general names EXTRA_WIDTH and EXTRA_HEIGHT, both key values carry a video_
     * prefix.
     */
    public static final String EXTRA_WIDTH = "video_width";
    public static final String EXTRA_HEIGHT = "video_height";

    public static final String EXTRA_SHOW_INVITE_CONTACTS_FOR_FIRST_USER =
            "show_invite_contacts_for_first_user";

    public static final String EXTRA_BINDER_THUMBNAIL_PATH = "current_binder_thumbnail_path";

    public static final String EXTRA_PAGEVIEW_INIT_PAGEINDEX = "@pageview_init_page_index@";
    public static final String EXTRA_PAGEVIEW_THUMB_STATE = "@pageview_thumb_view_state@";
    public static final String EXTRA_PAGEVIEW_POSITION_DELETE = "@pageview_page_delete_index@";
    public static final String EXTRA_PAGEVIEW_IS_EDITING = "@pageview_annot_is_editing@";
    public static final String EXTRA_PAGEVIEW_TOOL_INDEX = "@pageview_annot_tool_index@";
    public static final String EXTRA_PAGEVIEW_COLOR_INDEX = "@pageview_annot_color_index@";
    public static final String EXTRA_PAGEVIEW_ADD_PAGE_CHECKED = "@pageview_addpage_checked@";

    public static final String EXTRA_MAINACTIVITY_CONVERSATION_ID =
            "@mainactivity_conversation_id@";
    /**
     * The key value is the short "src", not a form of the field name.
     */
    public static final String EXTRA_XEAGENT_CALLER = "src";

    public static final String DOWNLOAD_ID = "download_id";

    /**
     * Page arguments pair a page UUID string with a flag that marks whether the entry is a page
     * group.
     */
    public static final String ARG_PAGE_UUID = "page_uuid";
    public static final String ARG_IS_PAGE_GROUP = "is_page_group";

    public static final String GLOBAL_SEARCH_FROM = "global_search_from";
    public static final String SEARCH_RESULT_TAB = "search_result_tab";

    public static final String ARG_BINDER_OPTIONS_SRC = "binder_option_src";

    //ActivityResult Request Code
    public static final int ACTIVITY_REQ_CODE_CHOOSE_BINDER_COVER = 100;
    public static final int ACTIVITY_REQ_CODE_ACTION_ID_DESKTOPS = 10;

    /**
     * These three keys carry a dotted, package-style prefix, which sets them apart from the short
     * bare keys used elsewhere in this interface.
     */
    public static final String EXTRA_OPEN_IN_FILE_PATH = "com.belrazo.binder.open_in_file_path";

    public static final String EXTRA_SHARE_RECEIVED_URIS =
            "com.belrazo.binder.share_received_uris";

    public static final String TODO_ASSIGNEE_TEAM = "com.belrazo.binder.todo_assignee_team";

    /**
     * Each code's value is identical to its field name, so a string and its field can be matched
     * by name alone. The codes are grouped by their leading letter.
     */
    public final static String BIM = "BIM";
    public final static String BIA = "BIA";
    public final static String BDM = "BDM";
    public final static String BDA = "BDA";
    public final static String BJM = "BJM";
    public final static String BJA = "BJA";
    public final static String BLM = "BLM";
    public final static String BLA = "BLA";

    public final static String MIM = "MIM";
    public final static String MVM = "MVM";
    public final static String MCM = "MCM";
    public final static String MUM = "MUM";
    public final static String MAM = "MAM";
    public final static String MDM = "MDM";
    public final static String MIA = "MIA";
    public final static String MVA = "MVA";
    public final static String MCA = "MCA";
    public final static String MUA = "MUA";
    public final static String MAA = "MAA";
    public final static String MDA = "MDA";
    public final static String MHA = "MHA";

    public final static String CIA = "CIA";
    public final static String CDM = "CDM";
    public final static String CDA = "CDA";
    public final static String CLM = "CLM";
    public final static String CLA = "CLA";
    public final static String BCM = "BCM";
    public final static String BCA = "BCA";
    public final static String BFM = "BFM";
    public final static String BFA = "BFA";
    /**
     * BFDM and BFDA are four letters long, one more than their neighbours, but they follow the
     * same rule that the value equals the name.
     */
    public final static String BFDM = "BFDM";
    public final static String BFDA = "BFDA";
    public final static String BPM = "BPM";
    public final static String BPA = "BPA";
    public final static String BVM = "BVM";
    public final static String BVA = "BVA";
    public final static String BMM = "BMM";
    public final static String BMA = "BMA";

    /**
     * PA is the only two-letter code in this group; the rest have three letters.
     */
    public final static String PA = "PA";
    public final static String PDM = "PDM";
    public final static String PDA = "PDA";
    public final static String PCM = "PCM";
    public final static String PCA = "PCA";
    public final static String PAM = "PAM";
    public final static String PAA = "PAA";

    public final static String BNM = "BNM";
    public final static String BNA = "BNA";
    public final static String BEM = "BEM";
    public final static String BEA = "BEA";
    public final static String BAM = "BAM";
    public final static String BAA = "BAA";

    public final static String TIM = "TIM";
    public final static String TIA = "TIA";
    public final static String TAM = "TAM";
    public final static String TAA = "TAA";

    public final static String CJM = "CJM";
    public final static String CJA = "CJA";

    /**
     * Every code in this group has four letters and ends in A, and each value still equals its
     * field name.
     */
    public static final String TCRA = "TCRA";
    public static final String TUPA = "TUPA";
    public static final String TDLA = "TDLA";
    public static final String TASA = "TASA";
    public static final String TDDA = "TDDA";
    public static final String TCPA = "TCPA";
    public static final String TCMA = "TCMA";
    public static final String TATA = "TATA";
    public static final String TRMA = "TRMA";
    public static final String TRPA = "TRPA";
    public static final String TDAA = "TDAA";

    /**
     * LSA is the only code in its group.
     */
    public final static String LSA = "LSA";

    public final static String GIM = "GIM";
    public final static String GIA = "GIA";


    public static final String TAG_MEMBER_PROFILE_FRAGMENT = "memberProfile";

    /***********************************************
     *  define our own UIApplicationState type
     ***********************************************/
    public static final int UIApplicationStateActive = 0;
    /**
     * The three states are plain ints: 0 for active, then 1 and 2. Nothing in the type system
     * stops some other int from being passed where a state is expected.
     */
    public static final int UIApplicationStateInactive = 1;
    public static final int UIApplicationStateBackground = 2;

    public static final String EXTRA_IS_APP_ACTIVE = "isAppActive";
    public static final String EXTRA_IS_PUSH_NOTIFICATION = "is_notification";

    // page template type
    public static final int PAGE_TEMPLATE_SKETCH = 0;
    /**
     * These template types pair with EXTRA_PAGE_TEMPLATE_TYPE, declared near the top: sketch is 0
     * and quick notes is 1.
     */
    public static final int PAGE_TEMPLATE_QUICK_NOTES = 1;

    /**
     * This equals each side of MAX_IMG_SIZE_PAGE, 1024, but it is a separate constant, so changing
     * one leaves the other as it was.
     */
    public static final int PAGEIMG_MAX_SIZE = 1024;

    public static final String K_PREF_GOOGLE_CONTACTS_SHOWN = "pref_google_contact_shown";

    /**
     * The thumbnail is 380 by 336, which is not the same as MAX_IMG_SIZE_PAGE_THUMBNAIL's 320 by
     * 280.
     */
    public static final int THUMBNAIL_WIDTH = 380;
    public static final int THUMBNAIL_HEIGHT = 336;

    /**
     * Avatar sizes double at each step: 50, 100, 200.
     */
    public static final int USER_AVATAR_SML_SIZE = 50;

    public static final int USER_AVATAR_MID_SIZE = 100;

    public static final int USER_AVATAR_LAG_SIZE = 200;

    /**
     * The page quality, 85, is set lower than the thumbnail quality, 90.
     */
    public static final int PAGE_IMG_QUALITY = 85;
    public static final int THUMB_IMG_QUALITY = 90;

    /**
     * Color.rgb returns an ARGB int with alpha fixed at 255, which is fully opaque. Because these
     * are method calls, the values are computed when the interface is initialized and are not
     * copied into callers the way the literal constants are.
     */
    public static final int COLOR_WHITE = Color.rgb(255, 255, 255);
    public static final int COLOR_ORANGE = Color.rgb(255, 165, 0);

    /**
     * Relative paths with no leading slash; each file name, including its case and the .otf
     * extension, has to match the stored font exactly.
     */
    public static final String RegFont = "fonts/ProximaNova-Reg.otf";
    public static final String RegItFont = "fonts/ProximaNova-RegIt.otf";
    public static final String BoldFont = "fonts/ProximaNova-Bold.otf";

    public static final String EXTRA_AUTO_LAUNCH = "auto_launch";

    /**
     * ARG_UPLOAD_REQUEST_FROM is the key, and the six UPLOAD_FROM_ constants are upper-case string
     * values that can be stored under it.
     */
    public static final String ARG_UPLOAD_REQUEST_FROM = "REQUEST_FROM";
    public static final String UPLOAD_FROM_CHAT = "CHAT";
    public static final String UPLOAD_FROM_FILES = "FILES";
    public static final String UPLOAD_FROM_MEET = "MEET";
    public static final String UPLOAD_FROM_LIVE_SHARE = "LIVE_SHARE";
    public static final String UPLOAD_FROM_PAGE_VIEW = "PAGE_VIEW";
    public static final String UPLOAD_FROM_TODO = "TODO";

    public static final String ARG_DOWNLOAD_FOLDER = "downloads";
    public static final String ARG_FLATTENED = "flattened";

    /**
     * Binder kinds 0 to 2, paired with the key ARG_NEW_BINDER_TYPE declared just below.
     */
    public static final int NEW_BINDER_TYPE_PROJECT = 0;
    public static final int NEW_BINDER_TYPE_TEAM = 1;
    public static final int NEW_BINDER_TYPE_CHAT = 2;
    public static final String ARG_NEW_BINDER_TYPE = "new_binder_type";

    public static final String ARG_PAGE_CHOICE_MODE = "page_choice_mode";

    /**
     * Copy and move are 0 and 1, numbered separately from the ACTION_ID_BASE block, which starts
     * at 101.
     */
    public static final int ACTION_ID_COPY_TO = 0;
    public static final int ACTION_ID_MOVE_TO = 1;

    public static final String ARG_BIZFRAGMENT_IS_IN_TAB = "arg_bizfragment_is_in_tab";

    /**
     * Panel IDs count up from PANEL_ID_MEET_CONTROL: 0 is control, 1 is live sharing and 2 is
     * video. The two ACTION_ID_ entries continue the same count as 3 and 4, so neither equals a
     * panel ID, and -1 sits below every valid ID.
     */
    public static final int PANEL_ID_MEET_INVALID = -1;

    public static final int PANEL_ID_MEET_CONTROL = 0;

    public static final int PANEL_ID_LIVE_SHARING = PANEL_ID_MEET_CONTROL + 1;

    public static final int PANEL_ID_VIDEO_PANEL = PANEL_ID_MEET_CONTROL + 2;

    public static final int ACTION_ID_DOCUMENT_SHARE = PANEL_ID_MEET_CONTROL + 3;

    public static final int ACTION_ID_SCREEN_SHARE = PANEL_ID_MEET_CONTROL + 4;

    /**
     * Participant menu IDs run from 0 to 7. The later MENU_ID_RENAME, MENU_ID_UNGROUP and
     * MENU_ID_SHARE reuse 0 to 2, so each set is unique only within its own menu.
     */
    public static final int MENU_ID_MUTE = 0;
    public static final int MENU_ID_CHANGE_TO_PRESENTER = 1;
    public static final int MENU_ID_MUTE_ALL = 2;
    public static final int MENU_ID_LEAVE_AUDIO = 3;
    public static final int MENU_ID_JOIN_AUDIO = 4;
    public static final int MENU_ID_UNMUTE = 5;
    public static final int MENU_ID_INVITE_AGAIN = 6;
    public static final int MENU_ID_CHANGE_TO_HOST = 7;

    // ===========================================================
    // Constants
    // ===========================================================
    public static final int ACTION_ID_BASE = 100;

    /**
     * ACTION_ID_BASE is used only as an offset: the camera, sharing and audio actions take 101 to
     * 111. ACTION_ID_MUTE (108) and MENU_ID_MUTE (0) belong to separate numbering schemes despite
     * their similar names.
     */
    public static final int ACTION_ID_FRAONT_CAMERA = ACTION_ID_BASE + 1;

    public static final int ACTION_ID_BACK_CAMERA = ACTION_ID_BASE + 2;

    public static final int ACTION_ID_CLOSE_CAMERA = ACTION_ID_BASE + 3;

    public static final int ACTION_ID_STOP_FILE_SHARING = ACTION_ID_BASE + 4;

    public static final int ACTION_ID_ADD_FILE = ACTION_ID_BASE + 5;

    public static final int ACTION_ID_STOP_SCREEN_SHARING = ACTION_ID_BASE + 6;

    public static final int ACTION_ID_UNMUTE = ACTION_ID_BASE + 7;

    public static final int ACTION_ID_MUTE = ACTION_ID_BASE + 8;

    public static final int ACTION_ID_MUTE_ALL = ACTION_ID_BASE + 9;

    public static final int ACTION_ID_LEAVE_AUDIO = ACTION_ID_BASE + 10;

    public static final int ACTION_ID_JOIN_AUDIO = ACTION_ID_BASE + 11;

    /***********************************************
     *  Option Menu GROUP ID
     ***********************************************/
    public static final int CONVERSATION_MENU_GROUP_ID_BASE = 0;
    /**
     * Menu group IDs rise from 0 (CONVERSATION_MENU_GROUP_ID_BASE) to 16, and 3 is not assigned in
     * this run.
     */
    public static final int CONVERSATION_MENU_GROUP_ID_CHAT = 1;
    public static final int CONVERSATION_MENU_GROUP_ID_TODO_DETAIL = 2;

    public static final int CHAT_MENU_GROUP_ID_SHARE = 4;
    public static final int PAGES_MENU_GROUP_ID_SHARE = 5;
    public static final int CONVERSATION_MENU_GROUP_ID_FEED_ACTION = 6;
    public static final int CONVERSATION_MENU_GROUP_ID_TODO_ACTION = 7;
    public static final int TODO_LIST_MENU_GROUP_ID_TODO_ACTION = 8;
    public static final int TEAM_MENU_GROUP_ID_ACTION = 9;
    public static final int SEARCH_MENU_GROUP_ID_ACTION = 10;
    public static final int MEET_INFO_MENU_GROUP_ID_ACTION = 11;
    public static final int SELECT_CATEGORY_MENU_GROUP_ID_ACTION = 12;
    public static final int MENU_GROUP_PARTICIPANT_LIST = 13;
    public static final int CATEGORY_MGR_MENU_GROUP_ID_ACTION = 14;

    public static final int SHELF_ITEM_MENU_GROUP_ID = 15;
    public static final int TIMELINE_MENU_GROUP_ID = 16;

    public static final int MENU_PAGE_GROUP = 10;

    public static final String ARG_TEXT_INPUT = "textInput";
    public static final String ARG_INVITE_TYPE = "invite_type";
    public static final String ARG_INPUT_BINDER_TOPIC = "input_binder_topic";
    public static final String ARG_INVITE_ADD_EXISTING_MEMBERS_BY_BINDER_OBJECT_VO =
            "invite_add_existing_members_by_binder_object_vo";
    public static final String ARG_EDITABLE = "editable";
    public static final String ARG_BOARD_ID = "board_id";
    public static final String ARG_PUBLIC_LINK = "public_link";
    public static final String ARG_EMAIL_PUBLIC_LINK_TYPE = "email_public_link_type";
    public static final String ARG_EMAIL_PUBLIC_LINK_URL = "email_public_link_url";
    public static final String ARG_INITIAL_TOPIC = "initial_topic";
    public static final String ARG_TEAM_AME = "team_name";
    public static final String ARG_INVITEES = "invitees";
    public static final String ARG_INVITEE_VO = "invitee_vo";
    public static final String ARG_TODO_ID = "todo_id";
    public static final String ARG_TODO_OBJECT_ID = "todo_object_id";
    public static final String ARG_BINDER_ID = "binder_id";
    public static final String ARG_ACTION_ID = "action_id";
    public static final String ARG_ACTION_MODULE = "action_module";
    public static final String ARG_START_DIRECT_MESSAGE = "start_direct_message";
    //for switch to create binder tab
    public static final String ARG_JUMP_TO_TAB = "arg_jump_to_tab";
    public static final String ARG_ORG_MEMBER_ONLY = "org_member_only";

    /**
     * MSG_BASE folds to 1010 at compile time, so the message codes are 1011, 1012 and 1013.
     */
    public static final int MSG_BASE = 1000 + 10;
    public static final int MSG_PROCESS_BITMAP = MSG_BASE + 1;
    public static final int MSG_PROCESS_BITMAP_COMPLETED = MSG_BASE + 2;

    public static final int MSG_RECORD_COMPLETED = MSG_BASE + 3;

    public static final String PREF_JOIN_AUDIO_AUTO = "join_audio_auto";

    /**
     * Five opaque ARGB colors. The top byte of each literal is 0xff, the alpha, and since every
     * literal is above 0x7fffffff, each one fits in an int only as a negative value, which is how
     * packed ARGB colors are held in Java ints.
     */
    public static final int[] GROUP_PAGE_COLORS = new int[]{0xff004499, 0xff425900, 0xff660000,
            0xff630063, 0xff7a5100};
    public static final int MENU_ID_RENAME = 0;
    public static final int MENU_ID_UNGROUP = 1;
    public static final int MENU_ID_SHARE = 2;
    //Google Map Place
    public static final String ARG_MAP_PLACE = "place";
    public static final String GEO_LOCATION = "geo_location";
    public static final String TITLE = "title";
    public static final String ADDRESS = "address";
    public static final String LOCATION = "location";
    public static final String LAT = "lat";
    public static final String LNG = "lng";
    /**
     * 30 × 60 × 1000 = 1,800,000 milliseconds. The product is worked out in int arithmetic and
     * then widened to long; it is well inside the int range, so nothing overflows before the
     * widening.
     */
    public static final long JBH_AHEAD_TIME = 30 * 60 * 1000;       // 30 minutes
    /**
     * Share URL types start at 1, leaving 0 unassigned.
     */
    public static final int ARG_TYPE_SHARE_PAGE_PUBLIC_URL = 1;
    public static final int ARG_TYPE_SHARE_RESOURCE_PUBLIC_URL = 2;
    public static final int ARG_TYPE_SHARE_FILE_FOLDER_PUBLIC_URL = 3;
    // PopupMenu ID
    public static final int SHARE_MENU_ID_COPY = 1;
    public static final int SHARE_MENU_ID_SAVE_TO_ALBUM = 2;
    public static final int SHARE_MENU_ID_EMAIL = 3;
    public static final int SHARE_MENU_ID_MAIL_LINK = 4;
    public static final int SHARE_MENU_ID_PUBLIC_LINK = 5;
    public static final int SHARE_MENU_ID_PAGES_LINK = 6;
    public static final int SHARE_MENU_ID_ORIGINAL_FILE_LINK = 7;
    public static final int SHARE_MENU_ID_EMAIL_BELRAZO_CLIP = 8;
    public static final int SHARE_MENU_ID_COPY_BELRAZO_CLIP_LINK = 9;
    public static final int SHARE_MENU_ID_OPEN_IN = 10;

    public static final String KEY_SIGNATURE_PATH = "KEY_SIGNATURE_PATH";

    public static final int CREATE_BINDER_MENU_ID_REMOVE = 0;

    /**
     * Both REMOVE entries, here and in CREATE_BINDER_MENU_ID_REMOVE, use 0; they are told apart
     * only by the menu they belong to.
     */
    public static final int MEET_MENU_ID_REMOVE = 0;
    public static final int MEET_MENU_ID_PROFILE = 1;

    /**
     * Annotation codes sit in their own hundred: 201, 202 and 203 from the base of 200, clear of
     * the 101 to 120 block.
     */
    public static final int ANNOTATION_REQUEST_CODE_BASE = 200;
    public static final int ANNOTATION_PICK_IMAGE_REQUEST_CODE = ANNOTATION_REQUEST_CODE_BASE + 1;
    public static final int ANNOTATION_EDIT_SIGNATURE_REQUEST_CODE =
            ANNOTATION_REQUEST_CODE_BASE + 2;
    public static final int ANNOTATION_EDIT_AUDIO_BUBBLE_REQUEST_CODE =
            ANNOTATION_REQUEST_CODE_BASE + 3;

    //Activity result
    public static final int REQUEST_CODE_CHOOSE_WEB_NOTE = 300;
    /**
     * The web-note codes take 300 to 302 as literals rather than as a base plus an offset, so a
     * new code here has to be picked by hand.
     */
    public static final int REQUEST_CODE_WEB_CLIP = 301;
    public static final int REQUEST_CODE_EDIT_WEB_NOTE = 302;

    public static final String EXTRA_PANEL_ID = "panel_id";
    public static final String EXTRA_FLOATING_ORIENTATION = "floating_orientation";

    public static final String EXTRA_VIDEO_ON = "video_on";
    public static final String EXTRA_AUDIO_ON = "audio_on";
    public static final String EXTRA_SCREEN_BMP_PATH = "screen_bmp_path";
    public static final String EXTRA_SCREEN_BMP_THUMB_PATH = "screen_bmp_thumb_path";


    /**
     * These key values repeat the field names exactly in upper case, unlike the lower-case keys
     * used elsewhere.
     */
    public static final String KEY_MEET_SAVED_MUTE_STATUS = "KEY_MEET_SAVED_MUTE_STATUS";
    public static final String KEY_MEET_SAVED_SESSION_ID = "KEY_MEET_SAVED_SESSION_ID";

    // for existing teammates are invited by email
    public static final String EXTRA_INVITED_MEMBERS = "extra_invited_members";
    /**
     * EXTRA_EMAIL_VERIFY_FROM pairs with the two TYPE_EMAIL_VERIFY_FROM_ values: 101 for JOIN_ORG
     * and 102 for SIGN_UP.
     */
    public static final String EXTRA_EMAIL_VERIFY_FROM = "extra_email_verify_from";
    public static final int TYPE_EMAIL_VERIFY_FROM_JOIN_ORG = 101;
    public static final int TYPE_EMAIL_VERIFY_FROM_SIGN_UP = 102;

    public static final  String BELRAZO_ADMINISTRATOR_EMAIL = "upgrade@vendor.example";
    public static final  String KEYWORD_BELRAZO = "belrazo";

    public static final String EXTRA_DATA_URL = "extra_data_url";

    public static final String EXTRA_OPEN_IN_BIDNER = "extra_open_in_binder";

    public static final String EXTRA_SCHEDULE_MEET_START_TIME = "extra_schedule_meet_start_time";

    /**
     * Plan name texts. INDIVIDUAL_FREE's value is just "Individual", without the word free, and
     * BUSINESS_PRO's value contains a space, so exact text matches depend on these values and not
     * on the field names.
     */
    public static final String INDIVIDUAL_FREE = "Individual";
    public static final String BUSINESS_FREE = "Business";
    public static final String BUSINESS_PRO = "Business Pro";
    // feedback categories
    public static final String FEEDBACK_CATEGORY_QUESTION = "Question";
    public static final String FEEDBACK_CATEGORY_BILLING_REQUEST = "Billing request";
    public static final String FEEDBACK_CATEGORY_SALES_QUESTION = "Sales question";
    public static final String FEEDBACK_CATEGORY_BUG = "Bug";
    public static final String FEEDBACK_CATEGORY_PRODUCT = "Product Feedback";
}
