/*
 * Turns downloaded learning-pack data into the model objects that the learning screens show, and
 * decides which packs, activities and game levels count as supported. Type checks compare the
 * type, tracing type, game type and game mode strings against fixed values. The builders use those
 * checks to pick a model and to verify its files on disk. When files are missing, they delete the
 * folder and return a LearnActivityObj carrying a DownloadObj, so the asset can be fetched again.
 * URLs join VideoLibrary's base learning URL with the parent id, the activity id and a file name,
 * while the sorting helpers interleave game levels into mixed packs and move entries listed as new
 * to the front.
 */
package com.syvinor.tamilapp.learning.util

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.webkit.URLUtil
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.learning.manager.LanguageDataLoader
import com.syvinor.tamilapp.learning.manager.LearningConstants
import com.syvinor.tamilapp.learning.model.DownloadObj
import com.syvinor.tamilapp.learning.model.LActCBObj
import com.syvinor.tamilapp.learning.model.LActGameLevelObj
import com.syvinor.tamilapp.learning.model.LActGameObj
import com.syvinor.tamilapp.learning.model.LActMixedGameObj
import com.syvinor.tamilapp.learning.model.LActTracingCharObj
import com.syvinor.tamilapp.learning.model.LActTracingObj
import com.syvinor.tamilapp.learning.model.LGameItems
import com.syvinor.tamilapp.learning.model.LMatchingGameObj
import com.syvinor.tamilapp.learning.model.LMemoryGameObj
import com.syvinor.tamilapp.learning.model.LNewPackObj
import com.syvinor.tamilapp.learning.model.LearnActivityObj
import com.syvinor.tamilapp.learning.model.LearnPackObj
import com.syvinor.tamilapp.learning.model.PathTraceObj
import com.syvinor.tamilapp.learning.model.TamilLearnGames
import com.syvinor.tamilapp.manager.AssetFileManager
import com.syvinor.tamilapp.manager.FileManager
import com.syvinor.tamilapp.model.VideoLibrary
import com.syvinor.tamilapp.utility.DeviceConfig
import com.syvinor.tamilapp.utility.PreferenceData
import com.syvinor.tamilapp.utility.RegexValidator
import com.google.gson.Gson
import logging.Logger
import org.json.JSONObject
import java.io.File
import java.io.OutputStream

class PackUtil {

    /**
     * Every helper lives in the companion object and holds no state of its own between calls. They
     * only read from the FileManager, PreferenceData, VideoLibrary and DeviceConfig singletons.
     */
    companion object {
        const val TAG: String = "PackUtil"

        /**
         * Reads the bgColor string from whichever of the five model types is passed, and hands it
         * to RegexValidator.returnValidColor together with the default color resource resolved
         * through ContextCompat. Any other type, or null, supplies a null string. The default
         * resource is resolved only after the context check, so a null context returns 0 without
         * touching resources.
         */
        public fun getActivityBgColor(
            mContext: Context?,
            mObject: Any?,
            @ColorRes defColor: Int = R.color.learn_root_bg
        ): Int {
            if (mContext == null) return 0

            val bgColor: String? = when (mObject) {
                is LearnActivityObj -> mObject.bgColor
                is LActTracingObj -> mObject.bgColor
                is LActCBObj -> mObject.bgColor
                is LActGameObj -> mObject.bgColor
                is LearnPackObj -> mObject.bgColor
                else -> null
            }

            return RegexValidator.returnValidColor(
                bgColor,
                ContextCompat.getColor(mContext, defColor)
            )
        }

        /**
         * Only tracing models supply a color here. A LearnActivityObj counts only when
         * isTracingActivity holds for it, whereas a LActTracingObj always gives its tracingColor.
         * Everything else passes null, with defColor (blue unless given) as the fallback argument.
         */
        public fun getActivityPrimaryColor(
            mObject: Any?,
            defColor: Int = Color.BLUE
        ): Int {
            val tracingColor: String? = if (mObject is LearnActivityObj) {
                if (isTracingActivity(mObject)) mObject.tracingColor else null
            } else if (mObject is LActTracingObj) {
                mObject.tracingColor
            } else {
                null
            }
            return RegexValidator.returnValidColor(tracingColor, defColor)
        }

        /**
         * Returns the id that the sorting helpers compare against what's-new entries. For a
         * LActGameObj the levelId is returned rather than an id field. Unknown types and null give
         * an empty string, and a null field is also mapped to an empty string at the end.
         */
        public fun getActivityId(mObject: Any?): String {
            var id: String? = ""

            if (mObject != null) {
                id = when (mObject) {
                    is LearnActivityObj -> mObject.id
                    is LActTracingObj -> mObject.id
                    is LActCBObj -> mObject.id
                    is LActGameObj -> mObject.levelId
                    is LearnPackObj -> mObject.id
                    else -> ""
                }
            }

            return id ?: ""
        }

        /**
         * LActGameObj is not among the handled types here, so a game object yields an empty type,
         * unlike getActivityId and getThumb, which both handle it.
         */
        public fun getActivityType(mObject: Any?): String {
            var type: String? = ""

            if (mObject != null) {
                type = when (mObject) {
                    is LearnActivityObj -> mObject.type
                    is LActTracingObj -> mObject.type
                    is LActCBObj -> mObject.type
                    is LearnPackObj -> mObject.type
                    else -> ""
                }
            }

            return type ?: ""
        }

        /**
         * Returns the thumb field of the model as stored. The LActCBObj field is nullable and is
         * mapped to an empty string, as are unknown types and null.
         */
        public fun getThumb(mObject: Any?): String {
            var thumb: String = ""

            if (mObject != null) {
                thumb = when (mObject) {
                    is LearnActivityObj -> mObject.thumb
                    is LActTracingObj -> mObject.thumb
                    is LActCBObj -> mObject.thumb ?: ""
                    is LActGameObj -> mObject.thumb
                    is LearnPackObj -> mObject.thumb
                    else -> ""
                }
            }

            return thumb ?: ""
        }

        /**
         * Unique ids are read from the four activity-level models only; a LearnPackObj, like any
         * other type, yields an empty string.
         */
        public fun getUniqueId(mObject: Any?): String {
            var id: String? = ""

            if (mObject != null) {
                id = when (mObject) {
                    is LearnActivityObj -> mObject.uniqueId
                    is LActTracingObj -> mObject.uniqueId
                    is LActCBObj -> mObject.uniqueId
                    is LActGameObj -> mObject.uniqueId
                    else -> ""
                }
            }

            return id ?: ""
        }

        /**
         * Builds a pack thumbnail URL as base learning URL + pack id + "/" + thumb, so pack id P1
         * with thumb p.png gives the base followed by P1/p.png. The base is read from VideoLibrary
         * on every call.
         */
        public fun getPackUrl(mObject: LearnPackObj): String {
            val url: String = VideoLibrary.getInstance().getmBaseLearningUrl() + mObject.id + "/" + mObject.thumb
            Logger.d(TAG, "getPackUrl:: $url")
            return url
        }

        /**
         * Same construction as the overload above, for callers that hold only the parent id and
         * the file name.
         */
        public fun getPackUrl(parentId: String, thumbName: String): String {
            val url: String = VideoLibrary.getInstance().getmBaseLearningUrl() + parentId + "/" + thumbName
            Logger.d(TAG, "getPackUrl:: $url")
            return url
        }

        /**
         * Activity files sit one level below their pack, so the URL is base + parentId + "/" + id
         * + "/" + thumb. Passing an empty thumb, as getLActGameObjs does, leaves a trailing slash
         * to which a level file name is appended.
         */
        public fun getActivityUrl(parentId: String, id: String, thumb: String): String {
            val url: String = VideoLibrary.getInstance().getmBaseLearningUrl() + parentId + "/" + id + "/" + thumb
            Logger.d(TAG, "getActivityUrl:: $url")
            return url
        }

        /**
         * Gives the id of the pack that owns the object. For a LearnPackObj its own id is
         * returned, so a pack and its activities report the same parent id.
         */
        public fun getParentId(mObject: Any?): String {
            var parentId: String? = ""

            if (mObject != null) {
                parentId = when (mObject) {
                    is LearnActivityObj -> mObject.parentId
                    is LActTracingObj -> mObject.parentId
                    is LActCBObj -> mObject.parentId
                    is LActGameObj -> mObject.parentId
                    is LearnPackObj -> mObject.id
                    else -> ""
                }
            }

            return parentId ?: ""
        }

        /**
         * Picks the asset file name for the current density by matching the check_dp string
         * resource against fixed bucket names. Coloring activities take low_2x for xxhdpi and
         * xxxhdpi, low_1x for ldpi through xhdpi, and high_1x for any other value. All other
         * activities take _1x for the listed buckets and _2x otherwise, sw720dp mdpi included. A
         * null context, activity or assetObj, or a null chosen name, gives an empty string, which
         * removeUnsupportedActivities treats as unsupported.
         */
        public fun getAssetName(context: Context?, mObject: LearnActivityObj?): String {
            var assetName = ""

            val assetObj = mObject?.assetObj
            if (context != null && mObject != null && assetObj != null) {
                val dpi = context.resources.getString(R.string.check_dp)
                Logger.i("Tablet", "Device ratio:" + DeviceConfig.DeviceRatio)
                val dpiAssetName = if (isCbActivity(mObject)) {
                    val assetName1 = when (dpi) {
                        "valuesxxhdpi", "valuesxxxhdpi" -> assetObj.low_2x
                        "valueshdpi", "valuesmdpi", "valuesxhdpi", "valuesldpi" -> assetObj.low_1x
                        else -> assetObj.high_1x
                    }
                    assetName1
                } else {
                    Logger.i("Tablet", "TracingActivity")
                    Logger.i("Tablet", "TracingActivity dpiString:" + dpi)
                    val assetNamex = when (dpi) {
                        "valuesxhdpi", "valuesxxhdpi", "valueshdpi", "valuesmdpi", "valuesldpi", "values600dpimdpi", "valuesxxxhdpi" -> assetObj._1x
                        "valuessw720dpimdpi" -> assetObj._2x
                        else -> assetObj._2x
                    }
                    assetNamex
                }
                assetName = dpiAssetName ?: ""

                Logger.d(TAG, "getAssetName:: $assetName")
            }

            return assetName
        }

        /**
         * Maps a level to the demo type number passed into LActGameObj. MEDIUM matching gives 1,
         * memory in any of the four modes gives 2, and HARD matching gives 3. Everything else,
         * such as EASY matching, gives 0. The memory branch never overlaps a matching branch
         * because the game types differ.
         */
        private fun getDemoType(level: LActGameLevelObj): Int {
            val gameMode = level.gameMode
            val gameType = level.gameType

            if (gameMode == "MEDIUM" && gameType == "MATCHING")
                return 1
            else if ( (gameMode == "EASY" ||  gameMode == "MEDIUM" || gameMode == "HARD" || gameMode == "EXTREME" ) && gameType == "MEMORY")
                return 2
            else if (gameMode == "HARD" && gameType == "MATCHING")
                return 3

            return 0
        }

        /**
         * Builds the per-mode settings object passed to LActGameObj, using fixed arguments for
         * each mode. Only HARD and EXTREME memory depend on the screen: a
         * DeviceConfig.DeviceScreenSize of "large" gives 3 and 4 as the first two arguments, any
         * other size gives 2 and 6. Every level reaching this from getLActGameObjs has passed
         * isMemoryGameLevel or isMatchingGameLevel, and all those combinations have a branch here.
         * The empty string is therefore returned only for other pairs, such as EXTREME matching.
         */
        private fun getGameType(level: LActGameLevelObj): Any {
            val row: Int = if (DeviceConfig.DeviceScreenSize == "large") 3 else 2
            val col: Int = if (DeviceConfig.DeviceScreenSize == "large") 4 else 6

            val gameMode = level.gameMode
            val gameType = level.gameType

            if (gameMode == "EASY" && gameType == "MATCHING")
                return LMatchingGameObj(4, gameMode, 4)
            else if (gameMode == "MEDIUM" && gameType == "MATCHING")
                return LMatchingGameObj(5, gameMode, 4)
            else if (gameMode == "HARD" && gameType == "MATCHING")
                return LMatchingGameObj(7, gameMode, 5)
            else if (gameMode == "EASY" && gameType == "MEMORY")
                return LMemoryGameObj(2, 3, gameMode, 6)
            else if (gameMode == "MEDIUM" && gameType == "MEMORY")
                return LMemoryGameObj(2, 4, gameMode, 8)
            else if (gameMode == "HARD" && gameType == "MEMORY")
                return LMemoryGameObj(row, col, gameMode, 12)
            else if (gameMode == "EXTREME" && gameType == "MEMORY")
                return LMemoryGameObj(row, col, gameMode, 12)

            return ""
        }

        /**
         * Returns the folder holding one game mode's assets: learning directory, game id, then the
         * Assets and Android subfolders, followed by the mode name and a slash. An unrecognised or
         * null mode leaves the path ending at the Android folder. The context must be non-null
         * because of the !! operator.
         */
        public fun getGameModePath(gameObj: LActGameObj, context: Context?): String? {
            var path = LearningConstants.getLearningDir(context!!).toString() + File.separator + gameObj.id + "/Assets//Android/"
            when (gameObj.gameMode) {
                "MEDIUM" -> path = path + "MEDIUM/"
                "EXTREME" -> path = path + "EXTREME/"
                "EASY" -> path = path + "EASY/"
                "HARD" -> path = path + "HARD/"
            }
            return path
        }

        /**
         * Lists the coloring pages of a downloaded coloring activity whose dir holds blank, hint
         * and saved folders. Each page is a file in blank. Its hint file is found by passing the
         * same name under hint through FileManager.getFileExtension. A file of the same name in
         * saved is its saved copy. Returns null only when dir itself is missing.
         */
        public fun getLActCBObjs(dir: File, parentId: String?, activity: LearnActivityObj): ArrayList<Any>? {
            if (!dir.exists()) return null

            val savedPath = File(dir,"saved")
            val blankPath = File(dir,"blank")
            val hintPath = File(dir,"hint")

            val arrList: ArrayList<Any> =  ArrayList<Any>()

            // A missing or unreadable blank folder makes listFiles return null, which is treated
            // as having no pages. Entries whose name contains .DS_Store are skipped.
            for (file in blankPath.listFiles() ?: emptyArray()) {
                if(file.name.contains(".DS_Store"))
                    continue
                //IF COLORING DATA EXIST, IT WILL ADD TO ARRAY

                val hint = File(FileManager.getInstance().getFileExtension(File(hintPath,file.name).absolutePath))
                val blank = File(blankPath,file.name)
                val saved = File(savedPath ,file.name)

                // A page is kept only when both its hint and its blank file exist. The saved path
                // is null when there is no saved copy. The timestamp comes from the saved file if
                // present and from the blank file otherwise, so a saved page carries the time of
                // its last save.
                if (hint.exists() && blank.exists()) arrList.add(LActCBObj(activity.id,activity.uniqueId,file.name,parentId?:"",activity.type,activity.title,activity.bgColor,getActivityUrl(activity.parentId, activity.id, activity.thumb),blank.absolutePath,hint.absolutePath, if (saved.exists()) saved.absolutePath else  null,if (saved.exists()) saved.lastModified() else  file.lastModified(),savedPath,activity.new))
            }

            // A folder without a usable page is deleted, so later checks such as
            // checkCbActivityExist report it as missing. The empty list is still returned, not
            // null.
            if (arrList.isEmpty()) {
                if (dir.exists())
                dir.deleteRecursively()
            }

            return arrList
        }

        /**
         * Standalone variant for a coloring pack outside a learning pack. Pages come from
         * FileManager's color-pack folder for this id, while saved copies are looked up in a
         * separate saved-coloring folder under the same id. The id fills the id, unique id and
         * parent id slots, and the type is fixed to FUN COLORING. The title is empty, and the
         * slots that getLActCBObjs fills with bgColor and the activity URL are null.
         */
        public fun getStandaloneCBObjs(context: Context, id: String): ArrayList<Any>? {

            val actRootDir = FileManager.getInstance().getAppRootPath(context,FileManager.getInstance().mColorPackDir,id)
            val dir = File(actRootDir)

            if (!dir.exists()) return null

            val savedRootDir = FileManager.getInstance().getAppRootPath(context,FileManager.getInstance().CB_SavedColoring,id)
            val savedPath = File(savedRootDir)

            val blankPath = File(dir,"blank")
            val hintPath = File(dir,"hint")

            val arrList: ArrayList<Any> =  ArrayList<Any>()

            for (file in blankPath.listFiles() ?: emptyArray()) {
                if(file.name.contains(".DS_Store"))
                    continue
                //IF COLORING DATA EXIST, IT WILL ADD TO ARRAY

                val hint = File(FileManager.getInstance().getFileExtension(File(hintPath,file.name).absolutePath))
                val blank = File(blankPath,file.name)
                val saved = File(savedPath ,file.name)

                if (hint.exists() && blank.exists()) arrList.add(LActCBObj(id,id,file.name,id,"FUN COLORING","",null,null,blank.absolutePath,hint.absolutePath, if (saved.exists()) saved.absolutePath else  null,if (saved.exists()) saved.lastModified() else  file.lastModified(),savedPath))
            }

            // As in getLActCBObjs, an empty result removes the pack folder. The saved-coloring
            // folder is left untouched.
            if (arrList.isEmpty()) {
                if (dir.exists()) dir.deleteRecursively()
            }

            return arrList
        }

        /**
         * Builds the tracing model for a single character, shape or number. When
         * checkTracingCharExists finds <id>.json and <id>.png in dir, Gson parses the JSON into a
         * PathTraceObj, which becomes the only LActTracingCharObj in the list; tracingType,
         * tracingObject and voiceText must then be non-null. Otherwise the folder is deleted and a
         * placeholder LearnActivityObj rooted at dir's parent is returned. Callers therefore
         * receive either a LActTracingObj or a LearnActivityObj and must check which.
         */
        public fun getLActTracingObj(context: Context, dir: File, baseObjBuilderUrl: String?,  parentId: String?, activity: LearnActivityObj): Any {
            if (checkTracingCharExists(dir, activity)) {
                Logger.d("LActivityVM", "checkTracingCharExists true")

                val mPathTraceObj: PathTraceObj = Gson().fromJson(LanguageDataLoader.loadJSONFromPath(context, File(dir, activity.id + ".json").absolutePath), PathTraceObj::class.java)
                val objList: ArrayList<LActTracingCharObj> = ArrayList<LActTracingCharObj>()
                objList.add(LActTracingCharObj(activity.tracingColor, File(dir, activity.id + ".json").absolutePath, File(dir, activity.id + ".png").absolutePath, mPathTraceObj.sprites,
                    mPathTraceObj.spritesText, mPathTraceObj.objectLabel,
                    mPathTraceObj.spriteActionsType, mPathTraceObj.actionAnimationCount, LearningConstants.getAlignmentType(activity),false))
                return LActTracingObj(activity.id, activity.uniqueId, parentId?:"", activity.type, activity.tracingType!!, activity.tracingObject!!, activity.voiceText!!, activity.title, getActivityUrl(activity.parentId, activity.id, activity.thumb), activity.bgColor, activity.tracingColor, activity.new, objList)
            } else {
                Logger.d("LActivityVM", "checkTracingCharExists false")
                if (dir.exists()) dir.deleteRecursively()

                val action = getDefActivityObj(context,dir.parent, baseObjBuilderUrl,activity, parentId)
                Logger.d("LActivityVM", "checkTracingCharExists false val --$action")
                return action
            }
        }

        /**
         * Expands a game activity into one item per supported level. A non-null but empty
         * gameLevels list returns an empty list at once. A null list also ends with an empty
         * result, because both level loops below are skipped.
         */
        public fun getLActGameObjs(context: Context, dir: File, baseObjBuilderUrl: String?, parentId: String?, activity: LearnActivityObj): ArrayList<Any> {

            if (activity.gameLevels != null && activity.gameLevels!!.isEmpty()) {
                return ArrayList<Any>()
            }

            val mAllGameTemp: ArrayList<Any> = ArrayList<Any>()
            val childImagePath = File(dir, "Images")
            val childAudioPath = File(dir, "Audio")
            val assetsPath = File(dir,"Assets/Android")

            // The download counts as complete only when all of these hold: dir exists, Images is a
            // directory with at least ten entries, and Audio and Assets/Android are non-empty
            // directories. Any failure deletes dir and takes the placeholder path below.
            if (!dir.exists() || !childImagePath.exists() || !childImagePath.isDirectory || childImagePath.listFiles() == null  || childImagePath.listFiles()!!.isEmpty() || childImagePath.listFiles()!!.size < 10 || !childAudioPath.exists() || !childAudioPath.isDirectory || childAudioPath.listFiles() == null || childAudioPath.listFiles()!!.isEmpty() || !assetsPath.exists() || !assetsPath.isDirectory || assetsPath.listFiles() == null || assetsPath.listFiles()!!.isEmpty() ) {

                if (dir.exists()) dir.deleteRecursively()

                // Levels are deduplicated by id, keeping the first occurrence, and then filtered
                // to memory and matching levels. The complete-download branch applies the same two
                // steps, so both branches yield items for the same levels in the same order.
                if (activity.gameLevels != null) {
                    val tempGameLevel: ArrayList<LActGameLevelObj> = ArrayList<LActGameLevelObj>()
                    val gameSet: HashSet<String> = HashSet<String>()
                    for (gameLevelObj in activity.gameLevels!!) {
                        if (gameSet.add(gameLevelObj.id))
                            tempGameLevel.add(gameLevelObj)
                    }

                    val uniqueLevels: ArrayList<LActGameLevelObj> = ArrayList<LActGameLevelObj>()
                    for (gameLevelObj in tempGameLevel) {
                        if (isMemoryGameLevel(gameLevelObj) || isMatchingGameLevel(gameLevelObj))
                            uniqueLevels.add(gameLevelObj)
                    }

                    // Each supported level gets its own placeholder from getDefActivityObj, which
                    // points the download at the game activity. Its unique id, title, thumb and
                    // color are then replaced with the level's. The thumb is the activity URL with
                    // an empty file name plus <level parentId>_<level thumb>. For example, pack
                    // P1, activity G1, level parentId L and thumb t.png give the base followed by
                    // P1/G1/L_t.png.
                    for (gameLevelObj in uniqueLevels) {
                        val defObj = getDefActivityObj(context, dir.parent, baseObjBuilderUrl, activity, parentId)
                        defObj.id = activity.id
                        defObj.parentId = parentId?:""
                        defObj.uniqueId = gameLevelObj.uniqueId
                        defObj.title = gameLevelObj.title
                        defObj.thumb = getActivityUrl(activity.parentId, activity.id, "")+gameLevelObj.parentId+"_"+ gameLevelObj.thumb
                        defObj.bgColor = gameLevelObj.bgColor
                        mAllGameTemp.add(defObj)
                    }

                }

                return mAllGameTemp
            }

            val mGameItemObj: LGameItems
            val mImageFiles: HashSet<String> = HashSet<String>()
            val mImageBottomFiles: HashSet<File> = HashSet<File>()
            val mAudioFiles: HashSet<File> = HashSet<File>()

            // The level JSON is parsed once only to check it, and the raw string is then stored in
            // every LActGameObj built below.
            val langString = LanguageDataLoader.loadJSONFromPath(context, File(dir, activity.id + ".json").absolutePath)
            // throws if the level data is not valid JSON
            JSONObject(langString.toString())

            // mImageFiles takes what AssetFileManager.getImagesFromPath returns for Images, while
            // the other two sets take every file in Images and Audio. Because they pass through
            // HashSets, the lists given to LGameItems hold no duplicates and do not keep the
            // folder order.
            mImageFiles.addAll(AssetFileManager.getImagesFromPath(childImagePath))
            mImageBottomFiles.addAll(childImagePath.listFiles()!!)
            mAudioFiles.addAll(childAudioPath.listFiles()!!)

            // This one LGameItems instance is shared by every level object built below.
            mGameItemObj = LGameItems(ArrayList(mImageFiles), ArrayList(mImageBottomFiles), ArrayList<File>(mAudioFiles))

            if (activity.gameLevels != null) {

                val tempGameLevel: ArrayList<LActGameLevelObj> = ArrayList<LActGameLevelObj>()
                val gameSet: HashSet<String> = HashSet<String>()
                for (gameLevelObj in activity.gameLevels!!) {
                    if (gameSet.add(gameLevelObj.id))
                        tempGameLevel.add(gameLevelObj)
                }

                val uniqueLevels: ArrayList<LActGameLevelObj> = ArrayList<LActGameLevelObj>()
                for (gameLevelObj in tempGameLevel) {
                    if (isMemoryGameLevel(gameLevelObj) || isMatchingGameLevel(gameLevelObj))
                        uniqueLevels.add(gameLevelObj)
                }

                // Each level becomes a LActGameObj whose demo type and settings object come from
                // getDemoType and getGameType. Its thumb URL is formed the same way as in the
                // placeholder branch.
                for (gameLevelObj in uniqueLevels) {
                    val thumb = getActivityUrl(activity.parentId, activity.id, "")+gameLevelObj.parentId+"_"+gameLevelObj.thumb
                    val gameObj = LActGameObj(gameLevelObj.parentId, gameLevelObj.uniqueId, gameLevelObj.id, parentId?:"", gameLevelObj.title, gameLevelObj.bgColor, thumb, getDemoType(gameLevelObj), mGameItemObj, getGameType(gameLevelObj),  gameLevelObj.gameMode, langString)
                    mAllGameTemp.add(gameObj)
                }
            }

            return mAllGameTemp

        }

        /**
         * Builds a mixed-game model by parsing <id>.json in dir into TamilLearnGames and returning
         * a LActMixedGameObj that also carries the folder path. When dir is missing, a placeholder
         * LearnActivityObj with a DownloadObj is returned instead. Any exception, including a
         * parse failure, is printed and the result is Unit. Callers can therefore receive a
         * LActMixedGameObj, a LearnActivityObj or Unit.
         */
        public fun getLActMixedGameObj(context: Context, dir: File, baseObjBuilderUrl: String?, parentId: String?, activity: LearnActivityObj): Any {
            try {
                val imagePath = File(dir, "Images")
                Logger.d("getLActMixedGameObj::", "folder check")
                if (dir.exists()) {
                    Logger.d("getLActMixedGameObj::", "folder check true  -- $dir , ${activity.id}.json")
                    val name = activity.id + ".json"
                    val childGame: TamilLearnGames = Gson().fromJson(LanguageDataLoader.loadJSONFromPath(context, File(dir, name).absolutePath), TamilLearnGames::class.java)
                    Logger.d("getLActMixedGameObj2::", "folder check true  -- $childGame")
                    Logger.d("getLActMixedGameObj2::", "folder check true:: ${activity.id}.json")

                    return LActMixedGameObj(activity.id, activity.uniqueId, parentId ?: "", activity.gameType, activity.type, activity.title, getActivityUrl(activity.parentId, activity.id, activity.thumb), activity.bgColor, activity.tracingColor, activity.new,dir.toString(), childGame)
                } else {
                    Logger.d("getLActMixedGameObj::", "folder check false")
                    if (dir.exists()) dir.deleteRecursively()

                    return getDefActivityObj(context, dir.parent, baseObjBuilderUrl, activity, parentId)
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                return Unit
            }
        }

        /**
         * Word counterpart of getLActTracingObj: one LActTracingCharObj is built per character of
         * tracingObject, in the word's order, from <id>_<char>.json and <id>_<char>.png. For id W1
         * and the tracing object cat, it reads W1_c.json, W1_a.json and W1_t.json with their PNGs.
         * tracingType, tracingObject and voiceText must be non-null here too. When
         * checkTracingWordExists fails, the folder is deleted and a download placeholder is
         * returned.
         */
        public fun getLActTWordObj(context: Context, dir: File, baseObjBuilderUrl: String?, parentId: String?, activity: LearnActivityObj): Any {
            return if (checkTracingWordExists(dir, activity)) {
                Logger.d("LActivityVM", "checkTracingWordExists true")
                val objList: ArrayList<LActTracingCharObj> = ArrayList<LActTracingCharObj>()
                val tracingObject = activity.tracingObject
                if (tracingObject != null) {
                    for (i in 0 until tracingObject.length) {
                        val letter = tracingObject[i]
                        val pathObject: PathTraceObj = Gson().fromJson(LanguageDataLoader.loadJSONFromPath(context, File(dir, activity.id + "_" + letter + ".json").absolutePath), PathTraceObj::class.java)
                        objList.add(LActTracingCharObj(activity.tracingColor, File(dir, activity.id + "_" + letter + ".json").absolutePath, File(dir, activity.id + "_" + letter + ".png").absolutePath, pathObject.sprites, pathObject.spritesText, pathObject.objectLabel, pathObject.spriteActionsType, pathObject.actionAnimationCount, LearningConstants.getAlignmentType(activity),false))
                    }
                }

                LActTracingObj(activity.id, activity.uniqueId, parentId ?: "", activity.type, activity.tracingType!!, activity.tracingObject!!, activity.voiceText!!, activity.title, getActivityUrl(activity.parentId, activity.id, activity.thumb), activity.bgColor, activity.tracingColor, activity.new,objList)
            } else {
                Logger.d("LActivityVM", "checkTracingWordExists false")
                if (dir.exists()) dir.deleteRecursively()

                getDefActivityObj(context, dir.parent, baseObjBuilderUrl, activity, parentId)
            }
        }

        /**
         * Creates a new LearnActivityObj carrying a DownloadObj that says where the asset is
         * fetched from and stored. filePath is rootPath, assetName is getAssetName's choice for
         * this device, and url is built from that name by getDownloadUrl. The thumb is kept as-is
         * for FREEDRAW and becomes a full activity URL for every other type. Each call returns a
         * new object, which getLActGameObjs then overwrites per level.
         */
        public fun getDefActivityObj(context: Context,rootPath:String?, baseObjBuilderUrl: String?, activity: LearnActivityObj, parentId: String?): LearnActivityObj {
            val assetobj = DownloadObj(activity.id)
            assetobj.filePath = rootPath
            assetobj.assetName = getAssetName (context,activity)
            assetobj.url = getDownloadUrl(baseObjBuilderUrl,assetobj.assetName,activity)
            return LearnActivityObj(activity.id, activity.uniqueId, parentId ?: "", activity.title, if(activity.type=="FREEDRAW")activity.thumb else getActivityUrl(activity.parentId, activity.id, activity.thumb), activity.tracingType, activity.tracingObject, activity.voiceText, activity.gameType, activity.type, activity.bgColor, activity.tracingColor, activity.free, activity.new, activity.gameLevels, activity.assetObj, activity.spritesTextMap,assetobj)
        }

        /**
         * Deletes the activity folder and removes its stored download record from PreferenceData.
         * When the activity carries a DownloadObj, it also deletes the zip in that filePath whose
         * name URLUtil.guessFileName derives from the download URL. The folder is removed first,
         * whether or not the zip exists.
         */
        public fun removeActivityData(f: File, mActivity: LearnActivityObj) {
            f.deleteRecursively()
            Logger.d("PackUtil", "removeActivityData folder removed:: ${mActivity.id}")

            PreferenceData.getInstance().removeKey(mActivity.id)
            if (mActivity.downloadObj != null) {
                val zipFileName = URLUtil.guessFileName(mActivity.downloadObj?.url, null, null)
                val mZipFileName = File(mActivity.downloadObj?.filePath, zipFileName)
                if (mZipFileName.exists()) {
                    val del = mZipFileName.delete()
                    Logger.d("PackUtil", "removeActivityData zip removed:: ${mActivity.id}:: $del")
                }
            }
        }

        /**
         * Decides whether stored activity data must be cleared. Nothing happens unless
         * PreferenceData holds a DownloadObj JSON under the activity id. If the stored asset name
         * differs from the name getAssetName picks now, the data is removed. Otherwise it is
         * removed only when three things hold: the unpacked files are missing under f's parent
         * joined with the activity id, the zip is also gone, and the stored progress is not 0.
         */
        public fun checkAndDeleteOldActivity(context: Context, f: File, mActivity: LearnActivityObj) {
            var mDownloadObj: DownloadObj? = null
            if (PreferenceData.getInstance().IsKeyContains(mActivity.id)) {
                Logger.d(TAG, "removeActivityData:: key contains:: ${mActivity.id}")
                mDownloadObj = Gson().fromJson(PreferenceData.getInstance().getStringData(mActivity.id), DownloadObj::class.java)
            }
            if (mDownloadObj == null)
                return

            val isNewAssetAvailable = isNewActivityVersionAvailable(context, mActivity, mDownloadObj)
            if (isNewAssetAvailable) {
                removeActivityData(f, mActivity)
                return
            }

            val zipFileName = URLUtil.guessFileName(mActivity.downloadObj?.url, null, null)
            val zipFile = File(mActivity.downloadObj?.filePath,zipFileName)
            if ((!checkActivityAssetExist(f.parent,mActivity)) && (!zipFile.exists()) && mDownloadObj.progress != 0)
                removeActivityData(f, mActivity)
        }

        /**
         * TextUtils.equals accepts nulls, so a stored null asset name compared with a computed
         * empty name counts as different and reports a new version.
         */
        private fun isNewActivityVersionAvailable(context: Context, mActivity: LearnActivityObj, mDownloadObj: DownloadObj?): Boolean {
            return !TextUtils.equals(mDownloadObj?.assetName, getAssetName(context, mActivity))
        }

        /**
         * Wraps the last word of an uppercase, lowercase or number activity title in double
         * quotes, so Letter A becomes Letter "A". Other titles are returned unchanged, and a null
         * title gives an empty string. The title is trimmed, split on single spaces and rejoined
         * with single spaces, so a blank title becomes just two quote marks.
         */
        fun activityTitleAppendQuote(actType: String?,tracingType: String?, actTitle: String?):String {
            if(actTitle == null) return ""

            if(isLowercaseAlphabetActivity(actType,tracingType) || isUppercaseAlphabetActivity(actType,tracingType) || isNumberActivity(actType,tracingType)) {
                var titleChars = actTitle.trim().split(" ").toTypedArray()
                val lastIndex = titleChars.size-1

                var lastChar = titleChars[lastIndex]
                lastChar = "\""+lastChar+"\""
                titleChars[lastIndex] = lastChar

                Logger.d(TAG,"activityTitleAppendQuote:: ${TextUtils.join(" ", titleChars)}")
                return TextUtils.join(" ", titleChars)
            }

            return actTitle
        }

        /**
         * Splits a comma-separated color list. With fewer than 11 entries, the whole list comes
         * from the bundled progress_report_temp_colors resource instead; a null input splits into
         * one empty entry and so falls back too. Entries are neither trimmed nor validated.
         */
        public fun getProgressThemeColors(context: Context, progressReportColors: String?): List<String> {
            var colors = (progressReportColors ?: "").split(",")
            // fall back to the bundled colors when too few are given
            if (colors.size < 11) {
                colors = context.getString(R.string.progress_report_temp_colors).split(",")
            }
            return colors
        }

        /*sort algorithm*/
        fun sortAlgorithmForMixedPack(context: Context,baseLearningName: String?,mBaseObjBuilderUrl: String?, parentObj: LearnPackObj?): ArrayList<Any> {

            // Builds the display order of a mixed pack. The first activity accepted by
            // isGameActivity is expanded by getLActGameObjs into level items, which are
            // interleaved one after each remaining activity. Activities A, B, C plus a game
            // yielding L1 to L4 give A, L1, B, L2, C, L3, L4. Every activity of type GAME is
            // dropped from the plain list, not only the expanded one. Without a qualifying game,
            // the activities keep their original order, and an empty list returns an empty list.
            if(parentObj?.activities?.isEmpty() == true){
                return ArrayList<Any>()
            } else {
                val actSortedObj = ArrayList<Any>()
                val actObj = ArrayList<LearnActivityObj>()
                actObj.addAll(parentObj?.activities!!)
                val mixedObj = actObj.firstOrNull {
                    isGameActivity(it)
                }
                if(mixedObj!=null) {
                    actObj.removeAll { it.type == "GAME" }

                    val gameSortObj = getLActGameObjs(context,File(baseLearningName, mixedObj.id),mBaseObjBuilderUrl,parentObj?.id, mixedObj)
                    Logger.d("PackUtil","initChildMixed:: ${actSortedObj.size}")
                    for (i in 0 until actObj.size) {
                        actSortedObj.add(actObj[i])
                        if (gameSortObj.isNotEmpty()) {
                            val sampleItem = gameSortObj.removeAt(0)
                            actSortedObj.add(sampleItem)
                        }
                    }

                    if (gameSortObj.isNotEmpty())
                        actSortedObj.addAll(gameSortObj)
                } else
                    actSortedObj.addAll(actObj)
                return actSortedObj
            }
        }

        /**
         * Moves activities listed as new to the front. An entry matches when its id equals
         * getActivityId of an activity and its parentId equals the pack id. Matched activities
         * follow the order of list, not actList, and are flagged new. actList itself is modified
         * and returned. For example, A, B, C with new entries for C then A gives C, A, B. When
         * nothing matches, actList is returned untouched and no flags change.
         */
        fun sortTracingByNew(list: List<LNewPackObj>,actList: ArrayList<LearnActivityObj>?,mPack: LearnPackObj?): ArrayList<LearnActivityObj> {
            if(actList==null || actList.isEmpty())
                return ArrayList<LearnActivityObj>()

            val actMapData = ArrayList<LearnActivityObj> ()

            for (mLearnNew in list){
                val act = actList.firstOrNull {
                    val id = getActivityId(it)
                    mLearnNew.id ==id&&mLearnNew.parentId==mPack?.id
                }
                if (act!=null){
                    actMapData.add(act)
                }
            }

            if(actMapData.isEmpty()) {
                return actList
            }

            actList.removeAll(actMapData)
            for (item in actMapData) {
                item.new = true
            }
            actList.addAll(0, actMapData)

            return actList
        }

        /**
         * Same reordering for a mixed list that may contain game level objects. A LActGameObj is
         * matched by its id, not by the levelId that getActivityId would return. Only the first
         * matching game item, either a game LearnActivityObj or a LActGameObj, moves forward;
         * later game matches stay where they are. Moved items are flagged through setNewTag.
         */
        fun sortMixedByNew(list: List<LNewPackObj>,actList: ArrayList<Any>?,mPack: LearnPackObj?): ArrayList<Any> {
            if(actList==null || actList.isEmpty())
                return ArrayList<Any>()

            val actMapData = ArrayList<Any> ()
            var isGameSort = false

            for (mLearnNew in list){
                val act = actList.firstOrNull {
                    val id = if (it is LActGameObj)
                         it.id
                    else
                        getActivityId(it)

                    val b = mLearnNew.id == id
                    b&&mLearnNew.parentId==mPack?.id
                }

                if (act != null) {
                    if (( act is LearnActivityObj && isGameActivity(act)) || act is LActGameObj ) {
                        if (!isGameSort) {
                            actMapData.add(act)
                            isGameSort = true
                        }
                    } else
                        actMapData.add(act)
                }
            }

            if(actMapData.isEmpty()) {
                return actList
            }

            actList.removeAll(actMapData)
            for (item in actMapData) {
                setNewTag(item, true)
            }
            actList.addAll(0, actMapData)

            // Clearing the temporary list leaves actList intact, because addAll copied its
            // elements in.
            actMapData.clear()

            return actList
        }

        /**
         * Sets the flag on the four activity-level models only; any other object, packs included,
         * is left unchanged.
         */
        public fun setNewTag(it: Any, isNew: Boolean) {
                if (it is LearnActivityObj) {
                    it.new = isNew
                } else if (it is LActTracingObj) {
                    it.new = isNew
                } else if (it is LActCBObj) {
                    it.new = isNew
                } else if (it is LActGameObj) {
                    it.new = isNew
                }
        }

        /**
         * Keeps only what's-new entries whose pack type is ALPHABET, NUMBER, SHAPE, MIXED or
         * MIXEDGAME. A null list is ignored.
         */
        public fun removeUnsupportedWhatsNewPacks(actList: ArrayList<LNewPackObj>?) {
            actList?.removeAll {
                it.packType != "ALPHABET" && it.packType != "NUMBER" && it.packType != "SHAPE"
                        && it.packType != "MIXED" && it.packType != "MIXEDGAME"
            }
        }

        /* ========== pack type check functions ========== */
        public fun isTracingPack(actType: String?): Boolean {
            // Only ALPHABET and NUMBER count as tracing packs. SHAPE has its own check, which
            // isPackSupported does not consult.
            return actType == "ALPHABET" || actType == "NUMBER"
        }

        public fun isShapePack(actType: String?): Boolean {
            return actType == "SHAPE"
        }

        public fun isCBPack(actType: String?): Boolean {
            return actType == "FUN COLORING"
        }

        public fun isMixedPack(actType: String?): Boolean {
            return actType == "MIXED"
        }

        public fun isMixedGamePack(actType: String?): Boolean {
            return actType == "MIXEDGAME"
        }

        public fun isFreeDrawPack(actType: String?): Boolean {
            return actType == "FREEDRAW"
        }

        /* ========== activity type check functions ========== */

        fun isFreeDrawActivity(tracingType: String?): Boolean {
            // Free drawing is recognised from the tracing type, while isFreeDrawPack tests a pack
            // type.
            return tracingType == "FREEDRAW"
        }

        /**
         * True when at least one activity is a character or word tracing activity; a null pack or
         * null activity list gives false.
         */
        private fun isTracingPackSupported(mPack: LearnPackObj?): Boolean {
            Logger.d(TAG, "isTracingPackSupported:: ${mPack?.title}")
            return mPack?.activities?.any { isTracingActivity(it) } ?: false
        }
        /**
         * True when at least one activity passes isActivitySupported; isPackSupported uses this
         * for coloring packs too.
         */
        private fun isMixedPackSupported(mPack: LearnPackObj?): Boolean {
            Logger.d(TAG, "isMixedPackSupported:: ${mPack?.title}")
            return mPack?.activities?.any { isActivitySupported(it) } ?: false
        }

        /**
         * Decides whether a pack can be shown. MIXED and FUN COLORING packs need one supported
         * activity, ALPHABET and NUMBER packs need one tracing activity, and FREEDRAW packs always
         * qualify. Other types, SHAPE and MIXEDGAME included, are unsupported, as are a null pack
         * and an empty activity list. A null activity list does not count as empty, so it reaches
         * the type checks, where only FREEDRAW still yields true.
         */
        public fun isPackSupported(mPack: LearnPackObj?): Boolean {
            Logger.d(TAG, "isPackSupported:: ${mPack?.type}")
            var isSupported: Boolean = false
            if (mPack != null) {
                if (mPack.activities?.isEmpty() != true) {
                    if (isMixedPack(mPack.type)) {
                        isSupported = isMixedPackSupported(mPack)
                    } else if (isCBPack(mPack.type)) {
                        isSupported = isMixedPackSupported(mPack)
                    } else if (isTracingPack(mPack.type)) {
                        isSupported = isTracingPackSupported(mPack)
                    } else if (mPack.type == "FREEDRAW") {
                        Logger.d(TAG, "isPackSupported:: PACK_TYPE_FREEDRAW")
                        isSupported = true
                    }
                } else {
                    isSupported = false
                }
            }
            return isSupported
        }

        /**
         * These LearnActivityObj overloads pass the object's type to the string checks below, so a
         * null object acts as a null type and gives false.
         */
        public fun isMixedGameActivity(mObject: LearnActivityObj?): Boolean {
            return isMixedGameActivity(mObject?.type)
        }

        public fun isDragAndMatchActivity(mObject: LearnActivityObj?): Boolean {
            return isDragAndMatchActivity(mObject?.type)
        }

        public fun isFindObjectActivity(mObject: LearnActivityObj?): Boolean {
            return isFindObjectActivity(mObject?.type)
        }

        public fun isCbActivity(mObject: LearnActivityObj?): Boolean {
            return isCbActivity(mObject?.type)
        }

        /**
         * A what's-new entry is a game when its packType is GAME and its game type and mode form a
         * memory or matching level. The packType also fills the type argument of those level
         * checks.
         */
        public fun isGameActivity(mObject: LNewPackObj?): Boolean {
            return mObject?.packType == "GAME" && (isMemoryGameLevel(mObject.gameType, mObject.gameMode, mObject.packType) || isMatchingGameLevel(mObject.gameType, mObject.gameMode, mObject.packType))
        }

        /**
         * A game activity must have type GAME and at least one memory or matching level. Other
         * levels in the list do not disqualify it.
         */
        public fun isGameActivity(mObject: LearnActivityObj?): Boolean {
            if (mObject == null || mObject.type != "GAME")
                return false
            val gameLevels = mObject.gameLevels
            return gameLevels != null && gameLevels.isNotEmpty()
                    && gameLevels.any { isMemoryGameLevel(it) || isMatchingGameLevel(it) }
        }

        /**
         * What's-new entries are supported when they are tracing, coloring or game entries. Unlike
         * the LearnActivityObj overload, free draw does not count here.
         */
        public fun isActivitySupported(mObject: LNewPackObj?): Boolean {
            return (isTracingActivity(mObject?.packType, mObject?.tracingType) || isCbActivity(mObject?.packType) || isGameActivity(mObject))
        }

        /**
         * Supported activities are tracing, coloring, game or free draw activities.
         */
        public fun isActivitySupported(mObject: LearnActivityObj): Boolean {
            return (isTracingActivity(mObject) || isCbActivity(mObject) || isGameActivity(mObject) || isFreeDrawActivity(mObject.tracingType))
        }

        public fun isTracingCharActivity(mObject: LearnActivityObj): Boolean {
            return isTracingCharActivity(mObject.type, mObject.tracingType)
        }

        public fun isTracingCharActivity(mObject: LActTracingObj): Boolean {
            return isTracingCharActivity(mObject.type, mObject.tracingType)
        }

        public fun isTracingWordActivity(mObject: LearnActivityObj): Boolean {
            return isTracingWordActivity(mObject.type, mObject.tracingType)
        }

        public fun isTracingWordActivity(mObject: LActTracingObj): Boolean {
            return isTracingWordActivity(mObject.type, mObject.tracingType)
        }

        /**
         * Combines character and word tracing. The string overload further down gives the same
         * answer from raw type strings.
         */
        public fun isTracingActivity(mObject: LearnActivityObj): Boolean {
            return isTracingCharActivity(mObject) || isTracingWordActivity(mObject)
        }

        /**
         * Character tracing covers four pairs: ALPHABET with UPPERCASE, ALPHABET with LOWERCASE,
         * SHAPE with OBJECT and NUMBER with OBJECT.
         */
        public fun isTracingCharActivity(type: String?, tracingType: String?): Boolean {
            return isUppercaseAlphabetActivity(type, tracingType)
                    || isLowercaseAlphabetActivity(type, tracingType)
                    || isShapeActivity(type, tracingType)
                    || isNumberActivity(type, tracingType)
        }

        /**
         * Word tracing is ALPHABET with LINKEDWORD only. Its files are stored per character, as
         * getLActTWordObj and checkTracingWordExists expect.
         */
        public fun isTracingWordActivity(type: String?, tracingType: String?): Boolean {
            return type == "ALPHABET" && tracingType == "LINKEDWORD"
        }

        public fun isTracingActivity(type: String?, tracingType: String?): Boolean {
            return isTracingCharActivity(type, tracingType) || isTracingWordActivity(type, tracingType)
        }

        public fun isMixedGameActivity(type: String?): Boolean {
            return type == "MIXEDGAME"
        }

        public fun isDragAndMatchActivity(type: String?): Boolean {
            return type == "DRAGANDMATCH"
        }

        public fun isFindObjectActivity(type: String?): Boolean {
            return type == "FINDOBJECT"
        }

        public fun isCbActivity(type: String?): Boolean {
            return type == "FUN COLORING"
        }

        /**
         * Returns false for null and for any type other than LActGameLevelObj.
         */
        public fun isMatchingGameLevel(gameObj: Any?): Boolean {
            return gameObj is LActGameLevelObj && isMatchingGameLevel(
                gameObj.gameType,
                gameObj.gameMode,
                gameObj.type
            )
        }

        /**
         * Matching levels allow EASY, MEDIUM and HARD only, so an EXTREME matching level fails and
         * is dropped by every level filter here.
         */
        public fun isMatchingGameLevel(gameType: String?, gameMode: String?, type: String?): Boolean {
            return gameType == "MATCHING"
                    && (gameMode == "EASY" || gameMode == "MEDIUM" || gameMode == "HARD")
                    && type == "GAME"
        }

        public fun isMemoryGameLevel(gameObj: Any?): Boolean {
            return gameObj is LActGameLevelObj && isMemoryGameLevel(
                gameObj.gameType,
                gameObj.gameMode,
                gameObj.type
            )
        }

        /**
         * Memory levels allow all four modes, EXTREME included, and still need type GAME.
         */
        public fun isMemoryGameLevel(gameType: String?, gameMode: String?, type: String?): Boolean {
            return gameType == "MEMORY"
                    && (gameMode == "EASY" || gameMode == "MEDIUM" || gameMode == "HARD" || gameMode == "EXTREME")
                    && type == "GAME"
        }

        public fun isUppercaseAlphabetActivity(type: String?, tracingType: String?): Boolean {
            return type == "ALPHABET" && tracingType == "UPPERCASE"
        }

        public fun isLowercaseAlphabetActivity(type: String?, tracingType: String?): Boolean {
            return type == "ALPHABET" && tracingType == "LOWERCASE"
        }

        public fun isShapeActivity(type: String?, tracingType: String?): Boolean {
            return type == "SHAPE" && tracingType == "OBJECT"
        }

        public fun isNumberActivity(type: String?, tracingType: String?): Boolean {
            return  tracingType == "OBJECT" && type == "NUMBER"
        }

        /**
         * Reads the flag from the four activity-level models; any other object, packs included,
         * reads as not new.
         */
        public fun isNewActivity(mObject: Any?): Boolean {
            return when (mObject) {
                is LActCBObj -> mObject.new
                is LActTracingObj -> mObject.new
                is LearnActivityObj -> mObject.new
                is LActGameObj -> mObject.new
                else -> false
            }
        }
        /* ========== activity type check functions ends here ========== */

        /*remove unsupported activities from the pack*/
        public fun removeUnsupportedActivities(context: Context?,mPack: LearnPackObj?): LearnPackObj? {
            // Filters a pack's activities in place and returns the same pack, or null for a null
            // pack. The activities are copied out first. Unsupported ones are removed, as are
            // those without an asset name for this device; FREEDRAW ones need no asset. The pack
            // list is then cleared and refilled, keeping the first activity of each id. With a
            // null context getAssetName returns an empty string, so only FREEDRAW activities
            // survive.
            val itemList = ArrayList<LearnActivityObj>()

            if (mPack != null) {
                val itemObjList = mPack?.activities
                if (itemObjList!=null)
                    itemList.addAll(itemObjList)
            }

            /*in a mixed pack, drop the game levels of the first game activity
              that are neither memory nor matching levels*/
            if (isMixedPack(mPack?.type)) {
                // itemList holds the same objects as the pack, so trimming this activity's levels
                // changes the pack's own activity.
                val mixedGameObj = itemList.firstOrNull {
                    isGameActivity(it)
                }
                mixedGameObj?.gameLevels?.removeAll {
                    !isMemoryGameLevel(it) && !isMatchingGameLevel(it)
                }
            }

            itemList.removeAll {
                !isActivitySupported(it) || (getAssetName(context,it)=="" && it.tracingType!="FREEDRAW")
            }
            // The pack list is cleared before the filtered copy goes back in, so when nothing
            // survives the pack keeps an empty list.
            mPack?.activities?.clear()

            val activitySet = HashSet<String>()
            val sortedActivity  = ArrayList<LearnActivityObj> ()
            for (mAct in itemList){
                if (activitySet.add(mAct.id))
                    sortedActivity.add(mAct)
            }
            if (sortedActivity.isNotEmpty())
                mPack?.activities?.addAll(sortedActivity)

            return mPack
        }
        /**
         * Keeps what's-new entries that are tracing, coloring or game entries, the same rule as
         * isActivitySupported for LNewPackObj.
         */
        public fun removeUnsupportedWhatsNewActivities(actList: ArrayList<LNewPackObj>?) {
            actList?.removeAll { !isTracingActivity(it.packType, it.tracingType) && !isCbActivity(it.packType) && !isGameActivity(it) }
        }

        /**
         * Adds an image to the device gallery. From API 29 on, the file is decoded and re-encoded
         * as JPEG at quality 100 into a new MediaStore entry under Pictures, named after the last
         * path segment. Nothing is written if the resolver or the inserted URI is null. On older
         * versions only a MediaStore row is inserted, pointing at the existing file through its
         * _data column with the current time as date taken; no bytes are copied.
         */
        public fun saveMediaToStorage(context: Context, filePath: String) {
            val fileName = filePath.substring(filePath.lastIndexOf('/') + 1)
            if (Build.VERSION.SDK_INT >= 29) {
                val bitmap = BitmapFactory.decodeFile(filePath, BitmapFactory.Options())
                val contentResolver = context.contentResolver
                if (contentResolver != null) {
                    val values = ContentValues()
                    values.put("_display_name", fileName)
                    values.put("mime_type", "image/jpeg")
                    values.put("relative_path", Environment.DIRECTORY_PICTURES)
                    val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                    val stream: OutputStream? = if (uri != null) contentResolver.openOutputStream(uri) else null
                    stream?.use {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
                    }
                }
            } else {
                val values = ContentValues()
                values.put("datetaken", System.currentTimeMillis())
                values.put("mime_type", "image/jpeg")
                values.put("_data", filePath)
                context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            }
        }

        /**
         * Looks for a video in the Videos folder beside unzipLocation. For /a/pack/data.zip and
         * clip.mp4 it checks /a/pack/Videos/clip.mp4, returning that path if the file exists and
         * null otherwise.
         */
        fun getVideoFolder(
            unzipLocation: String,
            videoFileName: String
        ): String? {
            val videoPath =
                File(File(unzipLocation).parent, "Videos")
            val file = File("$videoPath/$videoFileName")
            return if (file.exists()) "$videoPath/$videoFileName" else null
        }

        /**
         * Same lookup in the Objects folder beside unzipLocation, decoding the file into a Bitmap
         * when it exists.
         */
        fun getBitmapFromFile(
            unzipLocation: String,
            imageFileName: String
        ): Bitmap? {
            val videoPath =
                File(File(unzipLocation).parent, "Objects")
            val file = File("$videoPath/$imageFileName")
            return if (file.exists()) BitmapFactory.decodeFile("$videoPath/$imageFileName") else null
        }

        /**
         * Returns the Objects-folder path after FileManager.getFileExtension has processed it, and
         * only when a file exists at the processed path.
         */
        fun getBitmapFolder(
            unzipLocation: String,
            videoFileName: String
        ): String? {
            val videoPath =
                File(File(unzipLocation).parent, "Objects")
            val fileExtension = FileManager.getInstance().getFileExtension("$videoPath/$videoFileName")
            val file = File(fileExtension)
            return if (file.exists()) fileExtension else null
        }

        /**
         * True only for a character tracing activity whose folder is a directory holding both
         * <id>.json and <id>.png. Word activities always give false here.
         */
        fun checkTracingCharExists(actFolder: File, activity: LearnActivityObj): Boolean {
            if (isTracingCharActivity(activity)) {
                Logger.i("checkTracingCharExists","::isTracingCharActivity true");

                if (actFolder.isDirectory) {
                    Logger.i("checkTracingCharExists","::actFolder.exists true");

                    val isJsonExists = File(actFolder,activity.id+".json").exists()
                    if (isJsonExists) {
                        Logger.i("checkTracingCharExists","::file actfolder json true $actFolder/${activity.id}.json");

                        val isImageExists = File(actFolder,activity.id+".png").exists()
                        if (isImageExists) {
                            Logger.i("checkTracingCharExists","::file actfolder png true $actFolder/${activity.id}.png");
                            return true
                        }
                    }
                }
            }
            return false
        }

        /**
         * True for a word tracing activity whose existing folder holds a JSON and a PNG for every
         * character of tracingObject, each named <id>_<char>. The first missing pair ends the
         * check with false. A null tracingObject skips the loop and counts as present.
         */
        fun checkTracingWordExists(actFolder: File, activity: LearnActivityObj): Boolean {
            if (actFolder.exists() && isTracingWordActivity(activity)) {
                val tracingObject = activity.tracingObject
                if (tracingObject != null) {
                    for (i in 0 until tracingObject.length) {
                        val letter = tracingObject[i]
                        val json = File(actFolder, activity.id + "_" + letter + ".json")
                        val sprite = File(actFolder, activity.id + "_" + letter + ".png")
                        if (!(json.exists() && sprite.exists())) {
                            return false
                        }
                    }
                }
                return true
            }
            return false
        }

        /**
         * Checks the unpacked files under rootPath joined with the activity id, choosing the check
         * by type. Coloring uses checkCbActivityExist, and ALPHABET, NUMBER and SHAPE use the word
         * or character tracing check. Any other type needs only a non-empty folder. A null
         * activity gives false.
         */
        private fun checkActivityAssetExist(rootPath:String?, activity: LearnActivityObj?): Boolean {
            if(activity == null)
                return false
            val folder = File(rootPath, activity.id)
            when(activity.type) {
                "FUN COLORING" -> {
                    return checkCbActivityExist(folder)
                }
                "ALPHABET", "NUMBER", "SHAPE" -> {
                    return if (isTracingWordActivity(activity)) {
                        checkTracingWordExists(folder, activity)
                    } else {
                        checkTracingCharExists(folder, activity)
                    }
                }
                else -> {
                    return if (folder.exists()) {
                        val pack = folder.list()
                        (pack != null) && pack.isNotEmpty()
                    } else {
                        false
                    }

                }
            }
        }

        /**
         * Treats a coloring folder as present when the first blank entry other than .DS_Store, in
         * listFiles order, has both its blank file and its hint file resolved through
         * getFileExtension. Only that one page is checked; a missing or empty blank folder gives
         * false.
         */
        fun checkCbActivityExist(actFolder: File): Boolean {
            if (!actFolder.exists()) {
                return false
            }

            val blankFolder = File(actFolder, "blank")
            val hintFolder = File(actFolder, "hint");
            val blankFiles = blankFolder.listFiles()
            if (blankFiles != null) {
                val blankFile = blankFiles.firstOrNull { it != null && it.name != ".DS_Store" }
                if(blankFile==null)
                    return false
                val assetHeaderImg = File(FileManager.getInstance().getFileExtension(File(hintFolder,blankFile.name).absolutePath))
                if (assetHeaderImg.exists() && File(blankFolder,blankFile.name).exists()) {
                    return true
                } else {
                    return false
                }
            } else {
                return false
            }
        }

        /**
         * Builds the asset download URL as baseObjBuilderUrl + parentId + separator + id +
         * separator + assetName. The joins come from File.separator, which is a slash on Android.
         */
        public fun getDownloadUrl(baseObjBuilderUrl: String?, assetName: String, mActivity: LearnActivityObj): String {
            return baseObjBuilderUrl + mActivity.parentId + File.separator + mActivity.id + File.separator + assetName
        }

        /**
         * Returns true only when the file existed and File.delete succeeded; a missing file gives
         * false.
         */
        fun removeFreeDrawImage(file: File): Boolean {
            val delete:Boolean
            if (file.exists()){
                delete = file.delete()
            } else {
                delete = false
            }

            return delete
        }
    }
}
