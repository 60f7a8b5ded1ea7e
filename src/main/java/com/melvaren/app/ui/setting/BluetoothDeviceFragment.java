/*
 * Settings page that lists Bluetooth devices and connects or disconnects them through a
 * BluetoothPresenter. addListener keeps the BluetoothPresenter it receives, and onActivityCreated
 * and each later unhide call startScan on it. The presenter reports back through the BluetoothView
 * callbacks. showDevices fills the adapter and starts discovery if none is running. The connect
 * and pair callbacks dismiss or replace the single loading dialog held in loadingDialog. A tap on
 * a device disconnects it when it is connected; otherwise it shows a loading dialog and connects.
 */
package com.melvaren.app.ui.setting;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvaren.app.base.AnimatedFragment;
import com.melvaren.app.presenter.BluetoothPresenter;
import com.melvaren.app.presenter.Presenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.resource.base.R;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.util.DensityUtil;
import com.melvaren.app.util.ToastUtils;
import com.melvaren.app.view.BluetoothView;
import com.melvaren.app.widget.LoadingDialogs;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置、管理蓝牙。
 */
public class BluetoothDeviceFragment extends AnimatedFragment
        implements AdapterView.OnItemClickListener,
        BluetoothView {
    private TextView titleView;

    private ListView deviceListView;
    private DeviceListAdapter deviceAdapter;

    /**
     * Only one loading dialog is tracked. Each path that shows a new one dismisses the current one
     * first, so dialogs do not stack.
     */
    private Dialog loadingDialog;

    /**
     * Null until addListener receives a BluetoothPresenter; it is used without a null check from
     * onActivityCreated on.
     */
    private BluetoothPresenter presenter;

    public static BluetoothDeviceFragment newInstance() {
        return new BluetoothDeviceFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_manager,
                container, false);
        titleView = (TextView) view.findViewById(R.id.setting_device_title_tv);
        deviceListView = (ListView) view.findViewById(R.id.setting_device_manager_lv);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        // The presenter is bound before super.onAttach runs, so it has to be delivered by the time
        // onActivityCreated calls startScan.
        PresenterBinder.attach(this, BluetoothPresenter.class);
        super.onAttach(activity);
    }

    @Override
    public void addListener(Presenter listener) {
        super.addListener(listener);
        // Only a BluetoothPresenter is kept here; the base class registers every listener.
        if (listener instanceof BluetoothPresenter) {
            this.presenter = (BluetoothPresenter) listener;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init list view.
        deviceAdapter = new DeviceListAdapter(getContext());
        // The adapter starts empty and shows no rows until the first showDevices call.
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setOnItemClickListener(this);

        presenter.startScan();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Rescans each time the fragment is shown again while it is added, so the list refreshes
        // after being hidden.
        if (!hidden && isAdded()) {
            presenter.startScan();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // let the presenter handler the request code, or let the fragment do.
        if (!presenter.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void showScanning() {
        ToastUtils.showToast(getContext(), "您的设备不支持蓝牙");
    }

    @Override
    public void showDevices(List<BluetoothDevice> paired, List<BluetoothDevice> connected, List<BluetoothDevice> found) {
        // Connected devices come before found ones in the lower section, and paired devices get
        // their own section. The lists are concatenated as they are.
        List<BluetoothDevice> devices = new ArrayList<>();
        devices.addAll(connected);
        devices.addAll(found);
        // The adapter copies the lists, and nothing redraws until notifyDataSetChanged runs.
        deviceAdapter.setPairedDevices(paired);
        deviceAdapter.setFoundDevices(devices);
        deviceAdapter.notifyDataSetChanged();

        // 开始搜索
        startSearch();
    }

    private void startSearch() {
        // Discovery starts only when none is running, so repeated showDevices calls during one
        // discovery do not restart it. The title switches to the searching text while it runs.
        if (!presenter.isDiscovering()) {
            DialogUtils.dismissDialog(loadingDialog);
            titleView.setText("正在搜索...");
            presenter.startDiscovery();
        }
    }

    @Override
    public void hideScanning() {
        ToastUtils.showToast(getContext(), "正在启用蓝牙");
        presenter.requestEnable();
    }

    @Override
    public void showEmpty() {
        DialogUtils.showDialog(getContext(), "设备", "启用蓝牙失败");
    }

    @Override
    public void showError() {
        DialogUtils.dismissDialog(loadingDialog);
        // Resets the title from the searching text back to the base title.
        titleView.setText("设备");
    }

    @Override
    public void showDevice(BluetoothDevice device) {
        DialogUtils.dismissDialog(loadingDialog);
        DialogUtils.showDialog(getContext(), "设备", "蓝牙配对失败");
    }

    @Override
    public void showConnecting(BluetoothDevice device) {
        DialogUtils.dismissDialog(loadingDialog);
        // Replaces any open dialog with a pairing dialog, which the connected, disconnected or
        // failure callbacks dismiss.
        loadingDialog = LoadingDialogs.showLoading(getContext(), "正在配对");
    }

    @Override
    public void showConnected(BluetoothDevice device) {
        // Connection results only dismiss the dialog; the list is not refreshed here.
        DialogUtils.dismissDialog(loadingDialog);
    }

    @Override
    public void showDisconnected(BluetoothDevice device) {
        DialogUtils.dismissDialog(loadingDialog);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        // Header rows return Strings from getItem, so the instanceof check makes a tap on a header
        // do nothing.
        Object object = deviceAdapter.getItem(i);
        if (object instanceof BluetoothDevice) {
            BluetoothDevice device = (BluetoothDevice) object;
            // A tap toggles the device. A connected device is disconnected with no dialog; any
            // other device gets a fresh loading dialog, replacing any current one, before connect
            // is called.
            if (presenter.isConnected(device)) {
                presenter.disconnect(device);
            } else {
                DialogUtils.dismissDialog(loadingDialog);
                loadingDialog = LoadingDialogs.showLoading(getContext(), "正在连接");
                presenter.connect(device);
            }
        }
    }

    /**
     * Flattens two device lists into one list with String header rows. With paired devices, row 0
     * is the paired header, then the paired devices, then the pick header, then the found devices.
     * Without paired devices, only the pick header and the found devices appear.
     */
    private static class DeviceListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;
        private List<BluetoothDevice> pairedDevices = new ArrayList<>();
        private List<BluetoothDevice> foundDevices = new ArrayList<>();

        public DeviceListAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Copies into the adapter's own list; the caller must call notifyDataSetChanged
         * afterwards, as showDevices does.
         */
        public void setPairedDevices(List<BluetoothDevice> paired) {
            pairedDevices.clear();
            pairedDevices.addAll(paired);
        }

        public void setFoundDevices(List<BluetoothDevice> found) {
            foundDevices.clear();
            foundDevices.addAll(found);
        }

        @Override
        public int getCount() {
            // Adds one row for each header shown. For example, 2 paired and 3 found give 2+3+2=7
            // rows, 0 paired and 3 found give 4, and 2 paired with 0 found give 4 with the pick
            // header still shown. When both lists are empty the count is 0, so no header appears.
            return pairedDevices.isEmpty() && foundDevices.isEmpty() ? 0 :
                    pairedDevices.isEmpty() ? foundDevices.size() + 1 :
                            pairedDevices.size() + foundDevices.size() + 2;
        }

        @Override
        public Object getItem(int position) {
            // Positions follow getCount. With 2 paired and 3 found: row 0 is the paired header,
            // rows 1-2 are paired devices, row 3 is the pick header, and rows 4-6 are found
            // devices at index position-4.
            if (pairedDevices.isEmpty()) {
                // 没有配对的设备, 只显示搜索到的设备
                return position == 0 ? "选取设备.." :
                        foundDevices.get(position - 1);
            } else {
                // 显示配对的设备集合
                return position == 0 ? "已连接设备" :
                        position - 1 < pairedDevices.size() ? pairedDevices.get(position - 1) :
                                position == pairedDevices.size() + 1 ? "选取设备.." :
                                        foundDevices.get(position - 2 - pairedDevices.size());
            }
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable when the lists change.
            return position;
        }

        private final static int TYPE_HEADER = 0;
        private final static int TYPE_DEVICE = 1;
        private final static int TYPE_MAX_COUNT = TYPE_DEVICE + 1;

        @Override
        public int getViewTypeCount() {
            return TYPE_MAX_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            // The row type comes from getItem's result type, so header rows and device rows never
            // recycle each other's views.
            return getItem(position) instanceof String ? TYPE_HEADER : TYPE_DEVICE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object object = getItem(position);
            if (object instanceof String) {
                return createHeaderView((String) object, convertView, parent);
            } else {
                return createDeviceView((BluetoothDevice) object, convertView, parent);
            }
        }

        private View createHeaderView(String text, View convertView, ViewGroup parent) {
            TextView headerView = (TextView) convertView;
            // Because recycling stays within one type, the cast is only ever applied to header
            // views. A header is built only when nothing is recycled; recycled ones are already
            // styled at 75 dp tall, with 20 dp left and bottom padding and 16 sp text aligned to
            // the bottom, so only the text is set.
            if (convertView == null) {
                headerView = new TextView(context);
                headerView.setLayoutParams(new AbsListView
                        .LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        DensityUtil.dpToPx(context, 75)));
                int padding = DensityUtil.dpToPx(context, 20);
                headerView.setPadding(padding, 0, 0, padding);
                headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                headerView.setGravity(Gravity.BOTTOM);
                headerView.setTextColor(context.getResources().getColor(R.color.font_secondary));
            }
            headerView.setText(text);
            return headerView;
        }

        private View createDeviceView(BluetoothDevice device, View convertView, ViewGroup parent) {
            DeviceViewHolder holder;
            // The holder stored in the view's tag saves repeated findViewById calls on recycled
            // rows.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_device, parent, false);
                holder = new DeviceViewHolder();
                holder.connectedIcon = (ImageView) convertView.findViewById(R.id.device_connected_iv);
                holder.nameText = (TextView) convertView.findViewById(R.id.device_name_tv);
                convertView.setTag(holder);
            } else {
                holder = (DeviceViewHolder) convertView.getTag();
            }
            // contains relies on BluetoothDevice.equals, which compares hardware addresses.
            // INVISIBLE keeps the icon's space in the layout for unpaired devices.
            if (pairedDevices.contains(device)) {
                // paired device.
                holder.connectedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.connectedIcon.setVisibility(View.INVISIBLE);
            }
            holder.nameText.setText(device.getName());
            return convertView;
        }

        private static final class DeviceViewHolder {
            ImageView connectedIcon;
            TextView nameText;
        }
    }
}
