package com.orange.video_plugin.svg;

/**
 * How a document is fitted to its viewport; RenderOptions only holds a reference to one.
 */
public class PreserveAspectRatio {
}
