/*
 * Maps numeric codes from listing data to display values: orientation names, area bands, tag
 * drawables, badge backgrounds and colours. It also offers a mobile-number check and the screen
 * height. The tag, background and colour lookups parse a string code and use it as a 1-based
 * index, falling back to the first entry when the code is out of range; rent tags instead start at
 * 19. A non-numeric code makes Integer.parseInt throw NumberFormatException.
 */
package com.calnovan.xinleju.common.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.calnovan.xinleju.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApartmentArgumentUtils
{
    public final static String[] faceCode = { "南北", "南", "东南", "东", "东北", "东西", "西北", "北", "西",
            "西南" };
    /**
     * Upper bounds of the area bands used by getMeterSquare; band n covers values up to
     * meterSquare[n-1].
     */
    public final static int[] meterSquare = { 50, 70, 90, 110, 130, 200, 300};
    public final static int[] tagIdsClick = { R.drawable.kuang_house_five_one,
            R.drawable.kuang_house_school, R.drawable.kuang_house_subway,
            R.drawable.kuang_house_license_hand, R.drawable.kuang_house_any_time_see,
            R.drawable.kuang_house_five, R.drawable.kuang_house_two_year, R.drawable.kuang_house_fast_sell
    };
    public final static int[] tagIds = { R.drawable.kuang_house_five_one_nomal,
            R.drawable.kuang_house_shoole_normal, R.drawable.kuang_house_subway_normal,
            R.drawable.kuang_house_license_hand_normal,
            R.drawable.kuang_house_any_time_see_normal,
            R.drawable.kuang_house_five_normal, R.drawable.kuang_house_two_year_normal, R.drawable.kuang_house_fast_sell_normal
    };

    /**
     * bg_second and text_color are parallel arrays of 8 entries each, and the last four
     * backgrounds reuse one drawable.
     */
    public final static int[] bg_second = { R.drawable.kuang_bg_second_five_one,
            R.drawable.kuang_bg_second_school, R.drawable.kuang_bg_second_subway,
            R.drawable.kuang_bg_second_license_hand,
            R.drawable.kuang_bg_second_any_time_see,
            R.drawable.kuang_bg_second_any_time_see,
            R.drawable.kuang_bg_second_any_time_see,
            R.drawable.kuang_bg_second_any_time_see

    };

    public final static String[] text_color = { "#B29DCC",
            "#64D687", "#65A0E6", "#D850F3", "#A9A9A9",
            "#F66122", "#F5A623", "#F82626"

    };

    public final static int[] rentTagIdsClick = { R.drawable.kuang_rent_hardcover,
            R.drawable.kuang_rent_direct,
            R.drawable.kuang_rent_appliances
    };
    public final static int[] rentTagIds = { R.drawable.kuang_rent_hardcover_nomal,
            R.drawable.kuang_rent_direct_nomal,
            R.drawable.kuang_rent_appliances_nomal
    };

    public final static String getFaceCode(String i)
    {
        String facecode = "";
        if (!TextUtils.isEmpty(i) && faceCode != null && faceCode.length > 0)
        {
            int f = Integer.parseInt(i);
            // Codes 1 to 10 index faceCode, so "3" gives 东南. Codes above 10 give an empty string,
            // and so does empty input.
            if (f < 11)
                facecode = faceCode[f - 1];
        }

        return facecode;

    }

    public static  boolean phoneCheckout(String phone_num)
    {
        // Accepts eleven digits starting with 13, 15, 17 or 18, where a third digit after 15 may
        // be any digit except 4. The pattern is anchored at both ends, so find matches only the
        // whole string: 13812345678 passes and 15412345678 fails. A null number makes matcher
        // throw.
        String regExp = "^((13[0-9])|(17[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(phone_num);
        if (m.find())
            return true;
        return false;
    }

    public static int getTagClickable(String tag)
    {
        int t = 1;
        if (!TextUtils.isEmpty(tag))
        {
            t = Integer.parseInt(tag);
        }
        // Valid codes are 1 to 8. Empty input counts as 1, and codes outside that range, such as 0
        // or 9, fall back to the first drawable.
        if (t >= 1 && t < tagIdsClick.length + 1)
        {
            return tagIdsClick[(t - 1)];
        }
        else
        {
            return tagIdsClick[0];
        }
    }

    public static int getTag(String tag)
    {
        int t = 1;
        if (!TextUtils.isEmpty(tag))
        {
            t = Integer.parseInt(tag);
        }
        if (t >= 1 && t < tagIds.length + 1)
        {
            return tagIds[(t - 1)];
        }
        else
        {
            return tagIds[0];
        }
    }

    public static int getRentTagClickable(String tag)
    {

        int t = 19;
        if (!TextUtils.isEmpty(tag))
        {
            t = Integer.parseInt(tag);
        }
        // Code 19 gives the first drawable, 20 the second and 21 the third. Empty input counts as
        // 19, and codes below 19 fall back to the first drawable.
        if (t >= 19)
        {
            return rentTagIdsClick[(t - 19)];
        }
        else
        {
            return rentTagIdsClick[0];
        }
    }

    public static int getRentTag(String tag)
    {
        int t = 19;
        if (!TextUtils.isEmpty(tag))
        {
            t = Integer.parseInt(tag);
        }
        // Same offset of 19 as getRentTagClickable, but indexing rentTagIds.
        if (t >=19)
        {
            return rentTagIds[(t - 19)];
        }
        else
        {
            return rentTagIds[0];
        }
    }

    public static int getSecondBgTag(String tag)
    {
        int t = 1;
        if (!TextUtils.isEmpty(tag))
        {
            t = Integer.parseInt(tag);
        }
        // Empty input and codes outside 1 to 8 both give the first background.
        if (t >= 1 && t < bg_second.length + 1)
        {
            return bg_second[(t - 1)];
        }
        else
        {
            return bg_second[0];
        }
    }

    public static String getSecondtextColorTag(String tag)
    {
        int t = 1;
        if (!TextUtils.isEmpty(tag))
        {
            t = Integer.parseInt(tag);
        }
        if (t >= 1 && t < text_color.length + 1)
        {
            return text_color[(t - 1)];
        }
        else
        {
            return text_color[0];
        }
    }

    public static String getMeterSquare(String meterSquareStr)
    {

        if (!TextUtils.isEmpty(meterSquareStr))
        {
            // The area is truncated to an int and placed in the first band whose bound it does not
            // exceed. For example "85.6" becomes 85, which fits the bound 90 at index 2, giving
            // "3". Areas above 300 and empty input give an empty string.
            int m = (int) Float.parseFloat(meterSquareStr);
            for (int i = 0; i < meterSquare.length; i++)
            {
                int j = meterSquare[i];
                if (m <= j)
                    return (i + 1) + "";
            }
        }
        return "";
    }

    public static int screenH(Context context){
        // Height in pixels of the default display, read through DisplayMetrics.
        Display display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }
}
