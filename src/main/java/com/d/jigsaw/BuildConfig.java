package com.d.jigsaw;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jigsaw.puzzle.games.CarJigsawPuzzles";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "CarJigsawPuzzlesAdmob";
  public static final String FLAVOR_ads = "admob";
  public static final String FLAVOR_assets = "CarJigsawPuzzles";
  public static final int VERSION_CODE = 195;
  public static final String VERSION_NAME = "1.0.195";
}
