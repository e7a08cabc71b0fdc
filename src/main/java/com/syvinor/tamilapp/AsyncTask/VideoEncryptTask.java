/*
 * Runs FileManager.fileEncrypt off the UI thread for the given target file and video directory,
 * passing true. It then notifies an optional callback on the UI thread with no result. The
 * callback is read only in onPostExecute, so it may be set any time before the task finishes.
 */
package com.syvinor.tamilapp.AsyncTask;

import android.os.AsyncTask;

import com.syvinor.tamilapp.manager.FileManager;

import java.io.File;

public class VideoEncryptTask extends AsyncTask<Void, Void, Void>{

    private File mTargetLocation;
    private File VideoLocation;
    private EncryptionCallback encryptionCallback;

    public VideoEncryptTask(File targetlocation, File videoDir){
        mTargetLocation = targetlocation;
        VideoLocation = videoDir;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        FileManager.getInstance().fileEncrypt(mTargetLocation,VideoLocation,true);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if(encryptionCallback != null)
            encryptionCallback.onEncryptionCompleted();
    }

    public void setCallBackListener(EncryptionCallback callbackListener){
        this.encryptionCallback = callbackListener;
    }

    public interface EncryptionCallback{

        void onEncryptionCompleted();
    }
}
