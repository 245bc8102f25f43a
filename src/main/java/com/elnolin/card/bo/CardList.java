/*
 * CardList holds six nullable boxed fields, newTime, newType, newAction, newNum, newName and
 * newCode. Each has a plain getter and setter with no checks or defaults, so every value is null
 * until it is set.
 */
package com.elnolin.card.bo;

public class CardList {

    /**
     * Boxed Long, so an unset time reads as null, and unboxing it into a long would throw
     * NullPointerException.
     */
    @SuppressWarnings("unused")
    private Long     newTime;
    private Short    newType;

    public Short getNewType() {
        return newType;
    }
    public void setNewType(Short newType) {
        this.newType = newType;
    }
    public Long getNewTime() {
        return newTime;
    }
    public void setNewTime(Long newTime) {
        this.newTime = newTime;
    }
   
    @SuppressWarnings("unused")
    private Short    newAction;

    public Short getNewAction() {
        return newAction;
    }
    public void setNewAction(Short newAction) {
        this.newAction = newAction;
    }
   
    /**
     * Double amount that is null until set, like the other fields.
     */
    @SuppressWarnings("unused")
    private Double     newNum;
    public Double getNewNum() {
        return newNum;
    }
    public void setNewNum(Double newNum) {
        this.newNum = newNum;
    }
    @SuppressWarnings("unused")
    private String    newName;
    public String getNewName() {
        return newName;
    }
    public void setNewName(String newName) {
        this.newName = newName;
    }
    @SuppressWarnings("unused")
    private String newCode;
    public String getNewCode() {
        return newCode;
    }
    public void setNewCode(String newCode) {
        this.newCode = newCode;
    }

}
