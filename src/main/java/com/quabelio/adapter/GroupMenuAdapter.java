/*
 * Builds swipe-to-reveal rows for a list of GroupDevice items: each row is a horizontal scroll
 * view holding a content area and a menu with setting and delete buttons. getView inflates a row
 * or reuses one, keeps its child views in a GroupViewHolder stored as the row's tag, tags the
 * clickable children with the position, and fills the title, icons, background and timer from the
 * item. A single GroupMenuTouchListener reads and writes scrollOffset, openHolder and pressedView
 * on this adapter to snap rows open or shut. onClick scrolls the last released row shut and then
 * passes the tagged position to clickListener, which must be set before the first tap.
 */
package com.quabelio.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabelio.entities.GroupDevice;

import digimagus.quabelio.acplug.R;

import java.util.ArrayList;
import java.util.List;

public class GroupMenuAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    /**
     * Replaced by the constructor and by setItems and held as given, so every element must be a
     * GroupDevice for the cast in getView.
     */
    private List items = new ArrayList();
    /**
     * Horizontal scroll of the touched row, written by the touch listener on press and move; on
     * release an offset of at least half the menu width opens the row, e.g. 100 or more when the
     * menu is 200 wide.
     */
    int scrollOffset = 0;
    /**
     * Overwritten by every getView call, so it only names the row bound last.
     */
    GroupViewHolder holder;
    /**
     * Row currently scrolled open to its menu, or null; the next press or release closes it and
     * clears this.
     */
    GroupViewHolder openHolder;
    /**
     * Row last released by the touch listener; onClick scrolls it back to 0 before reporting.
     */
    View pressedView;

    /**
     * One listener is shared by every row and keeps the open or closed state on this adapter.
     */
    View.OnTouchListener touchListener = new GroupMenuTouchListener(this);
    public OnGroupMenuClickListener clickListener;
    /**
     * Set as the content width of each newly inflated row.
     */
    private int contentWidth;

    public GroupMenuAdapter(Context context, List items, int contentWidth) {
        this.context = context;
        this.contentWidth = contentWidth;
        this.items = items;
    }

    public void setClickListener(OnGroupMenuClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Swaps in the new list and redraws, so rebound rows take their positions from the new list.
     */
    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupDevice groupDeviceInfo = (GroupDevice) items.get(position);


        // Only a fresh row pays for inflating and the view lookups; a recycled row takes its
        // holder back from the tag set below.
        if (convertView == null) {
            holder = new GroupViewHolder(this);
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_menu, null);
            holder.scrollView = (HorizontalScrollView) convertView.findViewById(R.id.scrollView);
            holder.content = (LinearLayout) convertView.findViewById(R.id.content);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.menu = (LinearLayout) convertView.findViewById(R.id.menu);
            holder.settingButton = (ImageView) convertView.findViewById(R.id.setting);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.delete);
            holder.stateIcon = (ImageView) convertView.findViewById(R.id.device_state);

            holder.rightLayout = (RelativeLayout) convertView.findViewById(R.id.right);
            holder.timeLeft = (TextView) convertView.findViewById(R.id.timeleft);
            holder.warningIcon = (ImageView) convertView.findViewById(R.id.device_warning);

            // Set at inflation only, because a recycled row keeps the width it already has.
            holder.content.getLayoutParams().width = contentWidth;
            convertView.setTag(holder);

        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        holder.title.setText(groupDeviceInfo.getLabel());
        holder.rightLayout.setEnabled(true);
        // Positions are set again on every bind because a recycled row may have shown another
        // position; onClick reads these tags.
        holder.settingButton.setTag(position);
        holder.deleteButton.setTag(position);
        holder.rightLayout.setTag(position);
        holder.content.setTag(position);

        convertView.setOnTouchListener(touchListener);
        holder.settingButton.setOnClickListener(this);
        holder.deleteButton.setOnClickListener(this);
        holder.rightLayout.setOnClickListener(this);
        holder.content.setOnClickListener(this);

        // Status icon, background, warning and timer follow the members when no switch was sent
        // or its count is 0; a switch sent from the row and not yet answered shows the sending look.
        if (!groupDeviceInfo.switchSent || groupDeviceInfo.count == 0) {
            if (groupDeviceInfo.hasMembers) {
                holder.stateIcon.setVisibility(RelativeLayout.VISIBLE);
                if(groupDeviceInfo.count != 0) {
                    // With a nonzero count: enabled and drawingPower gives the operating icon, enabled
                    // only gives the on icon, disabled gives the off icon.
                    holder.stateIcon.setImageResource(groupDeviceInfo.enabled ? groupDeviceInfo.drawingPower ? R.mipmap.icon_operating : R.mipmap.icon_plugon : R.mipmap.icon_plugoff);
                }else {
                    holder.stateIcon.setImageResource(R.mipmap.icon_plugoffline);
                }
                // A count of 0 gives the grey background; any other count gives the normal one.
                convertView.setBackgroundResource(groupDeviceInfo.count != 0 ? R.drawable.light_item_bg : R.drawable.light_item_grybg);
                holder.rightLayout.findViewById(R.id.send_msg).setVisibility(View.INVISIBLE);

                // The warning shows only when count is 2 and the member list is not empty; count 2
                // with no members hides it.
                if (groupDeviceInfo.count == 2 && groupDeviceInfo.getMembers().size() > 0) {
                    holder.warningIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.warningIcon.setVisibility(View.GONE);
                }
            } else {
                // With no members the state icon is INVISIBLE, so it keeps its space, and no
                // warning shows.
                convertView.setBackgroundResource(R.drawable.light_item_bg);
                holder.stateIcon.setVisibility(View.INVISIBLE);
                holder.rightLayout.findViewById(R.id.send_msg).setVisibility(View.INVISIBLE);
                holder.warningIcon.setVisibility(View.GONE);
            }

            // The timer text shows only when size is above 0 and count is nonzero; position 2
            // picks the pause icon and any other value picks the timer icon.
            if (groupDeviceInfo.getSize() > 0 && groupDeviceInfo.count != 0) {
                holder.timeLeft.setVisibility(View.VISIBLE);
                Drawable drawable = context.getResources().getDrawable(groupDeviceInfo.getPosition()==2 ? R.drawable.pause1 : R.drawable.timer);
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.timeLeft.setCompoundDrawables(drawable, null, null, null);
            } else {
                holder.timeLeft.setVisibility(View.INVISIBLE);
            }
        } else {
            // Sending look: activated icon and send_msg shown, warning and timer hidden, normal
            // background.
            holder.stateIcon.setVisibility(View.VISIBLE);
            holder.stateIcon.setImageResource(R.mipmap.icon_activated);
            convertView.setBackgroundResource(R.drawable.light_item_bg);
            holder.rightLayout.findViewById(R.id.send_msg).setVisibility(View.VISIBLE);
            holder.warningIcon.setVisibility(View.GONE);
            holder.timeLeft.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (pressedView != null) {
            GroupViewHolder holder = (GroupViewHolder) pressedView.getTag();
            holder.scrollView.smoothScrollTo(0, 0);
        }

        clickListener.onMenuClick((int) v.getTag(), v);
    }
}
