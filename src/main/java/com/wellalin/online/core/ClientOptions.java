/*
 * Picks the game server endpoint from the saved choice, a cached servers.json answer and
 * test-build flag files, then writes it, with the player name and graphic preset, into
 * settings.json and .set files for the native client. fetchServers reads the CDN answer and
 * saveServers stores it in the vice_servers preferences, where id2Entry, phEntry and lobbyApiUrl
 * read it back. serverIp and serverPort resolve in a fixed order: test override, chosen server,
 * fixed default. The id2 data pack starts with useId2Pack; manifestUrl, localRecordName,
 * vcNeedsLauncher and syncMapMarker then consult the in-process sPackAsked and sessionId2 flags.
 * Downloader hooks apply gzip patches to game files, check them against the manifest SHA-256 and
 * check free space first. The nested BootLog keeps a boot trail file, and GpuQuirks decides
 * WebView and Flutter rendering fallbacks from the GPU renderer string.
 */
package com.wellalin.online.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.system.Os;
import android.system.OsConstants;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.wellalin.online.gui.manager.AnrLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

/**
 * Only static members: the private constructor prevents instances, so shared state lives in the
 * static volatile fields below and in the Wellalin and vice_servers SharedPreferences files.
 */
public final class ClientOptions {
  private ClientOptions() {
  }

  /**
   * Bound by a native library at runtime; when no loaded library provides it, a call throws
   * UnsatisfiedLinkError, which applyGraphicPreset catches as a Throwable.
   */
  public static native void applyNativeGraphicPreset(int preset);

  /**
   * Called through safePrepareServer, which catches any Throwable, including UnsatisfiedLinkError
   * when the native side is not bound.
   */
  public static native void prepareServer();

  public static native void initNativeControls();

  private static final String TAG = "ViceWire";
  /**
   * Key in the Wellalin preferences; chosenServer accepts only the stored values "ph" and "id2"
   * and reads anything else, or a missing value, as "id".
   */
  public static final String SERVER_KEY = "vice_server";
  public static final String SERVER_ID2 = "id2";
  /**
   * Used by phIp and phPort only when the vice_servers preferences hold no valid ph_addr entry.
   */
  public static final String SERVER_PH_IP = "203.0.113.10";
  public static final int SERVER_PH_PORT = 7016;
  private static final String NAME_KEY = "vice_player_name";

  /**
   * Endpoint for the "id" server, and the last fallback of serverIp and serverPort when no test
   * override, ph choice or live id2 record applies.
   */
  public static final String SERVER_ID_IP = "203.0.113.10";
  public static final int SERVER_ID_PORT = 7777;

  /**
   * validLobbyApi accepts this exact host, or any host ending in a dot followed by it.
   */
  private static final String LOBBY_API_DOMAIN = "lobby.example";

  /**
   * fetchServers appends a ?t= millisecond query, so each request uses a new URL.
   */
  public static final String SERVERS_URL = "https://downloads.example/viceside/servers.json";
  /**
   * Base for the HEAD probe in id2ManifestReachable.
   */
  private static final String CDN_V2 = "https://downloads.example/viceside/v2/";
  private static final String SERVERS_PREFS = "vice_servers";
  /**
   * 24 × 60 × 60 × 1000 = 86,400,000 ms; id2Entry accepts a saved id2 record whose timestamp lies
   * within this span before or after the current clock.
   */
  private static final long SERVERS_MAX_AGE_MS = 24L * 60L * 60L * 1000L;
  /**
   * Fallback for empty or unusable labels and for the closed records built by closedServers.
   */
  private static final String ID2_DEFAULT_LABEL = "INDONESIA 2";
  /**
   * Name of the empty marker file that syncMapMarker creates or deletes in the app files dir.
   */
  public static final String VC_MARKER = "vs_map_id2";
  /**
   * Path relative to the files dir; syncMapMarker turns the marker on only when this file exists.
   */
  private static final String VC_DAT = "SAMP/gta.vc.dat";
  /**
   * Boolean in the Wellalin preferences; useId2Pack sets it true and manifestFailed clears it.
   */
  private static final String VC_FLAG = "vc_id2_manifest";
  private static final String BASE_RECORD = "files.local.json";
  /**
   * Name that localRecordName returns while the id2 manifest is in use; it is seeded once from
   * BASE_RECORD.
   */
  private static final String VC_RECORD = "files.local.id2.json";
  private static final int DP_MIN = 8388608;

  /**
   * Application context saved by remember; anyContext prefers it over the reflective lookup of the
   * game activity.
   */
  private static volatile Context appContext;
  /**
   * Null until fetchServers parses a servers.json body, then either "ip|port" or an empty string
   * when the ph entry is absent or invalid. saveServers copies it to ph_addr, so an empty value
   * clears the stored endpoint and phEntry falls back to the defaults.
   */
  private static volatile String sLastPhAddr;
  /**
   * Process-local and set only by useId2Pack, so a persisted VC_FLAG alone never switches
   * manifestUrl or localRecordName to the id2 variants in a new process.
   */
  private static volatile boolean sPackAsked;
  /**
   * Each manifestUrl call sets it to whether the id2 manifest was chosen, and manifestFailed
   * clears it; vcNeedsLauncher and syncMapMarker read it to learn which manifest this session
   * actually used.
   */
  private static volatile boolean sessionId2;

  static {
    // Loads the native library once, when the class is initialised; a failure is only logged, so
    // the Java side still works and native calls fail later at their call sites.
    try {
      System.loadLibrary("connectiontrace");
    } catch (Throwable error) {
      Log.e(TAG, "Load connectiontrace error: " + error.getMessage());
    }
  }

  /**
   * Template bytes for the .set file; getSetFileForPreset clones it and overwrites only fixed
   * offsets, leaving every other byte as stored here.
   */
  private static final byte[] BASE_SET = new byte[] { 8, 0, 0, 0, 10, -41, 35, 59, 0, 0, 0, 2, 0, 0, 0, 37, 0, 0, 0, 3,
      0, 0, 0, 100, 0, 0, 0, 100, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 100, 0, 0, 0, 100, 0, 0, 0, 0, 0, 0, 0, 12, 0, 0, 0, 0, 0, 0, 0, 85, 0, 0, 0, 1, 0, 0, 0,
      0, 0, 0, 0, 1, 0, 0, 0, 100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 25, 0, 0, 0, 0, 0, 0, 0, 50, 0, 0, 0, 50, 0, 0,
      0, 35, 0, 0, 0, 70, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 40, 0, 0, 0, 40, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0,
      0, 0, 0, 0, 0 };

  private static final Set<String> DP_TRIED = Collections.synchronizedSet(new HashSet<>());

  /**
   * Falls back to 2 (HD) when there is no context or no stored graphic_preset, matching the
   * default branch of getPresetLabel.
   */
  public static int getActiveGraphicPreset(Context context) {
    if (context == null) {
      return 2;
    }
    return context.getSharedPreferences("Wellalin", Context.MODE_PRIVATE).getInt("graphic_preset", 2);
  }

  /**
   * Any value other than 0 or 1, for example -1 or 5, gets the HD label through the default
   * branch.
   */
  public static String getPresetLabel(int preset) {
    switch (preset) {
      case 0:
        return "LOW";
      case 1:
        return "MEDIUM";
      case 2:
      default:
        return "HD";
    }
  }


  /**
   * Writes value most significant byte first into out[offset..offset+3]: 100 becomes 0, 0, 0, 100
   * and 75 becomes 0, 0, 0, 75. The caller must leave four bytes of room, or the array access
   * throws.
   */
  private static void putIntBE(byte[] out, int offset, int value) {
    out[offset] = (byte) ((value >> 24) & 0xFF);
    out[offset + 1] = (byte) ((value >> 16) & 0xFF);
    out[offset + 2] = (byte) ((value >> 8) & 0xFF);
    out[offset + 3] = (byte) (value & 0xFF);
  }

  public static byte[] getSetFileForPreset(int preset) {
    // Cloned, so preset writes never change the shared BASE_SET template.
    byte[] out = BASE_SET.clone();
    // Preset 2 gets the top values, 1 the middle ones and any other value the lowest. So preset 1
    // gives anisotropic 1, resolution 75, draw distance 65, anti-aliasing 1 and multisampling 1,
    // while preset 0 or 9 gives 0, 50, 40, 0 and 0.
    int anisotropic = (preset == 2) ? 3 : (preset == 1 ? 1 : 0);
    int resolution = (preset == 2) ? 100 : (preset == 1 ? 75 : 50);
    int drawDistance = (preset == 2) ? 100 : (preset == 1 ? 65 : 40);
    int antiAliasing = (preset == 2) ? 2 : (preset == 1 ? 1 : 0);
    int multisampling = (preset == 2) ? 2 : (preset == 1 ? 1 : 0);

    // Anisotropic, resolution and draw distance are each written at two offsets (16 and 44, 20 and
    // 60, 24 and 64), so both copies hold the same value for every preset.
    putIntBE(out, 16, anisotropic);
    putIntBE(out, 20, resolution);
    putIntBE(out, 24, drawDistance);
    putIntBE(out, 32, antiAliasing);
    putIntBE(out, 36, multisampling);
    putIntBE(out, 44, anisotropic);
    putIntBE(out, 60, resolution);
    putIntBE(out, 64, drawDistance);
    return out;
  }

  public static void safePrepareServer() {
    // The boot step and the GPU check in beforeFlutter run before the native call. beforeFlutter
    // returns at once off the main thread or after its one attempt, and a null savedContext makes
    // GpuQuirks.appContext fall back to the current application.
    BootLog.libsLoaded();
    GpuQuirks.beforeFlutter(savedContext);
    // Any Throwable from the native call, including UnsatisfiedLinkError when the library did not
    // load, is logged and swallowed.
    try {
      prepareServer();
    } catch (Throwable error) {
      Log.e(TAG, "safePrepareServer error: " + error.getMessage());
    }
  }


  /**
   * Set by setContext; getActivePlayerName, safePrepareServer and BootLog.libsLoaded read it.
   */
  private static volatile Context savedContext = null;

  /**
   * A null context leaves the saved one in place. Each non-null call rewrites settings.json using
   * getActivePlayerName, which may still return the Pemain fallback when no valid name is stored.
   */
  public static void setContext(Context context) {
    if (context != null) {
      savedContext = context;
      writeSettingsJson(context, getActivePlayerName());
    }
  }

  /**
   * Accepts 3 to 24 ASCII letters, digits or underscores, except two placeholder names compared
   * without case. "Ab_1" passes; "ab" (too short), "a b c" (spaces) and "NICK_NAME" (placeholder)
   * fail.
   */
  public static boolean validName(String name) {
    return name != null && name.matches("[A-Za-z0-9_]+") && name.length() >= 3 && name.length() <= 24
        && !name.equalsIgnoreCase("seu_nick") && !name.equalsIgnoreCase("Nick_Name");
  }

  /** Philippines endpoint from the last servers.json, stored as "ip|port". */
  private static String[] phEntry(Context context) {
    if (context == null) {
      return null;
    }
    try {
      String stored = context.getSharedPreferences(SERVERS_PREFS, Context.MODE_PRIVATE).getString("ph_addr", "");
      String[] parts = stored == null ? new String[0] : stored.split("\\|", -1);
      if (parts.length == 2 && validIp(parts[0]) && validPort(parts[1])) {
        return parts;
      }
      return null;
    } catch (Throwable ignored) {
      return null;
    }
  }

  private static String phIp(Context context) {
    String[] entry = phEntry(context);
    return entry != null ? entry[0] : SERVER_PH_IP;
  }

  private static int phPort(Context context) {
    String[] entry = phEntry(context);
    // parseInt cannot throw here, because phEntry has already passed the value through validPort.
    return entry != null ? Integer.parseInt(entry[1]) : SERVER_PH_PORT;
  }

  public static String chosenServer(Context context) {
    // Without a context the default "id" is returned. Unknown stored values are also turned into
    // "id", so callers only ever see "id", "ph" or "id2".
    if (context == null) {
      return "id";
    }
    String chosen = context.getSharedPreferences("Wellalin", Context.MODE_PRIVATE).getString(SERVER_KEY, "id");
    return "ph".equals(chosen) || SERVER_ID2.equals(chosen) ? chosen : "id";
  }

  public static String effectiveServer(Context context) {
    // A chosen id2 falls back to "id" whenever id2Entry finds no open, fresh record, so serverIp
    // and serverPort never route to a closed or expired id2.
    String chosen = chosenServer(context);
    return SERVER_ID2.equals(chosen) && !id2Open(context) ? "id" : chosen;
  }

  public static boolean philippines(Context context) {
    // Tests the chosen value, not the effective one; for "ph" the two are always equal.
    return "ph".equals(chosenServer(context));
  }

  /**
   * Server override for test builds: "ip port [password]" in vs_test_server.txt, honoured only
   * when the vs_update_test asset is present.
   */
  private static String[] testServer(Context context) {
    if (context == null) {
      return null;
    }
    try {
      // Returns {ip, port}, {ip, port, password} or null; a file over 64 bytes is ignored
      // outright.
      File dir = context.getExternalFilesDir(null);
      File file = dir == null ? null : new File(dir, "vs_test_server.txt");
      if (file == null || !file.isFile() || file.length() > 64L) {
        return null;
      }
      // The file counts only in builds that ship the vs_update_test asset: AssetManager.open
      // throws when the asset is missing, and the catch turns that into null.
      InputStream signed = context.getAssets().open("vs_update_test");
      if (signed != null) {
        signed.close();
      }
      byte[] bytes = new byte[(int) file.length()];
      try (FileInputStream input = new FileInputStream(file)) {
        // Reads until the array is full or the stream ends early; a short read leaves trailing
        // zero bytes, which trim removes.
        for (int done = 0; done < bytes.length;) {
          int count = input.read(bytes, done, bytes.length - done);
          if (count <= 0) {
            break;
          }
          done += count;
        }
      }
      String[] parts = new String(bytes, "UTF-8").trim().split("[\\s:]+");
      if (parts.length < 2 || parts.length > 3 || !validIp(parts[0]) || !validPort(parts[1])) {
        return null;
      }
      // A password must be 1 to 32 letters, digits, dots, underscores or hyphens.
      if (parts.length == 3 && !parts[2].matches("[A-Za-z0-9._-]{1,32}")) {
        return null;
      }
      Log.i(TAG, "[SERVERS] TEST server override " + parts[0] + ":" + parts[1]
          + (parts.length == 3 ? " (with password)" : ""));
      return parts;
    } catch (Throwable ignored) {
      return null;
    }
  }

  public static String serverPassword(Context context) {
    // Empty unless an active test override has a third field; the normal servers carry no
    // password.
    String[] test = testServer(context);
    return test != null && test.length == 3 ? test[2] : "";
  }

  public static String serverPasswordNow() {
    return serverPassword(anyContext());
  }

  /**
   * Resolution order: test override, then the ph endpoint, then a live id2 record, then the fixed
   * id endpoint.
   */
  public static String serverIp(Context context) {
    String[] test = testServer(context);
    if (test != null) {
      return test[0];
    }
    String server = effectiveServer(context);
    if ("ph".equals(server)) {
      return phIp(context);
    }
    // effectiveServer already checked id2Entry, but the record is read again here; if it expired
    // in between, the null check drops through to the id default.
    if (SERVER_ID2.equals(server)) {
      String[] entry = id2Entry(context);
      if (entry != null) {
        return entry[0];
      }
    }
    return SERVER_ID_IP;
  }

  public static int serverPort(Context context) {
    // Same order as serverIp. parseInt is safe here because each source has either passed
    // validPort or is a constant.
    String[] test = testServer(context);
    if (test != null) {
      return Integer.parseInt(test[1]);
    }
    String server = effectiveServer(context);
    if ("ph".equals(server)) {
      return phPort(context);
    }
    if (SERVER_ID2.equals(server)) {
      String[] entry = id2Entry(context);
      if (entry != null) {
        return Integer.parseInt(entry[1]);
      }
    }
    return SERVER_ID_PORT;
  }

  public static boolean id2Open(Context context) {
    // Open means the test flag file is present, or a stored record is marked open, valid and
    // fresh.
    return id2Entry(context) != null;
  }

  public static String id2Label(Context context) {
    if (context == null) {
      return ID2_DEFAULT_LABEL;
    }
    try {
      // Stored labels are cleaned again on read, so an edited preference cannot give an empty or
      // overlong label.
      return cleanLabel(context.getSharedPreferences(SERVERS_PREFS, Context.MODE_PRIVATE).getString("id2_label", ""));
    } catch (Throwable ignored) {
      return ID2_DEFAULT_LABEL;
    }
  }

  /** The stored id2 record is "open|ip|port|savedAt"; it only counts while open and fresh. */
  private static String[] id2Entry(Context context) {
    if (context == null) {
      return null;
    }
    // The test id2 flag wins over any stored record and points at the loopback address with port
    // 7777.
    if (testId2(context)) {
      return new String[] { "127.0.0.1", "7777" };
    }
    try {
      String stored = context.getSharedPreferences(SERVERS_PREFS, Context.MODE_PRIVATE).getString("id2", "");
      String[] parts = stored == null ? new String[0] : stored.split("\\|", -1);
      // The fields are open flag, ip, port and save time. Anything other than four fields with a
      // "1" flag and a valid address counts as closed, so the "0|||t" form from closedServers
      // fails on its flag.
      if (parts.length != 4 || !"1".equals(parts[0]) || !validIp(parts[1]) || !validPort(parts[2])) {
        return null;
      }
      // Example: a record saved at 1,000,000 and read at 4,600,000 has an age of 3,600,000 ms (one
      // hour), inside the window. A timestamp more than 86,400,000 ms in the future is rejected
      // too, and a non-numeric one throws and becomes null.
      long age = System.currentTimeMillis() - Long.parseLong(parts[3]);
      if (age <= SERVERS_MAX_AGE_MS && age >= -SERVERS_MAX_AGE_MS) {
        return new String[] { parts[1], parts[2] };
      }
      return null;
    } catch (Throwable ignored) {
      return null;
    }
  }

  private static boolean testId2(Context context) {
    try {
      File dir = context.getExternalFilesDir(null);
      // Needs both the vs_test_id2.txt flag file and the vs_update_test asset; a missing asset
      // makes open throw, which gives false.
      if (dir != null && new File(dir, "vs_test_id2.txt").isFile()) {
        InputStream signed = context.getAssets().open("vs_update_test");
        if (signed != null) {
          signed.close();
        }
        return true;
      }
      return false;
    } catch (Throwable ignored) {
      return false;
    }
  }

  private static boolean validIp(String ip) {
    if (ip != null && ip.matches("[0-9]{1,3}(\\.[0-9]{1,3}){3}")) {
      for (String part : ip.split("\\.")) {
        if (Integer.parseInt(part) > 255) {
          return false;
        }
      }
      return !ip.startsWith("0.");
    }
    return false;
  }

  private static boolean validPort(String port) {
    // One to five digits in the range 1..65535: "7777" passes; "0" and "65536" fail; "-1" fails
    // the pattern.
    if (port != null && port.matches("[0-9]{1,5}")) {
      int value = Integer.parseInt(port);
      return value >= 1 && value <= 65535;
    }
    return false;
  }

  private static String cleanLabel(String label) {
    // Drops every character except letters, digits, space, dot, underscore and hyphen, then trims
    // and cuts to 24 characters. "Server #2!" becomes "Server 2", while "!!!" becomes empty and
    // gives ID2_DEFAULT_LABEL.
    String cleaned = "";
    if (label != null) {
      cleaned = label.replaceAll("[^A-Za-z0-9 ._-]", "").trim();
    }
    if (cleaned.length() > 24) {
      cleaned = cleaned.substring(0, 24).trim();
    }
    return cleaned.isEmpty() ? ID2_DEFAULT_LABEL : cleaned;
  }

  /**
   * Reads servers.json from the CDN. Returns {id2 record, id2 label, lobby API json}, or null
   * when the last saved answer should be kept.
   */
  public static String[] fetchServers() {
    HttpURLConnection connection = null;
    try {
      // Timeouts of 4 s bound how long the caller waits. The time query and the no-cache settings
      // avoid getting back a stored copy.
      connection = (HttpURLConnection) new URL(SERVERS_URL + "?t=" + System.currentTimeMillis()).openConnection();
      connection.setConnectTimeout(4000);
      connection.setReadTimeout(4000);
      connection.setInstanceFollowRedirects(true);
      connection.setUseCaches(false);
      connection.setRequestProperty("Cache-Control", "no-cache");
      int code = connection.getResponseCode();
      // Not found, forbidden and gone count as a deliberate closure: they give a closed record,
      // which replaces the saved id2 once saved. Other non-200 codes return null, so the caller
      // keeps the last record.
      if (code == 404 || code == 403 || code == 410) {
        return closedServers("HTTP " + code);
      }
      if (code != 200) {
        Log.w(TAG, "[SERVERS] HTTP " + code + ": keeping the last answer");
        return null;
      }
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      try (InputStream input = connection.getInputStream()) {
        byte[] buffer = new byte[4096];
        // The size check runs after each write, so a body is rejected once it passes 16,384 bytes,
        // with at most one 4,096-byte buffer read past that point.
        for (int read; (read = input.read(buffer)) > 0;) {
          body.write(buffer, 0, read);
          if (body.size() > 16384) {
            return closedServers("servers.json too big");
          }
        }
      }
      JSONObject id2;
      String lobbyApi;
      try {
        JSONObject root = new JSONObject(body.toString("UTF-8"));
        id2 = root.optJSONObject("id2");
        JSONObject ph = root.optJSONObject("ph");
        // The ph port must be a JSON number; a quoted "7016" gives an empty port text and so an
        // empty sLastPhAddr.
        String phHost = ph == null ? "" : ph.optString("ip", "").trim();
        Object phPortValue = ph == null ? null : ph.opt("port");
        String phPortText = phPortValue instanceof Number ? String.valueOf(((Number) phPortValue).intValue()) : "";
        // Set before the id2 part is checked, so even a response without id2 updates the ph
        // address that the next saveServers writes.
        sLastPhAddr = validIp(phHost) && validPort(phPortText) ? phHost + "|" + phPortText : "";
        if (!sLastPhAddr.isEmpty()) {
          Log.i(TAG, "[SERVERS] ph " + phHost + ":" + phPortText);
        }
        // Only the id, ph and id2 URLs that pass validLobbyApi survive; the result is compact JSON
        // or an empty string.
        lobbyApi = cleanLobbyApi(root.optJSONObject("lobbyApi"));
      } catch (Throwable error) {
        // A body that is not a JSON object counts as a closure, not as a passing failure.
        return closedServers("servers.json is not JSON");
      }
      // The closed record keeps the lobby URLs parsed above.
      if (id2 == null) {
        return closedServers("no id2 in servers.json", lobbyApi);
      }
      String ip = id2.optString("ip", "").trim();
      Object portValue = id2.opt("port");
      String port = portValue instanceof Number ? String.valueOf(((Number) portValue).intValue()) : "";
      // Open needs a JSON boolean true (the string "true" counts as closed), a valid IP and a
      // numeric port.
      boolean open = Boolean.TRUE.equals(id2.opt("open")) && validIp(ip) && validPort(port);
      String label = cleanLabel(id2.optString("label", ""));
      Log.i(TAG, "[SERVERS] id2 " + (open ? "open " + ip + ":" + port : "closed") + " (" + label + ")");
      return new String[] { (open ? "1" : "0") + "|" + (open ? ip : "") + "|" + (open ? port : "") + "|"
          + System.currentTimeMillis(), label, lobbyApi };
    } catch (Throwable error) {
      // Network and stream errors return null, so the saved record stays untouched.
      Log.w(TAG, "[SERVERS] CDN not reached (" + error + "): keeping the last answer");
      return null;
    } finally {
      // The finally block also runs on the early returns above, so the connection is released on
      // every path.
      if (connection != null) {
        connection.disconnect();
      }
    }
  }

  private static String[] closedServers(String reason) {
    return closedServers(reason, "");
  }

  private static String[] closedServers(String reason, String lobbyApi) {
    Log.i(TAG, "[SERVERS] id2 closed: " + reason);
    // The 0 flag makes id2Entry reject the record whatever its timestamp.
    return new String[] { "0|||" + System.currentTimeMillis(), ID2_DEFAULT_LABEL, lobbyApi == null ? "" : lobbyApi };
  }

  public static void saveServers(Context context, String[] servers) {
    // No context, a null array or fewer than two fields leaves the stored data unchanged, so a
    // null from fetchServers keeps the last answer.
    if (context == null || servers == null || servers.length < 2) {
      return;
    }
    SharedPreferences.Editor editor = context.getSharedPreferences(SERVERS_PREFS, Context.MODE_PRIVATE).edit()
        .putString("id2", servers[0]).putString("id2_label", servers[1]);
    // lobby_api is written only when a third field exists; a null third field is stored as empty.
    if (servers.length >= 3) {
      editor.putString("lobby_api", servers[2] == null ? "" : servers[2]);
    }
    // Read once into a local because the field is volatile and shared. Null means no body was
    // parsed in this process yet, and then ph_addr is left alone.
    String lastPhAddr = sLastPhAddr;
    if (lastPhAddr != null) {
      editor.putString("ph_addr", lastPhAddr);
    }
    // commit writes to disk before returning, unlike apply.
    editor.commit();
  }

  static String cleanLobbyApi(JSONObject lobbyApi) {
    if (lobbyApi == null) {
      return "";
    }
    // A new object is built instead of copying the input, so unknown keys and rejected URLs never
    // reach the stored JSON.
    JSONObject cleaned = new JSONObject();
    String[] keys = { "id", "ph", SERVER_ID2 };
    for (String key : keys) {
      String url = lobbyApi.optString(key, "").trim();
      if (validLobbyApi(url)) {
        try {
          cleaned.put(key, url);
        } catch (Throwable ignored) {
        }
      }
    }
    // An object with no valid entry is stored as an empty string, which lobbyApiUrl reads as
    // absent.
    return cleaned.length() != 0 ? cleaned.toString() : "";
  }

  public static boolean validLobbyApi(String url) {
    // At most 200 characters. The URL constructor throws on malformed input, and the catch rejects
    // it.
    if (url == null || url.length() > 200) {
      return false;
    }
    try {
      URL parsed = new URL(url);
      String host = parsed.getHost() == null ? "" : parsed.getHost().toLowerCase(Locale.ROOT);
      return "https".equals(parsed.getProtocol()) && parsed.getUserInfo() == null
          && (host.equals(LOBBY_API_DOMAIN) || host.endsWith("." + LOBBY_API_DOMAIN));
    } catch (Throwable ignored) {
      return false;
    }
  }

  public static String lobbyApiUrl(Context context, String server) {
    if (context == null) {
      return "";
    }
    try {
      // The stored JSON is checked again on read; a key absent from the object, such as an unknown
      // server name, gives an empty string.
      String stored = context.getSharedPreferences(SERVERS_PREFS, Context.MODE_PRIVATE).getString("lobby_api", "");
      if (stored != null && !stored.isEmpty()) {
        String url = new JSONObject(stored).optString(server, "");
        return validLobbyApi(url) ? url : "";
      }
      return "";
    } catch (Throwable ignored) {
      return "";
    }
  }

  public static String[] serverEndpoint(Context context, String server) {
    // Unlike serverIp this skips the test override and effectiveServer: it answers for the named
    // server, and gives null for id2 when no open, fresh record exists.
    if ("ph".equals(server)) {
      return new String[] { phIp(context), String.valueOf(phPort(context)) };
    }
    if (SERVER_ID2.equals(server)) {
      return id2Entry(context);
    }
    return new String[] { SERVER_ID_IP, String.valueOf(SERVER_ID_PORT) };
  }

  public static String serverAddress(Context context) {
    // serverIp and serverPort are called separately, so the test override file and preferences are
    // read twice.
    return serverIp(context) + ":" + serverPort(context);
  }

  private static Context vcContext() {
    // Extends anyContext with the current application, found by ActivityThread reflection, for
    // callers such as manifestUrl that receive no context.
    Context context = anyContext();
    if (context != null) {
      return context;
    }
    try {
      Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
      if (app instanceof Context) {
        return (Context) app;
      }
    } catch (Throwable ignored) {
    }
    return null;
  }

  private static boolean useId2Manifest(Context context) {
    // All three must hold: a context, id2 as the effective server and VC_FLAG stored true.
    return context != null && SERVER_ID2.equals(effectiveServer(context))
        && context.getSharedPreferences("Wellalin", Context.MODE_PRIVATE).getBoolean(VC_FLAG, false);
  }

  /** Switches the data manifest to its _id2 variant when the id2 pack was asked for. */
  public static String manifestUrl(String url) {
    try {
      // sessionId2 is overwritten on every call, so the latest manifest request decides the
      // session state.
      boolean id2 = sPackAsked && useId2Manifest(vcContext());
      sessionId2 = id2;
      int dot = url == null ? -1 : url.lastIndexOf(".json");
      if (id2 && dot > 0) {
        String id2Url = url.substring(0, dot) + "_id2" + url.substring(dot);
        Log.i(TAG, "[VC] manifest " + id2Url);
        return id2Url;
      }
      return url;
    } catch (Throwable ignored) {
      // Any exception falls back to the normal manifest and marks this session as not on id2.
      sessionId2 = false;
      return url;
    }
  }

  public static void manifestFailed() {
    try {
      // Acts only when the current session chose the id2 manifest. Clearing the stored flag stops
      // later sessions from asking for it until useId2Pack runs again.
      if (!sessionId2) {
        return;
      }
      sessionId2 = false;
      Context context = vcContext();
      if (context != null) {
        context.getSharedPreferences("Wellalin", Context.MODE_PRIVATE).edit().putBoolean(VC_FLAG, false).apply();
      }
      Log.w(TAG, "[VC] id2 manifest failed: back to the normal one");
    } catch (Throwable ignored) {
    }
  }

  /** Name of the local file record; the id2 one is seeded from the normal one on first use. */
  public static String localRecordName() {
    try {
      Context context = vcContext();
      // Without the in-process request or the id2 conditions, the normal record is used.
      if (!sPackAsked || !useId2Manifest(context)) {
        return BASE_RECORD;
      }
      File filesDir = context.getFilesDir();
      File id2Record = new File(filesDir, VC_RECORD);
      File baseRecord = new File(filesDir, BASE_RECORD);
      // The normal record is copied through a .tmp file and a rename, so the id2 record never
      // exists half-written. If the rename fails, the temporary copy is removed and the next call
      // tries again.
      if (!id2Record.exists() && baseRecord.isFile()) {
        File temporary = new File(filesDir, VC_RECORD + ".tmp");
        try (FileInputStream input = new FileInputStream(baseRecord);
            FileOutputStream output = new FileOutputStream(temporary)) {
          byte[] buffer = new byte[65536];
          for (int read; (read = input.read(buffer)) > 0;) {
            output.write(buffer, 0, read);
          }
        }
        if (!temporary.renameTo(id2Record)) {
          temporary.delete();
        } else {
          Log.i(TAG, "[VC] id2 record seeded from the normal one");
        }
      }
      // The id2 name is returned even when there was no normal record to seed from.
      return VC_RECORD;
    } catch (Throwable ignored) {
      return BASE_RECORD;
    }
  }

  public static boolean vcNeedsLauncher(Context context) {
    if (context == null) {
      return false;
    }
    try {
      // True when id2 is the effective server but this session did not download with the id2
      // manifest, or the flag has been cleared since. Every other case, and any exception, gives
      // false.
      if (SERVER_ID2.equals(effectiveServer(context))) {
        return !(sessionId2 && useId2Manifest(context));
      }
    } catch (Throwable ignored) {
      return false;
    }
    return false;
  }

  public static boolean id2ManifestReachable(Context context) {
    boolean testBuild = false;
    try {
      // A missing asset throws and leaves testBuild false. When the asset opens, the build counts
      // as a test build and the probe uses the test manifest name.
      InputStream signed = context.getAssets().open("vs_update_test");
      testBuild = true;
      if (signed != null) {
        signed.close();
      }
    } catch (Throwable ignored) {
    }
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection) new URL(CDN_V2 + (testBuild ? "fil3s" : "files") + "_id2.json")
          .openConnection();
      connection.setRequestMethod("HEAD");
      connection.setConnectTimeout(4000);
      connection.setReadTimeout(4000);
      // Redirects are not followed, so only a direct 200 on the HEAD request counts as reachable
      // and any 3xx reads as unreachable.
      connection.setInstanceFollowRedirects(false);
      int code = connection.getResponseCode();
      Log.i(TAG, "[VC] id2 manifest HEAD " + code);
      return code == 200;
    } catch (Throwable error) {
      Log.w(TAG, "[VC] id2 manifest check failed: " + error);
      return false;
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
  }

  public static void useId2Pack(Context context) {
    // Sets the process flag first, then persists VC_FLAG with commit, so a following manifestUrl
    // call in the same process sees both.
    sPackAsked = true;
    if (context != null) {
      context.getSharedPreferences("Wellalin", Context.MODE_PRIVATE).edit().putBoolean(VC_FLAG, true).commit();
    }
  }

  /** The marker file tells the game to load gta.vc.dat instead of gta.dat. */
  public static void syncMapMarker(Context context) {
    if (context == null) {
      return;
    }
    try {
      File filesDir = context.getFilesDir();
      File marker = new File(filesDir, VC_MARKER);
      // The marker is on only when id2 is effective, this session chose the id2 manifest, the flag
      // is still set and gta.vc.dat exists; any other state removes it.
      boolean on = SERVER_ID2.equals(effectiveServer(context)) && sessionId2 && useId2Manifest(context)
          && new File(filesDir, VC_DAT).isFile();
      if (on) {
        if (!marker.exists()) {
          // Creates an empty file; an existing marker is left as it is.
          new FileOutputStream(marker).close();
        }
      } else if (marker.exists() && !marker.delete()) {
        Log.w(TAG, "[VC] marker not removed");
      }
      Log.i(TAG, "[VC] map marker " + (on ? "ON (gta.vc.dat)" : "off (gta.dat)") + " server="
          + effectiveServer(context));
    } catch (Throwable error) {
      Log.w(TAG, "[VC] marker error " + error);
    }
  }

  public static void remember(Context context) {
    if (context != null) {
      // Stores the application context, so the reference outlives the activity passed in.
      appContext = context.getApplicationContext();
    }
  }

  private static Context anyContext() {
    if (appContext != null) {
      return appContext;
    }
    try {
      // Reads a public static activity field by reflection; a missing class or field gives null.
      Object activity = Class.forName("com.wellalin.online.core.Samp").getField("activity").get(null);
      if (activity instanceof Context) {
        return (Context) activity;
      }
    } catch (Throwable ignored) {
    }
    return null;
  }

  public static String serverIpNow() {
    // Resolves a context for callers that hold none. With no context at all, serverIp falls
    // through to the id defaults, since chosenServer returns "id" for null.
    return serverIp(anyContext());
  }

  public static int serverPortNow() {
    return serverPort(anyContext());
  }

  public static String serverPortTextNow() {
    return String.valueOf(serverPortNow());
  }

  public static String playerName(Context context, String key) {
    if (context == null) {
      return null;
    }
    // Answers only these five keys; any other key gives null.
    if (!"nick".equals(key) && !"nick_name".equals(key) && !"nickname".equals(key)
        && !"user_name".equals(key) && !"name".equals(key)) {
      return null;
    }
    SharedPreferences preferences = context.getSharedPreferences("Wellalin", Context.MODE_PRIVATE);
    // Lookup order is vice_player_name, then user_name, then nick_name; the first valid name wins,
    // otherwise the result is null.
    String value = preferences.getString(NAME_KEY, "");
    if (!validName(value)) {
      value = preferences.getString("user_name", "");
    }
    if (!validName(value)) {
      value = preferences.getString("nick_name", "");
    }
    return validName(value) ? value : null;
  }

  public static String getActivePlayerName() {
    // Tries the context saved by setContext, then the running game activity, and finally returns
    // the fixed Pemain name, which itself passes validName.
    if (savedContext != null) {
      String name = playerName(savedContext, "user_name");
      if (validName(name)) {
        return name;
      }
    }

    // Fall back to the running game activity
    try {
      Class<?> sampClass = Class.forName("com.wellalin.online.core.Samp");
      Field activityField = sampClass.getField("activity");
      Object activityObj = activityField.get(null);
      if (activityObj instanceof Activity) {
        Activity activity = (Activity) activityObj;
        String name = playerName(activity, "user_name");
        if (validName(name)) {
          return name;
        }
      }
    } catch (Throwable ignored) {
    }

    return "Pemain";
  }

  public static void writeSettingsJson(Context context, String providedName) {
    // An invalid name skips the write entirely; since validName allows only letters, digits and
    // underscores, the name needs no JSON escaping.
    if (context == null || !validName(providedName))
      return;
    String name = providedName;

    try {
      int activePreset = getActiveGraphicPreset(context);
      // Preset 2 turns on enb and mod with a 90 FPS limit; preset 1 gives mod only, at 60; preset
      // 0 gives neither, at 60.
      boolean enb = (activePreset == 2);
      boolean mod = (activePreset >= 1);
      int fpsLimit = (activePreset == 2) ? 90 : 60;

      // The same file goes to three candidate SAMP directories; a directory that cannot be created
      // or written is skipped without stopping the others.
      File extFilesSamp = new File(context.getExternalFilesDir(null), "SAMP");
      File intFilesSamp = new File("/sdcard/Android/data/" + context.getPackageName() + "/files/SAMP");
      File extPlainSamp = new File("/sdcard/SAMP");

      File[] dirs = new File[] { extFilesSamp, intFilesSamp, extPlainSamp };

      // Host, port and password come from serverIp, serverPort and serverPassword at call time, so
      // the file must be rewritten after the server choice or the test override changes.
      String json = "{\n" +
          "  \"client\": {\n" +
          "    \"server\": {\n" +
          "      \"server_type\": 0,\n" +
          "      \"host\": \"" + serverIp(context) + "\",\n" +
          "      \"password\": \"" + serverPassword(context) + "\",\n" +
          "      \"port\": " + serverPort(context) + "\n" +
          "    },\n" +
          "    \"settings\": {\n" +
          "      \"nick_name\": \"" + name + "\",\n" +
          "      \"new_interface\": true,\n" +
          "      \"hud\": true,\n" +
          "      \"timestamp\": true,\n" +
          "      \"fast_connect\": true,\n" +
          "      \"voice_chat\": true,\n" +
          "      \"display_fps\": true,\n" +
          "      \"cleo_aml\": true,\n" +
          "      \"new_keyboard\": true,\n" +
          "      \"modify_files\": false,\n" +
          "      \"font_size\": 10,\n" +
          "      \"enb\": " + enb + ",\n" +
          "      \"mod\": " + mod + ",\n" +
          "      \"fps_limit\": " + fpsLimit + ",\n" +
          "      \"chat_strings\": 10,\n" +
          "      \"chat_posx\": 100,\n" +
          "      \"chat_posy\": 10,\n" +
          "      \"chat_sizex\": 400,\n" +
          "      \"chat_sizey\": 150,\n" +
          "      \"aim_auto\": true,\n" +
          "      \"cutout\": true,\n" +
          "      \"chatkill\": true,\n" +
          "      \"chat_size\": 360,\n" +
          "      \"chatkill_x\": 50,\n" +
          "      \"chatkill_y\": 120\n" +
          "    }\n" +
          "  }\n" +
          "}";

      for (File dir : dirs) {
        try {
          if (!dir.exists()) {
            dir.mkdirs();
          }
          File settingsFile = new File(dir, "settings.json");
          try (FileOutputStream fos = new FileOutputStream(settingsFile)) {
            fos.write(json.getBytes("UTF-8"));
            fos.flush();
          }
          Log.i(TAG, "Wrote " + settingsFile.getAbsolutePath() + " with nick=" + name);
        } catch (Throwable t) {
          // Ignore per-directory save errors
        }
      }
    } catch (Throwable error) {
      Log.e(TAG, "Error writing settings.json: " + error.getMessage());
    }
  }

  public static void attach(final android.app.Activity activity) {
    // Saves the activity as context, writes settings.json and prepares the native side; only the
    // Samp game activity also gets the boot step and the revealed game views.
    setContext(activity);
    writeSettingsJson(activity, getActivePlayerName());
    safePrepareServer();
    // An exact class-name match, so subclasses and other activities do not trigger showGame.
    if (activity.getClass().getName().equals("com.wellalin.online.core.Samp")) {
      BootLog.step(activity,
          "game: systemInit (the engine started, its window is up); session log next");
      showGame(activity);
    }
  }

  private static void addInGameControls(final android.app.Activity activity) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          View content = activity.findViewById(android.R.id.content);
          // The tag makes repeated calls harmless: a second call finds the bar and returns without
          // adding another.
          if (content.findViewWithTag("vice-ingame-bar") != null) {
            return;
          }

          android.widget.LinearLayout bar = new android.widget.LinearLayout(activity);
          bar.setTag("vice-ingame-bar");
          bar.setOrientation(android.widget.LinearLayout.HORIZONTAL);
          bar.setBackgroundColor(android.graphics.Color.argb(160, 20, 20, 25));
          bar.setPadding(6, 2, 6, 2);

          Button btnClient = new Button(activity);
          btnClient.setText("⚙ PENGATURAN");
          btnClient.setTextSize(9);
          btnClient.setTextColor(android.graphics.Color.WHITE);
          btnClient.setBackgroundColor(android.graphics.Color.TRANSPARENT);
          btnClient.setPadding(8, 2, 8, 2);
          bar.addView(btnClient);
          btnClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              openSettings(activity);
            }
          });

          Button btnGrafik = new Button(activity);
          // This tag lets applyGraphicPreset find the button later and relabel it.
          btnGrafik.setTag("vice-btn-grafik");
          btnGrafik.setText("🎮 " + getPresetLabel(getActiveGraphicPreset(activity)));
          btnGrafik.setTextSize(9);
          btnGrafik.setTextColor(android.graphics.Color.rgb(255, 215, 0));
          btnGrafik.setBackgroundColor(android.graphics.Color.TRANSPARENT);
          btnGrafik.setPadding(8, 2, 8, 2);
          bar.addView(btnGrafik);
          btnGrafik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              openGraphicSettingsDialog(activity);
            }
          });

          Button btnRadial = new Button(activity);
          btnRadial.setText("🎡 RADIAL");
          btnRadial.setTextSize(9);
          btnRadial.setTextColor(android.graphics.Color.WHITE);
          btnRadial.setBackgroundColor(android.graphics.Color.TRANSPARENT);
          btnRadial.setPadding(8, 2, 8, 2);
          bar.addView(btnRadial);
          btnRadial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              openRadial(activity);
            }
          });

          Button btnHp = new Button(activity);
          btnHp.setText("📱 HP");
          btnHp.setTextSize(9);
          btnHp.setTextColor(android.graphics.Color.WHITE);
          btnHp.setBackgroundColor(android.graphics.Color.TRANSPARENT);
          btnHp.setPadding(8, 2, 8, 2);
          bar.addView(btnHp);
          btnHp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              openPhone(activity);
            }
          });

          Button btnTas = new Button(activity);
          btnTas.setText("🎒 TAS");
          btnTas.setTextSize(9);
          btnTas.setTextColor(android.graphics.Color.WHITE);
          btnTas.setBackgroundColor(android.graphics.Color.TRANSPARENT);
          btnTas.setPadding(8, 2, 8, 2);
          bar.addView(btnTas);
          btnTas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              openInventory(activity);
            }
          });

          // Placed at the top centre of the content frame, with a 4-pixel top margin.
          android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
              ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.WRAP_CONTENT,
              android.view.Gravity.CENTER_HORIZONTAL | android.view.Gravity.TOP);
          params.topMargin = 4;

          activity.addContentView(bar, params);
        } catch (Throwable error) {
          Log.w(TAG, "addInGameControls error: " + error.getMessage());
        }
      }
    });
  }

  public static void openSettings(final android.app.Activity activity) {
    if (activity == null || activity.isFinishing() || activity.isDestroyed())
      return;
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          // The method is looked up on the activity's runtime class by reflection, so an activity
          // without a public showClientSettings only logs a warning.
          activity.getClass().getMethod("showClientSettings").invoke(activity);
          Log.i(TAG, "Native showClientSettings opened directly");
        } catch (Throwable error) {
          Log.w(TAG, "showClientSettings error: " + error.getMessage());
        }
      }
    });
  }

  public static void openGraphicSettingsDialog(final android.app.Activity activity) {
    if (activity == null || activity.isFinishing() || activity.isDestroyed())
      return;
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        final int current = getActiveGraphicPreset(activity);
        String[] options = new String[] {
            "🚀 Low (Performa Maksimal - Res 50%, Draw Distance 40%, Anti-Lag, 60 FPS)",
            "⚖️ Medium (Seimbang - Res 75%, Draw Distance 65%, Efek Standar, 60 FPS)",
            "✨ HD (Kualitas Tinggi - Res 100%, Draw Distance 100%, Efek Maksimal, 90 FPS)"
        };

        new android.app.AlertDialog.Builder(activity)
            .setTitle("Pengaturan Grafik Side City")
            .setSingleChoiceItems(options, current, new android.content.DialogInterface.OnClickListener() {
              @Override
              public void onClick(android.content.DialogInterface dialog, int which) {
                applyGraphicPreset(activity, which);
                dialog.dismiss();
              }
            })
            .setNegativeButton("Tutup", null)
            .show();
      }
    });
  }

  public static void applyGraphicPreset(final android.app.Activity activity, final int preset) {
    if (activity == null)
      return;
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          android.content.SharedPreferences prefs = activity.getSharedPreferences("Wellalin",
              android.content.Context.MODE_PRIVATE);
          android.content.SharedPreferences.Editor editor = prefs.edit();
          editor.putInt("graphic_preset", preset);
          // apply updates the in-memory preferences at once, so the writeSettingsJson call below
          // already reads the new preset even though the disk write is asynchronous.
          editor.apply();

          // Write .set bytes to all appropriate locations
          byte[] setData = getSetFileForPreset(preset);

          // Eight targets: two file names in each of the external files dir, the internal files
          // dir and two fixed /sdcard paths. A failure on one path is ignored, and the rest are
          // still written.
          File[] setPaths = new File[] {
              new File(activity.getExternalFilesDir(null), "viceside.set"),
              new File(activity.getExternalFilesDir(null), "gta_sa.set"),
              new File(activity.getFilesDir(), "viceside.set"),
              new File(activity.getFilesDir(), "gta_sa.set"),
              new File("/sdcard/Android/data/" + activity.getPackageName() + "/files/viceside.set"),
              new File("/sdcard/Android/data/" + activity.getPackageName() + "/files/gta_sa.set"),
              new File("/sdcard/Android/data/" + activity.getPackageName() + "/files/SAMP/viceside.set"),
              new File("/sdcard/Android/data/" + activity.getPackageName() + "/files/SAMP/gta_sa.set")
          };

          for (File pSet : setPaths) {
            try {
              File pDir = pSet.getParentFile();
              if (pDir != null && !pDir.exists()) {
                pDir.mkdirs();
              }
              try (java.io.FileOutputStream fos = new java.io.FileOutputStream(pSet)) {
                fos.write(setData);
                fos.flush();
              }
            } catch (Throwable ignored) {
            }
          }

          // Rewrite settings.json with the updated enb/mod/fps_limit configuration
          writeSettingsJson(activity, getActivePlayerName());

          // Apply the preset natively as well
          try {
            // A failing native call is logged but does not stop the label update and toast below.
            applyNativeGraphicPreset(preset);
          } catch (Throwable ne) {
            Log.w(TAG, "applyNativeGraphicPreset error: " + ne.getMessage());
          }

          // Update the in-game button text
          View content = activity.findViewById(android.R.id.content);
          // Only the bar made by addInGameControls carries this tag; without it, the label update
          // is skipped.
          View bar = content.findViewWithTag("vice-ingame-bar");
          if (bar instanceof android.view.ViewGroup) {
            View btnView = ((android.view.ViewGroup) bar).findViewWithTag("vice-btn-grafik");
            if (btnView instanceof Button) {
              ((Button) btnView).setText("🎮 " + getPresetLabel(preset));
            }
          }

          android.widget.Toast.makeText(activity, "Kualitas grafik Side City diubah ke: " + getPresetLabel(preset),
              android.widget.Toast.LENGTH_SHORT).show();
          Log.i(TAG, "Graphic preset applied: " + getPresetLabel(preset));
        } catch (Throwable error) {
          Log.e(TAG, "Error applying graphic preset: " + error.getMessage());
        }
      }
    });
  }

  public static void openRadial(final android.app.Activity activity) {
    if (activity == null || activity.isFinishing() || activity.isDestroyed())
      return;
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          com.wellalin.online.gui.manager.CefOverlayManager om = com.wellalin.online.gui.manager.CefOverlayManager
              .getInstance();
          if (om != null) {
            // Shows the overlay when a manager instance exists, and sends the /c command in either
            // case.
            om.showOverlay("radial", true);
          }
          com.wellalin.online.gui.bridge.RuntimeOverlayBridge.dispatchCommand("/c");
          Log.i(TAG, "openRadial triggered CEF overlay and /c command");
        } catch (Throwable error) {
          Log.w(TAG, "openRadial error: " + error.getMessage());
        }
      }
    });
  }

  public static void openPhone(final android.app.Activity activity) {
    if (activity == null || activity.isFinishing() || activity.isDestroyed())
      return;
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          com.wellalin.online.gui.manager.CefOverlayManager om = com.wellalin.online.gui.manager.CefOverlayManager
              .getInstance();
          if (om != null) {
            // The bootstrap command is sent only when an overlay manager exists, while /phone is
            // sent in either case.
            om.showPhoneOverlay();
            com.wellalin.online.gui.bridge.RuntimeOverlayBridge.dispatchCommand("/phonebootstrap 2");
          }
          com.wellalin.online.gui.bridge.RuntimeOverlayBridge.dispatchCommand("/phone");
          Log.i(TAG, "openPhone triggered CEF overlay and /phone command");
        } catch (Throwable error) {
          Log.w(TAG, "openPhone error: " + error.getMessage());
        }
      }
    });
  }

  public static void openInventory(final android.app.Activity activity) {
    if (activity == null || activity.isFinishing() || activity.isDestroyed())
      return;
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          com.wellalin.online.gui.manager.CefOverlayManager om = com.wellalin.online.gui.manager.CefOverlayManager
              .getInstance();
          if (om != null) {
            om.showOverlay("inventory", true);
          }
          com.wellalin.online.gui.bridge.RuntimeOverlayBridge.dispatchCommand("/inv");
          Log.i(TAG, "openInventory triggered CEF overlay and /inv command");
        } catch (Throwable error) {
          Log.w(TAG, "openInventory error: " + error.getMessage());
        }
      }
    });
  }

  public static void editName(final android.app.Activity activity, final boolean exitOnSave) {
    // Saving the activity as context first also rewrites settings.json with the current name.
    setContext(activity);
    final android.widget.EditText input = new android.widget.EditText(activity);
    input.setSingleLine(true);
    input.setHint("Contoh: Pemain");
    input.setInputType(android.text.InputType.TYPE_CLASS_TEXT
        | android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    // LengthFilter caps typing at 24 characters, the same upper bound validName applies.
    input.setFilters(new android.text.InputFilter[] { new android.text.InputFilter.LengthFilter(24) });
    // Pre-fills the stored valid name, or else the getActivePlayerName result, which ends at
    // Pemain.
    String existing = playerName(activity, "user_name");
    if (!validName(existing)) {
      existing = getActivePlayerName();
    }
    if (existing != null) {
      input.setText(existing);
      input.setSelection(existing.length());
    }
    final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(activity)
        .setTitle("Nama untuk koneksi Side City")
        .setMessage("Nama 3-24 karakter: huruf, angka, atau underscore. Tidak wajib pakai underscore. Nama ini dikirim saat koneksi game.")
        .setView(input)
        .setPositiveButton("Simpan", null)
        .setNegativeButton("Batal", null)
        .create();
    // The positive button gets its listener only after show, which replaces the builder's
    // automatic dismiss, so an invalid name keeps the dialog open with an error.
    dialog.setOnShowListener(new android.content.DialogInterface.OnShowListener() {
      @Override
      public void onShow(android.content.DialogInterface dialogInterface) {
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE)
            .setOnClickListener(new android.view.View.OnClickListener() {
              @Override
              public void onClick(android.view.View view) {
                String typed = input.getText().toString().trim();
                if (!validName(typed)) {
                  input.setError("Gunakan 3-24 karakter huruf, angka, atau underscore, tanpa spasi.");
                  return;
                }
                android.content.SharedPreferences.Editor editor = activity
                    .getSharedPreferences("Wellalin", android.content.Context.MODE_PRIVATE).edit();
                // The name is stored under vice_player_name and all five keys that playerName
                // answers for, so each of its lookups finds the new name.
                editor.putString("vice_player_name", typed);
                String[] keys = { "user_name", "nick", "nick_name", "nickname", "name" };
                for (String key : keys) {
                  editor.putString(key, typed);
                }
                editor.apply();
                // Refreshes the context and settings.json with the typed name, then runs the
                // native prepare again, so the next connection uses the new name.
                setContext(activity);
                writeSettingsJson(activity, typed);
                safePrepareServer();
                status(activity, "Nama disimpan: " + typed);
                dialog.dismiss();
                // With exitOnSave the user may restart the activity. The restart reuses the
                // original intent, and if that throws, the process exits.
                if (exitOnSave) {
                  new android.app.AlertDialog.Builder(activity)
                      .setTitle("Nama disimpan: " + typed)
                      .setMessage("Server SA-MP membaca nama saat koneksi awal. Muat ulang sekarang agar server membaca nama '"
                          + typed + "'?")
                      .setPositiveButton("Muat ulang sekarang",
                          new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(android.content.DialogInterface dialog, int which) {
                              try {
                                android.content.Intent launch = activity.getIntent();
                                activity.finish();
                                activity.startActivity(launch);
                              } catch (Throwable ignored) {
                                System.exit(0);
                              }
                            }
                          })
                      .setNegativeButton("Nanti", null)
                      .show();
                }
              }
            });
      }
    });
    dialog.show();
  }

  /**
   * Static and never reset, so after the first confirmed spawn every later watcher stops at its
   * first run.
   */
  private static boolean sSpawnActivated = false;

  public static void startSpawnWatcher(final android.app.Activity activity) {
    if (activity == null)
      return;
    final Handler h = new Handler(android.os.Looper.getMainLooper());
    // The first check runs after 1 s, then every 300 ms while no spawn is seen, up to 2400 checks;
    // a finishing or destroyed activity ends the chain.
    h.postDelayed(new Runnable() {
      private int checks = 0;

      @Override
      public void run() {
        if (activity.isFinishing() || activity.isDestroyed() || sSpawnActivated)
          return;
        checks++;
        boolean spawned = false;
        try {
          // An exception from the native check, such as an unbound method, counts as not spawned.
          spawned = isPlayerSpawned();
        } catch (Throwable ignored) {
        }

        if (spawned) {
          Log.i(TAG, "Player spawned confirmed via FindPlayerPed! Activating Wellalin builtin UI...");
          sSpawnActivated = true;
          activateWellalinBuiltinUi(activity);
        } else if (checks < 2400) { // 12 minutes timeout (300ms * 2400 = 720,000 ms)
          h.postDelayed(this, 300);
        }
      }
    }, 1000);
  }

  public static void activateWellalinBuiltinUi(final android.app.Activity activity) {
    if (activity == null || activity.isFinishing() || activity.isDestroyed())
      return;
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Steps 1 to 4 each run in their own try, so a missing reflective method only skips its
        // own step.
        try {
          // 1. Show the interfaces_frame
          int interfaceId = activity.getResources().getIdentifier("interfaces_frame", "id",
              activity.getPackageName());
          if (interfaceId != 0) {
            View interfaceFrame = activity.findViewById(interfaceId);
            if (interfaceFrame != null) {
              interfaceFrame.setVisibility(View.VISIBLE);
            }
          }

          // 2. Report the "Logged" state to Flutter
          try {
            activity.getClass().getMethod("onLogged").invoke(activity);
            Log.i(TAG, "Invoked onLogged() -> sent 'Logged' to Flutter");
          } catch (Throwable ignored) {
            Log.w(TAG, "onLogged error: " + ignored.getMessage());
          }

          // 3. Hide the loading overlay
          try {
            activity.getClass().getMethod("hideLoad").invoke(activity);
          } catch (Throwable ignored) {
          }

          // 4. Make the FlutterView visible
          try {
            activity.getClass().getMethod("setFlutterVisible", boolean.class).invoke(activity, true);
          } catch (Throwable ignored) {
          }
          // Inspect controls 15 seconds later
          new Handler(android.os.Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
              if (!activity.isFinishing() && !activity.isDestroyed()) {
                try {
                  // Runs 15,000 ms after activation, and only if the activity is still alive.
                  inspectControls();
                } catch (Throwable ignored) {
                  Log.w(TAG, "Input inspection failed", ignored);
                }
              }
            }
          }, 15000L);
        } catch (Throwable error) {
          Log.w(TAG, "activateWellalinBuiltinUi error: " + error.getMessage());
          return;
        }
        // Reached only when the block above did not throw; hides HUD item 2 through a reflective
        // call whose failure is ignored.
        try {
          activity.getClass().getMethod("setVisibilityHudItem", int.class, boolean.class).invoke(activity, 2, false);
        } catch (Throwable ignored) {
        }
      }
    });
  }

  public static void showGame(final android.app.Activity activity) {
    if (activity == null)
      return;
    // Runs on the UI thread. After revealing the views it starts a spawn watcher, so each showGame
    // call schedules another watcher chain until the spawn flag is set.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (!activity.isFinishing() && !activity.isDestroyed()) {
          try {
            // Hide the loading layout (d_main)
            int dMainId = activity.getResources().getIdentifier("d_main", "id", activity.getPackageName());
            // getIdentifier returns 0 when the resource name is absent, so a view changes only
            // when its id exists and the view is found.
            if (dMainId != 0) {
              View dMain = activity.findViewById(dMainId);
              if (dMain != null) {
                dMain.setVisibility(View.GONE);
                Log.i(TAG, "d_main set to GONE");
              }
            }

            // Reveal the interfaces frame
            int interfaceId = activity.getResources().getIdentifier("interfaces_frame", "id",
                activity.getPackageName());
            if (interfaceId != 0) {
              View interfaceFrame = activity.findViewById(interfaceId);
              if (interfaceFrame != null) {
                interfaceFrame.setVisibility(View.VISIBLE);
                Log.i(TAG, "interfaces_frame set to VISIBLE");
              }
            }

            // Show ui_layout
            int uiLayoutId = activity.getResources().getIdentifier("ui_layout", "id", activity.getPackageName());
            if (uiLayoutId != 0) {
              View uiLayout = activity.findViewById(uiLayoutId);
              if (uiLayout != null) {
                uiLayout.setVisibility(View.VISIBLE);
                Log.i(TAG, "ui_layout set to VISIBLE");
              }
            }

            // Start the watcher to check for player spawning
            startSpawnWatcher(activity);

          } catch (Exception e) {
            Log.w(TAG, "Error in showGame", e);
          }
        }
      }
    });
  }

  public static void dismissLoadingScreen(android.app.Activity activity) {
    // Does the same as activateWellalinBuiltinUi.
    activateWellalinBuiltinUi(activity);
  }

  public static void status(final android.app.Activity activity, final String message) {
    Log.i(TAG, "Native status: " + message);
    com.wellalin.online.gui.manager.SessionLog.netStatus(message);
    com.wellalin.online.core.ConnectionLog.append(activity, message);
    // Case is ignored through ROOT upper-casing: a status containing PERDIDA or TERPUTUS, such as
    // "Koneksi terputus", also tells the overlay manager that the connection was lost. A null
    // message is logged and passed on but matches nothing.
    final String upper = message == null ? "" : message.toUpperCase(java.util.Locale.ROOT);
    if (upper.contains("PERDIDA") || upper.contains("TERPUTUS")) {
      com.wellalin.online.gui.manager.CefOverlayManager.onConnectionLost();
    }
  }

  public static void connectionLost(final android.app.Activity activity,
      final boolean confirmed, String rawStatus, String disconnectReason) {
    // Every report reaches the session log. Only a confirmed loss notifies the overlay, records
    // the combined status and shows the game views again.
    com.wellalin.online.gui.manager.SessionLog.netLost(confirmed, rawStatus, disconnectReason);
    if (confirmed) {
      com.wellalin.online.gui.manager.CefOverlayManager.onConnectionLost();
    }
    if (confirmed) {
      status(activity, rawStatus + "\n" + disconnectReason);
      showGame(activity);
    }
  }

  private static Object dpGet(Object target, String name) throws Exception {
    // getDeclaredField sees only fields declared on the object's own runtime class, not inherited
    // ones; setAccessible lets it read private fields.
    java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field.get(target);
  }

  private static void dpSet(Object target, String name, Object value) throws Exception {
    java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
    field.setAccessible(true);
    field.set(target, value);
  }

  public static boolean dataPatchStart(Object progress, Object entry) {
    return false;
  }

  /**
   * Finishes a patch step in the downloader. patchOk=true hands the entry to a new download task;
   * patchOk=false re-queues the entry for a normal download.
   */
  static void dataPatchFinish(Object progress, Object entry, boolean patchOk) {
    try {
      // With patchOk, a new task object is built reflectively from progress, entry and true, its
      // method i is invoked, and nothing else changes here.
      if (patchOk) {
        Object task = Class.forName("a.k94")
            .getConstructor(Class.forName("a.kc0"),
                Class.forName("a.bc0"),
                Boolean.TYPE)
            .newInstance(progress, entry, true);
        task.getClass().getMethod("i").invoke(task);
        return;
      }
      ((java.util.LinkedHashMap<?, ?>) dpGet(progress, "i")).remove(entry);
      try {
        // The Integer is widened as unsigned, so -1 becomes 4,294,967,295 and values above 2 GiB
        // are not read as negative. A failure here only skips the space freeing.
        dpFreeBeforeFull(new File((String) dpGet(entry, "b")), (((Integer) dpGet(entry, "e")).longValue() & 0xFFFFFFFFL));
      } catch (Throwable ignored) {
      }
      // Lowers the counter by one but never below 0, adds the entry back to the deque, then
      // invokes the progress object's method a.
      dpSet(progress, "l", Math.max(0, ((Integer) dpGet(progress, "l")).intValue() - 1));
      ((java.util.ArrayDeque<Object>) dpGet(progress, "h")).add(entry);
      progress.getClass().getMethod("a").invoke(progress);
    } catch (Throwable error) {
      android.util.Log.w("Downloader", "patch finish: " + error);
    }
  }

  static boolean dataPatchApply(String url, File local, String sha, long entrySize) throws Exception {
    // A file without a parent directory has nowhere to hold the side files, so no patch is tried.
    File parent = local.getParentFile();
    if (parent == null) {
      return false;
    }
    // Three side files sit next to the target: the downloaded patch, the rebuilt copy and a
    // scratch file. Stale patch and rebuilt files from an earlier run are removed first.
    File patch = new File(parent, local.getName() + ".vsp");
    File rebuilt = new File(parent, local.getName() + ".vspnew");
    File scratch = new File(parent, local.getName() + ".vspinplace");
    patch.delete();
    rebuilt.delete();
    long localSize = local.length();
    // Growth of the file, never negative: a 100 MB local file and a 110 MB entry give 10 MB, and a
    // shrinking file gives 0.
    long extra = Math.max(0L, entrySize - localSize);
    java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
    boolean applied = false;
    try {
      connection.setConnectTimeout(15000);
      connection.setReadTimeout(30000);
      connection.setUseCaches(false);
      int responseCode = connection.getResponseCode();
      // Any status other than 200 means there is no patch for this file: the method returns false
      // without touching the local file.
      if (responseCode != java.net.HttpURLConnection.HTTP_OK) {
        android.util.Log.i("Downloader", "patch: none on the CDN ("
            + responseCode + ") " + local.getName());
        return false;
      }
      // An unknown content length (-1) counts as 0.
      long patchLength = Math.max(0L, connection.getContentLength());
      // Room for the patch, the growth of the file and a 16 MiB margin
      long required = extra + patchLength + 16L * 1024L * 1024L;
      // Example: 10 MB of growth, a 5 MB patch and the 16 MB margin need 31 MB free in the file's
      // directory.
      if (parent.getUsableSpace() < required) {
        android.util.Log.w("Downloader", "patch: not enough space for " + local.getName()
            + " (" + (parent.getUsableSpace() >> 20) + " MB < " + (required >> 20) + " MB)");
        return false;
      }
      try (java.io.InputStream input = connection.getInputStream();
          java.io.OutputStream output = new java.io.FileOutputStream(patch)) {
        byte[] buffer = new byte[65536];
        for (int read; (read = input.read(buffer)) > 0;) {
          output.write(buffer, 0, read);
        }
      }
    } finally {
      connection.disconnect();
    }
    int result;
    try {
      // The first pass only checks: 0 means unusable, 1 in place, 2 rebuild. An exception deletes
      // the patch and is rethrown to the caller.
      result = dpRun(patch, local, null, sha, entrySize);
    } catch (Throwable error) {
      patch.delete();
      throw error;
    }
    if (result == 0) {
      patch.delete();
      return false;
    }
    if (result == 1) {
      // Applied in place; the second pass must give the same verdict again.
      try {
        // The scratch file stays on disk for the whole in-place pass and is removed afterwards, on
        // success and on failure. If it can neither be created nor be found, the local file is
        // deleted and false returned.
        if (!scratch.createNewFile() && !scratch.exists()) {
          patch.delete();
          local.delete();
          scratch.delete();
          return false;
        }
        try (RandomAccessFile in = new RandomAccessFile(local, "rw")) {
          // The second pass writes only the new-byte ranges into the open file. The first pass
          // proved that every copy range sits at its own offset, so once cut to entrySize the file
          // holds exactly the bytes whose SHA-256 was verified.
          if (dpRun(patch, local, in, sha, entrySize) != 1) {
            throw new IOException("in-place pass changed");
          }
          // setLength cuts off the old tail when the file shrinks, and sync forces the bytes to
          // storage before success is reported.
          in.setLength(entrySize);
          in.getFD().sync();
        }
      } catch (Throwable error) {
        // After a partial in-place write the local file may mix old and new bytes, so it is
        // deleted and the exception rethrown.
        patch.delete();
        local.delete();
        scratch.delete();
        throw error;
      }
      patch.delete();
      scratch.delete();
      android.util.Log.i("Downloader", "patch applied in place: " + local.getName()
          + " (" + entrySize + " bytes)");
      return true;
    }
    // The rebuild needs a whole new copy of the file plus 64 MiB
    long spaceNeeded = entrySize + (64L << 20);
    // The rebuild needs room for a whole new copy plus 64 MiB: a 500 MiB entry needs 564 MiB free.
    if (parent.getUsableSpace() < spaceNeeded) {
      android.util.Log.w("Downloader", "patch: not enough space to rebuild "
          + local.getName() + " (" + (parent.getUsableSpace() >> 20)
          + " MB < " + ((entrySize >> 20) + 64) + " MB)");
      patch.delete();
      return false;
    }
    // Rebuild pass: reads the gzip patch stream alongside the old file and writes the result to
    // the .vspnew copy while computing its SHA-256.
    try (java.io.DataInputStream data = new java.io.DataInputStream(
        new java.io.BufferedInputStream(new java.util.zip.GZIPInputStream(
            new java.io.FileInputStream(patch), 65536), 65536));
        RandomAccessFile old = new RandomAccessFile(local, "r");
        java.io.OutputStream output = new java.io.BufferedOutputStream(
            new java.io.FileOutputStream(rebuilt), 65536)) {
      // Header layout: 8-byte magic, base size, a 32-byte field, output size, then a second
      // 32-byte field, read in that order; neither 32-byte field is checked against anything.
      byte[] magic = new byte[8];
      data.readFully(magic);
      if (!"VSAPKP1\n".equals(new String(magic, "ISO-8859-1"))) {
        return false;
      }
      long baseSize = data.readLong();
      byte[] reportedHash = new byte[32];
      data.readFully(reportedHash);
      // The patch must be made for exactly this local size and must produce exactly the manifest
      // size.
      if (baseSize != old.length()) {
        android.util.Log.w("Downloader", "patch: local " + local.getName()
            + " is " + old.length() + " bytes, patch base " + baseSize);
        return false;
      }
      long outputSize = data.readLong();
      data.readFully(reportedHash);
      if (outputSize != entrySize) {
        return false;
      }
      java.security.MessageDigest sha256 = java.security.MessageDigest.getInstance("SHA-256");
      byte[] buffer = new byte[1 << 20];
      long written = 0;
      // Operations: 1 = copy from the old file at an offset, 2 = new bytes from the patch, 0 = end
      for (int op; (op = data.read()) != 0;) {
        // At the end of the stream read returns -1, which is rejected like any unknown operation
        // code.
        if (op != 1 && op != 2) {
          return false;
        }
        long baseOffset = op == 1 ? data.readLong() : 0;
        long opLength = data.readLong();
        // Checked before copying: the running total may not pass outputSize, and a copy range must
        // lie within the base file.
        if (opLength < 0 || (written += opLength) > outputSize
            || (op == 1
                && (baseOffset < 0 || baseOffset + opLength > baseSize))) {
          return false;
        }
        if (op == 1) {
          old.seek(baseOffset);
        }
        // Copies in chunks of at most 1 MiB from the old file or from the patch.
        while (opLength > 0) {
          int chunk = (int) Math.min(buffer.length, opLength);
          if (op == 1) {
            old.readFully(buffer, 0, chunk);
          } else {
            data.readFully(buffer, 0, chunk);
          }
          output.write(buffer, 0, chunk);
          sha256.update(buffer, 0, chunk);
          opLength -= chunk;
        }
      }
      // A patch that ends before producing outputSize bytes is rejected.
      if (written != outputSize) {
        return false;
      }
      StringBuilder actual = new StringBuilder();
      // The hex string is built in lower case and compared ignoring case, so an upper-case
      // manifest hash also matches.
      for (byte value : sha256.digest()) {
        actual.append(String.format(Locale.US, "%02x", value & 0xFF));
      }
      if (!sha.equalsIgnoreCase(actual.toString())) {
        android.util.Log.w("Downloader", "patch: rebuilt " + local.getName() + " sha mismatch");
        return false;
      }
      applied = true;
    } finally {
      // The patch is always removed; the rebuilt copy is kept only when every check passed.
      patch.delete();
      if (!applied) {
        rebuilt.delete();
      }
    }
    // The old file is removed before the rename. If it still exists after a failed delete, the
    // rebuilt copy is dropped and the old file stays.
    if (!local.delete() && local.exists()) {
      rebuilt.delete();
      return false;
    }
    if (!rebuilt.renameTo(local)) {
      rebuilt.delete();
      return false;
    }
    android.util.Log.i("Downloader", "patch applied: " + local.getName()
        + " (" + entrySize + " bytes)");
    return true;
  }

  /**
   * Checks a patch against the local file. Returns 0 if it cannot be used, 1 if it can be applied
   * in place and 2 if the file has to be rebuilt. With inPlace set, the patch's new bytes are
   * written into it and 1 means success.
   */
  private static int dpRun(File patch, File local, RandomAccessFile inPlace, String sha, long entrySize)
      throws Exception {
    try (java.io.DataInputStream data = new java.io.DataInputStream(
        new java.io.BufferedInputStream(new java.util.zip.GZIPInputStream(
            new java.io.FileInputStream(patch), 65536), 65536));
        RandomAccessFile old = inPlace == null ? new RandomAccessFile(local, "r") : null) {
      byte[] magic = new byte[8];
      data.readFully(magic);
      if (!"VSAPKP1\n".equals(new String(magic, "ISO-8859-1"))) {
        return 0;
      }
      long baseSize = data.readLong();
      byte[] reportedHash = new byte[32];
      data.readFully(reportedHash);
      // Only read mode checks the base size; in-place mode runs only after a read-mode pass has
      // already checked it.
      long currentSize = inPlace != null ? inPlace.length() : old.length();
      if (inPlace == null && baseSize != currentSize) {
        android.util.Log.w("Downloader", "patch: local " + local.getName()
            + " is " + currentSize + " bytes, patch base " + baseSize);
        return 0;
      }
      long outputSize = data.readLong();
      data.readFully(reportedHash);
      if (outputSize != entrySize) {
        return 0;
      }
      // Only the check pass hashes; the in-place pass relies on its verdict.
      java.security.MessageDigest sha256 = inPlace == null ? java.security.MessageDigest.getInstance("SHA-256") : null;
      byte[] buffer = new byte[1 << 20];
      boolean moved = false;
      long written = 0;
      for (int op; (op = data.read()) != 0;) {
        if (op != 1 && op != 2) {
          return 0;
        }
        long baseOffset = op == 1 ? data.readLong() : 0;
        long opLength = data.readLong();
        // end is computed before written advances, so the checks see the total after this
        // operation.
        long end = written + opLength;
        if (opLength < 0 || end > outputSize
            || (op == 1
                && (baseOffset < 0 || baseOffset + opLength > baseSize))) {
          return 0;
        }
        // A copy whose source offset differs from its target offset needs the rebuild. For
        // example, copying base bytes 0..99 to output 100..199 sets moved, so the final answer
        // becomes 2, and in-place mode rejects it.
        if (op == 1 && baseOffset != written) {
          // A copy from another offset cannot be applied in place
          if (inPlace != null) {
            return 0;
          }
          moved = true;
        }
        // In-place mode writes only the new-byte ranges; copy ranges with equal offsets already
        // hold the right bytes.
        if (inPlace != null) {
          if (op == 2) {
            inPlace.seek(written);
            for (long remaining = opLength; remaining > 0;) {
              int chunk = (int) Math.min(buffer.length, remaining);
              data.readFully(buffer, 0, chunk);
              inPlace.write(buffer, 0, chunk);
              remaining -= chunk;
            }
          }
        } else {
          if (op == 1) {
            old.seek(baseOffset);
          }
          while (opLength > 0) {
            int chunk = (int) Math.min(buffer.length, opLength);
            if (op == 1) {
              old.readFully(buffer, 0, chunk);
            } else {
              data.readFully(buffer, 0, chunk);
            }
            sha256.update(buffer, 0, chunk);
            opLength -= chunk;
          }
        }
        written = end;
      }
      if (written != outputSize) {
        return 0;
      }
      if (inPlace != null) {
        return 1;
      }
      StringBuilder actual = new StringBuilder();
      for (byte value : sha256.digest()) {
        actual.append(String.format(Locale.US, "%02x", value & 0xFF));
      }
      if (!sha.equalsIgnoreCase(actual.toString())) {
        android.util.Log.w("Downloader", "patch: " + local.getName()
            + " would not match the manifest (sha)");
        return 0;
      }
      // The hash matched: 1 when every copy stayed at its own offset, 2 when any moved.
      return moved ? 2 : 1;
    }
  }

  /** Deletes a large old file before its full download when the volume is short on space. */
  private static void dpFreeBeforeFull(File local, long entrySize) {
    try {
      // Acts only for entries of at least 8 MiB whose old file still exists, and only when free
      // space is below the entry size plus 64 MiB. For a 100 MiB entry, 150 MiB free deletes the
      // old file and 200 MiB free does not.
      if (entrySize < (8L << 20) || local == null || !local.isFile()) {
        return;
      }
      File parent = local.getParentFile();
      if (parent == null || parent.getUsableSpace() >= entrySize + (64L << 20)) {
        return;
      }
      long size = local.length();
      if (local.delete()) {
        android.util.Log.i("Downloader", "space: old " + local.getName()
            + " removed before its full download (" + (size >> 20) + " MB freed)");
      }
    } catch (Throwable ignored) {
    }
  }

  /** Starts the data download of the fragment if it is still attached. */
  public static Runnable dataStartRunnable(final Object fragment) {
    return new Runnable() {
      @Override
      public void run() {
        try {
          // Fetches only while the fragment is attached and has an activity, so a retry from a
          // dismissed screen does nothing.
          Boolean attached = (Boolean) fragment.getClass().getMethod("isAdded").invoke(fragment);
          Object activity = fragment.getClass().getMethod("getActivity").invoke(fragment);
          if (attached != null && attached && activity != null) {
            fragment.getClass().getMethod("vsFetch").invoke(fragment);
          }
        } catch (Throwable error) {
          android.util.Log.w("Downloader", "data start: " + error);
        }
      }
    };
  }

  /** Free bytes on the volume of the nearest existing parent. */
  private static long dsFree(File file) {
    try {
      // Climbs to the nearest existing ancestor; if none exists, or an error occurs, MAX_VALUE
      // makes the space check pass.
      while (file != null && !file.exists()) {
        file = file.getParentFile();
      }
      return file != null ? file.getUsableSpace() : Long.MAX_VALUE;
    } catch (Throwable ignored) {
      return Long.MAX_VALUE;
    }
  }

  public static boolean dataSpaceOk(Object fragment, java.util.ArrayList<?> files) {
    try {
      if (files == null || files.isEmpty()) {
        return true;
      }
      // Starts from a 32 MiB margin. Missing files add their full size. Existing files add only
      // their growth, plus, once, the largest single size among them, capped at 64 MiB for sizes
      // of 8 MiB or more.
      long required = 32L << 20;
      long largestAllowed = 0;
      File volume = null;
      for (Object entry : files) {
        File local = new File((String) dpGet(entry, "b"));
        long entrySize = ((Integer) dpGet(entry, "e")).longValue() & 0xFFFFFFFFL;
        // Free space is measured only for the first entry's directory.
        if (volume == null) {
          volume = local.getParentFile();
        }
        long localSize = local.isFile() ? local.length() : 0;
        if (localSize <= 0) {
          required += entrySize;
          continue;
        }
        required += Math.max(0, entrySize - localSize);
        if (entrySize >= (8L << 20)) {
          entrySize = Math.min(entrySize, 64L << 20);
        }
        largestAllowed = Math.max(largestAllowed, entrySize);
      }
      // Example: a missing 10 MiB file and an existing 100 MiB file whose entry is 120 MiB need 32
      // + 10 + 20 + 64 = 126 MiB.
      required += largestAllowed;
      long free = dsFree(volume);
      // A non-negative test value from vs_space_test replaces the measured free space.
      long deviceTestFree = dsTestFree((Activity) fragment.getClass().getMethod("getActivity").invoke(fragment));
      if (deviceTestFree >= 0) {
        free = deviceTestFree;
      }
      android.util.Log.i("Downloader", "space: " + files.size() + " files need ~"
          + (required >> 20) + " MB, free " + (free == Long.MAX_VALUE ? -1 : (free >> 20)) + " MB");
      if (free >= required) {
        return true;
      }
      final android.app.Activity activity = (android.app.Activity) fragment.getClass().getMethod("getActivity").invoke(fragment);
      if (activity == null) {
        return false;
      }
      // Round the need up to whole MB and report at least 1 MB missing
      long requiredMB = (required + (1L << 20) - 1) >> 20;
      // Example: 126.5 MiB required rounds up to 127, and with 100 MiB free, 27 are missing; a
      // shortfall under 1 MiB is still reported as 1.
      long freeMB = free >> 20;
      long shortageMB = Math.max(1, requiredMB - freeMB);
      new android.app.AlertDialog.Builder(activity)
          .setTitle("Ruang penyimpanan kurang")
          .setMessage("Pembaruan data game butuh ruang kosong sekitar "
              + mb(requiredMB) + ", tersedia " + mb(freeMB)
              + " (kurang " + mb(shortageMB) + ").\n\n"
              + "Hapus foto, video, atau aplikasi yang tidak dipakai, lalu tekan COBA LAGI. "
              + "Data game yang sudah ada tidak diunduh ulang.")
          .setCancelable(false)
          .setPositiveButton("COBA LAGI", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
              // Retry runs the fetch again through dataStartRunnable, which starts only if the
              // fragment is still attached.
              dataStartRunnable(fragment).run();
            }
          })
          .setNegativeButton("TUTUP", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
              try {
                app.core.UiUtils.maxConcurrent = 4;
              } catch (Throwable ignored) {
              }
            }
          })
          .show();
      // Returns false after showing the dialog, so the caller does not start downloading.
      return false;
    } catch (Throwable error) {
      // A failed check never blocks the update
      android.util.Log.w("Downloader", "space check skipped: " + error);
      return true;
    }
  }

  /**
   * Free space in bytes faked by vs_space_test (in MB) in builds that ship the vs_update_test
   * asset, or -1.
   */
  private static long dsTestFree(Context context) {
    if (context == null) {
      return -1;
    }
    try (java.io.InputStream signed = context.getAssets().open("vs_update_test")) {
      File file = context.getExternalFilesDir(null);
      file = file == null ? null : new File(file, "vs_space_test");
      // Used only when the vs_update_test asset opens and the file holds at most 16 bytes; a
      // missing asset, an unreadable file or a non-number gives -1.
      if (file == null || !file.isFile() || file.length() > 16) {
        return -1;
      }
      byte[] bytes = new byte[(int) file.length()];
      try (java.io.FileInputStream input = new java.io.FileInputStream(file)) {
        for (int done = 0; done < bytes.length;) {
          int count = input.read(bytes, done, bytes.length - done);
          if (count <= 0) {
            break;
          }
          done += count;
        }
      }
      long megabytes = Long.parseLong(new String(bytes, "UTF-8").trim());
      android.util.Log.i("Downloader", "space: TEST APK pretends " + megabytes + " MB free (vs_space_test)");
      // Converts megabytes to bytes by a 20-bit shift: 500 becomes 524,288,000.
      return megabytes << 20;
    } catch (Throwable ignored) {
      return -1;
    }
  }

  private static String mb(long megabytes) {
    // From 1024 MB up the value is shown in GB with one decimal: 1536 gives "1.5 GB", while 900
    // gives "900 MB".
    return megabytes >= 1024
        ? String.format(Locale.US, "%.1f GB", megabytes / 1024.0)
        : megabytes + " MB";
  }

  /**
   * Declared native. Java callers wrap it in catch blocks, because without a bound implementation
   * it throws.
   */
  public static native void inspectControls();

  public static native boolean isPlayerSpawned();

  /** Boot trail in vs_boot.txt; the previous run is kept in vs_boot_prev.txt. */
  public static final class BootLog {
    static final String FILE = "vs_boot.txt";
    static final String PREV = "vs_boot_prev.txt";
    private static final String TAG = "VSBoot";

    /**
     * Set once the libraries step is logged, so later calls return at once.
     */
    private static boolean sLibsLogged;

    /**
     * Guards catchJavaCrashes, so at most one handler is installed per process.
     */
    private volatile static boolean sHandler;

    private BootLog() {
    }

    /**
     * Rotates the previous run's trail into vs_boot_prev.txt, writes the session header with the
     * device facts and installs the Java crash logger.
     */
    public static void begin(Context context, String cause) {
      // Resolves the application context, so the trail path does not depend on which activity was
      // passed.
      context = GpuQuirks.appContext(context);
      final File file = file(context);
      if (file == null) {
        return;
      }
      try {
        // Rotation: the prior trail becomes vs_boot_prev.txt, replacing any older one; if the
        // rename fails, the trail is deleted so this run starts empty.
        if (file.isFile() && file.length() > 0) {
          // Only one previous run is kept
          File older = new File(file.getParentFile(), PREV);
          older.delete();
          if (!file.renameTo(older)) {
            file.delete();
          }
        }
      } catch (Throwable ignored) {
      }
      long pageSize = -1;
      try {
        // Each fact is collected in its own try, so a value that cannot be read only shortens the
        // header line.
        pageSize = Os.sysconf(OsConstants._SC_PAGESIZE);
      } catch (Throwable ignored) {
      }
      String ram = "";
      try {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        ram = " | RAM " + (mi.totalMem >> 20) + " MB, free " + (mi.availMem >> 20) + " MB"
                + (mi.lowMemory ? " LOW" : "");
      } catch (Throwable ignored) {
      }
      String suffix = "";
      // The SoC fields exist only from API 31 on.
      if (Build.VERSION.SDK_INT >= 31) {
        suffix += " | soc " + Build.SOC_MANUFACTURER + " " + Build.SOC_MODEL;
      }
      step(context, cause + " | " + Build.MANUFACTURER + " " + Build.MODEL + " Android "
              + Build.VERSION.RELEASE + " | page " + pageSize + " | hw " + Build.HARDWARE
              + suffix + " | 64-bit " + (Build.SUPPORTED_64_BIT_ABIS.length > 0) + ram);
      // Adds up to three earlier process exits as reported by AnrLog, when there are any.
      String exits = AnrLog.exitHistory(context, 3);
      if (exits.length() > 0) {
        step(context, "previous runs (Android):\n" + exits.trim());
      }
      // Installed last, so the header is already in the file when a crash is appended.
      catchJavaCrashes(context);
    }

    /** Appends one step to the trail; the file stops growing past 64 KiB. */
    public static void step(Context context, String message) {
      android.util.Log.i(TAG, "[BOOT] " + message);
      final File file = file(GpuQuirks.appContext(context));
      if (file == null) {
        return;
      }
      // Appends are serialised on the class, so lines from different threads do not interleave.
      synchronized (BootLog.class) {
        try (FileOutputStream out = new FileOutputStream(file, true)) {
          // The size is checked after opening in append mode: once the file is over 65,536 bytes
          // new steps are dropped, though the step that crossed the limit was written in full.
          if (file.length() > 64 * 1024) {
            return;
          }
          // A new SimpleDateFormat per call, since its instances are not thread-safe.
          String when = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
          out.write((when + " pid " + android.os.Process.myPid() + " [BOOT] " + message + "\n")
                  .getBytes("UTF-8"));
        } catch (Throwable ignored) {
        }
      }
    }

    /** Logs the library loading once, only when called from the static initializer of GTASA. */
    static void libsLoaded() {
      if (sLibsLogged) {
        return;
      }
      // Walks the current stack for a static initializer of a class whose name ends in .GTASA. Any
      // other caller returns without logging or setting the flag, so a later call from that
      // initializer can still log.
      for (StackTraceElement frame : new Throwable().getStackTrace()) {
        if ("<clinit>".equals(frame.getMethodName())
                && frame.getClassName().endsWith(".GTASA")) {
          sLibsLogged = true;
          step(ClientOptions.savedContext, "game class: GTASA, bass, bass_fx, multiplayer,"
                  + " connectiontrace loaded; libviceside next");
          return;
        }
      }
    }

    /** Writes uncaught Java exceptions to the trail, then chains to the previous handler. */
    private static void catchJavaCrashes(final Context context) {
      if (sHandler) {
        return;
      }
      sHandler = true;
      // Captures the previous default handler and calls it afterwards, so the existing crash
      // handling still runs.
      final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
      Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
        try {
          StringBuilder detail = new StringBuilder().append("Java crash in thread '")
                  .append(thread.getName()).append("': ").append(throwable);
          Throwable cause = throwable;
          // Records the throwable and up to two causes, each with at most 14 frames.
          for (int depth = 0; cause != null && depth < 3; depth++, cause = cause.getCause()) {
            if (depth > 0) {
              detail.append("\n  caused by ").append(cause);
            }
            StackTraceElement[] frames = cause.getStackTrace();
            for (int i = 0; i < Math.min(frames.length, 14); i++) {
              detail.append("\n    at ").append(frames[i]);
            }
          }
          step(context, detail.toString());
        } catch (Throwable ignored) {
        }
        if (previous != null) {
          previous.uncaughtException(thread, throwable);
        }
      });
    }

    private static File file(Context context) {
      try {
        // Null when there is no context or no external files dir, which makes every trail write do
        // nothing.
        File dir = context != null ? context.getExternalFilesDir(null) : null;
        return dir != null ? new File(dir, FILE) : null;
      } catch (Throwable ignored) {
        return null;
      }
    }
  }

  /**
   * Detects GPUs that need software-layer WebViews and a Flutter engine without Impeller.
   * Flag files vs_gpufix, vs_no_gpufix and vs_gpufix_impeller in the external files dir override it.
   */
  public static final class GpuQuirks {
    private static final String TAG = "VSGpuFix";
    private static final String PREFS = "vs_gpu_quirks";

    /**
     * Cached decision, null until affected first runs; the fast path reads it without the lock,
     * and it is set under the lock.
     */
    private static volatile Boolean sAffected;
    private static boolean sWebLogged;
    /**
     * Set next to sAffected when a renderer string was read; lets beforeFlutter act on sPowerVr
     * devices that are not affected.
     */
    private static volatile boolean sPowerVr;
    private static boolean sFlutterTried;
    /**
     * Last probed renderer string, empty until affected consults the renderer.
     */
    private static volatile String sRenderer = "";

    private GpuQuirks() {}

    public static String renderer() {
      return sRenderer;
    }

    public static boolean affected(Context context) {
      // Double-checked: once a decision exists, the volatile read skips the lock.
      Boolean cached = sAffected;
      if (cached != null) {
        return cached.booleanValue();
      }
      synchronized (GpuQuirks.class) {
        if (sAffected != null) {
          return sAffected.booleanValue();
        }
        boolean result;
        String reason;
        Context app = appContext(context);
        // Flag files win in this order: vs_no_gpufix forces off, then vs_gpufix forces on; only
        // when neither exists is the renderer consulted.
        if (app != null && flag(app, "vs_no_gpufix")) {
          result = false;
          reason = "off (vs_no_gpufix)";
        } else if (app != null && flag(app, "vs_gpufix")) {
          result = true;
          reason = "forced (vs_gpufix)";
        } else {
          String text = renderer(app);
          sRenderer = text;
          String low = text.toLowerCase(Locale.ROOT);
          // With a renderer string, the device is affected when the string holds both tokens
          // checked here; sPowerVr records the first token alone.
          if (low.length() > 0) {
            result = low.contains("powervr") && low.contains("ge8");
            sPowerVr = low.contains("powervr");
            reason = "renderer '" + text + "'"
                + (!result && sPowerVr ? " (PowerVR: Impeller off only)" : "");
          } else {
            // No renderer string: decide by the MediaTek board name
            String board = board();
            // Without a renderer string the decision falls back to matching three board names.
            result = board.contains("mt6761") || board.contains("mt6762")
                || board.contains("mt6765");
            reason = "no renderer, board '" + board + "'";
          }
        }
        // The result is cached for the life of the process, so flag file changes take effect only
        // after a restart.
        sAffected = result;
        android.util.Log.i(TAG, "[GPUFIX] " + (result ? "ON" : "off") + ": " + reason
            + " (" + Build.MANUFACTURER + " " + Build.MODEL
            + ", hw " + Build.HARDWARE + ")");
        return result;
      }
    }

    /** Whether overlay WebViews should draw with a software layer. */
    public static boolean webViewSoftware(Context context) {
      if (!affected(context)) {
        return false;
      }
      // Logs once per process, the first time an affected device asks.
      if (!sWebLogged) {
        sWebLogged = true;
        android.util.Log.i(TAG, "[GPUFIX] overlay WebViews drawn with a software layer");
      }
      return true;
    }

    /**
     * Initializes the Flutter loader with --enable-impeller=false before Flutter starts, on
     * affected and PowerVR devices. Runs once, on the main thread only.
     */
    public static void beforeFlutter(Context context) {
      // The tried flag is set only after the thread and context checks pass, so an early call from
      // another thread, or without a context, does not use up the single attempt.
      if (sFlutterTried) {
        return;
      }
      if (Looper.myLooper() != Looper.getMainLooper()) {
        return;
      }
      Context app = appContext(context);
      if (app == null) {
        return;
      }
      sFlutterTried = true;
      // Impeller is turned off for affected devices and for sPowerVr devices, unless
      // vs_gpufix_impeller asks to keep it.
      if (!affected(app) && !sPowerVr) {
        return;
      }
      if (flag(app, "vs_gpufix_impeller")) {
        android.util.Log.i(TAG, "[GPUFIX] Flutter keeps Impeller (vs_gpufix_impeller)");
        return;
      }
      try {
        Class<?> injector = Class.forName("io.flutter.FlutterInjector");
        Object instance = injector.getMethod("instance").invoke(null);
        Object loader = injector.getMethod("flutterLoader").invoke(instance);
        Class<?> loaderClass = loader.getClass();
        // Once the loader is initialised, the flag can no longer be applied, so Impeller stays on
        // for this run.
        if (Boolean.TRUE.equals(loaderClass.getMethod("initialized").invoke(loader))) {
          android.util.Log.w(TAG, "[GPUFIX] Flutter already started before the fix: Impeller stays this run");
          return;
        }
        // Initialises the loader with --enable-impeller=false through reflection, so builds
        // without these Flutter classes only log a warning.
        loaderClass.getMethod("startInitialization", Context.class).invoke(loader, app);
        loaderClass.getMethod("ensureInitializationComplete", Context.class, String[].class)
            .invoke(
                loader,
                app,
                new String[] { "--enable-impeller=false" });
        android.util.Log.i(TAG, "[GPUFIX] Flutter renders with Skia GL (Impeller off) on this GPU");
      } catch (Throwable error) {
        android.util.Log.w(TAG, "[GPUFIX] Flutter switch failed: " + error);
      }
    }

    static Context appContext(Context context) {
      if (context != null) {
        // Prefers the application context. With no context, returns the current application found
        // through ActivityThread reflection, or null.
        Context app = context.getApplicationContext();
        return app != null ? app : context;
      }
      try {
        return (Context) Class.forName("android.app.ActivityThread")
            .getMethod("currentApplication").invoke(null);
      } catch (Throwable ignored) {
        return null;
      }
    }

    private static boolean flag(Context context, String name) {
      try {
        File dir = context.getExternalFilesDir(null);
        // A flag is just the existence of a file with that name in the external files dir.
        return dir != null && new File(dir, name).exists();
      } catch (Throwable ignored) {
        return false;
      }
    }

    private static String board() {
      StringBuilder text = new StringBuilder();
      // Lower-cased hardware and board names, plus SoC manufacturer and model from API 31 on,
      // separated by spaces.
      text.append(Build.HARDWARE).append(' ').append(Build.BOARD);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        text.append(' ').append(Build.SOC_MANUFACTURER).append(' ').append(Build.SOC_MODEL);
      }
      return text.toString().toLowerCase(Locale.ROOT);
    }

    private static String renderer(Context context) {
      String board = board();
      // Only boards matching these tokens are probed; other boards get an empty renderer, and
      // affected then uses its board fallback.
      boolean mediatek = board.contains("mt") || board.contains("mediatek")
          || board.contains("unisoc") || board.contains("spreadtrum")
          || board.contains("ums") || board.contains("sc98") || board.contains("sp98");
      if (!mediatek || context == null) {
        return "";
      }
      android.content.SharedPreferences prefs = context.getSharedPreferences(PREFS,
          Context.MODE_PRIVATE);
      // Cached per build fingerprint, so a system update leads to a new probe.
      String key = "renderer:" + Build.FINGERPRINT;
      String cached = prefs.getString(key, null);
      if (cached != null) {
        return cached;
      }
      // Probe on a separate thread, waiting at most 1.5 s
      final String[] holder = {""};
      // The EGL probe runs on its own thread and the caller waits at most 1,500 ms; if it has not
      // finished, the empty holder value is used and nothing is cached.
      Thread probe = new Thread(() -> holder[0] = probeRenderer(), "VSGpuProbe");
      probe.start();
      try {
        probe.join(1500);
      } catch (InterruptedException ignored) {
      }
      String result = holder[0] != null ? holder[0] : "";
      if (result.length() > 0) {
        // Only real answers are cached
        prefs.edit().putString(key, result).apply();
      }
      return result;
    }

    private static String probeRenderer() {
      // Creates a 1x1 pbuffer surface and a client-version-2 context just long enough to read
      // GL_VENDOR and GL_RENDERER; any failing step gives an empty string.
      EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
      if (display == null || display == EGL14.EGL_NO_DISPLAY) {
        return "";
      }
      int[] version = new int[2];
      if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
        return "";
      }
      EGLConfig[] configs = new EGLConfig[1];
      int[] count = new int[1];
      if (!EGL14.eglChooseConfig(display, new int[] {
          EGL14.EGL_RENDERABLE_TYPE, 4,
          EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
          EGL14.EGL_NONE }, 0, configs, 0, 1, count, 0) || count[0] < 1
          || configs[0] == null) {
        return "";
      }
      EGLContext context = EGL14.eglCreateContext(display, configs[0],
          EGL14.EGL_NO_CONTEXT, new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
              EGL14.EGL_NONE },
          0);
      if (context == null || context == EGL14.EGL_NO_CONTEXT) {
        return "";
      }
      EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
          new int[] { EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE }, 0);
      try {
        if (surface == null || surface == EGL14.EGL_NO_SURFACE
            || !EGL14.eglMakeCurrent(display, surface, surface, context)) {
          return "";
        }
        String vendor = GLES20.glGetString(GLES20.GL_VENDOR);
        String render = GLES20.glGetString(GLES20.GL_RENDERER);
        // The result is "vendor | renderer", or just the renderer when the vendor is null.
        return (vendor == null ? "" : vendor + " | ") + (render != null ? render : "");
      } finally {
        // The finally block unbinds, destroys the surface and context, and releases this thread's
        // EGL state on every path after the context was created.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
            EGL14.EGL_NO_CONTEXT);
        if (surface != null && surface != EGL14.EGL_NO_SURFACE) {
          EGL14.eglDestroySurface(display, surface);
        }
        EGL14.eglDestroyContext(display, context);
        EGL14.eglReleaseThread();
      }
    }
  }
}
