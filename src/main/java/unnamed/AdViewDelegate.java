/*
 * Declares operations on ad views passed as ObjectHandle binder handles: asset lookup by name,
 * view tracking, clicks, impressions, media view and teardown.
 */
package unnamed;

public interface AdViewDelegate {
    ObjectHandle getAssetView(String name);

    void trackView(ObjectHandle view);

    void untrackView(ObjectHandle view);

    void setAdChoicesView(ObjectHandle view);

    void performAssetClick(ObjectHandle view, String name);

    void recordImpression(ObjectHandle view);

    void destroy();

    void setMediaView(MediaViewDelegate mediaView);

    void setNativeAdInfo(NativeAdInfo adInfo, int value);
}
