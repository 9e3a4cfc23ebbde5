/*
 * Holds per-publication text settings (font family, size, weight, style, line height and color)
 * for an article's rubric, header and annotation, each constant tied to a numeric press id.
 * fromPressId picks the constant for an id, falling back to DEFAULT, and callers read the values
 * through the getters. Empty strings are passed where a publication gives no value.
 */
package action_media.ekiosk.object;

import action_media.ekiosk.util.common.TextUtils;

public enum ArticleStyle {
    /**
     * Built by the no-argument constructor, so its pressId is 0, every font field is null, and the
     * two colors keep their field defaults.
     */
    DEFAULT,
    /**
     * Arguments follow the constructor's order: press id, four rubric values, five header values,
     * then six annotation values. Rubric and annotation colors are passed as empty strings here,
     * so the constructor can fall back to the field defaults.
     */
    GLAV_BUH           (
            1,  "", "0.95em", "",  "",
            "", "1.35em",  "",  "bold",   "1.5em",
            "", "1.05em",  "",  "italic", "1.35em", ""),
    COMM_DIRECTOR      (
            52, "Proxima Nova", "0.9em", "400", "",
            "Proxima Nova", "1.59em", "400",  "normal", "1.3em",
            "Proxima Nova", "1em", "600", "",  "1.41em", "#ae9a63"),
    KORP_URIST         (
            320,"Proxima Nova", "0.8em", "400", "",
            "Proxima Nova",  "1.8em", "400",  "normal", "1.2em",
            "Proxima Nova", "1em", "400",  "normal", "1.3em",  "#000000");

    private int pressId;
    private String rubricFontFamily;
    private String rubricFontSize;
    private String rubricFontWeight;
    /**
     * Used when the constructor's rubricColor argument is empty. Field initializers run before the
     * constructor body, so this value is already set when the check below decides whether to
     * overwrite it.
     */
    private String rubricColor = "#EBA000";

    private String headerFontFamily;
    private String headerFontSize;
    private String headerFontWeight;
    private String headerFontStyle;
    private String headerLineHeight;

    private String annotationFontFamily;
    private String annotationFontSize;
    private String annotationFontWeight;
    private String annotationFontStyle;
    private String annotationLineHeight;
    /**
     * Annotation counterpart of rubricColor, kept unless a non-empty annotationColor is passed.
     */
    private String annotationColor = "#000000";

    private ArticleStyle(){}

    /**
     * Assigns every value as given, empty strings included, except the two colors, which replace
     * their defaults only when non-empty. For example, COMM_DIRECTOR passes an empty rubricColor,
     * so it keeps #EBA000 but gets #ae9a63 as its annotation color.
     */
    ArticleStyle(int pressId,
                 String rubricFontFamily, String rubricFontSize, String rubricFontWeight, String rubricColor,
                 String headerFontFamily, String headerFontSize, String headerFontWeight, String headerFontStyle, String headerLineHeight,
                 String annotationFontFamily, String annotationFontSize, String annotationFontWeight, String annotationFontStyle, String annotationLineHeight, String annotationColor) {

        this.pressId = pressId;
        this.rubricFontFamily = rubricFontFamily;
        this.rubricFontSize = rubricFontSize;
        this.rubricFontWeight = rubricFontWeight;

        this.headerFontFamily = headerFontFamily;
        this.headerFontSize = headerFontSize;
        this.headerFontWeight = headerFontWeight;
        this.headerFontStyle = headerFontStyle;
        this.headerLineHeight = headerLineHeight;

        this.annotationFontFamily = annotationFontFamily;
        this.annotationFontSize = annotationFontSize;
        this.annotationFontWeight = annotationFontWeight;
        this.annotationFontStyle = annotationFontStyle;
        this.annotationLineHeight = annotationLineHeight;

        if(!TextUtils.isEmpty(rubricColor)) {
            this.rubricColor = rubricColor;
        }

        if(!TextUtils.isEmpty(annotationColor)) {
            this.annotationColor = annotationColor;
        }
    }

    public int getPressId() {
        return pressId;
    }

    public String getRubricFontFamily() {
        return rubricFontFamily;
    }

    public String getRubricFontSize() {
        return rubricFontSize;
    }

    public String getRubricFontWeight() {
        return rubricFontWeight;
    }

    public String getHeaderFontFamily() {
        return headerFontFamily;
    }

    public String getHeaderFontSize() {
        return headerFontSize;
    }

    public String getHeaderLineHeight() {
        return headerLineHeight;
    }

    public String getHeaderFontWeight() {
        return headerFontWeight;
    }

    public String getHeaderFontStyle() {
        return headerFontStyle;
    }

    public String getAnnotationFontStyle() {
        return annotationFontStyle;
    }

    public String getAnnotationFontSize() {
        return annotationFontSize;
    }

    public String getAnnotationLineHeight() {
        return annotationLineHeight;
    }

    public String getAnnotationFontWeight() {
        return annotationFontWeight;
    }

    public String getAnnotationFontFamily() {
        return annotationFontFamily;
    }

    public String getAnnotationColor() {
        return annotationColor;
    }

    public String getRubricColor() {
        return rubricColor;
    }

    /**
     * Scans all constants in declaration order and returns the first whose id matches. For
     * example, 52 yields COMM_DIRECTOR, while 7 matches nothing and yields DEFAULT. Passing 0 also
     * returns DEFAULT, found by the loop itself, since that is DEFAULT's id.
     */
    public static ArticleStyle fromPressId(int pressId){
        for(ArticleStyle style: ArticleStyle.values()){
            if(style.getPressId() == pressId){
                return style;
            }
        }

        return DEFAULT;
    }
}
