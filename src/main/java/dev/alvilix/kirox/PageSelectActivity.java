/*
 * Shows nine page tiles with their item counts and colours. It returns which page the user picked,
 * or in drop mode the page an item goes to. A colour-edit mode lets the user recolour the selected
 * page. Results reach the caller as an intent with "action" set to one of the ACTION_ constants
 * and, for picks, "page". The table is hidden in onCreate and shown with a zoom on first focus;
 * closeAction zooms it back and finishes. Colour edits go into the map from Model.getPageColorDic
 * and are saved with recPageColorDic when leaving edit mode by the button or the back key.
 */
package dev.alvilix.kirox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import dev.alvilix.kirox.compo.Compo;

import java.util.ArrayList;

public class PageSelectActivity extends Activity {

    /**
     * Values sent back under "action" so the caller can tell a pick, a drop target and a colour
     * change apart.
     */
    public static final int ACTION_SELECT = 1;
    public static final int ACTION_DROP = 2;
    public static final int ACTION_COLOR = 3;

    /**
     * A negative value means no page is selected; a view tagged -1 sets it through clickPageBtn.
     */
    int selectedPage = 1;

    /**
     * Index i holds page_(i+1); clickColorTip relies on that when it uses selectedPage - 1.
     */
    ArrayList<View> pages;
    boolean isDrop;
    boolean editingColor = false;

    TableLayout table;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ActionBarのタイトルを非表示にする
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // xmlファイルを読み込む
        setContentView(R.layout.page_select);

        table = (TableLayout)findViewById(R.id.table_layout);
        
        // データを受け取る
        Intent intent = getIntent();
        isDrop = intent.getBooleanExtra("isDrop", false);
        selectedPage = intent.getIntExtra("selectedPage", 1);
        Model model = new Model(this);
        // Counts are read by the same index as the tiles, so the list needs at least nine entries.
        ArrayList<Integer> countAry = model.getCountAry();

        // Drop mode has no colour editing, so its button is hidden.
        if(isDrop) findViewById(R.id.btn_page_color).setVisibility(View.INVISIBLE);
        
        // view取得
        pages = new ArrayList<View>();
        pages.add(findViewById(R.id.page_1));
        pages.add(findViewById(R.id.page_2));
        pages.add(findViewById(R.id.page_3));
        pages.add(findViewById(R.id.page_4));
        pages.add(findViewById(R.id.page_5));
        pages.add(findViewById(R.id.page_6));
        pages.add(findViewById(R.id.page_7));
        pages.add(findViewById(R.id.page_8));
        pages.add(findViewById(R.id.page_9));

        for(int i=0; i<pages.size(); i++) {
            
            // カラーの設定
            int tag = Integer.parseInt(pages.get(i).getTag().toString());
            // Each tile's tag is parsed as its page number and used as the key into the colour
            // map.
            pages.get(i).setBackgroundResource(Compo.getColorStateful(Model.getPageColorDic(getApplicationContext()).get(tag)));
            
            // 数字の設定
            TextView tv = (TextView)pages.get(i).findViewWithTag("TextView");
            // Child views are found by the tags "TextView" and "ImageView", so the layout must set
            // those tags.
            tv.setText(String.valueOf(countAry.get(i)));
            
            Typeface face= Typeface.createFromAsset(getAssets(), "font/Aileron-Regular.otf");
            tv.setTypeface(face);
            
            // Only the tile matching selectedPage shows its marker image.
            if(Integer.parseInt(pages.get(i).getTag().toString()) == selectedPage) {
            	pages.get(i).findViewWithTag("ImageView").setVisibility(View.VISIBLE);
            } else {
            	pages.get(i).findViewWithTag("ImageView").setVisibility(View.INVISIBLE);
            }
            
            // ロングクリックイベントの追加
 			pages.get(i).setOnLongClickListener(new OnLongClickListener() {
 				@Override
 				public boolean onLongClick(View v) {
 					// In drop mode a long press returns the page at once, with "longTap" set so
 					// the caller can tell it from a tap.
 					if(isDrop) {
                         int tag = Integer.parseInt(v.getTag().toString());
                         Intent intent = new Intent();
                         intent.putExtra("action", ACTION_DROP);
                         intent.putExtra("page", tag);
                         intent.putExtra("isDrop", isDrop);
        				 intent.putExtra("longTap", true);
                         
        				 setResult(Activity.RESULT_OK, intent);
        				 finish();
        				 
                    }

 					// Consumed in drop mode, so the release does not also tap the page and
 					// replace this result with one that has no "longTap".
 					return isDrop;
 				}
 			});
        
        }
        
	    // Hiding the table lets onWindowFocusChanged tell the first focus apart from later ones.
	    table.setVisibility(View.INVISIBLE);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        
        // The zoom-in plays once, on the first focus, while the table is still hidden.
        boolean opening = table.getVisibility() == View.INVISIBLE;
        table.setVisibility(View.VISIBLE);

        // Drop mode shows the table without the zoom.
        if(isDrop == false && opening) {

		    AnimationSet set = new AnimationSet(true);
		    // Both animations use their default origin, so the table grows from 10% size out of
		    // the parent's top-left corner into place over 240 ms.
		    ScaleAnimation scale = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f);
		    TranslateAnimation translate = new TranslateAnimation(-table.getLeft(), 0, -table.getTop(), 0);
		    set.addAnimation(scale);
		    set.addAnimation(translate);
		    set.setDuration(240);
		    table.startAnimation(set);
        	
        }
    }
    
    /**
     * クリックした時の処理
     */
    public void clickPageColorBtn(View v) {
        // The same button enters and leaves edit mode; its label changes to "O K" while editing.
        editingColor = !editingColor;

        if(editingColor) {
            // 色変更導き
            ((Button)v).setText("O K");
            ((Button)v).setTextColor(Color.RED);
            
            findViewById(R.id.editing_text).setVisibility(View.VISIBLE);
            findViewById(R.id.page_select).setBackgroundColor(Color.BLACK);
            findViewById(R.id.scroll_view).setVisibility(View.VISIBLE);
            
            // 特定以外をフェードアウト
            for(View btn: pages) {
            	// With no page selected every tile is dimmed; otherwise every tile except the
            	// selected one is.
            	if(selectedPage==-1) {
					Util.setAlpha(btn, 0.24f);
            	} else if(Integer.parseInt(btn.getTag().toString()) == selectedPage) {
                    btn.setAnimation(null);
                } else {
					Util.setAlpha(btn, 0.24f);
                }
            }

        } else {
        	
        	// Leaving edit mode with nothing selected finishes without a result and without
        	// saving.
        	if(selectedPage<0) {
                finish();
        	} else {
                // ColorRec送信
                Intent intent = new Intent();
                intent.putExtra("action", ACTION_COLOR);
                setResult(Activity.RESULT_OK, intent);

        		// Saves the edited colour map, then sends ACTION_COLOR so the caller can redraw.
        		Model.recPageColorDic(getApplicationContext());
                finish();
        	}
        }
    }
    
    /**
     * カラーチップをクリックした時の処理
     */
    public void clickColorTip(View v) {
    	// 未選択の時はトーストで選択を促す。
    	if(selectedPage<0) {
    		// A chip tap with no page selected shows a prompt and changes nothing.
    		Toast.makeText(this, "ページを選択してください。", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	
    	// 変更
        int tag = Integer.parseInt(v.getTag().toString());
        // The chip's tag is the colour key. selectedPage must be between 1 and the number of tiles
        // here, or the index is out of range.
        pages.get(selectedPage-1).setBackgroundResource(Compo.getColorStateful(tag));
        // The change is written into the map that getPageColorDic returns; it is saved only when
        // edit mode ends through the button or back key.
        Model.getPageColorDic(getApplicationContext()).put(selectedPage, tag);
    }
    
    /**
     * クリックした時の処理
     */
    public void clickPageBtn(View v) {
        int tag = Integer.parseInt(v.getTag().toString());

    	// selectedPage is updated before the edit-mode check, so a -1 tag still clears the
    	// selection before returning.
    	selectedPage = tag;

        if(editingColor) {
        	if(tag==-1) return;
        	
            // 特定以外をフェードアウト
            for(View btn: pages) {
                if(btn.getTag().equals(v.getTag())) {
                    btn.setAnimation(null);
                } else {
					Util.setAlpha(btn, 0.24f);
                }
            }
            
        } else {
            Intent intent = new Intent();
            intent.putExtra("page", tag);
            setResult(Activity.RESULT_OK, intent);
            
            // Drop mode closes at once, while a normal pick plays the zoom-out first.
            if(isDrop) {
                intent.putExtra("action", ACTION_DROP);
                finish();

            } else {
                intent.putExtra("action", ACTION_SELECT);
	        	closeAction();
            }
        }
    }
    
    /**
     * ★外側をクリックした時
     */
    public void clickOut(View v) {
    	// Outside taps are ignored while editing, so colour edits cannot be dropped that way.
    	if(editingColor==false) {
	    	if(isDrop==false) {
	        	closeAction();
	    	} else {
	    		finish();
	    	}
    	}
    }

    /**
     * 閉じるアニメーション
     */
    public void closeAction() {
    	
	    AnimationSet set = new AnimationSet(true);
	    ScaleAnimation scale = new ScaleAnimation(1, 0.1f, 1, 0.1f);
	    // Mirrors the opening animation: shrinks to 10% toward the parent's top-left corner, in
	    // 150 ms.
	    TranslateAnimation translate = new TranslateAnimation(0, -table.getLeft(), 0, -table.getTop());
	    set.addAnimation(scale);
	    set.addAnimation(translate);
	    set.setDuration(150);
	    set.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
                // finish waits for the end of the animation so the zoom-out is seen.
                finish();
			}
		});
	     
	    // アニメーションスタート
	    table.startAnimation(set);
    }

    // ********************************************************************
    // ** 戻るボタン
    // ********************************************************************
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(event.getAction() == KeyEvent.ACTION_DOWN) {
    		if(keyCode == KeyEvent.KEYCODE_BACK) {
    	    	// Back in edit mode with a page selected saves the colours and returns
    	    	// ACTION_COLOR. In every other case no result is set and recPageColorDic is not
    	    	// called.
    	    	if(editingColor==true && selectedPage > 0) {
	                // ColorRec送信
	                Intent intent = new Intent();
	                intent.putExtra("action", ACTION_COLOR);
	                setResult(Activity.RESULT_OK, intent);

	        		Model.recPageColorDic(getApplicationContext());
    				finish();
    			}
    		}
    	}
		// The default key handling still runs afterwards for every key, including back.
		return super.onKeyDown(keyCode, event);
    }

}
