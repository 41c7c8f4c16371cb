/*
 * Runs an HTML note editor in a WebView and returns the finished note to the caller as an .html
 * file in the cache directory. Static launchers put the starting HTML, action type, title and
 * optional folder or binder into the fragment arguments. Each page load injects the editor.js
 * asset and calls mx_editor.init(). Toolbar clicks become mx_editor.execCommand calls, and the
 * script reports back through the HtmlEditor bridge with the document HTML, the active commands
 * and keyboard requests. On Done, saveHtml compares the reported HTML with the stored copy, then
 * either writes and returns the file with RESULT_OK or finishes with RESULT_CANCELED.
 */
package com.belrazo.binder.ui.webnote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Selection;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.FileNameCleaner;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Node;
import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Acts as the click listener for every toolbar button and supplies the action bar setup. The
 * presenter is built in onCreate and bound to this view in onCreateView.
 */
public class WEditorFragment extends MvpFragment<WEditorPresenter> implements View.OnClickListener, SimpleBarConfigurationFactory, WEditorView {

    /**
     * These action strings choose the branch taken in saveWebDoc and are also set as the action of
     * the result intent.
     */
    public static final String ACTION_UPDATE_WEB_NOTE = "com.belrazo.action.UPDATE_WEB_NOTE";
    public static final String ACTION_CREATE_WEB_NOTE = "com.belrazo.action.CREATE_WEB_NOTE";
    public static final String ACTION_CREATE_WEB_NOTE_FOR_LIVE_MEET = "com.belrazo.action.CREATE_WEB_NOTE_FOR_LIVE_MEET";
    /**
     * Key of the result extra that holds the saved file's base name without its extension.
     */
    public static final String ARG_FILE_NAME = "file_name";
    private static Logger LOG = LoggerFactory.getLogger(WEditorFragment.class);
    private MXWebView webView;
    /**
     * Last colors chosen in the picker, with 0 meaning none chosen yet. With no pick,
     * showColorPicker starts from black for text and white for highlight.
     */
    private int fgColor;
    private int bgColor;
    /**
     * Id of the last clicked view. The color picker's OK handler and showIme read it later to tell
     * which button opened them.
     */
    private int clickedButtonId;
    /**
     * Set only by the Done click and cleared by saveWebDoc. While it is true, the next saveHtml
     * callback ends the editor instead of just storing the HTML.
     */
    private boolean finishOnSave = false;
    /**
     * Raised by updateModelSync and lowered by saveHtml or by an interrupt. The waiting loop polls
     * this flag.
     */
    private boolean htmlSyncPending = false;
    /**
     * Each RGB channel is multiplied by zero and the constant is added, so every icon pixel takes
     * that fixed color and keeps its alpha. A white pixel becomes 0x0D6FC7 when enabled and
     * 0x888888 when disabled.
     */
    private LightingColorFilter // z = (A * mul) + add
            enabledColorFilter = new LightingColorFilter(0xFF000000, 0x0D6FC7),
            disabledColorFilter = new LightingColorFilter(0xFF000000, 0x888888);

    public static final String FRAGMENT_TAG = "WEditorFragment";

    /**
     * Every id here must resolve to an ImageButton in fragment_we_editor, because onCreateView
     * casts each lookup and sets its width. The ids are also the keys of buttonsById and
     * commandsById.
     */
    private static final int[] toolbarButtonIds = {R.id.cw_btn_h1, R.id.cw_btn_h2, R.id.cw_btn_unordered_list, R.id.cw_btn_ordered_list,
            R.id.cw_btn_fg_color, R.id.cw_btn_bg_color,
            R.id.cw_btn_bold, R.id.cw_btn_italic, R.id.cw_btn_strike_through, R.id.cw_btn_underline,
            R.id.cw_btn_hr,
            R.id.cw_btn_left_align, R.id.cw_btn_center_align, R.id.cw_btn_right_align, R.id.cw_btn_full_align,
            R.id.cw_btn_indent, R.id.cw_btn_outdent,
            R.id.cw_btn_link
    };

    /**
     * buttonsById holds every toolbar button, and commandsById maps each one to the name sent to
     * mx_editor.execCommand. buttonsByCommand is the reverse lookup used for highlighting and
     * leaves out the two list buttons.
     */
    private Map<Integer, ImageButton> buttonsById = new HashMap<>();
    private Map<Integer, String> commandsById = new HashMap<>();
    private Map<String, ImageButton> buttonsByCommand = new HashMap<>();

    /**
     * Resolved in onCreateView from the theme's selectableItemBackground. Its resource id is the
     * neutral background each highlightable button is reset to before the active ones are marked.
     */
    TypedValue selectableBackground;

    /**
     * Latest HTML known to the fragment: first the launch argument, then each document reported by
     * saveHtml.
     */
    private String htmlContent;
    /**
     * Set by updateModel so that the next saveHtml reloads the WebView with the HTML it just
     * reported. setHtmlContent clears it, so one reload at most follows each request.
     */
    private boolean reloadPending = false;
    private BinderFolder folder;
    /**
     * Decides whether Done writes a file or finishes with RESULT_CANCELED.
     */
    public boolean isDirty=false;
    private WEditorPresenter presenter;

    @Override
    public void onResume() {
        LOG.debug("onResume");
        // Reloads the page from the stored HTML on every resume, so the document shown is the last
        // one saveHtml reported before the pause. The load also fires onPageFinished, which
        // injects the editor script again.
        webView.loadData(getHtmlContent(), "text/html; charset=UTF-8", "UTF-8");
        super.onResume();
    }

    @Override
    public void onPause() {
        LOG.debug("onPause");
        // Asks the script for the current document so htmlContent is current while the fragment is
        // in the background. The result arrives later through saveHtml.
        updateModel();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AndroidUtils.hideSoftKeyboard(getActivity(), webView);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments bundle must be present, and each static launcher supplies one. A missing
        // action_content is treated as an empty note.
        String content = getArguments().getString("action_content");
        if (content == null) {
            content = "";
        }
        // reloadPending is still false here, so this only stores the HTML. The page is first
        // loaded in onResume.
        setHtmlContent(content);

        // Folder and binder are optional. The folder stays null when absent and is read only when
        // a newly created note is handed to the presenter.
        BinderFolderVO vo = (BinderFolderVO) Parcels.unwrap(getArguments().getParcelable("BinderFolderVO"));
        if (vo != null) {
            folder = vo.toBinderFolder();
        }

        UserBinderVO userBinderVO = (UserBinderVO) Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        UserBinder userBinder = null;
        if (userBinderVO != null) {
            userBinder = userBinderVO.toUserBinder();
        }
        // onCreateView calls presenter.onViewCreate, so it depends on the presenter being created
        // and initialized here first.
        presenter = new WEditorPresenterImpl();
        presenter.initialize(userBinder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_we_editor, container, false);
        webView = (MXWebView) rootView.findViewById(R.id.cw_wv_editor);

        for (int buttonId : toolbarButtonIds) {
            ImageButton btn = (ImageButton) rootView.findViewById(buttonId);
            btn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            btn.setColorFilter(enabledColorFilter);
            // Converts 40 dp to pixels for the current screen. At a density of 2.0, each button is
            // 80 px wide.
            btn.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
            btn.requestLayout();
            btn.setOnClickListener(this);
            buttonsById.put(buttonId, btn);

            // populate commandsById map
            if (buttonId == R.id.cw_btn_h1) commandsById.put(buttonId, "h1");
            else if (buttonId == R.id.cw_btn_h2) commandsById.put(buttonId, "h2");
            else if (buttonId == R.id.cw_btn_unordered_list) commandsById.put(buttonId, "insertUnorderedList");
            else if (buttonId == R.id.cw_btn_ordered_list) commandsById.put(buttonId, "insertOrderedList");
            else if (buttonId == R.id.cw_btn_fg_color) commandsById.put(buttonId, "foreColor");
            else if (buttonId == R.id.cw_btn_bg_color) commandsById.put(buttonId, "hiliteColor");
            else if (buttonId == R.id.cw_btn_bold) commandsById.put(buttonId, "bold");
            else if (buttonId == R.id.cw_btn_italic) commandsById.put(buttonId, "italic");
            else if (buttonId == R.id.cw_btn_strike_through) commandsById.put(buttonId, "strikeThrough");
            else if (buttonId == R.id.cw_btn_underline) commandsById.put(buttonId, "underline");
            else if (buttonId == R.id.cw_btn_hr) commandsById.put(buttonId, "insertHorizontalRule");
            else if (buttonId == R.id.cw_btn_left_align) commandsById.put(buttonId, "justifyLeft");
            else if (buttonId == R.id.cw_btn_center_align) commandsById.put(buttonId, "justifyCenter");
            else if (buttonId == R.id.cw_btn_right_align) commandsById.put(buttonId, "justifyRight");
            else if (buttonId == R.id.cw_btn_full_align) commandsById.put(buttonId, "justifyFull");
            else if (buttonId == R.id.cw_btn_indent) commandsById.put(buttonId, "indent");
            else if (buttonId == R.id.cw_btn_outdent) commandsById.put(buttonId, "outdent");
            else if (buttonId == R.id.cw_btn_link) commandsById.put(buttonId, "insertHtml");
        }

        // populate buttonsByCommand, leaving out the list buttons
        for (int buttonId : commandsById.keySet()) {
            // Because the list buttons are left out, an enabled list command never highlights a
            // button. updateButtonStates uses it to grey out the heading buttons instead.
            if (buttonId != R.id.cw_btn_ordered_list && buttonId != R.id.cw_btn_unordered_list) {
                buttonsByCommand.put(commandsById.get(buttonId), buttonsById.get(buttonId));
            }
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setLightTouchEnabled(true);

        // Exposes CWJavaScriptInterface to page scripts as window.HtmlEditor. The scripts built in
        // updateModel and updateModelSync call saveHtml by that name.
        webView.addJavascriptInterface(new CWJavaScriptInterface(getActivity()), "HtmlEditor");
        webView.setWebViewClient(new EditorWebViewClient());
        selectableBackground = new TypedValue();
        getActivity().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectableBackground, true);

        // bind view.
        presenter.onViewCreate(this);

        return rootView;
    }

    /**
     * Get the html content from the javascript and save it to the content.
     */
    public void updateModel() {
        // Marks the coming reply as one that should reload the page once saveHtml stores it.
        reloadPending = true;
        // The script wraps the html element's inner markup in html tags, so the element's own
        // attributes and any doctype are dropped. The callback runs only on KitKat and later and
        // only logs; the stored HTML arrives through saveHtml.
        runJavascript("window.HtmlEditor.saveHtml('<html>' + document.getElementsByTagName('html')[0].innerHTML + '</html>');", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                onSaveHtmlDone(value);
            }

            public void onSaveHtmlDone(String value) {
                LOG.debug("saveHtml done.");
            }
        });
    }

    /**
     * Asks the script for the document and blocks the calling thread, polling every 50 ms, until
     * saveHtml clears htmlSyncPending or the sleep is interrupted. Unlike updateModel, it does not
     * set reloadPending, so no reload follows.
     */
    public void updateModelSync() {
        htmlSyncPending = true;
        runJavascript("window.HtmlEditor.saveHtml('<html>' + document.getElementsByTagName('html')[0].innerHTML + '</html>');");
        while (htmlSyncPending) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                htmlSyncPending = false;
                LOG.error("updateModelSync", e);
            }
        }
    }

    private void runJavascript(String jsString) {
        runJavascript(jsString, null);
    }

    /**
     * On KitKat and later, the script runs through evaluateJavascript and the callback receives
     * its result. Earlier versions load it as a javascript: URL, and the callback is never called.
     */
    private void runJavascript(String jsString, ValueCallback<String> callback) {
        LOG.debug("runJavascriptCode: {}", jsString);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(jsString, callback);
        } else {
            webView.loadUrl("javascript:" + jsString);
        }
    }

    /**
     * Firstly set the focus and then show IME.
     */
    private void showKeyboard() {
        // Focus must reach the WebView before the keyboard is requested, so the request is posted
        // 200 ms after focus is taken.
        webView.requestFocusFromTouch();
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                AndroidUtils.showSoftKeyboard(getActivity(), webView);
            }
        }, 200);
    }

    /**
     * If force is true, show the IME immediately.
     */
    private void showIme(boolean force) {
        // force comes from the script's showIME call. Otherwise, the choice depends on the
        // platform and on clickedButtonId, which keeps the last toolbar click until the next one.
        if (force) {
            showKeyboard();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // On KitKat and later only the color buttons bring the IME back.
                if (clickedButtonId == R.id.cw_btn_fg_color || clickedButtonId == R.id.cw_btn_bg_color)
                    showKeyboard();
            } else {
                showKeyboard();
            }
        }
    }


    @Override
    public void onClick(View v) {
        clickedButtonId = v.getId();
        if (clickedButtonId == R.id.cw_btn_fg_color) {
            showColorPicker();
        } else if (clickedButtonId == R.id.cw_btn_bg_color) {
            showColorPicker();
        } else if (clickedButtonId == R.id.cw_btn_link) {
            showLinkDialog();
        } else if (clickedButtonId == R.id.btn_right_text) {
            // the done button saves and then finishes
            finishOnSave = true;
            updateModel();
        } else {
            // Every other toolbar button sends its mapped name; for example, the bold button runs
            // mx_editor.execCommand('bold').
            runJavascript("mx_editor.execCommand('" + commandsById.get(clickedButtonId) + "');");
        }
    }

    private void showColorPicker() {
        // 0 means no color has been picked yet, so the picker opens on black for text and white
        // for highlight. After a pick, that color is reused as the starting color.
        int initialColor = 0;
        if (clickedButtonId == R.id.cw_btn_bg_color) {
            initialColor = bgColor == 0 ? 0xffffffff : bgColor;
        } else if (clickedButtonId == R.id.cw_btn_fg_color) {
            initialColor = fgColor == 0 ? 0xff000000 : fgColor;
        }

        AmbilWarnaDialog dialog = new AmbilWarnaDialog(getActivity(), initialColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            public void onCancel(AmbilWarnaDialog dialog) {

            }

            public void onOk(AmbilWarnaDialog dialog, int color) {
                // Keeps only the low 24 bits as six uppercase hex digits and drops alpha, so
                // 0x800D6FC7 becomes #0D6FC7.
                String colorStr = String.format("#%06X", (0xFFFFFF & color));
                if (clickedButtonId == R.id.cw_btn_fg_color) {
                    fgColor = color;
                    runJavascript("mx_editor.execCommand('foreColor', '" + colorStr + "');");
                } else if (clickedButtonId == R.id.cw_btn_bg_color) {
                    bgColor = color;
                    runJavascript("mx_editor.execCommand('hiliteColor', '" + colorStr + "');");
                }
            }
        });
        dialog.show();
    }

    private void showLinkDialog() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        WELinkDialogFragment fragment = WELinkDialogFragment.newInstance(this);
        fragment.show(ft, "link_edit_dialog");
    }

    public void insertLink(String url, String title) {
        // An empty title falls back to the URL, so URL u with no title inserts <a href="u">u</a>.
        // Both values pass through escapeJs because they sit inside a single-quoted script string.
        if (TextUtils.isEmpty(title)) {
            title = url;
        }
        runJavascript("mx_editor.execCommand('insertHTML', '<a href=\"" + escapeJs(url) + "\">" + escapeJs(title) + "</a>');");
    }

    // Escapes a value for use inside a single-quoted JavaScript string.
    private static String escapeJs(String value) {
        if (value == null) return null;
        // Backslashes are doubled first, so the backslashes added later for quotes and line breaks
        // are not doubled again. For example, it's becomes it\'s and a newline becomes \n. Null is
        // returned as is.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Commands that may appear in the enabled list but never get a highlight. h1, h2 and the four
     * alignment buttons stay on the neutral background.
     */
    private static List<String> formatCommands = Arrays.asList("h1", "h2", "justifyLeft", "justifyCenter", "justifyRight", "justifyFull");

    /**
     * Highlight the toolbar buttons of the currently enabled commands.
     *
     * @param enabledCommands comma-separated list of enabled commands
     */
    private void updateButtonStates(String enabledCommands) {
        // The argument must not be null. An empty string splits into one empty entry that matches
        // nothing, leaving every button neutral and both heading buttons enabled.
        LOG.debug(enabledCommands);
        // enabledCommands contains a comma-separated list of enabled commands.
        String[] cmds = enabledCommands.split(",");
        // All highlightable buttons are reset first, so a command missing from this report loses
        // the highlight it had before.
        for (ImageButton btn : buttonsByCommand.values()) {
            btn.setBackgroundResource(selectableBackground.resourceId);
        }

        // Re-enable the heading buttons; they are disabled inside lists
        buttonsById.get(R.id.cw_btn_h1).setEnabled(true);
        buttonsById.get(R.id.cw_btn_h2).setEnabled(true);
        buttonsById.get(R.id.cw_btn_h1).setColorFilter(enabledColorFilter);
        buttonsById.get(R.id.cw_btn_h2).setColorFilter(enabledColorFilter);

        for (String cmd : cmds) {
            // When the cursor is in either kind of list, h1 and h2 are disabled and greyed after
            // the re-enable above.
            if (cmd.equals(commandsById.get(R.id.cw_btn_ordered_list)) ||
                    cmd.equals(commandsById.get(R.id.cw_btn_unordered_list))) {
                buttonsById.get(R.id.cw_btn_h1).setEnabled(false);
                buttonsById.get(R.id.cw_btn_h2).setEnabled(false);
                buttonsById.get(R.id.cw_btn_h1).setColorFilter(disabledColorFilter);
                buttonsById.get(R.id.cw_btn_h2).setColorFilter(disabledColorFilter);
            }

            if (formatCommands.contains(cmd)) {
                continue;
            }
            // For example, "bold,insertOrderedList,h1" highlights only the bold button and
            // disables h1 and h2. The list command has no entry in buttonsByCommand, and h1 is
            // skipped above.
            ImageButton btn = buttonsByCommand.get(cmd);
            if (btn != null) {
                btn.setBackgroundResource(R.drawable.we_round_corner_bg);
            }
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {

            @Override
            public void configure(ActionBarView actionbar) {
                // The title argument doubles as the action bar title. Without one, the generic
                // Note string is shown.
                String title = getTitle();
                if (TextUtils.isEmpty(title))
                    title = getString(R.string.Note);
                actionbar.showRightButtonAsBold(R.string.Done);
                actionbar.hideLeftButton();
                actionbar.setTitle(title);

            }
        };
    }

    private String getAction() {
        // Both argument getters return null when the fragment has no arguments.
        if (getArguments() == null) return null;
        return getArguments().getString("action_type");
    }

    private String getTitle() {
        if (getArguments() == null) return null;
        return getArguments().getString("title");
    }

    private String stripBodyEditable(String html) {
        // Saved HTML loses the contenteditable attribute on body. Only this exact spelling of the
        // tag is replaced.
        return html.replace("<body contenteditable=\"true\">", "<body>");
    }

    private  String addDocMarker(String html)
    {
        // The marker is prepended only when it appears nowhere in the text, so re-saving a marked
        // note does not add a second one.
        if(html.indexOf("<!--WEBDOCFORMOXTRA-->")==-1) {
            html="<!--WEBDOCFORMOXTRA-->"+html;
        }
        return html;
    }

    private String htmlToText(String html)
    {
        Document document= Jsoup.parse(html);
        return document.text();
    }

    private String generateFileName(String html) {
        // A title argument wins, with .html appended unless it already ends that way in any letter
        // case. Memo.HTML stays as is, and Memo becomes Memo.html.
        String title=getTitle();
        if(!TextUtils.isEmpty(title))
        {
            if(title.toLowerCase().endsWith(".html"))
                return title;
            else
                return title+".html";
        }

        Document document=Jsoup.parse(html);
        List<Node> nodes=document.body().childNodes();
        // Otherwise, the first top-level body node with non-blank text names the file. Its trimmed
        // text is cut to 50 characters before FileNameCleaner runs, so an 80-character first
        // paragraph is cut to its first 50.
        for(Node node:nodes){
            if(!TextUtils.isEmpty(node.toString())) {
                String text= htmlToText( node.toString() );
                if(text!=null && !TextUtils.isEmpty(text.trim())) {

                    String fileName = text.trim();
                    if (fileName.length() > 50) {
                        fileName = fileName.substring(0, 50);
                    }
                    fileName=FileNameCleaner.cleanFileName(fileName);
                    return fileName + ".html";
                }
            }
        }
        // With no title and no text in the body, the name is Note followed by a 14-digit local
        // timestamp down to the second.
        return "Note"+new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())+".html";
    }


    private void saveWebDoc()
    {
        // Cleared first so that a later saveHtml reply, such as the one from onPause, stores HTML
        // without saving or finishing again.
        finishOnSave = false;
        FileOutputStream os = null;
        boolean written = false;
        // The file goes into the app cache directory, and an existing file of that name is
        // truncated and overwritten. The name is taken from the HTML before stripping, which
        // leaves its text unchanged.
        File file =new File(ApplicationDelegate.getContext().getCacheDir(),generateFileName(getHtmlContent()));
        try {
            os = new FileOutputStream(file );
            String content= stripBodyEditable(getHtmlContent());
            content=addDocMarker(content);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            os.write(content.getBytes());
            written = true;
        } catch (IOException e) {
            LOG.error("Error when saveWebDoc", e);
            // On a write error the finally block only closes the stream; no result is returned
            // and the editor stays open.
            return;
        }
        finally{
            if(os!=null) {
                try {
                    os.close();
                } catch (IOException e) {
                    LOG.error("Error when saveWebDoc - finally", e);
                }
            }
            // Reached only when the write completed, even if closing the stream then failed. The
            // result always carries the file URI and its base name; for example, Memo.html gives
            // Memo.
            if (written) {
            Intent i = new Intent();
            String action = getAction();
            if (!TextUtils.isEmpty(action)) {
                // For an update, the result also carries every launch argument, including any page
                // passed under entity by editWebNote.
                if(ACTION_UPDATE_WEB_NOTE.equals(action)) {
                    i.putExtras(getArguments());
                } else if(ACTION_CREATE_WEB_NOTE.equals(action)) {
                    // A new note is also sent to handler, which calls the presenter's
                    // createWebFile with the cached path. The live-meet action only sets the
                    // intent action.
                    Bundle bundle = new Bundle();
                    bundle.putString("path", file.getAbsolutePath());
                    bundle.putString("file_name", FilenameUtils.getBaseName(file.getName()));
                    bundle.putString("action_type", ACTION_CREATE_WEB_NOTE);
                    Message msg = new Message();
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }

                i.setAction(action);
            }

            i.setData(Uri.fromFile(file));
            i.putExtra(ARG_FILE_NAME, FilenameUtils.getBaseName(file.getName()));
            finishWithResult(i);
            }
        }
    }

    /**
     * Always reports RESULT_CANCELED with the launch arguments and the update action, whatever
     * action opened the editor. Nothing is written.
     */
    public void discardChanges() {
        Intent i = new Intent();
        i.putExtras(getArguments());
        i.setAction(ACTION_UPDATE_WEB_NOTE);
        UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_CANCELED, i);
    }

    /**
     * WebView calls these bridge methods on a background thread, so the methods that touch views
     * switch to the UI thread with runOnUiThread.
     */
    class CWJavaScriptInterface {

        private Context context;

        CWJavaScriptInterface(Context context) {
            this.context = context;
        }

        /**
         * This is not called on the UI thread. Post a runnable to show
         * the IME on the UI thread.
         */
        @JavascriptInterface
        public void showIME(final boolean force) {
            // Calls that arrive after the fragment is detached are ignored.
            if (isDetached()) {
                return;
            }

            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    showIme(force);
                }
            });
        }

        @JavascriptInterface
        public void saveHtml(String html) {
            // Once set, isDirty stays true until cleanup. The body markup is compared, so a
            // change in markup alone, such as formatting, also marks the note dirty.
            if (!isDirty) {
                // Both sides are parsed and re-serialized by Jsoup, so only differences that
                // survive that round trip count. A null report never marks the note dirty.
                if (html != null && !Jsoup.parse(html).body().html().equals(Jsoup.parse(getHtmlContent()).body().html())) {
                    isDirty = true;
                }
            }

            LOG.debug("set html: {}", html);
            // Runs on the bridge thread, and schedules a page reload when reloadPending is set. A
            // null report is stored as null and reads back as an empty string.
            setHtmlContent(html);
            // Releases the polling loop in updateModelSync.
            htmlSyncPending = false;
            // Only the Done button sets finishOnSave; with no change the fragment finishes
            // with RESULT_CANCELED and no file is written.
            if (finishOnSave) {
                // saveWebDoc then runs on this bridge thread, not the UI thread.
                if (isDirty)
                    saveWebDoc();
                else
                    finishWithResult(null);
            }
        }

        @JavascriptInterface
        public void updateButtonStatus(final String enabledCommands, final int posFromJS) {
            if (isDetached()) {
                return;
            }

            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    updateButtonStates(enabledCommands);
                    // Only needed before KitKat.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        checkCursor(posFromJS);
                    }
                }
            });
        }

        // Move a collapsed cursor to the end when it lies before the position reported by the script.
        private void checkCursor(int posFromJS) {
            // Needs the WebView's input connection and its editable text, either of which may be
            // absent.
            if (webView != null && webView.inputConnection != null && webView.inputConnection.getEditable() != null) {
                int length = webView.inputConnection.getEditable().length();
                int selectStart = Selection.getSelectionStart(webView.inputConnection.getEditable());
                int selectEnd = Selection.getSelectionEnd(webView.inputConnection.getEditable());

                // Only a collapsed cursor before the script's position moves. With 20 characters,
                // a cursor at 5 and posFromJS 12 jumps to 20, while a cursor at 15 or a selection
                // from 3 to 8 stays put.
                if (selectStart == selectEnd && selectStart < posFromJS) {
                    LOG.debug("Adjust the position from {} to {}", selectStart, length);
                    webView.inputConnection.setSelection(length, length);
                }
            }
        }
    }

    class EditorWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            // Shows the error description as a short toast, and nothing is retried.
            Toast.makeText(view.getContext(), "Error: " + description, Toast.LENGTH_SHORT)
                    .show();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }


        /**
         * Returning true stops the WebView from navigating to any URL the page requests, such as a
         * tapped link, so the editor page stays loaded.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // editor.js is read line by line, joined with newlines and run as one javascript: URL.
            // Every page load, including each reload from onResume or setHtmlContent, injects it
            // afresh.
            StringBuilder sb = new StringBuilder();
            InputStream inputStream = null;
            BufferedReader br = null;
            try {
                inputStream = view.getContext().getAssets().open("editor.js");
                br = new BufferedReader(new InputStreamReader(inputStream));
                String sCurrentLine;
                while ((sCurrentLine = br.readLine()) != null) {
                    sb.append(sCurrentLine).append("\n");
                }

                view.loadUrl("javascript:" + sb.toString() + "");

            } catch (IOException e) {
                LOG.error("Error when loading editor.js.", e);
                e.printStackTrace();
            } finally {
                try {
                    if (br != null)
                        br.close();

                    if (inputStream != null)
                        inputStream.close();
                } catch (IOException e) {
                    LOG.error("onPageFinished()", e);
                }
            }

            // init is called even when reading editor.js failed.
            view.loadUrl("javascript:mx_editor.init();");
            super.onPageFinished(view, url);
        }
    }

    /**
     * Takes the same arguments as createWebNote except the action type, so saveWebDoc returns the
     * file without handing it to the presenter. Folder and binder are optional and are copied into
     * value objects before wrapping.
     */
    public static void createWebNoteForLiveMeet(Context context, Fragment fragment, int reqCode, BinderFolder binderFolder, UserBinder userBinder)
    {
        Bundle bundle=new Bundle();
        bundle.putString("action_content", "");
        bundle.putString("action_type", ACTION_CREATE_WEB_NOTE_FOR_LIVE_MEET);
        if(binderFolder!=null)
        {
            BinderFolderVO binderFolderVO = new BinderFolderVO();
            binderFolderVO.copyFrom(binderFolder);
            bundle.putParcelable("BinderFolderVO", Parcels.wrap(binderFolderVO));
        }

        if(userBinder!=null)
        {
            UserBinderVO userBinderVO = new UserBinderVO();
            userBinderVO.copyFrom(userBinder);
            bundle.putParcelable("UserBinderVO", Parcels.wrap(userBinderVO));
        }

        UIDevice.showAdaptiveUIForResult(context, fragment, reqCode, Navigator.getActivity(Navigator.WEB_NOTE_ACTIVITY),
                WEditorFragment.class.getName(), bundle, FRAGMENT_TAG);
    }

    public static void createWebNote(Context context, Fragment fragment, int reqCode, BinderFolder binderFolder, UserBinder userBinder) {
        Bundle bundle=new Bundle();
        bundle.putString("action_content", "");
        bundle.putString("action_type", ACTION_CREATE_WEB_NOTE);
        if(binderFolder!=null)
        {
            BinderFolderVO binderFolderVO = new BinderFolderVO();
            binderFolderVO.copyFrom(binderFolder);
            bundle.putParcelable("BinderFolderVO", Parcels.wrap(binderFolderVO));
        }

        if(userBinder!=null)
        {
            UserBinderVO userBinderVO = new UserBinderVO();
            userBinderVO.copyFrom(userBinder);
            bundle.putParcelable("UserBinderVO", Parcels.wrap(userBinderVO));
        }

        UIDevice.showAdaptiveUIForResult(context, fragment, reqCode, Navigator.getActivity(Navigator.WEB_NOTE_ACTIVITY),
                WEditorFragment.class.getName(), bundle, FRAGMENT_TAG);
    }
    public static void editWebNote(Context context, Fragment fragment, int reqCode, String title, String content, BinderPageVO pageVO) {
        // With no content, nothing opens and the call returns silently.
        if (TextUtils.isEmpty(content))
            return;
        Bundle bundle=new Bundle();
        bundle.putString("action_type", ACTION_UPDATE_WEB_NOTE);
        // The title also names the saved file and the action bar. The page is not read by this
        // fragment but comes back in the result, because updates copy every argument.
        bundle.putString("title", title);
        bundle.putString("action_content",  content);
        if (pageVO != null) {
            bundle.putParcelable("entity", Parcels.wrap(pageVO));
        }

        UIDevice.showAdaptiveUIForResult(context, fragment, reqCode, Navigator.getActivity(Navigator.WEB_NOTE_ACTIVITY),
                WEditorFragment.class.getName(), bundle, FRAGMENT_TAG);
    }

    /**
     * Never returns null; an unset or cleared value reads as an empty string.
     */
    public String getHtmlContent() {
        if (htmlContent == null) {
            return "";
        }

        return htmlContent;
    }

    private void setHtmlContent(String mHtmlContent) {
        htmlContent = mHtmlContent;
        if (reloadPending) {
            reloadPending = false;
            // saveHtml calls this on the bridge thread, so the reload is posted through handler
            // rather than run here. It happens only while the WebView is shown.
            if (webView != null && webView.isShown()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null)
                            webView.loadData(getHtmlContent(), "text/html; charset=UTF-8", "UTF-8");
                    }
                });
            }
        }
    }

    /**
     * Clears the target folder, so a later create hands createWebFile a null folder. It also
     * resets isDirty, so the next saveHtml compares afresh.
     */
    public synchronized void cleanup() {
        this.folder = null;
        isDirty = false;
    }

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * constructs the fragment. saveWebDoc, which runs on the bridge thread, sends it the create
     * request.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String action = bundle.getString("action_type");
            String path = bundle.getString("path");
            String fileName = bundle.getString("file_name");

            // Only create requests reach the presenter, with the folder from the arguments, the
            // cached file path and its base name. Nothing happens when the presenter is null.
            if (ACTION_CREATE_WEB_NOTE.equals(action) && presenter != null) {
                presenter.createWebFile(WEditorFragment.this.folder, path, fileName, 0, 0, null);
            }
        }
    };

    private void finishWithResult(Intent data) {
        // A null intent means cancelled, which saveHtml passes when Done finds no change. Any
        // intent returns RESULT_OK.
        UIDevice.destroyAdaptiveUIForResult(getActivity(), data==null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
    }
}
