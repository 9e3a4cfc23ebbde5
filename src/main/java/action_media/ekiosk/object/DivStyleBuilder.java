/*
 * Builds a string of script statements that set style properties on an element whose name is given
 * to the constructor. Each with* call appends one statement of the form name.style.property =
 * 'value'; and returns the builder, so calls can be chained. A null or empty value is skipped.
 * build returns everything appended so far, for example new
 * DivStyleBuilder("d").withColor("red").withFontSize("").build() gives "d.style.color = 'red';".
 */
package action_media.ekiosk.object;

import action_media.ekiosk.util.common.TextUtils;

import java.util.Locale;

public class DivStyleBuilder {
    private StringBuilder divB = new StringBuilder();
    private String base;

    public DivStyleBuilder(String divName) {
        // Prefix shared by every statement, e.g. "d" becomes "d.style.".
        base = divName + ".style" + ".";
    }

    public DivStyleBuilder withFontSize(String value) {
        if (TextUtils.isEmpty(value))
            return this;

        divB.append(String.format(buildParam("fontSize"), value));

        return this;
    }

    public DivStyleBuilder withFontFamily(String value) {
        if (TextUtils.isEmpty(value))
            return this;

        divB.append(String.format(buildParam("fontFamily"), value));

        return this;
    }

    public DivStyleBuilder withFontStyle(String value) {
        if (TextUtils.isEmpty(value))
            return this;

        divB.append(String.format(buildParam("fontStyle"), value));

        return this;
    }

    public DivStyleBuilder withFontWeight(String value) {
        if (TextUtils.isEmpty(value))
            return this;

        divB.append(String.format(buildParam("fontWeight"), value));

        return this;
    }

    /**
     * Unlike the String overload there is no emptiness check, so this always appends a statement,
     * e.g. 700 gives fontWeight = '700'.
     */
    public DivStyleBuilder withFontWeight(int value) {
        divB.append(String.format(buildParam("fontWeight"), String.valueOf(value)));

        return this;
    }

    public DivStyleBuilder withMargin(MarginDirection dir, String value) {
        if (TextUtils.isEmpty(value))
            return this;

        // The lower-cased enum name is passed through TextUtils.capitalize and appended after
        // "margin" to name the property.
        String marginDir = TextUtils.capitalize(dir.name().toLowerCase(Locale.US));
        divB.append(base);
        divB.append("margin");
        divB.append(marginDir);
        divB.append("='");
        divB.append(value);
        divB.append("';");

        return this;
    }

    public DivStyleBuilder withLineHeight(String value) {
        if (TextUtils.isEmpty(value))
            return this;

        divB.append(String.format(buildParam("lineHeight"), value));

        return this;
    }

    public DivStyleBuilder withColor(String value) {
        if (TextUtils.isEmpty(value))
            return this;

        divB.append(String.format(buildParam("color"), value));

        return this;
    }

    private String buildParam(String param) {
        // Returns a format pattern with one %s slot that the with* methods fill with the value.
        return base + param + " = '%s';";
    }

    public String build() {
        return divB.toString();
    }

    public enum MarginDirection {
        TOP, LEFT, RIGHT, BOTTOM
    }
}
