package net.lordarel.constants;

/**
 * Defines constants for image scale types
 * 
 *
 */
public interface MoroScaleTypes {

	/**
	 * Codes without "png" produce JPEG. A "png" suffix selects PNG, and "sb" selects scaling by
	 * the largest side.
	 */
	public static final String CACHED_ORIGINAL = "ca"; // this is the original image
	public static final String CENTER_CROP_JPG = "c";
	public static final String SCALED_JPG = "s";
	public static final String SCALED_PNG = "spng";
	public static final String SCALED_WIDTH_PNG = "swpng";
	public static final String CENTER_CROP_PNG = "cpng";
	public static final String SCALED_JPG_LARGEST_SIDE = "sb";
	public static final String SCALED_PNG_LARGEST_SIDE = "sbpng";
	
}
