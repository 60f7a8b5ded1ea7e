package com.melvaren.app.comparator;

import android.text.TextUtils;

import com.melvaren.app.util.PinyinHelper;
import com.melvaren.lib.modcore.model.Contacts;

import java.util.Comparator;

/**
 * 说明: 按首字母排序联系人
 */
public class ContactsComparator implements Comparator {

    /**
     * 是否升序
     */
    private boolean ascending;

    public ContactsComparator(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareContacts((Contacts) lhs, (Contacts) rhs);
    }

    public int compareContacts(Contacts lhs, Contacts rhs) {

        // The result is 0 when neither has a name, and stays -1 when only lhs has no name, or when
        // lhs starts with a letter and rhs does not. Names are ordered by the lowercase pinyin
        // letter of their first character, and
        // letters a to z sort before other characters. For example, first letters 'd' and 'a' give
        // 3. Descending order negates the result.
        int result = TextUtils.isEmpty(lhs.getName()) && TextUtils.isEmpty(rhs.getName()) ? 0 : -1;

        if (!TextUtils.isEmpty(lhs.getName())) {
            if (TextUtils.isEmpty(rhs.getName())) {
                result = 1;
            } else {

                char lhsFirstChar = lhs.getName().charAt(0);
                char rhsFirstChar = rhs.getName().charAt(0);

                lhsFirstChar = PinyinHelper.toPinyin(lhsFirstChar).toLowerCase().charAt(0);
                rhsFirstChar = PinyinHelper.toPinyin(rhsFirstChar).toLowerCase().charAt(0);

                if (lhsFirstChar >= 'a' && lhsFirstChar <= 'z') {
                    if (rhsFirstChar >= 'a' && rhsFirstChar <= 'z') {
                        result = lhsFirstChar - rhsFirstChar;
                    }
                } else {
                    if (rhsFirstChar >= 'a' && rhsFirstChar <= 'z') {
                        result = 1;
                    } else {
                        result = 0;
                    }
                }
            }
        }
        if (!ascending) {
            result *= -1;
        }
        return result;
    }
}
