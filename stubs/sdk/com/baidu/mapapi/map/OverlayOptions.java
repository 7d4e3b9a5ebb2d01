/*
 * Stand-in for the Baidu map SDK, which no registry serves: the options an overlay is made from.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	abstract Overlay getOverlay();
}
