/*
 * Sends each incoming message to the one WebViewApi method chosen by the index given at
 * construction, then wraps that method's return value as the reply. One handler instance serves
 * one channel; the api object does the work, and its exceptions propagate unchanged.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Calls the WebViewApi method of its channel index and replies with a one-element list. */
public final class WebViewMessageHandler implements MessageHandler {
    public final WebViewApi api;
    public final int index;

    public WebViewMessageHandler(WebViewApi api, int index) {
        this.api = api;
        this.index = index;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object onMessage(Object message) {
        // The message must be a List; anything else fails here with ClassCastException before any
        // api method runs. The list is passed on unchanged.
        List<Object> args = (List<Object>) message;
        Object result;
        // Indices follow the declaration order of WebViewApi, so adding a method there means
        // renumbering these cases. For example, index 8 calls loadUrl and index 22 calls
        // removeJavaScriptChannel.
        switch (index) {
            case 0:
                result = api.pigeon_defaultConstructor(args);
                break;
            case 1:
                result = api.setDownloadListener(args);
                break;
            case 2:
                result = api.settings(args);
                break;
            case 3:
                result = api.setWebChromeClient(args);
                break;
            case 4:
                result = api.setBackgroundColor(args);
                break;
            case 5:
                result = api.destroy(args);
                break;
            case 6:
                result = api.loadData(args);
                break;
            case 7:
                result = api.loadDataWithBaseUrl(args);
                break;
            case 8:
                result = api.loadUrl(args);
                break;
            case 9:
                result = api.postUrl(args);
                break;
            case 10:
                result = api.getUrl(args);
                break;
            case 11:
                result = api.goForward(args);
                break;
            case 12:
                result = api.canGoBack(args);
                break;
            case 13:
                result = api.canGoForward(args);
                break;
            case 14:
                result = api.goBack(args);
                break;
            case 15:
                result = api.reload(args);
                break;
            case 16:
                result = api.clearCache(args);
                break;
            case 17:
                result = api.evaluateJavascript(args);
                break;
            case 18:
                result = api.getTitle(args);
                break;
            case 19:
                result = api.setWebContentsDebuggingEnabled(args);
                break;
            case 20:
                result = api.setWebViewClient(args);
                break;
            case 21:
                result = api.addJavaScriptChannel(args);
                break;
            case 22:
                result = api.removeJavaScriptChannel(args);
                break;
            default:
                // The constructor does not reject an index outside 0 to 22; it fails only when the
                // first message arrives.
                throw new IllegalStateException("Unknown channel index " + index);
        }
        // The reply is always a one-element list, so a null result is sent as a list holding null.
        List<Object> reply = new ArrayList<>(1);
        reply.add(result);
        return reply;
    }
}
