package com.melvaren.app.widget.bluetooth;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.InputStream;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PrinterConnectionManagerTest {

    @Test(timeout = 30000)
    public void printRightAfterConnectReachesThePrinter() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PrinterConnectionManager manager = PrinterConnectionManager.getInstance();
        try {
            // 每台刚连上的打印机立即打印: 打印线程还没准备好时, 打印不能丢
            for (int i = 0; i < 5; i++) {
                BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:6" + i);
                shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
                final CountDownLatch finished = new CountDownLatch(1);

                assertTrue(manager.connect(printer));
                manager.print("谢谢惠顾\n", new PrinterConnectionManager.ConnectionCallback() {
                    @Override
                    public void onFinished() {
                        finished.countDown();
                    }

                    @Override
                    public void onFailure(BluetoothDevice device) {
                    }
                });
                assertTrue("打印没有回调", finished.await(5, TimeUnit.SECONDS));
            }
            // Robolectric 的所有蓝牙设备共用一个 socket
            InputStream paper = shadowOf(ShadowBluetoothDevice.newInstance("00:11:22:33:44:60")
                    .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")))
                    .getOutputStreamSink();
            byte[] bytes = new byte[paper.available()];
            paper.read(bytes);
            assertTrue(new String(bytes, "GBK").contains("谢谢惠顾"));
        } finally {
            manager.disconnectAll();
        }
    }
}
