/*
 * Converts float server values into display strings, mostly by scaling them by 10000 through
 * toScaledInt.
 */
package net.caltano.conf;

import java.text.DecimalFormat;

/**
 * 数值处理工具类
 */
public final class NumberFormatUtil {
    private static final DecimalFormat FORMAT_2DP = new DecimalFormat("0.##");
    private static final DecimalFormat FORMAT_1DP = new DecimalFormat("0.#");
    private static final DecimalFormat FORMAT_4DP = new DecimalFormat("0.0000");
    private static final DecimalFormat FORMAT_PERCENT = new DecimalFormat("0.00%");

    /**
     * 换算为数值（后台数值 x10000 = 页面显示值）
     *
     * @param value 后台响应数值
     * @return 换算成显示值
     */
    public static int toScaledInt(float value) {
        // The value is nudged 0.00001 away from zero because the int cast truncates. The float
        // 0.0123 can scale to 122.99… and so give 122, whereas the nudged value gives 123.
        return (int) ((value > 0 ? value + 0.00001f : value - 0.00001f) * 10000);
    }

    /**
     * 换算为数值（后台数值 x10000 = 页面显示值）
     *
     * @param value 后台响应数值
     * @return 换算成显示值
     */
    public static String toScaledString(float value) {
        return "" + toScaledInt(value);
    }

    /**
     * 换算成万
     *
     * @param value 后台数值
     * @return 换算后万数值
     */
    public static String formatWan(float value) {
        // Below 1 the scaled int is shown, so 0.5 gives "5000". Otherwise the value is truncated
        // and 万 is appended, so 3.7 gives "3万".
        return value < 1 ? "" + toScaledInt(value) : ((int) value) + "万";
    }

    public static String formatMultiplier(float value) {
        return AppConfig.currencyName + " X" + toScaledInt(value);
    }

    public static String formatTwoDecimals(float value) {
        // The pattern prints at most two decimals and drops trailing zeros, so 2.50 prints "2.5".
        return FORMAT_2DP.format(value);
    }

    public static String formatYuan(float value) {
        return formatTwoDecimals(value) + "元";
    }

}
