/*
 * Records one playback of a video in two places: a Room table reached through WatchCountDao, and a
 * JSON map of WatchCountObject entries kept in preferences under "LocalStockUpload". A known video
 * has its row and map entry incremented. An unknown video, or any video when the table is empty,
 * gets a new row and a map entry starting at view count 1. Both paths end by recomputing the
 * recommended-video averages for the current language. Any exception is printed and swallowed.
 */
package com.syvinor.tamilapp.utility;

import com.syvinor.tamilapp.roomdb.WatchCountDb.WatchCountDatabase;
import com.syvinor.tamilapp.roomdb.WatchCountDb.WatchCountDao;
import com.syvinor.tamilapp.roomdb.WatchCountDb.WatchCountObject;

import java.util.List;

import json.JsonConverter;
import localization.LanguageUtils;
import logging.Logger;

public class PushDataRecorder {

    private static final String logTag = "PushData";

    /**
     * Each call adds 1 to the view count and adds watchCount and watchTime to the running totals,
     * both in the table row and in the preferences entry.
     */
    public static void insertData(String videoId, long watchTime, int watchCount) {

        // Zero or negative watch times record nothing, and the recommendation refresh at the end
        // is skipped too.
        if (watchTime <= 0) {
            return;
        }

        try {
            JsonConverter converter = new JsonConverter();
            // Stays true unless an existing row for videoId is found and updated, which routes the
            // call to the insert block below.
            boolean needinsert = true;

            WatchCountDao watchCountDao = WatchCountDatabase.getINSTANCE().daoWatchCount();

            List<WatchCountObject> watchCountObjects = watchCountDao.fetchAllVideos();
            // An empty table skips the per-id lookup and falls through to the insert path.
            if (watchCountObjects.size() == 0) {

            } else {

                WatchCountObject watchCountObject = watchCountDao.fetchVideoById(videoId);

                if (watchCountObject != null && watchCountObject.getVideoId().equals(videoId)) {


                    boolean needtoCreate = true;
                    WatchCountHolder holder = null;

                    // Keeps the preferences copy in step with the table. The parsed holder is
                    // reused when a new entry is needed, so entries for other videos survive the
                    // rewrite.
                    if (PreferenceData.getInstance().IsKeyContains("LocalStockUpload")) {

                        holder = converter.fromJson(PreferenceData.getInstance().getStringData("LocalStockUpload"), WatchCountHolder.class);
                        if (holder.dataObjects.containsKey(videoId)) {
                            WatchCountObject object = holder.dataObjects.get(videoId);

                            if (object != null && object.getVideoId().equals(videoId)) {
                                object.setViewCount(object.getViewCount() + 1);
                                object.setOptimizedVideoWatchCount(object.getOptimizedVideoWatchCount() + watchCount);
                                object.setSongWatchedDuration(object.getSongWatchedDuration() + watchTime);
                                holder.dataObjects.put(videoId, object);

                                String holderString = converter.toJson(holder);
                                PreferenceData.getInstance().setStringData("LocalStockUpload", holderString);
                                Logger.log(logTag, "LocalStockUpload updated " + holderString);
                                needtoCreate = false;
                            }

                        }

                    }


                    // Reached when the map has no usable entry for this video even though the
                    // table has a row, so the preferences copy starts from 1 here while the row
                    // keeps its older totals.
                    if (needtoCreate) {
                        WatchCountObject stockObj = new WatchCountObject();

                        if (holder == null) {
                            holder = new WatchCountHolder();
                        }
                        stockObj.setVideoId(videoId);
                        stockObj.setViewCount(1);
                        stockObj.setOptimizedVideoWatchCount(watchCount);
                        stockObj.setSongWatchedDuration(watchTime);
                        holder.dataObjects.put(videoId, stockObj);
                        String holderString = converter.toJson(holder);
                        PreferenceData.getInstance().setStringData("LocalStockUpload", holderString);
                    }


                    // Example: a row holding view count 3, watch count 2 and duration 40, with
                    // watchCount 1 and watchTime 15, becomes 4, 3 and 55. This runs whichever
                    // preferences branch ran above.
                    watchCountObject.setViewCount(watchCountObject.getViewCount() + 1);
                    watchCountObject.setOptimizedVideoWatchCount(watchCountObject.getOptimizedVideoWatchCount() + watchCount);
                    watchCountObject.setSongWatchedDuration(watchCountObject.getSongWatchedDuration() + watchTime);
                    watchCountDao.updateWatchCount(watchCountObject);
                    Logger.log(logTag, "tesss LocalUpload updated " + watchCountObject.getViewCount());

                    needinsert = false;

                }
            }

            if (needinsert) {

                WatchCountObject countObj = new WatchCountObject();
                countObj.setVideoId(videoId);
                countObj.setViewCount(1);
                countObj.setOptimizedVideoWatchCount(watchCount);
                countObj.setSongWatchedDuration(watchTime);

                Logger.log(logTag, "tesss insertOnlySingleVideo updated " + countObj.getViewCount());

                watchCountDao.insertOnlySingleVideo(countObj);

                // Overwrites any earlier map entry for this video, so the new row and the
                // preferences entry start with equal counts.
                WatchCountHolder countHolder = converter.fromJson(PreferenceData.getInstance().getStringData("LocalStockUpload"), WatchCountHolder.class);
                if (countHolder == null) {
                    countHolder = new WatchCountHolder();
                }
                countHolder.dataObjects.put(videoId, countObj);
                String holderString = converter.toJson(countHolder);
                PreferenceData.getInstance().setStringData("LocalStockUpload", holderString);
            }

            // Runs after both the update path and the insert path.
            RecommendedVideo.INSTANCE.assignLocalAvgList(LanguageUtils.getLanguage());

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


}
