package com.melvaren.app.ui.contacts;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.util.PinyinHelper;
import com.melvaren.lib.modcore.model.Contacts;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人列表适配器: 每行显示姓名和公司(没有公司时显示电话)。
 * 显示首字母时, 每组(按姓名拼音首字母, 非字母归入"#")的第一行上方显示该字母。
 */
public class ContactsAdapter extends BaseAdapter {

    private Context context;
    private List<Object> items = new ArrayList<>();
    private boolean showLetter;

    public ContactsAdapter(Context context, List<Contacts> contacts, boolean showLetter) {
        this.context = context;
        setContacts(contacts, showLetter);
    }

    /**
     * 换成另一份联系人(复制到本适配器的列表), 并刷新列表
     */
    public void setContacts(List<Contacts> contacts, boolean showLetter) {
        this.showLetter = showLetter;
        items = new ArrayList<Object>(contacts);
        notifyDataSetChanged();
    }

    /**
     * 列表的行, 下标与行的位置一致(不含列表头)
     */
    public List<Object> getItems() {
        return items;
    }

    /**
     * 姓名拼音的首字母(大写), 不是字母时为"#"
     */
    private static String letterOf(Contacts contact) {
        String name = contact.getName();
        if (TextUtils.isEmpty(name)) {
            return "#";
        }
        char first = Character.toUpperCase(PinyinHelper.toPinyin(name.charAt(0)).charAt(0));
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contacts, parent, false);
        }
        TextView letterTv = (TextView) convertView.findViewById(R.id.contacts_item_letter_tv);
        TextView nameTv = (TextView) convertView.findViewById(R.id.contacts_item_name_tv);
        TextView infoTv = (TextView) convertView.findViewById(R.id.contacts_item_info_tv);

        Contacts contact = (Contacts) items.get(position);
        String letter = letterOf(contact);
        boolean firstOfGroup = position == 0 || !letter.equals(letterOf((Contacts) items.get(position - 1)));
        if (showLetter && firstOfGroup) {
            letterTv.setVisibility(View.VISIBLE);
            letterTv.setText(letter);
        } else {
            letterTv.setVisibility(View.GONE);
        }

        nameTv.setText(contact.getName());
        infoTv.setText(TextUtils.isEmpty(contact.getCompany()) ? contact.getPhone() : contact.getCompany());
        return convertView;
    }
}
