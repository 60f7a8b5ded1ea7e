package com.melvaren.app.ui.product.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.ui.product.ProductItem;
import com.melvaren.app.util.NumberFormatUtils;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.Product;

import java.util.List;

/**
 * 商品列表适配器: 每行显示商品名、售价和库存, 编辑模式下显示选择框
 */
public class ProductAdapter extends BaseAdapter {

    private Context context;
    private List<ProductItem> data;
    private boolean editMode = false;

    public ProductAdapter(Context context, List<ProductItem> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * 换成另一份数据(不复制), 并刷新列表
     */
    public void setData(List<ProductItem> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public List<ProductItem> getData() {
        return data;
    }

    public ProductItem getProductItem(int position) {
        return data.get(position);
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * 用加载到的库存更新 position 行的库存数; 该行已不是 uuid 对应的商品时不更新
     */
    public void updateInventory(String uuid, InventoryDetail inventoryDetail, int position) {
        if (position < 0 || position >= data.size()) {
            return;
        }
        Product product = data.get(position).product;
        if (uuid != null && uuid.equals(product.getUuid())) {
            product.setInventoryCount(inventoryDetail.getCurrentTotalPurchasesCount() - inventoryDetail.getCurrentTotalShipmentCount());
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_product, parent, false);
            holder = new ViewHolder();
            holder.selectBox = (CheckBox) convertView.findViewById(R.id.product_select_cb);
            holder.nameTv = (TextView) convertView.findViewById(R.id.product_name_tv);
            holder.priceTv = (MoneyTextView) convertView.findViewById(R.id.product_price_tv);
            holder.countTv = (TextView) convertView.findViewById(R.id.product_count_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ProductItem item = data.get(position);
        Product product = item.product;

        // 行点击由列表处理, 选择框只显示选中状态
        holder.selectBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.selectBox.setChecked(item.checked);
        holder.selectBox.setClickable(false);
        holder.selectBox.setFocusable(false);

        holder.nameTv.setText(product.getName());
        holder.priceTv.setAmount(product.getSellPrice());
        String count = NumberFormatUtils.formatDecimals(product.getInventoryCount(), product.getUnitDigit());
        holder.countTv.setText(context.getString(R.string.product_list_inventory, count, product.getUnit()));

        return convertView;
    }

    private static class ViewHolder {
        CheckBox selectBox;
        TextView nameTv;
        MoneyTextView priceTv;
        TextView countTv;
    }
}
