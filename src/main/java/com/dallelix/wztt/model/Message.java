/*
 * Plain public fields for one message-box entry; it has no logic, and whoever parses the answer
 * fills it.
 */
package com.dallelix.wztt.model;

/**
 * One entry of the user's message box.
 */
public class Message {
    public int users_msg_id;
    public int read_status;
    public String msg_title;
    public String msg_content;
    public String msg_jump_url;
    public String push_time;
    public int msg_type;
    public String msg_pic;
    public String variable1;
    public String variable2;
    public String variable3;
    public int show_type;
}
