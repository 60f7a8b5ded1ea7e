package com.melvaren.app.ui.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.util.BluetoothUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙设备列表: "已连接设备" 一段, "可用设备" 一段, 最后一行是操作按钮
 * (蓝牙开启时为搜索设备, 关闭时为打开蓝牙). 没有设备的一段不显示标题.
 */
public class DeviceAdapter extends BaseAdapter {

    private final Context context;
    private List<BluetoothDevice> connectedDevices = new ArrayList<>();
    private List<BluetoothDevice> unconnectedDevices = new ArrayList<>();
    private DeviceClickListener deviceClickListener;
    private DeviceActionListener deviceActionListener;

    public DeviceAdapter(Context context) {
        this.context = context;
    }

    public void setConnectedDevices(List<BluetoothDevice> connectedDevices) {
        this.connectedDevices = connectedDevices;
    }

    public void setUnconnectedDevices(List<BluetoothDevice> unconnectedDevices) {
        this.unconnectedDevices = unconnectedDevices;
    }

    public void setDeviceClickListener(DeviceClickListener deviceClickListener) {
        this.deviceClickListener = deviceClickListener;
    }

    public void setDeviceActionListener(DeviceActionListener deviceActionListener) {
        this.deviceActionListener = deviceActionListener;
    }

    /**
     * 各行: 标题 (String)、设备 (BluetoothDevice), 最后一行为 null (操作按钮)
     */
    private List<Object> rows() {
        List<Object> rows = new ArrayList<>();
        if (!connectedDevices.isEmpty()) {
            rows.add(context.getString(R.string.device_connected_header));
            rows.addAll(connectedDevices);
        }
        if (!unconnectedDevices.isEmpty()) {
            rows.add(context.getString(R.string.device_unconnected_header));
            rows.addAll(unconnectedDevices);
        }
        rows.add(null);
        return rows;
    }

    @Override
    public int getCount() {
        return rows().size();
    }

    @Override
    public Object getItem(int position) {
        return rows().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device_manage, parent, false);
        }
        TextView headerText = (TextView) convertView.findViewById(R.id.device_manage_header_tv);
        TextView nameText = (TextView) convertView.findViewById(R.id.device_manage_name_tv);
        Button actionButton = (Button) convertView.findViewById(R.id.device_manage_action_btn);
        Object row = getItem(position);
        headerText.setVisibility(row instanceof String ? View.VISIBLE : View.GONE);
        nameText.setVisibility(row instanceof BluetoothDevice ? View.VISIBLE : View.GONE);
        actionButton.setVisibility(row == null ? View.VISIBLE : View.GONE);
        convertView.setOnClickListener(null);
        convertView.setClickable(false);

        if (row instanceof String) {
            headerText.setText((String) row);
        } else if (row instanceof BluetoothDevice) {
            final BluetoothDevice device = (BluetoothDevice) row;
            final boolean connected = connectedDevices.contains(device);
            // 没有名称时显示地址
            String name = device.getName();
            nameText.setText(TextUtils.isEmpty(name) ? device.getAddress() : name);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deviceClickListener == null) {
                        return;
                    }
                    if (connected) {
                        deviceClickListener.onDisconnectClick(device);
                    } else {
                        deviceClickListener.onConnectClick(device);
                    }
                }
            });
        } else {
            final boolean enabled = BluetoothUtils.isBluetoothEnabled(BluetoothAdapter.getDefaultAdapter());
            actionButton.setText(enabled ? R.string.device_search : R.string.device_enable_bluetooth);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deviceActionListener == null) {
                        return;
                    }
                    if (enabled) {
                        deviceActionListener.onSearchClick();
                    } else {
                        deviceActionListener.onEnableBluetoothClick();
                    }
                }
            });
        }
        return convertView;
    }
}
