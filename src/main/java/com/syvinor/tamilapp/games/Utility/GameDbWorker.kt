/*
 * Runs the games' progress-database work on one background HandlerThread. init opens the DAO,
 * loads the record for key and passes its game list to the listener on that thread. saveGameArray
 * queues changes to a record. Every task goes through mBgHandler, so tasks run one at a time in
 * the order they were posted. A save posted before init or after destroy is skipped, because the
 * handler is null then.
 */
package com.syvinor.tamilapp.games.Utility

import android.os.Handler
import android.os.HandlerThread
import com.syvinor.tamilapp.roomdb.AppDatabase
import com.syvinor.tamilapp.roomdb.progressreportdb.GameDb
import com.syvinor.tamilapp.roomdb.progressreportdb.ProgressReportDao

object GameDbWorker {
    private var mBgHandler: Handler? = null
    private var mHT: HandlerThread? = null
    private var mGameDb: GameDb? = null
    private var progressDb: ProgressReportDao? = null

    interface BackgroundEndListener {
        fun onBackGroundEnd(array: ArrayList<String>?)
    }


    fun init(threadName: String?, key: String?, listener: BackgroundEndListener?) {
        // A worker still running from an earlier init finishes its queued saves, then stops.
        mHT?.quitSafely()
        mHT = HandlerThread(threadName)
        mHT!!.start()
        mBgHandler = mHT?.looper?.let { Handler(it) }
        mBgHandler?.post {
            progressDb = AppDatabase.getDatabase().daoProgress()
            mGameDb= progressDb?.getGameDb(key)
            listener?.onBackGroundEnd(mGameDb?.gameList)
        }
    }

    fun destroy() {
        // Drops any queued saves, unlike the quitSafely call in init.
        mBgHandler?.removeCallbacksAndMessages(null)
        mBgHandler = null
        mHT?.quit()
        mHT = null

    }

    fun saveGameArray(key: String, value: ArrayList<String>, isClear: Boolean) {
        mBgHandler?.post {
            // The record is read inside the task, so any saves posted before this one have already
            // run.
            val gameDb= progressDb?.getGameDb(key)
            if(gameDb!=null){
                // isClear replaces the stored list with this one instead of adding to it.
                if(isClear){
                    gameDb.gameList.clear()
                }
                for(item in value){
                    gameDb.addGameList(item)
                }
                progressDb?.updateGame(gameDb)
            }
            else{
                progressDb?.addGame(GameDb(key,value))
            }

        }

    }


}
