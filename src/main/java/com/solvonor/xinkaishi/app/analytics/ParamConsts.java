/*
 * Fixed string values for analytics event properties, grouped by feature; as interface fields they
 * are implicitly public static final, and MixpanelEventTracker uses Mom as the default user role.
 */
package com.solvonor.xinkaishi.app.analytics;

public interface ParamConsts {

    // Member
    String Other = "Other" ;
    String All = "All" ;
    String NoPregnant = "NoPregnant" ;
    String Pregnant = "Pregnant" ;
    String Heartbeat = "Heartbeat" ;
    String Baby = "Baby" ;
    String Mom = "Mom" ;
    String Boy = "Boy" ;
    String Girl = "Girl" ;
    /**
     * Success and success, and Fail and fail, are distinct values that differ only in case, so
     * pick the one whose spelling the receiving event expects.
     */
    String Success = "Success" ;
    String Fail = "Fail" ;
    String ExpertAdvice = "ExpertAdvice" ;
    String KickTracker = "KickTracker" ;
    String Journal = "Journal" ;
    String Community = "Community" ;
    String Inbox = "Inbox" ;
    String Recipe = "Recipe" ;
    String Follow = "Follow" ;
    String Alike = "Alike" ;
    String Topic = "Topic" ;
    String QQ = "QQ" ;
    String Wechat = "Wechat" ;
    String signIn = "signIn" ;
    String success = "success" ;
    String fail = "fail" ;
    String Canceled = "Canceled" ;
    String dashboardBanner = "dashboardBanner" ;
    String topicDetail = "topicDetail" ;
    String close = "close";
    String right = "right";
    String left = "left";

    // Attachment
    String App = "App" ;
    String Photo = "Photo" ;
    String Video = "Video" ;
    String Audio = "Audio" ;
    String Web = "Web" ;

    // Type
    String HeartRate = "HeartRate" ;
    String Sleep = "Sleep" ;
    String Steps = "Steps" ;
    String Weight = "Weight" ;
    String Height = "Height" ;

    // Due Date
    String DueDateCalculateDate = "Calculate Date";
    String DueDateInputDate = "Input Date";

    // KickTracker
    String days = "days";
    String weekdays = "weekdays";
    String months = "months";
    String hours = "hours";

    // Heartbeat
    String HasBaby = "HasBaby";
    String InviteUser = "Invate User";
    String AutoTest = "AutoTest";
    String HandTest = "HandTest";
    String open = "open" ;
}
