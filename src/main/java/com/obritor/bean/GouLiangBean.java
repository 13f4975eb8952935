/*
 * Holds an account entry that can be serialized, with bank, balance and a choose flag, plus a list
 * of detail records. Each record carries type text, content, money, time and nickname.
 */
package com.obritor.bean;

import java.io.Serializable;
import java.util.List;

public class GouLiangBean implements Serializable {
    public String bank_id;
    public String account;
    public String id;
    public String has_receive;
    public String num;
    public String balance;
    public boolean choose;
    public List<GouliangMingxi> list;

    public class GouliangMingxi {
        public String type_text;
        public String content;
        public String money;
        public String add_time;
        public String nickname;
        public String type;

    }
}
