/*
 * Forwards URL events to the listener held by the base class. It returns an empty string when
 * there is no listener or the listener throws. The package-private overload builds the UrlEvent
 * from a URL and a hostname.
 */
package com.peltara.net.proxy;

import com.peltara.net.UrlEvent;
import com.peltara.net.listener.UrlListener;

import app.common.BaseListenerProxy;
import app.common.LoggerProvider;

import org.slf4j.Logger;

public class UrlListenerProxy extends BaseListenerProxy<UrlListener> implements UrlListener {
    static final String DEFAULT_ON_URL_RESPONSE = "";
    private static final Logger sLogger = LoggerProvider.getLogger(UrlListenerProxy.class);

    public String onUrl(UrlEvent url) {
        if (mListener != null && mListener.get() != null) {
            try {
                return mListener.get().onUrl(url);
            } catch (Exception e) {
                // Only the exception message is logged, and the default reply is returned.
                sLogger.warn(e.getMessage());
            }
        }
        return DEFAULT_ON_URL_RESPONSE;
    }

    String onUrl(String url, String hostname) {
        return onUrl(UrlEvent.create(url, hostname));
    }
}
