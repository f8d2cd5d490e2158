package net.caltano.conf;

/**
 * Build settings of the app. The scheme and domain of every server address are read when the class
 * loads, from the system properties "app.scheme" and "app.domain" when they are set.
 */
public final class AppConfig {

    // includes "://"
    public static String scheme = System.getProperty("app.scheme", "https://");
    public static String domain = System.getProperty("app.domain", "caltano.example");

    public static String appId = "hlzzx";
    public static String channel = "hlzzx";
    public static String title = "欢乐消消消";
    public static String currencyName = "金币";

    public static String qqAppId = "1110000001";
    public static String wxAppId = "wx0000000000000001";
    public static String umengKey = "5f0000000000000000000001";
    public static String statKey = "hlzzx0000000000000000000000000001";

    // ad app ids: toutiao/gromore, kuaishou, gdt, baidu
    public static String E = "5000001";
    public static String F = "500000001";
    public static String G = "1100000001";
    public static String H = "a0000001";

    // reward, feed and splash brand lists
    public static String I = "kuaishou";
    public static String N = "kuaishou";
    public static String T = "kuaishou";

    // reward ad ids: toutiao, baidu, gdt, kuaishou
    public static String J = "900000001";
    public static String K = "7000001";
    public static String L = "1000000000000001";
    public static String M = "5000000001";

    // feed ad ids: toutiao, baidu, gdt express, gdt, kuaishou
    public static String O = "900000002";
    public static String P = "7000002";
    public static String Q = "1000000000000002";
    public static String R = "1000000000000003";
    public static String S = "5000000002";

    // splash ad ids: toutiao, baidu, gdt, kuaishou
    public static String U = "800000001";
    public static String V = "7000003";
    public static String W = "1000000000000004";
    public static String X = "5000000003";

    // banner ad ids: toutiao, gdt
    public static String Y = "900000003";
    public static String Z = "1000000000000005";

    // gromore ad ids: express, banner, splash, interstitial, reward
    public static String A = "100000001";
    public static String B = "100000002";
    public static String C = "100000003";
    public static String D = "100000004";
    public static String z = "100000005";
}
