/*
 * Nests the mall style settings under the JSON key "styleConfig", reached through
 * MallHomeDataBean's data field.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MallHomeConfigDateBean implements Serializable {

@Expose
@SerializedName("styleConfig")
public MallStyleConfig styleConfig;

}
