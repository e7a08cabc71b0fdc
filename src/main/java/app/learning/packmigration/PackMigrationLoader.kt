/*
 * Moves packs from the old game and colouring-book folders into the learning directory, renaming
 * each pack from its old PackUrl-based id to the referenceId given by a bundled migration table.
 * loadInBackground checks that at least one old location exists, parses that table and the stored
 * plist JSON, then runs migrateGamePack and migrateCBPack. Each one matches plist packs against
 * the folder listing, renames and copies a folder or moves a zip, and copies the pack key
 * preference over to the new id. It then passes the migrated ids to migrationCommonFun, which
 * deletes the old folders and records the ids in a preference set. The loader's result is an empty
 * string on both return paths, so it only signals that the work is done.
 */
package app.learning.packmigration

import android.content.Context
import androidx.loader.content.AsyncTaskLoader
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.learning.manager.LanguageDataLoader
import com.syvinor.tamilapp.learning.manager.LearningConstants
import com.syvinor.tamilapp.learning.model.CBPack
import com.syvinor.tamilapp.learning.model.CBPackRef
import com.syvinor.tamilapp.learning.model.GamePack
import com.syvinor.tamilapp.learning.model.GamePackRef
import com.syvinor.tamilapp.learning.model.LearningMigration
import com.syvinor.tamilapp.manager.FileManager
import com.syvinor.tamilapp.utility.PreferenceData
import json.JsonConverter
import logging.Logger
import java.io.File

/**
 * The Any result carries no data; callers only learn that the background migration has finished.
 */
class PackMigrationLoader(context: Context) : AsyncTaskLoader<Any>(context) {

    override fun loadInBackground(): Any? {

        val gameSourcePath = FileManager.getInstance()
            .getAppRootPath(context, FileManager.getInstance().mGameDir)
        val cbSourcePath = FileManager.getInstance()
            .getAppRootPath(context, FileManager.getInstance().mColorPackDir)
        val cbSavedSourcePath = FileManager.getInstance()
            .getAppRootPath(context, FileManager.getInstance().CB_SavedColoring)
        val freeDrawSourcePath = FileManager.getInstance()
            .getAppRootPath(context, FileManager.getInstance().CB_SavedDrawing)

        var gameSavedPath=File(gameSourcePath)
        var cbPath=File(cbSourcePath)
        var cbSavedPath=File(cbSavedSourcePath)
        var freeDrawSavedPath=File(freeDrawSourcePath)

        Logger.log(TAG,"gameSavedPath:: $gameSavedPath");
        Logger.log(TAG,"cbPath:: $cbPath");
        Logger.log(TAG,"cbSavedPath:: $cbSavedPath");
        Logger.log(TAG,"freeDrawSavedPath:: $freeDrawSavedPath");

        // If none of the four old locations exists, nothing is parsed and no preference is
        // touched; any one existing folder is enough to continue.
        if (!gameSavedPath.exists() && !cbPath.exists() && !cbSavedPath.exists() && !freeDrawSavedPath.exists()) {
            return ""
        }

        // The learningMigration list is read by position: migrateCBPack uses its first entry and
        // migrateGamePack its last, so the order of entries in this raw resource matters.
        val jsonPackJson = LanguageDataLoader.loadJSONFromRaw(context, R.raw.packs_migrate)
        // When parsing yields null, the let block is skipped and no pack is moved.
        val obj:LearningMigration? = JsonConverter().fromJson<LearningMigration>(jsonPackJson, LearningMigration::class.java)
        obj?.let { learningMigration ->

            FileManager.getInstance().readPlistDataFromFile(context, FileManager.getInstance().mPlistFileName)?.let { jsonPreGame ->  // Pack Migration to Learning page
                if (jsonPreGame.isNotEmpty() && gameSavedPath.exists()) {
                    // Game packs move only when the stored plist text is non-empty and the game
                    // folder exists.
                    migrateGamePack(jsonPreGame, learningMigration)
                }
                // The saved-colouring folder is also where colourings are saved now, so this runs
                // only while the kept plist still lists the old colouring packs.
                if (jsonPreGame.contains("\"ColoringBook\"") && (cbPath.exists() || cbSavedPath.exists())) {
                    // A raw substring test on the plist text for the quoted key "ColoringBook",
                    // not a parsed field.
                    migrateCBPack(jsonPreGame, learningMigration)
                }
            }
        }
        return ""
    }

    private fun migrateGamePack(jsonPreGame:String, obj: LearningMigration){
        // The same plist text is parsed as GamePackRef, and the !! below throws if that parse
        // returns null.
        val oldObj:GamePackRef? = JsonConverter().fromJson<GamePackRef>(jsonPreGame, GamePackRef::class.java)
        val oldUserGameDir = FileManager.getInstance().getGameDir(context)
        if (!oldUserGameDir.isDirectory) {
            return
        }
        // list() gives bare entry names, not paths, which the matching below compares against
        // PackUrl.
        val oldUserDownloadClrPackList = oldUserGameDir.list()
        if (oldUserDownloadClrPackList.isEmpty()) {
            return
        }
        Logger.log("GamePackDir", "oldUserClrPackDirList ->" + oldUserDownloadClrPackList.contentToString())
        val mOldUserDownloadClrPackFilterList = ArrayList<GamePack>()
        oldObj!!.Game.GamePacks.forEach { y ->
            val list = oldUserDownloadClrPackList.filter { it.isNotEmpty() && it.contains(y.PackUrl) }
            if (list.isNotEmpty()) {
                mOldUserDownloadClrPackFilterList.add(y)
            }
        }

        Logger.log("GamePackDir", "mOldUserDownloadClrPackFilterList ->$mOldUserDownloadClrPackFilterList")
        if (mOldUserDownloadClrPackFilterList.isEmpty()) { return }

        val arrayListOfPaths = ArrayList<String>()

        mOldUserDownloadClrPackFilterList.forEach { it ->

            val gameRefData = obj.learningMigration.last().packs.filter { z ->  z.packId == it.PackUrl }
            val sourceFilePath = gameRefData.first().packId
            val destFileName = gameRefData.first().referenceId

            Logger.log("GamePackDir gameRefData  ", "->$gameRefData,  ${gameRefData.first().referenceId}, ${gameRefData.first().packId},  ${it.PackUrl} ")

            val gameDir = FileManager.getInstance().getGameDir(context)
            val sourceRoot = "$gameDir${File.separator}$sourceFilePath"
            var directory = File(sourceRoot)

            val gameDirZip= "${FileManager.getInstance().getGameDir(context)}" + File.separator + "$sourceFilePath.zip"
            var zipDirectory = File(gameDirZip)
            Logger.log("GamePackDir Folder ", "->$gameDir${File.separator}$sourceFilePath , rename to ->${LearningConstants.getLearningDir(context)}")
            // For pack "abc" with referenceId "r1", gameDir/abc is renamed to gameDir/r1 and then
            // copied to learningDir/r1; the copy in gameDir stays until migrationCommonFun deletes
            // it.
            if (directory.isDirectory) {
                val rename = "${FileManager.getInstance().getGameDir(context)}${File.separator}$destFileName"
                val renameFile = File(rename)
                if (directory.renameTo(renameFile)) {
                    val destRoot = "${FileManager.getInstance().getGameDir(context)}${File.separator}$destFileName"
                    Logger.log("GamePackDir Folder renamed success ", "->$destRoot , rename to ->${LearningConstants.getLearningDir(context)}")
                    FileManager.getInstance().copyDirectory(File(destRoot),File(LearningConstants.getLearningDir(context).toString() + File.separator + destFileName))
                    // The value stored under "<PackId>-%-pack_key" is stored again under the
                    // referenceId, so the pack keeps its key after the rename.
                    PreferenceData.getInstance().setData(destFileName, PreferenceData.getInstance().getData(it.PackId + "-%-pack_key"))
                    arrayListOfPaths.add(destFileName)
                }
            } else if (zipDirectory.isFile){
                directory= File("${LearningConstants.getLearningDir(context)}" + File.separator + "$destFileName.zip")
                if (zipDirectory.renameTo(directory)) {
                    LearningConstants.getLearningDir(context)
                    PreferenceData.getInstance().setData(destFileName, PreferenceData.getInstance().getData(it.PackId + "-%-pack_key"))
                    arrayListOfPaths.add(destFileName)
                }
            }

        }
        // Migrated packs are removed from the old game directory once the learning directory
        // exists; packs that were not matched or failed to rename stay in place.
        migrationCommonFun(oldUserGameDir, arrayListOfPaths)
    }

    /**
     * Works in two phases: first the saved colourings, then the downloaded colour packs. The
     * second phase runs even if the first one moved nothing.
     */
    private fun migrateCBPack(jsonPreCBDefaultPacks: String, obj: LearningMigration){
        val oldObj = JsonConverter().fromJson<CBPackRef>(jsonPreCBDefaultPacks, CBPackRef::class.java)

        val savedPath = FileManager.getInstance().getSavedColoringRootDirectory(context)
        if (savedPath.toString().isNotEmpty() &&  savedPath.isDirectory) {
            val savedFilesList = savedPath.list()
            // Matching here is by exact name, since contains on the name array tests equality,
            // unlike the substring match used for downloaded packs.
            val mFilterOldList = oldObj!!.ColoringBook.CBPacks.filter { z ->
                savedFilesList.contains(z.PackUrl)
            }
            Logger.debug("mFilterOldList ", " mFilterOldList  ${mFilterOldList.size} $mFilterOldList ")

            mFilterOldList.forEach { it ->
                val olddat = obj.learningMigration.first().packs.filter { z -> z.packId == it.PackUrl }
                val sourceFilePath = olddat.first().packId
                val destFileName = olddat.first().referenceId
                Logger.log("mFilterOldList olddat  ", "->$olddat,  ${olddat.first().referenceId}, ${olddat.first().referenceId},  ${it.PackUrl} ")

                    // rename old directory
                    val sourceRoot = "${FileManager.getInstance().getSavedColoringRootDirectory(context)}${File.separator}$sourceFilePath"

                    var directory = File(sourceRoot)

                Logger.log("mFilterOldList old ", "->${FileManager.getInstance().getSavedColoringRootDirectory(context)}${File.separator}$sourceFilePath , rename to ->${FileManager.getInstance().getCurrentColoringRootDirectory(context, destFileName)}")
                Logger.log("mFilterOldList old ", "->${FileManager.getInstance().getSavedColoringRootDirectory(context)}${File.separator}$sourceFilePath , rename to ->${LearningConstants.getLearningDir(context)}${File.separator}$destFileName${File.separator}saved")
                // The folder is first renamed under the current colouring root, then copied to
                // learningDir/<referenceId>/saved, and the renamed folder is then removed, so the
                // saved colouring remains only in the learning directory.
                if (directory.isDirectory && directory.renameTo(FileManager.getInstance().getCurrentColoringRootDirectory(context, File.separator + destFileName))) {
                    // rename folder success
                    val destPath = FileManager.getInstance().getCurrentColoringRootDirectory(context, File.separator + destFileName)
                    FileManager.getInstance().copyDirectory(destPath, File(LearningConstants.getLearningDir(context).toString() + File.separator + destFileName+ File.separator + "saved"))
                    FileManager.removeDirectory(FileManager.getInstance().getCurrentColoringRootDirectory(context, File.separator + destFileName))
                }

            }
        }

        // Phase two returns early when the colour pack folder is missing or empty, without
        // updating the migrated-id set.
        val oldUserDownloadClrPackDir = FileManager.getInstance().getColorPackDir(context)
        if (!oldUserDownloadClrPackDir.isDirectory){
            return
        }

        val oldUserDownloadClrPackDirList = oldUserDownloadClrPackDir.list()
        if (oldUserDownloadClrPackDirList.isEmpty()) {
            return
        }
        Logger.log("ClrpackDir", "oldUserClrPackDirList ->" + oldUserDownloadClrPackDirList.contentToString())

        val mOldUserDownloadClrPackFilterList = ArrayList<CBPack>()
        oldObj!!.ColoringBook.CBPacks.forEach { y ->
            val list = oldUserDownloadClrPackDirList.filter { it.isNotEmpty() && it.contains(y.PackUrl) }
            if (list.isNotEmpty()) {
                mOldUserDownloadClrPackFilterList.add(y)
            }
        }

        Logger.log("ClrpackDir", "mOldUserDownloadClrPackFilterList ->$mOldUserDownloadClrPackFilterList")
        if (mOldUserDownloadClrPackFilterList.isEmpty()) { return }

        val arrayListOfPaths = ArrayList<String>()
        // type is used only in the log line below.
        val type = obj.learningMigration.first().type

        mOldUserDownloadClrPackFilterList.forEach { it ->

            val gameRefData = obj.learningMigration.first().packs.filter { z ->  z.packId == it.PackUrl }
            val sourceFilePath = gameRefData.first().packId
            val destFileName = gameRefData.first().referenceId

            Logger.log("ClrpackDir gameRefData  ", "->$gameRefData,  ${gameRefData.first().referenceId}, ${gameRefData.first().packId},  ${it.PackUrl} ")
            val sourceRoot = "${FileManager.getInstance().getColorPackDir(context)}${File.separator}$sourceFilePath"

            var directory = File(sourceRoot)

            val gameDirZipPath= "${FileManager.getInstance().getColorPackDir(context)}" + File.separator + "$sourceFilePath.zip"
            var zipDirectory = File(gameDirZipPath)

            Logger.log("ClrpackDir Folder ", "->$sourceRoot , rename to ->${LearningConstants.getLearningDir(context)}${File.separator}$type${File.separator}$destFileName")
            // The same two cases as for games apply: a folder is renamed and copied, a zip is
            // moved. In each case the id is recorded only after a successful renameTo.
            if (directory.isDirectory){
                val rename = "${FileManager.getInstance().getColorPackDir(context)}${File.separator}$destFileName"
                val renameFile = File(rename)
                if (directory.renameTo(renameFile)) {
                    // rename folder success
                    var FromPath = File("${FileManager.getInstance().getColorPackDir(context)}" + File.separator + destFileName)
                    FileManager.getInstance().copyDirectory(FromPath, File(LearningConstants.getLearningDir(context).toString() + File.separator + destFileName))
                    // Colour packs carry over the key stored under "<PackTitle>-%-pack_key", while
                    // game packs use PackId.
                    PreferenceData.getInstance().setData(destFileName, PreferenceData.getInstance().getData(it.PackTitle + "-%-pack_key"))
                    arrayListOfPaths.add(destFileName)
                }
            } else if (zipDirectory.isFile) {
                directory= File("${LearningConstants.getLearningDir(context)}" + File.separator + "$destFileName" + ".zip")
                if (zipDirectory.renameTo(directory)) {
                    PreferenceData.getInstance().setData(destFileName, PreferenceData.getInstance().getData(it.PackTitle + "-%-pack_key"))
                    arrayListOfPaths.add(destFileName)
                }
            }
        }

        migrationCommonFun(oldUserDownloadClrPackDir, arrayListOfPaths)
    }

    private fun migrateFreeDraw(obj: LearningMigration){
        val destFileName = obj.learningMigration[1].id

        val sourceRootFree = "${FileManager.getInstance().getSavedDrawingDir(context)}"
        val directoryFree = File(sourceRootFree)
        if (directoryFree.isDirectory){
            FileManager.getInstance().copyDirectory(directoryFree, File(LearningConstants.getLearningDir(context).toString() + File.separator + destFileName))
            FileManager.removeDirectory(directoryFree)
        }
    }

    /**
     * Migrated packs are deleted from the source only when the learning directory exists. The migrated ids are merged
     * into the stored set, so earlier entries are kept and duplicates collapse.
     */
    private fun migrationCommonFun(path:File, listOfMigratedPackId:ArrayList<String>){
        // When the learning directory is missing, the source folders stay in place, but the ids
        // below are still added to the set.
        if ( LearningConstants.getLearningDir(context).isDirectory){
            listOfMigratedPackId.forEach { id ->
                val migrated = File(path, id)
                if (migrated.isDirectory) {
                    FileManager.removeDirectory(migrated)
                }
            }
        }
        // An empty list leaves the stored set unchanged.
        if (listOfMigratedPackId.isNotEmpty()){
            val childItems = PreferenceData.getInstance().getStringSet("learning_child_activity_items",
                HashSet()
            )
            childItems.addAll(listOfMigratedPackId)
            PreferenceData.getInstance().setStringSet("learning_child_activity_items", childItems)
        }

    }

    companion object {
        const val ID = 200
        const val TAG = "PackMigrationLoader"
    }
}
