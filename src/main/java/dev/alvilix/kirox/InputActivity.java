/*
 * Shows one month of entries for the Compo passed in the intent as a list, with an editing panel
 * for the selected row held above it. `compoAry` holds one Compo per list row, built by
 * `baseCompo.getCompoAryForList(model, date)`. `selected` indexes both the highlighted row and the
 * compo whose input view fills `blankLayout`. Edits set `dataIsChanged` on that compo, and
 * `recData` writes them through `Model` before the selection moves, the month changes, the panel
 * closes, the screen pauses or back is pressed. Swiping the top box reloads the neighbouring month
 * with a slide animation, and child activities report back through `onActivityResult`. A
 * `selected` of -1 means no row can be edited, and `preSelected` keeps the row to restore.
 */
package dev.alvilix.kirox;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dev.alvilix.kirox.compo.Compo;
import dev.alvilix.kirox.compo.Reminder;
import dev.alvilix.kirox.compo.TimeZone;
import dev.alvilix.kirox.graph.GraphActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;

public class InputActivity extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Rows of the list in the order returned by `getCompoAryForList`; the whole list is replaced
     * on a month change and after a delete or cut, so indexes into it are only valid until then.
     */
    public ArrayList<Compo> compoAry;
    public ListAdapter listAdapter;
    public ListView listView;
    /**
     * Panel built by `getInputView` of the selected compo and rebuilt by `makeInputView`. Its
     * visibility, VISIBLE or GONE, is how the handlers tell whether the panel is open.
     */
    View inputView;
    ImageView flickImage;
    /**
     * Container holding only the current input view; `makeInputView` empties it before adding the
     * new one.
     */
    LinearLayout blankLayout;
    /**
     * Starts as the compo from the intent. The swipe handler replaces it with the row in view, so
     * it anchors `getCompoAryForList` for the next month and supplies the `bgImage` key for
     * colours.
     */
    Compo baseCompo;
    Model model;
    /**
     * Static so a copied Value outlives this activity instance; copy and cut set it and paste
     * reads its fields.
     */
    public static Value clipBoad;

    // 選択された行
    int selected = 0;
    /**
     * Read back by `clickResize` when the panel reopens, by `makeInputView` when `selected` is
     * negative, and by the swipe handler as the month anchor while the panel is closed.
     */
    int preSelected = 0; // 入力View非表示時に退避する選択行
    // 選択された日付
    Date date;
    Timer mTimer;

    /**
     * X positions of the last touch down and up on the top box; the swipe handler compares them to
     * pick the direction.
     */
    float touchDownX;
    float touchUpX;
    RelativeLayout listviewTopBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requesting the window feature has to happen before `setContentView`, or the framework
        // rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the soft keyboard closed when the screen opens; only `clickNewMemo` raises it
        // explicitly.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.inputview);

        // Intentで渡されたCompo
        baseCompo = (Compo)getIntent().getSerializableExtra("compo");
        // The opening date comes from the first value of the passed compo, so that compo must
        // carry at least one value.
        date = Util.textToDate(baseCompo.valueAry.get(0).date);
        model = new Model(this);

        compoAry = baseCompo.getCompoAryForList(model, date);

        // 日付から日を取得
        int day = Integer.parseInt(Util.getDayStr(date));
        selected = day-1;

        // 日付順に並んだcompoAryから対象日付の位置を探す
        int t=0;
        // Scans for the first row whose first value has the same date string as `date`; the loop
        // has no bound, so such a row has to be in the list.
        while (!compoAry.get(t).valueAry.get(0).date.equals(Util.getDateStr(date))){
            t++;
        }

        // Offsets the found row by the number of values the passed compo has beyond one. For
        // example, a match at t = 14 with one value selects row 14, and with three values selects
        // row 16.
        selected = t + baseCompo.valueAry.size() - 1;

        blankLayout = (LinearLayout)findViewById(R.id.blank_layout);

        // `makeInputView` depends on `selected` and `setDateView` on `date`, so both are set
        // before these calls.
        makeInputView();
        setDateView();

        // タイトルセット
        TextView title = (TextView)findViewById(R.id.title);
        if (title != null) {
            title.setText(compoAry.get(selected).title);
        }

        // カスタムアダプタを作成
        listView = (ListView) findViewById(R.id.input_listview);
        listAdapter = new ListAdapter();
        listView.setAdapter(listAdapter);
        // Disables the scrolling cache.
        listView.setScrollingCacheEnabled(false);
        // Scrolls the list to the row whose panel is shown.
        listView.setSelection(selected);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        flickImage = (ImageView) findViewById(R.id.flick_image);
        // `getColorDic()` maps a `bgImage` key to a map of colour resource IDs under "dark",
        // "base" and "bright"; the swipe arrow is tinted dark at rest and bright while a swipe
        // animates.
        flickImage.setColorFilter(getResources().getColor(Model.getColorDic().get(baseCompo.bgImage).get("dark")));

        listviewTopBox = (RelativeLayout)findViewById(R.id.listview_topbox);
        listviewTopBox.setBackgroundResource(Model.getColorDic().get(baseCompo.bgImage).get("base"));
        // Checklist screens do not change month, so the arrow is hidden and no swipe listener is
        // attached.
        if (baseCompo.type == Compo.TYPE_REMINDER_MNG){ // チェックリスト
            flickImage.setVisibility(View.INVISIBLE);
        }else {
            listviewTopBox.setOnTouchListener(new FlickTouchListener());
        }

        Typeface font = Typeface.createFromAsset(getAssets(), "font/Aileron-Regular.otf");
        TextView listviewTitle = (TextView)findViewById(R.id.listview_title);
        listviewTitle.setTypeface(font);
        setListViewTopBox();

        // A long press on the header jumps back to the current month; nothing happens when the
        // open date is already today.
        listviewTopBox.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View v) {
                if (Util.isToday(date) == false){
                    // `setMonth` also moves `selected` to today's row when the panel is open, so
                    // the panel and date label are rebuilt afterwards.
                    setMonth(new Date());
                    makeInputView();
                    setDateView();
                    setListViewTopBox();

                    // Grows the whole content view from zero to full size around its centre over
                    // 250 ms, as feedback for the jump.
                    ViewGroup vg = (ViewGroup)findViewById(android.R.id.content);
                    View rv = vg.getChildAt(0);
                    ScaleAnimation animation = new ScaleAnimation( 0.0f, 1.0f, 0.0f, 1.0f, rv.getWidth()/2, rv.getHeight()/2);
                    animation.setDuration(250); // アニメーション時間
                    rv.startAnimation(animation);
                }
                // Returns true so the long press counts as handled even when the date is already
                // today.
                return true;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // While the panel is open, the row being left is saved here, before `selected` changes, so
        // `recData` still targets it.
        if(inputView.getVisibility() == View.VISIBLE){
            // dataIsChangedで記録かのみ判断するためチェック消去で注意
            if(compoAry.get(selected).dataIsChanged == true){ // 今まで表示していたデータに変更があれば記録
                recData();
            }
        }else if (inputView.getVisibility() == View.GONE){
            // 入力Viewが非表示の時
            inputView.setVisibility(View.VISIBLE);
            // Reopening the panel from a tap: the adapter is set again and the tapped row scrolled
            // into view, then the resize button turns back to "up" with a half-turn.
            listView.setAdapter(listAdapter);
            listView.setSelection(position);
            ImageButton btn = (ImageButton)findViewById(R.id.resize_button);
            btn.setImageResource(R.drawable.up);

            RotateAnimation animation =new RotateAnimation(-180,0,btn.getWidth()/2.0f, btn.getHeight()/2.0f);
            animation.setDuration(250); // 回転時間
            btn.startAnimation(animation);
        }

        // The new index is stored before `notifyDataSetChanged`, so `getView` paints the bright
        // highlight on the tapped row.
        selected = position;

        listAdapter.notifyDataSetChanged();
        // If the tapped row is a reminder on an inactive day, `makeInputView` sets `selected` to
        // -1, so later save paths skip it.
        makeInputView();

        // 選択グループ別に開いている日付を更新
        date = Util.textToDate(compoAry.get(position).valueAry.get(0).date);
        setDateView();
    }

    // 表示項目の入力View生成、
    public void makeInputView(){
        // 負数の場合は直前の選択に戻す
        if (selected < 0) selected = preSelected;

        // `selected` must be a valid row index here; the guard above only covers a negative value
        // saved earlier.
        inputView = compoAry.get(selected).getInputView(this);

        blankLayout.removeAllViews();
        blankLayout.addView(inputView);

        // Reminders on a day they are not active hide the resize button and drop the selection to
        // -1. The panel is still shown, but `onPause` and back will not save it.
        if (compoAry.get(selected).type == Compo.TYPE_REMINDER){ // リマインダー
            Reminder reminder = (Reminder)compoAry.get(selected);

            boolean boo = reminder.isActiveDay(reminder.valueAry.get(0).date);

            ImageButton btn = (ImageButton)findViewById(R.id.resize_button);
            if (boo){
                btn.setVisibility(View.VISIBLE);
            }else {
                btn.setVisibility(View.GONE);
                selected = -1;
            }
        }

        // The input view's first two children take the dark and base colours of the theme, so
        // every input layout needs at least two children.
        ViewGroup layout = (ViewGroup)inputView;

        layout.getChildAt(0).setBackgroundResource(Model.getColorDic().get(baseCompo.bgImage).get("dark"));
        layout.getChildAt(1).setBackgroundResource(Model.getColorDic().get(baseCompo.bgImage).get("base"));

        // The divider and title are looked up in the activity and may be missing from some
        // layouts, hence the null checks.
        View line = findViewById(R.id.line);
        if(line != null) line.setBackgroundResource(Model.getColorDic().get(baseCompo.bgImage).get("dark"));

        TextView title = (TextView)findViewById(R.id.title);
        if(title != null) title.setText(compoAry.get(selected).title);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            switch(keyCode){
                case KeyEvent.KEYCODE_BACK:

                    // With no selection there is nothing to save, so the default back handling
                    // runs directly.
                    if (selected < 0){
                        return super.onKeyDown(keyCode, event);
                    }
                    // Unsaved changes are written before the default handling closes the screen.
                    if (compoAry.get(selected).dataIsChanged == true){
                        recData();
                    }
                    return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // 変更があれば記録
    @Override
    protected void onPause() {
        super.onPause();

        // A closed panel or an inactive reminder leaves `selected` at -1, and there is then
        // nothing to save.
        if (selected < 0) return;

        if(compoAry.get(selected).dataIsChanged == true){
            recData();
        }
    }

    // 月を移動
    public void setMonth(Date date){
        this.date = date;
        // The new month's rows are built before the old list is replaced.
        ArrayList<Compo> tempAry = baseCompo.getCompoAryForList(model, date);

        // With the panel open, the day of the month picks the row, so day 31 selects index 30;
        // this mapping assumes one row per day.
        if(inputView.getVisibility() == View.VISIBLE){
            selected = Integer.valueOf(Util.getDayStr(date)) - 1;
        }

        // Clamps the selection to the month's last day. For example, index 30 carried into a
        // 28-day month becomes 27. A -1 from a closed panel is left unchanged.
        if (selected > Util.getDays(date) - 1){
            selected = Util.getDays(date) - 1;
        }

        // The list is swapped and then the adapter notified, so the ListView never sees the old
        // count with new data.
        compoAry = tempAry;
        listAdapter.notifyDataSetChanged();
        listView.setSelection(selected);
    }

    // 編集画面左上の日にち表示の更新（別メソッド）
    public void setDateView(){
        TextView inputTitle = (TextView)findViewById(R.id.input_title);

        if (inputTitle != null) {
            // The date string is in yyyy-MM-dd form, so characters from index 8 onward are the
            // two-digit day.
            inputTitle.setText(Util.getDateStr(date).substring(8));

            Typeface font = Typeface.createFromAsset(getAssets(), "font/Aileron-Bold.otf");
            inputTitle.setTypeface(font);
            inputTitle.setTextColor(getResources().getColor(Model.getColorDic().get(baseCompo.bgImage).get("dark")));
        }
    }

    // リストビュートップの月表示の更新（別メソッド）
    public void setListViewTopBox(){
        TextView monthView = (TextView)findViewById(R.id.listview_title);
        // Builds the header as "<year> - <month>月" from the open date.
        monthView.setText(Util.getYearStr(date) + " - " + Util.getMonthStr(date) + "月");
    }

    // 編集ページが開いているか閉じているかを切り替えるON-OFFボタン
    public void clickResize(View v){
        // Start angle of the button's half-turn: 180 when closing, -180 when opening, always
        // ending at 0.
        int rotate = 0;

        // 編集ページが開いている時
        if(inputView.getVisibility() == View.VISIBLE){
            // Changes are saved before the panel hides, and the list is refreshed to show them.
            if(compoAry.get(selected).dataIsChanged == true){
                recData();
                listAdapter.notifyDataSetChanged();
            }
            inputView.setVisibility(View.GONE);
            // The row is stored in `preSelected` before `selected` is cleared, so reopening can
            // restore it.
            preSelected = selected;

            // アダプタ項目がタッチできないようにするため編集ページを開いてない状態にする
            selected = -1;

            ((ImageButton)v).setImageResource(R.drawable.down);
            rotate = 180;
        }
        else if (inputView.getVisibility() == View.GONE){
            // 入力Viewが非表示の時
            inputView.setVisibility(View.VISIBLE);
            // Restores the row that was open before the panel closed; setting the adapter again
            // redraws every row with that highlight.
            selected = preSelected;
            listView.setAdapter(listAdapter);
            listView.setSelection(selected);
            ((ImageButton)v).setImageResource(R.drawable.up);

            rotate = -180;
        }
        // 共通部分
        RotateAnimation animation =new RotateAnimation(rotate,0, v.getWidth()/2.0f, v.getHeight()/2.0f);
        animation.setDuration(250); // 回転時間
        v.startAnimation(animation);
    }

    // 戻るボタンの代わり
    public void clickInputCancel(View view){
        // 今まで表示していたcompoAryに変更があれば記録
        if(compoAry.get(selected).dataIsChanged == true){
            recData();
        }

        // Returns RESULT_OK with an empty intent and closes the screen.
        Intent backIntent = new Intent();
        setResult(RESULT_OK, backIntent);
        finish();
    }

    // データベースへの記録（別メソッド）
    public void recData(){
        // `onRecord` copies what is in the input view into the selected compo's values, so the
        // save below uses the latest input.
        compoAry.get(selected).onRecord(inputView);

        // The ID returned by `recValue` is written back into the first value, so the row keeps the
        // ID the model assigned.
        if (compoAry.get(selected).needsToRecordValue()){
            compoAry.get(selected).valueAry.get(0).valueID = model.recValue(compoAry.get(selected).valueAry.get(0));
        }
        // Only compo-level fields, as the compo itself decides, are written with `updateCompo`.
        if (compoAry.get(selected).needsToRecordCompo()){
            model.updateCompo(compoAry.get(selected));
        }

        // All three change flags are cleared, so later save points skip this row until it is
        // edited again.
        compoAry.get(selected).dataIsChanged = false;
        compoAry.get(selected).valueIsChanged = false;
        compoAry.get(selected).value2IsChanged = false;
    }

    // 項目の削除をまとめて
    public void clickDelete(View view){
        // 項目に対する記録がある場合のみ削除可能
        if(compoAry.get(selected).existRecord()){
            // Deletion goes through a confirmation dialog; the result arrives in
            // `onActivityResult` under `DIALOG_ACT` with `DELETE_VALUE`.
            Intent intent = new Intent(this, DialogActivity.class);
            intent.putExtra("task", DialogActivity.DELETE_VALUE);
            intent.putExtra("compo", compoAry.get(selected));
            startActivityForResult(intent, Model.DIALOG_ACT);
        }
    }

    public void clickUP_DOWN(View v){
        // The compo updates its count from the input view and the pressed button; the list is then
        // redrawn to show the new count.
        compoAry.get(selected).countTask(inputView, v);
        listAdapter.notifyDataSetChanged();
    }

    public void clickGraph(View view){
        // Saves first, so the values fetched for the graph include the edit on screen.
        if (compoAry.get(selected).dataIsChanged == true){
            recData();
        }
        // Fetches the values for the anchor compo's ID, while row 0 of the list is what is passed
        // as "compo".
        HashMap<String,Value> dataHM =
                model.getValueHM(baseCompo.compoID);
        Intent intent = new Intent(InputActivity.this,
                GraphActivity.class);
        intent.putExtra("compo", compoAry.get(0));
        intent.putExtra("dataHM", dataHM);
        startActivityForResult(intent, Model.GRAPH_ACT);
    }

    public void clickTagColor(View view){
        // Opens the tag-colour picker for the selected row; the chosen colour comes back in
        // `onActivityResult` under `TOPBOX_ACT`.
        Intent intent = new Intent(InputActivity.this,
                TopBoxActivity.class);
        intent.putExtra("compo", compoAry.get(selected));
        intent.putExtra("bgColor", baseCompo.bgImage);
        intent.putExtra("type", TopBoxActivity.TYPE_TAG_COLOR);
        startActivityForResult(intent, Model.TOPBOX_ACT);
    }

    public void clickComment(View view){
        // Same screen in text mode for the row's memo; the result is handled in the same
        // `TOPBOX_ACT` branch.
        Intent intent = new Intent(InputActivity.this,
                TopBoxActivity.class);
        intent.putExtra("compo", compoAry.get(selected));
        intent.putExtra("bgColor", baseCompo.bgImage);
        intent.putExtra("type", TopBoxActivity.TYPE_TEXT);
        startActivityForResult(intent, Model.TOPBOX_ACT);
    }

    public void clickAction(View view){
        Log.d("", "clickAction");

        // Builds one "date,mainValue" line per row of the month and offers it as plain text
        // through a share chooser.
        String message = "";
        for (Compo compo : compoAry) {
            message = message + compo.valueAry.get(0).date + ","
                    + compo.valueAry.get(0).mainValue + "\n";
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        try {
            startActivity(Intent.createChooser(intent, "アプリを選択"));
        } catch (ActivityNotFoundException ex) {
            // (アプリケーションが一つも無い場合は例外が発生する)
        }
    }

    public void clickWeightChecker(View view){
        // Starts the named activity of that package by explicit class name when it is installed,
        // and otherwise opens the package's store listing through ACTION_VIEW.
        String pkgName = "dev.alvilix.weightchecker";
        String actName = ".WeightCheckerActivity";

        if (Util.isInstalled(this, pkgName) == true){
            Intent intent = new Intent();
            intent.setClassName(pkgName, pkgName + actName);
            startActivity(intent);
        }else{
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+ pkgName));
            startActivity(intent);
        }
    }

    // メモを追加する
    public void clickNewMemo(View view){
        // 今まで表示していたメモに変更があれば記録
        if(compoAry.get(selected).dataIsChanged == true){
            recData();
        }
            // さらに下に新規メモビューを追加する
            Compo newCompo = Compo.getNewCompo(compoAry.get(selected));

        // The new row gets one fresh Value with ID -1, the same compo ID and date as the current
        // row, empty texts and a tag colour of 0.
        newCompo.valueAry = new ArrayList<Value>();
        newCompo.valueAry.add(new Value(-1, compoAry.get(selected).compoID,
                compoAry.get(selected).valueAry.get(0).date, "", "", 0, "", ""));
        // Inserted right below the current row, and the selection moves onto it, so the new memo
        // shares that row's date.
        compoAry.add(selected+1, newCompo);

        selected += 1;

        makeInputView();
        date = Util.textToDate(compoAry.get(selected).valueAry.get(0).date);
        setDateView();

        listAdapter.notifyDataSetChanged();

        // Focuses the new value field and shows the keyboard, overriding the hidden-keyboard mode
        // set in `onCreate`.
        EditText editText = (EditText)inputView.findViewById(R.id.value);
        editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, 0);
    }

    public void clickDot(View view){
        // Only redraws the list.
        listAdapter.notifyDataSetChanged();
    }

    public void clickDateBtn(View view){
        // The flags are set before the picker acts, so the change is saved at the next save point.
        compoAry.get(selected).dataIsChanged = true;
        compoAry.get(selected).valueIsChanged = true;

        // The input view has to be a DatePickerLayout for this handler.
        DatePickerLayout datelayout = (DatePickerLayout) inputView;
        datelayout.clickAction(view);

        // `onRecord` copies the new date into the values, so the row redraws with it before any
        // save.
        compoAry.get(selected).onRecord(inputView);
        listAdapter.notifyDataSetChanged();
    }

    public void clickDateNumber(View view){

        // Here the input is copied before the flags are set; only time rows have a visible list
        // value that needs a redraw.
        compoAry.get(selected).onRecord(inputView);
        compoAry.get(selected).dataIsChanged = true;
        compoAry.get(selected).valueIsChanged = true;

        if (compoAry.get(selected).type == Compo.TYPE_TIME){
            listAdapter.notifyDataSetChanged();
        }
    }

    public void clickNow(View view){

        // Fills hour, minute and second fields 04–06 with the current time as plain numbers
        // without zero padding (9, not 09), then records the input into the row.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);

        TextView tv2 = (TextView)findViewById(R.id.tv_input_num04);
        tv2.setText("" + hour);

        TextView tv3 = (TextView)findViewById(R.id.tv_input_num05);
        tv3.setText("" + min);

        TextView tv4 = (TextView)findViewById(R.id.tv_input_num06);
        tv4.setText("" + sec);

        compoAry.get(selected).dataIsChanged = true;
        compoAry.get(selected).valueIsChanged = true;
        compoAry.get(selected).onRecord(inputView);

        listAdapter.notifyDataSetChanged();
    }

    public void clickTimeZoneUpDown(View view){
        // Only valid when the selected row is a TimeZone; the compo changes its fields from the
        // pressed button, and the result is recorded and shown.
        TimeZone compo = (TimeZone)compoAry.get(selected);
        compo.clickAction(inputView, view);

        compoAry.get(selected).dataIsChanged = true;
        compo.onRecord(inputView);

        listAdapter.notifyDataSetChanged();
    }

    public void clickStartEnd(View view){
        // The view's tag is an integer index: values below 3 choose the start side and others the
        // end side. For example, tag 1 chooses start and tag 4 chooses end. The row colours are
        // then updated to show the active side.
        int index = Integer.parseInt(view.getTag().toString());
        TimeZone compo = (TimeZone)compoAry.get(selected);
        if(index < 3){
            compo.isStart = true;
        }else{
            compo.isStart = false;
        }
        compo.setRowColor(inputView);
    }

    public void clickTimeZoneText(View view){
        // Switches the active side first, then flags only that side's value as changed.
        clickStartEnd(view);

        int index = Integer.parseInt(view.getTag().toString());
        TimeZone compo = (TimeZone)compoAry.get(selected);
        compo.dataIsChanged = true;
        if(index < 3){
            compo.valueIsChanged = true;
        }else{
            compo.value2IsChanged = true;
        }
        compo.onRecord(inputView);

        listAdapter.notifyDataSetChanged();
    }

    /**
     * Removes one tagged part from the main value; the view's tag says which part, and an empty
     * part means nothing is removed.
     */
    public void clickDelVal(View v){
        int index = Integer.parseInt(v.getTag().toString());
        String text = compoAry.get(selected).getText(
                index, compoAry.get(selected).valueAry.get(0).mainValue);

        if (text.equals("") == false){
            // 項目に含まれるタグテキスト
            String tagText = compoAry.get(selected).makeTagText(index, text);
            // 選択されたタグの削除
            compoAry.get(selected).valueAry.get(0).mainValue
                    = compoAry.get(selected).valueAry.get(0).mainValue.replace(tagText, "");
            // 開始側の場合
            if (index == 1){
                // Index 1 is the start side: its change flag is cleared and fields 01–02 are
                // greyed. Any other index clears the end side and greys fields 03–04.
                compoAry.get(selected).valueIsChanged = false;

                TextView tv1 = (TextView)findViewById(R.id.tv_input_num01);
                tv1.setTextColor(getResources().getColor(R.color.no_record));

                TextView tv2 = (TextView)findViewById(R.id.tv_input_num02);
                tv2.setTextColor(getResources().getColor(R.color.no_record));
            } else {
                compoAry.get(selected).value2IsChanged = false;

                TextView tv1 = (TextView)findViewById(R.id.tv_input_num03);
                tv1.setTextColor(getResources().getColor(R.color.no_record));

                TextView tv2 = (TextView)findViewById(R.id.tv_input_num04);
                tv2.setTextColor(getResources().getColor(R.color.no_record));
            }

            // Saves immediately, without checking `dataIsChanged`, so the removal is stored at
            // once.
            recData();
            listAdapter.notifyDataSetChanged();
        }
    }

    public void clickNowOfZone(View view){
        TimeZone compo = (TimeZone)compoAry.get(selected);
        compo.dataIsChanged = true;

        TextView tv1, tv2;
        // The side chosen by `clickStartEnd` decides which flag is set and which pair of fields
        // receives the current hour and minute.
        if (compo.isStart == true){

            compoAry.get(selected).valueIsChanged = true;
            tv1 = (TextView)findViewById(R.id.tv_input_num01);
            tv2 = (TextView)findViewById(R.id.tv_input_num02);
        } else {

            compoAry.get(selected).value2IsChanged = true;
            tv1 = (TextView)findViewById(R.id.tv_input_num03);
            tv2 = (TextView)findViewById(R.id.tv_input_num04);
        }

        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);

        tv1.setText("" + hour);
        tv2.setText("" + min);

        compoAry.get(selected).onRecord(inputView);
        listAdapter.notifyDataSetChanged();
    }

    public void clickCheckBtn(View view){
        // The tag holds the row's list position, so a checkbox can act on a row other than the
        // selected one.
        int index = Integer.parseInt(view.getTag().toString());
        Reminder compo = (Reminder)compoAry.get(index);

        // 「今日する」ができる日付かをチェック
        if(compo.isActiveDay(compoAry.get(index).valueAry.get(0).date)){
            // Only active days select the row; the panel is rebuilt before `recData`, because
            // `onRecord` reads the new input view of this row.
            selected = index;

            compo.didClickCheckBoxOnList();
            listAdapter.notifyDataSetChanged();
            makeInputView();
            date = Util.textToDate(compoAry.get(selected).valueAry.get(0).date);
            setDateView();

            if(compoAry.get(selected).dataIsChanged == true){
                recData();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode){
            case Model.TOPBOX_ACT:
                if(resultCode == RESULT_OK){
                    // `valueType` defaults to 0, which matches neither branch, so a result without
                    // it changes nothing.
                    int valueType = data.getIntExtra("valueType", 0);
                    if(valueType == TopBoxActivity.TYPE_TAG_COLOR){// カラータグの場合
                        int color = data.getIntExtra("tagColor", 0);
                        // Colour and memo are set on the selected row and shown in the list; they
                        // are not saved in this branch.
                        compoAry.get(selected).setTagColorText(color);
                        compoAry.get(selected).setTagColorView(inputView);
                    }else if(valueType == TopBoxActivity.TYPE_TEXT){ // メモの場合
                        String memo = data.getStringExtra("memo");
                        compoAry.get(selected).setMemoText(memo);
                    }
                    listAdapter.notifyDataSetChanged();
                }
                break;

            case Model.DIALOG_ACT:
                if(resultCode == RESULT_OK){
                    int task = data.getIntExtra("task", 0);
                    // After deleting the selected row's first value, the month is reloaded from
                    // the model, so the list and panel show stored data.
                    if (task == DialogActivity.DELETE_VALUE){ // 削除の場合

                        // 値の削除
                        model.deleteValue(compoAry.get(selected).valueAry.get(0));

                        compoAry = baseCompo.getCompoAryForList(model, date);
                        listAdapter.notifyDataSetChanged();
                        makeInputView();
                        setDateView();
                    }else if (task == DialogActivity.COPY){ // コピーの場合
                        // The clipboard takes the first value of the compo the dialog returned.
                        Compo compo = (Compo)data.getSerializableExtra("compo");
                        clipBoad = compo.valueAry.get(0);
                    }else if (task == DialogActivity.CUT){ // カットの場合
                        Compo compo = (Compo)data.getSerializableExtra("compo");
                        // Cut uses the "position" extra, defaulting to 0, to choose which row's
                        // value to delete, then reloads the month like delete does.
                        int index = data.getIntExtra("position", 0);
                        clipBoad = compo.valueAry.get(0);
                        model.deleteValue(compoAry.get(index).valueAry.get(0));
                        compoAry = baseCompo.getCompoAryForList(model, date);
                        listAdapter.notifyDataSetChanged();
                        makeInputView();
                    }else if (task == DialogActivity.PASTE){ // ペーストの場合
                        // Paste copies the main, sub and text values, the tag colour and the memo
                        // into the target row. The row's own date, ID and compo ID stay as they
                        // are, and the row is then saved with its ID written back.
                        int index = data.getIntExtra("position", 0);
                        compoAry.get(index).valueAry.get(0).mainValue = clipBoad.mainValue;
                        compoAry.get(index).valueAry.get(0).subValue = clipBoad.subValue;
                        compoAry.get(index).valueAry.get(0).textValue = clipBoad.textValue;
                        compoAry.get(index).valueAry.get(0).tagColor = clipBoad.tagColor;
                        compoAry.get(index).valueAry.get(0).memo = clipBoad.memo;
                        listAdapter.notifyDataSetChanged();

                        compoAry.get(index).valueAry.get(0).valueID = model.recValue(compoAry.get(index).valueAry.get(0));
                    }
                }
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // リマインダーで「やる」必要のない日ならダイアログ出さない
        if (compoAry.get(position).type == Compo.TYPE_REMINDER){
            Reminder compo = (Reminder)compoAry.get(position);

            // Reminder rows on inactive days get no copy/cut/paste dialog.
            if (compo.isActiveDay(compoAry.get(position).valueAry.get(0).date) == false){
                return false;
            }
        }

        // The dialog gets the row and its position; copy, cut or paste comes back in the
        // `DIALOG_ACT` branch of `onActivityResult`.
        Intent intent = new Intent(this, DialogActivity.class);
        intent.putExtra("task", DialogActivity.COPY_CUT_PASTE);
        intent.putExtra("compo", compoAry.get(position));
        intent.putExtra("position", position);
        startActivityForResult(intent, Model.DIALOG_ACT);
        return false;
    }

    /**
     * Turns a horizontal swipe on the header into a month change. A bitmap of the old list slides
     * out while the list view slides in from the opposite side.
     */
    private class FlickTouchListener implements View.OnTouchListener{
        ImageView mImage;
        FrameLayout fLayout;
        int duration = 250;
        /**
         * Guard against overlapping swipes: set on ACTION_UP, cleared when the swipe is too short
         * or the slide ends, and while it is set further ups are ignored.
         */
        boolean b = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Horizontal offset in pixels for the slide: zero until a direction is chosen, then
            // plus or minus the list width.
            int dif = 0;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN :
                    touchDownX = event.getX();
                    break;
                case MotionEvent.ACTION_UP :
                    if(b == true) return true;
                    b = true;

                    touchUpX = event.getX();
                    // ある程度スワイプされてなければ無効
                    if(Math.abs(touchDownX - touchUpX) < 50){
                        b = false;
                        return true;
                    }
                    // 月移動の基準となるCompoを設定
                    if (inputView.getVisibility() == View.VISIBLE){
                        // 既存の月でのデータ変更があった場合
                        if(compoAry.get(selected).dataIsChanged == true){
                            recData();
                        }
                        baseCompo = compoAry.get(selected);
                    }else{
                        baseCompo = compoAry.get(preSelected);
                    }

                    // Moving right, with down left of up, goes back a month with a negative
                    // offset; moving left goes forward a month with a positive offset.
                    if (touchDownX < touchUpX){
                        setMonth(Util.moveMonth(date, -1)); //月を1ヶ月前に更新
                        dif = -listView.getWidth();
                    }

                    if (touchDownX > touchUpX){
                        setMonth(Util.moveMonth(date, +1)); //月を1ヶ月後に更新
                        dif = listView.getWidth();
                    }

                    // The snapshot moves from 0 to -dif and the list from dif to 0. For a
                    // next-month swipe on a list of width W, the snapshot leaves to the left as
                    // the list enters from the right. fillAfter keeps the snapshot at its end
                    // position until it is removed.
                    TranslateAnimation animation =new TranslateAnimation(0, -dif, 0, 0);
                    animation.setDuration(duration);
                    animation.setFillAfter(true);
                    animation.setAnimationListener(new TranslateAnimation.AnimationListener(){

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // At the end the snapshot is removed and the guard cleared; the
                            // header, the panel if open, and the arrow tint are then brought up to
                            // date.
                            mImage.setImageDrawable(null);
                            fLayout.removeView(mImage);
                            mImage = null;
                            b = false;
                            setListViewTopBox();
                            if (inputView.getVisibility() == View.VISIBLE){
                                makeInputView();
                                setDateView();
                            }
                            flickImage.setColorFilter(getResources().getColor(Model.getColorDic().get(baseCompo.bgImage).get("dark")));
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                    });

                    TranslateAnimation animation2 = new TranslateAnimation(dif, 0, 0, 0);
                    animation2.setDuration(duration);

                    // Turning the drawing cache off and on drops any older bitmap, so
                    // `buildDrawingCache` captures the list as it is drawn now.
                    listView.setDrawingCacheEnabled(false);
                    listView.setDrawingCacheEnabled(true);
                    listView.buildDrawingCache();

                    // The snapshot is laid over the list in the frame layout so it can slide
                    // independently.
                    mImage = new ImageView(InputActivity.this);
                    mImage.setImageBitmap(listView.getDrawingCache());

                    fLayout = (FrameLayout)findViewById(R.id.frame_layout);
                    fLayout.addView(mImage);

                    // The arrow is tinted bright while the slide runs and set back to dark when it
                    // ends.
                    flickImage.setColorFilter(getResources().getColor(Model.getColorDic().get(baseCompo.bgImage).get("bright")));

                    mImage.startAnimation(animation);
                    listView.startAnimation(animation2);

                    break;
            }
            // Returning false leaves the events to the view as well, so the header's long-click
            // listener still gets them.
            return false;
        }

    }

    /**
     * Adapter over `compoAry`. Each row's layout comes from its compo, and the highlight comes
     * from `selected` and the date.
     */
    public class ListAdapter extends BaseAdapter {

        public LayoutInflater inflater;

        @Override
        public int getCount() {
            return compoAry.size();
        }

        @Override
        public Compo getItem(int position) {
            return compoAry.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row ID is simply the position, because rows move when a memo is inserted.
            return position;
        }

        // リマインダーで「やる」不必要な日の項目をListViewで無効にする
        public boolean isEnabled(int position) {
            if (getItem(position).type == Compo.TYPE_REMINDER){
                Reminder compo = (Reminder)getItem(position);

                return compo.isActiveDay(getItem(position).valueAry.get(0).date) == true;
            }
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            inflater = getLayoutInflater();
            Compo compo = getItem(position);
            // Only a null `convertView` is inflated; a recycled view is reused as is, with the
            // layout ID of the compo it was first made for.
            if (convertView == null){
                convertView = inflater.inflate(compo.getListRowID() , null);
            }

            // 先頭の値の日付をyyyy-MM-dd形式で解析
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            Date date = null;
            try {
                date = sdf.parse(compo.valueAry.get(0).date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // 曜日(日、月、火、水、木、金、土)
            String dayOfWeek = Util.getDayOfWeek(date);

            // Checklist rows show title and page, coloured by the page's colour. Each bind also
            // rewrites the header as "month/day のチェックリスト" at 16 sp.
            if (baseCompo.type == Compo.TYPE_REMINDER_MNG){ // チェックリスト
                // 選択された時のみ項目に背景色を適用
                if (position == selected){
                    convertView.setBackgroundResource(Model.getColorDic().get(baseCompo.bgImage).get("bright"));
                }
                else{
                    // ListView項目の背景セレクタ(スタイルシート)を適用
                    convertView.setBackgroundResource(R.drawable.list_row_stateful);
                }

                TextView dateView = (TextView)convertView.findViewById(R.id.date);
                dateView.setText(compo.title + "　P" + compo.page);
                dateView.setTextColor(getResources().getColor(Model.getColorDic().get(Model.getPageColorDic(InputActivity.this).get(compo.page)).get("dark")));

                TextView monthView = (TextView)findViewById(R.id.listview_title);
                monthView.setText(Util.getMonthStr(InputActivity.this.date) + "/" + Util.getDayStr(InputActivity.this.date) + "のチェックリスト");
                monthView.setTextSize(16);

            } else { // 通常
                // 選択された時のみ項目に背景色を適用
                if (position == selected){
                    convertView.setBackgroundResource(Model.getColorDic().get(baseCompo.bgImage).get("bright"));
                }else if (Util.isToday(date)){
                    convertView.setBackgroundResource(R.drawable.list_row_today_stateful);
                }else{
                    // ListView項目の背景セレクタ(スタイルシート)を適用
                    convertView.setBackgroundResource(R.drawable.list_row_stateful);
                }

                TextView dayView = (TextView)convertView.findViewById(R.id.date);

                Typeface font = Typeface.createFromAsset(getAssets(), "font/Aileron-Bold.otf");
                dayView.setTypeface(font);
                dayView.setText(compo.valueAry.get(0).date.substring(8) + " " + dayOfWeek);

                // Saturday and Sunday rows get their own day colours, matched by the weekday
                // character in the label.
                if(dayOfWeek.contains("土") == true){
                    dayView.setTextColor(getResources().getColor(R.color.color_sat));
                }else if(dayOfWeek.contains("日") == true){
                    dayView.setTextColor(getResources().getColor(R.color.color_sun));
                }else{
                    dayView.setTextColor(getResources().getColor(R.color.color_gray333333));
                }

                // Value fields are optional per layout and use the dark colour of the row's own
                // compo, not the anchor compo.
                TextView tv = (TextView)convertView.findViewById(R.id.value);
                if (tv != null){
                    tv.setTextColor(getResources().getColor(Model.getColorDic().get(compo.bgImage).get("dark")));
                    tv.setTypeface(font);
                }

                TextView tv1 = (TextView)convertView.findViewById(R.id.value1);
                if (tv1 != null){
                    tv1.setTextColor(getResources().getColor(Model.getColorDic().get(compo.bgImage).get("dark")));
                    tv1.setTypeface(font);
                }

                TextView tv2 = (TextView)convertView.findViewById(R.id.value2);
                if (tv2 != null){
                    tv2.setTextColor(getResources().getColor(Model.getColorDic().get(compo.bgImage).get("dark")));
                    tv2.setTypeface(font);
                }

                TextView tv3 = (TextView)convertView.findViewById(R.id.value3);
                if (tv3 != null){
                    tv3.setTextColor(getResources().getColor(Model.getColorDic().get(compo.bgImage).get("dark")));
                    tv3.setTypeface(font);
                }
            }

            // メモがある場合表示
            TextView memoText = (TextView)convertView.findViewById(R.id.comment);
            if (memoText != null){

                memoText.setTextColor(Color.DKGRAY);
                String memo = compo.valueAry.get(0).memo;
                if(memo.equals("") == false){
                    memoText.setText(memo);
                    memoText.setVisibility(View.VISIBLE);
                }else{
                    memoText.setVisibility(View.GONE);
                }
            }

            // カラータグ
            View tagView = convertView.findViewById(R.id.color_tip);
            if (tagView != null){
                // Tag colours 1–5 map to the five tag colour resources; any other value leaves 0,
                // and a background resource of 0 clears the background.
                int colorID = 0;
                switch (compo.valueAry.get(0).tagColor) {
                    case 1:
                        colorID = R.color.tag_color_01;
                        break;
                    case 2:
                        colorID = R.color.tag_color_02;
                        break;
                    case 3:
                        colorID = R.color.tag_color_03;
                        break;
                    case 4:
                        colorID = R.color.tag_color_04;
                        break;
                    case 5:
                        colorID = R.color.tag_color_05;
                        break;
                }

                tagView.setBackgroundResource(colorID);
            }

            // Compo別のリストデータを設定
            compo.setListData(position, convertView);

            return convertView;
        }
    }
}
