/*
 * A cursor adapter that groups contact rows into sections keyed by each contact's sort key,
 * showing "#" for the key "|". Each contact row is bound to a checkbox, a name, a phone number and
 * a status. The adapter also serves as the list's PinnedHeaderAdapter and scroll listener:
 * onScroll passes the first visible position to PinnedHeaderListView.updatePinnedHeader, which
 * then asks getPinnedHeaderState for a state code and configurePinnedHeader for the title. Section
 * start positions come from the inherited sectionPositions list.
 */
package garrira.android.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.TextView;

import com.garrira.android.component.R;
import com.garrira.android.invitation.cache.ContactCursorMapper;
import com.garrira.android.invitation.cache.InviteContact;

import java.util.HashSet;
import java.util.Set;

public class PinnedHeaderSectionCursorAdapter extends SectionCursorAdapter
        implements AbsListView.OnScrollListener, PinnedHeaderAdapter {

    /**
     * getSelectedItems returns this same set object; bindItemView checks a row's box only when its
     * contact is found in it by HashSet lookup.
     */
    private Set<InviteContact> selectedItems = new HashSet<InviteContact>();
    /**
     * Both fields hold list positions, not section indexes, and each getPinnedHeaderState call
     * overwrites them.
     */
    int currentSection = 0;
    int nextSectionPosition = 0;

    public static class ContactViewHolder {
        public CheckBox checkBox;
        TextView nameView;
        TextView phoneView;
        TextView statusView;

        private ContactViewHolder(View view) {
            checkBox = (CheckBox) view.findViewById(R.id.cbContact);
            nameView = (TextView) view.findViewById(R.id.tvName);
            phoneView = (TextView) view.findViewById(R.id.tvPhoneNo);
            statusView = (TextView) view.findViewById(R.id.tvStatusDesctiption);
        }
    }

    public PinnedHeaderSectionCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Section header rows cannot be clicked or selected; because areAllItemsEnabled returns
        // false, the list asks this for each row.
        return !isSection(position);
    }

    @Override
    protected Object getSectionFromCursor(Cursor cursor) {
        InviteContact contact = ContactCursorMapper.toContact(cursor);
        // The sort key "|" is shown as "#", so those contacts form a "#" section.
        String section = "|".equals(contact.sortKey) ? "#" : contact.sortKey;
        return section;
    }

    @Override
    protected View newSectionView(Context context, Object section, ViewGroup parent) {
        return getLayoutInflater().inflate(R.layout.item_section, parent, false);
    }

    @Override
    protected View newItemView(Context context, Cursor cursor, ViewGroup parent) {
        View view = getLayoutInflater().inflate(R.layout.invitation_item_layout, parent, false);
        ContactViewHolder holder = new ContactViewHolder(view);
        view.setTag(holder);

        return view;
    }

    @Override
    protected void bindSectionView(View view, Context context, int position, Object section) {
        TextView tvSectionTitle = (TextView) view;
        tvSectionTitle.setText((String) section);
    }

    @Override
    protected void bindItemView(View view, Context context, Cursor cursor) {
        ContactViewHolder holder = (ContactViewHolder) view.getTag();
        InviteContact contact = ContactCursorMapper.toContact(cursor);
        if (contact != null) {
            if (getSelectedItems().contains(contact)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            holder.nameView.setText(contact.name);
            holder.phoneView.setText(contact.phoneNumber);

            // Status 1 shows the description in its style, with a visible checkbox and an enabled
            // row. Statuses 2 and 3 use the other style, hide the checkbox while keeping its space
            // and disable the row. A status of zero or below hides both the status and the
            // checkbox and disables the row.
            if (contact.status > 0) {
                holder.statusView.setText(contact.statusDescription);
                holder.statusView.setVisibility(View.VISIBLE);

                if (contact.status == 1) {
                    holder.statusView.setTextAppearance(context, R.style.text_15_48a53c);
                    holder.checkBox.setVisibility(View.VISIBLE);
                    view.setEnabled(true);
                } else if (contact.status == 2) {
                    holder.statusView.setTextAppearance(context, R.style.text_15_999);
                    holder.checkBox.setVisibility(View.INVISIBLE);
                    view.setEnabled(false);
                } else if (contact.status == 3) {
                    holder.statusView.setTextAppearance(context, R.style.text_15_999);
                    holder.checkBox.setVisibility(View.INVISIBLE);
                    view.setEnabled(false);
                }
            } else {
                holder.statusView.setVisibility(View.INVISIBLE);
                holder.checkBox.setVisibility(View.INVISIBLE);
                view.setEnabled(false);
            }
        }
    }

    @Override
    protected int getIndexerLength() {
        return 1;
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        return super.swapCursor(cursor);
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a PinnedHeaderListView gets updates, and only once this adapter is registered as
        // that list's scroll listener.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).updatePinnedHeader(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    public Set<InviteContact> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public int getPinnedHeaderState(int position) {
        // An empty adapter or a negative position hides the header.
        if (getCount() == 0 || position < 0) {
            return 0;
        }

        // Example: with sections starting at 0 and 5, position 4, the last row before the next
        // header, gives state 2, and positions 0 to 3 give state 1.
        currentSection = getSectionStartPosition(position);
        nextSectionPosition = getNextSectionPosition(currentSection);
        if (nextSectionPosition != -1 && position == (nextSectionPosition - 1)) {
            return 2;
        }

        return 1;
    }

    public int getSectionStartPosition(int position) {
        return getPositionForSection(getSectionForPosition(position));
    }

    public int getNextSectionPosition(int sectionPosition) {

        // When the section start is last in the list, that same start is returned, so the position
        // check in getPinnedHeaderState fails for every row at or after it.
        int index = sectionPositions.indexOf(sectionPosition);

        if (index + 1 < sectionPositions.size()) {
            return sectionPositions.get(index + 1);
        }

        return sectionPositions.get(index);
    }

    /**
     * Bind an existing header View to the appropriate section title.
     */
    @Override
    public void configurePinnedHeader(View header, int position) {
        TextView pinnedHeaderView = (TextView) header;
        // Section rows yield a String title. Any other item is treated as a Cursor on a contact
        // row, and its sort key is mapped from "|" to "#" as in getSectionFromCursor.
        Object section = getItem(position);
        if (section != null) {
            if (section instanceof String) {
                pinnedHeaderView.setText((String) section);
            } else {
                String sectionName = ContactCursorMapper.getSortKey((Cursor) section);
                pinnedHeaderView.setText("|".equals(sectionName) ? "#" : sectionName);
            }
        }
    }
}
