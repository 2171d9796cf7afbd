package com.pelveno.pdfreader.filereader.UI.Add_Text;

/**
 * One text option of Add_Text_Activity (the font size or the font family), by the name it shows.
 */
public class EnhancementOptionsEntity {
    private String name;

    public EnhancementOptionsEntity(String name) {
        this.name = name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
