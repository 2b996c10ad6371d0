package com.pelvirel.android.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Stream helper class
 */
public class MEKStreamHelper {

    /**
     * A helper function to close an InputStream if it is not null.
     * @param inputStream
     * @throws Exception
     */
    public static void closeInputStream(InputStream inputStream) throws Exception {
        // A null stream is a no-op.
        if (inputStream != null) {
            inputStream.close();
        }
    }

    /**
     * A wrapper of closeInputStream(InputStream inputStream) which does not throw exceptions.
     * @param inputStream
     */
    public static void closeInputStreamNoException(InputStream inputStream) {
        try {
            // A failed close is only printed. Callers cannot tell whether it succeeded.
            closeInputStream(inputStream);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A helper function to close an OutputStream if it is not null.
     * @param outputStream
     * @throws Exception
     */
    public static void closeOutputStream(OutputStream outputStream) throws Exception {
        if (outputStream != null) {
            outputStream.close();
        }
    }

    /**
     * A wrapper of closeOutputStream(OutputStream outputStream) which does not throw exceptions.
     * @param outputStream
     */
    public static void closeOutputStreamNoException(OutputStream outputStream) {
        try {
            closeOutputStream(outputStream);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A helper function to read an InputStream and return a UTF-8 string.
     * @param inputStream
     * @return
     * @throws Exception
     */
    public static String stringFromInputStream(InputStream inputStream) throws Exception {
        // A null stream gives null, not "". The stream is not closed here. The call reads until
        // end of stream, so it blocks on a stream that never ends.
        if (inputStream != null) {
            StringBuilder builder = new StringBuilder();
            InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
            // The whole content is held in memory. The 8192-char buffer only sets the read chunk
            // size.
            char[] buffer = new char[8192];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                builder.append(buffer, 0, read);
            }
            return builder.toString();
        }
        return null;
    }

    /**
     * A wrapper of stringFromInputStream(InputStream inputStream) which does not throw exceptions,
     * optionally closing the stream afterwards.
     * Return null if an exception has been thrown.
     * @param inputStream
     * @param toClose
     * @return
    */
    public static String stringFromInputStreamNoException(InputStream inputStream, boolean toClose) {
        try {
            // Null input and a read error both give null, so callers cannot tell them apart.
            return stringFromInputStream(inputStream);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            // The finally block runs on success and on failure, so with toClose set the stream is
            // closed even when reading threw.
            if (toClose) {
                closeInputStreamNoException(inputStream);
            }
        }
        return null;
    }
}
