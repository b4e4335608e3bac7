/*
 * Shows a strip that slides down from the top to pick a tag colour, edit a memo or enter search
 * words, as the type extra says, and returns the choice as an activity result. onCreate chooses
 * the layout, reads the Compo in colour and text modes, and tints the strip from bgColor. It then
 * plays a 200 ms slide-down; only when that ends are the text field, keyboard and key listener set
 * up in text and search modes. Every exit goes through closeAction, which slides the strip back up
 * and finishes when that ends. Each result carries valueType so the caller knows whether to read
 * tagColor, memo or words.
 */
package dev.alvilix.kirox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import dev.alvilix.kirox.compo.Compo;

public class TopBoxActivity extends Activity {
    View box;
    EditText et;
    /**
     * Mode from the type extra; the listeners also put it in the result so the caller knows which
     * key to read.
     */
    int valueType = TYPE_TAG_COLOR;
    public static final int TYPE_TAG_COLOR = 1;
    public static final int TYPE_TEXT = 2;
    public static final int TYPE_SEARCH = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int contentView = 0;
        Intent intent = getIntent();
        valueType = intent.getIntExtra("type", TYPE_TAG_COLOR);
        if(valueType == TYPE_TAG_COLOR) {
            // Colour and text modes need a Compo extra; its first value supplies the current tag
            // colour here and the memo later.
            compo = (Compo)intent.getSerializableExtra("compo");
            contentView = R.layout.tag_color;
            tagColor = compo.valueAry.get(0).tagColor;
        } else if(valueType == TYPE_TEXT){
            compo = (Compo)intent.getSerializableExtra("compo");
            contentView = R.layout.text;
        } else if(valueType == TYPE_SEARCH) {
            contentView = R.layout.topbox_search;
        }
        setContentView(contentView);
        box = findViewById(R.id.top_box);
        // bgColor defaults to 1 and picks an entry in Model's colour table, whose "dark" resource
        // becomes the strip background.
        int bgColor = intent.getIntExtra("bgColor",1);
        box.setBackgroundResource(Model.getColorDic().get(bgColor).get("dark"));
        ImageButton delete_btn = (ImageButton)findViewById(R.id.btn_delete);
        // Only some of the three layouts have a delete button, so it is tinted only when found.
        if(delete_btn != null) {
            delete_btn.setColorFilter(Color.DKGRAY);
        }
        // The strip starts 50 dp above its place and slides down over 200 ms.
        Animation slideDownAnim = new TranslateAnimation(0, 0, -Util.dpToPx(this, 50), 0);
        slideDownAnim.setDuration(200);
        slideDownAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // In text mode the field is filled with the existing memo and the keyboard opened
                // once the strip is at rest.
                if (valueType == TYPE_TEXT) {
                    et = (EditText) findViewById(R.id.et_text);
                    inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    et.setText(compo.valueAry.get(0).memo);
                    inputMethodManager.showSoftInput(et, 0);
                    et.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            // Enter returns the typed memo and closes. Back closes without setting
                            // a result; both act on key-down only, so the key-up does not trigger
                            // a second close.
                            if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),0);
                                Intent i = new Intent();
                                i.putExtra("valueType", valueType);
                                i.putExtra("memo", et.getText().toString());
                                setResult(RESULT_OK, i);
                                closeAction();
                            }else if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK){
                                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),0);
                                closeAction();
                            }
                            // Returning false leaves the key unconsumed, so the field's own
                            // handling of it still runs.
                            return false;
                        }

                    });
                }else if(valueType == TYPE_SEARCH){
                    et = (EditText) findViewById(R.id.et_text);
                    inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(et, 0);
                    et.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),0);
                                Intent i = new Intent();
                                i.putExtra("valueType", valueType);
                                // Search mode returns the text under "words" instead of "memo".
                                i.putExtra("words", et.getText().toString());
                                setResult(RESULT_OK, i);
                                closeAction();
                            }else if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK){
                                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),0);
                                closeAction();
                            }
                            return false;
                        }
                    });
                }
            }
        });
        box.startAnimation(slideDownAnim);
    }

    /**
     * tagColor holds the first value's colour in colour mode. inputMethodManager is set only when
     * the slide-down ends in text or search mode.
     */
    int tagColor;
    InputMethodManager inputMethodManager;
    Compo compo;
    public void clickDelete(View v) {
        // et is assigned only after the opening animation in text or search mode; a tap before
        // that is ignored.
        if(et != null) et.setText("");
    }

    public void clickTagColor(View view) {
        // Each colour button holds its colour number in its tag as text; the parsed value is
        // returned.
        int color = Integer.parseInt(view.getTag().toString());
        Intent i = new Intent();
        i.putExtra("valueType", valueType);
        i.putExtra("tagColor", color);
        setResult(RESULT_OK, i);
        closeAction();
    }

    public void clickOut(View v) {
        // Closes without setting a result.
        closeAction();
    }

    /**
     * Slides the strip 50 dp up in 200 ms; fillAfter keeps it there. It is hidden, and the
     * activity finished, only when the slide ends, so any result set before the call is what the
     * caller gets.
     */
    public void closeAction(){
        Animation slideUpAnim = new TranslateAnimation(0, 0, 0, -Util.dpToPx(this, 50));
        slideUpAnim.setDuration(200);
        slideUpAnim.setFillAfter(true);
        slideUpAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                box.setVisibility(View.INVISIBLE);
                finish();
            }
        });
        box.startAnimation(slideUpAnim);
    }
}
