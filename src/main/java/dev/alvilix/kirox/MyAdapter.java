/*
 * Adapts a list of Compo objects to list rows, using the compo type as the view type so recycled
 * rows keep a matching layout. getView reuses or inflates the compo's layout, lets the compo fill
 * it, and adds pressed-state tinting to the top-right, reminder check and count buttons. Rows of
 * type TYPE_REMINDER_MNG compute done and total reminder counts for the adapter's date on a worker
 * thread and post the result back through the handler. When a compo needs a timer and the date is
 * today, one shared Timer calls notifyDataSetChanged every second. Pressing any of those buttons
 * cancels the timer, and the next getView of such a compo starts it again.
 */
package dev.alvilix.kirox;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dev.alvilix.kirox.compo.Compo;
import dev.alvilix.kirox.compo.Reminder;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MyAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	
  /**
   * The caller's list reference is kept, so positions index straight into it.
   */
  public ArrayList<Compo> compoAry;
  
  /**
   * Null means no refresh timer is running; setTimer checks it so only one exists at a time.
   */
  public Timer timer = null;
  /**
   * Bound to the looper of the thread that builds the adapter, so posted runnables run there.
   */
  private Handler handler = new Handler();
  
  /**
   * The day shown; it selects the reminders counted in checkTodo and decides whether the refresh
   * timer may start.
   */
  Date date;
  Model model;
    
  public MyAdapter(Context context, ArrayList<Compo> ary, Date date, Model model) {
  	compoAry = ary;
    inflater = LayoutInflater.from(context);
    
    this.date = date;
    this.model = model;
  }
  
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
  	// The position serves as the id, so an id follows the slot, not the compo.
  	return position;
  }
  
  @Override
  public int getItemViewType(int position) { 
    // BaseAdapter requires this to lie between 0 and getViewTypeCount() - 1.
    return getItem(position).type;
	}
  
  @Override
  public int getViewTypeCount() {
    return Compo.getViewTypeCount();
	}
    
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
      final Compo compo = getItem(position);
      
      if (convertView == null) {
    		// Since view types follow compo types, a recycled view already has this compo's
    		// layout.
    		convertView = inflater.inflate(compo.getCompoLayout(), null);
      }
      if (compo.type == Compo.TYPE_REMINDER_MNG) {
      	final TextView tv = (TextView)convertView.findViewById(R.id.tv_value);
        final ImageView iv = (ImageView)convertView.findViewById(R.id.compo_image);
        iv.setImageResource(R.drawable.check_list);
        // For type 23 the reminder count is built off the main thread, and the views are updated
        // through the handler. The text view is tagged with its compo, so a post for a row that
        // was recycled since is dropped.
        tv.setTag(compo);
        // A new counting thread starts on each getView of such a row, including every timer-driven
        // redraw.
        new Thread(new Runnable() {
          public void run() {
              checkTodo(compo);
              handler.post(new Runnable() {
                  public void run() {
                  	if (tv.getTag() != compo) return;
                  	// Tags 1 and 2 of option hold the done and total counts written by checkTodo.
                  	String done = compo.getText(1, compo.option);
                  	String count = compo.getText(2, compo.option);
                  	
                  	tv.setText(done + " / " + count);
                  	
                  	// A total of 0 shows the cross, all done shows the plain check, and anything
                  	// else, such as 2 of 3, shows the check tinted with the "dark" shade of
                  	// bgImage.
                  	if (Integer.valueOf(count) == 0) {
                  		iv.setImageResource(R.drawable.batsu);
                  		iv.setColorFilter(null);
                  	} else if (done.equals(count)) {
                  		iv.setImageResource(R.drawable.check_list);
                  		iv.setColorFilter(null);
                  	} else {
                  		iv.setImageResource(R.drawable.check_list);
	      	      		iv.setColorFilter(iv.getResources().getColor(Model.getColorDic().get(compo.bgImage).get("dark")));
                  	}
                  	
                  }
              });
          }
          
      	}).start();
      }
      
      // This runs while the counting thread may still be working, and its later post overwrites
      // the count text.
      compo.setCompoData(position, convertView);
      
      View colorTip = convertView.findViewById(R.id.tag_color);
      if (colorTip != null) {
      	colorTip.setBackgroundResource(compo.getTagColorID());
      }
      
	    	ImageButton btnTopRight = (ImageButton)convertView.findViewById(R.id.btn_top_right);
	    	if (btnTopRight != null) {
	    		// Tints while pressed and returns false, so the button's own click still fires.
	    		View.OnTouchListener listener = new View.OnTouchListener(){
	      	    @Override
	      	    public boolean onTouch(View v, MotionEvent event) {
	      	        if(event.getAction() == MotionEvent.ACTION_DOWN) {
	      		        if (timer != null) {
			              timer.cancel();
	                  timer = null;
	              	}
	      	      		((ImageButton)v).setColorFilter(v.getResources().getColor(Model.getColorDic().get(compo.bgImage).get("dark")));
	      	        } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
	      	        	((ImageButton)v).setColorFilter(null);
	      	        }
	     	    	  return false;
	    	  	}};
	      	btnTopRight.setOnTouchListener(listener);
	    	}
    	
    	if (compo.type == Compo.TYPE_REMINDER) {
      	
      	// ボタンのタッチイベント実装
      	final Reminder r = (Reminder)compo;
      	final View vthis = convertView;
      	
      	LinearLayout checkBtnLayout = (LinearLayout)vthis.findViewById(R.id.check_btn_layout);
      	View.OnTouchListener listener = new View.OnTouchListener(){
    	    @Override
    	    public boolean onTouch(View v, MotionEvent event) {
    	        if(event.getAction() == MotionEvent.ACTION_DOWN) {
    		        if (timer != null) {
	              timer.cancel();
                timer = null;
            	}
    	      		((ImageView)((ViewGroup)v).getChildAt(0)).setColorFilter(v.getResources().getColor(Model.getColorDic().get(compo.bgImage).get("dark")));
    	        } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
    	        	((ImageView)((ViewGroup)v).getChildAt(0)).setColorFilter(null);
    	        }
   	    	  // Returning true consumes the touch and blocks the click when the first value's date
   	    	  // is not an active day. valueAry must not be empty.
   	    	  return !r.isActiveDay(r.valueAry.get(0).date);
  	    	}};
      	checkBtnLayout.setOnTouchListener(listener);
    	}
    	
    	if (compo.type == Compo.TYPE_CIGGER) {
    		ImageButton countBtn = (ImageButton)convertView.findViewById(R.id.btn_count);
    		View.OnTouchListener listener = new View.OnTouchListener(){
    	    @Override
    	    public boolean onTouch(View v, MotionEvent event) {
    	        if(event.getAction() == MotionEvent.ACTION_DOWN) {
    		        	if (timer != null) {
	                timer.cancel();
                	timer = null;
            		}
    	      		((ImageButton)v).setColorFilter(v.getResources().getColor(Model.getColorDic().get(compo.bgImage).get("dark")));
    	        } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
    	        	((ImageButton)v).setColorFilter(null);
    	        }
   	    	  return false;
  	    	}};
    		countBtn.setOnTouchListener(listener);
    	}
    	
    	// Refresh starts only for compos that need it and only when the shown date is today.
    	if (compo.needsTimer() && Util.isToday(date)) {
    		setTimer();
      }
    	
    	
      return convertView;
  }  
  
  /**
   * The timer runs as a daemon, first after 10 ms and then every 1000 ms. Its task runs on the
   * timer thread, so it posts to the handler to update views on this thread.
   */
  public void setTimer() {
  	final Handler handler = new Handler();
    if(timer == null){
    	timer = new Timer( true );
      timer.schedule(new TimerTask() {
      	public void run() {
        	handler.post(new Runnable() {
          	@Override
        		public void run() {
          		task();
        		}
          });
        	}
      }, 10, 1000);
    }
  }
  
  /**
   * Each tick redraws every visible row, so getView runs again for all of them.
   */
  public void task() {
  	this.notifyDataSetChanged();
  }
  
  /**
   * Counts the reminders for date whose first value's mainValue has a non-empty tag 1, and
   * replaces option with both counts. For example, 3 reminders with 2 checked give makeTagText(1,
   * "2") + makeTagText(2, "3").
   */
  public void checkTodo(Compo compo) {
  	ArrayList<Compo> ary = model.getReminderAry(date);
  	int done = 0;
  	for (Compo c : ary) {
  		String checked = c.getText(1, c.valueAry.get(0).mainValue);
  		if (!checked.equals("")) {
  			done ++;
  		}
  	}
  	String doneText = compo.makeTagText(1, String.valueOf(done));
  	String countText = compo.makeTagText(2, String.valueOf(ary.size()));
  	compo.option = doneText+countText;
  }
  
  @Override
  public void notifyDataSetChanged() {
      super.notifyDataSetChanged();
  } 
}
