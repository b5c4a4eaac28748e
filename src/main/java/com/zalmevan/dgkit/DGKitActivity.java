/*
 * Hosts a native engine inside one full-screen, landscape Android activity and links it to
 * platform services. Lifecycle, focus, key and surface callbacks are passed to native methods. The
 * native side calls back into public methods here to set the resolution, keep the screen on, open
 * links, run in-app purchases, read cached news and schedule alarms. Billing state lives in flags
 * and lists filled by asynchronous billing-library callbacks, so the game must call iapInitSKUs
 * before iapGetPrice or iapPurchase can find any product. News files are written to the cache
 * directory by a background thread and read back by the query methods, and
 * iOnlineNewsDownloadStatus is shared between that thread and its callers.
 */
package com.zalmevan.dgkit;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Registers itself as the SurfaceHolder callback of its view in StartApp, which is how surface
 * creation, resizing and destruction reach the methods below.
 */
public class DGKitActivity extends Activity implements SurfaceHolder.Callback
{
	/**
	 * The surface view the engine draws into. It is created in StartApp, and the methods that post
	 * runnables to it need StartApp to have run first.
	 */
	private DGView mainView;
	private DGLayout mainLayout;
	/**
	 * The last size applied to the surface holder. Zero means none, which forces the next
	 * surfaceChanged to query the native resolution again.
	 */
	private int nLastSurfaceW;
	private int nLastSurfaceH;
	/**
	 * Set once StartApp has run, from either onCreate or the first focus gain, so
	 * onWindowFocusChanged does not build a second view hierarchy.
	 */
	private boolean bAppStarted;
	private AssetManager assetManager;
	/**
	 * The mean of the horizontal and vertical dots per inch, passed once to NativeCreateApp.
	 */
	private float fDisplayPPI;
	/**
	 * The last configuration seen. onConfigurationChanged replaces it only when something differs.
	 */
	private Configuration currConfig;
	private final int apiLevel = Build.VERSION.SDK_INT;
	
	/**
	 * Builds the view hierarchy, reads the display density and audio output parameters, then
	 * creates the native app. It must run before any posted view work and before native calls that
	 * depend on the app existing.
	 */
	protected void StartApp()
	{
		mainLayout = new DGLayout(this);
		mainView = new DGView(this);
		mainView.setId( 1 );
		mainView.getHolder().addCallback(this);
		// Hides the status and navigation bars and lays out beneath them. From KitKat the sticky
		// immersive flag lets the bars reappear only briefly after a swipe.
		int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
	    if ( apiLevel >= Build.VERSION_CODES.KITKAT ) uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
	    mainView.setSystemUiVisibility( uiFlags );
	    mainView.setFocusableInTouchMode(true);
		mainLayout.addView(mainView);
		setContentView(mainLayout);
		
		assetManager = getAssets();	   

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// For example, an xdpi of 400 and a ydpi of 410 give 405.
		fDisplayPPI = (displayMetrics.xdpi + displayMetrics.ydpi) * 0.5f;
		
	    // These defaults stay in effect below API 17, and also when the reported properties are
	    // missing or too short.
	    int iSampleRate = 44100;
	    int iFramesPerBuffer = 512;
	    if(apiLevel >= Build.VERSION_CODES.JELLY_BEAN_MR1)
	    {    
	    	AudioManager audioManager = (AudioManager) getSystemService( Context.AUDIO_SERVICE);
	    	String sampleRateStr = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
	    	String periodStr = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
	    	// The length checks keep the defaults unless the sample rate has at least five
	    	// characters, as "48000" does, and the buffer size at least two, as "96" does.
	    	if( sampleRateStr != null && periodStr != null && sampleRateStr.length() >= 5 && periodStr.length() >= 2 )
	    	{
	    		iSampleRate = Integer.parseInt(sampleRateStr);
	    		iFramesPerBuffer = Integer.parseInt(periodStr);
	    	}
	    }
		// Hands over the asset manager and the paths of the internal files and cache directories.
		// The cache path is the same directory the news code writes into.
		NativeCreateApp( assetManager, getFilesDir().getAbsolutePath(), getCacheDir().getAbsolutePath(), fDisplayPPI, apiLevel,
				          iSampleRate, iFramesPerBuffer );
	}
	
	/**
	 * Loads the native library, sets the window up, starts the app and builds the billing client.
	 * The library must load before StartApp, because StartApp calls NativeCreateApp.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate( savedInstanceState );
	    // Returns early when this instance has already started the app.
	    if ( bAppStarted ) return;	    
	    try
	    {
	    	System.loadLibrary("DGKit");	    	
	    }
	    catch(UnsatisfiedLinkError e)
	    {
	      System.err.println("DGKit-Java: Native library failed to load.\n" + e);
	      // If the library fails to load, the error is printed and the activity is asked to
	      // finish.
	      finish();
	    }
	    nLastSurfaceW = 0;
	    nLastSurfaceH = 0;
	    bAppStarted = false;
	    // requestWindowFeature has to come before setContentView, which StartApp calls further
	    // down.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);	    
	    Window window = getWindow();
	    window.addFlags( LayoutParams.FLAG_FULLSCREEN );
		window.addFlags( LayoutParams.FLAG_LAYOUT_IN_SCREEN );
		window.addFlags( LayoutParams.FLAG_LAYOUT_NO_LIMITS );
		window.addFlags( LayoutParams.FLAG_HARDWARE_ACCELERATED );
		if ( apiLevel >= Build.VERSION_CODES.P ) // Handles Notches on 28 and above
		{
			// Short-edges mode lets content extend into a display cutout on the short sides, which
			// are the sides a landscape screen has a notch on.
			window.getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}
	    // Either landscape direction is allowed, following the sensor.
	    setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE );
		// The hardware volume keys then adjust the music stream.
		setVolumeControlStream( AudioManager.STREAM_MUSIC );
	    currConfig = getResources().getConfiguration();
	    
	    StartApp();
	    bAppStarted = true;
	    
	    // BILLING
	    billingClient = BillingClient.newBuilder(this).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
	}
		
	/**
	 * These are entry points into the loaded DGKit library. Each lifecycle override below calls
	 * the matching one after calling the superclass method.
	 */
	public native void NativeCreateApp( AssetManager assets, String sInternalPath, String sCachePath,
			                            float fDisplayPPI, int api, int iSampleRate, int iFramesPerBuffer );
	public native void NativeOnStart();
	public native void NativeOnResume();
	public native void NativeOnPause();
	public native void NativeOnStop();
	public native void NativeOnDestroy();	
	public native void NativeOnKeyDown( int keyCode );
	public native void NativeOnKeyUp( int keyCode );
	public native void NativeOnBackPressed();
	public native void NativeOnFocus( boolean focused );
	/**
	 * The news code uses this to pick the "_x2" image variant when the value is 2 or more.
	 */
	public native int  NativeGetScreenGfxMultiplier();
	
	
	//////// BILLING ////////		
	private boolean m_bBillingAvailable;
	/**
	 * While any of these three flags is set, billingClient_StartConnection returns without
	 * connecting. Init is cleared in the setup callback, Res around onPurchasesUpdated, and
	 * Consume in the consume callback.
	 */
	private boolean m_bBillingBusyInit;
	private boolean m_bBillingBusyRes;
	private boolean m_bBillingBusyConsume;
	
	/**
	 * The last response code from setup. It becomes -1 when the service disconnects, and
	 * iapPurchase then refuses to launch a purchase.
	 */
	private int m_iBillingError = 0;
	private BillingClient billingClient;
    /**
     * The product ids the game registered through iapInitSKUs. They are sent in the details query.
     */
    private List<String> m_iapsFromGame;
    /**
     * The product details returned by the query, used for prices and for launching purchases.
     */
    private List<SkuDetails> m_iapsAvailable;
    /**
     * The purchases owned as of the last connection, which iapIsPurchased searches.
     */
    private List<Purchase> m_iapsPurchased;
    
    /**
     * Reports billing outcomes to the game as an integer code, plus the product id where one
     * applies. The codes sent from this class are 1, 3, 4, 10, 11, 12, 13 and 17.
     */
    public native void NativeOnIAPPurchaseComplete( int iResultCode, String sSKUToConsume );

	/**
	 * Connects to the billing service. Once setup finishes, it refreshes the owned purchases and
	 * the product details asynchronously.
	 */
	private void billingClient_StartConnection()
    {
    	// While a connection, a purchase update or a consume is in progress, the call does nothing
    	// and m_bBillingAvailable keeps its old value.
    	if( m_bBillingBusyInit || m_bBillingBusyRes || m_bBillingBusyConsume ) return;
    	m_bBillingBusyInit = true;
    	// Cleared before connecting, so iapIsInited reports false until setup answers OK.
    	m_bBillingAvailable = false;
    	billingClient.startConnection(new BillingClientStateListener() 
        {
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The BillingClient is ready. You can query purchases here.
            	m_bBillingBusyInit = false;
            	// Any code other than OK leaves billing unavailable. The purchase query below is
            	// still issued either way.
            	m_iBillingError = billingResult.getResponseCode();
            	m_bBillingAvailable = (m_iBillingError == BillingResponseCode.OK);

            	// update m_iapsPurchased
            	billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            	    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) 
            	    {
            	    	// A null list keeps the previous purchases and does not notify the game.
            	    	if( purchases == null ) return;
            	    	if( m_iapsPurchased != null ) m_iapsPurchased.clear();
            	    	// The stored list is a fresh copy of the returned purchases.
            	    	m_iapsPurchased = new ArrayList<Purchase>(purchases);
            	    	// Consumes run asynchronously, so code 4 is sent once per non-null
            	    	// response, after this loop has issued the consumes but before they
            	    	// complete.
            	    	for( int ai = 0; ai < m_iapsPurchased.size(); ai++ )
            	    	{
            	    		Purchase iap = m_iapsPurchased.get(ai);
            	    		int iPurchaseState = iap.getPurchaseState();
            	    		ArrayList<String> sSkuS = iap.getSkus();
            	    		// Consume if not already
            	    		if( iPurchaseState == Purchase.PurchaseState.PURCHASED )
                			{
            	    			// A purchased item whose id contains "ciap" counts as a consumable
            	    			// and is consumed, and each successful consume reports code 1.
            	    			// Purchased non-consumables are neither acknowledged nor reported
            	    			// here.
            	    			for(int bi = 0; bi < sSkuS.size(); bi++)
            	    			{
            	    				String sSkuId = sSkuS.get(bi);
                    			    if ( sSkuId.contains("ciap") )  // consume consumable
                   		    	       iapConsume( iap.getPurchaseToken(), sSkuId );          
            	    			}
                    		}
            	    	}
            	    	// Tell game
            	    	NativeOnIAPPurchaseComplete( 4, null );
            	    }
            	});
            	
            	// Get information about SKUs
            	if ( m_iapsFromGame != null )
            	{
            		// With SERVICE_UNAVAILABLE or BILLING_UNAVAILABLE, code 12 is sent and no
            		// details are queried. When the game has registered no products, this whole
            		// block is skipped and m_iapsAvailable keeps its old contents.
            		if ( m_iBillingError == BillingResponseCode.SERVICE_UNAVAILABLE || m_iBillingError == BillingResponseCode.BILLING_UNAVAILABLE )
            		{
            		   NativeOnIAPPurchaseComplete( 12, null );
            		}            		
            		else
            		{
	            		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
	                    // Only one-time in-app products are queried, so only those can later be
	                    // found by iapGetPrice or iapPurchase.
	                    params.setSkusList( m_iapsFromGame).setType( BillingClient.SkuType.INAPP );                    
	                    billingClient.querySkuDetailsAsync( params.build(),
	                        new SkuDetailsResponseListener() {
	                            @Override
	                            public void onSkuDetailsResponse( BillingResult billingResult, List<SkuDetails> skuDetailsList ) {
	                            	// A null result becomes an empty list, so later lookups find
	                            	// nothing rather than using old details.
	                            	if( m_iapsAvailable != null ) m_iapsAvailable.clear();
	                            	if( skuDetailsList != null ) {
	                            		m_iapsAvailable = new ArrayList<SkuDetails>(skuDetailsList);
	                            	} else {
	                            		m_iapsAvailable = new ArrayList<SkuDetails>();
	                            	}
	                            }
	                    });
            		}
                }
            }
            public void onBillingServiceDisconnected() {
            	// Marks the service as lost. iapPurchase refuses until a later successful setup
            	// overwrites this code. m_bBillingAvailable is left unchanged here.
            	m_iBillingError = -1;
            }
        });    	
    }
	
	/**
	 * Receives the results of purchase flows started by iapPurchase_Do and reports each outcome to
	 * the game.
	 */
	private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
    	
		@Override
	    public void onPurchasesUpdated( BillingResult billingResult, List<Purchase> purchases ) 
	    {
			// While this flag is set, billingClient_StartConnection returns without connecting.
			m_bBillingBusyRes = true;
			boolean bHandled = false;
			if ( purchases != null )
			{
				// Every product id in every purchase is handled. Purchased consumables are
				// consumed. Purchased non-consumables that are not yet acknowledged are
				// acknowledged and reported with code 1. Pending ones are reported with code 3.
				for ( int a = 0; a < purchases.size(); a++ )
				{
					Purchase iap = purchases.get(a);
					int iPurchaseState = iap.getPurchaseState();					
					ArrayList<String> sSkuS = iap.getSkus();
					for(int bi = 0; bi < sSkuS.size(); bi++) {
						String sSkuId = sSkuS.get(bi);
						if ( iPurchaseState == Purchase.PurchaseState.PURCHASED ) 
						{
							if ( sSkuId.contains("ciap") ) // consume consumable
							{
								iapConsume( iap.getPurchaseToken(), sSkuId );
							}
							else
							{
								if ( !iap.isAcknowledged() )
								{
									iapAcknowledge( iap.getPurchaseToken() );
									NativeOnIAPPurchaseComplete( 1, sSkuId );
								}								
							}						
						}
						if ( iPurchaseState == Purchase.PurchaseState.PENDING ) 
						{
							NativeOnIAPPurchaseComplete( 3, sSkuId );  // pending
						}
						// Any id at all marks the result as handled, whatever its state, and that
						// skips the error switch. For example, one pending item yields code 3 and
						// no error code.
						bHandled = true;
					} //for bi					
				} //for a
			} // if purchases != null		
		    
		    // Reached only when the list was null or held no ids. Cancelled and developer errors
		    // map to 11, service unavailable to 12, billing unavailable to 13 and already owned to
		    // 17. Anything else, including OK with an empty list, maps to 10.
		    if ( !bHandled )
		    {
                // Handle any other error codes.
		        switch ( billingResult.getResponseCode() )
		        {
		            case BillingResponseCode.USER_CANCELED:
		            case BillingResponseCode.DEVELOPER_ERROR:
		            	NativeOnIAPPurchaseComplete( 11, null ); break;		                
		            case BillingResponseCode.SERVICE_UNAVAILABLE:
		            	NativeOnIAPPurchaseComplete( 12, null ); break;
		            case BillingResponseCode.BILLING_UNAVAILABLE:		                
		                NativeOnIAPPurchaseComplete( 13, null ); break;
		            case BillingResponseCode.ITEM_ALREADY_OWNED:
		                NativeOnIAPPurchaseComplete( 17, null ); break;		                
		            default: NativeOnIAPPurchaseComplete( 10, null ); // Undetermined error
		        }
		    }			
			m_bBillingBusyRes = false;
	    } // onPurchasesUpdated
	};
	    
    /**
     * Each lifecycle callback calls the superclass first, then notifies the native side.
     */
    @Override
    public void onStart()
    {
       super.onStart();       
       NativeOnStart();
    }

    @Override
    public void onResume()
    {
       super.onResume();       
       NativeOnResume();
    }

    @Override
    public void onPause()
    {
       super.onPause();
       NativeOnPause();
    }

    @Override
    public void onStop()
    {
       super.onStop();
       NativeOnStop();
    }

    @Override
    public void onDestroy()
    {
       super.onDestroy();
       NativeOnDestroy();
    }
	    
    /**
     * The first focus gain starts the app if onCreate has not. Later gains reapply the immersive
     * flags, since the system can clear them while another window has focus. Every gain and loss
     * is passed to native code.
     */
    @Override
    public void onWindowFocusChanged( boolean hasFocus )
    {    
        if( hasFocus == true ) 
        {
            if( bAppStarted == false )
            {  
               StartApp();
               bAppStarted = true;
            }
            else
            {
    		    int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    		    if ( apiLevel >= Build.VERSION_CODES.KITKAT ) uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    		    mainView.setSystemUiVisibility( uiFlags );
            }                
        }
        NativeOnFocus( hasFocus );
    }
    
    @Override
    public boolean dispatchKeyEvent( KeyEvent event )
    {
        return doKeyStuff( event );
    }
    
    /**
     * Decides whether a key event goes to the game, is swallowed, or goes to the default
     * dispatcher.
     */
    private boolean doKeyStuff( KeyEvent event )
    {
        boolean bConsume = false;
        int iKey = event.getKeyCode();
        // DPAD center is remapped to gamepad A, so both reach the game as the same key.
        if( iKey == KeyEvent.KEYCODE_DPAD_CENTER ) iKey = KeyEvent.KEYCODE_BUTTON_A;
        boolean bSysKey = event.isSystem();
        int iDeviceId = event.getDeviceId();
        // Just consume keys from controllers
        if(iDeviceId > 0)
        {        	
        	// Applies to events with a positive device id. System keys other than volume, mute,
        	// brightness, power and back are swallowed, reaching neither the game nor the system,
        	// while the listed keys keep their default handling.
        	if ( iKey != KeyEvent.KEYCODE_VOLUME_UP && iKey != KeyEvent.KEYCODE_VOLUME_DOWN && 
                 iKey != KeyEvent.KEYCODE_VOLUME_MUTE &&
                 iKey != KeyEvent.KEYCODE_BRIGHTNESS_UP && iKey != KeyEvent.KEYCODE_BRIGHTNESS_DOWN &&
                 iKey != KeyEvent.KEYCODE_POWER && iKey != KeyEvent.KEYCODE_BACK ) 
             {
     	        if ( bSysKey ) bConsume = true;
             }
        }
        // Every non-system key from any device is sent to native code as a press or a release and
        // then consumed. Other actions are consumed without being sent.
        if( !bSysKey )
        {
            if( event.getAction() == KeyEvent.ACTION_DOWN ) NativeOnKeyDown( iKey );
            if( event.getAction() == KeyEvent.ACTION_UP )   NativeOnKeyUp( iKey );
            bConsume = true;
        }
        // Anything not consumed, such as the volume keys or back, falls through to the default
        // dispatcher so the system can act on it.
        if(bConsume == true) return true;
        else                 return super.dispatchKeyEvent( event );
    }
    
    /**
     * The superclass is not called, so back never closes the activity on its own, and the native
     * side decides what happens.
     */
    @Override
    public void onBackPressed() 
    {     
    	NativeOnBackPressed();
    }
   
	/**
	 * Only the stored configuration is updated here. Nothing else reacts to the change in this
	 * class.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
    {           				        
        if ( currConfig.diff( newConfig ) != 0 )
        {
        	currConfig = newConfig;
        }        
        super.onConfigurationChanged( newConfig );
    }
	
	/**
	 * Resets the holder to the layout size, hands over the surface, then fixes the holder to the
	 * native app's resolution. For example, a 2400x1080 surface with a native resolution of
	 * 1200x540 becomes 1200x540, and a later call reporting 1200x540 matches the stored values and
	 * is ignored.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) 
	{
        
        if ( w != nLastSurfaceW || h != nLastSurfaceH )
        {
        	holder.setSizeFromLayout();
        	NativeSetSurface( holder.getSurface() );
            nLastSurfaceW = NativeGetAppResolutionW();
            nLastSurfaceH = NativeGetAppResolutionH();
        	holder.setFixedSize( nLastSurfaceW, nLastSurfaceH );
        }
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The surface is handed over as soon as it exists. Size handling waits for surfaceChanged.
		NativeSetSurface( holder.getSurface() );
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Passing null tells native code that the surface is gone. Zeroing the stored size forces
		// a full resize for the next surface.
		NativeSetSurface( null );
		nLastSurfaceW = 0;
		nLastSurfaceH = 0;
	}
	
	public native void NativeSetSurface( Surface surface );
	public native int  NativeGetAppResolutionW();
	public native int  NativeGetAppResolutionH();
	
	////////////////////////////////////////////////////////////////
	public void setResolution( final int nWidth, final int nHeight )
	{
		mainView.post(new Runnable() {
	        @Override
	        public void run()
	        {	
	        	nLastSurfaceW = nWidth;
		   	    nLastSurfaceH = nHeight;
		   	    mainView.getHolder().setFixedSize( nWidth, nHeight );
		   	    int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		   	    if ( apiLevel >= Build.VERSION_CODES.KITKAT ) uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		   	    mainView.setSystemUiVisibility( uiFlags );		   	    
		   	    mainView.layout( mainView.getLeft(), mainView.getTop(), mainView.getRight(), mainView.getBottom() );
	        }
		});
	}	
	////////////////////////////////////////////////////////////////
	
	public void disableScreenSaver( final boolean bKeepOn )
	{
		// Keeps the screen on while the view is visible when bKeepOn is true. The change is posted
		// to the view's thread.
		mainView.post(new Runnable() {
	        @Override
	        public void run()
	        {	
	        	mainView.setKeepScreenOn( bKeepOn );
	        }
		});
	}
	////////////////////////////////////////////////////////////////
	
	public void openUrl( String sUrl )
	{
		try {			
			// The browsable category limits the match to apps that can open links from a browser.
			// Any failure, such as no app matching, is ignored silently.
			Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( sUrl ) ).addCategory( Intent.CATEGORY_BROWSABLE );
			startActivity( intent );			
		}
		catch (Exception e) {
		}
	}
	
	////////////////////////////////////////////////////////////////
	
	// BILLING
	public void iapInitSKUs( String sSKUs )
	{
		// Ids are separated by ";", so "coins_ciap;noads" registers two ids, and the first is
		// consumed after purchase because it contains "ciap". An empty string keeps the old list.
		// Trailing empty parts are dropped by split.
		if( sSKUs.length() >= 1 )
		{
			if ( m_iapsFromGame != null ) {
				m_iapsFromGame.clear();
			} else {
				m_iapsFromGame = new ArrayList<String>();
			}
			// Split SKUs by ;
			String[] aSKUs = sSKUs.split(";");
			for( int a = 0; a < aSKUs.length ; a++ )
			{
				m_iapsFromGame.add( aSKUs[a] );
			}			
		}		
		// The connection starts in every case, so a repeat call refreshes purchases and details
		// unless a billing step is busy.
		billingClient_StartConnection();
	}
	
	public boolean iapIsInited()
	{
		// True only after the latest setup answered OK. A disconnect does not reset it.
		return m_bBillingAvailable;
	}	
	
	/**
	 * Matches the product id exactly, but only against purchases cached at the last connection.
	 * Purchases made afterwards are not in that list.
	 */
	public boolean iapIsPurchased( String sSkuToCheck )
	{
		if ( m_iapsPurchased != null && m_iapsPurchased.size() > 0 )
		{
		  try {
    			for( int a = 0; a < m_iapsPurchased.size(); a++ )
    			{
    				Purchase iap = m_iapsPurchased.get(a);
    				int iPurchaseState = iap.getPurchaseState();
    				ArrayList<String> sSkuS = iap.getSkus();
    				// Only check if a purchased entry lists the given sku. No further errorchecking
    				if ( iPurchaseState == Purchase.PurchaseState.PURCHASED )
    				{
    					if( sSkuS.contains(sSkuToCheck) ) return true;
    				}
    			}
		  } catch (Exception e) {
		  }
		}
		return false;
	}
	
	/**
	 * Matches by substring and returns the formatted price of the first detail whose id contains
	 * the argument. For example, "coins" matches "coins_ciap". Returns null when nothing matches
	 * or no details are loaded.
	 */
	public String iapGetPrice( String sSkuId )
	{
		if ( m_iapsAvailable != null && m_iapsAvailable.size() > 0 )
		{
		  try {
    			for( int a = 0; a < m_iapsAvailable.size(); a++ )
    			{
    				String sSkuIdTmp = m_iapsAvailable.get(a).getSku();
    				// For now only check if we have a sku containing the given sSkuName. No further errorchecking
    				if ( sSkuIdTmp.contains( sSkuId ) )
    				{
    					return m_iapsAvailable.get(a).getPrice();
    				}
    			}
		  } catch (Exception e) {
		  }
		}
		return null;
	}	
	
	/**
	 * Requires setup to have answered OK with no disconnect since. It launches the flow for the
	 * first available product whose id contains sSkuName. True means the flow was launched, not
	 * that anything was bought, and the outcome arrives in purchasesUpdatedListener.
	 */
	public boolean iapPurchase( boolean bSubscription, String sSkuName )
	{		
		boolean bStat = false;		
		if( m_bBillingAvailable && m_iBillingError != -1 )
		{
			if ( m_iapsAvailable != null )
			{
				for( int a = 0; a < m_iapsAvailable.size(); a++ )
				{
					String sSkuId = m_iapsAvailable.get(a).getSku();
					// For now only check if we have a sku containing the given sSkuName. No further errorchecking
					if ( sSkuId.contains(sSkuName) )
					{
						bStat = iapPurchase_Do( m_iapsAvailable.get(a) );
						break;
					}
				}
			}
		}		
		return bStat;
	}
	
	/**
	 * Exceptions from building or launching the flow make the method return false.
	 */
	private boolean iapPurchase_Do( SkuDetails skuDetails ) 
	{      
	  if ( skuDetails == null ) return false;
	  try {
	      // Retrieve a value for "skuDetails" by calling querySkuDetailsAsync().
	      BillingFlowParams flowParams = BillingFlowParams.newBuilder()
	           .setSkuDetails( skuDetails ) 
	           .build();
	      billingClient.launchBillingFlow( this, flowParams );
	  }
	  catch (Exception e) {
		  return false; 
	  }
	  return true;
	}	
	
	/**
	 * The busy flag stays raised until the consume callback runs. Only an OK consume reports code
	 * 1 with the id, so a failed consume sends nothing to the game.
	 */
	private void iapConsume( String purchaseToken, String sSkuName )
	{
		m_bBillingBusyConsume = true;
		ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken( purchaseToken).build();		
		ConsumeResponseListener listener = new ConsumeResponseListener() {
		    @Override
		    public void onConsumeResponse( BillingResult billingResult, String purchaseToken) {
		        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
		            NativeOnIAPPurchaseComplete( 1, sSkuName );
		        }
		        m_bBillingBusyConsume = false;
		    }
		};
		billingClient.consumeAsync( consumeParams, listener );
	}
	/**
	 * Sends an acknowledgement for a non-consumable purchase. The callback sends nothing to the
	 * game.
	 */
	private void iapAcknowledge( String purchaseToken )
	{
		// Acknowledge only if not consumed
		AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
			    .setPurchaseToken( purchaseToken )
			    .build();
		billingClient.acknowledgePurchase( acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
		@Override
		public void onAcknowledgePurchaseResponse( BillingResult billingResult)
		{
			billingResult.getResponseCode();
		}
		});
	}
	
	////////////////////////////////////////////////////////////////	
	public void Shutdown()
	{
		// System.exit ends the process straight after the finish request, so later lifecycle
		// callbacks such as onDestroy may not reach native code.
		finish();
		System.exit(0);
	}	
	
	////////////////////////////////////////////////////////////////	
	// ONLINE NEWS	
	public static final String NEWS_URL = "https://news.example/news/android/newsglobal";
	/**
	 * The base name for every cached news file. BuildFileName adds "_x2" to images on dense
	 * screens, then "." and the type, giving for example androidnews.txt.
	 */
	public static final String NEWS_BASENAME = "androidnews";
	
	/**
	 * File-type suffixes, used both as cache file extensions and as URL suffixes, which keeps each
	 * downloaded file paired with its own cache file.
	 */
	public static final String NEWS_FILE_TYPE_DATE  = "date";
	public static final String NEWS_FILE_TYPE_TIME  = "time";
	public static final String NEWS_FILE_TYPE_TXT   = "txt";
	public static final String NEWS_FILE_TYPE_IMAGE = "gfx";
	public static final String NEWS_FILE_TYPE_SHOWN = "info";
	public static final String NEWS_FILE_TYPE_LAST  = "last";
	
	/**
	 * Status values returned by OnlineNews_GetDownloadStatus. The status starts as IDLE and
	 * becomes INITIATED when a download starts. The worker thread then sets NOT_TIME, FAILED,
	 * NO_NEWS or GOT_NEWS, and OnlineNews_ClearDownloadStatus restores IDLE.
	 */
	public static final int NEWS_DOWNLOADSTATUS_NONE       = 0;
	public static final int NEWS_DOWNLOADSTATUS_IDLE       = 1;
	public static final int NEWS_DOWNLOADSTATUS_INITIATED  = 2;
	public static final int NEWS_DOWNLOADSTATUS_NOT_TIME   = 3;
	public static final int NEWS_DOWNLOADSTATUS_FAILED     = 4;
	public static final int NEWS_DOWNLOADSTATUS_NO_NEWS    = 5;
	public static final int NEWS_DOWNLOADSTATUS_GOT_NEWS   = 6;
	
	private int iOnlineNewsDownloadStatus = NEWS_DOWNLOADSTATUS_IDLE;
	/**
	 * Written on the calling thread before the worker starts, and read by the worker when it runs.
	 */
	private boolean g_bForceCheck = false;
	
	private String OnlineNews_GetUserPath( String sTheFile )
	{
		// An empty name yields the cache directory itself.
		if( sTheFile.equals("") ) return getCacheDir().getAbsolutePath();
		else                      return getCacheDir().getAbsolutePath() + "/" + sTheFile;
	}
	
	/**
	 * With a multiplier of 2, type "gfx" gives a cache path ending androidnews_x2.gfx, while "txt"
	 * gives one ending androidnews.txt.
	 */
	private String BuildFileName( String sFileType )
	{
		String sFileName = OnlineNews_GetUserPath( NEWS_BASENAME );
		int iGfxMulti = NativeGetScreenGfxMultiplier();
		if( sFileType.equals( NEWS_FILE_TYPE_IMAGE ) && iGfxMulti >= 2 ) sFileName = sFileName + "_x2";		
		sFileName = sFileName + ".";
		sFileName = sFileName + sFileType;
		return sFileName;
	}	
	
	private String BuildURL( String sFileType )
	{
		// The base URL can be overridden by the system property dgkit.news.url. The same suffix
		// rules as BuildFileName apply.
		String sURL = System.getProperty( "dgkit.news.url", NEWS_URL );
		int iGfxMulti = NativeGetScreenGfxMultiplier();
	    if( sFileType.equals( NEWS_FILE_TYPE_IMAGE ) && iGfxMulti >= 2) sURL = sURL + "_x2";		
		sURL = sURL + ".";
		sURL = sURL + sFileType;
		return sURL;
	}
    
    /**
     * Reads the whole response in 4 KB chunks. Any failure returns an empty array, which callers
     * treat as a failed download.
     */
    private byte[] DownloadImageFromURL( String sFileType ) 
    {
    	byte[] byImageOut = new byte[0];
    	String sURL = BuildURL( sFileType );
        try {
            InputStream in = new URL( sURL ).openStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();            
            byte[] buf = new byte[4096];
            while (true) {
               int iRead = in.read(buf);
               if (iRead == -1) break;
               out.write( buf, 0, iRead );
            }
            out.close();
            byImageOut = out.toByteArray();
            in.close();
        } 
        catch (Exception e) {
        	return new byte[0];
        }
        return byImageOut;
    }    
    
    /**
     * Adds a carriage return after each line, so line breaks survive as "\r". Any failure returns
     * "". Callers read the version from the first six characters and a weekday digit at index 7.
     */
    private String DownloadStringFromURL( String sFileType )
    {
    	String sStringOut = "";
    	BufferedReader reader;
    	String sURL = BuildURL( sFileType );
    	try{
            URL url = new URL( sURL );
            reader = new BufferedReader(new InputStreamReader(url.openStream())); 
            String line;  
            while ((line = reader.readLine()) != null)
            {
                sStringOut += line + '\r';
            }
            reader.close();
        }
        catch (Exception e){
            return "";
        }
        return sStringOut;
    }
    
    /**
     * The year-month-day pattern makes plain string comparison order dates correctly, which the
     * date check in OnlineNews_DownloadNewNews_Thread depends on.
     */
    private String GetFormattedDate( Date theDate )
	{
		String sFormatted = "";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		sFormatted = simpleDateFormat.format(theDate);
		return sFormatted;		
	}
    
    /**
     * This is the same pattern ConvertStringToDate parses back.
     */
    private String GetFormattedDateAndTime( Date theDate )
	{
		String sFormatted = "";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sFormatted = simpleDateFormat.format(theDate);
		return sFormatted;		
	}    
    
    private String GetCurrentDate()
    {
    	Date currentTime = new Date();
    	return GetFormattedDate( currentTime );
    }
    
    /**
     * Calendar numbers Sunday 1 through Saturday 7. Subtracting one and mapping 0 to 7 gives
     * Monday 1 through Sunday 7.
     */
    private int GetWeekDay()
    {
    	int iWeekDay = 0;
    	Calendar calendar = new GregorianCalendar();		
		iWeekDay = calendar.get( Calendar.DAY_OF_WEEK ) - 1;
		if ( iWeekDay <= 0 ) iWeekDay = 7;
		return iWeekDay;    	
    }
    
    /**
     * Overwrites the file, ignoring failures. A file that was never written later reads back as
     * "".
     */
    private void SaveDataToFile( String sFileType, byte[] data )
    {
    	String filename = BuildFileName( sFileType );
        FileOutputStream outputStream;
        
        try {
          outputStream = new FileOutputStream( filename );
          outputStream.write( data );
          outputStream.flush();
          outputStream.close();
        } catch (Exception e) {
        	
        }
    }
    
    private void SaveStringToFile( String sFileType, String data )
    {
    	String filename = BuildFileName( sFileType );
        FileOutputStream outputStream;
        
        try {
          outputStream = new FileOutputStream( filename );
          outputStream.write( data.getBytes() );
          outputStream.flush();
          outputStream.close();
        } catch (Exception e) {
        	
        }
    }
	
	private String OnlineNews_LoadNextUpdateDateFromDisk()
	{
    	return OnlineNews_ReadFile( BuildFileName( NEWS_FILE_TYPE_DATE ) );
	}
	
	/**
	 * Reads the whole file in one read sized by its length, using the platform default charset.
	 * Any failure, such as a missing file, yields "".
	 */
	private String OnlineNews_ReadFile(String fullFilename)
	{
		String sStrResult = "";
		File f;
		byte[] fileContent = new byte[ 0 ];
        FileInputStream is;
        
        try {	    		    			    			
	    	f = new File( fullFilename );
			is = new FileInputStream( f );
			fileContent = new byte[ (int) f.length() ];
			is.read( fileContent );
			is.close();
			sStrResult = new String( fileContent );		            		        		        		
        }catch (Exception e){
        	sStrResult = "";
        }
        return sStrResult;
	}
		
	/**
	 * The version is the first six characters. Shorter text gives "", which callers treat as
	 * having no version.
	 */
	private String OnlineNews_GetVersionFromString( String sText )
	{
    	String sResult = "";
    	if( sText.length() >= 6 ) sResult = sText.substring(0, 6);
    	return sResult;
	}
	
	private String OnlineNews_GetVersionOnDisk()
	{
    	String sResult = "";
    	String sNewsContent = OnlineNews_ReadFile( BuildFileName( NEWS_FILE_TYPE_TXT ) );
    	sResult = OnlineNews_GetVersionFromString( sNewsContent );
    	return sResult;
	}
	
    private String GetCurrentDateAndAddDays( int iDays)
    {
    	Calendar calendar = new GregorianCalendar();
    	calendar.add( Calendar.DATE, iDays );
    	return GetFormattedDate( calendar.getTime() );
    }
    
    /**
     * -1 means tomorrow, and an out-of-range day means a week ahead. Otherwise the result is the
     * next occurrence of that weekday, never today. For example, wanting Wednesday (3) on Friday
     * (5) gives 3-5 = -2, plus 7 = 5 days, and wanting today's weekday gives 7 days.
     */
    private String OnlineNews_CalculateNextUpdateDate( int iWantedWeekDay )
    {    	
    	int iDays = 1;
    	if(-1 != iWantedWeekDay)
    	{
    		if ( iWantedWeekDay < 1 || iWantedWeekDay > 7 ) iDays = 7;
    		else
    		{    			
    			int iCurrentWeekDay = GetWeekDay();
    			iDays = iWantedWeekDay - iCurrentWeekDay;
    			if ( iDays <= 0 ) iDays = iDays + 7;
    		}    		
    	}
    	return GetCurrentDateAndAddDays( iDays );
    }
    
    /**
     * The weekday digit is the eighth character. A missing, non-numeric or out-of-range digit
     * falls back to today's weekday, which OnlineNews_CalculateNextUpdateDate turns into one week
     * ahead. For example, text whose eighth character is "3" yields 3.
     */
    private int OnlineNews_GetNextUpdateWeekDayFromString( String sText )
    {
    	String sDayCharacter = "";
    	int iWeekDay = 0;
    	if( !sText.equals("") && sText.length() >= 8 ) sDayCharacter = sText.substring(7, 8);
    		try {
    		if ( sDayCharacter.length() >= 1 ) iWeekDay = Integer.parseInt( sDayCharacter );
    		else iWeekDay = GetWeekDay();
    	} catch (Exception e) {
    		iWeekDay = GetWeekDay();
    	}
    	if( iWeekDay < 1 || iWeekDay > 7 ) iWeekDay = GetWeekDay();
    	return iWeekDay;    	
    }
    
    /**
     * Stores tomorrow's date as the next check date.
     */
    void OnlineNews_SetNextUpdateDateToTomorrow()
    {
    	SaveStringToFile( NEWS_FILE_TYPE_DATE, OnlineNews_CalculateNextUpdateDate( -1 ) );
    }
    
    /**
     * Stored as text. The download writes -1 here after new news is saved.
     */
    void OnlineNews_SetHoursBetween( int nHoursBetween )
    {
    	SaveStringToFile( NEWS_FILE_TYPE_TIME, Integer.toString(nHoursBetween) );
    }
    
	/**
	 * Runs on the worker thread. Unless forced, it stops with NOT_TIME while today sorts before
	 * the saved next-check date, and a missing date file never blocks.
	 */
	private void OnlineNews_DownloadNewNews_Thread( boolean bForce )
	{
		if ( !bForce )
		{
		  // Check only by next date if not forced check
		  String sSavedUpdateDate = OnlineNews_LoadNextUpdateDateFromDisk();
		  if( !sSavedUpdateDate.equals("") )
		  {
			String sCurrentTime = GetCurrentDate();
			if( sCurrentTime.compareTo(sSavedUpdateDate) < 0 )
			{
				iOnlineNewsDownloadStatus = NEWS_DOWNLOADSTATUS_NOT_TIME;
				return;
			}
		  }
		}
		// Retrieve the currently saved version
		String sCurrentSavedVersion = OnlineNews_GetVersionOnDisk();
		String sNewsContent = "";
		sNewsContent = DownloadStringFromURL( NEWS_FILE_TYPE_TXT );		
		if( !sNewsContent.equals("") )
		{
			// Retrieve version from downloaded string
			String sDownloadedVersion = OnlineNews_GetVersionFromString( sNewsContent );
			// Compare versions (or force download)
			if( sDownloadedVersion != "" && ( !sDownloadedVersion.equals( sCurrentSavedVersion ) || bForce ) )
			{					
				// Download image									
				byte[] byImageDownloaded = DownloadImageFromURL( NEWS_FILE_TYPE_IMAGE );
				// Image, text, next date and the "0" shown flag are saved only when the image
				// arrives non-empty. A failed image therefore leaves the earlier cached set
				// intact.
				if( byImageDownloaded.length > 0 )
				{
					// Use nextupdatedate from news						
					String sNextUpdateDate = OnlineNews_CalculateNextUpdateDate( OnlineNews_GetNextUpdateWeekDayFromString( sNewsContent ) );
				    SaveDataToFile( NEWS_FILE_TYPE_IMAGE, byImageDownloaded );
					SaveStringToFile( NEWS_FILE_TYPE_TXT, sNewsContent );
					SaveStringToFile( NEWS_FILE_TYPE_DATE, sNextUpdateDate );
					SaveStringToFile( NEWS_FILE_TYPE_SHOWN, "0" );
					iOnlineNewsDownloadStatus = NEWS_DOWNLOADSTATUS_GOT_NEWS;
					// The stored hours value is reset to -1 whenever new news is saved.
					OnlineNews_SetHoursBetween( -1 );
				}
				else
				{
					iOnlineNewsDownloadStatus = NEWS_DOWNLOADSTATUS_FAILED;
					// A failed image download schedules a retry for tomorrow, unless the run was
					// forced.
					if ( !bForce ) OnlineNews_SetNextUpdateDateToTomorrow();
				}					
			}
			else
			{
				// When the version is unchanged, the next date is rescheduled from the weekday in
				// the cached text. With no cached text, today's weekday is used, which gives 7
				// days ahead.
				iOnlineNewsDownloadStatus = NEWS_DOWNLOADSTATUS_NO_NEWS;
				if ( !bForce )
				{
				  // Set next date based on local file
				  String sNewsOnDisk = OnlineNews_ReadFile( BuildFileName( NEWS_FILE_TYPE_TXT ) );
				  SaveStringToFile( NEWS_FILE_TYPE_DATE, OnlineNews_CalculateNextUpdateDate( (sNewsOnDisk.equals("")) ? GetWeekDay() : OnlineNews_GetNextUpdateWeekDayFromString( sNewsOnDisk ) ) );
				}
			}				
		}
		else
		{
			// An empty text download counts as failure. Unforced runs then retry tomorrow.
			iOnlineNewsDownloadStatus = NEWS_DOWNLOADSTATUS_FAILED;
			// broken session, just try again tomorrow
			if ( !bForce )
			{
				OnlineNews_SetNextUpdateDateToTomorrow();
			}
		}
	}
	
	/**
	 * Each call starts a new background thread, and that thread reads g_bForceCheck when it runs.
	 */
	private void DownloadNewNewsThreadCaller()
	{
		// This is called from main thread
        new Thread( new Runnable() {
           public void run()
           {
        	   OnlineNews_DownloadNewNews_Thread( g_bForceCheck );
           }
        } ).start();
	}	
	
	/**
	 * The status is set to INITIATED synchronously, so a poll straight after this call never sees
	 * the previous result.
	 */
	public void OnlineNews_DownloadNewNews( boolean bForce )
	{
		g_bForceCheck = bForce;
		iOnlineNewsDownloadStatus = NEWS_DOWNLOADSTATUS_INITIATED;
		// start new thread for file-operations and downloads
		DownloadNewNewsThreadCaller();
	}
	
	/**
	 * Saves the current time in the pattern ConvertStringToDate parses, then writes the "1" that
	 * OnlineNews_HasBeenShown looks for.
	 */
	public void OnlineNews_FlagAsShown()
	{
		// save actual time, we need it to calculate time since news has been shown
		Date currentTime = new Date();
		String sFormattedTime = GetFormattedDateAndTime( currentTime );
		SaveStringToFile( NEWS_FILE_TYPE_LAST, sFormattedTime );
		// Save the shown flag
		SaveStringToFile( NEWS_FILE_TYPE_SHOWN, "1" );
	}
	
	public int OnlineNews_GetDownloadStatus()
	{
		return iOnlineNewsDownloadStatus;
	}
	
	private String OnlineNews_LoadHoursBetweenFromDisk()
	{
		String sHoursBetween;
		String sFullFilename = BuildFileName( NEWS_FILE_TYPE_TIME );
    	File file = new File( sFullFilename );
    	// Returns "-1" when no time file exists, otherwise the stored text, which
    	// OnlineNews_GetHoursBetween parses as a number.
    	if ( file.isFile() == true ) sHoursBetween = OnlineNews_ReadFile( sFullFilename );
    	else                         sHoursBetween = "-1";    	
    	return sHoursBetween;			
	}
	
	public int OnlineNews_GetHoursBetween()
	{
		return Integer.parseInt( OnlineNews_LoadHoursBetweenFromDisk() );
	}
	
	/**
	 * Returns null when the text does not parse, including the "" that OnlineNews_ReadFile returns
	 * on failure.
	 */
	private Date ConvertStringToDate( String sDate )
	{
		Date dDate = new Date();
		SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try
		{ dDate = timestampFormat.parse(sDate);
		}
		catch ( Exception e ) { dDate = null; }
		return dDate;
	}
	
	private Date OnlineNews_LoadLastShowDateFromDisk()
	{
		String sLastDate;
		String sFullFilename = BuildFileName( NEWS_FILE_TYPE_LAST );
    	File file = new File( sFullFilename );
    	if ( file.isFile() == true )
    	{
    		sLastDate = OnlineNews_ReadFile( sFullFilename );
    		return ConvertStringToDate( sLastDate );
    	}
    	else
    	{
    		// Never shown: pretend it was shown 24 hours ago
    		Calendar calendar = new GregorianCalendar();
    		// With this fallback, never-shown news makes OnlineNews_GetHoursSinceLastShowDate
    		// report 24.
    		calendar.add( Calendar.HOUR, -24 );
			return calendar.getTime();
    	}    	
	}
	
	public int OnlineNews_GetHoursSinceLastShowDate()
	{
		Date dDate = OnlineNews_LoadLastShowDateFromDisk();
		if ( dDate != null )
		{
			// Calculate hours since last shown
			Date dNewDate = new Date();
			// Integer division truncates, so 5400 seconds (90 minutes) gives 1 hour. A timestamp
			// in the future gives a negative count.
			long lTimeInSeconds = ( ( dNewDate.getTime() - dDate.getTime() ) / 1000 );
			return (int)( lTimeInSeconds / 3600 );
		}
		
		// Unreadable date, treat it as one day ago
		return 24;		
	}
	
	String OnlineNews_LoadShownFromDisk()
	{
    	return OnlineNews_ReadFile( BuildFileName( NEWS_FILE_TYPE_SHOWN ) );
	}
	
	public boolean OnlineNews_HasBeenShown()
	{
		String sHasBeenShown = OnlineNews_LoadShownFromDisk();
		// Only an exact "1" counts. After a new download the file holds "0".
		if ( sHasBeenShown.equals("1") ) return true;
		return false;
	}
	
	/**
	 * News counts as available when the cached text yields a six-character version and the image
	 * file for the current density exists. No network check is made.
	 */
	public boolean OnlineNews_HasNews()
	{
		boolean bNewsAvailable = false;
    	// Check if news on disk are valid
		String sCurrentSavedVersion = OnlineNews_GetVersionOnDisk();
		// Dont check against inet version here, simply use what we got in the cache
		if ( !sCurrentSavedVersion.equals("") )
		{
    	  String sFullFilename = BuildFileName( NEWS_FILE_TYPE_IMAGE );
    	  File file = new File( sFullFilename );
    	  if ( file.isFile() == true ) bNewsAvailable = true;    	  
		}
		return bNewsAvailable;
	}
	
	public String OnlineNews_GetTextPath()
	{
		return BuildFileName( NEWS_FILE_TYPE_TXT );
	}
	
	public String OnlineNews_GetImagePath()
	{		
		return BuildFileName( NEWS_FILE_TYPE_IMAGE );
	}
	
	public void OnlineNews_ClearDownloadStatus()
	{
		iOnlineNewsDownloadStatus = NEWS_DOWNLOADSTATUS_IDLE;
	}
	
	public boolean IsGameInstalled( String sGameName )
	{
		try
		{
		  // Builds a package name from the fixed prefix and sGameName, then scans the installed
		  // applications for it. An exception while listing makes the method return true.
		  String sGameIdentifier = "com.zalmevan." + sGameName;
	      PackageManager pm = getPackageManager();
	      List<ApplicationInfo> packages = pm.getInstalledApplications( 0 );
	      for ( ApplicationInfo packageInfo : packages )
	      {
	    	  if ( packageInfo.packageName.equals( sGameIdentifier ) ) return true;
	      }
	      return false;
		} catch (Exception e) { }
		return true;
	}
	
	////////////////////////////////////////////////////	
	public static final int NOTIFICATIONS_MAX_COUNT = 10;
    /**
     * Holds the pending intents of up to ten alarms in slots reused round-robin, and
     * LocalNotification_DeleteAll cancels from these slots.
     */
    private PendingIntent[] m_pendingIntent = new PendingIntent[NOTIFICATIONS_MAX_COUNT];
    private int m_pendingIntentIndex = 0;

	public void LocalNotification_ClearBadgeNumber()
    {    	
    }
    
	/**
	 * Cancels every stored alarm and ignores failures. The slots keep their intents afterwards.
	 */
	public void LocalNotification_DeleteAll()
    {
        AlarmManager theAlarmManager = (AlarmManager) getSystemService( Context.ALARM_SERVICE );
        for ( int i = 0; i < NOTIFICATIONS_MAX_COUNT; i++ )
        {
        	PendingIntent intent = m_pendingIntent[i];
        	if( intent != null )
        	{
        		try {
        			theAlarmManager.cancel( intent );
        		}
        		catch ( Exception e) {
        		}
        	}
        }
    }
        
	/**
	 * The request code is the slot number plus one, so each slot has its own PendingIntent, and
	 * FLAG_CANCEL_CURRENT replaces any earlier intent with that code. The extras carry the title,
	 * message and slot id to AlarmNotification.
	 */
	public void LocalNotification_Set( int nMinutes, String messageText )
    {
        try {          	
        	AlarmManager theAlarmManager = (AlarmManager) getSystemService( Context.ALARM_SERVICE );
            Intent theAlarmIntent = new Intent( getBaseContext(), AlarmNotification.class );
            theAlarmIntent.putExtra("theappname", getTitle().toString());
            theAlarmIntent.putExtra("themessage", messageText);
        	theAlarmIntent.putExtra("theid", m_pendingIntentIndex );
        	m_pendingIntent[m_pendingIntentIndex] = PendingIntent.getBroadcast( getBaseContext(), m_pendingIntentIndex + 1, theAlarmIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE );
        	// Convert nMinutes to milliseconds. Min timeout is 10 seconds
        	long ltime = 10000;
        	// Zero or negative minutes fall back to ten seconds, and 30 minutes gives 1,800,000
        	// ms. The long literal keeps large minute counts from overflowing an int.
        	if ( nMinutes >= 1 ) ltime = nMinutes * 60000L;
            // RTC_WAKEUP fires at a wall-clock time and wakes the device. From API 19 the system
            // may deliver set() alarms inexactly.
            theAlarmManager.set( AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + ltime, m_pendingIntent[m_pendingIntentIndex] );
            // Reuse the slots round-robin
            if ( ++m_pendingIntentIndex >= NOTIFICATIONS_MAX_COUNT ) m_pendingIntentIndex = 0;
        }
        catch ( Exception e) {
        }
    }
	////////////////////////////////////////////////////
	
    
	////////////////////////////////////////////////////
    // Logging stuff
 	public static void DebugPrint( String sMessage )
 	{          
 	}
 
 	public boolean IsJavaExportInDebug()
 	{   
        return false;
 	}        
	////////////////////////////////////////////////////           
}
