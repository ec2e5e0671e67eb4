/*
 * Feeds an array of IContactViewItem into a list using the view-holder pattern. getView inflates
 * contact_viewitem_row once per row view, caches its child views in a ContactViewItemViewHolder
 * stored as the view's tag, and then lets the item fill the holder through setupViewHolder.
 * setData swaps the whole array and tells the list to redraw.
 */
package net.cp.ui.contacts.displayview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaria.android.R;
import net.cp.ui.contacts.displayview.contactviewitem.ContactViewItemViewHolder;
import net.cp.ui.contacts.displayview.contactviewitem.IContactViewItem;

public class ContactViewItemAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    IContactViewItem[] _data;

    public ContactViewItemAdapter(Context activity) {
        mInflater = LayoutInflater.from(activity);
        // Starting with an empty array lets getCount report zero before setData is first called.
        _data = new IContactViewItem[0];
    }

    /**
     * The array is held by reference, not copied, and must not be null because getCount reads its
     * length.
     */
    public void setData(IContactViewItem[] data) {
        _data = data;
        notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every position reports itself disabled, so the list treats no row as clickable.
        return false;
    }

    @Override
    public int getCount() {
        return _data.length;
    }

    @Override
    public Object getItem(int position) {
        return _data[position];
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the item's own id object, so they follow the item rather than its position
        // in the array.
        return _data[position].getItemId().getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewItemViewHolder holder;
        if (convertView == null) {
            // Passing the parent with attach set to false gives the row the parent's layout params
            // without adding it to the parent here.
            convertView = mInflater.inflate(R.layout.contact_viewitem_row, parent, false);
            holder = new ContactViewItemViewHolder();
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_socialProfileUrl = (TextView) convertView.findViewById(R.id.tv_socialProfileUrl);
            holder.tv_data = (TextView) convertView.findViewById(R.id.tv_data);
            holder.ll_actions = (LinearLayout) convertView.findViewById(R.id.ll_actions);
            holder.ll_timeStampContainer = (LinearLayout) convertView.findViewById(R.id.ll_timeStampContainer);
            holder.tv_timestamp = (TextView) convertView.findViewById(R.id.tv_timestamp);
            holder.iv_social_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.ll_container = (LinearLayout) convertView.findViewById(R.id.ll_container);
            convertView.setTag(holder);
        } else {
            // Only views created in the branch above carry a holder tag, so convertView must be a
            // row this adapter made.
            holder = (ContactViewItemViewHolder) convertView.getTag();
        }

        IContactViewItem itemViewObj = _data[position];
        itemViewObj.setupViewHolder(holder);
        return convertView;
    }
}
