package com.melvaren.app.ui.sku;

/**
 * 可选列表中的一项: 名称、uuid以及是否选中
 */
public class SelectableItem {

    private String name;

    private String uuid;

    private boolean selected;

    public SelectableItem(String name, String uuid, boolean selected) {
        this.name = name;
        this.uuid = uuid;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
