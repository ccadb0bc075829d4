/*
 * Declares the 23 host operations that WebViewMessageHandler calls by channel index. A concrete
 * subclass implements each one, reading its inputs from the args list and returning the value that
 * goes into the reply.
 */
package unnamed;

import java.util.List;

/**
 * The host side of the WebView channels. Each method takes the message's argument list and
 * returns the reply value.
 */
public abstract class WebViewApi {
    /**
     * Public and mutable; nothing in this class assigns or reads it.
     */
    public ApiRegistrar registrar;

    /**
     * This is index 0 in WebViewMessageHandler. Each later method takes the next index in
     * declaration order, up to removeJavaScriptChannel at 22.
     */
    public abstract Object pigeon_defaultConstructor(List<Object> args);

    public abstract Object setDownloadListener(List<Object> args);

    public abstract Object settings(List<Object> args);

    public abstract Object setWebChromeClient(List<Object> args);

    public abstract Object setBackgroundColor(List<Object> args);

    public abstract Object destroy(List<Object> args);

    public abstract Object loadData(List<Object> args);

    public abstract Object loadDataWithBaseUrl(List<Object> args);

    public abstract Object loadUrl(List<Object> args);

    public abstract Object postUrl(List<Object> args);

    public abstract Object getUrl(List<Object> args);

    public abstract Object goForward(List<Object> args);

    public abstract Object canGoBack(List<Object> args);

    public abstract Object canGoForward(List<Object> args);

    public abstract Object goBack(List<Object> args);

    public abstract Object reload(List<Object> args);

    public abstract Object clearCache(List<Object> args);

    public abstract Object evaluateJavascript(List<Object> args);

    public abstract Object getTitle(List<Object> args);

    public abstract Object setWebContentsDebuggingEnabled(List<Object> args);

    public abstract Object setWebViewClient(List<Object> args);

    public abstract Object addJavaScriptChannel(List<Object> args);

    public abstract Object removeJavaScriptChannel(List<Object> args);
}
