/*
 * Static helpers for showing HTML text, fitting and measuring text, reading navigation bar size,
 * converting dp, checking JSON and null-like strings, and reading drawable sizes. The methods
 * don't depend on each other. The only shared state is one Gson instance, created on the first
 * getGsonParser call and reused after that.
 */
package com.syvinor.tamilapp.utility;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GeneralUtils {

    private static final String NULL = "null";
    private static final String NULL_BRACES = "(null)";
    private static Gson gson;

    public static void buildHTMLText(TextView tv, String htmlString) {
        // From Android N, fromHtml takes a mode flag; FROM_HTML_MODE_LEGACY keeps the same parsing
        // as the older one-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv.setText(Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
        } else {
            tv.setText(Html.fromHtml(htmlString), TextView.BufferType.SPANNABLE);
        }
    }

    public static float getFitTextSize(TextPaint p, float desiredWidth, String text, int maxTextSize) {
        // Scales the paint's size by desired width over measured width: text measuring 200 px at
        // size 20 with desiredWidth 100 gives 10. Empty text measures 0, the float division gives
        // Infinity, and the cap returns maxTextSize.
        float f =  desiredWidth / p.measureText(text) * p.getTextSize();
        return f > maxTextSize ? maxTextSize : f;
    }

    public static Gson getGsonParser() {
        // Built on the first call and reused by every later call.
        if(gson == null){
            GsonBuilder jsonConverterBuilder = new GsonBuilder();
            gson = jsonConverterBuilder.create();
        }
        return gson;
    }


    /**
     * Returns the navigation bar size in pixels, and only when the device has neither a permanent
     * menu key nor a hardware back key. It prefers the gap between the real display width and the
     * app window width. If there is no gap it uses the system navigation_bar_height dimension, and
     * otherwise it returns 0. Any exception also gives 0.
     */
    public static int getNavBarSize(Context mContext) {
        try {
            boolean hasMenuKey = ViewConfiguration.get(mContext).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            Resources resources = mContext.getResources();

            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int widthWindow = size.x;
            display.getRealSize(size);
            int widthReal = size.x;

            // A side navigation bar narrows the window: a real width of 2340 and a window width of
            // 2214 give 126.
            if (!hasMenuKey && !hasBackKey && widthReal > widthWindow) {
                return widthReal - widthWindow;
            } else if (!hasMenuKey && !hasBackKey && resourceId > 0) {
                return resources.getDimensionPixelSize(resourceId);
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int getWidthOfText(TextView label, String name) {
        Rect r = new Rect();
        Paint textPaint = label.getPaint();
        // Gives the tight bounds of the drawn glyphs, which can be narrower than the advance width
        // from measureText.
        textPaint.getTextBounds(name, 0, name.length(), r);
        return r.width();
    }

    /**
     * Valid if the string parses as a JSON object, or failing that as a JSON array; it is false
     * only when both parses fail.
     */
    public static boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    public static int convertDpToPixel(Float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by dpi over 160 and truncates: 8 dp at 480 dpi gives 24 px.
        return  (int)(dp * (metrics.densityDpi / 160f));
    }

    public static boolean isNullOrEmpty(String value) {
        // The literal strings "null" and "(null)" count as empty too; the match is case-sensitive.
        return value == null || value.length() == 0 || value.equals("") || value.equals(NULL) || value.equals(NULL_BRACES);
    }

    public static void setBitmapNull(Bitmap scaledBitmapTemp) {
        if (scaledBitmapTemp != null) {
            // After recycle the caller's bitmap can't be drawn again; the caller's reference is
            // left as it is.
            scaledBitmapTemp.recycle();
        }
    }

    /**
     * Returns the intrinsic height, or 0 for null; a drawable with no intrinsic size reports -1.
     */
    public static int setDrawableHeight(Drawable mDrawablesrc){
        if(mDrawablesrc!=null){
            return  mDrawablesrc.getIntrinsicHeight();
        }
        return 0;
    }

    public static int setDrawableWidth(Drawable mDrawablesrc){
        if(mDrawablesrc!=null){
            return  mDrawablesrc.getIntrinsicWidth();
        }
        return 0;
    }

}
