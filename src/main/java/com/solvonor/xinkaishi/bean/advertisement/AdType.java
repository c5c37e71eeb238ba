package com.solvonor.xinkaishi.bean.advertisement;

/**
 * Target of an ad tap; a JSON value that names no constant here is not mapped to any of them.
 */
public enum AdType {

    /** 社区帖子 **/
    CommunityThread,

    /** 在WebView 打开的广告链接 **/
    URL,

    /** 要吃or要吃 广告入口 **/
    EatOrNot,

    /** 带有相应tag的栏目，获取该栏目下的文章。 **/
    Topic,

    /** 其它广告链接类型没囊括的广告，由App 端自定义处理 **/
    Other,

    /** 日常的健康检查 **/
    HealthyCheck,

    /** 日常检查内的 心跳 **/
    Heartbeat,

    /** 社区文章展示 **/
    Community,

    /** 日志界面，用户点击进入日志界面，而非日志编辑界面 **/
    Journal,

    /** 胎动列表，用户点击后进入胎动列表界面，而非进入记录界面 **/
    KickTracker,

    /** 无交互链接 **/
    NoneLink,

    /** 产品   **/
    Product,

    /** 得分 **/
    Score,

    /** 商城界面 **/
    Mall,
}
