/*
 * Carries output width and height, and appends them to a Command as "-s WIDTHxHEIGHT", for example
 * -s 640x360.
 */
package com.orange.video_plugin.media;

import com.orange.ffmcmd.Command;
import com.orange.video_plugin.KeepNotProguard;

@KeepNotProguard
public class ExtraInfo {

    public int outWidth;
    public int outHeight;

    public Command withExtraInfo(Command cmd) {
        cmd.append("-s").append(outWidth + "x" + outHeight);
        return cmd;
    }

}
