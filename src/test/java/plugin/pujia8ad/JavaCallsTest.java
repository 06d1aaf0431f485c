/*
 * Calls the Java side of plugin.pujia8ad directly instead of through Lua. One test checks the
 * alert dialog, and one checks that GameExtManager's lifecycle calls reach the ad, analytics and
 * payment modules, as seen under their log tags. One checks that getUrlRequest reports the body or
 * the failure against a loopback HTTP server. The last checks that ShareManager needs storage
 * permission and then shares a picture, plain text or a URL as activity intents.
 */
package plugin.pujia8ad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import plugin.PluginTestBase;
import plugin.pujia8ad.extensions.INetworkFetchCallback;
import plugin.pujia8ad.extensions.ShareManager;

public class JavaCallsTest extends PluginTestBase {

  @Test
  public void showAlertDialogShowsTitleMessageAndAnOkThatCloses() {
    initializedAds();
    GameExtManager.getInstance().showAlertDialog("Debug", "Something happened");
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Debug", shadowOf(dialog).getTitle().toString());
    assertEquals("Something happened", shadowOf(dialog).getMessage().toString());
    // The single OK is the dialog's negative button, and clicking it dismisses the dialog.
    Button ok = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
    assertEquals("OK", ok.getText().toString());
    ok.performClick();
    assertFalse(dialog.isShowing());
  }

  @Test
  public void lifecycleCallsReachTheThreeModules() {
    initializedAds();
    GameExtManager manager = GameExtManager.getInstance();
    // Clearing the log keeps init's lines out of the list of forwarded calls.
    ShadowLog.clear();
    manager.onActivityStart();
    manager.onActivityStop();
    manager.onActivityPause();
    manager.onActivityResume();
    manager.onActivityDestory();
    manager.getAnalyticsExtensionFragment().onRequestPermissionsResult(7, new String[] {"p"}, new int[] {0});

    assertEquals(Arrays.asList("onStart", "onStop", "onPause", "onResume", "onDestroy"), logs("GWADBox"));
    // The modules get different subsets: the analytics one logs only stop, resume and the
    // permission result with its code and arrays, while the other two log all five calls.
    assertEquals(Arrays.asList("onStop", "onResume", "onRequestPermissionsResult 7 [p] [0]"),
        logs("TyrantdbGameTracker"));
    assertEquals(Arrays.asList("onActivityStart", "onActivityStop", "onActivityPause", "onActivityResume",
        "onActivityDestroy"), logs("Elysium"));
  }

  private static Map<String, String> fetch(String url) throws InterruptedException {
    // A blocking queue lets the test wait for the callback from whichever thread calls it; poll
    // returns null after ten seconds, so a callback that never comes fails the caller with a
    // NullPointerException.
    final BlockingQueue<Map<String, String>> results = new LinkedBlockingQueue<>();
    GameExtManager.getUrlRequest(url, new INetworkFetchCallback() {
      @Override
      public void OnSuccess(Map<String, String> map) {
        // Copied, so the test keeps the values whatever the caller later does with its map.
        results.add(new HashMap<>(map));
      }

      @Override
      public void OnFail(Map<String, String> map) {
        results.add(new HashMap<>(map));
      }
    });
    return results.poll(10, TimeUnit.SECONDS);
  }

  @Test
  public void getUrlRequestReportsTheBodyOrTheFailure() throws Exception {
    // Port 0 lets the system pick a free loopback port, which is read back into base below.
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
    server.createContext("/config", exchange -> {
      byte[] body = "{\"cfg_show_rate\":\"3\"}".getBytes("UTF-8");
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    String base = "http://127.0.0.1:" + server.getAddress().getPort();
    try {
      Map<String, String> ok = fetch(base + "/config");
      assertEquals("{\"cfg_show_rate\":\"3\"}", ok.get("result"));
      assertEquals("success", ok.get("code"));
      // A 404 reports the status code as result and network_err as code, unlike the 200 above,
      // which gives the body and success.
      Map<String, String> missing = fetch(base + "/missing");
      assertEquals("404", missing.get("result"));
      assertEquals("network_err", missing.get("code"));
    } finally {
      server.stop(0);
    }

    int closedPort;
    // Opening and closing a socket yields a port nobody listens on, so the request is refused and
    // reports result unknown.
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
      closedPort = socket.getLocalPort();
    }
    Map<String, String> refused = fetch("http://127.0.0.1:" + closedPort + "/config");
    assertEquals("unknown", refused.get("result"));
    assertEquals("network_err", refused.get("code"));
  }

  @Test
  public void shareNeedsStoragePermissionAndSharesThePictureOrTheText() throws Exception {
    ShareManager share = ShareManager.GetInstance();
    share.Initialize(host.get());
    File picture = new File(host.get().getCacheDir(), "shot.png");
    Files.write(picture.toPath(), new byte[] {1, 2, 3});

    // No storage permission is granted yet, so a toast appears and no activity is started.
    share.openShareDialog("Look", picture.getPath());
    assertNotNull(ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(host.get()).getNextStartedActivity());

    shadowOf(host.get().getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE);
    share.openShareDialog("Look", picture.getPath());
    Intent withPicture = shadowOf(host.get()).getNextStartedActivity();
    File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
        "screenshot.jpeg");
    assertEquals(Intent.ACTION_SEND, withPicture.getAction());
    assertEquals("image/*", withPicture.getType());
    assertEquals("Look", withPicture.getStringExtra(Intent.EXTRA_TEXT));
    assertEquals(Uri.fromFile(copy), withPicture.getParcelableExtra(Intent.EXTRA_STREAM));
    assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(copy.toPath()));

    // A path with no file behind it falls back to a text/plain share without a stream.
    share.openShareDialog("Text only", new File(picture.getParent(), "none.png").getPath());
    Intent textOnly = shadowOf(host.get()).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, textOnly.getAction());
    assertEquals("text/plain", textOnly.getType());
    assertEquals("Text only", textOnly.getStringExtra(Intent.EXTRA_TEXT));
    assertFalse(textOnly.hasExtra(Intent.EXTRA_STREAM));

    share.OpenUrl("https://example.com/game");
    // OpenUrl starts a view intent whose data is the given URL.
    Intent view = shadowOf(host.get()).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals(Uri.parse("https://example.com/game"), view.getData());
  }
}
