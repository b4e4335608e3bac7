/*
 * Shows the manual layout in a window without a title bar, and does nothing else.
 */
package dev.alvilix.kirox;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class ManualActivity extends Activity {
	
	@Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.manual);
  }
}
