/*
 * Property key names for the parameter maps passed to trackEvent; as interface fields they are
 * implicitly public static final.
 */
package com.solvonor.xinkaishi.app.analytics;

public interface ParamField {

    String Gender = "Gender" ;
    String Name = "Name" ;
    String Times = "Times" ;
    String Status = "Status" ;
    String Destination = "Destination" ;
    String SearchTerm = "Search Term" ;
    String ImageCount = "Image Count" ;
    /**
     * Type ("Type") and type ("type") are different keys, while IsFollow and isFollow both equal
     * "isFollow", and state and State both equal "state".
     */
    String Type = "Type" ;
    String Selection = "Selection" ;
    String User = "User" ;
    String Content = "Content" ;
    String Title = "Title" ;
    String HasLink = "Has Link" ;
    String HasPoll = "Has Poll" ;
    String Attachment = "Attachment" ;
    String HasImage = "Has Image" ;
    String Poll = "Poll" ;
    String BannerId = "bannerId" ;
    String BannerType = "bannerType" ;
    String TagId = "tagId" ;
    String TopicId = "topicId" ;
    String IsCollect = "isCollect" ;
    String IsFollow = "isFollow" ;
    String IsLike = "isLike" ;
    String PostId = "postId" ;
    /**
     * Has the same value as IsFollow, so using both in one HashMap keeps only the entry put last.
     */
    String isFollow = "isFollow" ;
    String ProductId = "productId" ;
    String type = "type" ;
    String CurrentCategory = "currentCategory" ;
    String TypeId = "typeid" ;
    String activityName = "activityName" ;
    String Network = "Network" ;
    String state = "state" ;
    String Position = "Position" ;
    String Index = "index" ;
    String NotificationOn = "Notifications On" ;
    /**
     * Has the same value as state, so the two share a single map entry.
     */
    String State = "state" ;

    // Baby
    String TargetType = "TargetType" ;
}
