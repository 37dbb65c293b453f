/*
 * Shows a two-column grid of the .mp4 and .gif files found under the app's storage folder, and
 * rebuilds it from disk every time the fragment resumes. onResume sets the title in MainActivity's
 * static toolbar and hides its floating button, and onDestroyView puts both back. setVideoData
 * scans with getListFilesVideo, then either hands the result to a VideoListAdapter or shows the
 * empty message. The adapter's callback runs setVideoData again after a change, and opens a tapped
 * file in an external player through a FileProvider content URI.
 */
package com.fenletia.elite.teleprompter.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenletia.elite.teleprompter.Activity.MainActivity;
import com.fenletia.elite.teleprompter.Adapter.VideoListAdapter;
import com.fenletia.elite.teleprompter.Model.FileModel;
import com.fenletia.elite.teleprompter.R;
import com.fenletia.elite.teleprompter.Util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class VideoListFragment extends Fragment{
    /**
     * Saved in onAttach and used for the grid layout manager, so it is set before any view work
     * runs.
     */
    private Context context;
    RecyclerView recyclerView;
    TextView emptyMsg;
    /**
     * First directory scanned: the external storage root plus Utils.FilePath, resolved once when
     * the fragment is constructed.
     */
    File dirFile = new File(Environment.getExternalStorageDirectory() + "/"+ Utils.FilePath);

    ArrayList<FileModel> videoList;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_list, container, false);
        recyclerView = view.findViewById(R.id.video_list);
        emptyMsg = view.findViewById(R.id.empty_video_msg);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.toolbarHeading.setText(R.string.VideoList);
        MainActivity.fab.setVisibility(View.GONE);
        // Only logs the result, but it runs a full scan of the directories on top of the scans in
        // setVideoData.
        Log.e("TAF","list vid "+getListFilesVideo(dirFile));

        setVideoData();
    }

    /**
     * Builds a new callback and adapter on each call, so every refresh reflects the files on disk
     * at that moment. The directories are scanned once for the size check and again for the
     * adapter's list.
     */
    private void setVideoData() {
        VideoListAdapter.RefreshList listener = new VideoListAdapter.RefreshList() {
            @Override
            public void refreshLayout(boolean check) {
                // A false flag leaves the grid as it is; true rescans and installs a new adapter.
                if (check){
                    setVideoData();
                }
            }

            @Override
            public void playVideo(File filePath) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The URI authority is the package name plus ".provider" and must match the
                // FileProvider declared for the app, or getUriForFile throws. The MIME type is
                // always "video/mp4", including for .gif files.
                intent.setDataAndType(FileProvider.getUriForFile(getContext(),getContext().getPackageName()+".provider",filePath),"video/mp4");
                // Without this grant the receiving app cannot read the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                getContext().startActivity(intent);
            }
        };
        if (getListFilesVideo(dirFile).size() > 0){
            emptyMsg.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            VideoListAdapter adapter = new VideoListAdapter(getContext(),getListFilesVideo(dirFile), listener,true);
            // A fresh two-span GridLayoutManager is set on every refresh, together with the new
            // adapter.
            recyclerView.setLayoutManager(new GridLayoutManager(context,2));
            recyclerView.setAdapter(adapter);
        }else {
            recyclerView.setVisibility(View.GONE);
            emptyMsg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MainActivity.toolbarHeading.setText(R.string.menu_home);
        MainActivity.fab.setVisibility(View.VISIBLE);
    }

    /**
     * Walks the tree breadth-first: the queue is seeded with the directory's direct children, each
     * subdirectory adds its children, and each file whose name ends in ".mp4" or ".gif" becomes an
     * unselected FileModel. The suffix match is case-sensitive, so "clip.MP4" is skipped. Any
     * exception is logged and the entries gathered so far are returned. The result is never null
     * and is empty when the folder is missing.
     */
    private List<FileModel> getListFilesVideo(File parentDir) {
        String filePath;
        List<FileModel> inFile = new ArrayList<>();
        try {
            // listFiles returns null when the path is not a readable directory, so a missing
            // folder adds nothing.
            if (parentDir.listFiles() != null) {
                Queue<File> files = new LinkedList<File>(Arrays.asList(parentDir.listFiles()));
                while (!files.isEmpty()) {
                    File file = files.remove();
                    if (file.isDirectory()) {
                        File[] children = file.listFiles();
                        if (children != null) files.addAll(Arrays.asList(children));
                    } else if (file.getName().endsWith(".mp4")||file.getName().endsWith(".gif")) {
                        FileModel add = new FileModel();
                        filePath = file.getPath();
                        add.setFilePath(filePath);
                        // getName holds no "/", so lastIndexOf gives -1 and substring(0) keeps the
                        // whole name; "take1.mp4" stays "take1.mp4".
                        String name = file.getName().substring(file.getName().lastIndexOf("/")+1);
                        Log.e("TAG","name file "+name);
                        add.setName(name);
                        add.setSelected(false);
                        inFile.add(add);
                    }
                }
            }

            // On API 30 and above, Movies/<Utils.FilePath> is scanned as well, and its files are
            // appended after those from the first folder. The local dirFile here hides the field
            // of the same name.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){

                // For Android 11 and above
                File moviesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
                File dirFile = new File(moviesDir, Utils.FilePath);
                if (dirFile.listFiles() != null) {
                    Queue<File> files = new LinkedList<File>(Arrays.asList(dirFile.listFiles()));
                    while (!files.isEmpty()) {
                        File file = files.remove();
                        if (file.isDirectory()) {
                            File[] children = file.listFiles();
                            if (children != null) files.addAll(Arrays.asList(children));
                        } else if (file.getName().endsWith(".mp4")||file.getName().endsWith(".gif")) {
                            FileModel add = new FileModel();
                            filePath = file.getPath();
                            add.setFilePath(filePath);
                            String name = file.getName().substring(file.getName().lastIndexOf("/")+1);
                            Log.e("TAG","name file "+name);
                            add.setName(name);
                            add.setSelected(false);
                            inFile.add(add);
                        }
                    }
                }
            }

        } catch (Exception e) {
            Log.d("error", e.toString());
        }

        return inFile;
    }


}
