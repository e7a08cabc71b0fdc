/*
 * Holds the string and integer codes for game types, pack types, difficulties, scene actions and
 * tracing types, plus helpers that turn tracing data into layout and audio choices. For alphabet,
 * number and shape tracing, getAlignmentType picks a private crop key from the traced text.
 * getCropValue exposes a function that turns that key and a size into a pair of crop positions.
 * getTracingAudio picks a raw audio resource from the tracing object, isBlendDisabled decides per
 * topic, and getLearningDir creates the on-disk folder for activity content.
 */
package com.syvinor.tamilapp.learning.manager

import android.content.Context
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.learning.model.LActTracingObj
import com.syvinor.tamilapp.learning.model.LearnActivityObj
import com.syvinor.tamilapp.learning.util.PackUtil
import com.syvinor.tamilapp.manager.FileManager
import java.io.File

class LearningConstants  {
    // Game type constants
    companion object {
        const val GAME_TYPE_MATCHING="MATCHING"
        const val GAME_TYPE_MEMORY="MEMORY"

        // Pack type constants
        const val PACK_TYPE_ALPHABET="ALPHABET"
        const val PACK_TYPE_NUMBER="NUMBER"
        const val PACK_TYPE_SHAPE="SHAPE"
        const val PACK_TYPE_FREEDRAW = "FREEDRAW"
        const val PACK_TYPE_CB="FUN COLORING"

        const val PACK_TYPE_DRAG_AND_MATCH = "DRAGANDMATCH"
        const val PACK_TYPE_FIND_OBJECT = "FINDOBJECT"

        const val PACK_TYPE_MIXED_GAME = "MIXEDGAME"


        const val PACK_TYPE_MIXED = "MIXED"

        //Mixed game Type
        const val MIXED_GAME_MATCH_TEXT_IMG = "TEXT_IMG"
        const val MIXED_GAME_MATCH_TAP_IMG_BALLOON = "TAP_IMG_BALLOON"
        const val MIXED_GAME_MATCH_CHAR_CHAR = "CHAR_CHAR"
        const val MIXED_GAME_MATCH_CHAR_IMG = "CHAR_IMG"
        const val MIXED_GAME_MATCH_IMG_SOUND = "IMG_SOUND"
        const val MIXED_GAME_COLOR_IMG_SHAPE = "COLOR_IMG_SHAPE"
        const val MIXED_GAME_SELECT_IMG_LETTER = "SELECT_IMG_LETTER"
        const val MIXED_GAME_FILL_IMG_LETTER = "FILL_IMG_LETTER"
        const val MIXED_GAME_SELECT_IMG_BALLOON = "SELECT_IMG_BALLOON"
        const val MIXED_GAME_SELECT_CHAR = "CHAR"
        const val MIXED_GAME_SELECT_COUNT = "SELECT_COUNT"

        /**
         * Shares the string "MATCHING" with GAME_TYPE_MATCHING, so a value compared against both
         * matches either one.
         */
        const val MIXED_GAME_TYPE_MATCHING = "MATCHING"
        const val MIXED_GAME_TYPE_TAPPING = "TAPPING"
        const val MIXED_GAME_TYPE_HIGHLIGHT = "HIGHLIGHT"

        // Difficulty constants
        const val GAME_DIFFICULTY_EASY="EASY"
        const val GAME_DIFFICULTY_MEDIUM="MEDIUM"
        const val GAME_DIFFICULTY_HARD="HARD"
        const val GAME_DIFFICULTY_EXTREME="EXTREME"

        // Scene action constants
        const val SCENE_ACTION_DEFAULT=1
        const val SCENE_ACTION_MULTI=2
        const val SCENE_ACTION_APPEARANCE=3
        const val SCENE_ACTION_ஆ=4
        const val SCENE_ACTION_ஈ=5
        const val SCENE_ACTION_UC_S=7 //Upper case S
        const val SCENE_ACTION_UC_Z=8 //Upper case Z
        const val SCENE_ACTION_LC_A=9   //Lower case a
        const val SCENE_ACTION_LC_C=10  //Lower case c

        // Ratio constants
        const val PROGRESS_COLOR_COUNT=11
        /**
         * The crop keys are private: callers get one only through getAlignmentType and pass it
         * back into getCropValue.
         */
        private const val CROP_BOTTOM="BOTTOM"
        private const val CROP_MID="MID"
        private const val CROP_TOP="TOP"
        private const val CROP_NUM="FOR_NUM"
        private const val CROP_I = "FOR_I"
        private const val CROP_J = "FOR_J"
        private const val CROP_SHAPE = "FOR_SHAPE"
        private const val CROP_T = "FOR_T"


        const val EE_ID="TLACT4_EE"
        const val ING_ID="TLACT2_ING" // Maiyezhuthu பயிற்சி - இங்
        const val IT_ID="TLACT2_IT" // Maiyezhuthu பயிற்சி - இட
        const val MAIYEZHUTHU_PARENT_ID="CCTVTLACT2" // Maiyezhuthu பயிற்சி
        const val AYUTHAEZHUTHU_PARENT_ID="CCTVTLACT3" //  ஆயுதஎழுத்து பயிற்சி

            /**
             * Given a crop key and a size, returns a pair with a start and an end position, each
             * derived by dividing the size by a fixed ratio. For example, CROP_MID with 355 gives
             * (100, 255), CROP_TOP with 325 gives (0, 225) and CROP_BOTTOM with 325 gives (100,
             * 325). The blank key from getAlignmentType falls to else, which uses the same ratio
             * as CROP_MID.
             */
            private val CROP_RATIO: (type:String, value: Int) -> Pair<Float,Float> = {
                    type,value->
                when (type) {
                    CROP_MID->{
                        val cropRatio = 3.55F
                        Pair((value / cropRatio), (value- (value/cropRatio)))
                    }
                    CROP_TOP->{
                        val cropRatio = 3.25F
                        Pair(0f, ((value - (value/cropRatio))))
                    }
                    CROP_NUM->{
                        val cropRatio = 6.77F
                        val leftCropRatio = 6.72F
                        Pair(value/leftCropRatio , (value- (value/cropRatio)))
                    }
                    CROP_SHAPE->{
                        val cropRatio = 7.3F
                        val leftCropRatio = 8f
                        Pair(value/leftCropRatio , (value- (value/cropRatio)))
                    }
                    CROP_T->{
                        val cropRatio = 3.77F
                        val leftCropRatio = 5.88F
                        Pair(value/leftCropRatio , (value- (value/cropRatio)))
                    }
                    CROP_J->{
                        val leftCropRatio = 4.79F
                        // CROP_J keeps the full size as the end and crops only the start.
                        Pair(value/leftCropRatio , value.toFloat())
                    }
                    CROP_I->{
                        val cropRatio = 3.25F
                        val leftCropRatio = 5.11F
                        Pair(value/leftCropRatio , (value- (value/cropRatio)))
                    }
                    CROP_BOTTOM ->{
                        val cropRatio = 3.25F
                        Pair((value / cropRatio), value.toFloat())
                    }
                    else -> {
                        val cropRatio = 3.55F
                        Pair((value / cropRatio), (value- (value/cropRatio)))
                    }
                }
            }
        /**
         * Exposes the lambda itself, not a result; callers invoke it as getCropValue(key, size).
         */
        val getCropValue get() = CROP_RATIO

        /**
         * Checks number, then shape, then linked-word tracing, in that order. Only a shape
         * activity gets vadivam_varainthu_pazhagu; every other path, including the fallback,
         * returns yeluthapazhagu.
         */
        private val TRACING_AUDIO_: (data: LActTracingObj) -> Int = { data->
            if(PackUtil.isNumberActivity(data.type,data.tracingType)){
                R.raw.yeluthapazhagu
            }else if(PackUtil.isShapeActivity(data.type,data.tracingType)){
                R.raw.vadivam_varainthu_pazhagu
            }else  if(PackUtil.isTracingWordActivity(data)){
                R.raw.yeluthapazhagu
            }else{
                R.raw.yeluthapazhagu
            }
        }

        val getTracingAudio get() = TRACING_AUDIO_

        // Tracing type constants
        const val TRACING_TYPE_LOWERCASE="LOWERCASE"
        const val TRACING_TYPE_UPPERCASE="UPPERCASE"
        const val TRACING_TYPE_OBJECT="OBJECT"
        const val TRACING_OBJECT_RECTANGLE="rectangle"
        const val TRACING_TYPE_WORD = "LINKEDWORD"

        /**
         * Letters are matched case-sensitively against the trimmed tracing text, so "a" gives
         * CROP_MID while "A" gives CROP_TOP. Multi-character text, a null tracing object, null
         * data or any other pack type yields an empty string.
         */
        fun getAlignmentType(tracingData: LearnActivityObj?): String {
            return when (tracingData?.type) {
                PACK_TYPE_ALPHABET -> {
                    val tracingWord =
                        tracingData.tracingObject?.let { it.trim() }?.toString()
                    when (tracingWord) {
                        "a", "e", "s", "o", "c", "v", "w", "x", "n", "u", "r", "m", "z" -> CROP_MID
                        "b", "k", "d", "f", "h", "l", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" -> CROP_TOP
                        "i" -> CROP_I
                        "j" -> CROP_J
                        "t" -> CROP_T
                        "y", "q", "g", "p" -> CROP_BOTTOM
                        else -> ""
                    }
                }
                PACK_TYPE_NUMBER->{
                    CROP_NUM
                }
                PACK_TYPE_SHAPE->{
                    CROP_SHAPE
                }
                else -> ""
            }

        }

        /**
         * Returns false only for a non-null topic in the listed set, such as "shark" or "6". Null
         * and every other topic, for example "b", return true.
         */
        fun isBlendDisabled(topic: String?): Boolean {
            return topic == null || when(topic) {
                "a", "e", "h", "r", "w", "z", "2", "6", "shark", "t", "u", "m", "n" -> false
                else -> true
            }
        }

        /**
         * Builds the Activities folder under the app root path from FileManager. It creates the
         * folder, with any missing parents, when it is not there yet; later calls return the same
         * path without creating anything.
         */
        fun getLearningDir(context: Context): File{
            val learningDirPath = File(FileManager.getInstance().getAppRootPath(context),"Activities")
            if(!learningDirPath.exists()){
                learningDirPath.mkdirs()
            }
            return learningDirPath
        }
    }

}
