package dev.alvilix.kirox;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * Shows the app's information with no title bar; a first launch also shows the welcome line.
 */
public class InfoActivity extends Activity {
	
	@Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Must come before setContentView: the platform throws when a window feature is requested
      // after content has been added.
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.info);
      if(getIntent().getBooleanExtra("firstOpen", false)){
    	  findViewById(R.id.welcome).setVisibility(View.VISIBLE);
      }
  }
}
