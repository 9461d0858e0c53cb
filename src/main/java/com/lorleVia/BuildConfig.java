package com.lorleVia;

public final class BuildConfig {
}
