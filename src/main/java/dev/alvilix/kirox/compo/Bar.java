/*
 * Compo that records a single percentage, 0 to 100, drawn as a horizontal bar. In the input view,
 * dragging across the track resizes the bar and updates barWidth live. On release, onRecord writes
 * barWidth into the first Value's mainValue as tag 1 through makeTagText. setInputViewData,
 * setCompoData and setListData each read that tag back with getText and scale the bar to the
 * available width, treating an empty tag as 0. The edit-items screen edits only the title.
 */
package dev.alvilix.kirox.compo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dev.alvilix.kirox.InputActivity;
import dev.alvilix.kirox.R;
import dev.alvilix.kirox.Util;
import dev.alvilix.kirox.Value;

public class Bar extends Compo {

    private static final long serialVersionUID = 8439995651271131904L;

    /**
     * Field initializers run after the Compo constructor, so getBGID already sees the background
     * passed to super; setCompoData refreshes the value on each bind.
     */
    public int dotOnColor = getBGID();
    public int dotOffColor = R.color.color_graycccccc;
    /**
     * Last percentage set by the touch listener and read by onRecord; starts at 0 for each new
     * instance.
     */
    public int barWidth = 0;

    public Bar(int bgImge) {
        super(bgImge);
    }

    public Bar(long compoID, int type, int page, String title, String unit, int bgImge, int icon, String option, Value value) {

        super(compoID, type, page, title, unit, bgImge, icon, option, value);
    }

    public Bar(Compo compo) {
        super(compo);
    }

    @Override
    public View getInputView( Context context ){

        final Context context_ = context;

        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.input_bar, null);

        final View bar = layout.findViewById(R.id.bar);
        bar.setBackgroundResource(dotOnColor);
        final View bar_blank = layout.findViewById(R.id.bar_blank);
        final LinearLayout dots_layout = (LinearLayout)layout.findViewById(R.id.dots_layout);

        dots_layout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if ( (event.getAction() == MotionEvent.ACTION_MOVE) || (event.getAction() == MotionEvent.ACTION_DOWN) ) {

                    bar_blank.setBackgroundResource(R.color.bar_blank);

                    // The touch x minus a 3 dp inset gives the bar's pixel width; for example, x =
                    // 153 at density 1 gives 150.
                    int barDp = (int)(event.getX() - Util.dpToPx(context_, 3));
                    // Kept on the track: a negative width would mean match/wrap parent.
                    barDp = Math.max(0, Math.min(barDp, dots_layout.getWidth() - Util.dpToPx(context_, 6)));
                    // Bar height fills the track height less 6 dp.
                    int barHeightDp = dots_layout.getHeight() - Util.dpToPx(context_, 6);

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(barDp, barHeightDp);
                    bar.setLayoutParams(lp);

                    // barパスを100で正規化し、小数点以下は四捨五入
                    barWidth = Math.round(100 * (float)barDp / (float)(dots_layout.getWidth() - Util.dpToPx(context_, 6)));

                    // バーの幅を0～100に収める
                    if(barWidth < 0)barWidth = 0;
                    if(barWidth > 100)barWidth = 100;
                    // Shows barWidth live while dragging: 150 px over a 306 px track at density 1
                    // (300 px usable after 6 dp) shows 50.
                    TextView barText = (TextView)layout.findViewById(R.id.val_disp);
                    barText.setText(""+barWidth);

                }else if(event.getAction() == MotionEvent.ACTION_UP){
                    float mTpX = event.getX();
                    float mTpY = event.getY();

                    // Release is the only point where the value is committed. Both flags are set
                    // first because onRecord writes only when valueIsChanged is true.
                    dataIsChanged = true;
                    valueIsChanged = true;
                    onRecord(layout);

                    // When the finger lifts outside the track, the host list is refreshed; context
                    // must then be an InputActivity, or the cast fails.
                    if ((mTpX < 0) || (mTpX > dots_layout.getWidth()) ||
                            (mTpY < 0) || (mTpY > dots_layout.getHeight())) {
                        ((InputActivity)context_).listAdapter.notifyDataSetChanged();
                    }
                }

                return false;
            }});

        setInputViewData(layout);

        return layout;
    }

    @Override
    public void setInputViewData( final View view ){

        View bar = view.findViewById(R.id.bar);
        View bar_blank = view.findViewById(R.id.bar_blank);
        TextView val_disp = (TextView)view.findViewById(R.id.val_disp);

        // Tag 1 of the first Value's mainValue holds the stored percentage; an empty tag means
        // nothing was recorded and draws an empty bar.
        String val = getText(1 , valueAry.get(0).mainValue);
        float barNum = 0;

        if(val.equals("")){
            barNum = 0;
        }else {
            barNum = Float.parseFloat(val);
        }

        bar_blank.setBackgroundResource(R.color.bar_blank);
        val_disp.setText(String.format("%1.0f", barNum));


        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) view.getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int parentWidthw = displaymetrics.widthPixels;
        // Width is taken from the screen rather than the track: 1080 px at density 3 leaves 1080 -
        // 258 = 822 px, so a value of 50 gives 411 px.
        int barDp = Math.round((parentWidthw - Util.dpToPx(view.getContext(), 86)) * ( barNum / 100));
        int barHeightDp = Util.dpToPx(view.getContext(), 28);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(barDp, barHeightDp);
        bar.setLayoutParams(lp);

        setTagColorView( view );
    }

    @Override
    public int getListRowID(){

        return R.layout.list_row_five_dots;
    }

    @Override
    public int getCompoLayout(){

        return R.layout.compo_five_dots;
    }

    @Override
    public void  setCompoData(int position ,View convertView){


        // Refreshed from the background on each bind, so the bar color follows a changed
        // background.
        this.dotOnColor = getBGID();

        convertView.setTag(position);

        ImageButton bTopRight = (ImageButton)convertView.findViewById(R.id.btn_top_right);
        bTopRight.setTag(position);
        // Keeps the settings button from taking focus, so the row itself stays focusable.
        bTopRight.setFocusableInTouchMode(false);
        bTopRight.setFocusable(false);
        bTopRight.setImageResource(R.drawable.setting);

        TextView title_ = (TextView)convertView.findViewById(R.id.compo_title);
        title_.setText(this.title);

        RelativeLayout rl_base = (RelativeLayout)convertView.findViewById(R.id.rl_base);
        rl_base.setBackgroundResource( getBGID() );

        View bar = convertView.findViewById(R.id.bar);
        bar.setBackgroundResource(this.dotOnColor);
        View bar_blank = convertView.findViewById(R.id.bar_blank);

        LinearLayout dots_layout = (LinearLayout)convertView.findViewById(R.id.bar_layout);

        String val = getText(1 , valueAry.get(0).mainValue);
        float barNum = 0;
        if(val.equals("")){
            barNum = 0;
        }else {
            barNum = Float.parseFloat(val);
        }

        bar_blank.setBackgroundResource(R.color.bar_blank);

        // 値の記録なし
        if(getText(1 , valueAry.get(0).mainValue).equals("")){

            Util.setAlpha(convertView.findViewById(R.id.bar_layout), 0.25f);

        }else{
            convertView.findViewById(R.id.bar_layout).setAnimation(null);
        }

        // Scales the percentage against the measured bar_layout width less 4 dp: 204 px at density
        // 1 leaves 200, so 25 gives 50 px.
        int barDp = Math.round((dots_layout.getWidth() - Util.dpToPx(convertView.getContext(), 4)) * ( barNum / 100));
        int barHeightDp = dots_layout.getHeight() - Util.dpToPx(convertView.getContext(), 4);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(barDp, barHeightDp);
        bar.setLayoutParams(lp);

        ImageView iv = (ImageView) convertView.findViewById(R.id.compo_image);
        iv.setImageResource(getIconID());
    }

    @Override
    public void  setListData(final int position ,View convertView){

        View bar_blank = convertView.findViewById(R.id.bar_blank);
        String val = getText(1 , valueAry.get(0).mainValue);
        float barNum = 0;

        // With no recorded value, the blank part is painted white instead of the bar_blank color,
        // so an empty row shows no track.
        if(val.equals("")){
            barNum = 0;
            bar_blank.setBackgroundColor(Color.WHITE);
        }else {
            barNum = Float.parseFloat(val);
            bar_blank.setBackgroundResource(R.color.bar_blank);
        }

        View bar = convertView.findViewById(R.id.bar);
        bar.setBackgroundResource(this.dotOnColor);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) convertView.getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int parentWidth = displaymetrics.widthPixels;
        // Uses the same screen-based scaling as setInputViewData, but with a thin 8 dp bar for
        // list rows.
        int barDp = Math.round((parentWidth - Util.dpToPx(convertView.getContext(), 86)) * ( barNum / 100));

        int barHeightDp = Util.dpToPx(convertView.getContext(), 8);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(barDp, barHeightDp);
        bar.setLayoutParams(lp);
    }

    @Override
    public void onRecord(View view) {

        String vText;

        // Only a touch release sets valueIsChanged, so an untouched bar keeps its stored text
        // instead of being overwritten with 0.
        if(valueIsChanged){
            vText = makeTagText(1, String.valueOf(barWidth));
            valueAry.get(0).mainValue = vText;
        }
    }

    @Override
    public int getEditItemsViewID(){
        return R.layout.edit_items_title;  // 各コンポーネントごとの固有のレイアウトに応じて
    }

    @Override
    public void setEditItemsViewData(View view , boolean save_sw){

        // The alert line appears only when save_sw is true.
        if(!save_sw) ((TextView)view.findViewById(R.id.tv_alert)).setVisibility(View.GONE);
        else ((TextView)view.findViewById(R.id.tv_alert)).setText(R.string.alert_01);

        EditText et01 = (EditText)view.findViewById(R.id.et_title);
        et01.setText(this.title);
    }

    @Override
    public void onRecEditItems(View view ) {

        // Counterpart of setEditItemsViewData: reads et_title back into title, the only field this
        // screen edits.
        EditText et01 = (EditText)view.findViewById(R.id.et_title);
        this.title = et01.getText().toString();
    }

}
