/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi), which Maven Central does not serve.
 * No tiles: the map view draws the overlays it is given (track lines, markers, own position).
 */
package com.baidu.mapapi.map;

/** Something drawn over the map. */
public abstract class OverlayOptions {
}
