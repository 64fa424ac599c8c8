/*
 * Blocking HTTP GET that gives the whole response body as UTF-8 text.
 */
package com.fenvonex.swedennewspapers.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHelper {

   /**
    * GETs the url and gives the body as UTF-8 text; any answer but 200 is an IOException too.
    */
   public static String getContent(String url) throws IOException {
      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      try {
         // Asking for the code sends the request; any code other than 200, such as 404, fails here
         // before any body is read.
         int code = connection.getResponseCode();
         if (code != HttpURLConnection.HTTP_OK)
            throw new IOException("HTTP " + code + " from " + url);
         InputStream in = connection.getInputStream();
         ByteArrayOutputStream body = new ByteArrayOutputStream();
         byte[] buffer = new byte[4096];
         // Reads until read returns -1 at the end of the stream, keeping only the n bytes that
         // each read filled.
         for (int n; (n = in.read(buffer)) != -1; )
            body.write(buffer, 0, n);
         in.close();
         return body.toString("UTF-8");
      } finally {
         // Runs whether the read succeeded or threw.
         connection.disconnect();
      }
   }
}
