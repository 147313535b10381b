/*
 * Shows a browsable file list starting at a given directory and reports the chosen file through
 * ISelectFileDialog. Callers run initData first to set the title, start path, listener and suffix
 * filter; initViews then builds the icon map, binds the list view to mListFile and calls
 * refreshFileList. That method refills mListFile in place from the directory named by mPath. Each
 * tap either moves mPath to the root, the parent or a subfolder and refreshes, or hands a file's
 * path and name to the listener in a Bundle.
 */
package com.minelix.solo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.minelix.solo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectFileDialogFragment extends BaseDialogFragment {

    public static String TAG = "SelectFileDialogFragment";
    public final static String CLASS_NAME = TAG;
    private static final String ERROR_MSG = "No rights to access!";

    public final static String PATH_ROOT = "/";
    public final static String PATH_PARENT = "..";
    public final static String PATH_FOLDER = ".";
    public final static String PATH_EMPTY = "";

    private final static String KEY_IMAGE = "key_image";
    private final static String KEY_NAME = "key_name";
    public final static String KEY_PATH = "key_path";

    private TextView mTvTitle = null;
    private ListView mListViewFile = null;
    private String mTitle = PATH_EMPTY;

    private SelectFileArrayAdapter mSelectFileArrayAdapter = null;
    private ISelectFileDialog mISelectFileDialog = null;

    /**
     * Starts at "/" and is changed by initData and by taps on root, parent and folder rows.
     */
    private String mPath = PATH_ROOT;
    private List<Map<String, Object>> mListFile = null;
    /**
     * Lowercased list of ".ext;" entries such as ".mp3;.flac;"; null or empty lists every file.
     */
    private String mSuffix = null;

    /**
     * Maps an extension or one of the PATH_ constants to an icon resource; filter extensions are
     * added with the plain file icon.
     */
    private Map<String, Integer> mImageMap = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);

        if (mImageMap == null) {
            mImageMap = new HashMap<String, Integer>();

            mImageMap.put(PATH_ROOT, R.drawable.filedialog_root);
            mImageMap.put(PATH_PARENT, R.drawable.filedialog_folder_up);
            mImageMap.put(PATH_FOLDER, R.drawable.filedialog_folder);
            mImageMap.put(PATH_EMPTY, R.drawable.filedialog_root);
        }
        putFileImages();

        mTvTitle = (TextView) view.findViewById(R.id.tv_title_dialog_select_file);
        mListViewFile = (ListView) view.findViewById(R.id.listview_dialog_select_file);

        // 添加Item至ListView中
        mListFile = new ArrayList<Map<String, Object>>();
        // The adapter is given mListFile itself, so refreshFileList must clear and refill that
        // list rather than replace it.
        mSelectFileArrayAdapter = new SelectFileArrayAdapter(getActivity(), 0, 0, mListFile);
        mListViewFile.setAdapter(mSelectFileArrayAdapter);
        mListViewFile.setOnItemClickListener(mOnItemClickListener);

        if (mTvTitle != null) {
            mTvTitle.setText(mTitle);
        }

        refreshFileList();
    }

    /**
     * 获取传进的参数
     */
    public void initData(String sTitle, String sPath, ISelectFileDialog iSelectFileDialog, String sSuffix) {
        // An empty path keeps the current mPath, "/" by default.
        if (!sPath.isEmpty()) {
            mPath = sPath;
        }
        mTitle = sTitle;
        mSuffix = (sSuffix == null) ? PATH_EMPTY : sSuffix.toLowerCase();
        // The file icon is registered per extension here and again in initViews.
        putFileImages();
        mISelectFileDialog = iSelectFileDialog;
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String sPath = (String) mListFile.get(position).get(KEY_PATH);
            String sName = (String) mListFile.get(position).get(KEY_NAME);

            // The root row's path is "/", whose parent is null, so it lands on "/"; the parent
            // row's path is mPath itself, so from "/sdcard/Music" it moves to "/sdcard".
            if (sName.equals(PATH_ROOT) || sName.equals(PATH_PARENT)) {
                File file = new File(sPath);
                String sParentPath = file.getParent();
                if (sParentPath == null) {
                    mPath = PATH_ROOT;
                } else {
                    mPath = sParentPath;
                }
            } else {
                File file = new File(sPath);
                if (file.isFile()) {
                    // 选择 文件
                    Bundle bundle = new Bundle();
                    bundle.putString(KEY_PATH, sPath);
                    bundle.putString(KEY_NAME, sName);

                    // Needs the listener set by initData; the list is not refreshed after a file
                    // is chosen.
                    mISelectFileDialog.iSelectFileDialog(bundle);
                    return;
                } else if (file.isDirectory()) {
                    // 进入子目录
                    mPath = sPath;
                }
            }
            refreshFileList();
        }
    };

    /**
     * Returns the text after the last dot with its case kept: "Song.MP3" gives "MP3", "a.tar.gz"
     * gives "gz", and a name with no dot gives "".
     */
    private String getSuffix(String sName) {
        int start = sName.lastIndexOf('.');
        if (start < 0) {
            return PATH_EMPTY;
        }
        return sName.substring(start + 1);
    }

    /**
     * Splits the filter on ';' and registers each ".ext" entry under "ext" with the file icon;
     * entries of one character or without a leading dot are skipped, so ".mp3;.flac;" adds "mp3"
     * and "flac".
     */
    private void putFileImages() {
        if (mImageMap == null || mSuffix == null) {
            return;
        }
        for (String sEntry : mSuffix.split(";")) {
            if (sEntry.length() > 1 && sEntry.startsWith(".")) {
                mImageMap.put(sEntry.substring(1), R.drawable.filedialog_file);
            }
        }
    }

    /**
     * Extensions with no entry fall back to the icon under the empty key, which initViews sets to
     * the root icon, and to 0 when neither key exists.
     */
    private int getImageId(String sExtensionName) {
        if (mImageMap == null) {
            return 0;
        } else if (mImageMap.containsKey(sExtensionName)) {
            return mImageMap.get(sExtensionName);
        } else if (mImageMap.containsKey(PATH_EMPTY)) {
            return mImageMap.get(PATH_EMPTY);
        } else {
            return 0;
        }
    }

    /**
     * 列出当前目录下的文件, 按 mSuffix 过滤
     */
    private int refreshFileList() {
        // Returns how many entries the directory holds before filtering, or -1 after a toast when
        // listing fails, in which case the shown list stays as it was.
        File[] files = null;
        try {
            files = new File(mPath).listFiles();
        } catch (Exception e) {
            files = null;
        }

        if (files == null) {
            Toast.makeText(getActivity(), ERROR_MSG, Toast.LENGTH_SHORT).show();
            return -1;
        }

        // 先清理胆量里的数据
        if (mListFile != null) {
            mListFile.clear();
        }
        // Outside "/", the root and parent rows come first; folders follow, then matching files,
        // each group in listFiles order.
        List<Map<String, Object>> listFolder = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> listFile = new ArrayList<Map<String, Object>>();

        // 将所有的文件添加到集合中
        if (!mPath.equals(PATH_ROOT)) {
            // 添加根目录路径
            Map<String, Object> map0 = new HashMap<String, Object>();
            map0.put(KEY_NAME, PATH_ROOT);
            map0.put(KEY_PATH, PATH_ROOT);
            map0.put(KEY_IMAGE, getImageId(PATH_ROOT));
            mListFile.add(map0);

            Map<String, Object> map1 = new HashMap<String, Object>();
            map1.put(KEY_NAME, PATH_PARENT);
            map1.put(KEY_PATH, mPath);
            String strField = PATH_PARENT;
            map1.put(KEY_IMAGE, getImageId(strField));
            mListFile.add(map1);
        }
        for (File file : files) {
            // Folders whose contents cannot be listed are left out.
            if (file.isDirectory() && file.listFiles() != null) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put(KEY_NAME, file.getName());
                map.put(KEY_PATH, file.getPath());
                String strField = PATH_FOLDER;
                map.put(KEY_IMAGE, getImageId(strField));
                listFolder.add(map);
            } else if (file.isFile()) {
                String suffix = getSuffix(file.getName()).toLowerCase();
                // A file matches when the filter contains "." plus its lowercased suffix plus ";":
                // with ".mp3;.flac;" a file "Song.MP3" is listed and "notes", with an empty
                // suffix, is not; a last entry without a trailing ';' never matches.
                if (mSuffix == null || mSuffix.length() == 0 || (suffix.length() > 0 && mSuffix.indexOf("." + suffix + ";") >= 0)) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put(KEY_NAME, file.getName());
                    map.put(KEY_PATH, file.getPath());
                    String strField = suffix;
                    int imageId = getImageId(strField);
                    map.put(KEY_IMAGE, imageId);
                    listFile.add(map);
                }
            }
        }
        mListFile.addAll(listFolder);
        mListFile.addAll(listFile);

        if (mSelectFileArrayAdapter != null) {
            mSelectFileArrayAdapter.notifyDataSetChanged();
        }
        return files.length;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 清理，避免内存泄露
        if (mImageMap != null) {
            mImageMap.clear();
        }
    }

    class Holder {
        private ImageView mImageView = null;
        private TextView mTvName = null;
        private TextView mTvPath = null;
    }

    /**
     * Row views are recycled with a Holder kept in each view's tag; rows read mListFile directly,
     * the same list passed to super, so notifyDataSetChanged shows each refill.
     */
    private class SelectFileArrayAdapter extends ArrayAdapter<Map<String, Object>> {

        private Holder mHolder;

        public SelectFileArrayAdapter(Context context, int resource, int textViewResourceId,
                                      List<Map<String, Object>> objects) {
            super(context, 0, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater mLayoutInflater = getActivity().getLayoutInflater();
                convertView = mLayoutInflater.inflate(R.layout.list_item_select_file, null);

                mHolder = new Holder();
                mHolder.mImageView = (ImageView) convertView.findViewById(R.id.image_view_list_item_select_file);
                mHolder.mTvName = (TextView) convertView.findViewById(R.id.tv_name_list_item_select_file);
                mHolder.mTvPath = (TextView) convertView.findViewById(R.id.tv_path_list_item_select_file);
                convertView.setTag(mHolder);
            } else {
                mHolder = (Holder) convertView.getTag();
            }

            Map<String, Object> map = mListFile.get(position);
            if (map != null) {
                mHolder.mImageView.setImageResource((Integer) map.get(KEY_IMAGE));
                mHolder.mTvName.setText((String) map.get(KEY_NAME));
                mHolder.mTvPath.setText((String) map.get(KEY_PATH));
            }

            return convertView;
        }

    }

    public interface ISelectFileDialog {
        public void iSelectFileDialog(Bundle bundle);
    }

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.dialog_select_file;
    }

    @Override
    public String getFragmentName() {
        return CLASS_NAME;
    }

    /**
     * The dialog is asked to fill the window in both directions.
     */
    @Override
    public int getDialogWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getDialogHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

}
