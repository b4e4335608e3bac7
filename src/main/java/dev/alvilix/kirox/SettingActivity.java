/*
 * Backs up and restores the app database file "my_data.db" by copying it between the app's
 * database path and a kirox folder on external storage. Each button first asks for confirmation
 * through showDialog, whose task number decides which copy runs. The copy runs on a new thread
 * behind a spinner that ignores Back and Search, and every outcome is posted through handler to
 * show a result dialog. A successful restore sets reloadDB and clears Model's cached page colours.
 * The flag goes back to the caller as the "reloadDB" extra when the user leaves by the back button
 * or the Back key.
 */
package dev.alvilix.kirox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class SettingActivity extends Activity{
	Model model;
	/**
	 * This Handler is created with the activity, on the UI thread, so the runnables the worker
	 * threads post can dismiss and show dialogs.
	 */
	private Handler handler = new Handler();
	/**
	 * Set only after a successful restore, and never reset while this activity lives.
	 */
	boolean reloadDB = false;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);
		model = new Model(getApplicationContext());
	}

	public void clickBackUp(View v){
		Log.d("", "clickBackUp");
		// Task 1 runs writeBackUpFile once the user confirms.
		showDialog("現在のデータをバックアップします。保存先：内部ストレージまたは外部SD/kirox/my_data.db", "OK", "Cancel", 1);
	}

	public void clickRestore(View v){
		Log.d("", "clickRestore");
		showDialog("バックアップファイルからデータを復元します。読み込み先：内部ストレージまたは外部SD/kirox/my_data.db", "OK", "Cancel", 2);
	}

    /**
     * Task 1 backs up and task 2 restores. Any other value, such as the 0 used for result
     * messages, makes the positive button only close the dialog.
     */
    public void showDialog(String message, String okText, String noText, final int task) {
    	AlertDialog.Builder ad;
        ad = new AlertDialog.Builder(this);
        ad.setMessage(message);
        ad.setPositiveButton(okText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                switch(task){
                case 1:
                	writeBackUpFile();
                	break;
                case 2:
                	readBackUpFile();
                	break;
                default:
                	break;
                }
                dialog.dismiss();
            }
        });
        ad.setNegativeButton(noText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        ad.show();
    }

	public void writeBackUpFile(){

		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage( "データをバックアップ中" );
		progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
				// Consuming Back and Search stops the user from dismissing the spinner while the
				// copy runs. Other keys keep their default handling.
				if( KeyEvent.KEYCODE_SEARCH == keyCode || KeyEvent.KEYCODE_BACK == keyCode){
					return true;
				}
				return false;
			}
		});
		progressDialog.show();

		Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					// Pauses one second before copying. If the thread is interrupted, the trace is
					// printed and the copy goes ahead anyway.
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				try{
				    String filePathFrom = getDatabasePath("my_data.db").getPath(); // データベースファイルのパス
				    String filePathTo = Environment.getExternalStorageDirectory().getPath() + "/kirox/" + "my_data.db"; // バックアップファイルのパス
				    File file = new File(filePathTo);
				    File directory = file.getParentFile();
				    // The result of mkdirs is not checked. If the folder cannot be created,
				    // opening the output stream throws FileNotFoundException, which the first
				    // catch handles.
				    if(!directory.exists()){ directory.mkdirs(); } // ディレクトリが無ければ作成
				    try (FileInputStream fisFrom = new FileInputStream(filePathFrom);
				         FileOutputStream fosTo = new FileOutputStream(filePathTo)) {
				    	FileChannel fcFrom = fisFrom.getChannel();
				    	FileChannel fcTo = fosTo.getChannel();
				    	// Copies the whole file from position 0. The try-with-resources block
				    	// closes both streams before the success dialog is posted.
				    	fcFrom.transferTo(0, fcFrom.size(), fcTo);
				    }
					handler.post(new Runnable(){
						@Override
						public void run() {
							progressDialog.dismiss();
							showDialog("バックアップが完了しました。", "", "Close", 0);// dummy task id...
						}
					});

				} catch( FileNotFoundException e ){
					// FileNotFoundException is a subclass of IOException and is caught first, so
					// an unreachable path gets its own storage message.
					handler.post(new Runnable(){
						@Override
						public void run() {
							handler.post(new Runnable(){
								@Override
								public void run() {
									progressDialog.dismiss();
									showDialog("SDカードにアクセスできません。SDカードが装着されている事、PCに接続されていない事を確認してください。", "", "Close", 0);// dummy
								}
							});
						}
					});
				    e.printStackTrace();
				}catch( IOException e ){
					handler.post(new Runnable(){
						@Override
						public void run() {
							progressDialog.dismiss();
							showDialog("処理中にエラーが発生しました。", "", "Close", 0);// dummy
						}
					});
				}
			}
		});
		thread.start();
	}

	/**
	 * Restores in the reverse direction of writeBackUpFile, using a temporary "-restore" file
	 * beside the database and no initial pause.
	 */
	public void	readBackUpFile(){
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage( "データを復元中" );
		progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
				if( KeyEvent.KEYCODE_SEARCH == keyCode || KeyEvent.KEYCODE_BACK == keyCode){
					return true;
				}
				return false;
			}
		});
		progressDialog.show();

		Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					String filePathFrom = Environment.getExternalStorageDirectory().getPath() + "/kirox/" + "my_data.db"; // バックアップファイルのパス
					String filePathTo = getDatabasePath("my_data.db").getPath(); // データベースファイルのパス
				    File file = new File(filePathFrom);
				    // The backup is copied beside the database first, so a failed copy leaves the data as it was.
				    try (FileInputStream fisFrom = new FileInputStream(filePathFrom);
				         FileOutputStream fosTo = new FileOutputStream(filePathTo + "-restore")) {
				    	FileChannel fcFrom = fisFrom.getChannel();
				    	FileChannel fcTo = fosTo.getChannel();
				    	fcFrom.transferTo(0, fcFrom.size(), fcTo);
				    }
				    // deleteDatabase also removes the database's side files, such as its journal,
				    // so the renamed copy does not sit next to the old database's files.
				    if(file.exists()){ deleteDatabase("my_data.db"); }
				    new File(filePathTo + "-restore").renameTo(new File(filePathTo));

				    // Tells the caller, through clickBack or the Back key, that the database file
				    // was replaced.
				    reloadDB = true;

					handler.post(new Runnable(){
						@Override
						public void run() {
							// The cached page colours are of the replaced database; they are read again.
							Model.pageColorDic = null;
							progressDialog.dismiss();
							showDialog("データを復元しました。", "", "Close", 0);// dummy task id
						}
					});
				} catch( FileNotFoundException e ){
					// A missing backup fails when its stream is opened, before anything is
					// deleted, so the current database stays in place.
					handler.post(new Runnable(){
						@Override
						public void run() {
							handler.post(new Runnable(){
								@Override
								public void run() {
									progressDialog.dismiss();
									showDialog("バックアップファイルが見つかりません。ファイルを以下のディレクトリ（場所）に配置してください。ディレクトリ：内部ストレージまたは外部SD/kirox/my_data.db", "", "Close", 0);// dummy
								}
							});
						}
					});
				    e.printStackTrace();
				}catch( IOException e ){
					// An I/O error here happens before the delete-and-rename step, so the current
					// database file has not been touched.
					handler.post(new Runnable(){
						@Override
						public void run() {
							progressDialog.dismiss();
							showDialog("処理中にエラーが発生しました。", "", "Close", 0);// dummy task id
						}
					});
				    e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/**
	 * Returns RESULT_OK with the reloadDB flag and closes the screen.
	 */
	public void clickBack(View v){
		Intent intent = new Intent();
		intent.putExtra("reloadDB", reloadDB);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is set before the default Back handling finishes the activity, so the caller
		// receives the flag on this path too.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("reloadDB", reloadDB);
			setResult(Activity.RESULT_OK, intent);
		}
		return(super.onKeyDown(keyCode, event));
	}
}
