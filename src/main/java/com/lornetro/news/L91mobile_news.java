/*
 * Fetches a JSON array from the mobile news URL with a GET request, attaching stored cookies
 * before the call and saving the received ones afterwards through L91HttpUtils. When the array's
 * first element is "OK", its second element is stored as mbl_server_v in the shared AppConfig_Obj
 * singleton. set_if_new_version then compares that value with mbl_actual_v and may set mbl_new_v.
 * After success, a rejected response or any caught exception, run ends by calling
 * L91Header_Config.mbl_news_has_been_loaded().
 */
package com.lornetro.news;

import android.app.Activity;
import android.util.Log;

import com.lornetro.header.L91Header_Config;
import com.lornetro.http.L91HttpConnection;
import com.lornetro.latitud91.AppConfig_Obj;
import com.lornetro.latitud91.error_chains;
import com.lornetro.ssl.L91HttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each call to run makes one request. The instance holds nothing but the Activity given to the
 * constructor.
 */
public class L91mobile_news  implements Runnable {
    private Activity                L91Activity         = null;

    public L91mobile_news(Activity Activity) {
        L91Activity = Activity;
    }

    public void run() {
        // This only logs. With a null current version, set_if_new_version fails inside its own
        // catch and mbl_new_v is left untouched.
        if (AppConfig_Obj.getInstance().mbl_actual_v == null) {
            Log.e("L91mobile_news.run" , "ERROR mbl_actual_v es null !!");
        }
        Log.v("L91mobile_news.run" , "Iniciando funcion");

        DefaultHttpClient httpClient;
        HttpContext httpContext;
        HttpGet httpGet;
        HttpResponse response;
        HttpEntity entity;
        int StatusCode = 0;
        long Longitud  = -1;
        boolean Hay_Error = false;

        try {
            httpClient = L91HttpUtils.getL91HttpClient();
            httpContext = new BasicHttpContext();

            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), L91HttpConnection.MaxTimeOut);

            // Cookies go into httpContext, so they must be set before execute. The ones received
            // are saved right after the response comes back.
            L91HttpUtils.Poner_Cookies_A_Enviar(httpClient, httpContext);

            httpGet = new HttpGet(AppConfig_Obj.URL_Mbl_News);

            httpGet.setHeader("User-Agent", L91HttpConnection.L91_USER_AGENT);

            response = httpClient.execute(httpGet, httpContext);

            entity = response.getEntity();

            L91HttpUtils.Guardar_Cookies_Recibidas(httpClient);

            StatusCode = response.getStatusLine().getStatusCode();

            // getContentLength gives -1 when the length is unknown, so only an explicit zero
            // counts as empty and bodies of unknown length are still read.
            Longitud = entity.getContentLength();

            if (StatusCode != HttpURLConnection.HTTP_OK || Longitud == 0)
                Hay_Error = true;

            if (!Hay_Error) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                entity.writeTo(baos);

                // The body is decoded as UTF-8 whatever charset the response declares.
                String texto_html = baos.toString("utf-8");

                Log.v("L91mobile_news.run" , texto_html);

                if (!texto_html.equals("")) {
                    try {
                        JSONArray json_data =  new JSONArray(texto_html);

                        // The expected shape is ["OK", version, news object or null]. An empty
                        // array makes get(0) throw JSONException, which the catch below logs.
                        if (json_data.get(0) != JSONObject.NULL && json_data.get(0).toString().equals("OK")) {
                            // A non-string version throws ClassCastException, which skips the
                            // inner catch and lands in the outer catch (Exception).
                            String version = (String) json_data.get(1);

                            if (json_data.get(2) != JSONObject.NULL) {
                                JSONObject json_data_news = (JSONObject) json_data.get(2);
                                // Implementar que las noticias se guarden en un campo de memoria para usar luego
                            }

                            // It is stored on the singleton before the comparison because
                            // set_if_new_version reads both versions from there.
                            AppConfig_Obj.getInstance().mbl_server_v = version;

                            set_if_new_version();
                        }
                    }
                    catch(JSONException e) {
                        // Error de JSON en el texto devuelto
                        Log.e("L91mobile_news.run", "JSONException: " + texto_html);
                    }
                }
            }
        } catch (MalformedURLException e) {
            // When the exception carries no message, a fixed text from error_chains is logged
            // instead.
            String Mensaje = "";
            if (e.getMessage() == null)
                Mensaje = error_chains.CATCH_WITHOUT_MESSAGE;
            else 
                Mensaje = e.getMessage();
            Log.e("L91mobile_news.run", Mensaje);
            e.printStackTrace();
        } catch (IOException e) {
            String Mensaje = "";
            if (e.getMessage() == null)
                Mensaje = error_chains.CATCH_WITHOUT_MESSAGE;
            else
                Mensaje = e.getMessage();
            Log.e("L91mobile_news.run", Mensaje);
            e.printStackTrace();
        } catch (Exception e) {
            String Mensaje = "";
            if (e.getMessage() == null)
                Mensaje = error_chains.CATCH_WITHOUT_MESSAGE;
            else
                Mensaje = e.getMessage();
            Log.e("L91mobile_news.run", Mensaje);
            e.printStackTrace();
        }
        // GENERA UN EVENTO QUE HAGA QUE SU PROCESE LA INFORMACION
        L91Header_Config.mbl_news_has_been_loaded();
    }


    /**
     * Compares dotted versions part by part: major, then minor, then patch. For actual "1.2.9" and
     * server "1.10.0", the majors are equal and 2 < 10, so mbl_new_v becomes true. It only ever
     * sets true, never resets the flag. A missing part or a non-numeric part throws, and the empty
     * catch swallows it. For example, "1.2" against "1.2" fails at index 2 and leaves the flag
     * unchanged.
     */
    private void set_if_new_version() {
        AppConfig_Obj   AppConfig = AppConfig_Obj.getInstance();
        int             NAct, NServer;
        String []       VAct,
                        VServer;
        try {
            // split takes a regex, so the dot is escaped to split on a literal period.
            VAct    = AppConfig.mbl_actual_v.split("\\.");
            VServer = AppConfig.mbl_server_v.split("\\.");

            NAct     = Integer.valueOf(VAct[0]);
            NServer  = Integer.valueOf(VServer[0]);

            if (NAct < NServer)
                AppConfig.mbl_new_v = true;
            else if (NAct == NServer) {
                NAct     = Integer.valueOf(VAct[1]);
                NServer  = Integer.valueOf(VServer[1]);
                if (NAct < NServer)
                    AppConfig.mbl_new_v = true;
                else if (NAct == NServer) {
                    NAct     = Integer.valueOf(VAct[2]);
                    NServer  = Integer.valueOf(VServer[2]);
                    if (NAct < NServer)
                        AppConfig.mbl_new_v = true;
                }
            }
        }
        catch (Exception e) {
        }
    }
}
