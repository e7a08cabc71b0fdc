/*
 * Holds the properties of one video, namely its ids, display name, category, thumbnail, sizes and
 * search tag, and lets it be passed between Android components as a Parcelable. writeToParcel and
 * CREATOR must handle the same strings in the same order. The two YouTube id fields are not
 * written, so a copy read back from a parcel has them null. getmVideoUrl builds a file name from
 * the video id.
 */
package com.syvinor.tamilapp.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoPropertyVO implements Parcelable
{
    private static final String LOG = "CategoryPropertyVO";

    private String mVideoId = null;

    private String mDisplayName = null;

    private String mVideoCategoryName = null;

    private String mThumbnailName = null;

    private String mYoutubeId = null;

    private String mCompilationYoutubeId = null;

    private String mVideoSizes = null;

    private String mSearchTag = null;


    public VideoPropertyVO()
    {
    }

    /**
     * Writes six strings in a fixed order that createFromParcel reads back one for one. A new
     * field must be added at the same position in both methods, or later reads shift into the
     * wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mVideoId);
        dest.writeString(mDisplayName);
        dest.writeString(mVideoCategoryName);
        dest.writeString(mThumbnailName);
        dest.writeString(mVideoSizes);
        dest.writeString(mSearchTag);
    }

    /**
     * Required by Parcelable; Android finds it by the name CREATOR to rebuild single instances and
     * arrays.
     */
    public static final Parcelable.Creator<VideoPropertyVO> CREATOR = new Parcelable.Creator<VideoPropertyVO>()
    {
        public VideoPropertyVO createFromParcel(Parcel in)
        {
            VideoPropertyVO mPropertyVO = new VideoPropertyVO();

            mPropertyVO.mVideoId = (in.readString());
            mPropertyVO.mDisplayName = (in.readString());
            mPropertyVO.mVideoCategoryName = (in.readString());
            mPropertyVO.mThumbnailName = (in.readString());
            mPropertyVO.mVideoSizes = (in.readString());
            mPropertyVO.mSearchTag = (in.readString());

            return mPropertyVO;
        }

        // Returns an array of the given size with every slot null.
        public VideoPropertyVO[] newArray(int size)
        {
            return new VideoPropertyVO[size];
        }
    };

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Note the parameter order: mSearchTag comes before mVideoSizes, unlike the parcel order. Both
     * YouTube ids start null and are set through their setters.
     */
    public VideoPropertyVO(String mVideoId, String mDisplayName,
                           String mVideoCategoryName, String mThumbnailName,
                           String mSearchTag, String mVideoSizes) {
        this.mVideoId = mVideoId;
        this.mDisplayName = mDisplayName;
        this.mVideoCategoryName = mVideoCategoryName;
        this.mThumbnailName = mThumbnailName;
        this.mYoutubeId = null;
        this.mCompilationYoutubeId = null;
        this.mVideoSizes = mVideoSizes;
        this.mSearchTag = mSearchTag;

        setmThumbnailName(mThumbnailName);
    }


    public String getSearchTag() {
        return mSearchTag;
    }

    public String getVideoCategoryName()
    {
        return mVideoCategoryName;
    }



    public String getVideoSizes() {
        return mVideoSizes;
    }

    public String getmCompilationYoutubeId() {
        return mCompilationYoutubeId;
    }



    public String getmDisplayName() {
        return mDisplayName;
    }

    public String getmThumbnailName() {
        return mThumbnailName;
    }

    public String getmVideoId() {
        return mVideoId;
    }

    /**
     * Appends .mp4 to the id, so an id of abc gives abc.mp4; a null id gives null.mp4 through
     * string concatenation.
     */
    public String getmVideoUrl() {
        return mVideoId+".mp4";
    }

    public String getmYoutubeId() {
        return mYoutubeId;
    }

    public void setDisplayName(String mDisplayName) {
        this.mDisplayName = mDisplayName;
    }

    public void setSearchTag(String mSearchTag) {
        this.mSearchTag = mSearchTag;
    }

    public void setVideoSizes(String mVideoSizes) {
        this.mVideoSizes = mVideoSizes;
    }

    public void setYoutubeId(String mYoutubeId) {
        this.mYoutubeId = mYoutubeId;
    }

    public void setmCompilationYoutubeId(String mCompilationYoutubeId) {
        this.mCompilationYoutubeId = mCompilationYoutubeId;
    }

    public void setmThumbnailName(String mThumbnailName) {
        this.mThumbnailName = mThumbnailName;
    }

    public void setmVideoCategoryName(String mVideoCategoryName) {
        this.mVideoCategoryName = mVideoCategoryName;
    }

    public void setmVideoId(String mVideoId) {
        this.mVideoId = mVideoId;
    }
}
