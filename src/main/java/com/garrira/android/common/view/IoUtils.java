package com.garrira.android.common.view;

import android.os.Parcel;
import android.os.Parcelable;

import com.garrira.android.common.component.ByteArrayPool;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * 输入输出流工具类
 */
public class IoUtils {


    /**
     * Reads the contents of a byte stream and deserializes it into an object.
     *
     * @param inputStream the InputStream to read bytes from.
     * @return the resulting object.
     * @throws IOException if the contents of the byte stream could not be read.
     * @throws ClassNotFoundException if the contents of the byte stream could not be
     *                                deserialized.
     */
    public static Object readObject(InputStream inputStream) throws IOException, ClassNotFoundException {

        // Always closes the caller's stream, including on failure.
        BufferedInputStream bis = null;
        ObjectInputStream ois = null;
        try {
            if (inputStream == null) {
                // Thrown inside the try so the finally block still runs; closeQuietly accepts the
                // null streams.
                throw new NullPointerException("toObject:InputStream is null");
            }
            bis = new BufferedInputStream(inputStream);
            ois = new ObjectInputStream(bis);

            return ois.readObject();
        } finally {
            closeQuietly(ois);
            closeQuietly(bis);
            closeQuietly(inputStream);
        }
    }

    /**
     * Serializes an object into a byte array.
     *
     * @param object the object to serialize.
     * @return byte array containing the serialized data.
     * @throws IOException if an error occurred while serializing the object.
     */
    public static byte[] serialize(Object object) throws IOException {

        ByteArrayOutputStream bos = null;
        ObjectOutputStream os = null;
        try {
            bos = new ByteArrayOutputStream();
            os = new ObjectOutputStream(bos);
            os.writeObject(object);
            return bos.toByteArray();
        } finally {
            closeQuietly(os);
            closeQuietly(bos);
        }
    }

    public static byte[] marshall(Parcelable parceable) {
        if (parceable == null) {
            return null;
        }

        // Parcel bytes suit only in-process or short-lived storage, because the marshalled format
        // can change between Android versions.
        Parcel parcel = Parcel.obtain();
        parceable.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();

        return bytes;
    }

    public static Parcel unmarshall(byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // Rewinds so reads start at the first byte written. The caller owns the returned Parcel
        // and should recycle it.
        parcel.setDataPosition(0);

        return parcel;
    }


    /**
     * Reads the contents of an InputStream into String by filling the buffer with data.
     *
     * @param inputStream the InputStream to read bytes from.
     * @throws IOException the contents of the byte stream could not be read.
     */
    public static String readString(InputStream inputStream) throws Exception {

        BufferedReader br = null;
        try {
            if (inputStream == null) {
                throw new NullPointerException("toString:InputStream is null");
            }
            // Decodes with the platform default charset.
            br = new BufferedReader(new InputStreamReader(inputStream));

            StringBuilder sb = new StringBuilder();
            String line = null;
            // Line breaks become "\n", and one is appended after every line: "a\r\nb" gives
            // "a\nb\n". An empty stream gives "".
            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");
            }

            return sb.toString();
        } finally {
            closeQuietly(br);
            closeQuietly(inputStream);
        }
    }

    /**
     * Unconditionally close a <code>Closeable</code>.
     * <p>
     * Equivalent to {@link Closeable#close()}, except any exceptions will be ignored.
     * This is typically used in finally blocks.
     *
     * @param closeable the object to close, may be null or already closed
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Only IOException is swallowed; runtime exceptions still propagate.
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Method "copy"
     * 
     * 复制
     * 
     * @param inputStream
     *            输入流
     * @param outputStream
     *            输出流
     * @param buffer
     *            字节数组缓冲器，长度不小于32
     * @return void
     */
    public static void copy(InputStream inputStream, OutputStream outputStream, byte[] buffer) throws IOException {
        boolean isBorrow = false;
    	try{
    		// A missing or too-short buffer is replaced by an 8192-byte pooled buffer, which is
    		// returned to the pool in finally.
    		if(buffer == null || buffer.length < 32){
                isBorrow = true;
    			buffer = ByteArrayPool.getInstance().getBuffer(8192);  
    		}
    		
	        int len = 0;  
	        int bufferLen = buffer.length;  
	        while((len = inputStream.read(buffer, 0, bufferLen)) != -1){  
	        	outputStream.write(buffer, 0, len);    
	        }  
    	}catch(IOException iox){
    		throw iox;
    	}finally {
            if (isBorrow) {
                ByteArrayPool.getInstance().returnBuffer(buffer);
            }
            // Both streams are always closed here, so callers must not reuse them.
            closeQuietly(outputStream);
            closeQuietly(inputStream);
        }
    }
}
