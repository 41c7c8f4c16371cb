/*
 * Holds the data of one cell menu row on top of SimpleMenuItem: subtitle, icon sources, header
 * title, decoration, disclosure and detail icons, text colour, padding and an optional switch with
 * its checked state and listener. Zero resource ids and a zero text colour are read by
 * CellMenuRowAdapter.bindView as unset and replaced with a default or a hidden view. The item
 * keeps no view references, so one item can be bound to any recycled row.
 */
package com.belrazo.binder.ui.adapter;

import android.widget.CompoundButton;

public class CellMenuRowItem extends SimpleMenuItem {
	/**
	 * Only Switch changes the row in bindView; Checkbox, Radio and None all hide the switch.
	 */
	public enum WidgetType {
		Switch, Checkbox, Radio, None
	}

	protected CharSequence mSubTitleText;
	protected CharSequence mIconPath;

	/**
	 * Icon resource id; a nonzero value wins over mIconPath and mDefaultIconRedId when binding.
	 */
	protected int mIconRedId = 0;

	protected int mDefaultIconRedId = 0;
	protected boolean mbIconFrame = true;

	protected boolean mIsHeader = false;
	protected CharSequence mHeaderTitle;
	/**
	 * true selects CellMenuRowAdapter.newView for normal rows, false the unpadded, backgroundless
	 * newOriginalView.
	 */
	protected boolean mIsDecorated = true;
	protected int mDisclosureResId = 0;
	protected int mIconProvidedResId = 0;
	protected int mTextColor;
	/**
	 * Dimension resource for left and right padding; 0 uses row_cell_padding.
	 */
	protected int mResPadding = 0;
	/**
	 * false makes bindView resize the icon to a fixed square.
	 */
	protected boolean mIsConstItem = false;

	protected WidgetType mWidgetType = WidgetType.None;
	protected boolean mIsChecked = false;
	protected CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;

	public CompoundButton.OnCheckedChangeListener getOnCheckedChangeListener() {
		return mOnCheckedChangeListener;
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

	public boolean isChecked() {
		return mIsChecked;
	}

	public void setChecked(boolean checked) {
		mIsChecked = checked;
	}

	public WidgetType getWidgetType() {
		return mWidgetType;
	}

	public void setWidgetType(WidgetType type) {
		mWidgetType = type;
	}

	public void setConstItem(boolean bConst) {
		this.mIsConstItem = bConst;
	}

	public boolean isConstItem() {
		return mIsConstItem;
	}

	public void setIconFrame(boolean bShow) {
		mbIconFrame = bShow;
	}

	public boolean isShowIconFrame() {
		return mbIconFrame;
	}

	public void setProvidedIconRes(int resid) {
		mIconProvidedResId = resid;
	}

	public int getProvidedIconRes() {
		return mIconProvidedResId;
	}

	@Override
	public void setPaddingResource(int resid) {
		mResPadding = resid;
	}

	@Override
	public int getPaddingResource() {
		return mResPadding;
	}

	public CellMenuRowItem() {
	}

	public CellMenuRowItem(CharSequence headerTitle) {
		mIsHeader = true;
		mHeaderTitle = headerTitle;
		// 3 equals CellMenuPreferenceAdapter.VIEW_TYPE_HEADER.
		this.mPositionType = 3;
	}

	public CellMenuRowItem(CharSequence menuItemText, boolean disclosure, int position) {
		super(menuItemText, disclosure, position);
	}

	public CellMenuRowItem(int data, boolean disclosure, int position) {
		super(data, disclosure, position);
	}

	public CellMenuRowItem(CharSequence providedIconPath, String subTitle, String itemText, String providedText,
			int position) {
		super(itemText, providedText, position);
		mSubTitleText = subTitle;
		mIconPath = providedIconPath;
	}

	public CellMenuRowItem(int providedIconResId, String itemText, int position) {
		super(itemText, null, position);
		mSubTitleText = null;
		// Subtitle stays null, so bindView hides the subtitle view.
		mIconRedId = providedIconResId;
	}

	public void setIconPath(CharSequence text) {
		mIconPath = text;
	}

	public void setSubTitle(CharSequence text) {
		mSubTitleText = text;
	}

	public CharSequence getSubTitle() {
		return mSubTitleText;
	}

	public CharSequence getIconPath() {
		return mIconPath;
	}

	public int getIconResId() {
		return mIconRedId;
	}

	public void setDefaultResId(int id) {
		mDefaultIconRedId = id;
	}

	public int getDefaultResId() {
		return mDefaultIconRedId;
	}

	public boolean isDecorated() {
		return mIsDecorated;
	}

	public void setDecorated(boolean decorated) {
		mIsDecorated = decorated;
	}

	public void setDisclosureResId(int id) {
		mDisclosureResId = id;
	}

	public int getDisclosureResId() {
		return mDisclosureResId;
	}

	public int getTextColor() {
		return mTextColor;
	}

	public void setTextColor(int textColor) {
		mTextColor = textColor;
	}

}
