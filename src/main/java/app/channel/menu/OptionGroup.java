/*
 * Titled list of option labels; options starts empty and is filled by SettingsMenu.
 */
package app.channel.menu;

import java.util.ArrayList;

public class OptionGroup {



    public      String          title;
    public ArrayList<String>    options=new ArrayList<>();


}
