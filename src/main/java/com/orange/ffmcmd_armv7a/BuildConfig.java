package com.orange.ffmcmd_armv7a;

public final class BuildConfig {
}
