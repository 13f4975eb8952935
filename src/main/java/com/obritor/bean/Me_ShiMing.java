/*
 * Holds real-name data: card number, name, a completion field and a card image.
 */
package com.obritor.bean;

public class Me_ShiMing {
    public String card;
    public String realname;
    public String complate_data;

    public String card_img ;
}
