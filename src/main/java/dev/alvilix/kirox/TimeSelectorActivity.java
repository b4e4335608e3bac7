/*
 * Shows an hour and minute picker, with a seconds row unless the type is HOUR_MINUTE. It is
 * prefilled from an "H:M" string in the launching intent, or from the current time, and returns
 * the chosen hour and minute as an activity result. The root DatePickerLayout wires the up and
 * down buttons, and clickDateBtn forwards their taps to it. clickOK reads the hour and minute text
 * back, so those fields must hold integers by then.
 */
package dev.alvilix.kirox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

public class TimeSelectorActivity extends Activity {
    public static final int HOUR_MINUTE = 1;
    public static final int HOUR_MINUT_SECOND = 2;
    DatePickerLayout timeLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.time_selector);

        // intent で渡されたtypeが　時:分　の場合（HOUR_MINUTE）秒の設定欄を非表示にする
        Intent intent = getIntent();
        // With no type extra, the seconds row is hidden.
        int type = intent.getIntExtra("type", HOUR_MINUTE);
        String timeText = intent.getStringExtra("timeText");
        TextView hour_tv = (TextView) findViewById(R.id.tv_input_num04);
        TextView minute_tv = (TextView) findViewById(R.id.tv_input_num05);
        TextView second_tv = (TextView) findViewById(R.id.tv_input_num06);
        if (type == HOUR_MINUTE) {
            findViewById(R.id.second_layout).setVisibility(View.GONE);
        }
        // A non-empty timeText must contain a colon. For "7:45", the hour gets the text before the
        // first colon ("7") and the minute everything after it ("45").
        if (!timeText.equals("")) {
            // intent 経由で受け取ったtimetextをもとに画面に自動表示
            hour_tv.setText(timeText.substring(0, timeText.indexOf(":")));
            minute_tv.setText(timeText.substring(timeText.indexOf(":") + 1));
        } else {
            Calendar cal = Calendar.getInstance();
            Date date1 = new Date();
            cal.setTime(date1);
            // HOUR_OF_DAY runs 0 to 23, and the numbers are written without leading zeros, so
            // 09:05 shows as 9 and 5.
            hour_tv.setText(""+cal.get(Calendar.HOUR_OF_DAY));
            minute_tv.setText(""+cal.get(Calendar.MINUTE));
        }

        // The asset font goes on all three fields, including a hidden seconds field.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font/Aileron-Regular.otf");
        hour_tv.setTypeface(typeface);
        minute_tv.setTypeface(typeface);
        second_tv.setTypeface(typeface);

        // All six up and down buttons are tinted dark grey.
        ImageButton clean_btn = (ImageButton) findViewById(R.id.btn_num_up04);
        clean_btn.setColorFilter(Color.DKGRAY);
        ImageButton clean_btn2 = (ImageButton) findViewById(R.id.btn_num_down04);
        clean_btn2.setColorFilter(Color.DKGRAY);
        ImageButton clean_btn3 = (ImageButton) findViewById(R.id.btn_num_up05);
        clean_btn3.setColorFilter(Color.DKGRAY);
        ImageButton clean_btn4 = (ImageButton) findViewById(R.id.btn_num_down05);
        clean_btn4.setColorFilter(Color.DKGRAY);
        ImageButton clean_btn5 = (ImageButton) findViewById(R.id.btn_num_up06);
        clean_btn5.setColorFilter(Color.DKGRAY);
        ImageButton clean_btn6 = (ImageButton) findViewById(R.id.btn_num_down06);
        clean_btn6.setColorFilter(Color.DKGRAY);

        // layout を取得
        ViewGroup vg = (ViewGroup) findViewById(android.R.id.content);
        // The content root is the layout inflated just above, so setContentView must come before
        // this cast.
        View l = vg.getChildAt(0);
        // DatePickerLayout型にして、このクラスでイベントを設定する
        timeLayout = (DatePickerLayout) l;
        // ボタンのリスナーを各ボタンにセット
        timeLayout.setBtnListener();
    }

    public void clickOK(View v) {
        // Integer.valueOf turns "07" into 7. The seconds field is never read, so only hour and
        // minute go back.
        int targetHour = Integer.valueOf(((TextView)findViewById(R.id.tv_input_num04)).getText().toString());
        int targetMinute = Integer.valueOf(((TextView)findViewById(R.id.tv_input_num05)).getText().toString());
        // intent に入れる
        Intent i = new Intent();
        i.putExtra("hour", targetHour);
        i.putExtra("minute", targetMinute);
        setResult(RESULT_OK, i);
        finish();
    }

    public void clickCancel(View v) {
        // Finishing without setResult hands RESULT_CANCELED to the caller.
        finish();
    }

    public void clickDateBtn(View v) {
        // Taps on the digit buttons are handled by the layout found in onCreate.
        timeLayout.clickAction(v);
    }

}
