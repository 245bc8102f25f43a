/*
 * Serializable result of an assignment request: a numeric outcome code, a server root string and
 * an optional message, filled through one of three constructors or through the setters.
 */
package com.elnolin.eatery.card.vo;

import java.io.Serializable;

public class AssignResult implements Serializable{

    /**
     * Value of code on success; CODE_ERROR (2) marks failure, matching the note on the code field.
     */
    public static final int CODE_SUCCESS = 1;
    public static final int CODE_ERROR = 2;

    private static final long serialVersionUID = 1L;

    private int code; //结果编码  1:成功，2失败
    private String serverRoot; //服务器域
    private String message; //返回消息

    public AssignResult() {
    }

    /**
     * Leaves message null; use the three-argument constructor when a message is needed.
     */
    public AssignResult(int code, String serverRoot) {
        this.code = code;
        this.serverRoot = serverRoot;
    }

    public AssignResult(int code, String serverRoot, String message) {
        this.code = code;
        this.serverRoot = serverRoot;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getServerRoot() {
        return serverRoot;
    }

    public void setServerRoot(String serverRoot) {
        this.serverRoot = serverRoot;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
