/*
 * Turns the raw bytes of an AppLink HTTP response into a result object, and reports failures by
 * returning the error object instead of throwing it. A 200 response is decoded to a string and
 * sanitized. When checkSuccessJson is set, it is then checked through AppLinkTask. Next it is
 * parsed by the custom parser if one is set, otherwise mapped onto clazz with AppLinkTask.mapper,
 * otherwise wrapped as a JSONObject. Any other status code, or no status at all, yields an
 * AppLinkException, so callers must test whether the result is a Throwable before using it.
 */
package net.cp.applink;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.Transformer;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.MemoryUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transforms an AppLink response into the parsed result, or into the error that occurred.
 */
class AppLinkTask$AppLinkTransformer implements Transformer {
    private final AppLinkTask$AppLinkTaskResponseParser parser;
    private final Class clazz;
    private final boolean checkSuccessJson;

    public AppLinkTask$AppLinkTransformer(AppLinkTask$AppLinkTaskResponseParser parser, Class clazz, boolean checkSuccessJson) {
        this.parser = parser;
        this.clazz = clazz;
        this.checkSuccessJson = checkSuccessJson;
    }
    
    @Override
    public <T> T transform(String url, Class<T> type, String encoding, byte[] data, AjaxStatus status) {
        T result = null;
        
        // A null status takes the error branch, just like a non-200 code.
        if (status != null && status.getCode() == HttpURLConnection.HTTP_OK) {
            String dataString = null;

            try {
                dataString = getDataString(data);

                dataString = AppLinkTask.sanitizeAppLinkResponse(dataString);

                // The success check runs before any parsing, so if it throws, no transformation is
                // attempted and the exception becomes the result.
                if (checkSuccessJson) {
                    AppLinkTask.checkSuccessAppLinkResponse(dataString);
                }

                //Decide the transformation function
                if (this.parser != null) {
                    result = (T) this.parser.parse(dataString);
                    Ln.d("AppLink response parse with %s - result: %s",
                             this.parser.getClass().getName(), result);
                } else if (this.clazz != null) {
                    result = (T) AppLinkTask.mapper.readValue(dataString, this.clazz);
                    Ln.d("AppLink JSON response mapped: %s", result);
                } else {
                    JSONObject json = new JSONObject(dataString);
                    result = (T) json;
                    Ln.d("AppLink JSON response correctly parsed: %s", result);
                }
            } catch (OutOfMemoryError e) {
                result = (T) e;
                Ln.e("Error parsing Json response from server: %s", e);
            } catch (AppLinkException e) {
                result = (T) e;
                Ln.e("Error parsing Json response from server: %s", e);
            } catch (JSONException e) {
                result = (T) e;
                Ln.e("Error parsing Json response from server - Bad JSON %s", dataString);
            } catch (JsonParseException e) {
                Ln.e("Error mapping Json response from class: %s",
                         this.clazz == null ? "No Class" : this.clazz.getName());
                result = (T) e;
            } catch (JsonMappingException e) {
                Ln.e("Error mapping Json response from class: %s",
                         this.clazz == null ? "No Class" : this.clazz.getName());
                result = (T) e;
            } catch (IOException e) {
                Ln.e("Error mapping Json response from class: %s",
                         this.clazz == null ? "No Class" : this.clazz.getName());
                result = (T) e;
            } catch (Exception e) {
                result = (T) e;
                Ln.e("Unknown error on AppLink command: %s", this.clazz);
            }
        } else {
            Ln.e("AppLink call return error code [%s] for %s",
                     status == null ? "undefined" : status.getCode(), url);
            
            // The cast is unchecked under erasure, so the exception object is handed back in place
            // of a T.
            result = (T) (new AppLinkException("AppLink responded with error " + status));
        }
        return result;
    }

    /**
     * Decodes the bytes with the platform default charset, inside MemoryUtils.OutOfMemoryHandler.
     */
    public String getDataString(final byte[] data) {
        return new MemoryUtils.OutOfMemoryHandler<String>() {
            @Override
            public String task() {
                return new String(data);
            }
        }.execute();
    }
}
