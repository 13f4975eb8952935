/*
 * Parsed home-feed reply: card list plus an is_receive flag.
 */
package com.stone.card;

import java.util.List;

public class CardDataItemHelp  {
    List<CardDataItem> list;
    public Info info;
    
    public static class Info {
      public String is_receive;
    }
   
}
