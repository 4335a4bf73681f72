/*
 * Hosts a WebView page. onCreateView reads the subtitle, url and datauri arguments and sets the
 * action bar title from the subtitle. onStart then finds the WebView, installs
 * ExternalLinkWebViewClient and loads either the URL or the base64 HTML.
 */
package app.ui;

import androidx.fragment.app.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calnovik.spaceweatherreporter.R;
import com.calnovik.spaceweatherreporter.ReporterMainActivity;

// Shows a fragment inside a ReporterMainActivity that loads a web URL or base64 encoded HTML.
public class WebViewerFragment extends Fragment implements View.OnLongClickListener
{
    public String subtitle;
	public String url;
	public String dataUri;

	@Override
	public final void onStart() 
	{
	    super.onStart();
        ReporterMainActivity activity = (ReporterMainActivity)getActivity();
        if(activity != null)
        {
            // The WebView is looked up in the activity's view tree rather than this fragment's own
            // view, and onStart stops here when it is not found.
            WebView webView = (WebView)activity.findViewById(R.id.web_viewer_webview);
            if(webView == null)
                return;
            webView.setWebViewClient(new ExternalLinkWebViewClient(this));
            webView.setOnLongClickListener(this);
            webView.getSettings().setDomStorageEnabled(true);
            // url takes priority over dataUri; dataUri is handed to loadData as base64-encoded
            // HTML with a UTF-8 charset.
            if(url != null && !url.isEmpty())
                webView.loadUrl(url);
            else if(dataUri != null && !dataUri.isEmpty())
                webView.loadData(dataUri, "text/html; charset=utf-8", "base64");
        }
    }

    /**
     * Returning true consumes every long press, so the WebView's own long-press handling never
     * runs.
     */
    @Override
    public final boolean onLongClick(View view) {
        return true;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View webViewerView = inflater.inflate(R.layout.web_viewer_fragment, container, false);
        webViewerView.setTag("ReporterWebViewerFragment");

        // This static call switches off WebView contents debugging for the whole app process, and
        // it runs again each time the view is created.
        WebView.setWebContentsDebuggingEnabled(false);

        Bundle bundle = getArguments();
        if(bundle != null)
        {
            subtitle = bundle.getString("subtitle");
            url = bundle.getString("url");
            // When a URL is given, the "datauri" argument is ignored and dataUri is set to empty,
            // so onStart() loads only the URL.
            if(url != null && !url.isEmpty())
                dataUri = "";
            else
                dataUri = bundle.getString("datauri");
        }
        else
        {
            // Without arguments both fields are empty, and onStart() loads nothing.
            url = "";
            dataUri = "";
        }

        if(subtitle != null && !subtitle.isEmpty())
        {
            ReporterMainActivity activity = (ReporterMainActivity)getActivity();
            if(activity != null)
                activity.setActionBarTitle(subtitle);
        }

        return webViewerView;
    }
}
