/*
 * Holds one user as a row of the WKTVUserData table for the xUtils database, with every column a
 * String. The id column is the row key and is not generated, so the row is keyed by whatever setId
 * stored. Only yid, qid and the new-user flag can be read back through this class; the other
 * fields have setters only.
 */
package com.selvevel.data.user;

import com.solradex.framework.data.GPData;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The bound user as the platform's getUserInfo returns it (see UserInfoAuthPoster).
 */
@Table(name = "WKTVUserData")
public class UserData extends GPData {
    @Column(name = "id", isId = true, autoGen = false)
    private String id;

    @Column(name = "project")
    private String project;

    @Column(name = "yid")
    private String yid;

    @Column(name = "qid")
    private String qid;

    @Column(name = "user")
    private String user;

    @Column(name = "roomid")
    private String roomid;

    @Column(name = "roomkey")
    private String roomkey;

    @Column(name = "mtime")
    private String mtime;

    @Column(name = "ctime")
    private String ctime;

    /**
     * Kept as the raw string the server sends; getIsNewUser turns it into a boolean.
     */
    @Column(name = "is_new_user")
    private String isNewUser;

    public void setId(String id) {
        this.id = id;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getYid() {
        return yid;
    }

    public void setYid(String yid) {
        this.yid = yid;
    }

    public String getQid() {
        return qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public void setRoomkey(String roomkey) {
        this.roomkey = roomkey;
    }

    public void setMtime(String mtime) {
        this.mtime = mtime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    /**
     * The server sends "is_new_user" "1" for a user it sees for the first time, else "0".
     */
    public boolean getIsNewUser() {
        // Calling equals on the literal lets a null, never-set field read as false, and so does
        // any other text, such as "0" or "true".
        return "1".equals(isNewUser);
    }

    public void setIsNewUser(String isNewUser) {
        this.isNewUser = isNewUser;
    }
}
