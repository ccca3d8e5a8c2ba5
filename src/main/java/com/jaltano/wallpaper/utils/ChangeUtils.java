/*
 * Converts server-supplied numeric strings into ints or short display strings without throwing:
 * any parse failure is printed and a fallback value is returned.
 */
package com.jaltano.wallpaper.utils;

import java.math.BigDecimal;

public class ChangeUtils {

    public static int parseInt(String num){
        return parseInt(num, 0);
    }

    /**
     * Any failure, such as null, "12a" or a value beyond int range, yields defaultNum.
     */
    public static int parseInt(String num, int defaultNum){
        int value = defaultNum;
        try {
            value = Integer.parseInt(num);
        }catch (Throwable e){
            e.printStackTrace();
        }

        return value;
    }

    public static String amountKeepDecimal(String num){
        String value = "0";
        try {
            // Fractions are dropped before dividing, so "99.9" becomes 99 cents, then 0.99,
            // rounded to "1.0" and trimmed to "1".
            double cents = Double.valueOf(num).intValue();
            double yuan = cents / 100; // 转元
            value = new BigDecimal(Double.toString(yuan)).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString();
            // Trims a trailing ".0": 1200 cents gives 12.0, then "12.0", then "12", while 1250
            // gives "12.5".
            if (value.endsWith("0")) {
                value = value.substring(0, value.length() - 2);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }

        return value;
    }

    public static String goldKeepDecimal(String num){
        String value = "0";
        try {
            double coins = Double.valueOf(num).intValue();
            // Ten thousand coins make one unit: "15000" gives "1.5", and "20000" gives "2.0" and
            // then "2".
            double yuan = coins / 10000;
            value = new BigDecimal(Double.toString(yuan)).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString();
            if (value.endsWith("0")) {
                value = value.substring(0, value.length() - 2);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }

        return value;
    }

    public static String numKeepDecimal(int num, String suffix){
        return numKeepDecimal(""+num, suffix);
    }

    public static String numKeepDecimal(String num, String suffix){
        String value = "0";
        try {
            double count = Double.valueOf(num).intValue();
            // Values under 1000 come back exactly as passed, without the suffix.
            if (count < 1000) {
                return num;
            }
            double thousands = count / 1000; // 转千
            // Two decimals, then trailing zeros removed: 12345 gives 12.345 and "12.35"; 1500
            // gives "1.50" and "1.5"; 2000 gives "2.00" and "2".
            value = new BigDecimal(Double.toString(thousands)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
            if (value.endsWith("00")) {
                value = value.substring(0, value.length() - 3);
            } else if (value.endsWith("0")) {
                value = value.substring(0, value.length() - 1);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }

        return value+suffix;
    }
}
