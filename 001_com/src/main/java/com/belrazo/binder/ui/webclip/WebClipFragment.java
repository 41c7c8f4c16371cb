/*
 * Hosts an in-app browser where the user either saves the current page address or captures the web
 * view, whole or a dragged rectangle, as an image in a binder folder. Arguments built by show or
 * showForResult are read in onCreate, which also creates the presenter. onCreateView wires the
 * browser controls and reloads the last URL kept in GlobalSettings. Clip mode lays a RectDrawView
 * over the web view, and its selection callback opens a popup whose snap and cancel buttons come
 * back through onClick. With the live-meet action type, results go back to the caller as intent
 * extras instead of through the presenter.
 */
package com.belrazo.binder.ui.webclip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BitmapHelper;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Web clip fragment
 * </p>
 */
public class WebClipFragment extends
        MvpFragment<WebClipPresenter>
        implements View.OnClickListener, SimpleBarConfigurationFactory,
        MXClipWebView.OnKeyboardVisibilityListener, RectDrawView.OnRectSelectedListener {
    private static Logger logger = LoggerFactory.getLogger(WebClipFragment.class);
    public static final String ACTION_CREATE_WEB_CLIP_FOR_LIVE_MEET =
            "com.belrazo.action.CREATE_WEB_CLIP_FOR_LIVE_MEET";
    public static final String FRAGMENT_TAG = "WebClipFragment";
    /**
     * Result extra that carries the page URL back to a live-meet caller when the bookmark button
     * is pressed.
     */
    public static final String ARG_WEB_URL = "web_url";
    /**
     * Result extra that carries the saved clip image path back to a live-meet caller.
     */
    public static final String ARG_WEB_CLIP_PATH = "web_clip_path";

    private WebClipPresenter presenter;
    private MXClipWebView webView;


    private Button clipButton;
    private Button bookmarkButton;
    private Button backButton;
    private Button forwardButton;
    private Button refreshButton;
    private EditText addressField;
    private RectDrawView rectDrawView;
    private FrameLayout clipFrameLayout;
    private Rect selectedRect;
    /**
     * Rebuilt on every onSelected call; dismissed by onStartMove, clearClipSelection, the snap and
     * cancel buttons, and onDestroyView.
     */
    private PopupWindow clipPopup;    // pop up for snap

    /**
     * Stays null unless a folder was passed to show; it is handed as is to the presenter's create
     * calls.
     */
    private BinderFolder targetFolder = null;

    /**
     * Entities are copied into VO objects and wrapped with Parceler under the keys
     * "BinderFolderVO" and "UserBinderVO", which onCreate must read back with the same keys. No
     * action type is set here, so the screen saves through the presenter.
     */
    public static void show(UserBinder bookmarkedBinder, BinderFolder oFolder) {
        Bundle args = new Bundle();
        if (oFolder != null) {
            BinderFolderVO vo = new BinderFolderVO();
            vo.copyFrom(oFolder);
            args.putParcelable("BinderFolderVO", Parcels.wrap(vo));
        }

        if (bookmarkedBinder != null) {
            UserBinderVO vo = new UserBinderVO();
            vo.copyFrom(bookmarkedBinder);
            args.putParcelable("UserBinderVO", Parcels.wrap(vo));
        }

        UIDevice.showAdaptiveUI(ApplicationDelegate.getContext(), Navigator.getActivity(Navigator.WEB_CLIP_ACTIVITY), WebClipFragment.class.getName(), args);
    }

    /**
     * Only the action type goes into the arguments, so no binder or folder reaches the presenter
     * on this path.
     */
    public static void showForResult(Fragment fragment, int requestCode, String actionType) {
        Bundle args = new Bundle();
        args.putString("action_type", actionType);
        UIDevice.showAdaptiveUIForResult(ApplicationDelegate.getContext(), fragment, requestCode, Navigator.getActivity(Navigator.WEB_CLIP_ACTIVITY), WebClipFragment.class.getName(), args, WebClipFragment.FRAGMENT_TAG);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BinderFolder binderFolder = null;
        UserBinder bookmarkedBinder = null;
        // Either argument may be absent, which leaves its local null. A null binder leaves the
        // presenter without an interactor, so its create calls just log and return.
        if (super.getArguments() != null) {
            BinderFolderVO vo = Parcels.unwrap(super.getArguments().getParcelable("BinderFolderVO"));
            if (vo != null) {
                binderFolder = vo.toBinderFolder();
            }
            UserBinderVO bookmarkedBinderVO = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
            if (bookmarkedBinderVO != null) {
                bookmarkedBinder = bookmarkedBinderVO.toUserBinder();
            }
        }
        if (binderFolder != null) {
            this.targetFolder = binderFolder;
        }
        presenter = new WebClipPresenterImpl();
        presenter.initialize(bookmarkedBinder);
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_webclip, container, false);
        webView = (MXClipWebView) view.findViewById(R.id.webview);
        clipButton = (Button) view.findViewById(R.id.btnClip);
        bookmarkButton = (Button) view.findViewById(R.id.btnBookmark);
        backButton = (Button) view.findViewById(R.id.btnBack);
        forwardButton = (Button) view.findViewById(R.id.btnForward);
        refreshButton = (Button) view.findViewById(R.id.btnRefresh);
        addressField = (EditText) view.findViewById(R.id.txtAddress);
        clipFrameLayout = (FrameLayout) view.findViewById(R.id.clipFrameLayout);

        clipButton.setOnClickListener(this);
        bookmarkButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        webView.setListener(this);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The field shows webView.getUrl() rather than the url parameter, so it reflects
                // the page the view reports, for example after a redirect.
                addressField.setText(webView.getUrl());
                AndroidUtils.hideSoftKeyboard(addressField.getContext(), addressField);
                // Remembered here so the next onCreateView can reopen the last finished page.
                GlobalSettings.write("WEB_CLIP_LAST_URL", url);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                addressField.setText(webView.getUrl());
                super.onPageStarted(view, url, favicon);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The HUD appears on the first progress value below 100 and is only shown again if
                // it is not already up; reaching 100 dismisses it.
                if (newProgress == 100) {
                    MXProgressHUD.dismiss();
                } else {
                    if (!MXProgressHUD.isShowing()) {
                        MXProgressHUD.show(getActivity());
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        // From API 19 on, the default cache mode is used, so expired content comes from the network.
        if ( Build.VERSION.SDK_INT >= 19) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }

        // The default is an empty string, so on first use nothing loads and the address field
        // stays blank.
        String url = GlobalSettings.read("WEB_CLIP_LAST_URL", "");
        if (!TextUtils.isEmpty(url)) {
            addressField.setText(url);
            webView.loadUrl(url);
        }

        addressField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String url = v.getText().toString();

                if (!url.toLowerCase().trim().startsWith("http")) {
                    url = "http://" + url;
                }
                webView.loadUrl(url);
                AndroidUtils.hideSoftKeyboard(v.getContext(), v);
                return true;
            }
        });

        addressField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnBack) {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        } else if (id == R.id.btnForward) {
            if (webView.canGoForward()) {
                webView.goForward();
            }
        } else if (id == R.id.btnRefresh) {
            webView.loadUrl(webView.getUrl());
        } else if (id == R.id.btnClip) {
            logger.debug("clip now");
            startClipSelection();
        } else if (id == R.id.btnBookmark) {
            logger.debug("bookmark: " + webView.getUrl());
            // A live-meet caller only wants the URL back as a result. Otherwise the presenter is
            // asked to create a URL file and the screen closes at once without waiting for the
            // file to be created.
            if (getActionType() != null
                    && getActionType().equals(ACTION_CREATE_WEB_CLIP_FOR_LIVE_MEET)) {
                Intent data = new Intent();
                data.putExtra(ARG_WEB_URL, webView.getUrl());
                finishWithIntent(data);
            } else {
                if (presenter != null) {
                    presenter.createUrlFile(webView.getUrl(), targetFolder, ApplicationDelegate.getString(R.string.Web_Page));
                }
                UIDevice.destroyAdaptiveUI(getActivity());
            }
        } else if (id == R.id.btnSnapArea) {
            logger.debug("Snap Area");
            // The whole web view is drawn into a bitmap of its own size, and then the selection is
            // cut out of it.
            Bitmap b = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            webView.draw(c);
            // selectedRect uses the same coordinates as the bounds given to RectDrawView, which
            // are the web view's edges within its parent. Subtracting the web view's left and top
            // turns them into bitmap coordinates; for example a web view at top 100 and a rect top
            // of 150 gives row 50 of the bitmap.
            Bitmap clipped = Bitmap.createBitmap(b,
                    selectedRect.left - webView.getLeft(),
                    selectedRect.top - webView.getTop(),
                    selectedRect.width(),
                    selectedRect.height());
            // saveClipBitmap recycles the cropped bitmap itself, so only the full snapshot b is
            // recycled here.
            saveClipBitmap(clipped);
            // clear selection once clip saved
            b.recycle();
            clearClipSelection();
            clipPopup.dismiss();
        } else if (id == R.id.btnSnapPage) {
            logger.debug("Snap Page");
            Bitmap b = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            webView.draw(c);
            // The full snapshot is passed on, and saveClipBitmap recycles it after saving.
            saveClipBitmap(b);
            // clear selection once clip saved
            clearClipSelection();
            clipPopup.dismiss();
        } else if (id == R.id.btnCancel) {
            clearClipSelection();
            clipPopup.dismiss();
        } else if (id == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    /**
     * When the web view reports visible = true, the clip and bookmark buttons are hidden, and they
     * return once it reports false.
     */
    @Override
    public void onVisibilityChange(boolean visible) {
        if (visible) {
            clipButton.setVisibility(View.GONE);
            bookmarkButton.setVisibility(View.GONE);
        } else {
            clipButton.setVisibility(View.VISIBLE);
            bookmarkButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSelected(Rect rect) {
        logger.debug("Rect = " + rect);
        selectedRect = rect;
        // A new popup is built for each selection, so an earlier one must already be dismissed,
        // which onStartMove does when the rectangle starts to move.
        clipPopup = new PopupWindow(getActivity());
        View clipContent = getActivity()
                .getLayoutInflater()
                .inflate(R.layout.popup_clip_control, null);
        clipPopup.setContentView(clipContent);
        clipPopup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        clipPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // A fully transparent background, so only the inflated layout is seen.
        clipPopup.setBackgroundDrawable(new ColorDrawable(0));
        clipPopup.setOutsideTouchable(false);
        clipPopup.setFocusable(false);
        // measure the popup
        clipContent.measure(View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
        // center the popup horizontally over the selected rect
        int xoffset = (rect.right + rect.left - clipContent.getMeasuredWidth()) / 2;
        // The popup sits half a ball height above the rect's top edge, but never closer to the
        // window top than half its own height. For example, rect.top 20 with ballHeight 40 gives
        // 0, and a popup 80 high then moves it to 40.
        int yoffset = rect.top - rectDrawView.ballHeight / 2;
        int wh = clipContent.getMeasuredHeight();
        if (yoffset < wh / 2) {
            yoffset = wh / 2;
        }
        // With LEFT | TOP gravity the offsets are measured from the top-left of the window holding
        // webView.
        clipPopup.showAtLocation(webView, Gravity.LEFT | Gravity.TOP, xoffset, yoffset);
        // The popup's buttons share this fragment's onClick, so their ids are handled next to the
        // toolbar buttons.
        clipContent.findViewById(R.id.btnSnapArea).setOnClickListener(this);
        clipContent.findViewById(R.id.btnSnapPage).setOnClickListener(this);
        clipContent.findViewById(R.id.btnCancel).setOnClickListener(this);
        ImageView arrow = (ImageView) clipContent.findViewById(R.id.arrow);
        arrow.setColorFilter(new LightingColorFilter(0xff000000, 17170446));
    }

    @Override
    public void onStartMove() {
        if (clipPopup != null && clipPopup.isShowing()) {
            clipPopup.dismiss();
        }
    }


    /**
     * The popup would otherwise stay attached to the window after the fragment's views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (clipPopup != null && clipPopup.isShowing()) {
            clipPopup.dismiss();
        }
    }

    /**
     * Any earlier overlay and popup are removed first, so at most one RectDrawView sits in
     * clipFrameLayout. The overlay fills the frame, but its bounds are limited to the web view's
     * edges before the initial selection rect is set.
     */
    private void startClipSelection() {
        // clear existing rect draw view
        clearClipSelection();
        // create a new rect draw view
        FrameLayout.LayoutParams clipParms =
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        rectDrawView = new RectDrawView(getActivity());
        clipFrameLayout.addView(rectDrawView, clipParms);
        rectDrawView.setOnRectSelectedListener(this);
        // init the bounds
        Rect bounds = new Rect(webView.getLeft(),
                webView.getTop(),
                webView.getRight(),
                webView.getBottom()
        );
        // set bounds to web view border
        rectDrawView.setBounds(bounds);
        // init the selection rect
        rectDrawView.initRect();

    }

    /**
     * Does nothing when no overlay exists. Otherwise it dismisses any open popup and removes the
     * overlay, and the null reference lets the next clip start fresh.
     */
    private void clearClipSelection() {
        if (rectDrawView != null) {
            if (clipPopup != null && clipPopup.isShowing()) {
                clipPopup.dismiss();
            }
            clipFrameLayout.removeView(rectDrawView);
            rectDrawView = null;
        }
    }

    /**
     * Both the full image and a thumbnail must be saved, with non-empty paths; if either is
     * missing it shows an error toast and returns without closing the screen.
     */
    private void saveClipBitmap(Bitmap bmp) {

        String processedPath = BitmapHelper.saveImage(bmp, false);
        String thumbnailPath = BitmapHelper.createThumbnailImage(bmp);
        if (TextUtils.isEmpty(processedPath) || TextUtils.isEmpty(thumbnailPath)) {
            logger.error("Can't process the bitmap for webclip.");
            Toast.makeText(getActivity(), R.string.Error, Toast.LENGTH_LONG).show();
            return;
        }
        if (getActionType() != null
                && getActionType().equals(ACTION_CREATE_WEB_CLIP_FOR_LIVE_MEET)) {
            Intent data = new Intent();
            data.putExtra(ARG_WEB_CLIP_PATH, processedPath);
            bmp.recycle();
            finishWithIntent(data);
        } else {
            if (presenter != null) {
                // The width and height are read back from the saved file, and the file name is
                // passed as null. Creation finishes in the presenter's callback after this screen
                // has already closed.
                Pair<Integer, Integer> size = ImageUtil.getImageSize(processedPath);
                presenter.createImageFile(targetFolder, processedPath, null, size.first, size.second, thumbnailPath, null);
            }
            bmp.recycle();
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isNavigationRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                String title = getString(R.string.web);
                actionBarView.showRightButtonAsBold(R.string.Cancel);
                actionBarView.hideLeftButton();
                actionBarView.setTitle(title);
            }
        };
    }

    /**
     * Returns null when there are no arguments or no "action_type" key, which holds for screens
     * opened by show; both cases use the normal save path.
     */
    private String getActionType() {
        if (super.getArguments() == null)
            return null;
        return super.getArguments().getString("action_type");
    }

    /**
     * A null intent maps to RESULT_CANCELED and any other intent to RESULT_OK; each caller here
     * passes a non-null intent.
     */
    private void finishWithIntent(Intent data) {
        UIDevice.destroyAdaptiveUIForResult(getActivity(), (data == null) ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
    }
}
