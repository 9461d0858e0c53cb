/*
 * Holds fixed strings as instance fields: channel and user names, two Hungarian user messages,
 * web, store and social URLs, stylesheet URLs, an HTML tag pair and the app name. Callers need an
 * instance to read them. Several values also appear as literals in Forum (the forum URL, the dark
 * stylesheet URL and both messages), so editing a field here does not change those uses.
 */
package com.lorleVia;

public class Config {

  public String channelName = "exampleuser1";

  public String channelUser = "exampleuser2";

  /**
   * Same text Forum shows in the web view when no connection was found.
   */
  public String noInternetMessage = "Nincs internetkapcsolat!";

  /**
   * Same text Forum shows when a page load times out.
   */
  public String timeoutMessage = "A kapcsolat nem hozhato letre, idotullepes!";

  public String shopUrl = "http://shop.portal.example";

  public String siteUrl = "https://portal.example";

  public String appUrl = "https://companion.example";

  public String twitchUrl = "https://www.twitch.tv/examplechannel";

  public String youtubeUrl = "https://www.youtube.com/user/examplepage";

  public String youtubeTechUrl = "https://www.youtube.com/user/examplepage2";

  public String facebookUrl = "https://www.facebook.com/examplepage";

  public String twitterUrl = "http://twitter.com/examplechannel";

  public String discordStoreUrl = "https://play.google.com/store/apps/details?id=com.discord";

  public String youtubeStoreUrl = "https://play.google.com/store/apps/details?id=com.google.android.youtube";

  public String twitchStoreUrl = "https://play.google.com/store/apps/details?id=tv.twitch.android.app";

  public String soundcloudUrl = "https://soundcloud.com/examplechannel";

  public String instagramUrl = "https://www.instagram.com/examplechannel";

  public String twitchPackageName = "tv.twitch.android.app";

  public String forumUrl = "https://forum.portal.example";

  /**
   * Relative segment, matching the "android/" path used in the companion URLs below.
   */
  public String androidPath = "android/";

  /**
   * The no-mobile-redirect=true query parameter is part of the stored URL.
   */
  public String twitchChatUrl = "https://www.twitch.tv/embed/examplechannel/chat?no-mobile-redirect=true";

  public String twitchMobileUrl = "https://m.twitch.tv/examplechannel";

  public String chatboxCssUrl = "https://companion.example/android/twitch/chatbox.css";

  public String chatboxDarkCssUrl = "https://companion.example/android/twitch/chatbox_dark.css";

  /**
   * The quotes are escaped so the value holds a literal opening div tag with both class names;
   * divCloseTag is its matching end tag.
   */
  public String metadataOpenTag = "<div class=\"info-box--metadata qa-info-box--metadata\">";

  public String divCloseTag = "</div>";

  public String devStyleCssUrl = "https://companion.example/android/forum/style_dev.css";

  public String appName = "ExampleClient";
}
