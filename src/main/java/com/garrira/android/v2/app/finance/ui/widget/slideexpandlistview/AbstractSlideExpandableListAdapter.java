/*
 * Decorates another ListAdapter: every call but getView is passed straight through. getView lets
 * the wrapped adapter build the row, then sets the row's expand view open or closed from a bitset
 * of open positions and hooks its toggle view's click. A click flips that position's bit, animates
 * the change and tells the listener. Unless several rows may be open, opening one clears every
 * other bit and redraws the list. The bitset can be saved to and restored from a SavedState.
 */
package com.garrira.android.v2.app.finance.ui.widget.slideexpandlistview;

import android.database.DataSetObserver;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.BitSet;

/**
 * Wraps a list adapter so that each row's toggle view (getListView) opens and closes the row's
 * expand view (getExpandItemView) with an ExpandCollapseAnimation. Open rows are kept by position,
 * so recycled rows show the state of the position they now hold.
 */
public abstract class AbstractSlideExpandableListAdapter implements WrapperListAdapter {

	/** Told after a row opens (true) or closes (false); parent is the row's toggle view. */
	public interface ExpandCollapseListener {
		/**
		 * Every default does nothing or only forwards to another method here, and this adapter
		 * itself calls only onExpandChanged.
		 */
		default void onExpandChanged(View parent, boolean isExpand) {}

		default void onExpandStarted(View view, int position) { onListPositionChanged(view, position); }

		default void onExpandFinished(View view, int position) { onTabClicked(view, position); }

		/** Returns true when the listener has collapsed the row itself. */
		default boolean onBeforeCollapse(View view, View child, boolean animate, int position) { return onChildSlideOpen(view, child, animate, position); }

		default void onListPositionChanged(View view, int position) {}

		default void onTabClicked(View view, int position) {}

		default boolean onChildSlideOpen(View parentView, View childView, boolean close, int position) { return false; }
	}

	private static final int ANIMATION_DURATION = 330;

	private final ListAdapter wrapped;
	/**
	 * Bit n set means the row at position n is open. Bits follow positions, not items, so they
	 * stay put when the data changes.
	 */
	private final BitSet openItems = new BitSet();
	/**
	 * False by default, so at most one row is open at a time.
	 */
	private boolean expandMultiItem = false;
	private ExpandCollapseListener expandCollapseListener;

	public AbstractSlideExpandableListAdapter(ListAdapter wrapped) {
		this.wrapped = wrapped;
	}

	public abstract View getExpandItemView(View item);

	public abstract View getListView(View item);

	public void setExpandMultiItem(boolean expandMultiItem) {
		this.expandMultiItem = expandMultiItem;
	}

	public void setExpandCollapseListener(ExpandCollapseListener listener) {
		this.expandCollapseListener = listener;
	}

	public boolean isExpanded(int position) {
		return openItems.get(position);
	}

	/** Closes every open row; rows on screen are redrawn closed by notifyDataSetChanged. */
	public boolean collapseExpanded() {
		// Only notifies when a row was open and the wrapped adapter is a BaseAdapter; otherwise
		// rows on screen keep their look until they are next bound.
		boolean any = !openItems.isEmpty();
		openItems.clear();
		if (any && wrapped instanceof android.widget.BaseAdapter) {
			((android.widget.BaseAdapter) wrapped).notifyDataSetChanged();
		}
		return any;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = wrapped.getView(position, convertView, parent);
		if (view != null) {
			bindExpand(view, position);
		}
		return view;
	}

	private void bindExpand(View row, final int position) {
		final View toggle = getListView(row);
		final View target = getExpandItemView(row);
		// Rows lacking a toggle or an expand view are returned exactly as the wrapped adapter
		// built them.
		if (toggle == null || target == null) {
			return;
		}
		// The expand view is measured unconstrained to learn its full height. A closed row then
		// gets a negative bottom margin of that height and GONE visibility, while an open row gets
		// margin 0 and VISIBLE.
		target.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		boolean open = openItems.get(position);
		if (lp instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) lp).bottomMargin = open ? 0 : -target.getMeasuredHeight();
		}
		target.setVisibility(open ? View.VISIBLE : View.GONE);
		toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is captured at bind time. Rebinding a recycled row sets a new
				// listener, so a click acts on the position the row now shows.
				toggle(toggle, target, position);
			}
		});
	}

	private void toggle(View toggle, View target, int position) {
		boolean open = !openItems.get(position);
		if (open && !expandMultiItem) {
			// With single opening, e.g. row 2 open and row 5 tapped, all bits are cleared first
			// and only bit 5 ends up set.
			openItems.clear();
		}
		openItems.set(position, open);
		if (target.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			// The animation is given 0 when opening and 1 when closing and runs 330 ms. Without
			// margin layout params the view is simply shown or hidden.
			Animation animation = new ExpandCollapseAnimation(target, open ? 0 : 1);
			animation.setDuration(ANIMATION_DURATION);
			target.startAnimation(animation);
		} else {
			target.setVisibility(open ? View.VISIBLE : View.GONE);
		}
		// The row that was open before may still be on screen with its old look, so the list is
		// redrawn and bindExpand closes it.
		if (open && !expandMultiItem && wrapped instanceof android.widget.BaseAdapter) {
			((android.widget.BaseAdapter) wrapped).notifyDataSetChanged();
		}
		if (expandCollapseListener != null) {
			expandCollapseListener.onExpandChanged(toggle, open);
		}
	}

	public Parcelable saveInstanceState(Parcelable superState) {
		SavedState state = new SavedState(superState);
		// A copy is saved, so later toggles do not change the saved state.
		state.openItems = (BitSet) openItems.clone();
		return state;
	}

	public void restoreInstanceState(SavedState state) {
		// Restoring replaces the set rather than merging: bits are cleared, then the saved ones
		// are ORed in. A null state leaves every row closed.
		openItems.clear();
		if (state != null && state.openItems != null) {
			openItems.or(state.openItems);
		}
	}

	/** ListView state plus the open row positions. */
	public static class SavedState extends View.BaseSavedState {
		private BitSet openItems;

		SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			openItems = BitSet.valueOf(in.createLongArray());
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			// Open positions travel in BitSet's long-array form. A null set is written as an empty
			// array, which reads back as an empty BitSet.
			out.writeLongArray(openItems == null ? new long[0] : openItems.toLongArray());
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

	@Override
	public ListAdapter getWrappedAdapter() {
		return wrapped;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return wrapped.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return wrapped.isEnabled(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		wrapped.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		wrapped.unregisterDataSetObserver(observer);
	}

	@Override
	public int getCount() {
		return wrapped.getCount();
	}

	@Override
	public Object getItem(int position) {
		return wrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return wrapped.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return wrapped.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		return wrapped.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return wrapped.isEmpty();
	}
}
