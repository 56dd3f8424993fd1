/*
 * Adds pull-to-refresh to a list. A header view is inflated and measured by hand, then added as
 * the list header and hidden by a negative top padding equal to its height. When the header is the
 * first visible item, touch events drive the states normal, pull, release and refreshing, and the
 * header's padding follows the finger at half speed. updateHeaderState changes the header's text,
 * arrow and progress bar once on entry to each state. Entering refreshing notifies a
 * ToggleCallback and posts a delayed message to a RefreshTimeoutHandler. finishRefresh hides the
 * header and notifies the callback again with false.
 */
package com.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brasanor.alarmclock.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyListView extends ListView implements AbsListView.OnScrollListener {
    private View header;
    int downY;
    /**
     * offset is half the finger's travel since the press; headerOffset is offset minus the header
     * height.
     */
    int offset;
    int headerOffset;
    int headerHeight;
    int savedPaddingTop;
    /**
     * Holds one of the four state constants below.
     */
    int state;
    private final int stateNormal = 0;
    private final int statePull = 1;
    private final int stateRelease = 2;
    private final int stateRefreshing = 3;
    ImageView arrowImage;
    TextView promptText;
    TextView timeText;
    ProgressBar progressBar;
    RotateAnimation arrowUpAnim;
    RotateAnimation arrowDownAnim;	
    boolean touching;
    /**
     * Each flag marks that the header already shows that state, so its views change only on entry;
     * entering a state clears the other three flags.
     */
    boolean normalShown;
	boolean pullDownShown;
	boolean releaseShown;
	boolean refreshShown;
	private int scrollState;
	private int firstVisibleItem;
	private ToggleCallback refreshListener;

	
	public MyListView(Context context) {
		this(context,null);
	}
	
	public MyListView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	
	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);	
		initHeader(context);
	}

	/**
	 * Only the top padding changes: -headerHeight hides the header above the list, and 0 shows it
	 * in full.
	 */
	void setHeaderPadding(int padding) {
        header.setPadding(header.getPaddingLeft(), padding, header.getPaddingRight(),header.getPaddingBottom());
        header.invalidate();
    }

	private void initHeader(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.list_hide_header_view, null);
		// The header is measured before it is attached because headerHeight is needed for the
		// hiding padding.
		measureHeader(header);
		headerHeight = header.getMeasuredHeight();
		setHeaderPadding(-headerHeight);
		this.addHeaderView(header);
		this.setOnScrollListener(this);
	}
	
	private void onPullMove(MotionEvent event) {
		// Half the finger travel, so a 300 px drag gives offset 150, and with headerHeight 100 the
		// padding -100 + 150 shows 50 px of the header.
		offset = (int) (event.getY() - downY) / 2;
        headerOffset = offset - headerHeight;
        switch (state) {
        case stateNormal:
            // Pulling is armed once the finger is below the press point; the header does not move
            // on that first event.
            if (offset > 0) {
                state = statePull;
            }
            break;
        case statePull:
            updateHeaderState();
            setHeaderPadding(-headerHeight + offset);
            // Release is armed only once offset exceeds the header height while the list is touch
            // scrolling.
            if (offset > headerHeight && scrollState == SCROLL_STATE_TOUCH_SCROLL) { 
            	state = stateRelease;
            }
            break;
        case stateRelease:
            updateHeaderState();
            setHeaderPadding(-headerHeight + offset);
            // Pushing back up falls back to pull while offset is below the header height, and to
            // normal at zero or less.
            if (offset <= 0) 
            	state = stateNormal;
            else if (offset < headerHeight) 
            	state = statePull;
            break;
        }
	}
	
	private void measureHeader(View v) {
        ViewGroup.LayoutParams p = v.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Measures against an unspecified parent, so the header takes its content size; only a
        // positive layout height is forced exactly.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        v.measure(childWidthSpec, childHeightSpec);
    }
	
	private void ensureViews() {
		// The views and animations are looked up and built on first use; a null promptText stands
		// for all of them.
		if(promptText == null) {
        	promptText = (TextView) header.findViewById(R.id.promptState);
        	timeText = (TextView) header.findViewById(R.id.lastUpdateTime);
        	arrowImage = (ImageView) header.findViewById(R.id.arrow);
        	header.setBackgroundColor(Color.parseColor("#2bb898"));
        	progressBar = (ProgressBar) header.findViewById(R.id.updateBar);
        	// The arrow turns half a turn about its center over 500 ms and keeps its end angle.
        	arrowUpAnim = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            arrowDownAnim = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            arrowUpAnim.setDuration(500);
            arrowDownAnim.setDuration(500);
            arrowUpAnim.setFillAfter(true);
            arrowDownAnim.setFillAfter(true);
		}
	}
	
	private void updateHeaderState() {
        ensureViews();
        switch (state) {
        case stateNormal:
            setHeaderPadding(-headerHeight);
            if (!normalShown) {
                arrowImage.clearAnimation();
                normalShown = true;
                refreshShown = false;
                releaseShown = false;
                pullDownShown = false;
            }
            break;
        case statePull:
            if (!pullDownShown) {
                promptText.setText("下拉刷新");
                timeText.setText(getTime());
                arrowImage.setVisibility(View.VISIBLE);
                arrowImage.clearAnimation();
                arrowImage.setAnimation(arrowUpAnim);
                progressBar.setVisibility(View.GONE);
                pullDownShown = true;
                refreshShown = false;
                releaseShown = false;
                normalShown = false;
            }
            break;
        case stateRelease:
            if (!releaseShown) {
                promptText.setText("释放刷新");
                timeText.setText(getTime());
                arrowImage.clearAnimation();
                arrowImage.setAnimation(arrowDownAnim);
                releaseShown = true;
                refreshShown = false;
                pullDownShown = false;
                normalShown = false;
            }
            break;
        case stateRefreshing:
            if (!refreshShown) {
                refreshShown = true;
                releaseShown = false;
                pullDownShown = false;
                normalShown = false;
                promptText.setText("正在更新");
                timeText.setText(getTime());
                arrowImage.clearAnimation();
                arrowImage.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // Each entry to refreshing notifies the listener and posts message 0 to a
                // RefreshTimeoutHandler with an 8000 ms delay.
                if(refreshListener != null)
                	refreshListener.onToggled(true);
                new RefreshTimeoutHandler(MyListView.this).sendEmptyMessageDelayed(0, 8000);
            }
            break;
        }
    }
	
	 private String getTime() {
        final String format = "最后更新:MM-dd HH:mm";
        // The time is formatted in the default locale and time zone on each call.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(new Date(System.currentTimeMillis()));
    }
	
	public void startRefresh() {
        state = stateRefreshing;
        // A call always enters refreshing anew, so the listener is notified even during a refresh.
        refreshShown = false;
        setHeaderPadding(0);
        updateHeaderState();
    }
	
	public void finishRefresh() {
        state = stateNormal;
        // Only the padding hides the header; its text, arrow and progress bar keep their
        // refreshing look until the next pull sets them.
        setHeaderPadding(-headerHeight);         
        if(refreshListener != null) 
        	refreshListener.onToggled(false);
    }
	
	public View getHeader() {
		return header;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Kept for onTouchEvent, which starts tracking only when index 0, the header, is the first
		// visible item.
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: 
            // Pull tracking starts only when the first item, the header, is at the top and no
            // refresh is running. touching gates the move handling.
            if (firstVisibleItem == 0 && state != stateRefreshing) {
               downY = (int) event.getY();
               touching = true;
               state = stateNormal;
               savedPaddingTop = header.getPaddingTop();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (touching) {
               onPullMove(event);
            }
            break;
        case MotionEvent.ACTION_UP:
            // On release, an armed pull starts refreshing: the header is shown whole if offset
            // went past its height, else hidden again. A pull that was not armed returns to
            // normal.
            if (state == stateRelease) {
                state = stateRefreshing;
                if (offset > headerHeight) 
                	setHeaderPadding(0);
            	else 
            		setHeaderPadding(-headerHeight);
             } 
             else if (state == statePull) 
                state = stateNormal;
             // This runs on every release, so entering refreshing here notifies the listener and
             // posts the timeout message just as startRefresh does.
             updateHeaderState();             
             touching = false;
             break;
        }
		// The list still handles every event, so it scrolls normally alongside the pull tracking.
		return super.onTouchEvent(event);
	}

	public void setOnRefreshListener(ToggleCallback listener) {
		this.refreshListener = listener;
	}

}
