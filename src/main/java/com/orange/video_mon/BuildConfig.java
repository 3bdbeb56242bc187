package com.orange.video_mon;

public final class BuildConfig {
}
