package net.pelvotix.junes_journey_hidden_object_mystery_game;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.pelvotix.junes_journey_hidden_object_mystery_game";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 3270720;
  public static final String VERSION_NAME = "3.27.7";
}
