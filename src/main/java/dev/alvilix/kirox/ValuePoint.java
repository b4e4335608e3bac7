/*
 * Serializable pair of boxed Float points, which may be null, plus a tag color; the field comments
 * number them 0 to 2.
 */
package dev.alvilix.kirox;

import java.io.Serializable;

public class ValuePoint implements Serializable {

    private static final long serialVersionUID = 1819195816908288782L;

    public Float point1;          // 0
    public Float point2;          // 1
    public int tagColor;                // 2

    public ValuePoint(Float point1, Float point2, int tagColor) {

        this.point1 = point1;
        this.point2 = point2;
        this.tagColor = tagColor;
    }
}
