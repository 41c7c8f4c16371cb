/*
 * Shows every annotation tool in a list with a switch, lets the user toggle tools on and off, and
 * saves the active ones when Done is pressed. onCreate builds a ToolsPresenterImpl and initialises
 * it with the context. onViewCreated builds a fresh adapter and attaches it, then lets the
 * presenter load the entries and push them back through setListItems. Taps flip each entry's
 * active flag in place, and saveAndClose gathers the active entries for the presenter before
 * tearing down the adaptive UI. The presenter drops its view in onDestroyView and is cleaned up
 * and released in onDestroy.
 */
package com.belrazo.binder.ui.pageview.annotation.tools;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * Show all annotation tools
 */
public class ToolsFragment extends MXListFragment implements View.OnClickListener, SimpleBarConfigurationFactory, ToolsView {
    /**
     * A new adapter is created in every onViewCreated, so entries added by setListItems never pile
     * up across view recreations.
     */
    protected ToolEntryAdapter mListAdapter;

    private ToolsPresenter presenter;


    /**
     * Uses the view-holder pattern: newView inflates a row and stores a holder in its tag, and
     * bindView reuses that holder to show the entry at a position.
     */
    private static class ToolEntryAdapter extends EnhancedArrayAdapter<ToolEntry> {

        private static class ToolEntryHolder {
            public ImageView icon;
            public TextView text;
            public SwitchCompat switchView;

            public ToolEntryHolder(View itemView) {
                icon = (ImageView) itemView.findViewById(R.id.icon);
                text = (TextView) itemView.findViewById(R.id.text);
                switchView = (SwitchCompat) itemView.findViewById(R.id.switch_app_state);
            }

            /**
             * Maps a tool id to its icon and label; any other id takes the default branch, which
             * passes resource 0 to both views. The switch always mirrors the entry's active flag.
             */
            public void bindItem(ToolEntry item) {
                int id = item.getId();
                switch (id) {
                    case ToolsInteractor.TOOL_ID_PEN: {
                        icon.setImageResource(R.drawable.draw_more);
                        text.setText(R.string.Pen);
                    }
                    break;
                    case ToolsInteractor.TOOL_ID_TEXT: {
                        icon.setImageResource(R.drawable.text_more);
                        text.setText(R.string.Text);
                    }
                    break;
                    case ToolsInteractor.TOOL_ID_RECT: {
                        icon.setImageResource(R.drawable.rectangle_more);
                        text.setText(R.string.Rectangle);
                    }
                    break;
                    case ToolsInteractor.TOOL_ID_ARROW: {
                        icon.setImageResource(R.drawable.arrow_more);
                        text.setText(R.string.Arrow);
                    }
                    break;
                    case ToolsInteractor.TOOL_ID_SIGNATURE: {
                        icon.setImageResource(R.drawable.signature_more);
                        text.setText(R.string.Signature);
                    }
                    break;
                    case ToolsInteractor.TOOL_ID_ERASER: {
                        icon.setImageResource(R.drawable.eraser_more);
                        text.setText(R.string.Eraser);
                    }
                    break;
                    case ToolsInteractor.TOOL_ID_HIGHLIGHT: {
                        icon.setImageResource(R.drawable.highlight_pen_more);
                        text.setText(R.string.Highlight_Pen);
                    }
                    break;
                    case ToolsInteractor.TOOL_ID_SPEECH_BUBBLES: {
                        icon.setImageResource(R.drawable.speech_bubble_more);
                        text.setText(R.string.Speech_Bubbles);
                    }
                    break;
                    case ToolsInteractor.TOOL_ID_IMAGE: {
                        icon.setImageResource(R.drawable.picture_more);
                        text.setText(R.string.Image);
                    }
                    break;
                    case ToolsInteractor.TOOL_ID_OVAL: {
                        icon.setImageResource(R.drawable.oval_more);
                        text.setText(R.string.Oval);
                    }
                    break;
                    case ToolsInteractor.TOOL_ID_LINE: {
                        icon.setImageResource(R.drawable.line_more);
                        text.setText(R.string.Line);
                    }
                    break;
                    case ToolsInteractor.TOOL_ID_SELECT_TOOL: {
                        icon.setImageResource(R.drawable.select_more);
                        text.setText(R.string.Select_Tool);
                    }
                    break;

                    default: {
                        icon.setImageResource(0);
                        text.setText(0);
                    }
                    break;
                }
                switchView.setChecked(item.isActive());
            }
        }

        public ToolEntryAdapter(Context context) {
            super(context);
        }

        @Override
        public long getItemId(int position) {
            ToolEntry cell = super.getItem(position);
            return cell.getId();
        }

        @Override
        protected void bindView(View convertView, Context context, int position) {
            ToolEntryHolder holder = (ToolEntryHolder) convertView.getTag();
            ToolEntry item = super.getItem(position);
            holder.bindItem(item);
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent, int resource) {
            // Inflated without a parent, so the row's root layout params are not resolved against
            // the list.
            View convertView = LayoutInflater.from(context).inflate(R.layout.row_app, null);
            ToolEntryHolder holder = new ToolEntryHolder(convertView);
            convertView.setTag(holder);
            return convertView;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ToolsPresenterImpl();
        presenter.initialize(getContext());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            saveAndClose();
        }
    }

    /**
     * Only entries whose switch is on are passed to the presenter, in list order. The adaptive UI
     * is torn down afterwards.
     */
    private void saveAndClose() {
        List<ToolEntry> activeTools = new ArrayList<>();

        int count = mListAdapter.getCount();
        for (int i = 0; i < count; i++) {
            ToolEntry item = mListAdapter.getItem(i);
            if (item != null && item.isActive()) {
                activeTools.add(item);
            }
        }
        if (presenter != null) {
            presenter.save(activeTools);
        }

        UIDevice.destroyAdaptiveUI(getActivity());
    }


    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Annotation_Tools);
                actionbar.hideLeftButton();
                actionbar.showRightButtonAsNormal(R.string.Done);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_tools, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        createAdapter();
        // The adapter must be in place before the presenter is attached, because onViewCreate
        // loads the entries at once and setListItems drops them while the adapter is null.
        super.getListView().setAdapter(mListAdapter);
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the presenter's hold on this view before the view goes away.
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // After this, later calls skip the presenter because of the null checks.
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void setListItems(List<ToolEntry> tools) {
        // Items that arrive before the adapter exists are dropped.
        if (mListAdapter == null)
            return;

        // A null or empty list leaves the adapter unchanged; otherwise the entries are appended to
        // whatever it already holds.
        if (tools != null && !tools.isEmpty()) {
            mListAdapter.addAll(tools);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (mListAdapter != null) {
            ToolEntry item = mListAdapter.getItem(position);
            if (item != null) {
                // Toggling changes the shared ToolEntry object, so saveAndClose reads the new
                // state from the same instances. Nothing is stored until Done is pressed.
                boolean active = item.isActive();
                item.setActive(!active);
                mListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Uses the activity as the context; called from onViewCreated before the adapter is set on the
     * list.
     */
    protected void createAdapter() {
        mListAdapter = new ToolEntryAdapter(getActivity());
    }
}
