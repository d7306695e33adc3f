/*
 * Turns stored request settings into one Apache HttpClient request, built on the first getRequest
 * call and cached until abort. A method of exactly "GET" sends the params map as a UTF-8
 * URL-encoded query string. Any other method, including none, becomes a POST whose body is every
 * string in streams, each UTF-8 encoded and read back to back through a SequenceInputStream. A
 * default form Content-Type is added first, then the entries of the headers map.
 */
package io.dcloud.net;

import io.dcloud.common.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicNameValuePair;

public class HttpRequestHolder {

    public  boolean cancelled;
    private String  method;
    private String  url;
    private HashMap params = new HashMap();
    private ArrayList streams = new ArrayList();
    private HashMap headers = new HashMap();
    public  String  tag;
    private String encoding;

    private HttpRequestBase request;
    /**
     * Byte count of the POST body, summed by addStream and passed as the entity's declared length.
     */
    private long            contentLength;

    /**
     * The body strings are UTF-8 encoded and joined into one POST entity. contentLength keeps its
     * running total across strings.
     */
    private void attachStreams(HttpPost request) {
        @SuppressWarnings("unchecked")
        Iterator<String> it = streams.iterator();
        Vector<ByteArrayInputStream> al = new Vector<ByteArrayInputStream>();
        while (it.hasNext()) {
            String data = it.next();
            contentLength = addStream(al, data, contentLength);
        }
        // With no strings the vector is empty, which gives an empty body stream with length 0.
        SequenceInputStream sis = new SequenceInputStream(al.elements());
        // For body strings "ab" and "é", addStream counts 2 + 2 = 4 bytes, because "é" takes two
        // bytes in UTF-8.
        HttpEntity e = new InputStreamEntity(sis, contentLength);
        request.setEntity(e);
    }

    /**
     * Keys and values must be Strings, or the casts throw ClassCastException.
     */
    private void addHeaders(HttpRequestBase request) {
        Iterator it = headers.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            String value = (String) headers.get(key);
            request.setHeader(key, value);
        }
    }

    /**
     * Pairs come out in HashMap iteration order, so the order of query parameters is not fixed.
     */
    private List buildParams() {
        Iterator it;
        //Build Request parameter
        List <NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        it = params.keySet().iterator();
        while (it.hasNext()) {
            String key   = (String) it.next();
            String value = (String) params.get(key);
            nameValuePairs.add(new BasicNameValuePair(key, value));
        }
        return nameValuePairs;
    }

    /**
     * Returns the given total plus the UTF-8 byte length of s, since available() on a fresh
     * ByteArrayInputStream is the whole array length. If the catch ran, the total would become 0
     * and lose the earlier counts, but every Java platform must support UTF-8.
     */
    public long addStream(Vector al, String s, long contentLength) {
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(s.getBytes("UTF-8"));
            al.add(bais);
            contentLength += bais.available();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            contentLength = 0;
        }
        return contentLength;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public HttpRequestBase getRequest() {
        if (request == null) {
            // The method match is case-sensitive, so "get" builds a POST.
            if (!StringUtils.isEmpty(method) && method.equals("GET")) {
                String paramString = URLEncodedUtils.format(buildParams(), "UTF-8");
                // An empty params map formats to an empty string, which leaves the URL unchanged.
                // A map {a=1} yields "a=1", so the request goes to url + "?a=1".
                if (StringUtils.isEmpty(paramString)) {
                    request = new HttpGet(url);
                } else {
                    request = new HttpGet(url + "?" + paramString);
                }
            } else {
                request = new HttpPost(url);
                attachStreams((HttpPost) request);
            }
            // The default Content-Type goes in before custom headers. Custom headers are set, so a
            // custom Content-Type replaces it.
            request.addHeader("Content-Type", "application/x-www-form-urlencoded");
            addHeaders(request);
        }
        return request;
    }

    /**
     * Requires a built request: calling this before getRequest, or twice in a row, throws
     * NullPointerException. Clearing the field makes the next getRequest build a new request.
     */
    public void abort() {
        request.abort();
        request = null;
    }

    public String getEncoding() {
        return encoding;
    }
}
