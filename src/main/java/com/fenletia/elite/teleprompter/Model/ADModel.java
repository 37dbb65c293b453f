/*
 * Holds a status string and a list of app entries, each with name, link and icon.
 */
package com.fenletia.elite.teleprompter.Model;

import java.util.ArrayList;

public class ADModel {

    public String status;
    public ArrayList<Content> content=new ArrayList<>();

    public class Content
    {
        public String app_name;
        public String app_link;
        public String app_icon;
    }
}
