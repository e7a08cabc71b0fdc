package callbacks;

import com.syvinor.tamilapp.adapter.YtCatVideoListAdapter;

/**
 * The buttons of a video row in the category list: play (downloaded), download, delete, and the
 * row's menu; each with the row and the video id.
 */
public interface ConnectionListener {
    void OnPlayBtnClickedListener(YtCatVideoListAdapter.CatVideoViewHolder holder, String videoId);

    void OnDownloadBtnClickedListener(YtCatVideoListAdapter.CatVideoViewHolder holder, String videoId);

    void OnDeleteBtnClickedListener(YtCatVideoListAdapter.CatVideoViewHolder holder, String videoId);

    void OnItemMenuClicked(YtCatVideoListAdapter.CatVideoViewHolder holder, String videoId);
}
