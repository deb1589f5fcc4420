/*
 * Shows a peak flow information page, bundled as an HTML file in the app's raw resources, inside a
 * WebView. setActivity must run before setView, because it looks up the WebView and fetches the
 * inflater and the shared ApplicationData. Each setView loads the page again and applies the same
 * background, layer type and web settings.
 */
package com.bralevel.tagebuch.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bralevel.custom.BasicView;
import com.bralevel.data.ApplicationData;
import com.bralevel.tabs.ui.MainActivity;

import de.melvafen.Asthmahelfer.R;

public class PeakFlowInfoScreen extends BasicView implements View.OnClickListener
{
    private MainActivity activity;

    private ApplicationData appData;

    private LayoutInflater inflater;

    private WebView webview;

    public PeakFlowInfoScreen(Context context)
    {
        super(context);
    }

    public PeakFlowInfoScreen(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PeakFlowInfoScreen(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Nothing on this screen reacts to clicks.
     */
    @Override
    public void onClick(View v)
    {

    }

    public void setActivity(MainActivity activity)
    {
        this.activity = activity;
        createView();
    }

    private void createView()
    {
        webview = (WebView) findViewById(R.id.peakFlowInfoWebview);
        initialize();
    }

    private void initialize()
    {
        inflater = LayoutInflater.from(activity);
        appData = ApplicationData.getSharedInstance();
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void setView()
    {
        super.setView();
        // The android_res scheme lets the WebView read the file straight from res/raw.
        String url = "file:///android_res/raw/peakflow_info.html";
        webview.loadUrl(url);
        webview.setBackgroundColor(getResources().getColor(R.color.transparent));
        webview.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

        // These settings are applied after loadUrl on every call. JavaScript is enabled, and
        // zooming works by gesture with the zoom buttons hidden.
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSaveFormData(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);        
    }
}
