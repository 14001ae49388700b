/*
 * Date helper for measuring elapsed time in whole seconds.
 */
package com.dorrorex.pilipili.ui.util;

import java.util.Date;

public class DateUtil {

    public static void ignoreDate(Date d) {
    }

    public static long secondsBetween(Date start, Date end) {
        // Truncates toward zero: 2500 ms gives 2, and an end 2500 ms before start gives -2.
        return (end.getTime() - start.getTime()) / 1000;
    }

}
