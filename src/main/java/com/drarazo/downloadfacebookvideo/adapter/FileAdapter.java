/*
 * Holds the download entries in display order and binds each one to a row with its file name,
 * progress, a status line and the buttons that fit its Fetch status. Saved entries come in through
 * addPreviousDownloadedItems, new ones through addDownload at the top, and Fetch events through
 * update, which changes the matching entry in place and keeps speed and time left in mDetails.
 * onBindViewHolder reads those entries, mDetails and the thumbnail cache. update ignores ids that
 * were never added, so an entry has to be added before its events count. Button clicks go back out
 * through the ActionListener, and thumbnails are fetched on worker threads whose results are
 * posted to the main thread.
 */
package com.drarazo.downloadfacebookvideo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarazo.downloadfacebookvideo.R;
import com.drarazo.downloadfacebookvideo.listener.ActionListener;
import com.drarazo.downloadfacebookvideo.model.MyDownload;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Status;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The downloads list, newest first: saved entries and new downloads with their progress, speed,
 * time left and status, and the actions that fit each entry's state.
 */
public class FileAdapter extends RecyclerView.Adapter<FileAdapter.ViewHolder> {
    private final Context mContext;
    private final ActionListener mActionListener;
    /**
     * Row order: index 0 is the top row, which is where addDownload puts the newest entry.
     */
    private final List<MyDownload> mDownloads = new ArrayList<>();
    // Speed and time left of the running downloads, by id.
    private final SparseArray<String> mDetails = new SparseArray<>();
    // Thumbnails by URL; a null value means it is loading or could not be loaded.
    private final Map<String, Bitmap> mThumbnails = new HashMap<>();
    /**
     * Posts thumbnail results from worker threads back to the main thread, where the cache and the
     * adapter's notify calls are used.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public FileAdapter(Context context, ActionListener actionListener) {
        mContext = context;
        mActionListener = actionListener;
    }

    /**
     * Appends in the given order below any rows already present, with no id check (unlike
     * addDownload), and redraws the whole list.
     */
    public void addPreviousDownloadedItems(List<MyDownload> myDownloads) {
        mDownloads.addAll(myDownloads);
        notifyDataSetChanged();
    }

    public void addDownload(Download download, MyDownload myDownload) {
        // A second add for an id already in the list is ignored, so a download shows in one row
        // only.
        if (indexOf(download.getId()) < 0) {
            mDownloads.add(0, myDownload);
            notifyItemInserted(0);
        }
    }

    /**
     * Shows a Fetch event. An entry that reaches COMPLETED is handed once to onCompleteDownload;
     * a removed download leaves the list.
     */
    public void update(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
        int index = indexOf(download.getId());
        // Events for downloads that have no row are dropped.
        if (index < 0) {
            return;
        }
        MyDownload myDownload = mDownloads.get(index);
        Status status = download.getStatus();
        if (status == Status.REMOVED) {
            mDownloads.remove(index);
            notifyItemRemoved(index);
            return;
        }
        // Must be worked out before setStatus below: once the entry holds COMPLETED, a later
        // COMPLETED event gives false, so onCompleteDownload fires only on the change into
        // COMPLETED.
        boolean completed = status == Status.COMPLETED && myDownload.getStatus() != Status.COMPLETED.getValue();
        myDownload.setProgress(download.getProgress());
        myDownload.setStatus(status.getValue());
        // A negative eta skips the details, so the row falls back to the status name. Integer
        // division truncates: 204800 B/s and 12500 ms give "200 KB/s, 12 s left".
        if (status == Status.DOWNLOADING && etaInMilliSeconds >= 0) {
            mDetails.put(download.getId(), downloadedBytesPerSecond / 1024 + " KB/s, " + etaInMilliSeconds / 1000 + " s left");
        } else {
            // Dropped for every other status so a paused or finished row shows its status name
            // instead of a stale speed.
            mDetails.remove(download.getId());
        }
        notifyItemChanged(index);
        // The listener runs after the row is told to redraw, with the entry already holding
        // COMPLETED.
        if (completed) {
            mActionListener.onCompleteDownload(myDownload);
        }
    }

    /**
     * Linear search by Fetch id; -1 when absent.
     */
    private int indexOf(int id) {
        for (int i = 0; i < mDownloads.size(); i++) {
            if (mDownloads.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_file, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MyDownload myDownload = mDownloads.get(position);
        // Turns the stored int back into Fetch's Status to pick the text and the buttons.
        Status status = Status.valueOf(myDownload.getStatus());
        holder.mNameTextView.setText(new File(myDownload.getFile()).getName());
        // A negative progress is shown as an empty bar.
        holder.mProgressBar.setProgress(Math.max(myDownload.getProgress(), 0));
        String details = mDetails.get(myDownload.getId());
        // Speed and time left while downloading, otherwise the status name, e.g. PAUSED.
        holder.mStatusTextView.setText(details != null ? details : status.name());
        holder.mPlayButton.setVisibility(status == Status.COMPLETED ? View.VISIBLE : View.GONE);
        // Pause is offered for queued entries too; failed and cancelled ones get Retry.
        holder.mPauseButton.setVisibility(status == Status.DOWNLOADING || status == Status.QUEUED ? View.VISIBLE : View.GONE);
        holder.mResumeButton.setVisibility(status == Status.PAUSED ? View.VISIBLE : View.GONE);
        holder.mRetryButton.setVisibility(status == Status.FAILED || status == Status.CANCELLED ? View.VISIBLE : View.GONE);
        showThumbnail(holder.mThumbnailImageView, myDownload.getThumbnail());
    }

    @Override
    public int getItemCount() {
        return mDownloads.size();
    }

    /**
     * Sets the cached bitmap, or sets a placeholder and starts one background load per URL. A
     * cache key has three states: missing (not asked for yet), null (loading or failed) and a
     * bitmap.
     */
    private void showThumbnail(ImageView imageView, final String url) {
        Bitmap bitmap = mThumbnails.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        imageView.setImageResource(R.color.thumbnail_placeholder);
        // No load for an entry without a thumbnail, or for a URL already asked for.
        if (url == null || mThumbnails.containsKey(url)) {
            return;
        }
        // Marked before the thread starts, so rebinding rows during the load does not start a
        // second one for the same URL.
        mThumbnails.put(url, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network read happens on this worker thread, off the main thread.
                try (InputStream input = new URL(url).openStream()) {
                    final Bitmap loaded = BitmapFactory.decodeStream(input);
                    // The cache and the notify call stay on the main thread. A null from
                    // decodeStream is stored like any result, so that URL keeps the placeholder.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mThumbnails.put(url, loaded);
                            // The whole list is redrawn because several rows can share one URL and
                            // positions may have moved during the load.
                            notifyDataSetChanged();
                        }
                    });
                } catch (IOException e) {
                    // The key stays null, so this URL is not tried again while the adapter lives.
                    Log.d("TAG", "Thumbnail not loaded: " + e);
                }
            }
        }).start();
    }

    /**
     * One listener for all six buttons; onClick picks the action by view id.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView mThumbnailImageView;
        private final TextView mNameTextView;
        private final ProgressBar mProgressBar;
        private final TextView mStatusTextView;
        private final Button mPlayButton;
        private final Button mPauseButton;
        private final Button mResumeButton;
        private final Button mRetryButton;

        ViewHolder(View view) {
            super(view);
            mThumbnailImageView = view.findViewById(R.id.thumbnail_imageView);
            mNameTextView = view.findViewById(R.id.name_textView);
            mProgressBar = view.findViewById(R.id.progressBar);
            mStatusTextView = view.findViewById(R.id.status_textView);
            mPlayButton = view.findViewById(R.id.play_button);
            mPauseButton = view.findViewById(R.id.pause_button);
            mResumeButton = view.findViewById(R.id.resume_button);
            mRetryButton = view.findViewById(R.id.retry_button);
            mPlayButton.setOnClickListener(this);
            mPauseButton.setOnClickListener(this);
            mResumeButton.setOnClickListener(this);
            mRetryButton.setOnClickListener(this);
            // Remove and delete are not kept as fields because onBindViewHolder never changes
            // their visibility.
            view.findViewById(R.id.remove_button).setOnClickListener(this);
            view.findViewById(R.id.delete_button).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION comes while the row is being removed or the list is not laid out yet;
            // the click is then ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Read before any removal, so the listener still gets this entry's id.
            MyDownload myDownload = mDownloads.get(position);
            switch (v.getId()) {
                case R.id.play_button:
                    mActionListener.onPlayDownload(myDownload.getFile());
                    break;
                case R.id.pause_button:
                    mActionListener.onPauseDownload(myDownload.getId());
                    break;
                case R.id.resume_button:
                    mActionListener.onResumeDownload(myDownload.getId());
                    break;
                case R.id.retry_button:
                    mActionListener.onRetryDownload(myDownload.getId());
                    break;
                case R.id.remove_button:
                case R.id.delete_button:
                    // The row goes at once, also for entries saved before this run that Fetch
                    // no longer knows.
                    mDownloads.remove(position);
                    notifyItemRemoved(position);
                    // Both buttons take the row away; only the listener method called differs.
                    if (v.getId() == R.id.remove_button) {
                        mActionListener.onRemoveDownload(myDownload.getId());
                    } else {
                        mActionListener.onDeleteDownload(myDownload.getId());
                    }
                    break;
            }
        }
    }
}
