/*
 * Holds a room name and an optional image resource id. The one-argument constructor leaves imgId
 * at 0, and getRoom and setRoom read and write roomName.
 */
package com.weltetro.zhzj.family;

public class Room {
    private String roomName;
    private int imgId;
    public Room(String name) {
        roomName=name;
    }
    public Room(String roomName, int img) {
        imgId=img;
        this.roomName=roomName;
    }
    public String getRoom() {
        return roomName;
    }
    public void setRoom(String roomName) {
        this.roomName = roomName;
    }
    public int getImgId() {
        return imgId;
    }
    public void setImgId(int imgId) {
        this.imgId = imgId;
    }
}
