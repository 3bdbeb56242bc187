package com.orange.video_plugin;

public final class BuildConfig {
}
