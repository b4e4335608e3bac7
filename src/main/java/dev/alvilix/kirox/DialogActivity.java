/*
 * Shows a small confirmation or copy/cut/paste dialog and reports the user's choice to the caller.
 * The caller picks the dialog with the "task" extra, which selects the layout, the message text
 * and the buttons that are enabled. Each button returns RESULT_OK with a "task" extra; the copy,
 * cut and paste buttons also return the compo and position they received.
 */
package dev.alvilix.kirox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import dev.alvilix.kirox.compo.Compo;

public class DialogActivity extends Activity {

	/**
	 * Task codes 1-3 are confirmations that share the plain dialog layout.
	 */
	public static final int DELETE_VALUE = 1;
	public static final int EMPTY_TRUSH = 2;
	public static final int DELETE_WELCOME = 3;	
	
	/**
	 * COPY_CUT_PASTE opens the menu. COPY, CUT and PASTE are only sent back as results and are
	 * never read as input here.
	 */
	public static final int COPY_CUT_PASTE = 11;
	public static final int COPY = 12;
	public static final int CUT = 13;
	public static final int PASTE = 14;
		
	public int task;
	Compo compo;
	int position;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		task =  intent.getIntExtra("task", 0);
		
		// Any task below 11, including the default 0, uses the confirmation layout; task 11 uses
		// the copy menu layout.
		if (task < COPY_CUT_PASTE) {
			
			setContentView(R.layout.dialog);
			
		} else if (task == COPY_CUT_PASTE) {
			
			setContentView(R.layout.dialog_copy);
		}
		
		if (task == DELETE_VALUE) {
			
			compo = (Compo) intent.getSerializableExtra("compo");
			
			String message = "データを消去します。";		
			// The compo must hold at least one value, because the subtitle reads the date of the
			// first one.
			String subMessage = compo.title + "：" + compo.valueAry.get(0).date;
			
			TextView messageTV = (TextView) this.findViewById(R.id.message);
			TextView subMessageTV = (TextView) this.findViewById(R.id.sub_message);		
			
			messageTV.setText(message);
			subMessageTV.setText(subMessage);
			
		} else if (task == EMPTY_TRUSH) {
			
			String message = "ゴミ箱内のデータを消去します。";		
			String subMessage = "";
		
			TextView messageTV = (TextView) this.findViewById(R.id.message);
			TextView subMessageTV = (TextView) this.findViewById(R.id.sub_message);		
		
			messageTV.setText(message);
			subMessageTV.setText(subMessage);
			
		} else if (task == DELETE_WELCOME) {
			
			TextView messageTV = (TextView) this.findViewById(R.id.message);
			TextView subMessageTV = (TextView) this.findViewById(R.id.sub_message);		
		
			messageTV.setText("サンプルとナビを削除します。");
			subMessageTV.setText("1・2ページのサンプルとナビをゴミ箱へ移動します。");
			
		} else if (task == COPY_CUT_PASTE) {
						
			compo = (Compo) intent.getSerializableExtra("compo");
			position =  intent.getIntExtra("position", 0);
			
			Button copy = (Button) this.findViewById(R.id.btn_copy);
			Button cut = (Button) this.findViewById(R.id.btn_cut);
			Button paste = (Button) this.findViewById(R.id.btn_paste);
			
			// Copy and cut are greyed out and made unclickable when the compo has no record to
			// take.
			if (!compo.existRecord()) {
				
		        copy.setTextColor(Color.DKGRAY);
		        copy.setBackgroundResource(R.drawable.btn_stateful_04);
		        copy.setClickable(false);
		        
		        cut.setTextColor(Color.DKGRAY);
		        cut.setBackgroundResource(R.drawable.btn_stateful_04);
		        cut.setClickable(false);
			}

	        // Paste is only available while InputActivity holds something in its static clipBoad.
	        if (InputActivity.clipBoad == null) {
	        	
		        paste.setTextColor(Color.DKGRAY);
		        paste.setBackgroundResource(R.drawable.btn_stateful_04);
		        paste.setClickable(false);
	        }
		}
	}
	
	
	/**
	 * Returns the task code that opened the dialog, so the caller knows which action was
	 * confirmed.
	 */
	public void clickOK(View v) {

		Intent intent = new Intent();
		intent.putExtra("task", task);
		setResult(RESULT_OK, intent);	
		finish();
	}
	
	
	/**
	 * No result is set, so the caller receives the platform's default RESULT_CANCELED.
	 */
	public void clickCancel(View v) {

		finish();
	}
	
	
	/**
	 * Sends back the compo and position unchanged; the caller performs the actual copy.
	 */
	public void clickCopy(View v) {

		Intent intent = new Intent();
		intent.putExtra("task", COPY);
		intent.putExtra("compo", compo);
		intent.putExtra("position", position);
		setResult(RESULT_OK, intent);	
		finish();			
	}
	
	
	public void clickCut(View v) {

		Intent intent = new Intent();
		intent.putExtra("task", CUT);
		intent.putExtra("compo", compo);
		intent.putExtra("position", position);
		setResult(RESULT_OK, intent);	
		finish();			
	}
	
	
	public void clickPaste(View v) {

		Intent intent = new Intent();
		intent.putExtra("task", PASTE);
		intent.putExtra("compo", compo);
		intent.putExtra("position", position);
		setResult(RESULT_OK, intent);	
		finish();			
	}
}
