package com.soldaria.android.utils;

import android.content.Context;
import android.text.style.URLSpan;
import android.view.View;

import com.soldaria.android.R;
import com.soldaria.midp.ExternalUrlHandler;
import com.soldaria.midp.ServiceProperties;

/**
 * This class provide a way to handle URL clicks externally first an so in program.
 * The user will be notified when clicking any link by an external browser and be given
 * the choice of cancelling or not.
 */
public class InterceptableUrlSpan extends URLSpan {

    private final Context mContext;

    public InterceptableUrlSpan(Context context, String url) {
        super(url);
        mContext = context;
    }

    @Override
    public void onClick(View widget) {
        // The map holds expanded forms keyed by short URL; a miss yields null, and then the span's
        // own URL is opened unchanged.
        String uri = getURL();
        //Sometimes the uri is a shortened one.
        //We try to get the expanded version: if is null we keep the current one.
        String possibleNewUri = MemoryUtils.SHORT_URL_CACHE.get(uri);
        uri = (possibleNewUri == null ? uri : possibleNewUri);

        // Whether the user is warned before the link opens comes from a boolean resource, read
        // again on each click.
        boolean showUrlWarning = ServiceProperties.getInstance().getResources().getBoolean(R.bool.service_properties_share_http_protocol);
        ExternalUrlHandler handler = new ExternalUrlHandler(mContext, showUrlWarning);
        handler.showWarningAndLoadUrl(uri);
    }
}
