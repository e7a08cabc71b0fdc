/*
 * Runs queued file downloads as an Android started and bound service: each DownloadObj's URL is
 * fetched into its filePath on one background thread, a partial file is resumed with an HTTP Range
 * request, and the finished archive is unzipped next to it. Companion helpers send intents that
 * onStartCommand turns into DownloadTask runnables on a single-thread executor. Each future is
 * kept with its object in tasks, and tasks is also the lock for every queue change. A task reads
 * the remote size with a HEAD request, checks free space, downloads and extracts, and reports each
 * stage as a local broadcast on DOWNLOAD_ACTION carrying a copy of the object.
 */
package com.syvinor.tamilapp.learning.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Binder
import android.os.IBinder
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.syvinor.tamilapp.games.Utility.ZipExtractor
import com.syvinor.tamilapp.learning.model.DownloadObj
import com.syvinor.tamilapp.utility.NetworkUtils
import com.syvinor.tamilapp.utility.StorageUtils
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.util.Vector
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import logging.Logger
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * The system creates this service on the first start or bind. onCreate must run before anything is
 * queued, because addToQueue submits to the executor that onCreate builds.
 */
class FileDownloadService : Service() {

    companion object {

        const val TAG = "FileDownloadService"
        const val ACTION_ADD_QUEUE : String = "add_to_queue"
        const val ACTION_ADD_QUEUES : String = "add_to_queues"
        const val ACTION_CLEAR_QUEUES : String = "add_clear_queues"
        const val DOWNLOAD_ACTION : String = "action_download"

        /**
         * Any exception thrown by startService is caught and dropped, so a failed start gives the
         * caller no signal. Null arguments return before any intent is built.
         */
        fun addToQueue(context: Context?, downloadObj: DownloadObj?) {
            context ?: return
            downloadObj ?: return
            try {
                with(Intent(context, FileDownloadService::class.java)) {
                    action = ACTION_ADD_QUEUE
                    putExtra("download_obj", downloadObj)
                    context.startService(this)
                }
            } catch (e: Exception) {

            }
        }

        /**
         * Wraps the single object in a one-element list so it takes the batch path. The batch path
         * only adds objects that are not already queued and never pauses a queued one.
         */
        fun addToQueues(context: Context?, downloadObj: DownloadObj?) {
            context ?: return
            downloadObj ?: return
            return addToQueues(context, arrayListOf(downloadObj))
        }

        fun addToQueues(context: Context?, downloadObjs: ArrayList<DownloadObj>?) {
            context ?: return
            // Only an empty list returns here. A null list still starts the service with a null
            // extra, and onStartCommand then skips it through its null-safe forEach.
            if (downloadObjs?.isEmpty() == true) return
            with(Intent(context, FileDownloadService::class.java)) {
                action = ACTION_ADD_QUEUES
                putExtra("download_obj", downloadObjs)
                context.startService(this)
            }
        }

        /**
         * BIND_AUTO_CREATE creates the service if it is not already running. onBind returns the
         * LocalBinder, which gives the client direct access to this instance.
         */
        fun bindService(context: Context?, connection: ServiceConnection) {
            context ?: return
            with(Intent(context, FileDownloadService::class.java)) {
                context.bindService(this, connection, Context.BIND_AUTO_CREATE)
            }
        }

        fun stop(context: Context?) {
            context ?: return
            with(Intent(context, FileDownloadService::class.java)) {
                context.stopService(this)
            }
        }

        fun unbindService(context: Context?, connection: ServiceConnection) {
            context ?: return
            // The caller must pass the same connection object it gave to bindService.
            return context.unbindService(connection)
        }
    }

    private val mBinder = LocalBinder()
    private var executor: ExecutorService? = null
    /**
     * Holds one pair per queued or running download: the object and the Future returned by the
     * executor. Every read or change of this list is done inside synchronized(tasks).
     */
    var tasks: Vector<Pair<DownloadObj, Future<*>>> = Vector()

    /**
     * Holds the ids of downloads that have reached extraction. This class only adds to it and
     * never removes an id, so later single or batch requests for those ids are ignored for as long
     * as this service instance lives.
     */
    val mRecentDownloads = HashSet<String>()

    override fun onCreate() {
        super.onCreate()
        // A single thread means downloads run one at a time, in the order they were submitted. A
        // later task waits until the earlier ones finish.
        executor = Executors.newSingleThreadExecutor()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels every future and sends a paused broadcast for each one before shutdownNow
        // interrupts any task that is still running.
        clearQueue(true)
        executor?.shutdownNow()
        executor = null
    }

    override fun onBind(intent: Intent?): IBinder {
        return mBinder
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_NOT_STICKY tells the system not to restart the service after the process is
        // killed. Queued work is lost then, and a null intent is not expected afterwards.
        intent ?: return Service.START_NOT_STICKY
        intent.action ?: return Service.START_NOT_STICKY

        when (intent.action) {
            ACTION_ADD_QUEUE -> {
                val downloadObj = intent.getSerializableExtra("download_obj") as DownloadObj

                // A download that is already queued is paused by a second request
                synchronized(this@FileDownloadService.tasks) {
                    // The single-object action toggles the download. If the id is already in
                    // tasks, its future is cancelled and a paused broadcast is sent. Otherwise a
                    // new task is queued. Ids in mRecentDownloads are skipped in both cases.
                    if (tasks.find { it.first.id == downloadObj.id } != null) {
                        Logger.info(TAG, "removed from queue")

                        if (!mRecentDownloads.contains(downloadObj.id)) {
                            removeFromQueue(downloadObj)
                        }
                    } else
                    {
                        Logger.info(TAG, "add to queue -> mRecentDownloads ${mRecentDownloads.contains(downloadObj.id)}")
                        if (!mRecentDownloads.contains(downloadObj.id)) {
                            // addToQueue locks tasks again. This works because a Java monitor is
                            // reentrant for the thread that already holds it.
                            addToQueue(downloadObj)
                        }
                    }
                }
            }

            ACTION_ADD_QUEUES -> {
                // The cast is unchecked. The extra must be the ArrayList written by the companion
                // addToQueues.
                val downloadObjs = intent.extras?.getSerializable("download_obj") as ArrayList<DownloadObj>?
                synchronized(this@FileDownloadService.tasks) {
                    downloadObjs?.forEach { downloadObj ->
                        if (!(tasks.find { it.first.id == downloadObj.id } != null) && !mRecentDownloads.contains(downloadObj.id)) {
                            addToQueue(downloadObj)
                        }
                    }
                }
            }
            ACTION_CLEAR_QUEUES -> {
                clearQueue(true)
            }
        }

        return Service.START_NOT_STICKY
    }

    /**
     * The object is broadcast with a progress copy as soon as it is queued, before its task starts
     * running, so listeners see it as pending.
     */
    private fun addToQueue(downloadObj: DownloadObj) {
        val task = DownloadTask(downloadObj)
        val future = executor?.submit(task)

        val downloadFuture = Pair(downloadObj, future!!)
        synchronized(this.tasks) {
            this.tasks.add(downloadFuture)
        }

        sendBroadcastMsg(getProgressIntent(downloadObj))
    }

    /**
     * Sends a paused copy, which getPausedIntent also saves to prefs. This is the same path a task
     * takes when it ends by interruption with no error set.
     */
    private fun removeFromQueue(downloadObj: DownloadObj) {
        this@FileDownloadService.removeTask(downloadObj.id)
        Logger.info(TAG,"getPausedIntent:: removeFromQueue")
        sendBroadcastMsg(getPausedIntent(downloadObj))
    }

    /**
     * Iterates with an explicit iterator so entries can be removed while looping. cancel(true)
     * interrupts a running task, and the task sees this at its next buffer read.
     */
    private fun clearQueue(isStop: Boolean = false) {
        synchronized(this@FileDownloadService.tasks) {
            val iterator = this@FileDownloadService.tasks.iterator()
            while (iterator.hasNext()) {
                val task = iterator.next()
                val downloadObj = task.first
                task.second.cancel(true)
                iterator.remove()
                if (isStop) {
                    this@FileDownloadService.sendBroadcastMsg(getPausedIntent(downloadObj))
                }
            }
        }
    }

    /**
     * Removes every entry with a matching id. Pass isCancel = false when the running task removes
     * itself after success, so that it does not interrupt its own thread.
     */
    private fun removeTask(downloadId: String, isCancel: Boolean = true) {
        synchronized(this@FileDownloadService.tasks) {
            val iterator = this@FileDownloadService.tasks.iterator()
            while (iterator.hasNext()) {
                val task = iterator.next()
                if (task.first.id == downloadId) {
                    if (isCancel) {
                        task.second.cancel(true)
                    }
                    iterator.remove()
                }
            }
        }
    }

    /**
     * The progress copy is not saved to prefs. Only the completed, error and paused copies are
     * saved, so the saved state changes only when a download ends.
     */
    private fun getProgressIntent(downloadObj: DownloadObj): Intent {
        return Intent(DOWNLOAD_ACTION)
            .putExtra("download_obj", downloadObj.copyInstance(102))
    }

    private fun getIntermediateIntent(downloadObj: DownloadObj): Intent {
        return Intent(DOWNLOAD_ACTION)
            .putExtra(
                "download_obj",
                downloadObj.copyInstance(100, 103)
            )
    }

    private fun getCompletedIntent(downloadObj: DownloadObj): Intent {
        return Intent(DOWNLOAD_ACTION)
            .putExtra(
                "download_obj",
                downloadObj.copyInstance(
                    100,
                    104
                ).also { copyDownloadObj -> DownloadObj.saveToPrefs(copyDownloadObj) }
            )
    }

    private fun getErrorIntent(downloadObj: DownloadObj, errorObj: DownloadObj.ErrorObj): Intent {
        return Intent(DOWNLOAD_ACTION).putExtra(
            "download_obj",
            downloadObj.copyInstance(105, errorObj)
                .also { copyDownloadObj -> DownloadObj.saveToPrefs(copyDownloadObj) }
        )
    }

    private fun getPausedIntent(downloadObj: DownloadObj): Intent {
        return Intent(DOWNLOAD_ACTION)
            .putExtra(
                "download_obj",
                downloadObj.copyInstance(101)
                    .also { copyDownloadObj -> DownloadObj.saveToPrefs(copyDownloadObj) })
    }

    /**
     * LocalBroadcastManager delivers only inside this process. Receivers filter on DOWNLOAD_ACTION
     * and read the "download_obj" extra.
     */
    private fun sendBroadcastMsg(intent: Intent) {
        LocalBroadcastManager.getInstance(this@FileDownloadService.applicationContext).sendBroadcast(intent)
    }

    inner class LocalBinder : Binder() {
        /**
         * Returns the outer service, so a client bound in the same process can read tasks and
         * mRecentDownloads directly.
         */
        val service
            get() = this@FileDownloadService
    }

    /**
     * Runs on the executor thread. A new instance is created for every queue request, so its
     * counters and streams are never shared between downloads.
     */
    inner class DownloadTask(val obj: DownloadObj) : Runnable {

        /**
         * An error the task sets itself before throwing. run's catch keeps it and does not
         * classify the exception.
         */
        private var errorObj: DownloadObj.ErrorObj? = null
        /**
         * The connection and the streams are stored as fields so that close(), which run calls in
         * finally, can release them whichever step failed.
         */
        var connection: HttpURLConnection? = null
        var input: InputStream? = null
        var output: FileOutputStream? = null
        private var fileLength: Long = 0
        var downloaded: Long = 0
        private var responseCode: Int? = 0
        private var responseMessage: String? = ""

        /**
         * Sends a HEAD request and accepts only 200 or 206. Any other code throws, with an
         * internet error if the device is offline or a server error carrying the code if it is
         * online.
         */
        private fun checkFileLength(url: URL): Long {
            with(url.openConnection() as HttpURLConnection?) {
                this?.requestMethod = "HEAD"
                setConnectionSettings(this)
                this?.connect()
                this@DownloadTask.connection = this
                if (this?.responseCode != 200 && this@DownloadTask.connection?.responseCode != 206) {
                    if (!NetworkUtils.getInstance()
                            .checkInternetConnection(applicationContext)
                    ) {
                        errorObj = DownloadObj.ErrorObj.getInternetErrorObj()
                        throw Exception(errorObj.toString())
                    } else {
                        this@DownloadTask.errorObj =
                            DownloadObj.ErrorObj.getOtherErrorObj(this@DownloadTask.connection?.responseCode)
                        throw Exception(errorObj.toString())
                    }
                }
            }
            // HttpURLConnection returns -1 when the length is unknown. run then skips its
            // early-extract path, and the space check receives a negative requirement.
            val contentLength = (this.connection?.contentLength ?: 0).toLong()
            Logger.info(TAG, "download:: fileLength:: $contentLength")

            // At this point input and output are still null, so close() only disconnects the HEAD
            // connection.
            this.close()

            return contentLength
        }

        @Throws(KeyStoreException::class, NoSuchAlgorithmException::class)
        fun getRemoteFileSize(url: String): Long {
            val client = OkHttpClient()
            val request =
                Request.Builder().url(url).head().build()
            var response: Response? = null

            return try {
                response = client!!.newCall(request).execute()
                val size = response!!.body()?.contentLength() ?: 0L
                responseCode = response!!.code()
                responseMessage = response!!.message()
                response.body()?.close()
                size
            } catch (e: IOException) {
                response?.code()
                response?.body()?.close()
                e.printStackTrace()
                0
            }
        }

        private fun checkFileSpaceAndThrow(reqStorageSpace: Long) {
            val availableStorageSpace: Long = StorageUtils.getInstance().availableMemory
            Logger.info(
                TAG,
                "checkFileSpaceAndThrow:: availableStorageSpace -> $availableStorageSpace reqStorageSpace -> $reqStorageSpace"
            )

            if (reqStorageSpace > availableStorageSpace) {
                Logger.info(TAG, "checkFileSpaceAndThrow:: low rightSpace...")
                // Available space is reported in MB
                errorObj = DownloadObj.ErrorObj.getSpaceErrorObj((availableStorageSpace / (1024 * 1024)).toInt())
                throw Exception(errorObj.toString())
            }
        }

        private fun downloadFile(url: URL, file: File, fileExists: Boolean) {
            Logger.debug(TAG, ":: new downloadfile ${url} ")

            val client: OkHttpClient? = OkHttpClient()
            Logger.debug(TAG, ":: new downloadfile ")
            val builder = Request.Builder()
            Logger.debug(TAG, ":: file exists ${file.exists()}")
            if (file.exists()) {
                downloaded = file.length()
                builder.addHeader("Range", "bytes=" + downloaded + "-")
                Logger.debug(TAG, downloaded.toString())
            }
            val request = builder.url(obj.url).build()
            val response = client!!.newCall(request).execute()

            Logger.debug(TAG, response.code().toString())

            if (response.code() == 200 || response.code() == 206) {
                Logger.debug(TAG, ":: new downloadfile222222222 ")

                val data = response.body()?.byteStream()
                val input = BufferedInputStream(data!!)
                val output = FileOutputStream(file, true)
                var total2: Long = 0

                val buffer = ByteArray(1024 * 8)
                var len: Int
                var i = -1
                this.obj.progress = (downloaded * 100 / fileLength).toInt()
                Logger.debug(TAG, ":: data $buffer, url=>${obj.url}")
                while ((input.read(buffer).also { len = it }) != -1) {
                    if (Thread.interrupted()) {
                        throw InterruptedException("download:: This thread is interrupted...")
                    } else {
                        val len1: Long = len.toLong()
                        total2 += len1

                        output.write(buffer, 0, len)

                        downloaded += len1

                        val percentage: Int = ((downloaded * 100) / fileLength).toInt()

                        if (percentage > i) {
                            this.obj.progress = percentage
                            sendBroadcastMsg(getProgressIntent(obj))

                            Logger.debug(
                                TAG,
                                "total=>" + total2 + ", count=>" + len + ", download:: This percentage..." + percentage
                            )
                            i = percentage
                        }
                    }
                }

                output.flush()
                output.close()

                input.close()

                response.body()?.close()
            } else {
                if (NetworkUtils.getInstance()
                        .checkInternetConnection(applicationContext)
                ) {
                    this@DownloadTask.errorObj =
                        DownloadObj.ErrorObj.getOtherErrorObj(response.code())
                    throw Exception(errorObj.toString())
                } else {
                    errorObj = DownloadObj.ErrorObj.getInternetErrorObj()
                    errorObj?.errorCode = response.code()
                    throw Exception(errorObj.toString())
                }
            }
        }


        private fun downloadFile(url: URL, file: File) {
            // This is the overload run calls. It resumes from the current file length and streams
            // the body into the file in 8 KB chunks.
            val connection = url.openConnection() as HttpURLConnection

            connection.requestMethod = "GET"
            setConnectionSettings(connection)

            if (file.exists()) {
                downloaded = file.length()
                Logger.info(TAG, "download:: pre-length " + obj.id + " " + downloaded)
                // Asks only for the missing tail. A file that already holds 3,000 bytes sends
                // "bytes=3000-".
                connection.setRequestProperty("Range", "bytes=$downloaded-")
                setConnectionSettings(connection)
                // When not resuming, connect is not called here. Reading responseCode below
                // connects the request implicitly.
                connection.connect()
            }
            this.connection = connection

            Logger.info(TAG, "download:: file-length " + this.connection?.getHeaderField("Content-Length"))

            if (this.connection?.responseCode == 200 || this.connection?.responseCode == 206) {
                input = BufferedInputStream(this.connection?.inputStream)
                // A 200 means the server ignored the Range header and is sending the whole file.
                // The counter restarts at zero, and the output below is opened without append,
                // which truncates the partial file.
                if (this.connection?.responseCode == 200) downloaded = 0
                // The fileLength > 0 check avoids division by zero when the size is unknown. For
                // example, 5,242,880 of 20,971,520 bytes gives 25.
                obj.progress = if (fileLength > 0) ((downloaded * 100) / fileLength).toInt() else 0
                output = FileOutputStream(file, this.connection?.responseCode == 206)

                val data = ByteArray(1024 * 8)

                var count: Int
                var percentPre = -1

                while ((input?.read(data) ?: -1).also { count = it } != -1) {
                    // Thread.interrupted() clears the interrupt flag while reading it. This is how
                    // cancel(true) from removeTask or clearQueue stops a download at the next
                    // chunk.
                    if (Thread.interrupted()) {
                        throw InterruptedException("download:: This thread is interrupted...")
                    } else {
                        val count1: Long = count.toLong()

                        downloaded += count1

                        output?.write(data, 0, count)

                        val percentage: Int = if (fileLength > 0) ((downloaded * 100) / fileLength).toInt() else 0

                        // Broadcasts only when a new whole percent is reached, so there is at most
                        // one progress update per percent rather than one per chunk.
                        if (percentage > percentPre) {

                            Logger.info(TAG, "download:: This percentage..." + percentage)
                            this.obj.progress = percentage
                            sendBroadcastMsg(getProgressIntent(this.obj))
                            percentPre = percentage
                        }
                    }
                }
            } else {
                if (!NetworkUtils.getInstance()
                        .checkInternetConnection(applicationContext)
                ) {
                    errorObj = DownloadObj.ErrorObj.getInternetErrorObj()
                    // The HTTP code is copied onto the internet error so that listeners can still
                    // see what the server answered.
                    this.connection?.responseCode?.let { errorObj?.errorCode = it }
                    throw Exception(errorObj.toString())
                } else {
                    this@DownloadTask.errorObj =
                        DownloadObj.ErrorObj.getOtherErrorObj(this@DownloadTask.connection?.responseCode)
                    throw Exception(errorObj.toString())
                }
            }
        }


        private fun extractFile(file: File) {
            // The id is recorded under the tasks lock, so a queue request made during extraction
            // is ignored rather than restarting the download.
            synchronized(this@FileDownloadService.tasks) { mRecentDownloads.add(obj.id) }
            sendBroadcastMsg(getIntermediateIntent(obj))

            val zipExtractor = ZipExtractor(file.absolutePath)
            // Extracts into the directory that holds the zip, which is obj.filePath as created in
            // run.
            zipExtractor.setFileDir(file.parentFile.absolutePath)
            Logger.debug("zipeentry extractFile", "::${file.parentFile.absolutePath}")
            try {
                zipExtractor.unzip()
            } catch (e: Exception) {
                // Any unzip failure is reported as a corrupted archive. The original exception is
                // not kept.
                errorObj = DownloadObj.ErrorObj.getCorruptedErrorObj()
                throw Exception(errorObj.toString())
            }

            Logger.info(TAG, "download:: Sleep ended...")

            sendBroadcastMsg(getCompletedIntent(obj))

            // The entry is removed without cancelling, because this code runs on the same thread
            // as the future being removed.
            this@FileDownloadService.removeTask(this.obj.id, false)

            Logger.info(TAG, "download:: Completed...")
        }

        private fun setConnectionSettings(connection: HttpURLConnection?) {
            // Timeouts are in milliseconds: 10 s to connect and 20 s between reads. A timeout
            // raises SocketTimeoutException, which the catch in run counts as lost internet.
            connection?.connectTimeout = 10000
            connection?.readTimeout = 20000
        }

        fun close() {
            if (output != null) {
                // The output is flushed before closing so that bytes written before a failure stay
                // in the file, and the next attempt can resume from them.
                output!!.flush()
                output!!.close()
            }
            if (input != null) {
                input!!.close()
            }
            if (connection != null) {
                connection!!.disconnect()
            }
        }

        override fun run() {

            try {
                // Clears any error left on the object by an earlier attempt before this one
                // starts.
                this.obj.errorObj = null
                val url = URL(obj.url)
                Logger.debug(TAG, "::url->$url")
                this.fileLength = this.checkFileLength(url)
                Logger.debug(
                    "fLength",
                    "::Length=>$fileLength, url -> ${obj.url}, response=>${responseCode}, success=>${responseMessage}"
                )


                val saveFilePath = obj.filePath
                // The file name is the last URL segment. For example, ".../packs/unit1.zip" saves
                // as "unit1.zip" inside filePath.
                val saveFileName: String = obj.url.substring(obj.url.lastIndexOf("/") + 1)

                val file = (saveFilePath ?: "").let { File(it) }
                if (!file.exists()) {
                    file.mkdirs()

                }

                val wmFile = File(file, saveFileName)

                Logger.info(TAG, "download:: url:: " + obj.url)
                Logger.info(TAG, "download:: file exists:: " + wmFile.exists())
                Logger.info(TAG, "download:: file absolutePath " + obj.id + " " + wmFile.absolutePath)

                // A file already at least as large as the remote length is treated as fully
                // downloaded, and it goes straight to extraction without any request.
                if (wmFile.exists() && fileLength > 0 && (wmFile.length() >= fileLength)) {
                    Logger.info(TAG, "download:: extractFile")
                    extractFile(wmFile)
                } else {
                    Logger.info(TAG, "download:: downloadFile")
                    // Only the missing part must fit. For a 50 MB file with 20 MB already present,
                    // 30 MB is required.
                    checkFileSpaceAndThrow(fileLength - wmFile.length())
                    downloadFile(url, wmFile)
                    Logger.info(TAG, "download:: extractFile")
                    extractFile(wmFile)
                }
            } catch (e: Exception) {
                val errorCode = responseCode

                // The first matching branch wins. An error the task set before throwing (no
                // internet, no space, server refusal, corrupted zip) is kept as it is.
                // SocketTimeoutException is itself an InterruptedIOException, so it is listed here
                // explicitly to count as a lost connection. Any other InterruptedIOException falls
                // to the next branch.
                when {
                    errorObj != null -> {
                        Logger.info(TAG, "download:: error:: case_0 -> $errorObj")
                    }
                    e is ConnectException ||
                            (e is IOException && e !is InterruptedIOException) ||
                            e is UnknownHostException ||
                            e is SocketTimeoutException -> {
                        Logger.info(
                            TAG,
                            "download:: error:: case_1 -> errorCode:: $errorCode\tNo Internet:: ${e.message}:: ${e}"
                        )

                        errorObj = DownloadObj.ErrorObj.getInternetErrorObj()
                    }
                    // Cancellation arrives here as InterruptedException. If the device is online,
                    // errorObj stays null and the task ends through the paused path below.
                    e is SocketException ||
                            e is InterruptedException ||
                            e is InterruptedIOException -> {
                        if (!NetworkUtils.getInstance()
                                .checkInternetConnection(applicationContext)
                        ) {
                            Logger.info(
                                TAG,
                                "download:: error:: case_2 -> errorCode:: $errorCode\tNo Internet:: ${e.message}"
                            )
                            errorObj = DownloadObj.ErrorObj.getInternetErrorObj()
                        } else {
                            Logger.info(
                                TAG,
                                "download:: error:: case_2 -> errorCode:: $errorCode\tOther:: ${e.message}"
                            )
                        }

                    }
                    else -> {
                        Logger.info(TAG, "download:: error:: case_3 -> errorCode:: $errorCode $e")
                        // responseCode is written only by getRemoteFileSize. If it holds 200 or
                        // 206, only a lost connection is reported. Any other value becomes a
                        // server error carrying that value.
                        if ((this.responseCode == 200) || (this.responseCode == 206)) {
                            if (!NetworkUtils.getInstance()
                                    .checkInternetConnection(applicationContext)
                            ) {
                                errorObj = DownloadObj.ErrorObj.getInternetErrorObj()
                            }
                        } else {
                            errorObj =
                                DownloadObj.ErrorObj.getOtherErrorObj(this@DownloadTask.responseCode)
                        }
                    }
                }

                // With no error, the task ends as paused. Otherwise the error copy is broadcast
                // and saved, and then the entry is removed from tasks.
                if (errorObj == null) {
                    this@FileDownloadService.removeFromQueue(obj)
                } else {
                    sendBroadcastMsg(getErrorIntent(obj, errorObj!!))
                    Thread.sleep(50)
                    this@FileDownloadService.removeTask(obj.id)
                }
            } finally {
                // Always runs, so the connection and any open streams are released on success, on
                // error and on cancellation.
                close()
            }
        }
    }
}
