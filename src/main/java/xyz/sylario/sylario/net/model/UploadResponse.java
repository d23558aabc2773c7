/*
 * Decoded upload answer carrying two integer status fields, errcode and code.
 */
package xyz.sylario.sylario.net.model;

public class UploadResponse {
    private int errcode;
    private int code;

    public int getErrcode() {
        return errcode;
    }

    public int getCode() {
        return code;
    }
}
