/*
 * Declares an empty public class with no fields or methods.
 */
package com.orange.ffmcmd_armv7a;

public class Ffmpeg {

}
