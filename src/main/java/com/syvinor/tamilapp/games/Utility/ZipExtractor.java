/*
 * Extracts a zip archive from a fixed path into a target directory, refusing any entry whose
 * canonical path falls outside that directory. setFileDir must run first, since ensureDirectory,
 * isInsideLocation and the extraction methods build their output paths from mLocation. unzip
 * streams entries to files of the same name and then removes the archive and its Assets/iOS
 * subtree. unzip_n copies entries without that cleanup and swallows I/O errors. unzipAndEncrypt
 * routes entry bytes through a temp.txt file, which writePlistFile then encrypts into mFileName.
 */
package com.syvinor.tamilapp.games.Utility;

import com.syvinor.tamilapp.application.AppController;
import com.syvinor.tamilapp.manager.FileManager;

import crypto.ContentCipher;
import ioutil.IoUtils;
import logging.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipExtractor {
    /**
     * Archive path given at construction; unzip and unzipAndEncrypt also derive the Assets/iOS
     * directory they delete from it.
     */
    private String mZipFilePath;
    /**
     * Extraction root, set only by setFileDir.
     */
    private String mLocation;
    /**
     * Name of the encrypted file that writePlistFile writes; unzip only logs it.
     */
    private String mFileName;

    public ZipExtractor(String zipFilePath) {
        this.mZipFilePath = zipFilePath;
    }

    /**
     * Creates mLocation/<string> with any missing parents, but only when it resolves inside
     * mLocation; failures are logged, not thrown. With the empty string that setFileDir passes,
     * the path is mLocation itself, which equals the base and so passes the check.
     */
    private void ensureDirectory(String string) {
        File file;
        file = new File(this.mLocation + "/" + string);
        try {
            if (!isInsideLocation(file)) {
                Logger.log("dirChecker", "::Dir outside location" + this.mLocation + "/" + string);
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // mkdirs runs only when the directory is missing, so a repeated folder entry does no harm.
        if (!file.isDirectory()) {
            if (file.mkdirs()) {
                Logger.log("dirChecker", "::Dir created" + this.mLocation + "/" + string);
            } else {
                Logger.log("dirChecker", "::Dir not created" + this.mLocation + "/" + string);
            }
        }
    }

    /**
     * Compares canonical paths, so ".." segments are resolved before the test. Example: with
     * mLocation /data/x, an entry named ../y resolves to /data/y and fails. Appending the
     * separator to base also keeps a sibling such as /data/xy from matching /data/x.
     */
    private boolean isInsideLocation(File file) throws IOException {
        String base = new File(this.mLocation + "/").getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.equals(base) || target.startsWith(base + File.separator);
    }

    /**
     * Walks the archive through ZipFile's entry table instead of a stream and copies each file
     * entry in 8192-byte chunks. An I/O error on one entry is printed, and the loop goes on to the
     * next entry.
     */
    private void unzipEntriesBuffered() {
        BufferedInputStream bufferIs;
        ZipEntry entry;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(this.mZipFilePath);
            Logger.log("unzip2", "zipFile.getName() " + mZipFilePath + ", zip:: " + zipfile.getName());
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        for (final Enumeration e = zipfile.entries(); e.hasMoreElements(); ) {
            entry = (ZipEntry) e.nextElement();
            String currentEntry = entry.getName();
            // The test is a case-insensitive substring match, so any entry whose path contains one
            // of these markers anywhere is dropped, including folders.
            if (currentEntry.toLowerCase().contains("ds_store") ||
                    currentEntry.toLowerCase().contains("macosx") ||
                    currentEntry.toLowerCase().contains("._")) {
                continue;
            }
            Logger.log("unzip2", "currentEntry:: " + currentEntry);
            Logger.log("unzip2", "UnzipFile mLocation:: " + mLocation );
            if (!entry.isDirectory()) {
                BufferedOutputStream bufferedOutputStream = null;
                try {
                    File outFile = new File(mLocation + "/" + currentEntry);
                    if (!isInsideLocation(outFile)) {
                        Logger.log("unzip2", "entry outside location skipped:: " + currentEntry);
                        continue;
                    }
                    bufferIs = new BufferedInputStream(zipfile.getInputStream(entry));
                    // The parent folder must already exist; otherwise FileNotFoundException is
                    // caught and this entry is skipped.
                    bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(outFile), 8192);
                    final byte[] buf = new byte[8192];

                    int length;

                    while ((length = bufferIs.read(buf)) != -1) {

                        bufferedOutputStream.write(buf, 0, length);
                    }
                    bufferedOutputStream.flush();

                } catch (final FileNotFoundException fnf) {
                    fnf.printStackTrace();
                } catch (final IOException io) {
                    io.printStackTrace();

                } finally {
                    IoUtils.closeQuietly(bufferedOutputStream);
                }

            } else { //means a folder
                ensureDirectory(currentEntry);
            }
        }
    }


    /**
     * Streams entries in archive order, then deletes the source zip and the "Assets/iOS" subtree
     * next to it. Any exception stops the remaining entries and the cleanup, is logged and thrown
     * on to the caller; a file with no zip entry at all counts as corrupt too.
     */
    public void unzip() throws IOException {
        try {
            Logger.log("log", "ParsePlistData ConfigAPIJSON doInBackground unzip mFileName:: "+ mFileName );

            FileInputStream fis = null;
            fis = new FileInputStream(mZipFilePath);
            BufferedInputStream bis = new BufferedInputStream(fis);
            ZipInputStream zis = new ZipInputStream(bis);
            ZipEntry ze;
            // Counts every entry read, including skipped and out-of-location ones, so only an
            // archive with no entries at all triggers the ZipException below.
            int entries = 0;
            while ((ze = zis.getNextEntry()) != null) {
                entries++;
                FileOutputStream fout;
                Logger.log("zipeentry UnzipFile", "::" + mLocation);
                Logger.log("zipentry", "::" + ze.getName());
                String currentEntry = ze.getName();
                if (currentEntry.toLowerCase().contains("ds_store") ||
                        currentEntry.toLowerCase().contains("macosx") ||
                        currentEntry.toLowerCase().contains("._")) {
                    continue;
                }
                // write file to the disk
                if (ze.isDirectory()) {
                    ensureDirectory(ze.getName());
                    continue;
                }
                File outFile = new File(mLocation + "/" + currentEntry);
                if (!isInsideLocation(outFile)) {
                    Logger.log("zipentry", "::" + currentEntry + ", outside location, skipped");
                    continue;
                }
                Logger.log("zipentry", "::" + currentEntry + ", not skipped, file ->" + mLocation + "/" + currentEntry);
                // Opening the output truncates any existing file of that name, so extracting again
                // overwrites earlier results.
                fout = new FileOutputStream(outFile);
                BufferedOutputStream bufout = new BufferedOutputStream(fout);

                byte[] bytearray = new byte[2048];
                int read = 0;
                // read returns -1 at the end of the current entry, not the end of the archive, so
                // this loop copies exactly one entry.
                while ((read = zis.read(bytearray)) != -1) {
                    bufout.write(bytearray, 0, read);
                }

                zis.closeEntry();
                bufout.close();
            }
            if (entries == 0) {
                zis.close();
                throw new java.util.zip.ZipException("no zip entry in " + mZipFilePath);
            }


            File zipFile = new File(mZipFilePath);
            if (zipFile.exists()) {
                zipFile.delete();
            }

            // String.replace removes every ".zip" in the path, not just the suffix. Example:
            // /d/pack.zip gives /d/pack/Assets/iOS.
            String mFileDir = mZipFilePath.replace(".zip", "") + "/Assets/iOS";
            File Rfile = new File(mFileDir);
            FileManager.getInstance().deleteRecursive(Rfile);
            zis.close();

        } catch (Exception e) {
            Logger.logError("Decompress", "unzip", e);
            throw e;
        }
    }

    /**
     * Writes every file entry to mLocation/temp.txt, each one overwriting the last, so only the
     * final file entry's bytes reach writePlistFile. Entry names are not filtered for file
     * entries, because the name never becomes the output path. Runs the same archive and
     * Assets/iOS cleanup as unzip, then encrypts.
     */
    public void unzipAndEncrypt() throws IOException {
        Logger.log("log", "ParsePlistData unzipAndEncrypt");

        FileInputStream fis = null;
        fis = new FileInputStream(mZipFilePath);
        BufferedInputStream bis = new BufferedInputStream(fis);
        ZipInputStream zis = new ZipInputStream(bis);
        ZipEntry ze;
        while ((ze = zis.getNextEntry()) != null) {
            FileOutputStream fout;
            // write file to the disk
            if (ze.isDirectory()) {
                ensureDirectory(ze.getName());
                continue;
            }
            fout = new FileOutputStream(mLocation + File.separator +"temp.txt");
            BufferedOutputStream bufout = new BufferedOutputStream(fout);

            byte[] bytearray = new byte[2048];
            int read = 0;
            while ((read = zis.read(bytearray)) != -1) {
                bufout.write(bytearray, 0, read);
            }

            zis.closeEntry();
            bufout.close();
        }


        File zipFile2 = new File(mZipFilePath);
        if (zipFile2.exists()) {
            Logger.log("zipentry unzipfile", " mZipFilePath2 ::" + zipFile2.toString());
            zipFile2.delete();
        }
        String mFileDir = mZipFilePath.replace(".zip", "") + "/Assets/iOS";
        File Rfile = new File(mFileDir);
        FileManager.getInstance().deleteRecursive(Rfile);
        zis.close();

        // writePlistFile reads temp.txt from the app root plus mPlistFileDir, not from mLocation,
        // so mLocation must point at that same directory for the file to be found.
        writePlistFile();

    }

    /**
     * Loads temp.txt into memory and encrypts it with ContentCipher under FileManager's
     * EncryptDecryptKey. It writes the result as mFileName in the same directory, then deletes
     * temp.txt. setFileName must be called before this runs.
     */
    private void writePlistFile() throws IOException {
        File fileSource = new File(FileManager.getInstance().getAppRootPath(AppController.getInstance().getApplicationContext()) + FileManager.getInstance().mPlistFileDir +"/"+"temp.txt" );
        // The buffer is sized to the whole file, with the length cast to int.
        byte[] mByteDecodeData = new byte[(int) fileSource.length()];
        Logger.log("zipentry unzipfile", " writePlistFile ::" + fileSource.toString());
        Logger.log("Decompress", "unzip1 " + fileSource.toString());
        FileInputStream ins = null;
        ins = new FileInputStream(fileSource);
        ins.read(mByteDecodeData);
        ins.close();

        File fileDec = new File(FileManager.getInstance().getAppRootPath(AppController.getInstance().getApplicationContext()) + FileManager.getInstance().mPlistFileDir +File.separator+ mFileName);
        Logger.log("Decompress", "unzip2 " + fileDec.toString());
        ContentCipher ce = new ContentCipher();
        byte[] encod = ce.encodeFile(FileManager.getInstance().EncryptDecryptKey, mByteDecodeData);
        BufferedOutputStream fos = null;

        fos = new BufferedOutputStream(new FileOutputStream(fileDec));
        fos.write(encod);
        fos.flush();
        fos.close();
        fileSource.delete();
        Logger.log("Decompress", "unzip deleted");
    }

    /**
     * Copies the raw bytes of each entry to its output file, so every entry comes out
     * byte-for-byte unchanged.
     */
    public void unzip_n() {
        try {
            ZipInputStream inputStream = new ZipInputStream(new FileInputStream(mZipFilePath));
            ZipEntry zipEntry = null;
            zipEntry = inputStream.getNextEntry();
            // This changes the JVM-wide file.encoding property, not only this method's behaviour.
            System.setProperty("file.encoding", "UTF-8");
            while (zipEntry != null) {

                // Encodes the name as UTF-8, then decodes it back with the platform default
                // charset.
                String filename = new String(zipEntry.getName().getBytes(StandardCharsets.UTF_8));
                System.out.println(filename);
                File entryDestination = new File(mLocation + File.separator + filename);
                // A skipped entry must still advance to the next entry before continue; otherwise
                // the loop would test the same entry again.
                if (!isInsideLocation(entryDestination)) {
                    zipEntry = inputStream.getNextEntry();
                    continue;
                }
                BufferedOutputStream bufferedFileOutputStream = new BufferedOutputStream(new FileOutputStream(entryDestination));
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(bufferedFileOutputStream, Charset.forName("UTF-8"));
                byte[] buffer = new byte[2048];
                int read = 0;
                while ((read = inputStream.read(buffer)) > -1) {
                    // Bytes go straight to the buffered stream. Closing the writer first also
                    // flushes and closes that stream.
                    bufferedFileOutputStream.write(buffer, 0, read);
                }

                outputStreamWriter.close();
                bufferedFileOutputStream.close();

                zipEntry = inputStream.getNextEntry();
            }
            inputStream.closeEntry();
            inputStream.close();

        } catch (IOException e) {
            // Errors are printed and swallowed, so a caller cannot tell a failed extraction from a
            // successful one, unlike unzip, which rethrows.
            e.printStackTrace();
        }


    }

    public void setFileName(String mFileName) {
        this.mFileName = mFileName;
    }
    /**
     * Call this before any extraction: it sets mLocation and creates the directory if it is
     * missing.
     */
    public void setFileDir(String dir) {
        Logger.log("UnZipFile", "::unzipfile dir->" + dir);
        mLocation = dir;
        ensureDirectory("");
    }
}
