/*
 * Previews a freshly recorded video clip before it is saved or shared. onCreate builds a
 * VideoClipVO from the fragment arguments and creates a ClipPreviewPresenterImpl only when an
 * entity is supplied. onViewCreated wires the buttons, then reads the file with
 * MediaMetadataRetriever to fill in length, dimensions, a background image and a thumbnail, shows
 * the thumbnail with a time-and-size line, and only then hands the view to the presenter. Back and
 * the left action both delete the recorded file. Subclasses decide what Save and the second button
 * do, through mPresenter and mClipInfo.
 */
package com.belrazo.binder.ui.pageview.preview;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.common.Scheme;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.VideoClipVO;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A fragment to preview the newly recorded video clip.
 *
 */
public abstract class AbsClipPreviewFragment extends MXFragment
                                             implements View.OnClickListener, MXActivity.IBackPressedListener, SimpleBarConfigurationFactory, ClipPreview {
    private final static Logger logger = LoggerFactory.getLogger(AbsClipPreviewFragment.class);

    /**
     * Built in onCreate from the arguments, then filled in by createRecord with length, size and
     * image paths; subclasses pass it to the presenter.
     */
    protected VideoClipVO mClipInfo;
    /**
     * Null unless the arguments carried an EntityVO under "entity", so callers must check it
     * first.
     */
    protected ClipPreviewPresenter mPresenter;
    private Button secondaryButton;
    private Button tertiaryButton;
    private ImageView thumbnailView;
    private TextView infoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here so mClipInfo and mPresenter exist before the view is built.
        initClipInfo();
    }

    @Override
    public boolean onBack() {
        // Close and return.
        deleteClip();
        // The recorded file has already been deleted by the time false is returned.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView is the field inherited from MXFragment; it is set here as well as returned.
        mRootView = inflater.inflate(R.layout.fragment_clip_preview, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        thumbnailView = (ImageView) view.findViewById(R.id.iv_thumbnail);
        infoView = (TextView) view.findViewById(R.id.tv_info);

        view.findViewById(R.id.image_play).setOnClickListener(this);

        secondaryButton = (Button) view.findViewById(R.id.clip_preview_button2);
        secondaryButton.setOnClickListener(this);

        if (!Branding.getInstance().hasShareOption()) {
            // hide <Share> button due to branding
            secondaryButton.setVisibility(View.GONE);
        }

        tertiaryButton = (Button) view.findViewById(R.id.clip_preview_button3);
        tertiaryButton.setOnClickListener(this);

        // Metadata and images are extracted before the presenter receives the view, so the
        // thumbnail and info text are in place first.
        processClip();
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (mPresenter != null) {
            // The presenter drops its view reference before the view is torn down, so later
            // callbacks skip it.
            mPresenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    protected void setButton2Text(int resId) {
        // Does nothing when called before onViewCreated has found the button.
        if (secondaryButton != null) {
            secondaryButton.setText(resId);
        }
    }

    //-------------SimpleBarConfigurationFactory-------
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                // Defers to setActionBar, which subclasses can override.
                setActionBar(actionbar);
            }
        };
    }

    protected void setActionBar(ActionBarView actionbar) {
        actionbar.hideLeftButton();
        actionbar.setTitle(R.string.Preview);
        actionbar.showLeftButtonAsNormal(R.string.Cancel);
        actionbar.showRightButtonAsNormal(R.string.Save);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.image_play) {
            // Plays only when a path was given, wrapping it with the file scheme first.
            if (!TextUtils.isEmpty(mClipInfo.getPath()))
                UIDevice.playVideo(ApplicationDelegate.getContext(), Scheme.FILE.wrap(mClipInfo.getPath()));
        } else if (id == R.id.btn_left_text) {
            // Delete the video and return.
            deleteClip();
            // close and return
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    private void deleteClip() {
        // A null mClipInfo or an empty path means there is nothing to delete; a failed delete is
        // printed and otherwise ignored.
        if (mClipInfo != null && !TextUtils.isEmpty(mClipInfo.getPath())) {
            logger.info("deleting clip: {}", mClipInfo.getPath());
            try {
                FileUtils.forceDelete(new File(mClipInfo.getPath()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills in length, width, height, a scaled background image and a thumbnail from the recorded
     * file. It returns early when there is no path or the file does not exist. Any exception
     * during extraction is logged, and the fields set before it stay set.
     */
    private void createRecord(VideoClipVO info) {
        if (TextUtils.isEmpty(info.getPath()))
            return;

        final File f = new File(info.getPath());
        if (!f.exists())
            return;
        final File parent = f.getParentFile();

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(info.getPath());

            // Length
            String sDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            try {
                // Duration metadata is in milliseconds; if it is missing or not numeric,
                // Long.parseLong throws and the length taken from the arguments stays.
                info.setLength(Long.parseLong(sDuration));
            } catch (NumberFormatException e) {
                // discard
                e.printStackTrace();
            }

            // Thumbnail
            float grabAtTime = (info.getLength() / 1000.0f) + 3.0f;
            // Starts three seconds past the reported length and converts to the microseconds
            // getFrameAtTime takes. If no frame comes back, the loop steps back one second at a
            // time until a frame appears or the time has dropped to zero or below. Example: a
            // length of 5000 ms gives 8.0 s, tried as 8,000,000 µs, then 7 s, 6 s and so on.
            Bitmap bmp = retriever.getFrameAtTime((int) (grabAtTime * 1000.0f * 1000.0f));
            while (bmp == null) {
                grabAtTime -= 1.0f;
                bmp = retriever.getFrameAtTime((int) (grabAtTime * 1000.0f * 1000.0f));
                if (grabAtTime <= 0.0f || bmp != null)
                    break;
            }
            // As a last resort, the no-argument call lets the retriever pick any representative
            // frame.
            if (bmp == null)
                bmp = retriever.getFrameAtTime(); // at least we are able to grab something

            if (bmp != null) {
                // Scale the clip frame if needed, and limit to 1024 (or height)
                String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                // Width and height fall back to 1024 when the metadata is missing or not numeric;
                // Integer.valueOf throws NumberFormatException for null as well.
                try {
                    info.setWidth(Integer.valueOf(value));
                } catch (NumberFormatException e) {
                    info.setWidth(1024);
                }
                value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                try {
                    info.setHeight(Integer.valueOf(value));
                } catch (NumberFormatException e) {
                    info.setHeight(1024);
                }
                // One millisecond timestamp prefixes both image names, so the background and
                // thumbnail from one run share it and sit in the clip's directory.
                String timeString = String.valueOf(System.currentTimeMillis());

                File background = new File(parent, timeString + "background.jpg");
                // The size comes from the clip's width and height fitted against a 1024 by 1024
                // frame; sizes[0] and sizes[1] become the scaled width and height.
                final int sizes[] = ImageProcessor.getSizeInFrameWithAspect(info.getWidth(), info.getHeight(), 1024, 1024);
                info.setBackgroundPath(ImageUtil.createScaledBitmap(bmp, background, sizes[0], sizes[1], AppDefs.PAGE_IMG_QUALITY));

                File thumb = new File(f.getParentFile(), timeString + "thumbnail.jpg");
                info.setThumbnailPath(ImageUtil.createThumbnail(bmp, thumb, AppDefs.THUMBNAIL_WIDTH, AppDefs.THUMBNAIL_HEIGHT, AppDefs.THUMB_IMG_QUALITY));
            }

        } catch (Exception e) {
            logger.error("createRecord()", e);

        } finally {
            // Runs in every case, even when extraction threw.
            try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
        }
    }

    private void initClipInfo() {
        mClipInfo = new VideoClipVO();
        BinderObject binder = null;
        Bundle args = super.getArguments();
        if (args != null) {
            // Missing keys fall back to a length of 0 and an empty name or path.
            mClipInfo.setLength(args.getLong("duration", 0));
            mClipInfo.setName(args.getString("recordName", ""));
            mClipInfo.setPath(args.getString("path", ""));
            Object o = Parcels.unwrap(args.getParcelable("entity"));
            // Only the object id is copied into a fresh BinderObject; nothing else from the entity
            // is used.
            if (o instanceof EntityVO) {
                binder = new BinderObject();
                binder.setObjectId(((EntityVO) o).getObjectId());
            }
        }

        // Without an EntityVO no presenter exists, so save and share have nothing to call.
        if (binder != null) {
            this.mPresenter = new ClipPreviewPresenterImpl();
            this.mPresenter.initialize(binder);
        }
    }

    private void processClip() {
        createRecord(mClipInfo);

        updateInfoText();
    }

    private void updateInfoText() {
        // Skips the update once the fragment is detached.
        if (mClipInfo == null || super.isDetached())
            return;

        // Drawable.createFromPath returns null for a null path, which leaves the thumbnail view
        // without a background when no thumbnail was made.
        Drawable d = Drawable.createFromPath(mClipInfo.getThumbnailPath());
        thumbnailView.setBackgroundDrawable(d);

        String clipSize = null;
        if (!TextUtils.isEmpty(mClipInfo.getPath())) {
            File f = new File(mClipInfo.getPath());
            if (f.exists()) {
                // byteCountToDisplaySize rounds down to whole units, so 3,500,000 bytes shows as 3
                // MB.
                long size = FileUtils.sizeOf(f);
                clipSize = FileUtils.byteCountToDisplaySize(size);
            }
        }
        // A missing file or an empty path shows a size of 0.
        if (TextUtils.isEmpty(clipSize))
            clipSize = "0";

        infoView.setText(String.format("%s, %s", AndroidUtils.formatClipTime(mClipInfo.getLength()), clipSize));
    }
}
