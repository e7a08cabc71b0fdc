/*
 * Holds fixed configuration for the app: a feature flag, a set of long hexadecimal strings grouped
 * as video, activity, game, learning and thumbnail entries, a key value built from two parts, and
 * the endpoints for date, API and music-service requests. Every field of an interface is
 * implicitly public, static and final, so other classes read these directly without an instance.
 */
package com.syvinor.tamilapp.constant;

import androidx.annotation.Keep;

@Keep
public interface ConstantConfigData {

    boolean isLocalNotificationEnable = false;
    String HLS_URL = "1d289497da03b11b866cc664484084670551dca2c1d86538054aeeae6b98455013f9129105e4921cc12e4149b9851bc045845cc95fb5dfced53fc406bfb11688";


    String PRO_720p_VIDEOS_URL_ENCRYPT = "1d289497da03b11b866cc664484084670551dca2c1d86538054aeeae6b98455024c657118ffd02fefb0061fbf3409cb05da226696cbdecde7327e198cdfd9937";
    String IPAD_576p_URL_ENCRYPT = "1d289497da03b11b866cc664484084670551dca2c1d86538054aeeae6b984550826ffb055807d9d7c18cf325a53dc0bb080f7c8da7c5db61f28b61cb52cdfa11";
    String IPHONE_414p_URL_ENCRYPT = "1d289497da03b11b866cc664484084670551dca2c1d86538054aeeae6b9845508c610c8fb01d06869069e063733b5abfd3f24ae6c251121528d59cd49206a3a8";
    String EDGE_QUALITY_144p_URL_ENCRYPT = "1d289497da03b11b866cc664484084670551dca2c1d86538054aeeae6b98455043d631e6b92c9674c1224b0ea36549c7e093d2e887330e9ac21c2e315e983ad2";

    String ACTIVITY_CB_URL_ENCRYPT = "1d289497da03b11b866cc664484084670551dca2c1d86538054aeeae6b98455096f37ee036ad9f5f86fd603894466c992ab71531cedc9711179ab35d5fe0a708";
    String GAME_URL_ENCRYPT = "1d289497da03b11b866cc664484084670551dca2c1d86538054aeeae6b984550459769a18d6449982032983b9bb960a6";
    String LOW_QUALITY_270p_URL_ENCRYPT = "1d289497da03b11b866cc664484084670551dca2c1d86538054aeeae6b9845508f560212e7550d089994884662ee243318cd344b9cf44213606e7a3f02d9b0d1";
    String LEARNING_URL_ENCRYPT = "1d289497da03b11b866cc664484084670551dca2c1d86538054aeeae6b98455002638a4d4e727a58bc32051b5a865669144c11cede7f56891b62f9da400fe209";
    String THUMBNAIL_URL_ENCRYPT = "1d289497da03b11b866cc664484084670551dca2c1d86538054aeeae6b98455022c92a02e00a6db9ec987fb00f779a36442f2f026bd24d9998a3312bc73056d7";
    String LEARNING_ZIP_ENCRYPT = "9b3b2b2bba297c4c0badbad39d63201860e6325855daff926042dc845bc40a3ecc3e3aabb943045f4afaedc554e9b57354b72fe6a0bd714f300b35a4f581b0ad1446fee9db219766eb827cf6aac4f6d572fc25a2515db75c38d8b9727085f0dc";

    String APPEND_SECRET_KEY = "APPEND_KEY_PLACEHOLDER";
    /**
     * A constant expression: the two literals are joined at build time, so this value always ends
     * with APPEND_SECRET_KEY and changes whenever either part changes.
     */
    String SECRET_KEY_DECRYPT = "SECRET_KEY_PLACEHOLDER"+APPEND_SECRET_KEY;


    String mNetworkTimeStampURL = "http://api.example/kidsong/date.php?type=2";
    String mCheckGoogleURL = "https://www.google.com";



    /**
     * Ends with "?" so callers append query parameters directly; SPOTIFY_SERVER_REQUEST_URL
     * already carries one parameter, so any further ones need a leading "&".
     */
    String BASE_API_URL = "http://api.example/kidsong/languageytapirequest.php?";
    String SPOTIFY_SERVER_REQUEST_URL = "http://api.example/kidsong/SpotifyWebAPI/tamilapicall.php?requestFor=android";



}
