/*
 * Forwards each AdViewDelegate call to a remote binder under a fixed interface descriptor. Each
 * method takes a Parcel from obtainData and writes its arguments in the order the remote side
 * reads them. It then issues a transaction code, with codes 1 through 9 each used by exactly one
 * method. Only getAssetView reads a reply.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;

public final class NativeAdViewDelegateProxy extends BinderProxy implements AdViewDelegate {
    public NativeAdViewDelegateProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.formats.client.INativeAdViewDelegate", 5);
    }

    @Override // unnamed.AdViewDelegate
    public final ObjectHandle getAssetView(String str) {
        Parcel data = obtainData();
        data.writeString(str);
        // Transaction 2 returns a binder from the reply, and asHandle wraps it as an ObjectHandle.
        return ObjectHandleStub.asHandle(callForResult(data, 2));
    }

    @Override // unnamed.AdViewDelegate
    public final void trackView(ObjectHandle view) {
        Parcel data = obtainData();
        ParcelHelper.writeInterface(data, view);
        call(data, 6);
    }

    @Override // unnamed.AdViewDelegate
    public final void untrackView(ObjectHandle view) {
        Parcel data = obtainData();
        ParcelHelper.writeInterface(data, view);
        call(data, 7);
    }

    @Override // unnamed.AdViewDelegate
    public final void setAdChoicesView(ObjectHandle view) {
        Parcel data = obtainData();
        ParcelHelper.writeInterface(data, view);
        call(data, 9);
    }

    @Override // unnamed.AdViewDelegate
    public final void performAssetClick(ObjectHandle view, String str) {
        Parcel data = obtainData();
        // The string goes before the view handle; reversing the writes would misalign the
        // receiver's reads.
        data.writeString(str);
        ParcelHelper.writeInterface(data, view);
        call(data, 1);
    }

    @Override // unnamed.AdViewDelegate
    public final void recordImpression(ObjectHandle view) {
        Parcel data = obtainData();
        ParcelHelper.writeInterface(data, view);
        call(data, 3);
    }

    @Override // unnamed.AdViewDelegate
    public final void destroy() {
        // destroy sends no arguments, only the Parcel from obtainData, under code 4.
        call(obtainData(), 4);
    }

    @Override // unnamed.AdViewDelegate
    public final void setMediaView(MediaViewDelegate mediaView) {
        Parcel data = obtainData();
        ParcelHelper.writeInterface(data, mediaView);
        call(data, 8);
    }

    @Override // unnamed.AdViewDelegate
    public final void setNativeAdInfo(NativeAdInfo adInfo, int i) {
        Parcel data = obtainData();
        ParcelHelper.writeInterface(data, adInfo);
        // The int follows the ad info interface, so both sides must keep that order.
        data.writeInt(i);
        call(data, 5);
    }
}
