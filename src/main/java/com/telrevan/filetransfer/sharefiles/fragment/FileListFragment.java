/*
 * Lists the files found directly under one media folder of the storage root and picks the item
 * type by mediaType. setMediaType stores the type in the arguments, and onCreateView reads it back
 * from there, starts a shimmer placeholder and runs scanFiles on a Bolts background thread.
 * loadCallback receives the result on the UI thread and waits a further 1000 ms before it hides
 * the shimmer and adds the items. setMediaType has to be called before the view is created,
 * because requireArguments throws when no arguments were set.
 */
package com.telrevan.filetransfer.sharefiles.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.activity.FileViewerActivity;
import com.telrevan.filetransfer.sharefiles.model.ApkItem;
import com.telrevan.filetransfer.sharefiles.model.DocumentItem;
import com.telrevan.filetransfer.sharefiles.model.ImageItem;
import com.telrevan.filetransfer.sharefiles.model.MusicItem;
import com.telrevan.filetransfer.sharefiles.model.VideoItem;
import com.telrevan.filetransfer.sharefiles.util.IconFactory;
import com.telrevan.filetransfer.sharefiles.util.StoragePaths;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.adapters.ItemAdapter;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileListFragment extends Fragment {

    public ItemAdapter adapter;
    public FastAdapter wrapperAdapter;
    public RecyclerView recyclerView;
    public String mediaType;
    private ShimmerFrameLayout shimmerLayout;
    public GridLayoutManager layoutManager;

    /**
     * Wraps scanFiles in a Bolts background task, which keeps the directory listing and APK icon
     * loading off the UI thread.
     */
    public Task<List<AbstractItem>> loadMedia(String mediaType) {
        return Task.callInBackground(() -> scanFiles(mediaType));
    }

    public List<AbstractItem> scanFiles(String mediaType) {
        List<AbstractItem> fileItems = new ArrayList<>();

        // The folder is the storage root followed by the media type; for example, mediaType
        // "music" scans getRootPath() + "music/". A missing folder, or a path that is not a
        // directory, yields an empty list.
        String path = StoragePaths.getRootPath() + mediaType + "/";
        File file = new File(path);

        if (file.isDirectory()) {

            // listFiles returns null on an I/O error, and that case is handled like an empty
            // folder. Only direct children are listed, with no recursion into subfolders.
            File[] allFiles = file.listFiles();

            if (allFiles != null) {
                for (int i = 0; allFiles.length > i; ++i) {

                    // The extension is taken from the path string alone, not from the file
                    // contents.
                    String extension = MimeTypeMap.getFileExtensionFromUrl(allFiles[i].getPath());

                    // For "apps", only .apk files are kept. A file such as notes.txt fails this
                    // test, matches none of the other branches and is skipped. The other known
                    // types keep every entry, and an unknown mediaType returns an empty list.
                    if (mediaType.equals("apps") && extension.equals("apk")) {
                        // The ApkItem's icon is read from the archive itself through loadApkIcon.
                        fileItems.add(new ApkItem(allFiles[i].getName(), allFiles[i].length(), loadApkIcon(allFiles[i].getPath())));
                    } else if (mediaType.equals("videos")) {
                        fileItems.add(new VideoItem(allFiles[i].getPath(), allFiles[i].getName(), allFiles[i].length()));
                    } else if (mediaType.equals("music")) {
                        fileItems.add(new MusicItem(allFiles[i].getName(), allFiles[i].getPath(), allFiles[i].length()));
                    } else if (mediaType.equals("photos")) {
                        fileItems.add(new ImageItem(allFiles[i].getPath()));
                    } else if (mediaType.equals("files")) {
                        fileItems.add(new DocumentItem(allFiles[i].getName(), allFiles[i].length(), getFileIcon(extension)));
                    }
                }
            }
        }
        return fileItems;
    }

    /**
     * Starts from a yellow document icon and switches to a red PDF icon only when the extension
     * maps to application/pdf, as "pdf" does. A null or unmapped extension keeps the default.
     */
    public Drawable getFileIcon(String extension) {
        CommunityMaterial.Icon fileIcon = CommunityMaterial.Icon.cmd_file_document;
        int color = R.color.color_yellow;

        if (extension != null) {

            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String mimeType = mime.getMimeTypeFromExtension(extension);

            if ("application/pdf".equals(mimeType)) {
                fileIcon = CommunityMaterial.Icon.cmd_file_pdf;
                color = R.color.red;
            }
        }
        return IconFactory.colorIcon(fileIcon, color, 32);
    }

    /**
     * A null PackageInfo from an unreadable archive fails at the field access below. That failure,
     * like any other exception here, falls back to a tinted Android icon.
     */
    public Drawable loadApkIcon(String path) {
        try {
            PackageManager packageManager = requireContext().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(path, 0);

            // Both source paths point at the archive file, so that loadIcon can read the icon from
            // it even though the package is not installed.
            packageInfo.applicationInfo.sourceDir = path;
            packageInfo.applicationInfo.publicSourceDir = path;

            return packageInfo.applicationInfo.loadIcon(packageManager);
        } catch (Exception e) {
            return IconFactory.tintedIcon(CommunityMaterial.Icon.cmd_android, R.color.color_device);
        }
    }


    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
        // Kept in the arguments too, which a fragment recreated by the system gets back
        Bundle arguments = new Bundle();
        arguments.putString("mediaType", mediaType);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mediaType = requireArguments().getString("mediaType");
        View view = inflater.inflate(R.layout.fragment_file_view, container, false);

        recyclerView = view.findViewById(R.id.recycle_view);
        shimmerLayout = view.findViewById(R.id.shimmer_layout);

        showShimmer();

        adapter = new ItemAdapter();
        wrapperAdapter = FastAdapter.with(adapter);

        // Photos get a three-column grid; every other type gets one column, which acts as a list.
        layoutManager = mediaType.equals("photos") ?
                new GridLayoutManager(requireContext(), 3) : new GridLayoutManager(requireContext(), 1);

        // The toolbar shows the raw mediaType string, such as "videos".
        getFileViewer().setToolbarTitle(mediaType);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wrapperAdapter);

        wrapperAdapter.withSelectable(true);

        // The continuation runs on the UI thread; until it hides it, the shimmer stays visible.
        loadMedia(mediaType).continueWith(loadCallback, Task.UI_THREAD_EXECUTOR);

        return view;
    }

    public void showShimmer() {
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();
    }

    public void hideShimmer() {
        shimmerLayout.stopShimmer();
        shimmerLayout.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        // Only the animation stops on pause; the shimmer layout stays visible until hideShimmer
        // runs.
        shimmerLayout.stopShimmer();
        super.onPause();
    }

    private Continuation<List<AbstractItem>, Void> loadCallback = new Continuation<List<AbstractItem>, Void>() {
        @Override
        public Void then(Task<List<AbstractItem>> task) {
            // Waits another 1000 ms on the main looper before the list appears. Items are added
            // without clearing first, so each completed load appends to what the adapter already
            // holds.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                hideShimmer();
                adapter.add(task.getResult());
            }, 1000);
            return null;
        }
    };

    /**
     * Casts the host activity, so any host other than FileViewerActivity throws
     * ClassCastException.
     */
    public FileViewerActivity getFileViewer() {
        return ((FileViewerActivity)getActivity());
    }

}
