/*
 * Lets the user reorder or delete grid items by long-pressing and dragging them. A long press
 * copies the pressed cell into an ImageView. That view is added through the WindowManager as a
 * floating overlay that takes no touches. onInterceptTouchEvent then moves the overlay with each
 * move event, auto-scrolls the grid near the top or bottom edge, and calls drop on release. drop
 * either passes the item to the listener for deletion, when released over the top box, or moves it
 * within the adapter's compoAry and redraws. The touch handler, overlay code and drop share
 * isDrag, mDragPos and mPoint; setData and setListener must run before the user touches the grid.
 */
package dev.alvilix.kirox;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import dev.alvilix.kirox.compo.Compo;

public class SortableListViewLayout extends LinearLayout implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener{
    /**
     * Snapshot of the dragged cell, created on first use and reused across drags; it is attached
     * to the window only between a long press and the release or cancel.
     */
    private ImageView mImage;
    private WindowManager mWm;
    /**
     * Window layout for the overlay: x and y are rewritten on every move, and the other values are
     * fixed once in getParams.
     */
    private WindowManager.LayoutParams mParams;
    public GridView mGridView;
    private LinearLayout topBox;
    public MyAdapter mAdapter;
    public ItemClickCallBack listener = null;

    /**
     * True from a long press until drop or cancel. moveDragItem reads it to choose between adding
     * and updating the overlay, so it must still be false on a drag's first call.
     */
    private boolean isDrag = false;
    /**
     * Adapter position of the dragged item; it is -1 until the first long press and is not reset
     * after a drop.
     */
    public int mDragPos = -1;

    /**
     * Last touch point in this layout's coordinates, written on down, move and up events and read
     * by moveDragItem and drop.
     */
    private PointF mPoint = new PointF();
    /**
     * Tells a running auto-scroll runnable whether to post itself again.
     */
    private boolean isLoop = false;

    public SortableListViewLayout(Context context) {
        super(context, null);
    }

    public SortableListViewLayout(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public void setListener(ItemClickCallBack listener){
        this.listener = listener;
    }

    /**
     * Binds the adapter and registers this layout for long and short clicks. The grid is found by
     * id, so this must run after the children are inflated.
     */
    public void setData(MyAdapter adapter) {
        mAdapter = adapter;
        getGridView().setAdapter(mAdapter);
        getGridView().setOnItemLongClickListener(this);
        getGridView().setOnItemClickListener(this);
    }

    /**
     * Found by id on first use and cached. getConvertedIndex reads the field directly, so it
     * relies on this lookup having run earlier.
     */
    private GridView getGridView() {
        if (mGridView == null) {
            mGridView = (GridView) findViewById(R.id.gridview);
        }
        return mGridView;
    }

    private ImageView getDragItem() {
        if (mImage == null) {
            mImage = new ImageView(getContext());
        }
        return mImage;
    }

    private WindowManager getWM() {
        if (mWm == null) {
            mWm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        }
        return mWm;
    }

    /**
     * Built once. The overlay is anchored top-left, so x and y are offsets from the window's
     * corner. It is neither focusable nor touchable, so touches keep reaching this layout while
     * the image floats above it.
     */
    private WindowManager.LayoutParams getParams() {
        if (mParams == null) {
            mParams = new WindowManager.LayoutParams();
            mParams.gravity = Gravity.TOP|Gravity.LEFT;
            mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            mParams.format = PixelFormat.TRANSLUCENT;
            mParams.windowAnimations = 0;
            mParams.x = 0;
            mParams.y = 0;
        }
        return mParams;
    }

    /**
     * Starts a drag: the cell is drawn into its drawing cache, shown in the overlay with a red
     * lighten tint, and placed at the last touch point. moveDragItem runs while isDrag is still
     * false, so the overlay is added rather than updated. Returning true consumes the long press.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapter, View view,int position, long id) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        getDragItem().setImageBitmap(view.getDrawingCache());
        getDragItem().setColorFilter(Color.RED, PorterDuff.Mode.LIGHTEN);
        moveDragItem();
        mDragPos = position;
        isDrag = true;
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view,int pos, long id) {
        listener.didClick(pos);
    }

    /**
     * Watches each touch on its way to the grid: it records the point, drives the drag, then
     * returns the default result, so the grid still gets the events to scroll and click.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev){
        switch (ev.getAction()) {
            case  MotionEvent.ACTION_DOWN:
                mPoint.x = ev.getX();
                mPoint.y = ev.getY();
                break;
            case  MotionEvent.ACTION_UP:
                // The point is refreshed before drop so the target is where the finger left the
                // screen. Auto-scroll is stopped first so the grid does not move under the drop.
                mPoint.x = ev.getX();
                mPoint.y = ev.getY();
                if (isDrag) {
                    stopScroll();
                    drop();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag puts the item back: the overlay goes and nothing moves.
                if (isDrag) {
                    stopScroll();
                    getWM().removeView(getDragItem());
                    isDrag = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mPoint.x = ev.getX();
                mPoint.y = ev.getY();
                if (isDrag) {
                    // The overlay follows the finger first. The edge test below uses a margin of
                    // the overlay height divided by 1.5: with a 90 px tall overlay, scrolling up
                    // begins when the touch is under 60 px from the top, and scrolling down when
                    // it is under 60 px from this layout's bottom.
                    moveDragItem();

                    // auto-scroll while the dragged item is near the top or bottom edge
                    if (mPoint.y - getDragItem().getHeight() / 1.5 < 0) {
                        // isLoop is set before posting so the runnable reposts itself until a
                        // later move or the release clears it; a scroll already running is left
                        // to go on.
                        if (!isLoop) {
                            isLoop = true;
                            startPrevScroll();
                        }
                    } else if (mPoint.y + getDragItem().getHeight() / 1.5 > getHeight()) {
                        // The same guard stops a second loop from being posted while one is
                        // running.
                        if (!isLoop) {
                            isLoop = true;
                            startNextScroll();
                        }
                    } else {
                        // Leaving both edge zones cancels pending steps and clears isLoop, so
                        // re-entering a zone starts a fresh loop.
                        stopScroll();
                    }
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Centres the overlay on mPoint by subtracting half its size: a 200 by 100 overlay at touch
     * (300, 400) goes to (200, 350). isDrag decides whether the view is added to or updated in the
     * window manager.
     */
    private void moveDragItem() {
        getParams().x = (int) mPoint.x - getDragItem().getWidth()/2;
        getParams().y = (int) mPoint.y - getDragItem().getHeight()/2;
        if (!isDrag) {
            getWM().addView(getDragItem(), getParams());
        } else {
            getWM().updateViewLayout(getDragItem(),getParams());
        }
    }

    /**
     * Ends a drag at mPoint. The listener hears didDrop and the overlay is removed before the
     * target is worked out.
     */
    private  void drop() {
        listener.didDrop();
        getWM().removeView(getDragItem());
        // dropping onto the top box deletes the item
        if((int)mPoint.y < getTopBox().getHeight()) {
            // isDrag is cleared on both branches, so the next long press adds a new overlay.
            isDrag = false;
            deleteItem(mDragPos);
        }else {
            // pointToPosition takes grid coordinates, so the top box height is subtracted, which
            // treats the grid as starting right below the top box. A point on no cell gives -1,
            // which the range check sends to the toast.
            int dropPosition = getGridView().pointToPosition((int)mPoint.x,(int)mPoint.y -getTopBox().getHeight());
            if(dropPosition < mAdapter.compoAry.size() && dropPosition >= 0) {
                // Remove, then insert: with A B C D, dragging 0 to 2 removes A to leave B C D,
                // then inserts it at 2 to give B C A D. The item ends at the target index.
                Compo compo = mAdapter.compoAry.remove(mDragPos);
                mAdapter.compoAry.add(dropPosition,compo);
                mAdapter.notifyDataSetChanged();
                listener.didChangePosition();
            }else {
                Toast.makeText(getContext(),"範囲外です",Toast.LENGTH_SHORT).show();
            }
            isDrag = false;
        }
    }

    /**
     * Turns an adapter position into a child index, since the grid holds views only for visible
     * items: with first visible position 6, position 8 is child 2.
     */
    private int getConvertedIndex(int position) {
        return position - mGridView.getFirstVisiblePosition();
    }

    /**
     * Slides the cells between the drag and drop positions toward their new places, then refreshes
     * the adapter and tells the listener. The range is taken low to high as child indices,
     * whichever way the item moved.
     */
    private void setDropAnimation(int dropPosition) {
        if (mDragPos != dropPosition) {
            boolean isDown;
            if (dropPosition > mDragPos) {
                isDown = true;
            } else {
                isDown = false;
            }

            int startIndex;
            if (isDown) {
                startIndex = getConvertedIndex(mDragPos);
            } else {
                startIndex = getConvertedIndex(dropPosition);
            }
            int endIndex;
            if (isDown) {
                endIndex = getConvertedIndex(dropPosition);
            } else {
                endIndex = getConvertedIndex(mDragPos);
            }

            // One step is a cell plus 5 dp, measured from the first child, so every cell is taken
            // to have its size.
            int distX = mGridView.getChildAt(0).getWidth() + Util.dpToPx(getContext(),5);
            int distY = mGridView.getChildAt(0).getHeight() + Util.dpToPx(getContext(),5);

            // Parity picks the direction, which matches two columns. Moving down, an even child
            // shifts right and up a row and an odd one left. Moving up, an even child shifts right
            // and an odd one left and down a row. The dragged cell's own end is skipped here.
            for (int i = 0; i < mGridView.getChildCount(); i++) {
                if (i >= startIndex && i <= endIndex) {
                    int nextX = 0;
                    int nextY = 0;
                    if (isDown) {
                        if (i != startIndex) {
                            nextX = (i % 2 == 0) ? distX : -distX;
                            nextY = (i % 2 == 0) ? -distY : 0;
                        }
                    } else {
                        if (i != endIndex) {
                            nextX = (i % 2 == 0) ? distX :-distX;
                            nextY = (i % 2 == 0) ? 0 : distY;
                        }
                    }

                    // The dragged cell jumps straight from its own spot to the drop cell's, by the
                    // difference of their left and top edges.
                    if (i == getConvertedIndex(mDragPos)) {
                        nextX = mGridView.getChildAt(getConvertedIndex(dropPosition)).getLeft() - mGridView.getChildAt(getConvertedIndex(mDragPos)).getLeft();
                        nextY = mGridView.getChildAt(getConvertedIndex(dropPosition)).getTop() - mGridView.getChildAt(getConvertedIndex(mDragPos)).getTop();
                    }

                    TranslateAnimation anim = new TranslateAnimation(0f, nextX, 0f, nextY);
                    anim.setDuration(250);

                    // Only the last animated cell gets a listener, so the refresh and clean-up run
                    // once, after all the 250 ms shifts finish together.
                    if(i == endIndex || i == mGridView.getChildCount() - 1) {
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }
                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                mAdapter.notifyDataSetChanged();
                                for (int i = 0; i < mGridView.getChildCount(); i++) {
                                    mGridView.getChildAt(i).setAnimation(null);
                                }
                                listener.didChangePosition();
                            }
                        });
                    }
                    mGridView.getChildAt(i).startAnimation(anim);
                }
            }
        }
    }

    private void startPrevScroll() {
        // Each step is posted 200 ms after the last but scrolls for 400 ms, so steps overlap and
        // the grid keeps moving while the finger stays in the zone.
        getHandler().postDelayed(prevScroll,200);
    }

    private void startNextScroll() {
        getHandler().postDelayed(nextScroll,200);
    }

    private void stopScroll(){
        // Clearing isLoop stops a step that is already running from posting the next;
        // removeCallbacks drops the pending ones.
        isLoop = false;
        removeCallbacks(prevScroll);
        removeCallbacks(nextScroll);
    }

    private Runnable prevScroll = new Runnable() {
        public void run() {
            // A negative distance scrolls toward the start of the list.
            getGridView().smoothScrollBy(-100, 400);
            if (isLoop) {
                startPrevScroll();
            }
        }
    };

    private Runnable nextScroll = new Runnable() {
        public void run() {
            getGridView().smoothScrollBy(100, 400);
            if (isLoop) {
                startNextScroll();
            }
        }
    };

    /**
     * Removes nothing itself: it passes the item at the position to the listener, which owns the
     * deletion.
     */
    public void deleteItem(int position) {
        listener.didDropOnTopBox(mAdapter.compoAry.get(position));
    }

    public void setDeleteAnimation(int position) {
        // A position outside the visible range has no child view to animate, so the grid is simply
        // redrawn.
        if(position > mGridView.getLastVisiblePosition() || position < mGridView.getFirstVisiblePosition()) {
            // invalidateViews rebuilds the visible cells from the adapter's current data.
            mGridView.invalidateViews();
        } else {
            int startIndex = getConvertedIndex(position);
            for (int i = startIndex; i < mGridView.getChildCount(); i++) {
                Animation anim;
                if(i == getConvertedIndex(position)) {
                    // The deleted cell shrinks toward its centre. The 250 ms set below overwrites
                    // this 100 ms, so every cell animates for 250 ms.
                    anim = new ScaleAnimation(1.0f,0f,1.0f,0f,mGridView.getChildAt(i).getWidth()/2,mGridView.getChildAt(i).getHeight()/2);
                    anim.setDuration(100);
                } else {
                    // Each later cell slides into its predecessor's spot: child 3 moves by the
                    // left and top difference to child 2.
                    int nextX = mGridView.getChildAt(i - 1).getLeft()-mGridView.getChildAt(i).getLeft();
                    int nextY = mGridView.getChildAt(i - 1).getTop()-mGridView.getChildAt(i).getTop();
                    anim = new TranslateAnimation(0f, nextX, 0f, nextY);
                }
                anim.setDuration(250);
                // The listener sits on the last child, so the redraw waits for the whole shift.
                if(i == mGridView.getChildCount() - 1) {
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mGridView.invalidateViews();
                            for (int i = startIndex; i < mGridView.getChildCount(); i++) {
                                mGridView.getChildAt(i).setAnimation(null);
                            }
                        }
                    });
                }
                mGridView.getChildAt(i).startAnimation(anim);
            }
        }

    }

    /**
     * Found by id and cached; drop uses its height as the line between the delete zone and the
     * grid.
     */
    public LinearLayout getTopBox() {
        if (topBox == null) {
            topBox = (LinearLayout) findViewById(R.id.top_box);
        }
        return topBox;
    }

    public void addNewCompo(Compo compo) {
        // The new item goes at the end of the list, so it appears as the grid's last cell.
        mAdapter.compoAry.add(compo);
        mAdapter.notifyDataSetChanged();
        mGridView.getLastVisiblePosition();
        mAdapter.notifyDataSetChanged();
    }
}
