package com.selnero.doctor.sixhundredfiftyfour.network;

/**
 * The server's answer to one command: action is the command's name, respStr the reply's text and
 * data the reply parsed into the caller's response class, when one was given.
 */
public class NetworkResponse {

    public String action;
    public String respStr;
    public Object data;
    boolean success;
    String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
