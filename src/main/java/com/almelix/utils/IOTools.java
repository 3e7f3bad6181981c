/*
 * Converts Serializable objects to bytes and back through Java object streams, turns a Bitmap into
 * JPEG bytes and then URL-encoded Base64 text, and sends a file as a multipart/form-data POST over
 * HttpURLConnection. Each method is static and stands alone, with no shared state. The conversion
 * methods print any failure and return null, and the upload only prints its failures.
 */
package com.almelix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class IOTools {

    /**
     * 把java对象转化成byte[]
     *
     * @param obj
     * @return 失败时返回null
     */
    public static byte[] toByteArray(Serializable obj) {
        // Stays null if writing throws, for example when something reachable from obj is not
        // Serializable, so callers must check for null.
        byte[] bytes = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            // The object stream holds data in its own block buffer, so it is flushed before bos is
            // read; otherwise the array could miss trailing bytes.
            oos.flush();
            bytes = bos.toByteArray();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // Each close has its own try, so a failure closing oos still lets bos be closed.
            try {
                if (oos != null) oos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (bos != null) bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bytes;
    }

    /**
     * 将byte[]转化成java对象
     *
     * @param bytes
     * @return 失败时返回null
     */
    public static Object toObject(byte[] bytes) {
        // Stays null on failure, so a null return cannot be told apart from a stored null.
        Object obj = null;
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(bis);
            // Catching Exception also covers ClassNotFoundException and a bad stream header from
            // bytes that were not made by toByteArray; callers cast the result to the type that
            // was written.
            obj = ois.readObject();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (ois != null) ois.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (bis != null) bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    // 压缩图片，然后转成URL编码的Base64字符串
    public static String reg(Context context, android.graphics.Bitmap photodata) {
        String mPhotofile = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 60 on the 0 to 100 scale: lower values give smaller and lossier output.
            photodata.compress(Bitmap.CompressFormat.JPEG, 60, baos);
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
            // data.
            baos.close();
            byte[] buffer = baos.toByteArray();
            System.out.println("图片的大小：" + buffer.length);
            // Base64.DEFAULT wraps lines at 76 characters, and URL encoding then escapes '+', '/',
            // '=' and the newlines, so "a+b=" becomes "a%2Bb%3D".
            mPhotofile = URLEncoder.encode(Base64.encodeToString(buffer, 0, buffer.length, Base64.DEFAULT),"UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when compression or encoding threw, including a null photodata, whose
        // NullPointerException is caught above.
        return mPhotofile;
    }
    /**
     * 上传
     */
    public static void UploadFile(String urlstr,File file)
    {
        String end = "\r\n";
        String twoHyphens = "--";
        try
        {
            // 你将要上传的地址
            String boundary = "-------------7df31d26406ea";
            URL url = new URL(urlstr);
            // 得到Connection实例
            HttpURLConnection httpconn = (HttpURLConnection) url.openConnection();
            // 设置输入输入
            httpconn.setDoOutput(true);
            httpconn.setDoInput(true);
            // 这是以POST方法
            httpconn.setRequestMethod("POST");
            // 不使用缓存
            httpconn.setUseCaches(false);
            httpconn.setRequestProperty("Connection", "Keep-Alive");
            httpconn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            // Getting the output stream opens the connection, so the method and request properties
            // must be set before this call.
            OutputStream os = httpconn.getOutputStream();
            DataOutputStream dos = new DataOutputStream(os);
            dos.writeBytes(twoHyphens + boundary + end);
            dos.writeBytes("Content-Disposition: form-data; name=\"fname\"; filename=\"t01ecf6cc81fa0b5b82.jpg\"" + end);
            // This empty line ends the part headers, and the file bytes follow directly.
            dos.writeBytes(end);
            //要上传的文件全路径
            FileInputStream fis = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = fis.read(buffer)) != -1)
            {
                // Bytes go straight to os; DataOutputStream does not buffer, so they stay in order
                // with the dos writes around them.
                os.write(buffer, 0, len);
            }

            dos.writeBytes(end);
            // The closing delimiter carries a trailing "--" to end the multipart body.
            dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
            os.flush();
            os.close();
            dos.flush();
            dos.close();
            fis.close();
            // 读取服务器端返回的内容，其实这里主要目的还是上面的dos.flush()上传的内容
            // 因为只有这里才会真正向服务器发送请求读取服务器返回的信息
            httpconn.getInputStream().close();
            httpconn.disconnect();
            // Reached only when no exception was thrown while writing the body or opening the
            // response.
            Loger.e("上传成功了=======================","上传成功了=======================");
        }
        catch (MalformedURLException e)
        {
            // Failures are only printed; the method returns normally either way, so the caller
            // cannot tell success from failure.
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

}
