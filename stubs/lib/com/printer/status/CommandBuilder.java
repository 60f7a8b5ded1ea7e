/*
 * Stand-in for the com.printer.status printer SDK (not served by any registry): turns a text
 * command into the bytes written to the printer (its GBK bytes; an empty command gives the
 * ESC @ initialise command).
 */
package com.printer.status;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class CommandBuilder {

    public static Vector<Byte> build(String command) {
        Vector<Byte> bytes = new Vector<Byte>();
        if (command == null || command.isEmpty()) {
            bytes.add((byte) 0x1B);
            bytes.add((byte) 0x40);
            return bytes;
        }
        try {
            for (byte b : command.getBytes("GBK")) {
                bytes.add(b);
            }
        } catch (UnsupportedEncodingException e) {
            for (byte b : command.getBytes()) {
                bytes.add(b);
            }
        }
        return bytes;
    }
}
