// Stands in for the umeng social SDK's SocializeException (com.umeng.socialize, not served): the
// error a failed sign-in reports.
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {

    public SocializeException(String message) {
        super(message);
    }
}
