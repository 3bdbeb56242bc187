/*
 * Collects command-line tokens through chained append calls, writing numbers as decimal text, then
 * hands them out as a String array for execution or as one space-joined string for display.
 */
package com.orange.ffmcmd;

import java.util.ArrayList;
import java.util.List;

public class Command {

    private List<String> commands;

    public Command() {
        commands = new ArrayList<>();
    }

    public Command append(String cmd) {
        commands.add(cmd);
        return this;
    }

    public Command append(int val) {
        commands.add(val + "");
        return this;
    }

    public Command append(long val) {
        commands.add(val + "");
        return this;
    }

    public Command append(float val) {
        commands.add(val + "");
        return this;
    }

    public Command append(double val) {
        commands.add(val + "");
        return this;
    }

    public String[] cmd() {
        return commands.toArray(new String[0]);
    }

    @Override
    public String toString() {
        // Each token is followed by one space, so append("-i").append(3) gives "-i 3 " with a
        // trailing space, and an empty list gives "".
        String rest = "";
        for (String cmd : commands) {
            rest += cmd + " ";
        }
        return rest;
    }
}
