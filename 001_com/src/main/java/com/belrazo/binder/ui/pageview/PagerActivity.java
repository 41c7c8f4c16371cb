/*
 * Hosts one pager fragment and builds the intents that open it. Each static factory rejects a null
 * binder, stores the binder's object id under "binderId", and, for a BinderFile or BinderPage,
 * adds a value object holding the entity's object id and item id under "entity"; most factories
 * then add one mode flag. On every resume, applyIntentActions reads the comment, annotation and
 * web-edit flags and forwards each to the fragment. Each flag is removed from the activity's
 * intent once read, so it acts only once. Back presses first close the comments view, and are
 * ignored while editing or recording.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderPageVO;

import org.parceler.Parcels;

/**
 * Pager Activity
 */
public class PagerActivity extends MXActivity
{
	/**
	 * The content fragment. onCreate either creates it or, after recreation, looks it up again;
	 * later methods cast it to PagerFragmentImpl.
	 */
	private AbsPagerFragment pagerFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_page_detail);
		
		// A new fragment is added only on first creation. After recreation the fragment manager
		// has already restored it, and adding another would stack a second copy.
		if (savedInstanceState == null) {
			pagerFragment = 
					(AbsPagerFragment) Fragment.instantiate(this, PagerFragmentImpl.class.getName());
			Bundle args = null;
			Intent intent = getIntent();
			if(intent != null) {
				// The launch extras (binderId, entity and any mode flag) become the fragment's
				// arguments; args stays null when there is no intent.
				args = intent.getExtras();
			}
			FragmentUtil.addFragment(getSupportFragmentManager(), pagerFragment, args, "PageView");
		} else {
			// The restored fragment is found by its container id, not by the "PageView" tag used
			// when adding it.
			pagerFragment = (AbsPagerFragment)FragmentUtil.findFragmentById(getSupportFragmentManager(), R.id.layout_content_container);
		}
	}

    @Override
    protected boolean isAutoRotate() {
        return true;
    }

	/**
	 * Builds the plain viewing intent and throws IllegalArgumentException for a null binder. An
	 * entity that is neither a BinderFile nor a BinderPage adds no "entity" extra, just as a null
	 * entity does.
	 */
	public static Intent getStartIntent(Context context, BinderObject binder, EntityBase entity) {
		if (binder == null) {
			throw new IllegalArgumentException("<binder> must not be null!");
		}
		
		// Navigator.getActivity(Navigator.PAGER_ACTIVITY) picks the target class, so the intent may open a different
		// activity from this one.
		Intent intent = new Intent(context, Navigator.getActivity(Navigator.PAGER_ACTIVITY));
		intent.putExtra("binderId", binder.getObjectId());
		if(entity != null) {
            if (entity instanceof BinderFile) {
                BinderFileVO fileVO = new BinderFileVO();
                fileVO.setObjectId(entity.getObjectId());
                fileVO.setItemId(entity.getId());
                intent.putExtra("entity", Parcels.wrap(fileVO));
            } else if (entity instanceof BinderPage) {
                BinderPageVO pageVO = new BinderPageVO();
                pageVO.setObjectId(entity.getObjectId());
                pageVO.setItemId(entity.getId());
                intent.putExtra("entity", Parcels.wrap(pageVO));
            }
		}

        return intent;
	}

    /**
     * Carries the same extras as getStartIntent plus "autoEnableComment". applyIntentActions turns
     * that flag into a comments-view switch on the first resume.
     */
    public static Intent getCommentAtPageStartIntent(Context context, BinderObject binder,
                                                     BinderFolder folder, EntityBase entity) {
        if (binder == null) {
            throw new IllegalArgumentException("<binder> must not be null!");
        }

        Intent intent = new Intent(context, Navigator.getActivity(Navigator.PAGER_ACTIVITY));
        intent.putExtra("binderId", binder.getObjectId());
        if (entity != null) {
            if (entity instanceof BinderFile) {
                BinderFileVO fileVO = new BinderFileVO();
                fileVO.setObjectId(entity.getObjectId());
                fileVO.setItemId(entity.getId());
                intent.putExtra("entity", Parcels.wrap(fileVO));
            } else if (entity instanceof BinderPage) {
                BinderPageVO pageVO = new BinderPageVO();
                pageVO.setObjectId(entity.getObjectId());
                pageVO.setItemId(entity.getId());
                intent.putExtra("entity", Parcels.wrap(pageVO));
            }
        }

        intent.putExtra("autoEnableComment", true);
        return intent;
    }

    /**
     * Adds "autoEnableAnno", which opens the annotation tray on the first resume, and records the
     * caller under "caller_annotation_sdk". For annotation SDK callers, FLAG_ACTIVITY_NO_ANIMATION
     * suppresses the window transition.
     */
    public static Intent getAnnotationAtPageStartIntent(Context context, BinderObject binder,
                                                     EntityBase entity, boolean callFromAnnotationSDK) {
        if (binder == null) {
            throw new IllegalArgumentException("<binder> must not be null!");
        }

        Intent intent = new Intent(context, Navigator.getActivity(Navigator.PAGER_ACTIVITY));
        intent.putExtra("binderId", binder.getObjectId());
        if (entity != null) {
            if (entity instanceof BinderFile) {
                BinderFileVO fileVO = new BinderFileVO();
                fileVO.setObjectId(entity.getObjectId());
                fileVO.setItemId(entity.getId());
                intent.putExtra("entity", Parcels.wrap(fileVO));
            } else if (entity instanceof BinderPage) {
                BinderPageVO pageVO = new BinderPageVO();
                pageVO.setObjectId(entity.getObjectId());
                pageVO.setItemId(entity.getId());
                intent.putExtra("entity", Parcels.wrap(pageVO));
            }
        }

        intent.putExtra("autoEnableAnno", true);
        intent.putExtra("caller_annotation_sdk", callFromAnnotationSDK);
        if (callFromAnnotationSDK) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        return intent;
    }

	/**
	 * Adds "autoEditWebDoc". It only has an effect when the entity is a BinderPage, because
	 * applyIntentActions acts only on a BinderPageVO.
	 */
	public static Intent getEditAtPageStartIntent(Context context, BinderObject binder,
									 EntityBase entity, boolean callFromAnnotationSDK) {
		if (binder == null) {
			throw new IllegalArgumentException("<binder> must not be null!");
		}

		Intent intent = new Intent(context, Navigator.getActivity(Navigator.PAGER_ACTIVITY));
		intent.putExtra("binderId", binder.getObjectId());
		if (entity != null) {
			if (entity instanceof BinderFile) {
				BinderFileVO fileVO = new BinderFileVO();
				fileVO.setObjectId(entity.getObjectId());
				fileVO.setItemId(entity.getId());
				intent.putExtra("entity", Parcels.wrap(fileVO));
			} else if (entity instanceof BinderPage) {
				BinderPageVO pageVO = new BinderPageVO();
				pageVO.setObjectId(entity.getObjectId());
				pageVO.setItemId(entity.getId());
				intent.putExtra("entity", Parcels.wrap(pageVO));
			}
		}

		intent.putExtra("autoEditWebDoc", true);
		return intent;
	}

	/**
	 * Adds "startRecording". applyIntentActions does not read this flag; it is only among the
	 * extras handed to the fragment in onCreate.
	 */
	public static Intent getAutoRecordingAtPageStartIntent(Context context, BinderObject binder,
														   EntityBase entity) {
		if (binder == null) {
			throw new IllegalArgumentException("<binder> must not be null!");
		}

		Intent intent = new Intent(context, Navigator.getActivity(Navigator.PAGER_ACTIVITY));
		intent.putExtra("binderId", binder.getObjectId());
		if (entity != null) {
			if (entity instanceof BinderFile) {
				BinderFileVO fileVO = new BinderFileVO();
				fileVO.setObjectId(entity.getObjectId());
				fileVO.setItemId(entity.getId());
				intent.putExtra("entity", Parcels.wrap(fileVO));
			} else if (entity instanceof BinderPage) {
				BinderPageVO pageVO = new BinderPageVO();
				pageVO.setObjectId(entity.getObjectId());
				pageVO.setItemId(entity.getId());
				intent.putExtra("entity", Parcels.wrap(pageVO));
			}
		}

		intent.putExtra("startRecording", true);
		return intent;
	}

	@Override
	protected void onResume() {
		super.onResume();

        // Runs on each resume, but since each flag is removed when read, its action fires only on
        // the first resume after launch.
        applyIntentActions();
	}

    private void applyIntentActions() {
        Intent intent = super.getIntent();
        if (intent != null) {
            if (intent.hasExtra("autoEnableComment")) {
                boolean bSwitchToComments = intent.getBooleanExtra("autoEnableComment", false);
                // The flag is removed even when pagerFragment is null, so the request is dropped
                // rather than retried on a later resume.
                intent.removeExtra("autoEnableComment");
                if (bSwitchToComments && pagerFragment != null) {
                    ((PagerFragmentImpl)pagerFragment).onPageCommentsClick(null);
                }
            }

            if (intent.hasExtra("autoEnableAnno")) {
                boolean bSwitchToAnnotation = intent.getBooleanExtra("autoEnableAnno", false);
                intent.removeExtra("autoEnableAnno");
                if (bSwitchToAnnotation && pagerFragment != null) {
                    ((PagerFragmentImpl) pagerFragment).switchToAnnotationTray(true);
                }
            }

			if (intent.hasExtra("autoEditWebDoc")) {
				// This flag is removed before the entity is checked, so a missing or non-page
				// entity also consumes it.
				intent.removeExtra("autoEditWebDoc");
				BinderPage binderPage = null;
				if (intent.hasExtra("entity")) {
					// "entity" is used only when it unwraps to a BinderPageVO; any other value
					// object leaves this flag without effect.
					Object vo = Parcels.unwrap(intent.getParcelableExtra("entity"));
					if (vo instanceof BinderPageVO) {
						binderPage = ((BinderPageVO) vo).toBinderPage();
					}
				}
				if (binderPage!=null) {
					((PagerFragmentImpl)pagerFragment).onWebPageEditStarted(binderPage);
				}
			}
        }
    }

	/**
	 * Checks run in a fixed order: an open comments view is closed and consumes the press; editing
	 * mode consumes the press with no action; otherwise the activity closes only if no recording
	 * has started.
	 */
	@Override
	public void onBackPressed() {
		if (pagerFragment != null) {
			if (((PagerFragmentImpl)pagerFragment).isCommentsViewShowing()) {
				((PagerFragmentImpl)pagerFragment).hideCommentsView();
				return;
			}

			if (pagerFragment.isEditingMode()) {
				return;
			}
		}

        // While recording, back is ignored; otherwise the default handling finishes the activity.
        if (!((PagerFragmentImpl)pagerFragment).isRecordingStarted()) {
            super.onBackPressed();
        }
	}
}
