/*
 * Stand-in for the com.printer.status printer SDK (not served by any registry): the constants
 * StatusParser and GoodChipPrinterHelper name. Only the members the app uses.
 */
package com.printer.status;

public class PrinterConstants {

    /**
     * 控制字符
     */
    public enum ControlCode {
        EOT((byte) 0x04),
        ACK((byte) 0x06),
        DLE((byte) 0x10);

        private final byte value;

        ControlCode(byte value) {
            this.value = value;
        }

        public byte value() {
            return value;
        }
    }

    /**
     * 操作结果
     */
    public enum ResultCode {
        SUCCESS,
        FAILED,
        INVALID_CALLBACK_OBJECT
    }

    /**
     * 状态数据的来源
     */
    public enum StatusSource {
        NOTHING,
        GENERAL,
        DEVICESTATUS,
        ASB
    }

    /**
     * 解析器的读取状态
     */
    public enum ReadState {
        RSTATE_SINGLE,
        RSTATE_ASB,
        RSTATE_BLOCK_HEXADECIMAL,
        RSTATE_BLOCK_BINARY
    }

    /**
     * 块数据读取的子状态
     */
    public enum SubState {
        RSUBSTATE_INITSTATE,
        RSUBSTATE_J9100IMAGEDATA,
        RSUBSTATE_FILEINFO,
        RSUBSTATE_SIZEINFO,
        RSUBSTATE_IMAGEDATA
    }
}
