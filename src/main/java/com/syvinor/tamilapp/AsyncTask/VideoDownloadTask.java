/*
 * Downloads a video over HTTP into a file in a set directory, resuming a partial file with a Range
 * header. A finished file is moved to a temp directory and an AES/CTR copy is written back to the
 * original path. Setters must be called before execute. onPreExecute restores the saved percentage
 * and megabyte count, keyed by the video id plus a suffix in AppState's map and PreferenceData.
 * doInBackground publishes percentage, display text and megabytes, which onProgressUpdate stores
 * and forwards. mTimeoutFlag lets only the first failure report reach the listener, and once set
 * it also stops onDownloaded.
 */
package com.syvinor.tamilapp.AsyncTask;

import android.os.AsyncTask;
import android.os.SystemClock;

import appstate.AppState;
import callbacks.DownloadListener;
import com.syvinor.tamilapp.R;
import com.syvinor.tamilapp.adapter.YtCatVideoListAdapter;
import com.syvinor.tamilapp.application.AppController;
import com.syvinor.tamilapp.manager.FileManager;
import com.syvinor.tamilapp.model.VideoLibrary;
import com.syvinor.tamilapp.utility.PreferenceData;
import com.syvinor.tamilapp.utility.StorageUtils;
import ioutil.IoUtils;
import logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLException;

public class VideoDownloadTask extends AsyncTask<String, String, String> {
    private static final String LOG = "DownloadVideoTask";

    private static final String CONNECTION_METHOD_GET = "GET";
    private static final String CONNECTION_HEAD = "HEAD";

    private static final int TIME_OUT_ML_SECONDS = 8 * 1000;

    private DownloadListener mListener = null;
    private String mBaseUrl;
    private String mVideoDisplayName;
    private String mVideoId;
    private String mFileName;
    private File mVideoDir = null;
    private File mVideoFile = null;
    /**
     * Set when a failure has been reported to the listener; every later failure report and the
     * final onDownloaded are skipped while it is true.
     */
    private boolean mTimeoutFlag = false;
    /**
     * Bytes received in this run only, not counting those already on disk.
     */
    private long total;
    /**
     * Length of the partial file found at start; reset to 0 when the server answers 200 instead of
     * honouring the range.
     */
    private long downloaded;
    /**
     * Set only after fileEncrypt finishes without an exception; onPostExecute treats false as a
     * failed download.
     */
    private boolean mDownloadCompleted = false;

    /**
     * Size in megabytes from setVideoSize; when it is 0 the progress text falls back to the byte
     * length the server reports.
     */
    private float mDownloadVideoFileSize;
    /**
     * Megabytes saved from an earlier run, added to this run's count so the shown figure covers
     * the whole file.
     */
    private int mAlreadyDownloadedMB;
    /**
     * Percentage saved from an earlier run; it is added to this run's percentage.
     */
    private int preProgressRange;
    private YtCatVideoListAdapter.CatVideoViewHolder viewHolder;

    /**
     * Reads the finished file from the temp location in 50 KB chunks and writes the ciphertext to
     * mVideoFile's path, freed by the rename before this call. On success it records the id, saves
     * the list, deletes the temp file and sets mDownloadCompleted. On any exception it deletes
     * both files so no partial copy remains, and the flag stays false so onPostExecute reports a
     * failure.
     */
    private void fileEncrypt(File url) {

        Logger.log("fileEncrypt url ", "" + url);

        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            SecretKeySpec skeySpec = new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(), "AES");

            IvParameterSpec ivParameterSpec = new IvParameterSpec("YOUR_AES_KEY_16B".getBytes());

            // CTR mode with no padding keeps the encrypted file the same length as the input.
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);

            byte[] buffer = new byte[1024 * 50];

            InputStream input = new FileInputStream(url);
            OutputStream output = null;
            try {
                output = new CipherOutputStream(new FileOutputStream(mVideoFile), cipher);
                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }
            } finally {
                // The nested finally closes the input even if closing the cipher stream throws;
                // closing the CipherOutputStream also writes the cipher's final bytes.
                try {
                    if (output != null)
                        output.close();
                } finally {
                    input.close();
                }
            }
            AppState.isDownloadVideoEncryption = false;
            // The check keeps the id from being listed twice when a video is downloaded again.
            if (!VideoLibrary.getInstance().getDownloadedVideoList().contains(mVideoId)) {
                VideoLibrary.getInstance().addDownloadedVideo(mVideoId);
            }

            if (VideoLibrary.getInstance().getDownloadedVideoList().size() > 0)
                FileManager.getInstance().writeVideoIdArrayFile(
                        AppController.getInstance().getApplicationContext(),
                        VideoLibrary.getInstance().getDownloadedVideoList().toString(),
                        FileManager.getInstance().mDownloadVideoIdList);

            AppState.cicularProgressBarKeyMap.put(mVideoId, 2);
            url.delete();
            mDownloadCompleted = true;
        } catch (Exception e) {
            AppState.isDownloadVideoEncryption = false;
            url.delete();
            mVideoFile.delete();
            Logger.log("fileEncrypt exception ", "" + e.getLocalizedMessage());
        }
    }

    /**
     * Runs on the UI thread before doInBackground. It restores the saved percentage, or seeds the
     * map with 0 so the key exists, and loads the saved megabyte count. The start callback below
     * is made without a null check, so a listener must be set before execute.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (AppState.mVideoDownloadProgressMap.containsKey(mVideoId + "-%-original")) {
            preProgressRange = AppState.mVideoDownloadProgressMap.get(mVideoId + "-%-original");
        } else
            AppState.mVideoDownloadProgressMap.put(mVideoId + "-%-original", 0);

        mAlreadyDownloadedMB = PreferenceData.getInstance().getData(mVideoId + "-%-downloading-mb-int");

        mListener.onDownloadingStart(mVideoId, viewHolder);
    }

    @Override
    protected String doInBackground(String... strings) {
        boolean isAlreadyDownload = false;
        long lengthOfFile2 = 0, mRemainingLength = 0;
        HttpURLConnection connection = null;
        FileOutputStream output = null;
        InputStream input = null;
        try {
            // Lowers the priority of the background thread for the whole download.
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
            AppState.OriginalVideoCurrentlyDownloading = mVideoId;
            // Only spaces are escaped; every other character is passed to URL as it is.
            URL baseUrl = new URL(mBaseUrl.replace(" ", "%20"));
            Logger.log(LOG, "Base url " + baseUrl.toString());
            connection = (HttpURLConnection) baseUrl.openConnection();
            connection.setRequestMethod(CONNECTION_HEAD);
            connection.setRequestMethod(CONNECTION_METHOD_GET);
            // target location by filename
            mVideoFile = new File(mVideoDir, mFileName);

            // Resume case: the partial file's length becomes the range start, so 5242880 bytes on
            // disk sends "bytes=5242880-".
            if (mVideoFile.exists()) {
                Logger.log(LOG, "mVideoFile is exist");
                downloaded = mVideoFile.length();
                Logger.log(LOG, "mVideoFile is exist downloaded " + downloaded);
                connection.setRequestProperty("Range", "bytes=" + (downloaded) + "-");
            } else {
                Logger.log(LOG, "mVideoFile is not exist");
                // There is no file but progress was saved, so the partial data is gone; the saved
                // percentage and megabytes are zeroed so counting restarts from 0.
                if (preProgressRange > 0) {
                    preProgressRange = 0;
                    AppState.mVideoDownloadProgressMap.put(mVideoId + "-%-original", preProgressRange);
                    mAlreadyDownloadedMB = 0;
                    PreferenceData.getInstance().setData(mVideoId + "-%-downloading-mb-int", mAlreadyDownloadedMB);
                }
            }
// Connect to server
            connection.connect();
            Logger.log(LOG, "ConnectException3 %isAlreadyDownload getResponseCode 1 " + connection.getResponseCode());
            // A 403 is reported as file not found. cancel(true) means onCancelled runs instead of
            // onPostExecute.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                Logger.log(LOG, "DownloadingFileSize: onNoSpaceException");
                AppState.isDownloadVideoEncryption = false;
                if (!mTimeoutFlag && (mListener != null)) {
                    mTimeoutFlag = true;
                    cancel(true);
                    mListener.onFileNotFound(mVideoId);
                }
                return null;
            }
            else if (connection.getResponseCode() == 416) {
                Logger.log(LOG, "DownloadingFileSize: onNoSpaceException");
                AppState.isDownloadVideoEncryption = false;
                if (!mTimeoutFlag && (mListener != null)) {
                    mTimeoutFlag = true;
                    mListener.onNumberFormatException(mVideoId);
                }
                return null;
            }
            // The server ignored the Range header and is sending the whole file, so counters
            // restart and the output below is opened without append, overwriting the partial data.
            if (downloaded > 0 && connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                downloaded = 0;
                preProgressRange = 0;
                mAlreadyDownloadedMB = 0;
            }
            // Content-Length gives the remaining bytes for a ranged reply and the full size for a
            // 200. A missing header makes parseLong throw NumberFormatException, which the generic
            // catch reports.
            mRemainingLength = Long.parseLong(connection.getHeaderField("Content-Length"));

            Logger.log(LOG, "ConnectException3 %isAlreadyDownload mRemainingLength 1 " + mRemainingLength);

            Logger.log(LOG, "ConnectException3 %isAlreadyDownload1 " + downloaded + ", " + mRemainingLength);
            // Total file size, for example 5242880 on disk plus 10485760 remaining gives 15728640.
            lengthOfFile2 = downloaded + mRemainingLength;
            Logger.log(LOG, "ConnectException3 %isAlreadyDownload lengthOfFile2 mVideoFile is exist downloaded " + lengthOfFile2);

            long mAvailableSpace = StorageUtils.getInstance().getAvailableMemory();

            // Only the remaining bytes are compared with free space. No return follows, but the
            // cancel makes the copy loop below break before writing its first buffer.
            if (mRemainingLength > mAvailableSpace) {
                Logger.log(LOG, "DownloadingFileSize: onNoSpaceException" );
                AppState.isDownloadVideoEncryption = false;
                if (!mTimeoutFlag && (mListener != null)) {
                    mTimeoutFlag = true;
                    cancel(true);
                    mListener.onNoSpaceException(mVideoId, mAvailableSpace);
                }
            }

            isAlreadyDownload = mRemainingLength > 0 && lengthOfFile2 > 0 && (downloaded == lengthOfFile2 || downloaded > lengthOfFile2);

            Logger.log(LOG, "ConnectException3 %isAlreadyDownload " + downloaded + ", " + lengthOfFile2 + ", " + isAlreadyDownload);
            if (!isAlreadyDownload) {
                // Create the output stream to download file
                output = new FileOutputStream(mVideoFile, downloaded > 0);
                input = connection.getInputStream();
                byte[] buffer = new byte[8 * 1024];
                long bufferLength;
                while ((bufferLength = input.read(buffer)) >= 0) {
                    SystemClock.sleep(1);
                    // Checked before writing, so a cancelled task drops the chunk it just read.
                    if (isCancelled()) {
                        break;
                    }
                    output.write(buffer, 0, (int) bufferLength);
                    total += bufferLength;
                    // Integer division: with 33 saved, 5242880 bytes this run and 15728640 total,
                    // 33 + 524288000 / 15728640 = 33 + 33 = 66.
                    String percentage = "" + (preProgressRange + total * 100 / lengthOfFile2);
                    // Whole megabytes of this run, truncated, plus the saved count: 5242880 bytes
                    // adds 5.
                    String mbDownloaded = (mAlreadyDownloadedMB + ((int) (total / (1024 * 1024)))) + "";
                    String tempPercentage;
                    // With no known size the text shows megabytes received against the total
                    // length to two decimals. Otherwise it scales the known size by the integer
                    // percentage, so 66 of 15.00 MB shows 9.90.
                    if (mDownloadVideoFileSize == 0) {
                        tempPercentage = String.format(Locale.ENGLISH, "%s", AppController.getInstance().getString(R.string.video_downloading)) + String.format(Locale.ENGLISH, "%.2f%s ",
                                (float) (mAlreadyDownloadedMB + (float) ((float) total / (float) (1024 * 1024))), AppController.getInstance().getString(R.string.txt_mega_bite))
                                + String.format(Locale.ENGLISH, "%s", " / ") + String.format(Locale.ENGLISH, "%.2f%s ",
                                (float) ((float) lengthOfFile2 / (float) (1024 * 1024)), AppController.getInstance().getString(R.string.txt_mega_bite));
                    } else {
                        tempPercentage = String.format(Locale.ENGLISH, "%s", AppController.getInstance().getString(R.string.video_downloading)) + String.format(Locale.ENGLISH, "%.2f%s",
                                (float) ((float) Float.parseFloat(percentage) / 100 * mDownloadVideoFileSize), AppController.getInstance().getString(R.string.txt_mega_bite)) + String.format(Locale.ENGLISH, "%s", " / ")
                                + String.format(Locale.ENGLISH, "%.2f%s", mDownloadVideoFileSize, AppController.getInstance().getString(R.string.txt_mega_bite));
                    }
                    // Order matches onProgressUpdate: percentage, display text, megabytes.
                    publishProgress(percentage, tempPercentage, mbDownloaded);
                }
            }

            // Complete once bytes on disk plus this run reach the total, e.g. 5242880 + 10485760 =
            // 15728640. If the rename to the temp directory fails, nothing is encrypted and
            // mDownloadCompleted stays false, so onPostExecute reports a failure.
            if (lengthOfFile2 > 0 && (downloaded + total == lengthOfFile2 || (downloaded + total) > lengthOfFile2)) {
                AppState.mVideoDownloadProgressMap.put(mVideoId + "-%-original", AppState.PERCENTAGE_VALUE);
                PreferenceData.getInstance().setData(mVideoId + "-%-original", AppState.PERCENTAGE_VALUE);
                Logger.log(LOG, "targetLocation mFileName " + mFileName);
                File targetLocation = new File(FileManager.getInstance().getOriginalVideoTempDir(AppController.getInstance().getApplicationContext()) + "/" + mFileName);
                Logger.log(LOG, "targetLocation " + targetLocation.toString());
                if (mVideoFile.renameTo(targetLocation)) {
                    AppState.isDownloadVideoEncryption = true;
                    fileEncrypt(targetLocation);
                } else {
                    AppState.isDownloadVideoEncryption = false;
                }
            }
            if (output != null) {
                output.flush();
                output.close();
            }

            if (input != null)
                input.close();

        } catch (ConnectException e) {
            // Caught ahead of SocketException, its superclass, so a refused connection is reported
            // as a timeout rather than a socket error.
            Logger.log("ConnectException1", e.toString());
            AppState.isDownloadVideoEncryption = false;
            if (!mTimeoutFlag && (mListener != null)) {
                mTimeoutFlag = true;
                cancel(true);
                mListener.onConnectionTimeOut(mVideoId);
            }

        } catch (SocketTimeoutException e) {
            Logger.log("SocketTimeoutException2", e.toString());
            AppState.isDownloadVideoEncryption = false;
            if (!mTimeoutFlag && (mListener != null)) {
                mTimeoutFlag = true;
                cancel(true);
                mListener.onConnectionTimeOut(mVideoId);
            }
        } catch (FileNotFoundException e) {
            // Raised by HttpURLConnection.getInputStream on a 404 reply, or when the output file
            // can't be opened.
            Logger.log(" FileNotFoundException3", e.toString());
            AppState.isDownloadVideoEncryption = false;
            if (!mTimeoutFlag && (mListener != null)) {
                mTimeoutFlag = true;
                cancel(true);
                mListener.onFileNotFound(mVideoId);
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
            Logger.log("UnknownHostException4", e.toString());
            AppState.isDownloadVideoEncryption = false;
            if (!mTimeoutFlag && (mListener != null)) {
                mTimeoutFlag = true;
                cancel(true);
                mListener.onUnknownHostException(mVideoId);
            }
        } catch (SSLException e) {
            Logger.log("SSLException5", e.toString());
            AppState.isDownloadVideoEncryption = false;
            if (!mTimeoutFlag && (mListener != null)) {
                mTimeoutFlag = true;
                cancel(true);
                mListener.onSSLException(mVideoId);
            }
        } catch (SocketException e) {
            Logger.log("SocketException6", e.toString());
            AppState.isDownloadVideoEncryption = false;
            if (!mTimeoutFlag && (mListener != null)) {
                mTimeoutFlag = true;
                cancel(true);
                mListener.onSocketException(mVideoId);
            }
        } catch (Exception e) {
            // Catches everything else, including a bad Content-Length. The task is cancelled even
            // when no listener is set.
            Logger.log("Exception6", e.toString());
            AppState.isDownloadVideoEncryption = false;
            if (!mTimeoutFlag) {
                mTimeoutFlag = true;
                cancel(true);
                if (mListener != null)
                    mListener.onNumberFormatException(mVideoId);
            }
        } finally {
            // The quiet closes cover the early 403 and 416 returns and any exception that skipped
            // the closes above.
            IoUtils.closeQuietly(output);
            IoUtils.closeQuietly(input);
            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    /**
     * Runs only if the task was not cancelled. If the run didn't finish encrypting and no failure
     * was reported yet, it reports one, and that sets the flag so the success block is skipped.
     * Otherwise it marks the video complete, clears the in-progress marker and calls onDownloaded.
     */
    @Override
    protected void onPostExecute(String unused) {
        super.onPostExecute(unused);
        try {
            AppState.isDownloadVideoEncryption = false;
            if (!mTimeoutFlag && (mListener != null) && !mDownloadCompleted) {
                mTimeoutFlag = true;
                mListener.onNumberFormatException(mVideoId);
            }
            if (!mTimeoutFlag && (mListener != null)) {
                AppState.mVideoDownloadProgressMap.put(mVideoId + "-%-original", AppState.PERCENTAGE_VALUE);
                PreferenceData.getInstance().setData(mVideoId + "-%-original", AppState.PERCENTAGE_VALUE);
                // The marker is cleared only while it still holds this id, so one set by another
                // download is left as it is.
                if (AppState.OriginalVideoCurrentlyDownloading != null && !AppState.OriginalVideoCurrentlyDownloading.equals("")
                        && AppState.OriginalVideoCurrentlyDownloading.equals(mVideoId))
                    AppState.OriginalVideoCurrentlyDownloading = "";

                mListener.onDownloaded(this, mVideoId, mVideoDisplayName, viewHolder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread. The percentage goes only into the in-memory map, while megabytes are
     * saved to preferences for onPreExecute to restore on a later run.
     */
    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        int videoProgress = Integer.parseInt(values[0]);
        AppState.mVideoDownloadProgressMap.put(mVideoId + "-%-original", videoProgress);
        PreferenceData.getInstance().setData(mVideoId + "-%-downloading-mb-int", Integer.parseInt(values[2]));
        if (mListener != null)
            mListener.OnUpdatingProgressBar(values[0], values[1], mVideoId, viewHolder);
    }

    /**
     * Returns a new task on each call, since an AsyncTask can be executed only once.
     */
    public static VideoDownloadTask getInstance() {
        return new VideoDownloadTask();
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public float getDownloadVideoFileSize() {
        return mDownloadVideoFileSize;
    }

    public String getFileName() {
        return mFileName;
    }

    public DownloadListener getListener() {
        return mListener;
    }

    public File getVideoDir() {
        return mVideoDir;
    }

    public String getVideoDisplayName() {
        return mVideoDisplayName;
    }

    public String getVideoId() {
        return mVideoId;
    }

    public YtCatVideoListAdapter.CatVideoViewHolder getViewHolder() {
        return viewHolder;
    }

    public String getmVideoId() {
        return mVideoId;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    public void setFileDir(File fileDir) {
        mVideoDir = fileDir;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public void setListener(DownloadListener listener) {
        mListener = listener;
    }

    public void setUrl(String url) {
        mBaseUrl = url;
    }

    public void setVideoDisplayName(String videoName) {
        mVideoDisplayName = videoName;
    }

    public void setVideoId(String videoId) {
        mVideoId = videoId;
    }

    public void setVideoSize(float videoSize) {
        mDownloadVideoFileSize = videoSize;
    }

    public void setViewHolder(YtCatVideoListAdapter.CatVideoViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

}
