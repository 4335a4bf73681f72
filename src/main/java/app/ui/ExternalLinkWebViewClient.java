package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// Depending on the incoming URL, WebView continues to load, or lets the Android Intent system
// handle the URL.
public final class ExternalLinkWebViewClient extends WebViewClient
{
    public final WebViewerFragment f;
    public ExternalLinkWebViewClient(WebViewerFragment webViewerFragment)
    {
        f = webViewerFragment;
    }

    /**
     * Returns true when the WebView must not load the URI itself. Every non-HTTP(S) URI is
     * consumed, even when there is no context or no Activity to take it, so the WebView never
     * tries to load such schemes.
     */
    public final boolean handleUri(final Uri uri)
    {
        final String scheme = uri.getScheme();
        // A null scheme, as with a relative or malformed URL, is treated like HTTP and left to the
        // WebView.
        if(scheme == null || scheme.equals("http") || scheme.equals("https"))
        {
            // If the scheme of the URL is HTTP(S) leave it for the WebView to handle.
            return false;
        }
        Context context = f.getActivity();
        if(context != null)
        {
            // Let another Activity handle the URI, if one can.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if(intent.resolveActivity(context.getPackageManager()) != null)
            {
                Object host = f.getHost();
                if(host == null)
                    throw new IllegalStateException("Fragment " + f + " not attached to Activity");
                f.startActivity(intent);
            }
        }
        return true;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest webResourceRequest)
    {
        return handleUri(webResourceRequest.getUrl());
    }

    /**
     * This String overload serves platform versions that do not call the WebResourceRequest
     * variant.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final String url)
    {
        return handleUri(Uri.parse(url));
    }
}
