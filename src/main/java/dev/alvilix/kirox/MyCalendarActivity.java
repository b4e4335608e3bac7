/*
 * Shows a month grid for the date passed in the launching intent. The user can fling sideways to
 * change month, long-press the heading to jump to today, or tap a day to return it to the caller.
 * getDateAry builds a flat list of day numbers padded with zeros to whole weeks, and getCalender
 * turns that list into a table of buttons. drawCalender rebuilds the table and heading from the
 * shared mDate field, which the fling, long-press and tap handlers replace. Touches reach the
 * gesture detector through dispatchTouchEvent, which is how onFling runs. A day tap puts the date
 * in the result under "date", and closeAction finishes only when its slide-up ends.
 */
package dev.alvilix.kirox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MyCalendarActivity extends Activity implements GestureDetector.OnGestureListener {

    LinearLayout calenderLayout;
    FrameLayout fLayout;

    /**
     * Holds the month on screen and, after a tap, the picked date; every redraw and the heading
     * read it.
     */
    Date mDate;
    TextView tvCalDate;
    boolean opened = false; // 開くアニメーションは最初のフォーカスで一度だけ

    // ********************************
    // ** ジェスチャー検出
    // ********************************
    private GestureDetector mDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.calendar);

		// The caller must put a Date under "date"; it is used right away to build the first grid.
		mDate = (Date) getIntent().getSerializableExtra("date");
		calenderLayout = (LinearLayout) findViewById(R.id.calender_layout);
        // The grid is added before tvCalDate is looked up, but setDateText further down needs
        // tvCalDate, so it must stay after the lookup.
        calenderLayout.addView(getCalender(mDate));

        fLayout = (FrameLayout) findViewById(R.id.frame_layout);

		tvCalDate = (TextView) findViewById(R.id.tv_calender_date);
        Typeface face= Typeface.createFromAsset(getAssets(), "font/Aileron-Regular.otf");
        tvCalDate.setTypeface(face);
        tvCalDate.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// The long press resets to the current moment and redraws, so the grid and heading
				// switch to this month with today highlighted.
				mDate = new Date();
				drawCalender();
				
		        // The pivot is the layout's centre, read at press time when the layout already has
		        // its size, so the new grid grows from 0 to full scale around its middle.
		        ScaleAnimation anim = new ScaleAnimation(0, 1, 0, 1, calenderLayout.getWidth()/2f, calenderLayout.getHeight()/2f);
		        anim.setDuration(250);
		        calenderLayout.startAnimation(anim);
			    
			    return false;
			}
		});
        setDateText();

        // イベント検出
        mDetector = new GestureDetector(this, this);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus can change many times, for example when a dialog comes and goes, so the flag
        // limits the slide-in to the first focus. By then the view has a measured height, which
        // onCreate does not yet have.
        if (opened) return;
        opened = true;
        
        // 上から降りてくるアニメーション
        View v = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        // The view starts one full height above its place; for a height of 800 px it moves from y
        // = -800 to 0 over 250 ms.
        TranslateAnimation anim = new TranslateAnimation(0, 0, -v.getHeight(), 0);
        anim.setDuration(250);
        v.startAnimation(anim);
    }
    
    /**
     * 閉じるアニメーションを開始する
     */
    public void closeAction() {
        // Activityの高さ取得
        View v = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);

        // 上に消えるアニメーション
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -v.getHeight());
        anim.setDuration(250);
        // finish runs in onAnimationEnd rather than right away, so the slide-up is seen before the
        // window goes.
        anim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
            	// アクティビティを終わらせる
                finish();
            }
        });
        
        // アニメーションスタート
        v.startAnimation(anim);
    
    }


    // ********************************************************************
    // ** カレンダーが変更される時
    // ********************************************************************
    public void drawCalender() {
        // カレンダーの描画処理
        calenderLayout.removeAllViews();
        // The old table is removed just before, so the layout holds one grid at a time; the
        // heading is then refreshed from the same mDate.
        calenderLayout.addView(getCalender(mDate));
        setDateText();
    }
    public void setDateText() {
        tvCalDate.setText(Util.getYearStr(mDate) + " 年 " + Util.getMonthStr(mDate) + " 月");
    }

    /**
     * カレンダー生成
     */
    public TableLayout getCalender(Date date) {

    	// 日付の配列
        ArrayList<Integer> intAry = getDateAry(date);

        TableLayout.LayoutParams params = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, 100);
        params.setMargins(0, 0, 0, Util.dpToPx(this, 100));
        // The table gets one header row of weekday labels, then one TableRow per seven list
        // entries.
        TableLayout trCalender 	= new TableLayout(this);
        TableRow trDateSet 		= new TableRow(this);

        // Labels run Sunday to Saturday at indexes 0 to 6. The column colouring by i % 7 below and
        // the leading zeros from getDateAry rely on that order.
        String[] DOW_TEXT = new String[7];
        DOW_TEXT[0] = "日";
        DOW_TEXT[1] = "月";
        DOW_TEXT[2] = "火";
        DOW_TEXT[3] = "水";
        DOW_TEXT[4] = "木";
        DOW_TEXT[5] = "金";
        DOW_TEXT[6] = "土";

        // １週間文のループ
        for (int i = 0; i < 7; i++) {
            TextView text = new TextView(this);
            text.setText(DOW_TEXT[i]);
            text.setGravity(Gravity.CENTER);

            if (i == 0) {
                text.setTextColor(getResources().getColor(R.color.color_sun));
            } else if (i == 6) {
                text.setTextColor(getResources().getColor(R.color.color_sat));
            } else {
                text.setTextColor(Color.DKGRAY);
            }

            trDateSet.addView(text);

        }

        trCalender.addView(trDateSet, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // 配列の数だけループ
        for (int i = 0; i < intAry.size(); i++) {

            // 要素7個目（１週間ごと）に処理を行う
            if (i % 7 == 0) {
                // A new row starts at each multiple of seven (i = 0, 7, 14, ...), the first cell
                // of a week.
                trDateSet = new TableRow(this);
            }

            final Button btn = new Button(this);

            Typeface face= Typeface.createFromAsset(getAssets(), "font/Aileron-Regular.otf");
            btn.setTypeface(face);

            // 日付から日を取得
            GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(date);
			// This is the day of month of the date being drawn, used to mark which cell to
			// highlight.
			int day = gc.get(Calendar.DATE);

            // Padding cells hold 0 and never match, because day is at least 1. The highlight only
            // appears when the drawn date falls in the current month.
            if(Util.isThisMonth(date)==true && intAry.get(i) == day) {
            	btn.setBackgroundResource(R.drawable.calendar_on);
            } else {
            	btn.setBackgroundResource(R.drawable.calender_bg_stateful);
            }

            // 日付が「0」の場合は可視、不可にかかわらず「""」で表示
            if (intAry.get(i) == 0) {
                // Zero cells get no tag and no listener, so they stay blank and do nothing when
                // tapped.
                btn.setText("");

            } else {
                btn.setText(String.valueOf(intAry.get(i)));

                // The tag carries the day number that the listener reads back and parses, so it
                // must stay an Integer whose toString is a plain number.
                btn.setTag(intAry.get(i));
                btn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // クリックした日
                        int dayClicked = Integer.parseInt(view.getTag().toString());
                        // Only the day field changes, so month, year and time of day stay those of
                        // mDate. For example, with mDate on the 15th, tapping 3 gives the 3rd of
                        // the same month and time.
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(mDate);
                        cal.set(Calendar.DATE, dayClicked);
                        mDate = cal.getTime();

                        Intent intent = new Intent();
                        intent.putExtra("date", mDate);
         				// The result is set before closeAction, so it is in place when finish runs
         				// at the end of the slide.
         				setResult(Activity.RESULT_OK, intent);
						closeAction();

                    }
                });
            }

            // テキスト色の変更
            if (i % 7 == 0) {
                // Columns are found by position in the week, so cell 0, 7, 14 ... is Sunday and
                // cell 6, 13, 20 ... is Saturday.
                btn.setTextColor(getResources().getColor(R.color.color_sun));

            } else if (i % 7 == 6) {
                btn.setTextColor(getResources().getColor(R.color.color_sat));

            } else {
                btn.setTextColor(Color.BLACK);
            }

            trDateSet.addView(btn);

            // 要素7個目（１週間ごと）に処理を行う
            if (i % 7 == 6) {
                // A row joins the table only when its seventh cell is added. That works because
                // getDateAry always pads to a multiple of seven; a shorter final row would never
                // be added.
                trCalender.addView(trDateSet, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }

        return trCalender;
    }

   /**
     *
     * getDateAry() : カレンダーの日付を生成する
     *
     */
    public ArrayList<Integer> getDateAry(Date date) {

		//dateをカレンダーへセット
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(date);
		// Moving to the 1st of the month gives the weekday on which the month starts.
		gc.set(GregorianCalendar.DATE, 1);

		//カレンダーの初日の曜日位置(1-7)をゲット。
		int nStartPosition = Util.getDowNumFromDate(gc.getTime());

		//開始曜日前のマスは0で埋める
		int nDay = 0;

		ArrayList<Integer> intAry = new ArrayList<Integer>();

		//開始曜日前の処理
		for (int i = 0; i < nStartPosition - 1; i++) {
			// Adds nStartPosition - 1 zeros; a month whose first day has position 4 gets three
			// blank cells before day 1.
			intAry.add(nDay);
		}

		//開始曜日から1ヶ月分の日付を格納
		for (int i = 1; i <= Util.getDays(date); i++) {
			nDay = i;
			// Days 1 through Util.getDays(date) follow the padding in order.
			intAry.add(nDay);

		}

		//余ったマスの処理
		//格納された配列の要素が7で割り切れない
		while (intAry.size() % 7 != 0) {
			//余ったマスには0を格納して「""」で表示する
			intAry.add(0);
		}

    	// Example: 3 leading zeros plus 31 days is 34 entries, padded with one more zero to 35,
    	// which makes five full rows.
    	return intAry;
    }

	/**
	 * 横のマージンをタッチしたとき
	 */
	public void clickOut(View v) {
        // Leaves with the same slide-up as a day tap but sets no result, so the caller gets
        // RESULT_CANCELED.
        closeAction();
	}
	
    // ********************************************************************
    // ** ジェスチャ検出
    // ********************************************************************
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		int startPosi, finishPosi;
		// Only X positions are compared, so a finger moving right goes back one month and the grid
		// enters from the left; any other fling goes forward and the grid enters from the right.
		if (e1.getX() < e2.getX()) {
			mDate = Util.moveMonth(mDate, -1);
			startPosi = - calenderLayout.getWidth();
			finishPosi = 0;
		} else {
			mDate = Util.moveMonth(mDate, +1);
			startPosi = + calenderLayout.getWidth();
			finishPosi = 0;
		}
		// The new month is drawn first, so the table that slides in is the new one.
		drawCalender();
        
        TranslateAnimation anim = new TranslateAnimation(startPosi, finishPosi, 0, 0);
        anim.setDuration(250);
        calenderLayout.startAnimation(anim);

		return false;
	}
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) { 
        // super runs first so the day buttons still get their clicks. The detector then sees every
        // event, even those a child consumed, which lets flings that start on a button change
        // month. The method returns whatever onTouchEvent returns.
        super.dispatchTouchEvent(event); 
        // ここでGestureDetectorにイベントを渡しておく 
        mDetector.onTouchEvent(event);
        return onTouchEvent(event); 
    }

}
