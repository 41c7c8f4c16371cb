/*
 * Shows modal dialogs by starting this activity in a new task and hosting a dialog fragment inside
 * it. Each static show method packs the dialog kind, texts and button resource ids into intent
 * extras. It adds the caller's listener to a static list and passes the listener's hashCode along.
 * Any custom view goes into a static map keyed by its own hashCode. onCreate hands the extras and
 * listener hash to MXAlertDialogFragment, which builds one of four dialog kinds and looks the
 * listener up by hash when a button is pressed. closeDialog then finishes the activity and drops
 * the listener and views from the static collections.
 */
package com.belrazo.binder.ui.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.eventbus.BusProvider;

import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MXAlertDialog extends MXActivity {

	/**
	 * Shared by the outer activity and the nested fragment, which logs through it as well.
	 */
	private static Logger logger = LoggerFactory.getLogger(MXAlertDialog.class);

	/**
	 * Base callback for every dialog kind; plain alerts report their single button through
	 * onCancelled because this interface has no other method.
	 */
	public interface OnAlertDialogListener {
		public void onCancelled();
	}

	public interface OnConfirmDialogListener extends OnAlertDialogListener {
		public void onConfirmed();
	}

	/**
	 * Adds no methods; customized dialogs call onConfirmed and onCancelled exactly as confirm
	 * dialogs do.
	 */
	public interface OnCustomizedDialogListener extends OnConfirmDialogListener {

	}

	public interface OnMenuDialogListener extends OnAlertDialogListener {
		/**
		 * Receives the string resource id of the tapped entry, not its position in the list.
		 */
		public void onItemClicked(int resourceId);
	}

	/**
	 * Static, so a theme set through configDialogTheme applies to every dialog built afterwards
	 * until it is changed again.
	 */
	private static int dialogTheme = AlertDialog.THEME_HOLO_LIGHT;

	/**
	 * Configures the theme of the alert dialogs
	 * 
	 * @param theme
	 *            -- AlertDialog theme constant, from AlertDialog.THEME_TRADITIONAL (1)
	 *            to AlertDialog.THEME_DEVICE_DEFAULT_LIGHT (5)
	 */
	public static void configDialogTheme(int theme) {
		// Accepts only 1 to 5 inclusive; for example 0 or 6 is logged and the previous theme is
		// kept.
		if (theme > 5 || theme < 1) {
			logger.error("configDialogTheme theme is invalid, theme=" + theme);
			return;
		}
		dialogTheme = theme;
	}

	/**
	 * Set in onCreate and cleared in onDestroy, so it refers to the dialog activity created most
	 * recently while that activity is alive.
	 */
	private static MXAlertDialog activeInstance;

	/**
	 * Finishes the active instance, whatever listener is passed; if none is alive it does nothing.
	 */
	public static void dismissAlertByListener(OnAlertDialogListener listener) {
		if (activeInstance != null) {
			activeInstance.finish();
			activeInstance = null;
		}
	}

	private static final int DIALOG_TYPE_ALERT = 0;
	private static final int DIALOG_TYPE_CONFIRM = 1;
	private static final int DIALOG_TYPE_MENU = 2;
	private static final int DIALOG_TYPE_CUSTOMIZED = 3;

	/**
	 * Holds strong references to pending listeners until closeDialog removes them; the fragment
	 * finds its listener here by comparing hashCode values.
	 */
	static private ArrayList<OnAlertDialogListener> listeners = new ArrayList<OnAlertDialogListener>();
	/**
	 * Views cannot travel in an intent, so they wait here keyed by hashCode until the fragment
	 * fetches them by the id passed in the extras.
	 */
	static private HashMap<Integer, View> customViews = new HashMap<Integer, View>();

	private static final String KEY_DIALOG_TYPE = "@alert_dialog_type@";
	private static final String KEY_DIALOG_PARAM_TITLE = "@alert_dialog_param_title@";
	private static final String KEY_DIALOG_PARAM_MESSAGE = "@alert_dialog_param_message@";
	private static final String KEY_DIALOG_PARAM_POSITIVE_MSG = "@alert_dialog_param_positive_msg@";

	private static final String KEY_DIALOG_PARAM_NEGATIVE_MSG = "@alert_dialog_param_negative_msg@";

	private static final String KEY_DIALOG_PARAM_ITEMS = "@alert_dialog_param_items@";

	private static final String KEY_DIALOG_CALLBACK_HASHID = "@mxalertactivity_callback_hashid@";

	private static final String KEY_DIALOG_CUSTOMIZED_VIEW_HASHID = "@mxalertactivity_customize_view_hashid@";

	public MXAlertDialog() {
	}

	public static void showAlert(Context context, String message, int positiveResId,
			OnAlertDialogListener listener) {
		startDialogActivity(context, DIALOG_TYPE_ALERT, null, message, positiveResId,
				listener);
	}

	public static void showAlert(Context context, String message, OnAlertDialogListener listener) {
		// A positive id of 0 makes createAlertDialog fall back to android.R.string.ok.
		startDialogActivity(context, DIALOG_TYPE_ALERT, null, message, 0, listener);
	}

	private static void startDialogActivity(Context context, int type, String title, String message, int positiveResId,
			OnAlertDialogListener listener) {
		// Title and message are put into the bundle only when non-null, so a missing key later
		// reads back as null.
		logger.debug("showDialog type=" + type + " title=" + title + " message=" + message);

		Intent i = new Intent(context, MXAlertDialog.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle args = new Bundle();
		args.putInt(KEY_DIALOG_TYPE, type);
		if (title != null) {
			args.putString(KEY_DIALOG_PARAM_TITLE, title);
		}
		if (message != null) {
			args.putString(KEY_DIALOG_PARAM_MESSAGE, message);
		}
		args.putInt(KEY_DIALOG_PARAM_POSITIVE_MSG, positiveResId);
		i.putExtras(args);

		if (listener != null) {
			// Registering the same listener twice adds two entries; removeListener takes out only
			// one per close.
			listeners.add(listener);
			i.putExtra(KEY_DIALOG_CALLBACK_HASHID, listener.hashCode());
		}
		// FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context
		context.startActivity(i);
	}

	public static void showConfirmDialog(Context context, String title, String message,
			int positiveResId, OnConfirmDialogListener listener) {
		// Passes -1 as the negative id; no negative key is then stored, and the dialog falls back
		// to R.string.Cancel.
		showConfirmDialog(context, title, message, positiveResId, -1, listener);
	}

	public static void showConfirmDialog(Context context, String title, String message,
			int positiveResId, int negativeResId, OnConfirmDialogListener listener) {
		Intent i = new Intent(context, MXAlertDialog.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle args = new Bundle();
		args.putInt(KEY_DIALOG_TYPE, DIALOG_TYPE_CONFIRM);
		args.putString(KEY_DIALOG_PARAM_TITLE, title);
		args.putString(KEY_DIALOG_PARAM_MESSAGE, message);
		args.putInt(KEY_DIALOG_PARAM_POSITIVE_MSG, positiveResId);
		if (negativeResId != -1) {
			args.putInt(KEY_DIALOG_PARAM_NEGATIVE_MSG, negativeResId);
		}
		i.putExtras(args);

		if (listener != null) {
			listeners.add(listener);
			i.putExtra(KEY_DIALOG_CALLBACK_HASHID, listener.hashCode());
		}
		context.startActivity(i);
	}

	public static void showMenuDialog(Context context, String title, ArrayList<Integer> resIds,
			OnMenuDialogListener listener) {
		Intent i = new Intent(context, MXAlertDialog.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle args = new Bundle();
		args.putInt(KEY_DIALOG_TYPE, DIALOG_TYPE_MENU);
		args.putString(KEY_DIALOG_PARAM_TITLE, title);
		// The same resource ids are used both to build the visible labels and as the value handed
		// to onItemClicked.
		args.putIntegerArrayList(KEY_DIALOG_PARAM_ITEMS, resIds);
		i.putExtras(args);

		if (listener != null) {
			listeners.add(listener);
			i.putExtra(KEY_DIALOG_CALLBACK_HASHID, listener.hashCode());
		}
		context.startActivity(i);
	}

	public static void showMenuDialog(Context context, View customizedTitle,
			ArrayList<Integer> resIds, OnMenuDialogListener listener) {
		Intent i = new Intent(context, MXAlertDialog.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle args = new Bundle();
		args.putInt(KEY_DIALOG_TYPE, DIALOG_TYPE_MENU);
		args.putIntegerArrayList(KEY_DIALOG_PARAM_ITEMS, resIds);

		// customizedTitle must be non-null because its hashCode is taken here; no string title is
		// stored on this path.
		customViews.put(customizedTitle.hashCode(), customizedTitle);
		args.putInt(KEY_DIALOG_CUSTOMIZED_VIEW_HASHID, customizedTitle.hashCode());
		i.putExtras(args);

		if (listener != null) {
			listeners.add(listener);
			i.putExtra(KEY_DIALOG_CALLBACK_HASHID, listener.hashCode());
		}
		context.startActivity(i);
	}

	public static void showCustomizedDialog(Context context, String title,
			View customizedContent, int positiveResId, OnCustomizedDialogListener listener) {
		Intent i = new Intent(context, MXAlertDialog.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle args = new Bundle();
		args.putInt(KEY_DIALOG_TYPE, DIALOG_TYPE_CUSTOMIZED);
		if (title != null) {
			args.putString(KEY_DIALOG_PARAM_TITLE, title);
		}
		args.putInt(KEY_DIALOG_PARAM_POSITIVE_MSG, positiveResId);

		// customizedContent must be non-null; its hashCode is both the map key and the id the
		// fragment reads back.
		customViews.put(customizedContent.hashCode(), customizedContent);
		args.putInt(KEY_DIALOG_CUSTOMIZED_VIEW_HASHID, customizedContent.hashCode());
		i.putExtras(args);

		if (listener != null) {
			listeners.add(listener);
			i.putExtra(KEY_DIALOG_CALLBACK_HASHID, listener.hashCode());
		}
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activeInstance = this;
		logger.debug("onCreate");
		// After a recreation the fragment manager restores the existing dialog fragment, so a
		// second one is created only on a fresh start.
		if (savedInstanceState == null) {
			Intent i = super.getIntent();
			if (i != null) {
				// 0 is the value read when no listener was passed, since the extra is then never
				// put.
				int callbackHashCode = i.getIntExtra(KEY_DIALOG_CALLBACK_HASHID, 0);
				i.getExtras().getInt(KEY_DIALOG_TYPE);
				showDialogFragment(callbackHashCode, i.getExtras());
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		activeInstance = null;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * The fragment tag is the listener hash as text, for example "0" when there is no listener.
	 */
	private void showDialogFragment(int callbackHashCode, Bundle args) {
		logger.debug("showNormalDialog args=" + args);
		FragmentManager fm = getSupportFragmentManager();
		MXAlertDialogFragment dlg = new MXAlertDialogFragment();
		dlg.setCallbackHashcode(callbackHashCode);
		dlg.setArguments(args);
		dlg.show(fm, String.valueOf(callbackHashCode));
	}

	/**
	 * Returns the first registered listener whose hashCode matches, or null when none does.
	 */
	private static OnAlertDialogListener findListener(int callbackHashCode) {
		OnAlertDialogListener listener = null;
		for (OnAlertDialogListener l : listeners) {
			if (l.hashCode() == callbackHashCode) {
				listener = l;
				break;
			}
		}
		return listener;
	}

	private static void removeListener(int callbackHashCode) {
		// Looks the listener up twice: once to test for presence and once to get the object to
		// remove.
		if (findListener(callbackHashCode) != null) {
			listeners.remove(findListener(callbackHashCode));
		}
	}

	private static void removeCustomView(int hashCode) {
		if (customViews != null) {
			customViews.remove(hashCode);
		}
	}

	public static class MXAlertDialogFragment extends DialogFragment {

		private AlertDialog dialog;
		/**
		 * Kept in saved state because a fragment rebuilt by the framework does not get
		 * setCallbackHashcode called again.
		 */
		private int callbackHashcode = 0;
		private View customContentView;
		private View customTitleView;

		public void setCallbackHashcode(int hashCode) {
			callbackHashcode = hashCode;
		}

		@Override
		public void onCreate(Bundle savedInstance) {
			super.onCreate(savedInstance);
			// Registered here and unregistered in onDestroy, so the fragment is on the event bus
			// only for its lifetime.
			BusProvider.getInstance().register(this);
			logger.debug("showNormalDialog savedInstance=" + savedInstance);
			if (savedInstance != null) {
				callbackHashcode = savedInstance.getInt(KEY_DIALOG_CALLBACK_HASHID);
			}
			// Without arguments onCreateDialog cannot tell which dialog to build, so the host
			// activity is finished instead.
			if (getArguments() == null) {
				getActivity().finish();
			}
		}

		@Override
		public void onDestroy() {
			// detach the custom views so they can be attached to another parent later
			if (dialog != null) {
				dialog.setView(null);
				dialog.setCustomTitle(null);
			}
			super.onDestroy();
			BusProvider.getInstance().unregister(this);

		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// Restored in onCreate so button handlers still find the listener after a
			// configuration change.
			outState.putInt(KEY_DIALOG_CALLBACK_HASHID, callbackHashcode);
		}

		/**
		 * Finishing the host activity tears the fragment down as well; the listener and the custom
		 * title and content views are then dropped from the static maps so they are not held any longer.
		 */
		public void closeDialog() {
			getActivity().finish();
			// We don't want a Finish() animation
			getActivity().overridePendingTransition(0, 0);
			removeListener(callbackHashcode);
			if (customTitleView != null) {
				removeCustomView(customTitleView.hashCode());
			}
			if (customContentView != null) {
				removeCustomView(customContentView.hashCode());
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstance) {
			// An unknown type hits the default branch and leaves the dialog null, so no back
			// handler or cancel settings are applied.
			int type = getArguments().getInt(KEY_DIALOG_TYPE);
			logger.debug("onCreateDialog args=" + getArguments());

			Dialog alertDialog = null;
			switch (type) {
				case DIALOG_TYPE_ALERT:
					alertDialog = createAlertDialog(getArguments());
					break;
				case DIALOG_TYPE_CONFIRM:
					alertDialog = createConfirmDialog(getArguments());
					break;
				case DIALOG_TYPE_MENU:
					alertDialog = createMenuDialog(getArguments());
					break;
				case DIALOG_TYPE_CUSTOMIZED:
					alertDialog = createCustomizedDialog(getArguments());
					break;
				default:
					break;
			}

			if (alertDialog != null) {
				// Reports a completed back-key release as handled; combined with the
				// non-cancelable settings below, only the dialog buttons close it.
				alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
								&& !event.isCanceled()) {
							// Swallow a back-button press
							return true;
						}
						return false;
					}
				});
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setCancelable(false);
			}
			return alertDialog;
		}

		private Dialog createAlertDialog(Bundle args) {
			logger.debug("createAlertDialog args=" + args);
			String message = args.getString(KEY_DIALOG_PARAM_MESSAGE);
			int positiveResId = args.getInt(KEY_DIALOG_PARAM_POSITIVE_MSG);
			// 0 is the value showAlert passes when no button text was chosen.
			if (positiveResId == 0) {
				positiveResId = android.R.string.ok;
			}
			dialog = new AlertDialog.Builder(getActivity(), dialogTheme)
					.setMessage(message)
					.setPositiveButton(positiveResId,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// The single button reports through onCancelled, the only
									// callback a plain alert listener has.
									if (findListener(callbackHashcode) != null) {
										findListener(callbackHashcode).onCancelled();
									}
									closeDialog();
								}
							})
					.create();
			return dialog;
		}

		private Dialog createConfirmDialog(Bundle args) {
			String title = args.getString(KEY_DIALOG_PARAM_TITLE);
			String message = args.getString(KEY_DIALOG_PARAM_MESSAGE);
			final int positiveResId = args.getInt(KEY_DIALOG_PARAM_POSITIVE_MSG);
			// Reads -1 when the key was never stored, for example from the overload without a
			// negative id, which selects R.string.Cancel below.
			final int negativeResId = args.getInt(KEY_DIALOG_PARAM_NEGATIVE_MSG, -1);
			final AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), dialogTheme)
					.setMessage(message)
					.setPositiveButton(positiveResId,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if (findListener(callbackHashcode) != null) {
										// The cast relies on confirm dialogs being registered only
										// through showConfirmDialog, which takes an
										// OnConfirmDialogListener.
										OnConfirmDialogListener cl = (OnConfirmDialogListener) findListener(callbackHashcode);
										cl.onConfirmed();
									}
									closeDialog();
								}
							})
					.setNegativeButton(negativeResId != -1 ? negativeResId : R.string.Cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if (findListener(callbackHashcode) != null) {
										findListener(callbackHashcode).onCancelled();
									}
									closeDialog();
								}
							}).create();

			// Buttons exist only once the dialog is shown, so the positive button is styled red
			// and bold in this callback rather than at build time.
			alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					Button positiveButton = alertDialog
							.getButton(AlertDialog.BUTTON_POSITIVE);
					positiveButton.setTextColor(Color.RED);
					positiveButton.setTypeface(null, Typeface.BOLD);
				}
			});

			// An empty or missing title leaves the dialog without a title area.
			if (!TextUtils.isEmpty(title)) {
				alertDialog.setTitle(title);
			}

			return alertDialog;
		}

		private Dialog createMenuDialog(Bundle args) {
			final ArrayList<Integer> resIds = args.getIntegerArrayList(KEY_DIALOG_PARAM_ITEMS);
			String title = args.getString(KEY_DIALOG_PARAM_TITLE);
			// When the menu was opened with a string title this key is absent, reads 0, and the
			// map lookup normally yields null so the string title is used.
			int hashId = getArguments().getInt(KEY_DIALOG_CUSTOMIZED_VIEW_HASHID);
			customTitleView = customViews.get(hashId);

			// Resolves each id to its text in order; for ids [a, b], tapping the second row gives
			// which = 1 and onItemClicked(b).
			String[] options = new String[resIds.size()];
			for (int i = 0; i < resIds.size(); i++) {
				options[i] = getString(resIds.get(i));
			}
			dialog = new AlertDialog.Builder(getActivity(), dialogTheme).setItems(options,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Rotation is locked while the menu is showing, so each closing path
							// unlocks it before calling back.
							AndroidUtils.lockScreenRotation(false, getActivity());
							if (findListener(callbackHashcode) != null) {
								OnMenuDialogListener cl = (OnMenuDialogListener) findListener(callbackHashcode);
								cl.onItemClicked(resIds.get(which));
							}
							closeDialog();
						}
					})
					.setNegativeButton(getText(R.string.Cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							AndroidUtils.lockScreenRotation(false, getActivity());
							if (findListener(callbackHashcode) != null) {
								findListener(callbackHashcode).onCancelled();
							}
							closeDialog();
						}
					}).create();
			if (customTitleView != null) {
				// A view can have only one parent, so it is detached from any earlier container
				// before becoming the dialog title.
				ViewParent vp = customTitleView.getParent();
				if (vp instanceof ViewGroup) {
					((ViewGroup) vp).removeAllViews();
				}

				dialog.setCustomTitle(customTitleView);
			}
			else {
				dialog.setTitle(title);
			}

			// Locks rotation for as long as the menu is open; both button handlers release the
			// lock.
			AndroidUtils.lockScreenRotation(true, getActivity());
			return dialog;
		}

		private Dialog createCustomizedDialog(Bundle args) {
			final String title = args.getString(KEY_DIALOG_PARAM_TITLE);
			final int hashId = getArguments().getInt(KEY_DIALOG_CUSTOMIZED_VIEW_HASHID);
			// Reads the view stored by showCustomizedDialog; closeDialog later removes it from the
			// map by the same hashCode.
			customContentView = customViews.get(hashId);
			final int positiveResId = args.getInt(KEY_DIALOG_PARAM_POSITIVE_MSG);
			final AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), dialogTheme)
					.setPositiveButton(positiveResId,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if (findListener(callbackHashcode) != null) {
										// Cast relies on customized dialogs being registered only
										// with an OnCustomizedDialogListener, which extends
										// OnConfirmDialogListener.
										OnConfirmDialogListener cl = (OnConfirmDialogListener) findListener(callbackHashcode);
										cl.onConfirmed();
									}
									closeDialog();
								}
							})
					.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (findListener(callbackHashcode) != null) {
								findListener(callbackHashcode).onCancelled();
							}
							closeDialog();
						}
					}).create();

			alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					Button positiveButton = alertDialog
							.getButton(AlertDialog.BUTTON_POSITIVE);
					positiveButton.setTextColor(Color.RED);
					positiveButton.setTypeface(null, Typeface.BOLD);
				}
			});

			if (!TextUtils.isEmpty(title)) {
				alertDialog.setTitle(title);
			}

			// The content view is detached from any former parent first, because a view cannot
			// have two parents.
			if (customContentView != null) {
				ViewParent vp = customContentView.getParent();
				if (vp instanceof ViewGroup) {
					((ViewGroup) vp).removeAllViews();
				}

				alertDialog.setView(customContentView);
			}

			// Stored in the field so onDestroy can clear the custom content from this dialog.
			dialog = alertDialog;
			return alertDialog;
		}
	}
}
