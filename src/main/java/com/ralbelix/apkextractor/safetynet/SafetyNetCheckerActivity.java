package com.ralbelix.apkextractor.safetynet;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.ralbelix.apkextractor.AppUtils;
import com.ralbelix.apkextractor.BaseActivityWithAds;
import com.ralbelix.apkextractor.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SafetyNetCheckerActivity
  extends BaseActivityWithAds
{
  private static String apiKey;
  private static String TAG;
  private SafetyNetHelper safetyNetHelper;
  private HashMap viewCache;
  private TextView results;
  private TextView resultsNote;
  
  public static final String getTag()
  {
    return TAG;
  }
  
  private final void initViews()
  {
    results = ((TextView)findViewById(R.id.results));
    resultsNote = ((TextView)findViewById(R.id.resultsNote));
    // The result area and loader start hidden. In this first state, only tvRunTestInit is offered.
    LinearLayout linearLayout = (LinearLayout)getCachedView(R.id.llResult);
    linearLayout.setVisibility(8);
    ProgressBar progressBar = (ProgressBar)getCachedView(R.id.loader);
    progressBar.setVisibility(8);
    ((TextView)getCachedView(R.id.tvRunTest)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        // Hiding the previous results before the new request starts means stale values are never
        // shown while the loader is visible.
        LinearLayout resultLayout = (LinearLayout)SafetyNetCheckerActivity.this.getCachedView(R.id.llResult);
        resultLayout.setVisibility(8);
        SafetyNetCheckerActivity.startRequestFrom(SafetyNetCheckerActivity.this);
      }
    });
    ((TextView)getCachedView(R.id.tvRunTestInit)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        TextView runTestInit = (TextView)SafetyNetCheckerActivity.this.getCachedView(R.id.tvRunTestInit);
        runTestInit.setVisibility(8);
        SafetyNetCheckerActivity.startRequestFrom(SafetyNetCheckerActivity.this);
      }
    });
    TextView textView = (TextView)getCachedView(R.id.tvDeviceName);
    textView.setText(Html.fromHtml("Your <b>" + Build.MODEL + "</b>"));
    Object localObject = (CardView)getCachedView(R.id.cvDetails);
    ((CardView)localObject).setVisibility(8);
    loadInterstitial();
    localObject = (CardView)getCachedView(R.id.cvAdsContainer);
    loadNativeAd((CardView)localObject);
  }
  
  private final void finishActivity()
  {
    finish();
  }
  
  private final void startRequest()
  {
    setLoading(true);
    CardView localCardView = (CardView)getCachedView(R.id.cvDetails);
    // The details card is hidden for the length of the request and shown again by showError or
    // showResults.
    localCardView.setVisibility(8);
    Log.d(TAG, "SafetyNet start request");
    SafetyNetHelper localSafetyNetHelper = safetyNetHelper;
    // Both callbacks turn the loader off first, so the progress bar never stays up after a reply.
    // A failed request shows tvRunTestInit again so the user can retry. A successful one reads the
    // response back from the helper rather than from the callback arguments.
    localSafetyNetHelper.request(this, new SafetyNetHelper.Callback()
    {
      @Override
      public void onError(int errorCode, String errorMessage)
      {
        SafetyNetCheckerActivity.setLoading(SafetyNetCheckerActivity.this, false);
        SafetyNetCheckerActivity.showError(SafetyNetCheckerActivity.this, errorCode, errorMessage);
        TextView runTestInit = (TextView)SafetyNetCheckerActivity.this.getCachedView(R.id.tvRunTestInit);
        runTestInit.setVisibility(0);
      }
      
      @Override
      public void onSuccess(boolean ctsProfileMatch, boolean basicIntegrity)
      {
        Log.d(SafetyNetCheckerActivity.getTag(), "SafetyNet req success: ctsProfileMatch:" + ctsProfileMatch + " and basicIntegrity, " + basicIntegrity);
        SafetyNetCheckerActivity.setLoading(SafetyNetCheckerActivity.this, false);
        SafetyNetCheckerActivity activity = SafetyNetCheckerActivity.this;
        // The values shown come from getLastResponse(). This relies on the helper having stored
        // that response before it calls onSuccess.
        SafetyNetHelper helper = SafetyNetCheckerActivity.getSafetyNetHelper(activity);
        SafetyNetResponse response = helper.getLastResponse();
        SafetyNetCheckerActivity.showResults(activity, response);
      }
    });
  }
  
  public static final SafetyNetHelper getSafetyNetHelper(SafetyNetCheckerActivity paramSafetyNetCheckerActivity)
  {
    return paramSafetyNetCheckerActivity.safetyNetHelper;
  }
  
  private final void showError(int paramInt, String paramString)
  {
    Log.e(TAG, paramString);
    StringBuilder localStringBuilder = new StringBuilder();
    // Codes 999 to 1002 each add two lines to the summary. Any other code leaves the summary text
    // empty, and only the "Error Msg" note is shown.
    switch (paramInt)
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
    // An error always shows the details card with the error block, and hides the success block.
    // This keeps values from an earlier success from staying on screen next to the error.
    CardView cardView = (CardView)getCachedView(R.id.cvDetails);
    cardView.setVisibility(0);
    LinearLayout linearLayout = (LinearLayout)getCachedView(R.id.llSuccessData);
    linearLayout.setVisibility(8);
    linearLayout = (LinearLayout)getCachedView(R.id.llErrorData);
    linearLayout.setVisibility(0);
    TextView localTextView = results;
    localTextView.setText(localStringBuilder.toString());
    localTextView = resultsNote;
    localTextView.setText("Error Msg:\n" + paramString);
  }
  
  public static final void showError(SafetyNetCheckerActivity paramSafetyNetCheckerActivity, int paramInt, String paramString)
  {
    paramSafetyNetCheckerActivity.showError(paramInt, paramString);
  }
  
  public static final void showResults(SafetyNetCheckerActivity paramSafetyNetCheckerActivity, SafetyNetResponse paramSafetyNetResponse)
  {
    paramSafetyNetCheckerActivity.showResults(paramSafetyNetResponse);
  }
  
  private final void showResults(SafetyNetResponse paramSafetyNetResponse)
  {
    TextView localTextView = results;
    // The format arguments are filled from the two response flags, in the order ctsProfileMatch,
    // then basicIntegrity.
    localTextView.setText(getString(R.string.safety_results, new Object[] { paramSafetyNetResponse.isCtsProfileMatch(), paramSafetyNetResponse.isBasicIntegrity() }));
    localTextView = resultsNote;
    localTextView.setText(R.string.safety_results_note);
    LinearLayout linearLayout = (LinearLayout)getCachedView(R.id.llSuccessData);
    linearLayout.setVisibility(0);
    linearLayout = (LinearLayout)getCachedView(R.id.llErrorData);
    linearLayout.setVisibility(8);
    localTextView = (TextView)getCachedView(R.id.tvRunTestInit);
    // The initial run button is hidden after a success. From then on, only tvRunTest inside the
    // result area starts another request.
    localTextView.setVisibility(8);
    linearLayout = (LinearLayout)getCachedView(R.id.llResult);
    linearLayout.setVisibility(0);
    CardView cardView = (CardView)getCachedView(R.id.cvDetails);
    cardView.setVisibility(0);
    localTextView = (TextView)getCachedView(R.id.tvCtsProfileMatch);
    localTextView.setText(paramSafetyNetResponse.isCtsProfileMatch() ? "Success" : "Failed");
    localTextView = (TextView)getCachedView(R.id.tvBasicIntegrity);
    localTextView.setText(paramSafetyNetResponse.isBasicIntegrity() ? "Success" : "Failed");
    localTextView = (TextView)getCachedView(R.id.tvResponseSignature);
    // A null response signature shows as "Failed", and any other value as "Success". The text
    // colour below follows the same rule.
    localTextView.setText(paramSafetyNetResponse.getResponseSignature() == null ? "Failed" : "Success");
    localTextView = (TextView)getCachedView(R.id.tvDeviceStatus);
    // Device status depends only on ctsProfileMatch; basicIntegrity has no effect on it. The
    // status image and its background use the same flag.
    localTextView.setText(paramSafetyNetResponse.isCtsProfileMatch() ? "Passed" : "Failed");
    boolean bool = paramSafetyNetResponse.isCtsProfileMatch();
    ((ImageView)getCachedView(R.id.ivStatus)).setBackgroundResource(bool ? R.drawable.bg_pass : R.drawable.bg_fail);
    ((ImageView)getCachedView(R.id.ivStatus)).setImageResource(bool ? R.drawable.pass : R.drawable.fail);
    ((TextView)getCachedView(R.id.tvCtsProfileMatch)).setTextColor(ContextCompat.getColor(this, paramSafetyNetResponse.isCtsProfileMatch() ? R.color.pass : R.color.fail));
    ((TextView)getCachedView(R.id.tvBasicIntegrity)).setTextColor(ContextCompat.getColor(this, paramSafetyNetResponse.isBasicIntegrity() ? R.color.pass : R.color.fail));
    ((TextView)getCachedView(R.id.tvResponseSignature)).setTextColor(ContextCompat.getColor(this, paramSafetyNetResponse.getResponseSignature() != null ? R.color.pass : R.color.fail));
    ((TextView)getCachedView(R.id.tvDeviceStatus)).setTextColor(ContextCompat.getColor(this, !paramSafetyNetResponse.isCtsProfileMatch() ? R.color.fail : R.color.pass));
    cardView = (CardView)getCachedView(R.id.cvDetails);
    cardView.setVisibility(0);
  }
  
  private final void setLoading(boolean paramBoolean)
  {
    ProgressBar localProgressBar = (ProgressBar)getCachedView(R.id.loader);
    // 0 and 8 are View.VISIBLE and View.GONE. When loading starts, the result area and the initial
    // run button are also hidden, so a second request cannot be started from them. When loading
    // stops, only the loader changes, and each callback decides what to show next.
    int i = paramBoolean ? 0 : 8;
    localProgressBar.setVisibility(i);
    if (paramBoolean)
    {
      LinearLayout localLinearLayout = (LinearLayout)getCachedView(R.id.llResult);
      localLinearLayout.setVisibility(8);
      TextView localTextView = (TextView)getCachedView(R.id.tvRunTestInit);
      localTextView.setVisibility(8);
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
  public View getCachedView(int paramInt)
  {
    // The map is created on first use. A null lookup result is stored too, but it is treated as a
    // miss on the next call, so that id is searched again.
    if (viewCache == null) {
      viewCache = new HashMap();
    }
    View localView2 = (View)viewCache.get(Integer.valueOf(paramInt));
    View localView1 = localView2;
    if (localView2 == null)
    {
      localView1 = findViewById(paramInt);
      viewCache.put(Integer.valueOf(paramInt), localView1);
    }
    return localView1;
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
      InterstitialAd localL = getInterstitialAd();
      if (localL.isLoaded())
      {
        localL = getInterstitialAd();
        localL.show();
        localL = getInterstitialAd();
        localL.setAdListener(new AdListener()
        {
          @Override
          public void onAdClosed()
          {
            super.onAdClosed();
            SafetyNetCheckerActivity.this.setInterstitialAd((InterstitialAd)null);
            SafetyNetCheckerActivity.finishFromAd(SafetyNetCheckerActivity.this);
          }
        });
        return;
      }
    }
    super.onBackPressed();
  }
  
  @Override
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.activity_safetynet);
    Toolbar localToolbar = (Toolbar)getCachedView(R.id.toolbar);
    localToolbar.setContentInsetStartWithNavigation(0);
    setSupportActionBar((Toolbar)getCachedView(R.id.toolbar));
    androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
    // The helper has to exist before initViews, because both click handlers and startRequest use
    // it without a null check.
    safetyNetHelper = new SafetyNetHelper(apiKey);
    String tag = TAG;
    Log.d(tag, "AndroidAPIKEY: " + AppUtils.getAndroidApiKey(this) + ";" + getPackageName());
    initViews();
    // A nonzero result from this check sends error code 0 to showError. No case matches 0, so the
    // builder stays empty and only the note text carries the message. The request buttons stay
    // usable afterwards.
    if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) != 0) {
      showError(0, "GooglePlayServices is not available on this device.\n\nThis SafetyNet test will not work");
    }
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    // 16908332 is android.R.id.home
    if ((paramMenuItem != null) && (paramMenuItem.getItemId() == 16908332)) {
      // Up navigation follows the same route as the back button, so the interstitial gets the same
      // chance to appear.
      onBackPressed();
    }
    return super.onOptionsItemSelected(paramMenuItem);
  }
  
  static
  {
    new Companion(null);
    // The log tag is shared by this activity and the callbacks through getTag().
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
