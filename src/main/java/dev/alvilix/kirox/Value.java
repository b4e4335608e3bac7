/*
 * Serializable record for one stored entry: its own ID, a parent ID, a date string, main and sub
 * values, a tag color, a memo and free text. The numbered field comments give each field's
 * position, 0 through 7, matching the constructor's argument order.
 */
package dev.alvilix.kirox;

import java.io.Serializable;

public class Value implements Serializable {

    private static final long serialVersionUID = -8975526573329775365L;

    public long valueID;				// 0
    public long parentID;				// 1
    public String date;					// 2
    public String mainValue;	 		// 3
    public String subValue;	    		// 4
    public int tagColor;				// 5
    public String memo;                 // 6
    public String textValue;            // 7

    public Value(long valueID, long parentID, String date, String mainValue, String subValue, int tagColor, String memo, String textValue) {
        this.valueID = valueID;
        this.parentID = parentID;
        this.date = date;
        this.mainValue = mainValue;
        this.subValue = subValue;
        this.tagColor = tagColor;
        this.memo = memo;
        this.textValue = textValue;

    }
}
