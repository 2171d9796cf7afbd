/*
 * A shared holder that builds the two-row option list for the add-text screen from a caller-given
 * size label and an iText font family.
 */
package com.pelveno.pdfreader.filereader.UI.Add_Text;

import android.app.Activity;

import com.itextpdf.text.Font;
import com.pelveno.pdfreader.filereader.R;

import java.util.ArrayList;

/**
 * The text options of Add_Text_Activity: index 0 the font size, index 1 the font family.
 */
public class AddTextEnhancementOptionsUtils {
    private static final AddTextEnhancementOptionsUtils INSTANCE = new AddTextEnhancementOptionsUtils();

    public static AddTextEnhancementOptionsUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Row 0 takes fontTitle exactly as given; row 1 fills the default_font_family_text pattern
     * with the enum constant's name, so TIMES_ROMAN shows as "TIMES_ROMAN". A new list is built on
     * each call.
     */
    public ArrayList<EnhancementOptionsEntity> getEnhancementOptions(Activity activity, String fontTitle, Font.FontFamily fontFamily) {
        ArrayList<EnhancementOptionsEntity> options = new ArrayList<>();
        options.add(new EnhancementOptionsEntity(fontTitle));
        options.add(new EnhancementOptionsEntity(String.format(activity.getString(R.string.default_font_family_text), fontFamily.name())));
        return options;
    }
}
