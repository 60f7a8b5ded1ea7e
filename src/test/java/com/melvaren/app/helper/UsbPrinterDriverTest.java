package com.melvaren.app.helper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class UsbPrinterDriverTest {

    @Test(timeout = 30000)
    public void printedTextReachesTheUsbPrinterInGbk() throws Exception {
        // USB 打印机: 类 7, 一个输入端点和一个输出端点
        UsbInterface printerInterface = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_PRINTER, 1, 2);
        printerInterface.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0, 0);
        configuration.setInterfaces(new Parcelable[]{printerInterface});
        UsbDevice printer = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0fe6, 0x811e, 0, 0, 0,
                null, null, "1.0", new UsbConfiguration[]{configuration}, null,
                false, false, false, false, false).build(new IUsbSerialReader.Default());
        final UsbManager system = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(system).addOrUpdateUsbDevice(printer, true);
        final UsbDeviceConnection[] opened = new UsbDeviceConnection[1];
        UsbManager usbManager = new UsbManager(RuntimeEnvironment.getApplication(), null) {
            @Override
            public UsbDeviceConnection openDevice(UsbDevice device) {
                opened[0] = system.openDevice(device);
                return opened[0];
            }
        };

        UsbPrinterDriver driver = UsbPrinterDriver.getInstance();
        driver.setUsbManager(usbManager);
        driver.connect(printer);
        assertTrue(driver.isConnected());
        // Robolectric 把每次传输都写进同一条输出管道, 连接线程不停读取的空缓冲(全是 0)也在里面: 只留非 0 字节
        InputStream paper = shadowOf(opened[0]).getOutgoingDataStream();
        final byte[] expected = "谢谢惠顾\n".getBytes("GBK");
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> {
            byte[] chunk = new byte[1024];
            try {
                for (int n; (n = paper.read(chunk)) != -1; ) {
                    synchronized (printed) {
                        for (int i = 0; i < n; i++) {
                            if (chunk[i] != 0) {
                                printed.write(chunk[i]);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // 管道关闭
            }
        });
        reader.setDaemon(true);
        reader.start();
        try {
            driver.printText("谢谢惠顾");
            boolean found = false;
            for (int i = 0; i < 500 && !found; i++) {
                Thread.sleep(10);
                synchronized (printed) {
                    found = new String(printed.toByteArray(), "ISO-8859-1").contains(new String(expected, "ISO-8859-1"));
                }
            }
            assertTrue("打印机没有收到文字", found);
        } finally {
            driver.disconnect();
        }
    }
}
