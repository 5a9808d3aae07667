/*
 * Chooses the web UI for a jump URL and builds the bundle that holds that URL. configureWebUi uses
 * the game UI plugin with the white title style off for hosts matching allowedHosts, and the
 * common web UI with a white title otherwise.
 */
package com.garrira.android.common.route.h5lumi;

import android.os.Bundle;

import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.common.jump.UrlParser;
import com.garrira.android.common.route.WebUrlHandler;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.app.h5.uiplugin.CommonWebUiPlugin;
import com.garrira.android.v2.app.h5.uiplugin.GameUiPlugin;

import java.net.URL;

public class GameWebRoute extends WebUrlHandler {

  /**
   * Entries starting with a dot match any host ending in that suffix; other entries must equal the
   * host exactly.
   */
  private static final String[] allowedHosts = new String[] {".isite.example", ".playsite.example", ".club.example", "game.site.example"};
  @Override
  protected void configureWebUi(H5PageBuilder builder, String url) {
    if (isAllowedHost(url)) {
      builder.setUiPlugin(GameUiPlugin.class).setTitleStyleWhite(false);
    } else {
      builder.setUiPlugin(CommonWebUiPlugin.class).setTitleStyleWhite(true);
    }
  }

  private static boolean isAllowedHost(String url) {
    boolean isAllowed = false;
    try {
      String host = new URL(url).getHost();
      for (String allowedHost: allowedHosts) {
        // Example: a.playsite.example ends with .playsite.example and matches, while bare
        // playsite.example does not; a malformed URL throws, is logged, and yields false.
        if (allowedHost.startsWith(".") ? host.endsWith(allowedHost) : host.equals(allowedHost)) return true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return isAllowed;
  }

  @Override
  public Bundle createBundle(ParsedUrl parsedUrl) {
    UrlParser.getInstance().normalizeJumpUrl(parsedUrl, jumpType);
    String url = parsedUrl.params.get("url");
    // The url parameter wins when it is non-empty; otherwise the whole parsed URL is used.
    String newUrl = StringUtils.isEmpty(url)? parsedUrl.url: url;
    Bundle b = new Bundle();
    b.putString("url", newUrl);
    return b;
  }
}
