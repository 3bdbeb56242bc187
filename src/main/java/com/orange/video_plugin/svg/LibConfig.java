/*
 * Declares an empty package-private class with no members.
 */
package com.orange.video_plugin.svg;

class LibConfig {}
