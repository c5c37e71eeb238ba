/*
 * Names the kinds of action a dashboard item can trigger.
 */
package com.solvonor.xinkaishi.bean.dashboard;

public enum ActionTypeEnum {
    Journal,
    WriteJournal,
    KickTracker,
    EatOrNot,
    Heartbeat,
    Community,
    CommunityThread,
    URL,
    Fans,
    Score,
    BornHealthyCheck,
    BabyHealthyCheck,
    PregnancyHealthyCheck,
    /**
     * Tools stays in place though deprecated; removing it would shift the ordinal of every later
     * constant.
     */
    @Deprecated
    Tools,
    NewThread,
    RecipeRecommend,
    PrenatalExamination,
    Invite,
    RefreshDueDate,
    RefreshAddBaby,
    Topic,
    Product,
    NoneLink,
    Mall,
    ToHomeFirstMenu,
    Coupon,
    HeartCoin,
    text
}
