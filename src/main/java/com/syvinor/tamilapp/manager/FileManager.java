/*
 * Manages the app's files under a root directory derived from the app-specific external files
 * directory: it builds paths, creates and deletes folders, copies trees, and reads and writes
 * small text files. Config text, activity lists and video-id lists are written through
 * ContentCipher with one shared key and read back by the matching read methods. The list readers
 * parse a bracketed, comma-separated form. fileEncrypt encrypts a downloaded video with AES in
 * counter mode into a new file, deletes the source and clears a download flag in AppState. Every
 * path starts from getAppRootPath, which depends on a stored preference, so that preference must
 * match at write and read time.
 */
package com.syvinor.tamilapp.manager;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import androidx.annotation.RawRes;
import androidx.core.content.ContextCompat;

import com.syvinor.tamilapp.application.AppController;
import com.syvinor.tamilapp.coloringbook.model.ColorPackRegistry;
import com.syvinor.tamilapp.utility.PreferenceData;

import appstate.AppState;
import com.syvinor.tamilapp.constant.EncryptKey;
import crypto.ContentCipher;
import ioutil.IoUtils;
import logging.Logger;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class FileManager {


    /**
     * Log tag used by fileEncrypt when encryption fails.
     */
    private final String TAG = "FileManager";

    /**
     * Each relative fragment here begins with File.separator, so it is appended straight onto the
     * root path or onto another fragment without adding a separator.
     */
    public final String mPlistFileDir = File.separator + "gifnoc";
    public final String mPlistFileName = File.separator + "gifnoc.txt";
    public final String mLearningFileName = File.separator + "atadgninrael.txt";
    public final String MY_Activity_ScreenShot = File.separator + "MyDesigns" + File.separator + "My_Activity" + File.separator;
    private final String mVideoIdFileDir = File.separator + "tsiloediv";
    public final String mRecentIdList = File.separator + "recent";
    public final String mPopularIdList = File.separator + "popular";
    private final String mOriginalVideoTempDir = File.separator + "soediv" + File.separator + "lanigiro" + File.separator + "pmet";
    private final String mVideoQualityDir = File.separator + "ytilauqsoediv";
    private final String mVideoQualityFileName = File.separator + "ytilauqsoediv.txt";
    private final String mOriginalVideoDir = File.separator + "soediv" + File.separator + "lanigiro";
    private final String mLiteOriginalVideoDir = File.separator + "videos" + File.separator + "original";
    private final String mSubsTSFileDir = File.separator + "sbus";
    private final String mSubsTSFilePath = File.separator + "sbusts.tc";
    public final String mPlistAPIFileName = File.separator + "ipa.txt";
    public final String mLocalNotifyFileName = File.separator + "yfitonlacol.txt";
    /**
     * Key string handed to every ContentCipher encode and decode call in this class; anything the
     * write methods here store can be read back only with the same value.
     */
    public final String EncryptDecryptKey = "password";
    /**
     * Lazily created by getInstance.
     */
    private static FileManager mInstance;
    /**
     * These coloring-book fragments start and end with a separator, so appending a part that has
     * its own leading separator yields a doubled separator, which java.io.File collapses.
     */
    public final String CB_SavedColoring = File.separator+"MyDesigns"+File.separator+"Coloring"+File.separator;
    public final String CB_SavedDrawing = File.separator+"MyDesigns"+File.separator+"Drawing"+File.separator;
    public final String CB_SaveToGallery = File.separator+"MyDesigns"+File.separator+"Draw"+File.separator;
    public final String CB_AssetsPath = File.separator+"files"+File.separator+"unzipped"+File.separator;
    public final String CB_BLANK_IMAGE = File.separator+"blank";
    public final String CB_HINT_IMAGE = File.separator+"hint";

    public final String mLitePlistFileDir = File.separator + "Config";
    public final String mLitePlistFileName = File.separator + "config.txt";
    public final String mLiteVideoQuality = File.separator + "VideosQuality";
    private final String mLiteVideosDir = File.separator + "videos";

    public final String mDownloadVideoIdList = File.separator + "tsildioedivdaolnwod";
    public final String mInProgressVideoIdList = File.separator + "tsildioedivssergorp";
    public final String mLockedVideoFile = File.separator + "oedivdekcol";
    public final String mPreUserDownloadVideoIdList = File.separator + "tsildioedivdaolnwodresUerP";
    public final String mAnyDownloadVideoIdList = File.separator + "tsildioedivdaolnwodynA";
    public final String mFavVideoIdList = File.separator + "oedivetirovaf";
    public final String mMoreAppsFileName = File.separator + "sppaerom.txt";
    public final String mTrendingPopularIdList = File.separator + "trendingpopular";
    public final String mGlobalRankList = File.separator + "globalranklist";
    public final String mGameDir = File.separator + "emag" + File.separator;
    public final String mColorPackDir = File.separator + "clrpack" + File.separator; // Placed under app root directory.

    public final String mActivityFileDir = File.separator + "ytivitca";
    public final String mActivityFilePath = File.separator + "ytivitca.txt";

    /**
     * Unlike the instance fields, these static folder names carry no separators, so callers must
     * join them themselves.
     */
    public final static String FOLDER_LEARNING = "Activities";
    public final static String LEARNING_SOUNDS_FOLDER = "Sounds";
    public final static String LEARNING_SPRITE_1_FOLDER = "Sprite1";
    public final static String LEARNING_SPRITE_2_FOLDER = "Sprite2";

    public final static String LEARNING_FRAMES_FOLDER = "ObjectFrameAnimation";
    public final static String LEARNING_FRAMES_LOOP_FOLDER = "LoopAnimation";
    public final static String LEARNING_FRAMES_LOOP_SOUND = "Sound";

    public final static String LEARNING_FRAMES_ANIM_LOOP = "LOOP";
    public final static String LEARNING_FRAMES_ANIM_STOP = "Stop";
    public final static String LEARNING_FRAMES_ANIM_START= "Start";
    public final static String LEARNING_FRAMES_ANIM_SET1 = "Set1";
    public final static String LEARNING_FRAMES_ANIM_SET2 = "Set2";
    public final static String LEARNING_FRAMES_ANIM_SET3 = "Set3";

    public final static String LEARNING_FRAMES_ANIM_SPRITE_FOLDER = "ActionAnimation";
    public final static String LEARNING_FRAMES_ANIM_ROAR = "Roar";
    public final static String LEARNING_FRAMES_ANIM_BYE = "ByeBye";
    public final static String LEARNING_FRAMES_ANIM_MOVE = "Move";
    public final static String LEARNING_FRAMES_ANIM_EAT = "Eating";
    public final static String LEARNING_FRAMES_ANIM_IDLE = "Idle";
    /**
     * Holds a relative path with a subfolder rather than a bare folder name.
     */
    public final static String LEARNING_FRAMES_ANIM_SOUND = "Sound/ActionSound.mp3";



    public FileManager() {
    }

    /**
     * Synchronized so that two threads calling at once cannot create two instances. The
     * constructor is still public, and an instance built with new keeps its own mVideoQualityFile.
     */
    public synchronized static FileManager getInstance() {
        if (mInstance == null) {
            mInstance = new FileManager();
        }

        return mInstance;
    }

    /**
     * Returns true when every listed permission is granted (checkSelfPermission returns 0 for
     * granted). It also returns true when the API level is below 23 or either argument is null,
     * since then no check runs.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= 23 && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Both this and the context overload resolve the root through getExtStoragePath alone; the
     * context argument is not consulted.
     */
    public String getAppRootPath() {
        String rootPath;
        rootPath = getExtStoragePath();
        return rootPath;
    }

    public String getAppRootPath(Context context) {

        String rootPath;
        rootPath = getExtStoragePath();

        return rootPath;

    }

    /**
     * Joins each part to the root, adding a separator only when neither side already has one.
     * Example: root "/r/" with parts "a" and "/b" gives "/r/a" (the root ends in "/"), then
     * "/r/a/b" (the part starts with "/"). Root "/r" with part "a" gives "/r/a".
     */
    public String getAppRootPath(Context context, String... pathParts) {
        String rootPath = getAppRootPath(context);
        if (pathParts != null) {
            for (int i = 0; i < pathParts.length; i++) {
                if (rootPath.endsWith("/") || pathParts[i].startsWith("/")) {
                    rootPath = rootPath + pathParts[i];
                } else {
                    rootPath = rootPath + File.separator + pathParts[i];
                }
            }
        }
        return rootPath;
    }

    /**
     * Copies one level of entries and recurses through the public copyDirectory for each
     * subdirectory, so its checks repeat at every level. listFiles returns null on an I/O error,
     * and then nothing is copied.
     */
    private void copyDirectoryImpl(File sourceDir, File destDir)
            throws IOException {
        File[] children = sourceDir.listFiles();
        if (children != null && children.length > 0) {
            for (File sourceChild : children) {
                String name = sourceChild.getName();
                if (sourceChild.isDirectory()) {
                    File destChild = new File(destDir, name);
                    // copyDirectory also creates the folder with mkdirs, so a failed mkdir here is
                    // not fatal on its own.
                    destChild.mkdir();
                    copyDirectory(sourceChild, destChild);
                } else {
                    File destChild = new File(destDir, name);
                    copySingleFile(sourceChild, destChild);
                }
            }
        }
    }

    /**
     * Deletes a directory tree depth first and reports success. A missing path counts as success,
     * and a plain file yields false without being deleted. The first child that cannot be deleted
     * stops the walk and leaves the rest of the tree in place.
     */
    public static boolean removeDirectory(File f) {

        Logger.log("zipentry filemanager", " removeDirectory::" + f.toString());
        if (!f.exists())
            return true;

        if (!f.isDirectory()) {
            return false;
        }

        String[] st = f.list();

        if (st != null) {
            for (int i = 0; i < st.length; i++) {
                File nf = new File(f, st[i]);

                if (nf.isDirectory()) {
                    if (removeDirectory(nf) == false) {
                        return false;
                    }
                } else {

                    if (nf.delete() == false) {

                        return false;
                    }
                }
            }
        }

        // Reached only after every child is gone, because File.delete fails on a non-empty
        // directory.
        return f.delete();
    }

    /**
     * Copies bytes through FileChannel.transferTo, and opening the destination truncates any
     * existing content. Closing each channel also closes the stream behind it.
     */
    private static void copySingleFile(File srcFile, File destFile)
            throws IOException {

        FileChannel inputChannel = null;
        FileChannel outputChannel = null;

        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        try {
            inputChannel = new FileInputStream(srcFile).getChannel();
            outputChannel = new FileOutputStream(destFile).getChannel();
            inputChannel.transferTo(0, inputChannel.size(), outputChannel);

        } finally {
            if (inputChannel != null) {
                inputChannel.close();
            }
            if (outputChannel != null) {
                outputChannel.close();
            }
        }
    }

    /**
     * Reads the video-quality file and returns its lines joined with no separator, or null when
     * the file is missing or an IOException occurs. It also stores the file in mVideoQualityFile,
     * which writeFile relies on.
     */
    public String readFile(Context context) {
        String fileContent = null;
        try {
            mVideoQualityFile = new File(getAppRootPath(context) + mVideoQualityDir + mVideoQualityFileName);

            if (mVideoQualityFile.exists()) {

                InputStream inputStream = new FileInputStream(mVideoQualityFile);
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();

                String receiveString;
                try {
                    while ((receiveString = bufferedReader.readLine()) != null ) {

                        stringBuilder.append(receiveString);
                    }
                } finally {
                    // Closing the underlying stream is enough; the readers wrap it and hold no
                    // other resource.
                    inputStream.close();
                }
                fileContent = stringBuilder.toString();
                return fileContent;
            }
        }

        catch (IOException e) {
        }

        return fileContent;
    }

    /**
     * Overwrites the video-quality file with the data's default-charset bytes and prints failures
     * instead of throwing them. The file reference is rebuilt only when the directory had to be
     * created. Otherwise the write goes to the mVideoQualityFile set by an earlier readFile or
     * writeFile, and if neither has run on this instance nothing is written.
     */
    public void writeFile(Context context, String data) {
        try {
            File qualityDir = new File(getAppRootPath(context) + mVideoQualityDir);

            if (!qualityDir.exists()) {
                qualityDir.mkdirs();

                mVideoQualityFile = new File(getAppRootPath(context) + mVideoQualityDir + mVideoQualityFileName);
                if (!mVideoQualityFile.exists()) {
                    mVideoQualityFile.createNewFile();
                }
            }

            if (mVideoQualityFile != null) {
                FileOutputStream outputStream = new FileOutputStream(mVideoQualityFile);
                try {
                    outputStream.write(data.getBytes());
                } finally {
                    outputStream.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Uses the same line-joining read as readFile, but for any path; newlines are dropped, so
     * "a\nb" comes back as "ab".
     */
    public String readFileContent(Context context, String path) {
        String fileContent = null;
        try {

            File contentFile = new File(path);
            if (contentFile.exists()) {
                InputStream inputStream = new FileInputStream(contentFile);
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();

                String receiveString;
                try {
                    while ((receiveString = bufferedReader.readLine()) != null ) {

                        stringBuilder.append(receiveString);
                    }
                } finally {
                    inputStream.close();
                }
                fileContent = stringBuilder.toString();
                return fileContent;
            }
        }

        catch (IOException e) {
        }

        return fileContent;
    }

    public boolean IsZipFileExist(Context context, String urlPath) {

        File oldFile = new File(urlPath);
        return oldFile.exists();

    }

    /**
     * Resolves the name under the original-video directory, and getOriginalVideoDir creates that
     * folder if missing, so this check can create it.
     */
    public boolean IsFileExist(Context context, String SourceFilePath) {

        File oldFile = new File(getOriginalVideoDir().getPath() + File.separator + SourceFilePath);
        return oldFile.exists();

    }

    /**
     * Precondition: the lite video directory must exist, because getLiteAppOriginalVideoDir
     * returns null otherwise and the getPath call throws NullPointerException.
     */
    public boolean IsLiteAppFileExist(String SourceFilePath) {

        File oldFile = new File(getLiteAppOriginalVideoDir().getPath() + File.separator + SourceFilePath);
        return oldFile.exists();

    }

    /**
     * Deletes the named file from the original-video directory if present; the outcome of delete
     * is not reported.
     */
    public void IsFileExistOnDeleteOrgVideo(Context context, String SourceFilePath) {

        File oldFile = new File(getOriginalVideoDir().getPath() + "/" + SourceFilePath);
        if (oldFile.exists()) {
            oldFile.delete();
        }

    }

    /**
     * FilePath must begin with a separator, because it is appended directly to the video-id
     * directory, as with mRecentIdList and mPopularIdList.
     */
    public void DeleteVideoIdArrayFile(Context context, String FilePath) {

        File oldFile = new File(getAppRootPath(context) + mVideoIdFileDir + FilePath);

        if (oldFile.exists()) {

            oldFile.delete();
        }
    }

    public boolean IsFileExists(String FilePath) {

        File oldFile = new File(FilePath);
        return oldFile.exists();

    }

    /**
     * destDir is created before the checks, so a call that then throws for a missing source still
     * leaves an empty destination behind.
     */
    public void copyDirectory(File sourceDir, File destDir) throws IOException {

        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        if (!sourceDir.exists()) {
            throw new IllegalArgumentException("sourceDir does not exist");
        }

        if (sourceDir.isFile() || destDir.isFile()) {
            throw new IllegalArgumentException("Either sourceDir or destDir is not a directory");
        }

        copyDirectoryImpl(sourceDir, destDir);

    }

    /**
     * Renames a file within the lite video directory, with the same non-null precondition as
     * IsLiteAppFileExist. The boolean result of renameTo is discarded.
     */
    public void RenameTo(String SourceFilePath, String DestFilePath) {

        File oldFile = new File(getLiteAppOriginalVideoDir().getPath() + File.separator + SourceFilePath);
        File newFile = new File(getLiteAppOriginalVideoDir().getPath() + File.separator + DestFilePath);
        oldFile.renameTo(newFile);

    }

    /**
     * Deletes and recreates the config file, then writes the ContentCipher encoding of plistData's
     * default-charset bytes. fileName must start with a separator, like mPlistFileName. Unlike the
     * array writers, this method is not synchronized.
     */
    public void writePlistFile(Context context, String plistData, String fileName) throws IOException {
        File plistDir = new File(getAppRootPath(context) + mPlistFileDir);

        if (!plistDir.exists()) {
            plistDir.mkdirs();
        }
        File plistFile = new File(getAppRootPath(context) + mPlistFileDir + fileName);


        plistFile.delete();
        plistFile.createNewFile();

        ContentCipher contentCipher = new ContentCipher();

        byte[] encrBytes = contentCipher.encodeFile(EncryptDecryptKey, plistData.getBytes());

        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(
                plistFile));
        try {
            bufferedOutputStream.write(encrBytes);
            bufferedOutputStream.flush();
        } finally {
            bufferedOutputStream.close();
        }

    }


    /**
     * Uses the same delete, recreate and encode sequence as writePlistFile, but under the activity
     * directory. It is synchronized on this instance, as is readActivityArrayFile, so through the
     * shared instance a read cannot overlap a write.
     */
    public synchronized void writeActivityArrayFile(Context context, String plistData, String fileName) throws IOException {
        File plistDir = new File(getAppRootPath(context) + mActivityFileDir);

        if (!plistDir.exists()) {
            plistDir.mkdirs();
        }
        File plistFile = new File(getAppRootPath(context) + mActivityFileDir + fileName);

        plistFile.delete();
        plistFile.createNewFile();
        ContentCipher contentCipher = new ContentCipher();
        byte[] encrBytes = contentCipher.encodeFile(EncryptDecryptKey, plistData.getBytes());

        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(
                plistFile));
        try {
            bufferedOutputStream.write(encrBytes);
            bufferedOutputStream.flush();
        } finally {
            bufferedOutputStream.close();
        }

    }

    /**
     * Video-id counterpart of writeActivityArrayFile; it shares one monitor with
     * readVideoIdArrayFile and the activity methods.
     */
    public synchronized void writeVideoIdArrayFile(Context context, String plistData, String fileName) throws IOException {
        File plistDir = new File(getAppRootPath(context) + mVideoIdFileDir);

        if (!plistDir.exists()) {
            plistDir.mkdirs();
        }
        File plistFile = new File(getAppRootPath(context) + mVideoIdFileDir + fileName);

        plistFile.delete();
        plistFile.createNewFile();
        ContentCipher contentCipher = new ContentCipher();
        byte[] encrBytes = contentCipher.encodeFile(EncryptDecryptKey, plistData.getBytes());

        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(
                plistFile));
        try {
            bufferedOutputStream.write(encrBytes);
            bufferedOutputStream.flush();
        } finally {
            bufferedOutputStream.close();
        }

    }


    /**
     * Returns null when the file is missing; otherwise decodes the file and splits it into a list.
     * The root comes from getAppRootPath() without a context, which resolves to the same directory
     * as the writer's getAppRootPath(context).
     */
    public synchronized ArrayList<String> readActivityArrayFile(String fileName) throws IOException {

        File plistFile = new File(getAppRootPath() + mActivityFileDir + fileName);
        if (!plistFile.exists()) {
            return null;
        }

        // The buffer is sized from the file length cast to int, and the file is read with a single
        // read call.
        byte[] fileContent = new byte[(int) plistFile.length()];

        FileInputStream in = new FileInputStream(plistFile);

        try {
            in.read(fileContent); // read file into bytes[]
        } finally {
            in.close();
        }

        ContentCipher contentCipher = new ContentCipher();
        fileContent = contentCipher.decodeFile(EncryptDecryptKey, fileContent);

        // Parsing example: the decoded text ["a", "b"] loses its brackets and then its quotes,
        // giving a, b. Trimming and dropping every space gives a,b, which splits into the list [a,
        // b]. A stored [] gives a list holding one empty string, not an empty list. Spaces inside
        // an item are removed too.
        String urlData = new String(fileContent);
        urlData = urlData.replace("[", "");
        urlData = urlData.replace("]", "");
        if (urlData.contains("\""))
            urlData = urlData.replace("\"", "");

        ArrayList<String> myList = new ArrayList<>(Arrays.asList(urlData.trim().replace(" ", "").split(",")));
        // The second copy gives an independent ArrayList with the same elements.
        ArrayList<String> arrayList = new ArrayList<>(myList);

        return arrayList;
    }

    /**
     * Applies the read, decode and parse steps of readActivityArrayFile to the video-id directory.
     */
    public synchronized ArrayList<String> readVideoIdArrayFile(String fileName) throws IOException {

        File plistFile = new File(getAppRootPath() + mVideoIdFileDir + fileName);
        if (!plistFile.exists()) {
            return null;
        }

        byte[] fileContent = new byte[(int) plistFile.length()];

        FileInputStream in = new FileInputStream(plistFile);

        try {
            in.read(fileContent); // read file into bytes[]
        } finally {
            in.close();
        }

        ContentCipher contentCipher = new ContentCipher();
        fileContent = contentCipher.decodeFile(EncryptDecryptKey, fileContent);

        String urlData = new String(fileContent);
        urlData = urlData.replace("[", "");
        urlData = urlData.replace("]", "");
        if (urlData.contains("\""))
            urlData = urlData.replace("\"", "");

        ArrayList<String> myList = new ArrayList<>(Arrays.asList(urlData.trim().replace(" ", "").split(",")));
        ArrayList<String> arrayList = new ArrayList<>(myList);

        return arrayList;
    }

    /**
     * Returns null when the config file is missing, or the decoded text otherwise. Any failure,
     * including the checked IOException, passes through rethrow, so it reaches the caller
     * unchecked even though the method declares nothing.
     */
    public String readPlistDataFromFile(Context context, String filePath) {
        try {
            File plistFile = new File(getAppRootPath(context) + mPlistFileDir + filePath);
            if (!plistFile.exists()) {
                return null;
            }

            byte[] fileContent = new byte[(int) plistFile.length()];

            FileInputStream in = null;
            in = new FileInputStream(plistFile);
            try {
                in.read(fileContent); // read file into bytes[]
            } finally {
                in.close();
            }


            ContentCipher contentCipher = new ContentCipher();
            fileContent = contentCipher.decodeFile(EncryptDecryptKey, fileContent);

            String plistData = null;
            plistData = new String(fileContent);

            return plistData;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Checks the default config file name and ignores its context; the other overload takes the
     * file name.
     */
    public boolean checkPlistIsAvailable(Context context) {
        return new File(getAppRootPath() + mPlistFileDir + mPlistFileName).exists();
    }

    public boolean checkPlistIsAvailable(Context context, String fileName) {
        return new File(getAppRootPath(context) + mPlistFileDir + fileName).exists();
    }

    /**
     * Copies a raw resource into an encoded config file and returns the text. Each line is written
     * with a trailing newline, so lines "a" and "b" give "a\nb\n". Write failures are printed, not
     * thrown, and the text is still returned.
     */
    public String writePlistFile(Context context, @RawRes int id, String fileName) {

        InputStream is;
        BufferedReader reader;
        StringBuilder sb = null;

        try {
            is = context.getResources().openRawResource(id);
            reader = new BufferedReader(new InputStreamReader(is));
            sb = new StringBuilder();
            String line;

            try {
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append('\n');
                }
            } finally {
                reader.close();
            }


            // Writes through the shared instance rather than this one; the fields involved are
            // final constants, so the resulting paths are the same.
            FileManager.getInstance().writePlistFile(context, sb.toString(), fileName);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sb.toString();
    }


    /**
     * Removes both config files, then the recent and popular id lists, then the "search_key_words"
     * preference; each one is removed only if present.
     */
    public void deletePlistFile(Context context) {

        File old_IOS_plistFile = new File(getAppRootPath(context) + mPlistFileDir + mPlistFileName);
        if (old_IOS_plistFile.exists()) {
            old_IOS_plistFile.delete();
        }
        File old_IOS_APIplistFile = new File(getAppRootPath(context) + mPlistFileDir + mPlistAPIFileName);

        if (old_IOS_APIplistFile.exists()) {
            old_IOS_APIplistFile.delete();
        }

        File recentFile = new File(getAppRootPath(context) + mVideoIdFileDir + mRecentIdList);
        if (recentFile != null && recentFile.exists()) {
            recentFile.delete();
        }
        File popularFile = new File(getAppRootPath(context) + mVideoIdFileDir + mPopularIdList);
        if (popularFile != null && popularFile.exists()) {
            popularFile.delete();
        }
        if (PreferenceData.getInstance().IsKeyContains("search_key_words")) {
            PreferenceData.getInstance().removeKey("search_key_words");
        }


    }

    /**
     * Creates the directory on first use, so callers get a File whose folder exists unless mkdirs
     * fails.
     */
    public File getOriginalVideoDir() {
        File extractDir = new File(getAppRootPath() + mOriginalVideoDir);

        if (!extractDir.exists()) {
            extractDir.mkdirs();
        }

        return extractDir;
    }

    /**
     * Unlike getOriginalVideoDir, this does not create the folder and returns null when it is
     * missing.
     */
    public File getLiteAppOriginalVideoDir() {
        File appVideoDir = new File(getAppRootPath() + mLiteOriginalVideoDir);
        if (!appVideoDir.exists()) {
            return null;
        }

        return appVideoDir;
    }

    /**
     * The preference flag chooses between the app-specific external files directory itself and the
     * same path with every "files" substring removed. Example: ".../Android/data/pkg/files"
     * becomes ".../Android/data/pkg/". Files are looked up under whichever root is active, so
     * changing the flag leaves earlier files out of reach at their old paths.
     */
    public String getExtStoragePath() {
        if (PreferenceData.getInstance().getBooleanData("app_launch_android_11_path")) {
            return AppController.getInstance().getApplicationContext().getExternalFilesDir("").getPath();
        }
        else {
            String externalPath = AppController.getInstance().getApplicationContext().getExternalFilesDir("").getPath();
            return externalPath.replace("files", "");
        }
    }

    /**
     * Returns the same absolute path whether or not the file exists; only the containing directory
     * is created.
     */
    public String getOrgVideoFilePath(Context context, String videoName) {

        File dir = getOriginalVideoDir();
        File file = new File(dir.getPath(), videoName);
        if (file.exists()) {
            return file.getAbsolutePath();
        }

        return file.getAbsolutePath();
    }


    /**
     * Like getOriginalVideoDir, this getter and the two after it create their folder on demand;
     * the context argument plays no part in the path.
     */
    public File getOriginalVideoTempDir(Context context) {
        File extractDir = new File(getAppRootPath() + mOriginalVideoTempDir);

        if (!extractDir.exists()) {
            extractDir.mkdirs();
        }
        return extractDir;
    }

    public File getGameDir(Context context) {
        File extractDir = new File(getAppRootPath() + mGameDir);

        if (!extractDir.exists()) {
            extractDir.mkdirs();
        }

        return extractDir;
    }

    public File getColorPackDir(Context context) {
        File extractDir = new File(getAppRootPath() + mColorPackDir);

        if (!extractDir.exists()) {
            extractDir.mkdirs();
        }

        return extractDir;
    }

    /**
     * Reports only whether the subscription file exists, not what it contains.
     */
    public Boolean SubscriptionTSFileExist() {

        File resultFile = new File(getAppRootPath() + mSubsTSFileDir + mSubsTSFilePath);

        if (resultFile != null && resultFile.exists()) {

            return true;

        } else {
            return false;
        }
    }

    /**
     * Rewrites the subscription file encoded with ContentCipher. Failures, including IOException,
     * escape unchecked through rethrow.
     */
    public void writeSubscriptionTSFile(String fileData) {
        try {

            File plistDir = new File(getAppRootPath() + mSubsTSFileDir);

            if (!plistDir.exists()) {
                plistDir.mkdirs();
            }
            File plistFile = new File(getAppRootPath() + mSubsTSFileDir + mSubsTSFilePath);

            plistFile.delete();
            plistFile.createNewFile();

            ContentCipher contentCipher = new ContentCipher();
            byte[] encrBytes = contentCipher.encodeFile(EncryptDecryptKey, fileData.getBytes());

            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(
                    plistFile));
            bufferedOutputStream.write(encrBytes);
            bufferedOutputStream.flush();
            bufferedOutputStream.close();

        } catch (Throwable e) {
            throw rethrow(e);
        }

    }

    /**
     * delete removes the file now, and deleteOnExit also registers the path for removal when the
     * virtual machine exits normally.
     */
    public void deleteSubscriptionTSFile() {

        File resultFile = new File(getAppRootPath() + mSubsTSFileDir + mSubsTSFilePath);
        if (resultFile != null && resultFile.exists()) {

            resultFile.delete();
            resultFile.deleteOnExit();

        }
    }

    /**
     * Recursively removes the lite config folder and the lite video-quality folder if present. The
     * method returns false in every case, so callers cannot learn the outcome from the result.
     */
    public boolean deleteLiteAppFileDir() {

        File mLitePlistFileDirPath = new File(getAppRootPath() + mLitePlistFileDir);
        if (mLitePlistFileDirPath.exists()) {
            deleteRecursive(mLitePlistFileDirPath);
        }

        File mLiteVideoQualityPath = new File(getAppRootPath() + mLiteVideoQuality);
        if (mLiteVideoQualityPath.exists()) {
            deleteRecursive(mLiteVideoQualityPath);
        }

        return false;
    }

    /**
     * Deletes children before the folder itself, since File.delete fails on a non-empty directory.
     * Failed deletions are ignored.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * Deletes the files inside the directory tree; the directories themselves are kept.
     */
    public void deleteIosDirectory(File directory) {
        // Walks the tree depth first; directories are left behind even when they end up empty.
        if (directory.exists()) {
            File[] children = directory.listFiles();
            // listFiles returns null on an I/O error, and then this level is skipped.
            if (children == null) {
                return;
            }
            for (int i = 0; i < children.length; i++) {
                if (children[i].isDirectory()) {
                    deleteIosDirectory(children[i]);
                } else {
                    children[i].delete();
                }
            }
        }
    }

    public void deleteFile(File fileOrDirectory) {
        if (fileOrDirectory.exists())
            fileOrDirectory.delete();
    }

    /**
     * Video-quality file shared by readFile and writeFile; see writeFile for why the order of
     * those calls matters.
     */
    private File mVideoQualityFile = null;

    /**
     * Concatenation turns the File into its path string. Calling this creates the original-video
     * directory if needed.
     */
    public String getTempPath() {
        return getOriginalVideoDir() + File.separator + "gnostnerruc.mp4";
    }

    /**
     * Encrypts orgVideoFile into encrFile with AES in CTR mode, streaming 50 KiB (51,200 bytes) at
     * a time; CTR needs no padding, so the output is as long as the input. On success the source
     * is deleted. On any failure the source is kept, and the partial encrypted file is removed if
     * the output stream was opened. Both paths clear AppState.isDownloadVideoEncryption.
     */
    public void fileEncrypt(File orgVideoFile, File encrFile, boolean isInternal) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {

            byte[] buffer = new byte[50 * 1024];
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");

            // The same bytes serve as both key and IV, and an AES IV must be 16 bytes.
            // AES_PASSWORD must therefore encode to exactly 16 bytes, or init throws and the
            // failure branch runs.
            SecretKeySpec keySpec = new SecretKeySpec(EncryptKey.AES_PASSWORD.getBytes(), "AES");

            IvParameterSpec ivSpec = new IvParameterSpec(EncryptKey.AES_PASSWORD.getBytes());

            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);



            inputStream = new FileInputStream(orgVideoFile);

            outputStream = new CipherOutputStream(new FileOutputStream(encrFile), cipher);
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
            }
            // The cipher stream must be closed before the source is deleted, because closing
            // finishes the cipher and writes the last bytes of output.
            outputStream.close();
            inputStream.close();
            orgVideoFile.delete();
            AppState.isDownloadVideoEncryption = false;

        } catch (Exception e) {
            Logger.log(TAG, "fileEncrypt failed: " + e);
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(outputStream);
            if (outputStream != null) {
                encrFile.delete();
            }
            AppState.isDownloadVideoEncryption = false;
        }
    }

    /**
     * Returns true for both writable and read-only mounts.
     */
    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Tries the extensions .jpg, .png and .jpeg in turn until a file exists at the path.
     *
     * @param mFileSavePath path whose extension is replaced.
     * @return the first existing path, or the last path tried.
     */

    public String getFileExtension(String mFileSavePath) {
        if (mFileSavePath == null) {
            return null;
        }

        File outputFile = null;
        outputFile = new File(mFileSavePath);
        String extensions[] = new String[]{".jpg", ".png", ".jpeg"};
        int i = 0;
        // Example: if "/d/pic.webp" is missing, the regex strips the last dot and everything after
        // it, and the loop tries "/d/pic.jpg", "/d/pic.png" and then "/d/pic.jpeg", stopping at
        // the first that exists. A path that already exists is returned unchanged, and a path
        // without a dot has each extension appended instead.
        while (!outputFile.exists() && extensions.length > i) {
            mFileSavePath = mFileSavePath.replaceFirst("[.][^.]+$", "") + extensions[i];
            outputFile = new File(mFileSavePath);
            i++;
        }

        return mFileSavePath;
    }

    public File getSavedColoringDir(Context context, String packId) {
        // The folder name is the pack URL with every ".zip" removed.
        String folder = ColorPackRegistry.getInstance().getPackPropertyList(packId).getPackUrl().replace(".zip", "");
        // CB_SavedColoring already ends with a separator and another one is added here; File
        // collapses the doubled separator.
        File coloringDir = new File(getAppRootPath(context) + CB_SavedColoring +File.separator +folder);

        if (!coloringDir.exists()) {
            coloringDir.mkdirs();
        }
        return coloringDir;
    }

    public File getCurrentColoringRootDirectory(Context context,String folder) {
        File coloringDir = new File(getAppRootPath(context) + CB_SavedColoring + File.separator + folder);
        if (!coloringDir.exists()) {
            coloringDir.mkdirs();
        }
        return coloringDir;
    }

    /**
     * Unlike the other getters, this one does not create the folder, and the exists result is
     * discarded, so callers must check existence themselves.
     */
    public File getSavedColoringRootDirectory(Context context) {
        File coloringDir = new File(getAppRootPath(context) + CB_SavedColoring);
        coloringDir.exists();
        return coloringDir;
    }

    public File getSavedDrawingDir(Context context) {
        File darwing = new File(getAppRootPath() + CB_SavedDrawing);
        if (!darwing.exists()) {
            darwing.mkdirs();
        }
        return darwing;
    }

    public File getAssetsPackDir(Context context) {
        File AssetsDir = new File(getAppRootPath() + CB_AssetsPath);
        if (!AssetsDir.exists()) {
            AssetsDir.mkdirs();
        }
        return AssetsDir;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call, so the compiler lets a checked throwable
        // leave unchecked. The RuntimeException return type lets callers write throw rethrow(e),
        // so the compiler sees that branch end.
        throw (T) thrown;
    }

}
