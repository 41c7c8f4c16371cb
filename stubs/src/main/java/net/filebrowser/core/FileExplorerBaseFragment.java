// Stand-in for net.filebrowser.core.FileExplorerBaseFragment (a file-browser library, not served
// by any registry): a support Fragment listing the device's shared storage folder by folder.
// Tapping a folder opens it, tapping a file picks or unpicks it, and the picked files go to the
// OnFilesSelectedListener given to startSelectFiles.
package net.filebrowser.core;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class FileExplorerBaseFragment extends Fragment {

    public interface OnFilesSelectedListener {
        void selected(ArrayList<FileItem> items);
    }

    protected FileViewInteractionHub mFileViewInteractionHub;
    /** When set, back leaves the explorer at once instead of going up a folder. */
    protected boolean mBackspaceExit;

    private OnFilesSelectedListener mListener;
    private TextView mPathView;
    private ArrayAdapter<FileItem> mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        mPathView = new TextView(context);
        root.addView(mPathView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ListView listView = new ListView(context);
        mAdapter = new ArrayAdapter<FileItem>(context, android.R.layout.simple_list_item_multiple_choice,
                new ArrayList<FileItem>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                FileItem item = getItem(position);
                TextView text = (TextView) view.findViewById(android.R.id.text1);
                text.setText(item.isDir ? item.fileName + "/" : item.fileName);
                if (text instanceof CheckedTextView) {
                    ((CheckedTextView) text).setChecked(mFileViewInteractionHub.isSelected(item));
                }
                return view;
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mFileViewInteractionHub.onItemClick(mAdapter.getItem(position));
                mAdapter.notifyDataSetChanged();
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        mFileViewInteractionHub = new FileViewInteractionHub(this, FileExplorerUtil.getRootDir());
        onFolderChanged();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FileExplorerUtil.setCurrentDir(null);
    }

    /** From now on every change of the picked files is reported to listener. */
    public void startSelectFiles(OnFilesSelectedListener listener) {
        mListener = listener;
    }

    void onFolderChanged() {
        if (mPathView == null || mAdapter == null || mFileViewInteractionHub == null) {
            return;
        }
        mPathView.setText(mFileViewInteractionHub.getCurrentDir().getAbsolutePath());
        mAdapter.clear();
        mAdapter.addAll(mFileViewInteractionHub.getItems());
    }

    void onSelectionChanged(ArrayList<FileItem> selected) {
        if (mListener != null) {
            mListener.selected(selected);
        }
    }
}
