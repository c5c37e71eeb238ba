/*
 * A class with no fields or methods, so an instance carries no data.
 */
package com.solvonor.xinkaishi.bean;

public class EmptyEntity {
}
