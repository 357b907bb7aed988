/*
 * Extends ListView with a header row, whose inner view grows as the user drags down, and a footer
 * row that starts hidden and shows a load-more hint. onTouchEvent follows the finger's raw Y from
 * down through move to up, resizes the header content, and decides on release whether to refresh
 * or load more. mPullRefreshing and mPullLoading block a second start until the owner calls
 * stopRefresh or stopLoadMore.
 */
package com.privetia.meetme.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privetia.meetme.R;

/**
 * 下拉刷新、上拉加载更多的 ListView。
 * The header is a real list header (row 0), so item positions start at 1; the footer comes last.
 * Pulling the first row down past the header height and letting go calls onRefresh; tapping the
 * footer, or pulling the last row up, calls onLoadMore while loading is enabled.
 */
public class XListView extends ListView {

	/** 下拉距离与头部高度的比例 */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * -1 means no gesture is being tracked. mLastY is the previous Y, used for the change per move
	 * event, and mDownY is where the gesture began, used for the total upward travel.
	 */
	private float mLastY = -1;
	private float mDownY = -1;
	private IXListViewListener mListViewListener;

	private View mHeaderContent;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/** 刷新时头部的高度，也是松手刷新的界限 */
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	/**
	 * True from startRefresh until stopRefresh; while it is set, moves no longer resize the header
	 * and the hint keeps its loading text.
	 */
	private boolean mPullRefreshing = false;

	private View mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	/**
	 * Load more stays off, and the footer content stays hidden, until setPullLoadEnable(true).
	 */
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// 60 dp in pixels, for example 120 at density 2.0; the same value is also the upward
		// travel needed to load more.
		mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

		View header = LayoutInflater.from(context).inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// The header and footer are added as unselectable rows, so taps on them are not item
		// clicks; only the header content's height changes, never the row itself.
		addHeaderView(header, null, false);

		View footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setVisibility(View.GONE);
		addFooterView(footer, null, false);
	}

	/**
	 * 开启或关闭下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 开启或关闭加载更多。Enabling again while a load runs keeps its spinner.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mFooterContent.setVisibility(View.GONE);
			mFooterContent.setOnClickListener(null);
		} else {
			mFooterContent.setVisibility(View.VISIBLE);
			if (!mPullLoading) {
				mFooterProgress.setVisibility(View.GONE);
				mFooterHint.setText(R.string.xlistview_footer_hint_normal);
			}
			// A tap while a load is running, or after loading is disabled, is ignored by
			// startLoadMore's own check.
			mFooterContent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * 停止刷新，收起头部
	 */
	public void stopRefresh() {
		// With no refresh running, this leaves a header that is partly pulled down alone.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderProgress.setVisibility(View.GONE);
			// mPullRefreshing is cleared first, so setVisibleHeight also resets the hint to its
			// normal text, since 0 is not above mHeaderHeight.
			setVisibleHeight(0);
		}
	}

	/**
	 * 停止加载更多
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	/**
	 * 设置上次刷新时间
	 */
	public void setRefreshTime(String time) {
		// The label string is fetched on each call, so it follows the current locale.
		mHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
	}

	/**
	 * With no listener, refresh and load still enter their busy states; only the callback is
	 * skipped.
	 */
	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * Reads the height last set in the layout params, not a measured height.
	 */
	private int getVisibleHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// Negative heights clamp to 0, so pushing back up past the start collapses the header
		// instead of failing.
		lp.height = height < 0 ? 0 : height;
		mHeaderContent.setLayoutParams(lp);
		// The hint turns to "ready" exactly when a release would refresh: with mHeaderHeight 120,
		// a height of 121 shows ready and 120 shows normal, matching the > test on ACTION_UP.
		if (!mPullRefreshing) {
			mHeaderHint.setText(lp.height > mHeaderHeight ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
	}

	private void startRefresh() {
		mPullRefreshing = true;
		// The header is held at exactly mHeaderHeight while refreshing; the flag is set first, so
		// the loading text set next is not overwritten.
		setVisibleHeight(mHeaderHeight);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderHint.setText(R.string.dialog_loading);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// This check keeps a tap and a pull from starting a second load at the same time.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setText(R.string.dialog_loading);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The mask removes the pointer index bits, so the action compares cleanly; events from
		// other pointers fall through to default.
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mDownY = mLastY;
			break;
		case MotionEvent.ACTION_MOVE:
			// a row's child may have taken the down event
			if (mLastY == -1) {
				mLastY = ev.getRawY();
				mDownY = mLastY;
			}
			// deltaY is positive when the finger moves down.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header resizes only at the top of the list, either when pulling down or when it
			// is already open, so pushing up can shrink it again.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				// 第一行可见时下拉，头部随手指变高
				setVisibleHeight(getVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
				// Keeps the list scrolled to the header row while it grows, so the drag enlarges
				// the header rather than scrolling the list.
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release, a header taller than mHeaderHeight starts a refresh; a shorter one
			// collapses.
			if (mEnablePullRefresh && !mPullRefreshing && getVisibleHeight() > 0) {
				if (getVisibleHeight() > mHeaderHeight) {
					startRefresh();
				} else {
					setVisibleHeight(0);
				}
			}
			// 拉到最后一行再上拉，加载更多
			if (mDownY != -1 && mDownY - ev.getRawY() > mHeaderHeight
					&& getLastVisiblePosition() == getCount() - 1) {
				// Reached when the finger rose more than mHeaderHeight since the down event while
				// the last row (the footer, counted in getCount) is on screen: a down at 800 and
				// an up at 650 with a threshold of 120 travel 150, which is more than 120.
				startLoadMore();
			}
			// Resetting both here makes the next gesture start fresh, even if its down event goes
			// to a child view.
			mLastY = -1;
			mDownY = -1;
			break;
		default:
			break;
		}
		// The event always reaches ListView as well, so normal scrolling and item clicks keep
		// working during pulls.
		return super.onTouchEvent(ev);
	}

	/**
	 * 刷新与加载更多的回调
	 */
	public interface IXListViewListener {
		/**
		 * Called once per refresh, after the header is held open; stopRefresh must follow, or no
		 * later pull can refresh.
		 */
		public void onRefresh();

		/**
		 * Called once per load; stopLoadMore must follow before another load can start.
		 */
		public void onLoadMore();
	}
}
