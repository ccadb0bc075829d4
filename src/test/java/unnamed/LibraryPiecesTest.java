/*
 * Checks several library pieces in isolation under Robolectric. It covers how AES-GCM key variants
 * map to output prefixes and which functions the key serializers register, and how a dialog click
 * listener marks, logs and calls back. It also covers how an error adapter passes child failures
 * to its owning job, and how a native ad view proxy turns each call into a Binder transaction.
 * Each test collects what its fakes see in one list and compares the whole list, so the order of
 * events is part of every expectation.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.AesGcmKeyTemplates.*;
import static unnamed.KeyVariant.*;

import android.os.*;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
  @Test public void aesGcmVariantsAndSerializers() throws Exception {
    // The mapping is one way: TINK gives the TINK_OUTPUT constant itself and NO_PREFIX gives an
    // output named RAW.
    assertSame(TINK_OUTPUT, serializeVariant(TINK));
    assertEquals("RAW", serializeVariant(NO_PREFIX).name);
    // TINK_OUTPUT, also named "TINK", is no TINK
    assertEquals("Unable to serialize variant: TINK",
        assertThrows(java.security.GeneralSecurityException.class, () -> serializeVariant(TINK_OUTPUT)).getMessage());
    var url = "type.googleapis.com/google.crypto.tink.XAesGcmKey";
    // Writers are keyed by Java class and readers by the same type URL, so the parameters and key
    // serializers differ only in their function references.
    assertEquals(List.of(KeyParameters.class, WriterFunctions.PARAMETERS_WRITER, KeyMaterial.class, WriterFunctions.KEY_WRITER,
        url, ReaderFunctions.PARAMETERS_READER, url, ReaderFunctions.KEY_READER), List.of(parametersWriter.type,
        parametersWriter.functions, keyWriter.type, keyWriter.functions, parametersReader.typeUrl,
        parametersReader.functions, keyReader.typeUrl, keyReader.functions));
  }

  /**
   * Runs one click through a DialogClickListener whose tracker and controller append to one shared
   * list, so the result shows both what happened and in which order; cb chooses a callback or
   * null.
   */
  static List<String> click(int action, boolean cb) {
    var ev = new ArrayList<String>();
    var t = new DialogTracker() { @Override public void markClosed(String s) { ev.add("closed " + s); } };
    new DialogClickListener(new DialogController(t, "s") {
      @Override public void logDialogEvent(String s, String e, HashMap p) { ev.add(s + " " + e + " " + p); }
    }, cb ? () -> ev.add("callback") : null, action).onClick(null, 0);
    return ev;
  }

  @Test public void dialogClick() {
    // Actions 0 and 3 log different event names but both report dialog_action=dismiss; the tracker
    // is marked closed before the event is logged, and the callback runs last.
    assertEquals(List.of("closed s", "s dialog_click {dialog_action=dismiss}", "callback"), click(0, true));
    assertEquals(List.of("closed s", "s rtsdc {dialog_action=dismiss}", "callback"), click(3, true));
    // A null callback is skipped without error.
    assertEquals(List.of("closed s", "s dialog_click {dialog_action=dismiss}"), click(0, false));
  }

  /**
   * A CancellationException is handled without touching the owner; any other throwable goes to the
   * owner, is stored as failureCause, and is handled only if the owner accepts it.
   */
  @Test public void errorHandlerAdapter() {
    var told = new ArrayList<ParentJob>();
    var a = new ErrorHandlerAdapter(told::add);
    ParentJob owner = a.owner = new ParentJob();
    var boom = new IllegalStateException();
    assertTrue(a.shouldHandle(new java.util.concurrent.CancellationException()));
    assertNull(owner.failureCause);
    assertTrue(a.shouldHandle(boom));
    assertSame(boom, owner.failureCause);
    // onError passes the owner, not the throwable, to the function given to the constructor.
    a.onError(boom);
    assertEquals(List.of(owner), told);
    assertTrue(a.canRecover());
    // An owner whose childFailed returns false makes shouldHandle return false for the same error.
    a.owner = new ParentJob() { @Override public boolean childFailed(Throwable t) { return false; } };
    assertFalse(a.shouldHandle(boom));
  }

  /**
   * Local Binder that plays the remote delegate: it decodes each transaction in the layout the
   * proxy must write and records one line per call.
   */
  static class Peer extends Binder {
    final List<String> calls = new ArrayList<>();
    IBinder view = new Binder(), answer = new Binder();
    RuntimeException fail;

    /**
     * Codes 1 and 2 start with a string, every code except 2 and 4 carries a strong binder (shown
     * as view when it is the test's view), and code 5 ends with an int. Leftover bytes add extra,
     * so a proxy that writes more than this fails the list comparison.
     */
    @Override protected boolean onTransact(int code, Parcel d, Parcel r, int flags) {
      d.enforceInterface("com.google.android.gms.ads.internal.formats.client.INativeAdViewDelegate");
      String s = "" + code;
      if (code <= 2) s += " " + d.readString();
      if (code != 2 && code != 4) {
        IBinder b = d.readStrongBinder();
        s += " " + (b == view ? "view" : b);
      }
      if (code == 5) s += " " + d.readInt();
      calls.add(d.dataAvail() > 0 ? s + " extra" : s);
      // A set fail is written as the reply exception for every code; otherwise only code 2 returns
      // a binder.
      if (fail != null) r.writeException(fail);
      else if (code == 2) { r.writeNoException(); r.writeStrongBinder(answer); }
      else r.writeNoException();
      return true;
    }
  }

  @Test public void nativeAdViewProxy() {
    var peer = new Peer();
    var p = new NativeAdViewDelegateProxy(peer);
    ObjectHandle h = () -> peer.view;
    p.performAssetClick(h, "a");
    assertSame(peer.answer, p.getAssetView("b").asBinder());
    p.recordImpression(h);
    p.destroy();
    p.setNativeAdInfo(() -> peer.view, 7);
    p.trackView(h);
    p.untrackView(h);
    p.setMediaView(() -> peer.view);
    p.setAdChoicesView(h);
    // Codes 1 to 9 follow the order of the proxy methods called above, and getAssetView sends only
    // its name.
    assertEquals(List.of("1 a view", "2 b", "3 view", "4", "5 view 7", "6 view", "7 view", "8 view", "9 view"), peer.calls);
    peer.answer = null;
    // A null binder in the reply makes getAssetView return null instead of a wrapper.
    assertNull(p.getAssetView("c"));
    peer.fail = new IllegalStateException("gone");
    // An exception written into the reply is rethrown with its message on the caller's side, both
    // for void calls and for calls that return a value.
    assertEquals("gone", assertThrows(IllegalStateException.class, p::destroy).getMessage());
    assertThrows(IllegalStateException.class, () -> p.getAssetView("d"));
  }
}
