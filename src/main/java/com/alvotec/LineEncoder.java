/*
 * Base class for encoders that turn a byte array into lines of text. encode wraps the bytes in
 * streams, and encodeLines reads them in blocks of 57 bytes and passes each block to the
 * subclass's encodeAtom in pieces of up to three bytes, ending a line after each full block. The
 * collected output is read back as ISO-8859-1 text.
 */
package com.alvotec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

public abstract class LineEncoder {

    private PrintStream printStream;

    /**
     * Fills the buffer one byte at a time and returns how many bytes it read; a count below the
     * buffer length happens only at end of stream.
     */
    private static int readBlock(InputStream input, byte[] buffer) throws IOException {
        for (int i = 0; i < buffer.length; i++) {
            int k = input.read();
            if (k == -1) {
                return i;
            }
            buffer[i] = (byte) k;
        }
        return buffer.length;
    }

    private void encodeLines(InputStream in, OutputStream out) throws IOException {
        int i;
        // A full block of 57 bytes holds exactly 19 atoms of three bytes.
        byte[] buf = new byte[57];
        this.printStream = new PrintStream(out);
        do {
            i = readBlock(in, buf);
            if (i == 0) {
                break;
            }
            // Encode the block in atoms of up to 3 bytes
            for (int j = 0; j < i; j += 3) {
                // For a 10-byte block this gives atoms at offsets 0, 3 and 6 of length 3, then one
                // at offset 9 of length 1.
                if (j + 3 <= i) {
                    encodeAtom(out, buf, j, 3);
                } else {
                    encodeAtom(out, buf, j, i - j);
                }
            }
            // A short block means the input has ended, so the method returns with no line break;
            // 56 bytes give one line with no separator, while 57 bytes give a line plus separator
            // and the next read returns 0.
            if (i < 57) {
                return;
            }
            this.printStream.println();
        } while (i >= 0);
    }

	public final String encode(byte[] data) {
    	String dataString = null;
    	
    	try {
			ByteArrayOutputStream source = new ByteArrayOutputStream();
			ByteArrayInputStream enc_source_s = new ByteArrayInputStream(data);
	        encodeLines(enc_source_s, source);
	        dataString = source.toString("8859_1");
	        return dataString;
	        
		} catch (Exception exception) {
			// Any failure, including a null array rejected by ByteArrayInputStream, is turned into
			// an Error.
			throw new Error("CharacterEncoder.encode internal error");
		}
    }

    /**
     * Writes the encoding of len bytes, from 1 to 3, starting at buf[off].
     */
    protected abstract void encodeAtom(OutputStream out, byte[] buf, int off, int len) throws IOException;
}
