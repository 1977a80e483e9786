/*
 * Stand-in for the Teledata MDG client library (com.is_teledata), which no registry serves:
 * the answer to a request: a status and a table of raw values by row and attribute (row 0 holds
 * the object's own attributes, the list rows start at 1). The request server answers
 * GET <MDG_URL><request> (header Authorization) with UTF-8 text: a line "status<TAB>message", a
 * line of attribute names separated by tabs, then one line per row of tab-separated values (an
 * empty value is absent). Status 0 is success. Date-times are seconds since the epoch.
 */
package com.is_teledata.mdg;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MDGObject {

    private final MDGRequest request;
    private int statusCode;
    private String statusMessage;
    protected final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

    protected MDGObject(MDGRequest request) {
        this.request = request;
    }

    /** Runs the request; a failure gives an object whose status code is not 0. */
    public static MDGObject getInstance(MDGSession session, String request) {
        MDGObject object = new MDGObject(new MDGRequest(request));
        try {
            HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(30)).build();
            HttpRequest get = HttpRequest.newBuilder(URI.create(session.getConfig().getString("MDG_URL") + request))
                    .header("Authorization", session.getAuthorization()).timeout(Duration.ofSeconds(120)).GET().build();
            HttpResponse<String> response = client.send(get, HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() != 200) {
                object.setStatus(response.statusCode(), "HTTP " + response.statusCode());
            } else {
                object.parse(response.body());
            }
        } catch (IOException | RuntimeException e) {
            object.setStatus(-1, e.toString());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            object.setStatus(-1, e.toString());
        }
        return object;
    }

    private void parse(String body) {
        String[] lines = body.split("\r?\n");
        String[] status = lines[0].split("\t", 2);
        setStatus(Integer.parseInt(status[0].trim()), status.length > 1 ? status[1] : "");
        String[] names = lines.length > 1 ? lines[1].split("\t") : new String[0];
        for (int i = 2; i < lines.length; i++) {
            String[] values = lines[i].split("\t", -1);
            Map<String, String> row = new LinkedHashMap<String, String>();
            for (int c = 0; c < names.length && c < values.length; c++) {
                if (!values[c].isEmpty()) row.put(names[c], values[c]);
            }
            rows.add(row);
        }
    }

    protected void setStatus(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public MDGRequest getRequest() {
        return request;
    }

    public String getName() {
        return request.getName();
    }

    public int getNumberOfRows() {
        return rows.size();
    }

    public String getRawValue(String attribute) {
        return getRawValue(0, attribute);
    }

    public String getRawValue(int row, String attribute) {
        return row >= 0 && row < rows.size() ? rows.get(row).get(attribute) : null;
    }

    public Object getValue(int row, String attribute) {
        return getRawValue(row, attribute);
    }

    public Double getFloatValue(int row, String attribute) {
        String value = getRawValue(row, attribute);
        return value == null ? null : Double.valueOf(value);
    }

    /** The date-time in ms (the raw value is in seconds). */
    public long getDateTimeValue(int row, String attribute) {
        return (long) (1000 * Double.parseDouble(getRawValue(row, attribute)));
    }
}
