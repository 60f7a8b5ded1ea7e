/*
 * Backs a ListView of contacts, showing a name, a phone number and a colored avatar for each, and
 * tracks one selected contact by uuid. The list passed in is kept by reference, and updateContacts
 * clears and refills that same object, so the caller's list changes with it. Selecting a row, by a
 * click or through selectPosition, records its uuid and redraws all rows so the selected one
 * appears disabled. It then tells the optional listener.
 */
package com.melvaren.app.ui.vip.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvaren.app.resources.generated.R;
import com.melvaren.app.widget.drawable.DrawableHelper;
import com.melvaren.app.widget.textview.CircleDrawableTextView;
import com.melvaren.lib.modcore.model.Contacts;

import java.util.List;

public class VipAdapter extends BaseAdapter {

    public interface OnContactSelectedListener {
        void onContactSelected(Contacts contact, int pos);
    }

    class VipViewHolder {
        CircleDrawableTextView avatarView;
        TextView nameView;
        TextView phoneView;
    }

    private Context context;
    private List<Contacts> contacts;
    private LayoutInflater inflater;
    /**
     * Empty before the first selection, so no row is disabled until then.
     */
    private String selectedUuid = "";
    private OnContactSelectedListener selectListener;

    /**
     * The avatar backgrounds are fetched once; each contact's name picks one of them.
     */
    private final Drawable[] avatarBackgrounds;

    public VipAdapter(Context context, List<Contacts> contacts) {
        this.context = context;
        this.contacts = contacts;

        avatarBackgrounds = DrawableHelper.getColorfulDrawables(this.context);

        inflater = LayoutInflater.from(context);
    }

    public void updateContacts(List<Contacts> contacts) {
        this.contacts.clear();
        this.contacts.addAll(contacts);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        VipViewHolder holder;
        // Rows are recycled: a new layout and holder are created only when no convertView is
        // offered; otherwise the holder stored in the view's tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_vip, parent, false);

            holder = new VipViewHolder();
            holder.avatarView = (CircleDrawableTextView) convertView.findViewById(R.id.item_vip_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_vip_name);
            holder.phoneView = (TextView) convertView.findViewById(R.id.item_vip_phone);

            convertView.setTag(holder);
        }
        else {
            holder = (VipViewHolder) convertView.getTag();
        }

        Contacts contact = contacts.get(position);
        holder.nameView.setText(contact.getName());
        holder.phoneView.setText(contact.getPhone());

        holder.avatarView.setText(contact.getName());
        holder.avatarView.setBackgroundDrawable(pickAvatarBackground(contact.getName()));

        // The listener is replaced on every call, so a recycled row selects its current position
        // rather than the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPosition(position);
            }
        });

        // the selected contact is shown disabled
        if (selectedUuid.equals(contact.getUuid())) {
            convertView.setEnabled(false);
        }
        else {
            convertView.setEnabled(true);
        }

        return convertView;
    }

    /**
     * pos must lie within the list, because getItem reads it directly. The listener fires even
     * when the same contact is selected again.
     */
    public void selectPosition(int pos) {
        selectedUuid = ((Contacts)getItem(pos)).getUuid();
        notifyDataSetChanged();
        if (selectListener != null) {
            selectListener.onContactSelected((Contacts) getItem(pos), pos);
        }
    }

    /**
     * The same name always maps to the same background: the absolute hash value modulo the array
     * length. Example: a hash of -7 with 5 backgrounds gives 7 % 5 = 2.
     */
    private Drawable pickAvatarBackground(String seeder) {
        int code = Math.abs(seeder.hashCode());
        int index = code % (avatarBackgrounds.length);
        return avatarBackgrounds[index];
    }

    public void setSelectListener(OnContactSelectedListener selectListener) {
        this.selectListener = selectListener;
    }
}
