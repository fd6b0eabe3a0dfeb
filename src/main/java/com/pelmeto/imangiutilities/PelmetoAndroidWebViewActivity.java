/*
 * Shows one web page in a full-screen activity, taking the address and whether to show back and
 * forward buttons from the launching intent's extras. onCreate reads those extras and passes them
 * to the layout setup, which inflates the layout, shows or hides the buttons, configures the
 * WebView and starts the load. The button handlers step through the WebView's history. The Back
 * key closes the activity instead of going back a page. onDestroy tears down the WebView and then
 * messages a Unity game object that the page was closed.
 */
package com.pelmeto.imangiutilities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

@SuppressWarnings("unused")
public class PelmetoAndroidWebViewActivity extends Activity
{
    /**
     * Keys for the launch intent's extras: LAUNCH_URL is read as a String and
     * SHOW_NAVIGATION_CONTROLS as a boolean.
     */
    public static final String LAUNCH_URL = "com.pelmeto.imangiutilities.PelmetoAndroidWebViewActivity.LAUNCH_URL";
    public static final String SHOW_NAVIGATION_CONTROLS = "com.pelmeto.imangiutilities.PelmetoAndroidWebViewActivity.SHOW_NAVIGATION_CONTROLS";

    private static String _Tag = "IAWebViewActivity";

    private WebView TheWebView = null;
    private ImageButton ButtonBack = null;
    private ImageButton ButtonForward = null;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        Log.d( _Tag, "PelmetoAndroidWebViewActivity::onCreate" );
        super.onCreate( savedInstanceState );

        Intent TheIntent = getIntent();
        String URL_to_launch = TheIntent.getStringExtra( LAUNCH_URL );
        // When the extra is absent the buttons stay hidden, because false is the default.
        boolean ShowControls = TheIntent.getBooleanExtra( SHOW_NAVIGATION_CONTROLS, false );
        InternalShowWebPageLayout( URL_to_launch, ShowControls );
    }

    protected void InternalShowWebPageLayout( String inURL, boolean inShowControls )
    {
        Log.d( _Tag, "InternalShowWebPageLayout inURL:(" + inURL + ") inShowControls:" + inShowControls );
        // The layout must be set before the findViewById calls below, otherwise they would find
        // nothing.
        setContentView( R.layout.pelmeto_android_webview_activity_layout );

        TheWebView = (WebView)findViewById( R.id.id_webview_main );

        ButtonBack = (ImageButton)findViewById( R.id.id_btn_navigate_back );
        ButtonForward = (ImageButton)findViewById( R.id.id_btn_navigate_forward );

        if( inShowControls )
        {
            ButtonBack.setVisibility( View.VISIBLE );
            ButtonForward.setVisibility( View.VISIBLE );
        }
        else
        {
            // INVISIBLE still reserves the buttons' space, so the WebView's ABOVE rule is dropped
            // below to free the WebView from its anchor.
            ButtonBack.setVisibility( View.INVISIBLE );
            ButtonForward.setVisibility( View.INVISIBLE );

            RelativeLayout.LayoutParams ThisLayoutParams = (RelativeLayout.LayoutParams)TheWebView.getLayoutParams();
            // removeRule exists only from API 17; older versions clear the rule by adding it again
            // with anchor 0.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 )
            {
                ThisLayoutParams.removeRule( RelativeLayout.ABOVE );
            }
            else
            {
                ThisLayoutParams.addRule( RelativeLayout.ABOVE, 0 );
            }
        }

        TheWebView.setFocusable( true );
        TheWebView.setFocusableInTouchMode( true );
        // With a plain WebViewClient set, links open inside this WebView instead of being handed
        // to another app.
        TheWebView.setWebViewClient( new WebViewClient() );
        TheWebView.setWebChromeClient( new WebChromeClient() );

        WebSettings settings = TheWebView.getSettings();
        // A wide viewport together with overview mode shows pages zoomed out to fit the screen
        // width.
        settings.setUseWideViewPort( true );
        settings.setLoadWithOverviewMode( true );
        settings.setAllowFileAccess( true );

        TheWebView.loadUrl( inURL );
    }

    /**
     * Does nothing when the history has no earlier page, and likewise for the forward handler when
     * there is no later page.
     */
    public void onNavigateBackClick( View v )
    {
        Log.d( _Tag, "onNavigateBackClick" );
        if( TheWebView.canGoBack() )
        {
            TheWebView.goBack();
        }
    }

    public void onNavigateForwardClick( View v )
    {
        Log.d( _Tag, "onNavigateForwardClick" );
        if( TheWebView.canGoForward() )
        {
            TheWebView.goForward();
        }
    }

    @Override
    public void onDestroy()
    {
        // The WebView is destroyed and references are dropped before Unity is notified. The
        // notification is sent on every destroy, including ones caused by a configuration change.
        Log.d( _Tag, "onDestroy called" );

        ButtonBack = null;
        ButtonForward = null;
        TheWebView.destroy();
        TheWebView = null;

        // The object and method names must match the Unity scene exactly; the payload is an empty
        // string.
        UnityPlayer.UnitySendMessage( "PelmetoOSWebViewManager", "OnWebViewClosed", "" );

        super.onDestroy();
    }

    @Override
    public boolean onKeyUp( int keyCode, KeyEvent event )
    {
        Log.d( _Tag, "onKeyUp for key:" + keyCode );

        // Back finishes the activity outright, so history is walked only through the on-screen
        // buttons; returning true stops further handling of the key.
        if( keyCode == KeyEvent.KEYCODE_BACK )
        {
            Log.d( _Tag, "eating the back button to close" );
            finish();
            return true;
        }

        return super.onKeyUp( keyCode, event );
    }
}
