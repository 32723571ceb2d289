/*
 * Runs a device integrity check through a SafetyNetHelper and shows its outcome on one screen,
 * with ads supplied by the base activity. onCreate builds the toolbar and the helper, then
 * initViews wires the two run buttons, both of which lead to startRequest. startRequest turns on
 * the loader and hands a callback to the helper: onError fills the error panel, and onSuccess
 * reads the helper's last response into the result panel. Views are fetched through getCachedView,
 * which keeps a map from id to view in a field. Leaving by back or the up arrow may first show a
 * loaded interstitial and finish only after it closes.
 */
package com.ralbelix.apkextractor.safetynet;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.ralbelix.apkextractor.AppUtils;
import com.ralbelix.apkextractor.BaseActivityWithAds;
import com.ralbelix.apkextractor.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SafetyNetCheckerActivity
  extends BaseActivityWithAds
{
  /**
   * Set in the static initializer and read once in onCreate to construct the helper.
   */
  private static String apiKey;
  /**
   * Shared log tag for every Log call here, including those made from the request callback through
   * getTag().
   */
  private static String TAG;
  private SafetyNetHelper safetyNetHelper;
  /**
   * Map from view id to view, created lazily by getCachedView. It uses raw types, so each caller
   * casts the view it gets back.
   */
  private HashMap viewCache;
  private TextView results;
  private TextView resultsNote;
  
  /**
   * Static accessor that the anonymous callback in startRequest uses to reach the log tag.
   */
  public static final String getTag()
  {
    return TAG;
  }
  
  private final void initViews()
  {
    // showError and showResults both write to these two text views, so they must be bound before
    // either runs, including the Play Services check at the end of onCreate.
    results = findViewById(R.id.results);
    resultsNote = findViewById(R.id.resultsNote);
    // The screen starts with no result and no spinner showing.
    getCachedView(R.id.llResult).setVisibility(View.GONE);
    getCachedView(R.id.loader).setVisibility(View.GONE);
    getCachedView(R.id.tvRunTest).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        // Hides the previous result before the new request so it cannot be read as the current
        // one.
        getCachedView(R.id.llResult).setVisibility(View.GONE);
        SafetyNetCheckerActivity.startRequestFrom(SafetyNetCheckerActivity.this);
      }
    });
    getCachedView(R.id.tvRunTestInit).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        // The initial button hides itself, and onError shows it again so that a failed run can be
        // retried.
        getCachedView(R.id.tvRunTestInit).setVisibility(View.GONE);
        SafetyNetCheckerActivity.startRequestFrom(SafetyNetCheckerActivity.this);
      }
    });
    ((TextView)getCachedView(R.id.tvDeviceName)).setText(Html.fromHtml("Your <b>" + Build.MODEL + "</b>"));
    // The details card stays hidden until showError or showResults fills one of its two panels.
    getCachedView(R.id.cvDetails).setVisibility(View.GONE);
    loadInterstitial();
    loadNativeAd((CardView)getCachedView(R.id.cvAdsContainer));
  }
  
  private final void finishActivity()
  {
    finish();
  }
  
  private final void startRequest()
  {
    // The loader goes on first, which also hides the result area and the initial button, so
    // neither can start a second request while this one runs.
    setLoading(true);
    // Clears details left over from a previous error or result.
    getCachedView(R.id.cvDetails).setVisibility(View.GONE);
    Log.d(TAG, "SafetyNet start request");
    safetyNetHelper.request(this, new SafetyNetHelper.Callback()
    {
      @Override
      public void onError(int errorCode, String errorMessage)
      {
        // The loader goes off, then the error panel is shown, then the initial button comes back
        // for a retry.
        SafetyNetCheckerActivity.setLoading(SafetyNetCheckerActivity.this, false);
        SafetyNetCheckerActivity.showError(SafetyNetCheckerActivity.this, errorCode, errorMessage);
        getCachedView(R.id.tvRunTestInit).setVisibility(View.VISIBLE);
      }
      
      @Override
      public void onSuccess(boolean ctsProfileMatch, boolean basicIntegrity)
      {
        Log.d(SafetyNetCheckerActivity.getTag(), "SafetyNet req success: ctsProfileMatch:" + ctsProfileMatch + " and basicIntegrity, " + basicIntegrity);
        SafetyNetCheckerActivity.setLoading(SafetyNetCheckerActivity.this, false);
        // The displayed values come from the helper's last response, not from the two booleans,
        // which are only logged.
        SafetyNetResponse response = SafetyNetCheckerActivity.getSafetyNetHelper(SafetyNetCheckerActivity.this).getLastResponse();
        SafetyNetCheckerActivity.showResults(SafetyNetCheckerActivity.this, response);
      }
    });
  }
  
  public static final SafetyNetHelper getSafetyNetHelper(SafetyNetCheckerActivity paramSafetyNetCheckerActivity)
  {
    return paramSafetyNetCheckerActivity.safetyNetHelper;
  }
  
  /**
   * Builds a summary from errorCode. Code 999 reports a failed request, while 1000 to 1002 report
   * a successful request whose response then failed a check. Any other code, such as the 0 passed
   * from onCreate, leaves the summary empty, so only the raw message carries information.
   */
  private final void showError(int errorCode, String errorMessage)
  {
    Log.e(TAG, errorMessage);
    StringBuilder localStringBuilder = new StringBuilder();
    switch (errorCode)
    {
    case 999: 
      localStringBuilder.append("SafetyNet request failed\n");
      localStringBuilder.append("(This could be a networking issue.)\n");
      break;
    case 1000: 
      localStringBuilder.append("SafetyNet request: success\n");
      localStringBuilder.append("Response signature validation: error\n");
      break;
    case 1001: 
      localStringBuilder.append("SafetyNet request: success\n");
      localStringBuilder.append("Response validation: fail\n");
      break;
    case 1002: 
      localStringBuilder.append("SafetyNet request: success\n");
      localStringBuilder.append("Response signature validation: fail\n");
    }
    // Switches the details card to its error panel and hides success data from an earlier run.
    getCachedView(R.id.cvDetails).setVisibility(View.VISIBLE);
    getCachedView(R.id.llSuccessData).setVisibility(View.GONE);
    getCachedView(R.id.llErrorData).setVisibility(View.VISIBLE);
    results.setText(localStringBuilder.toString());
    resultsNote.setText("Error Msg:\n" + errorMessage);
  }
  
  public static final void showError(SafetyNetCheckerActivity paramSafetyNetCheckerActivity, int paramInt, String paramString)
  {
    paramSafetyNetCheckerActivity.showError(paramInt, paramString);
  }
  
  public static final void showResults(SafetyNetCheckerActivity paramSafetyNetCheckerActivity, SafetyNetResponse paramSafetyNetResponse)
  {
    paramSafetyNetCheckerActivity.showResults(paramSafetyNetResponse);
  }
  
  /**
   * Fills the success panel. The device status and the status icon both follow the CTS profile
   * match alone, and basic integrity only sets its own row. The signature row reads Success
   * whenever getResponseSignature() is non-null. Example: ctsProfileMatch true with basicIntegrity
   * false gives a passed device status and the pass icon, while the basic integrity row turns red.
   */
  private final void showResults(SafetyNetResponse response)
  {
    // safety_results is formatted with the two booleans in this order, so the string's
    // placeholders must follow the same order.
    results.setText(getString(R.string.safety_results, response.isCtsProfileMatch(), response.isBasicIntegrity()));
    resultsNote.setText(R.string.safety_results_note);
    getCachedView(R.id.llSuccessData).setVisibility(View.VISIBLE);
    getCachedView(R.id.llErrorData).setVisibility(View.GONE);
    // Hides the initial button and shows the result area, so later runs start from tvRunTest.
    getCachedView(R.id.tvRunTestInit).setVisibility(View.GONE);
    getCachedView(R.id.llResult).setVisibility(View.VISIBLE);
    getCachedView(R.id.cvDetails).setVisibility(View.VISIBLE);
    ((TextView)getCachedView(R.id.tvCtsProfileMatch)).setText(response.isCtsProfileMatch() ? "Success" : "Failed");
    ((TextView)getCachedView(R.id.tvBasicIntegrity)).setText(response.isBasicIntegrity() ? "Success" : "Failed");
    ((TextView)getCachedView(R.id.tvResponseSignature)).setText(response.getResponseSignature() == null ? "Failed" : "Success");
    ((TextView)getCachedView(R.id.tvDeviceStatus)).setText(response.isCtsProfileMatch() ? "Passed" : "Failed");
    boolean ctsProfileMatch = response.isCtsProfileMatch();
    getCachedView(R.id.ivStatus).setBackgroundResource(ctsProfileMatch ? R.drawable.bg_pass : R.drawable.bg_fail);
    ((ImageView)getCachedView(R.id.ivStatus)).setImageResource(ctsProfileMatch ? R.drawable.pass : R.drawable.fail);
    ((TextView)getCachedView(R.id.tvCtsProfileMatch)).setTextColor(ContextCompat.getColor(this, response.isCtsProfileMatch() ? R.color.pass : R.color.fail));
    ((TextView)getCachedView(R.id.tvBasicIntegrity)).setTextColor(ContextCompat.getColor(this, response.isBasicIntegrity() ? R.color.pass : R.color.fail));
    ((TextView)getCachedView(R.id.tvResponseSignature)).setTextColor(ContextCompat.getColor(this, response.getResponseSignature() != null ? R.color.pass : R.color.fail));
    ((TextView)getCachedView(R.id.tvDeviceStatus)).setTextColor(ContextCompat.getColor(this, !response.isCtsProfileMatch() ? R.color.fail : R.color.pass));
    getCachedView(R.id.cvDetails).setVisibility(View.VISIBLE);
  }
  
  private final void setLoading(boolean loading)
  {
    // When loading starts, the result area and the initial
    // run button are also hidden, so a second request cannot be started from them. When loading
    // stops, only the loader changes, and each callback decides what to show next.
    getCachedView(R.id.loader).setVisibility(loading ? View.VISIBLE : View.GONE);
    if (loading)
    {
      getCachedView(R.id.llResult).setVisibility(View.GONE);
      getCachedView(R.id.tvRunTestInit).setVisibility(View.GONE);
    }
  }
  
  public static final void setLoading(SafetyNetCheckerActivity paramSafetyNetCheckerActivity, boolean paramBoolean)
  {
    paramSafetyNetCheckerActivity.setLoading(paramBoolean);
  }
  
  public static final void finishFromAd(SafetyNetCheckerActivity paramSafetyNetCheckerActivity)
  {
    paramSafetyNetCheckerActivity.finishActivity();
  }
  
  public static final void startRequestFrom(SafetyNetCheckerActivity paramSafetyNetCheckerActivity)
  {
    paramSafetyNetCheckerActivity.startRequest();
  }
  
  // Looks views up by id once and keeps them for later calls
  public View getCachedView(int id)
  {
    // The map is created on first use.
    if (viewCache == null) {
      viewCache = new HashMap();
    }
    View view = (View)viewCache.get(Integer.valueOf(id));
    // A missing id yields null, and that null is stored too. Because get then returns null again,
    // the lookup is repeated on every call for that id.
    if (view == null)
    {
      view = findViewById(id);
      viewCache.put(Integer.valueOf(id), view);
    }
    return view;
  }
  
  @Override
  public void onBackPressed()
  {
    // The ad is shown only when it exists and it has loaded. In that case the activity
    // finishes from the listener's onAdClosed() callback instead of from super.onBackPressed(), so closing
    // the ad is what ends the screen. The field is cleared there first so that a later back press
    // goes straight to the default handling.
    if (getInterstitialAd() != null)
    {
      InterstitialAd interstitialAd = getInterstitialAd();
      if (interstitialAd.isLoaded())
      {
        interstitialAd.show();
        interstitialAd.setAdListener(new AdListener()
        {
          @Override
          public void onAdClosed()
          {
            super.onAdClosed();
            SafetyNetCheckerActivity.this.setInterstitialAd(null);
            SafetyNetCheckerActivity.finishFromAd(SafetyNetCheckerActivity.this);
          }
        });
        return;
      }
    }
    super.onBackPressed();
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_safetynet);
    // The toolbar is also fetched through the cache, so it enters the map before initViews runs.
    Toolbar toolbar = (Toolbar)getCachedView(R.id.toolbar);
    toolbar.setContentInsetStartWithNavigation(0);
    setSupportActionBar(toolbar);
    androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
    // The helper must exist before either run button can be clicked. It is built from the static
    // key.
    safetyNetHelper = new SafetyNetHelper(apiKey);
    Log.d(TAG, "AndroidAPIKEY: " + AppUtils.getAndroidApiKey(this) + ";" + getPackageName());
    // initViews must run before the check below, because showError writes to the text views it
    // binds.
    initViews();
    // Without Play Services the error panel is shown at once, but the run buttons stay wired, so a
    // request can still be started.
    if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
      showError(0, "GooglePlayServices is not available on this device.\n\nThis SafetyNet test will not work");
    }
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // The up arrow goes through onBackPressed, so the interstitial path applies to it as well. The
    // result of super is still returned.
    if ((item != null) && (item.getItemId() == android.R.id.home)) {
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }
  
  static
  {
    new Companion(null);
    // Static values shared by every instance of the screen.
    TAG = "SafetyNetHelper";
    apiKey = "YOUR_SAFETYNET_API_KEY";
  }
  
  public static final class Companion
  {
    private Companion() {}
    
    public Companion(DefaultConstructorMarker marker)
    {
      this();
    }
  }
}
