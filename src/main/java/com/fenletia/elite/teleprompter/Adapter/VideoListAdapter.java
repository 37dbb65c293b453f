/*
 * Binds each FileModel of the list to a row inflated from main_video_row and wires its buttons.
 * Play and delete are reported back to the owner through RefreshList, while the watermark button
 * starts VideoMixActivity itself. The owner keeps the list and the adapter only reads it on each
 * bind, so taking a deleted file out of the list is left to the code behind refreshLayout.
 */
package com.fenletia.elite.teleprompter.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenletia.elite.teleprompter.Activity.VideoMixActivity;
import com.fenletia.elite.teleprompter.Model.FileModel;
import com.fenletia.elite.teleprompter.R;

import java.io.File;
import java.util.List;

/**
 * Grid cells of the recorded files: the name over a placeholder picture, with play, delete and
 * watermark buttons.
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoHolder> {

    /**
     * Callbacks to the screen that owns the list. In this adapter refreshLayout is only called
     * with true, and only after a file was really removed from disk; playVideo gets the file of
     * the tapped row.
     */
    public interface RefreshList {
        void refreshLayout(boolean check);

        void playVideo(File filePath);
    }

    Context context;
    List<FileModel> videoList;
    RefreshList listener;
    /**
     * Shows or hides the watermark button for all rows at once; nothing here changes it after
     * construction.
     */
    boolean showWatermark;

    public VideoListAdapter(Context context, List<FileModel> videoList, RefreshList listener, boolean showWatermark) {
        this.context = context;
        this.videoList = videoList;
        this.listener = listener;
        this.showWatermark = showWatermark;
    }

    @NonNull
    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; parent is passed
        // only so the row's layout params are created.
        View view = LayoutInflater.from(context).inflate(R.layout.main_video_row, parent, false);
        return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoHolder holder, int position) {
        FileModel model = videoList.get(position);
        // The File is made on each bind and captured by the three listeners below, so a recycled
        // holder acts on the item it was last bound to.
        File file = new File(model.getFilePath());
        holder.name.setText(model.getName());
        // GONE rather than INVISIBLE, so the hidden button takes no space in the row.
        holder.watermark.setVisibility(showWatermark ? View.VISIBLE : View.GONE);

        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.playVideo(file);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // delete() returns false when the file is missing or cannot be removed; the owner
                // is then not told and the row stays.
                if (file.delete()) {
                    listener.refreshLayout(true);
                }
            }
        });
        holder.watermark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VideoMixActivity.class);
                intent.putExtra("filepath", model.getFilePath());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    /**
     * Looks up the four row views once per inflated row, so a bind only sets text, visibility and
     * listeners.
     */
    static class VideoHolder extends RecyclerView.ViewHolder {
        TextView name, play, delete, watermark;

        VideoHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.main_video_name);
            play = itemView.findViewById(R.id.main_video_play);
            delete = itemView.findViewById(R.id.main_video_delete);
            watermark = itemView.findViewById(R.id.main_video_watermark);
        }
    }
}
