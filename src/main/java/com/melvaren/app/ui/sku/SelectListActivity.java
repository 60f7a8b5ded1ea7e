package com.melvaren.app.ui.sku;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 名称列表界面(类型、单位): 列出名称, 可添加、修改、删除; 选择模式下高亮当前选中的一项,
 * 点击一项即返回. 子类加载数据后调用 {@link #setItems(List)}.
 */
public abstract class SelectListActivity extends BaseActivity {

    protected Context activityContext = this;

    /**
     * 是否为选择模式
     */
    protected boolean selectable;

    /**
     * 调用方传入的当前选中的名称
     */
    protected String selectedName;

    /**
     * 当前选中的位置, -1 表示没有
     */
    protected int selectedIndex = -1;

    protected List<SelectableItem> items = new ArrayList<>();

    private ListView listView;
    private View emptyView;
    private ItemAdapter adapter;

    /**
     * 刚在输入框中添加的名称, 等它出现在列表里时调用 {@link #onItemAdded(String, String)}
     */
    private String addedName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_list);
        initViews();
        initActionBar();
        readExtras();
        setupTitle();

        TextView headerText = (TextView) findViewById(R.id.select_list_header_tv);
        headerText.setText(getHeaderText());

        listView = (ListView) findViewById(R.id.select_list_lv);
        emptyView = findViewById(R.id.select_list_empty_tv);
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SelectListActivity.this.onItemClick(items.get(position), position);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onItemAction(items.get(position), position);
                return true;
            }
        });

        findViewById(R.id.select_list_add_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddClicked();
            }
        });
        updateEmptyView();
    }

    /**
     * 读取启动参数: selectable, selectedName
     */
    protected abstract void readExtras();

    /**
     * 设置标题
     */
    protected abstract void setupTitle();

    /**
     * 列表上方的说明文字, 默认为标题
     */
    protected String getHeaderText() {
        String title = getTitleText();
        return title != null ? title : "";
    }

    /**
     * 显示新的列表, 选择模式下标记 selectedIndex 所在的一项
     */
    protected void setItems(List<SelectableItem> items) {
        this.items = items;
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(selectable && i == selectedIndex);
        }
        adapter.notifyDataSetChanged();
        updateEmptyView();

        if (addedName != null) {
            SelectableItem added = findItemByName(addedName);
            if (added != null) {
                addedName = null;
                onItemAdded(added.getName(), added.getUuid());
            }
        }
    }

    /**
     * 按名称查找, 没有时返回null
     */
    protected SelectableItem findItemByName(String name) {
        for (SelectableItem item : items) {
            if (item.getName() != null && item.getName().equals(name)) {
                return item;
            }
        }
        return null;
    }

    /**
     * 点击一项: 默认修改它的名称
     */
    protected void onItemClick(SelectableItem item, int position) {
        showNameDialog(item.getName());
    }

    /**
     * 长按一项
     */
    protected void onItemAction(SelectableItem item, int position) {
    }

    /**
     * 添加: 默认弹出名称输入框
     */
    protected void onAddClicked() {
        showNameDialog("");
    }

    /**
     * 新添加的一项出现在列表中
     */
    protected void onItemAdded(String name, String uuid) {
    }

    /**
     * 保存名称
     *
     * @param rawName 原来的名称, 添加时为空
     * @param name    新名称
     */
    protected void saveCategory(String rawName, String name) {
    }

    /**
     * 删除一项
     *
     * @return 无法删除时返回提示信息, 删除成功返回空字符串
     */
    protected abstract String deleteItem(SelectableItem item);

    private void updateEmptyView() {
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * 名称输入框; 名称为空或与其他项重名时不保存
     */
    private void showNameDialog(final String rawName) {
        final EditText nameEdit = new EditText(this);
        nameEdit.setId(R.id.select_list_name_et);
        nameEdit.setSingleLine();
        nameEdit.setText(rawName);
        new AlertDialog.Builder(this)
                .setTitle(TextUtils.isEmpty(rawName) ? "添加" + getHeaderText() : "修改" + getHeaderText())
                .setView(nameEdit)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(name)) {
                            ToastUtils.showToast(activityContext, "请输入名称");
                        } else if (!name.equals(rawName) && findItemByName(name) != null) {
                            ToastUtils.showToast(activityContext, "\"" + name + "\"已存在");
                        } else {
                            if (TextUtils.isEmpty(rawName)) {
                                addedName = name;
                            }
                            saveCategory(rawName, name);
                        }
                    }
                })
                .show();
    }

    private void confirmDelete(final SelectableItem item) {
        new AlertDialog.Builder(this)
                .setMessage("删除\"" + item.getName() + "\"?")
                .setNegativeButton("取消", null)
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String message = deleteItem(item);
                        if (TextUtils.isEmpty(message)) {
                            items.remove(item);
                            adapter.notifyDataSetChanged();
                            updateEmptyView();
                        } else {
                            ToastUtils.showToast(activityContext, message);
                        }
                    }
                })
                .show();
    }

    private class ItemAdapter extends BaseAdapter {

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
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_list, parent, false);
            }
            final SelectableItem item = items.get(position);
            TextView nameText = (TextView) convertView.findViewById(R.id.select_list_item_name_tv);
            nameText.setText(item.getName());
            convertView.findViewById(R.id.select_list_item_checked_iv)
                    .setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
            View deleteButton = convertView.findViewById(R.id.select_list_item_delete_btn);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete(item);
                }
            });
            return convertView;
        }
    }
}
