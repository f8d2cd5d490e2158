/*
 * Builds every server endpoint the app calls as a string constant, derived from AppConfig's
 * scheme, domain, channel and appId. Four roots prefix most endpoints: the update host carries the
 * channel as its first path segment, the user host is named after appId, and the task and stat
 * hosts are fixed subdomains. Each endpoint appends a path ending in a slash. The concatenations
 * run once, when the class is initialized, so any AppConfig field assigned at runtime has to hold
 * its final value before ApiUrls is first read. Only buildShareUrl computes a URL on each call.
 */
package net.caltano.conf;

import net.caltano.stats.AppInfo;

/**
 * Holds endpoint constants and has no instance state. Tracing with scheme S, domain D, appId A and
 * channel C: USER_BASE is S + "A.D/", so SIGN_IN_URL becomes S + "A.D/user/sign_in/", and
 * HEART_URL becomes S + "update.D/C/heart/". The *_FORMAT constants are String.format patterns.
 * EVENT_URL_FORMAT takes five %s in the order category, action, value, ext and a raw extra query
 * fragment, with app=C already appended. ARTICLE_URL_FORMAT takes one query string, and
 * SHARE_APK_URL_FORMAT takes one path segment. LOGO_URL, SHARE_APK_URL_FORMAT and WEATHER_URL are
 * always https, while the www pages follow AppConfig.scheme.
 */
public final class ApiUrls {

    /**
     * DOMAIN is read once from AppConfig.domain. Every host below is built as prefix + "." +
     * DOMAIN, with the scheme supplied separately, so a leading dot or a scheme in this value
     * would end up duplicated in each URL.
     */
    public static final String DOMAIN = AppConfig.domain;

    // 更新接口根地址
    // {SCHEME}update.{DOMAIN}/{channel}/
    public static final String UPDATE_BASE = AppConfig.scheme + "update." + ApiUrls.DOMAIN + "/" + AppConfig.channel + "/";

    // 主接口根地址
    // {SCHEME}{appId}.{DOMAIN}/{user/sms...}
    public static final String USER_BASE = AppConfig.scheme + AppConfig.appId + "." + ApiUrls.DOMAIN + "/";

    // 任务接口根地址
    // {SCHEME}task.{DOMAIN}/
    public static final String TASK_BASE = AppConfig.scheme + "task." + ApiUrls.DOMAIN + "/";

    // 统计接口根地址
    // {SCHEME}stat.{DOMAIN}/
    public static final String STAT_BASE = AppConfig.scheme + "stat." + ApiUrls.DOMAIN + "/";

    // 登录接口
    public static final String SIGN_IN_URL = USER_BASE + "user/sign_in/";

    // 跳过登录接口
    public static final String SKIP_URL = USER_BASE + "user/skip/";

    // 信息同步接口
    public static final String SYNC_URL = USER_BASE + "user/sync/";

    // 绑定用户信息
    public static final String BIND_URL = USER_BASE + "user/bind/";

    // 获取短信验证码
    public static final String SMS_URL = USER_BASE + "user/sms/";

    // 注销账户
    public static final String CANCELLATION_URL = USER_BASE + "user/cancellation/";

    // 注销确认
    public static final String CANCELLATION_CONFIRM_URL = USER_BASE + "user/cancellation/confirm/";

    // 召回注销账户
    public static final String RECALL_URL = USER_BASE + "user/recall/";

    // 邀请码接口
    public static final String INVITE_CODE_URL = USER_BASE + "invite/code/";

    // 徒弟战绩
    public static final String INVITE_HISTORY_URL = USER_BASE + "invite/history/";

    // 徒弟列表
    public static final String INVITE_LIST_URL = USER_BASE + "invite/list/";

    // 邀请提现接口
    public static final String INVITE_WITHDRAW_URL = USER_BASE + "invite/withdraw/";

    // 邀请分享接口
    public static final String INVITE_SHARE_URL = USER_BASE + "invite/share/";

    // 提现接口
    public static final String WITHDRAW_EXCHANGE_URL = USER_BASE + "withdraw/exchange/";

    // 提现记录接口
    public static final String WITHDRAW_LIST_URL = USER_BASE + "withdraw/list/";

    // 提现历史接口
    public static final String WITHDRAW_HISTORY_URL = USER_BASE + "withdraw/history/";

    // 游戏战绩接口
    public static final String GAMES_HISTORY_URL = USER_BASE + "games/history/";

    // 奖励接口
    public static final String REWARD_URL = USER_BASE + "reward/";

    // 提交抽奖
    public static final String REWARD_LOTTERY_URL = USER_BASE + "reward/lottery/";

    // 提交等级奖励
    public static final String REWARD_LEVEL_URL = USER_BASE + "reward/level/";

    // 提交老虎机
    public static final String REWARD_SLOTS_URL = USER_BASE + "reward/slots/";

    // 点击奖励
    public static final String REWARD_CLICK_URL = USER_BASE + "reward/click/";

    // 提交银行
    public static final String REWARD_BANK_URL = USER_BASE + "reward/bank/";

    // 提交签到
    public static final String REWARD_SIGN_URL = USER_BASE + "reward/sign/";

    // 解冻用户账户
    public static final String UNFREEZE_URL = USER_BASE + "unfreeze/";

    // 通关游戏任务
    public static final String GAME_LEVEL_URL = USER_BASE + "game/level/";

    // 消除游戏任务
    public static final String GAME_ELIMINATE_URL = USER_BASE + "game/eliminate/";

    // 稿件完成接口
    public static final String WORK_FINISH_URL = USER_BASE + "work/finish/";

    // 视频播放统计
    public static final String WORK_VIDEO_URL = USER_BASE + "work/video/";

    // 游戏积分奖励
    public static final String GAME_REWARD_URL = USER_BASE + "game/reward/";

    // 任务列表
    public static final String TASK_LIST_URL = USER_BASE + "task/list/";

    // 任务完成统计
    public static final String TASK_FINISH_URL = USER_BASE + "task/finish/";

    // 游戏稿件列表
    public static final String GAME_WORK_LIST_URL = USER_BASE + "game/work/list/";

    // 积分历史接口
    public static final String POINTS_HISTORY_URL = USER_BASE + "points/history/";

    // app安装完成回调接口
    public static final String APP_INST_FINISH_URL = USER_BASE + "app/inst/finish/";

    // 事件统计接口
    // {STAT_BASE}event/?cat={category}&action={action}&value={value}&ex={ext}&{params}&app={channel}
    public static final String EVENT_URL_FORMAT = STAT_BASE + "event/?cat=%s&action=%s&value=%s&ex=%s&%s&app=" + AppConfig.channel;

    // 文章统计接口
    public static final String ARTICLE_URL_FORMAT = STAT_BASE + "article/?%s";

    // 错误报告接口
    public static final String ERROR_REPORT_URL = STAT_BASE + "error/report/";

    // 错误上传接口
    public static final String ERROR_UPLOAD_URL = STAT_BASE + "error/upload/";

    // Logo 地址
    public static final String LOGO_URL = "https://img." + DOMAIN + "/" + AppConfig.channel + "/logo.png";

    // 分享APK地址
    public static final String SHARE_APK_URL_FORMAT = "https://share." + DOMAIN + "/" + AppConfig.channel + "/%s/latest.apk";

    // 帮助地址
    public static final String HELP_URL = AppConfig.scheme + "www." + DOMAIN + "/" + AppConfig.channel + "/help/";
    // 帮助QA地址
    public static final String HELP_QA_URL = AppConfig.scheme + "www." + DOMAIN + "/" + AppConfig.channel + "/help/qa/";

    // 联系我们地址
    public static final String CONTACT_URL = AppConfig.scheme + "www." + DOMAIN + "/" + AppConfig.channel + "/contact/";

    // 意见反馈地址
    public static final String FEEDBACK_URL = AppConfig.scheme + "www." + DOMAIN + "/" + AppConfig.channel + "/feedback/";

    // 隐私协议地址
    public static final String PRIVACY_URL = AppConfig.scheme + "www." + DOMAIN + "/" + AppConfig.channel + "/privacy/";

    // 用户协议
    public static final String AGREEMENT_URL = AppConfig.scheme + "www." + DOMAIN + "/" + AppConfig.channel + "/agreement/";

    // 投诉服务
    public static final String COMPLAINT_URL = AppConfig.scheme + "www." + DOMAIN + "/" + AppConfig.channel + "/complaint/";

    // CRM 小游戏接口
    public static final String CRM_GAMES_URL = AppConfig.scheme + "crm." + DOMAIN + "/games/";

    // 天气接口
    public static final String WEATHER_URL = "https://weather." + DOMAIN + "/";

    // 心跳接口
    public static final String HEART_URL = UPDATE_BASE + "heart/";

    // 最新版本接口
    public static final String LATEST_URL = UPDATE_BASE + "latest/";

    // 激活接口
    public static final String ACTIVE_URL = UPDATE_BASE + "active/";

    // 同意协议接口
    public static final String AGREE_URL = UPDATE_BASE + "agree/";

    // 链接跳转接口
    public static final String DEEPLINK_URL = UPDATE_BASE + "deeplink/";

    // 稿件阅读上报接口
    public static final String FEED_READ_URL = USER_BASE + "feed/read/";

    // 稿件CPM上报接口
    public static final String FEED_CPM_URL = USER_BASE + "feed/cpm/";

    // 深度链接状态上报接口
    public static final String DEEPLINK_STAT_URL = TASK_BASE + "stat/deeplink/";

    // 回调统计上报接口
    public static final String CB_STAT_URL = TASK_BASE + "stat/cb/";

    /**
     * 构建分享链接
     *
     * @param userId 用户ID
     * @param name   名称
     * @param pic    图片
     * @return 分享链接
     */
    public static String buildShareUrl(String userId, String name, String pic) {
        // name and pic both go through AppInfo.encode with the "utf-8" charset before entering the
        // query string. userId is inserted exactly as passed, so it must already be fit to place
        // in a URL.
        name = AppInfo.encode(name, "utf-8");
        pic = AppInfo.encode(pic, "utf-8");
        // The share link uses its own fixed host and plain http rather than DOMAIN or
        // AppConfig.scheme; only the channel path segment comes from config. With channel C and
        // userId 42, the host is followed by "/C/?uid=42&name=", then the encoded name, "&pic="
        // and the encoded picture.
        return "http://t.example/" + AppConfig.channel + "/?uid=" + userId + "&name=" + name + "&pic=" + pic;
    }
}
