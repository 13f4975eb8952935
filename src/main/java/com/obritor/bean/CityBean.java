/*
 * Groups a list of SortModel entries under one first character.
 */
package com.obritor.bean;

import java.util.List;

public class CityBean {
    public String first_char;
    public List<SortModel> list;
}
