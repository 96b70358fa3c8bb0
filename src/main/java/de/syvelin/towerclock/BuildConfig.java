package de.syvelin.towerclock;

public final class BuildConfig { public final static boolean DEBUG = true; }
