package com.valrador.model;

/**
 * One answer of the web service: its code, status, message (statusMsg) and data (the data object
 * as JSON text). After construction no field is null.
 */
public class CurlResponse {

    private String code;
    private String status;
    private String message;
    private String data;


    public CurlResponse() {
        super();
        code = "";
        status = "";
        message = "";
        data = "";
    }

    public String getCode() { return code; }

    public void setCode(String code) { this.code = code; }

    public String getStatus() { return status; }

    public void setStatus(String status) { this.status = status; }

    public String getMessage() { return message; }

    public void setMessage(String message) { this.message = message; }

    public String getData() { return data; }

    public void setData(String data) { this.data = data; }
}
