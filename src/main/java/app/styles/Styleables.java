/*
 * Holds two constant attribute-identifier arrays, one of two entries and one of seven.
 */
package app.styles;

public final class Styleables {
    public static final int[] shapeAttrs = {2130903397, 2130903591};
    public static final int[] viewAttrs = {
            16842931,
            2130903402,
            2130903403,
            2130903404,
            2130903448,
            2130903457,
            2130903458,
    };
}
