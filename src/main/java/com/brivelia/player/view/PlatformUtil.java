/*
 * Static helpers turn player values into display items. A platform code string is mapped to a
 * bundled icon drawable, and a source index is mapped to a numbered label with an optional suffix.
 * Numeric scale and decode mode values are mapped to Chinese names.
 */
package com.brivelia.player.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.brivelia.dev.common.util.Utils;
import com.xw.app.main.R;

public class PlatformUtil {
    /**
     * The platform code is matched exactly and case-sensitively against fixed strings. A code that
     * matches nothing, or null, returns null. Both "imgo" and "imgotv" give the same icon, and
     * "56w" gives the ic_platform_56 drawable.
     */
    public static Drawable getPlatformIcon(Context context, String platform) {
        Drawable icon = null;
        if ("163".equals(platform)) {
            icon = Utils.getLocalDrawable(context, R.drawable.ic_platform_163);
        } else if ("56w".equals(platform)) {
            icon = Utils.getLocalDrawable(context, R.drawable.ic_platform_56);
        } else if ("cntv".equals(platform)) {
            icon = Utils.getLocalDrawable(context, R.drawable.ic_platform_cntv);
        } else if ("funshion".equals(platform)) {
            icon = Utils.getLocalDrawable(context, R.drawable.ic_platform_funshion);
        } else if ("qiyi".equals(platform)) {
            icon = Utils.getLocalDrawable(context, R.drawable.ic_platform_iqiyi);
        } else if ("letv".equals(platform)) {
            icon = Utils.getLocalDrawable(context, R.drawable.ic_platform_letv);
        } else if ("pps".equals(platform)) {
            icon = Utils.getLocalDrawable(context, R.drawable.ic_platform_pps);
        } else if ("pptv".equals(platform)) {
            icon = Utils.getLocalDrawable(context, R.drawable.ic_platform_pptv);
        } else if ("qqlive".equals(platform)) {
            icon = Utils.getLocalDrawable(context, R.drawable.ic_platform_tencent);
        } else if ("sina".equals(platform)) {
            icon = Utils.getLocalDrawable(context, R.drawable.ic_platform_sina);
        } else if ("sohu".equals(platform)) {
            icon = Utils.getLocalDrawable(context, R.drawable.ic_platform_sohu);
        } else if ("tudou".equals(platform)) {
            icon = Utils.getLocalDrawable(context, R.drawable.ic_platform_tudou);
        } else if ("youku".equals(platform)) {
            icon = Utils.getLocalDrawable(context, R.drawable.ic_platform_youku);
        } else if ("tv189".equals(platform)) {
            icon = Utils.getLocalDrawable(context, R.drawable.ic_platform_tv189);
        } else if ("xunlei".equals(platform)) {
            icon = Utils.getLocalDrawable(context, R.drawable.ic_platform_xunlei);
        } else if ("baofeng".equals(platform)) {
            icon = Utils.getLocalDrawable(context, R.drawable.ic_platform_baofeng);
        } else if ("imgo".equals(platform) || "imgotv".equals(platform)) {
            icon = Utils.getLocalDrawable(context, R.drawable.ic_platform_imgo);
        } else if ("wasu".equals(platform)) {
            icon = Utils.getLocalDrawable(context, R.drawable.ic_platform_wasu);
        } else if ("bilibili".equals(platform)) {
            icon = Utils.getLocalDrawable(context, R.drawable.ic_platform_bilibili);
        } else if ("acfun".equals(platform)) {
            icon = Utils.getLocalDrawable(context, R.drawable.ic_platform_acfun);
        } else if ("baidu".equals(platform)) {
            icon = Utils.getLocalDrawable(context, R.drawable.ic_platform_baidu);
        }

        return icon;
    }


    /**
     * Source labels are numbered from 1, so id 0 gives "源1". A negative id returns null. When
     * labels[id] holds exactly one "$" with text on both sides, the part after it is added in
     * parentheses: labels[0] = "a$HD" gives "源1(HD)". "a$b$c" has three parts, and "abc$" has only
     * one because split drops trailing empty strings, so both give "源1". The element at id must
     * not be null, since contains is called on it.
     */
    public static String getSourceLabel(String[] labels, int id) {
        if (id < 0) {
            return null;
        }
        if (null != labels && labels.length > id) {
            String label = labels[id];
            if (label.contains("$")) {
                // split takes a regex, so "$" is escaped here; unescaped it would be the
                // end-of-input anchor.
                String[] parts = label.split("\\$");
                if (parts.length == 2) {
                    return "源" + (id + 1) + "(" + parts[1] + ")";
                }
            }
        }
        return "源" + (id + 1);
    }

    /**
     * Values 1 to 4 have their own names. A value of 0, or any other value, gets the same default
     * name as the initial value.
     */
    public static String getScaleModeName(int mode) {
        String title = "原始比例";
        switch (mode) {
            case 1:
                title = "全屏";
                break;
            case 2:
                title = "16:9";
                break;
            case 3:
                title = "4:3";
                break;
            case 4:
                title = "智能适配";
                break;
            case 0:
            default:
                title = "原始比例";
                break;
        }
        return title;
    }

    /**
     * 100 and 101 have their own names. 102 and any unknown value fall through to the default
     * name.
     */
    public static String getDecodeModeName(int decodeMode) {
        String title = "智能解码";
        switch (decodeMode) {
            case 100:
                title = "硬解";
                break;
            case 101:
                title = "软解";
                break;
            case 102:
            default:
                title = "智能解码";
                break;

        }
        return title;
    }
}
