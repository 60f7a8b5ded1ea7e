package com.melvaren.app.widget;

import com.melvaren.app.bean.CartItem;

import java.util.List;

/**
 * ProductKeyboardView 的回调
 */
public interface KeyboardListener {

    /**
     * 输入改变后的金额(数量 x 单价 x 折扣), 默认不处理
     */
    default void onAmountChanged(double total) {
    }

    /**
     * 取消, 键盘已收起
     */
    void onCancel();

    /**
     * 确定, 在 onItemsChanged 之后
     */
    void onConfirm();

    /**
     * 清空了正在输入的一项
     */
    void onClear();

    /**
     * 按下一个键, 默认不处理
     *
     * @param action 键的类型: 0 数字或小数点, 1 退格
     * @param input  当前输入的文字
     */
    default void onKeyPressed(int action, String input) {
    }

    /**
     * 确定时交回编辑过的各行
     */
    void onItemsChanged(List<CartItem> items);
}
