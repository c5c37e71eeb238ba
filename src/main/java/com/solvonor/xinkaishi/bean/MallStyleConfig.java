/*
 * Style settings for the mall page, all kept as strings: colors and icons for cart and score,
 * background images and colors for two page parts, and a text color for the second part.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MallStyleConfig implements Serializable {


@Expose
@SerializedName("cartColor")
public String cartColor;
@Expose
@SerializedName("cartIcon")
public String cartIcon;
@Expose
@SerializedName("scoreColor")
public String scoreColor;
@Expose
@SerializedName("scoreIcon")
public String scoreIcon;

@Expose
@SerializedName("part1BgImg")
public String part1BgImg;

@Expose
@SerializedName("part1BgColor")
public String part1BgColor;

@Expose
@SerializedName("part2BgImg")
public String part2BgImg;

@Expose
@SerializedName("part2BgColor")
public String part2BgColor;

@Expose
@SerializedName("part2TxtColor")
public String part2TxtColor;

}
