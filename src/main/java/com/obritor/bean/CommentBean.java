/*
 * Holds one comment with its text, image paths, time and names.
 */
package com.obritor.bean;

public class CommentBean {
    public String content;
    public String[] save_path;
    public String add_time;
    public String nick_name;
    public String comments_content;

    /**
     * Returns null instead of throwing when save_path is null or index is at or past its length.
     */
    public String getPath(int index) {
        return save_path != null && index < save_path.length ? save_path[index] : null;
    }

}
