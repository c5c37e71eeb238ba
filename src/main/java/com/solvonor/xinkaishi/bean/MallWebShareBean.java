/*
 * Plain holder for share text, link and image URL, with no Gson annotations.
 */
package com.solvonor.xinkaishi.bean;

public class MallWebShareBean {


public String title;
public String description;
public String url;
public String imgUrl;
public String desc;


}
