package com.evriren.spevo.android;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
