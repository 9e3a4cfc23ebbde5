package action_media.ekiosk.external.components.materialedittext;

import action_media.ekiosk.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * Text field with a line of small text under its underline. Its hint is the helper text: shown in
 * the field while it is empty, and on the line below once there is text, both in the helper
 * colour. After {@link #showDelayedError(String)} the line shows the error in red until the text
 * is next changed.
 */
public class MaterialEditText extends AppCompatEditText {

    private final TextPaint linePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final int errorColor;
    /**
     * Height kept free below the field's background for the helper or error line.
     */
    private final int lineSpace;
    private int helperTextColor;
    private CharSequence errorText;

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        helperTextColor = getCurrentHintTextColor();
        errorColor = ContextCompat.getColor(context, R.color.snack_color_red);
        lineSpace = (int) Math.ceil(linePaint.getFontSpacing() + linePaint.descent());

        // The background (with the underline) ends above the line; its padding grows by the line.
        Drawable background = getBackground();
        if (background != null)
            setBackground(new InsetDrawable(background, 0, 0, 0, lineSpace));
        else
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + lineSpace);
    }

    public void setHelperTextColor(int color) {
        helperTextColor = color;
        setHintTextColor(color);
        invalidate();
    }

    /**
     * Shows the error under the field in place of the helper text; it stays until the text
     * changes.
     */
    public void showDelayedError(String error) {
        errorText = error;
        invalidate();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Also called from the superclass constructor, before the fields are set.
        if (errorText != null) {
            errorText = null;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence line = errorText != null ? errorText : (length() > 0 ? getHint() : null);
        if (line == null)
            return;
        linePaint.setColor(errorText != null ? errorColor : helperTextColor);
        float baseline = getScrollY() + getHeight() - linePaint.descent();
        canvas.drawText(line, 0, line.length(), getScrollX() + getPaddingLeft(), baseline, linePaint);
    }
}
