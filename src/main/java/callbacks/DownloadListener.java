package callbacks;

import com.syvinor.tamilapp.AsyncTask.VideoDownloadTask;
import com.syvinor.tamilapp.adapter.YtCatVideoListAdapter;

/**
 * Progress and outcome of a video download (VideoDownloadTask): the row it shows on, the
 * progress values as the task publishes them, the finished file, or the reason it stopped.
 */
public interface DownloadListener {
    void onDownloadingStart(String videoId, YtCatVideoListAdapter.CatVideoViewHolder holder);

    void OnUpdatingProgressBar(String percentage, String progressText, String videoId,
                               YtCatVideoListAdapter.CatVideoViewHolder holder);

    void onDownloaded(VideoDownloadTask task, String videoId, String videoName,
                      YtCatVideoListAdapter.CatVideoViewHolder holder);

    void onFileNotFound(String videoId);

    void onNumberFormatException(String videoId);

    void onNoSpaceException(String videoId, long availableSpace);

    void onConnectionTimeOut(String videoId);

    void onUnknownHostException(String videoId);

    void onSSLException(String videoId);

    void onSocketException(String videoId);
}
