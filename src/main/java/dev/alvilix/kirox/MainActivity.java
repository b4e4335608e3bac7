/*
 * Shows the main screen, a grid of compos for one page on one date, where page -1 acts as the
 * trash. onCreate reads the saved page or the notification extras, builds the model, the adapter
 * and the sortable layout, and wires the date box and the top box flick. Other screens are opened
 * with startActivityForResult, and onActivityResult writes their results through the model and
 * into the adapter's compoAry. The adapter's timer is shared state: it is cancelled and set to
 * null on pause, focus loss, drops, date changes and reloads, and restarted only when a compo
 * needs it.
 */
package dev.alvilix.kirox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import dev.alvilix.kirox.compo.Cigger;
import dev.alvilix.kirox.compo.Compo;
import dev.alvilix.kirox.compo.CountDown;
import dev.alvilix.kirox.compo.Launcher;
import dev.alvilix.kirox.compo.Reminder;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MainActivity extends Activity implements ItemClickCallBack{

	/**
	 * Compared with the "appVersion" preference in info(); raising it makes the info screen open
	 * once more, with firstOpen false, on the next launch.
	 */
	final static int APP_VERSION = 8;
	
	MyAdapter myAdapter;
	Model model;
	TextView dateView;
	TextView dowView;
	TextView pageNum;
	LinearLayout dateBox;
	AdView adView;
	LinearLayout adLayout;
	
	/**
	 * The preference file is named "Kirox"; every put through the shared editor below is followed
	 * by commit.
	 */
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	
	/**
	 * Holds the grid (mGridView), the top box and the drag position mDragPos that the page-drop
	 * result reads.
	 */
	private SortableListViewLayout mLayout;
	
	
	/**
	 * Set on ACTION_DOWN and ACTION_UP by FlickTouchListener; their difference decides the swipe
	 * direction.
	 */
	float touchDownX;
	float touchUpX;
	/**
	 * Pages start at 1 and -1 is the trash; setPageDisp lights indicator index selectedPage-1, and
	 * index 8 for the trash.
	 */
	int selectedPage = 1;
	/**
	 * Grid position of the compo last acted on; the edit and welcome-delete results use it, so it
	 * must be set before those screens open.
	 */
	int selectedGrid;
	/**
	 * The displayed day, shared with the adapter through setDate.
	 */
	Date date = new Date();
	boolean fromNotification = false;
	public ArrayList<View> pageDisp;
	/**
	 * True while the top box is compact (wrap content with tob_high hidden), false while it is
	 * 120dp tall.
	 */
	boolean resized = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // The title feature must be requested before setContentView, or Android throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.main);
	    model = new Model(this);
	    
	    pref = getSharedPreferences("Kirox", MODE_PRIVATE);
	    editor = pref.edit();
	    
	    Intent intentMain = getIntent();
	    // Stays 0 unless a notification supplies the compo to scroll to.
	    long compoID=0;
	    fromNotification = intentMain.getBooleanExtra("fromNotification", false);
	    if(fromNotification){
	    	compoID = intentMain.getLongExtra("compoID", 0);
	    	selectedPage = intentMain.getIntExtra("page", 1);
	    }else{
	    	selectedPage = pref.getInt("selectedPage", 1);
	    }
	    
	    // A stored version of 0 means a first launch; samples must be written here, before info()
	    // stores APP_VERSION, or this check would no longer see 0.
	    if(pref.getInt("appVersion", 0)==0){
		    model.WriteSamples();
	    }
	    
	    
	    
	    info();
	    
	    
	    
	    // The adapter gets the same Date object and the model so it can load values for that day.
	    myAdapter = new MyAdapter(this, model.getCompoAry(selectedPage, date), date, model);
	    
	    
	    mLayout = (SortableListViewLayout)findViewById(R.id.gridlayout);
	    mLayout.setData(myAdapter);
	    
	    mLayout.setListener(this);
	    
	    dateBox = (LinearLayout)findViewById(R.id.date_box);
	    dateView = (TextView)findViewById(R.id.date_view);
	    dowView = (TextView)findViewById(R.id.dow_view);
	    
	    // While pressed, the date text takes the page's "dark" color and goes back to white on up
	    // or cancel; returning false leaves the event to the view, so the long-press listener
	    // below still fires.
	    dateBox.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
		    	if(ev.getAction()==MotionEvent.ACTION_DOWN){
					// The page number maps to a color key, whose entry in getColorDic holds color
					// resource ids under "dark" and "base".
					int stringColor = getResources().getColor(
							Model.getColorDic().get(Model.getPageColorDic(MainActivity.this).get(selectedPage)).get("dark"));
					dateView.setTextColor(stringColor);
					dowView.setTextColor(stringColor);
		    	}else if(ev.getAction()==MotionEvent.ACTION_UP || ev.getAction()==MotionEvent.ACTION_CANCEL){
		    		dateView.setTextColor(Color.WHITE);
		    		dowView.setTextColor(Color.WHITE);
		    	}
				return false;
			}
	    });
	    
	    setDateView();
	    setTopBoxBtn();
	    
	    pageNum = (TextView)findViewById(R.id.page_num);
	    Typeface tf = Typeface.createFromAsset(getAssets(), "font/Aileron-Bold.otf");

	    pageNum.setTypeface(tf);
	    
	    setPageDisp();
	    
	    // Swipes on the top box move the date by one day.
	    mLayout.getTopBox().setOnTouchListener(new FlickTouchListener());
	    mLayout.getTopBox().setBackgroundResource(
				Model.getColorDic().get(Model.getPageColorDic(this).get(selectedPage)).get("base"));
	    
	    // Scrolls to the compo named in the notification and saves its page, so a later normal
	    // launch opens that page; the flag is then cleared.
	    if(fromNotification){
	    	for(int i=0; i<myAdapter.compoAry.size(); i++){
	    		if(myAdapter.compoAry.get(i).compoID==compoID){
	    			mLayout.mGridView.setSelection(i);
	    			break;
	    		}
	    	}
		    editor.putInt("selectedPage",selectedPage);
		    editor.commit();
		    
		    fromNotification = false;
	    }
	    
	    
	    // A long press returns to today only when another day is shown, zooming the whole screen
	    // in from its center over 250 ms; returning true consumes the press.
	    dateBox.setOnLongClickListener(new View.OnLongClickListener(){

			@Override
			public boolean onLongClick(View v) {
				if (!Util.isToday(date)){
					setDate(new Date());
					setDateView();
					// The first child of the content frame is the layout inflated from
					// R.layout.main.
					ViewGroup mContainer = (ViewGroup)findViewById(android.R.id.content);
					View mView = mContainer.getChildAt(0);
					ScaleAnimation sa = new ScaleAnimation(0f,1f ,0f,1f,mView.getWidth()/2,mView.getHeight()/2);
					sa.setDuration(250L);
					mView.startAnimation(sa);
				}
				return true;
			}
	    	
	    });
	    
	    // Must run after the adapter exists, since it reads compoAry.
	    setMessage();
	    
	    
	    makeDir();
	    
	    adLayout = (LinearLayout)findViewById(R.id.ad_layout);
        // Create an ad.
        adView = new AdView(this);
        // The banner is created in code and placed inside ad_layout before its request is loaded.
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(AdSize.BANNER);
        adLayout.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
	}
	
	
	
	
	
    /**
     * The "kirox" folder is the parent of the my_data.db path on external storage; it is created
     * only if absent, and the mkdirs result is only logged.
     */
    public void makeDir(){
	    String strDirPath = Environment.getExternalStorageDirectory().getPath() + "/kirox/";
	    
	    File file = new File(strDirPath+"my_data.db");
	    File dir = file.getParentFile();
	    if(!dir.exists()){
    		boolean didMkDir = dir.mkdirs();
    		Log.d("","_________didMakeDir : "+didMkDir);
	    }
    }   
	@Override
	protected void onDestroy() {
				super.onDestroy();
	}	
	/**
	 * Stored version 0 opens the info screen with firstOpen true; a lower stored version (say 7
	 * against 8) opens it with firstOpen false. Both cases store APP_VERSION, so each screen shows
	 * once.
	 */
	public void info(){
		if(pref.getInt("appVersion", 0)==0){
		    Intent intent = new Intent(this, InfoActivity.class);
			intent.putExtra("firstOpen", true);
			startActivity(intent);
			editor.putInt("appVersion",APP_VERSION);
			editor.commit();
		}else if(pref.getInt("appVersion", 0)<APP_VERSION){
			Intent intent = new Intent(this, InfoActivity.class);
			intent.putExtra("firstOpen", false);
		    startActivity(intent);
			editor.putInt("appVersion",APP_VERSION);
			editor.commit();
		}
	}
	
	/**
	 * The message view is shown only for an empty list, with a trash-specific text when
	 * selectedPage is -1.
	 */
	public void setMessage(){
		if (myAdapter.compoAry.size()==0){
			TextView tv = (TextView)findViewById(R.id.message);
			tv.setVisibility(View.VISIBLE);
			if (selectedPage==-1){
				tv.setText("ゴミ箱は空です。");
			}else{
				tv.setText("コンポが未登録です。");
			}
		}else{
			findViewById(R.id.message).setVisibility(View.GONE);
		}
	}
	
	
	
	/**
	 * The view's tag holds the grid position as a string, and the compo there is cast to Reminder;
	 * taps are ignored on the trash page. The id returned by recValue is written back into the
	 * first value.
	 */
	public void clickChechBox(View v){
		if(selectedPage>=0){
			selectedGrid = Integer.parseInt(v.getTag().toString());
			Reminder compo = (Reminder)myAdapter.compoAry.get(selectedGrid);
			compo.didClickCheckBoxOnCompo();
			myAdapter.notifyDataSetChanged();
			compo.valueAry.get(0).valueID = model.recValue(compo.valueAry.get(0));
		}		
	}
	
	/**
	 * Same tag lookup as clickChechBox but for a Cigger; after recording its first value the compo
	 * itself is also updated through the model.
	 */
	public void clickCount(View v){
		if(selectedPage>=0){
			selectedGrid = Integer.parseInt(v.getTag().toString());
			Cigger compo = (Cigger)myAdapter.compoAry.get(selectedGrid);
			compo.didClickCount();
			myAdapter.notifyDataSetChanged();
			compo.valueAry.get(0).valueID = model.recValue(compo.valueAry.get(0));
			model.updateCompo(compo);
		}
	}
	
	
	
	
	/**
	 * Handles a notification when the activity already exists: switches to the given page,
	 * reloads, recolors and refreshes the buttons before looking for the compo, then saves the
	 * page.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		fromNotification = intent.getBooleanExtra("fromNotification", false);
	    if(fromNotification){
	    	Log.d("onNewIntent","*****from Notification");
	    	long compoID = intent.getLongExtra("compoID", 0);
	    	selectedPage = intent.getIntExtra("page", 1);
			reloadCompoAry();
		    mLayout.getTopBox().setBackgroundResource(
					Model.getColorDic().get(Model.getPageColorDic(this).get(selectedPage)).get("base"));
		    setPageDisp();
		    setTopBoxBtn();
		    for(int i=0; i<myAdapter.compoAry.size(); i++){
	    		if(myAdapter.compoAry.get(i).compoID==compoID){
	    			// The adapter is re-attached before setSelection scrolls to the matching
	    			// compo.
	    			mLayout.setData(myAdapter);
	    			mLayout.mGridView.setSelection(i);
	    			break;
	    		}
	    	}
		    editor.putInt("selectedPage",selectedPage);
		    editor.commit();
	    }
	}




	/**
	 * The timer is also set to null, because onRestart and onWindowFocusChanged restart it only
	 * when it is null.
	 */
	@Override
	protected void onPause() {
// クロック表示を停止する。
		if(myAdapter.timer!=null){
			myAdapter.timer.cancel();
			myAdapter.timer = null;
		}
		super.onPause();
	}




	@Override
	protected void onRestart() {
		super.onRestart();
// クロック表示を開始する。
		if(myAdapter.timer==null){
			for(Compo compo:myAdapter.compoAry){
				if(compo.needsTimer()){
					myAdapter.setTimer();
					break;
				}
			}
		}
	}




	/**
	 * Gaining focus restarts the timer if a compo needs it, refreshes the page label and clears
	 * InputActivity.clipBoad; losing focus stops the timer.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus==true){
			if(myAdapter.timer==null){
				for(Compo compo:myAdapter.compoAry){
					if(compo.needsTimer()){
						myAdapter.setTimer();
						break;
					}
				}
			}
			
			setPageNum();
			InputActivity.clipBoad = null;
			
			
		}else{
			if(myAdapter.timer!=null){
				myAdapter.timer.cancel();
				myAdapter.timer = null;
			}
		}
	}
	
	/**
	 * The trash page shows only the empty-trash button; other pages show the five normal buttons
	 * tinted with the page's dark color.
	 */
	public void setTopBoxBtn(){
		if(selectedPage==-1){
			mLayout.getTopBox().findViewById(R.id.addcompo_btn).setVisibility(View.GONE);
			mLayout.getTopBox().findViewById(R.id.loupe_btn).setVisibility(View.GONE);
			mLayout.getTopBox().findViewById(R.id.setting_btn).setVisibility(View.GONE);
			mLayout.getTopBox().findViewById(R.id.help_btn).setVisibility(View.GONE);
			mLayout.getTopBox().findViewById(R.id.info_btn).setVisibility(View.GONE);
			mLayout.getTopBox().findViewById(R.id.empty_trash_btn).setVisibility(View.VISIBLE);
		}else{
			mLayout.getTopBox().findViewById(R.id.addcompo_btn).setVisibility(View.VISIBLE);
			mLayout.getTopBox().findViewById(R.id.loupe_btn).setVisibility(View.VISIBLE);
			mLayout.getTopBox().findViewById(R.id.setting_btn).setVisibility(View.VISIBLE);
			mLayout.getTopBox().findViewById(R.id.help_btn).setVisibility(View.VISIBLE);
			mLayout.getTopBox().findViewById(R.id.info_btn).setVisibility(View.VISIBLE);
			mLayout.getTopBox().findViewById(R.id.empty_trash_btn).setVisibility(View.GONE);
			int iconColor = getResources().getColor(Model.getColorDic().get(Model.getPageColorDic(this).get(selectedPage)).get("dark"));
			Util.setImageBtnColor((ImageView)mLayout.getTopBox().findViewById(R.id.addcompo_btn), iconColor);
			Util.setImageBtnColor((ImageView)mLayout.getTopBox().findViewById(R.id.loupe_btn), iconColor);
			Util.setImageBtnColor((ImageView)mLayout.getTopBox().findViewById(R.id.setting_btn), iconColor);
			Util.setImageBtnColor((ImageView)mLayout.getTopBox().findViewById(R.id.help_btn), iconColor);
			Util.setImageBtnColor((ImageView)mLayout.getTopBox().findViewById(R.id.info_btn), iconColor);
		}
	}
	
	/**
	 * Replaces the list with the compos for the new day and stops the timer; the date text is not
	 * updated here, so callers follow with setDateView.
	 */
	public void setDate(Date d){
		date = d;
		myAdapter.date = d;
		myAdapter.compoAry = model.getCompoAry(selectedPage, date);
		myAdapter.notifyDataSetChanged();
		if(myAdapter.timer!=null){
			myAdapter.timer.cancel();
			myAdapter.timer = null;
		}
	}
	
	/**
	 * The large text is the zero-padded day, so day 5 shows "05", and the line below shows month,
	 * day and weekday. The text then grows from its center over 150 ms.
	 */
	public void setDateView(){
		Typeface tf = Typeface.createFromAsset(getAssets(), "font/Aileron-Regular.otf");

	    dateView.setTypeface(tf);
		int day = Integer.valueOf(Util.getDayStr(date));
		dateView.setText(String.format("%02d", day));
		dowView.setText(Util.getMonthStr(date)+"月"+Util.getDayStr(date)+"日 "+Util.getDayOfWeekFullWords(date));
		ScaleAnimation sa = new ScaleAnimation(0f,1f ,0f,1f,dateView.getWidth()/2,dateView.getHeight()/2);
		sa.setDuration(150L);
		dateView.startAnimation(sa);
	}
	
	/**
	 * Opens the edit screen in edit mode for the tapped compo; ignored on the trash page.
	 */
	public void clickTopRight(View v){
		if(selectedPage>=0){
			selectedGrid = Integer.parseInt(v.getTag().toString());
			showEditItemsView(myAdapter.compoAry.get(selectedGrid), true);
		}
	}
	
	
	
	/**
	 * The compo travels as a serializable extra; on return onActivityResult reloads the list
	 * whatever the result code.
	 */
	public void showInputView(Compo compo){
		Intent intent = new Intent(this, InputActivity.class);
		intent.putExtra("compo", compo);
		startActivityForResult(intent, Model.INPUT_ACT);
	}
	
	
	/**
	 * clickAddCompo passes null as the template; the page is sent so the add screen knows where
	 * the compo goes.
	 */
	public void showAddCompoView(Compo tempCompo){
		Intent intent = new Intent(this, AddCompoActivity.class);
		intent.putExtra("compo", tempCompo);
		intent.putExtra("page", selectedPage);
		startActivityForResult(intent, Model.ADDCOMPO_ACT);
	}
	
	public void showEditItemsView(Compo compo, boolean editMode){
	    Intent mIntent = new Intent(this, EditItemsActivity.class);
		mIntent.putExtra("editMode", editMode);
		mIntent.putExtra("compo", compo);
	    startActivityForResult(mIntent, Model.EDITITEMS_ACT);
	}
	
	/**
	 * The page number is sent both as "selectedPage" and as "bgColor".
	 */
	public void showSearchView(String words){
	    Intent mIntent = new Intent(this, SearchActivity.class);
		mIntent.putExtra("selectedPage", selectedPage);
		mIntent.putExtra("words", words);
		mIntent.putExtra("bgColor", selectedPage);
	    startActivityForResult(mIntent, Model.SEARCH_ACT);
	}
	
	
	

	/**
	 * Grid tap callback. The log reads valueAry.get(0), so every compo here is expected to hold at
	 * least one value. Order of checks: trash toast, empty list for the day, input screen, then
	 * behavior by type.
	 */
	@Override
	public void didClick(int position){
		
		Log.d("Main_didClick","compoID:"+myAdapter.compoAry.get(position).compoID+
				" title:" + myAdapter.compoAry.get(position).title+
				" type:" + myAdapter.compoAry.get(position).type+
				" icon:" + myAdapter.compoAry.get(position).icon+
				" option:" + myAdapter.compoAry.get(position).option+
				" unit:" + myAdapter.compoAry.get(position).unit+
				" bgImage:" + myAdapter.compoAry.get(position).bgImage+
				" page:" + myAdapter.compoAry.get(position).page+
				" valueID:" + myAdapter.compoAry.get(position).valueAry.get(0).valueID+
				" parentID:" + myAdapter.compoAry.get(position).valueAry.get(0).parentID+
				" valtext:" + myAdapter.compoAry.get(position).valueAry.get(0).mainValue+
				" subValue:" + myAdapter.compoAry.get(position).valueAry.get(0).subValue+
				" tagColor:" + myAdapter.compoAry.get(position).valueAry.get(0).tagColor+
				" memo:" + myAdapter.compoAry.get(position).valueAry.get(0).memo+
				" textValue:" + myAdapter.compoAry.get(position).valueAry.get(0).textValue
		);

		if(selectedPage<0){
			Toast.makeText(this, "ゴミ箱内のコンポは開けません。"
					, Toast.LENGTH_LONG).show();
		}else{
			selectedGrid = position;
			if(myAdapter.compoAry.get(selectedGrid).getCompoAryForList(model,date).size()==0){
				Toast.makeText(this, "no task today"
						, Toast.LENGTH_LONG).show();
			}else if (myAdapter.compoAry.get(position).hasInputView()){
				showInputView(myAdapter.compoAry.get(position));
			} else{
				if(myAdapter.compoAry.get(position).type==Compo.TYPE_WELCOME){
					
					// A welcome compo whose unit is "1" advances the shared tour page and redraws;
					// unit "3" asks for confirmation before removing the samples.
					if(myAdapter.compoAry.get(position).unit.equals("1")){
						Compo.tourPage++;
						myAdapter.notifyDataSetChanged();
					}else if(myAdapter.compoAry.get(position).unit.equals("3")){
						Intent dIntent = new Intent(this, DialogActivity.class);
						dIntent.putExtra("task", DialogActivity.DELETE_WELCOME);
						startActivityForResult(dIntent, Model.DIALOG_ACT);
					}

				}else if (myAdapter.compoAry.get(position).type==Compo.TYPE_COUNTDOWN){
					// The option yields a time text that is either empty or epoch milliseconds.
					// Calendar months start at 0, so a March time has MONTH 2 and prints as 3月.
					String valText = myAdapter.compoAry.get(position).getTimeText(myAdapter.compoAry.get(position).option);
					String strTime="未設定";
					if(!valText.equals("")){
						Calendar cal = new GregorianCalendar();
						cal.setTimeInMillis(Long.parseLong(valText));
						strTime= cal.get(Calendar.YEAR)+"年"+(cal.get(Calendar.MONTH)+1)+"月"+cal.get(Calendar.DATE)
								+"日"+cal.get(Calendar.HOUR_OF_DAY)+"時"+cal.get(Calendar.MINUTE)+"分";
					}
					Toast.makeText(this, "設定時刻："+strTime, Toast.LENGTH_LONG).show();
				}else if (myAdapter.compoAry.get(position).type==Compo.TYPE_LAUNCHER){
					Launcher c = (Launcher)myAdapter.compoAry.get(position);
					if(c.isInstalled(getApplicationContext())){
						Intent intent = new Intent();
						String app = c.getPackageName();
						String activity;
						activity = c.getClassName();
						// The class name is the package plus the compo's class name, so a package
						// "a.b" with ".Main" gives "a.b.Main".
						intent.setClassName(app, app+activity);
						// Using the CALORIENOTE request code makes the list reload when the
						// launched app returns.
						startActivityForResult(intent, Model.CALORIENOTE);
					}else{
						String message = c.getAppName()+"がインストールされていません";
						String okText = "";
						String noText = "Close";
						// Only the negative button gets a label here; both buttons just close the
						// dialog.
						showDialog(message,okText,noText);
					}
				}
			}
		}
	}
	

	
	

    /**
     * Refetches the page for the current date, stops the timer and updates the empty-list message.
     */
    public void reloadCompoAry(){
    	myAdapter.compoAry = model.getCompoAry(selectedPage,date);
		myAdapter.notifyDataSetChanged();
		if(myAdapter.timer!=null){
			myAdapter.timer.cancel();
			myAdapter.timer = null;
		}
		setMessage();
    }
    
	/**
	 * Results are dispatched by request code; most branches act only on RESULT_OK, while input,
	 * search and the launched app always reload.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode==Model.INPUT_ACT){
			reloadCompoAry();
		}else if(requestCode==Model.ADDCOMPO_ACT){
			if (resultCode == RESULT_OK) {
				// The new compo takes the current page; the id from addCompo becomes its compoID
				// and the parentID of its first value before any alarm is scheduled.
				Compo compo = (Compo) intent.getSerializableExtra("compo");
				compo.page = selectedPage;
				long id = model.addCompo(compo);
				compo.compoID = id;
				compo.valueAry.get(0).parentID = id;
				if (compo.type == Compo.TYPE_REMINDER){
					((Reminder)compo).callAlarmManager(getApplicationContext());
				}else if (compo.type == Compo.TYPE_COUNTDOWN){
					((CountDown)compo).callAlarmManager(getApplicationContext());
				}
				
				// The adapter is set again and the grid scrolls to the appended last item.
				myAdapter.compoAry.add(compo);
				mLayout.mGridView.setAdapter(myAdapter);
				mLayout.mGridView.setSelection(myAdapter.compoAry.size()-1);
				setMessage();
			}
		}else if(requestCode==Model.PAGESELECT_ACT){
			if (resultCode == RESULT_OK) {
				// The action defaults to ACTION_SELECT when the extra is missing.
				int action = intent.getIntExtra("action", PageSelectActivity.ACTION_SELECT);
				if(action==PageSelectActivity.ACTION_DROP){
					// The dragged compo is found through mLayout.mDragPos; dropping on its own
					// page changes nothing.
					Compo dropedCompo = myAdapter.compoAry.get(mLayout.mDragPos);
					int page = intent.getIntExtra("page", 1);
					if(page!=selectedPage){
						dropedCompo.page = page;
						// Moving to a negative page, such as the trash at -1, cancels a countdown
						// or reminder alarm first.
						if(page<0){
							if (dropedCompo.type == Compo.TYPE_COUNTDOWN){
								((CountDown)dropedCompo).cancelAlarm(getApplicationContext());
							}else if (dropedCompo.type == Compo.TYPE_REMINDER){
								((Reminder)dropedCompo).cancelAlarm(getApplicationContext());
							}
						}
						model.moveCompo(dropedCompo);
						model.updateCompo(dropedCompo);
						myAdapter.compoAry.remove(mLayout.mDragPos);
						myAdapter.notifyDataSetChanged();
						// On a long tap the screen also switches to the target page and saves it.
						if(intent.getBooleanExtra("longTap", false)){
							selectedPage = intent.getIntExtra("page", 1);
							reloadCompoAry();
						    mLayout.getTopBox().setBackgroundResource(
									Model.getColorDic().get(Model.getPageColorDic(this).get(selectedPage)).get("base"));
						    setPageDisp();
						    setTopBoxBtn();
						    editor.putInt("selectedPage",selectedPage);
						    editor.commit();
						}

					}
				}else if(action==PageSelectActivity.ACTION_SELECT){
					selectedPage = intent.getIntExtra("page", 1);
					reloadCompoAry();
				    mLayout.getTopBox().setBackgroundResource(
							Model.getColorDic().get(Model.getPageColorDic(this).get(selectedPage)).get("base"));
				    setPageDisp();
				    setTopBoxBtn();
				    editor.putInt("selectedPage",selectedPage);
				    editor.commit();
				}else if(action==PageSelectActivity.ACTION_COLOR){
					mLayout.getTopBox().setBackgroundResource(
							Model.getColorDic().get(Model.getPageColorDic(this).get(selectedPage)).get("base"));
				}
			}
		}else if(requestCode==Model.EDITITEMS_ACT){
			if (resultCode == RESULT_OK) {
				Compo compo = (Compo) intent.getSerializableExtra("compo");
				model.updateCompo(compo);
				// The edited compo replaces the one at selectedGrid, and its alarm is registered
				// again with the edited values.
				myAdapter.compoAry.set(selectedGrid, compo);
				myAdapter.notifyDataSetChanged();
				if (compo.type == Compo.TYPE_REMINDER){
					((Reminder)compo).callAlarmManager(getApplicationContext());
				}else if (compo.type == Compo.TYPE_COUNTDOWN){
					((CountDown)compo).callAlarmManager(getApplicationContext());
				}
			}
		}else if(requestCode==Model.MYCALENDER_ACT){
			if (resultCode==RESULT_OK){
				Date d = (Date)intent.getSerializableExtra("date");
				setDate(d);
				setDateView();
			}
		}else if(requestCode==Model.TOPBOX_ACT){
			if (resultCode==RESULT_OK){
				String words = intent.getStringExtra("words");
				// An empty search text opens nothing.
				if(!words.equals("")){
					showSearchView(words);
				}
			}
		}else if(requestCode==Model.SEARCH_ACT){
			reloadCompoAry();
		}else if(requestCode==Model.DIALOG_ACT){
			if (resultCode == RESULT_OK) {
				int task = intent.getIntExtra("task", 0);
				// Deletes every compo in the current list; the empty-trash button that starts this
				// is only visible on the trash page.
				if(task==DialogActivity.EMPTY_TRUSH){
					model.deleteData(myAdapter.compoAry);
					myAdapter.compoAry.clear();
					myAdapter.notifyDataSetChanged();
					setMessage();
				}else if(task==DialogActivity.DELETE_WELCOME){
					// The welcome compo at selectedGrid supplies the id for removeSamples.
					model.removeSamples(myAdapter.compoAry.get(selectedGrid).compoID);
					reloadCompoAry();
				}
			}
		}else if(requestCode==Model.CALORIENOTE){
			reloadCompoAry();
		}else if(requestCode==Model.SETTING_ACT){
			if (resultCode == RESULT_OK) {
				Boolean loadDB = intent.getBooleanExtra("reloadDB", false);
				Log.d("----->>>", "reloadDB:"+loadDB);
				// When settings ask for a reload, the list is refetched and the top box and its
				// buttons are recolored for the current page.
				if(loadDB){
					reloadCompoAry();
				    mLayout.getTopBox().setBackgroundResource(
							Model.getColorDic().get(Model.getPageColorDic(this).get(selectedPage)).get("base"));
				    setTopBoxBtn();
				}
			}
		}
	}

	
	
	public void clickAddCompo(View v){
		showAddCompoView(null);
	}
	
	public void clickLoupe(View v){
	    Intent mIntent = new Intent(this, TopBoxActivity.class);
		// The page's color key is sent so the search box can match the page.
		mIntent.putExtra("bgColor", (Serializable)Model.getPageColorDic(this).get(selectedPage));
		mIntent.putExtra("type", TopBoxActivity.TYPE_SEARCH);
	    startActivityForResult(mIntent, Model.TOPBOX_ACT);
	}
	
	
	public void clickPageSelect(View v){
		Intent intent = new Intent(this, PageSelectActivity.class);
		intent.putExtra("selectedPage", selectedPage);
		startActivityForResult(intent, Model.PAGESELECT_ACT);
	}
	public void clickInfo(View v){
		Intent intent = new Intent(this, InfoActivity.class);
		intent.putExtra("firstOpen", false);
		startActivity(intent);
	}
	public void clickSetting(View v){
		Intent intent = new Intent(this, SettingActivity.class);
		startActivityForResult(intent, Model.SETTING_ACT);
	}
	
	public void clickHelp(View v){
		Intent intent = new Intent(this, ManualActivity.class);
		startActivity(intent);
	}
	
	
	public void clickDate(View v){
		Intent intent = new Intent(this, MyCalendarActivity.class);
		intent.putExtra("date", date);
		startActivityForResult(intent, Model.MYCALENDER_ACT);
	}
	
	/**
	 * Toggles the top box between 120dp with tob_high visible and wrap content with tob_high
	 * hidden, keeping a 5dp bottom margin, and turns the arrow from plus or minus 180 degrees back
	 * to 0 over 250 ms.
	 */
	public void clickResize(View v){
		LinearLayout.LayoutParams p = null;
		
		if(resized){
			findViewById(R.id.tob_high).setVisibility(View.VISIBLE);
			p = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, Util.dpToPx(this, 120));
		}else{
			findViewById(R.id.tob_high).setVisibility(View.GONE);
			p = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		p.setMargins(0, 0, 0, Util.dpToPx(this, 5));
		mLayout.getTopBox().setLayoutParams(p);
		resized = !resized;
		float fromDegrees;
		if(resized){
			((ImageButton)v).setImageResource(R.drawable.down);
			fromDegrees = 180;
		}else{
			((ImageButton)v).setImageResource(R.drawable.up);
			fromDegrees = -180;
		}
		RotateAnimation ra = new RotateAnimation(fromDegrees, 0, v.getWidth()/2.0f, v.getHeight()/2.0f);
		ra.setDuration(250L);
		v.startAnimation(ra);
		
		// logs the weight recorded for the current date by the calorie note provider
		Uri mContent = Uri.parse("content://dev.alvilix.calorienote.db_provider/weight");

		try {
			// The LIKE pattern is the current date string followed by %, matching rows whose date
			// begins with it; column 0 is logged as the date and column 1 as the weight.
			Cursor qCursor = getContentResolver().query(mContent, null, "date like ?"
					, new String[] { Util.getDateStr(date)+"%" }, null);
			boolean result = qCursor.moveToFirst();
			if(result)
			{
				Log.d("_____db_provider","getWeight:"+"date:"+qCursor.getString(0)+" weight:"+qCursor.getFloat(1));
			}
			
			qCursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		
	}
	
	@Override
	public void didChangePosition() {
		model.recPageInfo(selectedPage, myAdapter.compoAry);
	}

	@Override
	public void didDrop() {
		if(myAdapter.timer!=null){
			myAdapter.timer.cancel();
			myAdapter.timer = null;
		}
	}

	@Override
	public void didDropOnTopBox(Compo compo) {
		if(myAdapter.timer!=null){
			myAdapter.timer.cancel();
			myAdapter.timer = null;
		}
		Intent intent = new Intent(this, PageSelectActivity.class);
		intent.putExtra("isDrop", true);
		startActivityForResult(intent, Model.PAGESELECT_ACT);
	}

	
	/**
	 * Collects the nine indicator views once, in order pagedisp_0 to pagedisp_8, and reuses the
	 * list.
	 */
	public ArrayList<View> getPageDisp(){
		if(pageDisp==null){
			pageDisp = new ArrayList<View>();
			pageDisp.add(findViewById(R.id.pagedisp_0));
			pageDisp.add(findViewById(R.id.pagedisp_1));
			pageDisp.add(findViewById(R.id.pagedisp_2));
			pageDisp.add(findViewById(R.id.pagedisp_3));
			pageDisp.add(findViewById(R.id.pagedisp_4));
			pageDisp.add(findViewById(R.id.pagedisp_5));
			pageDisp.add(findViewById(R.id.pagedisp_6));
			pageDisp.add(findViewById(R.id.pagedisp_7));
			pageDisp.add(findViewById(R.id.pagedisp_8));
		}
		return pageDisp;
	}
	
	/**
	 * Page 3 lights index 2; the trash (-1) is mapped to target 9 and lights index 8. The page
	 * label is then refreshed.
	 */
	public void setPageDisp(){
		int target = selectedPage;
		if(selectedPage==-1){
			target = 9;
		}
		for(int i=0; i<getPageDisp().size(); i++){
			if (i+1==target){
				getPageDisp().get(i).setBackgroundColor(getResources().getColor(R.color.page_on));
			}else{
				getPageDisp().get(i).setBackgroundColor(getResources().getColor(R.color.page_off));
			}
		}
		setPageNum();
	}
	
	/**
	 * Page 3 with five compos shows "P3 (5)"; the trash shows its label with the count.
	 */
	public void setPageNum(){
		String pageNum;
		if(selectedPage==-1){
			pageNum = "ゴミ箱 ("+myAdapter.compoAry.size()+")";
		}else{
			pageNum = "P" + selectedPage+ " ("+myAdapter.compoAry.size()+")";
		}
		TextView tv = (TextView)findViewById(R.id.page_num);
		tv.setText(pageNum);
		Typeface tf = Typeface.createFromAsset(getAssets(), "font/Aileron-Bold.otf");

	    tv.setTypeface(tf);
	}
	
	/**
	 * Asks for confirmation only when the list holds something; the deletion itself happens in
	 * onActivityResult.
	 */
	public void clickEmptyTrush(View v){
		if(myAdapter.compoAry.size()!=0){
			Intent dIntent = new Intent(this, DialogActivity.class);
			dIntent.putExtra("task", DialogActivity.EMPTY_TRUSH);
			startActivityForResult(dIntent, Model.DIALOG_ACT);
		}
	}
	
	/**
	 * Stops the timer, shows the compo's current fortune in its background color, then stores a
	 * new random fortune in option for the next draw; the timer restarts when the shrink animation
	 * ends.
	 */
	public void drawOmikuji(View v){
		if(myAdapter.timer!=null){
			myAdapter.timer.cancel();
			myAdapter.timer = null;
		}
		selectedGrid = Integer.parseInt(v.getTag().toString());
		String[] fortuneAry;
		fortuneAry = new String[]{"大吉","中吉","末吉","吉","凶","大凶"};
		TextView tv = (TextView)v.findViewById(R.id.omikuji);
		tv.setText("");
		tv.setText(myAdapter.compoAry.get(selectedGrid).option);
		tv.setTextColor(getResources().getColor(myAdapter.compoAry.get(selectedGrid).getBGID()));
		// Math.random is in [0,1), so the index is 0 to 5; for example 0.5 times 6 gives 3, the
		// fourth entry.
		int randomInt = (int)(Math.random()*fortuneAry.length);
		myAdapter.compoAry.get(selectedGrid).option = fortuneAry[randomInt];
		ScaleAnimation sa = new ScaleAnimation(1f,0f,1f,0f,tv.getWidth()/2.0f,tv.getHeight()/2.0f);
		sa.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {				
			}
			@Override
			public void onAnimationRepeat(Animation animation) {			
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				if(Util.needsTimer(myAdapter.compoAry)){
					myAdapter.setTimer();
				}
			}
		});
		sa.setDuration(250L);
		// setAnimation attaches the animation to run from the view's next draw.
		tv.setAnimation(sa);
	}
	
    /**
     * A horizontal swipe on the top box changes the day: right goes back one day, left goes
     * forward. A bitmap of the grid slides out in an overlay while the grid slides in from the
     * other side; busy blocks new swipes until the animation ends.
     */
    private class FlickTouchListener implements View.OnTouchListener{
    	int duration = 250;
    	ImageView mImage;
    	FrameLayout fLayout;
    	boolean busy = false;
       	@Override
    	public boolean onTouch(View v, MotionEvent event) {
       		int dist=0;
    		switch(event.getAction()){
    		case MotionEvent.ACTION_DOWN:
    			touchDownX = event.getX();
    			break;
    		case MotionEvent.ACTION_UP:
    			if (!busy){
    				busy = true;    			
        			touchUpX = event.getX();
                		// Moves under 50 pixels count as taps and release busy at once.
                		if(Math.abs(touchDownX-touchUpX)<50){
                            busy = false;
                			break;
                		}
            		
        			if(touchDownX<touchUpX){
        				setDate(Util.moveDay(date, -1));
        				// With a 1080 px layout, a right swipe gives dist -1080, so the snapshot
        				// moves to +1080 while the grid enters from -1080.
        				dist = -mLayout.getWidth();
        			}
        			
        			if(touchDownX>touchUpX){
        				setDate(Util.moveDay(date, 1));
        				dist = mLayout.getWidth();
        			}
        			TranslateAnimation ta = new TranslateAnimation(0,-dist,0,0);
        			ta.setDuration(duration);
        			ta.setFillAfter(true);
        			ta.setAnimationListener(new Animation.AnimationListener(){
        	    		@Override
        	    		public void onAnimationEnd(Animation animation) {
        	    			// The overlay is removed and busy cleared only when the slide ends,
        	    			// then the date text is redrawn.
        	    			mImage.setImageDrawable(null);
        	    			fLayout.removeView(mImage);
        	    			mImage = null;
                            busy = false;
        	    			setDateView();
        	    		}
                		@Override
        				public void onAnimationRepeat(Animation animation) {
        				}
        				@Override
        				public void onAnimationStart(Animation animation) {
        				}       		});
        			TranslateAnimation ta2 = new TranslateAnimation(dist,0,0,0);
        			ta2.setDuration(duration);
        			// Turning the cache off and on again discards any earlier bitmap so
        			// buildDrawingCache captures the grid as it is now.
        			mLayout.mGridView.setDrawingCacheEnabled(false);
        			mLayout.mGridView.setDrawingCacheEnabled(true);
        			mLayout.mGridView.buildDrawingCache();
        			mImage = new ImageView(MainActivity.this);
        			mImage.setImageBitmap(mLayout.mGridView.getDrawingCache());
        			fLayout = (FrameLayout)mLayout.findViewById(R.id.frame_layout); 
        			fLayout.addView(mImage);
        			mImage.startAnimation(ta);
        			mLayout.mGridView.startAnimation(ta2);

    			}
        		break;    		
    		}
    		// Returning true consumes every touch on the top box.
    		return true;
    	}
    }
    	    
	
	
	/**
	 * Both buttons only dismiss the dialog.
	 */
	public void showDialog(String message, String okText, String noText){
		AlertDialog.Builder ad;
		ad = new AlertDialog.Builder(this);
		
		ad.setMessage(message);
		ad.setPositiveButton(okText, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface arg0, int arg1){
				        	arg0.dismiss();
				        	
				        }
				    });
		ad.setNegativeButton(noText, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface arg0, int arg1){
	        	arg0.dismiss();
	        	
	        }
	    });
		ad.show();        

	}
	
	
	
	
}
