/*
 * An Android Filter over a snapshot of video names. performFiltering matches the normalised query
 * against that snapshot and against RecommendedVideo's common search list, then removes
 * duplicates. publishResults drops locked names, builds a VideoDataClass for each name that
 * VideoLibrary knows, and hands both lists to FilterCallback.
 */
package com.syvinor.tamilapp.customview;

import android.widget.Filter;

import com.syvinor.tamilapp.model.VideoDataClass;
import com.syvinor.tamilapp.model.VideoLibrary;
import com.syvinor.tamilapp.model.VideoPropertyVO;
import com.syvinor.tamilapp.utility.PreferenceData;
import com.syvinor.tamilapp.utility.RecommendedVideo;
import com.syvinor.tamilapp.volley.AppConfig;

import java.util.ArrayList;

import appstate.AppState;
import helper.LockedVideoRemover;

public class VideoSearchFilter extends Filter {

    /**
     * A copy made at construction, so later changes to the caller's list do not affect filtering.
     */
    private final ArrayList<String> originalList;
    /**
     * Reused between passes and cleared before each query is split into terms.
     */
    private ArrayList<String> splitList = new ArrayList<>();
    private ArrayList<String> filteredList;
    private ArrayList<String> container = new ArrayList<>();
    private FilterCallback YTUserFilterCallback = null;

    public VideoSearchFilter(ArrayList<String> originalList, FilterCallback YTUserFilterCallback) {
        super();
        this.originalList = new ArrayList<>(originalList);
        this.filteredList = new ArrayList<>();
        this.YTUserFilterCallback = YTUserFilterCallback;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {

        // A new list object is created and returned as results.values on each filtering pass,
        // so a previously published result is never modified.
        filteredList = new ArrayList<>();
        final FilterResults results = new FilterResults();

        // An empty query returns the whole snapshot unchanged.
        if (constraint.length() == 0) {
            filteredList.addAll(originalList);
        } else {
            // Normalises the query before splitting it into terms. For example, "  Rhymes (Tamil)
            // " becomes "rhymes tamil" after lowercasing, trimming and removing brackets.
            final String filterPattern = constraint.toString().toLowerCase().trim()
                    .replaceAll("^\\s+|\\s+$", "").replace("  ", " ")
                    .replaceAll("\\(", "").replaceAll("\\)", "");
            splitList.clear();
            splitList.addAll(RecommendedVideo.INSTANCE.getAndConditionTerms(filterPattern));
            //Get the matching list from original
            filteredList.addAll(RecommendedVideo.INSTANCE.getMatchingMaximum(originalList, splitList));

            //Get the list from the common group
            filteredList.addAll(RecommendedVideo.INSTANCE.getCommonSearchList(splitList));

            // Matches from the snapshot and from the common search list can name the same video,
            // hence the duplicate removal before publishing.
            RecommendedVideo.INSTANCE.removeDuplicate(filteredList);
        }
        results.values = filteredList;
        results.count = filteredList.size();
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        ArrayList<VideoDataClass> videoSearchList = new ArrayList<>();
        ArrayList<String> videoNameList = new ArrayList<>();
        // When results are null, both lists stay empty but are still sent to the callback.
        if (results != null) {
            videoNameList.addAll(LockedVideoRemover.INSTANCE.removeLockedVideos((ArrayList<String>) results.values));

            if (videoNameList.size() > 0) {

                for (String propertyName : videoNameList) {
                    // Names without a valid property entry are skipped, so videoSearchList can be
                    // shorter than videoNameList.
                    if (VideoLibrary.getInstance().getVideoPropertyKeyValid(propertyName)) {
                        VideoPropertyVO mVideoPropertyVO = VideoLibrary.getInstance().getVideoPropertyList(propertyName);

                        boolean isPaidVideo = (VideoLibrary.getInstance().getmOnlyForFreeUserVideoList().contains(propertyName));

                        boolean isNewVideo = AppConfig.getInstance().getLatest_Video().contains(propertyName);
                        String ThumbUrl = VideoLibrary.getInstance().getVideoThumbUrl(propertyName);

                        // Saved download progress is stored under the name plus "-%-original". On
                        // first lookup it is copied into AppState's progress map, which later
                        // searches read from; without a saved key the progress is 0.
                        String KeyStringForPause = propertyName + "-%-original";
                        int mProgress = 0;
                        if (PreferenceData.getInstance().IsKeyContains(KeyStringForPause)) {
                            if (!AppState.mVideoDownloadProgressMap.containsKey(KeyStringForPause)) {
                                AppState.mVideoDownloadProgressMap.put(KeyStringForPause, PreferenceData.getInstance().getData(KeyStringForPause));
                            }

                            if (AppState.mVideoDownloadProgressMap.containsKey(KeyStringForPause))
                                mProgress = AppState.mVideoDownloadProgressMap.get(KeyStringForPause).intValue();
                        }


                        VideoDataClass mSuggestionList = new VideoDataClass(propertyName, mVideoPropertyVO.getmDisplayName()
                                , mVideoPropertyVO.getVideoCategoryName(), ThumbUrl
                                , mVideoPropertyVO.getVideoSizes(), mVideoPropertyVO.getmYoutubeId()
                                , mVideoPropertyVO.getmCompilationYoutubeId(), mVideoPropertyVO.getSearchTag()
                                , mProgress, isPaidVideo, isNewVideo);
                        videoSearchList.add(mSuggestionList);
                    }
                }
            }

        }

        // Called on every publish, with both lists possibly empty.
        YTUserFilterCallback.filterPublishResult(videoSearchList,videoNameList);
    }

    public interface FilterCallback {
        void filterPublishResult(ArrayList<VideoDataClass> videoSearchList , ArrayList<String> videoNameList);
    }
}
