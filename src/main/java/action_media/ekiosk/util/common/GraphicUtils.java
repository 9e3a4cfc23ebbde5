package action_media.ekiosk.util.common;

import action_media.ekiosk.object.EkioskContext;
import action_media.ekiosk.util.logging.Log;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;

/**
 * Static utility class that provides graphic functions
 */
public class GraphicUtils {

	/**
	 * This method is used to get a color that is contrasted to the input color
	 * @param color the input color
	 */
	public static int GetCorrectColor(Integer color){
		// Null input yields opaque gray; colors with all channels above 150 are darkened, anything
		// else is lightened.
		try	{
			if (color == null) {
				color = Color.argb(255, 150, 150, 150);
			} else {
				int red = Color.red(color);
				int green = Color.green(color);
				int blue = Color.blue(color);
				if (red > 150 && green > 150 && blue > 150) {
					color = GetDarkenColor(color);
				} else {
					color = GetLightenColor(color);
				}
			}
		}
		catch (Exception e) {
			Log.e("Graphic Utils", e.toString());
		}
		// Opaque white is replaced by the gray fallback.
		if (color == Color.WHITE){
			return Color.argb(255, 150, 150, 150);
		}
		else{
			return color;
		}
	}

    	/**
	 * This method is used to define if a white or a black color should be use in contrast to the input color
	 *
	 * @param color is an input color (RGB(A))
	 */
    	public static boolean useWhite(int color) {
    		// Converts sRGB to CIE L* lightness and advises white below L 65. Example: gray 128
    		// gives linear 0.216, cube root 0.600, L = 53.6, so white.
    		double red = (double)Color.red(color) / 255;
    		if(red > 0.04045) {
    			red = Math.pow((red+0.055)/1.055, 2.4);
    		} else {
    			red = red/12.92;
    		}
    		red *= 100;

		double green = (double)Color.green(color) / 255;
		if(green > 0.04045) {
			green = Math.pow((green+0.055)/1.055, 2.4);
		} else {
			green = green/12.92;
		}
		green *= 100;

		double blue = (double)Color.blue(color) / 255;
		if(blue > 0.04045) {
			blue = Math.pow((blue+0.055)/1.055, 2.4);
		} else {
			blue = blue/12.92;
		}
		blue *= 100;

		// Relative luminance, converted to CIE L* lightness
		double y = (red*0.2126 + green*0.7152 + blue*0.0722)/100.0;
		// Below 0.008856 the cube root is replaced by the linear segment of the L* formula.
		if(y > 0.008856) {
			y = Math.pow(y, 1.0/3);
		} else {
			y = 7.787*y+16.0/116;
		}
		double L = 116*y-16;

		return (L < 65);
	}

	/**
	 * This method generate a lighten color based on the input color sent in parameter
	 * @param color the input color
	 */
	public static int GetLightenColor(Integer color) {
		try{
			if (color == null) {
				color = Color.argb(255, 150, 150, 150);
			} else {
				int red = Color.red(color);
				int green = Color.green(color);
				int blue = Color.blue(color);
				// Blends each channel halfway toward 255, truncating: 0 becomes 127, 100 becomes
				// 177, 255 stays 255. Input alpha is discarded.
				color = Color.argb(255, (int) (255.0F * (0.5F + red * 0.5F / 255.0F)), (int) (255.0F * (0.5F + green * 0.5F / 255.0F)), (int) (255.0F * (0.5F + blue * 0.5F / 255.0F)));
			}
		}
		catch (Exception e) {
			Log.e("Graphic Utils", e.toString());
		}
		return color;
	}

	/**
	 * Method that generate a darken color based on the input color send in parameter
	 * @param color the input color
	 */
	public static int GetDarkenColor(Integer color) {
		try	{
			if (color == null) {
				color = Color.argb(255, 150, 150, 150);
			} else {
				int red = Color.red(color);
				int green = Color.green(color);
				int blue = Color.blue(color);
				// Keeps 60% of each channel, truncated: 200 becomes 120. The result is always
				// opaque.
				color = Color.argb(255, (int) (red * 0.6F), (int) (green * 0.6F), (int) (blue * 0.6F));
			}
		}
		catch (Exception e) {
			Log.e("Graphic Utils", e.toString());
		}
		return color;
	}

	/**
	 * This method returns the screen width in pixels
	 * @return int
	 */
	public static int GetScreenWidthInPX() {
		Context context = EkioskContext.getContext();
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * This method returns the screen height in pixels
	 * @return int
	 */
	public static int GetScreenHeightInPX() {
		Context context = EkioskContext.getContext();
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * This method returns the screen width in dp
	 * @return int
	 */
	public static int GetScreenWidthInDP() {
		Context context = EkioskContext.getContext();
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Truncates toward zero: 301 px at density 2.0 gives 150 dp.
		return (int) (displayMetrics.widthPixels / displayMetrics.density);
	}

	/**
	 * This method returns the screen height in dp
	 * @return int
	 */
	public static int GetScreenHeightInDP() {
		Context context = EkioskContext.getContext();
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		return (int) (displayMetrics.heightPixels / displayMetrics.density);
	}

	/**
	 * This method computes the number of dp (returned) for an input number in pixels
	 * @param px the value in pixels
	 */
	public static int GetValueInDP(int px) {
		Context context = EkioskContext.getContext();
		return (int) (px / context.getResources().getDisplayMetrics().density);
	}

	/**
	 * This method computes the number of pixels (returned) for an input number in dp
	 * @param dp the value in dp
	 */
	public static int GetValueInPX(int dp) {
		Context context = EkioskContext.getContext();
		// Truncates: 15 dp at density 1.5 gives 22 px, not 23.
		return (int) (dp * context.getResources().getDisplayMetrics().density);
	}
}
