/*
 * Checks the static helpers of SharedHelpers one group at a time under Robolectric. The groups are
 * metadata filtering, JSON parsing, map encoding, the offline-signal SQLite tables, runtime
 * detection, window insets across API levels, and cached device feature checks. The rest are MP4
 * metadata atoms, ceiling division, channel creation by capacity, the sign-in bundle, WebView
 * message handlers, main-thread posting and UTF-16 checks. The feature caches, the faked SDK level
 * and the activity's event sink are shared static state, so @Before and @After reset them and each
 * test runs independent of order.
 */
package unnamed;

import static android.database.DatabaseUtils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.OverflowPolicy.*;
import static unnamed.SharedHelpers.*;

import android.content.*;
import android.os.*;
import android.view.*;
import com.google.gson.JsonParser;
import com.rallalia.million.MainActivity;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class SharedHelpersTest {
  // Only SDK 35's jar is offline; lower levels are faked on it.
  static void sdk(int level) { org.robolectric.util.ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", level); }

  /**
   * The three feature answers are cached in static fields; clearing them makes each test ask the
   * package manager again.
   */
  @Before public void resetCaches() { cnFeature = servicesUpdaterFeature = watchFeature = null; }

  @After public void restore() { sdk(RuntimeEnvironment.getApiLevel()); MainActivity.callEventSink = null; }

  @Test public void requestFilters() {
    KeyedMetadataEntry a = new KeyedMetadataEntry("a"), fps = new KeyedMetadataEntry("com.android.capture.fps");
    MetadataEntry o = new MetadataEntry() {}, x = new MetadataEntry() {};
    var md = new MediaMetadata(a, o, fps, a, a, a);
    var f = new FormatBuilder();
    // Mode 2 drops the unkeyed entry o and appends the trailing metadata: a, o, fps, a, a, a plus
    // x gives a, fps, a, a, a, x.
    buildRequestFilters(2, md, f, null, new MediaMetadata(x));
    assertEquals(List.of(a, fps, a, a, a, x), Arrays.asList(f.metadata.entries));
    // Mode 1 also drops the com.android.capture.fps entry, which leaves four a entries and x.
    buildRequestFilters(1, md, f, null, new MediaMetadata(x));
    assertEquals(List.of(a, a, a, a, x), Arrays.asList(f.metadata.entries));
    var kept = f.metadata;
    // With only an unkeyed entry and no extra metadata, the builder keeps its previous metadata
    // object instead of receiving a new one.
    buildRequestFilters(1, new MediaMetadata(o), f, null);
    assertSame(kept, f.metadata);
  }

  @Test public void jsonText() throws Exception {
    var json = "{\"a\":[1,\"b\",null]}";
    // Valid text gives the same tree as Gson, and a malformed number literal is reported as
    // IOException.
    assertEquals(JsonParser.parseString(json), parseJson(json));
    assertThrows(java.io.IOException.class, () -> parseJson("[1.2.3]"));
  }

  @Test public void kind15ToStringAndDecodeHashMap() {
    var map = new HashMap<>(Map.of("k", 7));
    var h = new SharedHelpers(15) {
      public Intent buildIntent(Context c, Object o) { return null; } public Object parseResult(Intent i, int n) { return null; }
      public HashMap snapshotMap() { return map; } public void restoreFromString(String s) {}
    };
    // For kind 15, toString encodes snapshotMap so that decodeHashMap reads the same map back;
    // empty text, or text that is not an encoded map, gives null.
    assertEquals(map, decodeHashMap(h.toString()));
    assertNull(decodeHashMap(""));
    assertNull(decodeHashMap("Z2FyYmFnZQ=="));
  }

  @Test public void offlineSignalStatistics() {
    var db = android.database.sqlite.SQLiteDatabase.create(null);
    db.execSQL("CREATE TABLE offline_signal_statistics(statistic_name TEXT, value INTEGER)");
    db.execSQL("CREATE TABLE offline_signal_contents(timestamp INTEGER, serialized_proto_data BLOB)");
    var all = "SELECT group_concat(value) FROM offline_signal_statistics";
    var got = new ArrayList<Object>(List.of(readStatistic(db, 0)));
    for (String n : "failed_requests total_requests last_successful_request_time completed_requests".split(" ")) insertStatistic(db, n);
    got.add(stringForQuery(db, all, null));
    // Each value becomes the length of its name: 15, 14, 28 and 18 for the four names in insert
    // order.
    db.execSQL("UPDATE offline_signal_statistics SET value = length(statistic_name)");
    // Indexes 0 to 3 select the rows in insert order, and index 9 gives the same row as 3.
    for (int i : new int[] {0, 1, 2, 3, 9}) try (var c = queryStatistic(db, i)) { c.moveToFirst(); got.add(c.getInt(0)); }
    resetStatistic(db, "total_requests");
    // Resetting an unknown name changes nothing; only total_requests drops to 0.
    resetStatistic(db, "missing");
    got.addAll(List.of(readStatistic(db, 0), readStatistic(db, 2), stringForQuery(db, all, null)));
    // Timestamps run 5, 5, 6, so the second write replaces the first and the table ends with 5
    // holding byte 01 and 6 holding byte 02.
    for (int i = 0; i < 3; i++) upsertSignalContent(db, 5 + i / 2, new byte[] {(byte) i});
    got.add(stringForQuery(db, "SELECT group_concat(timestamp || hex(serialized_proto_data)) FROM offline_signal_contents", null));
    assertEquals(List.of(0, "0,0,0,0", 15, 14, 28, 18, 18, 15, 0, "15,0,28,18", "501,602"), got);
  }

  @Test public void runtimeHelper() {
    var h = (ClassNamedHelper) createForRuntime(String.class);
    assertEquals("String 1", h.name + " " + h.kind);
    // With java.vm.name set to Dalvik the helper reports kind 0; the property is process-wide, so
    // the old value is put back at once.
    var vm = System.setProperty("java.vm.name", "Dalvik");
    var kind = createForRuntime(String.class).kind;
    System.setProperty("java.vm.name", vm);
    assertEquals(0, kind);
  }

  @Test public void decorFitsSystemWindows() {
    var w = Robolectric.buildActivity(android.app.Activity.class).setup().get().getWindow();
    var decor = w.getDecorView();
    sdk(30);
    setDecorFitsSystemWindows(w, false);
    assertFalse(w.decorFitsSystemWindows());
    sdk(35);
    setDecorFitsSystemWindows(w, true);
    assertTrue(w.decorFitsSystemWindows());
    // Below API 30 the helper edits system UI visibility instead. Not fitting ORs in 0x700 (0x1001
    // becomes 0x1701), fitting clears those bits again, and the other bits survive both.
    sdk(29);
    decor.setSystemUiVisibility(0x1001);
    setDecorFitsSystemWindows(w, false);
    assertEquals(0x1701, decor.getSystemUiVisibility());
    setDecorFitsSystemWindows(w, true);
    assertEquals(0x1001, decor.getSystemUiVisibility());
  }

  @Test public void deviceFeatures() {
    var c = RuntimeEnvironment.getApplication();
    var pm = shadowOf(c.getPackageManager());
    // The first call caches false, so hasCnFeature still answers false after cn.google is added
    // below.
    boolean before = hasCnFeature(c);
    pm.setSystemFeature("cn.google", true);
    pm.setSystemFeature("com.google.android.feature.services_updater", true);
    var got = new ArrayList<Boolean>(List.of(before, hasCnFeature(c), hasGoogleServicesUpdater(c)));
    cnFeature = servicesUpdaterFeature = null;
    pm.setSystemFeature("cn.google.services", true);
    got.add(isWatchDevice(c));
    pm.setSystemFeature("cn.google", false);
    pm.setSystemFeature("android.hardware.type.watch", true);
    cnFeature = watchFeature = null;
    // Even with the cache filled, the answer follows the SDK level on each call: with the watch
    // feature it is true at 35 and 25 and false at 28.
    for (int level : new int[] {35, 28, 25}) { sdk(level); got.add(isWatchDevice(c)); }
    got.add(hasGoogleServicesUpdater(c));
    pm.setSystemFeature("cn.google.services", false);
    // Still true after cn.google.services is removed, because the previous call filled
    // servicesUpdaterFeature.
    got.add(hasGoogleServicesUpdater(c));
    assertEquals(List.of(false, false, false, false, true, false, true, true, true), got);
  }

  /**
   * Builds an atom with a 16-byte header (big-endian total size, four-letter type, eight zero
   * bytes) followed by the payload bytes.
   */
  static ByteParser atom(String type, int... p) {
    java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(16 + p.length).putInt(16 + p.length);
    b.put(type.getBytes()).putLong(0);
    for (int x : p) b.put((byte) x);
    return new ByteParser(b.array());
  }

  static ByteParser d(int... p) { return atom("data", p); }

  /**
   * Renders a comment frame as language, description and text, and a text frame as id and values;
   * null passes through.
   */
  static String v(FrameEntry e) {
    if (e instanceof CommentFrameEntry) return ((CommentFrameEntry) e).language + ((CommentFrameEntry) e).description + ((CommentFrameEntry) e).text;
    return e == null ? null : e.id + ((TextFrameEntry) e).values;
  }

  @Test public void mp4Atoms() {
    // A data atom gives the text and any other atom gives null. For track numbers, bytes 2 to 3
    // are the index and bytes 4 to 5 the count: a count of 0 prints the index alone, and an index
    // of 0 or a payload that is too short gives null. For uint8, the first flag chooses a text
    // frame over a comment frame with language und, and the last flag writes 7 as 1.
    assertEquals("[hi] null [3/12] [3] null null [7] undt7 undt1", String.join(" ", v(parseTextAttribute(0, "", d('h', 'i'))),
        v(parseTextAttribute(0, "", atom("free", 'h'))), v(parseTrackNumber(0, "", d(0, 0, 0, 3, 0, 12))),
        v(parseTrackNumber(0, "", d(0, 0, 0, 3, 0, 0))), v(parseTrackNumber(0, "", d(0, 0, 0, 0, 0, 12))),
        v(parseTrackNumber(0, "", d(0, 0, 0, 3, 0))), v(parseUint8Attribute(0, "", d(7), true, false)),
        v(parseUint8Attribute(0, "t", d(7), false, false)), v(parseUint8Attribute(0, "t", d(7), false, true))));
    // Payloads of one to four bytes read as unsigned big-endian, but a four-byte value with its
    // top bit set gives -1, as does a non-data atom.
    assertArrayEquals(new int[] {0x81, 0x102, 0x10203, 0x7f020304, -1, -1}, new int[] {parseDataInt(d(0x81)), parseDataInt(d(1, 2)),
        parseDataInt(d(1, 2, 3)), parseDataInt(d(0x7f, 2, 3, 4)), parseDataInt(d(0x80, 2, 3, 4)), parseDataInt(atom("free", 1))});
  }

  @Test public void ceilingDivision() {
    for (var d : new java.util.function.IntBinaryOperator[] {SharedHelpers::divideCeiling, SharedHelpers::divideCeilingChecked}) {
      // Both variants round toward positive infinity: 7/2 gives 4, -7/2 gives -3, exact 6/2 stays
      // 3, and division by zero throws.
      assertArrayEquals(new int[] {4, -3, 3}, new int[] {d.applyAsInt(7, 2), d.applyAsInt(-7, 2), d.applyAsInt(6, 2)});
      assertThrows(ArithmeticException.class, () -> d.applyAsInt(1, 0));
    }
  }

  /**
   * Shows a channel's capacity, followed by its policy when it is a ConflatedQueue.
   */
  static String q(int capacity, OverflowPolicy policy, int flags) {
    var b = createChannel(capacity, policy, flags);
    return b.capacity + (b instanceof ConflatedQueue ? " " + ((ConflatedQueue) b).policy : "");
  }

  @Test public void channelPerCapacity() {
    // -2 gives 64 with SUSPEND but a one-slot DROP_LATEST queue otherwise, and -1 gives a one-slot
    // DROP_OLDEST queue. 0 stays 0 only with SUSPEND, and Integer.MAX_VALUE is kept as it is.
    // Positive sizes become conflated under a drop policy unless flags is 2.
    assertEquals(List.of("64", "1 DROP_LATEST", "1 DROP_OLDEST", "0", "1 DROP_LATEST", "" + Integer.MAX_VALUE, "5",
        "5 DROP_OLDEST", "5"), List.of(q(-2, SUSPEND, 0), q(-2, DROP_LATEST, 0), q(-1, SUSPEND, 0), q(0, SUSPEND, 0),
        q(0, DROP_LATEST, 0), q(Integer.MAX_VALUE, DROP_LATEST, 0), q(5, SUSPEND, 0), q(5, DROP_OLDEST, 0), q(5, DROP_OLDEST, 2)));
    assertThrows(IllegalArgumentException.class, () -> q(-1, DROP_LATEST, 0));
  }

  @Test public void signInBundle() {
    var b = buildSignInBundle("id", "dom", "n");
    String p = "com.google.android.libraries.identity.googleid.", k = p + "siwg.BUNDLE_KEY_";
    // The bundle holds exactly five entries, with auto-select always on.
    assertEquals(List.of("id", "n", "dom", true, p + "TYPE_GOOGLE_ID_TOKEN_SIWG_CREDENTIAL", 5), List.of(b.get(k + "SERVER_CLIENT_ID"),
        b.get(k + "NONCE"), b.get(k + "HOSTED_DOMAIN_FILTER"), b.get(k + "AUTO_SELECT_ENABLED"), b.get(p + "BUNDLE_KEY_GOOGLE_ID_TOKEN_SUBTYPE"), b.size()));
    assertThrows(NullPointerException.class, () -> buildSignInBundle(null, "dom", "n"));
  }

  static class Api extends WebViewApi {
    /**
     * Takes the calling method's name from the stack and appends the arguments, so a reply shows
     * which handler ran and what it received.
     */
    static Object r(List a) { return new Throwable().getStackTrace()[1].getMethodName() + a; }
    public Object pigeon_defaultConstructor(List a){return r(a);} public Object setDownloadListener(List a){return r(a);}
    public Object settings(List a){return r(a);} public Object setWebChromeClient(List a){return r(a);}
    public Object setBackgroundColor(List a){return r(a);} public Object destroy(List a){return r(a);}
    public Object loadData(List a){return r(a);} public Object loadDataWithBaseUrl(List a){return r(a);}
    public Object loadUrl(List a){return r(a);} public Object postUrl(List a){return r(a);} public Object getUrl(List a){return r(a);}
    public Object goForward(List a){return r(a);} public Object canGoBack(List a){return r(a);}
    public Object canGoForward(List a){return r(a);} public Object goBack(List a){return r(a);} public Object reload(List a){return r(a);}
    public Object clearCache(List a){return r(a);} public Object evaluateJavascript(List a){return r(a);}
    public Object getTitle(List a){return r(a);} public Object setWebContentsDebuggingEnabled(List a){return r(a);}
    public Object setWebViewClient(List a){return r(a);} public Object addJavaScriptChannel(List a){return r(a);}
    public Object removeJavaScriptChannel(List a){return r(a);}
  }

  @Test public void webViewHandlers() {
    var m = new BinaryChannelMessenger();
    var api = new Api();
    var asked = new int[1];
    api.registrar = new ApiRegistrar(null) { @Override public ChannelCodec getCodec() { asked[0]++; return null; } };
    setUpWebViewHandlers(m, api);
    // The codec is requested once for all 23 channels.
    assertEquals(List.of(1, 23), List.of(asked[0], m.handlers.size()));
    for (java.lang.reflect.Method a : WebViewApi.class.getDeclaredMethods())
      assertEquals(List.of(a.getName() + "[1]"), m.send("dev.flutter.pigeon.webview_flutter_android.WebView." + a.getName(), List.of(1)));
    // A null api removes every handler it had registered.
    setUpWebViewHandlers(m, null);
    assertTrue(m.handlers.isEmpty());
  }

  @Test public void postOnMainThreadAndLogDebug() {
    var m = new BinaryChannelMessenger();
    MainActivity.callEventSink = new DartChannel(m, "call");
    postOnMainThread("ev", true);
    // The event is posted to the main looper, so nothing reaches Dart until the looper runs.
    assertTrue(m.toDart.isEmpty());
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(List.of("[call, ev, true]"), m.toDart.stream().map(Arrays::toString).toList());
    logDebug("hidden");
    ShadowLog.setLoggable(DebugLog.TAG, android.util.Log.DEBUG);
    logDebug("shown");
    // logDebug writes only when the tag is loggable at DEBUG.
    assertEquals(List.of("shown"), ShadowLog.getLogsForTag(DebugLog.TAG).stream().map(l -> l.msg).toList());
  }

  @Test public void wellFormedUtf16() {
    for (String s : new String[] {"", "ab", "a\uD83D\uDE00b"}) assertTrue(isWellFormedUtf16(s));
    // A lone low surrogate, a high surrogate followed by a non-low char, and a trailing high
    // surrogate are all rejected.
    for (String s : new String[] {"a\uDE00b", "a\uD83Db", "a\uD83D"}) assertFalse(isWellFormedUtf16(s));
  }
}
