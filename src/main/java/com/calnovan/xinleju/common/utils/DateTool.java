/*
 * Builds month labels for a three-month strip around a date. The list holds the previous, current
 * and next month in that order, each as a DateModel pairing a label with a Date. Labels show the
 * month only, except that a neighbouring month in another year also shows the two-digit year.
 */
package com.calnovan.xinleju.common.utils;

import android.text.format.DateFormat;
import android.util.Log;

import com.calnovan.xinleju.business.account.mine.entity.DateModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateTool {
    public static final String FORMAT_NIAN_YUE = "yy年M月";
    public static final String FORMAT_YUE = "M月";
    public static List<DateModel> getTime(Date date){
        List<DateModel> modelList = new ArrayList<>();
        Date d;
        String format;
        // A null date means the current time.
        if (date == null) {
            d = new Date(System.currentTimeMillis());
        }else{
            d = date;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentYear = calendar.get(Calendar.YEAR);
        format = FORMAT_YUE;
        Log.e("yue","==="+currentMonth);
        Log.e("nian","==="+currentYear);
        // The current month's model keeps the given day and time; the other two fall on day 1 with
        // the same time of day.
        DateModel dateModel1 = new DateModel(DateFormat.format(format, calendar).toString(),calendar.getTime());
        modelList.add(dateModel1);
        // 从当月1日推算上下月，否则31日减一个月会跳过短月
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        int PreYear = currentYear;
        int PreMonth = currentMonth;

        int NextYear = currentYear;
        int NextMonth = currentMonth;
        // Calendar months are 0-based, so January (0) wraps to December (11) of the previous year;
        // that is why month 11 triggers the year label below.
        if (PreMonth == 0) {
            PreMonth = 11;
            PreYear--;
        }else{
            PreMonth--;
        }
        calendar.set(Calendar.MONTH,PreMonth);
        calendar.set(Calendar.YEAR,PreYear);
        if(PreMonth == 11){
            format = FORMAT_NIAN_YUE;
        }else{
            format = FORMAT_YUE;
        }
        DateModel dateModel2 = new DateModel(DateFormat.format(format, calendar).toString(),calendar.getTime());
        // Inserted at index 0 so the previous month comes before the current one.
        modelList.add(0,dateModel2);

        if (NextMonth == 11) {
            NextYear++;
            NextMonth = 0;
        }else{
            NextMonth++;
        }
        calendar.set(Calendar.MONTH,NextMonth);
        calendar.set(Calendar.YEAR,NextYear);
        if(NextMonth == 0){
            format = FORMAT_NIAN_YUE;
        }else{
            format = FORMAT_YUE;
        }
        DateModel dateModel3 = new DateModel(DateFormat.format(format, calendar).toString(),calendar.getTime());
        modelList.add(dateModel3);
        return modelList;
    }
}
